/*
 * Receives either an int position or a cancellation.
 */
package unnamed;

public interface LayoutCallback {
    void onPosition(int position);

    void onCancel();
}
