/*
 * Once started, a single daemon thread runs a sync pass every thirty minutes. The first pass comes
 * after one full interval. Each pass pushes local data and unsent appointments and then fetches
 * appointments, but only while a user is logged in and a connection is available. The scheduler is
 * created once under the class lock, so later calls change nothing.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the logged-in user's itinerary, expo plan and appointments in step with the back end
 * while the app runs.
 */
public class SyncUtil {

    public static final long AUTO_SYNC_INTERVAL_MINUTES = 30;

    /**
     * Set once and never cleared, so a non-null value also means the sync is running; it is read
     * and written only inside the synchronized method.
     */
    private static ScheduledExecutorService sScheduler;

    /** Starts the repeated sync unless it already runs. */
    public static synchronized void scheduleRepeatedAutoSync(Context context) {
        if (sScheduler != null) {
            return;
        }
        // The task outlives whatever activity calls this, so it keeps only the application
        // context.
        final Context appContext = context.getApplicationContext();
        sScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "AutoSync");
                thread.setDaemon(true);
                return thread;
            }
        });
        // With scheduleAtFixedRate, an exception thrown by one pass stops all later passes.
        sScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (CFunctions.isUserLoggedIn(appContext) && CFunctions.IsInternetAvailable(appContext)) {
                    CFunctions.syncLocalData(appContext);
                    CFunctions.sendUnsyncedNetworkNowAppointments(appContext);
                    CFunctions.getNetworkNowAppointments(appContext);
                }
            }
        }, AUTO_SYNC_INTERVAL_MINUTES, AUTO_SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES);
    }
}
