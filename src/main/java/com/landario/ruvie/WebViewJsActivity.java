/*
 * Web-view screen that loads a page whose URL and title come from intent extras. It exposes the
 * stored sign-in session to the page's JavaScript under the name "android". loadSessionData fills
 * the fields from the launch intent, from Pref and from the parsed sign-in result, and the bridge
 * getters read those fields when the page calls them. The page reports back through
 * setCallLsResult, which can clear the preferences and finish the activity or save push-popup
 * settings. The screen finishes itself whenever it stops, unless it was launched with the id
 * "signin".
 */
package com.landario.ruvie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.landario.common.Log;
import com.landario.custom.CmxWebViewActivity;
import com.landario.push.FcmService;

public class WebViewJsActivity extends CmxWebViewActivity {

    // custom signals
    public final static String SIGNIN_OK = "signin";
    public final static String SIGNIN_FAIL = "signinfail";

    /**
     * These fields keep their initial values until loadSessionData runs. After that they may hold
     * null from missing extras or parsed fields, which is why the bridge getters check for null.
     */
    private String pageTitle = "";
    private String url = "";
    private String launchId;
    /**
     * Stays true until loadSessionData replaces it with the stored preference.
     */
    private boolean wakeEnabled = true;

    private String pushToken = "";

    private boolean popupEnabled = true;

    private String topicId = "";
    private String ls = "";
    private String code = "";
    private String dong = "";
    private String ho = "";

    // from sign-in
    private String pin = "";
    private String device = "";
    private String home = "";
    private String deviceId = "";
    private String user = "";
    private String password = "";

    /**
     * Each method is callable from page JavaScript. String getters return "" in place of null, so
     * the page never receives a null value.
     */
    private class JsBridge {
        @JavascriptInterface
        public String getCode() {
            Log.d("getCode " + code);
            return code != null ? code : "";
        }

        @JavascriptInterface
        public String getDevId() {
            Log.d("getDevId " + deviceId);
            return deviceId != null ? deviceId : "";
        }

        @JavascriptInterface
        public String getDevice() {
            Log.d("getDevice " + device);
            return device != null ? device : "";
        }

        @JavascriptInterface
        public String getDong() {
            Log.d("getDong " + dong);
            return dong != null ? dong : "";
        }

        @JavascriptInterface
        public String getHo() {
            Log.d("getHo " + ho);
            return ho != null ? ho : "";
        }

        @JavascriptInterface
        public String getHome() {
            Log.d("getHome " + home);
            return home != null ? home : "";
        }

        @JavascriptInterface
        public String getLocale() {
            // Gives the language code of the current configuration's locale, for example "en".
            final String lang = getResources().getConfiguration().locale.getLanguage();
            Log.d("getLocale " + lang);
            return lang;
        }

        @JavascriptInterface
        public String getLs() {
            Log.d("getLs " + ls);
            return ls != null ? ls : "";
        }

        @JavascriptInterface
        public String getOsType() {
            // Always returns the fixed string "1".
            Log.d("getOsType " + "1");
            return "1";
        }

        @JavascriptInterface
        public String getPassword() {
            // Unlike the other getters, this one logs only its name and not the value.
            Log.d("getPassword");
            return password != null ? password : "";
        }

        @JavascriptInterface
        public String getPin() {
            Log.d("getPin " + pin);
            return pin != null ? pin : "";
        }

        @JavascriptInterface
        public String getPushId() {
            Log.d("getPushId " + pushToken);
            return pushToken != null ? pushToken : "";
        }

        @JavascriptInterface
        public String getPushPopUp() {
            // The flag goes to the page as "1" or "0", the same encoding handleJsCommand reads
            // back.
            final String popup = popupEnabled ? "1" : "0";
            Log.d("getPushPopUp " + popup);
            return popup;
        }

        @JavascriptInterface
        public String getPushPopUpWake() {
            final String wake = wakeEnabled ? "1" : "0";
            Log.d("getPushPopUpWake " + wake);
            return wake;
        }

        @JavascriptInterface
        public String getTopicId() {
            Log.d("getTopicId " + topicId);
            return topicId != null ? topicId : "";
        }

        @JavascriptInterface
        public String getUser() {
            Log.d("getUser " + user);
            return user != null ? user : "";
        }

        @JavascriptInterface
        public String getVersion() {
            // Falls back to "0" when the package lookup throws.
            String version = "0";
            try {
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            Log.d("getVersion " + version);
            return version;
        }

        /**
         * The page's channel for sending results back. The key and message go to handleJsCommand,
         * and the page always receives "".
         */
        @JavascriptInterface
        public String setCallLsResult(String key, String message) {
            Log.d("key: " + key + " / result: " + message);
            handleJsCommand(key, message);
            return "";
        }
    }

    /**
     * "signout" clears all preferences, returns RESULT_OK with an intent whose action is
     * "signout", and finishes. The two push keys store true only when the message is exactly "1",
     * so null or anything else stores false. Their in-memory flags are not updated, so the bridge
     * keeps returning the old values until the session is reloaded. Other keys are ignored.
     */
    private void handleJsCommand(String key, String message) {
        if ("signout".equals(key)) {
            (new Pref(activity)).clear();

            setResult(Activity.RESULT_OK, new Intent("signout"));

            finish();
        } else if ("pushpopupwake".equals(key)) {
            final boolean wake = "1".equals(message);
            new Pref(activity).setWakeEnabled(wake);
        } else if ("pushpopup".equals(key)) {
            final boolean popup = "1".equals(message);
            new Pref(activity).setPopupEnabled(popup);
        }
    }

    /**
     * If there is no intent or no extras, the method returns early and every field keeps its
     * initial value. Missing keys in the bundle yield null.
     */
    private void loadSessionData() {

        Intent intent = getIntent();
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        url = intent.getExtras().getString("url");
        pageTitle = intent.getExtras().getString("title");

        launchId = intent.getExtras().getString("id");

        // The stored sign-in string is parsed into its parts. The topic ID is looked up from dong,
        // ho, the code and the MAC of that result, while the device ID comes from Pref directly.
        Pref pref = new Pref(activity);
        String signin = pref.getSignInResult();
        SignInHelper.EntrySignInResult result = (new SignInHelper()).parseSigninResult(signin);
        pin = result.pin;
        device = result.ds;
        home = result.hs;
        ls = result.ls;
        code = result.code;
        deviceId = pref.getDeviceId();
        user = result.user;
        password = result.password;
        dong = result.dong;
        ho = result.ho;
        topicId = pref.getTopicId(dong, ho, result.code, result.mac);

        // The push token and both popup flags are read when the screen is created, so later
        // changes reach the page only after a new launch.
        pushToken = FcmService.getPushToken(activity);
        popupEnabled = pref.isPopupEnabled();
        wakeEnabled = pref.isWakeEnabled();

    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSessionData();

        // The bridge must be registered before loadUrl, because a JavaScript interface only
        // appears in pages loaded after it is added.
        webView.addJavascriptInterface(new JsBridge(), "android");

        //Enabling HTML5-Features
        WebSettings webSettings = webView.getSettings();
        // Lets the page use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);

        Log.d("url " + url);
        loadUrl(url);
        setTitle(pageTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d();

        // Stopping finishes the screen unless launchId equals "signin". For example, id "signin"
        // survives being backgrounded, while any other id or a null id ends the activity.
        if (launchId != null) {
            if (SIGNIN_OK.equals(launchId)) return;
        }

        finish();
    }
}
