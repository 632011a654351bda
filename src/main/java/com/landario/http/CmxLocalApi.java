/*
 * Retrofit interface for six form-posting endpoints; each method takes a body already encoded as
 * key=value pairs joined by "&" and returns a Call whose result is the raw response text. Paths
 * come from CmxLocalConstant and resolve against whichever base URL the Retrofit instance was
 * built with.
 */
package com.landario.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CmxLocalApi
{
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_LOGIN_MANIFEST)
    Call<String> loginManifest(@Body String body);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_LOGIN_RUVIE)
    Call<String> loginRuvie(@Body String body);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_LOGIN_TYPE)
    Call<String> loginType(@Body String body);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_PUSH_DELETE)
    Call<String> pushDelete(@Body String body);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_PUSH_IS_ENABLED)
    Call<String> pushIsEnabled(@Body String body);

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(CmxLocalConstant.API_PUSH_SET_ENABLED)
    Call<String> pushSetEnabled(@Body String body);

}
