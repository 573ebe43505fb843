/*
 * Declares Retrofit calls addressed by their @Url argument and answered as a Gson JsonObject; only
 * getAdvise uses GET, and addFarmer, login and getUser post a JSON body.
 */
package org.norrevel.r4a.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @POST
    Call<JsonObject> getFarmers(@Url String url);

    @GET
    Call<JsonObject> getAdvise(@Url String url);

    @POST
    Call<JsonObject> addFarmer(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> login(@Url String url, @Body JsonObject body);

    @POST
    Call<JsonObject> getUser(@Url String url, @Body JsonObject body);
}
