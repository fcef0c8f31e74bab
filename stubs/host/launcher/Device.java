package launcher;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 宿主（设备）一方的替身：在 Robolectric 下像系统那样启动 StartActivity，跟随应用启动的每个 Activity、
 * 结束与返回键，并执行点击、输入、列表项、等待、定位与截屏。启动器与测试共用它，不含应用自己的逻辑。
 */
public class Device {

	/** 一个 Activity 及其启动它时的请求码（-1 表示普通启动） */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	private final List<Entry> stack = new ArrayList<Entry>();

	/** 应用最后请求、尚未回答的系统界面（相机、裁剪……）及请求它的界面 */
	private Entry system;
	private Activity systemCaller;

	/** 像桌面图标那样启动应用，并等启动页跑完 */
	public Device start() {
		return boot().settle();
	}

	/** 像桌面图标那样启动应用，停在启动页（渐显开始时） */
	public Device boot() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), "com.obvoro.StartActivity");
		launch(intent, -1);
		return this;
	}

	/** 直接打开应用的某个界面（测试从某一步开始时用） */
	public Device open(Intent intent) {
		launch(intent, -1);
		return settle();
	}

	private void launch(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Entry e = new Entry();
			e.intent = intent;
			e.requestCode = requestCode;
			if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
				top().controller.pause();
			}
			e.controller = Robolectric.buildActivity(cls, intent);
			stack.add(e);
			e.controller.setup();
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** 当前界面 */
	public Activity current() {
		return stack.isEmpty() ? null : top().controller.get();
	}

	/** 让主线程与后台请求跑完，并处理新启动与已结束的界面 */
	public Device settle() {
		long end = System.currentTimeMillis() + 8000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 6) {
			boolean changed = step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			changed |= step();
			if (changed) {
				quiet = 0;
			} else {
				quiet++;
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return this;
				}
			}
		}
		return this;
	}

	/** 处理一轮：新启动的界面入栈，已结束的界面出栈并把结果交回 */
	private boolean step() {
		boolean changed = false;
		if (stack.isEmpty()) {
			// 界面全部结束后由应用上下文启动的界面（如重新登录）
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null || intent.getComponent() == null) {
				return false;
			}
			launch(intent, -1);
			changed = true;
		}
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				// 系统界面（相机、安装、分享……）不在此列；记下它，相机与裁剪由 photo() 回答
				system = new Entry();
				system.intent = intent;
				system.requestCode = next.requestCode;
				systemCaller = current();
				continue;
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				for (Entry e : stack) {
					e.controller.get().finish();
				}
				List<Entry> old = new ArrayList<Entry>(stack);
				stack.clear();
				launch(intent, next.requestCode);
				for (Entry e : old) {
					destroy(e);
				}
			} else {
				launch(intent, next.requestCode);
			}
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (wasTop && i > 0) {
					Entry under = stack.get(i - 1);
					if (e.requestCode >= 0) {
						ShadowActivity s = shadowOf(e.controller.get());
						shadowOf(under.controller.get()).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
					}
					under.controller.resume();
				}
				destroy(e);
				changed = true;
			}
		}
		return changed;
	}

	private void destroy(Entry e) {
		try {
			if (!e.controller.get().isDestroyed()) {
				e.controller.pause().stop().destroy();
			}
		} catch (RuntimeException ignored) {
			// 已停止的界面再次停止时抛出，忽略
		}
	}

	/** 所有窗口的根视图，最上层在前（对话框、弹出窗在界面之前） */
	public List<View> windows() {
		List<View> views = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
		List<View> covered = new ArrayList<View>(); // 被上层界面盖住的界面，屏幕上看不到
		for (int i = 0; i < stack.size() - 1; i++) {
			covered.add(stack.get(i).controller.get().getWindow().getDecorView());
		}
		List<View> out = new ArrayList<View>();
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).isShown() && !covered.contains(views.get(i))) {
				out.add(views.get(i));
			}
		}
		return out;
	}

	/** 按资源名找视图，先找最上层的窗口 */
	public View find(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.obvoro");
		if (id == 0) {
			id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
		}
		for (View root : windows()) {
			View v = findShown(root, id);
			if (v != null) {
				return v;
			}
		}
		throw new IllegalArgumentException("没有可见的视图: " + idName);
	}

	private View findShown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findShown(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public Device click(String idName) {
		return click(find(idName));
	}

	/** 点同一 id 的第 n 个可见视图（从 0 数，最上层窗口在前），如弹出列表里的第 n 行 */
	public Device click(String idName, int n) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.obvoro");
		List<View> all = new ArrayList<View>();
		for (View root : windows()) {
			findAllShown(root, id, all);
		}
		if (n >= all.size()) {
			throw new IllegalArgumentException("没有第 " + n + " 个可见的视图: " + idName);
		}
		return click(all.get(n));
	}

	private void findAllShown(View v, int id, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				findAllShown(g.getChildAt(i), id, out);
			}
		}
	}

	private Device click(View v) {
		if (!v.performClick()) {
			v.callOnClick();
		}
		return settle();
	}

	public Device type(String idName, String text) {
		((EditText) find(idName)).setText(text);
		return settle();
	}

	/** 点列表的第 position 项（含列表头） */
	public Device item(String idName, int position) {
		AdapterView<?> list = (AdapterView<?>) find(idName);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return settle();
	}

	/**
	 * 系统相机或裁剪界面的替身：把图片文件 file 写到应用请求里的输出位置（MediaStore.EXTRA_OUTPUT），
	 * 再像系统那样把 RESULT_OK 交回请求它的界面
	 */
	public Device photo(String file) {
		if (system == null || system.requestCode < 0) {
			throw new IllegalStateException("应用没有打开相机或裁剪");
		}
		Intent request = system.intent;
		android.net.Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try {
			if (out != null) {
				java.io.File to = new java.io.File(out.getPath());
				if (to.getParentFile() != null) {
					to.getParentFile().mkdirs();
				}
				java.nio.file.Files.copy(new java.io.File(file).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Activity caller = systemCaller;
		system = null;
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(out));
		return settle();
	}

	public Device back() {
		current().onBackPressed();
		return settle();
	}

	public Device location(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).simulateLocation(l);
		}
		return settle();
	}

	/** 把最上层的界面画成 PNG（需 @GraphicsMode(NATIVE)） */
	public void shot(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		List<View> ws = windows();
		for (int i = ws.size() - 1; i >= 0; i--) {
			View w = ws.get(i);
			int[] at = new int[2];
			w.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			w.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** 当前显示的文字（各窗口中可见的 TextView、输入框与提示） */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		for (View root : windows()) {
			collect(root, sb);
			sb.append("\n");
		}
		return sb.toString().trim();
	}

	private void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence t = tv.getText();
			String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
			if (t != null && t.length() > 0) {
				sb.append(name.isEmpty() ? "" : "[" + name + "] ").append(t).append(" | ");
			} else if (v instanceof EditText && tv.getHint() != null) {
				sb.append(name.isEmpty() ? "" : "[" + name + "] ").append("(").append(tv.getHint()).append(") | ");
			}
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() == null)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 当前界面、显示的文字与最后一个 Toast */
	public String screen() {
		return "== " + (current() == null ? "(无界面)" : current().getClass().getName()) + "\n" + texts() + "\nToast: " + toast();
	}
}
