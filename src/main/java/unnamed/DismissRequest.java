/*
 * Sets a shown flag: variant 7 clears it (the dialog's dismiss request, the editor's back action),
 * variant 8 sets it (opening the editor or the dialog).
 */
package unnamed;

public final class DismissRequest implements Action {
    private final ChannelParam flag;
    private final int variant;

    public DismissRequest(ChannelParam flag, int variant) {
        this.flag = flag;
        this.variant = variant;
    }

    @Override
    public Object invoke() {
        ((MutableValue) flag).setValue(variant == 8);
        return null;
    }
}
