/*
 * Runs many small two-argument suspend bodies from one class. The variant field chooses the body,
 * first and second hold its two captured values, and state records where a suspended body should
 * resume. invoke builds a fresh instance through create and starts it at once. Each later
 * resumption calls invokeSuspend again with the result of the call that suspended; that result is
 * checked for failure and the body continues from the saved state. A body returns
 * COROUTINE_SUSPENDED whenever a call it makes suspends, and otherwise returns its result
 * directly.
 */
package unnamed

import android.location.Location
import android.os.Build
import android.telephony.SmsManager
import android.view.View
import android.view.textclassifier.TextClassifier

import com.dorrano.kazokusos.MainActivity
import com.dorrano.kazokusos.R

import java.util.ArrayList

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive

/**
 * Acts as a two-argument suspend function whose behaviour depends only on variant; the
 * constructors pass 2 and the caller's completion to ContinuationBase.
 */
class CoroutineBody : ContinuationBase, SuspendFunction2 {
    /**
     * 0 means not yet started; each body sets the next value just before a call that may suspend,
     * so a resumed invokeSuspend can find its continuation point.
     */
    var state: Int = 0
    /**
     * Fixed at construction; create and invokeSuspend both branch on it, so a copy made by create
     * always runs the same body.
     */
    val variant: Int
    /**
     * Mutable because create stores the receiver here and some bodies overwrite it with a scope or
     * job they must read back after resuming.
     */
    var first: Any? = null
    val second: Any?

    @Suppress("unchecked_cast")
    constructor(firstValue: Any?, secondValue: Any?, completion: Continuation<Any?>?, variantId: Int) : super(2, completion) {
        variant = variantId
        first = firstValue
        second = secondValue
    }

    /**
     * Leaves first null; create fills it afterwards with the receiver passed to invoke.
     */
    constructor(secondValue: Any?, completion: Continuation<Any?>?, variantId: Int) : super(2, completion) {
        variant = variantId
        second = secondValue
    }

