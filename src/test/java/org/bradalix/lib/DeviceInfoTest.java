/*
 * Robolectric tests of EvtHelper's device, path, settings, network, audio, ROM and display
 * queries, run against the activity from GameTestBase. ShadowEvtHelper records the native engine
 * calls as text. A typical test makes a request, idles the main looper so ActivityHandler's
 * messages run, and then checks the recorded calls or state.
 */
package org.bradalix.lib;

import static org.bradalix.lib.DisplayCutoutUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

public class DeviceInfoTest extends GameTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Keeps the recorded calls that start with any alternative in regex, in call order. The group
	 * keeps an alternation such as "nativeSetUI|nativeNotifyAct" before the trailing ".*".
	 */
	private static List<String> calls(String regex) {
		return ShadowEvtHelper.calls.stream().filter(c -> c.matches("(" + regex + ").*")).collect(Collectors.toList());
	}

	@Test
	public void pathsStorageAndMediaScan() throws Exception {
		File sd = tmp.getRoot();
		// The temporary folder is registered as a mounted, removable storage volume, which the SD
		// card lookup then picks for the gallery path.
		shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
		// With useDefaultSdCard off and the lookup on, the paths are expected under the added
		// volume rather than the default external storage.
		ReflectionHelpers.setStaticField(EvtHelper.class, "useDefaultSdCard", false);
		EvtHelper.sdCardLookupEnabled = true;
		ShadowEnvironment.setExternalStorageState("mounted");
		EvtHelper.checkSDCardWritable();
		assertTrue(EvtHelper.sdCardWritable);
		assertEquals(sd + "/DCIM", EvtHelper.getGalleryPath());
		assertTrue(EvtHelper.createDirectory(sd + "/a/b") && EvtHelper.isDirectoryPath(sd + "/a/b"));
		assertFalse(EvtHelper.isFilePath(sd + "/a/b"));
		// Both calls only queue UI-thread work; idle() runs it before the checks.
		EvtHelper.capiReqInitAndroidPaths();
		EvtHelper.notifyGalleryUpdate(sd + "/p.png");
		idle();
		assertTrue(called("nativeNotifyInitedAndroidPaths()"));
		assertEquals(app().getApplicationInfo().dataDir + "/lib", EvtHelper.capiGetNativeLibraryDir());
		// getAndroidPaths answers newline-separated fields, and only fields 2, 3 and 6 are pinned
		// here.
		String[] p = EvtHelper.getAndroidPaths().split("\n");
		assertEquals(List.of("xgame", activity.getExternalFilesDir(null).getAbsolutePath(), "Game"), List.of(p[2], p[3], p[6]));
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals("file://" + sd + "/p.png", scan.getDataString());
	}

	@Test
	public void deviceInfo() {
		// The default device has no emulator mark, so the name is empty and capiIsEmulator answers
		// 0.
		assertEquals(0, EvtHelper.capiIsEmulator());
		assertEquals("", EvtHelper.capiGetEmulatorName());
		// A fingerprint starting with "generic" matches the stock build check, the last mark in
		// EmulatorNameProvider.
		ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/X/1:user/release-keys");
		assertEquals(1, EvtHelper.capiIsEmulator());
		assertEquals("Android Emulator", EvtHelper.capiGetEmulatorName());
		// Resetting the build fields keeps the emulator mark out of the assertions that follow.
		ShadowBuild.reset();
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("86001");
		assertEquals("86001", EvtHelper.getIMEI());
		// getMac is expected as 12 lower-case hex digits with no separators.
		assertTrue(EvtHelper.getMac().matches("[0-9a-f]{12}"));
		assertTrue(EvtHelper.getNumberOfCPUCores() > 0);
		assertEquals(Build.VERSION.RELEASE, EvtHelper.getAndroidBuildProp("version.release"));
		assertEquals(Build.MODEL, EvtHelper.getAndroidBuildProp("model"));
		assertEquals("", EvtHelper.getAndroidBuildProp("nope"));
		// With no ROM property set, detectSystem answers 0 and the ROM version is empty.
		assertEquals(0, SystemUtil.detectSystem());
		assertEquals("", EvtHelper.getCustomizedROMVersion());
		assertEquals("Game", EvtHelper.getAppLabel());
		assertEquals("1.0", EvtHelper.getApkVersionName());
		assertEquals(1L, EvtHelper.getApkVersionCode());
		assertEquals("en_US", EvtHelper.getDefaultLanguage());
		assertEquals("config.ini", EvtHelper.getMetaData("XGAME_CONFIG_INI"));
		assertNull(EvtHelper.getMetaData("none"));
	}

	@Test
	public void settingsFromResources() {
		// The twelve settings are pinned in one array so that a mismatch shows them all together.
		// Only the write-SD-card flag is 1, and the bug server port is 9000.
		assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9000}, new int[] {EvtHelper.capiIsEnableReqIMEI(),
				EvtHelper.capiIsNeedWriteSDCard(), EvtHelper.isDebugMode(), EvtHelper.capiIsEnableDebugVulkan(), EvtHelper.capiIsEnableGM(),
				EvtHelper.capiIsEnableProfiler(), EvtHelper.capiIsEarlyLoginSDK(), EvtHelper.capiIsForceOpenGLES20(), EvtHelper.capiIsNoUpdate(),
				EvtHelper.capiIsLoadMemMgrDLL(), EvtHelper.capiGetEnableVulkanLevel(), EvtHelper.capiGetBugServerPort()});
		assertFalse(EvtHelper.capiIsCloudGame());
		assertEquals("127.0.0.1", EvtHelper.capiGetBugServerAddr());
		assertEquals("", EvtHelper.getTestDevID());
		assertEquals("config.ini", EvtHelper.capiGetConfigIni());
	}

	/**
	 * Starts an HTTPS server on a free port (0) of the given loopback address, using the app's TLS
	 * context. It answers "pong" at every path and returns the server's URL; stopServers shuts it
	 * down after the test.
	 */
	private String pongUrl(String host) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(host, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SslContextFactory.createSslContext(app())));
		server.createContext("/", x -> {
			// 4 is the exact byte length of "pong", so no chunked encoding is used.
			x.sendResponseHeaders(200, 4);
			x.getResponseBody().write("pong".getBytes());
			x.close();
		});
		server.start();
		servers.add(server);
		return "https://" + host + ":" + server.getAddress().getPort() + "/";
	}

	private final List<HttpsServer> servers = new ArrayList<>();

	@After
	public void stopServers() {
		// stop(0) closes each server without waiting for open exchanges.
		servers.forEach(s -> s.stop(0));
	}

	@Test
	public void httpsGetTrustsOnlyWithTheAppContextAndTheNamedHost() throws Exception {
		String url = pongUrl("127.0.0.1");
		// With the app's context (true) the body comes back; with false, the server's certificate
		// is not accepted and the call answers null.
		assertEquals("pong", new String(EvtHelper.httpsRequest(url, true)));
		assertNull(EvtHelper.httpsRequest(url, false));
		// the app's certificate names 127.0.0.1 and localhost, not this loopback address
		assertNull(EvtHelper.httpsRequest(pongUrl("127.0.0.2"), true));
	}

	@Test
	public void deviceUuidIsMd5OfTheAskedId() {
		// Type 1 asks for the IMEI, so the first result is the md5 of "123456". Type 3 falls back
		// to a random UUID, whose md5 must be a different 32-digit hex string.
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("123456");
		EvtHelper.capiRequestInitDeviceUUID(1);
		EvtHelper.capiRequestInitDeviceUUID(3);
		idle();
		List<String> got = calls("nativeNotifyDeviceUUID");
		assertEquals("nativeNotifyDeviceUUID(e10adc3949ba59abbe56e057f20f883e)", got.get(0));
		assertTrue(got.get(1).matches("nativeNotifyDeviceUUID\\([0-9a-f]{32}\\)") && !got.get(1).equals(got.get(0)));
	}

	@Test
	public void fmodState() {
		// Each request is one handler message, so after idle() the two states arrive in request
		// order as 0 and then 2.
		EvtHelper.capiRequestInitUninitFMod(0, 0);
		EvtHelper.capiRequestInitUninitFMod(1, 0);
		idle();
		assertEquals(List.of("nativeNotifyFmodState(0)", "nativeNotifyFmodState(2)"), calls("nativeNotifyFmod"));
	}

	@Test
	public void screenshotAndPictureShare() {
		PlatformSDKItemShare[] shared = {null};
		// The static delegate is replaced with one that records the shared item, so message 44
		// finds an SDK and calls it.
		ReflectionHelpers.setStaticField(EvtHelper.class, "platformSdk", new BasePlatformSDK() {
			@Override
			public void shareItem(PlatformSDKItemShare item) {
				shared[0] = item;
			}
		});
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The screenshot request is expected to reach the engine as nativePrintScreenToBitmap(0).
		EvtHelper.testPrintScreenToBitmap();
		EvtHelper.wxSharePicture(bitmap, 1);
		idle();
		assertTrue(called("nativePrintScreenToBitmap(0)"));
		// The same bitmap object reaches the delegate, with scene 1 taken from arg1.
		assertSame(bitmap, shared[0].bitmap);
		assertEquals(1, shared[0].scene);
	}

	@Test
	public void gameStartedUiReadyAffinityFocusAndBars() {
		// uiInitPending turns true between 400 ms and 500 ms after setup, so it is checked on both
		// sides of that mark.
		idleFor(400);
		assertFalse(EvtHelper.uiInitPending);
		idleFor(100);
		assertTrue(EvtHelper.uiInitPending);
		// Setting true goes through message 52 and needs idle(); setting false is checked without
		// idling.
		EvtHelper.setGameStarted(true);
		idle();
		assertTrue(EvtHelper.gameStarted);
		EvtHelper.setGameStarted(false);
		assertFalse(EvtHelper.gameStarted);
		View decor = activity.getWindow().getDecorView();
		// Visibility is cleared before each call, so each check sees only the flag that call sets.
		decor.setSystemUiVisibility(0);
		EvtHelper.hideBottomUIMenu();
		idle();
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		decor.setSystemUiVisibility(0);
		// onGainedFocus reaches hideBottomUIMenu through message 13, which restores the fullscreen
		// flag.
		EvtHelper.onGainedFocus();
		idle();
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		// The UI-inited notice is held back until native registration completes; after that, the
		// affinity mask call comes first and the notice follows.
		assertFalse(called("nativeNotifyActivityUIInited()"));
		EvtHelper.capiRegisterNativeComplete();
		idle();
		assertEquals(List.of("nativeSetUIThreadAffinityMask()", "nativeNotifyActivityUIInited()"), calls("nativeSetUI|nativeNotifyAct"));
	}

	@Test
	public void audioOutputFollowsTheDevice() {
		AudioManager audio = app().getSystemService(AudioManager.class);
		AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
		// Before detection is on and the watcher runs, the plug type is 0 (speaker).
		assertEquals(0, EvtHelper.getAudioPlugTypeS());
		EvtHelper.headsetDetection = 1;
		// Calling getCertificationStatus on the default delegate starts LifecycleListener, whose
		// device callback then follows the added headset.
		EvtHelper.getPlatformSdk().getCertificationStatus();
		shadowOf(audio).addOutputDevice(headset, true);
		idle();
		assertEquals(1, EvtHelper.getAudioPlugTypeS());
		assertEquals(1, EvtActivity.audioOutputType);
		// After removal, the per-change answer is 0; the ask from -1 finds nothing plugged, so
		// audioOutputType goes back to 0.
		shadowOf(audio).removeOutputDevice(headset, true);
		idle();
		assertEquals(0, EvtActivity.audioOutputType);
	}

	@Test
	public void romProbeOrderAndCache() {
		// With both ROM properties set, the one probed first wins, and detectSystem answers 2.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10");
		assertEquals(2, SystemUtil.detectSystem());
		// Clearing that property leaves the answer at 2, because detectSystem caches its result.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "");
		assertEquals(2, SystemUtil.detectSystem());
		assertEquals("V12", EvtHelper.getCustomizedROMVersion());
		// Resetting the cache field curSys to -1 forces a fresh probe, which now finds only the
		// other property and answers 1.
		ReflectionHelpers.setStaticField(SystemUtil.class, "curSys", -1);
		assertEquals(1, SystemUtil.detectSystem());
		assertEquals("EmotionUI_10", EvtHelper.getCustomizedROMVersion());
		ShadowSystemProperties.reset();
	}

	@Test
	public void safeAreaInsetSidePerRotationPostedOncePerOrientation() {
		Point size = new Point();
		DisplayUtil.getRealScreenSize(activity, size);
		// The render size is set to the full real screen, and screenRealSize is cleared so that it
		// is read again.
		EvtHelper.updateRenderWindowSize(size.x, size.y);
		ReflectionHelpers.setStaticField(EvtHelper.class, "screenRealSize", null);
		ReflectionHelpers.setStaticField(EvtHelper.class, "notchInset", 40);
		EvtHelper.uiThreadAffinitySet = true;
		// A second call in the same orientation posts nothing new. Rotating to 270 moves the
		// 40-pixel inset from the first value to the third, so exactly two posts are recorded.
		EvtHelper.updateSafeAreaInsets();
		EvtHelper.updateSafeAreaInsets();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		EvtHelper.updateSafeAreaInsets();
		// notchInset is put back to 0 so that later tests run without an inset.
		ReflectionHelpers.setStaticField(EvtHelper.class, "notchInset", 0);
		List<String> got = calls("nativeNotifySafeAreaInsets");
		assertEquals(2, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("nativeNotifySafeAreaInsets(40, 0, 0, 0, "));
		assertTrue(got.get(1), got.get(1).startsWith("nativeNotifySafeAreaInsets(0, 0, 40, 0, "));
	}

	@Test
	public void permissionMasksPerLevel() {
		// shipped: IMEI level 0 on SDK 29+, SD card level 1
		assertArrayEquals(new int[] {6, 0, 0}, new int[] {EvtHelper.capiGetReqPermissionMask(), EvtHelper.capiGetShowDlgPermissionMask(),
				EvtHelper.capiGetNecessaryPermissionMask()});
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Mask -1 asks for every bit, and only READ_PHONE_STATE (bit 0) is held, so the result is
		// 1. Mask 6 asks for the two storage bits, and neither is held yet.
		assertEquals(1, DeviceInfoProvider.getPermissionMask(activity, -1));
		assertEquals(0, DeviceInfoProvider.getPermissionMask(activity, 6));
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Granting WRITE_EXTERNAL_STORAGE sets bit 2 of mask 6, so the result is 4.
		assertEquals(4, DeviceInfoProvider.getPermissionMask(activity, 6));
	}

	@Test
	public void romNotchPathsAnswerOnlyWithTheirMark() {
		Application c = app();
		// With no ROM marks every check is false. A render width of 99999 exceeds any screen side,
		// so the last check depends only on the status-bar height.
		assertFalse(hasNotchEmui(c) || hasNotchMiui(c) || hasNotchColorOs(c) || hasNotchFuntouchOs(c) || hasNotchFreeme(c, 99999));
		assertArrayEquals(new Object[5], new Object[] {getNotchSizeEmui(c), getNotchSizeMiui(c), getNotchSizeColorOs(c), getNotchSizeFuntouchOs(c),
				getNotchSizeFreeme(c)});
		ShadowSystemProperties.override("ro.miui.notch", "1");
		assertTrue(hasNotchMiui(c));
		shadowOf(c.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
		assertTrue(hasNotchColorOs(c));
		// From "378,0:702,80", the extent is 702 - 378 = 324 and the depth is 80 - 0 = 80.
		assertArrayEquals(new int[] {324, 80}, getNotchSizeColorOs(c));
		ShadowSystemProperties.reset();
	}
}
