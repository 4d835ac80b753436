/*
 * Stand-in for the continuation frame of DragGestures.a: the locals DragGestures.a saves
 * before it suspends, and a resume that re-enters DragGestures.a at the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class vr extends ContinuationBase {
    public PointerEventScope g;
    public dr0 h;
    public Object i;
    public int j;

    public vr(Continuation<Object> completion) {
        super(0, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        i = result;
        j |= Integer.MIN_VALUE;
        return DragGestures.a(g, 0L, this);
    }
}
