/*
 * Checks that the node is attached, then looks up its owner and layout node and starts the owner's
 * text input session with the block, or calls unsupportedLocal when the layout node's locals hold
 * a value for textInputKey.
 */
package unnamed

/**
 * Local that has to be unset for [establishTextInputSession] to start a session.
 */
val textInputKey: LocalKey = LocalKey(KeyDefaults.defaultFactory, 1)

/**
 * Starts a text input session through the owner of [node] and runs [block] in it.
 *
 * - The node has to be attached, otherwise this fails with an [IllegalStateException].
 * - If [textInputKey] holds a value, no session is started.
 */
suspend fun establishTextInputSession(node: InputNode, block: SessionBlock): Nothing {
    check(node.node.isAttached) {
        "establishTextInputSession called from an unattached node"
    }

    val owner = requireOwner(node)
    val locals = requireLayoutNode(node).locals
    // Only a null read of the key counts as unset.
    if (readLocal(locals, textInputKey) == null) {
        startSession(owner, block)
    } else {
        unsupportedLocal()
    }
}

/**
 * Runs [block] in a text input session of [owner]; the session never returns normally.
 */
suspend fun startSession(owner: InputOwner, block: suspend (Any?) -> Any?): Nothing {
    owner.runTextInputSession(block)
}
