/*
 * Stand-in for the declarative UI toolkit's composition runtime: the composer with its positional
 * slot table of groups, change checks, composition locals and the node tree, which here is built
 * from plain Android views; plus the remembered-state helpers the app calls.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.util.UUID

/** A remembered value that wants to know when it enters and leaves the composition. */
interface RememberObserver {
    fun onRemembered()

    fun onForgotten()
}

/** A small tagged value: tag 0 is the empty-slot marker, tag 5 the multiple-permissions contract. */
data class TaggedValue(@JvmField val tag: Int)

object ComposerSlots {
    @JvmField
    val EMPTY = TaggedValue(0)
}

/** Handle of a restart group; this runtime always recomposes from the root, so block is only kept. */
class RestartScope {
    @JvmField
    var block: Callback2? = null
}

/**
 * Keeps the slots of each group by position; a group whose key differs from the one held at its
 * position replaces it, and slots a pass leaves unused are dropped. Dropped values that are
 * remember observers are told so. Node groups hold a view, placed in order into the parent node.
 */
class ComposerState(@JvmField val context: Context) {
    @JvmField
    var inserting = false

    @JvmField
    var compoundKeyHash = 0L

    @JvmField
    var locals = LocalValues.EMPTY

    private class Group(val key: Int) {
        val slots = ArrayList<Any?>()
        var node: View? = null
    }

    private class Cursor(val group: Group) {
        var pos = 0
    }

    private class Frame(val view: ViewGroup) {
        var index = 0
    }

    private val root = Group(0)
    private val groups = ArrayList<Cursor>()
    private val frames = ArrayList<Frame>()

    /** Runs [content] from the root, building or updating the child views of [host]. */
    fun compose(host: ViewGroup, content: Callback2) {
        groups.clear()
        frames.clear()
        groups += Cursor(root)
        into(host) { content.invoke(this, 0) }
        close()
    }

    /** Drops the whole composition. */
    fun dispose() {
        root.slots.forEach(::forget)
        root.slots.clear()
    }

    fun rememberedValue(): Any? {
        val c = groups.last()
        return c.group.slots.getOrElse(c.pos++) { ComposerSlots.EMPTY }
    }

    fun updateRememberedValue(value: Any?) {
        val c = groups.last()
        val slots = c.group.slots
        while (slots.size < c.pos) slots += ComposerSlots.EMPTY
        val old = slots.set(c.pos - 1, value)
        if (old !== value) {
            forget(old)
            (value as? RememberObserver)?.onRemembered()
        }
    }

    fun changed(value: Any?): Boolean {
        val old = rememberedValue()
        if (old !== ComposerSlots.EMPTY && old == value) return false
        updateRememberedValue(value)
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        if (rememberedValue() === value) return false
        updateRememberedValue(value)
        return true
    }

    fun changedBoolean(value: Boolean) = changed(value)

    fun shouldExecute(force: Int, changed: Boolean) = true

    fun skipToGroupEnd() {
        groups.last().let { it.pos = it.group.slots.size }
    }

    fun startRestartGroup(key: Int) {
        enter(key)
    }

    fun endRestartGroup(): RestartScope {
        close()
        return RestartScope()
    }

    fun startReplaceGroup(key: Int) {
        enter(key)
    }

    /** Ends a replace group, or with [node] the current node group. */
    fun endGroup(node: Boolean) = if (node) endNode() else close()

    fun consume(key: LocalKey): Any? = locals[key]

    fun currentLocalMap() = locals

    /** Runs [body] with [key] bound to [value]. */
    fun provide(key: LocalKey, value: Any?, body: () -> Unit) {
        val saved = locals
        locals = locals.plus(key, value)
        body()
        locals = saved
    }

    fun startReusableNode() {
        inserting = enter(NODE).node == null
    }

    fun createNode(factory: NodeFactory) {
        groups.last().group.node = factory.create(context)
        useNode()
    }

    fun useNode() {
        frames += Frame(groups.last().group.node as ViewGroup)
    }

    val currentNode: View
        get() = frames.last().view

    /** Opens a node group holding the view [create] makes once; [modifier] lays it out in its parent. */
    fun <V : ViewGroup> node(key: Int, modifier: ModifierChain?, create: (Context) -> V): V =
        held(key, modifier, create).also { frames += Frame(it) }

    fun endNode() {
        val frame = frames.removeAt(frames.lastIndex)
        trim(frame)
        close()
        place(frame.view)
    }

