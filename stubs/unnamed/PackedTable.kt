/*
 * Stand-in for the toolkit's packed hash map and set, as PrePackedLookup walks them: one
 * metadata byte per slot, low byte first (below 0x80 used, 0x80 empty, 0xFE deleted), and the
 * slots' data in parallel arrays; plus the views over them and the entry they yield.
 */
package unnamed

typealias YieldScope = kotlinx.coroutines.channels.SendChannel<Any?>

class PackedMap(@JvmField val metadata: LongArray, @JvmField val keys: Array<Any?>, @JvmField val values: Array<Any?>)

class PackedSet(@JvmField val metadata: LongArray, @JvmField val elements: Array<Any?>)

class MapView(@JvmField val map: PackedMap)

class ValuesView(@JvmField val map: PackedMap)

class SetView(@JvmField val set: PackedSet)

data class PairEntry(val tag: Int, override val key: Any?, override val value: Any?) : Map.Entry<Any?, Any?>
