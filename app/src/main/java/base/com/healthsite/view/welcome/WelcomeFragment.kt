/*
 * Shows one onboarding page: an icon, a heading and body text on the active clinic's background
 * colour. The content arrives in the arguments bundle built by initialiseFragment. onCreateView
 * reads it and onViewCreated applies it. A flag decides whether the icon is tinted with the
 * clinic's primary colour or the image frame's background is cleared.
 */
package base.com.healthsite.view.welcome

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference

import org.koin.android.ext.android.inject

class WelcomeFragment: Fragment() {


    val healthsitePreference by inject<HealthsitePreference>()
    /**
     * These are lateinit, so onViewCreated throws if the fragment was created without arguments.
     * Build the fragment through initialiseFragment.
     */
    private lateinit var heading:String
    private lateinit var body:String
    private var icon: Int? = null
    /**
     * Bundle keys. initialiseFragment reaches them through the new instance, which is the outer
     * receiver of its apply block.
     */
    val ICON = "icon";
    val HEADING = "heading";
    val BODY = "body";
    val REPLACE_COLOR = "replace_color";
    private var isReplaceColor:Boolean = true;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        arguments?.let {
            icon = it.getInt(ICON)
            heading = it.getString(HEADING)
            body = it.getString(BODY)
            // A missing flag defaults to true, the same as the field's initial value.
            isReplaceColor = it.getBoolean(REPLACE_COLOR, true);
        }

        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }





    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not
        // valid.
        view.setBackgroundColor(Color.parseColor(healthsitePreference.activeClinic.bg_colour))
        view.findViewById<TextView>(R.id.heading_text)?.let {
            it.text = heading
        }
        view.findViewById<TextView>(R.id.body_text)?.let {
            it.text = body
        }

        val content_image = view.findViewById<ImageView>(base.com.healthsite.balancedmedical.R.id.content_image)
        content_image.setImageResource(icon!!)


        if(isReplaceColor){
            val primaryColor = healthsitePreference.activeClinic.primary_colour

            content_image?.let {
                var wrapDrawable = DrawableCompat.wrap(it.getDrawable())
                // mutate gives this drawable its own state, so the tint does not carry over to
                // other drawables loaded from the same resource.
                wrapDrawable = wrapDrawable.mutate()
                DrawableCompat.setTint(wrapDrawable, Color.parseColor(primaryColor))
                view.findViewById<ImageView>(base.com.healthsite.balancedmedical.R.id.content_image)?.let {
                    it.setImageDrawable(wrapDrawable)
                }
            }
        }else {
            // Without tinting, the layout behind the icon loses its background and the icon shows
            // its own colours.
            val centerLayout = getView()!!.findViewById<RelativeLayout>(R.id.center_image_layout)
            centerLayout.background = null
        }



        super.onViewCreated(view, savedInstanceState)
    }



    companion object {

        @JvmStatic
        fun initialiseFragment(icon: Int, heading:String, body:String, isReplaceColor:Boolean) =
                WelcomeFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ICON, icon)
                        putString(HEADING, heading)
                        putString(BODY, body)
                        putBoolean(REPLACE_COLOR, isReplaceColor)
                    }
                }
    }
}
