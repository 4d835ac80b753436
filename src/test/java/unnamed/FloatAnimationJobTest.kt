/*
 * Runs AnimationFloatJob in its two forms inside runBlocking. One animates an AnimatableValue to a
 * target; the other hands frame times to a TickTarget until its job is cancelled. The second test
 * supplies its own frame clock, and puts a DurationScale in the scope's context, so each tick's
 * time and scale can be checked.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class FloatAnimationJobTest {
    @Test
    fun animatesHolderToTarget() {
        val value = AnimatableValue(0f)
        runBlocking { AnimationFloatJob(AnimatedHolder(value), 1f, springSpec(0f, 0f, null, 7))(this) }
        assertEquals(1f, value.value)
    }

    @Test
    fun ticksWhileScopeIsActive() {
        // each frame suspends once before it is delivered
        val clock = object : FrameClock() {
            var time = 0L
            override suspend fun awaitFrame(callback: (Long) -> Any?): Any? {
                yield()
                return callback(++time)
            }
        }
        val job = Job()
        val ticks = mutableListOf<Pair<Long, Float>>()
        val target = TickTarget { time, scale ->
            ticks += time to scale
            // Cancelling after the third tick stops the loop, so the expected list holds exactly
            // three ticks, each with scale 0.5.
            if (ticks.size == 3) job.cancel()
        }
        runBlocking(clock) { AnimationFloatJob(target)(CoroutineScope(job + DurationScale(0.5f))) }
        assertEquals(listOf(1L to 0.5f, 2L to 0.5f, 3L to 0.5f), ticks)
    }
}
