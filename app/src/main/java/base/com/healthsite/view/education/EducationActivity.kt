/*
 * Shows an education screen with two entries, a TV one and a library one. It tints their icons and
 * buttons with the active clinic's primary colour and tightens their top margins on lower-density
 * screens. Each button opens WebActivity with a link from the active clinic and a fixed heading.
 */
package base.com.healthsite.view.education

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import base.com.healthsite.R
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.webview.WebActivity

class EducationActivity : BaseActivity() {

    /***
     * Handler for onCreate lifecycle method
     * @param savedInstanceState: state saved prior to the activity's closure
     ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_education)

        val clinicSettings = prefs.activeClinic
        val clinicColour = clinicSettings.primary_colour

        val healthTvIcon = findViewById<ImageView>(R.id.healthy_tv_image)
        healthTvIcon.apply {
            // The drawable is wrapped and mutated so the tint changes only this view's copy and
            // not other views that share the same drawable resource; Color.parseColor throws if
            // the clinic colour string cannot be parsed.
            val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(clinicColour))
            setImageDrawable(wrappedDrawable)
        }

        val healthLibraryIcon = findViewById<ImageView>(R.id.healthy_library_image)
        healthLibraryIcon.apply {
            val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(clinicColour))
            setImageDrawable(wrappedDrawable)
        }

        val healthTvButton = findViewById<Button>(R.id.healthy_tv_button)
        healthTvButton.apply {
            // Buttons tint their background drawable, not an image, and also take the same colour
            // for their text.
            val wrappedDrawable = DrawableCompat.wrap(background).mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(clinicColour))
            background = wrappedDrawable
            setTextColor(Color.parseColor(clinicColour))
        }

        val healthLibraryButton = findViewById<Button>(R.id.healthy_library_button)
        healthLibraryButton.apply {
            val wrappedDrawable = DrawableCompat.wrap(background).mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(clinicColour))
            background = wrappedDrawable
            setTextColor(Color.parseColor(clinicColour))
        }

        healthTvButton.setOnClickListener {
            // The clinic is read again at click time, so the link comes from whichever clinic is
            // active when the button is pressed, not the one read at creation.
            launchActivity(prefs.activeClinic.health_tv, "Health TV")
        }

        healthLibraryButton.setOnClickListener {
            launchActivity(prefs.activeClinic.health_library, "Health Library")
        }

        // Density is the pixel-per-dp scale, for example 1.5 or 2.0, so the branch below runs for
        // screens up to that scale and skips denser ones such as 3.0.
        val mDensity = resources.displayMetrics.density

        /* adjusting the margins */
        val tvButtonLayout = healthTvButton.layoutParams as RelativeLayout.LayoutParams
        val libraryButtonLayout = healthLibraryButton.layoutParams as RelativeLayout.LayoutParams
        val libraryTextLayoutParams =
            (findViewById<TextView>(R.id.healthy_library_text_content)).layoutParams as RelativeLayout.LayoutParams
        val tvTextLayoutParams =
            (findViewById<TextView>(R.id.healthy_tv_text_content)).layoutParams as RelativeLayout.LayoutParams
        // setMargins takes raw pixels, so 16 here is 8dp at density 2.0 and about 10.7dp at
        // density 1.5, and the gap scales with the screen.
        if (mDensity <= 2) {
            /* set new margins for all the elements */
            tvButtonLayout.setMargins(
                0,
                16,
                0,
                0
            )
            // The changed params are assigned back to the view so that it requests a new layout
            // with the new margins.
            healthTvButton.layoutParams = tvButtonLayout

            libraryButtonLayout.setMargins(
                0,
                16,
                0,
                0
            )
            healthLibraryButton.layoutParams = libraryButtonLayout

            libraryTextLayoutParams.setMargins(
                0,
                8,
                0,
                0
            )
            (findViewById<TextView>(R.id.healthy_library_text_content)).layoutParams = libraryTextLayoutParams

            tvTextLayoutParams.setMargins(
                0,
                8,
                0,
                0
            )
            (findViewById<TextView>(R.id.healthy_tv_text_content)).layoutParams = tvTextLayoutParams
        }

    }

    /**
     * Passes false for IS_HTML, so dataString is sent as a link rather than markup; a null
     * dataString is passed on unchanged.
     */
    private fun launchActivity(dataString: String?, heading: String) {
        val intent = Intent(this, WebActivity::class.java)
        val webBundle = Bundle()
        webBundle.putString(HEADING, heading)
        webBundle.putString(WebActivity.WEB_URL, dataString)
        webBundle.putBoolean(WebActivity.IS_HTML, false)
        intent.putExtras(webBundle)
        startActivity(intent)
    }
}
