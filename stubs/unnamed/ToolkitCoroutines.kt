/*
 * Stand-in for the declarative UI toolkit's pieces that the coroutine bodies (CoroutineBody,
 * CoroutineTask) use outside the SOS path: interaction streams and the collectors that read them,
 * frame callbacks, the text input session, the anchored popup, cursor blinking, gestures,
 * scrolling and the composition runner. Streams and waits hand on to kotlinx-coroutines through
 * the core's bridge (startBridged / invokeBlock).
 */
package unnamed

import android.view.View
import com.dorrano.kazokusos.R
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

// Streams and collectors

/** Something that is collected into a collector, in continuation-passing form. */
interface FlowSource {
    fun collect(collector: Any?, completion: Continuation<Any?>): Any?
}

/** A stream of values. */
interface ObservableFlow : FlowSource {
    companion object {
        /** Always the marker: a collection that ends at once still ends through [completion]. */
        @JvmStatic
        fun collect(flow: ObservableFlow, collector: Any?, completion: Continuation<Any?>): Any? {
            val result = flow.collect(collector, completion)
            if (result !== COROUTINE_SUSPENDED) completion.resume(result)
            return COROUTINE_SUSPENDED
        }
    }
}

/** An ObservableFlow over a kotlinx flow; the collector is a kotlinx FlowCollector. */
open class FlowView(private val source: Flow<Any?>) : ObservableFlow {
    @Suppress("UNCHECKED_CAST")
    override fun collect(collector: Any?, completion: Continuation<Any?>): Any? =
        startBridged(completion) { source.collect(collector as FlowCollector<Any?>) }
}

object ry0 {
    @JvmStatic
    fun j(source: Any?, action: Any?, completion: Continuation<Any?>): Any? =
        ObservableFlow.collect(source as ObservableFlow, action, completion)
}

/** A state value: its collectors get the current value and then every change. */
class TrackedState private constructor(private val state: MutableStateFlow<Any?>) : FlowView(state) {
    constructor(initial: Any?) : this(MutableStateFlow(initial))

    var value: Any?
        get() = state.value
        set(newValue) {
            state.value = newValue
        }
}

interface StateOwner {
    /** The owner's state as an ObservableFlow, or null when it has none. */
    fun stateFlow(): Any?
}

fun interface StateListener : Callback1

fun interface StateObserver : Callback1

fun interface InteractionTracker : Callback1

fun interface InteractionObserver : Callback1

fun interface GestureHandler : Callback1

/** Passes each collected value on to its target (0 StateListener, 1 InteractionTracker, 2 StateObserver). */
open class ValueCollector(variant: Int, private val target: Any?) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        (target as Callback1).invoke(value)
    }
}

/** Hands each gesture the owner delivers to the handler. */
class HandlerAdapter(handler: Any?, variant: Int) : ValueCollector(variant, handler)

// Interactions

open class StartInteraction

class EndInteraction(@JvmField val start: StartInteraction)

/** A hot stream of interactions: emit waits until every current collector has the value. */
class InteractionSource {
    private val shared = MutableSharedFlow<Any?>()

    @JvmField
    val flow: ObservableFlow = FlowView(shared)

    /** The flow under its short name. */
    val a: ObservableFlow
        get() = flow

    fun emit(interaction: Any?, completion: Continuation<Any?>): Any? =
        startBridged(completion) { shared.emit(interaction) }
}

interface InteractionNode {
    val interactions: InteractionSource

    fun onInteraction(interaction: Any?, scope: CoroutineScope)
}

/**
 * A collector of interactions. 2: keeps in the shared list the interactions still going on (a
 * start is added, its end removes it) and shows the list to the observer. 3: hands each one to
 * the node with the scope that collects it.
 */
class FlowAction(private val variant: Int, private val first: Any?, private val second: Any?) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (variant == 3) {
            (first as InteractionNode).onInteraction(value, second as CoroutineScope)
            return
        }
        val active = first as MutableList<Any?>
        when (value) {
            is StartInteraction -> active.add(value)
            is EndInteraction -> active.remove(value.start)
        }
        (second as InteractionObserver).invoke(active)
    }
}

