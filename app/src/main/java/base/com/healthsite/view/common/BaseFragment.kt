/*
 * Base fragment that requires subclasses to show or hide a progress indicator.
 */
package base.com.healthsite.view.common

import android.support.v4.app.Fragment

abstract class BaseFragment : Fragment() {

    abstract fun showProgress(isShow: Boolean)


}
