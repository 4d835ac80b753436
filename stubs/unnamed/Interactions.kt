/*
 * Stand-in for the toolkit's interaction and text-session pieces that VelocityXJob uses: press
 * interactions and the sink they go to, the session's pending action and its runner, and the
 * text-classification helper.
 */
package unnamed

import android.view.textclassifier.TextClassifier

typealias InteractionSink = kotlinx.coroutines.flow.FlowCollector<Any?>

typealias ValueHolder = MutableValue

class PressStart(@JvmField val position: Long)

class PressEnd(@JvmField val press: PressStart)

class PressCancel(@JvmField val press: PressStart)

class SessionState {
    var pendingAction: Action? = null
}

fun interface ActionRunner {
    fun run(action: Action)
}

fun interface TextClassifierHelper {
    fun classify(text: CharSequence, range: Long, classifier: TextClassifier)
}
