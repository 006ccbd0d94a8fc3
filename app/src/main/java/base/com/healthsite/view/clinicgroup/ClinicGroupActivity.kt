/*
 * Shows clinics as a list and as markers on a Google map, and lets the user pick one or open news
 * posts. The activity is the view half of a presenter pair. onCreate registers itself with the
 * injected presenter, and the map is loaded only once fine location is granted. onMapReady then
 * starts the presenter, which answers through the View methods. showClinicItems builds the list,
 * places markers, centres the camera and underlines the active sort label. Row clicks, sort labels
 * and the bell icon all call back into the presenter.
 */
package base.com.healthsite.view.clinicgroup

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import base.com.healthsite.R
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.view.clinic.ClinicActivity
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.newspost.NewsPostActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import java.text.DecimalFormat
import org.koin.android.ext.android.inject

class ClinicGroupActivity : BaseActivity(), OnMapReadyCallback, ClinicGroupContract.View {
    override val presenter by inject<ClinicGroupContract.Presenter>()
    /**
     * Request code for the location prompt, matched again in onRequestPermissionsResult.
     */
    private val MY_PERMISSIONS_REQUEST_GET_LOCATION = 100
    var googleMap: GoogleMap? = null
    /**
     * These getters run findViewById on every access, so they only resolve after setContentView in
     * onCreate.
     */
    private val clinics_list get() = findViewById<RecyclerView>(R.id.clinics_list)
    private val by_name get() = findViewById<TextView>(R.id.by_name)
    private val by_distance get() = findViewById<TextView>(R.id.by_distance)

