/*
 * Shows the lights reported by DsRemoteService and lets the user switch or dim each one. onCreate
 * starts LoadCountTask, which reads the light count, builds the display names and a one-section
 * adapter of placeholder rows, then starts LoadLightsTask to fetch each light in turn.
 * LightSection binds each row from its LightData and the name at the same position. A switch tap
 * or brightness choice starts SetLightTask, which sends the change and polls until the device
 * reports it. The tasks share lightList, nameList, the adapter and the loading flag, and refresh
 * requests are ignored while a load or set task holds that flag.
 */
package com.landario.ruvie.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.common.Log;
import com.landario.custom.recyclerview.CmxRecyclerViewDivider;
import com.landario.custom.recyclerview.LinearLayoutManagerWrapper;
import com.landario.ds.service.DsRemoteService;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;
import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.databinding.ActivityLightBinding;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

import java.util.ArrayList;

public class LightActivity extends BaseActivity {
    private ActivityLightBinding binding;
    private SectionedRecyclerViewAdapter adapter;
    private
    ArrayList<LightData> lightList = new ArrayList<>();
    /**
     * Number of lights reported by the service. It stays zero until LoadCountTask finishes, and no
     * names or section are built while it is zero.
     */
    private int lightCount = 0;
    /**
     * Display names by row position. It is null until buildNameList runs, and both
     * onBindItemViewHolder and the edit menu read it.
     */
    private ArrayList nameList;
    /**
     * True while LoadLightsTask or SetLightTask is in progress. The refresh menu and the name-edit
     * result check it before reloading.
     */
    private boolean loading;
    private LoadCountTask loadCountTask;
    private LoadLightsTask loadLightsTask;
    private SetLightTask setLightTask;

    private void startLoadLights() {
        loadLightsTask = new LoadLightsTask();
        loadLightsTask.execute();
    }

    private void startLoadCount() {
        loadCountTask = new LoadCountTask(activity);
        loadCountTask.execute();
    }

    /**
     * Builds one name per light. Saved names from Pref are used when any exist; otherwise the name
     * is the R.string.light text plus the 1-based number, so position 2 gets number 3. If fewer
     * names are saved than there are lights, the out-of-range index is caught and logged, and that
     * position keeps its default name.
     */
    private void buildNameList() {
        nameList = new ArrayList(lightCount);
        Pref pref = new Pref(activity);
        String[] saved = pref.getDeviceName("light");
        for(int i = 0; i < lightCount; i++) {
            String name = getString(R.string.light) + " " + (i + 1);
            if(saved != null && saved.length > 0) {
                try {
                    name = saved[i];
                } catch (Exception ex) {
                    Log.e(ex);
                }
            }
            nameList.add(name);
        }
    }

    /**
     * Creates a new adapter with a single section at index 0, which is where every task looks it
     * up. The section holds lightCount blank placeholders and starts in the LOADING state, so the
     * loading layout shows instead of rows until LoadLightsTask finishes.
     */
    private void buildSection() {
        adapter = new SectionedRecyclerViewAdapter();
        lightList = new ArrayList((lightCount));
        // Blank input leaves every field at its default, so each placeholder has devError "-1" and
        // would bind as a failed row.
        for (int i = 0; i < lightCount; i++) lightList.add(new LightData(""));
        Section section = new LightSection(getString(R.string.light), lightList);
        section.setState(Section.State.LOADING);
        adapter.addSection(0, section);
        binding.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        binding.recyclerView.addItemDecoration(new CmxRecyclerViewDivider(activity, LinearLayoutManager.VERTICAL));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is not declared in this class. It is assigned before anything else because the
        // tasks, dialogs and Pref all use it.
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_light);

        setToolbar(getString(R.string.light));

