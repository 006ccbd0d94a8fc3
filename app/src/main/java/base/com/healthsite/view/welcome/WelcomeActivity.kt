/*
 * Runs a four-page onboarding pager and then hands off to clinic selection. setupLayouts connects
 * a fragment adapter to the pager. It adds a page listener that moves the radio-button indicator
 * and swaps the two bottom bars, and sets up buttons that advance or skip. The skip button and the
 * final bottom bar both end in goToHomeScreen. That method records in the injected preference that
 * the welcome was shown, then closes this screen. Views are looked up again on every access, so
 * they can only be used after setContentView.
 */
package base.com.healthsite.view.welcome

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.view.clinicgroup.ClinicGroupActivity
import base.com.healthsite.view.common.BaseActivity

import org.koin.android.ext.android.inject

/**
 * Page count returned by the adapter. Each page indexes the radio group by its position, so the
 * layout's radio group needs at least this many children.
 */
private const val NUM_PAGES = 4

class WelcomeActivity : AppCompatActivity() {


    /**
     * Koin resolves this lazily on first use. It is read for clinic colours and written when
     * onboarding ends.
     */
    val healthsitePreference by inject<HealthsitePreference>()
    /**
     * Each view getter calls findViewById on every access instead of caching the result.
     */
    private val viewPager get() = findViewById<ViewPager>(R.id.viewPager)
    private val radioGroup get() = findViewById<RadioGroup>(R.id.radioGroup)
    private val main_bottom_layout get() = findViewById<View>(R.id.main_bottom_layout)
    private val bottom_final_layout get() = findViewById<View>(R.id.bottom_final_layout)
    private val get_started get() = findViewById<TextView>(R.id.get_started)
    private val skip_button get() = findViewById<View>(R.id.skip_button)
    private val right_button get() = findViewById<View>(R.id.right_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title feature must be requested before setContentView, which Android enforces by
        // throwing. The fullscreen flags then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_welcome)

        setupLayouts()
    }

    private fun setupLayouts() {
        // Instantiate a ViewPager and a PagerAdapter.
        val pagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter

        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Positions 0 to 2 show the main bar with skip and next, and position 3 or above shows
            // the final bar. The indicator follows by checking the radio child at the same index.
            // The final bar's colours and its click handler are set in the branch for the earlier
            // pages.
            override fun onPageSelected(position: Int) {
                radioGroup.check(radioGroup.getChildAt(position).id)
                if (position >= 3) {
                    bottom_final_layout.visibility = View.VISIBLE
                    main_bottom_layout.visibility = View.GONE
                } else {

                    bottom_final_layout.visibility = View.GONE
                    main_bottom_layout.visibility = View.VISIBLE

                    // Clinic colours are strings passed to Color.parseColor, which throws on a
                    // malformed value. A null clinic or a null colour leaves the layout's default
                    // styling.
                    healthsitePreference.activeClinic?.primary_colour?.let {
                        bottom_final_layout?.setBackgroundColor(Color.parseColor(it))
                    }

                    healthsitePreference.activeClinic?.button_text_colour?.let {
                        get_started?.setTextColor(Color.parseColor(it))
                    }

                    bottom_final_layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            goToHomeScreen()
                        }
                    })
                }
            }
        })

        skip_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToHomeScreen()
            }
        })

        // Marks the first indicator as the starting page.
        radioGroup.check(radioGroup.getChildAt(0).id)

        right_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Advances one page with animation. On the last page the index does not change, so
                // the button has no effect there.
                viewPager.setCurrentItem(getNextPossibleItemIndex(1), true)
            }
        })

    }

    /**
     * Passes the heading text to ClinicGroupActivity through the BaseActivity.HEADING extra and
     * sets isWelcomeShown. It then calls finish, so pressing back does not return to onboarding.
     */
    fun goToHomeScreen() {
        val intent = Intent(this, ClinicGroupActivity::class.java)
        val bundle = Bundle()
        bundle.putString(BaseActivity.HEADING, "Choose your clinic")
        intent.putExtras(bundle)
        startActivity(intent)
        healthsitePreference.isWelcomeShown = true
        finish()
    }

    /**
     * A simple pager adapter that represents [NUM_PAGES] [WelcomeFragment] objects, in
     * sequence.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = NUM_PAGES

        /**
         * Positions 0 to 2 map to fixed pages, and any other position gives the contact page. Only
         * the first page passes isReplaceColor as false, so its icon keeps its own colours.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment?
            when (position) {
                0 -> fragment = WelcomeFragment.initialiseFragment(
                    R.drawable.icon_spash,
                    "WELCOME TO THE APP",
                    "", false
                )
                1 -> fragment = WelcomeFragment.initialiseFragment(
                    R.drawable.onboarding_online_booking,
                    "ONLINE BOOKING",
                    "Book your next appointment in a few simple steps! You can add your family to one account",
                    isReplaceColor = true
                )
                2 -> fragment = WelcomeFragment.initialiseFragment(
                    R.drawable.onboarding_check_in,
                    "CHECK-IN FROM YOUR PHONE",
                    "When you arrive at the clinic for your appointment, simply open up your App, follow the prompts and take a seat! No waiting in queues.",
                    isReplaceColor = true
                )
                else -> fragment = WelcomeFragment.initialiseFragment(
                    R.drawable.onboarding_contact,
                    "CONTACT US",
                    "Contacting our clinic has never been easier. We're only one click away. Open up your contact details and click to call, or get directions from your phone.",
                    isReplaceColor = true
                )
            }

            return fragment
        }
    }

    /**
     * Keeps the move inside the adapter's range. With 4 pages and a shift of 1, current item 1
     * gives 2, while current item 3 gives 4, which is >= 4, so it returns 3. With no adapter the
     * total is 0, and the current item is returned for any non-negative shift.
     */
    private fun getNextPossibleItemIndex(shift: Int): Int {
        val currentItem = viewPager.currentItem
        val totalItems = viewPager.adapter?.count ?: 0
        return if (currentItem + shift >= totalItems) {
            currentItem
        } else {
            currentItem + shift
        }
    }

}
