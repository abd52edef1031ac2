/*
 * Sends Google Analytics event hits for the app. sendEvent uses the tracker given to setTracker,
 * or the application's tracker when none was set, and drops the hit when neither exists. The
 * category, or the referrer when the category is null, serves as both the screen name and the
 * event category. The label gets each nonzero id appended. The two shortcut methods fix the action
 * and pass a session id of 0.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's Google Analytics events through the event's tracker. The category is the
 * screen that sends (the referrer when none is given); booth, company and session ids other
 * than 0 are added to the label.
 */
public class ChirpEGoogleAnalytics {

    /**
     * Shared by every call; while it is null, each send asks the application for its tracker
     * instead.
     */
    private static Tracker sTracker;

    public static void setTracker(Tracker tracker) {
        sTracker = tracker;
    }

    public static void sendEvent(String label, String action, String category, int boothId, int coId, int sessionId,
                                 String referrer) {
        Tracker tracker = sTracker != null ? sTracker : A2zApplication.getApp().getTracker();
        // With no tracker from either source, the event is dropped without any error.
        if (tracker == null) {
            return;
        }
        String screen = category != null ? category : referrer;
        StringBuilder fullLabel = new StringBuilder(label == null ? "" : label);
        appendId(fullLabel, "BoothID", boothId);
        appendId(fullLabel, "CoID", coId);
        appendId(fullLabel, "SessionID", sessionId);
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.EventBuilder().setCategory(screen).setAction(action)
                .setLabel(fullLabel.toString()).build());
    }

    private static void appendId(StringBuilder label, String name, int id) {
        if (id != 0) {
            // Example: label "" with booth 12, company 0 and session 7 gives
            // "BoothID=12&SessionID=7"; label "x" gives "x&BoothID=12&SessionID=7".
            label.append(label.length() == 0 ? "" : "&").append(name).append('=').append(id);
        }
    }

    public static void addToExpoPlan(String screen, int boothId, int coId, String referrer) {
        sendEvent("", "ADDTOEXPOPLAN", screen, boothId, coId, 0, referrer);
    }

    public static void sendExhibitorProfileEvent(String screen, int boothId, int coId, String referrer) {
        sendEvent("", "EXHIBITOR_PROFILE", screen, boothId, coId, 0, referrer);
    }
}
