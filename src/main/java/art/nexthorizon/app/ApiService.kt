/*
 * Retrofit declaration that posts a user id, push token and device info as form fields to
 * save_token.php; no response body is read.
 */
package art.nexthorizon.app

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("save_token.php")
    fun saveToken(
        @Field("user_id") userId: Int,
        @Field("token") token: String,
        @Field("device_info") deviceInfo: String
    ): Call<Void>
}
