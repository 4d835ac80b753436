/*
 * The label of the round SOS button: a large SOS while idle, a sending line while a send runs.
 */
package unnamed;

public final class SosButtonContent implements Callback2 {
    private final boolean sending;

    public SosButtonContent(boolean sending) {
        this.sending = sending;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        FlowCompat.text(sending ? "送信中…" : "SOS", LoadingState.spSize(sending ? 24 : 56), true,
                (ComposerState) composer);
        return null;
    }
}
