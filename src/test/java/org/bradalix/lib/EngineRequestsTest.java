/*
 * Robolectric tests that send the engine's requests through EvtHelper's static methods and check
 * what the app does in return. Each test calls a request, drains the main looper with idle or
 * idleFor so that posted work runs, and then inspects dialogs, toasts, started intents,
 * system-service shadows and the calls and posts recorded by ShadowEvtHelper. Before every test,
 * GameTestBase resets EvtHelper's static state and launches a fresh EvtActivity. The private
 * helpers below wrap the lookups shared across tests: the latest alert, a button click, a back
 * press, and counts of engine posts and exit dialogs.
 */
package org.bradalix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syzh.jsxw.mi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test runs against the activity, controller and core that GameTestBase sets up before it,
 * so nothing carries over between tests except state the comments below point out.
 */
public class EngineRequestsTest extends GameTestBase {
	/** Another app's image store: the _data column echoes the query. */
	public static class Images extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			if (!uri.getPath().endsWith("none")) c.addRow(new Object[] {"/d" + uri.getPath() + (sel == null ? "" : "?" + sel)});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static AlertDialog alert() {
		// Robolectric keeps only the most recent AlertDialog, so each dialog a test opens replaces
		// the one read before.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		// The idle after the click lets work posted by the button's handler run before the caller
		// asserts.
		alert().getButton(button).performClick();
		idle();
	}

	private void back() {
		// Only the ACTION_UP half of the back key is dispatched, so whatever the activity does on
		// key-up decides the result.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static long posts8() {
		// Counts posts whose fields are exactly [8]; these posts are how a back press forwarded to
		// the engine shows up.
		return ShadowEvtHelper.posted.stream().filter(m -> m.fields.equals(List.of(8))).count();
	}

	private long exitDialogs() {
		// Matches by prefix on the call name exactly as BelvaZoCore records it.
		return countCalls(core.calls, "showExitDailog()");
	}

	@Test
	public void alertAndMessageBox() {
		EvtHelper.showDialog("m1", null);
		idle();
		assertEquals("m1", shadowOf(alert()).getMessage().toString());
		// No title was passed, so the dialog falls back to the TipsText string.
		assertEquals(activity.getString(R.string.TipsText), shadowOf(alert()).getTitle().toString());
		EvtHelper.showMessageBox("m2", "T", true);
		idle();
		assertEquals("T", shadowOf(alert()).getTitle().toString());
		// The positive button's text is 16 sp converted to pixels with scaledDensity; the 0.01
		// tolerance absorbs float rounding.
		assertEquals(16 * activity.getResources().getDisplayMetrics().scaledDensity, alert().getButton(AlertDialog.BUTTON_POSITIVE).getTextSize(), 0.01);
	}

	@Test
	public void editTextDialogAnswersButtonAndClosesOnRequest() {
		EvtHelper.showEditTextDialog(5, "Name", "hint", "abc", 6, 0, 1, 10, 0, 0);
		idle();
		SoftInputDialog d = SoftInputDialog.currentInstance;
		assertTrue(d.isShowing());
		((Button) ReflectionHelpers.getField(d, "confirmButton")).performClick();
		// Confirming reports dialog id 5, the text "abc" and result code 1, reports an IME height
		// of 0, closes the dialog and clears currentInstance.
		assertTrue(called("nativeSetEditTextDialogResult(5, abc, 1)") && called("nativeNotifyImeHeight(0)"));
		assertFalse(d.isShowing());
		assertNull(SoftInputDialog.currentInstance);
		EvtHelper.showEditTextDialog(6, "", "", "", 6, 0, 1, 0, 0, 0);
		idle();
		d = SoftInputDialog.currentInstance;
		// Id 7 does not match the open dialog's id 6, so this close leaves the dialog in place;
		// only the matching id closes it.
		EvtHelper.closeEditTextDialog(7);
		idle();
		assertSame(d, SoftInputDialog.currentInstance);
		EvtHelper.closeEditTextDialog(6);
		idle();
		assertFalse(d.isShowing());
		assertNull(SoftInputDialog.currentInstance);
	}

