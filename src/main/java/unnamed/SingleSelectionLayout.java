/*
 * Combines three separate roles in one class, and the role is fixed by the constructor used. The
 * same flag, primary and secondary fields mean something different in each role. For kind 0 they
 * hold the handle side, the params and the range. For kind 1 they hold the release flag, the
 * current Selection and a FlowParam. For kind 2 they hold a draining marker, a lock object and a
 * lazily created ArrayDeque of tasks. Each method casts the fields for one kind only, so calling
 * it on another kind throws ClassCastException.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shared holder whose use is picked by {@link #kind}: 0 is a single selection layout,
 * 1 tracks a selection on a {@link FlowParam}, 2 is a lock-guarded task queue.
 */
public final class SingleSelectionLayout {
    public final int kind;
    public boolean flag;
    public Object primary;
    public Object secondary;

    /**
     * Only primary is set, and it is used as the lock; the queue is created by the first enqueue.
     */
    public SingleSelectionLayout() {
        this.kind = 2;
        this.primary = new Object();
    }

    public SingleSelectionLayout(boolean isStartHandle, SelectionParams params, SelectionRange range) {
        this.kind = 0;
        this.flag = isStartHandle;
        this.primary = params;
        this.secondary = range;
    }

    /**
     * flag starts true, so clearSelection releases the selection until updateSelection resolves a
     * different one.
     */
    public SingleSelectionLayout(FlowParam flowParam) {
        this.kind = 1;
        this.secondary = flowParam;
        this.flag = true;
    }

    /**
     * Only compares the offsets. For example, start 5 and end 3 give CROSSED, while 4 and 4 give
     * COLLAPSED.
     */
    public final CrossingState crossingState() {
        SelectionRange range = (SelectionRange) this.secondary;
        int start = range.startOffset;
        int end = range.endOffset;
        if (start < end) {
            return CrossingState.NOT_CROSSED;
        } else {
            return start > end ? CrossingState.CROSSED : CrossingState.COLLAPSED;
        }
    }

    public void clearSelection() {
        if (this.flag) {
            ((FlowParam) this.secondary).release((Selection) this.primary);
        }
    }

    /**
     * After the resolved value first differs from primary, flag stays false, so clearSelection no
     * longer releases anything.
     */
    public final long updateSelection(TextPosition position, long value, boolean option, ErrorLogger logger) {
        FlowParam flowParam = (FlowParam) this.secondary;
        long resolved = flowParam.resolve(position, value, option, false, logger, false);
        if (!Selection.isSame(resolved, (Selection) this.primary)) {
            this.flag = false;
        }

        flowParam.setKind(Selection.isCursor(resolved) ? SelectionKind.Cursor : SelectionKind.Selection);
        return resolved;
    }

    public final void enqueue(SelectionTask task) {
        synchronized (this.primary) {
            Queue queue = (ArrayDeque) this.secondary;
            if (queue == null) {
                queue = (Queue) (this.secondary = new ArrayDeque());
            }

            ((Queue) queue).add(task);
        }
    }

    public final void drain(final LayoutEnvironment callback) {
        synchronized (this.primary) {
            // flag marks a drain in progress, so a concurrent call, or a call made from inside a
            // task, returns at once.
            if ((ArrayDeque) this.secondary == null || this.flag) {
                return;
            }

            this.flag = true;
        }

        while (true) {
            SelectionTask task;
            synchronized (this.primary) {
                task = (SelectionTask) ((ArrayDeque) this.secondary).poll();
                if (task == null) {
                    this.flag = false;
                    return;
                }
            }

            // Tasks run outside the lock, so a task can enqueue more work and this same loop will
            // pick it up.
            task.run(callback);
        }
    }

    @Override
    public final String toString() {
        // Only kind 0 has a custom description, and it uses crossingState, which needs secondary
        // to be a SelectionRange.
        switch (this.kind) {
            case 0:
                StringBuilder builder = new StringBuilder().append("SingleSelectionLayout(isStartHandle=").append(this.flag).append(", crossed=");
                CrossingState crossed = this.crossingState();
                builder = builder.append(crossed).append(", info=\n\t");
                SelectionRange range = (SelectionRange) this.secondary;
                return builder.append(range).append(')').toString();
            default:
                return super.toString();
        }
    }
}
