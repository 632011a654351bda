/*
 * Handles messages that GcmBroadcastReceiver passes in under a wake lock. Only the regular message
 * type is acted on: its "message" extra is shown in a notification that opens IntroActivity.
 * Send-error and deleted types do nothing. Whatever the intent holds, completeWakefulIntent runs
 * at the end so the receiver's wake lock is released. EntryPush is a read-only holder for the five
 * push fields.
 */
package com.landario.ruvie;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.landario.common.Log;

public class GcmIntentService extends IntentService {
    /**
     * Because the id is fixed, each new notification replaces the one before it instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 8135;
	/**
	 * These are keys for the push fields; of them, only MESSAGE is read in this class.
	 */
	public static final String TEL = "tel";
	public static final String TITLE = "title";
	public static final String COMMAND = "cmd";
	public static final String MESSAGE = "message";
	public static final String URL = "url";
	private NotificationManager mNotificationManager;
	
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
		// An intent with no extras goes straight to releasing the wake lock.
		Bundle extras = intent.getExtras();
		
		if(extras != null){
	        
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        String messageType = gcm.getMessageType(intent);
	    
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	        	/*
	             * Filter messages based on message type. Since it is likely that
	             * GCM will be extended in the future with new message types, just
	             * ignore any message types you're not interested in, or that you
	             * don't recognize.
	             */
	        	
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	        	
	        	
	        	
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            
	        	messageMaker(extras);	            
	        }
		}
        
		//종료, 웨이크 락을 해제한다.
        completeWakefulIntent(intent);
    }    
    
    /**
     * Forwards to the receiver's static helper; it must be called for each intent started through
     * startWakefulService, or the wake lock is not released.
     */
    public void completeWakefulIntent(Intent intent) {
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }	
	
	
	protected void messageMaker(Bundle extras) {
	        	        
    	String message = extras.getString(MESSAGE);
    	if(message != null && message.length() > 0){
    		Log.d(message);
    		
    		// For input in this form, the text after "message=" is kept. For example,
    		// "cmd=1&message=Valve closed&url=x" splits on "&", and "message=Valve closed" then
    		// gives "Valve closed". Text after a second "=" in that part is lost. If there is no
    		// message= part, the raw string is shown.
    		if(message.startsWith("cmd=")) {
    			String[] array = message.split("&");
    			for (String str : array) {
    				if(str.startsWith("message=")) {
    					message = str.split("=", -1)[1];
    					break;
    				}
				}
    		}
    		
    		noti(message);
    	}
	}
	
	private void noti(String message) {

		Intent intent =  new Intent(this, IntroActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing IntroActivity to the front instead of
		// stacking a new one. NEW_TASK is needed because the launch does not come from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.ic_noti);
        mBuilder.setContentTitle(getString(R.string.landario));
		mBuilder.setContentText(message);	
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        
        // With request code 0 and FLAG_UPDATE_CURRENT, each notification reuses one PendingIntent
        // and updates it in place.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);		
		
		Notification notification = mBuilder.build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Each of the three known modes adds a white light, 300 ms on and 2000 ms off. Vibrate
		// mode adds the default vibration and normal mode adds the default sound. Any other mode
		// gets no light.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
			notification.ledARGB = Color.WHITE; 
			notification.ledOnMS = 300;
			notification.ledOffMS = 2000;
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
			notification.ledARGB = Color.WHITE; 
			notification.ledOnMS = 300;
			notification.ledOffMS = 2000;
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			notification.defaults |= Notification.DEFAULT_SOUND; 
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
			notification.ledARGB = Color.WHITE; 
			notification.ledOnMS = 300;
			notification.ledOffMS = 2000;
			break;

		default:
			break;
		}
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
    /**
     * A non-static inner class, so an instance can only be made through a GcmIntentService
     * instance.
     */
    public class EntryPush {
        private String command;
        private String title;
        private String message;
        private String url;
        private String tel;

        public EntryPush(String cmd, String title, String message, String url, String tel) {
            this.command = cmd;
            this.title = title;
            this.message = message;
            this.url = url;
            this.tel = tel;
        }

		public String getCommand() {
			return command;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getUrl() {
			return url;
		}

		public String getTel() {
			return tel;
		}        
    }
}
