/*
 * Supplies the app's preferences file. Variant 5 is the only one: it opens "kazoku_sos" in private
 * mode. The context is only used when invoked, since the activity is not attached yet when this is
 * constructed.
 */
package unnamed;

import android.content.Context;

public final class PrefsProvider implements Action {
    private final Context context;
    private final int variant;

    public PrefsProvider(Context context, int variant) {
        this.context = context;
        this.variant = variant;
    }

    @Override
    public Object invoke() {
        return context.getSharedPreferences("kazoku_sos", Context.MODE_PRIVATE);
    }
}
