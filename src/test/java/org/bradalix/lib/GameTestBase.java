package org.bradalix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.FeatureInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;

import com.belvazo.msdk.BelvaZoCore;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

/** Launches the app as the program joins it, with the engine's and the SDK's state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** Makes System.exit throw a SecurityException, so that an exit path does not end the run. */
	@SuppressWarnings("removal")
	public static class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	protected ActivityController<EvtActivity> controller;
	protected EvtActivity activity;
	protected BelvaZoCore core;

	// Loaded outside Robolectric's sandbox: an instrumented security manager recurses.
	@Before
	@SuppressWarnings("removal")
	public void trapExit() throws Exception {
		System.setSecurityManager((SecurityManager) Class.forName(ExitTrap.class.getName(), true, ClassLoader.getSystemClassLoader())
				.getDeclaredConstructor().newInstance());
	}

	@After
	@SuppressWarnings("removal")
	public void releaseExit() {
		System.setSecurityManager(null);
	}

	@Before
	public void launch() {
		ShadowEvtHelper.reset();
		EvtHelper.clearPlatformSdk();
		for (Map.Entry<String, Object> e : Map.<String, Object>of("platformInitDone", false, "platformSdkFinal", false,
				"uiThreadAffinitySet", false, "uiInitPending", false, "gameStarted", false, "returnKeyCallbackPending", false,
				"systemReturnKeyEnabled", false, "forceLandscape", false, "requestCounter", 0, "lastOrientation", -1).entrySet()) {
			ReflectionHelpers.setStaticField(EvtHelper.class, e.getKey(), e.getValue());
		}
		EvtHelper.dialog = null;
		EvtHelper.sdkHelper = null;
		EvtHelper.headsetDetection = 0;
		ReflectionHelpers.setStaticField(EvtHelper.class, "preferredDisplayMode", -1);
		ReflectionHelpers.setStaticField(SystemUtil.class, "curSys", -1);
		ReflectionHelpers.setStaticField(BelvaZoCore.class, "instance", null);
		PopupManager.currentDialog = null;
		SoftInputDialog.currentInstance = null;
		EvtActivity.audioOutputType = -1;
		prepareHost();
		controller = Robolectric.buildActivity(EvtActivity.class).setup();
		activity = controller.get();
		core = BelvaZoCore.getInstance();
		idle();
	}

	/** Does the device's part that Robolectric leaves out; called before the activity is built. */
	static void prepareHost() {
		Application app = RuntimeEnvironment.getApplication();
		// A device lists its features; Robolectric's lists none.
		FeatureInfo touchscreen = new FeatureInfo();
		touchscreen.name = "android.hardware.touchscreen";
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(touchscreen);
		// A device's package manager gives the app its lib folder; Robolectric leaves it null.
		String libDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
		app.getApplicationInfo().nativeLibraryDir = libDir;
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nativeLibraryDir = libDir;
		// A device's display lists its modes, the current one among them; Robolectric's lists none.
		Display display = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
		ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, display.getMode());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The fields of the last message posted to the engine. */
	protected static List<Object> lastPost() {
		return ShadowEvtHelper.posted.get(ShadowEvtHelper.posted.size() - 1).fields;
	}

	protected static boolean called(String call) {
		return ShadowEvtHelper.calls.contains(call);
	}

	protected static long countCalls(List<String> calls, String prefix) {
		return calls.stream().filter(c -> c.startsWith(prefix)).count();
	}
}
