/*
 * Bridges handleResponse to a DialogCallback: every outcome first dismisses the parent's dialog if
 * set, then passes success to the caller or shows the error message in an alert.
 */
package com.landario.http;

class DialogResponseCallback implements CmxLocalResponse.ResponseCallback {
    final DialogCallback parent;

    DialogResponseCallback(DialogCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (parent.dialog != null)
            parent.dialog.dismiss();
        parent.owner.buildAlertDialog(parent.context, errorMessage);
    }

    @Override
    public void onSuccess(String response) {
        if (parent.dialog != null)
            parent.dialog.dismiss();
        parent.callback.onSuccess(response);
    }
}
