/*
 * The untyped target, data and extra fields are cast according to kind. Kind 0 expects a
 * LinearProgressIndicator, a Ref.LongRef byte count and a Release; other kinds expect a result
 * object, the downloaded File and a ProgressCallback. Mismatched constructor arguments fail with
 * ClassCastException only when run.
 */
package app.update;

import update.AppUpdater;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dallenia.idriserp.MainActivity;
import com.dallenia.idriserp.R;

import callback.ProgressCallback;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.Serializable;

// Updates the download progress bar (kind 0) or handles a finished download (other kinds)
public final class DownloadRunnable implements Runnable {

    public final int kind;
    public final AppUpdater owner;
    public final Object target;
    public final Serializable data;
    public final Object extra;

    public DownloadRunnable(AppUpdater owner, Object target, Serializable data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LinearProgressIndicator indicator = (LinearProgressIndicator) this.target;
                Ref.LongRef bytesRead = (Ref.LongRef) this.data;
                Release release = (Release) this.extra;

                // Late progress posts that arrive after the activity is gone are dropped.
                if (this.owner.isActivityAlive()) {
                    // Computed in long before the int cast, so large byte counts do not overflow:
                    // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. release.size must be
                    // nonzero, since long division by zero throws ArithmeticException.
                    indicator.setProgressCompat((int) (bytesRead.element * 100 / release.size), true);
                }
                return;
            }

            default: {
                AppUpdater updater = this.owner;
                MainActivity activity = (MainActivity) updater.activity;
                Serializable result = (Serializable) this.target;
                File file = (File) this.data;
                ProgressCallback callback = (ProgressCallback) this.extra;

                try {
                    // Failures while dismissing are swallowed so the outcome below is still
                    // handled.
                    callback.dismiss();
                } catch (Throwable throwable) {}

                // A Result.Failure maps to null; otherwise the Boolean decides: TRUE installs the
                // file, FALSE deletes it and reports an invalid file, and null reports a failed
                // download.
                Boolean isValid = (Boolean) (result instanceof Result.Failure ? null : result);

                if (Intrinsics.areEqual(isValid, Boolean.TRUE)) {
                    updater.installApk(file);
                } else if (Intrinsics.areEqual(isValid, Boolean.FALSE)) {
                    file.delete();

                    if (updater.isActivityAlive()) {
                        String message = activity.getString(R.string.invalid_file);
                        updater.showToast(message);
                    }
                } else {
                    if (isValid != null) {
                        throw new NoWhenBranchMatchedException();
                    }

                    if (updater.isActivityAlive()) {
                        String message = activity.getString(R.string.download_failed);
                        updater.showToast(message);
                    }
                }
                return;
            }
        }
    }
}
