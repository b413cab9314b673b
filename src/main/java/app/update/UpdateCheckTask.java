/*
 * Runs the release check as a Kotlin Function0 and moves only the reporting step to the UI thread;
 * fetchVersionInfo itself runs on whichever thread calls invoke.
 */
package app.update;

import update.AppUpdater;
import update.UiUpdate;

import com.dallenia.idriserp.MainActivity;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Fetches the release info and hands the result, or null on failure,
 * to the UI thread.
 */
public final class UpdateCheckTask implements Function0 {

    public final AppUpdater owner;
    public final boolean showResult;

    public UpdateCheckTask(AppUpdater owner, boolean showResult) {
        this.owner = owner;
        this.showResult = showResult;
    }

    @Override
    public final Object invoke() {
        Object resultBuffer;

        try {
            resultBuffer = AppUpdater.fetchVersionInfo();
        } catch (Throwable exception) {
            // Any Throwable, errors included, is wrapped as Result.Failure, which the next steps
            // turn into a null release.
            resultBuffer = new Result.Failure(exception);
        }
        boolean failed = resultBuffer instanceof Result.Failure;

        Release releaseInfo = (Release) (failed ? null : resultBuffer);
        AppUpdater updater = owner;
        MainActivity activity = (MainActivity) updater.activity;
        // showResult is passed through unchanged for UiUpdate to act on.
        activity.runOnUiThread(new UiUpdate(updater, releaseInfo, showResult));

        return Unit.INSTANCE;
    }
}
