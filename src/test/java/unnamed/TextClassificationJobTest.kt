/*
 * Covers four VelocityXJob forms, each built from captured values and invoked with one argument.
 * The press forms emit PressStart, PressEnd and PressCancel objects into the shared emitted list.
 * One waits for a pending Job to complete; the other swaps the press held in a ValueHolder. The
 * classify and action forms call their lambdas with the text, position and classifier, or run a
 * pending action first. The scroll form animates on a hand-made frame clock while a StepScope
 * tallies each step.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TextClassificationJobTest {
    /**
     * Packs (40,7). The scroll test reads the upper 32 bits back as the float 40.
     */
    private val delta = packFloats(40f, 7f)
    private val emitted = mutableListOf<Any?>()
    private val sink = FlowCollector<Any?> { emitted += it }

    @Test
    fun pressEmitsAfterJoin() = runBlocking {
        val pending = Job()
        // Started undispatched so the job runs up to its wait on pending before the emptiness
        // check.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { VelocityXJob(pending, delta, sink, 0)(null) }
        assertTrue(emitted.isEmpty())
        pending.complete()
        job.join()
        val press = emitted[0] as PressStart
        assertEquals(delta, press.position)
        assertSame(press, (emitted[1] as PressEnd).press)
        assertEquals(2, emitted.size)
    }

    @Test
    fun pressCancelsPreviousInHolder() = runBlocking {
        val previous = PressStart(0L)
        val holder = ValueHolder(previous)
        // With a sink, the press already in the holder is reported cancelled first, then the new
        // press is emitted and stored.
        VelocityXJob(holder, delta, sink, 4)(null)
        assertSame(previous, (emitted[0] as PressCancel).press)
        assertSame(holder.value, emitted[1])
        assertEquals(delta, (holder.value as PressStart).position)

        emitted.clear()
        val silent = ValueHolder(previous)
        // A null sink still replaces the held press but emits nothing.
        VelocityXJob(silent, delta, null, 4)(null)
        assertTrue(emitted.isEmpty())
        assertEquals(delta, (silent.value as PressStart).position)
    }

    @Test
    fun classifiesAndRunsActions() = runBlocking {
        val classifier = object : TextClassifier {}
        VelocityXJob(delta, { text, range, used -> emitted.addAll(listOf(text, range, used)) }, "住所")(classifier)
        assertEquals(listOf("住所", delta, classifier), emitted)

        emitted.clear()
        val state = SessionState().apply { pendingAction = Action { emitted.add("pending") } }
        val action = Action { null }
        VelocityXJob(state, delta, { emitted += it }, action)(null)
        assertEquals(listOf("pending", action), emitted)
    }

    @Test
    fun scrollAnimatesToAxisValue() {
        val clock = object : FrameClock() {
            var time = 0L
            // Each frame returns at once with the frame count times 16,000,000.
            override suspend fun awaitFrame(callback: (Long) -> Any?) = callback(16_000_000L * ++time)
        }
        val target = ScrollTarget()
        var scrolled = 0f
        var frames = 0
        val scope = StepScope { frames++; scrolled += it; it }
        runBlocking(clock) {
            // ScrollLogic turns the upper 32 bits of the packed delta into the float 40, which is
            // the value the target must reach.
            VelocityXJob(ScrollLogic { Float.fromBits((it shr 32).toInt()) }, delta, target, 2)(scope)
        }
        assertEquals(40f, target.value)
        assertEquals(40f, scrolled, 0.001f)
        // scrolled sums each step's amount; a frame count above one means the 40 arrived over
        // several steps.
        assertTrue(frames > 1)
    }
}
