/*
 * Answers last-location requests by subclassing the fused location client and reading its
 * last-location task. That task reports back through the CallBack, with a (-1, -1) fallback
 * whenever no real fix arrives.
 */
package base.com.healthsite.maps

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng

/**
 * Location permission must already be granted before obtainLastLocation runs, because the lint
 * check is suppressed here rather than enforced.
 */
class FusedMapServicesImpl(val context: Context) : FusedLocationProviderClient(context),
    FusedMapServices {


    // Reports (-1, -1) whenever no location is available
    @SuppressLint("MissingPermission")
    override fun obtainLastLocation(callBack: FusedMapServices.CallBack) {
        // Each read of lastLocation starts a separate request, so the three listeners share one.
        val lastLocation = lastLocation
        // Success can still carry a null Location, so each coordinate falls back on its own.
        lastLocation.addOnSuccessListener { location: Location? ->
            callBack.lastKnownLocation(
                LatLng(
                    location?.latitude ?: -1.0,
                    location?.longitude ?: -1.0
                )
            )
        }
        // Failure and cancellation report the same fallback as an empty result, so callers cannot
        // tell these cases apart.
        lastLocation.addOnFailureListener{
            callBack.lastKnownLocation(LatLng(-1.0,-1.0))
        }
        lastLocation.addOnCanceledListener{
            callBack.lastKnownLocation(LatLng(-1.0,-1.0))
        }
    }
}
