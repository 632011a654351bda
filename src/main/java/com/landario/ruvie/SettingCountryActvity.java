/*
 * Lets the user pick a country server from a list fetched over HTTP. Each onResume starts
 * ServerInfoTask, which POSTs in the background and hands the body, or the "Error" marker, to
 * handleResponse on the UI thread. handleResponse turns the single-quoted body into JSON, refills
 * the list the adapter was built over and marks the country saved earlier. Tapping a row saves its
 * code, URL and a changed flag under Pref's CAP_SERVER keys, which is also how the saved choice is
 * recognised on the next load.
 */
package com.landario.ruvie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.landario.ruvie.adapter.SettingCountryData;
import com.landario.ruvie.adapter.SettingCountryListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCountryActvity extends AppCompatActivity {

    private ListView listView;
    private SettingCountryListAdapter adapter;

    private ArrayList<SettingCountryData> countries;

    private ImageView backButton;
    private ProgressBar progressBar;

    private SharedPreferences preferences;

    private Context context;

    private void initPreferences() {
        context = this;
        preferences = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);
    }

    /**
     * Empties the existing list rather than creating a new one, because the adapter was built over
     * this instance in initList and refills are announced with notifyDataSetChanged.
     */
    private void clearCountries() {
        if (countries != null) {
            countries.clear();
        } else {
            countries = new ArrayList<>();
        }
    }

    private void initList() {
        clearCountries();
        listView = (ListView) findViewById(R.id.setting_country_listview);
        adapter = new SettingCountryListAdapter(this, countries);
        adapter.setOnListItemClickListener(new SettingCountryListAdapter.OnSettingCountryListItemClickListerner() {
            @Override
            public void OnListItemClick(int index, SettingCountryData country) {
                adapter.setSeletedIndex(index);
                adapter.notifyDataSetChanged();

                // handleResponse preselects a row only when the changed flag is true and the saved
                // code matches, so both must be written here.
                preferences.edit().putString(Pref.CAP_SERVER_COUTRY_CODE, country.getCode()).commit();
                preferences.edit().putString(Pref.CAP_SERVER_URL, country.getIpUrl()).commit();
                preferences.edit().putBoolean(Pref.CAP_SERVER_IS_CHANGED, true).commit();
            }
        });
        listView.setAdapter(adapter);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.setting_country_progress);
        backButton = (ImageView) findViewById(R.id.setting_country_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initList();
        // The list stays hidden behind the progress bar until handleResponse fills it.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void setUp() {
        initPreferences();
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_country_type);
        setUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is created on every resume, so returning to the screen reloads the list.
        final ServerInfoTask serverInfoTask = new ServerInfoTask(this);
        serverInfoTask.execute();
    }

    private void handleResponse(String response) {
        // Matches the marker doInBackground returns on any network failure; a body that is
        // literally "Error" takes the same path, and the screen closes.
        if (response.equals("Error")) {
            Toast.makeText(this, "Network Error", 300).show();
            finish();
        } else {
            clearCountries();
            JSONArray countryArray = parseCountryArray(wrapAsJson(response));
            // Text that is not valid JSON after wrapping, or has no array, is treated like a
            // network error.
            if (countryArray == null) { handleResponse("Error"); return; }
            try {
                SettingCountryData item;
                // A row missing NAME, CODE or IP throws and ends the loop; rows added before it
                // stay and the list is still shown.
                for (int i = 0; i < countryArray.length(); i++) {
                    JSONObject country = countryArray.getJSONObject(i);
                    item = new SettingCountryData();
                    item.setName(country.getString("NAME"));
                    item.setCode(country.getString("CODE"));
                    item.setIpUrl(country.getString("IP"));
                    // Selects row i only if a country was chosen here before and its saved code
                    // equals this row's CODE; i matches the row position because rows are appended
                    // in order.
                    if (preferences.getBoolean(Pref.CAP_SERVER_IS_CHANGED, false) && preferences.getString(Pref.CAP_SERVER_COUTRY_CODE, "").equals(country.getString("CODE"))) {
                        adapter.setSeletedIndex(i);
                    }
                    countries.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null both when the text is not a JSON object and when it has no "countrys" array,
     * since countrys then stays null.
     */
    private JSONArray parseCountryArray(String countryJSON) {
        JSONArray countrys = null;
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(countryJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            countrys = jObj.getJSONArray("countrys");
        } catch (JSONException e) {
            Log.d("tetetete2", "efefef");
            e.printStackTrace();
        }
        return countrys;
    }

    /**
     * Drops every double quote, turns single quotes into double quotes and wraps the result as an
     * array, e.g. {'NAME':'A','CODE':'B','IP':'C'} becomes
     * {"countrys":[{"NAME":"A","CODE":"B","IP":"C"}]}.
     */
    private String wrapAsJson(String response) {
        return "{\"" + "countrys" + "\":[" + response.replace("\"", "").replace("'", "\"") + "]}";
    }

    /**
     * Static, so the only link to the screen is the activity passed in.
     */
    private static class ServerInfoTask extends AsyncTask<Void, Void, String> {
        private SettingCountryActvity activity;

        public ServerInfoTask(SettingCountryActvity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Lines are joined without separators; any timeout, bad URL or I/O failure falls through
         * to the "Error" marker that handleResponse checks.
         */
        protected String doInBackground(Void... params) {
            try {
                String link = "http://server.example/public/serverinfo.php?method=getServerInfo";
                HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(3000);

                InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuffer body = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {

                    body.append(line);
                }
                bufferedReader.close();
                conn.disconnect();

                return body.toString();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "Error";
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread, so handleResponse may update the views directly.
            activity.handleResponse(response);
        }
    }
}
