// Stand-in for the native game engine (libmain.so, not rebuilt): the receiving side of EvtHelper's native
// methods. It keeps every posted message and every other native call, in order, for a run to read.
package org.bradalix.lib;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(EvtHelper.class)
public class ShadowEvtHelper {
	/** One message posted between nativeBeginPostMsg and nativeEndPostMsg: its values in order. */
	public static class Msg {
		public final List<Object> fields = new ArrayList<Object>();

		@Override
		public String toString() {
			String s = Arrays.deepToString(fields.toArray());
			return "post " + s.substring(1, s.length() - 1);
		}
	}

	public static final List<Msg> posted = new ArrayList<Msg>();
	/** Every other native call, as "name(args)". */
	public static final List<String> calls = new ArrayList<String>();
	public static int exitAppResult = 0;
	private static Msg current;

	public static void reset() {
		posted.clear();
		calls.clear();
		exitAppResult = 0;
		current = null;
	}

	private static void call(String name, Object... args) {
		String s = Arrays.deepToString(args);
		calls.add(name + "(" + s.substring(1, s.length() - 1) + ")");
	}

	@Implementation
	protected static void nativeBeginPostMsg() {
		current = new Msg();
	}

	@Implementation
	protected static void nativeEndPostMsg() {
		posted.add(current);
		current = null;
	}

	@Implementation
	protected static void nativePostMsgInt(int value) {
		current.fields.add(value);
	}

	@Implementation
	protected static void nativePostMsgInt64(long value) {
		current.fields.add(value);
	}

	@Implementation
	protected static void nativePostMsgShort(short value) {
		current.fields.add(value);
	}

	@Implementation
	protected static void nativePostMsgString(String value) {
		current.fields.add(value);
	}

	@Implementation
	protected static void nativePostMsgFloat(float value) {
		current.fields.add(value);
	}

	@Implementation
	protected static void nativePostMsgData(byte[] data) {
		current.fields.add(data);
	}

	@Implementation
	protected static void nativeBatteryPowerChanged(float power) {
		call("nativeBatteryPowerChanged", power);
	}

	@Implementation
	protected static void nativeBatteryPowerChanged2(float power, int state) {
		call("nativeBatteryPowerChanged2", power, state);
	}

	@Implementation
	protected static void nativeNetworkStateChanged(int state, int type) {
		call("nativeNetworkStateChanged", state, type);
	}

	@Implementation
	protected static void nativeNotifyActivityUIInited() {
		call("nativeNotifyActivityUIInited");
	}

	@Implementation
	protected static void nativeNotifyDeviceUUID(String uuid) {
		call("nativeNotifyDeviceUUID", uuid);
	}

	@Implementation
	protected static void nativeNotifyFmodState(int state) {
		call("nativeNotifyFmodState", state);
	}

	@Implementation
	protected static void nativeNotifyInitedAndroidPaths() {
		call("nativeNotifyInitedAndroidPaths");
	}

	@Implementation
	protected static void nativeSetEditTextDialogResult(int id, byte[] text, int result) {
		call("nativeSetEditTextDialogResult", id, new String(text, StandardCharsets.UTF_8), result);
	}

	@Implementation
	protected static void nativeSetOrientationSensorValues(float a, float b, float c) {
		call("nativeSetOrientationSensorValues", a, b, c);
	}

	@Implementation
	protected static void nativeNotifyImeHeight(int height) {
		call("nativeNotifyImeHeight", height);
	}

	@Implementation
	protected static void nativeSetUIThreadAffinityMask() {
		call("nativeSetUIThreadAffinityMask");
	}

	@Implementation
	protected static Bitmap nativePrintScreenToBitmap(int type) {
		call("nativePrintScreenToBitmap", type);
		int width = ReflectionHelpers.getStaticField(EvtHelper.class, "renderWidth");
		int height = ReflectionHelpers.getStaticField(EvtHelper.class, "renderHeight");
		return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
	}

	@Implementation
	protected static void nativeNotifyDebugConfirmResult() {
		call("nativeNotifyDebugConfirmResult");
	}

	@Implementation
	protected static int nativeNotifyExitApp() {
		call("nativeNotifyExitApp");
		return exitAppResult;
	}

	@Implementation
	protected static void nativeNotifySafeAreaInsets(int a, int b, int c, int d, int e, int f) {
		call("nativeNotifySafeAreaInsets", a, b, c, d, e, f);
	}

	@Implementation
	protected static void nativeNotifyPermissionsResult(int a, int b, int c) {
		call("nativeNotifyPermissionsResult", a, b, c);
	}

	@Implementation
	protected static void nativeNotifyExitFinish() {
		call("nativeNotifyExitFinish");
	}
}
