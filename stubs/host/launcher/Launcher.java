package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * 启动器（宿主的替身）：启动后端替身，把应用的固定主机经 JVM 代理设置指向它，
 * 再在 Robolectric 下运行 {@link LauncherSession}，从标准输入逐行读命令。
 * 后端端口：参数或 -Dport=（默认 8089）。
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		new java.io.File("data/data").mkdirs(); // 设备的文件系统：应用按相对路径写 data/data/com.obvoro
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8089);
		new backend.Backend().start(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.out.println("后端替身: http://127.0.0.1:" + port);
		Result r = JUnitCore.runClasses(LauncherSession.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
