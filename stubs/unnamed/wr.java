/*
 * Stand-in for the continuation frame of DragGestures.b: the locals DragGestures.b saves
 * before it suspends, and a resume that re-enters DragGestures.b at the saved label.
 * DragGestures.b keeps no scope, and its resume reads none, so the resume passes a detached one.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class wr extends ContinuationBase {
    private static final PointerEventScope DETACHED = new PointerEventScope() {
        @Override
        public PointerInputNode getH() {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public Object a(PointerEventPass pass, Continuation<Object> completion) {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public GestureConfiguration f() {
            throw new IllegalStateException("no pointer scope");
        }

        @Override
        public Object i(long timeoutMillis, SuspendFunction2 block, Continuation<Object> completion) {
            throw new IllegalStateException("no pointer scope");
        }
    };

    public PointerInputChange g;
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
        return DragGestures.b(DETACHED, 0L, this);
    }
}
