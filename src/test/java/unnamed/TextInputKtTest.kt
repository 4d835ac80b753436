/*
 * Runs establishTextInputSession against an InputOwner whose session hands the block the string
 * "session" and then waits until cancelled. One test checks that the block ran and that the call
 * ends only by cancellation. The other checks the two refusals, a set text-input local and a
 * detached node, each failing with IllegalStateException; the first leaves session unset.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TextInputKtTest {
    private var session: Any? = null
    private val block: SessionBlock = { session = it }
    private val owner = object : InputOwner {
        override suspend fun runTextInputSession(block: suspend (Any?) -> Any?): Nothing {
            block("session")
            awaitCancellation()
        }
    }

    /**
     * The defaults build an attached node with no locals, which is the accepted case.
     */
    private fun node(locals: LocalValues = LocalValues.EMPTY, attached: Boolean = true) =
        InputNode(owner, InputLayoutNode(locals), attached)

    @Test
    fun runsSessionUntilCancelled() = runBlocking {
        // Starting undispatched runs the session up to awaitCancellation, so session is already
        // set on the next line.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { establishTextInputSession(node(), block) }
        assertEquals("session", session)
        job.cancelAndJoin()
        assertTrue(job.isCancelled)
    }

    @Test
    fun refusesSetLocalAndDetachedNode() {
        val local = assertThrows(IllegalStateException::class.java) {
            runBlocking { establishTextInputSession(node(LocalValues.EMPTY.plus(textInputKey, "set")), block) }
        }
        assertEquals("text input is not supported under this local", local.message)
        assertNull(session)
        val detached = assertThrows(IllegalStateException::class.java) {
            runBlocking { establishTextInputSession(node(attached = false), block) }
        }
        assertEquals("establishTextInputSession called from an unattached node", detached.message)
    }
}
