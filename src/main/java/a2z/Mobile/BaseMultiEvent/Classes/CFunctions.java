package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.SplashActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.network.HttpRequest;
import a2z.Mobile.BaseMultiEvent.network.ServerErrorException;
import a2z.Mobile.BaseMultiEvent.rest.A2ZExpoService;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's config store (one SharedPreferences file) and its back-end chores: the service
 * session, the event database sync, the user's itinerary and expo plan, and the NetworkNow
 * appointments.
 */
public class CFunctions {

    private static final String LOG_TAG = "CFunctions";
    public static final String CONFIG_NAME = "CHIRPE_SETTINGS";
    /** Per-event store key of the appointments as the back end last sent them, as JSON. */
    public static final String APPOINTMENTS_KEY = "NetworkNowAppointments";
    /** The form of Session.SessionDate. */
    private static final String MEETING_DATE_FORMAT = "EEE, dd MMM yyyy";

    public static SharedPreferences getConfig(Context context) {
        if (context == null) {
            context = A2zApplication.getApp();
        }
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getConfigEditor(Context context) {
        return getConfig(context).edit();
    }

    /**
     * The stored value; when none is stored, the back-end URLs come from the string resources of
     * the same name, ContactID is "0" (nobody logged in), the legacy tracking keys come from the
     * event settings and the analytics ids, and any other key is "".
     */
    public static String getConfig(Context context, String key) {
        String value = getConfig(context).getString(key, null);
        if (value != null) {
            return value;
        }
        Context app = A2zApplication.getApp();
        switch (key) {
            case "ContactID":
                return "0";
            case "a2zExpoServiceUrl":
                return app.getString(R.string.a2zExpoServiceUrl);
            case "TrackingServiceURL":
                return app.getString(R.string.TrackingServiceURL);
            case "PublicSiteUrl":
                return app.getString(R.string.PublicSiteUrl);
            case "BaseSVGUrl":
                return app.getString(R.string.BaseSVGUrl);
            case "BaseFloorplanPNGUrl":
                return app.getString(R.string.BaseFloorplanPNGUrl);
            // the legacy tracking keys name values kept elsewhere
            case "DBGUID":
                return AppSettings.get().getDbguid();
            case "ApplicationName": // a URL path segment, its spaces escaped as the tracking calls do
                return AppSettings.get().getAppName().replace(" ", "%20");
            case "EventID":
                return AppSettings.get().getChirpeEventId();
            case "UserID":
                return getConfig(context, "analyticsUserId");
            case "UserSessionID":
                return getConfig(context, "analyticsSessionId");
            default:
                return "";
        }
    }

    /** A null value removes the key. */
    public static void setConfig(Context context, String key, String value) {
        SharedPreferences.Editor editor = getConfigEditor(context);
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static SharedPreferences getEventConfig(Context context, String eventId) {
        return context.getSharedPreferences(CONFIG_NAME + "_" + eventId, Context.MODE_PRIVATE);
    }

    public static String getContactId(Context context) {
        return getConfig(context, "ContactID");
    }

    public static boolean isUserLoggedIn(Context context) {
        return !getContactId(context).equals("0");
    }

    public static boolean IsInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowNetworkError(Context context) {
        String message = "No network connection is available. Please connect and try again.";
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setTitle("Network Error").setMessage(message)
                    .setPositiveButton("OK", null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Logs the user out: the contact is forgotten and the itinerary and expo plan on the device
     * are cleared (the back end keeps them for the next login).
     */
    public static void Logout(Context context) {
        setConfig(context, "ContactID", "0");
        setConfig(context, "contact_name", null);
        Session.removeAllFromItinerary();
        try {
            ContentValues values = new ContentValues();
            values.put("IsFavorite", 0);
            A2zApplication.getApp().getChirpEDataHandler(null).update("Exhibitor", values, null, null);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Clearing the expo plan failed", e);
        }
    }

    public static void Logout(final Activity activity, final IAsyncTaskCallback<Boolean> callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Logout(activity.getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /** Reads Data.Records of an expo-service answer (the JSON may follow a byte order mark). */
    static Object getRecords(String url) throws ServerErrorException, JSONException {
        String body = HttpRequest.doHttpGetRequest(url);
        JSONObject root = new JSONObject(body.substring(body.indexOf('{')));
        return root.getJSONObject("a2zRootNode").getJSONObject("Data").get("Records");
    }

    /** Gets a new service session from the back end and stores it as ServiceSessionID. */
    public static void getServiceSessionID(Context context) {
        AppSettings settings = A2zApplication.getApp().getAppSettings(false);
        try {
            Object records = getRecords(getConfig(context, "a2zExpoServiceUrl") + "/getServiceSessionID/"
                    + settings.getDbguid() + "/" + settings.getExternalEventId());
            setConfig(context, "ServiceSessionID", records.toString());
        } catch (Exception e) {
            Log.e(LOG_TAG, "No service session", e);
        }
    }

    /**
     * Downloads the current event's database from the back end and restarts the event through
     * the splash screen when it is another event or the user asked for the sync. userRequested
     * shows the progress and the outcome; sameEvent is false when the app switches to another event.
     */
    public static void SyncDatabase(final Activity activity, final boolean userRequested, final boolean sameEvent) {
        final Context context = activity.getApplicationContext();
        final String eventId = getConfig(context, "currentEventID");
        final ProgressDialog progress = userRequested
                ? ProgressDialog.show(activity, "", "Syncing the event data...", true) : null;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (isUserLoggedIn(context)) {
                    syncLocalData(context);
                }
                boolean synced = downloadEventDatabase(context, eventId);
                if (synced && isUserLoggedIn(context)) {
                    syncLocalData(context);
                }
                return synced;
            }

            @Override
            protected void onPostExecute(Boolean synced) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (!synced) {
                    Toast.makeText(context, "Error Syncing the database.  Please manually sync again.", Toast.LENGTH_LONG).show();
                } else if (!sameEvent || userRequested) {
                    if (userRequested) {
                        Toast.makeText(context, "The event data is up to date.", Toast.LENGTH_LONG).show();
                    }
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("eventId", eventId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    activity.finish();
                }
            }
        }.execute();
    }

    private static boolean downloadEventDatabase(Context context, String eventId) {
        try {
            URL url = new URL(String.format(context.getString(R.string.event_db_url), eventId));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                boolean stored = DataHandler.createNewDB(in, eventId);
                in.close();
                if (stored) {
                    DataHandler.updateDatabase(context, eventId);
                }
                return stored;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Event database download failed", e);
            return false;
        }
    }

    /** True when no itinerary change on the device waits to be sent to the back end. */
    public static boolean isLocalDataSynced(Context context) {
        try {
            Cursor cursor = A2zApplication.getApp().getChirpEDataHandler(null)
                    .executeSql("SELECT COUNT(*) FROM Session WHERE IsFavorite <> IsFavoriteonDevice");
            boolean synced = cursor.moveToFirst() && cursor.getInt(0) == 0;
            cursor.close();
            return synced;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Syncs the logged-in user's itinerary and expo plan with the back end. False when the
     * expo plan could not be synced.
     */
    public static boolean syncLocalData(Context context) {
        if (getConfig(context, "ServiceSessionID").equals("")) {
            getServiceSessionID(context);
        }
        Session.syncItinerary(context);
        String base = getConfig(context, "a2zExpoServiceUrl");
        String sid = getConfig(context, "ServiceSessionID");
        String contactId = getContactId(context);
        DataHandler dataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            // The expo plan on the device and the one on the back end are joined.
            String boothIds = "";
            Cursor cursor = dataHandler.executeSql("SELECT BoothID FROM Exhibitor WHERE IsFavorite=1");
            while (cursor.moveToNext()) {
                boothIds += (boothIds.equals("") ? "" : ",") + cursor.getString(0);
            }
            cursor.close();
            if (!boothIds.equals("")) {
                getRecords(base + "/addToExpoPlan/" + sid + "/" + contactId + "/" + boothIds);
            }
            JSONArray plan = (JSONArray) getRecords(base + "/getMyExpoPlan/" + sid + "/"
                    + A2zApplication.getApp().getAppSettings(false).getExternalEventId() + "/0/0/null/null/" + contactId);
            ContentValues values = new ContentValues();
            values.put("IsFavorite", 1);
            for (int i = 0; i < plan.length(); i++) {
                dataHandler.update("Exhibitor", values, "BoothID=?", new String[]{plan.getJSONObject(i).getString("BoothID")});
            }
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Expo plan sync failed", e);
            return false;
        } finally {
            dataHandler.close();
        }
    }

    private static A2ZExpoService getExpoService() {
        return A2zApplication.getApp().getRestAdapterArray().create(A2ZExpoService.class);
    }

    private static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fetches the logged-in user's NetworkNow appointments and keeps them, with the ones saved on
     * the device and not yet sent, in the current event's store (APPOINTMENTS_KEY).
     */
    public static void getNetworkNowAppointments(Context context) {
        if (!isUserLoggedIn(context)) {
            return;
        }
        try {
            Gson gson = new Gson();
            List<Appointment> appointments = getExpoService().getAttendeeAppointments(getConfig(context, "ServiceSessionID"),
                    getDeviceId(context), Long.parseLong(A2zApplication.getApp().getAppSettings(false).getExternalEventId()),
                    Long.parseLong(getContactId(context)));
            JsonArray kept = gson.toJsonTree(appointments).getAsJsonArray();
            for (JsonElement fetched : kept) {
                setSynced(fetched.getAsJsonObject());
            }
            for (JsonElement local : getStoredAppointments(context)) {
                if (!isSynced(local.getAsJsonObject())) {
                    kept.add(local);
                }
            }
            storeAppointments(context, kept);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Getting the appointments failed", e);
        }
    }

    /** Sends the stored appointments that are not synced yet; the back end's copy replaces each. */
    public static void sendUnsyncedNetworkNowAppointments(Context context) {
        if (!isUserLoggedIn(context)) {
            return;
        }
        Gson gson = new Gson();
        JsonArray stored = getStoredAppointments(context);
        JsonArray kept = new JsonArray();
        for (JsonElement element : stored) {
            if (!isSynced(element.getAsJsonObject())) {
                try {
                    // one made while nobody was logged in goes out from the contact logged in now
                    AppointmentPost post = gson.fromJson(element, AppointmentPost.class);
                    post.withSenderID(Long.parseLong(getContactId(context))).withSender(getConfig(context, "contact_name"));
                    Appointment saved = getExpoService().saveAttendeeAppointment(getConfig(context, "ServiceSessionID"),
                            getDeviceId(context), Long.parseLong(A2zApplication.getApp().getAppSettings(false).getExternalEventId()),
                            Long.parseLong(getContactId(context)), post);
                    JsonObject copy = gson.toJsonTree(saved).getAsJsonObject();
                    setSynced(copy);
                    element = copy;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Sending an appointment failed", e);
                }
            }
            kept.add(element);
        }
        storeAppointments(context, kept);
    }

    /** Keeps one more appointment in the current event's store (and so in the planner). */
    public static void addNetworkNowAppointment(Context context, Appointment appointment) {
        JsonArray stored = getStoredAppointments(context);
        stored.add(new Gson().toJsonTree(appointment));
        storeAppointments(context, stored);
    }

    private static JsonArray getStoredAppointments(Context context) {
        String json = getEventConfig(context, getConfig(context, "currentEventID")).getString(APPOINTMENTS_KEY, "[]");
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /**
     * Stores the appointments and writes them anew as the event's meetings: Session rows with
     * SessionID 0, whose date, times and sort columns take the forms of the other sessions.
     */
    private static void storeAppointments(Context context, JsonArray appointments) {
        getEventConfig(context, getConfig(context, "currentEventID")).edit()
                .putString(APPOINTMENTS_KEY, appointments.toString()).commit();
        net.sqlcipher.database.SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db == null) {
            return;
        }
        SimpleDateFormat day = new SimpleDateFormat(MEETING_DATE_FORMAT, Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm aa", Locale.US);
        Gson gson = new Gson();
        db.delete("Session", "SessionID = 0", null);
        for (JsonElement element : appointments) {
            Appointment appointment = gson.fromJson(element, Appointment.class);
            if (appointment.getDate() == null || appointment.getStartTime() == null || appointment.getEndTime() == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("SessionID", 0);
            values.put("Title", appointment.getTitle());
            values.put("SessionDate", day.format(appointment.getDate()));
            values.put("StartTime", time.format(appointment.getStartTime()));
            values.put("EndTime", time.format(appointment.getEndTime()));
            values.put("DateSortID", dateSortId(day.parse(day.format(appointment.getDate()), new ParsePosition(0))));
            values.put("TimeSortID", Integer.parseInt(new SimpleDateFormat("HHmm", Locale.US).format(appointment.getStartTime())));
            db.insert("Session", null, values);
        }
    }

    /**
     * The DateSortID of a day: that of the last session day on or before it (else of the first
     * session day), counted on by the days in between; 0 when the event has no sessions.
     */
    private static int dateSortId(Date day) {
        SimpleDateFormat format = new SimpleDateFormat(MEETING_DATE_FORMAT, Locale.US);
        int id = 0;
        Date from = null;
        for (SessionDate sessionDate : SessionDate.getList()) {
            Date date = format.parse(sessionDate.Name(), new ParsePosition(0));
            if (date != null && (from == null || !date.after(day))) {
                id = sessionDate.SessionDateID();
                from = date;
            }
        }
        return from == null ? 0 : id + Math.round((day.getTime() - from.getTime()) / 86400000F);
    }

    private static boolean isSynced(JsonObject appointment) {
        for (String key : appointment.keySet()) {
            if (key.equalsIgnoreCase("synced") || key.equalsIgnoreCase("isSynced")) {
                return appointment.get(key).getAsBoolean();
            }
        }
        return true;
    }

    private static void setSynced(JsonObject appointment) {
        List<String> keys = new ArrayList<>(appointment.keySet());
        for (String key : keys) {
            if (key.equalsIgnoreCase("synced") || key.equalsIgnoreCase("isSynced")) {
                appointment.addProperty(key, true);
            }
        }
    }
}
