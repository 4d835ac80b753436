/*
 * Calls PositionCallTask in continuation-passing form with a ly block that either records its
 * three arguments or suspends. The first test checks that the block receives the receiver, the
 * change's position as an Offset, and a task other than the one invoked. The second keeps that
 * task, checks its h value, and resumes it to see Unit reach the caller's completion.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class PositionCallTaskTest {
    private val receiver = object : jp0 {}
    /**
     * The position packed here is what the block must receive as an Offset.
     */
    private val change = PointerInputChange(c = packFloats(1f, 2f))
    private val scope = CoroutineScope(EmptyCoroutineContext)

    @Test
    fun callsWithTheChangePosition() {
        val calls = mutableListOf<Any?>()
        val direct = ly { a, b, c -> calls.addAll(listOf(a, b, c)); Unit }
        val body = PositionCallTask(direct, receiver, change, null, 0)
        assertSame(Unit, body.invoke(scope, null))
        assertSame(receiver, calls[0])
        assertEquals(Offset(packFloats(1f, 2f)), calls[1])
        // the call runs on a fresh copy
        assertTrue(calls[2] is PositionCallTask)
        assertNotSame(body, calls[2])
    }

    @Test
    fun resumesAfterSuspendedCall() {
        var saved: Continuation<Any?>? = null
        @Suppress("UNCHECKED_CAST")
        val suspending = ly { _, _, c -> saved = c as Continuation<Any?>; COROUTINE_SUSPENDED }
        val results = mutableListOf<Any?>()
        val completion = Continuation<Any?>(EmptyCoroutineContext) { results += it.getOrThrow() }
        assertSame(COROUTINE_SUSPENDED, PositionCallTask(suspending, receiver, change, completion, 7).invoke(scope, completion))
        assertEquals(2, (saved as PositionCallTask).h)
        // Resuming the saved copy completes the outer call, which delivers Unit to completion.
        saved!!.resumeWith(Result.success(Unit))
        assertEquals(listOf(Unit), results)
    }
}
