/*
 * Shows an icon and a message saying that the game, chat or event feature is not supported, chosen
 * by the type given to the constructor: 0 for game, 1 for chat, 2 for event. Any other type leaves
 * the icon and text as the inflated layout defines them.
 */
package vn.lanbevan.mobo.view.chatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

public class GameListUnsupportView extends RelativeLayout {
	private ImageView iconView;
	private TextView contentView;
	private int unsupportType = 0;

	public GameListUnsupportView(Context context, int type) {
		super(context);
		this.unsupportType = type;
		LayoutInflater.from(context).inflate(R.layout.sdk_mobo_gamelist_unsupport, this);
		iconView = (ImageView)findViewById(R.id.img_unsupport_ico);
		contentView = (TextView) findViewById(R.id.tv_unsupport_content);
		applyType(unsupportType);
	}
	
	private void applyType(int type) {
		switch (type) {
			case 0: 
				// game
				iconView.setImageResource(R.drawable.sdk_mobo_ico_game_off);
				contentView.setText(R.string.Game_system_unsupport_game);
				break;
			case 1:
				// chat
				iconView.setImageResource(R.drawable.sdk_mobo_ico_chat_off);
				contentView.setText(R.string.Game_system_unsupport_chat);
				break;
			case 2:
				// event
				iconView.setImageResource(R.drawable.sdk_mobo_ico_event_off);
				contentView.setText(R.string.Game_system_unsupport_event);
				break;
			default:
				break;
		}
	}

	
}
