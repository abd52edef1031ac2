/*
 * Records user activity for analytics: it gets a user ID and a session ID from an analytics host,
 * stores them with CFunctions.setConfig, writes each tracked event through AnalyticsDataSource and
 * hands it to UploadAnalyticsTask. start must run first, because every tracking entry point does
 * nothing until isStarted is set. start fetches the user ID and then a session ID on its own
 * thread, and holds isLocked true while it does. Tracking work runs on a shared pool of ten
 * threads, and each of those threads waits for isLocked to clear before it refreshes the session
 * and records its event. A session ID is fetched again only when none is stored, or when the
 * stored timestamp is at least 30 minutes old.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsDataSource;
import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsEvent;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.network.AsyncCallback;
import a2z.Mobile.BaseMultiEvent.network.HttpRequest;
import a2z.Mobile.BaseMultiEvent.network.ServerErrorException;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncResponse;
import a2z.Mobile.BaseMultiEvent.tasks.GetAnalyticsInfoTask;
import a2z.Mobile.BaseMultiEvent.tasks.UploadAnalyticsTask;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChirpEAnalytics {

	/**
	 * Filled as base, key, value: for example, String.format(URL_FORMAT_PAGE, "page", "id", "5")
	 * gives "page?id=5".
	 */
	public final static String URL_FORMAT_PAGE = "%s?%s=%s";
	/**
	 * Built once, when the class loads, from A2zApplication.getApp(), so the application object
	 * must exist before this class is first used; the placeholder takes the device identifier
	 * chosen in initAnalyticsUserId.
	 */
	public static final String URL_FORMAT_GET_USER_ID = A2zApplication.getApp().getString(a2z.Mobile.BaseMultiEvent.R.string.analytics_host) + "/Analytics/User/GetID/%s";
	/**
	 * The placeholders are, in order, user ID, application ID, user agent, event ID and platform
	 * ID; ip is always sent empty.
	 */
	public static final String URL_FORMAT_GET_SESSION_ID = A2zApplication.getApp().getString(a2z.Mobile.BaseMultiEvent.R.string.analytics_host) + "/Analytics/User/GetSessionID?userId=%s&applicationId=%s&ip=&userAgent=%s&eventId=%s&platformId=%s";
	public static final String ANDROID_ANALYTICS_PLATFORM_ID = "3";

	/**
	 * Set only by start and never cleared, so every call to trackAnalyticsEvent,
	 * trackAnalyticsEvents or trackQueuedAnalyticsEvents made before start is dropped without an
	 * error.
	 */
	private static boolean isStarted;
	/**
	 * True while a session is being set up, either by start or by
	 * refreshAnalyticsSessionId(Context); the tracking runnables poll it every 100 ms and only go
	 * on once it is false.
	 */
	private static boolean isLocked;
	/**
	 * Ten worker threads are shared by trackAnalyticsEvent and trackQueuedAnalyticsEvents, so at
	 * most ten tracking jobs run at the same time and any others wait in the executor's queue.
	 */
	private static Executor pool = Executors.newFixedThreadPool(10);

	public static void start(final Context context) {
		// isLocked is raised here on the caller's thread, before the worker starts, so that any
		// event tracked right after start already waits for the setup.
		isLocked = true;
		isStarted = true;

		Runnable runnable = new Runnable() {
			public void run() {
				// Clears any session ID stored by an earlier run, so events are not tied to that
				// old session while a new one is being fetched.
				CFunctions.setConfig(context, "analyticsSessionId", null);
				// The user ID has to exist before the session request, because getSessionIdUrl
				// puts it into the URL.
				initAnalyticsUserId(context);
				// true skips the 30-minute check, so a new session is always requested when the
				// app starts.
				refreshAnalyticsSessionId(context, true);
				isLocked = false;
			}
		};
		Thread dbThread = new Thread(runnable);
		dbThread.start();
	}

	/**
	 * Runs a blocking HTTP request, so it must be called off the main thread; it does nothing if a
	 * user ID is already stored, which keeps the first ID across later runs.
	 */
	private static void initAnalyticsUserId(Context context) {
		String analyticsUserId = CFunctions.getConfig(context,
				"analyticsUserId");
		boolean isUninitialized = analyticsUserId == null
				|| analyticsUserId.equals("");
		if (isUninitialized) {
			ContentResolver cr = context.getContentResolver();
			String android_id = Secure.getString(cr, Secure.ANDROID_ID);
			String buildId = Build.ID;

			String uniqueId;

			// Prefers the per-device ANDROID_ID and falls back to Build.ID only when that is null
			// or empty.
			if (android_id == null || android_id.equals("")) {
				uniqueId = buildId;
			} else {
				uniqueId = android_id;
			}

			String url = String.format(URL_FORMAT_GET_USER_ID, uniqueId);

			try {
				analyticsUserId = HttpRequest.doHttpGetRequest(url);
				CFunctions.setConfig(context, "analyticsUserId",
						analyticsUserId);
			} catch (ServerErrorException e) {
				// On a server error nothing is stored, so the ID stays empty and getSessionIdUrl
				// tries again the next time it runs.
				e.printStackTrace();
			}
		}
	}

	public static void refreshAnalyticsSessionIdAsync(final Context context) {
		String analyticsSessionId = CFunctions.getConfig(context,
				"analyticsSessionId");
		boolean isUninitialized = analyticsSessionId == null
				|| analyticsSessionId.equals("");
		// With no stored session the time check is skipped, so a session is requested at once,
		// however recent the timestamp is.
		if (isUninitialized) {
			refreshAnalyticsSessionIdAsync(context, true, null);
		} else {
			refreshAnalyticsSessionIdAsync(context, false, null);
		}
	}

	public static void refreshAnalyticsSessionIdAsync(final Context context,
			final boolean byPassTimeRequirement,
			final AsyncCallback<String> callback) {
		// The stored value must be a decimal count of milliseconds, since Long.valueOf parses it
		// below; an empty value counts as no record, and then a request is always made.
		String strAnalyticsTimeStamp = CFunctions.getConfig(context,
				"analyticsTimeStamp");
		boolean hasRecord = strAnalyticsTimeStamp.equals("") == false;

		if (byPassTimeRequirement == false && hasRecord) {
			// Both times are cut down to whole minutes. For example, a stored value of 1,000,000
			// ms is minute 16 and a current time of 2,800,000 ms is minute 46; 46 − 16 = 30 is not
			// below 30, so the request goes ahead, while minute 45 would return here.
			long analyticsTimeStamp = Long.valueOf(strAnalyticsTimeStamp)
					/ (1000 * 60);
			long millis = new Date().getTime();
			long now = millis / (1000 * 60);
			Log.d(ChirpEAnalytics.class.getSimpleName(), "Now: " + now
					+ ", Timestamp: " + analyticsTimeStamp);
			if (now - analyticsTimeStamp < 30) {
				// On this early return the callback is never called, neither onSuccess nor
				// onFailure, so callers must not wait for it.
				return;
			}
		}

		// The wrapping callback logs the outcome and passes it on only when the caller gave a
		// callback, so null is allowed for the callback argument.
		GetAnalyticsInfoTask getAnalyticsSessionIdTask = new GetAnalyticsInfoTask(
				context, new AsyncCallback<String>() {

					@Override
					public void onSuccess(String result) {
						Log.d(this.getClass().getSimpleName(),
								"Analytics User ID: " + result);
						if (callback != null) {
							callback.onSuccess(result);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						if (caught != null) {
							Log.d(this.getClass().getSimpleName(),
									caught.getMessage());
						}

						if (callback != null) {
							callback.onFailure(caught);
						}
					}
				}) {
			// The URL is built on the task's thread, because getSessionIdUrl fetches a missing
			// user ID with a blocking request.
			@Override
			protected AsyncResponse<String> doInBackground(String... params) {
				params[0] = getSessionIdUrl(context);
				return super.doInBackground(params);
			}
		};
		// params[0] is left empty here and filled in doInBackground with the session URL;
		// params[1] carries the config key, "analyticsSessionId", to the task.
		String[] params = new String[2];
		params[1] = "analyticsSessionId";
		getAnalyticsSessionIdTask.execute(params);
	}

	public static void refreshAnalyticsSessionId(final Context context) {
		// Raises isLocked around the blocking refresh, so that other tracking runnables wait until
		// the session ID has been read or replaced.
		isLocked = true;
		String analyticsSessionId = CFunctions.getConfig(context,
				"analyticsSessionId");
		boolean isUninitialized = analyticsSessionId == null
				|| analyticsSessionId.equals("");
		if (isUninitialized) {
			// An empty session ID skips the 30-minute check, the same choice that
			// refreshAnalyticsSessionIdAsync makes.
			refreshAnalyticsSessionId(context, true);
		} else {
			refreshAnalyticsSessionId(context, false);
		}
		isLocked = false;
	}

	/**
	 * Synchronous twin of refreshAnalyticsSessionIdAsync: it uses the same minute-based 30-minute
	 * check but runs the HTTP request on the calling thread, so it must only be called from a
	 * background thread such as start's worker or the pool.
	 */
	public static void refreshAnalyticsSessionId(Context context,
			boolean byPassTimeRequirement) {
		String strAnalyticsTimeStamp = CFunctions.getConfig(context,
				"analyticsTimeStamp");
		boolean hasRecord = strAnalyticsTimeStamp.equals("") == false;

		if (byPassTimeRequirement == false && hasRecord) {
			long analyticsTimeStamp = Long.valueOf(strAnalyticsTimeStamp)
					/ (1000 * 60);
			long millis = new Date().getTime();
			long now = millis / (1000 * 60);
			if (now - analyticsTimeStamp < 30) {
				return;
			}
		}

		String url = getSessionIdUrl(context);

		try {
			String result = HttpRequest.doHttpGetRequest(url);
			// Only a successful response replaces the stored session ID; after a
			// ServerErrorException the previous ID, or the empty one, stays in place.
			CFunctions.setConfig(context, "analyticsSessionId", result);
		} catch (ServerErrorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The synchronized lock covers only setting the current page and handing the job to the pool;
	 * the event itself is written later, on a pool thread.
	 */
	public synchronized static void trackAnalyticsEvent(
			final Context context, final String currentPage,
			final String referrer, final String activityCategoryName,
			final String activityName, final String activityValue) {
		if (isStarted) {
			// Runs on the caller's thread, so the application's current page changes at once, even
			// before the event is stored.
			A2zApplication.getApp().setCurrentPage(currentPage);

			Runnable runnable = new Runnable() {
				public synchronized void run() {
					// Wait until a running session setup has finished
					while (isLocked) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Refreshes the session before the event is created, so trackAnalyticsEvents
					// below can usually take the session ID from config rather than ask the server
					// for it.
					refreshAnalyticsSessionId(context);

					AnalyticsDataSource analyticsDataSource = AnalyticsDataSource
							.getAnalyticsDataSource(context);
					// createAnalyticsEvent is called before the fields are set, and
					// updateAnalyticsEvent writes them afterwards, so the stored record holds all
					// five values before it is uploaded.
					AnalyticsEvent analyticsEvent = analyticsDataSource
							.createAnalyticsEvent(context);
					analyticsEvent.setActivityName(activityName);
					analyticsEvent.setActivityValue(activityValue);
					analyticsEvent.setActivityCategoryName(activityCategoryName);
					analyticsEvent.setCurrentPage(currentPage);
					analyticsEvent.setReferrer(referrer);
					analyticsDataSource.updateAnalyticsEvent(analyticsEvent);
					trackAnalyticsEvents(context, analyticsEvent);
				}
			};

			pool.execute(runnable);
		}
	}

	/**
	 * Runs blocking requests when an event has no session ID, so it is called from pool threads;
	 * each event in the array is uploaded on its own UploadAnalyticsTask.
	 */
	public static void trackAnalyticsEvents(Context context,
			AnalyticsEvent... analyticsEvents) {
		if (isStarted) {
			for (AnalyticsEvent analyticsEvent : analyticsEvents) {
				// Only events without a session ID are changed here; events that already have one
				// go straight on to the upload.
				if (analyticsEvent.getSessionId().equals("")) {
					String sessionId = CFunctions.getConfig(context,
							"analyticsSessionId");
					AnalyticsDataSource analyticsDataSource = AnalyticsDataSource
							.getAnalyticsDataSource(context);

					// The session ID already stored in config is used first, and the server is
					// asked only when that is empty.
					if (sessionId.equals("") == false) {
						analyticsEvent.setSessionId(sessionId);
						analyticsDataSource.updateAnalyticsEvent(analyticsEvent);
					} else {
						if (A2zApplication.isOnline()) {
							String analyticsUserId = CFunctions.getConfig(
									context, "analyticsUserId");
							String applicationId = AppSettings
									.getAppSettings().getDbguid();
							String userAgent = Build.DEVICE + ";Android;"
									+ Build.VERSION.RELEASE;
							String eventId = AppSettings.getAppSettings()
									.getExternalEventId();
							String url = String.format(
									URL_FORMAT_GET_SESSION_ID, analyticsUserId,
									applicationId, userAgent, eventId,
									ANDROID_ANALYTICS_PLATFORM_ID);

							try {
								sessionId = HttpRequest
										.doHttpGetRequest(url);
								analyticsEvent.setSessionId(sessionId);
								analyticsDataSource
										.updateAnalyticsEvent(analyticsEvent);
							} catch (ServerErrorException e) {
								e.printStackTrace();
								// A failed request ends the whole loop, so this event and any
								// later events in the array are not uploaded in this call.
								break;
							}
						} else {
							// When offline the loop also ends here, and no event from this one
							// onward is uploaded in this call.
							break;
						}
					}
				}

				// Reached both for events that already had a session ID and for those given one
				// above.
				UploadAnalyticsTask uploadAnalyticsTask = new UploadAnalyticsTask(
						context);
				uploadAnalyticsTask.execute(analyticsEvent);
			}
		}
	}

	/**
	 * Hands every event returned by getQueuedAnalytics to trackAnalyticsEvents on a pool thread;
	 * like the other tracking methods, it does nothing before start.
	 */
	public static void trackQueuedAnalyticsEvents(final Context context) {
		if (isStarted) {
			Runnable runnable = new Runnable() {
				public void run() {
					AnalyticsDataSource analyticsDataSource = AnalyticsDataSource
							.getAnalyticsDataSource(context);
					AnalyticsEvent[] analyticsEvents = analyticsDataSource
							.getQueuedAnalytics();
					trackAnalyticsEvents(context, analyticsEvents);
				}
			};
			pool.execute(runnable);
		}
	}

	/**
	 * Fetches the user ID first if none is stored, which can make a blocking request, and then
	 * fills the session template, for example
	 * "<host>/Analytics/User/GetSessionID?userId=U&applicationId=A&ip=&userAgent=D;Android;R&eventId=E&platformId=3".
	 */
	private static String getSessionIdUrl(Context c) {
		String analyticsUserId = CFunctions.getConfig(c, "analyticsUserId");

		boolean isUninitialized = analyticsUserId == null
				|| analyticsUserId.equals("");

		if (isUninitialized) {
			initAnalyticsUserId(c);
			// Read again from config because initAnalyticsUserId stores its result and returns
			// nothing; if that request failed, the URL carries an empty user ID.
			analyticsUserId = CFunctions.getConfig(c, "analyticsUserId");
		}

		String applicationId = AppSettings.getAppSettings().getDbguid();
		String userAgent = Build.DEVICE + ";Android;" + Build.VERSION.RELEASE;
		String eventId = AppSettings.getAppSettings().getExternalEventId();

		String urlGetSessionId = String.format(URL_FORMAT_GET_SESSION_ID,
				analyticsUserId, applicationId, userAgent, eventId,
				ANDROID_ANALYTICS_PLATFORM_ID);

		return urlGetSessionId;
	}

	/**
	 * Fixed category strings, each one the camel-case form of its constant name; these are
	 * compile-time constants, so they can be read as ChirpEAnalytics.ActivityCategoryConstants.X
	 * without an instance of this inner class.
	 */
	public class ActivityCategoryConstants {

		public final static String BANNER_AD = "BannerAd";
		public final static String BOOTH_PROFILE = "BoothProfile";
		public final static String BUZZ_DETAIL = "BuzzDetail";
		public final static String BUZZ_LIST = "BuzzList";
		public final static String DASHBOARD = "Dashboard";
		public final static String ENHANCED_EXHIBITOR_LIST = "EnhancedExhibitorList";
		public final static String EXHIBITOR_LIST = "ExhibitorList";
		public final static String EXHIBITOR_SEARCH = "ExhibitorSearch";
		public final static String EXPO_PLAN = "ExpoPlan";
		public final static String FLOORPLAN = "Floorplan";
		public final static String ITINERARY = "Itinerary";
		public final static String MAP_LIST = "MapList";
		public final static String MY_EXHIBITORS = "MyExhibitors";
		public final static String MY_ITINERARY = "MyItinerary";
		public final static String MY_NOTES = "MyNotes";
		public final static String PAGE = "Page";
		/**
		 * The suffix stays in the value, so this is a different category string from PAGE.
		 */
		public final static String PAGE_2 = "Page2";
		public final static String PRESS_RELEASE_LIST = "PressReleaseList";
		public final static String PRODUCT_CATEGORY_LIST = "ProductCategoryList";
		public final static String PRODUCT_CATEGORY_SEARCH = "ProductCategorySearch";
		public final static String PRODUCT_DETAIL = "ProductDetail";
		public final static String PRODUCT_LIST = "ProductList";
		public final static String PRODUCT_TYPES = "ProductTypes";
		public final static String PRODUCT_TYPE_LIST = "ProductTypeList";
		public final static String SCANNER = "Scanner";
		public final static String SCHEDULE_MEETING = "ScheduleMeeting";
		public final static String SESSION_DETAIL = "SessionDetail";
		public final static String SESSION_LIST = "SessionList";
		public final static String SESSION_SEARCH = "SessionSearch";
		public final static String SHOW_SPECIALS_LIST = "ShowSpecialsList";
		public final static String SPEAKER_DETAILS = "SpeakerDetails";
		public final static String SPEAKER_LIST = "SpeakerList";
		public final static String SPLASH_SCREEN = "SplashScreen";
		public final static String TAKE_NOTE = "TakeNote";
		public final static String TRACK_LIST = "TrackList";
		public final static String TRACK_PAGE = "TrackPage";
		public final static String TWITTER_DETAIL = "TwitterDetail";
		public final static String TWITTER_LIST = "TwitterList";
		public final static String USER_CREATE_PROFILE = "UserCreateProfile";
		public final static String USER_LOGIN = "UserLogin";
		public final static String VIDEO_LIST = "VideoList";
		public final static String WALKING_MAP = "WalkingMap";
	}

	/**
	 * Fixed activity strings that follow the same camel-case naming as the categories; several
	 * values, such as BuzzDetail and SessionList, are the same as category values, so the two
	 * classes cannot be told apart by value alone.
	 */
	public class ActivityConstants {
		public final static String ADDITIONAL_INFO_TAB_HIGHLIGHT = "AdditionalInfoTabHighlight";
		public final static String ADD_ALL_TO_EXPO_PLAN = "AddAllToExpoPlan";
		public final static String ADD_MEETING = "AddMeeting";
		public final static String ADD_TO_EXPO_PLAN = "AddToExpoPlan";
		public final static String ADD_TO_ITINERARY = "AddToItinerary";
		public final static String BOOTH_UNVISITED = "BoothUnVisited";
		public final static String BOOTH_VISITED = "BoothVisited";
		public final static String BUZZ_DETAIL = "BuzzDetail";
		public final static String BUZZ_LIST = "BuzzList";
		public final static String CALL = "Call";
		public final static String CREATE_NEW_PROFILE = "CreateNewProfile";
		public final static String DASHBOARD = "Dashboard";
		public final static String EMAIL = "Email";
		public final static String EXHIBITOR_LIST = "ExhibitorList";
		public final static String EXHIBITOR_PROFILE = "ExhibitorProfile";
		public final static String EXHIBITOR_SEARCH = "ExhibitorSearch";
		public final static String EXPORT_TO_OUTLOOK = "ExportToOutlook";
		public final static String FLOORPLAN = "Floorplan";
		public final static String HANDOUT_DOWNLOAD = "HandoutDownload";
		public final static String HOME = "Home";
		public final static String HOME_TAB_HIGHLIGHT = "HomeTabHighlight";
		public final static String LOAD = "Load";
		public final static String LOGIN = "Login";
		public final static String LOGIN_USING_BADGE_ECODE = "LoginUsingBadgeEcode";
		public final static String LOGIN_USING_EMAIL_PASSWORD = "LoginUsingEmailPassword";
		public final static String LOGOUT = "Logout";
		public final static String MAP_IT = "MapIt";
		public final static String MAP_LIST = "MapList";
		public final static String NOTES = "Notes";
		public final static String PAGE = "Page";
		public final static String PLAY_VIDEO = "PlayVideo";
		public final static String PRESS_RELEASES_TAB_HIGHLIGHT = "PressReleasesTabHighlight";
		public final static String PRESS_RELEASE_DETAIL = "PressReleaseDetail";
		public final static String PRESS_RELEASE_LIST = "PressReleaseList";
		public final static String PRESS_RELEASE_SEARCH = "PressReleaseSearch";
		public final static String PRINT = "Print";
		public final static String PRODUCTS_TAB_HIGHLIGHT = "ProductsTabHighlight";
		public final static String PRODUCT_CATEGORY_SEARCH = "ProductCategorySearch";
		public final static String PRODUCT_DETAIL = "ProductDetail";
		public final static String PRODUCT_LIST = "ProductList";
		public final static String PRODUCT_SEARCH = "ProductSearch";
		public final static String REFINE_SEARCH = "RefineSearch";
		public final static String REGISTER_EXPO_PLAN = "RegisterExpoPlan";
		public final static String REGISTER_EXPO_PLAN_LINK = "RegisterExpoPlanLink";
		public final static String REMOVE_ALL_FROM_EXPO_PLAN = "RemoveAllFromExpoPlan";
		public final static String REMOVE_ALL_FROM_MY_ITINERARY = "RemoveAllFromMyItinerary";
		public final static String REMOVE_FROM_EXPO_PLAN = "RemoveFromExpoPlan";
		public final static String REMOVE_FROM_ITINERARY = "RemoveFromItinerary";
		public final static String REMOVE_FROM_MY_ITINERARY = "RemoveFromMyItinerary";
		public final static String SEND_EMAIL = "SendEmail";
		public final static String SESSION_DETAIL = "SessionDetail";
		public final static String SESSION_LIST = "SessionList";
		public final static String SESSION_SEARCH = "SessionSearch";
		public final static String SHOW_SPECIAL_DETAIL = "ShowSpecialDetail";
		public final static String SHOW_SPECIAL_LIST = "ShowSpecialList";
		public final static String SHOW_SPECIAL_SEARCH = "ShowSpecialSearch";
		public final static String SHOW_SPECIAL_TAB_HIGHLIGHT = "ShowSpecialTabHighlight";
		public final static String SPEAKER_LIST = "SpeakerList";
		public final static String SPEAKER_PROFILE = "SpeakerProfile";
		public final static String SPEAKER_SEARCH = "SpeakerSearch";
		public final static String SPLASH = "Splash";
		public final static String SPONSOR_CLICK_THRU = "SponsorClickThru";
		public final static String SYNC = "Sync";
		public final static String TRACK_EXHIBITOR_LIST_CLICK_THROUGH = "TrackExhibitorListClickThrough";
		public final static String TRACK_EXHIBITOR_LIST_SEARCH = "TrackExhibitorListSearch";
		public final static String TRACK_LIST = "TrackList";
		public final static String TRACK_PAGE = "TrackPage";
		public final static String TWITTER_DETAIL = "TwitterDetail";
		public final static String TWITTER_LIST = "TwitterList";
		public final static String URL_CLICK_THRU = "URLClickThru";
		public final static String USER_LOGIN = "UserLogin";
		public final static String VIDEO_DETAIL = "VideoDetail";
		public final static String VIDEO_LIST = "VideoList";
		public final static String VIDEO_SEARCH = "VideoSearch";
		public final static String VIDEO_TAB_HIGHLIGHT = "VideoTabHighlight";
		public final static String VIEWED_EXPO_BADGE = "ViewedExpoBadge";
		public final static String VIEW_BOOTH_INFO = "ViewBoothInfo";
		public final static String VIEW_EXPO_PLAN = "ViewExpoPlan";
		public final static String VIEW_ITINERARY = "ViewItinerary";
		public final static String VIEW_SHOW_INFO = "ViewShowInfo";
		public final static String WEBSITE_URL_CLICK_THROUGH = "WebsiteUrlClickThrough";
	}

	/**
	 * Fixed strings that name the kind of value being tracked; all but KEYWORD end in "ID".
	 */
	public class ActivityValueConstants {
		public final static String BOOTH_ID = "BoothID";
		public final static String BUZZ_ID = "BuzzID";
		public final static String KEYWORD = "Keyword";
		public final static String MAP_ID = "MapID";
		public final static String PRODUCT_ID = "ProductID";
		public final static String PROD_CAT_ID = "ProdCatID";
		public final static String PROD_CAT_TYPE_ID = "ProdCatTypeID";
		public final static String SESSION_ID = "SessionID";
		public final static String SPEAKER_ID = "SpeakerID";
		public final static String SUB_PROD_CAT_ID = "SubProdCatID";
		public final static String TRACK_ID = "TrackID";

	}
}
