/*
 * Tests three parts of SingleSelectionLayout: its task queue, its crossing state and description,
 * and how updateSelection and clearSelection report to a FlowParam. Flow returns a fixed resolved
 * value and records every release and setKind call in order. Each test can therefore check which
 * calls happened, with what, and in what sequence.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SingleSelectionLayoutTest {
    @Test
    fun drainsTasksQueuedWhileDraining() {
        val layout = SingleSelectionLayout()
        val env = object : LayoutEnvironment {}
        val ran = mutableListOf<String>()
        layout.enqueue {
            ran += "t1"
            layout.enqueue { ran += "t2" }
            layout.drain(it) // already draining: returns at once
        }
        // The outer drain also runs t2, which was queued while t1 ran, and clears flag once the
        // queue is empty.
        layout.drain(env)
        assertEquals(listOf("t1", "t2"), ran)
        assertFalse(layout.flag)
    }

    @Test
    fun crossingStateAndDescription() {
        val params = object : SelectionParams {}
        // A first bound of 5 over a second of 3 is expected to be crossed, 3 and 5 not crossed,
        // and 4 and 4 collapsed.
        val range = SelectionRange(5, 3)
        val crossed = SingleSelectionLayout(true, params, range)
        assertEquals(CrossingState.CROSSED, crossed.crossingState())
        assertEquals("SingleSelectionLayout(isStartHandle=true, crossed=CROSSED, info=\n\t$range)", crossed.toString())
        assertEquals(CrossingState.NOT_CROSSED, SingleSelectionLayout(false, params, SelectionRange(3, 5)).crossingState())
        assertEquals(CrossingState.COLLAPSED, SingleSelectionLayout(false, params, SelectionRange(4, 4)).crossingState())
    }

    private class Flow(val resolved: Long) : FlowParam {
        val calls = mutableListOf<Any?>()

        override fun release(selection: Selection?) {
            calls += selection
        }

        override fun resolve(position: TextPosition?, value: Long, option: Boolean, flag: Boolean, logger: ErrorLogger?, flag2: Boolean) = resolved

        override fun setKind(kind: SelectionKind) {
            calls += kind
        }
    }

    @Test
    fun updateDecidesKindAndRelease() {
        // Packs 2 into both 32-bit halves. Flow returns this value from resolve unchanged.
        val cursor = (2L shl 32) or 2L
        val fresh = Flow(cursor)
        val unset = SingleSelectionLayout(fresh)
        // With no primary, the resolved value is returned and flag stays false. Clearing then
        // records only the Cursor kind, with no release.
        assertEquals(cursor, unset.updateSelection(null, 0L, false, null))
        assertFalse(unset.flag)
        unset.clearSelection()
        assertEquals(listOf<Any?>(SelectionKind.Cursor), fresh.calls)

        val range = (2L shl 32) or 5L
        val same = Flow(range)
        // With primary already equal to the resolved range, the update sets flag. Clearing then
        // records the Selection kind followed by the release of that primary.
        val kept = SingleSelectionLayout(same).apply { primary = Selection(range) }
        kept.updateSelection(null, 0L, true, null)
        assertTrue(kept.flag)
        kept.clearSelection()
        assertEquals(listOf(SelectionKind.Selection, kept.primary), same.calls)
    }
}
