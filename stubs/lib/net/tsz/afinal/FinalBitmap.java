// 替代外部图片库 afinal 的 FinalBitmap（原库不可得，此为自写的替身）：转交 universal-image-loader 加载与缓存。
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.util.List;

public class FinalBitmap {

	private final ImageLoader loader;
	/** 加载中保留占位图，失败时也不清掉 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(false).build();

	private FinalBitmap(Context context) {
		loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static FinalBitmap create(Context context) {
		// Makes a new object on each call, unlike afinal, which returns one shared instance; the
		// ImageLoader underneath stays shared.
		return new FinalBitmap(context);
	}

	/** 先显示 loadingBitmap，图片到了再换上；地址为空时只显示占位图 */
	public void display(View view, String uri, Bitmap loadingBitmap) {
		// Views that are not an ImageView are ignored here, unlike afinal, which sets the image as
		// their background.
		if (!(view instanceof ImageView))
			return;
		ImageView imageView = (ImageView) view;
		if (loadingBitmap != null)
			imageView.setImageBitmap(loadingBitmap);
		if (TextUtils.isEmpty(uri))
			return;
		loader.displayImage(uri, imageView, options);
	}

	public void clearDiskCache() {
		loader.clearDiscCache();
	}

	/** 先查内存缓存，再查磁盘缓存，都没有时返回 null */
	public Bitmap getBitmapFromCache(String uri) {
		if (TextUtils.isEmpty(uri))
			return null;
		List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
		if (!cached.isEmpty())
			return cached.get(0);
		File file = loader.getDiscCache().get(uri);
		if (file != null && file.exists())
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		return null;
	}
}
