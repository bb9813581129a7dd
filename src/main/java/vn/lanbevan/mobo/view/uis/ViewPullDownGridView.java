/*
 * A GridView that reports a downward finger drag to a ListViewTouchListener. A touch move sets a
 * pulled-down flag when the finger moves down. A check posted 400 ms later fires onPullDown if the
 * flag is still set. Any scroll callback clears the flag, so a drag that actually scrolls the grid
 * does not fire.
 */
package vn.lanbevan.mobo.view.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

public class ViewPullDownGridView extends GridView implements AbsListView.OnScrollListener {

    public interface ListViewTouchListener {

        public void onPullDown();
    }

    /**
     * Shared by dispatchTouchEvent, the delayed check and onScroll, and cleared after each
     * notification.
     */
    private boolean pulledDown;
    /**
     * Raw screen Y of the previous touch event. It is set on down and on each move, and reset to 0
     * on up.
     */
    private float lastTouchY;
    private ListViewTouchListener touchListener;

    public ViewPullDownGridView(Context context) {
        super(context);
        init();
    }

    public ViewPullDownGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPullDownGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The grid is its own scroll listener. Replacing it through setOnScrollListener elsewhere
        // would stop onScroll from clearing the flag.
        setOnScrollListener(this);
    }

    public boolean isPulledDown() {
        return pulledDown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getRawY();
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float rawCurrentY = ev.getRawY();
            // Raw Y grows downward, so moving from 300 to 320 gives +20 and counts as a pull. An
            // equal or smaller Y clears the flag.
            if (rawCurrentY - lastTouchY > 0) {
                setPulledDown(true);
            }
            else {
                setPulledDown(false);
            }
            // Each move posts its own check. Once one check fires and clears the flag, later
            // checks do nothing unless a newer move sets it again.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isPulledDown() && touchListener != null) {
                        touchListener.onPullDown();
                        setPulledDown(false);
                    }
                }
            }, 400);
            lastTouchY = rawCurrentY;
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchY = 0;
        }
        // The event is always passed on, so the grid's normal touch handling still runs.
        return super.dispatchTouchEvent(ev);
    }

    public ListViewTouchListener getListViewTouchListener() {
        return touchListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll update, which cancels any pending pull-down notification.
        setPulledDown(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void setListViewTouchListener(ListViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setPulledDown(boolean pulledDown) {
        this.pulledDown = pulledDown;
    }
}
