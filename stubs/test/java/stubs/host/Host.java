/*
 * 宿主的部分，不是应用的代码：手机上由 Android 做的事，这里由 Robolectric 来做（README 的 Starting the app、The console programs）。
 * 先启动服务器替身（jjcj.server.host 设为 127.0.0.1），然后：
 * - 参数是 PNG 路径时：Robolectric 按清单创建应用（JJCJApplication.onCreate 照常运行），启动清单里的启动界面，
 *   让闪屏的延时过去、跟着它启动的界面走，等视频房间分组到达，打印前台界面和它显示的标签，把这一屏截成 PNG。
 *   应用的类只经 Android 自己的启动创建，不替用户做任何操作。
 * - Test：在普通 JVM 里运行 protocol/Test（它读房间直到服务器断开，宿主 10 秒后结束）。
 * - Test2：连接还没建立时 protocol/Connection 要 LBSHelper，LBSHelper 要 PreferenceHelper 和 NetworkHelper，
 *   它们要 Android 的 Context；所以在 Robolectric 里用一个普通的 Application 只初始化这两个，再运行 protocol/Test2，等网关进房间。
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmelix.helper.NetworkHelper;
import com.obmelix.helper.PreferenceHelper;
import com.obmelix.protocol.Test;
import com.obmelix.protocol.Test2;
import com.talrator.jjcj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServers;

public final class Host {
	/**
	 * System property through which main hands the screenshot path to Phone, whose instance JUnit
	 * creates itself; it is read back when the picture is written.
	 */
	private static final String PNG = "jjcj.host.png";

	public static void main(String[] args) throws Exception {
		// The servers start before any branch, so Test, Test2 and the app all find them running.
		StubServers.ensureStarted();
		// With no argument the run takes a screenshot to target/start.png; any argument other than
		// Test or Test2 is taken as the PNG path.
		String what = args.length > 0 ? args[0] : "target/start.png";
		// Stays null on the Test branch, which runs no JUnit class, so that branch always exits
		// with 0.
		Result result = null;
		if (what.equals("Test")) {
			// Test reads the room until the server closes it. It therefore runs on a daemon thread
			// that is joined for at most 10 seconds, and the exit below ends it if it is still
			// reading.
			Thread t = new Thread(() -> {
				try {
					Test.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			t.join(10000);
		} else if (what.equals("Test2")) {
			result = JUnitCore.runClasses(Console.class);
		} else {
			System.setProperty(PNG, what);
			result = JUnitCore.runClasses(Phone.class);
		}
		if (result != null)
			result.getFailures().forEach(f -> f.getException().printStackTrace());
		// The exit code is 1 only when a JUnit run had a failure; the explicit exit also ends any
		// threads still running.
		System.exit(result == null || result.wasSuccessful() ? 0 : 1);
	}

	/** 手机的部分：应用由清单创建，界面由 Intent 启动 */
	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Phone {
		@org.junit.Test
		public void start() throws Exception {
			// Robolectric has already created this application from the manifest, so
			// JJCJApplication.onCreate has run before this line.
			Application app = RuntimeEnvironment.getApplication();
			Activity front = null;
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Follows the chain of started activities. Each pass builds the intent's activity,
			// then takes the next intent it started; the loop ends at the first activity that
			// starts none, and that one is left in front. For example, a splash that starts the
			// main screen after its delay gives two passes.
			for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
				// setup carries the activity through create, start and resume, so it is laid out
				// and visible.
				front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				// 闪屏的延时
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			}
			List<String> tabs = new ArrayList<String>();
			View strip = front.findViewById(R.id.videoroom_main_st_tab);
			// Polls for up to 20 seconds, idling the main looper so that work posted to it, such
			// as arriving room groups, runs. The loop stops once any TextView exists under the
			// strip, even one with empty text. It is skipped entirely when the front screen has no
			// strip.
			for (long end = System.currentTimeMillis() + 20000; tabs.isEmpty() && strip != null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				texts(strip, tabs);
			}
			// Lets posted work from the next half second run before the screen is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			System.out.println("前台界面：" + front.getClass().getName());
			System.out.println("标签：" + tabs);
			View decor = front.getWindow().getDecorView();
			// The bitmap takes the decor's pixel size, which the qualifiers fix at 360dp × 640dp
			// at xhdpi (×2), so 720 × 1280. A decor with width or height 0 would make createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(System.getProperty(PNG));
			// Made absolute so that a bare file name still has a parent directory to create.
			png.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("截图：" + png.getAbsolutePath());
		}

		/**
		 * Collects texts depth first, each parent before its children, so the tabs come out in
		 * view order.
		 */
		private static void texts(View v, List<String> out) {
			if (v instanceof TextView)
				out.add(((TextView) v).getText().toString());
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** protocol/Test2 要的 Android：一个普通的 Application，加上 LBSHelper 用到的两个初始化 */
	@RunWith(RobolectricTestRunner.class)
	@Config(application = Application.class)
	public static class Console {
		@org.junit.Test
		public void test2() throws Exception {
			PreferenceHelper.init(RuntimeEnvironment.getApplication());
			NetworkHelper.init(RuntimeEnvironment.getApplication());
			Test2.main(new String[0]);
			// Waits up to 20 seconds for the gate's join line; Test2.main returns before the join
			// has happened.
			StubServers.awaitLine("\\[gate\\] 用户 \\d+ 进视频房间", 20000);
			// Gives the packets that follow the join a second to be printed before the run ends.
			Thread.sleep(1000);
		}
	}
}
