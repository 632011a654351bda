/*
 * Builds the main device menu shown after sign-in and routes each entry to its screen or web page.
 * onCreate copies host, building, unit and scheme flag from the stored sign-in result, then
 * importMenu either reuses the saved menu keys or rebuilds them in the background through
 * setupFromSignIn. renderMenu turns the saved keys into rows using the static menuEntries table. A
 * tap goes through openMenuItem to createIntentForKey, which either returns an Intent or starts
 * the screen itself. Screens started with request code 1 can send back a "signout" action, which
 * clears preferences and returns to sign-in.
 */
package com.landario.ruvie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.custom.CmxSharedPreferences;
import com.landario.ds.service.DsRemoteService;
import com.landario.ruvie.device.BundleSwitchActivity;
import com.landario.ruvie.device.CurtainActivity;
import com.landario.ruvie.device.EnvSensorActivity;
import com.landario.ruvie.device.FanSystemActivity;
import com.landario.ruvie.device.GasValveActivity;
import com.landario.ruvie.device.HeatingControllerActivity;
import com.landario.ruvie.device.LightActivity;
import com.landario.ss.service.SystemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MenuV1Activity extends MenuBaseActivity {
    /**
     * Static table from menu key to icon and label, filled once in the static block; keys missing
     * from it are never rendered.
     */
    private static final HashMap<String, EntryMenuV1> menuEntries = new HashMap<>();
    /**
     * Rebuilt from scratch on every renderMenu call, so rows never pile up across refreshes.
     */
    private ArrayList<EntryMenuV1> visibleEntries = new ArrayList<>();
    /**
     * These four are copied from the stored sign-in result in onCreate and feed every URL built
     * below.
     */
    private String host;
    private String buildingNo;
    private String unitNo;
    private String useHttps;

    static {
        menuEntries.put("light", new EntryMenuV1("light",R.drawable.ic_light,R.string.light));
        menuEntries.put("gasvalve", new EntryMenuV1("gasvalve",R.drawable.ic_gas,R.string.gas_valve));
        menuEntries.put("boiler", new EntryMenuV1("boiler",R.drawable.ic_heating,R.string.heatting_controller));
        menuEntries.put("bundlelight", new EntryMenuV1("bundlelight",R.drawable.ic_bundlelight,R.string.bundle_switch));
        menuEntries.put("curtain", new EntryMenuV1("curtain",R.drawable.ic_curtain,R.string.curtain));
        menuEntries.put("fansystem", new EntryMenuV1("fansystem",R.drawable.ic_fan,R.string.fan_system));
        menuEntries.put("envsensor", new EntryMenuV1("envsensor",R.drawable.ic_air_quality,R.string.air_quality));
        menuEntries.put("security", new EntryMenuV1("security",R.drawable.ic_security,R.string.security));
        menuEntries.put("cctv", new EntryMenuV1("cctv",R.drawable.ic_cctv,R.string.cctv));
        menuEntries.put("ams", new EntryMenuV1("ams",R.drawable.ic_amr,R.string.amr));
        menuEntries.put("portal", new EntryMenuV1("portal",R.drawable.ic_portal,R.string.portal));
    }

    private String getScheme() {
        // Only the exact value "Y" selects https; any other value gives http.
        if (useHttps.equals("Y")) {
            return "https";
        }
        return "http";
    }

    private View createMenuItemView(EntryMenuV1 entry)
    {
        View item = getLayoutInflater().inflate(R.layout.drawer_list_item, null);
        TextView tv = (TextView) item.findViewById(R.id.textView1);
        tv.setTextColor(Color.parseColor("#a3a3a3"));
        // The label ends up visible whether or not an icon was found, because it is shown again
        // after the text is set.
        tv.setVisibility(View.GONE);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        Drawable icon = resize(activity,getResources().getDrawable(entry.iconRes));
        if(icon!=null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            tv.setVisibility(View.VISIBLE);
        }
        tv.setText(getString(entry.textRes));
        tv.setVisibility(View.VISIBLE);

        // Each row captures its own entry, so the click handler knows which key to open.
        item.setOnClickListener((view) -> { openMenuItem(entry,view); });

        return item;
    }

    private String buildEncCode() {
        // dong and ho are the building and unit numbers; every other parameter is sent empty.
        String raw = String.format("code=&mac=&dong=%s&ho=%s&wpip=&deip=&mobile=y",buildingNo,unitNo);
        String enc = Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
        // Filler characters are inserted at fixed positions of the encoded string
        return enc.substring(0,3) + "8" + enc.substring(3,9) + "C" + enc.substring(9,17) +"u" + enc.substring(17);
    }

    private String buildRemoteUrl(boolean enc) {
        String url;
        // enc comes from the background check in the "ams" branch; the plain form sends the same
        // parameters without mobile=y.
        if (enc) {
            url = String.format("%s://%s/m/remote/index.php?enc_code=%s",getScheme(), host, buildEncCode());
        } else {
            url = String.format("%s://%s/m/remote/index.php?code=&mac=&dong=%s&ho=%s&wpip=&deip=",getScheme(), host, buildingNo, unitNo);
        }
        Log.d("url=" + url);
        return url;
    }

    private String buildPortalUrl() {
        // Differs from the remote URL in path (/m/index.php) and always uses the unencoded query
        // with mobile=y.
        String url = String.format("%s://%s/m/index.php?code=&mac=&dong=%s&ho=%s&wpip=&deip=&mobile=y",getScheme(), host, buildingNo,unitNo);
        Log.d("url=" + url );
        return url;
    }

    /**
     * Returns null for "ams", "portal", "freepass", "import" and unknown keys; those branches
     * either start their screen themselves or do nothing, so openMenuItem starts nothing further.
     */
    private Intent createIntentForKey(String key) {
        Intent i=null;
        if ("light".equals(key)) {
            i = new Intent(activity, LightActivity.class);
        } else if ("gasvalve".equals(key)) {
            i = new Intent(activity, GasValveActivity.class);
        } else if ("boiler".equals(key)) {
            i = new Intent(activity, HeatingControllerActivity.class);
        } else if ("bundlelight".equals(key)) {
            i = new Intent(activity, BundleSwitchActivity.class);
        } else if ("curtain".equals(key)) {
            i = new Intent(activity, CurtainActivity.class);
        } else if ("fansystem".equals(key)) {
            i = new Intent(activity, FanSystemActivity.class);
        } else if ("envsensor".equals(key)) {
            i = new Intent(activity, EnvSensorActivity.class);
        } else if ("security".equals(key)) {
            i = new Intent(activity, SecurityActivity.class);
        } else if ("cctv".equals(key)) {
            i = new Intent(activity, CctvActivity.class);
        } else if ("ams".equals(key)) {
            // Progress stays shown until onPostExecute, where the result of the background check
            // decides between the encoded and plain remote URL.
            this.showProgress();
            new AsyncTask<Void,Void,Boolean>(){
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return new SignInHelper().wslCheckEnc(host);
                }

                @Override
                protected void onPostExecute(Boolean ssl) {
                    MenuV1Activity.this.hideProgress();
                    EntryMenuV1 e = menuEntries.get(key);
                    String t = getString(e.textRes);
                    Intent i  = new Intent(activity, WebViewActivity.class);
                    i.putExtra("url", buildRemoteUrl(ssl));
                    i.putExtra("title",t);
                    // Request code 1 lets a "signout" result from the web view reach
                    // onActivityResult.
                    MenuV1Activity.this.startActivityForResult(i,1);
                }
            }.execute();
            return null;
        } else if ("portal".equals(key)) {
            EntryMenuV1 e = menuEntries.get(key);
            String t = getString(e.textRes);
            Log.d("ssl=" + useHttps);
            i = new Intent(activity, WebViewActivity.class);
            i.putExtra("url",buildPortalUrl());
            i.putExtra("title",t);
            i.putExtra("KEY_HEADER",true);
            // Started without a request code, so a result from this screen never reaches
            // onActivityResult.
            MenuV1Activity.this.startActivity(i);
            return null;
        } else if ("settings".equals(key)) {
            i = new Intent(activity, SettingsActivity.class);
        } else if ("import".equals(key)) {
        } else if ("freepass".equals(key)) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed; the
                // resulting NullPointerException on addFlags sends the user to the store page
                // instead.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("kr.jmi.www.onepass");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } catch (NullPointerException e) {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.jmi.www.onepass"));
                try {
                    startActivity(market);
                } catch (Exception ex) {
                    Log.e(ex);
                }
            }
        }
        return i;
    }

    private void openMenuItem(EntryMenuV1 entry,View view) {
        Intent i = createIntentForKey(entry.key);
        if (i != null) {
            // All screens opened here share request code 1; onActivityResult only checks the
            // result code and action.
            startActivityForResult(i,1);
        }
    }

    /**
     * Turns the channel list into an "&"-joined list of channel numbers saved under "cctv". Group
     * i with mask 5 (bits 0 and 2) adds channels 16*i and 16*i+2, so group 1 gives "16&18".
     */
    private void saveCctvChannels(String ls) {
        StringBuilder sb = new StringBuilder();
        try {
            ChannelListParser parser = new ChannelListParser();
            int groupCount = parser.getGroupCount(ls);
            for (int i=0; i<groupCount;i++) {
                Pair<String, String> group = parser.getGroup(ls, i);
                int count = Integer.parseInt(group.first);
                int mask = Integer.parseInt(group.second);
                // A mask of 65535 (all 16 bits) means the group's count is used instead, listing 0
                // to count-1 with no 16*i offset; count 4 gives "0&1&2&3".
                if (mask == 65535) {
                    for (int channel=0;channel<count;channel++) {
                        if (sb.length()>0) {
                            sb.append("&");
                        }
                        sb.append(""+channel);
                    }
                } else {
                    for (int bit=0;bit<16;bit++) {
                        if ((mask&(1<<bit))>0) {
                            if (sb.length()>0) {
                                sb.append("&");
                            }
                            sb.append(""+(i*16+bit));
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CmxSharedPreferences prefs = new CmxSharedPreferences(activity);
        prefs.putString("cctv", sb.toString());
    }
    private void signOut() {
        Log.v();
        Intent i = new Intent(activity, SigninActivity.class);
        startActivity(i);
        // Finishing keeps the menu from staying on the back stack behind the sign-in screen.
        finish();
    }

    /**
     * Builds the menu key list in order: supported devices, then "security", then server services,
     * then "portal". Devices [light] with services "cctv#ams" give [light, cctv, ams, portal].
     * Runs on the background thread in importMenu.
     */
    private void setupFromSignIn(SignInHelper.EntrySignInResult result) {
        String supports = result.service;
        useHttps = result.ssl;
        Pref p = new Pref(getApplicationContext());
        Constant.siteCode = result.code;
        ArrayList<String> menuKeys = DsRemoteService.getInstence().getSupportDevices();
        for (String device : menuKeys) {
            Log.d("list=" + device);
            // Records each device's count so device screens can read it from preferences.
            p.setDeviceCount(device, DsRemoteService.getInstence().getCount(device));
        }
        boolean awaymode = SystemService.getInstence().isSupportAwayMode();
        boolean sensor = SystemService.getInstence().isSupportSensorMode();
        // A key added by more than one source is stored, and rendered, more than once.
        if (awaymode || sensor) {
            menuKeys.add("security");
        }

        if (supports != null) {
            Log.d("supports=" + supports);
            // Services are "#"-joined; a string with no "#" names one service.
            if (supports.length() > 0) {
                // The length check keeps an empty string from adding one empty key.
                String[] services = supports.split("#");
                ArrayList<String> serviceList = new ArrayList<>(Arrays.asList(services));
                for (String item : serviceList) {
                    menuKeys.add(item);
                }
            }
        }
        // The portal entry is added whenever a web-based service is present, without duplicating
        // an existing one.
        if ((menuKeys.contains("ams") || menuKeys.contains("cctv")) && !menuKeys.contains("portal")) {
            menuKeys.add("portal");
        }

        if (menuKeys.contains("cctv")) {
            saveCctvChannels(result.ls);
        }

        p.setMenuItems(menuKeys);
    }

    /**
     * Row order is cover image, keys in saved order, settings (always last), then footer, import
     * row and footer.
     */
    private void renderMenu() {
        visibleEntries = new ArrayList<>();
        ArrayList<String> keys = new Pref(activity).getMenuItems();

        for(String k: keys) {
            if (menuEntries.containsKey(k)) {
                EntryMenuV1 e = menuEntries.get(k);
                visibleEntries.add(e);
            }
        }
        visibleEntries.add(new EntryMenuV1("settings",R.drawable.ic_setting,R.string.settings));

        layout.removeAllViews();
        addCoverImage(getResources().getDrawable(R.drawable.img_cover));

        for (int i=0; i<visibleEntries.size(); i++) {
            EntryMenuV1 e = visibleEntries.get(i);
            Log.d("key=" + e.key);
            View item = createMenuItemView(e);
            layout.addView(item);
        }

        layout.addView(new ListItemFooter(activity));
        layout.addView(createImportRow());
        layout.addView(new ListItemFooter(activity));
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void importMenu(boolean refresh) {
        // An empty saved menu forces a rebuild even when the caller asked for the cached one.
        if (!refresh && new Pref(activity).getMenuItems().size()<=0) {
            refresh = true;
        }

        final SignInHelper.EntrySignInResult signInResult = new SignInHelper().parseSigninResult(new Pref(activity).getSignInResult());
        // The remote services are pointed at the servers from the stored sign-in result before any
        // setup or rendering uses them.
        DsRemoteService.getInstence().setServer(signInResult.ls,signInResult.ds,signInResult.dong,signInResult.ho);
        SystemService.getInstence().setServer(signInResult.ls,signInResult.hs);

        useHttps = signInResult.ssl;

        if (refresh)  {
            layout.removeAllViews();
            new AsyncTask<Void,Void,Void>(){
                @Override
                protected void onPreExecute() {
                    MenuV1Activity.this.showProgress();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Waits three seconds before reading supported devices from DsRemoteService
                    // and SystemService.
                    SystemClock.sleep(3000);
                    setupFromSignIn(signInResult);
                    return null;
                }

                @Override
                protected void onPostExecute(Void none) {
                    MenuV1Activity.this.hideProgress();
                    // Runs on the UI thread after setupFromSignIn has saved the keys renderMenu
                    // reads.
                    renderMenu();
                }
            }.execute();
        } else {
            hideProgress();
            renderMenu();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child started with a request code can end the session by returning RESULT_OK with
        // the "signout" action.
        if(resultCode == RESULT_OK) {
            String action = data.getAction();
            if ("signout".equals(action)) {
                new Pref(activity).clear();
                signOut();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SignInHelper.EntrySignInResult signInResult = new SignInHelper().parseSigninResult(new Pref(activity).getSignInResult());
        host = signInResult.ls;
        buildingNo = signInResult.dong;
        unitNo = signInResult.ho;
        useHttps = signInResult.ssl;

        // false reuses the saved menu unless it is empty; see importMenu.
        importMenu(false);

    }
}
