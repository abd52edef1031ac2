package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds Session rows to session_list_item. A session whose SessionID() is 0 shows a theme-tinted
 * calendar icon and cannot be toggled. Any other session gets a checkbox that adds it to or
 * removes it from the itinerary.
 */
public class SessionListAdapter extends ArrayAdapter<Session> {

	private ArrayList<Session> _objSessionList;
    public String referrer;

	// Constructor to initialize values
	public SessionListAdapter(Context context, int textViewResourceId,
                              ArrayList<Session> sessionList, String referrer) {
		super(context, textViewResourceId, sessionList);
		this._objSessionList = sessionList;
        this.referrer = referrer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Assign the view we are converting to a local variable
		View v = convertView;

		// First check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view. A row that showed a
		// SessionID 0 session keeps its calendar icon, so it is inflated anew too.
		if (v == null || !v.findViewById(R.id.chkItinerary).isClickable()) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout params on the item's root are not applied.
			v = inflater.inflate(R.layout.session_list_item, null);
            v.setBackgroundColor(Color.TRANSPARENT);
		}

		// Grab the row from the main list Array
		final Session session = _objSessionList.get(position);

		if (session != null) {
			// Grab the reference to the controls on the UI
			final CheckBox chkItinerary = (CheckBox) v
					.findViewById(R.id.chkItinerary);

			// SessionID 0 marks a session that cannot be toggled. Its checkbox gets the calendar
			// icon and stays non-interactive, and the listener block below skips it.
			if (session.SessionID() == 0)
			{
                // Show a theme-tinted calendar icon instead of a clickable checkbox
                Drawable imgCalendar = getContext().getResources().getDrawable(R.drawable.calendar36);
                if (imgCalendar != null) {
                    imgCalendar.setColorFilter(AppSettings.get().getThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                }
                chkItinerary.setButtonDrawable(imgCalendar);
                
				// setBackground exists only from API 16; older devices need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				    chkItinerary.setBackground(null);
				} else {
				    chkItinerary.setBackgroundDrawable(null);
				}
				
				// Non-clickable and non-focusable, so a tap reaches the ListView row instead.
				chkItinerary.setClickable(false);
                chkItinerary.setFocusable(false);
			}
			final TextView txtSessionTitle = (TextView) v
					.findViewById(R.id.session_list_item_title);
			final TextView txtRoomNumber = (TextView) v
					.findViewById(R.id.session_list_item_roomNumber);
			final TextView txtSessionDate = (TextView) v
					.findViewById(R.id.session_list_item_date);
			final TextView txtSessionTime = (TextView) v
					.findViewById(R.id.session_list_item_time);

			// A CheckBox flips its checked state before onClick runs, so isChecked() here is the
			// new state. Each toggle sends both analytics events with the session id as the value.
			if (chkItinerary != null && session.SessionID() != 0) {
				chkItinerary
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Add to or remove from the itinerary
								// depending on the new checked state.
								if (chkItinerary.isChecked()) {
									session.addToItinerary();
                                    ChirpEGoogleAnalytics.sendEvent("(null)",
                                            "ADDTOITINERARY",
                                            "SessionList", 0, 0, session.SessionID(), "SessionList");
                                    ChirpEAnalytics.trackAnalyticsEvent(
                                            getContext(),
                                            "SessionList",
                                            A2zApplication.getApp().getReferrer(),
                                            "SessionList",
                                            "AddToItinerary",
                                            session.SessionID() + "");
								} else {
									session.removeFromItinerary();
                                    ChirpEGoogleAnalytics.sendEvent("(null)",
                                            "REMOVEFROMITINERARY",
                                            "SessionList", 0, 0, session.SessionID(), "SessionList");
                                    ChirpEAnalytics.trackAnalyticsEvent(
                                            getContext(),
                                            "SessionList",
                                            A2zApplication.getApp().getReferrer(),
                                            "SessionList",
                                            "RemoveFromItinerary",
                                            session.SessionID() + "");
								}
							}
						});

				// setChecked does not fire the OnClickListener, so syncing a recycled row does not
				// add to or remove from the itinerary.
				chkItinerary.setChecked(session.IsFavorite());
                // A focusable CheckBox inside a ListView row takes the row's item click, so focus
                // stays off it.
                chkItinerary.setFocusable(false);
			}

			if (txtSessionTitle != null) {
				txtSessionTitle.setText(session.Title());
			}

			if (txtRoomNumber != null) {
                // An empty or null room number hides the line. Otherwise it reads like "Room:
                // 204".
                if (!TextUtils.isEmpty(session.RoomNumber())) {
                    txtRoomNumber.setVisibility(View.VISIBLE);
                    txtRoomNumber.setText("Room: " + session.RoomNumber());
				} else {
					txtRoomNumber.setVisibility(View.GONE);
				}
			}

			if (txtSessionDate != null) {
				txtSessionDate.setText(session.Date());
			}

			if (txtSessionTime != null) {
				txtSessionTime.setText(session.StartTime() + " - "
						+ session.EndTime());
			}
			
			// There is no null check here, so session_list_item must contain isRegisteredIcon.
			final ImageView isRegisteredImageView = (ImageView) v.findViewById(R.id.isRegisteredIcon);
			if(session.isRegistered()){
                isRegisteredImageView.setVisibility(View.VISIBLE);
            }
			else {
                isRegisteredImageView.setVisibility(View.GONE);
			}
					
		}

		// the view must be returned to our activity
		return v;

	}

}
