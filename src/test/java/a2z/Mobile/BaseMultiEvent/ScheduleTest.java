package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.planner.PlannerActivity;
import a2z.Mobile.BaseMultiEvent.schedule.ScheduleActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionDetailActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionListFragment;
import a2z.Mobile.BaseMultiEvent.schedule.TrackListActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerListActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerProfileActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the schedule, session details, speakers, the planner and my notes, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void explore() throws Exception {
        ScheduleActivity schedule = (ScheduleActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("title", "Schedule").putExtra("Referrer", "Dashboard").putExtra("selfNavItemId", 1));
        Screens.settle(500);
        System.out.println("TEXTS " + Screens.texts(schedule));
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.pager);
        System.out.println("PAGES " + pager.getAdapter().getCount() + " " + pager.getAdapter().getPageTitle(0) + " / " + pager.getAdapter().getPageTitle(1));
        shadowOf(schedule).clickMenuItem(R.id.help_menu_item);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("HELP " + shadowOf(help).getTitle() + " | " + shadowOf(help).getMessage());
        help.dismiss();
        shadowOf(schedule).clickMenuItem(R.id.filter_by_track_menu_item);
        Intent tracks = shadowOf(schedule).getNextStartedActivityForResult().intent;
        System.out.println("TRACKS " + tracks);
        TrackListActivity trackList = (TrackListActivity) Screens.open(tracks);
        System.out.println("TEXTS " + Screens.texts(trackList));

        trackList.<ListView>findViewById(R.id.list_container); 
        ListView tl = (ListView) ((ViewGroup) trackList.findViewById(R.id.list_container)).getChildAt(0);
        shadowOf(tl).performItemClick(0);
        Intent trackSchedule = shadowOf(trackList).getNextStartedActivity();
        System.out.println("TRACKSCHED " + trackSchedule.getExtras());
        Activity ts = Screens.open(trackSchedule);
        Screens.settle(300);
        System.out.println("TEXTS " + Screens.texts(ts));
        // list page
        SessionListFragment page = (SessionListFragment) ((ScheduleActivity) schedule).getSupportFragmentManager().getFragments().get(0);
        ListView lv = page.getListView();
        View row = lv.getChildAt(1);
        System.out.println("ROW " + row + " children " + lv.getChildCount());
        ((CheckBox) row.findViewById(R.id.chkItinerary)).performClick();
        System.out.println("FAV2 " + new Session(2).IsFavorite());
        shadowOf(lv).performItemClick(0);
        Intent detail = shadowOf(schedule).getNextStartedActivity();
        System.out.println("DETAIL " + detail.getExtras());
        Activity d = Screens.open(detail);
        System.out.println("TEXTS " + Screens.texts(d));
        d.findViewById(R.id.add_favorite_wrapper).performClick();
        System.out.println("FAV1 " + new Session(1).IsFavorite());
        TableLayout speakers = (TableLayout) d.findViewById(R.id.session_detail_sessionSpeakers);
        speakers.getChildAt(0).performClick();
        System.out.println("SPK " + shadowOf(d).getNextStartedActivityForResult().intent.getExtras());
        TableLayout handouts = (TableLayout) d.findViewById(R.id.session_detail_session_hanouts_tableLayout);
        handouts.getChildAt(0).performClick();
        System.out.println("HANDOUT " + Screens.nextStarted(10000));
        d.findViewById(R.id.exhibitor_profile_mapIt).performClick();
        Intent map = shadowOf(d).getNextStartedActivity();
        System.out.println("MAP " + map + " " + map.getExtras());
        d.findViewById(R.id.note_wrapper).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("NOTE " + shadowOf(note).getTitle());
        d.findViewById(R.id.calendar_wrapper).performClick();
        Intent cal = shadowOf(d).getNextStartedActivity();
        System.out.println("CAL " + cal + " " + cal.getExtras());
        d.findViewById(R.id.rate_this_session).performClick();
        Intent rate = shadowOf(d).getNextStartedActivity();
        System.out.println("RATE " + rate + " " + rate.getExtras());
        d.findViewById(R.id.session_qna).performClick();
        Intent qa = shadowOf(d).getNextStartedActivity();
        System.out.println("QAURL " + new Session(1).getSessionQnAURL() + " " + android.util.Patterns.WEB_URL.matcher(new Session(1).getSessionQnAURL()).matches());
        System.out.println("QA " + qa + " " + (qa == null ? null : qa.getExtras()));
        Activity bad = Robolectric.buildActivity(SessionDetailActivity.class, new Intent().putExtra("SessionID", 99)).setup().get();
        System.out.println("BAD finishing " + bad.isFinishing());
    }

    @Test
    public void explore2() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity sl = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SpeakerListActivity.class)
                .putExtra("title", "Speakers").putExtra("Referrer", "Dashboard").putExtra("selfNavItemId", 1));
        Screens.settle(300);
        System.out.println("TEXTS " + Screens.texts(sl));
        CFunctions.getServiceSessionID(sl);
        CFunctions.setConfig(sl, "ContactID", "1001");
        new Session(3).addToItinerary();
        Activity pl = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PlannerActivity.class)
                .putExtra("title", "My Itinerary").putExtra("Referrer", "Dashboard").putExtra("Mode", "My Itinerary").putExtra("selfNavItemId", 1));
        Screens.settle(3000);
        System.out.println("TEXTS " + Screens.texts(pl));
        System.out.println("STATE " + StandInServer.state().get("itinerary"));
        new Session(3).saveNote("Bring cards");
        Activity mn = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyNotesActivity.class)
                .putExtra("title", "My Notes").putExtra("Referrer", "Dashboard").putExtra("selfNavItemId", 1));
        System.out.println("TEXTS " + Screens.texts(mn));
    }
}
