/*
 * Shows network images in ImageViews through the shared Universal Image Loader singleton, using
 * one of two option sets fixed at construction. Each constructor calls init on the singleton and
 * stores its options, and every displayImage call then passes those options. Unless a caller
 * passes its own listener, an image fades in the first time its URI finishes loading. That first
 * load is tracked in a static list shared by all instances of this class.
 */
package cn.com.sellalor.canceraide.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
public class BigImageLoader {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Caches in memory only and sets no placeholder image, unlike the two-argument constructor.
	 */
	public BigImageLoader(Context context) {
		// ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * defaultImg is a drawable resource id shown while loading, for an empty URI and on a load or
	 * decode failure. This variant also caches on disk.
	 */
	public BigImageLoader(Context context, int defaultImg) {
		// ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImg) // 占位图
				.showImageForEmptyUri(defaultImg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultImg) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisk(true).cacheInMemory(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public void displayImage(String url, ImageView view) {
		imageLoader.displayImage(url, view, options, animateFirstListener);
	}

	/**
	 * The given listener replaces the fade-in listener, so images shown through this overload are
	 * not animated.
	 */
	public void displayImage(String url, ImageView view,
			ImageLoadingListener listener) {
		imageLoader.displayImage(url, view, options, listener);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one record serves every BigImageLoader for the life of the process. Entries
		 * are never removed, so each URI fades in at most once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of that
			// URI can still fade in.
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
