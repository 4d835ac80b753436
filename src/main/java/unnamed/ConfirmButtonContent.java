/*
 * The dialog's confirm slot: a send button. Pressing it closes the dialog and asks, through the
 * launcher, for SEND_SMS and both location permissions; the result goes to PermissionCallback.
 */
package unnamed;

import android.Manifest;
import com.dorrano.kazokusos.MainActivity;

public final class ConfirmButtonContent implements Callback2, Action {
    private final MainActivity activity;
    private final ManagedLauncher launcher;
    private final ChannelParam showDialog;

    public ConfirmButtonContent(MainActivity activity, ManagedLauncher launcher, ChannelParam showDialog) {
        this.activity = activity;
        this.launcher = launcher;
        this.showDialog = showDialog;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        ComposeSupport.secondaryButton(this, null, true, null, null, null, FlowCompat.CONFIRM_BUTTON_CONTENT,
                (ComposerState) composer, 0, 0);
        return null;
    }

    @Override
    public Object invoke() {
        ((MutableValue) showDialog).setValue(Boolean.FALSE);
        launcher.launch(new String[] {Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
        return null;
    }
}
