/*
 * Stand-in for the toolkit's pointer-input pieces that the DragGestures, PositionCallTask and
 * FlingChainTask fragments use: the event scope and its node, events and changes, the id and
 * change queries, packed offsets and velocities, the touch-slop detector, the boxes that keep
 * locals across suspensions, and the block xr that DragGestures.b runs under a time limit.
 * A packed Long holds two Float bit patterns: x in the high 32 bits, y in the low 32.
 */
package unnamed

import android.view.MotionEvent
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.sqrt

/** Packs x into the high and y into the low 32 bits. */
fun packFloats(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

private fun xOf(packed: Long) = Float.fromBits((packed shr 32).toInt())

private fun yOf(packed: Long) = Float.fromBits(packed.toInt())

private fun packedMinus(a: Long, b: Long) = packFloats(xOf(a) - xOf(b), yOf(a) - yOf(b))

/** Both halves NaN: no offset. */
private const val UNSPECIFIED = 0x7FC000007FC00000L

/** The pass an event is delivered in. */
enum class PointerEventPass { Initial, Main, Final }

/** One pointer event: its changes and its MotionEvent classification (0 when none is given). */
class PointerEvent(@JvmField val a: List<Any?>, @JvmField val classification: Int = 0)

/**
 * One pointer's change: id [a], position [c], pressed [d], previous position [g] and previous
 * pressed state [h]. A handler that uses the change consumes it, and then [b] is true.
 */
class PointerInputChange(
    @JvmField val a: Long = 0L,
    @JvmField val c: Long = 0L,
    @JvmField val d: Boolean = true,
    @JvmField val g: Long = c,
    @JvmField val h: Boolean = true
) {
    private var consumed = false

    fun b(): Boolean = consumed

    fun consume() {
        consumed = true
    }
}

/** The pointer-input node: its handler [t] and the event [v] being handled. */
class PointerInputNode(@JvmField val t: PointerInputEventHandler) {
    @JvmField
    var v: PointerEvent = PointerEvent(emptyList())
}

/** The gesture configuration: [c] the long-press time limit in ms, [d] the touch slop in px. */
interface GestureConfiguration {
    fun c(): Long

    fun d(): Float
}

/** The scope pointer helpers read events from, in continuation-passing form. */
interface PointerEventScope {
    val h: PointerInputNode

    /** The next event of [pass], or the marker; the frame is then resumed with it. */
    fun a(pass: PointerEventPass, completion: Continuation<Any?>?): Any?

    fun f(): GestureConfiguration

    /** Runs block.invoke(this, continuation) within [timeoutMillis], else PointerTimeoutException. */
    fun i(timeoutMillis: Long, block: SuspendFunction2, completion: Continuation<Any?>?): Any?
}

/** The time limit of PointerEventScope.i ran out. */
class PointerTimeoutException : java.util.concurrent.CancellationException("Timed out waiting for the pointer")

/** A drag callback: invoke(change, Offset offset). */
fun interface DragCallback : SuspendFunction2

/** A three-argument function in continuation-passing form. */
fun interface ly {
    fun f(a: Any?, b: Any?, c: Any?): Any?
}

/** The receiver PositionCallTask hands to ly. */
interface jp0

object PointerIds {
    @JvmStatic
    fun same(a: Long, b: Long): Boolean = a == b
}

object PointerChanges {
    /** The pointer went up in this event. */
    @JvmStatic
    fun changedToUp(change: PointerInputChange): Boolean = change.h && !change.d

    /** The movement c − g, or zero for a consumed change unless [ignoreConsumed]. */
    @JvmStatic
    fun positionChange(change: PointerInputChange, ignoreConsumed: Boolean): Long =
        if (!ignoreConsumed && change.b()) 0L else packedMinus(change.c, change.g)
}

/** A boxed packed offset. */
data class Offset(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun same(a: Long, b: Long): Boolean = a == b
    }
}

/** A boxed packed velocity; [minus] subtracts half by half. */
data class Velocity(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun minus(a: Long, b: Long): Long = packedMinus(a, b)
    }
}

/** The fling chain FlingChainTask drives; each call gives a Velocity or the marker. */
interface FlingChain {
    val f: FlingDispatcher

    fun a(velocity: Long, completion: Continuation<Any?>?): Any?
}

interface FlingDispatcher {
    fun j(velocity: Long, completion: Continuation<Any?>?): Any?

    fun f(left: Long, consumed: Long, completion: Continuation<Any?>?): Any?
}

class dr0 {
    @JvmField
    var d: Long = 0L
}

class er0 {
    @JvmField
    var d: Any? = null
}

class ar0 {
    @JvmField
    var d: Boolean = false
}

/**
 * Adds up movement until it passes [slop] (both axes: callers pass a null axis), then gives the
 * movement beyond it, else the unspecified value.
 */
class TouchSlopDetector(axis: Any?, @JvmField var b: Long) {
    fun a(slop: Float, position: Long, previousPosition: Long): Long {
        val moved = packedMinus(position, previousPosition)
        val x = xOf(b) + xOf(moved)
        val y = yOf(b) + yOf(moved)
        b = packFloats(x, y)
        val distance = sqrt(x * x + y * y)
        if (distance < slop) return UNSPECIFIED
        return packFloats(x - x / distance * slop, y - y / distance * slop)
    }
}

/**
 * The block DragGestures.b runs under PointerEventScope.i: follows the pointer in [current]
 * through Main events, recording each change in [latest] and [current]; it ends when the pointer
 * vanishes, goes up or is consumed, or sets [flag] and ends when the event reports a deep press.
 */
class xr(
    private val flag: ar0,
    private val current: er0,
    private val latest: er0,
    completion: Continuation<Any?>?
) : ContinuationBase(2, completion), SuspendFunction2 {
    private var scope: PointerEventScope? = null
    private var waiting = false

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(completion as Continuation<Any?>?, value) as xr).invokeSuspend(Unit)

    override fun create(continuation: Continuation<Any?>?, obj: Any?): Continuation<Any?> =
        xr(flag, current, latest, continuation).also { it.scope = obj as PointerEventScope }

    override fun invokeSuspend(obj: Any?): Any? {
        CoroutineUtils.throwOnFailure(obj)
        var result = obj
        while (true) {
            if (waiting) {
                if ((result as PointerEvent).classification == MotionEvent.CLASSIFICATION_DEEP_PRESS) {
                    flag.d = true
                    return Unit
                }
                val id = (current.d as PointerInputChange).a
                val change = result.a.firstOrNull { PointerIds.same((it as PointerInputChange).a, id) } as PointerInputChange?
                if (change == null || !change.d || change.b()) return Unit
                latest.d = change
                current.d = change
            }
            waiting = true
            result = scope!!.a(PointerEventPass.Main, this)
            if (result === COROUTINE_SUSPENDED) return result
        }
    }
}
