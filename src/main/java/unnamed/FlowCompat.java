/*
 * The app's fixed content blocks, each picked by its variant: the dialog icon and the labels of
 * the SOS text field, the editor and header buttons, the contact row fields and the dialog buttons.
 */
package unnamed;

import com.dorrano.kazokusos.R;

public final class FlowCompat implements Callback2 {
    private static final String[] TEXTS = {null, "SOSメッセージ", "送る文章を入力", "保存", "戻る", "連絡先を編集", "名前",
            "電話番号", "送信", "キャンセル"};

    public static final ComposableLambda DIALOG_ICON = lambda(0);
    public static final ComposableLambda MESSAGE_LABEL = lambda(1);
    public static final ComposableLambda MESSAGE_PLACEHOLDER = lambda(2);
    public static final ComposableLambda SAVE_BUTTON_CONTENT = lambda(3);
    public static final ComposableLambda BACK_BUTTON_CONTENT = lambda(4);
    public static final ComposableLambda EDIT_BUTTON_CONTENT = lambda(5);
    public static final ComposableLambda NAME_LABEL = lambda(6);
    public static final ComposableLambda PHONE_LABEL = lambda(7);
    public static final ComposableLambda CONFIRM_BUTTON_CONTENT = lambda(8);
    public static final ComposableLambda CANCEL_BUTTON_CONTENT = lambda(9);

    private final int variant;

    private FlowCompat(int variant) {
        this.variant = variant;
    }

    private static ComposableLambda lambda(int variant) {
        return new ComposableLambda(-1030400 - variant, new FlowCompat(variant), false);
    }

    /** One line of text in the content colour; size is a LoadingState.spSize value or 0L. */
    public static void text(String text, long size, boolean bold, ComposerState composer) {
        TextComposables.text(text, null, 0L, size, bold ? FontWeights.BOLD : null, 0L, null, 0L, 0, false, 0, 0, null,
                composer, 0, 0);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        if (variant == 0) {
            MaterialWidgets.icon(R.drawable.ic_sos, (ComposerState) composer);
        } else {
            text(TEXTS[variant], 0L, false, (ComposerState) composer);
        }
        return null;
    }
}
