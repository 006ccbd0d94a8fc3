/*
 * Supplies RxJava's shared io pool for requests and the Android main thread for results that touch
 * views.
 */
package fr.ekito.myweatherapp.util.coroutines

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplicationSchedulerProvider : SchedulerProvider {
    override fun io(): Scheduler = Schedulers.io()

    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
