package org.bradalix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and plays the engine's first steps, then prints what the engine received. Not a
 * test: its name keeps it out of `mvn test`; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		ShadowEvtHelper.reset();
		GameTestBase.prepareHost();
		Robolectric.buildActivity(EvtActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		EvtHelper.capiRequestInitPlatformaSDK();
		EvtHelper.capiReqInitAndroidPaths();
		shadowOf(Looper.getMainLooper()).idle();
		EvtHelper.getPlatformSdk().closeFloatView();
		shadowOf(Looper.getMainLooper()).idle();

		int rate = EvtHelper.getNativeDisplayRefreshRate();
		System.out.println("setNativeDisplayRefreshRate(" + rate + ") = " + EvtHelper.setNativeDisplayRefreshRate(rate));
		System.out.println("setNativeDisplayRefreshRate(" + (rate + 1) + ") = " + EvtHelper.setNativeDisplayRefreshRate(rate + 1));
		System.out.println("capiGetNativeLibraryDir() = " + EvtHelper.capiGetNativeLibraryDir());
		EvtHelper.requestPermissions(8, 0, 0, null, 0);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== posted to the engine ==");
		for (ShadowEvtHelper.Msg msg : ShadowEvtHelper.posted) {
			System.out.println(msg);
		}
		System.out.println("== native calls ==");
		for (String call : ShadowEvtHelper.calls) {
			System.out.println(call);
		}
	}
}
