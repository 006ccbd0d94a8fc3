/*
 * Shows the active clinic's hours, phone number and address, tints the call and directions buttons
 * with its colours, and pins its position on a map. onCreate runs BaseActivity's toolbar setup
 * first, then inflates the layout, and only then calls setUpBasicItems. That method looks up views
 * and the map fragment by id, so it needs the layout in place. The map fragment calls onMapReady
 * back later, and that method reads the clinic position from prefs again. Every value comes from
 * prefs.activeClinic at the moment it is read.
 */
package base.com.healthsite.view.contactinfo

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.Button
import android.widget.TextView
import base.com.healthsite.R
import base.com.healthsite.view.afterhours.AfterHoursActivity
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.webview.WebActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class ContactInfoActivity : BaseActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_info)
        setUpBasicItems()
    }

    private fun setUpBasicItems() {
        val hours = findViewById<TextView>(R.id.hours_text)
        hours.text = prefs.activeClinic.opening_hours
        val phone = findViewById<TextView>(R.id.phone_text)
        phone.text = prefs.activeClinic.phone_number
        findViewById<TextView>(R.id.after_hours_text).setTextColor(Color.parseColor(prefs.activeClinic.primary_colour))

        findViewById<TextView>(R.id.after_hours_text).setOnClickListener {
            val afterHrsIntent = Intent(this, AfterHoursActivity::class.java)
            val bundle = Bundle()
            // BaseActivity shows this HEADING extra as the toolbar title of the opened screen.
            bundle.putString(HEADING, "After Hours")
            bundle.putString(WebActivity.WEB_URL, prefs.activeClinic.after_hours_details)
            bundle.putBoolean(WebActivity.IS_HTML, true)
            afterHrsIntent.putExtras(bundle)
            startActivity(afterHrsIntent)
        }

        val address = findViewById<TextView>(R.id.address_text)
        address.text = prefs.activeClinic.address

        var callButton = findViewById<Button>(R.id.call_clinic_button)
        // mutate gives this button its own drawable state, so the tint is not shared with other
        // views that use the same background resource.
        val callDrawable = DrawableCompat.wrap(callButton.background).mutate()
        DrawableCompat.setTint(callDrawable, Color.parseColor(prefs.activeClinic.primary_colour))
        callButton.background = callDrawable
        callButton.setTextColor(Color.parseColor(prefs.activeClinic.button_text_colour))

        findViewById<Button>(R.id.call_clinic_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
            intent.data = Uri.parse("tel:${prefs.activeClinic.phone_number}")
            startActivity(intent)
        }

        // Latitude and longitude stay as strings and go into the navigation URI unchanged.
        val position = prefs.activeClinic.position.split(",")
        val lat = position[0]
        val long = position[1]

        var directionsButton = findViewById<Button>(R.id.get_directions_button)
        val directionsDrawable = DrawableCompat.wrap(directionsButton.background).mutate()
        DrawableCompat.setTint(directionsDrawable, Color.parseColor(prefs.activeClinic.primary_colour))
        directionsButton.background = directionsDrawable
        directionsButton.setTextColor(Color.parseColor(prefs.activeClinic.primary_colour))

        findViewById<Button>(R.id.get_directions_button).setOnClickListener {
            val mapIntentUri = Uri.parse("google.navigation:q=" + lat + "," + long)
            val mapIntent = Intent(Intent.ACTION_VIEW, mapIntentUri)
            // Limits the intent to the Google Maps app; if that app is not installed,
            // startActivity throws ActivityNotFoundException.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }


        // The map fragment must be in activity_contact_info; getMapAsync later calls onMapReady on
        // this activity.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

    }

    override fun onMapReady(googleMap: GoogleMap?) {
        val position = prefs.activeClinic.position.split(",")
        val marker = LatLng(position[0].toDouble(), position[1].toDouble())
        googleMap?.addMarker(MarkerOptions().position(marker).title(prefs.activeClinic.visible_name))
        // moveCamera below keeps the current zoom, which these bounds hold between 13 and 19.
        googleMap?.setMinZoomPreference(13f)
        googleMap?.setMaxZoomPreference(19f)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(marker))
    }

}
