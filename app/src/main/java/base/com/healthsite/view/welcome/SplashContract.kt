/*
 * Pairs the splash screen with its presenter: the presenter holds the stage and passes it to the
 * view's showNextScreen, and toggles the view's progress while clinics load.
 */
package base.com.healthsite.view.welcome

import base.com.healthsite.view.common.BasePresenter
import base.com.healthsite.view.common.BaseView

interface SplashContract {
    /**
     * INTRO holds while clinics load. END follows a successful load.
     */
    enum class Stage {
        INTRO,
        END
    }

    interface View : BaseView<Presenter> {
        fun showNextScreen(stage: Stage)
        fun showProgress(show: Boolean)
    }

    interface Presenter : BasePresenter<View> {
        var stage: Stage
        fun initialize()
        /**
         * The intro fragment calls this once its view exists; initialize does not.
         */
        fun getClinicInfo()
    }
}
