/*
 * Builds a menu screen from a sign-in manifest, either re-parsing the cached manifest or
 * downloading a fresh one on a background task. The background work fills menuEntries, downloading
 * each icon over HTTP; showMenu then draws those rows on the UI thread and starts and binds the
 * CAP caller service, using a server URL from a preference override or from the manifest. After a
 * server import, a notice path is fetched with a SOAP-style POST and opened in a web view. Tapping
 * a row maps its id to a CCTV, web view or JS web view activity, and the bound service's state
 * callbacks show or hide the action bar item.
 */
package com.landario.ruvie;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.cmxExtCaller.cmxCallerService;
import com.landario.common.Constant;
import com.landario.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MenuV3Activity extends MenuBaseActivity {
    /**
     * Replaced as a whole by buildMenuEntries on a worker thread, then read on the UI thread by
     * showMenu and findEntryIntent.
     */
    private ArrayList<EntryMenuV3> menuEntries = new ArrayList<>();
    /**
     * lsKey, pinCode and hoNumber are copied from the stored sign-in result in onCreate and used
     * only when building CCTV intents.
     */
    private String lsKey;
    private String pinCode;
    private String hoNumber;
    private cmxCallerService callerService;
    /**
     * True only from onServiceConnected until disconnect or onDestroy, so unbindService is called
     * only for a live binding.
     */
    private boolean serviceBound = false;

    /**
     * Holds the capserverIsChanged and capserverUrl keys that override the manifest's CAP server
     * URL.
     */
    private SharedPreferences prefs;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callerService = ((cmxCallerService.ServiceBinder) service).getService();
            callerService.setOnCapStateListener(state -> serviceCallback(state));
            serviceBound = true;

            // The current state is read once after the listener is registered, so a state the
            // service reached before binding still updates the action bar.
            int state = callerService.getCapState();
            onCapStateChanged(state);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; callerService keeps its last reference.
            serviceBound = false;
        }

        private void serviceCallback(final int state) {
            Log.d("state: " + state) ;
            onCapStateChanged(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SignInHelper signIn = new SignInHelper();
        SignInHelper.EntrySignInResult signInResult = signIn.parseSigninResult(new Pref(activity).getSignInResult());
        lsKey = signInResult.ls;
        pinCode = signInResult.pin;
        hoNumber = signInResult.ho;

        prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);

        // The action bar item opens CapSettingsActivity; onCapStateChanged decides when it is
        // visible.
        setActionbarItem(v -> startActivity(new Intent(activity, CapSettingsActivity.class)));
        // Passing false reuses the cached manifest whenever one exists.
        importMenu(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void importMenu(boolean imported) {
        // A server import runs when forced or when no manifest is cached; for example, a cached
        // manifest of length 0 after a fresh sign-in takes the server path.
        if (imported || new Pref(activity).getManifest().length() == 0) {
            importMenuFromServer();
        } else {
            importMenuFromCache();
        }
    }

    /**
     * Parses the cached manifest off the UI thread, but buildMenuEntries still downloads icons, so
     * this path uses the network too; no notice is fetched here.
     */
    private void importMenuFromCache() {
        final SignInHelper signIn = new SignInHelper();
        final SignInHelper.EntrySignInResult signInResult = signIn.parseSigninResult(new Pref(activity).getSignInResult());
        final String manifest = new Pref(activity).getManifest();
        new AsyncTask<Void, Void, Void>() {
            ManifestParser parser;
            String notice = "";

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                parser = new ManifestParser(activity, manifest, signInResult.ls, signInResult.dong, signInResult.ho, signInResult.hs, signInResult.ds, signInResult.mac, signInResult.pin);
                buildMenuEntries(parser);
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
                hideProgress();
                showMenu(parser, signInResult);
            }
        }.execute();
    }

    private void importMenuFromServer() {
        // Clears the old menu first so stale rows are not shown while the new manifest loads.
        layout.removeAllViews();
        final SignInHelper signIn = new SignInHelper();
        final SignInHelper.EntrySignInResult signInResult = signIn.parseSigninResult(new Pref(activity).getSignInResult());
        new AsyncTask<Void, Void, Boolean>() {
            long start;
            ManifestParser parser;
            String manifest = null;
            String notice = "";

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                start = SystemClock.elapsedRealtime();
                // Network call on the worker thread, keyed by the site code from the sign-in
                // result.
                manifest = signIn.getManifest(signInResult.code);//import manifest
                // Only a non-empty manifest is cached and parsed; otherwise the task returns
                // false, onPostExecute just hides progress, and the layout stays empty.
                if (activity != null && manifest.length() > 0) {
                    new Pref(activity).setManifest(manifest);
                    parser = new ManifestParser(activity, manifest, signInResult.ls, signInResult.dong, signInResult.ho, signInResult.hs, signInResult.ds, signInResult.mac, signInResult.pin);
                    // Constant.siteCode is updated only after a manifest was received and parsed.
                    buildMenuEntries(parser);

                    // update siteCode
                    Constant.siteCode = signInResult.code;

                    // Pads the whole import to about five seconds from start, counting the
                    // manifest and icon downloads; for example, if those took 3.2 s it sleeps at
                    // 3.2 and 4.2 s, then breaks at 5.2 s, and if they took 6 s it does not sleep.
                    for (int i = 0; i < 5; i++) {
                        if (SystemClock.elapsedRealtime() - start > 5000) break;
                        SystemClock.sleep(1000);
                    }
                    // Triggers onProgressUpdate so the menu is shown before the notice request,
                    // which then runs on this worker thread.
                    publishProgress();
                    notice = fetchNoticeUrl(signInResult.ls, signInResult.dong, signInResult.ho);
                    return true;
                }

                return false;
            }

            // Menu drawing for a server import happens here, not in onPostExecute.
            @Override
            protected void onProgressUpdate(Void... values) {
                hideProgress();
                showMenu(parser, signInResult);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hideProgress();
                // A notice is opened only after a successful import; openNotice ignores an empty
                // URL.
                if (result) {
                    openNotice(notice);
                }
            }
        }.execute();
    }

    /**
     * Rebuilds the layout in a fixed order: cover image, one row per entry in manifest order, then
     * header, import row and footer, with the CAP service started in between.
     */
    private void showMenu(ManifestParser parser, SignInHelper.EntrySignInResult signInResult) {
        layout.removeAllViews();
        Drawable coverImage = getResources().getDrawable(R.drawable.img_cover);
        addCoverImage(coverImage);

        for (int i = 0; i < menuEntries.size(); i++) {
            EntryMenuV3 menuEntry = menuEntries.get(i);
            View menuView = createMenuView(menuEntry);
            layout.addView(menuView);
        }

        // Import CAP server URL
        boolean hasModumCctv = false;
        ArrayList<ManifestParser.MenuItem2> manifestMenus = parser.getMenu();
        for (ManifestParser.MenuItem2 manifestMenu: manifestMenus) {
            if ("modumcctv".equals(manifestMenu.id)) {
                hasModumCctv = true;
                break;
            }
        }

        String url;
        // With the override flag set, the stored capserverUrl is used (default empty, which makes
        // startCapService do nothing); otherwise the manifest's cap value.
        if (prefs.getBoolean("capserverIsChanged", false)) {
            url = prefs.getString("capserverUrl", "");
        } else {
            url = parser.getCap();
        }
        startCapService(url, signInResult);


        View headerView = new ListItemHeader(activity);
        layout.addView(headerView);

        View sync = createImportRow();
        layout.addView(sync);

        View footerView = new ListItemFooter(activity);
        layout.addView(footerView);
    }

    private void startCapService(String url, SignInHelper.EntrySignInResult signInResult) {
        // With no URL, the service is neither started nor bound, so CAP state never changes the
        // action bar item.
        if (url == null || url.length() == 0) return;
        Intent intent = new Intent(activity, cmxCallerService.class);
        intent.putExtra(cmxCallerService.SERVER_URI, url);
        // PIN_HO is the pin and ho joined as text; for example, pin "12" and ho "301" give
        // "12301".
        intent.putExtra(cmxCallerService.PIN_HO, signInResult.pin + signInResult.ho);
        intent.putExtra(cmxCallerService.PARENT_ID, signInResult.mac);
        // The password is passed only when a pin is present; otherwise an empty string.
        intent.putExtra(cmxCallerService.PIN_PASSWORD, signInResult.pin.length() > 0 ? signInResult.password : "");
        intent.putExtra(cmxCallerService.MY_ID, new Pref(activity).getDeviceId());
        // Starting the service as well as binding keeps it running as a started service after
        // onDestroy unbinds.
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void buildMenuEntries(ManifestParser parser) {
        // A new list is assigned first, so an empty manifest leaves menuEntries empty rather than
        // keeping old rows.
        menuEntries = new ArrayList<>();
        ArrayList<ManifestParser.MenuItem2> manifestMeuns = parser.getMenu();
        // With no menu items, an error dialog is shown whose OK button finishes the activity;
        // showMenu still draws the cover and the fixed rows.
        if (manifestMeuns == null || manifestMeuns.size() == 0) {
            // called from doInBackground: the dialog is made on the main thread
            runOnUiThread(() -> {
                Dialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                        .setMessage(R.string.error_temporary)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            finish();
                            dialog.dismiss();
                        }).create();
                // Skips showing the dialog when the activity is already finishing.
                if (!MenuV3Activity.this.isFinishing()) {
                    alertDialog.show();
                }
            });
            return;
        }

        for (ManifestParser.MenuItem2 manifestMenu: manifestMeuns) {
            Drawable iconDrawable = null;
            // Icons are downloaded one after another; a missing icon URL or a failed download
            // leaves the entry's icon null.
            if (manifestMenu.icon != null) {
                iconDrawable = downloadIcon(manifestMenu.icon);
            }
            if (iconDrawable != null) {
                iconDrawable = resize(activity, iconDrawable);
            }

            EntryMenuV3 menuEntry = new EntryMenuV3(manifestMenu.id, iconDrawable, manifestMenu.title, manifestMenu.url);
            menuEntries.add(menuEntry);
        }
    }

    /**
     * Fetches the address with a plain GET and decodes the body as a bitmap; it returns null on
     * IOException or when the bytes do not decode.
     */
    private Drawable downloadIcon(String address) {
        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            if (bitmap != null) {
                // DENSITY_NONE stops the bitmap from being scaled by screen density when drawn.
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                return new BitmapDrawable(bitmap);
            }
        } catch (IOException e) {
            Log.e(e);
        }
        return null;
    }

    private View createMenuView(EntryMenuV3 entry) {
        // The label starts hidden and becomes visible once an icon or a title is set.
        View view = getLayoutInflater().inflate(R.layout.drawer_list_item, null);
        TextView label = (TextView) view.findViewById(R.id.textView1);
        label.setTextColor(Color.parseColor("#a3a3a3"));
        label.setVisibility(View.INVISIBLE);
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Entries without an icon fall back to ic_setting; downloaded icons are passed through
        // resize a second time here.
        final Drawable iconDrawable = entry.icon == null
                ? resize(activity, getResources().getDrawable(R.drawable.ic_setting))
                : resize(activity, entry.icon);
        if (iconDrawable != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
            label.setVisibility(View.VISIBLE);
        }

        if (entry.title != null) {
            label.setText(entry.title);
            label.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(clicked -> onMenuItemClick(entry, clicked));
        return view;
    }

    private void onMenuItemClick(EntryMenuV3 entry, View v) {
        Intent intent = findEntryIntent(entry.id);
        if (intent != null) {
            // Request code 1; onActivityResult checks only the result code and action, not this
            // code.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The first entry with a matching id wins when ids repeat; no match gives a null entry and so
     * a null intent, and the tap does nothing.
     */
    private Intent findEntryIntent(String id) {
        EntryMenuV3 entry = null;
        for (EntryMenuV3 e : menuEntries) {
            if (e.id.equals(id)) {
                entry = e;
                break;
            }
        }
        return createIntentForEntry(entry);
    }

    /**
     * "cctv" and "modumcctv" need no URL; "portal", "amr" and "ems" with a URL open
     * WebViewActivity, any other id with a URL opens WebViewJsActivity, and anything else returns
     * null.
     */
    private Intent createIntentForEntry(EntryMenuV3 entry) {
        if (entry == null) {
            return null;
        }

        if ("cctv".equals(entry.id)) {
            return createCctvIntent();
        } else if ("modumcctv".equals(entry.id)) {
            return createModumCctvIntent();
        } else {
            if (entry.url != null && entry.url.length() > 0) {
                if ("portal".equals(entry.id)
                        || "amr".equals(entry.id)
                        || "ems".equals(entry.id)) {
                    return createWebViewIntent(entry.url, entry.title);
                }

                return createWebViewJsIntent(entry.url, entry.title, entry.id);
            }
        }
        return null;
    }

    private String fetchNoticeUrl(String ls, String dong, String ho) {
        if (!TextUtils.isEmpty(ls)) {
            String sites = String.format("http://%1$s/ces/ces.php", ls);
            // The &amp; entities are escaped in the XML, so after XML parsing the argument reads
            // getPopNotice&dong=...&ho=....
            String args = String.format("getPopNotice&amp;dong=%1$s&amp;ho=%2$s", dong, ho);
            String xml = String.format("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body><n0:callEDS id=\"o0\" c:root=\"1\" xmlns:n0=\"urn:crs\"><arg i:type=\"d:string\">%1$s</arg></n0:callEDS></v:Body></v:Envelope>", args);
            URL url;
            String responses = "";
            try {
                url = new URL(sites);
            } catch (MalformedURLException e) {
                Log.e(e);
                return responses;
            }
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                Log.e(e);
                return responses;
            }
            InputStream stream = null;
            try {
                conn.setDoOutput(true);
                // A chunk length of 0 uses the default chunk size, so the body is streamed without
                // a Content-Length.
                conn.setChunkedStreamingMode(0);

                // writeRequest closes the output stream, which ends the request body before the
                // response is read.
                boolean noError = writeRequest(new BufferedOutputStream(conn.getOutputStream()), xml);
                if (!noError) {
                    return "";
                }
                stream = new BufferedInputStream(conn.getInputStream());
                responses = readResponse(stream);
            } catch (IOException e) {
                responses = "";
            } finally {
                conn.disconnect();
            }

            // A reply that just echoes the argument string is treated as no notice.
            if (args.equals(responses)) {
                return "";
            }
            Log.d("Notice: " + responses);

            responses = responses.trim();
            if (responses.length() > 0) {
                return String.format("http://%1$s/%2$s", ls, responses);
            }
            return "";
        }
        return "";
    }

    private boolean writeRequest(OutputStream stream, String xml) {
        try {
            // The body is written as UTF-8; closing the writer closes the connection's output
            // stream too.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
            writer.write(xml);
            writer.flush();
            writer.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        }
        return false;
    }

    private String readResponse(InputStream stream) {
        // Reads with the platform default charset and joins lines without separators.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.e(e);
        }

        String responses = builder.toString();
        // Keeps only the text between the end of the opening result tag and </result>; for
        // example, <x><result t="s">a.html</result></x> is cut to <result t="s">a.html, then to
        // a.html after the first >.
        if (responses.contains("<result")) {
            int begin = responses.indexOf("<result");
            int end = responses.indexOf("</result>");
            String substring = responses.substring(begin, end);
            int end2 = substring.indexOf(">");
            responses = substring.substring(end2 + 1);
        }
        return responses;
    }

    private void openNotice(String url) {
        Log.d("Notice url: " + url);
        // Nothing opens for an empty URL or when the activity is finishing.
        if (url.length() > 0 && !isFinishing()) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.notice));
            startActivity(intent);
        }
    }

    private void goToSignIn() {
        Log.d();
        //goto sign in activity
        startActivity(new Intent(activity, SigninActivity.class));
        // Finishing after starting sign-in keeps Back from returning to this menu.
        finish();
    }

    private void clearSessionState() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result whose action is "signout" clears the stored Pref data and returns to
        // sign-in.
        if (resultCode == RESULT_OK) {
            if ("signout".equals(data.getAction())) {
                new Pref(activity).clear();
                clearSessionState();
                goToSignIn();
            }
        }
    }

    private Intent createCctvIntent() {
        Intent intent = new Intent(activity, CctvActivity.class);
        intent.putExtra("ls", lsKey);
        return intent;
    }

    private Intent createModumCctvIntent() {
        String modumId = new Pref(activity).getModumId();
        // A missing modum id is sent as an empty string.
        if (modumId == null)
            modumId = "";

        Intent intent = new Intent(activity, ModumCctvActivity.class);
        intent.putExtra("modum_client_id", modumId);
        // Reads capserverUrl directly, with an empty default, whether or not the override flag is
        // set.
        intent.putExtra("cap_server_url", prefs.getString("capserverUrl", ""));
        intent.putExtra("pin", pinCode);
        intent.putExtra("ho", hoNumber);
        return intent;
    }

    private Intent createWebViewIntent(final String url, final String title) {
        // An empty URL gives no intent, so the tap does nothing.
        if (TextUtils.isEmpty(url))
            return null;

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    private Intent createWebViewJsIntent(final String url, final String title, final String id) {
        // Same as createWebViewIntent, plus the entry id for WebViewJsActivity.
        if (TextUtils.isEmpty(url))
            return null;

        Intent intent = new Intent(activity, WebViewJsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        return intent;
    }

    private void onCapStateChanged(int capState) {
        // Offering, connected, disconnected and registered hide the settings item; registration
        // failure, server closed and user maxed show it; any other state leaves it unchanged.
        switch (capState) {
            case cmxCallerService.EVENT_OFFERING:
            case cmxCallerService.EVENT_CONNECTED:
                setActionbarItemHidden(true);
                break;
            case cmxCallerService.EVENT_DISCONNECTED:
            case cmxCallerService.EVENT_REG_REGISTERED:
                setActionbarItemHidden(true);
                break;

            case cmxCallerService.EVENT_REG_FAILED:
            case cmxCallerService.EVENT_SERVER_CLOSED:
            case cmxCallerService.EVENT_USER_MAXED:
                setActionbarItemHidden(false);
                break;
        }
    }
}
