/*
 * Declares HTTP endpoints that Retrofit turns into calls for clinic groups, clinics and news
 * posts; each read returns an RxJava Single that emits one parsed result or an error, with @Path
 * arguments filling {id} and {token}.
 */
package base.com.healthsite.data

import base.com.healthsite.data.json.Clinic
import base.com.healthsite.data.json.ClinicGroup
import base.com.healthsite.data.json.Newspost

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface HealthDataSource {

    @GET("api/clinicgroup/")
    fun getClinicGroupList(): Single<List<ClinicGroup>>

    @GET("api/clinicgroup/{id}/")
    fun getClinicGroup(@Path("id") clinicGroupId: Int): Single<ClinicGroup>

    /**
     * Unlike the single-group read, this path has no api/ prefix.
     */
    @GET("clinicgroup/{id}/clinics/")
    fun getClinicInGroup(@Path("id") clinicGroupId: Int): Single<List<Clinic>>


    @GET("api/clinic/")
    fun getClinicList(): Single<List<Clinic>>

    @GET("api/clinic/{id}/")
    fun getClinic(@Path("id") clinicId: Int): Single<Clinic>


    @GET("clinic/{id}/newsposts/")
    fun getNewsPostList(@Path("id") clinicId: Int): Single<List<Newspost>>

    @GET("api/newspost/{id}/")
    fun getNewsPost(@Path("id") newspostId: Int): Single<Newspost>

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than under the
     * base URL's path.
     */
    @POST("/registerdevice/{id}/{token}/")
    fun registerDevice(@Path("id") clinicId: Int, @Path("token") deviceToken: String)
}
