/*
 * Stand-in for the continuation frame of DragGestures.d: the locals DragGestures.d saves
 * before it suspends, and a resume that re-enters DragGestures.d at the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class as extends ContinuationBase {
    public PointerEventScope g;
    public Function1<Object, Object> h;
    public Object i;
    public int j;

    public as(Continuation<Object> completion) {
        super(0, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        i = result;
        j |= Integer.MIN_VALUE;
        return DragGestures.d(g, 0L, h, this);
    }
}
