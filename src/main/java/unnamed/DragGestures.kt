/*
 * Suspending helpers that follow one pointer id across events read from a PointerEventScope with
 * scope.a. Each tracking helper first asks e whether the id is present with its d flag set, and
 * returns null otherwise. It then searches each event's change list a for the tracked id by
 * PointerIds.same. When PointerChanges.changedToUp holds for that change, tracking moves to
 * another change whose d flag is set. Results are changes, null or a Boolean from d, which
 * chains calls to a. Locals live in a frame
 * object so a helper can resume at its saved label.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object DragGestures {
    /**
     * The ratio 125000/18000000, exactly 1/144, which f uses to scale config.d() in mode 2.
     */
    @JvmField
    val a = 125000.000f / 18000000.000f

    /**
     * Waits through Main events. It keeps waiting while the tracked change has not moved
     * (Offset.same(PointerChanges.positionChange(change, true), 0L)), or while
     * PointerChanges.changedToUp holds and another change with d set can take over. It
     * returns null when the id is missing from an event; otherwise it returns the last change
     * unless that change's b() is true.
     */
    @JvmStatic
    fun a(scope: PointerEventScope, id: Long, completion: Continuation<Any?>?): Any? {
        val frame: vr
        // A vr frame with the Int.MIN_VALUE bit set in j is reused with that bit cleared. Any
        // other completion gets a new vr wrapping it.
        if (completion is vr && (completion.j and Int.MIN_VALUE) != 0) {
            frame = completion
            frame.j = completion.j - Int.MIN_VALUE
        } else {
            frame = vr(completion)
        }
        var result = frame.i
        val coroutine_suspended = COROUTINE_SUSPENDED
        val current: PointerEventScope
        val tracked: dr0
        when (frame.j) {
            0 -> {
                CoroutineUtils.throwOnFailure(result)
                // e is true when the id is missing or its change has d false, and then the helper
                // returns null at once.
                if (e(scope.h.v, id)) {
                    return null
                }
                // tracked holds the followed id in a dr0 kept in frame.h, so a switch to another
                // pointer survives a suspension.
                tracked = dr0()
                tracked.d = id
                current = scope
                frame.g = scope
                frame.h = tracked
                frame.j = 1
                result = scope.a(PointerEventPass.Main, frame)
                if (result === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                tracked = frame.h
                current = frame.g
                CoroutineUtils.throwOnFailure(result)
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        var change: PointerInputChange? = null
        while (true) {
            val event = result as PointerEvent
            val changes = event.a
            val size = changes.size
            var match: Any? = null
            for (index in 0 until size) {
                val candidate = changes[index]
                if (PointerIds.same((candidate as PointerInputChange).a, tracked.d)) {
                    match = candidate
                    break
                }
            }
            change = match as PointerInputChange?
            if (change == null) {
                break
            }
            if (PointerChanges.changedToUp(change)) {
                val others = event.a
                val otherSize = others.size
                var pressed: PointerInputChange? = null
                for (index in 0 until otherSize) {
                    val candidate = others[index] as PointerInputChange
                    if (candidate.d) {
                        pressed = candidate
                        break
                    }
                }
                // If no change in the event still has d set, the loop ends and the current change
                // becomes the candidate result.
                if (pressed == null) {
                    break
                }
                // Example: while tracking id 5, the pointer goes up and a change with id 7 has d set.
                // tracked.d becomes 7, and the next event is searched for 7.
                tracked.d = pressed.a
            } else if (!Offset.same(PointerChanges.positionChange(change, true), 0L)) {
                break
            }
            frame.g = current
            frame.h = tracked
            frame.j = 1
            result = current.a(PointerEventPass.Main, frame)
            if (result === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        // A change whose b() is true is not returned, so the caller gets null just as when the id
        // disappears.
        if (change != null && !change.b()) {
            return change
        }
        return null
    }

    /**
     * Finds the change for id in the scope's current event, then runs an xr block under scope.i
     * with the time value from scope.f().c(). The block shares flag, current and latest with this
     * method. If flag.d ends up set, or the time runs out, the result is the change recorded in
     * latest.d, or the initial change when none was recorded; otherwise it is null.
     */
    @JvmStatic
    fun b(scope: PointerEventScope, id: Long, completion: Continuation<Any?>?): Any? {
        val frame: wr
        if (completion is wr && (completion.k and Int.MIN_VALUE) != 0) {
            frame = completion
            frame.k = completion.k - Int.MIN_VALUE
        } else {
            frame = wr(completion)
        }
        val result = frame.j
        val coroutine_suspended = COROUTINE_SUSPENDED
        val flag: ar0
        val latest: er0
        val initial: PointerInputChange
        when (frame.k) {
            0 -> {
                CoroutineUtils.throwOnFailure(result)
                if (e(scope.h.v, id)) {
                    return null
                }
                val changes = scope.h.v.a
                val size = changes.size
                var match: Any? = null
                for (index in 0 until size) {
                    val candidate = changes[index]
                    if (PointerIds.same((candidate as PointerInputChange).a, id)) {
                        match = candidate
                        break
                    }
                }
                initial = (match as PointerInputChange?) ?: return null
                latest = er0()
                val current = er0()
                current.d = initial
                // current starts at the initial change and is handed only to the block, which is
                // why it is not saved in the frame.
                val timeout = scope.f().c()
                flag = ar0()
                val outcome = try {
                    val block = xr(flag, current, latest, null)
                    frame.g = initial
                    frame.h = latest
                    frame.i = flag
                    frame.k = 1
                    scope.i(timeout, block, frame)
                } catch (timedOut: PointerTimeoutException) {
                    return (latest.d as PointerInputChange?) ?: initial
                }
                if (outcome === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                flag = frame.i
                latest = frame.h
                initial = frame.g
                // The same timeout fallback applies on resume, so the result does not depend on
                // whether scope.i suspended.
                try {
                    CoroutineUtils.throwOnFailure(result)
                } catch (timedOut: PointerTimeoutException) {
                    return (latest.d as PointerInputChange?) ?: initial
                }
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (flag.d) {
            return (latest.d as PointerInputChange?) ?: initial
        }
        return null
    }

    /**
     * Follows the tracked id and passes movement past the slop from scope.f().d() to callback as
     * an Offset. It returns the change if its b() is true right after that call. It returns null when
     * the id vanishes, when its change already has b() set, when no other change with d set
     * remains, or when the change has b() set after the Final pass.
     */
    @JvmStatic
    fun c(scope: PointerEventScope, id: Long, callback: DragCallback, completion: Continuation<Any?>?): Any? {
        val frame: yr
        if (completion is yr && (completion.n and Int.MIN_VALUE) != 0) {
            frame = completion
            frame.n = completion.n - Int.MIN_VALUE
        } else {
            frame = yr(completion)
        }
        var result = frame.m
        val label = frame.n
        val coroutine_suspended = COROUTINE_SUSPENDED
        val handler: SuspendFunction2
        val current: PointerEventScope
        val slop: Float
        val tracker: TouchSlopDetector
        val tracked: dr0
        // Labels 0 and 2 both fall through to reading a fresh Main event below. Label 1 resumes
        // with that event already in result.
        when (label) {
            0 -> {
                CoroutineUtils.throwOnFailure(result)
                current = scope
                if (e(scope.h.v, id)) {
                    return null
                }
                slop = scope.f().d()
                tracked = dr0()
                tracked.d = id
                tracker = TouchSlopDetector(null, 0L)
                handler = callback
            }
            1 -> {
                slop = frame.l
                tracker = frame.j
                tracked = frame.i
                current = frame.h
                handler = frame.g
                CoroutineUtils.throwOnFailure(result)
            }
            2 -> {
                slop = frame.l
                val pending = frame.k
                tracker = frame.j
                tracked = frame.i
                current = frame.h
                handler = frame.g
                CoroutineUtils.throwOnFailure(result)
                // Label 2 resumes after the Final pass. If the held change now has b() set, the
                // helper returns null.
                if (pending.b()) {
                    return null
                }
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (label != 1) {
            frame.g = handler
            frame.h = current
            frame.i = tracked
            frame.j = tracker
            frame.k = null
            frame.l = slop
            frame.n = 1
            result = current.a(PointerEventPass.Main, frame)
            if (result === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        while (true) {
            val event = result as PointerEvent
            val changes = event.a
            val size = changes.size
            var match: Any? = null
            for (index in 0 until size) {
                val candidate = changes[index]
                if (PointerIds.same((candidate as PointerInputChange).a, tracked.d)) {
                    match = candidate
                    break
                }
            }
            val change = match as PointerInputChange?
            if (change == null || change.b()) {
                break
            }
            if (PointerChanges.changedToUp(change)) {
                val others = event.a
                val otherSize = others.size
                var pressed: PointerInputChange? = null
                for (index in 0 until otherSize) {
                    val candidate = others[index] as PointerInputChange
                    if (candidate.d) {
                        pressed = candidate
                        break
                    }
                }
                if (pressed == null) {
                    break
                }
                tracked.d = pressed.a
            } else {
                // tracker.a gets the slop with the change's c and g fields, and the 64-bit result
                // is passed to callback.invoke wrapped in Offset.
                val delta = tracker.a(slop, change.c, change.g)
                // the packed value with both halves NaN means no movement past the slop yet
                if ((0x7fffffff7fffffffL and delta) != 9205357640488583168L) {
                    handler.invoke(change, Offset(delta))
                    if (change.b()) {
                        return change
                    }
                    tracker.b = 0L
                } else {
                    // Without enough movement, the change is kept in frame.k while the Final pass
                    // of the same event is awaited, so the label 2 resume can test it.
                    frame.g = handler
                    frame.h = current
                    frame.i = tracked
                    frame.j = tracker
                    frame.k = change
                    frame.l = slop
                    frame.n = 2
                    if (current.a(PointerEventPass.Final, frame) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                    if (change.b()) {
                        break
                    }
                }
            }
            // Every path that stays in the loop saves all locals and label 1 before asking for the
            // next Main event.
            frame.g = handler
            frame.h = current
            frame.i = tracked
            frame.j = tracker
            frame.k = null
            frame.l = slop
            frame.n = 1
            result = current.a(PointerEventPass.Main, frame)
            if (result === coroutine_suspended) {
                return coroutine_suspended
            }
        }
        return null
    }

    /**
     * Calls a repeatedly. It returns false once a yields null, and true once the pointer goes up in the
     * returned change. Otherwise it passes the change to listener and continues with that
     * change's own id. Example: a returns a change with id 4 whose pointer is still down; the listener
     * runs, then a is called with 4.
     */
    @JvmStatic
    fun d(scope: PointerEventScope, id: Long, listener: (Any?) -> Any?, completion: Continuation<Any?>?): Any? {
        val frame: `as`
        if (completion is `as` && (completion.j and Int.MIN_VALUE) != 0) {
            frame = completion
            frame.j = completion.j - Int.MIN_VALUE
        } else {
            frame = `as`(completion)
        }
        var result = frame.i
        val coroutine_suspended = COROUTINE_SUSPENDED
        val current: PointerEventScope
        val handler: (Any?) -> Any?
        when (frame.j) {
            0 -> {
                CoroutineUtils.throwOnFailure(result)
                current = scope
                handler = listener
                frame.g = scope
                frame.h = listener
                frame.j = 1
                result = a(scope, id, frame)
                if (result === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                handler = frame.h
                current = frame.g
                CoroutineUtils.throwOnFailure(result)
            }
            else -> {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        do {
            val change = (result as PointerInputChange?) ?: return false
            if (PointerChanges.changedToUp(change)) {
                return true
            }
            handler.invoke(change)
            val nextId = change.a
            frame.g = current
            frame.h = handler
            frame.j = 1
            // A suspension from a is passed up, and the resume re-enters at label 1 with a's
            // result.
            result = a(current, nextId, frame)
        } while (result !== coroutine_suspended)
        return coroutine_suspended
    }

    /**
     * Example: an event whose change with id 3 has d false gives true for 3, and any id absent
     * from the event also gives true. Only a present change with d set gives false.
     */
    @JvmStatic
    fun e(event: PointerEvent, id: Long): Boolean {
        val changes = event.a
        val size = changes.size
        var match: Any? = null
        for (index in 0 until size) {
            val candidate = changes[index]
            if (PointerIds.same((candidate as PointerInputChange).a, id)) {
                match = candidate
                break
            }
        }
        val change = match as PointerInputChange?
        return !(change != null && change.d)
    }

    /**
     * Any mode other than 2 returns config.d() unchanged. Mode 2 returns it times a, so 144
     * becomes 1.
     */
    @JvmStatic
    fun f(config: GestureConfiguration, mode: Int): Float {
        return if (mode != 2) config.d() else config.d() * a
    }
}
