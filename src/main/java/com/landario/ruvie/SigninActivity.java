/*
 * Sign-in screen that reads a user ID, checks its length and sends it to the view model as a
 * login-type request. The view model's login-type result comes back through an observer and picks
 * the next screen (a PIN screen, a Ruvie screen or an error dialog). The progress bar's visibility
 * doubles as the busy flag, so only one request runs at a time. Both navigation paths finish this
 * activity.
 */
package com.landario.ruvie;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.landario.common.Log;
import com.landario.http.CmxLocalViewModel;
import com.landario.ruvie.databinding.ActivitySigninTypeBinding;

public class SigninActivity extends SignInBaseActivity {

    private ActivitySigninTypeBinding binding;

    private CmxLocalViewModel viewModel;

    /**
     * One listener serves both the Next button and the country-code icon, choosing the action by
     * comparing view IDs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == binding.btnNext.getId()) {
                attemptSignIn();
            } else if (view.getId() == binding.ivCountryCode.getId()) {
                openCountrySettings();
            }
        }
    };

    private void setupListeners() {
        binding.etId.requestFocus();
        binding.etId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Only the keyboard's Done action submits; returning false for other actions
                // leaves them to the default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        binding.btnNext.setOnClickListener(clickListener);
        binding.ivCountryCode.setOnClickListener(clickListener);

        // The bar starts hidden because attemptSignIn treats a visible bar as a request already in
        // flight.
        binding.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by the observer for each result; hiding the bar lets the user submit again, and the
     * ID passed on is the field's current text.
     */
    private void onLoginTypeResult(String result) {
        binding.progressBar.setVisibility(View.INVISIBLE);
        handleLoginType(binding.etId.getText().toString(), result);
    }

    /**
     * Maps the result string to an action: "pin1" opens the PIN screen with the literal "0000",
     * "pin2" opens it with no PIN extra, and "ruvie" opens the Ruvie screen. "notsupported" and
     * "unrecognized" show their own messages, while null or any other string shows the
     * temporary-error dialog.
     */
    private void handleLoginType(String userId, String result) {
        Log.d("result=" + result);
        if (result == null) {
            showErrorDialog(R.string.error_temporary);
            return;
        }
        if (result.equals("pin1")) {
            navigateToPin(userId, "0000");
            return;
        }
        if (result.equals("pin2")) {
            navigateToPin(userId, null);
            return;
        }
        if (result.equals("ruvie")) {
            navigateToRuvie(userId);
            return;
        }
        if (result.equals("notsupported")) {
            showErrorDialog(R.string.signin_userid_notsupported);
            return;
        }
        if (result.equals("unrecognized")) {
            showErrorDialog(R.string.signin_userid_unrecognized);
            return;
        }
        showErrorDialog(R.string.error_temporary);
    }

    private void observeLoginType() {
        viewModel.getLoginType().observe(this.activity, result -> onLoginTypeResult(result));
    }

    /**
     * The user ID goes under the extra key "pin", and the PIN goes under "ho" only when it is
     * non-null. Finishing removes this screen from the back stack.
     */
    private void navigateToPin(String id, String pin) {
        Intent intent = new Intent(activity, SignInPinActivity.class);
        intent.putExtra("pin", id);
        if (pin != null) intent.putExtra("ho", pin);
        startActivity(intent);
        finish();
    }

    private void navigateToRuvie(String id) {
        Intent intent = new Intent(activity, SignInRuvieActivity.class);
        intent.putExtra("ruvie", id);
        startActivity(intent);
        finish();
    }

    /**
     * Ignores taps and Done presses while the bar is visible, so a pending request is never sent
     * twice.
     */
    private void attemptSignIn() {
        if (binding.progressBar.getVisibility() == View.VISIBLE) return;
        
        Log.v();
        String userId = binding.etId.getText().toString();
        // Any ID shorter than six characters, empty included, only shakes the field. For example,
        // "abc12" (5) is rejected and "abc123" (6) is sent.
        if (userId.length() == 0 || userId.length() < 6) {
            Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            binding.etId.startAnimation(shake);
            return;
        }

        // The bar is shown before the request and hidden again in onLoginTypeResult when the
        // answer arrives.
        binding.progressBar.setVisibility(View.VISIBLE);
        viewModel.setLoginType(userId);
    }

    private void openCountrySettings() {
        startActivity(new Intent(activity, SettingCountryActvity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v();

        binding = ActivitySigninTypeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // a link to the ViewModel
        viewModel = new ViewModelProvider(activity).get(CmxLocalViewModel.class);

        // The observer is attached before the listeners, so any request they issue already has a
        // subscriber for its result.
        observeLoginType();
        setupListeners();
    }
}