	@Test
	public void softInputTypeImeActionResultCodeAndKeepOpenBit() {
		EvtHelper.showEditTextDialog(8, "", "", "12", 2, 1, 3, 0, 0, 0);
		idle();
		SoftInputDialog d = SoftInputDialog.currentInstance;
		EditText f = ReflectionHelpers.getField(d, "inputField");
		// With these arguments the field becomes a signed numeric password field whose IME action
		// is Search.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD, f.getInputType());
		assertEquals(EditorInfo.IME_ACTION_SEARCH, f.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		f.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The editor action reports result code 2 for dialog 8 with its text "12", and closes the
		// dialog.
		assertTrue(called("nativeSetEditTextDialogResult(8, 12, 2)"));
		assertFalse(d.isShowing());
		assertNull(SoftInputDialog.currentInstance);
		// The dialog is built directly and set as currentInstance by hand, so the later assertSame
		// can check that the DONE action leaves it registered.
		SoftInputDialog.currentInstance = d = new SoftInputDialog(activity, 9, "", "x", "", 1, 1, 1, 1, 0, -1);
		d.show();
		f = ReflectionHelpers.getField(d, "inputField");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, f.getInputType());
		f.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(called("nativeSetEditTextDialogResult(9, x, 2)"));
		// With these constructor arguments, the DONE action reports code 2 but keeps the dialog
		// open and empties its field.
		assertTrue(d.isShowing());
		assertSame(d, SoftInputDialog.currentInstance);
		assertEquals("", f.getText().toString());
	}

	@Test
	public void toastShowsEngineText() {
		EvtHelper.showToast("hi", true);
		idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// The true flag maps to LENGTH_LONG.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void exitDebugLowVersionAndForceExitRequests() {
		EvtHelper.requestExitApp();
		idle();
		assertEquals(1, exitDialogs());
		EvtHelper.capiShowDebugConfirm();
		idle();
		click(AlertDialog.BUTTON_NEGATIVE);
		// The negative button on the debug confirm still reports back to the engine.
		assertTrue(called("nativeNotifyDebugConfirmResult()"));
		EvtHelper.capiOnApkVersionError();
		idle();
		assertEquals(activity.getString(R.string.LowVersionTips), shadowOf(alert()).getMessage().toString());
		EvtHelper.capiRequestForceExitApp();
		idle();
		// A forced exit both kills the process and finishes the activity.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()) && activity.isFinishing());
	}

	@Test
	public void systemReturnKeyRestartAndRenderEnd() {
		// Runs any main-looper work due within 2.1 s before the first back press.
		idleFor(2100);
		EvtHelper.capiEnableSystemReturnKeyCallback(true);
		back();
		back();
		// With the callback enabled, two presses give only one [8] post: the second press is not
		// forwarded while the first still waits for the engine's answer.
		assertEquals(1, posts8());
		EvtHelper.capiSystemReturnKeyCallbackResult(true);
		idle();
		// A true answer means the engine handled the key, so no exit dialog appears.
		assertEquals(0, exitDialogs());
		back();
		assertEquals(2, posts8());
		EvtHelper.capiSystemReturnKeyCallbackResult(false);
		idle();
		// A false answer falls back to the exit dialog.
		assertEquals(1, exitDialogs());

		EvtHelper.restartApplication();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// A restart kills the process and schedules an RTC alarm.
		assertEquals(AlarmManager.RTC, shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getType());
		EvtHelper.capiOnRenderThreadEnd();
		// Render-thread end reaches System.exit, which ExitTrap turns into a SecurityException
		// thrown out of idle. The exit-finish notice and finish() have already happened by then.
		assertThrows(SecurityException.class, GameTestBase::idle);
		assertTrue(called("nativeNotifyExitFinish()") && activity.isFinishing());
	}

