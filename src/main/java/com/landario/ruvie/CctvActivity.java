/*
 * Lists the CCTV channels available to the signed-in user and plays one as a stream of still
 * frames. onCreate reads the ls value from the stored sign-in result. It then restores a channel
 * list saved under "cctv" in preferences, or fetches the list from the server, saves it and
 * restores from that. Channels are kept in channelSet as flat indexes (dvr * 16 + channel), and
 * refreshChannelList groups them under DVR headers. Tapping a row stops any running stream through
 * the shared videoRunning flag and starts playChannel, which draws frames from CctvVideo for up to
 * a minute.
 */
package com.landario.ruvie;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landario.common.Log;
import com.landario.ruvie.base.BaseActivity;
import com.landario.custom.CmxSharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class CctvActivity extends BaseActivity {
    private Context themedContext;
    /**
     * Host taken from the sign-in result. If it is null, onCreate shows the message view and stops
     * there.
     */
    private String lsCode;

    private LinearLayout listLayout;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView messageText;
    private ImageView imageView;

    /**
     * Flat channel indexes parsed from the saved string; for example, DVR index 1 with channel 2
     * is 18. Because this is a set, duplicate indexes collapse.
     */
    private HashSet channelSet = new HashSet();
    /**
     * Channel names in the sorted order of channelSet. loadChannelNames fills it, and
     * createChannelItem reads it by position.
     */
    private ArrayList channelNames = new ArrayList();
    /**
     * Shared between the UI thread and the playback task, and volatile so the background loop sees
     * changes. Clearing it ends the frame loop.
     */
    private volatile boolean videoRunning = true;
    /**
     * Selection whose row is drawn checked; -1 means no selection.
     */
    private int selectedDvr = -1;
    private int selectedChannel = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themedContext = getSupportActionBar().getThemedContext();
        lsCode = new SignInHelper().parseSigninResult(new Pref(themedContext).getSignInResult()).ls;
        Log.d("ls=" + lsCode);

        setTitle("CCTV");
        setContentView(R.layout.activity_cctv);

        listLayout = (LinearLayout) findViewById(R.id.layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        imageView = (ImageView) findViewById(R.id.imageView1);
        messageText = (TextView) findViewById(R.id.textView1);
        statusText = (TextView) findViewById(R.id.textView2);

        listLayout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        listLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        // The view takes the shorter screen side as its width and a 4:3 height. For example, a
        // 1080 x 1920 screen gives a 1080 x 810 view.
        if (w > h) w = h;
        imageView.setLayoutParams(new FrameLayout.LayoutParams(w, w * 3 / 4));

        if(lsCode==null)
        {
            showMessage();
            return;
        }

        showProgress();

        // 디바이스에 저장된 정보 복원
        if(restoreChannels())
        {
            resetVideo();
            showStatus();
            refreshChannelList();
            return;
        }

        loadChannelsFromServer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag makes any running playChannel loop leave on its next check.
        videoRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        videoRunning = false;
    }

    private void resetVideo()
    {
    }

    private void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
    }

    private void showStatus()
    {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
    }

    /**
     * Besides switching to the message view, clears the selection and redraws the list so that no
     * row stays checked.
     */
    private void showMessage()
    {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);

        selectedDvr = -1;
        selectedChannel = -1;
        refreshChannelList();
    }

    private void playChannel(final int dvr,  final int channel)
    {
        // show progress bar.
        // play video
        new AsyncTask<Void, Bitmap, Void>() {

            int result = 0;   // 0: 종료, 1: reset, 2: ok
            CctvVideo mCctvVideo;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // The one-second pause gives a task started by an earlier tap time to see
                // videoRunning false and leave its loop before this task sets the flag back to
                // true.
                SystemClock.sleep(1000);

                videoRunning = true;

                mCctvVideo = new CctvVideo();

                // If the connection fails, result stays 0 and onPostExecute shows the message
                // view.
                if(!mCctvVideo.connect(lsCode))
                        return null;

                mCctvVideo.requestFrame(dvr, channel);

                // Plays for at most 60 seconds. Every frame, including a null one from end of
                // stream, a read error or a timeout, is published so that onProgressUpdate can
                // react to it.
                long endTime = System.currentTimeMillis() + 60000;
                while(endTime>System.currentTimeMillis())
                {
                    if(!videoRunning) {
                        result = 1;   // reset
                        break;
                    }
                    Bitmap bitmap = mCctvVideo.readFrame();
                    publishProgress(bitmap);
                }
                result = 2;   // ok
                return null;
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                super.onProgressUpdate(values);

                // A null frame clears videoRunning, which stops the background loop at its next
                // check.
                if(values[0]==null)
                {
                    videoRunning = false;
                    return;
                }

                imageView.setImageBitmap(values[0]);
                // Keeps the screen on while frames arrive; onPostExecute clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                mCctvVideo.close();

                imageView.setImageBitmap(null);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Every branch clears the selection and redraws the list. Result 2 shows the
                // status view, while results 0 and 1 show the message view.
                if(result == 0)
                {
                    showMessage();
                    selectedDvr = selectedChannel = -1;
                    refreshChannelList();
                }
                else if(result == 1)
                {
                    showMessage();
                    selectedDvr = selectedChannel = -1;
                    refreshChannelList();
                }
                else if(result == 2)
                {
                    showStatus();
                    selectedDvr = selectedChannel = -1;
                    refreshChannelList();
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    selectedDvr = selectedChannel = -1;
                    refreshChannelList();
                }
            }
        }.execute();
    }

    // dvr, ch -> dvr-index (0~)
    // dvr-index -> dvr, ch(Name)
    private boolean restoreChannels()
    {
        // 디바이스에 저장된 채널 리스트 로딩
        String str = new CmxSharedPreferences(themedContext).getString("cctv");
        Log.i("str=" + str);

        // Clearing first means a missing or empty saved value leaves the set empty and returns
        // false, which makes onCreate load from the server.
        channelSet.clear();
        if(str==null) return false;
        if(str.length()<=0) return false;
        if(str.contains("&")) {
            // "0&4&5&6"
            String[] chs = str.split("&");
            for(int n=0; n<chs.length; n++) {
                int ch = Integer.valueOf(chs[n]);
                channelSet.add(ch);
                Log.i("ch=" + ch);
            }
        }
        else {
            // A single saved index, such as "5", has no separator and is parsed whole.
            int ch = Integer.valueOf(str);
            channelSet.add(ch);
        }

        if(channelSet.size()==0) return false;

        // names are looked up off the UI thread; the list is shown again once they are in
        new Thread(() -> {
            loadChannelNames();
            runOnUiThread(() -> refreshChannelList());
        }).start();

        return true;
    }

    private void loadChannelsFromServer()
    {
        // 서버로 부터 채널 리스트 로딩
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Builds an &-separated index string in the format that restoreChannels parses.
                StringBuilder builder = new StringBuilder();
                ChannelListParser parser;
                try {

                    parser = new ChannelListParser();
                    int dvrCount = parser.getDvrCount(lsCode);
                    for(int dvr=0; dvr<dvrCount; dvr++) {

                        // p.first is the channel count and p.second a bitmask of enabled channels,
                        // both given as decimal strings.
                        Pair<String, String> p = parser.getPairChannel(lsCode, dvr);
                        int channelCount = Integer.parseInt(p.first);
                        int channelMask = Integer.parseInt(p.second);

                        // A mask of 0xffff means all channels. Indexes 0 to channelCount-1 are
                        // written without the dvr * 16 offset.
                        if (channelMask == 0xffff) {
                            for (int n = 0; n < channelCount; n++) {
                                if (builder.length() > 0) builder.append("&");
                                builder.append(n);
                            }
                        } else {
                            // [주의] 채널 no 는 0~15 로 옴
                            for (int n = 0; n < 16; n++) {
                                // Each set bit n becomes index dvr * 16 + n. For example, dvr 1
                                // with mask 5 (bits 0 and 2) gives 16 and 18.
                                int bit = (1 << n);
                                if ((bit & channelMask) > 0) {
                                    if (builder.length() > 0) builder.append("&");
                                    int index = dvr * 16 + n; // dvr index
                                    builder.append(index);
                                }
                            }
                        }
                    }
                }
                catch(IllegalArgumentException e1) {
                    e1.printStackTrace();
                    builder.setLength(0);   // a list cut short is not saved
                }
                catch(IOException e2) {
                    e2.printStackTrace();
                    builder.setLength(0);
                }

                // 저장 (0, 4, 5, 6)
                new CmxSharedPreferences(themedContext).putString("cctv", builder.toString());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Reads back what doInBackground saved. An empty string, as written after a parse
                // or IO failure, gives false and the no-channel message.
                if(restoreChannels()) {
                    showStatus();
                    refreshChannelList();
                }
                else
                {
                    showMessage();
                    messageText.setText(R.string.cctv_no_channel);
                }
            }
        }.execute();
    }

    private void refreshChannelList()
    {
        // Rebuilds the whole list on each call. Sorting keeps each DVR's channels together, and a
        // header is added whenever ch / 16 changes. For example, indexes 0, 4 and 18 give DVR 1
        // with two rows and DVR 2 with one.
        listLayout.removeAllViews();

        Log.i("channelList=" + channelSet.size());

        int lastDvr = -1;
        int index = 0;
        ArrayList arr = new ArrayList(channelSet);
        Collections.sort(arr);
        for(Object object:arr) {
            int ch = (int)object;
            int dvrIndex = ch / 16;
            if(channelSet.size()>0) {
                if (lastDvr != dvrIndex) {
                    ListItemHeader header = new ListItemHeader(themedContext);
                    header.setText("DVR " + (dvrIndex + 1));
                    listLayout.addView(header);
                    lastDvr = dvrIndex;
                }
                // index is the row's position in sorted order, and that position is how
                // channelNames is looked up.
                ListItem item = createChannelItem(dvrIndex, ch, index++, false);
                listLayout.addView(item);
            }
        }

        ListItemFooter footer = new ListItemFooter(themedContext);
        listLayout.addView(footer);
    }

    /**
     * With force set, the label names both the DVR and the channel. Otherwise the name at position
     * index is used. The label falls back to "Ch" plus the flat index + 1 (18 gives "Ch 19") when
     * no names are loaded, the name is empty, or the lookup throws.
     */
    private ListItem createChannelItem(final int dvrIndex, final int ch, int index, boolean force)
    {
        ListItem item = new ListItem(themedContext);
        if(force)
            item.setText("DVR " + (dvrIndex+1) + " - Ch " + (ch+1));
        else {
            try {

                if(channelNames.size()==0) {
                    item.setText("Ch " + (ch + 1));
                }
                else
                {
                    String chName = (String) channelNames.get(index);
                    Log.d("chName=" + chName);
                    if (chName == null || chName.length() == 0)
                        item.setText("Ch " + (ch + 1));
                    else
                        item.setText((String) channelNames.get(index));
                }
            }
            catch(Exception e) {
                Log.e(e);
                item.setText("Ch " + (ch + 1));
            }
        }

        if(selectedDvr==dvrIndex && selectedChannel==ch)
            item.showChecked(true);
        else
            item.showChecked(false);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records the selection and redraws the list so the row shows checked. It then
                // clears videoRunning so that a stream already playing stops before the new task
                // starts.
                selectedDvr = dvrIndex;
                selectedChannel = ch;
                refreshChannelList();
                videoRunning = false;
                playChannel(dvrIndex, ch);
            }
        });
        return item;
    }

    private void loadChannelNames()
    {
        // Each lookup runs on its own thread but is joined before the next one starts, so names
        // are appended in the sorted order that createChannelItem relies on. This method runs on
        // the thread started by restoreChannels.
        if(channelSet.size()==0) return;

        ArrayList arr = new ArrayList(channelSet);
        Collections.sort(arr);
        for(Object object:arr) {
            int ch = (int)object;
            final int dvrIndex = ch / 16;
            if(channelSet.size()>0) {
                final int channel = ch;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("dvrIdx=" + dvrIndex + ", ch=" + channel);
                        try {
                            ChannelListParser parser = new ChannelListParser();
                            // The full flat index is passed as the channel, with ch / 16 as the
                            // DVR index. A failed lookup logs the error and appends nothing.
                            String chName = parser.getChannelName(lsCode, dvrIndex, channel);
                            channelNames.add(chName);
                        } catch (Exception e) {
                            Log.e(e);
                        }
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
