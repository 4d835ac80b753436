/*
 * Feeds PrePackedLookup a map or set view with a variant number and collects what it sends into an
 * unlimited channel. The channel is closed before reading so that toList can finish. Tables are
 * built from a metadata word array plus slot arrays filled only at chosen indexes. The cases
 * expect keys, values, key-value entries and set elements, and also entries in a group that
 * follows an empty one.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PackedEntryCollectorTest {
    private fun collect(source: Any, variant: Int): List<Any?> = runBlocking {
        val channel = Channel<Any?>(Channel.UNLIMITED)
        PrePackedLookup(source, variant)(channel)
        channel.close()
        channel.toList()
    }

    /**
     * Builds a null-filled array of size entries (7 by default) with the given index-value pairs
     * written in. A slot counts as used only through the metadata, not through these arrays.
     */
    private fun slots(vararg used: Pair<Int, Any>, size: Int = 7) =
        arrayOfNulls<Any?>(size).also { array -> used.forEach { array[it.first] = it.second } }

    @Test
    fun sendsOccupiedSlotsOfEachView() {
        // slot bytes 01 80 02 80 80 80 80: slots 0 and 2 are used
        val metadata = longArrayOf(-0x7F7F7F7F7FFD7FFFL, 0L)
        val map = PackedMap(metadata, slots(0 to "a", 2 to "c"), slots(0 to 1, 2 to 3))
        assertEquals(listOf("a", "c"), collect(MapView(map), 1))
        assertEquals(listOf(1, 3), collect(ValuesView(map), 3))
        assertEquals(listOf(PairEntry(1, "a", 1), PairEntry(1, "c", 3)), collect(MapView(map), 0))
        assertEquals(listOf("x", "z"), collect(SetView(PackedSet(metadata, slots(0 to "x", 2 to "z"))), 2))
    }

    @Test
    fun skipsEmptyGroupAndIndexesLaterGroups() {
        // group 0 all empty, group 1 uses its slot 0 (index 8) and slot 6 (index 14)
        val metadata = longArrayOf(-0x7F7F7F7F7F7F7F80L, -0x7FFF7F7F7F7F7FFFL, 0L)
        val map = PackedMap(metadata, slots(8 to "k8", 14 to "k14", size = 15), slots(size = 15))
        assertEquals(listOf("k8", "k14"), collect(MapView(map), 1))
    }
}
