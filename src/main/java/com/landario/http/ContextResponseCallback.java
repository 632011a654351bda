/*
 * Bridges handleResponse to a ContextCallback: success goes to the caller's HandleSuccessCallback,
 * while an error shows only its message in an alert, dropping the code.
 */
package com.landario.http;

class ContextResponseCallback implements CmxLocalResponse.ResponseCallback {
    final ContextCallback parent;

    ContextResponseCallback(ContextCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        parent.owner.buildAlertDialog(parent.context, errorMessage);
    }

    @Override
    public void onSuccess(String response) {
        parent.callback.onSuccess(response);
    }
}
