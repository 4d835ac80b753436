/*
 * Stand-in for the toolkit's animation pieces that the fragments use: an animated Float with its
 * holder and spec, the per-frame tick with the duration scale a context carries, and a target
 * animation that runs frame by frame on the context's frame clock and hands each state to a
 * scroll step.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** An animation spec. */
interface AnimSpec

typealias MotionSpec = AnimSpec

/** A spring spec; its arguments are not kept, since runAnimation moves along a fixed time curve and does not simulate it. */
object SpringSpec : AnimSpec

fun springSpec(dampingRatio: Float, stiffness: Float, visibilityThreshold: Any?, mask: Int): AnimSpec = SpringSpec

/** An animated Float; animateTo brings it to the target in one step. */
class AnimatableValue(@Volatile var value: Float) {
    companion object {
        suspend fun animateTo(anim: AnimatableValue, target: Float, spec: AnimSpec) {
            anim.value = target
        }

        @JvmStatic
        @JvmName("animateToBridged")
        fun animateTo(animator: AnimatableValue, target: Float, spec: MotionSpec, completion: Continuation<Any?>): Any? =
            startBridged(completion) { animateTo(animator, target, spec) }
    }
}

typealias Animator = AnimatableValue

/** Holds an animatable (an AnimatableValue). */
class AnimatedValue(@JvmField val animatable: Any?)

typealias AnimatedHolder = AnimatedValue

/** Told of each frame, with the duration scale. */
fun interface TickTarget {
    fun onFrame(frameTimeNanos: Long, scale: Float)
}

/** The frame callback that hands the frame time and scale to its target. */
class FrameTick(private val target: TickTarget, private val scale: Float) : (Long) -> Any? {
    override fun invoke(frameTimeNanos: Long): Any? {
        target.onFrame(frameTimeNanos, scale)
        return Unit
    }
}

/** The animation-duration scale a context carries. */
class DurationScale(@JvmField val scale: Float) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*>
        get() = Key

    companion object Key : CoroutineContext.Key<DurationScale>
}

fun scaleOf(context: CoroutineContext): Float = context[DurationScale]?.scale ?: 1f

class FloatVector(@JvmField var value: Float) {
    fun newInstance() = FloatVector(0f)
}

class FloatConverter {
    fun toVector(value: Float) = FloatVector(value)
}

val floatConverter = FloatConverter()

class TargetAnimation(
    @JvmField val spec: AnimSpec,
    @JvmField val converter: FloatConverter,
    @JvmField val start: Float,
    @JvmField val end: Float,
    @JvmField val initialVelocity: FloatVector
)

class AnimState(@JvmField val converter: FloatConverter, @JvmField var value: Float, @JvmField val velocity: FloatVector, mask: Int)

/** The value a scroll animation applied last. */
class ScrollTarget(@JvmField var value: Float = 0f)

/** Reads a packed offset along the scroll axis. */
fun interface ScrollLogic {
    fun axisValue(offset: Long): Float
}

/** Scrolls by pixels and gives what was consumed. */
fun interface StepScope {
    fun scrollBy(pixels: Float): Float
}

/** Scrolls by each frame's change in value. */
class AnimationStep(private val target: ScrollTarget, logic: ScrollLogic, private val scope: StepScope, tag: Int) {
    operator fun invoke(state: AnimState) {
        val delta = state.value - target.value
        target.value = state.value
        scope.scrollBy(delta)
    }
}

class FrameBlock(tag: Int, private val step: AnimationStep) {
    operator fun invoke(state: AnimState) = step(state)
}

private const val ANIMATION_NANOS = 300_000_000L

/**
 * Moves the state from the animation's start to its end over a fixed time, one update per frame
 * of the context's clock; Long.MIN_VALUE starts at the first frame.
 */
suspend fun runAnimation(state: AnimState, animation: TargetAnimation, startTimeNanos: Long, block: FrameBlock) {
    val clock = frameClockOf(coroutineContext)
    var start = startTimeNanos
    var fraction = 0f
    while (fraction < 1f) {
        clock.awaitFrame { frameTime ->
            if (start == Long.MIN_VALUE) start = frameTime
            fraction = ((frameTime - start).toFloat() / ANIMATION_NANOS).coerceAtMost(1f)
            state.value = if (fraction < 1f) animation.start + (animation.end - animation.start) * fraction else animation.end
            block(state)
        }
    }
}
