/*
 * The dialog's dismiss slot (variant 9): a cancel button that closes the dialog.
 */
package unnamed;

public final class DismissButtonContent implements Callback2 {
    private final int variant;
    private final ChannelParam showDialog;

    public DismissButtonContent(int variant, ChannelParam showDialog) {
        this.variant = variant;
        this.showDialog = showDialog;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // DismissRequest with variant 7 sets showDialog to false when pressed, closing the dialog.
        // CANCEL_BUTTON_CONTENT supplies the cancel label shown inside the button.
        ComposeSupport.secondaryButton(new DismissRequest(showDialog, 7), null, true, null, null, null,
                FlowCompat.CANCEL_BUTTON_CONTENT, (ComposerState) composer, 0, 0);
        return null;
    }
}
