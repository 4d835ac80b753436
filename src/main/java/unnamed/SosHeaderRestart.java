/*
 * The restart block of SosHeaderSection: runs it again with the same arguments.
 */
package unnamed;

import com.dorrano.kazokusos.MainActivity;

/**
 * Replays one SosHeaderSection call with its saved arguments. The changedBits given to invoke are
 * ignored.
 */
public final class SosHeaderRestart implements Callback2 {
    private final MainActivity activity;
    private final String message;
    private final boolean sending;
    private final Action onEditRequest;
    private final Action onSendRequest;
    private final int changed;

    public SosHeaderRestart(MainActivity activity, String message, boolean sending, Action onEditRequest,
            Action onSendRequest, int changed) {
        this.activity = activity;
        this.message = message;
        this.sending = sending;
        this.onEditRequest = onEditRequest;
        this.onSendRequest = onSendRequest;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object composer, Object changedBits) {
        // The saved changed flags are passed with bit 1 ORed in, so every replay carries that bit
        // even if the original call did not.
        activity.SosHeaderSection(message, sending, onEditRequest, onSendRequest, (ComposerState) composer,
                changed | 1);
        return null;
    }
}
