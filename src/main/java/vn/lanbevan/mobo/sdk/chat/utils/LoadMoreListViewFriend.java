/*
 * Drives the footer with two flags. loadEnabled shows or hides the footer and gates loading.
 * loading blocks a second onLoadMore until stopLoadMore clears it. Both a scroll stop and a footer
 * tap lead into startLoadMore, which checks both flags and the listener before switching the
 * footer to its progress bar. The caller must call stopLoadMore, or setPullLoadEnable(false), once
 * its data has arrived. Otherwise loading stays true and no further load starts.
 */
package vn.lanbevan.mobo.sdk.chat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import vn.lanbevan.mobo.sdk.R;

/**
 * A ListView with a "load more" footer. When the user stops scrolling at the last row, or taps the
 * footer, the footer shows its progress bar and the listener's onLoadMore runs once; stopLoadMore
 * puts the footer back to its hint.
 */
public class LoadMoreListViewFriend extends ListView implements AbsListView.OnScrollListener {

	public interface LoadMoreListViewListener {
		void onLoadMore();
	}

	private LoadMoreListViewListener listener;
	private final View footerContent, footerProgress, footerHint;
	/**
	 * Starts false, so no load can begin until setPullLoadEnable(true) is called.
	 */
	private boolean loadEnabled = false;
	/**
	 * True from startLoadMore until stopLoadMore. While it is true, further scroll stops and
	 * footer taps are ignored.
	 */
	private boolean loading = false;

	public LoadMoreListViewFriend(Context context) {
		this(context, null);
	}

	public LoadMoreListViewFriend(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_listfriend_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		// The tap listener sits on the footer's content view, not on the list row. It still goes
		// through the same guards in startLoadMore.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is added as not selectable, so tapping its row does not fire the list's item
		// click. Only the content listener above reacts.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		// Hides the footer and resets the loading state from the start.
		setPullLoadEnable(false);
	}

	public void setPullListViewListener(LoadMoreListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		// GONE hides the footer content, and with it the tap target. A disabled list shows no
		// footer hint.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Disabling during a load also clears loading and restores the hint, so a later enable
		// starts from a clean state.
		if (!enable) stopLoadMore();
	}

	public void stopLoadMore() {
		// The flag is cleared at once. The view changes are posted, so they run on the UI thread's
		// queue even when the caller is a background callback.
		loading = false;
		post(new Runnable() {
			@Override
			public void run() {
				footerProgress.setVisibility(View.GONE);
				footerHint.setVisibility(View.VISIBLE);
			}
		});
	}

	private void startLoadMore() {
		// Returns without doing anything when loading is disabled, a load is already running, or
		// no listener is set. This is why onLoadMore runs only once per load.
		if (!loadEnabled || loading || listener == null) return;
		loading = true;
		// The footer switches to its progress bar before the listener runs, so the progress shows
		// even if the listener returns quickly.
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so count - 1 is the footer's position. For example, with
		// 20 rows plus the footer, count is 21, and a stop with last visible position 20 starts a
		// load. Stopping above the footer does not.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
