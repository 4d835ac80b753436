/*
 * Stand-in for the declarative UI toolkit's layout layer: modifiers, column and row policies,
 * alignments, the layout node setters and spacers, mapped onto LinearLayout and its layout params;
 * plus the view-tree owner lookups.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dorrano.kazokusos.R

/** A modifier: one element, or several chained with [then]. */
interface ModifierChain {
    fun elements(): List<ModifierChain> = listOf(this)

    fun then(other: ModifierChain): ModifierChain = if (other === EmptyModifier) this else Chained(this, other)
}

class Chained(private val outer: ModifierChain, private val inner: ModifierChain) : ModifierChain {
    override fun elements() = outer.elements() + inner.elements()
}

object EmptyModifier : ModifierChain {
    override fun elements() = emptyList<ModifierChain>()

    override fun then(other: ModifierChain) = other
}

class FillModifier(@JvmField val width: Boolean, @JvmField val height: Boolean) : ModifierChain

/**
 * The fill flag is never read: a weighted child always takes its whole share, while the toolkit
 * lets it be smaller when fill is false.
 */
class WeightModifier(@JvmField val weight: Float, @JvmField val fill: Boolean) : ModifierChain

class AlignModifier(@JvmField val align: HorizontalAlign) : ModifierChain

class HeightModifier(@JvmField val dp: Float) : ModifierChain

/**
 * Layout.margins applies this as margins outside the view, whereas the toolkit's padding lies
 * inside the node's own bounds.
 */
class PaddingModifier(@JvmField val horizontal: Float, @JvmField val vertical: Float) : ModifierChain

object ScrollModifier : ModifierChain

/** What a modifier asks of the layout params: size, weight, gravity, padding (as margins), scrolling. */
internal class Layout(modifier: ModifierChain, private val density: Float) {
    private var width = WRAP
    private var height = WRAP
    private var weight = 0f
    private var gravity = -1
    private var horizontal = 0f
    private var vertical = 0f
    var scroll = false

    init {
        for (element in modifier.elements()) when (element) {
            is FillModifier -> {
                if (element.width) width = MATCH
                if (element.height) height = MATCH
            }
            is HeightModifier -> height = (element.dp * density).toInt()
            is WeightModifier -> weight = element.weight
            is AlignModifier -> gravity = element.align.gravity
            is PaddingModifier -> {
                horizontal += element.horizontal
                vertical += element.vertical
            }
            is ScrollModifier -> scroll = true
        }
    }

    fun params(parent: ViewGroup): ViewGroup.MarginLayoutParams {
        if (parent !is LinearLayout) return FrameLayout.LayoutParams(width, height, gravity)
        val row = parent.orientation == LinearLayout.HORIZONTAL
        return LinearLayout.LayoutParams(if (weight > 0 && row) 0 else width, if (weight > 0 && !row) 0 else height, weight)
            .also { it.gravity = gravity }
    }

    fun margins(params: ViewGroup.MarginLayoutParams) = params.apply {
        setMargins((horizontal * density).toInt(), (vertical * density).toInt(), (horizontal * density).toInt(),
            (vertical * density).toInt())
    }

    private companion object {
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}

object SizeModifiers {
    @JvmField
    val FILL_MAX_SIZE = FillModifier(true, true)

    @JvmField
    val FILL_MAX_WIDTH = FillModifier(true, false)

    @JvmStatic
    fun height(base: ModifierChain, dp: Float) = base.then(HeightModifier(dp))

    @JvmStatic
    fun fixedHeight(dp: Float): ModifierChain = HeightModifier(dp)
}

object PaddingModifiers {
    @JvmStatic
    fun padding(base: ModifierChain, dp: Float) = base.then(PaddingModifier(dp, dp))

    /** Bit 1 of [defaults]: horizontal is defaulted (0); bit 2: vertical is. */
    @JvmStatic
    fun paddingSymmetric(base: ModifierChain, horizontal: Float, vertical: Float, defaults: Int) =
        base.then(PaddingModifier(if (defaults and 1 != 0) 0f else horizontal, if (defaults and 2 != 0) 0f else vertical))
}

object DelayUtil {
    /** The scroll position lives in the ScrollView that verticalScroll puts around the node. */
    @JvmStatic
    fun rememberScrollState(composer: ComposerState): Any = ScrollModifier

