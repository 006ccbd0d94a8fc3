package base.com.healthsite.view.common

import android.support.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * This is a class which serves as a base abstract RxJava presenter
 * @param <V> - This is a type of view that we are implementing the presenter for
 * */


abstract class RxPresenter<V> : BasePresenter<V> {
    /*
    * Holds all active subscriptions so they can be cleared together
    * */

    private val disposables = CompositeDisposable()

    /**
     * Runs job at once and keeps its Disposable, so unSubscribe can cancel it.
     */
    fun launch(job: () -> Disposable) {
        disposables.add(job())
    }

    override fun subscribe(view: V) {
        this.view = view
    }


    /**
     * Overrides must call super, or subscriptions keep running and the view stays referenced.
     * clear() leaves the container usable for later launch calls.
     */
    @CallSuper
    override fun unSubscribe() {
        disposables.clear()
        view = null
    }
}
