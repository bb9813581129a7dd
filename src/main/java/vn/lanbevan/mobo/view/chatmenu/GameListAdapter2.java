/*
 * Feeds a list view in which each row shows two games side by side, so row r holds game 2r on the
 * left and game 2r+1 on the right. For each game it builds the icon URL from the image base URL.
 * It matches the game's package name and version against the installed packages to show one of
 * three badges: install, open or update. Tapping a slot opens the game's URL, or launches the
 * installed app when it is up to date. The game list and the installed-package list are held by
 * reference: appendGames adds to the list and redraws, while setData only swaps the references.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import vn.lanbevan.mobo.model.Game;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.mobo.util.MoboUtil;
import vn.lanbevan.mobo.view.uis.ViewFeedImage;

public class GameListAdapter2 extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<vn.lanbevan.mobo.model.Game> games;
	private String imageBaseUrl;
	private List<PackageInfo> installedPackages;

	/**
	 * Caches both slots' views of one row so a recycled row needs no lookups; it is stored as the
	 * row view's tag.
	 */
	private static class ViewHolder {
		ViewFeedImage leftIcon;
		TextView leftName;
		ImageView leftInstallIcon, leftOpenIcon;
		Button leftUpdateButton;
		RelativeLayout leftLayout;

		ViewFeedImage rightIcon;
		TextView rightName;
		ImageView rightInstallIcon, rightOpenIcon;
		Button rightUpdateButton;
		RelativeLayout rightLayout;
	}

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ViewHolder viewHolder;

	public GameListAdapter2(Context context, List<Game> games,
			String imageBaseUrl, List<PackageInfo> installedPackages) {
		this.context = context;
		this.games = games;
		this.imageBaseUrl = imageBaseUrl;
		this.installedPackages = installedPackages;
	}

	/**
	 * Returns true when newVersion is higher than current, comparing dot-separated parts as
	 * integers from the left. The first part that differs decides: "1.2" against "1.10" gives true
	 * because 10 > 2. When all shared parts match, the longer string wins, so "1.2" against
	 * "1.2.1" gives true, while "1.2.0" against "1.2" and equal strings give false. Null or empty
	 * input, or a non-numeric part within the compared range, gives false.
	 */
	private Boolean compareVersion(String current, String newVersion) {
		if (current == null || newVersion == null || current.equals("")
				|| newVersion.equals(""))
			return false;
		String[] cSplit = current.split("\\.");
		String[] nSplit = newVersion.split("\\.");
		int minSize;
		if (cSplit.length < nSplit.length)
			minSize = cSplit.length;
		else
			minSize = nSplit.length;

		try {
			for (int i = 0; i < minSize; i++) {
				if (Integer.parseInt(nSplit[i]) > Integer.parseInt(cSplit[i]))
					return true;
				else if (Integer.parseInt(nSplit[i]) < Integer.parseInt(cSplit[i]))
					return false;
			}
		} catch (NumberFormatException e) {
			// non-numeric version parts count as no update
			return false;
		}
		if (cSplit.length < nSplit.length)
			return true;
		else
			return false;
	}

	/**
	 * Opens the game's URL with a view intent; a null or empty URL does nothing and a failed start
	 * is swallowed. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
	 */
	private void openGameUrl(int index) {
		String intentUrl = games.get(index).getUrl();
		Log.w("gameListAdapter", String.valueOf(intentUrl));
		if (intentUrl != null && !intentUrl.equals("")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * @return 0: not installed, 1: installed, 2: update available
	 */
	private int getGameStatus(int index) {
		int status = 0;
		Game game = games.get(index);
		Boolean isInstalled = false, isUpdated = false;
		// Linear scan in which the first installed package with a matching name decides the
		// status, and no match leaves it at 0. An installed app whose version name is null or
		// unparsable counts as installed, not as needing an update.
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo installedPackage = installedPackages.get(i);
			if (installedPackage.packageName.equals(game.getPackageName())) {
				isInstalled = true;
				status = compareVersion(installedPackage.versionName,
						game.getVersion()) ? 2 : 1;
				break;
			}
		}
		return status;
	}

	/**
	 * Adds to the list currently held, which is the caller's own list from the constructor or from
	 * setData, then redraws.
	 */
	public void appendGames(List<Game> games) {
		this.games.addAll(games);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all three references without calling notifyDataSetChanged, so the list shows the
	 * new data only after the caller notifies or the rows rebind.
	 */
	public void setData(List<Game> games, String imageBaseUrl,
			List<PackageInfo> installedPackages) {
		this.games = games;
		this.imageBaseUrl = imageBaseUrl;
		this.installedPackages = installedPackages;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count still gets a last row: 5 games give 3 rows, and the third row
		// holds only game 4, on the left.
		if (games.size() % 2 == 0) {
			return games.size() / 2;
		} else {
			return games.size() / 2 + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A view without a tag has no holder to reuse, so it is inflated fresh, just like a null
		// one.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.sdk_mobo_gamelist_list_items, parent, false);
			// The typeface is loaded from the SDK activity's assets once per inflated row, not
			// once per bind.
			Typeface typeface = Typeface.createFromAsset(MoboSDK.getInstance().getActivity()
					.getAssets(), MoboUtil.fontPath);
			viewHolder = new ViewHolder();
			viewHolder.leftIcon = (ViewFeedImage) view
					.findViewById(R.id.iv_avartar_info);
			viewHolder.leftName = (TextView) view.findViewById(R.id.textView1);
			viewHolder.leftName.setTypeface(typeface);
			viewHolder.leftInstallIcon = (ImageView) view
					.findViewById(R.id.imageView1);
			viewHolder.leftOpenIcon = (ImageView) view
					.findViewById(R.id.imageView2);
			viewHolder.leftUpdateButton = (Button) view.findViewById(R.id.button1);
			viewHolder.leftLayout = (RelativeLayout) view
					.findViewById(R.id.game_list_layout_1);

			viewHolder.rightIcon = (ViewFeedImage) view
					.findViewById(R.id.iv_avartar_info_1);
			viewHolder.rightName = (TextView) view
					.findViewById(R.id.textView1_1);
			viewHolder.rightName.setTypeface(typeface);
			viewHolder.rightInstallIcon = (ImageView) view
					.findViewById(R.id.imageView1_1);
			viewHolder.rightOpenIcon = (ImageView) view
					.findViewById(R.id.imageView2_1);
			viewHolder.rightUpdateButton = (Button) view.findViewById(R.id.button1_1);
			viewHolder.rightLayout = (RelativeLayout) view
					.findViewById(R.id.game_list_layout_2);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// For example, position 2 maps to games 4 and 5.
		final int leftIndex = 2 * position;
		final int rightIndex = 2 * position + 1;
		if (leftIndex < games.size()) {
			viewHolder.leftIcon.setCornerRadius(40);
			viewHolder.leftIcon.setImageUrl(imageBaseUrl
					+ "/images/games/icon_image/hdpi/"
					+ games.get(leftIndex).getIconImage());
			viewHolder.leftName.setText(games.get(leftIndex).getName());
			// All three badges are hidden first because the view may be recycled from a row with a
			// different status; the switch then shows exactly one of them.
			viewHolder.leftInstallIcon.setVisibility(view.GONE);
			viewHolder.leftUpdateButton.setVisibility(view.GONE);
			viewHolder.leftOpenIcon.setVisibility(view.GONE);

			final int status = getGameStatus(leftIndex);
			switch (status) {
			case 0:// chua cai
				viewHolder.leftInstallIcon.setVisibility(view.VISIBLE);
				break;
			case 1:// da cai
				viewHolder.leftOpenIcon.setVisibility(view.VISIBLE);
				break;
			case 2:// chua cap nhat
				viewHolder.leftUpdateButton.setVisibility(view.VISIBLE);
				break;
			}
			
			// The listener captures the status computed at bind time, so a tap acts on the install
			// state as of the last bind, not as of the tap.
			viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (status) {
					case 0:
						openGameUrl(leftIndex);
						break;
					case 1:
						// Launches the installed app; any exception here is swallowed and the tap
						// has no effect.
						try {
							Intent LaunchIntent = context.getPackageManager()
									.getLaunchIntentForPackage(
											games.get(leftIndex)
											.getPackageName());
							context.startActivity(LaunchIntent);
						} catch (Exception e) {
							;
						}

						break;
					case 2:
						openGameUrl(leftIndex);
						break;
					default:
						openGameUrl(leftIndex);
						break;

					}

				}
			});

		} else {
			viewHolder.leftIcon.setVisibility(view.GONE);
			viewHolder.leftName.setVisibility(view.GONE);
			viewHolder.leftInstallIcon.setVisibility(view.GONE);
			viewHolder.leftUpdateButton.setVisibility(view.GONE);
			viewHolder.leftOpenIcon.setVisibility(view.GONE);
		}

		if (rightIndex < games.size()) {
			// Visibility is restored first because a recycled row may have had its right slot
			// hidden as the odd last row; the badges are then hidden again and one is shown by
			// status.
			viewHolder.rightIcon.setVisibility(view.VISIBLE);
			viewHolder.rightName.setVisibility(view.VISIBLE);
			viewHolder.rightInstallIcon.setVisibility(view.VISIBLE);
			viewHolder.rightUpdateButton.setVisibility(view.VISIBLE);
			viewHolder.rightOpenIcon.setVisibility(view.VISIBLE);

			viewHolder.rightIcon.setCornerRadius(40);
			viewHolder.rightIcon.setImageUrl(imageBaseUrl
					+ "/images/games/icon_image/hdpi/"
					+ games.get(rightIndex).getIconImage());
			viewHolder.rightName.setText(games.get(rightIndex).getName());
			viewHolder.rightInstallIcon.setVisibility(view.GONE);
			viewHolder.rightUpdateButton.setVisibility(view.GONE);
			viewHolder.rightOpenIcon.setVisibility(view.GONE);

			final int rightStatus = getGameStatus(rightIndex);
			switch (rightStatus) {
			case 0:// chua cai
				viewHolder.rightInstallIcon.setVisibility(view.VISIBLE);
				break;
			case 1:// da cai
				viewHolder.rightOpenIcon.setVisibility(view.VISIBLE);
				break;
			case 2:// chua cap nhat
				viewHolder.rightUpdateButton.setVisibility(view.VISIBLE);
				break;
			}
			
			viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (rightStatus) {
					case 0:
						openGameUrl(rightIndex);
						break;
					case 1:
						try {
							Intent LaunchIntent = context.getPackageManager()
									.getLaunchIntentForPackage(
											games.get(rightIndex).getPackageName());
							context.startActivity(LaunchIntent);
						} catch (Exception e) {
							;
						}

						break;
					case 2:
						openGameUrl(rightIndex);
						break;
					default:
						openGameUrl(rightIndex);
						break;

					}

				}
			});

		} else {
			// The last row of an odd-sized list has no right game, so its right slot is hidden.
			viewHolder.rightIcon.setVisibility(view.GONE);
			viewHolder.rightName.setVisibility(view.GONE);
			viewHolder.rightInstallIcon.setVisibility(view.GONE);
			viewHolder.rightUpdateButton.setVisibility(view.GONE);
			viewHolder.rightOpenIcon.setVisibility(view.GONE);

		}

		return view;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		this.imageBaseUrl = imageBaseUrl;
	}

	@Override
	public void onClick(View v) {
		
	}

}
