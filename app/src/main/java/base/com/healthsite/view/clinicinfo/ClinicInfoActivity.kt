/*
 * Shows the active clinic's menu of About Our Clinic, Our Services and Meet our Team rows. Each
 * row is tinted with the clinic's primary colour and opens its HTML in WebActivity when tapped.
 * onCreate attaches the activity to the injected presenter before building the rows, so presenter
 * results can reach it. All row data comes from prefs.activeClinic, which must already hold a
 * clinic whose primary_colour can be parsed. A successful news load opens NewsPostActivity.
 */
package base.com.healthsite.view.clinicinfo

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import base.com.healthsite.R
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.newspost.NewsPostActivity
import base.com.healthsite.view.webview.WebActivity
import org.koin.android.ext.android.inject

class ClinicInfoActivity : BaseActivity(), ClinicInfoContract.View {

    /**
     * Resolved lazily by Koin on first access, which happens in onCreate.
     */
    override val presenter: ClinicInfoContract.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_info)
        // The presenter reaches the view through this nullable field and skips its callbacks while
        // it is null, so it is set first.
        presenter.view = this;
        initialize()
    }

    private fun setUpItem(layout:RelativeLayout, imageView: ImageView, textView: TextView, dataString:String, headingString:String)
    {
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, for
        // example "#12", which stops the whole screen from building.
        val primary_colour = prefs.activeClinic.primary_colour
        val unwrappedDrawable = imageView.getDrawable()
        // mutate gives this icon its own drawable state, so the tint does not spread to other uses
        // of the same resource.
        val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate()
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(primary_colour))
        imageView.setImageDrawable(wrappedDrawable)
        textView.setTextColor(Color.parseColor(primary_colour))

        // An empty string leaves the row visible but without a click listener; any other value is
        // sent under WEB_URL with IS_HTML set to true, so it is treated as HTML content.
        if (!dataString.equals("")) {
            layout.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(this@ClinicInfoActivity, WebActivity::class.java)
                    var bundle = Bundle()
                    // Uses the same HEADING key that showNewsSuccess fills.
                    bundle.putString(HEADING, headingString)
                    bundle.putString(WebActivity.WEB_URL, dataString);
                    bundle.putBoolean(WebActivity.IS_HTML, true);
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })
        }
    }

    override fun showNewsSuccess() {
        val intent = Intent(this, NewsPostActivity::class.java)

        var bundle = Bundle()
        // Only a fixed heading travels in the intent; the news itself was already saved to
        // preferences by the presenter.
        bundle.putString(HEADING, "Posts")
        intent.putExtras(bundle)

        startActivity(intent)
    }

    override fun showNewsError() {

    }

    override fun showError(error: Throwable) {
        AlertDialog.Builder(this)
            .setTitle("No news")
            .setMessage("No news at this moment")
            .show()
    }

    override fun initialize() {
        val aboutLayout = findViewById<RelativeLayout>(R.id.about_clinic_selection)
        val aboutImage = findViewById<ImageView>(R.id.about_our_clinic_image)
        val aboutText = findViewById<TextView>(R.id.about_our_clinic_text)
        setUpItem(aboutLayout, aboutImage, aboutText, prefs.activeClinic.about_clinic, "About Our Clinic")

        val servicesLayout = findViewById<RelativeLayout>(R.id.services_clinic_selection)
        val servicesImage = findViewById<ImageView>(R.id.services_our_clinic_image)
        val servicesText = findViewById<TextView>(R.id.services_our_clinic_text)
        setUpItem(servicesLayout, servicesImage, servicesText, prefs.activeClinic.our_services, "Our Services")

        // Only the team row is hidden when its text is empty; the about and services rows stay
        // visible and are simply not clickable.
        if (!prefs.activeClinic.our_team.equals("")) {
            val teamLayout = findViewById<RelativeLayout>(R.id.team_clinic_selection)
            val teamImage = findViewById<ImageView>(R.id.team_our_clinic_image)
            val teamText = findViewById<TextView>(R.id.team_our_clinic_text)
            setUpItem(teamLayout, teamImage, teamText, prefs.activeClinic.our_team, "Meet our Team")
        }
        else
        {
            val teamLayout = findViewById<RelativeLayout>(R.id.team_clinic_selection)
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            teamLayout.setVisibility(View.INVISIBLE)
        }
    }

}
