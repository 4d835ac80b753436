/*
 * Content blocks that hold the activity. Variant 1 is the root content (SosScreen); variant 2 is
 * the SOS dialog's title. The (activity, changed) form is SosScreen's restart block.
 */
package unnamed;

import com.dorrano.kazokusos.MainActivity;

public final class ActivityContent implements Callback2 {
    private final MainActivity activity;
    private final int variant;
    private final int changed;

    public ActivityContent(MainActivity activity, int variant, byte marker) {
        this.activity = activity;
        this.variant = variant;
        this.changed = 0;
    }

    public ActivityContent(MainActivity activity, int changed) {
        this.activity = activity;
        this.variant = 0;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object composer, Object changedBits) {
        ComposerState c = (ComposerState) composer;
        if (variant == 0) {
            activity.SosScreen(c, changed | 1);
        } else if (variant == 1) {
            activity.SosScreen(c, 0);
        } else {
            FlowCompat.text("登録した連絡先へSOSを送信しますか？", LoadingState.spSize(20), true, c);
        }
        return null;
    }
}
