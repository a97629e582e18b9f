/*
 * Stand-in for play-services-cloud-messaging's package-private request (zzq in 16.0.0): one message
 * to the messaging service, its id and the task its answer or failure completes.
 */
package test.andrew.wow;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.tasks.TaskCompletionSource;

public class MessagingRequest {
    public final int requestId;
    public final int what;
    public final Bundle data;
    public final TaskCompletionSource<Bundle> result = new TaskCompletionSource<>();

    public MessagingRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    public Message toMessage() {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = requestId;
        message.setData(data);
        return message;
    }

    public void fail(int code, String message) {
        result.trySetException(new IllegalStateException(code + ": " + message));
    }
}
