/*
 * Retrofit interface and DTOs for the planner service: Gson maps each JSON reply onto the data
 * classes, and ApiClient builds one shared PlannerApi.
 */
package planb

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

data class UserTagDto(val name: String, val color: String)

data class DimensionChargeDto(val charge: Double)

data class StatsDto(val done: Int, val planned: Int)

interface PlannerApi {
    // The server sorts tags by their order field, the value saveTagPlace writes.
    @GET("tags?_sort=order") suspend fun tags(): List<UserTagDto>
    @POST("tags") suspend fun saveUserTag(@Body tag: UserTagDto)
    @PATCH("tags/{name}") suspend fun saveTagPlace(@Path("name") name: String, @Body order: Map<String, Int>)
    @GET("habitSubs") suspend fun habitSubs(): Map<String, Map<String, String>>
    @GET("usageHistory") suspend fun usageHistory(): Map<String, Map<String, Int>>
    @GET("charges") suspend fun charges(): Map<String, DimensionChargeDto>
    @GET("stats") suspend fun stats(): StatsDto
}

object ApiClient {
    /**
     * The base URL is read from the planb.api system property once, when ApiClient is first used,
     * so the property must be set before then; otherwise localhost:3000 is used.
     */
    val api: PlannerApi = Retrofit.Builder()
        .baseUrl(System.getProperty("planb.api", "http://localhost:3000/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PlannerApi::class.java)
}