	@Test
	public void backKeyChain() {
		back();
		// The first press only arms the exit; the second press, made soon after, opens the exit
		// dialog.
		assertEquals(0, exitDialogs());
		back();
		assertEquals(1, exitDialogs());
		// Waiting 2.1 s lets that armed state lapse before the next presses.
		idleFor(2100);
		EvtHelper.forceLandscape = true;
		back();
		// While forceLandscape is set, a back press clears the flag and does not count toward
		// exit.
		assertFalse(EvtHelper.forceLandscape);
		// A non-null EvtHelper.dialog also takes the press; the exit count checked below is still
		// 1.
		EvtHelper.dialog = new Dialog(activity);
		back();
		EvtHelper.dialog = null;
		activity.armBackExit();
		back();
		// After armBackExit the press opens no dialog; the press after it opens the second one.
		assertEquals(1, exitDialogs());
		back();
		assertEquals(2, exitDialogs());
	}

	@Test
	public void webPageOpenUrlAndMarket() {
		EvtHelper.showWebPage("http://127.0.0.1/p", 1);
		idle();
		PopupManager p = PopupManager.currentDialog;
		assertTrue(p.isShowing());
		// The URL is loaded after a short delay, so a plain idle is not enough.
		idleFor(30);
		assertEquals("http://127.0.0.1/p", shadowOf((WebView) ReflectionHelpers.getField(p, "webView")).getLastLoadedUrl());
		p.dismiss();
		idle();
		// Dismissing the page posts [20, 1]; the 1 matches the second argument of showWebPage.
		assertEquals(List.of(20, 1), lastPost());
		assertNull(PopupManager.currentDialog);

		EvtHelper.gotoWebPage("http://127.0.0.1/q");
		idle();
		assertEquals(Uri.parse("http://127.0.0.1/q"), shadowOf(activity).getNextStartedActivity().getData());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syzh.jsxw.mi")).setPackage("store");
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		// Registering a resolver for the market intent aimed at package "store" lets
		// gotoAndroidMarket find a target and return true.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
		assertTrue(EvtHelper.gotoAndroidMarket("store", false));
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void progressAndSelectionDialogs() {
		EvtHelper.showProgressDialog("<b>hi</b>", 1, 0.5f);
		// The progress dialog is shown at once, without idling, and becomes EvtHelper.dialog.
		assertTrue(EvtHelper.dialog instanceof WebPageDialog && EvtHelper.dialog.isShowing());
		EvtHelper.dialog.dismiss();
		idle();
		assertEquals(List.of(21, 1), lastPost());
		PageListDialog.PageItem item = new PageListDialog.PageItem();
		item.text = "Two";
		item.id = 42;
		EvtHelper.showSelectionDialog(new PageListDialog.PageItem[] {item}, 0);
		ArrayList<View> rows = new ArrayList<View>();
		EvtHelper.dialog.getWindow().getDecorView().findViewsWithText(rows, "Two", View.FIND_VIEWS_WITH_TEXT);
		rows.get(0).performClick();
		idle();
		int n = ShadowEvtHelper.posted.size();
		// Picking a row first posts [22, 42], where 42 is the item's id, then the [21, 1]
		// dismissal post, and clears EvtHelper.dialog.
		assertEquals(List.of(22, 42), ShadowEvtHelper.posted.get(n - 2).fields);
		assertEquals(List.of(21, 1), lastPost());
		assertNull(EvtHelper.dialog);
	}

	@Test
	public void imagePickerPostsPickedPath() {
		EvtHelper.startSelectFromGallery();
		idle();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		// For a file URI the posted path is the URI's path, without the scheme.
		assertEquals(List.of(7, "/sdcard/a.png"), lastPost());
	}

	private Object picked(int result, String uri) {
		// Calls onActivityResult directly with request code 1800. A null uri gives an intent
		// without data. The value returned is the second field of the last post: the resolved path
		// or null.
		activity.onActivityResult(1800, result, uri == null ? new Intent() : new Intent().setData(Uri.parse(uri)));
		return lastPost().get(1);
	}

	@Test
	public void imagePathPerUriKindAndNullOnCancelOrFailure() {
		Robolectric.setupContentProvider(Images.class, "pics");
		Robolectric.setupContentProvider(Images.class, "media");
		// Registering a document-provider resolver for each authority makes DocumentsContract
		// treat these URIs as document URIs.
		for (String authority : new String[] {"com.android.providers.media.documents", "com.android.providers.downloads.documents"}) {
			ResolveInfo docs = new ResolveInfo();
			docs.providerInfo = new ProviderInfo();
			docs.providerInfo.authority = authority;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), docs);
		}
		assertEquals("/d/x/1", picked(Activity.RESULT_OK, "content://pics/x/1"));
		assertNull(picked(Activity.RESULT_OK, "content://pics/none"));
		// Document id "image:42" becomes a query on /external/images/media with selection
		// "_id=42", as the echoed row shows.
		assertEquals("/d/external/images/media?_id=42", picked(Activity.RESULT_OK, "content://com.android.providers.media.documents/document/image%3A42"));
		// A "raw:" document id already holds the file path, so it is returned without a query.
		assertEquals("/sdcard/Download/a.png", picked(Activity.RESULT_OK, "content://com.android.providers.downloads.documents/document/raw%3A%2Fsdcard%2FDownload%2Fa.png"));
		// An "msf:7" id becomes a query of /external/file/7 with no selection.
		assertEquals("/d/external/file/7", picked(Activity.RESULT_OK, "content://com.android.providers.downloads.documents/document/msf%3A7"));
		assertNull(picked(Activity.RESULT_OK, null));
		// A cancelled pick still posts code 7, but with a null path, even when a URI is present.
		assertEquals(Arrays.asList(7, null), Arrays.asList(7, picked(Activity.RESULT_CANCELED, "file:///sdcard/a.png")));
	}

	@Test
	public void clipboardSetAndGet() throws Exception {
		EvtHelper.setClipboardText("copied");
		// The clipboard write is posted to the main thread, so it appears only after idling.
		idle();
		assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		// The getter runs on a worker thread while this thread keeps draining the main looper, so
		// any work the getter hands to the main thread can run and let it finish.
		FutureTask<String> get = new FutureTask<String>(EvtHelper::getClipboardText);
		new Thread(get).start();
		while (!get.isDone()) {
			idle();
		}
		assertEquals("copied", get.get());
	}

	@Test
	public void orientationSensorStartFeedAndStop() {
		SensorManager sm = activity.getSystemService(SensorManager.class);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		EvtHelper.startOrientationSensor(1);
		idle();
		assertEquals(1, shadowOf(sm).getListeners().size());
		// Only one listener is registered; it is attached to the magnetometer, and the check below
		// shows it also gets the accelerometer's event.
		assertTrue(shadowOf(sm).hasListener(shadowOf(sm).getListeners().get(0), mag));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.8f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, 30, -40}).build());
		// One accelerometer reading and one magnetic reading together produce a single orientation
		// update.
		assertEquals(1, countCalls(ShadowEvtHelper.calls, "nativeSetOrientationSensorValues("));
		EvtHelper.stopOrientationSensor();
		idle();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	// Battery values are remembered across tests (static receiver): these are used nowhere else.
	@Test
	public void batteryOnChangeOnlyAndNetworkState() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 2);
		activity.sendBroadcast(battery);
		// The same broadcast is sent twice, but the native call is counted once: an unchanged
		// reading is not reported again. Level 37 over scale 100 gives 0.37, and plugged stays 2.
		activity.sendBroadcast(battery);
		idle();
		assertEquals(1, countCalls(ShadowEvtHelper.calls, "nativeBatteryPowerChanged2(0.37, 2)"));

		EvtHelper.capiStartNetworkMonitor();
		idle();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// A connected Wi-Fi network is reported as (1, 1).
		assertTrue(called("nativeNetworkStateChanged(1, 1)"));
	}

	@Test
	public void notchMonitorReportsZeroInsetsWithoutCutout() {
		EvtHelper.capiStartNotchScreenMonitor();
		idle();
		// Robolectric's display has no cutout, so all six inset values are 0.
		assertTrue(called("nativeNotifySafeAreaInsets(0, 0, 0, 0, 0, 0)"));
	}

	@Test
	public void permissionRequestExplainedThenAnswered() {
		int id = EvtHelper.requestPermissions(1, 1, 0, "Why", 0);
		idle();
		assertEquals("Why", shadowOf(alert()).getTitle().toString());
		// Mask 1 with a rationale shows the "Why" dialog first; accepting it requests
		// READ_PHONE_STATE under the returned id.
		click(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
		assertEquals(id, r.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, r.requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity.onRequestPermissionsResult(id, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(called("nativeNotifyPermissionsResult(" + id + ", 1, 1)"));
	}

	@Test
	public void permissionBitsWithoutAPermissionAreAnsweredNotGrantedAtOnce() {
		int id = EvtHelper.requestPermissions(8 | 0x20, 0, 0, null, 0);
		idle();
		// Mask 8 | 0x20 = 40 makes no system request and is answered at once with permissionMask
		// and 0 granted.
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
		assertTrue(called("nativeNotifyPermissionsResult(" + id + ", " + EvtHelper.permissionMask + ", 0)"));
	}

	@Test
	public void permissionRequestIdsWrapAfter1000() {
		ReflectionHelpers.setStaticField(EvtHelper.class, "requestCounter", 999);
		// From 999 the counter gives 1000, then wraps to 1 on the next request.
		assertEquals(1000, EvtHelper.requestPermissions(0, 0, 0, null, 0));
		assertEquals(1, EvtHelper.requestPermissions(0, 0, 0, null, 0));
	}

	private int withModes() {
		Display.Mode cur = activity.getDisplay().getMode();
		int w = cur.getPhysicalWidth(), h = cur.getPhysicalHeight();
		// Adds mode 9 at 90 Hz with the current size and mode 10 at 120 Hz one pixel wider, next
		// to the current mode. Returns the current refresh rate truncated to an int.
		ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, cur, ShadowDisplayManager.ModeBuilder.modeBuilder(9).setWidth(w).setHeight(h)
				.setRefreshRate(90).build(), ShadowDisplayManager.ModeBuilder.modeBuilder(10).setWidth(w + 1).setHeight(h).setRefreshRate(120).build());
		return (int) cur.getRefreshRate();
	}

	@Test
	public void refreshRateGetListSetAndRestoreOnResume() {
		int cur = withModes();
		assertEquals(cur, EvtHelper.getNativeDisplayRefreshRate());
		// The 120 Hz mode has a different size, so it is left out of the list.
		assertArrayEquals(new int[] {cur, 90}, EvtHelper.getSupportedNativeDisplayRefreshRates());
		assertTrue(EvtHelper.setNativeDisplayRefreshRate(90));
		idle();
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		assertEquals(9, attrs.preferredDisplayModeId);
		attrs.preferredDisplayModeId = 0;
		activity.getWindow().setAttributes(attrs);
		// The preference is cleared by hand, and the resume puts mode 9 back.
		controller.pause().resume();
		assertEquals(9, activity.getWindow().getAttributes().preferredDisplayModeId);
	}

	@Test
	public void refreshRateMatchesOnlySameSizeModes() {
		assertTrue(EvtHelper.setNativeDisplayRefreshRate(withModes()));
		// 120 Hz exists only at another size and 75 Hz not at all, so both are refused.
		assertFalse(EvtHelper.setNativeDisplayRefreshRate(120));
		assertFalse(EvtHelper.setNativeDisplayRefreshRate(75));
		// No message 53 is left queued on gameView after these calls, including the accepted one.
		assertFalse(activity.gameView.hasMessages(53));
	}
}
