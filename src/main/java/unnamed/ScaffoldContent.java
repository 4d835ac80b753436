/*
 * The screen body, picked by variant. Variant 0 fills the screen with the palette background;
 * variant 1 shows the contact editor while showEditor is set and the SOS header otherwise;
 * variant 2 is the editor's onSave(rows, text), which stores all five rows and the text and
 * updates the activity's contacts, SOS text and status.
 */
package unnamed;

import android.content.SharedPreferences;
import com.dorrano.kazokusos.MainActivity;
import java.util.ArrayList;
import java.util.List;

public final class ScaffoldContent implements Callback2 {
    private final MainActivity activity;
    private final ChannelParam showEditor;
    private final ChannelParam showDialog;
    private final int variant;

    public ScaffoldContent(MainActivity activity, ChannelParam showEditor, ChannelParam showDialog, int variant) {
        this.activity = activity;
        this.showEditor = showEditor;
        this.showDialog = showDialog;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object first, Object second) {
        if (variant == 2) {
            save((List<?>) first, (String) second);
            return null;
        }
        ComposerState composer = (ComposerState) first;
        if (variant == 0) {
            ColorPalette palette = (ColorPalette) composer.consume(PaletteFactory.LOCAL_PALETTE);
            MaterialWidgets.surface(SizeModifiers.FILL_MAX_SIZE, palette.background,
                    new ScaffoldContent(activity, showEditor, showDialog, 1), composer);
        } else if ((Boolean) showEditor.getValue()) {
            activity.ContactEditor((List) activity.contacts.getValue(), (String) activity.sosMessage.getValue(),
                    new ScaffoldContent(activity, showEditor, showDialog, 2), new DismissRequest(showEditor, 7),
                    composer, 0);
        } else {
            activity.SosHeaderSection((String) activity.statusMessage.getValue(),
                    (Boolean) activity.isSending.getValue(), new DismissRequest(showEditor, 8),
                    new DismissRequest(showDialog, 8), composer, 0);
        }
        return null;
    }

    /** Rows keep their slot in the keys; only rows with a non-blank phone become contacts. */
    private void save(List<?> rows, String text) {
        SharedPreferences.Editor editor = ((SharedPreferences) activity.prefs.getValue()).edit();
        ArrayList<Contact> contacts = new ArrayList<>();
        for (int slot = 0; slot < rows.size(); slot++) {
            Contact row = (Contact) rows.get(slot);
            editor.putString("phone_" + slot, row.phone).putString("name_" + slot, row.name);
            if (!StringUtil.isBlank(row.phone)) {
                contacts.add(row);
            }
        }
        editor.putString("sos_message", text).apply();
        activity.contacts.setValue(contacts);
        activity.sosMessage.setValue(
                StringUtil.isBlank(text) ? "【家族へSOS】異常事態です。できるだけ早く連絡してください。" : text);
        if (!contacts.isEmpty()) {
            activity.showStatus("SOSを送信できます。");
        }
    }
}
