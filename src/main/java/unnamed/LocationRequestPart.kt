/*
 * Two small pieces of the location request in one class, chosen by variant. Variant 5 is the
 * request's cancellation source: e holds the token handed to getCurrentLocation, and cancel
 * cancels it. Variant 12 is the task's failure listener: a failed lookup resumes the waiting
 * continuation with null, so the SOS goes out without a location.
 */
package unnamed

import kotlin.coroutines.resume

class LocationRequestPart(@JvmField val variant: Int, @JvmField val target: Any?) : OnFailureListener {
    /**
     * The cancellation token for variant 5, null for the others.
     */
    @JvmField
    val e: Any? = if (variant == 5) CancellationToken() else null

    constructor(variant: Int) : this(variant, null)

    fun cancel() {
        (e as CancellationToken).cancel()
    }

    override fun onFailure(exception: Exception) {
        if (variant == 12) {
            (target as SuspendedCall).resume(null)
        }
    }
}
