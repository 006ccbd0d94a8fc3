/*
 * Shows a clinic's home screen: it tints an oval with the active clinic's primary colour, loads
 * the clinic logo, and pages through groups of card items in a ViewPager with a radio-group page
 * indicator. onCreate attaches the activity to the injected presenter before calling
 * presenter.initialize(), then styles the screen. After that the presenter drives the screen
 * through the ClinicContract.View callbacks, which build the pager, toggle the progress overlay,
 * or start other screens with a heading in a Bundle. Each resume re-checks fine-location
 * permission, and a denial reported back shows a dialog that finishes the activity.
 */
package base.com.healthsite.view.clinic

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.view.clinicinfo.ClinicInfoActivity
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.contactinfo.ContactInfoActivity
import base.com.healthsite.view.education.EducationActivity
import base.com.healthsite.view.newspost.NewsPostActivity
import base.com.healthsite.view.webview.WebActivity

import com.squareup.picasso.Picasso

import org.koin.android.ext.android.inject

class ClinicActivity : BaseActivity(),ClinicContract.View {

    /**
     * Request code that links requestPermissions in onResume to its branch in
     * onRequestPermissionsResult, so the two uses must stay equal.
     */
    private val MY_PERMISSIONS_REQUEST_GET_LOCATION: Int = 100
    override val presenter: ClinicContract.Presenter by inject()
    val healthsitePreference by inject<HealthsitePreference>()

    /**
     * Builds one page per inner list. For example, three inner lists give getCount 3, and page 1
     * shows the cards in displayItems[1].
     */
    private inner class ClinicPagerAdapter(fm: FragmentManager,val displayItems :ArrayList<ArrayList<ClinicContract.ClinicCardItem>>) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            // Every page fragment receives the same presenter and preference, so card clicks on
            // any page reach this activity's presenter.
            return ClinicFragment.initialiseFragment(presenter, displayItems[position],healthsitePreference)
        }

        override fun getCount(): Int {
            return displayItems.size
        }

    }

    override fun showNewsSuccess() {
        var intent = Intent(this, NewsPostActivity::class.java)
        var bundle = Bundle()
        // The heading passed to the news screen is always the fixed text "Clinic", whatever card
        // led here.
        bundle.putString(BaseActivity.HEADING,"Clinic")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun showNewsError() {
        Log.d("ClinicActivity","Error")
    }
    /**
     * The throwable is not inspected, so every failure shows the same generic message, and OK only
     * dismisses the dialog.
     */
    override fun showError(error: Throwable) {
        val builder = AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Unable to get data from server")
        builder.setNeutralButton("OK"){_,_->

        }
        builder.show()    }

    override fun showProgress(show: Boolean) {
        // GONE rather than INVISIBLE, so the overlay takes no layout space while hidden.
        val progressLayout = findViewById<RelativeLayout>(R.id.progress_layout)
        progressLayout.visibility = if(show) View.VISIBLE else View.GONE
    }



    override fun showActivity(activity: String,clinicCardHeading: ClinicContract.ClinicCardHeading) {
        // CLINIC_INFO, EDUCATION_CENTER and CONTACT_INFO each open their own screen; the activity
        // string becomes that screen's heading.
        var activityClass = when(clinicCardHeading) {
            ClinicContract.ClinicCardHeading.CLINIC_INFO -> ClinicInfoActivity::class.java
            ClinicContract.ClinicCardHeading.EDUCATION_CENTER -> EducationActivity::class.java
            ClinicContract.ClinicCardHeading.CONTACT_INFO -> ContactInfoActivity::class.java
            else -> null
        }
        var intent = Intent(this,activityClass)
        val bundle = Bundle()
        bundle.putString(BaseActivity.HEADING,activity)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun showWebView(title: String, url: String) {
        // Sends the title, the address and an IS_HTML flag of false to WebActivity in one Bundle.
        var intent = Intent(this, WebActivity::class.java)
        val bundle = Bundle()
        bundle.putString(BaseActivity.HEADING,title)
        bundle.putString(WebActivity.WEB_URL,url)
        bundle.putBoolean(WebActivity.IS_HTML,false)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so permission revoked while the app was away is requested
        // again on return. When a rationale should be shown, no request is made and nothing else
        // happens.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)){
                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSIONS_REQUEST_GET_LOCATION)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The layout must be set before both initialize calls, because initialize() below looks up
        // views from it.
        setContentView(R.layout.activity_clinic)
        // The view is attached before presenter.initialize() so the presenter can call back into
        // this activity.
        presenter.view = this
        presenter.initialize()
        initialize()
    }

    override fun displayCardItems(displayItems: ArrayList<ArrayList<ClinicContract.ClinicCardItem>>) {
        val adapter = ClinicPagerAdapter(supportFragmentManager,displayItems)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        // The indicator only appears when there is more than one page. With a single inner list
        // the radio group is hidden and no page listener is set.
        if(displayItems.size > 1) {
            val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
            radioGroup.visibility = View.VISIBLE
            findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Relies on the radio group's children being in page order, so the child at the
                // selected page index is the one checked.
                override fun onPageSelected(position: Int) {
                    val radioButton = findViewById<RadioGroup>(R.id.radioGroup).getChildAt(position)
                    findViewById<RadioGroup>(R.id.radioGroup).check(radioButton.id)
                }

            })
            // Checks the first button because the pager starts on page 0 and no page-selected
            // event fires for it.
            val firstRadioButton = findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0)
            findViewById<RadioGroup>(R.id.radioGroup).check(firstRadioButton.id)
        } else {
            val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
            radioGroup.visibility = View.GONE
        }
    }

    override fun initialize() {
        val colorString = healthsitePreference.activeClinic.primary_colour
        val homeOvalImage = findViewById<ImageView>(R.id.home_oval_image)
        // mutate() stops the tint from reaching other views that share the same drawable resource
        // state.
        val wrappedDrawable = DrawableCompat.wrap(homeOvalImage.drawable).mutate()
        // primary_colour must be in a form Color.parseColor accepts, such as "#1E88E5".
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(colorString))
        homeOvalImage.setImageDrawable(wrappedDrawable)

        // density is 1.5 on hdpi and 2.0 on xhdpi screens, so both get the 80 px top margin, while
        // 3.0 screens keep the layout's own margins. Reassigning layoutParams makes the view lay
        // out again.
        val scale = resources.displayMetrics.density
        val marginParam: RelativeLayout.LayoutParams = findViewById<RelativeLayout>(R.id.center_image_layout).layoutParams as RelativeLayout.LayoutParams

        if(scale<=2) {
                marginParam.setMargins(0,80,0,0)
            findViewById<RelativeLayout>(R.id.center_image_layout).layoutParams = marginParam
        }
        val url = healthsitePreference.activeClinic.logo
        // The logo is optional, and nothing is loaded into content_image when it is null.
        if (url != null) {
            Picasso.get().load(url).into(findViewById<ImageView>(R.id.content_image))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                // The up arrow enabled in onCreate closes this screen, and the item is still
                // passed on to super.
                android.R.id.home -> finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_GET_LOCATION -> {
                // An empty result array means the request was interrupted, and it is treated as a
                // denial. Cancelling the dialog and pressing its button both finish the activity.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    AlertDialog.Builder(this)
                            .setTitle("No permissions")
                            .setMessage("App Cannot function without location permission")
                            .setOnCancelListener { finish() }
                            .setNegativeButton("ok"){ _,_ -> finish()}.show()
                }
                return
            }
            else -> {}
        }
    }
}
