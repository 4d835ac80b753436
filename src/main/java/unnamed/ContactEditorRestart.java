/*
 * The restart block of ContactEditor (variant 1): runs it again with the same arguments.
 */
package unnamed;

import com.dorrano.kazokusos.MainActivity;
import java.util.List;

/**
 * Holds the arguments of one ContactEditor call so that the call can be replayed later with
 * whatever composer the restart passes in.
 */
public final class ContactEditorRestart implements Callback2 {
    private final MainActivity activity;
    private final List existing;
    private final String message;
    private final Callback2 onSave;
    private final Action onBack;
    private final int changed;
    private final int variant;

    public ContactEditorRestart(MainActivity activity, List existing, String message, Callback2 onSave, Action onBack,
            int changed, int variant) {
        this.activity = activity;
        this.existing = existing;
        this.message = message;
        this.onSave = onSave;
        this.onBack = onBack;
        this.changed = changed;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object composer, Object changedBits) {
        // The stored changed value gets its lowest bit forced on before the replay. For example, 4
        // becomes 5, and 5 stays 5.
        activity.ContactEditor(existing, message, onSave, onBack, (ComposerState) composer, changed | 1);
        return null;
    }
}
