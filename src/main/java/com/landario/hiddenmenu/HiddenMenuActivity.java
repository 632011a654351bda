package com.landario.hiddenmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.landario.ruvie.R;
import com.landario.ruvie.base.BaseActivity;

/**
 * The hidden debug screen. Its one control is the log switch, kept as "log_enabled" in the
 * "hidden_menu" preferences; Log writes only while USE_LOG_ENABLED is on.
 */
public class HiddenMenuActivity extends BaseActivity {
    public static boolean USE_LOG_ENABLED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_menu);
        setToolbar(R.string.hidden_menu);

        SharedPreferences pref = getSharedPreferences("hidden_menu", Context.MODE_PRIVATE);
        SwitchCompat logSwitch = findViewById(R.id.switch_log);
        logSwitch.setChecked(USE_LOG_ENABLED);
        logSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            USE_LOG_ENABLED = isChecked;
            pref.edit().putBoolean("log_enabled", isChecked).apply();
        });
    }
}
