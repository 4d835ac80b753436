/*
 * One contact card of the editor: a name field and a phone field for row index. Each edit
 * replaces that row in the editor's row list.
 */
package unnamed;

import android.text.InputType;

public final class ContactRowContent implements Callback2 {
    private final int index;
    private final Contact contact;
    private final ChannelParam editedContacts;

    public ContactRowContent(int index, Contact contact, ChannelParam editedContacts) {
        this.index = index;
        this.contact = contact;
        this.editedContacts = editedContacts;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        ComposerState c = (ComposerState) composer;
        TextFields.outlinedTextField(contact.name, new StateSetter(editedContacts, index, 0),
                SizeModifiers.FILL_MAX_WIDTH, false, null, FlowCompat.NAME_LABEL, null, null, null, null, true, 1, 1,
                null, null, c, 0, 0, 0);
        TextFields.outlinedTextField(contact.phone, new StateSetter(editedContacts, index, 1),
                SizeModifiers.FILL_MAX_WIDTH, false, null, FlowCompat.PHONE_LABEL, null, null, null, null, true, 1, 1,
                InputType.TYPE_CLASS_PHONE, null, c, 0, 0, 0);
        return null;
    }
}
