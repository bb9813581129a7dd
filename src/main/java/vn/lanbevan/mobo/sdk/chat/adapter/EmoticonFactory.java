/*
 * Turns emoticon texts in chat into pictures. The two arrays run in parallel, 60 entries each, so
 * a text and its drawable share an index. PATTERN is compiled once from all the texts, and
 * addSmiles replaces each match with an ImageSpan in place. getSmiledText works on a copy for
 * display, applyEmoticon works on the live text of an input field, and getListEmotionsResId gives
 * the emoticon pager the same order.
 */
package vn.lanbevan.mobo.sdk.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.lanbevan.mobo.sdk.R;

/**
 * The chat emoticons: EMOTIONS_SMILE[i] is the text sent for the picture e_i. Texts show as
 * their pictures wherever messages are displayed or typed.
 */
public class EmoticonFactory {

	public static final String[] EMOTIONS_SMILE = {
			":)", ":(", ":D", ";)", ":P", ":O", ":*", "B-)", ":'(", ":|",
			">:(", ":-S", "^_^", "-_-", "=))", ":X", ":\">", "8-|", ":-&", ":-$",
			"O:-)", ">:)", "<3", "</3", ":-h", ":-bd", ":((", ":))", ";;)", ":-?",
			"#:-S", ":-ss", "(:|", "=P~", ":@)", "3:-O", "~O)", "*-:)", "8-X", "=D>",
			"[-(", ":-L", "X_X", ":!!", "\\m/", ":-q", "^#(^", ":ar!", "[-O<", "(~~)",
			"@};-", "%-(", "**==", "(*)", ":-c", "~X(", ":-t", "b-(", ":-<", ":-w" };

	/**
	 * Must keep the same length and order as EMOTIONS_SMILE, because addSmiles indexes this array
	 * with a position found in that one.
	 */
	private static final int[] EMOTIONS_RES_ID = {
			R.drawable.e_0, R.drawable.e_1, R.drawable.e_2, R.drawable.e_3, R.drawable.e_4, R.drawable.e_5,
			R.drawable.e_6, R.drawable.e_7, R.drawable.e_8, R.drawable.e_9, R.drawable.e_10, R.drawable.e_11,
			R.drawable.e_12, R.drawable.e_13, R.drawable.e_14, R.drawable.e_15, R.drawable.e_16, R.drawable.e_17,
			R.drawable.e_18, R.drawable.e_19, R.drawable.e_20, R.drawable.e_21, R.drawable.e_22, R.drawable.e_23,
			R.drawable.e_24, R.drawable.e_25, R.drawable.e_26, R.drawable.e_27, R.drawable.e_28, R.drawable.e_29,
			R.drawable.e_30, R.drawable.e_31, R.drawable.e_32, R.drawable.e_33, R.drawable.e_34, R.drawable.e_35,
			R.drawable.e_36, R.drawable.e_37, R.drawable.e_38, R.drawable.e_39, R.drawable.e_40, R.drawable.e_41,
			R.drawable.e_42, R.drawable.e_43, R.drawable.e_44, R.drawable.e_45, R.drawable.e_46, R.drawable.e_47,
			R.drawable.e_48, R.drawable.e_49, R.drawable.e_50, R.drawable.e_51, R.drawable.e_52, R.drawable.e_53,
			R.drawable.e_54, R.drawable.e_55, R.drawable.e_56, R.drawable.e_57, R.drawable.e_58, R.drawable.e_59 };

	private static final Pattern PATTERN = buildPattern();

	/**
	 * Java regex alternation takes the first alternative that matches at a position, not the
	 * longest one, so the order of the keys decides which text wins.
	 */
	private static Pattern buildPattern() {
		// Longest first, so ":))" is found before ":)".
		String[] keys = EMOTIONS_SMILE.clone();
		// Sorts a copy, so EMOTIONS_SMILE keeps its index order. The texts are short, so
		// subtracting their lengths cannot overflow.
		Arrays.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// Pattern.quote makes each text literal, so characters such as ')', '*', '|' or a
			// backslash are not read as regex syntax. No separator goes before the first key.
			sb.append(sb.length() == 0 ? "" : "|").append(Pattern.quote(key));
		}
		return Pattern.compile(sb.toString());
	}

	/**
	 * Builds a new list on each call, in array order, so list position i is emoticon i.
	 * EmoticonsAdapter tags each icon with that position.
	 */
	public static List<Integer> getListEmotionsResId() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id : EMOTIONS_RES_ID) {
			ids.add(id);
		}
		return ids;
	}

	/** Returns the text with every emoticon text drawn as its picture, size dp high. */
	public static Spannable getSmiledText(Context context, CharSequence text, int size) {
		// A null text gives an empty Spannable.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		addSmiles(context, builder, size);
		return builder;
	}

	/** Draws the emoticon texts of the field as pictures, keeping the cursor where it is. */
	public static void applyEmoticon(Context context, EditText editText, int size) {
		// getSelectionStart is -1 when the field has no cursor. The range check keeps such a value
		// from reaching setSelection.
		int selection = editText.getSelectionStart();
		addSmiles(context, editText.getText(), size);
		if (selection >= 0 && selection <= editText.length()) {
			editText.setSelection(selection);
		}
	}

	private static void addSmiles(Context context, Spannable spannable, int size) {
		// Clears every ImageSpan first, so running this again over the same text, as each
		// applyEmoticon call does, leaves one picture per emoticon and none on text that no longer
		// matches.
		for (ImageSpan span : spannable.getSpans(0, spannable.length(), ImageSpan.class)) {
			spannable.removeSpan(span);
		}
		// Converts dp to px with rounding: size 20 at density 1.5 gives 30.5, which the cast turns
		// into 30.
		int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher matcher = PATTERN.matcher(spannable);
		while (matcher.find()) {
			// Every match is one of the keys, so indexOf never returns -1 here. It maps the text
			// back to its position in both arrays.
			int index = Arrays.asList(EMOTIONS_SMILE).indexOf(matcher.group());
			Drawable drawable = context.getResources().getDrawable(EMOTIONS_RES_ID[index]);
			drawable.setBounds(0, 0, px, px);
			// The span is exclusive at both ends, so text typed right beside the picture stays
			// outside it.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
