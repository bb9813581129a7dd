/*
 * Turns finger drags at the top of the list into the height of a header row, then into a
 * three-state refresh cycle. onTouchEvent changes the header content's layout height by the drag,
 * reduced by OFFSET_RADIO. setState swaps the arrow, spinner and hint as that height crosses the
 * measured mHeaderHeight. On release, the READY state becomes REFRESHING: the header holds its
 * full height and the listener fires once. stopRefresh is the only way out of REFRESHING.
 */
package vn.lanbevan.mobo.sdk.chat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

/**
 * A ListView that loads more when its top is pulled down: the sdk_mobo_pull_listview_header
 * header grows with the pull, and letting go past its full height calls
 * IPullListViewListener.onRefresh until stopRefresh.
 */
public class PullListView extends ListView {

	public interface IPullListViewListener {
		void onRefresh();
	}

	/**
	 * The drag is damped by this factor: 90 px of finger movement grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * NORMAL means opened less than full height. READY means past full height, so a release will
	 * refresh. REFRESHING means waiting for stopRefresh; touches do not resize the header during
	 * it.
	 */
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	private IPullListViewListener mListener;
	private View mHeaderView;
	private LinearLayout mHeaderContent;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHintText, mTimeText;
	/**
	 * Measured once in the constructor. It is both the READY threshold and the height the header
	 * holds while refreshing.
	 */
	private int mHeaderHeight;
	private int mState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * -1 means no gesture is being tracked. It is reset by every event other than down or move.
	 */
	private float mLastY = -1;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_pull_listview_header, null);
		mHeaderContent = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHintText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mTimeText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measuring with specs of 0 (UNSPECIFIED) gives the content's natural height before any
		// layout pass.
		mHeaderContent.measure(0, 0);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		setVisibleHeight(0);
		// Added as a non-selectable header, so it sits at position 0 and getFirstVisiblePosition()
		// == 0 means the top of the list is showing.
		addHeaderView(mHeaderView, null, false);
	}

	public void setPullListViewListener(IPullListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void stopRefresh() {
		// Outside a refresh this does nothing, so a second call or a call made mid-pull changes
		// nothing.
		if (mState == STATE_REFRESHING) {
			setState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mTimeText.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A first event that is not ACTION_DOWN then gives a zero delta instead of a jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header only resizes at the top of the list, and only if it is already open or
			// the finger moves down. An upward drag on a closed header therefore scrolls the list
			// normally.
			if (mEnablePullRefresh && mState != STATE_REFRESHING && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// With a 100 px header open at 90, a 36 px drag adds 20, giving 110, so the state
				// becomes READY.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned at the header while it grows, so the drag opens the header
				// instead of scrolling rows.
				setSelection(0);
			}
			break;
		// Up, cancel and every other action end the gesture here.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mState != STATE_REFRESHING) {
				// While refreshing, a release leaves the header as it is, so onRefresh cannot fire
				// twice.
				if (mEnablePullRefresh && mState == STATE_READY) {
					setState(STATE_REFRESHING);
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// A release short of the threshold collapses the header at once, with no
					// animation.
					setVisibleHeight(0);
				}
			}
			break;
		}
		// The event always reaches ListView as well, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0 so upward drags cannot give a negative height.
		params.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(params);
	}

	private void setState(int state) {
		// Each move calls this, often with an unchanged state; the early return skips redrawing
		// the views.
		if (state == mState) {
			return;
		}
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHintText.setText(state == STATE_READY ? R.string.menu_chat_compose_chat_pull_update
				: state == STATE_REFRESHING ? R.string.menu_chat_compose_chat_pull_loading
						: R.string.menu_chat_compose_chat_pull_to_load);
		mState = state;
	}
}
