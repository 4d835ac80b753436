/*
 * A one-argument action around a target, chosen by variant. Variant 1 is the wait's cancellation
 * handler: it cancels the location request held by a LocationRequestPart. Variant 2 resumes the
 * waiting SuspendedCall with the location it is called with.
 */
package unnamed

import android.location.Location
import kotlin.coroutines.resume

class LocationRequestAction(@JvmField val variant: Int, @JvmField val target: Any?) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (variant) {
            1 -> (target as LocationRequestPart).cancel()
            else -> (target as SuspendedCall).resume(value as Location?)
        }
    }
}
