package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in back end, starts the app from the launcher intent, follows
 * each activity it starts up to the event's default screen, then opens each drawer item from there. Prints
 * each screen's class, title and visible texts, and writes a PNG of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shown;

    @Test
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT, new File("target/server-data"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Screens.open(intent);
            show(screen);
            while (!(screen instanceof BaseDrawerActivity)) {
                Intent next = Screens.nextStarted(30000);
                if (next == null) {
                    System.out.println("(no further screen was started)");
                    return;
                }
                screen = Screens.open(next);
                Screens.settle(1000);
                show(screen);
            }
            BaseDrawerActivity home = (BaseDrawerActivity) screen;
            int items = a2z.Mobile.BaseMultiEvent.ListAdapters.NavigationAdapter.getList().size();
            for (int i = 0; i < items; i++) {
                System.out.println("== drawer item " + (i + 1) + " of " + items);
                home.onItemClick(i);
                Intent next = Screens.nextStarted(10000);
                if (next == null || next.getComponent() == null) {
                    tell(next);
                    continue;
                }
                Activity item = Screens.open(next);
                Screens.settle(1500);
                show(item);
                for (Intent more; (more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    tell(more);   // what the screen itself started, such as the scanner's camera
                }
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** What the app did beside opening the next screen: a dialog, another screen, or an intent for another app. */
    private void tell(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            System.out.println("(it also starts " + intent.getComponent().getClassName() + ")");
            return;
        }
        if (intent != null) {
            System.out.println("(hands on to another app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType() + ")");
            return;
        }
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("(dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage() + ")");
            dialog.dismiss();
        } else {
            System.out.println("(no screen was started)");
        }
    }

    private void show(Activity activity) throws Exception {
        shown++;
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + shown + ": " + activity.getClass().getName());
        System.out.println("   title: " + activity.getTitle());
        for (String text : Screens.texts(activity)) {
            System.out.println("   | " + text.replace("\n", " / "));
        }
        File png = new File(String.format("target/screens/%02d-%s.png", shown, name));
        Screens.screenshot(activity, png);
        System.out.println("   picture: " + png.getPath());
    }
}
