/*
 * Gives every screen that extends it a toolbar coloured with the active clinic's primary colour.
 * The toolbar shows a custom title layout whose text comes from the launching intent's HEADING
 * extra, and an up arrow that closes the screen.
 */
package base.com.healthsite.view.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference
import org.koin.android.ext.android.inject

@Suppress("DEPRECATION")
abstract class BaseActivity : AppCompatActivity() {
    protected val prefs: HealthsitePreference by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        val primary_colour = prefs.activeClinic.primary_colour


        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor(primary_colour)))
        supportActionBar?.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.custom_tool_bar)
        supportActionBar?.customView?.findViewById<TextView>(R.id.title_text)?.text = extras?.getString(HEADING)
        supportActionBar?.customView?.findViewById<ImageView>(R.id.notification_bell_icon)?.visibility = View.GONE

        // Must follow setDisplayOptions, which replaces the whole option set; called earlier, the
        // up flag would be cleared.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Intent extra key read for the toolbar title; subclasses also use it when starting other
         * screens.
         */
        val HEADING = "heading"

    }

}
