package com.landario.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.landario.common.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CmxLocalManager
{
    private static final CmxLocalManager instance = new CmxLocalManager();

    private Retrofit retrofit = null;

    private CmxLocalManager()
    {
    }

    private CmxLocalApi createRuvieApi()
    {
        retrofit = new Retrofit
                .Builder()
                .baseUrl(CmxLocalConstant.RUVIE)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClientBuilder(CmxLocalConstant.RUVIE).build())
                .callbackExecutor(this::runOnMainThread)
                .build();

        return retrofit.create(CmxLocalApi.class);
    }

    private CmxLocalApi createLegacyApi()
    {
        retrofit = new Retrofit
                .Builder()
                .baseUrl(CmxLocalConstant.RUVIE_OLD)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClientBuilder(CmxLocalConstant.RUVIE_OLD).build())
                .callbackExecutor(this::runOnMainThread)
                .build();

        return retrofit.create(CmxLocalApi.class);
    }

    // Callbacks run on the main thread, where the view model's setValue needs them (Retrofit does
    // so by itself only on a VM it recognises as Android's).
    private void runOnMainThread(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private String encodeParam(final String param)
    {
        String value = param;

        try
        {
            value = URLEncoder.encode(param, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }

        return value;
    }

    private OkHttpClient.Builder createClientBuilder(final String base)
    {
        OkHttpClient.Builder builder = null;

        if (base.toLowerCase().startsWith("https"))
        {
            builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HeaderInterceptor());
            builder.addNetworkInterceptor(new LoggingInterceptor());
        }
        else
        {
            builder = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor())
                    .addNetworkInterceptor(new LoggingInterceptor());
        }

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        return builder;
    }

    public static CmxLocalManager getInstance()
    {
        return instance;
    }

    public void loginManifest(final String code, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_CODE);
        builder.append("=");
        builder.append(encodeParam(code));
        Log.i("builder="+builder);

        Call<String> call = createLegacyApi().loginManifest(builder.toString());
        call.enqueue(callback);
    }

    public void loginRuvie(final LoginData data, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_USER_ID);
        builder.append("=");
        builder.append(encodeParam(data.getUserId()));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_PASSWORD);
        builder.append("=");
        builder.append(encodeParam(data.getPw()));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_DEVICE_TOKEN);
        builder.append("=");
        builder.append(encodeParam(data.getDeviceToken()));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_DEVICE_ID);
        builder.append("=");
        builder.append(encodeParam(data.getDeviceId()));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_LANG_CODE);
        builder.append("=");
        builder.append(encodeParam(data.getLangCode()));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_OS_CODE);
        builder.append("=");
        builder.append(encodeParam(data.getOsCode()));
        // the body carries the password, so only the user id is logged
        Log.i("loginRuvie user_id="+data.getUserId());

        Call<String> call = createRuvieApi().loginRuvie(builder.toString());
        call.enqueue(callback);
    }

    public void loginType(final String userId, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_USER_ID);
        builder.append("=");
        builder.append(encodeParam(userId));
        Log.i("builder="+builder);

        Call<String> call = createRuvieApi().loginType(builder.toString());
        call.enqueue(callback);
    }

    public void pushDelete(final String deviceToken, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_DEVICE_TOKEN);
        builder.append("=");
        builder.append(encodeParam(deviceToken));
        Log.i("builder="+builder);

        Call<String> call = createLegacyApi().pushDelete(builder.toString());
        call.enqueue(callback);
    }

    public void pushIsEnabled(final String deviceToken, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_DEVICE_TOKEN);
        builder.append("=");
        builder.append(encodeParam(deviceToken));
        Log.i("builder="+builder);

        Call<String> call = createLegacyApi().pushIsEnabled(builder.toString());
        call.enqueue(callback);
    }

    public void pushSetEnabled(final String deviceToken, final boolean enabled, final Callback<String> callback)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CmxLocalConstant.PARAM_DEVICE_TOKEN);
        builder.append("=");
        builder.append(encodeParam(deviceToken));
        builder.append("&");
        builder.append(CmxLocalConstant.PARAM_ENABLED);
        builder.append("=");
        builder.append(Boolean.toString(enabled));
        Log.i("builder="+builder);

        Call<String> call = createLegacyApi().pushSetEnabled(builder.toString());
        call.enqueue(callback);
    }

    private class HeaderInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request original = chain.request();

            String now = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            Request.Builder builder = original.newBuilder();
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            builder.addHeader("Accept-Language", "ko|en");
            builder.addHeader("Date", Base64.encodeToString(now.getBytes(), Base64.NO_WRAP));
            builder.addHeader("User-Agent", "com.landario.ruvie/android/11999");

            Request request = builder.method(original.method(), original.body()).build();

            return chain.proceed(request);
        }
    }

    private class LoggingInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();

            Log.i("Request headers : " + request.headers());

            Response response = chain.proceed(request);

            Log.i(response.toString());

            return response;
        }
    }
}
