/*
 * Calls the DragGestures helpers in continuation-passing form, with no running coroutine, against
 * a scripted Scope. The Scope starts with a current event in h.v and hands out further events from
 * a queue on each a call. A null entry makes a return the suspension marker and keep the
 * completion in saved, so the test can later resume it by hand with a chosen event. The timeout
 * hook i is supplied per case: it can run the block directly, throw PointerTimeoutException, or
 * suspend. Results that arrive after a suspension are caught by recorder.
 */
package unnamed

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class DragGesturesTest {
    /**
     * The test's own configuration: c gives 500 and d gives 8, which the drag-slop cases below
     * treat as the slop. Every Scope returns it from f.
     */
    private val config = object : GestureConfiguration {
        override fun c() = 500L
        override fun d() = 8f
    }

    /** Hands out queued events (null: suspends and keeps the frame), keeping each one in h.v. */
    private inner class Scope(first: PointerEvent, vararg next: PointerEvent?, val limit: (PointerEventScope, SuspendFunction2, Continuation<Any?>?) -> Any? = { _, _, _ -> Unit }) : PointerEventScope {
        override val h = PointerInputNode { _, _ -> Unit }.also { it.v = first }
        // Copied to a list so each a call can remove its head. removeAt throws once the list is
        // empty, so each case must queue enough events.
        private val queue = next.toMutableList()
        var saved: Continuation<Any?>? = null

        override fun a(pass: PointerEventPass, completion: Continuation<Any?>?): Any? {
            // A null entry returns COROUTINE_SUSPENDED and stores the completion in saved, leaving
            // h.v on the previous event.
            val event = queue.removeAt(0) ?: return COROUTINE_SUSPENDED.also { saved = completion }
            h.v = event
            return event
        }

        override fun f() = config

        // Delegates to limit, whose default returns Unit without running the block.
        override fun i(timeoutMillis: Long, block: SuspendFunction2, completion: Continuation<Any?>?) = limit(this, block, completion)
    }

    private val down = PointerEvent(listOf(PointerInputChange(1)))
    private val move = PointerEvent(listOf(PointerInputChange(1, c = packFloats(3f, 0f), g = 0L)))
    private val up = PointerEvent(listOf(PointerInputChange(1, d = false)))

    /**
     * Records the value each resumed call finally completes with. getOrThrow rethrows a failure
     * instead of recording it.
     */
    private fun recorder(into: MutableList<Any?>) = Continuation<Any?>(EmptyCoroutineContext) { into += it.getOrThrow() }

    @Test
    fun presenceAndSlopScale() {
        val event = PointerEvent(listOf(PointerInputChange(1), PointerInputChange(3, d = false)))
        // Pointer 1 is pressed, pointer 3 is released, and pointer 9 has no change in the event.
        // That gives one false expectation and two true ones.
        assertFalse(DragGestures.e(event, 1))
        assertTrue(DragGestures.e(event, 3))
        assertTrue(DragGestures.e(event, 9))
        val touch = object : GestureConfiguration {
            override fun c() = 0L
            override fun d() = 144f
        }
        // The touch configuration sets d to 144, so the expected 1 and 144 cannot be confused with
        // the default 8.
        assertEquals(1f, DragGestures.f(touch, 2))
        assertEquals(144f, DragGestures.f(touch, 1))
    }

    @Test
    fun awaitsMovementAcrossSuspensionAndPointerSwitch() {
        // The second down is unchanged, so the move's change is the one expected. An empty event
        // instead expects null.
        assertSame(move.a[0], DragGestures.a(Scope(down, down, move), 1, null))
        assertNull(DragGestures.a(Scope(down, PointerEvent(emptyList())), 1, null))

        val second = PointerEvent(listOf(PointerInputChange(2, c = packFloats(0f, 5f), g = 0L)))
        // The null after down makes the first fetch suspend. The call returns the marker, and the
        // remaining work runs only when saved is resumed.
        val scope = Scope(down, null, second)
        val results = mutableListOf<Any?>()
        assertSame(COROUTINE_SUSPENDED, DragGestures.a(scope, 1, recorder(results)))
        // pointer 1 goes up while 2 is still down: tracking moves to 2
        scope.saved!!.resumeWith(Result.success(PointerEvent(listOf(PointerInputChange(1, d = false), PointerInputChange(2)))))
        // Once resumed, the queued second event is served, and its pointer-2 change is what
        // reaches the recorder.
        assertEquals(listOf(second.a[0]), results)
    }

    @Test
    fun followsUntilUp() {
        val seen = mutableListOf<Any?>()
        val listener = { value: Any? -> seen.add(value) }
        // With down, move, up, the listener sees only the move's change and the result is true. An
        // event with no changes gives false.
        assertEquals(true, DragGestures.d(Scope(down, move, up), 1, listener, null))
        assertEquals(listOf(move.a[0]), seen)
        assertEquals(false, DragGestures.d(Scope(down, PointerEvent(emptyList())), 1, listener, null))
    }

    @Test
    fun longPressOutcomes() {
        // The timeout is thrown before any event is read, so the down change itself is expected.
        assertSame(down.a[0], DragGestures.b(Scope(down, limit = { _, _, _ -> throw PointerTimeoutException() }), 1, null))
        // the block records the move, then the time runs out while it waits
        val timedOut = Scope(down, move, null, limit = { scope, block, c -> block.invoke(scope, c); throw PointerTimeoutException() })
        // With move then null queued, the block reads move, suspends on the null, and limit then
        // throws.
        assertSame(move.a[0], DragGestures.b(timedOut, 1, null))
        // the block ends when the pointer goes up: no long press
        assertNull(DragGestures.b(Scope(down, move, up, limit = { scope, block, c -> block.invoke(scope, c) }), 1, null))
        // a deep press while following gives the change recorded last at once
        val deep = PointerEvent(listOf(PointerInputChange(1)), MotionEvent.CLASSIFICATION_DEEP_PRESS)
        assertSame(move.a[0], DragGestures.b(Scope(down, move, deep, limit = { scope, block, c -> block.invoke(scope, c) }), 1, null))
        // The down event has no change for pointer 9, so null is expected.
        assertNull(DragGestures.b(Scope(down), 9, null))

        // limit suspends and keeps the completion. The timeout failure fed in later must still end
        // with the down change at the recorder.
        val late = Scope(down, limit = { scope, _, c -> COROUTINE_SUSPENDED.also { (scope as Scope).saved = c } })
        val results = mutableListOf<Any?>()
        assertSame(COROUTINE_SUSPENDED, DragGestures.b(late, 1, recorder(results)))
        late.saved!!.resumeWith(Result.failure(PointerTimeoutException()))
        assertEquals(listOf(down.a[0]), results)
    }

    @Test
    fun dragPastSlop() {
        val offsets = mutableListOf<Any?>()
        // Records the offset past the slop, then consumes the change.
        val consuming = DragCallback { change, offset -> offsets += offset; (change as PointerInputChange).consume() }
        // small is packed at (3,0) against (0,0); big is packed at (13,0) against (3,0).
        val small = PointerEvent(listOf(PointerInputChange(1, c = packFloats(3f, 0f), g = 0L)))
        val big = PointerEvent(listOf(PointerInputChange(1, c = packFloats(13f, 0f), g = packFloats(3f, 0f))))
        // 3 px stays under the slop of 8 (the Final pass is awaited), 13 px in all passes it by 5
        assertSame(big.a[0], DragGestures.c(Scope(down, small, small, big), 1, consuming, null))
        // 13 minus the slop of 8 leaves 5, the only offset reported.
        assertEquals(listOf(Offset(packFloats(5f, 0f))), offsets)

        offsets.clear()
        val passive = DragCallback { _, offset -> offsets += offset }
        // far reaches 10 px in one step, 2 past the slop of 8, which is the offset recorded.
        val far = PointerEvent(listOf(PointerInputChange(1, c = packFloats(10f, 0f), g = 0L)))
        // The passive callback does not consume the change, and after up the expected result is
        // null.
        assertNull(DragGestures.c(Scope(down, far, up), 1, passive, null))
        assertEquals(listOf(Offset(packFloats(2f, 0f))), offsets)
    }
}
