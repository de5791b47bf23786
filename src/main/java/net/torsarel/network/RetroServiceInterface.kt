/*
 * Declares the app's six POST endpoints for Retrofit, each resolved against the base URL of the
 * Retrofit instance that implements it. All but the image upload send form-encoded fields. The
 * upload is multipart, with the user id as a text part and the photo as a file part. Each method
 * only builds a Call, and nothing is sent until the caller enqueues or executes it.
 */
package net.torsarel.network

import net.torsarel.model.Data
import net.torsarel.model.HistoryData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The API under AppModule.baseUrl. Replies other than Data and HistoryData are plain text.
 */
interface RetroServiceInterface {
    /**
     * The reply body is parsed into Data by the converter of the Retrofit instance.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("imei") imei: String,
        @Field("version") version: String
    ): Call<Data>

    @FormUrlEncoded
    @POST("history")
    fun history(@Field("userid") userid: String): Call<List<HistoryData>>

    @FormUrlEncoded
    @POST("report_incident")
    fun reportIncident(@Field("userid") userid: String, @Field("message") message: String): Call<ResponseBody>

    @Multipart
    @POST("upload_incident_image")
    fun uploadIncidentImage(@Part("userid") userid: RequestBody, @Part image: MultipartBody.Part): Call<ResponseBody>

    @FormUrlEncoded
    @POST("update_location")
    fun updateLocation(@Field("userid") userid: String, @Field("location") location: String): Call<ResponseBody>

    /**
     * The Kotlin parameter name does not reach the server; the field is sent as tagcode.
     */
    @FormUrlEncoded
    @POST("add_tag_data")
    fun addTagData(
        @Field("userid") userid: String,
        @Field("tagcode") tagCode: String,
        @Field("location") location: String
    ): Call<ResponseBody>
}
