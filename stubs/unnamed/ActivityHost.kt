/*
 * Stand-in for the component-activity base and its lifecycle, and for the coroutine holders that
 * MainActivity names from Java (job, context, dispatchers, lifecycle scope, launch). The holders
 * wrap kotlinx-coroutines objects; the main dispatcher is kotlinx's own Dispatchers.Main.
 */
package unnamed

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The activity base: owns the result registry and marks the lifecycle destroyed. */
open class HostActivity : Activity(), ResultRegistryOwner {
    @JvmField
    val resultRegistry = ResultRegistry(this)

    @JvmField
    val lifecycle = ActivityLifecycle()

    override fun onDestroy() {
        lifecycle.moveTo(ActivityLifecycle.State.DESTROYED)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        resultRegistry.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

class ActivityLifecycle {
    enum class State { DESTROYED, INITIALIZED }

    @JvmField
    val scopeHolder = ScopeHolder()

    @Volatile
    var state = State.INITIALIZED
        private set

    private val observers = CopyOnWriteArrayList<(State) -> Unit>()

    fun addObserver(observer: (State) -> Unit) {
        observers += observer
    }

    fun moveTo(newState: State) {
        state = newState
        observers.forEach { it(newState) }
    }
}

class ScopeHolder {
    @JvmField
    val scopeRef = AtomicReference<Any?>(null)
}

/** A coroutine scope that the lifecycle cancels when it is destroyed. */
class LifecycleScope(@JvmField val lifecycle: ActivityLifecycle, context: ContextHolder) :
    CoroutineScope {
    override val coroutineContext: CoroutineContext = context.context
}

class ParentJob(parent: Job?) {
    @JvmField
    val job: Job = SupervisorJob(parent)
}

class ContextHolder(@JvmField val context: CoroutineContext)

class Dispatcher(@JvmField val dispatcher: CoroutineDispatcher)

class MainDispatchers private constructor(@JvmField val immediate: Dispatcher) {
    companion object {
        /** Runs inline on the main looper and posts to it from other threads. */
        @JvmField
        val main = MainDispatchers(Dispatcher(Dispatchers.Main.immediate))
    }
}

object Coroutines {
    @JvmStatic
    fun combine(job: ParentJob, dispatcher: Dispatcher) = ContextHolder(job.job + dispatcher.dispatcher)

    /** Launches [block] in [scope]; bit 1 of [defaults] means the context argument is defaulted. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: Dispatcher?, block: SuspendFunction2, defaults: Int): Job =
        Launchers.start(scope, if (defaults and 1 == 0) context?.dispatcher else null, block, defaults)
}

object Launchers {
    @JvmStatic
    fun start(scope: CoroutineScope, context: CoroutineContext?, block: SuspendFunction2, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { invokeBlock(block, this) }
}

/** Ties a new lifecycle scope to its lifecycle: its job is cancelled when the lifecycle is destroyed. */
class ScopeRegisterBlock(@JvmField val scope: LifecycleScope, completion: Continuation<Any?>?, private val variant: Int) :
    ContinuationBase(2, completion), SuspendFunction2 {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, completion: Any?): Any? =
        (create(completion as Continuation<Any?>?, receiver) as ScopeRegisterBlock).invokeSuspend(Unit)

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        ScopeRegisterBlock(scope, completion, variant)

    override fun invokeSuspend(o: Any?): Any? {
        CoroutineUtils.throwOnFailure(o)
        val lifecycle = scope.lifecycle
        if (lifecycle.state == ActivityLifecycle.State.DESTROYED) {
            scope.cancel()
        } else {
            lifecycle.addObserver { if (it == ActivityLifecycle.State.DESTROYED) scope.cancel() }
        }
        return Unit
    }
}
