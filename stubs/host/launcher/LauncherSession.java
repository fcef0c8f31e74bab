package launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动器的会话：启动应用，逐行执行命令，每条命令后打印当前界面、显示的文字与最后一个 Toast。
 * 命令：click &lt;id&gt; [第几个，从 0 数] | type &lt;id&gt; &lt;文字&gt; | item &lt;列表 id&gt; &lt;位置&gt; | swipe &lt;id&gt;（翻到下一页） | back | wait | restart（重新打开应用） |
 * photo &lt;图片文件&gt;（回答相机或裁剪） | push &lt;JSON&gt;（推送服务交来一条消息） | notification（点最新的通知） | contact &lt;姓名&gt; &lt;手机号&gt;（加进手机通讯录） | location &lt;纬度&gt; &lt;经度&gt; |
 * gallery &lt;图片文件&gt; [文件夹]（加进手机相册） | network off|on（断开或连上网络） | shot &lt;文件.png&gt; | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSession {

	@Test
	public void run() throws Exception {
		Device device = new Device().boot();
		System.out.println(device.screen());
		System.out.println(device.settle().screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+", 3);
			if (a[0].isEmpty() || a[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				switch (a[0]) {
				case "click": if (a.length > 2) device.click(a[1], Integer.parseInt(a[2])); else device.click(a[1]); break;
				case "type": device.type(a[1], a.length > 2 ? a[2] : ""); break;
				case "item": device.item(a[1], Integer.parseInt(a[2])); break;
				case "swipe": device.swipe(a[1]); break;
				case "back": device.back(); break;
				case "restart": device.restart(); break;
				case "wait": device.settle(); break;
				case "photo": device.photo(a[1]); break;
				case "contact": device.contact(a[1], a[2]); break;
				case "gallery": device.gallery(a[1], a.length > 2 ? a[2] : "相机"); break;
				case "network": if (!a[1].matches("on|off")) throw new IllegalArgumentException("network off 或 network on"); device.network("on".equals(a[1])); break;
				case "notification": device.tapNotification(); break;
				case "push": device.push(line.trim().substring(4).trim()); break;
				case "location": device.location(Double.parseDouble(a[1]), Double.parseDouble(a[2])); break;
				case "shot": device.shot(a[1]); System.out.println("已保存 " + a[1]); break;
				case "quit": return;
				default: System.out.println("未知命令: " + a[0]);
				}
			} catch (Exception e) {
				System.out.println("出错: " + e);
			}
			System.out.println(device.screen());
		}
	}
}
