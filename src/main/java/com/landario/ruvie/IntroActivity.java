/*
 * Launch screen that exits on an emulator or rooted device, then replays a saved sign-in result to
 * choose sign-in, the V1 menu or the V3 menu. onCreate copies older stored credentials into Pref
 * as a query string and observes two LiveData streams from CmxLocalViewModel. onResume runs the
 * root check and then loginWithSavedResult. A user-and-password result logs in through the view
 * model, and its answer returns via onRuvieLoaded to processSignInResult, while a pin result calls
 * SignInHelper directly. processSignInResult stores a merged result and re-enters checkLoginState,
 * which either navigates or requests a manifest that arrives at onManifestLoaded.
 */
package com.landario.ruvie;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.custom.CmxSharedPreferences;
import com.landario.hiddenmenu.HiddenMenuActivity;
import com.landario.http.CmxLocalConstant;
import com.landario.http.CmxLocalViewModel;
import com.landario.http.LoginData;
import com.landario.push.FcmService;
import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.databinding.ActivityIntroBinding;
import com.nekolaboratory.EmulatorDetector;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class IntroActivity extends BaseActivity {

    private ActivityIntroBinding binding;
    private CmxLocalViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v();

        binding = ActivityIntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // finish() only marks the activity to close, so execution still continues to the view
        // model setup below.
        if (EmulatorDetector.isEmulator(activity)) finish();
        else {
            migrateLegacyPrefs();
            SharedPreferences pref = getSharedPreferences("hidden_menu", Context.MODE_PRIVATE);
            // Copies the stored flag into the static HiddenMenuActivity.USE_LOG_ENABLED, which is
            // false when the flag was never saved.
            HiddenMenuActivity.USE_LOG_ENABLED = pref.getBoolean("log_enabled", false);
        }

        viewModel = new ViewModelProvider(activity).get(CmxLocalViewModel.class);
        // Observers are attached here, before onResume starts any login, so the view model's
        // results reach onManifestLoaded and onRuvieLoaded.
        observeLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume. The dialog cannot be cancelled, so its OK button, which
        // finishes the activity, is the only way out. Otherwise the saved result is replayed on
        // each resume.
        if (isRooted()) {
            new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setMessage(R.string.detect_rooting)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onRootDialogExit(dialogInterface, i))
                    .setCancelable(false)
                    .create().show();
        } else loginWithSavedResult();
    }

    /**
     * Reads user, password, pin and ho from CmxSharedPreferences. When a user or pin is present,
     * it clears Pref and stores all four as one encoded query string, for example
     * "user=a%20b&password=...&pin=&ho=...". The legacy values are left in place, so each onCreate
     * repeats the copy while they exist. The boolean result is ignored by onCreate.
     */
    private boolean migrateLegacyPrefs() {
        CmxSharedPreferences prefs = new CmxSharedPreferences(activity);
        String user = prefs.getString("user", "");
        String password = prefs.getString("password", "");
        String pin = prefs.getString("pin", "");
        String ho = prefs.getString("ho", "");
        if (user.length() > 0 || pin.length() > 0) {
            String s = formatParam("user", user) + "&" + formatParam("password", password) + "&" + formatParam("pin", pin) + "&" + formatParam("ho", ho);
            new Pref(activity).clear();
            new Pref(activity).setSignInResult(s);
            return true;
        }
        return false;
    }

    private String formatParam(String key, String value) {
        // Only the value is encoded, so "&" or "=" inside it cannot split the pairs. For example,
        // ("pin", "1&2") becomes "pin=1%262".
        return String.format("%1$s=%2$s", key, Uri.encode(value));
    }

    /**
     * Chooses a screen from stored state in priority order: a stored manifest, then stored menu
     * items, then the sign-in result. An unparseable result sends the user to sign-in, and a
     * parseable one asks the view model for the manifest of its site code.
     */
    private void checkLoginState() {
        String manifest = new Pref(activity).getManifest();
        Log.v("manifest="+manifest);
        if (manifest.length() > 0) goToMenuV3();
        else {
            List<String> menuItems = new Pref(activity).getMenuItems();
            if (menuItems.size() > 0) goToMenuV1();
            else {
                String signinResult = new Pref(activity).getSignInResult();
                SignInHelper.EntrySignInResult entry = new SignInHelper().parseSigninResult(signinResult);
                if (entry == null) goToSignIn();
                else viewModel.setLoginManifest(entry.code);
            }
        }
    }

    private void observeLogin() {
        viewModel.getLoginManifest().observe(activity, manifest -> onManifestLoaded(manifest));
        viewModel.getLoginRuvie().observe(activity, result -> onRuvieLoaded(result));
    }

    private void restartLoginCheck() {
        checkLoginState();
    }

    private void goToSignIn() {
        Log.i();
        // Each navigation method finishes this activity after starting the next one, so Back does
        // not return to this screen.
        startActivity(new Intent(activity, SigninActivity.class));
        finish();
    }

    private void goToMenuV1() {
        startActivity(new Intent(activity, MenuV1Activity.class));
        finish();
    }

    private void goToMenuV3() {
        startActivity(new Intent(activity, MenuV3Activity.class));
        finish();
    }

    /**
     * A null or empty saved result goes straight to sign-in. A parsed result sets the global
     * Constant.siteCode first, and the user branch takes precedence over the pin branch. When the
     * result does not parse, or holds neither a user nor a pin, no navigation happens here.
     */
    private void loginWithSavedResult() {
        String result = new Pref(activity).getSignInResult();
        if (TextUtils.isEmpty(result)) goToSignIn();
        else {
            SignInHelper.EntrySignInResult entrySignInResult = new SignInHelper().parseSigninResult(result);
            if (entrySignInResult != null) {
                Constant.siteCode = entrySignInResult.code;

                if (entrySignInResult.user != null && entrySignInResult.user.length() > 0) {
                    String deviceToken = FcmService.getPushToken(activity);
                    Log.d("deviceToken="+deviceToken);
                    String deviceId = new Pref(activity).getDeviceId();
                    // Two-letter language code of the current configuration's locale, such as
                    // "en".
                    String lang = getResources().getConfiguration().locale.getLanguage();
                    LoginData loginData = new LoginData(entrySignInResult.user, entrySignInResult.password, deviceToken, deviceId, lang, CmxLocalConstant.PARAM_OS_CODE_DEFAULT);
                    viewModel.setLoginRuvie(loginData, String.format(getString(R.string.site_code_notice), Constant.siteCode));
                }
                else if (entrySignInResult.pin != null && entrySignInResult.pin.length() > 0) {
                    try {
                        // An IOException is handled the same as a null result, so it also ends in
                        // the network-error dialog with Retry.
                        result = new SignInHelper().getSigninResult(entrySignInResult.pin, entrySignInResult.ho, entrySignInResult.password);
                        processSignInResult(result);
                    }
                    catch (IOException e) {
                        processSignInResult(null);
                    }
                }
            }
        }
    }

    // 인증서버 결과 처리
    private void processSignInResult(String result) {
        // Each dialog is skipped while the activity is finishing. Retry replays
        // loginWithSavedResult from the start, and Cancel closes the screen.
        Log.d("result="+result);
        if (result == null) {
            if (!isFinishing()) new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setMessage(R.string.network_connection_error)
                    .setPositiveButton(R.string.retry, (dialogInterface, i) -> onRetryClick(dialogInterface, i))
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> onCancelClick(dialogInterface, i))
                    .create().show();
        }
        else {
            // A result of zero or one character, for example "" or "0", is treated as a rejected
            // sign-in.
            if (result.length() <= 1) {
                if (!isFinishing()) new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                        .setMessage(R.string.signin_invalid)
                        .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> onSignInInvalidClick(dialogInterface, i))
                        .create().show();
                return;
            }
            // The stored result is parsed again so its credentials can be written back alongside
            // the new result.
            SignInHelper.EntrySignInResult legacy = new SignInHelper().parseSigninResult(new Pref(activity).getSignInResult());
            if (legacy == null) {
                if (!isFinishing()) new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                        .setMessage(R.string.signin_invalid)
                        .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> onSignInInvalidClick(dialogInterface, i))
                        .create().show();
                return;
            }

            // Rebuilds the stored string as encoded user, pin and password, followed by the new
            // result appended unencoded. For example, stored user "u" and result "code=X" become
            // "user=u&pin=&password=...&code=X". The ho value is not carried over.
            StringBuilder sb = new StringBuilder();
            sb.append(formatParam("user", legacy.user==null?"":legacy.user)).append("&");
            sb.append(formatParam("pin", legacy.pin==null?"":legacy.pin)).append("&");
            sb.append(formatParam("password", legacy.password==null?"":legacy.password)).append("&");
            sb.append(result);
            new Pref(activity).setSignInResult(sb.toString());

            // Runs checkLoginState on the data just written.
            restartLoginCheck();
        }
    }

    private void onRuvieLoaded(String result) {
        processSignInResult(result);
    }

    private void onManifestLoaded(String manifest) {
        // A null or empty manifest selects the V1 menu. A non-empty manifest is saved, so the next
        // checkLoginState goes straight to V3.
        if (TextUtils.isEmpty(manifest)) goToMenuV1();
        else {
            new Pref(activity).setManifest(manifest);
            goToMenuV3();
        }
    }

    private void onRetryClick(DialogInterface dialogInterface, int i) {
        loginWithSavedResult();
    }

    private void onCancelClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onSignInInvalidClick(DialogInterface dialogInterface, int i) {
        goToSignIn();
    }

    private void onRootDialogExit(DialogInterface dialogInterface, int i) {
        finish();
    }


    /**
     * Returns true when the build tags contain "test-keys" or when any listed su or Superuser path
     * exists. The paths are checked in order, and the first match returns.
     */
    private boolean isRooted() {
        if (Build.TAGS.contains("test-keys")) return true;

        // known su binary / Superuser locations
        String[] rootPaths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"};

        for (String pathDir : rootPaths) {
            File f = new File(pathDir);
            boolean fileExists = f.exists();
            if (fileExists) return true;
        }
        return false;
    }
}
