/*
 * Wraps one FinalBitmap instance, created from the application instance when the class loads, to
 * load URLs into ImageViews, read bitmaps from its cache and clear its disk cache.
 */
package com.obvoro.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obvoro.JobsAppliaction;
import com.obvoro.R;

import net.tsz.afinal.FinalBitmap;

public class ImageLoadUtil {

	public static FinalBitmap finalBitmap = FinalBitmap.create(JobsAppliaction.getInstance());

	public static void display(ImageView imageView,String url) {
		if(imageView!=null){
			// The weimei drawable's bitmap is the image shown while loading, and the cast requires
			// that resource to be a BitmapDrawable.
			BitmapDrawable loadDrawable = (BitmapDrawable) imageView.getContext().getResources().getDrawable(R.drawable.weimei);
			finalBitmap.display(imageView, url,loadDrawable.getBitmap());
		}
	}

	public static void display(ImageView imageView,String url,Bitmap bitmap) {
		finalBitmap.display(imageView, url,bitmap);
	}
	
	public static void clear(){
		finalBitmap.clearDiskCache();
	}

	public static Bitmap getBitmap(String url) {
		return finalBitmap.getBitmapFromCache(url);
	}

}
