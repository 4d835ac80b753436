/*
 * Stand-in for the device's fused location service: a client whose getCurrentLocation asks
 * android.location.LocationManager for one fix and answers through a ListenerTask. High accuracy
 * (priority 100) uses GPS when it is enabled and fine location is granted, else the network
 * provider; with no provider the task completes with null. The token cancels the request and
 * leaves the task incomplete; an exception fails the task.
 */
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import unnamed.CancellationToken
import unnamed.ListenerTask
import unnamed.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}

class FusedLocationProviderClient(private val context: Context) {
    fun getCurrentLocation(priority: Int, token: CancellationToken?): Task {
        val task = ListenerTask()
        try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
            val provider = when {
                priority == 100 && fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ->
                    LocationManager.GPS_PROVIDER
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                else -> null
            }
            if (provider == null) {
                task.complete(null)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val signal = CancellationSignal()
                token?.onCanceled { signal.cancel() }
                manager.getCurrentLocation(provider, signal, context.mainExecutor) { task.complete(it) }
            } else {
                val listener = LocationListener { location: Location -> task.complete(location) }
                token?.onCanceled { manager.removeUpdates(listener) }
                @Suppress("DEPRECATION")
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            }
        } catch (e: Exception) {
            task.fail(e)
        }
        return task
    }
}
