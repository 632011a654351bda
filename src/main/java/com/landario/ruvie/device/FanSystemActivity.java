/*
 * Shows each fan system unit as its own list section, and lets the user switch its power and set
 * its fan speed, a timed reservation and its fan mode. The unit count and custom names come from
 * preferences under the key "fansystem". setupSections builds one LOADING section per unit, then
 * RefreshTask queries units 1 to N in the background and publishes each index so the UI thread
 * fills that section. Both background tasks and the sections share the devices list, indexed by
 * unit order minus one, and each section binds the same FanSystemData object stored there. A tap
 * writes the requested value into that object's do-fields and starts CommandTask, which sends it,
 * polls until the unit reports that state, then swaps in the fresh object.
 */
package com.landario.ruvie.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import com.landario.common.Constant;
import com.landario.common.Log;
import com.landario.custom.recyclerview.CmxRecyclerViewDivider;
import com.landario.custom.recyclerview.LinearLayoutManagerWrapper;
import com.landario.ds.service.DsRemoteService;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;
import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.databinding.ActivityFanSystemBinding;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

import java.util.ArrayList;

public class FanSystemActivity extends BaseActivity {

    /**
     * Number of units, read once in onCreate; it sizes the names, the sections and the refresh
     * loop, and zero or less closes the screen after an error dialog.
     */
    private int deviceCount = 0;
    private ArrayList devices = new ArrayList();    // 서버에 요청해서 받은 전체 기기 정보
    private ArrayList deviceNames;          // 설정에서 가져온 개별 기기 이름
    /**
     * One FanSection per unit in unit order, rebuilt by setupSections together with a fresh
     * adapter.
     */
    private ArrayList sections;
    /**
     * Latest refresh task, kept so refreshDevices can cancel it.
     */
    private RefreshTask refreshTask;
    /**
     * Latest command task; the click handlers check its status so only one command is pending at a
     * time, and refreshDevices cancels it.
     */
    private CommandTask commandTask;
    private SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * True from a task's construction until its onPostExecute, and while set the refresh menu item
     * does nothing. A cancelled task never reaches onPostExecute, so after refreshDevices the flag
     * is cleared by the new refresh task.
     */
    private boolean busy;
    /**
     * Lets the filter change alarm appear at most once per onCreate, however often section data is
     * set.
     */
    private boolean filterAlarmPending;

    private ActivityFanSystemBinding binding;

