/*
 * Turns incoming push messages into a status-bar notification that opens the buzz list.
 * onHandleIntent acts only on regular messages with non-empty extras. It takes the message's title
 * and event ID and packs them with the Buzz navigation name and item ID into an intent for
 * BuzzListActivity. It then posts the notification under a fixed ID. Whatever the message type, it
 * finally releases the wake lock held by GcmBroadcastReceiver, which must pass along the intent it
 * received.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String LOG_TAG = "a2z::GCMIntentService";
    /**
     * Read once when the class loads, so the application object must already exist by then.
     */
    private static Context context = A2zApplication.getApp().getApplicationContext();

    private SharedPreferences appSharedPrefs;
	
	public GCMIntentService() {
		// IntentService uses this string as the name of its worker thread.
		super(GCM_SENDER_ID);		

		Log.i(LOG_TAG, "GCMIntentService constructor called");
	}

	
    /**
     * Only logs; no retry or state change follows.
     */
    protected void onError(Context arg0, String errorId) {
            Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
    }

    protected void onUnregistered(Context arg0, String registrationId) {
            Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
            Log.i(LOG_TAG, "Registration id is: " + registrationId);
    }
	
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any message type other
             * than a regular GCM message is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

                int icon = R.drawable.notification_icon;
                Bitmap bigIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

                
                long when = System.currentTimeMillis();
                
                
                Context context = getApplicationContext();
                CharSequence contentTitle = context.getString(R.string.app_name);

                // The "title" extra becomes the notification text, while the heading line is
                // always the app name.
                String message = intent.getStringExtra("title");
                String buzzEventId = intent.getStringExtra("eventId");
                CharSequence contentText = message;
                Intent notificationIntent = new Intent(this, BuzzListActivity.class);
                
                notificationIntent.putExtra("Referrer", "Notification");
                // BuzzListActivity reads "title" for its action bar and falls back to "Buzz" when
                // it is null.
                notificationIntent.putExtra("title", Navigation.getNameforItem("Buzz"));
                notificationIntent.putExtra("selfNavItemId", Navigation.getItemIdforItem("Buzz"));

                
                // BuzzListActivity checks for this key to treat the launch as coming from a
                // notification.
                notificationIntent.putExtra("target", "BuzzListActivity"); 
                
                // The event ID and loaded flag are added only when the message names an event.
                // Example: with stored event 42, a message for event 42 gives targetDataLoaded
                // true, and one for event 7 gives false.
                if (buzzEventId != null) {
                	 notificationIntent.putExtra("targetEventId", buzzEventId);
                	 String currentEventId = CFunctions.getConfig(context, "currentEventID");
                	 if (buzzEventId.equals(currentEventId)) {
                		 notificationIntent.putExtra("targetDataLoaded", true);
                	 }else {
                		 notificationIntent.putExtra("targetDataLoaded", false);                		 
                	 }
                }
               
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // message and replaces its extras, so any pending tap opens with the newest
                // message's extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setLargeIcon(bigIcon)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
                 
                
                // A fixed ID means each new message replaces the previous notification instead of
                // adding another one.
                final int HELLO_ID = 1;

                mNotificationManager.notify(HELLO_ID, notification);
                
                
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
