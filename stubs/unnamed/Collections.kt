/*
 * Stand-in for the renamed Kotlin standard-library helpers the app calls (lazy value, empty list,
 * list copies, blank test, int ranges); each hands on to the stdlib.
 */
package unnamed

class LazyValue(initializer: Action) {
    val value: Any? by lazy { initializer.invoke() }
}

object EmptyList : AbstractList<Any?>(), RandomAccess {
    override val size get() = 0

    override fun get(index: Int): Any? = throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")
}

object ListUtil {
    @JvmStatic
    fun toMutableList(collection: Collection<*>): MutableList<Any?> = collection.toMutableList()

    @JvmStatic
    fun toList(iterable: Iterable<*>): List<Any?> = iterable.toList()
}

object IterableUtil {
    @JvmStatic
    fun sizeOrDefault(iterable: Iterable<*>) = if (iterable is Collection<*>) iterable.size else 10
}

object StringUtil {
    @JvmStatic
    fun isBlank(text: CharSequence) = text.isBlank()
}

object RangeUtil {
    @JvmStatic
    fun until(from: Int, toExclusive: Int) = IntSpan(from, toExclusive)
}

class IntSpan(private val from: Int, private val toExclusive: Int) : Iterable<Int> {
    override fun iterator() = IntSpanIterator(from, toExclusive)
}

/** Iterates from..toExclusive-1; [hasNextValue] is kept current. */
class IntSpanIterator(private var next: Int, private val toExclusive: Int) : IntIterator() {
    @JvmField
    var hasNextValue = next < toExclusive

    override fun hasNext() = hasNextValue

    override fun nextInt(): Int {
        if (!hasNextValue) throw NoSuchElementException()
        hasNextValue = next + 1 < toExclusive
        return next++
    }
}
