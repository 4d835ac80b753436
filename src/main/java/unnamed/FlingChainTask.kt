/*
 * Chains three suspending calls on one Velocity value and combines their results with
 * Velocity.minus. First tracker.f.j runs on the initial value. Then tracker.a runs on
 * Velocity.minus of the initial value and that result. Then tracker.f.f runs on the leftover and
 * the second result. The returned Velocity is Velocity.minus(initial, Velocity.minus(consumed,
 * last)).
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class FlingChainTask(@JvmField val k: FlingChain, completion: Continuation<Any?>?) : ContinuationBase(2, completion), SuspendFunction2 {
    /**
     * Holds remaining while waiting at label 2 and consumed while waiting at label 3. The other
     * value is not needed after its step.
     */
    @JvmField
    var h: Long = 0

    @JvmField
    var i = 0

    /**
     * The starting value taken from the Velocity argument. It is rewritten before each suspension,
     * so
     * every resume can read it.
     */
    @JvmField
    var j: Long = 0

    override fun invoke(value: Any?, completion: Any?): Any? {
        val initial = (value as Velocity).a
        val continuation = completion as Continuation<Any?>?
        val task = FlingChainTask(k, continuation)
        task.j = initial
        return task.invokeSuspend(Unit)
    }

    override fun create(continuation: Continuation<Any?>?, obj: Any?): Continuation<Any?> {
        val task = FlingChainTask(k, continuation)
        task.j = (obj as Velocity).a
        return task
    }

    override fun invokeSuspend(obj: Any?): Any? {
        var result = obj
        val label = this.i
        val tracker = this.k
        val coroutine_suspended = COROUTINE_SUSPENDED
        var initial = 0L
        var remaining = 0L
        var consumed = 0L
        when (label) {
            0 -> {
                CoroutineUtils.throwOnFailure(result)
                initial = this.j
                val dispatcher = tracker.f
                this.j = initial
                this.i = 1
                result = dispatcher.j(initial, this)
                if (result === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                initial = this.j
                CoroutineUtils.throwOnFailure(result)
            }
            2 -> {
                remaining = this.h
                initial = this.j
                CoroutineUtils.throwOnFailure(result)
            }
            3 -> {
                consumed = this.h
                initial = this.j
                CoroutineUtils.throwOnFailure(result)
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // The label < 2 and label < 3 tests let a resume skip the calls already made, while a
        // fresh start runs all three in order.
        if (label < 2) {
            remaining = Velocity.minus(initial, (result as Velocity).a)
            this.j = initial
            this.h = remaining
            this.i = 2
            result = tracker.a(remaining, this)
            if (result === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        if (label < 3) {
            consumed = (result as Velocity).a
            val dispatcher = tracker.f
            val left = Velocity.minus(remaining, consumed)
            this.j = initial
            this.h = consumed
            this.i = 3
            result = dispatcher.f(left, consumed, this)
            if (result === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        val total = Velocity.minus(initial, Velocity.minus(consumed, (result as Velocity).a))
        return Velocity(total)
    }
}
