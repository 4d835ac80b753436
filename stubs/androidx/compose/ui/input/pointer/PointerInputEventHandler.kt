/*
 * Stand-in for the toolkit's pointer-input handler: the block a pointer-input node runs with
 * itself as the scope, in continuation-passing form (the result, or the suspension marker).
 */
package androidx.compose.ui.input.pointer

fun interface PointerInputEventHandler {
    fun invoke(scope: Any?, completion: kotlin.coroutines.Continuation<Any?>): Any?
}