/** A mutable box that a collector keeps between values. */
class cr0 {
    @JvmField
    var d: Any? = null
}

/** An owner of interactions (r) that updates itself from each one, with the collector's boxes. */
interface co {
    val r: InteractionSource

    fun onInteraction(value: Any?, first: cr0, second: cr0, third: cr0)
}

class xf(
    private val first: cr0,
    private val second: cr0,
    private val third: cr0,
    private val owner: co,
    variant: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = owner.onInteraction(value, first, second, third)
}

// Frames

/** A frame action: 19 is the empty one (Unit); the others give back the frame time they get. */
open class FrameAction(private val variant: Int) : (Long) -> Any? {
    override fun invoke(frameTime: Long): Any? = if (variant == 19) Unit else frameTime
}

class EmptyFrameCallback private constructor() : FrameAction(19) {
    companion object {
        @JvmField
        val INSTANCE = EmptyFrameCallback()
    }
}

/** Runs a frame action; 1 gives it the frame time in milliseconds, others in nanoseconds. */
class FrameCallback(private val action: Any?, private val variant: Int) : (Long) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(frameTime: Long): Any? =
        (action as (Long) -> Any?)(if (variant == 1) frameTime / 1_000_000 else frameTime)
}

object ContextKeys {
    /** Carried by a context where frames may not be awaited; no element here has it. */
    @JvmField
    val FRAME_GUARD = object : CoroutineContext.Key<CoroutineContext.Element> {}
}

object FrameErrors {
    @JvmStatic
    fun unsupported(): Nothing = throw IllegalStateException("Frames are not supported in this context")
}

fun interface on0 {
    fun d()
}

/** A node with pending frame work C (an on0, or null) and a wake-up signal H. */
class gb0(@JvmField val H: WakeSignal?) {
    @Volatile
    @JvmField
    var C: Any? = null
}

/** A conflated wake-up: j waits for the next send, or returns at once if one is pending. */
class WakeSignal {
    private val channel = Channel<Unit>(Channel.CONFLATED)

    fun send() {
        channel.trySend(Unit)
    }

    fun j(completion: Continuation<Any?>): Any? = startBridged(completion) { channel.receive() }
}

// Runner blocks

/** A block whose body runs as a Kotlin suspend lambda on the caller's continuation. */
abstract class BridgedBlock : SuspendFunction2 {
    abstract suspend fun run(receiver: Any?): Any?

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, completion: Any?): Any? =
        startBridged(completion as Continuation<Any?>) { run(receiver) }
}

/** Work handed to yn.f, run with an argument. */
fun interface tw : SuspendFunction2

object yn {
    @JvmStatic
    fun f(target: tw, arg: Any?, completion: Continuation<Any?>): Any? = target.invoke(arg, completion)
}

/** Work run by sn inside a child scope, which it gets as its receiver. */
fun interface tn : SuspendFunction2

class sn(private val target: tn, completion: Continuation<Any?>?, variant: Int) : BridgedBlock() {
    override suspend fun run(receiver: Any?): Any? = invokeBlock(target, receiver)
}

class up(@JvmField val f: Any?)

/** Delivers its gestures to a collector and returns when it has no more. */
fun interface GestureOwner {
    suspend fun deliver(collector: FlowCollector<Any?>)
}

/** 7: the owner delivers its gestures to the handler on the dispatcher. */
class ScopedBlock(
    private val owner: Any?,
    private val dispatcher: Any?,
    private val handler: Any?,
    completion: Continuation<Any?>?,
    variant: Int,
) : BridgedBlock() {
    @Suppress("UNCHECKED_CAST")
    override suspend fun run(receiver: Any?): Any? =
        withContext(dispatcher as CoroutineContext) { (owner as GestureOwner).deliver(handler as FlowCollector<Any?>) }
}

interface EventSource

