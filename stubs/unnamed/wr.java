/*
 * Stand-in for the continuation frame of bs.b: the locals bs.b saves before it suspends, and a
 * resume that re-enters bs.b at the saved label. bs.b keeps no scope, and its resume reads none,
 * so the resume passes a detached one.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class wr extends ContinuationBase {
    private static final u21 DETACHED = new u21() {
        @Override
        public v21 getH() {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public Object a(ko0 pass, Continuation<Object> completion) {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public pb1 f() {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public Object i(long timeoutMillis, SuspendFunction2 block, Continuation<Object> completion) {
            throw new IllegalStateException("no pointer scope");
        }
    };

    public qo0 g;
    public er0 h;
    public ar0 i;
    public Object j;
    public int k;

    public wr(Continuation<Object> completion) {
        super(0, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        j = result;
        k |= Integer.MIN_VALUE;
        return bs.b(DETACHED, 0L, this);
    }
}
