/*
 * The Save button: hands a copy of the edited rows and the edited SOS text to onSave, then sets
 * the saved flag that shows the confirmation line.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SaveContactsAction implements Action {
    private final Callback2 onSave;
    private final ChannelParam editedContacts;
    private final ChannelParam editedMessage;
    private final ChannelParam saved;

    public SaveContactsAction(Callback2 onSave, ChannelParam editedContacts, ChannelParam editedMessage,
            ChannelParam saved) {
        this.onSave = onSave;
        this.editedContacts = editedContacts;
        this.editedMessage = editedMessage;
        this.saved = saved;
    }

    @Override
    public Object invoke() {
        onSave.invoke(new ArrayList<>((List<?>) editedContacts.getValue()), editedMessage.getValue());
        ((MutableValue) saved).setValue(Boolean.TRUE);
        return null;
    }
}
