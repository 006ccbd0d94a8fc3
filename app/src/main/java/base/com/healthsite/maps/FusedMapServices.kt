/*
 * Hands the device's last known position to a callback as a LatLng.
 */
package base.com.healthsite.maps

import com.google.android.gms.maps.model.LatLng

interface FusedMapServices {
    interface CallBack {
        fun lastKnownLocation(latLng: LatLng)
    }
    fun obtainLastLocation(callBack: CallBack)

}
