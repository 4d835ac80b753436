/*
 * Stand-in for the toolkit's text-selection pieces that SingleSelectionLayout uses: the range
 * and its crossing state, the packed selection and its kind, the flow that resolves it, and the
 * tasks a layout queue runs.
 */
package unnamed

interface SelectionParams

interface TextPosition

interface LayoutEnvironment

data class SelectionRange(@JvmField val startOffset: Int, @JvmField val endOffset: Int)

enum class CrossingState { NOT_CROSSED, CROSSED, COLLAPSED }

enum class SelectionKind { Cursor, Selection }

/** A selection packed as start (high 32 bits) and end (low 32 bits). */
class Selection(@JvmField val packed: Long) {
    companion object {
        @JvmStatic
        fun isSame(value: Long, selection: Selection?): Boolean = selection != null && selection.packed == value

        /** An empty range: start equals end. */
        @JvmStatic
        fun isCursor(value: Long): Boolean = (value ushr 32).toInt() == value.toInt()
    }
}

interface FlowParam {
    fun release(selection: Selection?)

    fun resolve(position: TextPosition?, value: Long, option: Boolean, flag: Boolean, logger: ErrorLogger?, flag2: Boolean): Long

    fun setKind(kind: SelectionKind)
}

fun interface SelectionTask {
    fun run(environment: LayoutEnvironment)
}
