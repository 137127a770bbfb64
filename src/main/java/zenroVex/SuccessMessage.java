/*
 * Concrete holder that wraps a Message through the parent's public two-argument constructor.
 */
package zenroVex;

import android.os.Message;

 public final class SuccessMessage extends MessageHolder {

    public SuccessMessage(Message message) {
      super(message, 0);
    }

  }
