package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.RateThisSessionActivity;
import a2z.Mobile.BaseMultiEvent.web.ContentPageActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

/**
 * Static helpers that start activities. Most of them log and swallow launch failures instead of
 * throwing.
 */
public class LauncherUtils {
	
	private static final String LOG_TAG = "LauncherUtils";
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the view.
	 * If parsing fails, the intent is still launched without data; a missing handler is logged
	 * only.
	 */
	public static void startActionView(Context context, String data) {
		Intent i =  new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			i.setData(Uri.parse(data));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Uri.parse(data) failed for data: " + (data == null ? "Null data string" : data));
			e.printStackTrace();
		}
		try {
			context.startActivity(i);
		} catch (Exception e) {
			Log.e(LOG_TAG, "intent launch failed");
			e.printStackTrace();
		}
	}
	
	public static void startRateThisSessionActivity(Context context, String url)
	{
		Intent i = new Intent(context, RateThisSessionActivity.class);
		i.putExtra("URL", url);
		try 
		{
			context.startActivity(i);
		} 
		catch (Exception e) 
		{
			Log.e(LOG_TAG, "intent launch failed");
			e.printStackTrace();
		}
	}
	public static void startWebActivity(Context context,String Url)
	{
		Intent i = new Intent(context, RateThisSessionActivity.class);
		i.putExtra("URL", Url);
		try 
		{
			
			context.startActivity(i);
		} 
		catch (Exception e) 
		{
			Log.e(LOG_TAG, "intent launch failed");
			e.printStackTrace();
		}
	}
	
	
	public static void ShowContentPage(Context context,String title,String info)
	{
		
	    	Intent myIntent = new Intent(context, ContentPageActivity.class);
	    	
	    	String url;
	    	if(!info.contains("http"))
	    	{
	    		url = "file:///android_asset/%s.html";
	    		url = String.format(url, info.toLowerCase());
	    		
	    		myIntent.putExtra("Referrer", "Dashboard");
	    		myIntent.putExtra("ContentUrl", url);
	    		myIntent.putExtra("PageTitle", title);
	    		context.startActivity(myIntent);
	    	}
	    	else
	    	{
	    		url=info;
	    		myIntent.putExtra("ContentUrl", url);
	    		myIntent.putExtra("PageTitle", title);
	    		context.startActivity(myIntent);

	    		
	    	}
	}
	
	   /**
     * Starts an activity to add a calendar entry.
     * 
     * @param activity activity to start it from.
     * @param startTime start time in ms
     * @param endTime end time in ms
     * @param title calendar entry title
     * @param description calendar entry description
     */
    public static void startAddToCalendarAction(Activity activity, long startTime, long endTime, String title, String description) {
    	// ACTION_EDIT with the calendar event MIME type opens the calendar's prefilled new-event
    	// screen. Times are milliseconds since the epoch.
    	Intent intent = new Intent(Intent.ACTION_EDIT);
    	intent.setType("vnd.android.cursor.item/event");
    	intent.putExtra(Events.TITLE, title);
    	intent.putExtra(Events.DESCRIPTION, description);

    	intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
    	intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
    	activity.startActivity(intent);
    }

    /**
     * Starts an activity to add a calendar entry.
     * 
     * @param activity activity to start it from.
     * @param startTime start time in ms
     * @param endTime end time in ms
     * @param title calendar entry title
     * @param description calendar entry description
     * @param room room of the event
     */
    public static void startAddToCalendarAction(Activity activity, long startTime, long endTime, String title, String description, String room) {
    	Intent intent = new Intent(Intent.ACTION_EDIT);
    	intent.setType("vnd.android.cursor.item/event");
    	intent.putExtra(Events.TITLE, title);
    	intent.putExtra(Events.DESCRIPTION, description);
    	// A null room is shown as "Room: null".
    	intent.putExtra(Events.EVENT_LOCATION, "Room: "+room);
    	
    	intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
    	intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
    	activity.startActivity(intent);
    }
    
}