    /** A view without children, made once by [create] and placed at once. */
    fun <V : View> leaf(key: Int, modifier: ModifierChain?, create: (Context) -> V): V =
        held(key, modifier, create).also {
            close()
            place(it)
        }

    /** Composes [body] into [root], which is not placed in the current node (a dialog, a scratch view). */
    fun into(root: ViewGroup, body: () -> Unit) {
        val frame = Frame(root)
        frames += frame
        body()
        frames.removeAt(frames.lastIndex)
        trim(frame)
    }

    /** Composes [content] off screen in a group of its own and returns the first text it shows. */
    fun captureText(content: Callback2): CharSequence? {
        val scratch = held(CAPTURE, null) { LinearLayout(it) }
        into(scratch) { content.invoke(this, 0) }
        close()
        return (scratch.getChildAt(0) as? TextView)?.text
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V : View> held(key: Int, modifier: ModifierChain?, create: (Context) -> V): V {
        val group = enter(key)
        val view = (group.node ?: create(context).also { group.node = it }) as V
        view.tag = modifier ?: EmptyModifier
        return view
    }

    private fun enter(key: Int): Group {
        val old = rememberedValue()
        val group = if (old is Group && old.key == key) old else Group(key).also { updateRememberedValue(it) }
        groups += Cursor(group)
        return group
    }

    private fun close() {
        val c = groups.removeAt(groups.lastIndex)
        val slots = c.group.slots
        while (slots.size > c.pos) forget(slots.removeAt(slots.lastIndex))
    }

    private fun forget(value: Any?) {
        if (value is Group) value.slots.forEach(::forget) else (value as? RememberObserver)?.onForgotten()
    }

    private fun trim(frame: Frame) {
        while (frame.view.childCount > frame.index) frame.view.removeViewAt(frame.view.childCount - 1)
    }

    /** Puts [view] (in a ScrollView when its modifier scrolls) at the parent's next child position. */
    private fun place(view: View) {
        val frame = frames.last()
        val parent = frame.view
        val layout = Layout(view.tag as? ModifierChain ?: EmptyModifier, view.resources.displayMetrics.density)
        var outer = view
        if (layout.scroll) {
            outer = view.parent as? ScrollView ?: ScrollView(context).also { it.addView(view) }
            view.layoutParams = layout.margins(FrameLayout.LayoutParams(-1, -2))
        } else {
            view.layoutParams = layout.margins(layout.params(parent))
        }
        if (outer !== view) outer.layoutParams = layout.params(parent)
        if (parent.getChildAt(frame.index) !== outer) {
            (outer.parent as? ViewGroup)?.removeView(outer)
            parent.addView(outer, frame.index)
        }
        frame.index++
    }

    private companion object {
        const val NODE = 125
        const val CAPTURE = 126
    }
}

/** A keyed content block; each call runs in a group of its own. */
class ComposableLambda(private val key: Int, private val block: Callback2, tracked: Boolean) : Callback2 {
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val composer = receiver as ComposerState
        composer.startReplaceGroup(key)
        block.invoke(composer, completion)
        composer.endGroup(false)
        return Unit
    }
}

object LoadingState {
    @JvmStatic
    fun mutableState(initial: Any?) = MutableValue(initial)

    /** One remembered state per call position, set to [value] on every pass. */
    @JvmStatic
    fun rememberUpdated(value: Any?, composer: ComposerState): ChannelParam {
        val slot = composer.rememberedValue()
        if (slot === ComposerSlots.EMPTY) return MutableValue(value).also { composer.updateRememberedValue(it) }
        return (slot as MutableValue).also { it.value = value }
    }

    /** A text size in sp, packed so that 0L stays "unspecified". */
    @JvmStatic
    fun spSize(sp: Int): Long = (1L shl 32) or sp.toFloat().toRawBits().toLong()

    fun spOf(size: Long) = Float.fromBits(size.toInt())
}

object SaveableState {
    /** [init]'s value, made on the first pass and remembered after (not kept across recreation). */
    @JvmStatic
    fun rememberSaveable(inputs: Array<Any?>, init: Action, composer: ComposerState): Any? {
        val slot = composer.rememberedValue()
        if (slot !== ComposerSlots.EMPTY) return slot
        return init.invoke().also { composer.updateRememberedValue(it) }
    }
}

/** Makes the result-registry key: variant 1 is a fresh random key. */
class SaveableKeyFactory(private val variant: Int) : Action {
    override fun invoke(): Any? = UUID.randomUUID().toString()
}
