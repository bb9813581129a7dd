/*
 * Shows a paged list of games from GameApi in a load-more list. It uses a row adapter in portrait
 * and a grid adapter otherwise, chosen once from the orientation at construction. Page 0 is
 * requested at construction. Each load-more request from the list bumps _currentPage and fetches
 * the next page on a new thread. Each successful response appends its batch to the shared games
 * list and pushes that list, the media base URL and the installed packages into both adapters.
 * loadingMore and lastPageReached gate further requests, and a reload message resets paging and
 * restarts from a user-info request that supplies the media URL.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.model.ModelMoboUserInfo;
import vn.lanbevan.mobo.model.Game;
import vn.lanbevan.mobo.model.ServerResponse;
import vn.lanbevan.mobo.model.UserServerInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.sdk.chat.model.ModelMoboChat;
import vn.lanbevan.mobo.sdk.chat.utils.LoadMoreListViewFriend;
import vn.lanbevan.mobo.util.GameApi;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.sdk.lib.ResultListener;
import vn.lanbevan.sdk.lib.SecurityUtils;

public class GameListView extends RelativeLayout implements LoadMoreListViewFriend.LoadMoreListViewListener {

    private LoadMoreListViewFriend listView;
    private GameListAdapter listAdapter;
    private GameListAdapter2 gridAdapter;
    private Context context;
    /**
     * Value of Message.what that mHandler treats as a reload request.
     */
    private final int reloadMessage = 1000;

    private final String TAG = "GameListView";
    private String mediaUrl;
    /**
     * Every game loaded so far. getData appends each page's batch to this list and passes it to
     * both adapters, and a reload replaces it with a new empty list.
     */
    private List<Game> games = new ArrayList<Game>();
    /**
     * Set by onLoadMore and cleared by getData's callbacks or by the non-fetching branches of
     * loadMoreData. While it is set, further load-more requests only stop the list's loading
     * state.
     */
    private Boolean loadingMore = false;
    /**
     * Copied from each response's isLastPage. Once true, loadMoreData stops fetching until a
     * reload resets it.
     */
    private Boolean lastPageReached = false;
    /**
     * Zero-based page sent to getGameList. The waiting dialog is shown only for page 0.
     */
    private int _currentPage = 0;
    private List<PackageInfo> installedApps = new ArrayList<PackageInfo>();
    /**
     * Becomes true after the first response of any kind and is cleared again on reload.
     */
    private Boolean dataLoaded = false;
    private int orientation = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case reloadMessage:
                lastPageReached = false;
                _currentPage = 0;
                dataLoaded = false;
                // A new list, not clear(), so the adapters receive it only when the next
                // successful page calls setData and update.
                games = new ArrayList<Game>();
                getLinkImage();
                break;
            }
        }
    };

    public GameListView(Context context) {
        super(context);
        this.context = context;

        // The views must exist before getData runs, because its callbacks touch listView and both
        // adapters.
        setupViews(context);
        // The first request runs with _currentPage at 0, so it shows the waiting dialog.
        getData();
    }

    /**
     * Called from onLoadMore with loadingMore already set. Each branch that does not start a fetch
     * clears it and stops the list's loading state, so the next pull can try again.
     */
    private void loadMoreData() {

        if (MoboUtil.isNetworkAvailable(MoboSDK.getInstance().getActivity())) {
            if (!lastPageReached) {
                // The page is advanced before the request, and onFail steps it back. For example,
                // a failed page 3 leaves _currentPage at 2, so the next pull asks for page 3
                // again.
                _currentPage += 1;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
                thread.start();
            } else {
                loadingMore = false;
                listView.stopLoadMore();
            }
        } else {
            loadingMore = false;
            listView.stopLoadMore();
            GuiManager2.getInstance().showNetworkError();
        }
    }

    private void setupViews(Context context) {

        // Orientation is read only once, so the adapter choice below is fixed for this view's
        // lifetime.
        orientation = getResources().getConfiguration().orientation;
        LayoutInflater.from(context).inflate(R.layout.sdk_mobo_gamelist_game_list, this);

        listView = (LoadMoreListViewFriend) findViewById(R.id.rotate_header_grid_view_frame);

        // Both adapters get the same games and installedApps lists. mediaUrl is still null here
        // and is supplied later through setImageBaseUrl.
        gridAdapter = new GameListAdapter2(context, games, mediaUrl, installedApps);
        listAdapter = new GameListAdapter(context, games, mediaUrl, installedApps);
        listView.setPullListViewListener(this);
        listView.setPullLoadEnable(true);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            listView.setAdapter(listAdapter);
        } else {
            listView.setAdapter(gridAdapter);
        }
    }

    /**
     * On success, the response data is Base64-decoded into a JSON object holding media_url and
     * games, the parsed games are appended, and both adapters are refreshed. Both callbacks finish
     * by clearing loadingMore, hiding the waiting dialog and stopping the list's load-more state.
     */
    private void getData() {
        // get games

        Log.w(TAG, String.valueOf(_currentPage));

        if (_currentPage == 0) {
            MoboUtil.showWaitingDialog();
        }

        GameApi.getInstance().getGameList(_currentPage, 2, "hdpi", new ResultListener<String>() {

            @Override
            public void onFail(String errMsg) {

                Log.e(TAG, "Get game list error: " + errMsg);
                // Undoes the increment from loadMoreData so the same page is requested next time.
                // Page 0 is never decremented.
                if (_currentPage > 0)
                    _currentPage -= 1;
                loadingMore = false;
                MoboUtil.hideWaitingDialog();
                listView.stopLoadMore();

                if (!dataLoaded)
                    dataLoaded = true;
            }

            @Override
            public void onSuccess(String result) {

                Log.w(TAG, result);

                ServerResponse response = vn.lanbevan.sdk.lib.Message.GSON.fromJson(result, ServerResponse.class);
                // Taken before decoding, so the last-page flag updates even when data is null or
                // fails to parse.
                lastPageReached = response.isLastPage();

                String encodedData = response.getData();
                if (encodedData != null) {
                    // The decoded bytes become a String using the platform default charset.
                    String data = new String(Base64.decode(encodedData, Base64.DEFAULT));
                    Log.e(TAG, data);

                    // Gson needs the TypeToken to keep the element type Game when parsing into a
                    // List.
                    Type listType = new TypeToken<List<Game>>() {}.getType();

                    try {
                        JSONObject obj = new JSONObject(data);

                        // getString throws JSONException for a missing key, which skips the rest
                        // of the block, including the adapter refresh.
                        String mediaUrl_ = obj.getString("media_url");
                        String games_ = obj.getString("games");

                        mediaUrl = mediaUrl_;

                        // Installed packages are re-read on every successful page so the adapters
                        // see the current set.
                        installedApps = getListApp();

                        gridAdapter.setImageBaseUrl(mediaUrl);
                        listAdapter.setImageBaseUrl(mediaUrl);
                        // A JSON null here gives a null batch, which leaves the list and adapters
                        // unchanged.
                        List<Game> batch = vn.lanbevan.sdk.lib.Message.GSON.fromJson(games_, listType);

                        if (batch != null) {
                            // Pages accumulate rather than replace: 20 games from page 0 plus 20
                            // from page 1 leaves 40 entries.
                            games.addAll(batch);

                            gridAdapter.setData(games, mediaUrl, installedApps);
                            gridAdapter.notifyDataSetChanged();
                            listAdapter.update(games, mediaUrl, installedApps);
                            listAdapter.notifyDataSetChanged();
                        }

                        if (!dataLoaded)
                            dataLoaded = true;
                    } catch (JSONException e) {
                        Log.e(TAG, "Parse game list error: " + e.getMessage());
                        e.printStackTrace();
                    }

                }
                // These lines sit outside the try, so they run whether the data was null, parsed,
                // or threw JSONException.
                loadingMore = false;
                MoboUtil.hideWaitingDialog();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Starts the reload chain: fetch user info, take its media URL, then call getData for the
     * current page, which is 0 after a reload. The user-info data is decrypted with RC4 using the
     * chat model's private key when the user is active, and Base64-decoded otherwise.
     */
    private void getLinkImage() {

        try {
            MoboUtil.showWaitingDialog();
            GameApi.getInstance().getUserInfo(new ResultListener<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        ServerResponse response = vn.lanbevan.sdk.lib.Message.GSON.fromJson(result, ServerResponse.class);
                        String data = response.getData();

                        String json = "";
                        if (ModelMoboUserInfo.getInstance().isUserActive())
                            json = SecurityUtils.decryptRC4(ModelMoboChat.getInstance().getPrivateKey(), data);
                        else
                            json = new String(Base64.decode(data, Base64.DEFAULT));

                        Log.w("GameListView", json);
                        UserServerInfo userInfo = vn.lanbevan.sdk.lib.Message.GSON.fromJson(json, UserServerInfo.class);
                        // Without a media URL nothing further happens here, so no game page is
                        // requested.
                        if (userInfo != null && userInfo.getMediaUrl() != null) {
                            mediaUrl = userInfo.getMediaUrl();
                            Log.w(TAG, mediaUrl);

                            installedApps = getListApp();
                            // getData starts before the adapters receive this base URL. Its
                            // success handler sets the base URL again from the game-list response.
                            getData();

                            gridAdapter.setImageBaseUrl(mediaUrl);
                            listAdapter.setImageBaseUrl(mediaUrl);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getUserInfo Error: " + e.getMessage());
                    }
                }

                @Override
                public void onFail(String result) {
                    Log.e(TAG, "Get user info error: " + result);
                    MoboUtil.hideWaitingDialog();
                    dataLoaded = true;

                    // Any exception from stopLoadMore is swallowed in this callback.
                    try {
                        listView.stopLoadMore();
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "getLinkImage Error: " + e.getMessage());
        }
    }

    private List<PackageInfo> getListApp() {
        // Flag 0 asks PackageManager for basic PackageInfo of every installed package, with no
        // optional sections.
        return context.getPackageManager().getInstalledPackages(0);
    }

    @Override
    public void onLoadMore() {

        if (!loadingMore) {
            loadingMore = true;
            loadMoreData();
        } else {
            listView.stopLoadMore();
        }
    }
}