    @JvmStatic
    fun verticalScroll(base: ModifierChain, state: Any?) = base.then(ScrollModifier)
}

object ModifierMaterializer {
    /**
     * Returns the modifier unchanged, while the toolkit's materialize expands composed modifiers
     * into their elements.
     */
    @JvmStatic
    fun materialize(composer: ComposerState, modifier: ModifierChain) = modifier
}

/** Alignment holder; instances are what a handle provider hands out. */
open class HandleLayout {
    companion object {
        @JvmField
        val START = HorizontalAlign(Gravity.START)

        @JvmField
        val CENTER_HORIZONTALLY = HorizontalAlign(Gravity.CENTER_HORIZONTAL)

        @JvmField
        val CENTER_VERTICALLY = VerticalAlign(Gravity.CENTER_VERTICAL)
    }
}

class HorizontalAlign(@JvmField val gravity: Int)

class VerticalAlign(@JvmField val gravity: Int)

class ColumnMeasurePolicy(@JvmField val gravity: Int)

class RowMeasurePolicy(@JvmField val gravity: Int)

object ColumnPolicies {
    @JvmStatic
    fun columnPolicy(align: HorizontalAlign, composer: ComposerState, changed: Int) =
        ColumnMeasurePolicy(align.gravity or Gravity.TOP)
}

object RowPolicies {
    @JvmStatic
    fun rowPolicy(arrangement: HorizontalAlign, align: VerticalAlign, composer: ComposerState, changed: Int) =
        RowMeasurePolicy(arrangement.gravity or align.gravity)
}

object CoroutineUtil {
    /** Children packed at the start: the same gravity as the start alignment. */
    @JvmField
    val START_ARRANGEMENT = HandleLayout.START

    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

fun interface NodeFactory {
    fun create(context: Context): ViewGroup
}

fun interface NodeSetter {
    fun set(node: View, value: Any?)
}

class NoOpAction : Action {
    override fun invoke(): Any? = null
}

object NodeSetters {
    @JvmField
    val CONSTRUCTOR = NodeFactory { LinearLayout(it) }

    @JvmField
    val SET_MEASURE_POLICY = NodeSetter { node, policy ->
        node as LinearLayout
        node.orientation = if (policy is RowMeasurePolicy) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        node.gravity = if (policy is RowMeasurePolicy) policy.gravity else (policy as ColumnMeasurePolicy).gravity
    }

    @JvmField
    val SET_LOCALS = NodeSetter { _, _ -> }

    @JvmField
    val SET_KEY_HASH = NodeSetter { _, _ -> }

    @JvmField
    val SET_MODIFIER = NodeSetter { node, modifier -> node.tag = modifier }

    @JvmField
    val APPLY = NoOpAction()
}

object ComposeHelpers {
    @JvmStatic
    fun updateNode(setter: NodeSetter, composer: ComposerState, value: Any?) = setter.set(composer.currentNode, value)

    @JvmStatic
    fun setKeyHash(composer: ComposerState, hash: Int, setter: NodeSetter) = setter.set(composer.currentNode, hash)

    @JvmStatic
    fun applyNode(composer: ComposerState, apply: NoOpAction) {
        apply.invoke()
    }

    /** An empty view sized by [modifier]. */
    @JvmStatic
    fun spacer(composer: ComposerState, modifier: ModifierChain) {
        composer.leaf(SPACER, modifier) { View(it) }
    }

    @JvmStatic
    fun findLifecycleOwner(view: View) = findTag(view, R.id.view_tree_lifecycle_owner)

    /** The tag [id] on [view] or its nearest parent that has one. */
    fun findTag(view: View, id: Int): Any? {
        var current: View? = view
        while (current != null) {
            current.getTag(id)?.let { return it }
            current = current.parent as? View
        }
        return null
    }

    private const val SPACER = 127
}

object ViewModelStoreTree {
    @JvmStatic
    fun findOwner(view: View) = ComposeHelpers.findTag(view, R.id.view_tree_view_model_store_owner)
}

object SavedStateTree {
    @JvmStatic
    fun findOwner(view: View) = ComposeHelpers.findTag(view, R.id.view_tree_saved_state_registry_owner)
}
