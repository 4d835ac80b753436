package unnamed

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class bsTest {
    private val config = object : pb1 {
        override fun c() = 500L
        override fun d() = 8f
    }

    /** Hands out queued events (null: suspends and keeps the frame), keeping each one in h.v. */
    private inner class Scope(first: jo0, vararg next: jo0?, val limit: (u21, SuspendFunction2, Continuation<Any?>?) -> Any? = { _, _, _ -> Unit }) : u21 {
        override val h = v21 { _, _ -> Unit }.also { it.v = first }
        private val queue = next.toMutableList()
        var saved: Continuation<Any?>? = null

        override fun a(pass: ko0, completion: Continuation<Any?>?): Any? {
            val event = queue.removeAt(0) ?: return COROUTINE_SUSPENDED.also { saved = completion }
            h.v = event
            return event
        }

        override fun f() = config

        override fun i(timeoutMillis: Long, block: SuspendFunction2, completion: Continuation<Any?>?) = limit(this, block, completion)
    }

    private val down = jo0(listOf(qo0(1)))
    private val move = jo0(listOf(qo0(1, c = packFloats(3f, 0f), g = 0L)))
    private val up = jo0(listOf(qo0(1, d = false)))

    private fun recorder(into: MutableList<Any?>) = Continuation<Any?>(EmptyCoroutineContext) { into += it.getOrThrow() }

    @Test
    fun presenceAndSlopScale() {
        val event = jo0(listOf(qo0(1), qo0(3, d = false)))
        assertFalse(bs.e(event, 1))
        assertTrue(bs.e(event, 3))
        assertTrue(bs.e(event, 9))
        val touch = object : pb1 {
            override fun c() = 0L
            override fun d() = 144f
        }
        assertEquals(1f, bs.f(touch, 2))
        assertEquals(144f, bs.f(touch, 1))
    }

    @Test
    fun awaitsMovementAcrossSuspensionAndPointerSwitch() {
        assertSame(move.a[0], bs.a(Scope(down, down, move), 1, null))
        assertNull(bs.a(Scope(down, jo0(emptyList())), 1, null))

        val second = jo0(listOf(qo0(2, c = packFloats(0f, 5f), g = 0L)))
        val scope = Scope(down, null, second)
        val results = mutableListOf<Any?>()
        assertSame(COROUTINE_SUSPENDED, bs.a(scope, 1, recorder(results)))
        // pointer 1 goes up while 2 is still down: tracking moves to 2
        scope.saved!!.resumeWith(Result.success(jo0(listOf(qo0(1, d = false), qo0(2)))))
        assertEquals(listOf(second.a[0]), results)
    }

    @Test
    fun followsUntilUp() {
        val seen = mutableListOf<Any?>()
        val listener = { value: Any? -> seen.add(value) }
        assertEquals(true, bs.d(Scope(down, move, up), 1, listener, null))
        assertEquals(listOf(move.a[0]), seen)
        assertEquals(false, bs.d(Scope(down, jo0(emptyList())), 1, listener, null))
    }

    @Test
    fun longPressOutcomes() {
        assertSame(down.a[0], bs.b(Scope(down, limit = { _, _, _ -> throw lo0() }), 1, null))
        // the block records the move, then the time runs out while it waits
        val timedOut = Scope(down, move, null, limit = { scope, block, c -> block.invoke(scope, c); throw lo0() })
        assertSame(move.a[0], bs.b(timedOut, 1, null))
        // the block ends when the pointer goes up: no long press
        assertNull(bs.b(Scope(down, move, up, limit = { scope, block, c -> block.invoke(scope, c) }), 1, null))
        // a deep press while following gives the change recorded last at once
        val deep = jo0(listOf(qo0(1)), MotionEvent.CLASSIFICATION_DEEP_PRESS)
        assertSame(move.a[0], bs.b(Scope(down, move, deep, limit = { scope, block, c -> block.invoke(scope, c) }), 1, null))
        assertNull(bs.b(Scope(down), 9, null))

        val late = Scope(down, limit = { scope, _, c -> COROUTINE_SUSPENDED.also { (scope as Scope).saved = c } })
        val results = mutableListOf<Any?>()
        assertSame(COROUTINE_SUSPENDED, bs.b(late, 1, recorder(results)))
        late.saved!!.resumeWith(Result.failure(lo0()))
        assertEquals(listOf(down.a[0]), results)
    }

    @Test
    fun dragPastSlop() {
        val offsets = mutableListOf<Any?>()
        val consuming = n2 { change, offset -> offsets += offset; (change as qo0).consume() }
        val small = jo0(listOf(qo0(1, c = packFloats(3f, 0f), g = 0L)))
        val big = jo0(listOf(qo0(1, c = packFloats(13f, 0f), g = packFloats(3f, 0f))))
        // 3 px stays under the slop of 8 (the Final pass is awaited), 13 px in all passes it by 5
        assertSame(big.a[0], bs.c(Scope(down, small, small, big), 1, consuming, null))
        assertEquals(listOf(gh0(packFloats(5f, 0f))), offsets)

        offsets.clear()
        val passive = n2 { _, offset -> offsets += offset }
        val far = jo0(listOf(qo0(1, c = packFloats(10f, 0f), g = 0L)))
        assertNull(bs.c(Scope(down, far, up), 1, passive, null))
        assertEquals(listOf(gh0(packFloats(2f, 0f))), offsets)
    }
}
