/*
 * Constant lookup tables built once when the class loads. FONT_AWESOME_NAVIGATION_MAP maps
 * navigation icon keys to Iconify Font Awesome values, and FULL_CLASS_NAME_MAP maps menu names to
 * fully qualified activity class names. Both are filled in the static block and then wrapped as
 * unmodifiable, so any put on them throws UnsupportedOperationException.
 */
package a2z.Mobile.BaseMultiEvent.constants;

import com.joanzapata.android.iconify.Iconify;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Config {

	// Header hide animation duration in millis
	public static final long HEADER_HIDE_ANIM_DURATION = 300L;

	/**
	 * Lookup of an unknown key through get returns null, so callers need their own fallback.
	 */
	public static final Map<String, Iconify.IconValue> FONT_AWESOME_NAVIGATION_MAP;

	/**
	 * Values are class names held as strings, so building this map loads none of the activity
	 * classes.
	 */
	public static final Map<String, String> FULL_CLASS_NAME_MAP;

    static {
        Map<String, Iconify.IconValue> map = new HashMap<>();
        map.put("home_icon", Iconify.IconValue.fa_home);
        map.put("exhibitors_icon", Iconify.IconValue.fa_tags);
        map.put("maps_icon", Iconify.IconValue.fa_map_marker);
        map.put("products_icon", Iconify.IconValue.fa_cubes);
        map.put("planner_icon", Iconify.IconValue.fa_clock_o);
        map.put("schedule_icon", Iconify.IconValue.fa_calendar);
        map.put("speakers_icon", Iconify.IconValue.fa_users);
        map.put("tracks_icon", Iconify.IconValue.fa_sliders);
        map.put("login_icon", Iconify.IconValue.fa_lock);
        map.put("mynotes_icon", Iconify.IconValue.fa_pencil);
        map.put("buzz_icon", Iconify.IconValue.fa_comments_o);
        map.put("twitter_icon", Iconify.IconValue.fa_twitter);
        map.put("facebook_icon", Iconify.IconValue.fa_facebook);
        map.put("sessionqa_icon", Iconify.IconValue.fa_bullhorn);

        // content categories
        map.put("content_icon_11", Iconify.IconValue.fa_linkedin);
        // Several keys can share one icon; this one uses the same value as buzz_icon.
        map.put("networking_icon_5", Iconify.IconValue.fa_comments_o);
        map.put("content_icon_15", Iconify.IconValue.fa_life_ring);

        map.put("newproducts_icon", Iconify.IconValue.fa_certificate);
        map.put("content-icon", Iconify.IconValue.fa_building_o);
        map.put("scanner_icon", Iconify.IconValue.fa_qrcode);
        map.put("personalized_icon", Iconify.IconValue.fa_compass);
        // Only the unmodifiable view escapes the static block, so the contents are fixed once
        // initialisation ends.
        FONT_AWESOME_NAVIGATION_MAP = Collections.unmodifiableMap(map);

        Map<String, String> classMap = new HashMap<>();
		classMap.put("QRReader", "a2z.Mobile.BaseMultiEvent.qrscanner.QRScannerActivity");
		classMap.put("Twitter", "a2z.Mobile.BaseMultiEvent.TwitterFeedActivity");
		classMap.put("Tracks", "a2z.Mobile.BaseMultiEvent.schedule.TrackListActivity");
		classMap.put("MyNotes", "a2z.Mobile.BaseMultiEvent.MyNotesActivity");
		classMap.put("WalkingMap", "a2z.Mobile.BaseMultiEvent.WalkingMapActivity");
		classMap.put("Content", "a2z.Mobile.BaseMultiEvent.web.ContentPageActivity");
		classMap.put("Event Info", "a2z.Mobile.BaseMultiEvent.EventInfoActivity");
		classMap.put("Schedule", "a2z.Mobile.BaseMultiEvent.schedule.ScheduleActivity");
		classMap.put("Exhibitors", "a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorListActivity");
		classMap.put("Buzz", "a2z.Mobile.BaseMultiEvent.BuzzListActivity");
		classMap.put("Speakers", "a2z.Mobile.BaseMultiEvent.speakers.SpeakerListActivity");
		classMap.put("Planner", "a2z.Mobile.BaseMultiEvent.planner.PlannerActivity");
		classMap.put("Products", "a2z.Mobile.BaseMultiEvent.products.ProductsListActivity");
		classMap.put("Login", "a2z.Mobile.BaseMultiEvent.LoginActivity");
		classMap.put("Networking", "a2z.Mobile.BaseMultiEvent.web.P2PWebViewActivity");
		classMap.put("LiveFeed", "a2z.Mobile.BaseMultiEvent.activities.MainActivity");
		classMap.put("VideoGallery", "a2z.Mobile.BaseMultiEvent.VideoGalleryActivity");
		classMap.put("Event Info", "a2z.Mobile.BaseMultiEvent.EventInfoActivity");
		// Both the spaced and unspaced spellings resolve to the same activity.
		classMap.put("EventInfo", "a2z.Mobile.BaseMultiEvent.EventInfoActivity");

		FULL_CLASS_NAME_MAP = Collections.unmodifiableMap(classMap);
    }
}
