/*
 * Shows one image in a dialog that closes when the image is tapped. The path must be set with
 * setImage before the dialog is first shown, since onCreate reads it once. Local paths become file
 * URIs for the image loader, while network paths go through ImageLoadUtil.
 */
package com.obvoro.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvoro.JobsAppliaction;
import com.obvoro.R;
import com.obvoro.util.ImageLoadUtil;

import java.io.File;

/**
 * 显示图片的dailog
 *
 */
public class DailogImage extends Dialog {
	private ImageView imageView;
	Context context;
	private String imgPath;
	private boolean isFromNet = false;

	public DailogImage(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DailogImage(Context context, String imgPath) {
		super(context);
		this.context = context;
	}

	public void setImage(String path) {
		// Leaves isFromNet unchanged, so a path set here is treated as local unless the
		// two-argument form set true earlier.
		imgPath = path;
	}

	/**
	 * @param isFromNet
	 *            true 网络图片，false 本地图片
	 */
	public void setImage(String path, boolean isFromNet) {
		imgPath = path;
		this.isFromNet = isFromNet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_dailog);
		imageView = (ImageView) findViewById(R.id.dialog_image);
		// With no path the layout is shown empty and no tap listener is attached, so tapping does
		// not dismiss.
		if (imgPath != null) {
			String path = imgPath;
			if (!isFromNet) {
				Uri imageUri = Uri.fromFile(new File(imgPath));
				path = imageUri.toString();
				ImageLoader.getInstance().displayImage(path, imageView,
						JobsAppliaction.mNormalImageOptions);
			} else {
				ImageLoadUtil.display(imageView, path);
			}

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