object EventLoops {
    /** Runs the block on the source again and again; only cancellation ends it. */
    @JvmStatic
    fun consume(source: EventSource, block: ScopedBlock, completion: Continuation<Any?>): Any? =
        startBridged(completion) {
            while (true) {
                invokeBlock(block, source)
                yield()
            }
        }
}

/** Runs in the runner's effect context: lets the work already queued there go first. */
class RunBlock(arity: Int, completion: Continuation<Any?>?, variant: Int) : BridgedBlock() {
    override suspend fun run(receiver: Any?): Any? = yield()
}

class CompositionRunner(@JvmField val effectContext: CoroutineContext)

object ViewTags {
    @JvmStatic
    fun compositionContextOf(view: View): Any? = view.getTag(R.id.androidx_compose_ui_view_composition_context)
}

// Text input, popup, slide and cursor

class InputSession(@JvmField val service: InputService)

class InputService(@JvmField val platformInput: PlatformInput) {
    @JvmField
    val activeSession = AtomicReference<Any?>(null)
}

interface PlatformInput {
    fun start()

    fun stop()
}

class SessionToken(@JvmField val service: InputService, @JvmField val input: PlatformInput)

/** 3: when the session's coroutine ends, clears its active token and stops the input. */
class CancelHandler(variant: Int, scope: Any?, private val session: Any?) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        val active = (session as InputSession).service.activeSession
        val token = active.get()
        if (token is SessionToken && active.compareAndSet(token, null)) token.input.stop()
    }
}

abstract class AnchoredPopup(@JvmField val anchorView: View) {
    /** The anchor's last known position on screen. */
    @JvmField
    val screenPosition = IntArray(2)

    abstract val isAttachedToWindow: Boolean

    abstract fun updatePosition()
}

interface OffsetAnimator {
    val offset: Float

    fun animateBy(delta: Float, completion: Continuation<Any?>): Any?
}

/** A boolean state with a plain setter, callable as setValue from Kotlin and Java. */
class FlagState(initial: Boolean) {
    @Volatile
    private var flag = initial

    val isSet: Boolean
        get() = flag

    fun setValue(value: Boolean) {
        flag = value
    }
}

class SlideVisibility {
    @JvmField
    val state = FlagState(true)
}

class SlideController(@JvmField val offsetAnimator: OffsetAnimator) {
    @JvmField
    val visibility = SlideVisibility()
}

class AlphaState {
    @Volatile
    var value = 1.0f
        private set

    fun update(value: Float) {
        this.value = value
    }
}

class BlinkState(@JvmField val blinkingEnabled: Boolean) {
    @JvmField
    val alpha = AlphaState()
}

// Gestures and scrolling

interface GestureEvent

class PixelDensity(@JvmField val density: Float) {
    fun toPx(value: Float): Float = value * density
}

enum class ScrollPriority { UserInput }

interface ScrollController {
    fun scroll(priority: ScrollPriority, block: SuspendFunction2, completion: Continuation<Any?>): Any?

    /** Scrolls by a packed offset (x in the high 32 bits, y in the low, as float bits). */
    fun scrollBy(offset: Long, flag: Boolean, completion: Continuation<Any?>): Any?
}

class ScrollNode(@JvmField val controller: ScrollController)

class ScrollDelta(@JvmField val reversed: Boolean, @JvmField val packedOffset: Long)

/** Follows a drag: the events to read (a Channel), the density and the scroll controller. */
abstract class DragTracker(
    @JvmField val events: Any?,
    @JvmField val density: Any?,
    @JvmField val scrollController: Any?,
) {
    @Volatile
    @JvmField
    var activeJob: Job? = null

    abstract fun track(
        controller: ScrollController,
        event: GestureEvent,
        slop: Float,
        minMove: Float,
        completion: Continuation<Any?>,
    ): Any?
}

fun interface PendingWork {
    fun run(completion: Continuation<Any?>): Any?
}

fun interface ValueConsumer {
    fun accept(value: Any?, completion: Continuation<Any?>): Any?
}
