/*
 * Defines the contract between the clinic group screen and its presenter. The presenter owns the
 * clinic list and sort choice and handles user actions. The view shows clinics from a given
 * location, opens further screens and reports news results.
 */
package base.com.healthsite.view.clinicgroup

import base.com.healthsite.data.json.Clinic
import base.com.healthsite.view.common.BasePresenter
import base.com.healthsite.view.common.BaseView
import com.google.android.gms.maps.model.LatLng

class ClinicGroupContract {
    interface Presenter : BasePresenter<View> {


        fun showGeographical()

        fun showAlphabetical()

        fun onClinicClick(clinic: Clinic)

        fun initialize()

        var selectionType: ClinicGroupContract.SelectionType

        var clinics: List<Clinic>

        fun getNewsForClinic()
    }

    interface View : BaseView<Presenter> {

        fun showClinicItems(items: List<Clinic>, latLng: LatLng)

        fun launchClinicActivity(heading: String)

        fun showNewsSuccess()

        fun showNewsError()

        fun showProgress(show:Boolean)
    }

    /**
     * The activity underlines the name label only for ALPHABETICAL, and the distance label for
     * both other values.
     */
    enum class SelectionType {
        GEOGRAPHICAL, ALPHABETICAL, NONE
    }
}
