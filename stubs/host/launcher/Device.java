/*
 * Runs the app the way the system would, using Robolectric, and keeps its own stack of activity
 * controllers. launch builds each activity and pushes it onto the stack. settle keeps idling the
 * main looper and calling step until six quiet rounds pass with no app thread still running app
 * code, or until 8 seconds have passed. step uses up the shadows' records of started activities,
 * pushes new activities, and pops finished ones, handing each popped activity's result to the one
 * below it. The remembered system request and caller are used later by photo, and last is used by
 * step once the stack is empty. UI actions find views through windows, act on them, then settle.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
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

	/** 应用启动、尚未停下的服务 */
	private final List<ServiceController<? extends android.app.Service>> services = new ArrayList<ServiceController<? extends android.app.Service>>();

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
		install(PhoneBook.class, ContactsContract.AUTHORITY); // 手机的通讯录，开始是空的
		install(Gallery.class, android.provider.MediaStore.AUTHORITY); // 手机的相册，开始是空的（代替 Robolectric 自带的媒体库）
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // 手机插着存储卡
		launch(intent, -1);
		return this;
	}

	/** 在 authority 下装上手机系统内容提供者的替身，已装着时不动（里面的数据留着） */
	private static void install(Class<? extends android.content.ContentProvider> provider, String authority) {
		android.content.ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(authority);
		if (client == null || !provider.isInstance(client.getLocalContentProvider())) {
			Robolectric.buildContentProvider(provider).create(authority);
		}
		if (client != null) {
			client.close();
		}
	}

	/** 像从桌面图标重新打开应用：结束应用的全部界面，再启动 StartActivity；应用存下的数据（偏好、文件）留着 */
	public Device restart() {
		// Every activity is finished here, unlike Android, where tapping the launcher icon while
		// the task is still running brings that task to the front unchanged.
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).controller.get().finish();
			destroy(stack.remove(i));
		}
		system = null;
		return start();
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
				// The covered activity is only paused and is first stopped when it is destroyed,
				// unlike Android, which also calls onStop on an activity that an opaque one
				// covers.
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
				quiet = appThreadsBusy() ? 0 : quiet + 1;
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return this;
				}
			}
		}
		return this;
	}

	/** 应用自己的后台线程（请求、解码照片……）还在运行应用的代码 */
	private static boolean appThreadsBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread() || !t.isAlive() || t.getState() == Thread.State.WAITING) {
				continue;
			}
			if (java.util.Arrays.toString(e.getValue()).contains("com.obvoro.util.BannerUtil$")) {
				continue; // 轮播图的轮询线程一直在转，直到界面关闭：不算在跑的请求
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.obvoro.") || c.startsWith("com.chat.") || c.startsWith("com.common.internet.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** 最后出栈的界面（栈空时借它读系统的启动记录） */
	private Activity last;

	/** 被盖住而已结束的界面先销毁（系统立即销毁看不见的已结束界面），再建新启动的界面 */
	private void reapCovered() {
		for (int i = stack.size() - 2; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
				stack.remove(i);
				last = e.controller.get();
				destroy(e);
			}
		}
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
			if (last != null) {
				shadowOf(last).getNextStartedActivityForResult(); // 同一次启动的另一份记录，一起用掉
			}
			launch(intent, -1);
			changed = true;
		}
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // 同一次启动的另一份记录，一起用掉
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				// 系统界面（相机、安装、分享……）不在此列；记下它，相机与裁剪由 photo() 回答
				system = new Entry();
				system.intent = intent;
				system.requestCode = next.requestCode;
				systemCaller = current();
				continue;
			}
			reapCovered();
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
		changed |= services();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing() || e.controller.get().isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				last = e.controller.get();
				if (wasTop && i > 0) {
					Entry under = stack.get(i - 1);
					if (e.requestCode >= 0) {
						ShadowActivity s = shadowOf(e.controller.get());
						shadowOf(under.controller.get()).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
					}
					// The uncovered activity only gets onResume here; Android would also call
					// onRestart and onStart on an activity it had stopped.
					under.controller.resume();
				}
				destroy(e);
				changed = true;
			}
		}
		return changed;
	}

	/** 像系统那样运行应用启动的服务（按清单解析意图，建立并交给它启动命令）；自己停下的服务随即销毁 */
	private boolean services() {
		boolean changed = false;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			if (info == null) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(info.serviceInfo.name);
				// Every started service intent builds a new instance here, unlike Android, which
				// reuses a running service and only calls onStartCommand on it again.
				services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
			} catch (ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			changed = true;
		}
		for (int i = services.size() - 1; i >= 0; i--) {
			// Only services that stopped themselves are destroyed here, unlike Android, which also
			// destroys a service stopped through stopService.
			if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
				services.remove(i).destroy();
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
		// 屏幕上只有最上层界面及其对话框、弹出窗（以窗口令牌认出）；被盖住的界面、别的 Device 留下的窗口看不到
		List<Object> top = new ArrayList<Object>();
		if (!stack.isEmpty()) {
			View decor = current().getWindow().getDecorView();
			top.add(decor.getWindowToken());
			if (decor.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
				top.add(((android.view.WindowManager.LayoutParams) decor.getLayoutParams()).token);
			}
			top.removeAll(java.util.Collections.singleton(null));
			top.add(decor);
		}
		List<View> out = new ArrayList<View>();
		for (int i = views.size() - 1; i >= 0; i--) {
			View v = views.get(i);
			Object token = v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
					? ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token : null;
			if (v.isShown() && (top.contains(v) || top.contains(token))) {
				out.add(v);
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

	/**
	 * 像手指点在视图中央那样：不接点击的视图（不可点）先交给中央最上层的可点子视图（如轮播图当前的一页），
	 * 没有时交给最近的可点的上层视图，列表里的一行由列表当作点了该项
	 */
	private Device click(View v) {
		View inner = v.isClickable() ? null : clickableAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
		if (inner != null) {
			v = inner;
		}
		View target = v;
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(target);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(target, position, list.getItemIdAtPosition(position));
					return settle();
				}
			}
			target = parent;
		}
		if (!target.isClickable()) {
			target = v; // 没有可点的上层视图：照旧点它自己
		}
		if (!target.performClick()) {
			target.callOnClick();
		}
		return settle();
	}

	/** v 里 (x, y) 处最上层的可点视图（v 自己的坐标），没有时为 null */
	private static View clickableAt(View v, float x, float y) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				float cx = x + g.getScrollX() - c.getLeft(), cy = y + g.getScrollY() - c.getTop();
				if (c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
					View hit = clickableAt(c, cx, cy);
					if (hit != null) {
						return hit;
					}
				}
			}
		}
		return v.isClickable() ? v : null;
	}

	/** 像手指那样把 ViewPager 翻到下一页（应用的翻页监听随之运行） */
	public Device swipe(String idName) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(idName);
		// The page changes through setCurrentItem, so no touch events reach the pager or its
		// pages, unlike a real swipe.
		pager.setCurrentItem(pager.getCurrentItem() + 1, true);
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
		if (row.hasOnClickListeners()) {
			row.performClick(); // 自带点击的行（如列表底部的“加载更多”）自己接住点击
		} else {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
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

	/** 往手机通讯录里加一个联系人 */
	public Device contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		return this;
	}

	/**
	 * 往手机相册里加一张照片：把图片文件复制到存储卡的 DCIM/folder 下（应用按路径读它），再记进媒体库
	 */
	public Device gallery(String file, String folder) {
		java.io.File src = new java.io.File(file);
		java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), folder);
		dir.mkdirs();
		java.io.File to = new java.io.File(dir, src.getName());
		for (int n = 2; to.exists(); n++) {
			to = new java.io.File(dir, n + "_" + src.getName()); // 同名的照片不覆盖
		}
		try {
			java.nio.file.Files.copy(src.toPath(), to.toPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		ContentValues v = new ContentValues();
		v.put(android.provider.MediaStore.Images.Media.DATA, to.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return this;
	}

	/**
	 * 断开或连上网络：off 时 Wi-Fi 与移动数据都断开，on 时像开机那样连着移动数据；
	 * 再像系统那样发出网络变化的广播（android.net.conn.CONNECTIVITY_CHANGE）
	 */
	public Device network(boolean on) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo.State mobileState = on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED;
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED);
		android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, true, mobileState);
		shadowOf(cm).setActiveNetworkInfo(on ? mobile : null); // 先设：设为空时替身清掉所有网络
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
		Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_TYPE, android.net.ConnectivityManager.TYPE_MOBILE);
		change.putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
		app.sendBroadcast(change);
		return settle();
	}

	/** 推送服务的替身：像服务那样把客户端标识、再把一条透传消息（JSON）广播给应用的推送接收者 */
	public Device push(String json) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// 系统知道哪个任务在最上层
		List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		if (current() != null) {
			android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
			task.topActivity = current().getComponentName();
			tasks.add(task);
		}
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
		app.sendBroadcast(new Intent("com.obvoro.action.PUSH").setPackage(app.getPackageName()).putExtra("clientid", "cid-" + app.getPackageName()));
		app.sendBroadcast(new Intent("com.obvoro.action.PUSH").setPackage(app.getPackageName()).putExtra("payload", json.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		return settle();
	}

	public Device back() {
		// Back goes straight to the top activity, so an open dialog or popup never receives it,
		// unlike Android, which gives the back key to the focused dialog window first.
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

	/** 通知栏里的通知，最新的在后 */
	private List<android.app.Notification> notifications() {
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** 通知栏显示的文字（自定义视图的通知按其视图） */
	public String notificationTexts() {
		StringBuilder sb = new StringBuilder();
		for (android.app.Notification n : notifications()) {
			StringBuilder one = new StringBuilder();
			if (n.contentView != null) {
				collect(n.contentView.apply(RuntimeEnvironment.getApplication(), null), one);
			} else {
				one.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" | ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
			}
			sb.append("\n通知: ").append(one);
		}
		return sb.toString();
	}

	/** 点最新的通知 */
	public Device tapNotification() throws Exception {
		List<android.app.Notification> all = notifications();
		all.get(all.size() - 1).contentIntent.send();
		return settle();
	}

	/** 当前界面、显示的文字、通知与最后一个 Toast */
	public String screen() {
		return "== " + (current() == null ? "(无界面)" : current().getClass().getName()) + "\n" + texts() + notificationTexts() + "\nToast: " + toast();
	}
}
