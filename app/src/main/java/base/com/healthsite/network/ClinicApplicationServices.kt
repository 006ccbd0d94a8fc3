/*
 * Declares the clinic service contract, with every read returning an RxJava Single and isForce
 * defaulting to false.
 */
package base.com.healthsite.network

import base.com.healthsite.data.json.Clinic
import base.com.healthsite.data.json.ClinicGroup
import base.com.healthsite.data.json.Newspost
import io.reactivex.Single

interface ClinicApplicationServices {
    fun getClinicsList(isForce: Boolean=false): Single<List<Clinic>>
    fun getClinicInfo(id: Int = -1, isForce: Boolean = false): Single<Clinic>
    fun getClinicsGroupList(isForce: Boolean = false): Single<List<ClinicGroup>>
    fun getClinicsGroup(isForce: Boolean = false): Single<ClinicGroup>
    fun getNewspostList(): Single<List<Newspost>>
    fun getNewsPost(): Single<Newspost>
    /**
     * Callers can set this list, and the shown implementation reads it for non-forced list and
     * single-clinic lookups.
     */
    var clinics: List<Clinic>
}
