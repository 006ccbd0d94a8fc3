/*
 * Orders clinics nearest-first from currentLoc. compare parses each clinic's comma-separated
 * latitude,longitude position string, then compares the great-circle distances in meters that
 * distance returns.
 */
package base.com.healthsite.view.common

import base.com.healthsite.data.json.Clinic
import com.google.android.gms.maps.model.LatLng

class SortClinicLocation(val currentLoc: LatLng) : Comparator<Clinic> {

    override fun compare(clinic1: Clinic, clinic2: Clinic): Int {

        // Expects "lat,long" with latitude first; a string without a comma or with a non-numeric
        // part throws during sorting.
        val pos1 = clinic1.position.split(",")
        val clinic1pos = LatLng(pos1[0].toDouble(), pos1[1].toDouble())
        val pos2 = clinic2.position.split(",")
        val clinic2pos = LatLng(pos2[0].toDouble(), pos2[1].toDouble())

        val lat1 = clinic1pos.latitude
        val long1 = clinic1pos.longitude
        val lat2 = clinic2pos.latitude
        val long2 = clinic2pos.longitude

        val distanceToClinic1 = distance(currentLoc.latitude, currentLoc.longitude, lat1, long1)
        val distanceToClinic2 = distance(currentLoc.latitude, currentLoc.longitude, lat2, long2)

        // The difference in meters is truncated toward zero, so distances under a meter apart
        // compare equal, e.g. 1520.7 - 1520.2 gives 0.
        return (distanceToClinic1 - distanceToClinic2).toInt()
    }

    fun distance(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double): Double {
        val radius = 6378137   // approximate Earth radius, *in meters*
        // coordinates are given in degrees, the formula needs radians
        val fromLatRad = Math.toRadians(fromLat)
        val toLatRad = Math.toRadians(toLat)
        val deltaLat = Math.toRadians(toLat - fromLat)
        val deltaLon = Math.toRadians(toLon - fromLon)
        // Haversine central angle; e.g. two points one degree of latitude apart give about 0.01745
        // rad, which the radius turns into about 111,319 m.
        val angle = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(deltaLat / 2), 2.0) +
                        Math.cos(fromLatRad) * Math.cos(toLatRad) *
                        Math.pow(Math.sin(deltaLon / 2), 2.0)))
        return radius * angle
    }

}
