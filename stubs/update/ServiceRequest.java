/*
 * Stand-in for the service request UiTask type 1 finishes; the app sends none.
 */
package update;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public class ServiceRequest {
    public Intent intent;
    public TaskCompletionSource<Object> completion;
}
