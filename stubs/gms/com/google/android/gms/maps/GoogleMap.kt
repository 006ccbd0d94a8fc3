// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs a renderer and
// the Play services app and is served only for androidx: a map that draws nothing and keeps what it
// is given, with only the members that the app calls.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    val markers = mutableListOf<MarkerOptions>()
    var minZoom: Float? = null
        private set
    var maxZoom: Float? = null
        private set
    var cameraTarget: LatLng? = null
        private set

    fun addMarker(options: MarkerOptions) {
        markers.add(options)
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
    }

    fun setMaxZoomPreference(zoom: Float) {
        maxZoom = zoom
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
    }
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}

class CameraUpdate(val target: LatLng)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}
