/*
 * Cancels its CancellationSignal on every dialog button click; which button was pressed is never
 * consulted.
 */
package app.channel;

import android.content.DialogInterface;
import android.os.CancellationSignal;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CancellationSignal signal;

    public CancelClickListener(CancellationSignal signal, int kind) {
        this.kind = kind;
        this.signal = signal;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both branches call cancel, so every kind value, including unknown ones, cancels the
        // signal.
        switch (this.kind) {
            case 0:
                this.signal.cancel();
                return;
            default:
                this.signal.cancel();
                return;
        }
    }
}
