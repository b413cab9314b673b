/*
 * Runs one of several unrelated jobs chosen by an integer type, casting arg to the class that job
 * expects. The jobs include saving a string queue to SharedPreferences, finishing a timed-out
 * service request, printing the web view, syncing widget state, dispatching lifecycle events,
 * loading emoji font metadata and recreating an activity. Both fields are set once at
 * construction, so an instance always repeats the same job on the same object. An arg of the wrong
 * class for its type fails with ClassCastException when run is called.
 */
package update

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Trace
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import carousel.CarouselLayoutManager
import sheet.SideSheetBehavior
import endicon.TextInputLayout
import com.dallenia.idriserp.MainActivity
import com.dallenia.idriserp.R

import emoji.LoadCallback
import endicon.ClearTextDelegate
import endicon.DropdownDelegate
import queue.TaskQueue
import recreation.RecreateCallbacks
import recreation.RecreateHelper
import runnables.IndexedTask
import sheet.SettlingTracker
import support.TaskRunnable
import typeface.TypefaceHelper
import util.BufferUtils
import work.WorkTask

import java.util.ArrayDeque

/** Runnable whose work is chosen by [type]. */
class UiTask(type: Int, arg: Any) :
        Runnable {

    /**
     * Selects the branch in run: values 0 to 14 have their own branch, and any other value
     * recreates an activity.
     */
    val type: Int

    /**
     * Object the job works on; its expected class depends on type.
     */
    val arg: Any
    init {
        this.type = type
        this.arg = arg
    }

    override fun run() {
        when (type) {
            0 -> {
                val saved = arg as PreferencesQueue
                // Holding the queue's lock while iterating keeps entries from changing mid-write.
                // The separator is appended after every entry, so entries a and b with a comma
                // separator are saved as a,b, with a trailing comma.
                synchronized(saved.queue as ArrayDeque<*>) {
                    val editor = (saved.prefs as SharedPreferences).edit()
                    val prefName = saved.queueName as String
                    val sb = StringBuilder()
                    @Suppress("UNCHECKED_CAST")
                    for (entry in saved.queue as ArrayDeque<String>) {
                        sb.append(entry)
                        sb.append(saved.separator as String)
                    }
                    // commit writes synchronously, so the string is stored before the queue lock
                    // is released.
                    editor.putString(prefName, sb.toString()).commit()
                }
            }
            1 -> {
                val request = arg as ServiceRequest
                Log.w("FirebaseMessaging",
                        "Service took too long to process intent: " + request.intent.action + " finishing.")
                // Completes the pending request with a null result, so anything waiting on it is
                // released.
                request.completion.setResult(null)
            }
            2 -> {
                val mainActivity = arg as MainActivity
                val webView = mainActivity.webView
                val pageTitle: String? = webView.title
                // A blank page title falls back to the app name.
                val title: String = if (pageTitle != null) {
                    // Scans for the first character that is neither whitespace nor a space
                    // character. An empty title, or one made only of spaces, leaves index equal to
                    // its length and selects the app name.
                    var index = 0
                    while (index < pageTitle.length) {
                        if (!Character.isWhitespace(pageTitle[index]) && !Character.isSpaceChar(pageTitle[index])) {
                            break
                        }
                        index++
                    }
                    if (index >= pageTitle.length) {
                        mainActivity.getString(R.string.app_name)
                    } else {
                        pageTitle
                    }
                } else {
                    mainActivity.getString(R.string.app_name)
                }
                val printManager = mainActivity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                val printed = mainActivity.webView
                // The same chosen title names both the print job and the document adapter.
                printManager.print(title, printed.createPrintDocumentAdapter(title),
                        PrintAttributes.Builder().build())
            }
            3 -> {
                (arg as CarouselLayoutManager).l0()
            }
            4 -> {
                val handler = (arg as androidx.activity.RunnableHolder).runnable
                // The stored runnable runs and is then cleared, so running this task again does
                // nothing.
                if (handler != null) {
                    handler.run()
                    arg.runnable = null
                }
            }
            5 -> {
                androidx.activity.m_2.b(arg as androidx.activity.m_2)
            }
            6 -> {
                val loader = arg as androidx.emoji2.text.FontMetadataLoader

                synchronized(loader.lock) {
                    // When no callback is set, the task returns before fetching anything.
                    if (loader.callback == null) return
                }
                try {
                    val result = loader.retrieveFontInfo()
                    val resultCode = result.resultCode
                    if (resultCode == 2) synchronized(loader.lock) { }
                    // Any non-zero result code becomes an exception, which the catch below reports
                    // through onFailed.
                    if (resultCode != 0)
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    val metadata = try {
                        // Trace sections are closed in finally blocks, so they stay balanced even
                        // when a step throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fonts = arrayOf(result)
                        val impl = TypefaceHelper.impl
                        LoadCallback.beginTrace("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            impl.createFromFonts(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = BufferUtils.mapFile(loader.context, result.uri)
                        // A missing mapped buffer or typeface is reported as a failure instead of
                        // building metadata from it.
                        if (buffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            EmojiMetadata(typeface, BufferUtils.readMetadata(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock and skipped if it became null
                    // while loading ran.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadata)
                    }
                    loader.cleanUp()
                } catch (error: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(error)
                    }
                    loader.cleanUp()
                }

            }
            7 -> {
                val owner = arg as androidx.lifecycle.ProcessLifecycleTracker
                val registry = owner.registry
                // ON_PAUSE goes out only when owner.resumedCounter is zero, and that step sets
                // pauseSent. ON_STOP then needs owner.startedCounter to be zero and pauseSent set,
                // so it never goes out before a pause has been recorded.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            8 -> {
                (arg as com.google.android.material.timepicker.e_2).e()
            }
            9 -> {
                (arg as View).context.getSystemService(InputMethodManager::class.java)!!
                        .showSoftInput(arg, 1)
            }
            10 -> {
                val tracker = arg as SettlingTracker
                tracker.posted = false
                val sideSheet = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = sideSheet.i
                // While the drag helper still reports settling, settling continues toward
                // targetState. Once it stops, the state is set to the target only if sideSheet.h
                // equals 2.
                if (dragHelper != null && dragHelper.keepSettling())
                    tracker.continueSettling(tracker.targetState)
                else if (sideSheet.h == 2)
                    sideSheet.r(tracker.targetState)
            }
            11 -> {
                (arg as ClearTextDelegate).animateIcon(true)
            }
            12 -> {
                val delegate = arg as DropdownDelegate
                // The icon and popupShown both come from the popup's current visibility, so they
                // agree after this runs.
                val shown = delegate.dropdown.isPopupShowing
                delegate.updateIcon(shown)
                delegate.popupShown = shown
            }
            13 -> {
                (arg as TextInputLayout).i.requestLayout()
            }
            14 -> {
                val task = arg as WorkTask
                val executor = task.executor
                // The work task is wrapped in an IndexedTask of type 12 and queued on its executor
                // instead of being run here.
                val queued = IndexedTask(12, task)
                (executor as TaskQueue).enqueue(queued)
            }
            else -> {
                // Recreates the activity; below API 28 a relaunch through reflection is tried first.
                val activityRef = arg as Activity
                // An activity that is already finishing is not recreated.
                if (activityRef.isFinishing) return
                val handler = RecreateHelper.handler
                val relaunchMethod = RecreateHelper.relaunchMethod
                val sdk = Build.VERSION.SDK_INT
                // From API 28 on, recreate is called directly and the reflective path is skipped.
                if (sdk >= 28) {
                    activityRef.recreate()
                    return
                }
                // The reflective path needs relaunchMethod on API 26 and 27, and one of the two
                // performStop methods on every level below 28. Otherwise plain recreate is used.
                if ((sdk != 26 && sdk != 27 || relaunchMethod != null) &&
                        (RecreateHelper.performStopMethod != null || RecreateHelper.performStopCompatMethod != null)) {
                    try {
                        // Token and main thread are read by reflection; if either is null, control
                        // falls through to plain recreate.
                        val token = RecreateHelper.tokenField.get(activityRef)
                        if (token != null) {
                            val mainThread = RecreateHelper.mainThreadField.get(activityRef)
                            if (mainThread != null) {
                                val application = activityRef.application
                                val callbacks = RecreateCallbacks(activityRef)
                                // The callbacks are registered and a type 14 TaskRunnable is
                                // posted before the relaunch. The type 15 runnable is posted in
                                // finally, so it is queued even when the relaunch throws.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                handler.post(TaskRunnable(callbacks, token, 14, false))
                                try {
                                    if (sdk == 26 || sdk == 27) {
                                        // On API 26 and 27 the activity is relaunched by invoking
                                        // relaunchMethod on the main thread object with the
                                        // activity's token; other levels call recreate.
                                        relaunchMethod.invoke(mainThread,
                                                token,
                                                null,
                                                null,
                                                0,
                                                false,
                                                null,
                                                null,
                                                false,
                                                false)
                                    } else {
                                        activityRef.recreate()
                                    }
                                } finally {
                                    handler.post(TaskRunnable(application, callbacks, 15, false))
                                }
                                // Returning here skips the recreate at the end, so the activity is
                                // recreated only once.
                                return
                            }
                        }
                    } catch (e: Throwable) {
                        // Falls back to the plain recreate() below.
                    }
                }
                // Reached when the reflective path is unavailable, when the token or main thread
                // is null, or when that path threw.
                activityRef.recreate()
            }
        }
    }

}
