/*
 * Gson target for error bodies: handleResponse reads resultCode and resultMessage first, falling
 * back to code and message; keys missing from the JSON stay null.
 */
package com.landario.http;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CmxLocalResponseParser
{
    public static final class Object {
        @SerializedName("model")
        public String model;
    }

    @SerializedName("resultCode")
    public String resultCode;

    @SerializedName("resultMessage")
    public String resultMessage;

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public String code;

    @SerializedName("object")
    public Object object;
}
