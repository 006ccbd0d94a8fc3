/*
 * Describes shared app state: the chosen clinic, its news posts and two flags.
 */
package base.com.healthsite.data

import base.com.healthsite.data.json.Clinic
import base.com.healthsite.data.json.Newspost

interface HealthsitePreference {

    var activeClinic: Clinic
    var newsList: List<Newspost>
    var isWelcomeShown: Boolean
    var isGeographical: Boolean
}
