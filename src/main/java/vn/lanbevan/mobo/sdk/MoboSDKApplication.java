/*
 * Configures the process-wide ImageLoader once in onCreate, so every later image request through
 * it uses these caches and defaults.
 */
package vn.lanbevan.mobo.sdk;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Custom {@link Application} class needed to setup ImageLoader
 */
public class MoboSDKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

	    File cacheDir = StorageUtils.getCacheDirectory(this);
	    
	    
	    // Shows the same loading drawable while an image loads, for an empty address and on
	    // failure. Scales images to the exact target size and honors EXIF orientation. Decodes in
	    // RGB_565, which takes 2 bytes per pixel instead of the 4 used by ARGB_8888.
	    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.sdk_mobo_m_0_image_loading) // resource or drawable
		.showImageForEmptyUri(R.drawable.sdk_mobo_m_0_image_loading) // resource or drawable
		.showImageOnFail(R.drawable.sdk_mobo_m_0_image_loading) // resource or drawable
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	    // The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache in the
	    // app cache directory has no size limit. Images saved to disk are capped at 480 by 320,
	    // and five threads load images in parallel.
	    ImageLoaderConfiguration config = 
	         new ImageLoaderConfiguration.Builder(this)
	      .diskCacheExtraOptions(480, 320, null)
	      .threadPoolSize(5)
	      .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
	      .diskCache(new UnlimitedDiscCache(cacheDir))
	      .defaultDisplayImageOptions(defaultOptions)
	      .build();
	    // ImageLoader throws if it is used before init, and Application.onCreate runs before any
	    // activity, so images are safe to request from the first screen on.
	    ImageLoader.getInstance().init(config);
	}
}
