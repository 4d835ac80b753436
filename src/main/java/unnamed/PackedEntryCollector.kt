/*
 * Walks the metadata words of a packed hash table eight slots at a time and sends each occupied
 * slot's key, element, value or key and value pair to a yield scope. Each word packs one byte per
 * slot, lowest byte first, and a slot's data sits in the parallel arrays at group times eight plus
 * slot. The four variants share this walk and differ only in the arrays they read.
 */
package unnamed

/** Value of a metadata group (0x8080808080808080) in which every slot is empty or deleted. */
private const val EMPTY_GROUP = -0x7f7f7f7f7f7f7f80L

/**
 * Yields the contents of a packed table: map entries (variant 0), map keys (1),
 * set elements (2) or map values (3).
 */
class PrePackedLookup(
    private val source: Any?,
    private val variant: Int
) {

    /**
     * The variant picks the branch, and any value other than 0, 1 or 2 reads map values; a source
     * of the wrong view type fails the cast with a ClassCastException.
     */
    suspend operator fun invoke(scope: YieldScope) {
        when (variant) {
            0 -> {
                val holder = source as MapView
                val metadata = holder.map.metadata
                // The final metadata word is never walked; with a metadata size of 1 or 0,
                // lastGroup is negative and nothing is sent.
                val lastGroup = metadata.size - 2
                for (group in 0..lastGroup) {
                    var slots = metadata[group]
                    // Skips a whole group at once when all eight of its bytes mark empty or
                    // deleted slots, so no per-slot checks run for it.
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP) != EMPTY_GROUP) {
                        // the last group holds one slot fewer
                        val slotCount = 8 - (group - lastGroup).inv().ushr(31)
                        // With metadata of size 3, lastGroup is 1: group 0 gives (0 - 1).inv() = 0
                        // and so 8 slots, while group 1 gives 0.inv() ushr 31 = 1 and so 7 slots.
                        for (slot in 0 until slotCount) {
                            // A low byte below 0x80 has its high bit clear, which marks an
                            // occupied slot.
                            if ((slots and 0xFFL) < 0x80L) {
                                // For example, group 2, slot 3 maps to index 19.
                                val index = (group shl 3) + slot
                                val map = holder.map
                                scope.send(PairEntry(1, map.keys[index], map.values[index]))
                            }
                            // Brings the next slot's byte into the low position.
                            slots = slots shr 8
                        }
                        // Only the last group has fewer than eight slots, so this return ends the
                        // walk where the loop would end anyway.
                        if (slotCount != 8) return
                    }
                }
            }
            1 -> {
                val map = (source as MapView).map
                val keys = map.keys
                val metadata = map.metadata
                val lastGroup = metadata.size - 2
                for (group in 0..lastGroup) {
                    var slots = metadata[group]
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP) != EMPTY_GROUP) {
                        // the last group holds one slot fewer
                        val slotCount = 8 - (group - lastGroup).inv().ushr(31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xFFL) < 0x80L) {
                                scope.send(keys[(group shl 3) + slot])
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) return
                    }
                }
            }
            2 -> {
                val set = (source as SetView).set
                val elements = set.elements
                val metadata = set.metadata
                val lastGroup = metadata.size - 2
                for (group in 0..lastGroup) {
                    var slots = metadata[group]
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP) != EMPTY_GROUP) {
                        // the last group holds one slot fewer
                        val slotCount = 8 - (group - lastGroup).inv().ushr(31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xFFL) < 0x80L) {
                                scope.send(elements[(group shl 3) + slot])
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) return
                    }
                }
            }
            else -> {
                val map = (source as ValuesView).map
                val values = map.values
                val metadata = map.metadata
                val lastGroup = metadata.size - 2
                for (group in 0..lastGroup) {
                    var slots = metadata[group]
                    if (((slots.inv() shl 7) and slots and EMPTY_GROUP) != EMPTY_GROUP) {
                        // the last group holds one slot fewer
                        val slotCount = 8 - (group - lastGroup).inv().ushr(31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xFFL) < 0x80L) {
                                scope.send(values[(group shl 3) + slot])
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) return
                    }
                }
            }
        }
    }
}
