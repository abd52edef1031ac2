package a2z.Mobile.BaseMultiEvent.Classes;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Asks the back end whether the current event's database has a newer version than the one on
 * the device: result[0] is true when it has.
 */
public class UpdateChecker extends AsyncTask<Void, Void, boolean[]> {

    public static final String DB_VERSION_KEY = "DBVersion";

    private final Context mContext;

    public UpdateChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected boolean[] doInBackground(Void... params) {
        String eventId = CFunctions.getConfig(mContext, "currentEventID");
        String serverVersion = getServerVersion(mContext, eventId);
        String localVersion = CFunctions.getEventConfig(mContext, eventId).getString(DB_VERSION_KEY, "");
        return new boolean[]{serverVersion != null && !serverVersion.equals("0") && !serverVersion.equals(localVersion)};
    }

    /** The version of the event's database on the back end; null when it cannot be asked. */
    public static String getServerVersion(Context context, String eventId) {
        try {
            return CFunctions.getRecords(CFunctions.getConfig(context, "a2zExpoServiceUrl") + "/getDBVersion/"
                    + CFunctions.getConfig(context, "ServiceSessionID") + "/" + eventId).toString();
        } catch (Exception e) {
            Log.e(UpdateChecker.class.getSimpleName(), "No database version", e);
            return null;
        }
    }
}