    /**
     * Binds one row per clinic; latLng is the reference point every row's distance is measured
     * from, and presenter receives the row's select click.
     */
    class ClinicGroupAdapter(private val clinicItems: List<Clinic>, val latLng: LatLng, val presenter: ClinicGroupContract.Presenter) : RecyclerView.Adapter<ClinicGroupAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val clinic_title = itemView.findViewById<TextView>(R.id.clinic_title)
            val clinic_address = itemView.findViewById<TextView>(R.id.clinic_address)
            val clinic_phone = itemView.findViewById<TextView>(R.id.clinic_phone)
            val distance_text = itemView.findViewById<TextView>(R.id.distance_text)
            val select_button = itemView.findViewById<Button>(R.id.select_button)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.clinic_group_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val clinic = clinicItems.get(position)
            // Expects "latitude,longitude", e.g. "51.5,-0.12" gives ["51.5", "-0.12"], with index
            // 0 used as latitude.
            val lat_long = clinic.position.split(",")
            holder.clinic_title.setText(clinic.visible_name)
            holder.clinic_address.setText(clinic.address)
            // Up to two decimals with trailing zeros dropped: 3.456 shows as "3.46 Kms" and 2.0 as
            // "2 Kms".
            val df = DecimalFormat("#.##")
            // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" from the clinic
            // data.
            holder.distance_text.setTextColor(Color.parseColor(clinic.primary_colour))
            holder.distance_text.setText(df.format(distance(latLng.latitude, latLng.longitude, lat_long[0].toDouble(), lat_long[1].toDouble())).toString() + " Kms")
            holder.clinic_phone.setText(clinic.phone_number)
            holder.clinic_phone.setOnClickListener {
            }
            // mutate gives this button its own drawable state, so the tint does not spread to
            // other views sharing the same background resource.
            val wrapDrawable = DrawableCompat.wrap(holder.select_button.background).mutate()
            DrawableCompat.setTint(wrapDrawable, Color.parseColor(clinic.primary_colour))
            holder.select_button.background = wrapDrawable
            holder.select_button.setTextColor(Color.parseColor(clinic.button_text_colour))
            holder.select_button.setOnClickListener {
                presenter.onClinicClick(clinic)
            }
        }

        override fun getItemCount(): Int = clinicItems.size

        // Great-circle distance in kilometres
        private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // Spherical law of cosines: the cosine of the central angle, later turned back into an
            // angle by acos.
            val theta = lon1 - lon2
            var dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))
            // Rounding can push the cosine just past 1 for a clinic at the location itself.
            dist = Math.acos(Math.min(dist, 1.0))
            dist = rad2deg(dist)
            // Degrees of arc to statute miles, at 60 nautical miles per degree and 1.1515 miles
            // each. For example, 1 degree gives 69.09 miles.
            dist = dist * 60 * 1.1515
            // Miles to kilometres, so the 1 degree example becomes about 111.2 km.
            dist = dist * 1.61
            return dist
        }

        private fun deg2rad(deg: Double): Double {
            return deg * Math.PI / 180.0
        }

        private fun rad2deg(rad: Double): Double {
            return rad * 180.0 / Math.PI
        }

    }

    override fun showProgress(show: Boolean) {

    }

    /**
     * A new adapter is set on each call, so the list always reflects the order of items as given.
     */
    override fun showClinicItems(items: List<Clinic>, latLng: LatLng) {

        clinics_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        clinics_list.adapter = ClinicGroupAdapter(items, latLng, presenter)
        Log.d("Clinic Group", "Last location=" + latLng.latitude + " " + latLng.longitude)
        for (clinic in items) {
            val lat_long = clinic.position.split(",")
            Log.d("Clinic Group", "lat=" + lat_long[0] + " long=" + lat_long[1] + " clinic name=" + clinic.visible_name)
            val latlng = LatLng(lat_long[0].toDouble(), lat_long[1].toDouble())
            Log.d("Clinic Grooup", "Lat long position=" + latlng.latitude + " " + latlng.longitude)
            val options = MarkerOptions().position(latlng).title(clinic.visible_name)
            Log.d("Clinic Group", "Marker options=" + options.position.latitude + " " + options.position.longitude)
            // Marker calls are null-safe, so without a map the list still fills and only the
            // markers and camera steps are skipped.
            if (googleMap == null) {
                Log.d("Clinic Group", "Google map is null")
            }
            googleMap?.addMarker(options)
        }
        // Limits the user to zoom levels 9 to 18 on this map.
        googleMap?.setMinZoomPreference(9.0f)
        googleMap?.setMaxZoomPreference(18.0f)

        // Centres on the supplied location, the same point row distances use, rather than on any
        // clinic.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        // Both labels are reset to plain text first, so a later call after switching sort leaves
        // only the new choice underlined.
        by_name.setText(R.string.name)
        by_distance.setText(R.string.distance)

        // NONE falls to the distance label as well, just like GEOGRAPHICAL.
        val selectionTextView = when (presenter.selectionType) {
            ClinicGroupContract.SelectionType.ALPHABETICAL -> by_name
            else -> by_distance
        }


        val selectionText = when (presenter.selectionType) {
            ClinicGroupContract.SelectionType.ALPHABETICAL -> getString(R.string.name)
            else -> getString(R.string.distance)
        }

        val spanString = SpannableString(selectionText)
        // The underline spans the whole label, from 0 to its length.
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
        selectionTextView.text = spanString

        // The listeners only report the choice; sorting and redisplay are left to the presenter.
        by_distance.setOnClickListener {
            presenter.showGeographical()
        }


        by_name.setOnClickListener {
            presenter.showAlphabetical()
        }

    }

    /**
     * Reached from onMapReady, so the presenter starts only after a map exists.
     */
    override fun initialize() {
        presenter.initialize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_group)
        // Must precede the map callback, because onMapReady starts the presenter, which talks back
        // through this view.
        presenter.view = this

        // When not granted, the map is loaded later from onRequestPermissionsResult after the user
        // accepts.
        val permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            mapFragment!!.getMapAsync(this)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Denied before: onResume asks only while no rationale is due, so the screen asks once here.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_GET_LOCATION)
        }


        // Replaces the default title with a custom toolbar layout holding a title text and a bell
        // icon.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
            supportActionBar!!.setCustomView(R.layout.custom_tool_bar_1)
            supportActionBar?.let {
                val titleTextView = supportActionBar?.customView?.findViewById<TextView>(R.id.title_text)
                titleTextView?.let {
                    titleTextView.text = "Choose your Clinic"
                }
            }


            supportActionBar?.let {
                // The bell asks the presenter for news, and showNewsSuccess then opens the posts
                // screen.
                val showNewsImageView = supportActionBar?.customView?.findViewById<ImageView>(R.id.notification_bell_icon)
                showNewsImageView?.let {
                    showNewsImageView.setOnClickListener {
                        presenter.getNewsForClinic()
                    }
                }
            }
        }

    }

    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        initialize()
    }

    /**
     * Runs after onCreate and on every return to the screen. It asks for location while it is not
     * granted and no rationale is due, which includes the very first launch.
     */
    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When the rationale flag is true, no request is made here; onCreate has asked once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_GET_LOCATION)
            }
        }
    }


    /**
     * Only the location request code is handled; other codes fall through the when untouched.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_GET_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
                    mapFragment!!.getMapAsync(this)
                } else {
                    // Both cancelling and pressing ok close the activity, so the screen is never
                    // left running without the permission.
                    AlertDialog.Builder(this)
                            .setTitle("No permissions")
                            .setMessage("App Cannot function without location permission")
                            .setOnCancelListener {
                                finish()
                            }
                            .setNegativeButton("ok") { _, _ -> finish() }
                            .show()
                }
                return
            }
        }
    }

    override fun showError(error: Throwable) {

    }

    /**
     * Passes the heading to ClinicActivity under the HEADING key.
     */
    override fun launchClinicActivity(heading: String) {
        val intent = Intent(this, ClinicActivity::class.java)
        val bundle = Bundle()
        bundle.putString(HEADING, heading)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Opens the posts screen with the fixed heading "Posts".
     */
    override fun showNewsSuccess() {
        val intent = Intent(this, NewsPostActivity::class.java)
        val bundle = Bundle()
        bundle.putString(HEADING,"Posts")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun showNewsError() {

    }

}
