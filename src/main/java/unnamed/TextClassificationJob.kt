/*
 * Runs one of five suspendable jobs chosen by variant, each using a stored Long: emitting press
 * interactions, classifying text with a TextClassifier passed as the argument, animating a scroll
 * towards an axis value, or running a pending action before an action runner. The constructors fix
 * the variant and the types each branch later casts to, so mismatched types fail with a
 * ClassCastException only when invoked.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.Job

/**
 * Jobs working with a packed [delta]: press interactions (variants 0 and 4), text
 * classification (1), an animation towards the value taken from [delta] (2) and a pending
 * action followed by a runner (3).
 */
class VelocityXJob {
    private val variant: Int
    private val target: Any?
    private val delta: Long
    private val extra: Any?
    private var result: Any? = null

    /**
     * Only this constructor sets result; the other variants leave it null.
     */
    constructor(result: SessionState, delta: Long, target: ActionRunner, extra: Action) {
        variant = 3
        this.result = result
        this.delta = delta
        this.target = target
        this.extra = extra
    }

    constructor(delta: Long, target: TextClassifierHelper, extra: CharSequence) {
        variant = 1
        this.target = target
        this.extra = extra
        this.delta = delta
    }

    constructor(target: Any?, delta: Long, extra: Any?, variant: Int) {
        this.variant = variant
        this.target = target
        this.delta = delta
        this.extra = extra
    }

    suspend operator fun invoke(arg: Any?) {
        when (variant) {
            0 -> {
                val sink = extra as InteractionSink
                (target as Job).join()
                // Emitted only after the join returns; the release wraps this same press, so the
                // two are sent back to back.
                val press = PressStart(delta)
                val release = PressEnd(press)
                sink.emit(press)
                sink.emit(release)
            }
            1 -> {
                (target as TextClassifierHelper).classify(extra as CharSequence, delta, arg as TextClassifier)
            }
            2 -> {
                val logic = target as ScrollLogic
                val scope = arg as StepScope
                // The end value is the logic's axis reading of delta, and the animation always
                // starts at 0 with zero initial velocity.
                val end = logic.axisValue(delta)
                val step = AnimationStep(extra as ScrollTarget, logic, scope, 3)
                val spec = springSpec(0.0f, 0.0f, null, 7)
                val converter = floatConverter
                val start = 0.0f
                val initialVelocity = 0.0f
                // When the converter yields no vector for the initial velocity, a new instance
                // made from the start value's vector is used.
                val velocityVector = converter.toVector(initialVelocity)
                    ?: converter.toVector(start).newInstance()
                val animation = TargetAnimation(spec, converter, start, end, velocityVector)
                runAnimation(
                    AnimState(converter, start, velocityVector, 56),
                    animation,
                    Long.MIN_VALUE,
                    FrameBlock(23, step)
                )
            }
            3 -> {
                (result as SessionState).pendingAction?.invoke()
                (target as ActionRunner).run(extra as Action)
            }
            else -> {
                // Any previous press is cancelled and cleared before the new press is emitted and
                // stored, so the holder keeps at most one press; a null sink skips the emits but
                // the holder still updates.
                val sink = extra as InteractionSink?
                val holder = target as ValueHolder
                val previous = holder.value as PressStart?
                if (previous != null) {
                    val cancel = PressCancel(previous)
                    if (sink != null) {
                        sink.emit(cancel)
                    }
                    holder.value = null
                }
                val press = PressStart(delta)
                if (sink != null) {
                    sink.emit(press)
                }
                holder.value = press
            }
        }
    }
}
