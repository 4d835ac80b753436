/*
 * Drives CoroutineTask and CoroutineBody by kind number from real coroutines. The call helper
 * passes the current continuation to a continuation-passing block and either returns its result or
 * suspends. Kinds that keep running (0 and 2) are launched as child jobs, fed events or wake-ups,
 * watched through counters polled by until, and then cancelled. Kinds that finish are called
 * directly and their results compared. The frame clock in the context waits 5 ms per frame and
 * counts frames, so a test can tell whether frames were awaited.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Calls a continuation-passing block from a coroutine, as the runners do. */
internal suspend fun SuspendFunction2.call(receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { invoke(receiver, it) }

/**
 * Polls every 5 ms and throws a timeout after 5 seconds, so a condition that never holds fails the
 * test instead of hanging it.
 */
private suspend fun until(done: () -> Boolean) = withTimeout(5_000) { while (!done()) delay(5) }

class CoroutineTaskTest {
    /** A frame clock in the context: a frame every 5 ms, counted. */
    private val clock = object : FrameClock() {
        @Volatile
        var frames = 0

        // Each frame waits 5 ms and then passes the callback the new frame count times 16,000,000:
        // the first frame gives 16,000,000 and the third 48,000,000.
        override suspend fun awaitFrame(callback: (Long) -> Any?): Any? {
            delay(5)
            return callback(++frames * 16_000_000L)
        }
    }

    @Test
    fun interactionKindPassesEachValueWithTheSameBoxes() = runBlocking {
        val seen = ArrayList<Any?>()
        val owner = object : co {
            override val r = InteractionSource()

            override fun onInteraction(value: Any?, first: cr0, second: cr0, third: cr0) {
                // first.d starts as null, so the first interaction stores 1 and the second 2.
                // seen[3] can only be 2 if the same first box is passed to both calls.
                first.d = (first.d as Int? ?: 0) + 1
                seen.addAll(listOf(value, first.d))
            }
        }
        // Launched as a child so the kind-0 task keeps running. The yield lets it reach its first
        // suspension before any interaction is emitted.
        val job = launch { CoroutineTask(owner, null, 0).call(this) }
        yield()
        val press = StartInteraction()
        CoroutineBody(owner.r, press, null, 0).call(null)
        CoroutineBody(owner.r, EndInteraction(press), null, 1).call(null)
        // Four entries mean two onInteraction calls, because each call adds the value and the
        // count.
        until { seen.size == 4 }
        assertEquals(press, seen[0])
        assertEquals(2, seen[3])
        // The task is still running after both interactions, so the test must cancel it
        // explicitly.
        assertTrue(job.isActive)
        job.cancel()
    }

    @Test
    fun frameKindsWaitOnTheContextClock() = runBlocking(clock) {
        // Kind 2: each wake-up runs the pending work once, at the next frame.
        val wake = WakeSignal()
        var runs = 0
        val node = gb0(wake).apply { C = on0 { runs++ } }
        val job = launch { CoroutineTask(node, null, 2).call(this) }
        // No wake-up has been sent yet, so after 30 ms the pending work must not have run.
        delay(30)
        assertEquals(0, runs)
        wake.send()
        until { runs == 1 }
        // Frame count taken after the single run. It must be unchanged 30 ms later, so no frames
        // are awaited between wake-ups.
        val frames = clock.frames
        delay(30)
        assertEquals(1, runs)
        assertEquals(frames, clock.frames)
        job.cancel()

        // Kind 4: one frame after another while the scope is active, then Unit.
        val scope = CoroutineScope(Job())
        // Cancels the scope once three more frames have passed. Only that cancellation lets the
        // kind-4 call return Unit.
        launch { until { clock.frames >= frames + 3 }; scope.cancel() }
        assertEquals(Unit, CoroutineTask(2, null).call(scope))

        // Kind 5: the event waiting in the channel, through variant 13 in a child scope.
        val events = Channel<Any?>(1)
        val event = object : GestureEvent {}
        events.trySend(event)
        assertSame(event, CoroutineTask(up(events), null, 5).call(this))
    }

    @Test
    fun handedInWorkRunsAndTheKindGivesUnit() = runBlocking {
        val got = ArrayList<Any?>()
        assertEquals(Unit, CoroutineTask(tw { arg, _ -> got += arg; "done" }, null, 1).call(this))
        val node = PointerInputNode(PointerInputEventHandler { scope, _ -> got += scope; "done" })
        assertEquals(Unit, CoroutineTask(node, null, 6).call(this))
        assertEquals(Unit, CoroutineTask(tn { scope, _ -> got += scope is CoroutineScope; "done" }, null, 7).call(this))
        val target = { value: Any? -> "done".also { got += value is Continuation<*> } }
        assertEquals(Unit, CoroutineTask(target, null, 8).call(this))
        // The kind-1 block records its null argument, the kind-6 handler records the node as its
        // scope, and kinds 7 and 8 record true for a coroutine scope and a continuation, giving
        // null, node, true, true in order.
        assertEquals(listOf(null, node, true, true), got)
    }
}
