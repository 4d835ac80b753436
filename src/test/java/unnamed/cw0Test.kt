package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class cw0Test {
    private fun p(x: Int, y: Int) = packFloats(x.toFloat(), y.toFloat())

    /** j gives (1,2), a gives (3,4) (or suspends), f gives (5,6); a and f record what they get. */
    private class Chain(val suspendA: Boolean) : dw0 {
        val calls = mutableListOf<Long>()
        var saved: Continuation<Any?>? = null

        override val f = object : FlingDispatcher {
            override fun j(velocity: Long, completion: Continuation<Any?>?) = ua1(packFloats(1f, 2f))

            override fun f(left: Long, consumed: Long, completion: Continuation<Any?>?): Any? {
                calls += listOf(left, consumed)
                return ua1(packFloats(5f, 6f))
            }
        }

        override fun a(velocity: Long, completion: Continuation<Any?>?): Any? {
            calls += velocity
            if (suspendA) return COROUTINE_SUSPENDED.also { saved = completion }
            return ua1(packFloats(3f, 4f))
        }
    }

    @Test
    fun chainsTheThreeSteps() {
        val chain = Chain(false)
        assertEquals(ua1(p(12, 22)), cw0(chain, null).invoke(ua1(p(10, 20)), null))
        assertEquals(listOf(p(9, 18), p(6, 14), p(3, 4)), chain.calls)
    }

    @Test
    fun resumesAtTheSecondStep() {
        val chain = Chain(true)
        val results = mutableListOf<Any?>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it.getOrThrow() }
        assertSame(COROUTINE_SUSPENDED, cw0(chain, completion).invoke(ua1(p(10, 20)), completion))
        chain.saved!!.resumeWith(Result.success(ua1(p(3, 4))))
        assertEquals(listOf(ua1(p(12, 22))), results)
        assertEquals(listOf(p(9, 18), p(6, 14), p(3, 4)), chain.calls)
    }
}
