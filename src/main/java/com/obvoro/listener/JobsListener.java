/*
 * Groups the app's callback interfaces as nested types, so callers refer to them as JobsListener.X
 * and implement them with anonymous classes or activities. JobsListener itself has no members or
 * state. Each interface is a one-way contract: the code that receives the listener invokes it when
 * an event such as a load, a selection or a dialog button occurs. None declares default methods,
 * so an implementer must supply every method of the interface it picks.
 */
package com.obvoro.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.obvoro.util.EnumUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JobsListener {
	/**网络获取结果监听*/
	public interface OnActivityLoadListener{
		/**线程开始之前*/
		public void OnStart();
		/**线程结束之后*/
		public void OnFinish(Object obj);
	}
	/**页面加载完成回调*/
	public interface OnActivityStartListener{
		public void onStarted(boolean isNetWork);
	}
	/**页面切换回调*/
	public interface OnPageChangeListener{
		public void onChecked(int index);
	}
	/**页面重新加载监听*/
	public interface OnReloadListener{
		public void OnReload();
	}
	/**内存不足监听*/
	public interface OnLowMemoryListener{
		public void onLowMemoryReceived();
	}
	/**编辑框弹出监听接口*/
	public interface OnEditPopwindowListener{
		public void OnDismiss(String text);
	}
	/**编辑框弹出监听接口*/
	public interface OnInputWindowListener{
		/**
		 * Same signature as OnEditPopwindowListener, but a separate type, so an implementation of
		 * one cannot be passed where the other is expected.
		 */
		public void OnDismiss(String text);
	}
	/**
	 * Both buttons must be handled; onCancelClick has to be implemented even where cancelling
	 * needs no action.
	 */
	public interface OnConfirmClickListener{
		/**点击确认按钮监听*/
		public void onOkClick();
		public void onCancelClick();
	}
	/**高亮相关监听*/
	public interface OnHightsListener{
		public void OnEditFinish(boolean isHights,String text);
	}
	/**城市选择接口*/
	public interface OnCityListener{
		public void onChecked(String cityId);
	}
	public interface OnPayListener{
		public void onSuccess();
	}
	/**自定义头像类型请求*/
	public interface OnPhotoMethodListener{
		public void onMethodChecked(View v);
	}
	/**
	 * Mixes a view click callback with a success flag for the map result, so one listener serves
	 * both events.
	 */
	public interface OnMapListener{
		public void onClick(View v);
		public void onResult(boolean isSucess);
	}
	
	public interface OnLocationListener{
		public void onResult(AMapLocation location);
	}
	public interface OnTemplateListener{
		/**选择简历模板*/
		public void onSelected(HashMap<String, Object> list);
	}
	/**头像编辑接口*/	
	public interface OnPhotoListener{
		/**图像编辑完成后返回*/
		public void onPhotoReturn(String type,String result,Bitmap bitmap,File file);
	}
	
	public interface OnSearchListener{
		/**搜索结果返回*/
		public void OnSearchFinish(View v,HashMap<String, Object> list);
	}
	/**
	 * Carries three result shapes: a typed map, a list of maps and a string array. An implementer
	 * waiting for only one still implements the other two.
	 */
	public interface OnSelectListener{
		/**筛选结果返回*/
		public void OnSelectFinish(EnumUtil.SearchEnum type,HashMap<String, Object> list);
		/**选项列表回调*/
		public void onSearchListReturn(ArrayList<HashMap<String, Object>> result);
		/**选项回调*/
		public void onSearchArrayReturn(String[] result);
	}
	/**退出确认监听*/
	public interface OnAlertListener{
		/**点击退出按钮调用*/
		public void onClick(View button, boolean isLogin);
	}
	/**切换监听*/
	public interface OnChartIconListener{
		public void onIconClick(HashMap<String, String> map, boolean isSuccess);
	}
	/**更多持有类监听*/
	public interface OnMoreItemClickListener{
		/**更多页面item点击事件HolderItem*/
		public void OnMorenItemClick(EnumUtil.MoreEnum type);
	}
	/**头部ActionBar点击事件监听*/
	public interface OnActionBarClickListener{
		/**ActionBar按钮点击事件(0-中;1-左;2-右)*/
		public void OnActionBarClick(int type);
	}
	public interface OnClearListener{
		public void onClear(View v);
	}
	public interface OnTempletListener{
		public void OnEditFinish(boolean isChanged,String result);
	}
	public interface OnTextChangeListener{
		public void onTextChanged(String result);
	}
	public interface OnReviewListener{
		public void onSuccess(HashMap<String, Object> list, boolean addUpdate);
	}
	public interface OnDoneListener{
		public void onDone(boolean isSuccess);
	}
	public interface OnPushListener{
		public void onSuccess();
	}
}
