/*
 * Checks that FlingChainTask passes a velocity through the three calls of a scripted FlingChain,
 * both when every call returns at once and when the middle call suspends and is resumed later.
 * Chain records each velocity it receives and returns fixed Velocity values, so the expected calls
 * and the result can be traced from the input (10,20).
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FlingChainTaskTest {
    /**
     * Packs whole-number x and y as floats.
     */
    private fun p(x: Int, y: Int) = packFloats(x.toFloat(), y.toFloat())

    /** j gives (1,2), a gives (3,4) (or suspends), f gives (5,6); a and f record what they get. */
    private class Chain(val suspendA: Boolean) : FlingChain {
        val calls = mutableListOf<Long>()
        var saved: Continuation<Any?>? = null

        override val f = object : FlingDispatcher {
            override fun j(velocity: Long, completion: Continuation<Any?>?) = Velocity(packFloats(1f, 2f))

            override fun f(left: Long, consumed: Long, completion: Continuation<Any?>?): Any? {
                calls += listOf(left, consumed)
                return Velocity(packFloats(5f, 6f))
            }
        }

        override fun a(velocity: Long, completion: Continuation<Any?>?): Any? {
            calls += velocity
            // Keeps the completion so the test can resume with the value that would otherwise have
            // been returned.
            if (suspendA) return COROUTINE_SUSPENDED.also { saved = completion }
            return Velocity(packFloats(3f, 4f))
        }
    }

    @Test
    fun chainsTheThreeSteps() {
        val chain = Chain(false)
        // (10,20) minus j's (1,2) is the (9,18) given to a. (9,18) minus a's (3,4) is the (6,14)
        // passed to f, with (3,4) as consumed. The chain's result is expected to be (12,22).
        assertEquals(Velocity(p(12, 22)), FlingChainTask(chain, null).invoke(Velocity(p(10, 20)), null))
        assertEquals(listOf(p(9, 18), p(6, 14), p(3, 4)), chain.calls)
    }

    @Test
    fun resumesAtTheSecondStep() {
        val chain = Chain(true)
        val results = mutableListOf<Any?>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it.getOrThrow() }
        assertSame(COROUTINE_SUSPENDED, FlingChainTask(chain, completion).invoke(Velocity(p(10, 20)), completion))
        // Resuming with the same (3,4) that the direct path received must produce the same result
        // and the same recorded calls.
        chain.saved!!.resumeWith(Result.success(Velocity(p(3, 4))))
        assertEquals(listOf(Velocity(p(12, 22))), results)
        assertEquals(listOf(p(9, 18), p(6, 14), p(3, 4)), chain.calls)
    }
}
