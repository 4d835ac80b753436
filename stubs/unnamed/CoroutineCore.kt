/*
 * Stand-in for the coroutine library names that the app and the toolkit fragments use. The
 * suspend-lambda base (ContinuationBase) is written by hand, since the stdlib keeps its own
 * internal. Everything that really waits hands on to kotlinx-coroutines:
 * each continuation-passing call below starts a Kotlin suspend lambda on the caller's frame, so
 * kotlinx dispatches every resumption on the context's own dispatcher.
 */
package unnamed

import android.content.Context
import android.os.Process
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Carries a failed resumption into invokeSuspend; throwOnFailure rethrows the very Throwable. */
private class Failure(@JvmField val exception: Throwable)

/**
 * A suspend lambda frame: resumeWith hands the value (or the failure box) to invokeSuspend and,
 * unless the body suspended again, resumes the completion with what it returned or threw.
 */
abstract class ContinuationBase(arity: Int, @JvmField val completion: Continuation<Any?>?) :
    Continuation<Any?> {

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(o: Any?): Any?

    open fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            invokeSuspend(result.fold({ it }, { Failure(it) }))
        } catch (t: Throwable) {
            completion!!.resumeWith(Result.failure(t))
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion!!.resumeWith(Result.success(outcome))
    }
}

/** A two-argument function in continuation-passing form: the result, or the suspension marker. */
fun interface SuspendFunction2 {
    fun invoke(receiver: Any?, completion: Any?): Any?
}

class UnreachableException : RuntimeException("This code should be unreachable")

object Errors {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun unreachable(): Nothing = throw UnreachableException()
}

/** Starts [body] on [completion] and returns its result or the suspension marker. */
internal fun startBridged(completion: Continuation<Any?>, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(completion)

/** Calls a continuation-passing block from a suspend function. */
internal suspend fun invokeBlock(block: SuspendFunction2, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> block.invoke(receiver, c) }

object CoroutineUtils {
    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is Failure) throw value.exception
    }

    /** The block's result, or null when [timeMillis] pass first. */
    @JvmStatic
    fun runWithTimeout(timeMillis: Long, block: SuspendFunction2, completion: Continuation<Any?>): Any? =
        startBridged(completion) { withTimeoutOrNull(timeMillis) { invokeBlock(block, this) } }
}

interface TaskInput

/** Something that runs a task with an input, in continuation-passing form. */
interface TaskOwner {
    fun runTask(input: TaskInput, completion: Continuation<Any?>): Any?
}

object Support {
    /** Runs the block in a child scope of the caller and returns its result. */
    @JvmStatic
    fun runScoped(block: SuspendFunction2, completion: Continuation<Any?>): Any? =
        startBridged(completion) { coroutineScope { invokeBlock(block, this) } }

    /** 0 when the permission is granted, as PackageManager.PERMISSION_GRANTED. */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}

fun Job.join(completion: Continuation<Any?>): Any? = startBridged(completion) { join() }

fun Channel<Any?>.receive(completion: Continuation<Any?>): Any? = startBridged(completion) { receive() }

object SuspendHelpers {
    @JvmStatic
    fun runTask(owner: TaskOwner, input: TaskInput, completion: Continuation<Any?>): Any? =
        owner.runTask(input, completion)

    /** Suspends until cancelled. */
    @JvmStatic
    fun suspendForever(completion: Continuation<Any?>): Any? = startBridged(completion) { awaitCancellation() }

    @JvmStatic
    fun pause(timeMillis: Long, completion: Continuation<Any?>): Any? = startBridged(completion) { delay(timeMillis) }
}

object CoroutineIntrinsics {
    @JvmStatic
    fun switchContext(context: CoroutineContext, block: SuspendFunction2, completion: Continuation<Any?>): Any? =
        startBridged(completion) { withContext(context) { invokeBlock(block, this) } }
}

/**
 * A frame clock: the element a context carries, else the shared main-thread clock that waits
 * for the next Choreographer frame. The callback gets the frame time in nanoseconds.
 */
abstract class FrameClock : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*>
        get() = Key

    companion object Key : CoroutineContext.Key<FrameClock>

    abstract suspend fun awaitFrame(callback: (Long) -> Any?): Any?

    fun withFrame(callback: (Long) -> Any?, completion: Continuation<Any?>): Any? =
        startBridged(completion) { awaitFrame(callback) }
}

private object ChoreographerClock : FrameClock() {
    override suspend fun awaitFrame(callback: (Long) -> Any?): Any? {
        val frameTime = withContext(kotlinx.coroutines.Dispatchers.Main) {
            kotlinx.coroutines.suspendCancellableCoroutine<Long> { cont ->
                val frame = android.view.Choreographer.FrameCallback { cont.resumeWith(Result.success(it)) }
                android.view.Choreographer.getInstance().postFrameCallback(frame)
                cont.invokeOnCancellation { android.view.Choreographer.getInstance().removeFrameCallback(frame) }
            }
        }
        return callback(frameTime)
    }
}

fun frameClockOf(context: CoroutineContext): FrameClock = context[FrameClock] ?: ChoreographerClock

object FrameClocks {
    @JvmStatic
    fun frameClockOf(context: CoroutineContext): FrameClock = unnamed.frameClockOf(context)
}
