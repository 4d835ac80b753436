/*
 * Stand-in for the continuation frame of DragGestures.c: the locals DragGestures.c saves
 * before it suspends, and a resume that re-enters DragGestures.c at the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class yr extends ContinuationBase {
    public SuspendFunction2 g;
    public PointerEventScope h;
    public dr0 i;
    public TouchSlopDetector j;
    public PointerInputChange k;
    public float l;
    public Object m;
    public int n;

    public yr(Continuation<Object> completion) {
        super(0, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        m = result;
        n |= Integer.MIN_VALUE;
        return DragGestures.c(h, 0L, (DragCallback) g, this);
    }
}
