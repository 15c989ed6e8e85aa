/*
 * Walks the app's chain of screens from the launcher activity. Each activity is built through its
 * full lifecycle, and the main looper is drained so its posted work runs. The intent it started
 * next is then followed, until none with a component is left. The last screen's view tree is
 * printed depth-first, two spaces deeper per level.
 */
package us.renbenix.baby360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;
import stubs.device.Device;
import us.renbenix.baby360.timeline.TimeLineActivity;

/**
 * The app's start, as the host does it: with the web API stand-in running, Robolectric creates the
 * Application and launches the launcher activity, then each activity the app starts in turn, and
 * prints what the screen shows (the visible views' ids and texts). Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Before
    public void startApi() {
        ApiStandIn.start();
        Device.setUp();
    }

    @After
    public void stopApi() {
        ApiStandIn.stop();
    }

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TimeLineActivity.class);
        Activity activity = Robolectric.buildActivity(TimeLineActivity.class, launch).setup().get();
        // Running the main looper's queued tasks lets startActivity calls posted during setup be
        // recorded before the loop looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedActivity hands each recorded intent out once, so no screen is built twice.
        // An implicit intent with no component ends the walk, because no class can be loaded for
        // it.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            System.out.println("-> " + next.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast takes it that the started component is an activity. A class name that can't
            // be loaded stops the run with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view returns here, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither an id nor text print no line but are still walked, so their children
        // keep the indent of their own depth.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // getResourceEntryName throws Resources.NotFoundException for an id that no resource
            // defines; that id prints as # and its hex, e.g. 1234 gives #4d2.
            return "#" + Integer.toHexString(view.getId());
        }
    }
}
