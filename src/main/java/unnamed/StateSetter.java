/*
 * Writes an edit into the editor's own state. Variant 2 sets the SOS text; variants 0 and 1
 * replace the name or the phone of row index in a copy of the row list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StateSetter implements Callback1 {
    private final ChannelParam state;
    private final int index;
    private final int variant;

    public StateSetter(ChannelParam state, int variant) {
        this(state, 0, variant);
    }

    public StateSetter(ChannelParam state, int index, int variant) {
        this.state = state;
        this.index = index;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object value) {
        if (variant == 2) {
            ((MutableValue) state).setValue(value);
            return null;
        }
        // The list is read at call time, so an edit of the other field of the row is kept.
        ArrayList<Object> rows = new ArrayList<>((List<?>) state.getValue());
        Contact old = (Contact) rows.get(index);
        rows.set(index, variant == 0 ? new Contact((String) value, old.phone) : new Contact(old.name, (String) value));
        ((MutableValue) state).setValue(rows);
        return null;
    }
}
