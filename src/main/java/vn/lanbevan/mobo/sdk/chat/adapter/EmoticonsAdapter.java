/*
 * Builds the emoticon pager page by page, on demand. Each page is a vertical LinearLayout of ROWS
 * rows, each row holding COLUMNS equal-weight cells, filled from the id list by page and cell
 * position. An icon's tag is its index in that list, which matches EmoticonFactory's arrays when
 * the list comes from getListEmotionsResId.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Pages of emoticons, ROWS x COLUMNS on each. Every icon carries its index in the whole list as
 * its tag, and taps go to the given listener.
 */
public class EmoticonsAdapter extends PagerAdapter {

	private static final int ROWS = 3;
	private static final int COLUMNS = 7;
	private static final int PER_PAGE = ROWS * COLUMNS;

	private Context mContext;
	private List<Integer> mEmoticonIds;
	private View.OnClickListener mListener;

	public EmoticonsAdapter(Context context, List<Integer> emoticonIds, ViewPager viewPager,
			View.OnClickListener listener) {
		mContext = context;
		mEmoticonIds = emoticonIds;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Uses ceiling division: 60 ids at 21 per page give 80 / 21 = 3 pages, and an empty list
		// gives 0.
		return (mEmoticonIds.size() + PER_PAGE - 1) / PER_PAGE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout page = new LinearLayout(mContext);
		page.setOrientation(LinearLayout.VERTICAL);
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			for (int c = 0; c < COLUMNS; c++) {
				// Gives the index in the whole list: page 1, row 2, column 3 is 21 + 14 + 3 = 38.
				int index = position * PER_PAGE + r * COLUMNS + c;
				ImageView icon = new ImageView(mContext);
				icon.setPadding(padding, padding, padding, padding);
				// Cells past the end stay blank, with no tag and no listener, so the last page
				// keeps its grid. With 60 ids the third page has 18 icons and 3 blanks.
				if (index < mEmoticonIds.size()) {
					icon.setImageResource(mEmoticonIds.get(index));
					icon.setTag(index);
					icon.setOnClickListener(mListener);
				}
				row.addView(icon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
