/*
 * Stand-in for the toolkit's text-input plumbing that establishTextInputSession uses: the
 * modifier node with its owner and layout node, and the owner that runs a session.
 */
package unnamed

typealias SessionBlock = suspend (Any?) -> Any?

/** Runs a text-input session: the block gets the session; it never returns normally. */
interface InputOwner {
    suspend fun runTextInputSession(block: suspend (Any?) -> Any?): Nothing
}

/** The layout node's composition locals. */
class InputLayoutNode(@JvmField val locals: LocalValues)

/** The modifier node that asks for a text-input session. */
class InputNode(
    @JvmField val owner: InputOwner?,
    @JvmField val layoutNode: InputLayoutNode?,
    @JvmField var isAttached: Boolean
) {
    val node: InputNode
        get() = this
}

fun requireOwner(node: InputNode): InputOwner = checkNotNull(node.owner) { "the node has no owner" }

fun requireLayoutNode(node: InputNode): InputLayoutNode = checkNotNull(node.layoutNode) { "the node has no layout node" }

fun unsupportedLocal(): Nothing = throw IllegalStateException("text input is not supported under this local")
