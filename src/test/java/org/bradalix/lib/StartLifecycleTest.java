/*
 * Runs the game's start-up, crash recovery and activity lifecycle under Robolectric, with the
 * engine replaced by ShadowEvtHelper and the SDK by BelvaZoCore. Each test works on the activity,
 * controller and core fields of GameTestBase. It checks what the game forwarded to the SDK through
 * core.calls and what EvtHelper reports through its capi methods. The crash test follows one path
 * from a queued NullPointerException, through the default uncaught-exception handler and
 * KillSelfService in its own process, to the relaunch of EvtActivity.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import quadalia.GameApp;

public class StartLifecycleTest extends GameTestBase {
	@Test
	public void startCreatesAppActivityAndInitialisesTheSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertNotNull(activity.gameView);
		assertEquals(activity, EvtHelper.getActivity());
		assertEquals(activity, EvtHelper.getPlatformSdk().getActivity());
		assertTrue(core.calls.contains("init(YOUR_BELVAZO_APP_KEY)"));
		assertTrue(EvtHelper.capiIsInitPSDKFinal());
	}

	@Test
	public void crashRestartsTheLaunchActivityAfterTheDelay() throws Exception {
		EvtHelper.testCrash();
		// The crash queued by testCrash surfaces as an exception thrown out of idle(), so the test
		// hands it to the default handler itself, as an uncaught crash would reach it.
		NullPointerException crash = assertThrows(NullPointerException.class, GameTestBase::idle);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// After the kill, the restart is left to KillSelfService, started as a service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KillSelfService.class.getName(), service.getComponent().getClassName());
		// Its own process outlives the crashed one.
		assertEquals(activity.getPackageName() + ":killself", activity.getPackageManager().getServiceInfo(service.getComponent(), 0).processName);
		// Robolectric only records the started intent, so the service is built and started by hand
		// with start id 1.
		Robolectric.buildService(KillSelfService.class, service).create().startCommand(0, 1);
		// Nothing is launched at 1900 ms but EvtActivity is launched by 2100 ms in total, so the
		// relaunch delay lies between the two.
		idleFor(1900);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		idleFor(200);
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EvtActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void lifecycleReachesSdkHelperSensorsAndReceiver() {
		EvtHelper.getPlatformSdk().getCertificationStatus();
		assertNotNull(EvtHelper.sdkHelper);
		// Pausing unregisters the battery receiver and marks the game inactive; resuming reverses
		// both.
		controller.pause();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
		assertEquals(0, EvtHelper.capiIsActivate());
		controller.resume();
		assertEquals(1, EvtHelper.capiIsActivate());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
		controller.newIntent(new Intent("x"));
		controller.configurationChange(new Configuration());
		controller.windowFocusChanged(true);
		activity.startActivityForResult(new Intent("y"), 3);
		shadowOf(activity).receiveResult(new Intent("y"), Activity.RESULT_OK, null);
		activity.onRequestPermissionsResult(5, new String[0], new int[0]);
		activity.startActivity(new Intent("z"));
		controller.pause().stop().destroy();
		// Logs are joined with "|" so each expected call can be found by substring; intents print
		// as "Intent { act=...", so the action shows which intent reached each SDK method.
		String calls = String.join("|", core.calls);
		for (String call : new String[] {"onStart()", "onResume()", "onPause()", "onNewIntent(Intent { act=x", "onConfigurationChanged(",
				"onWindowFocusChanged(true)", "onActivityResult(", "onRequestPermissionsResult(5", "startActivity(Intent { act=z",
				"startActivityForResult(Intent { act=y", "onStop()", "onDestroy()"}) {
			// The expected call is the assertion message, so a failure names the call that never
			// reached the SDK.
			assertTrue(call, calls.contains(call));
		}
	}

	@Test
	public void engineRequestedInitRunsOnceAndReplaysEarlierStartAndResume() {
		// stateFlags is set to 3 by hand before the engine asks for SDK init.
		activity.stateFlags = 3;
		int starts = (int) countCalls(core.calls, "onStart()");
		// The second request is ignored: onStart rises by exactly one, init also replays onResume,
		// and stateFlags ends at 0.
		EvtHelper.capiRequestInitPlatformaSDK();
		EvtHelper.capiRequestInitPlatformaSDK();
		idle();
		assertEquals(starts + 1, countCalls(core.calls, "onStart()"));
		assertEquals(0, activity.stateFlags);
		assertTrue(countCalls(core.calls, "onResume()") >= 2);
	}

	// BasePlatformSDK.initActivity replays an init result that came before it.
	@Test
	public void initActivityReplaysEarlierInitResult() {
		BasePlatformSDK sdk = new BasePlatformSDK();
		sdk.activity = activity;
		// The failure arrives before initActivity, so its dialog appears only when initActivity
		// replays it; a null message becomes "Initialisation failed.", as with code 7 here.
		sdk.showInitFailDialog(7, null);
		sdk.initActivity(activity, null);
		assertEquals("SDK initialisation failed, code:7,msg:Initialisation failed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		sdk.showInitFailDialog(8, "boom");
		sdk.initActivity(activity, null);
		assertEquals("SDK initialisation failed, code:8,msg:boom", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		BasePlatformSDK ok = new BasePlatformSDK();
		ok.onInitSuccess();
		// platformSdkFinal is reset by reflection so that the true read afterwards can only come
		// from initActivity replaying the earlier success.
		ReflectionHelpers.setStaticField(EvtHelper.class, "platformSdkFinal", false);
		assertFalse(EvtHelper.capiIsInitPSDKFinal());
		ok.initActivity(activity, null);
		assertTrue(EvtHelper.capiIsInitPSDKFinal() && ok.isInitialized());
	}
}
