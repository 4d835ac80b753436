/*
 * The permission result callback. Variant 11 sends the SOS when SEND_SMS was granted in the
 * Map<String, Boolean> result, and otherwise says that SMS cannot be sent.
 */
package unnamed;

import android.Manifest;
import com.dorrano.kazokusos.MainActivity;
import java.util.Map;

public final class PermissionCallback implements Callback1 {
    private final int variant;
    private final MainActivity activity;

    public PermissionCallback(int variant, MainActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object result) {
        if (Boolean.TRUE.equals(((Map<?, ?>) result).get(Manifest.permission.SEND_SMS))) {
            activity.sendSos();
        } else {
            activity.showStatus("SMSの権限がないため送信できません。");
        }
        return null;
    }
}
