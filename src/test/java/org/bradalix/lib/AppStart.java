package org.bradalix.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app and plays the engine's first steps, then prints what the engine received. Not a
 * test: its name keeps it out of `mvn test`; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		ShadowEvtHelper.reset();
		// A device lists its features; Robolectric's lists none, and getSystemAvailableFeatures then gives null.
		FeatureInfo touchscreen = new FeatureInfo();
		touchscreen.name = "android.hardware.touchscreen";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touchscreen);
		Robolectric.buildActivity(EvtActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		EvtHelper.capiRequestInitPlatformaSDK();
		EvtHelper.capiReqInitAndroidPaths();
		shadowOf(Looper.getMainLooper()).idle();
		EvtHelper.getPlatformSdk().closeFloatView();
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
