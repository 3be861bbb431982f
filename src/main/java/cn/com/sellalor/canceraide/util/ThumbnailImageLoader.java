/*
 * Shows network images in ImageViews through the shared Universal Image Loader, tuned for images
 * decoded to the view's size and cached both in memory and on disk. Each constructor initializes
 * the singleton and stores an option set that every displayImage call reuses. The two-argument
 * constructor adds a placeholder resource. Unless a caller supplies its own listener, a URI's
 * first successful load fades in over 500 ms, tracked in a static list shared by all instances.
 */
package cn.com.sellalor.canceraide.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 使用UniversalImageLoader进行图片加载
 * 
 */
public class ThumbnailImageLoader {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ThumbnailImageLoader(Context context) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// resetViewBeforeLoading(false) keeps the view's previous image until the new one arrives.
		// EXACTLY scales the decoded bitmap down to the target view size, and ARGB_8888 keeps full
		// color at four bytes per pixel. EXIF orientation is ignored, so rotated photos show as
		// stored.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.considerExifParams(false)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Same decoding and caching as the one-argument constructor, plus defaultImg as a drawable
	 * resource id shown while loading, for an empty URI and on failure.
	 */
	public ThumbnailImageLoader(Context context, int defaultImg) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImg)
				.showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg).resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).cacheInMemory(true)
				.considerExifParams(false)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void displayImage(String url, ImageView view) {
		imageLoader.displayImage(url, view, options, animateFirstListener);
	}

	/**
	 * The supplied listener shadows the field and replaces the fade-in behavior for this call.
	 */
	public void displayImage(String url, ImageView view,
			ImageLoadingListener animateFirstListener) {
		imageLoader.displayImage(url, view, options, animateFirstListener);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and never cleared, so each URI fades in at most once per process across every
		 * ThumbnailImageLoader. It is kept apart from the lists of the other loader classes.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only successful loads are animated and recorded, so a URI that failed can still fade
			// in later.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
