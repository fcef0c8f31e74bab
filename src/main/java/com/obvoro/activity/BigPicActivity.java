/*
 * Shows a swipeable full-screen gallery of the images named in the "uris" intent extra, opening at
 * the "position" extra. initpager inflates one page per uri, prefixes each uri with a fixed server
 * path and loads it through the shared image loader. When a load completes, the bitmap goes into
 * that page's multi-touch view. The back button finishes the screen.
 */
package com.obvoro.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.adapter.ListPagerAdapter;
import com.obvoro.util.ImageLoadUtil;
import com.obvoro.view.MutilTouchImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class BigPicActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager pic_pager;
	private ListPagerAdapter pagerAdapter;
	private ArrayList<View> views;
	private MutilTouchImageView img;
	private String[] uris;
	private DisplayImageOptions options;
	/**
	 * Page index to image view, cleared and rebuilt by each initpager call.
	 */
	private HashMap<Integer, MutilTouchImageView> imgs = new HashMap<Integer, MutilTouchImageView>();
	private int size;
	private int position;
	public static final int SHOWHEADBOTTOM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_big_pic);
		// Caches loaded images in memory and on disc, so images seen again are not downloaded
		// again.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		setActionBarLeft(true);
		setTitle("图片预览");
		pic_pager = (ViewPager) findViewById(R.id.pic_pager);
		// Without the extra, uris is null and initpager builds nothing, leaving an empty pager.
		uris = getIntent().getStringArrayExtra("uris");
		position = getIntent().getIntExtra("position", 0);
		initpager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initpager() {
		if (uris != null) {
			imgs.clear();
			LayoutInflater mLi = null;
			try {
				mLi = LayoutInflater.from(this);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			views = new ArrayList<View>();
			size = uris.length;
			for (int i = 0; i < size; i++) {
				View view = mLi.inflate(R.layout.item_big_pic_page, null);
				img = (MutilTouchImageView) view.findViewById(R.id.imgeview);
				// The final copy lets each callback update its own page, because the img field is
				// overwritten on every pass.
				final MutilTouchImageView pageImg = img;
				imgs.put(i, img);
				ImageLoadUtil.display(img, "http://www.jobsite.example/cms/upfile" + uris[i]);
				JobsAppliaction
						.getInstance()
						.getImageLoader()
						.displayImage("http://www.jobsite.example/cms/upfile" + uris[i], img, options,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
									}

									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap arg2) {
										// The bitmap resets the view's base transform before it is
										// set, so every page opens unzoomed.
										pageImg.setImageRotateBitmapResetBase(arg2,
												true, true);
										pageImg.setImageBitmap(arg2);
									}

									@Override
									public void onLoadingCancelled(String arg0,
											View arg1) {
									}
								});
				views.add(view);
			}

			pagerAdapter = new ListPagerAdapter(views);
			pic_pager.setAdapter(pagerAdapter);
			pic_pager.setOnPageChangeListener(this);
			// ViewPager clamps an out-of-range position to a valid page.
			pic_pager.setCurrentItem(position);
		}
	}

	@Override
	public void OnActionBarClick(int index) {
		super.OnActionBarClick(index);
		// Index 0 is the action bar back button in BaseActivity.onClick.
		if (index == 0) {
			finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps position in step with the page the user swipes to.
		position = arg0;
	}
}
