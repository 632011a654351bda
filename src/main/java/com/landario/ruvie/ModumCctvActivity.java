/*
 * Lists a remote site's CCTV channels and asks, over MQTT, for the picked one to be shown.
 * onCreate reads the pin, head office, client id and server address from the intent, then a
 * background thread connects the inner client and starts a one-second timer that gives the
 * total-count reply five ticks to arrive. Replies come back through messageArrived on the MQTT
 * thread and are handed to the UI thread, which builds the "Ch n" list or shows an alert. The
 * startStatus flag marks a reply as being handled, so a second reply is ignored until the UI step
 * clears it.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.landario.common.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class ModumCctvActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private ProgressBar progressBar;

	private CctvMqttClient cctvClient;
	/**
	 * Set by the MQTT callback when the broker link drops; after that a tap shows an alert and
	 * closes the screen instead of publishing.
	 */
	private boolean connectionLost = false;
	private boolean startStatus = false;

	/**
	 * Static, so makeButton and the refresh branch in messageArrived read the same count; the
	 * inner client's own channelCount field shadows it inside that class.
	 */
	private static int channelCount = 0;
	private String pin = "";
	private String headOffice = "";
	private String modumClientId = "";
	private String capServerUrl = "";

	public final static String PIN = "pin";
	public final static String HO = "ho";
	public final static String MODUM_CLIENT_ID = "modum_client_id";
	public final static String CAP_SERVER_URL = "cap_server_url";
	
	//////////////////////////////////////////////////////////////////////////
	// TIMER DEFINE
	//////////////////////////////////////////////////////////////////////////
	private Timer reqTimer = null;
	/**
	 * Ticks of the request timer since it started; once it reaches maxSendCount without a total
	 * reply, the wait is given up.
	 */
	private int sendCount = 0;
	private int maxSendCount = 5;

	public boolean getStartStatus()
	{
		return startStatus;
	}

	/**
	 * Rebuilds the list with one row per channel, numbered from 1: count 3 gives "Ch 1", "Ch 2",
	 * "Ch 3". A count of 0 leaves an empty list.
	 */
	public void makeButton(int count)
	{
		ArrayList<String> list = new ArrayList<String>();

		channelCount = count;

		for (int i = 0; i < count; i++)
		{
			list.add("Ch " + String.valueOf(i+1));
		}
			
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		listView.setSelector(this.getResources().getDrawable(R.drawable.list_selector));
	}

	@TargetApi(21)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null)
		{
			pin = intent.getExtras().getString(PIN);
			headOffice = intent.getExtras().getString(HO);
			modumClientId = intent.getExtras().getString(MODUM_CLIENT_ID);
			capServerUrl = intent.getExtras().getString(CAP_SERVER_URL);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);//back button display
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle("CCTV");

		int newColor = Color.parseColor("#007ee8");

		ActionBar actionBar2 = getSupportActionBar();
		actionBar2.setDisplayHomeAsUpEnabled(true);//back button display
		actionBar2.setIcon(android.R.color.transparent);
		actionBar2.setBackgroundDrawable(new ColorDrawable(newColor));

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(newColor);
		
		setContentView(R.layout.activity_modum);

		progressBar = (ProgressBar)findViewById(R.id.progressBar1);

		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		// MQTT 연결하기 
		cctvClient = new CctvMqttClient();
		// MqttClient.connect blocks until the broker answers, so it runs off the UI thread; the
		// timer starts only after connect returns because it publishes through the connected
		// client.
		Thread thread = new Thread() 
		{
			public void run() 
			{
				cctvClient.connect(pin, headOffice);
				startSendCCTVReqTimerTask();
			}
		};

		thread.start();
	}	
	
	@TargetApi(11)
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(parent, name, context, attrs);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// 요청 타이머 중지, MQTT 연결 닫기
		stopSendCCTVReqTimerTask();
		cctvClient.disconnect();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (!connectionLost)
		{
			// List positions start at 0 and channels at 1, so the first row asks for channel 1.
			cctvClient.requestView(position + 1);
			if (channelCount > 0)
			{
				// The list stays disabled for 5 seconds after a request, unless a refresh message
				// re-enables it earlier.
				listView.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.postDelayed(new Runnable()
				{
					public void run()
					{
						if (listView != null)
						{
			        		listView.setEnabled(true);
			        		progressBar.setVisibility(View.GONE);
						}
					}
				}, 5000);
			}
		}
		else
		{
			connectionLost = true;
	    	
			AlertDialog.Builder builder = new AlertDialog.Builder(this,  R.style.CustomAlertDialogStyle);
			builder.setMessage(R.string.test_msg1).setCancelable(false).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							finish();
						}
					});
		 
	    	AlertDialog alert = builder.create();
	    	if (!isFinishing()) alert.show();
			
			startStatus = false;
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		} 
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Input is blocked for the first 2 seconds after each start, giving the count request time
		// to go out.
		progressBar.setVisibility(View.VISIBLE);		
		listView.setEnabled(false);
		listView.postDelayed(new Runnable()
		{
			public void run()
			{
				progressBar.setVisibility(View.GONE);
        		listView.setEnabled(true);
			}
		}, 2000);
	}

	public void setCCTVButtonSetting(int nCount, boolean bResultOk)
	{
		finish();
	}

	public void setSendCCTVReqCountInit()
	{
		sendCount = 0;
	}

	public void setStartStatus(boolean startStatus)
	{
		this.startStatus = startStatus;
	}

	/**
	 * The task only counts ticks; the total-count request is published once, when the timer is
	 * created. With a 1000 ms delay and period, the fifth tick, about 5 seconds in, shows the
	 * error and stops the timer. A second call while a timer exists does nothing.
	 */
	public void startSendCCTVReqTimerTask()
	{
        TimerTask task = new TimerTask ()
        {
            @Override
            public void run ()
            {
				sendCount++;
				Log.i("m_nAutoSendCCTVReqFinishCount=" + sendCount);
				if(sendCount>=maxSendCount )
				{
					// 지정된 회수만큼 요청을 보냈는데도 UI가 동작하지 않으면 애러메시지를 보여주고 끝낸다.  
					runOnUiThread(new Runnable  () 
					{
						public void run() 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(ModumCctvActivity.this,  R.style.CustomAlertDialogStyle);
							builder.setMessage(R.string.cctv_msg).setCancelable(false).setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									progressBar.setVisibility(View.GONE);
								}
							});

							AlertDialog alert = builder.create();
							if (!isFinishing()) alert.show();
						}
					});
					startStatus = false;

					// timer stop
					stopSendCCTVReqTimerTask();
				}
            }
        };

        // The null check keeps a second timer and a second count request from starting while one
        // is running.
        if ((reqTimer == null))
        {
	        reqTimer = new Timer ();
	
	        // 전체 채널 수 요청
	        cctvClient.requestTotalCount();
	        reqTimer.schedule(task, 1000, 1000);
        }
    }

    public void stopSendCCTVReqTimerTask()
    {
		sendCount = 0;
		// Safe to call from the timer's own task or from messageArrived; Timer.cancel lets a task
		// that is running finish.
		if(reqTimer!=null)
		{
			reqTimer.cancel();
			reqTimer = null;
		}   	
    }
	
	/**
	 * Requests are published to the same topic the client subscribes to, so messageArrived also
	 * sees its own requests; the content prefixes tell replies apart from them.
	 */
	class CctvMqttClient implements MqttCallback 
	{
		private String brokerUrl = "tcp://broker.example:1883";
		private String clientIdPrefix = "CMXMDM";
		private String topic = null;
		private int channelCount;
		private int qos = 1;
		private MqttClient mqttClient;

		public void connectionLost(Throwable cause) 
		{
			connectionLost = true;
		}
		
		public void connect(String pin, String headOffice) 
		{
			// The topic is the fixed prefix plus the pin, so requests and replies for one site
			// share a single topic.
			topic = clientIdPrefix + pin;

			MemoryPersistence persistence = new MemoryPersistence();
			
			// A non-empty server address from the intent replaces the default broker host; the
			// port stays 1883.
			if (capServerUrl.length() > 0)
				brokerUrl = "tcp://" + capServerUrl + ":1883";

			Log.d("Broker : "+ brokerUrl);
			
			try 
			{
				mqttClient = new MqttClient(brokerUrl, modumClientId, persistence);

				MqttConnectOptions connOpts = new MqttConnectOptions();
				// Clean session plus MemoryPersistence means no subscription or pending message
				// survives a reconnect.
				connOpts.setCleanSession(true);
				mqttClient.setCallback(this);
				mqttClient.connect(connOpts);
				mqttClient.subscribe(topic);
			} 
			catch (MqttException mx) 
			{
				// On failure mqttClient may still exist without being connected, and topic is
				// already set.
				mx.printStackTrace();
			}
		}

		public void disconnect()
		{
			try
			{
				if (mqttClient != null)
				{
					if (mqttClient.isConnected())
						mqttClient.disconnect();
					// close releases the client's resources; disconnect first only if the link is
					// up.
					mqttClient.close();
				}
			}
			catch (MqttException mx)
			{
				mx.printStackTrace();
			}
		}

		public void requestTotalCount()
		{
			// Asks for the channel count; the reply is expected to carry
			// "/modum/cctv/total/res/<client id>/<count>".
			String content = "/modum/cctv/total/req/" + modumClientId;

			MqttMessage message = new MqttMessage(content.getBytes());
			message.setQos(qos);
			
			try 
			{
				mqttClient.publish(topic, message);
			} 
			catch (MqttPersistenceException px) 
			{
				px.printStackTrace();
			}
			catch (MqttException mx) 
			{
				mx.printStackTrace();
			}
		}
		
		public void requestView(int ch)
		{
			// For channel 2, head office "H" and client id "X" the payload is "/modum/cctv/2/H/X".
			String content = "/modum/cctv/" + String.valueOf(ch) + "/" + headOffice + "/" + modumClientId;
			MqttMessage message = new MqttMessage(content.getBytes());
			message.setQos(qos);
			try 
			{
				mqttClient.publish(topic, message);
			} 
			catch (MqttPersistenceException px) 
			{
				px.printStackTrace();
			} catch (MqttException mx) 
			{
				mx.printStackTrace();
			}
		}
		
		public void messageArrived(String topic, MqttMessage message) 
		{
			String content = message.toString();
			
			String totalResponse = "/modum/cctv/total/res/" + modumClientId + "/";
			String viewResponse = "/modum/cctv/view/res/" + modumClientId + "/";
			
			// Example: client id "abc" makes the prefix 26 characters long, so content
			// "/modum/cctv/total/res/abc/4" gives "4" and four rows. Text that is not a number is
			// logged and dropped, and the timer keeps running.
			if (content.contains(totalResponse) && !getStartStatus())
			{
				int checkResponseLength = totalResponse.length();
				String str = content.substring(checkResponseLength);
				int count;
				try
				{
					count = Integer.valueOf(str).intValue();
				}
				catch (NumberFormatException nx)
				{
					Log.d("Invalid total response : " + str);
					return;
				}

				// Stopping the timer here keeps the five-tick error from firing after a valid
				// reply.
				stopSendCCTVReqTimerTask();	// total request timer stop

				setStartStatus(true);
				channelCount = count;
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if (channelCount != 0) 
						{
							makeButton(channelCount);
						} 
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ModumCctvActivity.this, R.style.CustomAlertDialogStyle);
							builder.setMessage(R.string.cctv_msg_no_count).setCancelable(false).setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											finish();
										}
									});

							AlertDialog alert = builder.create();
							if (!isFinishing())
								alert.show();
						}
						// Cleared on the UI thread only after the list or alert is done, so a
						// count reply arriving in between is ignored.
						setStartStatus(false);
						progressBar.setVisibility(View.GONE);
					}
				});

			} 
			else if (content.contains(viewResponse) && !getStartStatus()) 
			{		
				// A view reply only shows the cctv_msg alert; the list stays disabled until the
				// 5-second delay or a refresh re-enables it.
				setStartStatus(true);
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ModumCctvActivity.this,  R.style.CustomAlertDialogStyle);
						builder.setMessage(R.string.cctv_msg).setCancelable(false).setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.dismiss();
								progressBar.setVisibility(View.GONE);
							}
						});

						AlertDialog alert = builder.create();
						if (!isFinishing()) alert.show();
						setStartStatus(false);
					}
				});
			} 
			else
			{
				// A refresh re-enables the list early, but only when channels have been listed.
				if (content.contains("/modum/cctv/refresh") && !getStartStatus())
				{
					setStartStatus(true);
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							if (ModumCctvActivity.channelCount > 0) 
							{
				        		listView.setEnabled(true);
				        		progressBar.setVisibility(View.GONE);
							}
							setStartStatus(false);
						}
					});
				} 
			}
		}

		public void deliveryComplete(IMqttDeliveryToken token) 
		{
		}
	}
}
