/*
 * Drives a real PtrListView inside a Robolectric activity with made-up touch gestures on a fixed
 * 480x800 layout. setUp sets mode BOTH and a listener that records "start" for a pull from the top
 * and "end" for a pull from the end into mCalls. Each test then adds rows, which also lays the
 * list out, and may change the mode before dragging. Assertions compare the printed call log, so
 * both the order and the number of callbacks count.
 */
package Ptr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline and message screens load through the list's callbacks: a pull down from the top
 * refreshes, a pull up at the end or a scroll to the last row loads the next page, and
 * setStartRefreshing refreshes unless the list is DISABLED.
 */
@RunWith(RobolectricTestRunner.class)
public class PtrListViewTest {

    /**
     * Rebuilt by setUp for each test, so mode and refresh state never carry over between tests.
     */
    private PtrListView mList;
    /**
     * Log of refresh callbacks in firing order; "[]" means none fired and "[start, start]" means
     * two separate refreshes.
     */
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * Down time of the current gesture; send stamps every event with it, so all events of one drag
     * belong to one gesture.
     */
    private long mDownTime;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the list is attached to
        // a live window when it is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new PtrListView(activity, null);
        activity.setContentView(mList);
        mList.setMode(PtrListView.Mode.BOTH);
        mList.setOnRefreshListener(new PtrListView.OnRefreshListener() {
            @Override
            public void onPullStartToRefresh(PtrListView refreshView) {
                mCalls.add("start");
            }

            @Override
            public void onPullEndToRefresh(PtrListView refreshView) {
                mCalls.add("end");
            }
        });
    }

    /**
     * Replaces the adapter with count rows and lays out at once, so positions such as
     * getLastVisiblePosition reflect the new rows before any drag.
     */
    private void setItems(int count) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            items.add("row " + i);
        }
        mList.getListView().setAdapter(new ArrayAdapter<String>(mList.getContext(),
                android.R.layout.simple_list_item_1, items));
        layout();
    }

    /**
     * The same exact size every time; the tests rely on 3 rows reaching both ends without
     * scrolling, while 40 rows need scrolling.
     */
    private void layout() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 800);
    }

    /** A finger moving from the first y through the others, then lifted; 100 ms per step. */
    private void drag(float... ys) {
        mDownTime = SystemClock.uptimeMillis();
        long t = mDownTime;
        send(MotionEvent.ACTION_DOWN, t, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            t += 100;
            send(MotionEvent.ACTION_MOVE, t, ys[i]);
        }
        // Held still before lifting, so the lift starts no fling.
        t += 500;
        send(MotionEvent.ACTION_MOVE, t, ys[ys.length - 1]);
        send(MotionEvent.ACTION_UP, t + 10, ys[ys.length - 1]);
        // Runs work posted to the main looper during the gesture, so callbacks fire before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int action, long time, float y) {
        // x stays at 240, the middle of the width, and only y moves.
        MotionEvent ev = MotionEvent.obtain(mDownTime, time, action, 240, y, 0);
        mList.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pullDownFromTopRefreshesOnlyWhenPulledFarEnough() {
        setItems(3);

        // A 40 px pull (100 to 140) stays under the refresh distance, so nothing fires.
        drag(100, 120, 140);
        assertEquals("[]", mCalls.toString());

        // A 400 px pull (100 to 500) passes the distance and fires one "start".
        drag(100, 120, 300, 500);
        assertEquals("[start]", mCalls.toString());

        // No second refresh while one runs; after onRefreshComplete the pull works again.
        drag(100, 120, 500);
        assertEquals("[start]", mCalls.toString());
        mList.onRefreshComplete();
        layout();
        drag(100, 120, 500);
        assertEquals("[start, start]", mCalls.toString());
    }

    @Test
    public void pullUpAtTheEndLoadsMoreOnlyInModeBoth() {
        setItems(3);

        // An upward drag of 400 px with every row on screen counts as a pull from the end.
        drag(500, 480, 300, 100);
        assertEquals("[end]", mCalls.toString());
        // Ends the running refresh so it cannot be what blocks the next pull.
        mList.onRefreshComplete();

        // PULL_FROM_START turns off the end pull, so the same gesture adds nothing.
        mList.setMode(PtrListView.Mode.PULL_FROM_START);
        layout();
        drag(500, 480, 300, 100);
        assertEquals("[end]", mCalls.toString());
    }

    @Test
    public void scrollingToTheLastRowLoadsMoreAndKeepsTheOwnersScrollListener() {
        // The owner's scroll listener is set before the rows; the states it records show it still
        // gets events after PtrListView takes part in scrolling.
        final List<Integer> states = new ArrayList<Integer>();
        mList.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                states.add(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        setItems(40);

        // Half-way down: no load yet.
        drag(700, 680, 600, 500, 400);
        assertEquals("[]", mCalls.toString());

        // Scrolled on until the last row (39) shows; the scroll that gets there loads more.
        for (int i = 0; i < 10 && mList.getListView().getLastVisiblePosition() < 39; i++) {
            // Each pass drags 780 px upward; the cap of 10 passes stops the loop, so the assertion
            // fails rather than the test hanging if row 39 never shows.
            drag(790, 770, 500, 200, 10);
            // Relayout between passes so getLastVisiblePosition reads the scrolled state.
            layout();
        }
        assertEquals("[end]", mCalls.toString());
        // The last state the owner saw is IDLE, so its listener got the scroll through to its end.
        assertEquals(Integer.valueOf(AbsListView.OnScrollListener.SCROLL_STATE_IDLE), states.get(states.size() - 1));
    }

    @Test
    public void setStartRefreshingRefreshesUnlessDisabled() {
        setItems(3);

        mList.setMode(PtrListView.Mode.DISABLED);
        mList.setStartRefreshing();
        assertEquals("[]", mCalls.toString());

        mList.setMode(PtrListView.Mode.BOTH);
        // Back in BOTH, the call fires onPullStartToRefresh without any gesture.
        mList.setStartRefreshing();
        assertEquals("[start]", mCalls.toString());
    }
}
