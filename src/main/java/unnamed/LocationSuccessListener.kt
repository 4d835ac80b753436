/*
 * The location task's success listener (variant 10): it hands the result to its target action,
 * a LocationRequestAction that resumes the waiting continuation.
 */
package unnamed

class LocationSuccessListener(@JvmField val variant: Int, @JvmField val target: Any?) : OnSuccessListener {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (target as (Any?) -> Unit)(result)
    }
}
