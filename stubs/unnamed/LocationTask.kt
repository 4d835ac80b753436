/*
 * Stand-in for the location service's task internals: the cancellation token, the task type and
 * its one implementation with a listener queue, a queued listener entry, the listener kinds it
 * recognises, and the main-thread executor.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** A one-shot cancellation flag; actions added after the cancel run at once. */
class CancellationToken {
    private val actions = ArrayList<Runnable>()

    @Volatile
    var isCancellationRequested = false
        private set

    fun cancel() {
        val pending = synchronized(this) {
            if (isCancellationRequested) return
            isCancellationRequested = true
            actions.toList().also { actions.clear() }
        }
        pending.forEach { it.run() }
    }

    fun onCanceled(action: Runnable) {
        val cancelled = synchronized(this) { isCancellationRequested.also { if (!it) actions += action } }
        if (cancelled) action.run()
    }
}

fun interface OnSuccessListener {
    fun onSuccess(result: Any?)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

/** A task: something that completes once with a value or fails with an exception. */
abstract class Task

/** The task with a listener queue b; l() fires every queued listener once the task is complete. */
class ListenerTask : Task() {
    @JvmField
    val b = ListenerQueue()

    private var complete = false
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    fun complete(value: Any?) = finish(value, null)

    fun fail(e: Exception) = finish(null, e)

    private fun finish(value: Any?, e: Exception?) {
        synchronized(this) {
            if (complete) return
            result = value
            exception = e
            complete = true
        }
        l()
    }

    fun l() {
        if (!synchronized(this) { complete }) return
        while (true) (b.poll() ?: return).fire(this)
    }

    class ListenerQueue {
        private val entries = ArrayDeque<ListenerEntry>()

        fun d(entry: ListenerEntry) = synchronized(this) { entries.addLast(entry) }

        internal fun poll(): ListenerEntry? = synchronized(this) { entries.removeFirstOrNull() }
    }
}

/** One queued listener, called on [executor] with the outcome it listens for. */
class ListenerEntry(private val executor: Executor, private val listener: Any) {
    fun fire(task: ListenerTask) {
        executor.execute {
            val e = task.exception
            if (e == null) (listener as? OnSuccessListener)?.onSuccess(task.result)
            else (listener as? OnFailureListener)?.onFailure(e)
        }
    }
}

object TaskExecutors {
    /** Posts to the main looper. */
    @JvmField
    val MAIN_THREAD = Executor { Handler(Looper.getMainLooper()).post(it) }
}
