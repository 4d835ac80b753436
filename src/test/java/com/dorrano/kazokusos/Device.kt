package com.dorrano.kazokusos

import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.SystemClock
import android.telephony.TelephonyManager
import com.android.internal.telephony.ISms
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/** The phone around the app: its SMS service and its location fix. */
object Device {
    /**
     * Registers the SMS service that SmsManager.divideMessage asks; [failure] makes it throw.
     * TelephonyManager keeps the service it found last, so that handle is dropped.
     */
    fun smsService(failure: RuntimeException? = null) {
        ReflectionHelpers.setStaticField(TelephonyManager::class.java, "sISms", null)
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
            override fun getPreferredSmsSubscription(): Int = failure?.let { throw it } ?: 1

            override fun asBinder() = Binder()
        })
    }

    /** Enables GPS and network and gives both a fresh fix. */
    fun locationFix(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).setProviderEnabled(provider, true)
            shadowOf(manager).simulateLocation(Location(provider).apply {
                this.latitude = latitude
                this.longitude = longitude
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }
}
