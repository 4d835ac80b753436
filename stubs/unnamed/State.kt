/*
 * Stand-in for the toolkit runtime's small shared types: observable state, the function
 * interfaces the content blocks and callbacks implement, composition locals and the error
 * reporter.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArraySet

/** The read-only view of a state value. */
interface ChannelParam {
    val value: Any?
}

/**
 * Observable state. A write that changes the value (by equals) tells every registered observer,
 * which the toolkit host uses to schedule a recomposition. Safe from any thread.
 */
class MutableValue(initial: Any?) : ChannelParam {
    @Volatile
    private var current: Any? = initial

    override var value: Any?
        get() = current
        set(newValue) {
            if (current == newValue) return
            current = newValue
            observers.forEach { it.run() }
        }

    companion object {
        /** Called after every changing write. */
        @JvmField
        val observers: MutableSet<Runnable> = CopyOnWriteArraySet()
    }
}

fun interface Action {
    fun invoke(): Any?
}

fun interface Callback1 {
    fun invoke(value: Any?): Any?
}

/** A plain two-argument function: content and restart blocks (composer, changed), onSave. */
fun interface Callback2 : SuspendFunction2

/** Key of a composition local; an unset key reads as its default. */
class LocalKey(@JvmField val defaultFactory: () -> Any?, @JvmField val tag: Int)

object KeyDefaults {
    @JvmField
    val defaultFactory: () -> Any? = { null }
}

/** The composition locals that are current at a node. */
class LocalValues(@JvmField val values: Map<LocalKey, Any?>) {
    operator fun get(key: LocalKey): Any? = if (values.containsKey(key)) values[key] else key.defaultFactory()

    fun plus(key: LocalKey, value: Any?) = LocalValues(values + (key to value))

    companion object {
        @JvmField
        val EMPTY = LocalValues(emptyMap())
    }
}

fun readLocal(locals: LocalValues, key: LocalKey): Any? = locals[key]

/** Marks an owner of a result registry. */
interface ResultRegistryOwner

/** Reports a composition error by throwing, so an unbalanced group stack cannot go on. */
open class ErrorLogger {
    companion object {
        @JvmStatic
        fun reportError(message: String): Nothing = throw IllegalStateException(message)
    }
}