    /**
     * Each call makes a new instance so its state starts at 0. Variants 3, 9 and 11, and any
     * variant above 22, ignore the body's return value and report suspension. Their bodies either
     * loop without end or stop at an unreachable point after they resume. Every other variant
     * hands back what invokeSuspend returned, for example Unit when variant 5's task finishes
     * without suspending.
     */
    @Suppress("unchecked_cast")
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val coroutineBody: CoroutineBody = create(completion as Continuation<Any?>?, receiver) as CoroutineBody
        return when (variant) {
            3, 9, 11 -> {
                coroutineBody.invokeSuspend(Unit)
                suspended
            }
            in 0..22 -> coroutineBody.invokeSuspend(Unit)
            else -> {
                coroutineBody.invokeSuspend(Unit)
                suspended
            }
        }
    }

    /**
     * Variants 3, 4, 13, 14, 17 and 21 take the invoke receiver as first. Other variants from 0 to
     * 22 copy both captured values and ignore the receiver. Any variant above 22 becomes 23, which
     * invokeSuspend handles in its else branch.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (variant) {
            3 -> CoroutineBody(second, completion, 3).apply { first = value }
            4 -> CoroutineBody(second, completion, 4).apply { first = value }
            13 -> CoroutineBody(second, completion, 13).apply { first = value }
            14 -> CoroutineBody(second, completion, 14).apply { first = value }
            17 -> CoroutineBody(second, completion, 17).apply { first = value }
            21 -> CoroutineBody(second, completion, 21).apply { first = value }
            in 0..22 -> CoroutineBody(first, second, completion, variant)
            else -> CoroutineBody(first, second, completion, 23)
        }
    }

    /**
     * Called first with Unit and then once per resumption. A value of state that the current body
     * never sets leads to the illegal-state error path instead of continuing.
     */
    @Suppress("unchecked_cast")
    override fun invokeSuspend(o: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (variant) {
            // Emits a start interaction into the source. On resume at state 1 it only rethrows a
            // failure and finishes with Unit.
            0 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val source = first as InteractionSource
                val interaction = second as StartInteraction
                state = 1
                // Identity comparison with the suspension marker tells whether emit parked this
                // coroutine. If it did not, emitting is already done and Unit is the result.
                return if (source.emit(interaction, this) === suspended) suspended else Unit
            }
            // Same pattern as variant 0, but emits an end interaction.
            1 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val source = first as InteractionSource
                val interaction = second as EndInteraction
                state = 1
                return if (source.emit(interaction, this) === suspended) suspended else Unit
            }
            // State 1 is the wait for the next frame and state 2 is the collection. A resume at
            // state 2 is treated as unreachable, because the collection is not expected to return
            // normally.
            2 -> {
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        } else {
                            CoroutineUtils.throwOnFailure(o)
                            Errors.unreachable()
                        }
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    val action = FrameAction(0)
                    state = 1
                    // Waits for the next frame before observing the state.
                    if (FrameClocks.frameClockOf(this.context).withFrame(FrameCallback(action, 1), this) === suspended) {
                        return suspended
                    }
                }
                // When the owner exposes no flow, the body ends with Unit without collecting.
                val flow = (first as StateOwner).stateFlow() ?: return Unit
                val collector = ValueCollector(0, second as StateListener)
                state = 2
                // The body reports suspension after starting the collection, whatever collect
                // returned.
                ObservableFlow.collect(flow as ObservableFlow, collector, this)
                return suspended
            }
            // Starts platform input, publishes a SessionToken as the active session and registers
            // a CancelHandler with the scope and session. It then waits on a call that only ends
            // through cancellation, so a normal resume reaches the unreachable path.
            3 -> {
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    val scope = first
                    val session = second as InputSession
                    first = scope
                    state = 1
                    // The call wraps this continuation after interception. Cancellability is set
                    // up before the input starts and before the handler is registered, so a
                    // cancellation arriving during setup still reaches the handler.
                    val call = SuspendedCall(1, this.intercepted())
                    call.initCancellability()
                    val service = session.service
                    val input = service.platformInput
                    input.start()
                    val token = SessionToken(service, input)
                    // The session is marked active before the cancel handler is attached, so the
                    // handler runs only after that registration is in place.
                    service.activeSession.set(token)
                    call.invokeOnCancellation(CancelHandler(3, scope, session))
                    if (call.getResult() === suspended) {
                        return suspended
                    }
                }
                Errors.unreachable()
                return null
            }
            // Waits one frame at a time while the scope stays active. The scope is kept in first
            // so that a resume at state 1 can read it back.
            4 -> {
                val ctx = this.context
                val i = state
                val scope: CoroutineScope
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = first as CoroutineScope
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    scope = first as CoroutineScope
                    // An already inactive scope ends the body before the first frame wait.
                    if (!scope.isActive) {
                        return Unit
                    }
                    val callback = EmptyFrameCallback.INSTANCE
                    first = scope
                    state = 1
                    // When the context carries FRAME_GUARD, the body takes the unsupported-frame
                    // error path instead of waiting for a frame.
                    if (ctx.get(ContextKeys.FRAME_GUARD) != null) {
                        FrameErrors.unsupported()
                        return null
                    }
                    if (FrameClocks.frameClockOf(ctx).withFrame(callback, this) === suspended) {
                        return suspended
                    }
                }
                // Every frame, repositions the popup when its anchor has moved on screen.
                while (true) {
                    // screenPosition is reused between frames. It holds the last known anchor
                    // coordinates, and getLocationOnScreen overwrites it in place. For example,
                    // old (100, 200) and new (100, 240) differ, so updatePosition runs.
                    val popup = second as AnchoredPopup
                    val position = popup.screenPosition
                    // A detached popup is not measured, but the loop keeps waiting on frames until
                    // the scope becomes inactive.
                    if (popup.isAttachedToWindow) {
                        val oldX = position[0]
                        val oldY = position[1]
                        popup.anchorView.getLocationOnScreen(position)
                        if (oldX != position[0] || oldY != position[1]) {
                            popup.updatePosition()
                        }
                    }
                    if (!scope.isActive) {
                        return Unit
                    }
                    // Repeats the same frame wait as the first pass. A resume lands at state 1 and
                    // re-enters this loop from the top.
                    val callback = EmptyFrameCallback.INSTANCE
                    first = scope
                    state = 1
                    if (ctx.get(ContextKeys.FRAME_GUARD) != null) {
                        FrameErrors.unsupported()
                        return null
                    }
                    if (FrameClocks.frameClockOf(ctx).withFrame(callback, this) === suspended) {
                        return suspended
                    }
                }
            }
            // Runs the owner's task with the captured input and ends with Unit once the task
            // returns.
            5 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val owner = first as TaskOwner
                val input = second as TaskInput
                state = 1
                return if (SuspendHelpers.runTask(owner, input, this) === suspended) suspended else Unit
            }
            // Collects the source's interaction flow into a collector that wraps the tracker. The
            // body always reports suspension after starting.
            6 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val flow = (first as InteractionSource).flow
                val collector = ValueCollector(1, second as InteractionTracker)
                state = 1
                ObservableFlow.collect(flow, collector, this)
                return suspended
            }
            // Animates the offset back to zero. For example, offset 120 gives animateBy(-120).
            // After that the body hides the slide and runs the captured Runnable.
            7 -> {
                val slide = first as SlideController
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    val animator = slide.offsetAnimator
                    state = 1
                    if (animator.animateBy(0.0f - animator.offset, this) === suspended) {
                        return suspended
                    }
                }
                // Reached either directly, when the animation did not suspend, or after resuming
                // at state 1.
                slide.visibility.state.setValue(false)
                (second as Runnable).run()
                return Unit
            }
            // Runs a ScopedBlock built from the owner, the default dispatcher and an adapter
            // around the handler. The body ends with Unit once that block returns.
            8 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val owner = first as GestureOwner
                val handler = second as GestureHandler
                val adapter = HandlerAdapter(handler, 1)
                state = 1
                val dispatcher = Dispatchers.Default
                val result = Support.runScoped(ScopedBlock(owner, dispatcher, adapter, null, 7), this)
                return if (result === suspended) suspended else Unit
            }
            // States: 1 while joining the previous task, 2 parked for good when blinking is
            // disabled, 3 after a visible pause, 4 after a hidden pause.
            9 -> {
                val blink = second as BlinkState
                val i = state
                // 0: show the cursor and start, 1: wait before hiding, 2: blink loop
                var step = 0
                when (i) {
                    0 -> {
                        CoroutineUtils.throwOnFailure(o)
                        // A previous blink task is cancelled and joined first, so it has finished
                        // before this loop starts changing the alpha.
                        val previous = first as Job?
                        if (previous != null) {
                            state = 1
                            previous.cancel(null)
                            if (previous.join(this) === suspended) {
                                return suspended
                            }
                        }
                    }
                    1 -> CoroutineUtils.throwOnFailure(o)
                    // These states go straight to the try block, so the catch below also covers
                    // failures that arrive on resume.
                    2, 3, 4 -> {}
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                try {
                    when (i) {
                        // State 2 is only set before suspendForever, so a normal resume here is
                        // not expected.
                        2 -> {
                            CoroutineUtils.throwOnFailure(o)
                            throw UnreachableException()
                        }
                        // After the visible pause, step 2 skips both setup blocks and goes
                        // straight to hiding the cursor.
                        3 -> {
                            CoroutineUtils.throwOnFailure(o)
                            step = 2
                        }
                        // After the hidden pause, the cursor is shown again and step 1 starts the
                        // visible pause.
                        4 -> {
                            CoroutineUtils.throwOnFailure(o)
                            blink.alpha.update(1.0f)
                            step = 1
                        }
                    }
                    if (step == 0) {
                        blink.alpha.update(1.0f)
                        // With blinking disabled, the cursor stays fully visible and the coroutine
                        // parks in state 2.
                        if (!blink.blinkingEnabled) {
                            state = 2
                            SuspendHelpers.suspendForever(this)
                            return suspended
                        }
                        step = 1
                    }
                    if (step == 1) {
                        state = 3
                        if (SuspendHelpers.pause(500L, this) === suspended) {
                            return suspended
                        }
                    }
                    // One cycle hides the cursor for 500 ms and then shows it for 500 ms, a
                    // one-second period. State 3 is set before the trailing pause, so a resume
                    // goes back to the hide step.
                    do {
                        blink.alpha.update(0.0f)
                        state = 4
                        if (SuspendHelpers.pause(500L, this) === suspended) {
                            return suspended
                        }
                        blink.alpha.update(1.0f)
                        state = 3
                    } while (SuspendHelpers.pause(500L, this) !== suspended)
                    return suspended
                } catch (e: Throwable) {
                    // Any failure, including cancellation, leaves the cursor hidden before the
                    // exception propagates.
                    blink.alpha.update(0.0f)
                    throw e
                }
            }
            // Collects the interaction flow with an action that shares a new, empty list with the
            // observer for this run.
            10 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val list = ArrayList<Any?>()
                val flow = (first as InteractionSource).flow
                val action = FlowAction(2, list, second as InteractionObserver)
                state = 1
                ObservableFlow.collect(flow, action, this)
                return suspended
            }
            // Hands the source and block to EventLoops.consume. A normal resume at state 1 is
            // treated as unreachable.
            11 -> {
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    } else {
                        CoroutineUtils.throwOnFailure(o)
                        Errors.unreachable()
                    }
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val source = first as EventSource
                val block = second as ScopedBlock
                state = 1
                EventLoops.consume(source, block, this)
                return suspended
            }
            // Builds an SOS text, adds the location when one can be obtained, and sends it to
            // every contact by SMS, reporting the outcome through the activity.
            12 -> {
                val contacts = second as List<String>
                val activity = first as MainActivity
                // Stays null unless a location lookup produces a value.
                var fix = null as Location?
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                    // On resume, the timeout call's result is the location, or null.
                    fix = o as Location?
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    // Either fine or coarse permission is enough. A checkSelfPermission result of
                    // 0 means the permission is granted.
                    val hasLocationAccess =
                        Support.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
                                Support.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0
                    if (hasLocationAccess) {
                        state = 1
                        // The lookup is limited to 12 000 ms. Its result is cast to Location?, so
                        // null means no position. Without permission, no lookup is attempted and
                        // fix stays null.
                        val lookup = CoroutineUtils.runWithTimeout(12_000L, CoroutineTask(activity, null, 3), this)
                        if (lookup === suspended) {
                            return suspended
                        }
                        fix = lookup as Location?
                    }
                }
                // The stored message is trimmed first. If nothing is left, the fixed fallback text
                // is used.
                val baseMessage = (activity.sosMessage.value as String).trim().ifBlank {
                    "【家族へSOS】異常事態です。できるだけ早く連絡してください。"
                }
                // With a fix, the message gets the coordinates to six decimals and then a map link
                // built from the unrounded values; for example, latitude 35.6812362 prints as
                // 35.681236. Without a fix, a fixed line saying no location was obtained is
                // appended.
                val body = if (fix != null) {
                    val location = fix as Location
                    val map = "https://maps.google.com/?q=${location.latitude},${location.longitude}"
                    buildString {
                        append(baseMessage)
                        append("\n現在地：緯度 ")
                        append(String.format("%.6f", location.latitude))
                        append("、経度 ")
                        append(String.format("%.6f", location.longitude))
                        append("\n")
                        append(map)
                    }
                } else baseMessage + "\n現在地は取得できませんでした。"
                try {
                    // API level 31 (S) and later get the manager through getSystemService; older
                    // levels use the deprecated getDefault.
                    val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        activity.getSystemService(SmsManager::class.java)
                    } else @Suppress("DEPRECATION") SmsManager.getDefault()
                    // Contacts are messaged in list order, and the body is split into SMS-sized
                    // parts for each address.
                    contacts.forEach { address ->
                        val parts = smsManager.divideMessage(body)
                        // No sent or delivery intents are passed, so success means only that every
                        // call returned without throwing.
                        smsManager.sendMultipartTextMessage(address, null, parts, null, null)
                    }
                    // Recorded only after every contact's send call has returned.
                    activity.lastSendTime = System.currentTimeMillis()
                    // The status counts all contacts and says whether the location was included.
                    activity.showStatus(
                        if (fix != null) "${contacts.size}人へ現在地付きSMSを送信しました。"
                        else "位置情報を取得できなかったため、位置情報なしで${contacts.size}人へSMSを送信しました。"
                    )
                } catch (e: Exception) {
                    // The first exception stops the loop. Contacts earlier in the list may already
                    // have been messaged.
                    activity.showStatus("SMSを送信できませんでした。端末のSMS設定と電波状況をご確認ください。")
                } finally {
                    // Clears the sending flag whether the send loop succeeded or failed.
                    activity.isSending.value = false
                }
                return Unit
            }
            // Starts a helper job, waits for one event from the channel, then cancels the job and
            // returns the event as the result.
            13 -> {
                val i = state
                val job: Job
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume the helper job is read back from first, where it was stored before
                    // suspending.
                    job = first as Job
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    // The job is started in the receiver scope before the wait, so it runs while
                    // this coroutine waits.
                    job = Launchers.start(first as CoroutineScope, null, CoroutineTask(2, null), 3)
                }
                val event: GestureEvent
                // The helper job is cancelled once the next event has been received or on failure.
                try {
                    // On resume, o is the received value; otherwise receive is called and may
                    // suspend.
                    val received: Any?
                    if (i != 0) {
                        CoroutineUtils.throwOnFailure(o)
                        received = o
                    } else {
                        val channel = second as Channel<Any?>
                        first = job
                        state = 1
                        received = channel.receive(this)
                        if (received === suspended) {
                            return suspended
                        }
                    }
                    // The received value must be a GestureEvent; a failed cast also goes through
                    // the catch and cancels the job.
                    event = received as GestureEvent
                } catch (e: Throwable) {
                    job.cancel(null)
                    throw e
                }
                // Also runs on the path that resumed from suspension, so the helper job is
                // cancelled on both paths.
                job.cancel(null)
                return event
            }
            // Receives gesture events in a loop and passes each to the tracker. State 1 is waiting
            // on the channel and state 2 is inside track. The loop ends when the scope becomes
            // inactive.
            14 -> {
                val tracker = second as DragTracker
                val i = state
                val scope: CoroutineScope
                if (i != 0) {
                    if (i != 1 && i != 2) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = first as CoroutineScope
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    scope = first as CoroutineScope
                }
                try {
                    var received: Any?
                    if (i == 1) {
                        // Resumed at state 1: o is the event, so the loop starts at tracking.
                        CoroutineUtils.throwOnFailure(o)
                        received = o
                    } else {
                        // Resumed at state 2, after track, the body falls through to the activity
                        // check and the next receive.
                        if (i == 2) {
                            CoroutineUtils.throwOnFailure(o)
                        }
                        // Clearing activeJob on exit lets the tracker see that no drag loop is
                        // running.
                        if (!scope.coroutineContext.isActive) {
                            tracker.activeJob = null
                            return Unit
                        }
                        val events = tracker.events as Channel<Any?>
                        first = scope
                        state = 1
                        received = events.receive(this)
                        if (received === suspended) {
                            return suspended
                        }
                    }
                    while (true) {
                        val event = received as GestureEvent
                        // The slop of 6 and the minimum move of 1 are converted through the
                        // tracker's density for each event, so a density change takes effect on
                        // the next event.
                        val slop = (tracker.density as PixelDensity).toPx(6.0f)
                        val minMove = (tracker.density as PixelDensity).toPx(1.0f)
                        val controller = tracker.scrollController as ScrollController
                        first = scope
                        state = 2
                        // The scope is stored before the call so that a resume at state 2 can read
                        // it back.
                        if (tracker.track(controller, event, slop, minMove, this) === suspended) {
                            return suspended
                        }
                        if (!scope.coroutineContext.isActive) {
                            tracker.activeJob = null
                            return Unit
                        }
                        val events = tracker.events as Channel<Any?>
                        first = scope
                        state = 1
                        received = events.receive(this)
                        if (received === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure, including cancellation, also clears activeJob before the
                    // exception propagates.
                    tracker.activeJob = null
                    throw e
                }
            }
            // Runs the captured block inside a scroll on the controller, with user-input priority.
            15 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val controller = first as ScrollController
                val block = second as SuspendFunction2
                state = 1
                return if (controller.scroll(ScrollPriority.UserInput, block, this) === suspended) suspended else Unit
            }
            // Unlike the other bodies, this one returns the block's own result: directly when it
            // does not suspend, or as o after a resume at state 1.
            16 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return o
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val classifier = first as TextClassifier?
                if (classifier != null) {
                    val block = second as SuspendFunction2
                    state = 1
                    return block.invoke(classifier, this)
                }
                // Without a classifier the block is never called and the result is null.
                return null
            }
            // Collects the node's interaction flow with an action that holds the node and the
            // receiver scope. The body always reports suspension after starting.
            17 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val scope = first as CoroutineScope
                val node = second as InteractionNode
                val flow = node.interactions.flow
                val action = FlowAction(3, node, scope)
                state = 1
                ObservableFlow.collect(flow, action, this)
                return suspended
            }
            // Scrolls the controller by the delta's offset, negated on both axes when the delta is
            // reversed.
            18 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val delta = first as ScrollDelta
                var sign = 1.0f
                if (delta.reversed) {
                    sign = -1.0f
                }
                val controller = (second as ScrollNode).controller
                // The offset packs x in the high 32 bits and y in the low 32 bits.
                val packed = delta.packedOffset
                // Example: a packed (3.0, -4.0) with reversed set becomes (-3.0, 4.0) before it is
                // packed again.
                val x = Float.fromBits((packed shr 32).toInt()) * sign
                val y = Float.fromBits((packed and 0xffffffffL).toInt()) * sign
                // Masking y to the low 32 bits stops sign extension from toLong overwriting the x
                // half in the high bits.
                val scaled = (y.toRawBits().toLong() and 0xffffffffL) or (x.toRawBits().toLong() shl 32)
                state = 1
                return if (controller.scrollBy(scaled, false, this) === suspended) suspended else Unit
            }
            // Animates the value's Animator to 0 with the captured motion spec.
            19 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val animator = (first as AnimatedValue).animatable as Animator
                val spec = second as MotionSpec
                state = 1
                return if (Animator.animateTo(animator, 0.0f, spec, this) === suspended) suspended else Unit
            }
            // Joins the first task (state 1) and then runs the pending work (state 2), so the work
            // starts only after that task has finished.
            20 -> {
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            CoroutineUtils.throwOnFailure(o)
                            return Unit
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    val job = first as Job
                    state = 1
                    if (job.join(this) === suspended) {
                        return suspended
                    }
                }
                val work = second as PendingWork
                state = 2
                return if (work.run(this) === suspended) suspended else Unit
            }
            // Passes the receiver value from first to the consumer and ends with Unit when accept
            // returns.
            21 -> {
                val i = state
                if (i != 0) {
                    if (i == 1) {
                        CoroutineUtils.throwOnFailure(o)
                        return Unit
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                CoroutineUtils.throwOnFailure(o)
                val value = first
                val consumer = second as ValueConsumer
                state = 1
                return if (consumer.accept(value, this) === suspended) suspended else Unit
            }
            // Runs a RunBlock in the runner's effect context, then clears the view's
            // composition-context tag.
            22 -> {
                val runner = first as CompositionRunner
                val view = second as View
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    CoroutineUtils.throwOnFailure(o)
                }
                // The view's composition context tag is cleared when the runner finishes or fails.
                try {
                    // On resume at state 1 only a failure is checked; the switched call has
                    // already completed.
                    if (i != 0) {
                        CoroutineUtils.throwOnFailure(o)
                    } else {
                        state = 1
                        val result = CoroutineIntrinsics.switchContext(runner.effectContext, RunBlock(2, null, 0), this)
                        if (result === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    // The tag is cleared only while it still points to this runner, so a tag set
                    // by a different runner stays in place.
                    if (ViewTags.compositionContextOf(view) === runner) {
                        view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                    }
                    throw e
                }
                if (ViewTags.compositionContextOf(view) === runner) {
                    view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                }
                return Unit
            }
            else -> {
                val i = state
                if (i != 0) {
                    if (i != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    CoroutineUtils.throwOnFailure(o)
                } else {
                    CoroutineUtils.throwOnFailure(o)
                    val source: FlowSource = first as TrackedState
                    val collector = ValueCollector(2, second as StateObserver)
                    state = 1
                    if (source.collect(collector, this) === suspended) {
                        return suspended
                    }
                }
                Errors.unreachable()
                return null
            }
        }
    }
}
