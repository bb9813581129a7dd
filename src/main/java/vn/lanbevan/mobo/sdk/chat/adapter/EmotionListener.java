package vn.lanbevan.mobo.sdk.chat.adapter;

/**
 * Told when an emoticon or the delete key of the emoticon panel is tapped.
 */
public interface EmotionListener {

	void onClick(String smiley, int resId);

	void onDelClick();
}
