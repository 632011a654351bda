/*
 * Shows and controls a set of heating controllers read through DsRemoteService. On create,
 * LoadCountTask fetches the controller count on a background thread; its result drives the display
 * names, one loading section per controller, and then LoadDevicesTask, which reads each controller
 * in turn and fills its section. Power, temperature and away-mode changes go through
 * UpdateDeviceTask, which sends the change, polls the controller until it reports the new value
 * and then reloads every controller. The devices list, deviceCount and the loading flag are shared
 * by these tasks and the UI, and list index i holds the controller whose order number is i + 1.
 */
package com.landario.ruvie.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.RecyclerView;

import com.landario.common.Log;
import com.landario.custom.recyclerview.LinearLayoutManagerWrapper;
import com.landario.ds.service.DsRemoteService;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;
import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.databinding.ActivityBoilerBinding;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

import java.util.ArrayList;

public class HeatingControllerActivity extends BaseActivity {

    private ActivityBoilerBinding binding;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private LoadDevicesTask devicesTask;
    /**
     * Written by LoadCountTask (reset to 0 in its constructor, then set from the service) and read
     * by every later step to size names, sections and the load loop.
     */
    private int deviceCount;
    /**
     * Filled in section order by LoadDevicesTask; entry i is controller i + 1, and entry 0 also
     * carries the away-mode state.
     */
    private ArrayList<HeatingControllerData> devices;
    /**
     * Set true when a load or update task is constructed and false in its onPostExecute; the
     * refresh menu item is ignored while it is true.
     */
    private boolean loading;
    private UpdateDeviceTask updateTask;
    private ArrayList deviceNames;
    private ArrayList sections;
    private LoadCountTask countTask;

    public HeatingControllerActivity() {
        super();
        devices = new ArrayList<>();
        deviceCount = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        binding = DataBindingUtil.setContentView(this, R.layout.activity_boiler);
        setToolbar(getString(R.string.heatting_controller));

        startLoadingCount();
    }

    private void startLoadingDevices() {
        devicesTask = new LoadDevicesTask();
        devicesTask.execute();
    }

    private void startLoadingCount() {
        countTask = new LoadCountTask();
        countTask.execute();
    }

    private void buildDeviceNames() {

        // Rebuilt from scratch, so calling this again after a rename replaces every header text.
        deviceNames = new ArrayList(deviceCount);
        Pref pref = new Pref(activity);
        String[] names = pref.getDeviceName("boiler");

        for (int i = 0; i < deviceCount; i++) {

            // Default name is the screen title plus a 1-based number, e.g. index 2 gives title + "
            // 3".
            String name = getString(R.string.heatting_controller) + " " + (i + 1);
            if (names != null && names.length > 0) {
                try {
                    // If fewer names are stored than there are controllers, names[i] throws past
                    // the end; the catch keeps the default, so with 3 controllers and 2 stored
                    // names the third keeps its numbered default.
                    name = names[i];
                } catch (Exception e) {
                    Log.e(e);
                }
            }

            deviceNames.add(name);
        }

    }

