/*
 * Implements the preference contract in two ways. The welcome and geographical flags persist as
 * booleans in a SharedPreferences file that is opened when the object is built, and each write is
 * applied asynchronously. The clinic and news values start as a fresh Clinic() and an empty list
 * in every new instance.
 */
package base.com.healthsite.data

import android.content.Context
import android.content.SharedPreferences

import base.com.healthsite.data.json.Clinic
import base.com.healthsite.data.json.Newspost

class HealtsitePreferenceImpl(val context: Context) : HealthsitePreference {

    val PREFS_FILENAME = "healthsite_preference"
    val IS_WELCOME_SHOWN = "is_welcome_shown"
    var IS_GEOGRAPHICAL = "is_geographical"

    // Active clinic and news list are kept in memory only
    private var active_clinic: Clinic = Clinic()
    private var news_post: List<Newspost> = ArrayList()

    /**
     * Only this app can read the file.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    override var isWelcomeShown: Boolean
        get() {
            // Defaults to false, so the welcome counts as unseen until written.
            return prefs.getBoolean(IS_WELCOME_SHOWN, false)
        }
        set(isWelcomeShown) {
            prefs.edit().putBoolean(IS_WELCOME_SHOWN, isWelcomeShown).apply()
        }

    override var activeClinic: Clinic
        get() {
          return  active_clinic
        }
        set(clinic) {
            active_clinic = clinic
        }

    override var newsList: List<Newspost>
        get() {
          return news_post
        }
        set(newsPost) {
            this.news_post = newsPost
        }

    override var isGeographical: Boolean
        set(isGeo) {
            prefs.edit().putBoolean(IS_GEOGRAPHICAL, isGeo).apply()

        }
        get() {
            // Defaults to true, so geographical mode is on until set false.
            return prefs.getBoolean(IS_GEOGRAPHICAL, true)
        }
}
