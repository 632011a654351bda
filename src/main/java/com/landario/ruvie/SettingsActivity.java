/*
 * Settings screen built in code as a scrolling vertical list holding the account name, a push
 * switch, sign-out, the app version and a footer. Push state and sign-out go through a shared
 * CmxLocalViewModel, and its LiveData results come back to the onPush handlers registered in
 * observeViewModel. Toggling the switch sends setPush, whose result starts a fresh
 * setIsPushEnabled query, and that answer sets the switch and clears the item's progress. Sign-out
 * asks for confirmation, then asks the server to delete the push token, and on success clears
 * stored preferences and finishes with a "signout" result.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelProvider;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.common.SecretData;
import com.landario.ruvie.base.BaseActivity;
import com.landario.hiddenmenu.HiddenMenuActivity;
import com.landario.http.CmxLocalViewModel;
import com.landario.push.FcmService;

public class SettingsActivity extends BaseActivity {
	private LinearLayout listLayout;
	private ListItem pushItem;
	private CmxLocalViewModel viewModel;
	/**
	 * Set from the stored sign-in result in onCreate before the account item reads it; stays empty
	 * if parsing fails.
	 */
	private String userName = "";
	
	/**
	 * Static, so the count survives across instances of this screen within the process; it is
	 * reset to zero when it reaches ten.
	 */
	private static int debugClickCount = 0;

	// * create list items
	private View createAccountItem() {
		ListItem item = new ListItem(activity);
		item.setText(R.string.account);
		item.setDetailText(userName);
		return item;
	}

	private View createPushItem() {
		ListItem item = new ListItem(activity);
		item.setText(R.string.push);
		// Each toggle sends the new state with the current push token; the reply arrives through
		// getPushSet, which queries the state again instead of trusting the switch position.
		item.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.showProgress(true);
				String push_id = FcmService.getPushToken(activity);
				Log.d("device_token=" + push_id);                
				viewModel.setPush(push_id, isChecked);
			}
		});
		
		// Progress stays visible until the getPushEnabled observer delivers the initial state and
		// onPushEnabledChanged hides it.
		item.showProgress(true);
		String device_token = FcmService.getPushToken(activity);
		Log.d("device_token=" + device_token);
		viewModel.setIsPushEnabled(device_token);
		return item;
	}
    
    /**
     * Maps the server code onto the switch: 1 turns it on and 0 turns it off; any other value, for
     * example -1, leaves the switch as it was and shows the fail text instead.
     */
    private void updatePushSwitch(ListItem item, int ret) {
        Log.d("ret=" + ret);
		if(ret == 1) 
			item.setSwitch(true);
		else if(ret == 0)
			item.setSwitch(false);
		else item.setDetailText(R.string.fail);
    }
	
    
	private View createSignOutItem() {
		ListItem item = new ListItem(activity);
		item.setText(R.string.sign_out);
		item.showCarrot(true);
		item.setOnClickListener(this::onSignOutClicked);
		return item;
	}
	
	private void onSignOutClicked(View v) {
		showSignOutDialog();
	}
	

	private View createVersionItem() {
		ListItem item = new ListItem(activity);
		item.setText(R.string.version);
		String versionName;
		try {
			versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback shown when the package manager cannot find this app's own package.
			versionName = "1.0";
		}
		item.setDetailText(versionName);
		return item;
	}
	
	// * Activity event overrides
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.settings);
		
    	// Must exist before createPushItem and the click handlers below call it; the observers are
    	// attached at the same point.
    	viewModel = new ViewModelProvider(activity).get(CmxLocalViewModel.class);
		observeViewModel();

        SignInHelper.EntrySignInResult loginInfo;
        try {
            // With no usable stored result, parseSigninResult returns null and reading user
            // throws; the catch below then shows a dialog whose OK button finishes the screen.
            loginInfo = new SignInHelper().parseSigninResult(new Pref(activity).getSignInResult());
            userName = loginInfo.user;
        } catch (Exception e) {
            Log.e("user is null.");
            if (!isFinishing()) {	// Finish 상태에서는 AlertDialog를 생성할 수 없습니다.
                    new AlertDialog.Builder(activity)
                    .setMessage(R.string.server_connection_error)
                    .setPositiveButton(android.R.string.ok, this::dismissAndFinish)
                    .create()
                    .show();
            }
        }

		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
		// SHOW_DIVIDER_MIDDLE draws dividers only between children, not before the first header or
		// after the footer.
		listLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(listLayout);
		setContentView(scrollView);
		
		listLayout.addView(new ListItemHeader(activity));
		listLayout.addView(createAccountItem());
		
		// Kept in a field because onPushEnabledChanged updates this item when view-model results
		// arrive.
		pushItem = (ListItem) createPushItem();
		listLayout.addView(pushItem);
		
		listLayout.addView(new ListItemHeader(activity));
		listLayout.addView(createSignOutItem());
		
		listLayout.addView(new ListItemHeader(activity));
		listLayout.addView(createVersionItem());
		
		View footer = new ListItemFooter(activity);
		footer.setOnClickListener(this::onFooterClicked);
                
		listLayout.addView(footer);
	}
    
    private void onPushEnabledChanged(Integer ret) {
        pushItem.showProgress(false);
        updatePushSwitch(pushItem, ret);
    }

    /**
     * The Boolean is ignored; after any set attempt the state is fetched again, so the switch
     * follows the server.
     */
    private void onPushSetChanged(Boolean ret) {
        String device_token = FcmService.getPushToken(activity);
        viewModel.setIsPushEnabled(device_token);
    }
    
    private void onPushDeleteResult(String ret) {
        // Only the string "1" counts as success; it wipes stored preferences and hands RESULT_OK
        // with a "signout" intent back to the caller.
        if (ret.equals("1")) {
            new Pref(activity).clear();
            setResult(RESULT_OK, new Intent("signout"));
            finish();
        } else {
            if (!isFinishing()) {	// Finish 상태에서는 AlertDialog를 생성할 수 없습니다.
                showDialog(getString(R.string.server_connection_error), (dialog, which) -> dialog.dismiss(), null);
            }
        }
    }

    private void observeViewModel() {
        viewModel.getPushEnabled().observe(activity, ret -> onPushEnabledChanged(ret));
        viewModel.getPushSet().observe(activity, ret -> onPushSetChanged(ret));
        viewModel.getPushDelete().observe(activity, ret -> onPushDeleteResult(ret));
    }

    // Ten taps on the footer open a password prompt for the hidden debug menu
    private void onFooterClicked(View v) {
        debugClickCount++;
        // Example: taps one to nine only count; the tenth shows the password dialog and resets the
        // count, so showing it again takes ten more taps.
        if (debugClickCount == 10) {
            final AppCompatEditText editText = new AppCompatEditText(activity);
            editText.setTextColor(activity.getResources().getColor(R.color.black));
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle);
            builder.setTitle("Go debug mode");
            builder.setView(editText);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> checkDebugPassword(editText, dialog, which));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
            debugClickCount = 0;
        }
    }

    private void checkDebugPassword(AppCompatEditText editText, DialogInterface dialog, int which) {
        SecretData secretData = SecretData.getInstance();
        // The expected password is the part of the secret key before its first hyphen; a wrong
        // entry just closes the dialog and nothing else happens.
        String siteCode = secretData.getSecretKey().split("-")[0];
        String inputPassword = editText.getEditableText().toString();
        if (inputPassword.equals(siteCode)) {
            Intent hiddenMenuIntent = new Intent(activity, HiddenMenuActivity.class);
            hiddenMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(hiddenMenuIntent);
            finish();
        }
    }

    private void showSignOutDialog() {
        if (!isFinishing()) {	// Finish 상태에서는 AlertDialog를 생성할 수 없습니다.
            showDialog(getString(R.string.sign_out_message),
                    this::confirmSignOut,
                    (dialog, which) -> dialog.dismiss());
        }
    }

    private void confirmSignOut(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The second argument is the site-code notice built from Constant.siteCode, which was set
        // by the last parsed sign-in result; the server's answer comes back through
        // onPushDeleteResult.
        viewModel.setPushDelete(FcmService.getPushToken(activity),
                String.format(getString(R.string.site_code_notice), Constant.siteCode));
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
}
