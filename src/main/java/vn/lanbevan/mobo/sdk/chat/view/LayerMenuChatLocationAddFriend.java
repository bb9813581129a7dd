/*
 * Shows friend suggestions near the device's location in a pull-to-load-more list, ten per page.
 * The constructor inflates the layout, resets paging state, binds the views, wires the retry
 * button and load-more listener, then requests page 0; getListFriendSuggest needs both the views
 * and that state in place. Each request reports the coordinates, asks the server for one page,
 * decrypts and parses it, and then shows the list, the empty view or the no-GPS view. Load-more
 * requests the next page and appends it to listFriendTotal, from which the adapter is rebuilt.
 */
package vn.lanbevan.mobo.sdk.chat.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.adapter.AdapterMenuChatAddFriendLocation;
import vn.lanbevan.mobo.sdk.chat.model.ModelFriendSuggest;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.ChatUtils;
import vn.lanbevan.mobo.sdk.chat.utils.LoadMoreListViewFriend;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.Message;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class LayerMenuChatLocationAddFriend extends RelativeLayout implements
        View.OnClickListener, LoadMoreListViewFriend.LoadMoreListViewListener {

	private static String TAG = "LayerMenuChatLocationAddFriend";
	/**
	 * Page size: a first page shorter than this disables load-more.
	 */
	private static int NUMBER_OF_FRIEND_IN_A_PAGE = 10;
	// -------------- View and other objects

	private LoadMoreListViewFriend lvLocationFriends;
	private AdapterMenuChatAddFriendLocation adapterFriendLocation;
	private LinearLayout llEmptyView;
	private LinearLayout llNoGPSView;
	private Button btnRetry;
	/**
	 * All suggestions received so far; later pages are appended and the whole list is shown again.
	 */
	List<ModelFriendSuggest> listFriendTotal;

	// -------------- Variables
	private int nPages;
	/**
	 * Static, so all instances share one handler, replaced by the latest constructor's
	 * initVariables.
	 */
	static private Handler mLoadingHandler;
	private boolean isMultiClick;

	public LayerMenuChatLocationAddFriend(Context context) {
		super(context);
		Log.d("new", "LMQ LayerMenuChatLocationAddFriend");
		LayoutInflater.from(context).inflate(
		        R.layout.sdk_mobo_menu_chat_friends_location, this);
		initViews();
		initVariables();
		initControls();
		initAction();
		getListFriendSuggest(nPages);
	}

	private void initViews() {

	}

	private void initVariables() {
		isMultiClick = false;
		mLoadingHandler = new Handler();
		nPages = 0;
		listFriendTotal = new ArrayList<ModelFriendSuggest>();
	}

	private void initControls() {
		llEmptyView = (LinearLayout) findViewById(R.id.sdk_mobo_menu_chat_friends_location_empty_view);
		llNoGPSView = (LinearLayout) findViewById(R.id.sdk_mobo_menu_chat_friends_location_no_gps);
		lvLocationFriends = (LoadMoreListViewFriend) findViewById(R.id.sdk_mobo_menu_chat_friends_location_lv_friend_nearby);
		btnRetry = (Button) findViewById(R.id.sdk_mobo_menu_chat_friends_location_btn_retry);

	}

	/**
	 * A new adapter is built on each call instead of updating the old one; callers pass either the
	 * first page or the full accumulated list.
	 */
	private void fillListFriendInAdapter(List<ModelFriendSuggest> listLocation) {
		adapterFriendLocation = new AdapterMenuChatAddFriendLocation(
		        MoboSDK.getInstance().getActivity(), listLocation);
		lvLocationFriends.setAdapter(adapterFriendLocation);
		MoboUtil.hideWaitingDialog();

	}

	/**
	 * The parameter shadows the field, so the reply callbacks act on the page that was requested,
	 * not on the field's value when the reply arrives.
	 */
	private void getListFriendSuggest(final int nPages) {
		try {
			String strLongi = ChatUtils.getLongitude(MoboSDK.getInstance()
			        .getActivity());
			String strLati = ChatUtils.getLatitude(MoboSDK.getInstance()
			        .getActivity());
			// A missing latitude or longitude skips both server calls and shows the no-GPS view.
			if (strLongi != null && strLati != null) {
				llNoGPSView.setVisibility(View.GONE);
				lvLocationFriends.setVisibility(View.VISIBLE);
				// Get and update location of the device to the server
				GameApi.getInstance().updateLocation(strLongi, strLati,
				        new ResultListener<String>() {

					        @Override
					        public void onSuccess(String result) {
						        Log.d(TAG, "updateLocation: " + result);

					        }

					        @Override
					        public void onFail(String msg) {
					        }
				        });

				// The suggestion request is sent without waiting for the location update, whose
				// reply is only logged.
				GameApi.getInstance().getFriendSuggest(nPages, strLati,
				        strLongi, -2,
				        new ResultListener<String>() {

					        @Override
					        public void onSuccess(String result) {
						        try {
							        ServerResponse response = Message.GSON
							                .fromJson(result,
							                        ServerResponse.class);
							        String res = response.getData();
							        if (res != null && !res.isEmpty()) {
								        res = SecurityUtils
								                .decryptRC4(ModelMoboChat
								                        .getInstance()
								                        .getPrivateKey(), res);
								        Log.d(TAG, "friendSuggest: " + res);
								        Type type = new TypeToken<List<ModelFriendSuggest>>() {
								        }.getType();
								        List<ModelFriendSuggest> lst = Message.GSON
								                .fromJson(res, type);
								        // The scroll position is read before the adapter is
								        // replaced, so setSelection can put the list back at the
								        // same row.
								        int scrollPos = lvLocationFriends
								                .getFirstVisiblePosition();
								        // Example: page 0 with 7 suggestions shows them and
								        // disables load-more because 7 is below 10; page 0 with
								        // none shows the empty view.
								        if (nPages == 0) {
									        if (lst != null && !lst.isEmpty()) {
										        listFriendTotal.addAll(lst);
										        fillListFriendInAdapter(lst);
										        if (lst.size() < NUMBER_OF_FRIEND_IN_A_PAGE) {
											        lvLocationFriends
											                .setPullLoadEnable(false);
										        }
									        } else {
										        showEmptyView();
									        }
								        } else if (nPages > 0) {
									        listFriendTotal.addAll(lst);
									        fillListFriendInAdapter(listFriendTotal);
									        lvLocationFriends
									                .setSelection(scrollPos);
									        // Later pages stop load-more by the server's
									        // isLastPage flag, not by the page size.
									        if (response.isLastPage()) {
										        lvLocationFriends
										                .setPullLoadEnable(false);
									        }
								        } else {
									        // A negative page number shows the empty view.
									        MoboUtil.hideWaitingDialog();
									        llEmptyView.setVisibility(View.VISIBLE);
									        llNoGPSView.setVisibility(View.GONE);
									        lvLocationFriends
									                .setVisibility(View.GONE);
								        }
							        } else if (nPages == 0) {
								        // A missing data field only changes the view for page 0;
								        // on later pages the list stays as it was.
								        showEmptyView();
							        }
						        } catch (Exception e) {
							        MoboUtil.hideWaitingDialog();
							        Log.e(TAG,
							                "friendSuggest Error: "
							                        + e.getMessage());
						        }
					        }

					        @Override
					        public void onFail(String msg) {
						        MoboUtil.hideWaitingDialog();

					        }
				        });
			} else {
				MoboUtil.hideWaitingDialog();
				llEmptyView.setVisibility(View.GONE);
				llNoGPSView.setVisibility(View.VISIBLE);
				lvLocationFriends.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			MoboUtil.hideWaitingDialog();
		}
	}

	private void showEmptyView() {
		MoboUtil.hideWaitingDialog();
		llEmptyView.setVisibility(View.VISIBLE);
		llNoGPSView.setVisibility(View.GONE);
		lvLocationFriends.setVisibility(View.GONE);
	}

	private void initAction() {
		btnRetry.setOnClickListener(this);
		lvLocationFriends.setPullListViewListener(this);
		lvLocationFriends.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		// Clicks that MoboUtil.isFastClick reports are ignored; retry requests page 0.
		isMultiClick = MoboUtil.isFastClick();
		if (!isMultiClick) {
			if (v == btnRetry) {
				getListFriendSuggest(0);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The next page is requested 2000 ms later on mLoadingHandler; nPages is advanced only
		// then, and stopLoadMore runs right after the request is sent rather than when its reply
		// arrives.
		mLoadingHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				nPages = nPages + 1;
				Log.d(TAG, "Number of friend pages: " + nPages);
				getListFriendSuggest(nPages);
				lvLocationFriends.stopLoadMore();
			}
		}, 2000);
	}

}