        // Everything after this is driven from LoadCountTask.onPostExecute; the screen stays empty
        // until the count arrives.
        startLoadCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landario_edit_refresh, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // While loading, a refresh tap is ignored but still consumes the menu event.
            if(!loading)refreshLights();
            return true;
        }
        else if(item.getItemId() == R.id.action_edit) {
            // nameList is still null before the count has loaded, so toArray throws here. The
            // catch shows an error dialog whose button closes the screen.
            try {
                Intent intent = new Intent(this.activity, NameActivity.class);
                // NameActivity receives the current names as a String array under "name" and
                // returns its edits to onActivityResult.
                intent.putExtra("name", (String[])nameList.toArray(new String[nameList.size()]));
                startActivityForResult(intent, 0);
            } catch (Exception ex) {
                showDialog(getString(R.string.device_load_error), (dialog, which) -> closeDialogAndFinish(dialog, which));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeDialogAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Rebuilds the section with placeholders and reloads every light. It does nothing when no
     * lights have been counted.
     */
    private void refreshLights() {
        if(lightCount > 0) {
            buildSection();
            startLoadLights();
        }
    }

    /**
     * The task is kept in setLightTask so the row handlers can check whether a set is still
     * running before starting another.
     */
    private void runSetLight(LightData data, LightData.Func func) {
        setLightTask = new SetLightTask(data, func);
        setLightTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; 0 is the only request this screen starts. The saved names
        // are stored first so buildNameList picks them up. While a load or set task runs, no
        // second load is started; the rows take the new names when that task rebinds them.
        if(resultCode == Activity.RESULT_OK && data != null) {
            Bundle extra = data.getExtras();
            if(extra != null) {
                ArrayList<String> list = extra.getStringArrayList("name");
                if(list != null) {
                    Pref pref = new Pref(activity);
                    pref.setDeviceName("light", list);
                    buildNameList();
                    if(!loading)refreshLights();
                }
            }
        }
    }

    /**
     * Fetches the lights one by one on a background thread and appends each to lightList. Each
     * index is published so the UI thread can copy that row into the section.
     */
    class LoadLightsTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            loading = true;
            // The section holds this same list object, so clearing it also empties the section's
            // rows until the loop refills them.
            lightList.clear();
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // Light numbers are 1-based, so index 0 requests light 1. A 200 ms pause comes before
            // each request, so eight lights take at least 1.6 seconds.
            for(int i = 0; i < lightCount; i++) {
                SystemClock.sleep(200);
                LightData data = DsRemoteService.getInstence().getLight(i + 1);
                if(data != null) {
                    lightList.add(data);
                } else {
                    data = new LightData("");
                    data.dev = "-1";
                    lightList.add(data);
                }
                publishProgress(i);
            }
            return 0;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            LightSection section = (LightSection) adapter.getSection(0);
            section.setItem(values[0], lightList.get(values[0]));
            adapter.notifyItemChanged(0);
        }
        @Override
        protected void onPostExecute(Integer integer) {
            loading = false;
            adapter.getSection(0).setState(Section.State.LOADED);
            // the rows replace the loading row only once the adapter is told
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one light row: the name, the power state text, the switch and a progress
     * spinner. LightSection shows or hides them according to the light's mode.
     */
    class
    ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutPower;
        private AppCompatTextView tvPowerItem, tvPowerState;
        private SwitchCompat btnPowerSwitch;
        private ProgressBar progressPower;

        ItemViewHolder(View itemView) {
            super(itemView);
            layoutPower = itemView.findViewById(R.id.ll_power);
            tvPowerItem = itemView.findViewById(R.id.tv_power_item);
            tvPowerState = itemView.findViewById(R.id.tv_power_state);
            btnPowerSwitch = itemView.findViewById(R.id.btn_power_switch);
            progressPower = itemView.findViewById(R.id.progress_power);
        }
    }

    /**
     * The single section that lists all lights. It binds rows from items by position and starts
     * set operations from switch and brightness taps.
     */
    private class LightSection extends Section {
        private
        ArrayList items;
        private String title;
        LightSection(String title, ArrayList items) {
            super(SectionParameters.builder()
                    .headerResourceId(R.layout.recycler_device_section_header)
                    .itemResourceId(R.layout.recycler_device_section_item_light)
                    .loadingResourceId(R.layout.recycler_device_section_loading)
                    .build());
            this.title = title;
            this.items = items;
        }

        @Override
        public int getContentItemsTotal() {
            // A null list counts as no rows.
            if(items == null) return 0;
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
            return new EmptyViewHolder(view);
        }

        /**
         * Replaces a row in place. The position must already exist, because ArrayList.set does not
         * grow the list.
         */
        public void setItem(int position, LightData data) {
            items.set(position, data);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.title.setText(title);
        }

        private void onPowerClick(LightData data, ItemViewHolder holder, View v) {
            togglePower(data, holder);
        }

        private void onDimmingClick(LightData data, ItemViewHolder holder, View v) {
            showBrightnessDialog(data, holder);
        }

        private void onDimmingLabelClick(LightData data, ItemViewHolder holder, View v) {
            showBrightnessDialog(data, holder);
        }

        /**
         * The chosen index is used as the new level, because the labels start at MIN 0; for
         * example, picking the fifth entry sends level "4". The spinner replaces the state text
         * until SetLightTask rebinds the row.
         */
        private void onBrightnessSelected(ItemViewHolder holder, LightData data, DialogInterface dialog, int which) {
            dialog.dismiss();
            holder.progressPower.setVisibility(View.VISIBLE);
            holder.tvPowerState.setVisibility(View.GONE);
            data.dimmableLevel = String.valueOf(which);
            Log.d("order=" + data.order + ", dimmableLevel=" + data.dimmableLevel);
            runSetLight(data, LightData.Func.DIMMING);
        }

        private void showBrightnessDialog(LightData data, ItemViewHolder holder) {
            // A set operation that is still running blocks a new one, and a toast asks the user to
            // wait.
            if(setLightTask != null && setLightTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            // The current level preselects its entry; the default "-1" leaves no entry checked.
            int checked = Integer.parseInt(data.dimmableLevel);
            ArrayList labels = new ArrayList<>();
            // This gives nine labels for levels 0 to 8. Level 0 shows the off text and the others
            // show a rounded-down percentage: 3 * 100 / 8 = 37%, 4 gives 50% and 8 gives 100%.
            for(int i = LightData.MIN; i <= LightData.MAX; i++) {
                if(i == 0) labels.add(getString(R.string.off));
                else labels.add((i * 100 / LightData.MAX) + "%");
            }
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.brightness)
                    .setSingleChoiceItems((CharSequence[])labels.toArray(new CharSequence[labels.size()]), checked,
                    (dialog2, which) -> onBrightnessSelected(holder, data, dialog2, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // The dialog is only shown if the activity is not finishing, because its window is
            // going away.
            if (!LightActivity.this.isFinishing()) dialog.show();
        }

        /**
         * Runs after the switch has already flipped its own checked state, so isChecked() here is
         * the state the user asked for.
         */
        private void togglePower(LightData data, ItemViewHolder holder) {
            if(setLightTask != null && setLightTask.getStatus() == AsyncTask.Status.RUNNING) {
                // While another set runs, the flip is undone so the switch still matches the
                // device.
                holder.btnPowerSwitch.setChecked(!holder.btnPowerSwitch.isChecked());
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            // The switch is hidden and the spinner shown until the result rebinds the row; the
            // state text holds the running message meanwhile.
            holder.progressPower.setVisibility(View.VISIBLE);
            holder.tvPowerState.setVisibility(View.GONE);
            holder.btnPowerSwitch.setVisibility(View.GONE);
            holder.tvPowerState.setText(activity.getString(R.string.device_running));
            holder.tvPowerState.setTextColor(activity.getResources().getColor(R.color.device_off_text));
            if(holder.btnPowerSwitch.isChecked()) data.lightPower = LightData.POWER_ON;
            else data.lightPower = LightData.POWER_OFF;
            Log.d("order=" + data.order + ", lightPower=" + data.lightPower);
            runSetLight(data, LightData.Func.POWER);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            LightData data = (LightData) items.get(position);
            // Holders are recycled, so the spinner, the state visibility and the dimming click
            // listeners are reset on every bind.
            itemHolder.progressPower.setVisibility(View.GONE);
            itemHolder.tvPowerState.setVisibility(View.VISIBLE);
            itemHolder.tvPowerState.setOnClickListener(null);
            itemHolder.layoutPower.setOnClickListener(null);
            // Names are read from nameList at the same position, so it needs at least as many
            // entries as the section has rows.
            itemHolder.tvPowerItem.setText((CharSequence) nameList.get(position));
            // Failed fetches (dev "-1"), records without devError and devices reporting an error
            // end in the failure display at the end. Only devError "0" renders normally.
            if(data != null && !data.dev.equals("-1") && data.devError != null) {
                if(data.devError.equals(DeviceErrorData.NO)) {
                    // Mode "4" rows show a switch with on/off text. Mode "5" rows show a level
                    // label that opens the brightness dialog. Any other mode shows the failure
                    // text.
                    if(data.lightSwitchMode.equals(LightData.MODE_BINARY)) {
                        itemHolder.btnPowerSwitch.setVisibility(View.VISIBLE);
                        boolean on = data.lightPower.equals(LightData.POWER_ON);
                        itemHolder.tvPowerState.setText(on ? activity.getString(R.string.on) : activity.getString(R.string.off));
                        itemHolder.tvPowerState.setTextColor(on
                                ? activity.getResources().getColor(R.color.device_on_text)
                                : activity.getResources().getColor(R.color.device_off_text));
                        itemHolder.btnPowerSwitch.setChecked(on);
                        itemHolder.btnPowerSwitch.setOnClickListener(v -> onPowerClick(data, itemHolder, v));
                        // swallow drag gestures so the switch only toggles on a click
                        itemHolder.btnPowerSwitch.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);
                    } else if(data.lightSwitchMode.equals(LightData.MODE_DIMMING)) {
                        itemHolder.btnPowerSwitch.setVisibility(View.GONE);
                        // Level 4 shows 4 * 100 / 8 = 50%. A negative level, such as the default
                        // -1, shows the failure text.
                        int level = Integer.parseInt(data.dimmableLevel);
                        if(level >= 0) {
                            if(level == 0) {
                                itemHolder.tvPowerState.setText(getString(R.string.off));
                            } else {
                                int now = level * 100 / LightData.MAX;
                                itemHolder.tvPowerState.setText(now + "%");
                            }
                            itemHolder.tvPowerState.setTextColor(activity.getResources().getColor(R.color.black));
                        } else {
                            itemHolder.tvPowerState.setText(getString(R.string.fail));
                            itemHolder.tvPowerState.setTextColor(activity.getResources().getColor(R.color.device_off_text));
                        }
                        itemHolder.tvPowerState.setOnClickListener(v -> onDimmingClick(data, itemHolder, v));
                        itemHolder.layoutPower.setOnClickListener(v -> onDimmingLabelClick(data, itemHolder, v));
                    } else {
                        itemHolder.tvPowerState.setVisibility(View.VISIBLE);
                        itemHolder.btnPowerSwitch.setVisibility(View.GONE);
                        itemHolder.tvPowerState.setText(getString(R.string.fail));
                    }
                    return;
                }
                Log.e("devError=" + data.devError);
            }
            Log.w("lightData is null");
            itemHolder.btnPowerSwitch.setVisibility(View.GONE);
            itemHolder.tvPowerState.setText(getString(R.string.fail));
            itemHolder.tvPowerState.setTextColor(activity.getResources().getColor(R.color.device_off_text));
        }
    }

    class
    HeaderViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_header);
        }
    }

    /**
     * Sends one power or dimming change, then polls the same light until it reports the requested
     * value. The fresh data is written into lightList and the section.
     */
    class SetLightTask extends AsyncTask<Void, Integer, DeviceStatus> {
        private LightData data;
        private LightData.Func func;

        SetLightTask(LightData data, LightData.Func func) {
            this.data = data;
            this.func = func;
            // Set in the constructor, which runs on the UI thread inside runSetLight, so refresh
            // is blocked from the moment the task is created.
            loading = true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected DeviceStatus doInBackground(Void... voids) {
            // Polling only starts if the service accepted the change; otherwise the task returns
            // ERROR at once.
            if(DsRemoteService.getInstence().setLight(data, func)) {
                try {
                    // order is the light's 1-based number. A non-numeric order throws and ends in
                    // the catch below as ERROR.
                    int order = Integer.parseInt(data.order);
                    // poll once a second, up to 15 times, until the device reports the requested value
                    for(int i = 0; i < 15; i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Log.e(ex);
                        }
                        LightData changeData = DsRemoteService.getInstence().getLight(order);
                        if(changeData != null) {
                            if(func == LightData.Func.POWER) {
                                Log.d("set=" + data.lightPower + ", change=" + changeData.lightPower);
                                if(data.lightPower.equals(changeData.lightPower)) {
                                    // Light n is stored at lightList index n - 1, which is also
                                    // its row position.
                                    lightList.set(order - 1, changeData);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            } else if(func == LightData.Func.DIMMING) {
                                Log.d("set=" + data.dimmableLevel + ", change=" + changeData.dimmableLevel);
                                if(data.dimmableLevel.equals(changeData.dimmableLevel)) {
                                    lightList.set(order - 1, changeData);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            }
                        }
                    }
                    return DeviceStatus.ERROR;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return DeviceStatus.ERROR;
                }
            } else {
                return DeviceStatus.ERROR;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // An order of 0 would publish -1, which has no row, so that value is skipped.
            if(values[0] != -1) {
                try {
                    LightSection section = (LightSection) adapter.getSection(0);
                    section.setItem(values[0], lightList.get(values[0]));
                    adapter.notifyItemChanged(0);
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    // If the row cannot be updated, the user is offered a full reload.
                    showDialog(getString(R.string.device_load_error_refresh), (dialog, which) -> onRetryFromError(dialog, which));
                }
            }
        }

        @Override
        protected void onPostExecute(DeviceStatus deviceStatus) {
            loading = false;
            // On ERROR, which includes a timeout after 15 polls, the dialog's button reloads every
            // light so the rows show the device's real state.
            if(deviceStatus != DeviceStatus.OK) {
                showDialog(getString(R.string.device_load_error_refresh), (dialog, which) -> onRetry(dialog, which));
            } else {
                Log.d("success");
            }
        }

        private void onRetryFromError(DialogInterface dialog, int which) {
            dialog.dismiss();
            refreshLights();
        }

        private void onRetry(DialogInterface dialog, int which) {
            dialog.dismiss();
            refreshLights();
        }
    }

    /**
     * Shows a spinner dialog from construction onward and fetches the light count in the
     * background. It then either builds the list and starts loading the lights, or shows an error
     * that closes the screen.
     */
    class LoadCountTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog progressDialog;
        LoadCountTask(Context context) {
            // The dialog is created and shown in the constructor, on the UI thread, before execute
            // is called.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.progressing));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        @Override
        protected void onPreExecute() {
            lightCount = 0;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The count is written to the shared field from the background thread. onPostExecute
            // reads that field, not result.
            lightCount = DsRemoteService.getInstence().getLightCount();
            publishProgress(0);
            return lightCount;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed only while the activity is alive, so a finishing window is
            // not touched.
            if(progressDialog != null && activity != null && !activity.isFinishing()) progressDialog.dismiss();
            if(lightCount > 0) {
                // The order matters. Names must exist before rows bind, and the section must exist
                // before LoadLightsTask looks it up at index 0.
                buildNameList();
                buildSection();
                startLoadLights();
            } else {
                // A count of zero or less leaves nothing to show, so the error dialog's button
                // finishes the activity.
                showDialog(getString(R.string.device_load_error), (dialog, which) -> closeActivity(dialog, which));
            }
        }

        private void closeActivity(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }
}
