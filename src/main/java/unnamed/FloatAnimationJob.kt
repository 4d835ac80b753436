/*
 * Runs one of two suspendable jobs: animating a holder's animatable to a fixed float with a given
 * spec, or awaiting frames again and again on the context's frame clock with a fresh FrameTick
 * each time until the scope stops being active.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Animates a holder's value to [result] (variant 0), or hands a frame callback to the frame
 * clock for as long as the scope is active (variant 1).
 */
class AnimationFloatJob {
    private val variant: Int
    private val target: Any?
    private val result: Float
    private val velocity: Any?

    constructor(velocity: AnimatedHolder, result: Float, target: AnimSpec) {
        variant = 0
        this.velocity = velocity
        this.result = result
        this.target = target
    }

    constructor(target: TickTarget) {
        variant = 1
        this.target = target
        result = 0.0f
        velocity = null
    }

    suspend operator fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> {
                val anim = (velocity as AnimatedHolder).animatable as AnimatableValue
                AnimatableValue.animateTo(anim, result, target as AnimSpec)
            }
            else -> {
                // The scale is read once before the loop, so every frame's tick gets the same
                // value.
                val scale = scaleOf(scope.coroutineContext)
                while (scope.isActive) {
                    val tick = FrameTick(target as TickTarget, scale)
                    frameClockOf(coroutineContext).awaitFrame(tick)
                }
            }
        }
    }
}
