/*
 * Stand-in for the toolkit's pointer-input pieces that the bs, c31 and cw0 fragments use: the
 * event scope (u21) and its node (v21), events (jo0) and changes (qo0), the id and change
 * queries, packed offsets (gh0) and velocities (ua1), the touch-slop tracker (x71), the boxes
 * that keep locals across suspensions, and the block xr that bs.b runs under a time limit.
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
enum class ko0 { Initial, Main, Final }

/** One pointer event: its changes (qo0) and its MotionEvent classification (0 when none is given). */
class jo0(@JvmField val a: List<Any?>, @JvmField val classification: Int = 0)

/**
 * One pointer's change: id [a], position [c], pressed [d], previous position [g] and previous
 * pressed state [h]. A handler that uses the change consumes it, and then [b] is true.
 */
class qo0(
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
class v21(@JvmField val t: PointerInputEventHandler) {
    @JvmField
    var v: jo0 = jo0(emptyList())
}

/** The gesture configuration: [c] the long-press time limit in ms, [d] the touch slop in px. */
interface pb1 {
    fun c(): Long

    fun d(): Float
}

/** The scope pointer helpers read events from, in continuation-passing form. */
interface u21 {
    val h: v21

    /** The next event of [pass] (a jo0), or the marker; the frame is then resumed with it. */
    fun a(pass: ko0, completion: Continuation<Any?>?): Any?

    fun f(): pb1

    /** Runs block.invoke(this, continuation) within [timeoutMillis]; lo0 when the time is up. */
    fun i(timeoutMillis: Long, block: SuspendFunction2, completion: Continuation<Any?>?): Any?
}

/** The time limit of u21.i ran out. */
class lo0 : java.util.concurrent.CancellationException("Timed out waiting for the pointer")

/** A drag callback: invoke(change, gh0 offset). */
fun interface n2 : SuspendFunction2

/** A three-argument function in continuation-passing form. */
fun interface ly {
    fun f(a: Any?, b: Any?, c: Any?): Any?
}

/** The receiver c31 hands to ly. */
interface jp0

object pj0 {
    @JvmStatic
    fun f(a: Long, b: Long): Boolean = a == b
}

object nj0 {
    /** The pointer went up in this event. */
    @JvmStatic
    fun e(change: qo0): Boolean = change.h && !change.d

    /** The movement c − g, or zero for a consumed change unless [ignoreConsumed]. */
    @JvmStatic
    fun p(change: qo0, ignoreConsumed: Boolean): Long =
        if (!ignoreConsumed && change.b()) 0L else packedMinus(change.c, change.g)
}

/** A boxed packed offset. */
data class gh0(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun b(a: Long, b: Long): Boolean = a == b
    }
}

/** A boxed packed velocity; [d] subtracts half by half. */
data class ua1(@JvmField val a: Long) {
    companion object {
        @JvmStatic
        fun d(a: Long, b: Long): Long = packedMinus(a, b)
    }
}

/** The fling chain cw0 drives; each call gives a ua1 or the marker. */
interface dw0 {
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
class x71(axis: Any?, @JvmField var b: Long) {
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
 * The block bs.b runs under u21.i: follows the pointer in [current] through Main events,
 * recording each change in [latest] and [current]; it ends when the pointer vanishes, goes up
 * or is consumed, or sets [flag] and ends when the event reports a deep press.
 */
class xr(
    private val flag: ar0,
    private val current: er0,
    private val latest: er0,
    completion: Continuation<Any?>?
) : ContinuationBase(2, completion), SuspendFunction2 {
    private var scope: u21? = null
    private var waiting = false

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(completion as Continuation<Any?>?, value) as xr).invokeSuspend(Unit)

    override fun create(continuation: Continuation<Any?>?, obj: Any?): Continuation<Any?> =
        xr(flag, current, latest, continuation).also { it.scope = obj as u21 }

    override fun invokeSuspend(obj: Any?): Any? {
        CoroutineUtils.throwOnFailure(obj)
        var result = obj
        while (true) {
            if (waiting) {
                if ((result as jo0).classification == MotionEvent.CLASSIFICATION_DEEP_PRESS) {
                    flag.d = true
                    return Unit
                }
                val id = (current.d as qo0).a
                val change = result.a.firstOrNull { pj0.f((it as qo0).a, id) } as qo0?
                if (change == null || !change.d || change.b()) return Unit
                latest.d = change
                current.d = change
            }
            waiting = true
            result = scope!!.a(ko0.Main, this)
            if (result === COROUTINE_SUSPENDED) return result
        }
    }
}
