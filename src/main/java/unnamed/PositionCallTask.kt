/*
 * Runs one suspending call, j.f(k, Offset(l.c), this), as a resumable coroutine body. h picks one
 * of three branches, all of which do the same work. invoke builds a fresh copy through create
 * that carries j, k, l and h, then runs its invokeSuspend with Unit, while i records whether the
 * call has been made.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class PositionCallTask(
    @JvmField val j: ly,
    @JvmField val k: jp0,
    @JvmField val l: PointerInputChange,
    completion: Continuation<Any?>?,
    @JvmField val h: Int
) : ContinuationBase(2, completion), SuspendFunction2 {
    /**
     * 0 before the call and 1 after it. Any other value reaches Errors.illegalState and gives null.
     */
    @JvmField
    var i = 0

    /**
     * value and completion are cast to CoroutineScope and Continuation<Any?>?. The scope value goes
     * to create, but the copy does not keep it.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val result = Unit
        val coroutineScope = value as CoroutineScope
        val continuation = completion as Continuation<Any?>?
        when (h) {
            0 -> return (this.create(continuation, coroutineScope) as PositionCallTask).invokeSuspend(result)
            1 -> return (this.create(continuation, coroutineScope) as PositionCallTask).invokeSuspend(result)
            else -> return (this.create(continuation, coroutineScope) as PositionCallTask).invokeSuspend(result)
        }
    }

    /**
     * Any h above 1 becomes 2 in the copy, which invokeSuspend handles in its else branch.
     */
    override fun create(continuation: Continuation<Any?>?, obj: Any?): Continuation<Any?> {
        when (h) {
            0 -> return PositionCallTask(j, k, l, continuation, 0)
            1 -> return PositionCallTask(j, k, l, continuation, 1)
            else -> return PositionCallTask(j, k, l, continuation, 2)
        }
    }

    override fun invokeSuspend(obj: Any?): Any? {
        val result = Unit
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (h) {
            0 -> {
                val result2: Any? = result
                if (i == 0) {
                    CoroutineUtils.throwOnFailure(obj)

                    // The c field of the held change is wrapped in Offset for the call. i is set
                    // first, so the resume lands in the i == 1 branch, which returns Unit.
                    val offset = Offset(l.c)
                    i = 1
                    if (j.f(k, offset, this) == coroutine_suspended) {
                        return coroutine_suspended
                    } else {
                        return result2
                    }
                } else if (i == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return result2
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            1 -> {
                val result2: Any? = result
                if (this.i == 0) {
                    CoroutineUtils.throwOnFailure(obj)

                    val offset = Offset(l.c)
                    i = 1
                    if (j.f(k, offset, this) == coroutine_suspended) {
                        return coroutine_suspended
                    } else {
                        return result2
                    }
                } else if (i == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return result2
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            else -> {
                val result3: Any? = result
                if (i == 0) {
                    CoroutineUtils.throwOnFailure(obj)
                    val offset = Offset(l.c)
                    i = 1
                    if (j.f(k, offset, this) == coroutine_suspended) {
                        return coroutine_suspended
                    } else {
                        return result3
                    }
                } else if (i == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return result3
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
    }
}
