/*
 * Routes Retrofit string responses to callbacks. handleResponse splits 2xx replies from errors,
 * reading a code and message from a JSON error body. The handleCallback overloads wrap it in
 * Retrofit Callbacks that first hide an optional ProgressBar or dismiss an optional
 * ProgressDialog, and send transport failures to onFail. The handleSuccessCallback overloads
 * return ContextCallback or DialogCallback, which pass only successes to the caller and show
 * errors and failures through buildAlertDialog. One shared instance with no fields serves every
 * call.
 */
package com.landario.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.landario.common.Log;
import com.landario.ruvie.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CmxLocalResponse {

    /**
     * Created eagerly when the class loads; since the class holds no fields, sharing it across
     * concurrent requests keeps no per-call state.
     */
    private final static CmxLocalResponse instance = new CmxLocalResponse();
    private CmxLocalResponse(){}
    public static CmxLocalResponse getInstance(){
        return instance;
    }

    /**
     * A 2xx response passes its body straight to onSuccess. Any other status is reported through
     * onError. If the error JSON parses but neither resultCode nor code is set, the HTTP status
     * and reason are passed, as for a body that cannot be used.
     */
    public void handleResponse(@NonNull Response<String> response, @NonNull ResponseCallback callback)
    {
        Log.d("url="+response.raw().request().url());
        if(response.isSuccessful())
        {
            Log.i(response.body());
            // body() can be null on a 2xx such as a 204 reply, and is passed on as is.
            callback.onSuccess(response.body());
        }
        else
        {
            try
            {
                // string() consumes the error stream, so the body can be read only once; the local
                // copy serves both logging and parsing.
                String errorBody = response.errorBody().string();
                Log.response(errorBody);
                Gson gson = new Gson();
                // Keys absent from the JSON leave fields null. resultCode is checked before code,
                // so {"resultCode":"E1","code":"500"} yields onError("E1", "") when resultMessage
                // is absent; a null message becomes "" rather than null.
                CmxLocalResponseParser parser = gson.fromJson(errorBody, CmxLocalResponseParser.class);

                // ResultCode-Parsed JsonObject
                if (!TextUtils.isEmpty(parser.resultCode))
                    callback.onError(parser.resultCode, parser.resultMessage != null ? parser.resultMessage:"");
                // general Parsed JsonObject
                else if (!TextUtils.isEmpty(parser.code))
                    callback.onError(parser.code, parser.message != null ? parser.message:"");
                else
                    callback.onError(String.valueOf(response.code()), response.message());
            } catch (IOException | IllegalStateException | JsonSyntaxException | NullPointerException e) {
                // Reached when errorBody() is null, reading fails, the JSON is malformed or a
                // blank body parses to null; a 404 then reports ("404", the HTTP reason phrase).
                Log.w(e.getMessage());
                callback.onError(String.valueOf(response.code()), response.message());
            }
        }
    }

    /**
     * Non-2xx outcomes arrive at onError through handleResponse, while onFailure, called when no
     * HTTP response exists (network error, cancel), goes to onFail.
     */
    public Callback<String> handleCallback(@NonNull HandleCallback callback) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleResponse(response, new ResponseCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(t);
            }
        };
    }

    /**
     * Hides the bar on every outcome before the caller's callback runs, so the caller can show it
     * again there; a null bar is skipped.
     */
    public Callback<String> handleCallback(@Nullable ProgressBar progressBar, @NonNull HandleCallback callback) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleResponse(response, new ResponseCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                callback.onFail(t);
            }
        };
    }


    /**
     * Same as the ProgressBar form, but dismisses the dialog on every outcome before forwarding.
     */
    public Callback<String> handleCallback(@Nullable ProgressDialog dialog, @NonNull HandleCallback callback) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleResponse(response, new ResponseCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (dialog != null)
                            dialog.dismiss();
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (dialog != null)
                            dialog.dismiss();
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (dialog != null)
                    dialog.dismiss();
                callback.onFail(t);
            }
        };
    }

    /**
     * The caller sees only successes; errors and failures become an alert on context, which
     * appears only for a live AppCompatActivity.
     */
    public Callback<String> handleSuccessCallback(Context context, @NonNull HandleSuccessCallback callback) {
        return new ContextCallback(this, callback, context);
    }

    /**
     * Adds dismissal of an optional ProgressDialog before the success call or the alert.
     */
    public Callback<String> handleSuccessCallback(Context context, @Nullable ProgressDialog dialog, @NonNull HandleSuccessCallback callback) {
        return new DialogCallback(this, dialog, callback, context);
    }

    /**
     * Does nothing for any other context, such as an application context, or once the activity is
     * finishing; the OK button only closes the dialog.
     */
    void buildAlertDialog(Context context, String errorMsg) {
        if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
            builder.setMessage(errorMsg)
                    .setNegativeButton(android.R.string.ok, (dialog, which) -> {

                    })
                    .create()
                    .show();
        }
    }


    public interface ResponseCallback {
        void onError(String errorCode, String errorMessage);

        void onSuccess(String response);
    }

    /**
     * onError carries a non-2xx status or body code; onFail carries the Throwable when no HTTP
     * response arrived.
     */
    public interface HandleCallback {
        void onSuccess(String response);

        void onError(String errorCode, String errorMessage);

        void onFail(Throwable t);
    }


    public interface HandleSuccessCallback {
        void onSuccess(String response);
    }
}
