/*
 * Bundles nine resumable coroutine bodies into one class. The kind value fixed at construction
 * picks the body, and label picks the resume point. A caller calls invoke, which casts its
 * arguments, asks create for a fresh instance with the same kind and receiver, and runs that
 * instance's invokeSuspend with Unit as the first input. Each branch sets label before any call
 * that can suspend, so a later resume takes the second path, passes the resumed value to
 * CoroutineUtils.throwOnFailure and returns. An unexpected label goes to Errors.illegalState
 * and yields null.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import com.dorrano.kazokusos.MainActivity
import com.google.android.gms.location.LocationServices

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

class CoroutineTask : ContinuationBase, SuspendFunction2 {
    /**
     * Resume point inside invokeSuspend: 0 means the body has not started, and 1 or 2 select the
     * step after a suspension. Any other value is rejected through Errors.illegalState.
     */
    @JvmField
    var label = 0

    /**
     * Selects which body invokeSuspend runs. Every value above 7 falls to the last branch, which
     * invokes a one-argument function receiver.
     */
    @JvmField
    val kind: Int

    /**
     * The object the body works on, cast to a different type per kind (co, tw, gb0, MainActivity,
     * CoroutineScope, up, PointerInputNode, tn or a function). Kind 4 also writes it back before
     * each suspension.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Used for every kind except 4, always with arity 2 for ContinuationBase.
     */
    constructor(receiver: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.receiver = receiver
    }

    /**
     * Always gives kind 4 and leaves receiver null until create fills it. create calls this with
     * arity 2, so the new task gets the value passed to create as its receiver.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        this.kind = 4
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        val result = Unit
        val coroutineScope = value as CoroutineScope
        val continuation = completion as Continuation<Any?>?
        when (kind) {
            // Every kind works on a fresh copy from create, so label and receiver changes land on
            // the copy and not on this instance.
            0 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            1 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            2 -> {
                (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
                // Kind 2 discards what invokeSuspend returned and reports suspension in every case.
                return COROUTINE_SUSPENDED
            }
            3 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            4 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            5 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            6 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            7 -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
            else -> return (this.create(continuation, coroutineScope) as CoroutineTask).invokeSuspend(result)
        }
    }

    /**
     * Example: kind 3 with an activity receiver yields a kind 3 copy holding the same activity.
     * Kind 9 yields a kind 8 copy, which invokeSuspend runs through the same fallback branch.
     */
    override fun create(continuation: Continuation<Any?>?, obj: Any?): Continuation<Any?> {
        when (kind) {
            0 -> return CoroutineTask(this.receiver, continuation, 0)
            1 -> return CoroutineTask(this.receiver, continuation, 1)
            2 -> return CoroutineTask(this.receiver, continuation, 2)
            3 -> return CoroutineTask(this.receiver, continuation, 3)
            4 -> {
                val coroutineTask = CoroutineTask(2, continuation)
                // Kind 4 ignores the old receiver and takes obj, the scope value invoke received,
                // so the loop in invokeSuspend polls that scope.
                coroutineTask.receiver = obj
                return coroutineTask
            }
            5 -> return CoroutineTask(this.receiver, continuation, 5)
            6 -> return CoroutineTask(this.receiver, continuation, 6)
            7 -> return CoroutineTask(this.receiver, continuation, 7)
            else -> return CoroutineTask(this.receiver, continuation, 8)
        }
    }

    override fun invokeSuspend(obj: Any?): Any? {
        val result = Unit
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val result2: Any? = result
                if (label == 0) {
                    CoroutineUtils.throwOnFailure(obj)

                    val firstRef = cr0()
                    val secondRef = cr0()
                    val thirdRef = cr0()

                    val owner = receiver as co

                    val source = owner.r.a
                    val action = xf(firstRef, secondRef, thirdRef, owner, 2)

                    this.label = 1

                    // the call only returns by suspending
                    ry0.j(source, action, this)
                    return coroutine_suspended
                } else if (label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return result2
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            1 -> {
                val obj2: Any? = result
                if (this.label == 0) {
                    CoroutineUtils.throwOnFailure(obj)

                    val target = receiver as tw

                    this.label = 1

                    // If yn.f finishes without suspending, the body returns Unit at once.
                    if (yn.f(target, null, this) == coroutine_suspended) {
                        return coroutine_suspended
                    } else {
                        return obj2
                    }
                } else if (this.label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return obj2
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Labels: 0 is a fresh start, 1 resumes after waiting on owner.H, and 2 resumes after
            // waiting for a frame while owner.C was present. Only label 1 skips straight into the
            // loop. Labels 0 and 2 first wait on owner.H when it is non-null.
            2 -> {
                val owner = receiver as gb0
                if (this.label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                } else {
                    if (this.label == 2) {
                        // After a label 2 wait, owner.C is read again and, if still present, its d
                        // is run before owner.H is checked.
                        CoroutineUtils.throwOnFailure(obj)
                        val pending = owner.C
                        if (pending != null) {
                            (pending as on0).d()
                        }
                    } else if (this.label == 0) {
                        CoroutineUtils.throwOnFailure(obj)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val signal = owner.H
                    if (signal != null) {
                        this.label = 1
                        if (signal.j(this) === coroutine_suspended) {
                            return coroutine_suspended
                        }
                    }
                }

                // The loop never ends by itself. Each pass waits for a frame while owner.C is
                // non-null, runs C's d, then waits on owner.H. A break happens only when one of
                // those waits suspends, after which the method reports suspension.
                while (true) {
                    if (owner.C != null) {
                        val step = FrameAction(18)

                        this.label = 2

                        val waiter = FrameClocks.frameClockOf(context)

                        val callback = FrameCallback(step, 1)

                        if (waiter.withFrame(callback, this) === coroutine_suspended) {
                            break
                        }
                        val pending = owner.C
                        if (pending != null) {
                            (pending as on0).d()
                        }
                    }
                    val signal = owner.H
                    if (signal != null) {
                        this.label = 1
                        if (signal.j(this) === coroutine_suspended) {
                            break
                        }
                    }
                }
                return coroutine_suspended
            }
            // Bridges a location request into the coroutine. A SuspendedCall wraps the intercepted
            // continuation and its getResult() is returned, so the caller suspends or gets the value
            // right away. On resume, label 1 returns the resumed value itself.
            3 -> {
                if (label == 0) {
                    CoroutineUtils.throwOnFailure(obj)
                    val activity = receiver as MainActivity
                    this.label = 1
                    val continuation = SuspendedCall(1, this.intercepted())
                    continuation.initCancellability()
                    // The LocationRequestPart(5) object supplies, through its e field, the
                    // cancellation token passed to getCurrentLocation.
                    // LocationRequestAction(1, cancellation) is registered on the continuation as its
                    // cancellation handler.
                    val cancellation = LocationRequestPart(5)
                    continuation.invokeOnCancellation(LocationRequestAction(1, cancellation))
                    val currentLocation: Task =
                        LocationServices.getFusedLocationProviderClient(activity).getCurrentLocation(100, cancellation.e as CancellationToken)
                    // LocationRequestAction(2, continuation) wrapped in LocationSuccessListener with 10
                    // forms the success side, and LocationRequestPart(12, continuation) the failure
                    // side; both receive the same continuation.
                    val resumeAction = LocationRequestAction(2, continuation)
                    val successListener = LocationSuccessListener(10, resumeAction)

                    // The returned task is cast to ListenerTask so each listener can be appended to
                    // its queue b with the main-thread executor. task.l() follows each append.
                    val task = currentLocation as ListenerTask
                    val listeners = task.b
                    val executor = TaskExecutors.MAIN_THREAD
                    listeners.d(ListenerEntry(executor, successListener))
                    task.l()

                    val failureListener = LocationRequestPart(12, continuation)
                    listeners.d(ListenerEntry(executor, failureListener))
                    task.l()

                    return continuation.getResult()
                } else if (label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return obj
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Waits for frames with FrameAction(19) while the scope is active, then returns
            // Unit. Label 1 resumes at the loop test, so the condition is checked again after
            // every wait.
            4 -> {
                val scope: CoroutineScope
                if (label != 0) {
                    if (label != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = receiver as CoroutineScope
                    CoroutineUtils.throwOnFailure(obj)
                } else {
                    CoroutineUtils.throwOnFailure(obj)
                    scope = receiver as CoroutineScope
                }
                while (scope.coroutineContext.isActive) {
                    val step = FrameAction(19)
                    // The scope is stored back in receiver before suspending so the label 1 path
                    // can read it from there.
                    this.receiver = scope
                    this.label = 1
                    val waiter = FrameClocks.frameClockOf(context)
                    if (waiter.withFrame(step, this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                }
                return result
            }
            5 -> {
                if (label == 0) {
                    CoroutineUtils.throwOnFailure(obj)
                    val channel = (receiver as up).f as Channel<Any?>
                    this.label = 1
                    // Support.runScoped's value is returned as is, which may be the suspension marker.
                    // On resume, label 1 returns the resumed value itself rather than Unit.
                    return Support.runScoped(CoroutineBody(channel, null, 13), this)
                } else if (label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return obj
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            6 -> {
                val node = receiver as PointerInputNode
                val result6: Any? = result
                val label3: Int = label
                if (label3 != 0) {
                    if (label3 != 1 && label3 != 2) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(obj)
                    return result6
                } else {
                    CoroutineUtils.throwOnFailure(obj)
                    // Label 2 is set here, but both 1 and 2 are accepted on resume and lead to the
                    // same return of Unit.
                    val pointerInputEventHandler: PointerInputEventHandler = node.t
                    this.label = 2
                    if (pointerInputEventHandler.invoke(node, this) == coroutine_suspended) {
                        return coroutine_suspended
                    } else {
                        return result6
                    }
                }
            }
            7 -> {
                val result7: Any? = result
                if (label == 0) {
                    CoroutineUtils.throwOnFailure(obj)
                    val target = receiver as tn
                    this.label = 1
                    // sn gets the target, null and 0. Unlike kind 5, a non-suspended outcome is
                    // replaced by Unit.
                    val block = sn(target, null, 0)
                    val outcome = Support.runScoped(block, this)
                    return if (outcome === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else result7
                } else if (label == 1) {
                    CoroutineUtils.throwOnFailure(obj)
                    return result7
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Fallback for kind 8 and any value not matched above. It invokes target with this
        // continuation and returns Unit unless that call suspends.
        val result8 = result
        if (label == 0) {
            CoroutineUtils.throwOnFailure(obj)
            val target = receiver as (Any?) -> Any?
            label = 1
            if (target.invoke(this) == coroutine_suspended) {
                return coroutine_suspended
            } else {
                return result8
            }
        } else if (label == 1) {
            CoroutineUtils.throwOnFailure(obj)
            return result8
        }
        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
    }
}
