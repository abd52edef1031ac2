package a2z.Mobile.BaseMultiEvent.Utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store once it has been launched often enough and for long
 * enough. The launch count and the date of the first counted launch are kept in the "apprater"
 * preferences; "Later" starts the count again, "Never" stops the prompt for good.
 */
public class AppRater {

    private static final String PREFS = "apprater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final String KEY_DONT_SHOW = "dontshowagain";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private int mLaunchesBeforePrompt = 5;
    private int mDaysBeforePrompt = 0;
    private String mTitle = "Rate this app";
    private String mMessage = "";
    private String mRateNow = "Rate now";
    private String mLater = "Later";
    private String mNever = "No, thanks";

    public AppRater(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLaunchesBeforePrompt(int launches) {
        mLaunchesBeforePrompt = launches;
    }

    public void setDaysBeforePrompt(int days) {
        mDaysBeforePrompt = days;
    }

    public void setPhrases(String title, String message, String rateNow, String later, String never) {
        mTitle = title;
        mMessage = message;
        mRateNow = rateNow;
        mLater = later;
        mNever = never;
    }

    /**
     * Counts one launch of the app; the first one also stamps the start date.
     */
    public void incrementLaunchCounter() {
        if (mPrefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(KEY_LAUNCH_COUNT, mPrefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        if (mPrefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Shows the rating dialog when the launch count and the days since the first launch have been
     * reached and the user has not declined for good.
     */
    public void showRateDialog() {
        if (mPrefs.getBoolean(KEY_DONT_SHOW, false)
                || mPrefs.getInt(KEY_LAUNCH_COUNT, 0) < mLaunchesBeforePrompt
                || System.currentTimeMillis() - mPrefs.getLong(KEY_FIRST_LAUNCH, 0) < mDaysBeforePrompt * DAY_MILLIS) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mRateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStorePage();
                    }
                })
                .setNeutralButton(mLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartCount();
                    }
                })
                .setNegativeButton(mNever, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        restartCount();
                    }
                })
                .show();
    }

    private void restartCount() {
        mPrefs.edit().putInt(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
    }

    private void openStorePage() {
        String packageName = mContext.getPackageName();
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