    private void setupSections() {

        // Resets the away-mode row to an idle, unchecked state; updateAwayUi sets the real state
        // once loading finishes.
        binding.progressAway.setVisibility(View.GONE);
        binding.tvAwayState.setText("");
        binding.btnAwaySwitch.setChecked(false);

        binding.btnAwaySwitch.setOnClickListener(v -> onAwayToggleClicked(v));
        // Consuming ACTION_MOVE keeps drag gestures away from the switch, so only a tap changes it
        // and runs the click listener.
        binding.btnAwaySwitch.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
                return true;
            return false;
        });


        sectionAdapter = new SectionedRecyclerViewAdapter();
        // Sections are added in index order, so section index i matches devices index i and
        // controller order i + 1.
        sections = new ArrayList(deviceCount);

        for (int i = 0; i < deviceCount; i++) {
            Section section = new BoilerSection((String) deviceNames.get(i),
                    new HeatingControllerData(""));
            // Each section starts in LOADING and shows the loading layout until LoadDevicesTask
            // marks it LOADED.
            section.setState(Section.State.LOADING);
            sections.add(section);
            sectionAdapter.addSection(section);
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        binding.recyclerView.setAdapter(sectionAdapter);

    }

    private void onAwayToggleClicked(View v) {

        toggleAwayMode();
    }

    private void closeOnEditError(DialogInterface d, int i) {
        d.dismiss();
        finish();
    }

    private void closeOnLoadError(DialogInterface d, int i) {
        d.dismiss();
        finish();
    }

    private void refresh() {
        // With no controllers there are no sections to rebuild, so refresh does nothing.
        if (deviceCount > 0) {
            // A task still running is cancelled, so it neither fills the new sections nor reports.
            if (devicesTask != null) devicesTask.cancel(false);
            if (updateTask != null) updateTask.cancel(false);
            setupSections();
            startLoadingDevices();
        }
    }

    private void toggleAwayMode() {

        // The click has already flipped the switch, so while an update runs it is flipped back to
        // undo the tap before the wait message.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            binding.btnAwaySwitch.setChecked(!binding.btnAwaySwitch.isChecked());
            Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty list means no controller was read, and the dialog closes the screen.
        if (devices.size() <= 0) {
            showDialog(getString(R.string.device_load_error), (d, i) -> closeOnLoadError(d, i));
            return;
        }

        // Away mode is kept on the first controller only; without a mode value there is nothing to
        // toggle.
        if (TextUtils.isEmpty(devices.get(0).boilerOutMode)) {
            showDialog(getString(R.string.error), (d, i) -> d.dismiss());
            return;
        }

        // The progress bar replaces the switch until the update finishes and updateAwayUi restores
        // it.
        binding.progressAway.setVisibility(View.VISIBLE);
        binding.btnAwaySwitch.setVisibility(View.GONE);

        binding.tvAwayState.setText(activity.getString(R.string.device_running));
        binding.tvAwayState.setTextColor(activity.getResources().getColor(R.color.device_off_text));

        // "4" = away mode on, "5" = away mode off
        if (binding.btnAwaySwitch.isChecked())
            devices.get(0).boilerOutMode = HeatingControllerData.OUT_MODE_SET;
        else
            devices.get(0).boilerOutMode = HeatingControllerData.OUT_MODE_RELEASE;

        Log.d("order=" + devices.get(0).order + ", boilerOutMode=" + devices.get(0).boilerOutMode);
        startUpdate(devices.get(0), HeatingControllerData.Func.OUT_MODE);
    }

    private void startUpdate(HeatingControllerData data, HeatingControllerData.Func func) {
        // Stored in a field so later clicks and refresh can check whether it is still running or
        // cancel it.
        updateTask = new UpdateDeviceTask(data, func);
        updateTask.execute();
    }

    private void updateAwayUi() {

        // The catch covers an empty list or a missing mode value after a failed load, leaving the
        // row as it was.
        try {
            binding.progressAway.setVisibility(View.GONE);
            binding.btnAwaySwitch.setVisibility(View.VISIBLE);

            boolean awayOn = devices.get(0).boilerOutMode.equals(HeatingControllerData.OUT_MODE_SET);

            binding.tvAwayState.setText(awayOn ? activity.getString(R.string.on) : activity.getString(R.string.off));
            binding.tvAwayState.setTextColor(awayOn ? activity.getResources().getColor(R.color.device_on_text) : activity.getResources().getColor(R.color.device_off_text));

            binding.btnAwaySwitch.setChecked(awayOn);
        } catch (Exception e) {
            Log.e(e);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landario_edit_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            if (!loading)
                refresh();
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            try {
                Intent intent = new Intent(activity, NameActivity.class);
                // If deviceNames is still null because the count has not loaded, this throws and
                // the catch shows a dialog that closes the screen.
                intent.putExtra("name", (String[]) deviceNames.toArray(new String[deviceNames.size()]));
                // NameActivity's result comes back in onActivityResult with the edited names.
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                showDialog(getString(R.string.device_load_error), (d, w) -> closeOnEditError(d, w));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results leave the stored names untouched.
        if (resultCode == RESULT_OK && data != null) {

            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<String> names = bundle.getStringArrayList("name");
                if (names != null) {
                    // Names are saved under the "boiler" key that buildDeviceNames reads, then the
                    // headers are rebuilt through refresh.
                    new Pref(activity).setDeviceName("boiler", names);
                    buildDeviceNames();
                    refresh();
                }
            }
        }
    }


    private class LoadDevicesTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Runs on the UI thread before execute.
         */
        public LoadDevicesTask() {
            // Set in the constructor, so the flag is already true when the task object is created,
            // before execute runs.
            loading = true;
        }

        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            // Clearing devices here makes the loop fill indexes from 0, matching the section
            // indexes. Tasks run one after another, so a task cancelled by refresh has made its
            // last change to the list.
            devices.clear();
            for (int index = 0; index < deviceCount && !isCancelled(); index++) {

                // Reads are spaced 300 ms apart, so loading 4 controllers takes at least 1.2 s.
                SystemClock.sleep(300);

                // Controllers are numbered from 1 on the service side, so loop index 0 reads
                // controller 1.
                HeatingControllerData data = DsRemoteService.getInstence().getHeatingController(index + 1);
                if (data != null) {
                    devices.add(data);
                } else {
                    // A failed read still adds an entry so later indexes stay aligned with
                    // sections; dev "-1" makes the item bind as a failure.
                    data = new HeatingControllerData("");
                    data.dev = "-1";
                    devices.add(data);
                }

                // Each controller is shown as soon as it is read instead of waiting for the whole
                // loop.
                publishProgress(index);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            loading = false;
            // The away row is drawn only after all controllers are read, since it depends on the
            // first entry.
            updateAwayUi();
        }

        protected void onProgressUpdate(Integer... progress) {
            // Progress from a task that refresh cancelled is dropped so it cannot fill the rebuilt
            // sections.
            if (isCancelled()) return;
            try {
                sectionAdapter.getSection(progress[0]).setState(Section.State.LOADED);
                ((BoilerSection) sectionAdapter.getSection(progress[0])).setData(devices.get(progress[0]));
                sectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // Any failure while updating a section offers a full reload instead of leaving a
                // half-filled list.
                showDialog(getString(R.string.device_load_error_refresh), (d, w) -> {
                    d.dismiss();
                    refresh();
                });
            }
        }
    }

    private class LoadCountTask extends AsyncTask<Void, Integer, Integer> {

        ProgressDialog progressDialog;

        public LoadCountTask() {
            deviceCount = 0;
        }

        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Runs off the UI thread; the field is read in onPostExecute, which runs after this
            // returns.
            deviceCount = DsRemoteService.getInstence().getHeatingControllerCount();
            publishProgress(0);
            return deviceCount;
        }

        @Override
        protected void onPostExecute(Integer integer) {

            if (progressDialog != null)
                progressDialog.dismiss();

            // A count of zero or less means nothing can be shown, so the dialog closes the screen.
            if (deviceCount <= 0) {
                showDialog(getString(R.string.device_load_error), (d, w) -> closeOnError(d, w));
            } else {
                // Names must exist before setupSections, which takes each header from deviceNames.
                buildDeviceNames();
                setupSections();
                startLoadingDevices();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        private void closeOnError(DialogInterface d, int w) {
            d.dismiss();
            finish();
        }

    }


    private class BoilerSection extends Section {

        private String header;
        /**
         * Zero until setData, so a section shows no item row until its controller has been read.
         */
        private int itemCount;
        private HeatingControllerData data;

        BoilerSection(final String header, HeatingControllerData data) {
            super(SectionParameters.builder()
                    .headerResourceId(R.layout.recycler_device_section_header)
                    .itemResourceId(R.layout.recycler_device_section_item_boiler)
                    .loadingResourceId(R.layout.recycler_device_section_loading)
                    .build());
            this.header = header;
            this.data = data;
            this.itemCount = 0;
        }


        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final AppCompatTextView titleView;

            HeaderViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.tv_header);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout powerLayout;
            private AppCompatTextView powerStateView;
            /**
             * The switch's click and touch listeners are set in onBindItemViewHolder, since
             * holders are reused between binds.
             */
            private SwitchCompat powerSwitch;
            private LinearLayout temperatureLayout;
            private AppCompatTextView temperatureStateView;
            private ProgressBar powerProgress;

            ItemViewHolder(View view) {
                super(view);

                powerLayout = view.findViewById(R.id.ll_power);
                powerStateView = view.findViewById(R.id.tv_power_state);
                powerSwitch = view.findViewById(R.id.btn_power_switch);
                temperatureLayout = view.findViewById(R.id.ll_temperature);
                temperatureStateView = view.findViewById(R.id.tv_temperature_state);
                powerProgress = view.findViewById(R.id.progress_power);

            }
        }

        /**
         * The view argument is unused; the holder is what togglePower needs.
         */
        private void onPowerSwitchClick(ItemViewHolder vh, View v) {

            togglePower(vh);
        }

        private void onTemperatureClick(ItemViewHolder vh, View v) {

            showTemperaturePicker(vh);

        }

        private void applyTemperature(ItemViewHolder vh, DialogInterface dialog, int which) {

            dialog.dismiss();

            // The row shows the running text until the update finishes and the reloaded data is
            // bound.
            vh.temperatureStateView.setText(activity.getString(R.string.device_running));
            vh.temperatureStateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));
            // list positions start at 10 degrees
            data.boilerRequestedTemperature = String.valueOf(which + HeatingControllerData.MIN);

            Log.d("order=" + data.order + ", boilerRequestedTemperature=" + data.boilerRequestedTemperature);
            startUpdate(data, HeatingControllerData.Func.SET_TEMPERATURE);
        }

        /**
         * Mirrors toggleAwayMode for one controller: undo the tap if busy, show progress, set the
         * requested value on this section's data and start the update.
         */
        private void togglePower(ItemViewHolder vh) {

            if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                vh.powerSwitch.setChecked(!vh.powerSwitch.isChecked());
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }

            vh.powerProgress.setVisibility(View.VISIBLE);
            vh.powerSwitch.setVisibility(View.GONE);

            vh.powerStateView.setText(activity.getString(R.string.device_running));
            vh.powerStateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));

            if (vh.powerSwitch.isChecked())
                data.boilerPower = HeatingControllerData.POWER_ON;
            else
                data.boilerPower = HeatingControllerData.POWER_OFF;

            Log.d("order=" + data.order + ", boilerPower=" + data.boilerPower);
            startUpdate(data, HeatingControllerData.Func.POWER);
        }

        private void showTemperaturePicker(ItemViewHolder vh) {

            if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }

            // Without a current requested temperature there is no position to preselect, so an
            // error is shown instead.
            if (TextUtils.isEmpty(data.boilerRequestedTemperature)) {
                showDialog(getString(R.string.error), (d, w) -> d.dismiss());
                return;
            }

            // List positions map to temperatures as position = temperature - MIN, the inverse of
            // applyTemperature, so the current setting is preselected.
            int selectedPos = Integer.parseInt(data.boilerRequestedTemperature) - HeatingControllerData.MIN;
            ArrayList temperatures = new ArrayList();
            // Items run from MIN to MAX inclusive, giving MAX - MIN + 1 choices.
            for (int t = HeatingControllerData.MIN; t <= HeatingControllerData.MAX; t++)
                temperatures.add(t + "");
            String[] items = (String[]) temperatures.toArray(new String[temperatures.size()]);

            Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.set_temperature)
                    .setSingleChoiceItems(items, selectedPos, (d, w) -> applyTemperature(vh, d, w))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            // Showing a dialog after the activity has started finishing would fail, so it is
            // skipped.
            if (!isFinishing())
                dialog.show();
        }

        /**
         * The items total count
         *
         * @return itemsTotal of items above
         */
        @Override
        public int getContentItemsTotal() {
            // Clamps a negative count to 1; otherwise the value is 0 before data and 1 after.
            if (itemCount < 0)
                itemCount = 1;
            return itemCount;
        }

        /**
         * Getting a RecyclerView.ViewHolder for the header
         *
         * @param view The inflated view
         * @return a RecyclerView.ViewHolder for the header
         */
        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Getting a RecyclerView.ViewHolder for the item
         *
         * @param view The inflated view
         * @return a RecyclerView.ViewHolder for the item
         */
        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Getting a RecyclerView.ViewHolder for the loading state
         *
         * @param view The inflated view
         * @return a RecyclerView.ViewHolder for the loading state
         */
        @Override
        public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
            return new EmptyViewHolder(view);
        }

        void setData(HeatingControllerData data) {
            // One item row per controller; setting the count to 1 is what makes the item appear
            // once the section is LOADED.
            this.itemCount = 1;
            this.data = data;
        }

        /**
         * Bind data to a header ViewHolder
         *
         * @param holder The ViewHolder attached to the item
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final BoilerSection.HeaderViewHolder headerViewHolder = (BoilerSection.HeaderViewHolder) holder;

            headerViewHolder.titleView.setText(header);
        }

        /**
         * Bind data to an item ViewHolder
         *
         * @param holder    The ViewHolder attached to the item
         * @param itemIndex The relative index of the item
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
            // One ViewHolder per item
            final BoilerSection.ItemViewHolder itemHolder = (BoilerSection.ItemViewHolder) holder;

            itemHolder.powerProgress.setVisibility(View.GONE);
            itemHolder.powerStateView.setVisibility(View.VISIBLE);

            // A null entry, the "-1" failure marker or a missing error field all show the fail
            // text and hide the switch, so no change can be sent.
            if (data == null || data.dev.equals("-1") || data.devError == null) {
                Log.w("Heating data is null");
                itemHolder.powerStateView.setText(activity.getString(R.string.fail));
                itemHolder.powerSwitch.setVisibility(View.GONE);
                itemHolder.temperatureStateView.setText(activity.getString(R.string.fail));
                itemHolder.temperatureStateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));
            } else if (data.devError.equals(DeviceErrorData.NO)) {
                boolean power = data.boilerPower.equals(HeatingControllerData.POWER_ON);
                itemHolder.powerStateView.setText(power ? activity.getString(R.string.on) : activity.getString(R.string.off));
                itemHolder.powerStateView.setTextColor(power ? activity.getResources().getColor(R.color.device_on_text) : activity.getResources().getColor(R.color.device_off_text));
                itemHolder.powerSwitch.setVisibility(View.VISIBLE);
                itemHolder.powerSwitch.setChecked(power);
                itemHolder.powerSwitch.setOnClickListener(v -> onPowerSwitchClick(itemHolder, v));
                itemHolder.powerSwitch.setOnTouchListener((v, event) -> {
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
                        return true;
                    return false;
                });

                // Shows the requested value first and the current value second, e.g. the setted
                // and current labels with each value after it.
                String temp = String.format(getString(R.string.setted) + " %1$s / " + getString(R.string.current) + " %2$s",
                        data.boilerRequestedTemperature,
                        data.boilerCurrentTemperature);
                itemHolder.temperatureStateView.setText(temp);
                itemHolder.temperatureStateView.setTextColor(activity.getResources().getColor(R.color.black));
                itemHolder.temperatureLayout.setOnClickListener(v -> onTemperatureClick(itemHolder, v));
            } else {
                Log.e("boiler data null");
            }

        }

    }


    private class UpdateDeviceTask extends AsyncTask<Void, Integer, BaseActivity.DeviceStatus> {

        private HeatingControllerData data;
        private HeatingControllerData.Func func;

        UpdateDeviceTask(HeatingControllerData data, HeatingControllerData.Func func) {
            this.data = data;
            this.func = func;
            // Blocks the refresh menu item until the update's onPostExecute.
            loading = true;
        }

        protected void onPreExecute() {

        }

        @Override
        protected BaseActivity.DeviceStatus doInBackground(Void... voids) {

            // The object sent is the same one held in devices, already carrying the requested
            // value.
            boolean result = DsRemoteService.getInstence().setHeatingController(data, func);

            try {
                // Waits 1 s before the first poll so the controller has time to apply the change.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(e);
            }

            if (result) {
                try {
                    // A non-numeric order throws here and the outer catch returns ERROR.
                    int order = Integer.parseInt(data.order);
                    // poll the device until it reports the requested value
                    for (int i = 0; i < 15 && !isCancelled(); i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.e(e);
                        }
                        HeatingControllerData current = DsRemoteService.getInstence().getHeatingController(order);
                        if (current != null) {
                            if (func == HeatingControllerData.Func.POWER) {
                                Log.d("set=" + data.boilerPower + ", change=" + current.boilerPower);
                                if (data.boilerPower.equals(current.boilerPower)) {
                                    // On a match the fresh reading replaces the list entry at
                                    // order - 1, e.g. order "3" writes index 2 and refreshes
                                    // section 2.
                                    devices.set(order - 1, current);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            } else if (func == HeatingControllerData.Func.SET_TEMPERATURE) {
                                Log.d("set=" + data.boilerRequestedTemperature + ", change=" + current.boilerRequestedTemperature);
                                if (data.boilerRequestedTemperature.equals(current.boilerRequestedTemperature)) {
                                    devices.set(order - 1, current);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            } else if (func == HeatingControllerData.Func.OUT_MODE) {
                                Log.d("set=" + data.boilerOutMode + ", change=" + current.boilerOutMode);
                                if (data.boilerOutMode.equals(current.boilerOutMode)) {
                                    // The away-mode result is stored in the first entry, where
                                    // toggleAwayMode and updateAwayUi read it.
                                    devices.set(0, current);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            }

                        }
                    }

                    // Reached when all polls end without the controller reporting the requested
                    // value, or when the task is cancelled.
                    return DeviceStatus.ERROR;
                } catch (Exception e) {
                    e.printStackTrace();
                    return DeviceStatus.ERROR;
                }
            }

            return DeviceStatus.ERROR;
        }

        @Override
        protected void onPostExecute(DeviceStatus deviceStatus) {
            loading = false;

            if (deviceStatus == DeviceStatus.OK) {
                // A confirmed change is followed by a full reload, which also redraws the away
                // row.
                startLoadingDevices();
            } else {
                showDialog(getString(R.string.device_load_error_refresh), (d, w) -> retryRefresh(d, w));
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // Skips the sentinel -1 and progress from a task cancelled by refresh, whose sections
            // may already be rebuilt.
            if (progress[0] != -1 && !isCancelled()) {
                ((BoilerSection) sectionAdapter.getSection(progress[0])).setData(devices.get(progress[0]));
                sectionAdapter.notifyItemChanged(progress[0]);
                sectionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Retrying reloads every controller instead of resending the change.
         */
        private void retryRefresh(DialogInterface d, int w) {
            d.dismiss();
            refresh();
        }
    }
}
