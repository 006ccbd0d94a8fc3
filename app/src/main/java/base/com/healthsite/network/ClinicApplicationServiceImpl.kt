/*
 * Serves clinic, clinic-group and news-post data as RxJava Singles, mostly by delegating to
 * HealthDataSource with fixed ids. The non-forced list read and the single-clinic lookup instead
 * use the in-memory clinics list, which only outside assignment fills.
 */
package base.com.healthsite.network

import base.com.healthsite.data.HealthDataSource
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.data.json.ClinicGroup
import base.com.healthsite.data.json.Newspost
import io.reactivex.Single

class ClinicApplicationServiceImpl(private val clinicSource: HealthDataSource) :
    ClinicApplicationServices {
    override var clinics: List<Clinic> = ArrayList()
    private val activeClinicInfo: Pair<Int, Clinic?> = Pair(0,null)

    override fun getClinicsList(isForce: Boolean): Single<List<Clinic>> {
        // A forced read fetches group 8 but never stores it in clinics, so a later non-forced call
        // still returns the old list.
        return if (isForce) {
            clinicSource.getClinicInGroup(8)
        } else {
            Single.just(clinics)
        }
    }

    override fun getClinicInfo(id: Int, isForce: Boolean): Single<Clinic> {
        // first runs before the Single exists, so a missing id, the default -1 or an empty list
        // throws at call time.
        return Single.just(clinics.first{it.id == id})
    }

    override fun getClinicsGroupList(isForce: Boolean): Single<List<ClinicGroup>> {
        return clinicSource.getClinicGroupList()
    }

    override fun getClinicsGroup(isForce: Boolean): Single<ClinicGroup> {
        return clinicSource.getClinicGroup(8)
    }

    override fun getNewspostList(): Single<List<Newspost>> {
        return clinicSource.getNewsPostList(61)
    }

    override fun getNewsPost(): Single<Newspost> {
        return clinicSource.getNewsPost(61)
    }

}
