/*
 * Shows air-quality readings for each configured environment sensor, with one RecyclerView section
 * per device. onCreate reads the device count from Pref, builds default or saved names, creates
 * one loading section per device and starts LoadTask. LoadTask queries each device in turn off the
 * main thread and publishes the device index, so the matching section is switched to loaded and
 * bound on the main thread. sensorData is shared between the task and the UI, and its entries must
 * stay in device order because the published index is used to read it. Refresh rebuilds every
 * section and starts a new task, but only when the current task is not running.
 */
package com.landario.ruvie.device;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.landario.ruvie.databinding.ActivityEnvSensorBinding;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;

import java.util.ArrayList;

/**
 * 환경 센서
 */
public class EnvSensorActivity extends BaseActivity {
    private ActivityEnvSensorBinding binding;
    /**
     * Holds the task of the latest load. The refresh action checks its status before starting
     * another load.
     */
    private LoadTask loadTask;
    private SectionedRecyclerViewAdapter adapter;

    //목록 섹션
    private ArrayList sections;
    //기기 명
    private ArrayList deviceNames;
    /**
     * Holds readings in device order. LoadTask.doInBackground appends to it, updateItem reads it
     * by index, and it is cleared whenever a new LoadTask is constructed.
     */
    private ArrayList sensorData = new ArrayList<>();
    /**
     * Holds the number of sensors taken from Pref. A value of zero or less means no sections are
     * built and no load runs.
     */
    private int deviceCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // activity is used by Pref, the dialogs and the sections' resource lookups, so it must be
        // set before any of them run.
        activity = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_env_sensor);

        //기기 갯수
        deviceCount = new Pref(activity).getDeviceCount("envsensor");

        //set the general header
        setToolbar(getString(R.string.air_quality));

        //load device names
        loadDeviceNames();

        //set adapter
        setupSections();

        // loadDeviceNames has already run, which setupSections needs because it reads deviceNames
        // by index. With a count of zero or less, the list stays empty and the only action left is
        // the dialog, which also finishes the activity.
        if (deviceCount > 0) {
            //startLoadTask
            startLoadTask();
        } else {
            Log.crashLog("EnvSensor count : " + deviceCount);
            showDialog(getString(R.string.device_load_error), (dialog, which) -> dismissAndFinish(dialog, which));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landario_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // A running load is left alone: pressing refresh meanwhile does nothing, but the event
            // is still consumed.
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                reload();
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
     * Constructing the task clears sensorData on the calling thread before execute starts the
     * background pass.
     */
    private void startLoadTask(){
        loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Builds one name per device. The default is the air quality title plus a 1-based number, so
     * the second device becomes "<title> 2". A non-empty saved list replaces the default by index.
     * If the saved list is shorter, say 2 names for 3 devices, the out-of-range read is caught and
     * logged, and the third device keeps its default.
     */
    private void loadDeviceNames() {
        deviceNames = new ArrayList<>(deviceCount);

        String[] savedNames = new Pref(activity).getDeviceName("fansystem");
        String name;
        for (int i = 0; i < deviceCount; i++) {
            name = getString(R.string.air_quality) + " " + (i + 1);
            if (savedNames != null && savedNames.length > 0) {
                try {
                    name = savedNames[i];
                } catch (Exception e) {
                    Log.e(e);
                }
            }
            deviceNames.add(name);
        }
    }

    /**
     * Creates a fresh adapter with one section per device. Each section shows its loading view
     * over a placeholder reading whose fields all stay null, because its argument holds no "&".
     * reload calls this again, which replaces the adapter and sections instead of updating them.
     */
    private void setupSections() {
        adapter = new SectionedRecyclerViewAdapter();

        sections = new ArrayList<>(deviceCount);
        for (int i = 0; i < deviceCount; i++) {
            Section section = new SensorSection((String) deviceNames.get(i), new EnvSensorData(""));
            section.setState(Section.State.LOADING);
            sections.add(section);

            adapter.addSection(section);
        }

        binding.recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity));
        // The divider is added only when the list has none, so repeated reloads do not stack
        // dividers.
        if (binding.recyclerView.getItemDecorationCount() == 0)
            binding.recyclerView.addItemDecoration(new CmxRecyclerViewDivider(activity, LinearLayoutManager.VERTICAL));
        binding.recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("unused")
    private class LoadTask extends AsyncTask<Void, Integer, Integer> {
        LoadTask() {
            // Runs wherever the task is constructed, so readings from a previous load are dropped
            // before the new pass appends from index 0.
            sensorData.clear();
        }

        /**
         * Ends the activity from the OK button of the load-failure dialog.
         */
        private void finishActivity(DialogInterface dialog, int which) {
            finish();
        }

        /**
         * Dismisses the error dialog before reload builds new sections and a new task.
         */
        private void retryLoad(DialogInterface dialog, int which) {
            dialog.dismiss();
            reload();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            for (int i = 0; i < deviceCount; i++) {

                // Pauses 200 ms before each query, so 3 devices take at least 600 ms before the
                // pass ends.
                SystemClock.sleep(200);

                // The query uses the 1-based number i + 1, while sections and sensorData are
                // indexed by i.
                EnvSensorData envSensorData = DsRemoteService.getInstence().getEnvSensor(i + 1);

                if(envSensorData != null) {
                    // Any device reporting an error other than NO ends the whole pass with -1.
                    // Later devices are not queried, and their sections stay in the loading state.
                    if(!envSensorData.devError.equals(DeviceErrorData.NO)) {
                        return -1;
                    } else
                        sensorData.add(envSensorData);
                }else{
                    // A missing response still adds an entry, marked with dev "-1", so sensorData
                    // stays aligned with the section indexes. Its null state fields give that
                    // section zero rows.
                    envSensorData = new EnvSensorData("");
                    envSensorData.dev = "-1";
                    sensorData.add(envSensorData);
                }

                //업데이트
                publishProgress(i);
            }

            // 0 means every device was queried. onLoadResult does nothing for it, because each
            // section was already updated through progress.
            return 0;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Marks section progress[0] as loaded and binds the sensorData entry at the same index.
         * This relies on doInBackground having appended exactly one entry per device before
         * publishing. Any exception here, such as a missing section or entry for that index, shows
         * a dialog whose retry button calls reload.
         */
        protected void updateItem(Integer ... progress) {
            try {
                adapter.getSection(progress[0]).setState(Section.State.LOADED);
                ((SensorSection) adapter.getSection(progress[0])).bindData((EnvSensorData) sensorData.get(progress[0]));

                adapter.notifyDataSetChanged();
            }catch (Exception e) {
                showDialog(getString(R.string.device_load_error_refresh), (dialog, which) -> retryLoad(dialog, which));
                return;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateItem(values);
        }

        /**
         * On -1, only section 0 leaves the loading state. The dialog appears only while the
         * activity exists and is not finishing, and its OK button closes the activity.
         */
        protected void onLoadResult(Integer result) {
            //로드 실패 일때 팝업 처리
            if(result == -1){
                adapter.getSection(0).setState(Section.State.LOADED);
                if (activity != null && !activity.isFinishing()) {
                    AlertDialog alert = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                            .setTitle(getString(R.string.popup_information))
                            .setMessage(getString(R.string.signin_userid_notsupported))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> finishActivity(dialog, which)).create();
                    // Tapping outside only dismisses the dialog, which leaves the activity open
                    // with the remaining sections still loading.
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }

            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadResult(result);
        }
    }

    /**
     * Closes the device-count error dialog and then the activity, since there are no sections to
     * show.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Does nothing when there are no devices. Otherwise it rebuilds the sections and starts a new
     * task.
     */
    private void reload(){
        if (deviceCount > 0) {
            setupSections();
            startLoadTask();
        }
    }

    /**
     * Represents one device: a header with its name and up to three rows for CO2, PM2.5 and PM10,
     * chosen by row position.
     */
    private class SensorSection extends Section {
        private String header;
        private EnvSensorData data;
        private int itemCount;

        SensorSection(String header, EnvSensorData data) {
            super(SectionParameters.builder()
                    .headerResourceId(R.layout.recycler_device_section_header)
                    .itemResourceId(R.layout.recycler_device_section_item_air_quality)
                    .loadingResourceId(R.layout.recycler_device_section_loading)
                    .build());

            this.header = header;
            this.data = data;
            itemCount = 0;
        }

        /**
         * Counts the rows from the state fields that are present. All three non-null gives 3,
         * while a placeholder with null states gives 0 and shows only the header.
         */
        void bindData(EnvSensorData data) {
            this.itemCount = 0;
            this.data = data;

            if(this.data.co2state != null) {
                this.itemCount++;
            }
            if(this.data.duststate != null) {
                this.itemCount++;
            }
            if(this.data.duststate10 != null) {
                this.itemCount++;
            }
        }

        @Override
        public int getContentItemsTotal() {
            // bindData only counts up from 0, so this guard just keeps any negative count from
            // reaching the adapter.
            if(itemCount < 0) {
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
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.getTitleView().setText(header);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            //정상처리
            if(!data.dev.equals("-1")){
                int co2State = 0;
                int duststate = 0;
                int dust10state = 0;
                // Without an error code there is nothing to decide on, so the row is left as
                // inflated.
                if(data.devError == null)
                    return;

                // Each state number is used as an index into both air_quality_state and
                // air_quality_text, so it must be a valid index into those arrays. Each is read on
                // its own, so a missing or non-numeric one leaves the others as reported.
                try{
                    co2State = Integer.parseInt(data.co2state);
                }catch (Exception e){
                    co2State = 0;
                }
                try{
                    duststate = Integer.parseInt(data.duststate);
                }catch (Exception e){
                    duststate = 0;
                }
                try{
                    dust10state = Integer.parseInt(data.duststate10);
                }catch (Exception e){
                    dust10state = 0;
                }
                // Only a reading whose error code is NO fills the row. Position 0 is CO2, 1 is
                // PM2.5 and 2 is PM10, each coloured by its parsed state. For example, a co2state
                // of "2" picks entry 2 of air_quality_state for the label and entry 2 of
                // air_quality_text for both text colours.
                if(data.devError.equals(DeviceErrorData.NO)) {
                    switch (position) {
                        case 0: {
                            Log.d("co2=" + data.co2);
                            itemViewHolder.getNameView().setText(activity.getString(R.string.air_quality_co2));
                            itemViewHolder.getStateView().setText(activity.getResources().getStringArray(R.array.air_quality_state)[co2State]);
                            itemViewHolder.getStateView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[co2State]);
                            // The reading text is passed unparsed into the ppm_str format.
                            itemViewHolder.getValueView().setText(String.format(activity.getString(R.string.ppm_str), data.co2));
                            itemViewHolder.getValueView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[co2State]);
                            break;
                        }
                        case 1: {
                            Log.d("dust=" + data.dust);
                            itemViewHolder.getNameView().setText(activity.getString(R.string.air_quality_pm25));
                            itemViewHolder.getStateView().setText(activity.getResources().getStringArray(R.array.air_quality_state)[duststate]);
                            itemViewHolder.getStateView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[duststate]);
                            itemViewHolder.getValueView().setText(String.format(activity.getString(R.string.density_str), data.dust));
                            itemViewHolder.getValueView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[duststate]);


                            break;
                        }
                        case 2: {
                            Log.d("dust10=" + data.dust10);
                            itemViewHolder.getNameView().setText(activity.getString(R.string.air_quality_pm10));
                            itemViewHolder.getStateView().setText(activity.getResources().getStringArray(R.array.air_quality_state)[dust10state]);
                            itemViewHolder.getStateView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[dust10state]);
                            itemViewHolder.getValueView().setText(String.format(activity.getString(R.string.density_str), data.dust10));
                            itemViewHolder.getValueView().setTextColor(activity.getResources().getIntArray(R.array.air_quality_text)[dust10state]);

                            break;
                        }
                    }
                }
            }
        }

        /**
         * Caches the header title view, so binding does not search the layout again.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final AppCompatTextView titleView;

            HeaderViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.tv_header);
            }

            AppCompatTextView getTitleView() {
                return titleView;
            }
        }

        /**
         * Caches the name, state and value views of one row, found once when the row is inflated.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout container;
            private final AppCompatTextView nameView;
            private final AppCompatTextView stateView;
            private final AppCompatTextView valueView;

            ItemViewHolder(View view) {
                super(view);

                container = view.findViewById(R.id.ll_data);
                nameView = view.findViewById(R.id.tv_item);
                stateView = view.findViewById(R.id.tv_state);
                valueView = view.findViewById(R.id.tv_value);
            }

            AppCompatTextView getNameView() {
                return nameView;
            }

            AppCompatTextView getStateView() {
                return stateView;
            }

            AppCompatTextView getValueView() {
                return valueView;
            }
        }
    }
}
