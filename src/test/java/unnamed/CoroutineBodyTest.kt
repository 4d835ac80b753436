/*
 * Tests CoroutineBody variants, each picked by its last constructor argument, by running them as
 * suspend bodies. Most run through an async on the main looper, and the test moves the looper
 * clock to fire delays and Choreographer frames, which are paused and set to 16 ms before each
 * test. The rest are called directly in runBlocking. The variants cover interaction collection,
 * state following, popup placement, cursor blinking, input sessions, gestures, scrolling and
 * handed-in work.
 */
package unnamed

import android.os.Looper
import android.view.View
import android.view.textclassifier.TextClassifier
import com.dorrano.kazokusos.R
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Bodies run on the main looper, whose clock (delays, a Choreographer frame every 16 ms) the tests advance. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CoroutineBodyTest {
    /**
     * SupervisorJob keeps one body's failure from cancelling the others, and Dispatchers.Main runs
     * nothing until a test idles the looper.
     */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Before
    fun framesEvery16Millis() {
        // Paused frames fire only as the looper clock passes each 16 ms step, so idle(20) covers
        // at least one frame.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    /**
     * The receiver goes to call as the scope argument, falling back to the async block's own
     * scope; the returned Deferred lets tests read getCompleted or isActive.
     */
    private fun run(body: SuspendFunction2, receiver: Any? = null) = main.async { body.call(receiver ?: this) }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Puts x's raw float bits in the high 32 bits and y's in the low 32; for example, pack(3f,
     * -4f) is reversed to pack(-3f, 4f) below.
     */
    private fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

    @Test
    fun interactionsReachEveryCollector() {
        val source = InteractionSource()
        val (tracked, sizes, atNode) = List(3) { ArrayList<Any?>() }
        val node = object : InteractionNode {
            override val interactions = source

            override fun onInteraction(interaction: Any?, scope: CoroutineScope) {
                atNode += interaction
            }
        }
        // Variants 6, 10 and 17 each collect the same source: 6 hands every interaction to the
        // tracker, 10 hands over a list whose size is logged, and 17 goes through the node's
        // onInteraction.
        val collectors = listOf(
            run(CoroutineBody(source, InteractionTracker { tracked += it }, null, 6)),
            run(CoroutineBody(source, InteractionObserver { sizes += (it as List<*>).size }, null, 10)),
            run(CoroutineBody(node, null, 17)),
        )
        // Lets the collectors start before anything is emitted, so no emission is missed.
        idle()
        val press = StartInteraction()
        val release = EndInteraction(press)
        val emits = main.async {
            // Variants 0 and 1 emit the press and its release into the source, each returning
            // Unit.
            listOf(CoroutineBody(source, press, null, 0).call(null), CoroutineBody(source, release, null, 1).call(null))
        }
        idle()
        assertEquals(listOf(Unit, Unit), emits.getCompleted())
        assertEquals(listOf(press, release), tracked)
        // The size goes to 1 after the press and back to 0 after the release, so the list holds
        // the interactions still open.
        assertEquals(listOf(1, 0), sizes)
        assertEquals(listOf(press, release), atNode)
        // The collectors stay active after the emits until main.cancel ends them.
        assertTrue(collectors.all { it.isActive })
        main.cancel()
    }

    @Test
    fun stateBodiesWaitForAFrameThenFollowTheState() {
        val state = TrackedState("a")
        val (heard, observed) = List(2) { ArrayList<Any?>() }
        run(CoroutineBody(object : StateOwner { override fun stateFlow() = state }, StateListener { heard += it }, null, 2))
        // With a null flow, variant 2 completes with Unit at once.
        val empty = run(CoroutineBody(object : StateOwner { override fun stateFlow() = null }, null, null, 2))
        run(CoroutineBody(state, StateObserver { observed += it }, null, 23))
        idle()
        // After one idle the frame-waiting listener has heard nothing, while variant 23 already
        // has the first value; after 20 ms, more than one frame, both follow the change to b.
        assertEquals(listOf<Any?>(), heard)
        assertEquals(listOf("a"), observed)
        idle(20)
        state.value = "b"
        idle()
        assertEquals(listOf("a", "b"), heard)
        assertEquals(listOf("a", "b"), observed)
        assertEquals(Unit, empty.getCompleted())
        main.cancel()
    }

    @Test
    fun popupFollowsItsAnchorEachFrameWhileTheScopeLives() {
        var x = 0
        var moves = 0
        val anchor = object : View(RuntimeEnvironment.getApplication()) {
            override fun getLocationOnScreen(location: IntArray) {
                location[0] = x
                location[1] = 5
            }
        }
        val popup = object : AnchoredPopup(anchor) {
            override val isAttachedToWindow = true

            override fun updatePosition() {
                moves++
            }
        }
        val scope = CoroutineScope(Job())
        val loop = run(CoroutineBody(popup, null, 4), scope)
        repeat(3) { idle(20) }
        // Three frames with the anchor still give one move: the first frame places the popup, and
        // an unchanged location does not move it again.
        assertEquals(1, moves)
        x = 30
        idle(20)
        assertEquals(2, moves)
        // screenPosition holds the anchor's last reported location, x then y.
        assertEquals(listOf(30, 5), popup.screenPosition.toList())
        scope.cancel()
        idle(20)
        // Cancelling the given scope, not main, ends the loop, and the body still completes with
        // Unit instead of failing.
        assertEquals(Unit, loop.getCompleted())
    }

    @Test
    fun cursorBlinksEveryHalfSecondAfterThePreviousTaskEnds() {
        val previous = main.launch { awaitCancellation() }
        val blink = BlinkState(true)
        val alpha = ArrayList<Float>()
        // Variant 9 first cancels the previous job, then flips alpha between 0 and 1 every 500 ms
        // while blinking is on.
        val job = run(CoroutineBody(previous, blink, null, 9))
        repeat(2) { idle(500); alpha += blink.alpha.value }
        assertTrue(previous.isCancelled)
        job.cancel()
        idle()
        // Cancelling the blink job sets alpha back to 0.
        assertEquals(listOf(0f, 1f, 0f), alpha + blink.alpha.value)

        val steady = BlinkState(false)
        val parked = run(CoroutineBody(null, steady, null, 9))
        idle(2_000)
        assertEquals(1f, steady.alpha.value)
        // With no previous job and blinking off, alpha stays at 1 and the body stays suspended.
        assertTrue(parked.isActive)
    }

    @Test
    fun inputSessionIsActiveUntilCancelled() {
        var (started, stopped) = 0 to 0
        val service = InputService(object : PlatformInput {
            override fun start() { started++ }

            override fun stop() { stopped++ }
        })
        val job = run(CoroutineBody(InputSession(service), null, 3))
        idle()
        assertEquals(1, started)
        assertTrue(service.activeSession.get() is SessionToken)
        job.cancel()
        idle()
        assertNull(service.activeSession.get())
        // Variant 3 starts the platform input once and holds a session token; cancelling clears
        // the token and stops the input exactly once.
        assertEquals(1, stopped)
    }

    @Test
    fun gesturesReachTheHandler() {
        val got = ArrayList<Any?>()
        // Records each gesture and whether it ran on a Dispatchers.Default thread.
        val handler = GestureHandler { got += it; got += Thread.currentThread().name.startsWith("DefaultDispatcher") }
        assertEquals(Unit, runBlocking { CoroutineBody(GestureOwner { it.emit("tap") }, handler, null, 8).call(null) })

        val taps = Channel<Any?>()
        // Variant 11 keeps receiving through this block until cancelled; the logged false shows
        // those gestures arrive off the default threads, unlike variant 8's tap.
        val block = ScopedBlock(GestureOwner { it.emit(taps.receive()) }, EmptyCoroutineContext, HandlerAdapter(handler, 1), null, 7)
        val loop = run(CoroutineBody(object : EventSource {}, block, null, 11))
        main.launch { taps.send("a"); taps.send("b") }
        idle()
        assertEquals(listOf("tap", true, "a", false, "b", false), got)
        assertTrue(loop.isActive)
        loop.cancel()
        idle()
        assertTrue(loop.isCancelled)
    }

    @Test
    fun eventsAndScrolls() {
        val log = ArrayList<Any?>()
        val controller = object : ScrollController {
            override fun scroll(priority: ScrollPriority, block: SuspendFunction2, completion: Continuation<Any?>) =
                block.invoke(priority, completion)

            override fun scrollBy(offset: Long, flag: Boolean, completion: Continuation<Any?>): Any? = Unit.also { log += offset }
        }
        val events = Channel<Any?>()
        val event = object : GestureEvent {}
        // 13: waits for the next event while its helper loop runs frames.
        val next = main.async { coroutineScope { CoroutineBody(events, null, 13).call(this) } }
        idle(50)
        assertTrue(next.isActive)
        main.launch { events.send(event) }
        idle()
        // The pending call survives 50 ms of frames and completes with the event itself.
        assertSame(event, next.getCompleted())
        // 14: each event goes to track with the slop and minimum move in pixels.
        val tracker = object : DragTracker(events, PixelDensity(2f), controller) {
            override fun track(controller: ScrollController, event: GestureEvent, slop: Float, minMove: Float, completion: Continuation<Any?>) =
                Unit.also { log.add(listOf(event, slop, minMove)) }
        }
        val drag = run(CoroutineBody(tracker, null, 14))
        tracker.activeJob = drag
        main.launch { events.send(event) }
        idle()
        drag.cancel()
        idle()
        // Cancelling the drag clears activeJob.
        assertNull(tracker.activeJob)
        // 15 and 18: a scroll with user-input priority, and a reversed delta.
        runBlocking {
            assertEquals(Unit, CoroutineBody(controller, SuspendFunction2 { p, _ -> log += p; "done" }, null, 15).call(null))
            // Variant 18 with true reverses the packed delta before scrollBy.
            assertEquals(Unit, CoroutineBody(ScrollDelta(true, pack(3f, -4f)), ScrollNode(controller), null, 18).call(null))
        }
        assertEquals(listOf(listOf(event, 12f, 2f), ScrollPriority.UserInput, pack(-3f, 4f)), log)
    }

    @Test
    fun handedInWorkRuns() {
        val log = ArrayList<Any?>()
        val input = object : TaskInput {}
        val owner = object : TaskOwner {
            override fun runTask(input: TaskInput, completion: Continuation<Any?>) = Unit.also { log += input }
        }
        val slide = SlideController(object : OffsetAnimator {
            override val offset = 120f

            override fun animateBy(delta: Float, completion: Continuation<Any?>) = Unit.also { log += delta }
        })
        val animator = Animator(5f)
        val runner = CompositionRunner(EmptyCoroutineContext)
        val (ours, theirs) = List(2) { View(RuntimeEnvironment.getApplication()) }
        ours.setTag(R.id.androidx_compose_ui_view_composition_context, runner)
        theirs.setTag(R.id.androidx_compose_ui_view_composition_context, "other")
        runBlocking {
            assertEquals(Unit, CoroutineBody(owner, input, null, 5).call(null))
            // Variant 7 animates by minus the slide offset, runs the Runnable, then clears the
            // visibility state.
            assertEquals(Unit, CoroutineBody(slide, Runnable { log += "hidden" }, null, 7).call(null))
            assertSame(TextClassifier.NO_OP, CoroutineBody(TextClassifier.NO_OP, SuspendFunction2 { c, _ -> c }, null, 16).call(null))
            // Variant 16 returns what the block gives back for the receiver, null included.
            assertNull(CoroutineBody(null, SuspendFunction2 { c, _ -> c }, null, 16).call(null))
            assertEquals(Unit, CoroutineBody(AnimatedValue(animator), object : MotionSpec {}, null, 19).call(null))
            assertEquals(Unit, CoroutineBody(ValueConsumer { v, _ -> Unit.also { log += v } }, null, 21).call("x"))
            assertEquals(Unit, CoroutineBody(runner, ours, null, 22).call(null))
            // Variant 22 clears the view's composition-context tag only when it holds this runner;
            // any other value is left.
            assertEquals(Unit, CoroutineBody(runner, theirs, null, 22).call(null))
        }
        assertEquals(listOf(input, -120f, "hidden", "x"), log)
        assertFalse(slide.visibility.state.isSet)
        assertEquals(0f, animator.value)
        assertNull(ViewTags.compositionContextOf(ours))
        assertEquals("other", ViewTags.compositionContextOf(theirs))

        // 20: the pending work starts only once the task it joins has finished.
        val task = main.launch { delay(100) }
        val done = run(CoroutineBody(task, PendingWork { Unit.also { log += task.isCompleted } }, null, 20))
        idle(100)
        assertEquals(Unit, done.getCompleted())
        // The logged true shows the joined task was complete when the work ran.
        assertEquals(true, log.last())
    }
}
