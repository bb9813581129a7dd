/*
 * Lists games with an icon, a name and one of three status markers: not installed, installed and
 * current, or update available. The status comes from matching each game's package name against
 * the given installed packages and comparing version strings part by part. Tapping a row opens the
 * game's URL, or launches the installed app when it is up to date. Rows reuse a ViewHolder kept in
 * the view tag. update() swaps in new data without refreshing the view, while addItems() appends
 * to the list and notifies.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.Game;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;

public class GameListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Game> games;
    private String baseUrl;
    /**
     * Holder of the row most recently bound; getView reassigns it before using it.
     */
    private ViewHolder viewHolder;
    /**
     * Package list used to compute each row's status; it is only replaced by update().
     */
    private List<PackageInfo> installedPackages;


    public GameListAdapter(Context context, List<Game> games, String baseUrl, List<PackageInfo> installedPackages) {
        this.context = context;
        this.games = games;
        this.baseUrl = baseUrl;
        this.installedPackages = installedPackages;
    }

    /**
     * Returns true when remoteVersion is newer than inVersion, comparing dot-separated parts as
     * integers. For example, installed 1.2.3 and remote 1.3 stop at the second part (3 > 2) and
     * return true. Installed 1.2 and remote 1.2.1 match on both shared parts, so the remote's
     * extra part makes it newer. Installed 1.2.0 and remote 1.2 return false. Null, empty or
     * non-numeric parts return false.
     */
    private Boolean isNewerVersion(String inVersion, String remoteVersion) {

        if (inVersion != null && remoteVersion != null && !inVersion.equals("") && !remoteVersion.equals(""))
        {
            String[] inParts = inVersion.split("\\.");
            String[] remoteParts = remoteVersion.split("\\.");
            int x = inParts.length;
            int y = remoteParts.length;
            int minLen = x < y ? x : y;
            try {
                for (int i = 0; i < minLen; i++) {
                    if (Integer.parseInt(remoteParts[i]) > Integer.parseInt(inParts[i])) {
                        // remoteVersion > inVersion
                        return true;
                    } else if (Integer.parseInt(remoteParts[i]) < Integer.parseInt(inParts[i])) {
                        // remoteVersion < inVersion
                        return false;
                    }
                }
            } catch (NumberFormatException ex) {
                return false;
            }
            // All shared parts are equal, so only a remote version with more parts counts as
            // newer.
            return x >= y ? false : true;
        }
        return false;
    }

    /**
     * Opens the game's URL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets this start from a context
     * that is not an activity. A null or empty URL does nothing, and a failed start is ignored.
     */
    private void openUrl(int position) {
        String url = games.get(position).getUrl();

        Log.w("gameListAdapter", String.valueOf(url));

        if (url != null && !url.equals(""))
        {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    private static class ViewHolder {
        ViewFeedImage avatar;
        TextView nameText;
        ImageView notInstalledIcon;
        ImageView openIcon;
        Button updateIcon;
        LinearLayout itemLayout;
    }

    public void addItems(List<Game> itemList) {
        // Appends to the held list in place, which also changes the caller's list, and refreshes
        // the view.
        this.games.addAll(itemList);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the data without calling notifyDataSetChanged, so the caller must refresh the list
     * view.
     */
    public void update(List<Game> games, String baseUrl, List<PackageInfo> installedPackages) {
        this.games = games;
        this.baseUrl = baseUrl;
        this.installedPackages = installedPackages;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns 0 if the game is not installed, 1 if it is installed and up to date,
     * 2 if an update is available.
     */
    private int getGameStatus(int position) {
        Game g = games.get(position);
        Boolean isInstalled = false;
        Boolean isNeedUpdate = false;
        // A linear scan stops at the first package whose name equals the game's package name. A
        // null installed versionName makes isNewerVersion false, so the status becomes 1.
        for (int i = 0; i < installedPackages.size(); i++) {

            PackageInfo pkg = installedPackages.get(i);
            if (pkg.packageName.equals(g.getPackageName())) {

                isInstalled = true;
                isNeedUpdate = isNewerVersion(pkg.versionName, g.getVersion());
                break;
            }
        }

        if (!isInstalled) {
            return 0;
        } else if (isInstalled && !isNeedUpdate) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated when there is no recycled view or the recycled view has no holder
        // tag; the font is loaded from assets only then.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            LayoutInflater li = LayoutInflater.from(context);
            convertView = li.inflate(R.layout.sdk_mobo_gamelist_list_items_portrait, parent, false);

            final Typeface type = Typeface.createFromAsset(MoboSDK.getInstance().getActivity().getAssets(),
                    MoboUtil.fontPath);

            viewHolder = new ViewHolder();
            viewHolder.avatar = (ViewFeedImage) convertView
                    .findViewById(R.id.iv_avartar_info);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.textView1);
            viewHolder.nameText.setTypeface(type);
            viewHolder.notInstalledIcon = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            viewHolder.openIcon = (ImageView) convertView
                    .findViewById(R.id.imageView2);
            viewHolder.updateIcon = (Button) convertView
                    .findViewById(R.id.button1);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.game_list_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.avatar.setCornerRadius(40);
        // Icon URL is baseUrl + "/images/games/icon_image/hdpi/" + the game's icon file name, so
        // baseUrl is expected to have no trailing slash.
        String url = baseUrl + "/images/games/icon_image/hdpi/" + games.get(position).getIconImage();
        viewHolder.avatar.setImageUrl(url);
        viewHolder.nameText.setText(games.get(position).getName());

        // All three markers are hidden first because a recycled row keeps the visibility from its
        // previous game.
        viewHolder.notInstalledIcon.setVisibility(View.GONE);
        viewHolder.updateIcon.setVisibility(View.GONE);
        viewHolder.openIcon.setVisibility(View.GONE);
        final int status = getGameStatus(position);
        switch (status) {
            case 0:
                viewHolder.notInstalledIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.openIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.updateIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The listener captures the status computed at bind time. It launches the installed app
        // for status 1 and opens the URL in every other case. Any exception from the launch,
        // including a missing launch intent, is ignored.
        viewHolder.itemLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (status) {
                    case 0:
                        openUrl(position);
                        break;
                    case 1:
                        try {
                            Intent i = context.getPackageManager()
                                    .getLaunchIntentForPackage(games.get(position).getPackageName());
                            context.startActivity(i);
                        } catch (Exception ex) {
                        }
                        break;
                    case 2:
                        openUrl(position);
                        break;
                    default:
                        openUrl(position);
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * Affects only rows bound afterwards; it does not refresh the list.
     */
    public void setImageBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void onClick(View v) {

    }

}
