/*
 * Logs a visit with the launching intent's referrer, then shows the event description from the app
 * settings in the event_info text view.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.os.Bundle;
import android.widget.TextView;

public class EventInfoActivity extends BaseDrawerActivity {
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Bundle extras = getIntent().getExtras();
		
		
		//track event info
		try {
			// If the intent carries no extras this throws and is caught, so the layout is still
			// set and the description still shows.
			Analytics.TrackEvent("EventInfo",extras.getString("Referrer"),null);
		} catch (Exception e) {
			e.printStackTrace();		
		}

        setContentView(R.layout.event_info);
        setTitle("Event Info");
        
        AppSettings appSettings = A2zApplication.getApp().getAppSettings(false);
        String eventDescription = appSettings.getEventDescription();
		
		TextView tvEventInfo = (TextView) findViewById(R.id.event_info_text);
		
		tvEventInfo.setText(eventDescription);
	    
    }

}