    /**
     * Order matters: the count must be read before loadDeviceNames and setupSections, which both
     * loop over it, and names must exist before sections take them as headers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        binding = DataBindingUtil.setContentView(activity,R.layout.activity_fan_system);

        deviceCount = new Pref(activity).getDeviceCount("fansystem");

        setToolbar(getString(R.string.fan_system));
        loadDeviceNames();
        setupSections();

        // Set before the refresh starts, because setData, which can raise the alarm, runs only
        // from task progress updates.
        this.filterAlarmPending = true;

        if (deviceCount > 0) {
            startRefreshTask();
        } else {
            Log.crashLog("fan count : " + deviceCount);
            // With no units there is nothing to load; the dialog's button closes the activity
            // through onLoadErrorExit.
            showDialog(getString(R.string.device_load_error),(dialog, which) -> onLoadErrorExit(dialog, which));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landario_edit_refresh, menu);
        return true;
    }

    /**
     * Refresh is ignored while a task is busy. Edit opens NameActivity with the current names as a
     * String array under "name" and request code 0; any failure while building that intent shows
     * the load error, and its button closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            if (!busy) {
                refreshDevices();
            }
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            try {
                Intent intent = new Intent(activity, NameActivity.class);
                intent.putExtra("name", (String[]) deviceNames.toArray(new String[deviceNames.size()]));
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                showDialog(getString(R.string.device_load_error), (dialog, which) -> onEditErrorExit(dialog, which));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Any request code is accepted; only an OK result that carries a "name" string list is used.
     * The names are saved and reloaded, then refreshDevices rebuilds the sections, since a
     * section's header is fixed when it is constructed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extra = data.getExtras();
                if (extra != null) {
                    ArrayList<String> names = extra.getStringArrayList("name");
                    if (names != null) {
                        // 개별 기기 이름을 저장한다
                        new Pref(activity).setDeviceName("fansystem", names);
                        loadDeviceNames();
                        refreshDevices();
                    }
                }
            }
        }
    }

    /**
     * Both exit handlers dismiss the dialog and finish the activity.
     */
    private void onLoadErrorExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onEditErrorExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }


    /**
     * A new task is made on each call, because an AsyncTask instance can be executed only once.
     */
    private void startRefreshTask() {
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }

    /**
     * Does nothing when deviceCount is zero or less. Otherwise it cancels both tasks, rebuilds
     * every section in LOADING state and queries all units again.
     */
    private void refreshDevices() {
        if (deviceCount > 0) {
            // A task still running is cancelled, so it neither fills the new sections nor reports.
            if (refreshTask != null) refreshTask.cancel(false);
            if (commandTask != null) commandTask.cancel(false);
            // Fresh sections make every unit show the loading layout until its new data is
            // published.
            setupSections();
            startRefreshTask();
        }
    }

    /**
     * Builds exactly deviceCount names. Each starts as the screen title plus a 1-based number, and
     * a stored name at the same index replaces it. A stored list shorter than the count throws for
     * the missing indexes; the error is logged and the default kept, so with 3 units and 2 stored
     * names the third stays "title 3".
     */
    private void loadDeviceNames() {
        deviceNames = new ArrayList(deviceCount);

        String[] names = (new Pref(activity)).getDeviceName("fansystem");
        for (int i=0; i<deviceCount; i++) {
            String name = getString(R.string.fan_system) + " " + (i + 1);

            if (names != null && names.length > 0) {
                try {
                    name = names[i];
                } catch (Exception e) {
                    Log.e(e);
                }
            }
            deviceNames.add(name);
        }
    }

    /**
     * A fresh adapter on each call drops the sections of the previous load. Each section starts
     * with an empty placeholder data object in LOADING state, so the loading layout shows until
     * RefreshTask publishes that index. The RecyclerView itself persists, so the divider is added
     * only when none is present and does not stack on every refresh.
     */
    private void setupSections() {
        sectionAdapter = new SectionedRecyclerViewAdapter();

        sections = new ArrayList(deviceCount);
        for (int i=0; i<deviceCount; i++) {
            FanSection section = new FanSection((String) deviceNames.get(i), new FanSystemData(""));
            section.setState(Section.State.LOADING);
            sections.add(section);
            sectionAdapter.addSection(section);
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        if (binding.recyclerView.getItemDecorationCount() == 0)
            binding.recyclerView.addItemDecoration(new CmxRecyclerViewDivider(activity, LinearLayoutManager.VERTICAL));
        binding.recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Loads every unit in turn and fills the matching section as each result arrives.
     */
    private class RefreshTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Runs on the creating thread before execute and marks busy.
         */
        RefreshTask() {
            FanSystemActivity.this.busy = true;
        }

        /**
         * Called from the error dialog: dismisses it and restarts the whole load.
         */
        private void onRetryConfirm(DialogInterface dialog, int i) {
            dialog.dismiss();
            retryRefresh();
        }

        /**
         * Queries unit numbers 1 to deviceCount with a 200 ms pause before each, and stops early
         * once cancelled. Every index gets an entry: a null reply becomes an empty object with dev
         * "-1", which keeps devices aligned with the sections and makes that row show the failure
         * text. Each index is published right after it is appended, and the returned value is not
         * used.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            // Emptied here, not on the creating thread: tasks run one after another, so a task
            // cancelled by refreshDevices has made its last append, and the appends below land at
            // indexes 0 to deviceCount-1.
            devices.clear();
            for (int i=0; i<deviceCount && !isCancelled(); i++) {
                SystemClock.sleep(200);
                FanSystemData item = DsRemoteService.getInstence().getFanSysetm(i+1);
                if (item != null) {
                    devices.add(item);
                } else {
                    item = new FanSystemData("");
                    item.dev = "-1";
                    devices.add(item);
                }
                publishProgress(i);
            }
            return 0;
        }

        /**
         * Runs on the UI thread for index i, which is both the section index and the devices
         * index. A cancelled task returns at once, so its results never reach sections built for a
         * newer load. Any failure while filling the section shows the refresh error dialog, whose
         * button reloads everything.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (isCancelled()) return;
            try {
                sectionAdapter.getSection(values[0]).setState(Section.State.LOADED);
                ((FanSection) sectionAdapter.getSection(values[0])).setData((FanSystemData) devices.get(values[0]));
                sectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                showDialog(getString(R.string.device_load_error_refresh),(dialog, i) -> onRetryConfirm(dialog, i));
            }
        }

        /**
         * Reached only when the task was not cancelled; clearing busy lets the refresh item work
         * again.
         */
        @Override
        protected void onPostExecute(Integer result) {
            FanSystemActivity.this.busy = false;
        }
    }

    /**
     * Sends one command to one unit and waits for the unit to report the requested state.
     */
    private class CommandTask extends AsyncTask<Void, Integer, DeviceStatus> {
        /**
         * The section's own data object, which already carries the requested do-field value; its
         * order field names the unit.
         */
        private FanSystemData data;
        private FanSystemData.Func func;

        CommandTask(FanSystemData data, FanSystemData.Func func) {
            this.data = data;
            this.func = func;
            FanSystemActivity.this.busy = true;
        }

        /**
         * Returns ERROR at once when the send call returns false. Otherwise it polls the unit by
         * its order for up to 15 rounds, each a one second sleep followed by a query, so about 15
         * seconds at most. A round succeeds only when the reply's state field matches the value
         * requested for func: the reply then replaces devices[order - 1], that index is published
         * and OK returned. No match, a cancel, or any exception such as a non-numeric order gives
         * ERROR.
         */
        @Override
        protected DeviceStatus doInBackground(Void... voids) {
            if (DsRemoteService.getInstence().setFanSystem(data, func)) {
                int order = 0;
                try {
                    order = Integer.parseInt(data.order);
                    // 최대 15초 동안 상태 변경을 확인한다
                    for (int i = 0; i < 15 && !isCancelled(); i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.e(e);
                        }
                        // Queried by the same 1-based unit number that the load uses.
                        FanSystemData item = DsRemoteService.getInstence().getFanSysetm(order);
                        if (item != null) {
                            // Each func compares its own pair of fields, the requested do-value
                            // against the reported state value. For DO_POWER, a request for off
                            // needs ST_POWER_OFF back, and a request for on needs ST_POWER_ON.
                            if (func == FanSystemData.Func.DO_POWER) {
                                Log.d("data.stPower=" + data.stPower + ", item.stPower=" + item.stPower);
                                if ((data.doPower.equals(FanSystemData.DO_POWER_OFF) && item.stPower.equals(FanSystemData.ST_POWER_OFF))
                                        || (data.doPower.equals(FanSystemData.DO_POWER_ON) && item.stPower.equals(FanSystemData.ST_POWER_ON))) {
                                    // order is 1-based, so unit 2 updates index 1; the new object
                                    // replaces the one the section held.
                                    devices.set(order - 1, item);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }

                            } else if (func == FanSystemData.Func.DO_FAN_WIND) {
                                Log.d("data.doFanWind=" + data.doFanWind + ", item.stFanWind=" + item.stFanWind);
                                if ((data.doFanWind.equals(FanSystemData.DO_WIND_OFF) && item.stFanWind.equals(FanSystemData.ST_WIND_OFF))
                                        || (data.doFanWind.equals(FanSystemData.DO_WIND_LOW) && item.stFanWind.equals(FanSystemData.ST_WIND_LOW))
                                        || (data.doFanWind.equals(FanSystemData.DO_WIND_MID) && item.stFanWind.equals(FanSystemData.ST_WIND_MID))
                                        || (data.doFanWind.equals(FanSystemData.DO_WIND_HIGH) && item.stFanWind.equals(FanSystemData.ST_WIND_HIGH))) {
                                    devices.set(order - 1, item);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }

                            } else if (func == FanSystemData.Func.DO_FAN_RESERVATION_SET) {
                                Log.d("data.reservationHour=" + data.reservationHour + ", item.reservationHour=" + item.reservationHour);
                                Log.d("data.reservationMinute=" + data.reservationMinute + ", item.reservationMinute=" + item.reservationMinute);
                                // The reservation counts as applied when both the hour and minute
                                // strings equal the requested ones, for example "1" and "30".
                                if (data.reservationHour.equals(item.reservationHour)
                                        && data.reservationMinute.equals(item.reservationMinute)) {
                                    devices.set(order - 1, item);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }

                            } else if (func == FanSystemData.Func.DO_AUTO_FAN) {
                                Log.d("data.doAutoFan=" + data.doAutoFan + ", item.stCurrentFanMode=" + item.stCurrentFanMode);
                                if ((data.doAutoFan.equals(FanSystemData.DO_AUDO_FAN_GENERAL_FAN) && item.stCurrentFanMode.equals(FanSystemData.ST_CURRENT_FAN_MODE_AUTO_FAN))
                                        || (data.doAutoFan.equals(FanSystemData.DO_AUDO_FAN_GENERAL_FAN) && item.stCurrentFanMode.equals(FanSystemData.ST_CURRENT_FAN_MODE_MANUAL))) {
                                    devices.set(order - 1, item);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }

                            } else if (func == FanSystemData.Func.DO_FAN_MODE) {
                                Log.d("data.doFanMode=" + data.doFanMode + ", item.stCurrentFanMode=" + item.stCurrentFanMode);
                                if ((data.doFanMode.equals(FanSystemData.DO_FAN_MODE_GENERAL_FAN) && item.stCurrentFanMode.equals(FanSystemData.ST_CURRENT_FAN_MODE_MANUAL))
                                        || (data.doFanMode.equals(FanSystemData.DO_FAN_MODE_BYPASS_MODE) && item.stCurrentFanMode.equals(FanSystemData.ST_CURRENT_FAN_MODE_MANUAL))) {
                                    devices.set(order - 1, item);
                                    publishProgress(order - 1);
                                    return DeviceStatus.OK;
                                }
                            }
                        }
                    }
                    // Reached when all rounds pass, or the task is cancelled, without a match.
                    return DeviceStatus.ERROR;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return DeviceStatus.ERROR;
        }

        /**
         * Puts the fresh object from devices into the section with the same index and redraws the
         * list, unless a refresh has cancelled the task.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] != -1 && !isCancelled()) {
                ((FanSection) sectionAdapter.getSection(values[0])).setData((FanSystemData) devices.get(values[0]));
                sectionAdapter.notifyItemChanged(values[0]);
                sectionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Runs only if the task was not cancelled. It clears busy, and on ERROR it offers the
         * refresh dialog, whose button reloads every unit, so rows still showing the running text
         * are redrawn from fresh data.
         */
        @Override
        protected void onPostExecute(DeviceStatus result) {
            FanSystemActivity.this.busy = false;
            if (result == DeviceStatus.OK) {
                Log.d("success");
            } else {
                showDialog(getString(R.string.device_load_error_refresh), (dialog, i) -> onRetryConfirm(dialog, i));
            }
        }

        /**
         * Same as the refresh task's handler: dismiss, then a full reload.
         */
        private void onRetryConfirm(DialogInterface dialog, int i) {
            dialog.dismiss();
            retryRefresh();
        }
    }

    private void retryRefresh() {
        refreshDevices();
    }


    /**
     * One list section per unit: a header with the unit name and one row for each state the unit
     * reports. The row handlers write requested values into data and send them through
     * CommandTask.
     */
    private class FanSection extends Section {

        private String header;
        private FanSystemData data;
        /**
         * Number of rows shown, set by setData; it stays 0 until data arrives.
         */
        private int itemCount;

        FanSection(String header, FanSystemData data) {
            super(SectionParameters.builder()
                    .headerResourceId(R.layout.recycler_device_section_header)
                    .itemResourceId(R.layout.recycler_device_section_item_fan)
                    .loadingResourceId(R.layout.recycler_device_section_loading)
                    .build());
            this.header = header;
            this.data = data;
            this.itemCount = 0;
        }

        /**
         * Counts one row each for power, wind and reservation when their state field is non-null.
         * A fourth mode row is added only for the two listed site codes, and only when any of the
         * three mode fields is non-null; with all three base fields set on another site the count
         * is 3. A filter mode of ST_FILTER_EMPRESS_MODE_CHANGE also raises the filter alarm.
         */
        void setData(FanSystemData data) {
            this.itemCount = 0;
            this.data = data;
            if (data.stPower != null) {itemCount++;}
            if (data.stFanWind != null) {itemCount++;}
            if (data.stFanReservationSet != null) {itemCount++;}
            if ((Constant.siteCode.equals("GS3") || Constant.siteCode.equals("LS9")) && (data.stAutoFan != null || data.stFanMode != null || data.stCurrentFanMode != null)) {itemCount++;}

            if (data.stFilterEmpressMode != null && data.stFilterEmpressMode.equals(FanSystemData.ST_FILTER_EMPRESS_MODE_CHANGE)) {
                showFilterAlarm();
            }
        }

        @Override
        public int getContentItemsTotal() {
            if (itemCount < 0) {
                itemCount = 1;
            }
            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.getHeaderText().setText(header);
        }

        /**
         * Rows are bound by position: 0 is power, 1 fan speed, 2 reservation and 3 fan mode. Each
         * bind sets fresh click listeners that capture the holder, and the index handed to each
         * dialog is derived from the reported state, with -1 meaning nothing is preselected.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Hides the spinner that a power command showed, so a rebind after the command
            // restores the normal row.
            itemHolder.getProgressBar().setVisibility(View.GONE);

            // A unit that gave no reply (dev "-1") or no error field shows only the failure text,
            // with the switch hidden.
            if (data.dev.equals("-1") || data.devError == null) {
                itemHolder.getSwitch().setVisibility(View.GONE);
                itemHolder.getStateView().setText(getString(R.string.fail));
                itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                return;
            } else if (!data.devError.equals(DeviceErrorData.NO)) {
                Log.e("fan data null");
                return;
            }

            switch (position) {
                case 0:
                    Log.d("stPower=" + data.stPower);
                    itemHolder.getItemNameView().setText(activity.getString(R.string.power));
                    // Reset first, because holders are recycled between rows and sections.
                    itemHolder.getSwitch().setChecked(false);
                    itemHolder.getSwitch().setVisibility(View.VISIBLE);
                    // Text, color and switch follow stPower; any value other than off or on shows
                    // the failure text with the switch unchecked.
                    switch (data.stPower) {
                        case FanSystemData.ST_POWER_OFF:  // off
                            itemHolder.getStateView().setText(activity.getString(R.string.off));
                            itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                            itemHolder.getSwitch().setChecked(false);
                            break;

                        case FanSystemData.ST_POWER_ON:  // on
                            itemHolder.getStateView().setText(activity.getString(R.string.on));
                            itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_on_text));
                            itemHolder.getSwitch().setChecked(true);
                            break;

                        default:    // 비정상(통신불가)
                            itemHolder.getStateView().setText(activity.getString(R.string.fail));
                            itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                            itemHolder.getSwitch().setChecked(false);
                    }

                    // When onClick runs, the switch has already toggled, so onPowerClick reads the
                    // new checked state as the request.
                    itemHolder.getSwitch().setOnClickListener((view) -> onPowerClick(itemHolder, view));
                    // Consuming ACTION_MOVE keeps a drag from moving the thumb; a tap still
                    // toggles the switch and reaches the click listener.
                    itemHolder.getSwitch().setOnTouchListener((view, event) -> {
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    });

                    break;

                case 1:
                    Log.d("stFanWind=" + data.stFanWind);
                    itemHolder.getItemNameView().setText(activity.getString(R.string.fan_speed));
                    itemHolder.getSwitch().setVisibility(View.GONE);
                    // While power is off the row shows no state, and this bind sets no click
                    // listener.
                    if (data.stPower.equals(FanSystemData.ST_POWER_OFF)) {
                        itemHolder.getStateView().setText("");
                    } else {
                        // Index into fan_speed_type and the speed dialog: low is 0, mid 1, high 2;
                        // off or an unknown state keeps -1, so no item is preselected.
                        int item = -1;
                        itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.black));
                        switch (data.stFanWind) {
                            case FanSystemData.ST_WIND_OFF:  // off
                                item = -1;
                                itemHolder.getStateView().setText(activity.getString(R.string.off));
                                break;

                            case FanSystemData.ST_WIND_LOW:  // low
                                item = 0;
                                itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_speed_type)[0]);
                                break;

                            case FanSystemData.ST_WIND_MID:  // middle
                                item = 1;
                                itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_speed_type)[1]);
                                break;

                            case FanSystemData.ST_WIND_HIGH:  // high
                                item = 2;
                                itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_speed_type)[2]);
                                break;

                            default:
                                itemHolder.getStateView().setText(activity.getString(R.string.fail));
                                itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                        }
                        // Copied into an effectively final local so the lambda can capture it.
                        int fanWind = item;
                        itemHolder.getRootLayout().setOnClickListener((view) -> onSpeedClick(fanWind, itemHolder, view));
                    }
                    break;

                case 2:
                    Log.d("stFanReservationMode=" + data.stFanReservationMode);
                    itemHolder.getItemNameView().setText(activity.getString(R.string.fan_reservation));
                    itemHolder.getSwitch().setVisibility(View.GONE);
                    // Selected reservation choice, -1 when the reservation is not running or its
                    // state is unknown.
                    int item = -1;
                    if (data.stPower.equals(FanSystemData.ST_POWER_OFF)) {
                        itemHolder.getStateView().setText("");
                    } else {
                        switch (data.stFanReservationSet) {
                            case FanSystemData.ST_RESERVATION_SET_RUNNING:  // on
                                // minutes holds the total: 60 when reservationHour is "1", plus
                                // the minutes. Examples: "0","30" shows 30 and selects 0; "1","0"
                                // shows 60 and selects 1; "1","30" shows 90 and selects 2. A
                                // non-integer minute is logged and only the hour part counts.
                                int minutes = 0;
                                if (data.reservationHour.equals("1")) { // 0, 1(1시간)
                                    minutes = 60;
                                }
                                try {
                                    minutes += Integer.parseInt(data.reservationMinute);   // 반드시 정수일 때
                                } catch (Exception e) {
                                    Log.e(e);
                                }

                                // The ranges map totals to the three dialog choices of 30, 60 and
                                // 90 minutes, each range ending at its choice: 45 selects 1, any
                                // total over 60 selects 2, and a negative total keeps -1.
                                if (minutes == 0) {
                                    item = -1;
                                }
                                else if (minutes > 0 && minutes <= 30) {
                                    item = 0;
                                }
                                else if (minutes > 30 && minutes <= 60) {
                                    item = 1;
                                }
                                else if (minutes > 60) {
                                    item = 2;
                                }
                                // The row shows the total in minutes, not a label from the array.
                                itemHolder.getStateView().setText(String.valueOf(minutes));
                                itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.black));
                                break;

                            case FanSystemData.ST_RESERVATION_SET_NOT_RUNNING:  // off
                                itemHolder.getStateView().setText("");
                                break;

                            default:
                                itemHolder.getStateView().setText("");
                        }
                        int fanReservation = item;
                        itemHolder.getRootLayout().setOnClickListener((view) -> onReservationClick(fanReservation, itemHolder, view));
                    }
                    break;

                case 3:
                    Log.d("stCurrentFanMode=" + data.stCurrentFanMode);
                    itemHolder.getItemNameView().setText(activity.getString(R.string.fan_mode));
                    itemHolder.getSwitch().setVisibility(View.GONE);
                    // Index into fan_mode_type: auto is 0, general 1, bypass 2, and -1 when the
                    // mode is unknown.
                    int modeItem = -1;
                    if (data.stPower.equals(FanSystemData.ST_POWER_OFF)) {
                        itemHolder.getStateView().setText("");
                    } else {
                        itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.black));
                        switch (data.stCurrentFanMode) {
                            case FanSystemData.ST_CURRENT_FAN_MODE_AUTO_FAN:  // auto open
                                modeItem = 0;
                                itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_mode_type)[0]);
                                break;

                            case FanSystemData.ST_CURRENT_FAN_MODE_MANUAL:  // mode
                                // In manual mode the reported stFanMode picks general or bypass;
                                // any other value shows the failure text.
                                if (data.stFanMode.equals(FanSystemData.ST_FAN_MODE_GENERAL_FAN)) {
                                    modeItem = 1;
                                    itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_mode_type)[1]);
                                } else if (data.stFanMode.equals(FanSystemData.ST_CURRENT_FAN_MODE_BYPASS_MODE)) {
                                    modeItem = 2;
                                    itemHolder.getStateView().setText(activity.getResources().getStringArray(R.array.fan_mode_type)[2]);
                                } else {
                                    modeItem = -1;
                                    itemHolder.getStateView().setText(activity.getString(R.string.fail));
                                    itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                                }
                                break;

                            default:
                                itemHolder.getStateView().setText(activity.getString(R.string.fail));
                                itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));
                        }
                        int fanMode = modeItem;
                        itemHolder.getRootLayout().setOnClickListener((view) -> onModeClick(fanMode, itemHolder, view));
                    }
            }
        }

        /**
         * Holds the header's title view, found once per holder.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final AppCompatTextView titleView;

            HeaderViewHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.tv_header);
            }

            public AppCompatTextView getHeaderText() {
                return titleView;
            }
        }

        /**
         * Caches the row's views found by id; the progress bar is visible only while a power
         * command is pending.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout rootLayout;
            private AppCompatTextView itemNameView;
            private AppCompatTextView stateView;
            private SwitchCompat switchView;
            private ProgressBar progressBar;

            ItemViewHolder(View view) {
                super(view);

                rootLayout = view.findViewById(R.id.ll_main);
                itemNameView = view.findViewById(R.id.tv_item);
                stateView = view.findViewById(R.id.tv_state);
                switchView = view.findViewById(R.id.btn_switch);
                progressBar = view.findViewById(R.id.progress_power);
            }

            LinearLayout getRootLayout() {
                return rootLayout;
            }

            AppCompatTextView getItemNameView() {
                return itemNameView;
            }

            AppCompatTextView getStateView() {
                return stateView;
            }

            SwitchCompat getSwitch(){
                return switchView;
            }

            ProgressBar getProgressBar() {
                return progressBar;
            }
        }

        /**
         * If a command is already pending, it undoes the toggle the tap just made and shows a wait
         * message. Otherwise it marks the row as running, writes DO_POWER_ON or DO_POWER_OFF from
         * the new switch state into data, swaps the switch for the spinner and sends the command.
         */
        private void onPowerClick(ItemViewHolder itemHolder, View view) {
            // AsyncTask status reads RUNNING from execute until the task finishes, so a task that
            // is still queued also blocks a new command.
            if (commandTask != null && commandTask.getStatus() == AsyncTask.Status.RUNNING) {
                itemHolder.getSwitch().setChecked(!itemHolder.getSwitch().isChecked());
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            itemHolder.getStateView().setText(activity.getString(R.string.device_running));
            itemHolder.getStateView().setTextColor(activity.getResources().getColor(R.color.device_off_text));

            if (itemHolder.getSwitch().isChecked()) {
                data.doPower = FanSystemData.DO_POWER_ON;     // on
            } else {
                data.doPower = FanSystemData.DO_POWER_OFF;     // off
            }
            itemHolder.getProgressBar().setVisibility(View.VISIBLE);
            itemHolder.getSwitch().setVisibility(View.GONE);

            Log.d("order=" + data.order + ", doPower=" + data.doPower);
            sendCommand(data, FanSystemData.Func.DO_POWER);
        }

        /**
         * Like the reservation and mode handlers, it refuses while a command is pending and
         * otherwise opens the dialog with the current state preselected.
         */
        private void onSpeedClick(int fanWind, ItemViewHolder itemHolder, View view) {
            if (commandTask != null && commandTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            showSpeedDialog(fanWind, itemHolder.getStateView());
        }

        private void onReservationClick(int fanReservation, ItemViewHolder itemHolder, View view) {
            if (commandTask != null && commandTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            showReservationDialog(fanReservation, itemHolder.getStateView());
        }

        private void onModeClick(int fanMode, ItemViewHolder itemHolder, View view) {
            if (commandTask != null && commandTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getApplicationContext(), activity.getString(R.string.device_running_wait), Toast.LENGTH_SHORT).show();
                return;
            }
            showModeDialog(fanMode, itemHolder.getStateView());
        }



        /**
         * Choice 0 requests auto fan through DO_AUTO_FAN; choices 1 and 2 request general or
         * bypass mode through DO_FAN_MODE. The row then shows the running text until a successful
         * update redraws it or a refresh rebuilds the sections.
         */
        private void onFanModeChosen(AppCompatTextView stateView, DialogInterface dialog, int item) {
            switch (item) {
                case 0:
                    data.doAutoFan = FanSystemData.DO_AUDO_FAN_GENERAL_FAN;   // 자동환기 on
                    sendCommand(data, FanSystemData.Func.DO_AUTO_FAN);
                    break;

                case 1:
                    data.doFanMode = FanSystemData.DO_FAN_MODE_GENERAL_FAN;   // 기본 모드
                    sendCommand(data, FanSystemData.Func.DO_FAN_MODE);
                    break;

                case 2:
                    data.doFanMode = FanSystemData.DO_FAN_MODE_BYPASS_MODE;   // 장시간 모드
                    sendCommand(data, FanSystemData.Func.DO_FAN_MODE);
                    break;
            }

            Log.d("order=" + data.order + ", doFanMode=" + data.doFanMode);

            stateView.setText(activity.getString(R.string.device_running));
            stateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));
            dialog.dismiss();
        }

        /**
         * Choices 0, 1 and 2 request 0 h 30 min, 1 h 0 min and 1 h 30 min, the totals of 30, 60
         * and 90 that the bind step maps back to indexes 0, 1 and 2.
         */
        private void onReservationChosen(AppCompatTextView stateView, DialogInterface dialog, int item) {
            switch (item) {
                case 0:
                    data.doFanReservationSet = FanSystemData.DO_RESERVATION_SET;   // 예약 설정
                    data.reservationHour = "0";   // 0h
                    data.reservationMinute = "30";   // 30m
                    break;

                case 1:
                    data.doFanReservationSet = FanSystemData.DO_RESERVATION_SET;   // 예약 설정
                    data.reservationHour = "1";   // 1h
                    data.reservationMinute = "0";   // 0m
                    break;

                case 2:
                    data.doFanReservationSet = FanSystemData.DO_RESERVATION_SET;
                    data.reservationHour = "1";
                    data.reservationMinute = "30";
                    break;
            }
            stateView.setText(activity.getString(R.string.device_running));
            stateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));

            Log.d("order=" + data.order + ", reservationHour=" + data.reservationHour + ", reservationMinute=" + data.reservationMinute);
            sendCommand(data, FanSystemData.Func.DO_FAN_RESERVATION_SET);
            dialog.dismiss();
        }

        /**
         * Choices 0 to 2 request low, mid and high, the same indexes the bind step derives from
         * stFanWind.
         */
        private void onFanWindChosen(AppCompatTextView stateView, DialogInterface dialog, int item) {
            switch (item) {
                case 0:
                    data.doFanWind = FanSystemData.DO_WIND_LOW;  // low
                    break;

                case 1:
                    data.doFanWind = FanSystemData.DO_WIND_MID;  // middle
                    break;

                case 2:
                    data.doFanWind = FanSystemData.DO_WIND_HIGH;  // high
                    break;
            }
            stateView.setText(activity.getString(R.string.device_running));
            stateView.setTextColor(activity.getResources().getColor(R.color.device_off_text));

            Log.d("order=" + data.order + ", reservationHour=" + data.reservationHour);
            sendCommand(data, FanSystemData.Func.DO_FAN_WIND);
            dialog.dismiss();
        }



        /**
         * Replaces the tracked task; the click handlers check this task before they open a dialog
         * or send a power command.
         */
        private void sendCommand(FanSystemData fanData, FanSystemData.Func func) {
            commandTask = new CommandTask(fanData, func);
            commandTask.execute();
        }

        /**
         * Each of the three dialog openers passes the current index as the checked item and routes
         * a choice to its handler; cancel only closes the dialog.
         */
        private void showModeDialog(int fanMode, AppCompatTextView stateView) {
            Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.fan_mode)
                    .setSingleChoiceItems(R.array.fan_mode_type, fanMode, (dialog1, item) -> onFanModeChosen(stateView, dialog1, item))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                dialog.show();
            }
        }

        private void showReservationDialog(int fanReservation, AppCompatTextView stateView) {
            Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.fan_reservation)
                    .setSingleChoiceItems(R.array.fan_reservation_type, fanReservation, (dialog1, item) -> onReservationChosen(stateView, dialog1, item))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (!isFinishing()) {
                dialog.show();
            }
        }

        private void showSpeedDialog(int fanWind, AppCompatTextView stateView) {
            Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                    .setTitle(R.string.fan_speed)
                    .setSingleChoiceItems(R.array.fan_speed_type, fanWind, (dialog1, item) -> onFanWindChosen(stateView, dialog1, item))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (!isFinishing()) {
                dialog.show();
            }
        }

        /**
         * Shows the filter change notice once: the pending flag is cleared before the dialog is
         * built, so later data for any unit does not show it again.
         */
        private void showFilterAlarm() {
            if (FanSystemActivity.this.filterAlarmPending) {
                FanSystemActivity.this.filterAlarmPending = false;

                String filterAlarm = getString(R.string.fan_filter_alarm_change) + "\n\n";
                SpannableStringBuilder messageText = new SpannableStringBuilder(filterAlarm);
                messageText.append(getString(R.string.fan_filter_alarm_as));
                // Only the appended text turns red: the span starts at the length of the first
                // part plus its two newlines, so a 10 character notice gives a span from 12 to the
                // end.
                messageText.setSpan(new ForegroundColorSpan(Color.RED), filterAlarm.length(), messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                        .setTitle(getString(R.string.popup_information))
                        .setMessage(messageText)
                        .setPositiveButton(android.R.string.ok, null)

                        .create();

                // Touching outside the dialog closes it, as the OK button does.
                dialog.setCanceledOnTouchOutside(true);

                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }
}
