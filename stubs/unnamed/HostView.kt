/*
 * Stand-in for the declarative UI toolkit's Android host view and its context locals: the view
 * owns a composition, provides its context to it, composes at once, and recomposes on the main
 * looper (one coalesced pass) after any state write while it is alive.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicBoolean

object AndroidLocals {
    @JvmField
    val LOCAL_CONTEXT = LocalKey(KeyDefaults.defaultFactory, 2)
}

object ResultRegistryLocal {
    @JvmField
    val LOCAL_OWNER = LocalKey(KeyDefaults.defaultFactory, 5)
}

object ContentLayout {
    @JvmField
    val DEFAULT_PARAMS = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}

class ComposeHostView(context: Context) : FrameLayout(context) {
    private val composer = ComposerState(context)
    private var content: Callback2? = null
    private var disposed = false
    private val pending = AtomicBoolean()
    private val main = Handler(Looper.getMainLooper())
    private val invalidate = Runnable {
        if (pending.compareAndSet(false, true)) {
            main.post {
                pending.set(false)
                compose()
            }
        }
    }

    /** Only the root composition is supported; [parent] is ignored. */
    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: Callback2) {
        this.content = content
        MutableValue.observers += invalidate
        compose()
    }

    private fun compose() {
        val content = content ?: return
        if (disposed) return
        composer.locals = LocalValues.EMPTY.plus(AndroidLocals.LOCAL_CONTEXT, context)
        composer.compose(this, content)
    }

    override fun onDetachedFromWindow() {
        MutableValue.observers -= invalidate
        disposed = true
        composer.dispose()
        super.onDetachedFromWindow()
    }
}
