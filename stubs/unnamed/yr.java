/*
 * Stand-in for the continuation frame of bs.c: the locals bs.c saves before it suspends, and a
 * resume that re-enters bs.c at the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class yr extends ContinuationBase {
    public SuspendFunction2 g;
    public u21 h;
    public dr0 i;
    public x71 j;
    public qo0 k;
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
        return bs.c(h, 0L, (n2) g, this);
    }
}
