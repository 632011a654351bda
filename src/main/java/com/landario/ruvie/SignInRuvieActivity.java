/*
 * Account sign-in screen: the id comes fixed from the "ruvie" intent extra, and the user enters a
 * password. attemptSignIn checks the password length, gathers the push token, device id, language
 * and default OS code, and sends them through CmxLocalViewModel. The reply arrives on the
 * getLoginRuvie LiveData. A reply longer than one character is stored with the encoded id and
 * password, and IntroActivity then takes this screen's place.
 */
package com.landario.ruvie;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.http.CmxLocalConstant;
import com.landario.http.CmxLocalViewModel;
import com.landario.http.LoginData;
import com.landario.push.FcmService;
import com.landario.ruvie.databinding.ActivitySigninRuvieBinding;

public class SignInRuvieActivity extends SignInBaseActivity {
    private ActivitySigninRuvieBinding binding;


    private CmxLocalViewModel viewModel;

    private void observeLogin() {
        viewModel.getLoginRuvie().observe(activity, ret -> onLoginResult(ret));
    }

    private void onLoginResult(String result) {
        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);
        // A null result is shown as a temporary error; the id and password are read again from the
        // fields because the LiveData carries only the reply string.
        if (result != null) {
            final String id = binding.etId.getText().toString();
            final String password = binding.etPw.getText().toString();
            handleLoginResult(id, password, result);
        } else {
            showErrorDialog(R.string.error_temporary);
        }
    }

    // * utility methods

    private void handleLoginResult(String id, String password, String result) {
        Log.d("result=" + result);
        if (result != null && result.length() > 0) {
            // A one-character reply shows the invalid-account message; a longer one is appended
            // after the encoded user and password, which parseSigninResult later decodes.
            if (result.length() > 1) {
                String signInResult = String.format("user=%1$s&password=%2$s&%3$s",
                        Uri.encode(id), Uri.encode(password), result);
                new Pref(activity).setSignInResult(signInResult);
                openIntroActivity();
            } else {
                showErrorDialog(R.string.signin_ruvie_invalid);
            }
        } else {
            showErrorDialog(R.string.error_temporary);
        }
    }

    private void openIntroActivity() {
        Intent intent = new Intent(activity, IntroActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already in the back stack, clearing
        // the screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    private void attemptSignIn() {
        // A visible progress bar means a login is pending, so further taps and Done presses are
        // ignored until onLoginResult hides it.
        if (binding.progressBar.getVisibility() == ProgressBar.VISIBLE) return;

        final String id = binding.etId.getText().toString();
        final String password = binding.etPw.getText().toString();
        // Passwords shorter than six characters are refused with a shake: "abc12" (5) stops here,
        // while "abc123" is sent. The id is not checked.
        if (password.length() == 0 || password.length() < 6) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
            binding.etPw.startAnimation(animation);
            return;
        }

        final String deviceToken = FcmService.getPushToken(activity);
        Log.d("deviceToken=" + deviceToken);
        final String deviceId = new Pref(activity).getDeviceId();
        final String language = getResources().getConfiguration().locale.getLanguage();
        final String osType = CmxLocalConstant.PARAM_OS_CODE_DEFAULT;

        binding.progressBar.setVisibility(ProgressBar.VISIBLE);
        // The second argument is the site-code notice built from Constant.siteCode, which is set
        // whenever a stored sign-in result is parsed.
        viewModel.setLoginRuvie(new LoginData(id, password, deviceToken, deviceId,
                language, osType), String.format(getString(R.string.site_code_notice), Constant.siteCode));
    }

    // * Activity event overrides

    @Override
    public void onBackPressed() {
       Intent intent = new Intent(activity, SigninActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v();

        binding = ActivitySigninRuvieBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String id = "";
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Without extras, getExtras() returns null and this line throws, and the catch keeps
            // id empty; a missing "ruvie" key gives null instead.
            id = extras.getString("ruvie");
        } catch (NullPointerException e) {
            Log.e(e);
        }
        binding.etId.setEnabled(false);
        binding.etId.setText(id);

        binding.etPw.setText("");
        binding.etPw.requestFocus();
        binding.etPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        binding.btnSignIn.setOnClickListener(this::onSignInClick);

        binding.progressBar.setVisibility(ProgressBar.INVISIBLE);


        // Created after the views exist, because its observer calls onLoginResult, which uses the
        // progress bar and the fields.
        viewModel = new ViewModelProvider(activity).get(CmxLocalViewModel.class);
        observeLogin();
    }

    private void onSignInClick(View v) {
        attemptSignIn();
    }

    // * Action bar events

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Intent intent = new Intent(activity, SigninActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
