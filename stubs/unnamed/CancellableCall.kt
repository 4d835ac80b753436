/*
 * Stand-in for the coroutine library's cancellable continuation (SuspendedCall):
 * a hand-made frame hands it to callbacks, which resume it once, and getResult suspends the frame
 * on a kotlinx suspendCancellableCoroutine in the frame's own context, so a cancellation of that
 * context's job runs the registered handlers and resumes the frame with the CancellationException.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CopyOnWriteArrayList

/** [mode] is always cancellable. */
class SuspendedCall(mode: Int, private val delegate: Continuation<Any?>) : Continuation<Any?> {
    private val handlers = CopyOnWriteArrayList<(Throwable?) -> Unit>()
    private var resumed = false
    private var early: Result<Any?>? = null
    private var waiting: CancellableContinuation<Any?>? = null

    override val context get() = delegate.context

    /** Nothing to set up here: cancellability comes with the wait that getResult() starts. */
    fun initCancellability() {}

    fun invokeOnCancellation(handler: (Throwable?) -> Unit) {
        handlers += handler
    }

    /** The value if a resume came first, else the suspension marker. */
    fun getResult(): Any? = startBridged(delegate) { suspendCancellableCoroutine { attach(it) } }

    private fun attach(cc: CancellableContinuation<Any?>) {
        cc.invokeOnCancellation { cause -> handlers.forEach { it(cause) } }
        val result = synchronized(this) { early ?: run { waiting = cc; return } }
        cc.resumeWith(result)
    }

    /** Only the first resume counts; one before getResult() is kept until the wait starts. */
    override fun resumeWith(result: Result<Any?>) {
        val cc = synchronized(this) {
            if (resumed) return
            resumed = true
            waiting ?: run { early = result; return }
        }
        cc.resumeWith(result)
    }
}
