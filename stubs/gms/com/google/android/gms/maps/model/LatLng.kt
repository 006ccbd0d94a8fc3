// Stand-in for Google Maps' model classes (see ../GoogleMap.kt).
package com.google.android.gms.maps.model

/**
 * Keeps coordinates as given, unlike Google Maps' LatLng, which clamps latitude and wraps
 * longitude into range.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
