/*
 * Rounded image view that defaults its corner radius to half its laid-out width, which turns a
 * square view into a circle, and loads its picture by URL through the shared ImageLoader.
 */
package vn.lanbevan.sdk.event.uis;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewCircleImageView extends ViewRoundedImage {
	
	public ViewCircleImageView(Context context) {
		super(context);
	}
	
	public ViewCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageUrl(String imageUrl) {
		ImageLoader.getInstance().displayImage(imageUrl, this);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// need to set radius as size (diameter) / 2
		if (super.getCornerRadius() <= 0){
			super.setCornerRadius((right-left)/2);
		}
	}	
	
}
