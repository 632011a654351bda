/*
 * Base activity for the app's screens: it locks portrait orientation, keeps itself in activity for
 * the dialog builders, wires a toolbar whose navigation button acts as the back key, and shows OK
 * or OK/Cancel message dialogs. activity is set only in onCreate, so dialogs need super.onCreate
 * to have run first. Each dialog is logged and skipped once the activity is finishing.
 */
package com.landario.ruvie.base;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.landario.common.Log;
import com.landario.ruvie.R;

public class BaseActivity extends AppCompatActivity {
    protected AppCompatActivity activity;
    protected Toolbar toolbar;

    public enum DeviceStatus {
        /**
         * Code -1 marks an error and 0 marks success; code is visible only within this package.
         */
        ERROR(-1),
        OK(0);

        final int code;

        DeviceStatus(int code) {
            this.code = code;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Every screen is forced to portrait; a subclass must set a different orientation after
        // super.onCreate to override this.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void setToolbar(String title) {
        // The layout must contain a Toolbar with id cmx_toolbar, and inside it a text view with id
        // toolbar_title, or the next lines fail with a NullPointerException.
        toolbar = (Toolbar) findViewById(R.id.cmx_toolbar);
        AppCompatTextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);

        setSupportActionBar(toolbar);
        // The up arrow is shown and the built-in title is hidden, so only the toolbar_title text
        // appears.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A tap on the navigation icon goes to onBackPressed, so it behaves the same as the system
        // back key.
        toolbar.setNavigationOnClickListener(this::navigateBack);
    }

    protected void setToolbar(int resId) {
        setToolbar(getString(resId));
    }

    private void navigateBack(View v) {
        onBackPressed();
    }

    protected void showDialog(String msg) {
        // Showing a dialog on an activity that is finishing can fail because its window is going
        // away, so the dialog is dropped instead.
        if (!isFinishing()) {
            Log.v("msg=" + msg);
            new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    protected void showDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        if (!isFinishing()) {
            Log.v("msg=" + msg);
            new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .create()
                    .show();
        }
    }

    /**
     * OK runs positive; a Cancel button running negative is added only when negative is given.
     */
    protected void showDialog(String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        if (!isFinishing()) {
            Log.v("msg=" + msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, positive);
            if (negative != null) builder.setNegativeButton(android.R.string.cancel, negative);
            builder.create().show();
        }
    }

    /**
     * Loads the screen's state; the device screens override it and call it on start and refresh.
     */
    protected void getProc() {
    }
}
