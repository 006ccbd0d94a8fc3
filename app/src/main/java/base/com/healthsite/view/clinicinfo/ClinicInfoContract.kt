/*
 * Pairs the clinic info screen's view and presenter: the presenter loads news, and the view hears
 * whether that succeeded.
 */
package base.com.healthsite.view.clinicinfo

import base.com.healthsite.view.common.BasePresenter
import base.com.healthsite.view.common.BaseView

class ClinicInfoContract {

    interface View: BaseView<Presenter> {
        fun showNewsSuccess()
        fun showNewsError()
    }

    interface Presenter: BasePresenter<View> {
        fun getNewsForClinic()
    }

}
