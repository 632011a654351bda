/*
 * Retrofit callback made by handleSuccessCallback(Context, ...): a reply goes through
 * handleResponse with a ContextResponseCallback, and a transport failure shows its exception
 * message in an alert.
 */
package com.landario.http;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ContextCallback implements Callback<String>  {
    final CmxLocalResponse owner;
    final CmxLocalResponse.HandleSuccessCallback callback;
    final Context context;

    ContextCallback(CmxLocalResponse owner, CmxLocalResponse.HandleSuccessCallback callback, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.context = context;
    }


    @Override
    public void onFailure(Call<String> call, Throwable t) {
        owner.buildAlertDialog(context, t.getMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // The inner callback reads owner, callback and context back through this object.
        owner.handleResponse(response, new ContextResponseCallback(ContextCallback.this));
    }
}
