/*
 * Wraps an Android Message for subclasses, storing it as a plain Object that getMessage returns
 * unchanged.
 */
package zenroVex;

import android.os.Message;

public abstract class MessageHolder {
    private final Object message;

    private MessageHolder(Message message) {
        this.message = message;
    }

    public final Object getMessage() {
        return this.message;
    }

    public MessageHolder(Message message, int i) {
        this(message);
    }
}
