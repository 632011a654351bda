/*
 * Like ContextCallback but also holds an optional ProgressDialog, dismissed before any alert or
 * success delivery; replies go through handleResponse with a DialogResponseCallback.
 */
package com.landario.http;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DialogCallback implements Callback<String>  {
    final CmxLocalResponse owner;
    final ProgressDialog dialog;
    final CmxLocalResponse.HandleSuccessCallback callback;
    final Context context;

    DialogCallback(CmxLocalResponse owner, ProgressDialog dialog, CmxLocalResponse.HandleSuccessCallback callback, Context context) {
        this.owner = owner;
        this.dialog = dialog;
        this.callback = callback;
        this.context = context;
    }


    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A null dialog is skipped and the alert still shows.
        if (dialog != null)
            dialog.dismiss();
        owner.buildAlertDialog(context, t.getMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        owner.handleResponse(response, new DialogResponseCallback(DialogCallback.this));
    }
};
