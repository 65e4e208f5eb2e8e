/*
 * Connects the game activity to a native engine. The public static methods wrap Android queries
 * such as storage paths, display modes, audio devices and manifest metadata, and the native
 * methods declared here carry results back. Many calls do no work themselves: they post a numbered
 * message to the activity's ActivityHandler, gameView, so the work runs later on that handler's
 * thread. All shared state is held in static fields. gameActivity is set by onActivityCreate and
 * cleared by onActivityDestroy or the exit methods, so nearly every method needs a live activity.
 * Startup has ordering rules: the platform SDK delegate must be created before it is restored or
 * initialised, and checkSDCardWritable decides which roots initAndroidPaths uses.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syzh.jsxw.mi.R;

import belvazo.adapter.BelvaZoSdkFactory;

import dalvik.system.BaseDexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Every member is static, so its state is process-wide and shared across activity instances. The
 * only coordination between threads comes from the volatile flags; nothing is synchronized.
 */
public class EvtHelper {
	public static LifecycleListener sdkHelper;
	/**
	 * Tri-state cache for isGooglePlay: 2 means not read yet, 1 means the manifest flag was true,
	 * and 0 means it was false or could not be read.
	 */
	public static int googlePlayState = 2;
	public static volatile boolean activated = true;
	public static volatile boolean cutoutCheckEnabled = true;

	/**
	 * Stays -1 unless queryVulkanLevels finds the level feature. vulkanVersion stays 0 in the same
	 * way.
	 */
	private static int vulkanLevel = -1;
	private static int vulkanVersion;

	public static volatile boolean forceLandscape;
	public static volatile int headsetDetection;
	public static volatile boolean cutoutDisabled;

	public static volatile boolean systemReturnKeyEnabled;

	public static volatile boolean returnKeyCallbackPending;
	public static boolean sdCardLookupEnabled = true;

	/**
	 * Set once by initPlatformSdkInner and never cleared, so the delegate's initActivity and the
	 * replayed callbacks run at most once per process.
	 */
	private static volatile boolean platformInitDone;
	private static volatile boolean platformSdkFinal;

	/**
	 * When true, getInnerSDCardPath returns /sdcard at once. checkSDCardWritable sets it when the
	 * /sdcard alias reaches the same storage, or when nothing was writable.
	 */
	private static boolean useDefaultSdCard;
	public static volatile boolean uiThreadAffinitySet;
	public static volatile boolean uiInitPending;
	public static volatile boolean noUpdate;
	/**
	 * Captured in onActivityCreate, with readings under 10 Hz replaced by 60.
	 * getSupportedNativeDisplayRefreshRates returns it below API 24.
	 */
	private static float screenRefreshRate;
	public static volatile boolean sdCardWritable;
	public static volatile boolean gameStarted;
	public static Bundle savedBundle;

	/**
	 * Newline-separated list built by initAndroidPaths and read back through getAndroidPaths.
	 */
	private static String androidPaths;
	private static PlatformSDKDelegate platformSdk;
	private static EvtActivity gameActivity;
	public static Activity activity;
	public static Dialog dialog;
	/**
	 * Lookup table indexed by a 4-bit nibble in appendHexByte.
	 */
	protected static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static int permissionMask = 0;
	/**
	 * Source of requestPermissions ids, which stay in 1..1000.
	 */
	private static int requestCounter = 0;

	/**
	 * The render surface size from updateRenderWindowSize, used to scale physical-pixel insets
	 * into render pixels. While it is 0, every scaled inset also comes out as 0.
	 */
	private static int renderWidth = 0;
	private static int renderHeight = 0;

	/**
	 * Physical screen size, fetched on the first updateSafeAreaInsets call and reused for every
	 * later rotation.
	 */
	private static Point screenRealSize = null;
	/**
	 * Largest of the four cutout safe insets, written by hasNotch on API 28 and later. It stays 0
	 * if hasNotch was never called or found no cutout.
	 */
	private static int notchInset = 0;
	/**
	 * The last rotation flag handled. updateSafeAreaInsets skips all work while the flag is
	 * unchanged.
	 */
	private static int lastOrientation = -1;
	// 屏幕缺口
	public static int[] cutoutRects = null;
	public static int safeAreaLeft = 0;

	private static int defaultPermissionMode = 2;
	/**
	 * -1 means no mode has been chosen, and restorePreferredDisplayMode then does nothing.
	 */
	private static int preferredDisplayMode = -1;

	public static native void nativeBatteryPowerChanged(float power);

	public static native void nativeBatteryPowerChanged2(float power, int state);

	public static native void nativeBeginPostMsg();

	public static native void nativeNetworkStateChanged(int state, int type);

	public static native void nativeEndPostMsg();

	private static native void nativeNotifyActivityUIInited();

	public static native void nativeNotifyDeviceUUID(String uuid);

	private static native void nativeNotifyFmodState(int state);

	public static native void nativeNotifyInitedAndroidPaths();

	public static native void nativePostMsgData(byte[] data);

	public static native void nativePostMsgFloat(float value);

	public static native void nativePostMsgInt(int value);

	public static native void nativePostMsgInt64(long value);

	public static native void nativePostMsgShort(short value);

	public static native void nativePostMsgString(String value);

	private static native void nativeSetEditTextDialogResult(int id, byte[] text, int result);

	public static native void nativeSetOrientationSensorValues(float a, float b, float c);


	public static native void nativeNotifyImeHeight(int height);

	public static native void nativeSetUIThreadAffinityMask();

	public static native Bitmap nativePrintScreenToBitmap(int type);

	public static native void nativeNotifyDebugConfirmResult();

	public static native int  nativeNotifyExitApp();

	public static native void nativeNotifySafeAreaInsets(int a, int b, int c, int d, int e, int f);

	public static native void nativeNotifyPermissionsResult(int a, int b, int c);

	public static native void nativeNotifyExitFinish();

	/**
	 * Needs a live gameActivity. An ActivityNotFoundException from startActivity is not caught
	 * here.
	 */
	public static void openUrl(String url){
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);
		gameActivity.startActivity(intent);
	}
	/**
	 * Masking before the shift avoids sign extension. For example, byte -85 (0xAB) gives (0xAB &
	 * 0xF0) >>> 4 = 10 and 0xAB & 0x0F = 11, so "ab" is appended.
	 */
	private static void appendHexByte(byte value, StringBuffer buffer) {
		char high = hexDigits[(value & 240) >>> 4];
		char low = hexDigits[value & 15];
		buffer.append(high);
		buffer.append(low);
	}

	/**
	 * Emits two lowercase hex characters for each byte from offset to offset+length-1. The buffer
	 * is presized to exactly that length.
	 */
	private static String toHex(byte[] bytes, int offset, int length) {
		StringBuffer buffer = new StringBuffer(length * 2);
		int end = length + offset;
		for (int i = offset; i < end; i++) {
			appendHexByte(bytes[i], buffer);
		}
		return buffer.toString();
	}

	private static String bytesToHex(byte[] bytes) {
		return EvtHelper.toHex(bytes, 0, bytes.length);
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. The empty string comes back only when MD5 is unavailable; a null text throws.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			Log.i("xgame-log", e.toString());
			return "";
		}
	}

	/**
	 * Afterwards getPlatformSdk returns null and earlyInitPlatformSdk would build a new delegate.
	 * platformInitDone stays set, so initPlatformSdkInner will not initialise that new delegate.
	 */
	public static void clearPlatformSdk() {
		EvtHelper.platformSdk = null;
	}

	public static String createRandomUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Creates the directory and any missing parents. mkdirs' own result is ignored, so true only
	 * means that no exception was thrown.
	 */
	public static boolean createDirectory(String path) {
		try {
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			return true;
		} catch(Exception e) {
			Log.i("xgame-log", "EvtHelper.createDirectory Exception : " + e.toString());
		}
		return false;
	}

	/**
	 * Only one dialog may be open at a time. While the static dialog field is set, the request is
	 * dropped and no state message is posted.
	 */
	public static void showProgressDialog(String message, int hideNavBar, float brightness) {
		if (EvtHelper.dialog != null) {
			return;
		}

		WebPageDialog dialog = null;
		final WebPageDialog pdialog;

		try {
			dialog = new WebPageDialog(gameActivity, message, hideNavBar, brightness);
			try {
				dialog.show();
				dialog.sizeWindow();
				pdialog = dialog;
				// Web view setup is deferred by 30 ms, until after show and sizeWindow have run.
				// new Handler() binds to the calling thread's Looper, so the caller's thread must
				// have one.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pdialog.initWebView();
					}
				}, 30);
			} catch (Exception | Error e) {
				Log.e("xgame-log", e.toString());
			}
		} catch (Exception | Error e) {
			Log.e("xgame-log", e.toString());
		}

		// If construction or show failed, the dialog is null or not created, and a false state
		// message is posted instead.
		if (dialog != null && dialog.created) {
			return;
		}
		WebPageDialog.postStateMsg(false);
	}

	/**
	 * Same flow as showProgressDialog, but with no deferred page load. list must be a
	 * PageListDialog.PageItem[]; otherwise the cast throws and the failure path posts a false
	 * state message.
	 */
	public static void showSelectionDialog(Object list, int flags) {
		if (EvtHelper.dialog == null) {
			PageListDialog dialog = null;
			try {
				dialog = new PageListDialog(gameActivity, ((PageListDialog.PageItem[]) list), flags);

				try {
					dialog.show();
					dialog.sizeWindow();
				} catch (Exception | Error e) {
					Log.e("xgame-log", e.toString());
				}
			} catch (Exception | Error e) {
				Log.e("xgame-log", e.toString());
			}

			if (dialog != null && dialog.created) {
				return;
			}
			WebPageDialog.postStateMsg(false);
		}
	}

	public static void showAlert(String message, String title, boolean largeText) {
		// Builds a non-cancelable alert whose title falls back to the TipsText resource when null.
		// Its single button just dismisses it.
		AlertDialog dialog = new AlertDialog.Builder(EvtHelper.gameActivity).setTitle(title != null ? title : gameActivity.getApplicationContext().getResources().getString(R.string.TipsText)).setMessage(message).setCancelable(false).setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		}).create();
		dialog.show();
		// Sizes are changed after show because getButton only returns buttons once the dialog is
		// shown. The title and message views are reached through private AlertDialog fields by
		// reflection; a missing field only prints a stack trace.
		if(largeText) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16f);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16f);

			try {
				Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
				mAlert.setAccessible(true);
				Object mAlertController = mAlert.get(dialog);
				Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
				mTitleView.setAccessible(true);
				TextView mTitleTextView = (TextView)mTitleView.get(mAlertController);
				mTitleTextView.setTextSize(16);
				Field mMessageView = mAlertController.getClass().getDeclaredField("mMessageView");
				mMessageView.setAccessible(true);
				TextView mMessageTextView = (TextView)mMessageView.get(mAlertController);
				mMessageTextView.setTextSize(14);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False for null, empty or missing paths, and for paths that name a regular file.
	 */
	public static boolean isDirectoryPath(String path) {
		boolean ret = false;
		if(path != null && path.length() != 0) {
			try {
				File file = new File(path);
				ret = file.exists() && file.isDirectory();
			} catch(Exception e) {
				Log.e("xgame-log", e.toString());
			}
		}
		return ret;
	}

	/**
	 * False for null, empty or missing paths, and for paths that name a directory.
	 */
	public static boolean isFilePath(String path) {
		boolean ret = false;
		if(path != null && path.length() != 0) {
			try {
				File file = new File(path);
				ret = file.exists() && file.isFile();
			} catch(Exception e) {
				Log.e("xgame-log",e.toString());
			}
		}
		return ret;
	}

	/**
	 * Uses mkdir, unlike createDirectory, so only the last path component is created. If a parent
	 * is missing, nothing is created and no error is reported.
	 */
	public static void makeDirectory(String path) {
		try{
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch(Exception e) {
			Log.e("xgame-log", e.toString());
		}
	}

	/**
	 * Asks the media scanner to index this single file. Failures, including a null gameActivity,
	 * are only logged.
	 */
	public static void scanMedia(String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(path)));
			gameActivity.sendBroadcast(intent);
		} catch(Exception e) {
			Log.e("xgame-log", e.toString());
		}
	}

	/**
	 * Records that the platform SDK finished initialising, whatever result is passed.
	 * capiIsInitPSDKFinal reports this flag.
	 */
	public static void onInitPlatformSdkFinal(boolean result){
		Log.i("xgame-log", "onInitPlatformSDKFinal");
		EvtHelper.platformSdkFinal = true;
	}

	/**
	 * Forms a handshake with onUiThreadAffinitySet. Each method sets its own flag and notifies
	 * only if the other has already run, so the UI-ready notice goes out once both have happened,
	 * in either order.
	 */
	public static void onActivityUiReady() {
		EvtHelper.uiInitPending = true;
		if(EvtHelper.uiThreadAffinitySet) {
			EvtHelper.nativeNotifyActivityUIInited();
		}
	}


	public static void onUiThreadAffinitySet() {
		EvtHelper.uiThreadAffinitySet = true;
		// The affinity mask is set natively before the pending UI-ready check, so the native side
		// receives the mask before the UI notice.
		EvtHelper.nativeSetUIThreadAffinityMask();
		if(EvtHelper.uiInitPending) {
			EvtHelper.nativeNotifyActivityUIInited();
		}
	}

	/**
	 * Hands the saved state to the delegate made by earlyInitPlatformSdk. Without that earlier
	 * call, this only logs an error.
	 */
	public static void preInitPlatformSdk(EvtActivity activity, Bundle bundle) {
		Log.d("xgame-log", "preInitPlatformSDK");
		if(EvtHelper.platformSdk != null) {
			EvtHelper.platformSdk.restoreActivity(activity, bundle);
		}
		else {
			Log.e("xgame-log", "preInitPlatformSDK error sPlatformSDK is null!");
		}
	}

	/**
	 * Must run before any method that touches gameActivity. It also runs queryVulkanLevels, which
	 * needs the activity's PackageManager.
	 */
	public static void onActivityCreate(EvtActivity activity, Bundle bundle) {
		EvtHelper.gameActivity = activity;
		float refreshRate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
		EvtHelper.screenRefreshRate = refreshRate < 10.0f ? 60.0f : refreshRate;
		EvtHelper.queryVulkanLevels();
		EvtHelper.savedBundle = bundle;
	}

	public static void initPlatformSdk(EvtActivity activity, Bundle bundle) {
		EvtHelper.initPlatformSdkInner(activity, bundle);
	}

	/**
	 * Requires earlyInitPlatformSdk to have created the delegate. In stateFlags, bit 1 triggers
	 * onStart and bit 2 triggers onResume, in that order, so flags 3 calls both. The field is
	 * zeroed before the replay.
	 */
	public static void initPlatformSdkInner(EvtActivity activity, Bundle bundle) {
		Log.d("xgame-log", "initPlatformSDKInner");
		if(EvtHelper.platformSdk == null) {
			Log.e("xgame-log", "EvtHelper.initPlatformSDKInner 出错，sPlatformSDK未创建！");
			return;
		}

		if(!EvtHelper.platformInitDone) {
			EvtHelper.platformInitDone = true;
			EvtHelper.platformSdk.initActivity(activity, bundle);
			// replay the lifecycle callbacks the activity received before the SDK was ready
			int flags = activity.stateFlags;
			activity.stateFlags = 0;
			if((flags & 1) != 0) {
				EvtHelper.platformSdk.onStart();
			}
			if((flags & 2) != 0) {
				EvtHelper.platformSdk.onResume();
			}
		}
	}

	public static void just_throw_null_pointer_exception_by_intention() {
		// Throwing null raises a NullPointerException at this point.
		throw null;
	}

	/**
	 * Registers the battery receiver and builds the lifecycle listener that onActivityDestroy
	 * later releases.
	 */
	public static void initSdkHelper() {
		gameActivity.registerBatteryReceiver();
		EvtHelper.sdkHelper = new LifecycleListener(gameActivity);
	}

	/**
	 * Passes the text as UTF-8 bytes. If that encoding is unavailable, nothing reaches the native
	 * side; a null text throws NullPointerException.
	 */
	public static void setEditTextDialogResult(int id, String text, int result) {
		try {
			EvtHelper.nativeSetEditTextDialogResult(id, text.getBytes("UTF8"), result);
		} catch (UnsupportedEncodingException unused) {}
	}

	/**
	 * Reapplies the last mode id given to setPreferredDisplayMode. Nothing happens while that id
	 * is -1.
	 */
	public static void restorePreferredDisplayMode() {
		int modeId = EvtHelper.preferredDisplayMode;
		if(modeId != -1) {
			EvtHelper.setPreferredDisplayMode(modeId);
		}
	}

	/**
	 * The id is stored before the API check, so it is kept even where the window attribute cannot
	 * be set.
	 */
	public static void setPreferredDisplayMode(int modeId) {
		EvtHelper.preferredDisplayMode = modeId;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Window window = gameActivity.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.preferredDisplayModeId = modeId;
			window.setAttributes(attributes);
		}
	}

	/**
	 * Afterwards gameActivity is null, so most methods here throw NullPointerException until
	 * onActivityCreate runs again.
	 */
	public static void onActivityDestroy() {
		LifecycleListener helper = EvtHelper.sdkHelper;
		if(helper != null) {
			helper.release();
		}
		EvtHelper.gameActivity = null;
		EvtHelper.savedBundle = null;
	}

	public static void updateRenderWindowSize(int width, int height) {
		EvtHelper.renderWidth = width;
		EvtHelper.renderHeight = height;
		Log.i("xgame-log", "---->updateRenderWindowSize (" + EvtHelper.renderWidth + "," + EvtHelper.renderHeight + ")");
	}

	/**
	 * Runs only after onUiThreadAffinitySet, and only when the rotation flag has changed since the
	 * last call. On API 28 and later, the first cutout rectangle supplies the top and bottom in
	 * physical pixels, which are then scaled to render pixels.
	 */
	public static void updateSafeAreaInsets() {
		if(!EvtHelper.uiThreadAffinitySet) {
			return;
		}

		int orientation = gameActivity.getDisplayRotationFlag();
		if(EvtHelper.lastOrientation == orientation) {
			return;
		}
		EvtHelper.lastOrientation = orientation;

		if(EvtHelper.screenRealSize == null) {
			EvtHelper.screenRealSize = new Point();
			DisplayUtil.getRealScreenSize(gameActivity, EvtHelper.screenRealSize);
		}

		Log.i("xgame-log", "EvtHelper.updateSafeAreaInsets: getRequestedOrientation = " + orientation + "; ScreenRealSize(" + screenRealSize.x + "," + screenRealSize.y + "); RenderWindowSize(" + renderWidth + "," + renderHeight + ")");

		int top = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			int inset = EvtHelper.notchInset;
			WindowInsets insets = gameActivity.getWindow().getDecorView().getRootWindowInsets();
			int bottom = 0;
			if(insets != null) {
				try {
					DisplayCutout displayCutout = insets.getDisplayCutout();
					if(displayCutout != null) {
						List<Rect> rects = displayCutout.getBoundingRects();
						if(rects != null && rects.size() > 0) {
							for(int i = 0; i < rects.size(); i++) {
								Rect cutout = rects.get(i);
								if(cutout != null) {
									Log.i("xgame-log", "---->Android9 Cutout Rect[" + i + "]: Left:" + cutout.left + " Right:" + cutout.right + " Top:" + cutout.top + " Bottom:" + cutout.bottom);
								}
							}
							Rect first = rects.get(0);
							top = first.top;
							bottom = first.bottom;
						}
					}
				} catch(Exception e) {
					Log.e("xgame-log", "updateSafeAreaInsets Exception" + e.toString());
					bottom = 0;
				}
			}

			// no cutout rectangle: center a band of twice the inset
			if(top == bottom) {
				// Example: notchInset 80 on a screen 1080 tall gives band 160, top (1080-160)/2 =
				// 460 and bottom 160 + 460 = 620.
				int band = inset * 2;
				int height = screenRealSize.y;
				top = (height - band) / 2;
				bottom = band + (height - band) / 2;
			}

			// Integer scaling to render pixels. Inset 80 on a screen 2340 wide, rendered 1170
			// wide, gives 80*1170/2340 = 40; at render height 540, the 460 and 620 above become
			// 230 and 310.
			int left = inset * renderWidth / screenRealSize.x;
			int scaledTop = top * renderHeight / screenRealSize.y;
			int scaledBottom = bottom * renderHeight / screenRealSize.y;
			EvtHelper.safeAreaLeft = left;
			// Rotation flag 0 puts the left inset in the first argument; any other flag puts it in
			// the third. The last two arguments carry the scaled band.
			if(orientation == 0) {
				EvtHelper.nativeNotifySafeAreaInsets(left, 0, 0, 0, scaledTop, scaledBottom);
			} else {
				EvtHelper.nativeNotifySafeAreaInsets(0, 0, left, 0, scaledTop, scaledBottom);
			}
		} else {
			// Before API 28, the notch size comes from the per-system helper chosen by
			// SystemUtil.detectSystem. It is cached once non-null; unknown systems leave it null,
			// so the lookup repeats on the next rotation.
			if(EvtHelper.cutoutRects == null) {
				Context context = gameActivity.getApplicationContext();
				switch(SystemUtil.detectSystem()) {
					case SystemUtil.SYS_EMUI:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeEmui(context);
						break;
					case SystemUtil.SYS_MIUI:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeMiui(context);
						break;
					case SystemUtil.SYS_COLOROS:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeColorOs(context);
						break;
					case SystemUtil.SYS_FUNTOUCHOS:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeFuntouchOs(context);
						break;
					case SystemUtil.SYS_FREEME:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeFreeme(context);
						break;
					case SystemUtil.SYS_LENOVO:
						EvtHelper.cutoutRects = DisplayCutoutUtil.getNotchSizeLenovo(context);
						break;
					default:
						break;
				}
			}

			int[] notchSize = EvtHelper.cutoutRects;
			int left;
			if(notchSize != null) {
				// notchSize[0] is scaled by height and notchSize[1] by width. {200, 80} on a
				// 2340x1080 screen rendered at 1170x540 gives top 100 and left 40.
				top = notchSize[0] * renderHeight / screenRealSize.y;
				left = notchSize[1] * renderWidth / screenRealSize.x;
			} else {
				left = 0;
			}
			EvtHelper.safeAreaLeft = left;
			if(orientation == 0) {
				// A band of height top is centered in the render height. With top 100 and render
				// height 540, it runs from 220 to 320.
				EvtHelper.nativeNotifySafeAreaInsets(left, 0, 0, 0, (renderHeight - top) / 2, (renderHeight - top) / 2 + top);
			} else {
				EvtHelper.nativeNotifySafeAreaInsets(0, 0, left, 0, (renderHeight - top) / 2, (renderHeight - top) / 2 + top);
			}
		}
	}


	/**
	 * Besides answering, on API 28 and later it stores the largest safe inset in notchInset, which
	 * updateSafeAreaInsets later uses. Either disabling flag makes the answer false without any
	 * probing.
	 */
	public static boolean hasNotch() {
		if (!EvtHelper.cutoutCheckEnabled) return false;
		if (EvtHelper.cutoutDisabled) return false;

		Point screenRealSize = new Point();
		DisplayUtil.getRealScreenSize(gameActivity, screenRealSize);

		int detectSystemResult = SystemUtil.detectSystem();
		// On this system type, a render width narrower than the physical width is treated as no
		// notch.
		if(detectSystemResult==SystemUtil.SYS_FUNTOUCHOS && EvtHelper.renderWidth < screenRealSize.x) return false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				WindowInsets insets = EvtHelper.gameActivity.getWindow().getDecorView().getRootWindowInsets();
				if (insets == null) return false;

				DisplayCutout displayCutout = insets.getDisplayCutout();
				if (displayCutout == null) return false;

				// 获取刘海屏信息
				List<Rect> rects = displayCutout.getBoundingRects();
				if (rects == null || rects.size() <= 0) return false;

				// 遍历所有的屏幕缺口部分, 输出日志信息
				for (int i = 0; i < rects.size(); i++) {
					Rect cutout = rects.get(i);
					if (cutout == null) continue;

					Log.i("xgame-log","---->Android9 Cutout Rect[" + i + "]: Left:" + cutout.left + " Right:" + cutout.right + " Top:" + cutout.top + " Bottom:" + cutout.bottom);
				}

				int safeInsetLeft = displayCutout.getSafeInsetLeft();
				int safeInsetRight = displayCutout.getSafeInsetRight();
				int safeInsetTop = displayCutout.getSafeInsetTop();
				int safeInsetBottom = displayCutout.getSafeInsetBottom();
				Log.i("xgame-log", "---->Android9 安全区域" + " Left:" + safeInsetLeft + " Right:" + safeInsetRight + " Top:" + safeInsetTop + " Bottom:" + safeInsetBottom);

				// Example: safe insets left 0, right 0, top 80 and bottom 0 give notchInset 80.
				int maxInset = Math.max(safeInsetLeft, safeInsetRight);
				maxInset = Math.max(maxInset, safeInsetTop);
				maxInset = Math.max(maxInset, safeInsetBottom);
				notchInset = maxInset;

				return true;
			} catch (Exception e) {
				Log.e("xgame-log","isHasNotchInScreen Exception" + e.toString());
			}
			return false;
		}

		// before Android 9 the notch is queried through ROM specific APIs
		Context context = EvtHelper.gameActivity.getApplicationContext();
		switch(SystemUtil.detectSystem()) {
			case SystemUtil.SYS_EMUI:
				return DisplayCutoutUtil.hasNotchEmui(context);
			case SystemUtil.SYS_MIUI:
				return DisplayCutoutUtil.hasNotchMiui(context);
			case SystemUtil.SYS_COLOROS:
				return DisplayCutoutUtil.hasNotchColorOs(context);
			case SystemUtil.SYS_FUNTOUCHOS:
				// Only a width-to-height ratio of at least 2 goes on to probing. 2160/1080 = 2.0
				// passes, while 1920/1080 ≈ 1.78 returns false.
				if ((float) screenRealSize.x / screenRealSize.y < 2) return false;
				return DisplayCutoutUtil.hasNotchFuntouchOs(context);
			case SystemUtil.SYS_FREEME:
				return DisplayCutoutUtil.hasNotchFreeme(context, EvtHelper.renderWidth);
			case SystemUtil.SYS_LENOVO:
				return DisplayCutoutUtil.hasNotchLenovo(context, EvtHelper.renderWidth);
			default:
				return false;
		}
	}


	/**
	 * Reads each value from FeatureInfo.toString() as the text after "v=" up to the next space, so
	 * text containing "v=1 " yields 1. A value that is not a plain integer throws
	 * NumberFormatException, which is not caught here.
	 */
	private static void queryVulkanLevels() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			PackageManager pm = EvtHelper.gameActivity.getPackageManager();
			FeatureInfo[] list = pm.getSystemAvailableFeatures();
			for(FeatureInfo feature : list) {
				if(feature.name != null) {
					if(feature.name.equals("android.hardware.vulkan.level")) {
						String text1 = feature.toString();
						int pos = text1.indexOf("v=");
						if (pos >= 0) {
							text1 = text1.substring(pos + 2);
							pos = text1.indexOf(" ");
							if (pos >= 0) {
								EvtHelper.vulkanLevel = Integer.parseInt(text1.substring(0, pos));
								Log.d("xgame-log", "Vulkan level: " + EvtHelper.vulkanLevel);
							}
						}
					} else if(feature.name.equals("android.hardware.vulkan.version")) {
						String text2 = feature.toString();
						int pos_ = text2.indexOf("v=");
						if (pos_ >= 0) {
							text2 = text2.substring(pos_ + 2);
							pos_ = text2.indexOf(" ");
							if (pos_ >= 0) {
								vulkanVersion = Integer.parseInt(text2.substring(0, pos_));
								// Logs the packed version as bits 22-31, 12-21 and 0-11. For
								// example, 4198400 is 1<<22 plus 1<<12 and prints as 1.1.0.
								Log.d("xgame-log", "Vulkan version: " + (vulkanVersion >> 22 & 0x3FF) + "." + (vulkanVersion >> 12 & 0x3FF) + "." + (vulkanVersion & 0xFFF));
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Below API 23, for a path under /storage/emulated/0/, writes a test file and returns the
	 * /sdcard form when that file shows through it. In every other case the argument object itself
	 * is returned, which initAndroidPaths relies on when comparing by reference.
	 */
	private static String resolveWritablePath(String path) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && path.indexOf("/storage/emulated/0/") == 0) {
			// The random suffix falls in 1..1000, which lowers the chance of clashing with an
			// existing file.
			int rand = (int)(1000.0 * Math.random()) + 1;
			String testName = "/test" + rand + ".dat";
			try {
				File testFile = new File(path + testName);
				if(!testFile.exists()) {
					testFile.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(testFile);
				outStream.write("hello".getBytes());
				outStream.close();
				try {
					// prefer the /sdcard alias when it points to the same storage
					String sdcardPath = "/sdcard/" + path.substring("/storage/emulated/0/".length());
					if(new File(sdcardPath + testName).exists()) {
						testFile.delete();
						return sdcardPath;
					}
				}
				catch (Exception e) {
					Log.e("xgame-log", e.toString());
				}
				testFile.delete();
			} catch (Exception e) {
				Log.e("xgame-log", e.toString());
			}
		}

		return path;
	}

	/**
	 * Resolves the label through labelRes. If the label is a literal string rather than a
	 * resource, labelRes is 0, the lookup throws and the empty string is returned.
	 */
	public static String getAppLabel() {
		try {
			Context context = gameActivity.getApplicationContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			return context.getResources().getString(appInfo.labelRes);
		}
		catch (Exception e) {
			Log.e("xgame-log", e.toString());
		}

		return "";
	}

	// collects the newline separated path list handed to the native side
	public static void initAndroidPaths() {
		// The launching component must resolve: if it does not, the process exits. A missing
		// metadata bundle makes the lib_name lookup throw.
		ActivityInfo activityInfo;
		Context context = EvtHelper.gameActivity.getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		try {
			ComponentName componentName = EvtHelper.gameActivity.getIntent().getComponent();
			activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("xgame-log", "--->InitAndroidPaths getActivityInfo exctption " + e.toString());
			System.exit(0);
			activityInfo = null;
		}

		Bundle m_meta_bb = activityInfo.metaData;
		String libname = m_meta_bb.getString("android.app.lib_name");
		String m_dir = gameActivity.getResources().getString(R.string.DocumentDir);
		String packName = null;
		int customApkFlag = 1;
		String m_path = null;
		String m_cache = null;

		// With a writable SD card and a DocumentDir resource that is non-empty and not "false",
		// that resource is used as is, with /cache under it. Otherwise, with external storage
		// mounted, the app's external files and cache dirs are used, rebuilt under the external SD
		// path when the system returns null. Failing both, the internal cache and files dirs are
		// used.
		try {
			m_path = context.getFilesDir().getAbsolutePath();

			if (sdCardWritable && m_dir.length() != 0 && 0 != m_dir.compareToIgnoreCase("false")) {
				m_cache = m_dir + "/cache";
			} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File externalDir = context.getExternalFilesDir(null);
				if (externalDir != null) {
					m_dir = externalDir.getAbsolutePath();
				} else {
					packName = EvtHelper.getPackageName();
					if (packName != null && packName.length() > 1) {
						//创建文件路径
						m_dir = EvtHelper.getExternalSDCardPath() + "/Android/data/" + packName + "/files";
						EvtHelper.createDirectory(m_dir);
					} else {
						Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
						System.exit(0);
					}
				}

				externalDir = context.getExternalCacheDir();
				if (externalDir != null) {
					m_cache = externalDir.getAbsolutePath();
				} else {
					if (packName == null) {
						packName = EvtHelper.getPackageName();
					}

					if (packName != null && packName.length() > 1) {
						//创建缓存路径
						m_cache = EvtHelper.getExternalSDCardPath() + "/Android/data/" + packName + "/cache";
						EvtHelper.createDirectory(m_cache);
					} else {
						Log.e("xgame-log", "--->InitAndroidPaths getPath exctption no packName");
						System.exit(0);
						m_cache = null;
					}
				}

				// If resolveWritablePath switched to the /sdcard alias, the cache path is
				// rewritten the same way so both share one prefix.
				String resolvedDir = resolveWritablePath(m_dir);
				// The != compares references; resolveWritablePath returns the very same object
				// when nothing changed.
				if (resolvedDir != m_dir && m_cache.indexOf("/storage/emulated/0/") == 0) {
					m_cache = "/sdcard/" + m_cache.substring("/storage/emulated/0/".length());
				}
				m_dir = resolvedDir;
			} else {
				m_cache = context.getCacheDir().getAbsolutePath();
				m_dir = m_path;
			}

		} catch (Exception e) {
			Log.e("xgame-log", "--->InitAndroidPaths getPath exctption" + e.toString());
			System.exit(0);
		}

		String customApk = gameActivity.getResources().getString(R.string.CustomAPK);
		// Line order: data dir, APK entry, lib name, document dir, cache dir, files dir, app
		// label, then an optional split entry.
		String paths = activityInfo.applicationInfo.dataDir + "\n";
		String splitApk = null;
		// For store builds, a split_install_time_pack.apk next to the base APK is used when
		// present.
		if(EvtHelper.isGooglePlay()) {
			int slashPos = activityInfo.applicationInfo.sourceDir.lastIndexOf('/');
			if(slashPos != -1) {
				String splitPath = activityInfo.applicationInfo.sourceDir.substring(0, slashPos) + "/split_install_time_pack.apk";
				if(EvtHelper.isFilePath(splitPath)) {
					splitApk = splitPath;
				}
				else {
					Log.e("xgame-log", "APK 不存在 " + splitPath);
				}
			}
		}

		// In debug mode, a CustomAPK resource containing '/' replaces the base APK entry as
		// "path|1". If a split was also found, the custom entry moves to the end instead.
		// Otherwise the base APK is listed and customApkFlag becomes 0.
		if(EvtHelper.isDebugMode() != 0) {
			if(customApk.length() != 0 && customApk.indexOf('/') != -1) {
				if(splitApk == null) {
					paths += customApk + "|" + customApkFlag + '\n';
				}
				else {
					paths += activityInfo.applicationInfo.sourceDir + '\n';
				}
			}
			else {
				paths += activityInfo.applicationInfo.sourceDir + '\n';
				customApkFlag = 0;
			}
		}
		else {
			paths += activityInfo.applicationInfo.sourceDir + '\n';
			customApkFlag = 0;
		}

		paths += libname + '\n';
		paths += m_dir + '\n';
		paths += m_cache + '\n';
		paths += m_path + '\n';
		paths += EvtHelper.getAppLabel() + '\n';
		// Example: a debug store build with both a custom APK and a split lists the base APK
		// second and ends with "customApk|1". A release build with a split ends with the split
		// path.
		if(splitApk != null) {
			if(customApkFlag == 0) {
				paths += splitApk + '\n';
			}
			else {
				paths += customApk + "|" + customApkFlag + '\n';
			}
		}

		// The field is assigned before the notice, so anything prompted by the notice already
		// finds it filled.
		EvtHelper.androidPaths = paths;
		EvtHelper.nativeNotifyInitedAndroidPaths();
	}

	/**
	 * State 0 is passed through; any other state is reported as 2.
	 */
	public static void onFmodState(int state, int extra) {
		if (state == 0) {
			EvtHelper.nativeNotifyFmodState(0);
		}
		else {
			EvtHelper.nativeNotifyFmodState(2);
		}
	}

	public static void showTipDialog(String str, int flags){
        // Unlike showProgressDialog, an open popup is dismissed and replaced. The page loads 30 ms
        // after show on a Handler bound to the calling thread's Looper. postDismissMessage(false)
        // signals a creation that failed.
        if (PopupManager.currentDialog != null) {
			PopupManager.currentDialog.dismiss();
            PopupManager.currentDialog = null;
        }

        PopupManager dialog = null;
		try {
			dialog = new PopupManager(gameActivity, str, flags);
			try {
				dialog.show();
				dialog.hookDismiss();
				final PopupManager pdialog = dialog;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pdialog.loadPage();
					}
				}, 30);
			}
			catch (Exception | Error e) {
				Log.e("xgame-log", e.toString());
			}
		} catch (Exception | Error e) {
			Log.e("xgame-log", e.toString());
		}

		if (dialog == null || !dialog.created) {
			PopupManager.postDismissMessage(false);
		}
	}

	// 显示Toast
	public static void showToast2(String str, boolean flag){
		// Shows the toast directly on the caller's thread, which must have a Looper, unlike
		// showToast, which posts message 46.
		Toast.makeText(gameActivity.getApplicationContext(), str, (flag ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
	}

	/**
	 * Creates the delegate only the first time. Later calls keep it and do not attach it to a
	 * newer activity.
	 */
	public static void earlyInitPlatformSdk(EvtActivity activity) {
		Log.d("xgame-log", "earlyInitPlatformSDK");
		if(EvtHelper.platformSdk == null) {
			EvtHelper.platformSdk = BelvaZoSdkFactory.create();
			EvtHelper.platformSdk.attachActivity(activity);
		}
	}

	// 退出app
	public static void exitApp() {
		// Finishes both held activities, clearing each reference, then calls System.exit(0). A
		// failing finish is only logged, so the exit still happens.
		Log.d("xgame-log", "EvtHelper.exitApp enter");
		try {
			if(EvtHelper.gameActivity != null) {
				EvtHelper.gameActivity.finish();
				EvtHelper.gameActivity = null;
			}
		} catch(Exception | Error e) {
			Log.e("xgame-log", e.toString());
		}

		Log.d("xgame-log", "EvtHelper.exitApp2");
		try {
			if(EvtHelper.activity != null) {
				EvtHelper.activity.finish();
				EvtHelper.activity = null;
			}
		} catch(Exception | Error e2) {
			Log.e("xgame-log", e2.toString());
		}

		Log.d("xgame-log", "EvtHelper.exitApp3");
		Log.d("xgame-log", "EvtHelper.exitApp leave");
		System.exit(0);
	}


	/**
	 * Same teardown as exitApp, but ends by killing its own process instead of calling
	 * System.exit.
	 */
	public static void forceExitApp() {
		Log.d("xgame-log", "EvtHelper.forceExitApp");
		try {
			if(EvtHelper.gameActivity != null) {
				EvtHelper.gameActivity.finish();
				EvtHelper.gameActivity = null;
			}
		} catch(Exception e) {
			Log.e("xgame-log", e.toString());
		} catch(Error e) {
			Log.e("xgame-log", e.toString());
		}

		try {
			if(EvtHelper.activity != null) {
				EvtHelper.activity.finish();
				EvtHelper.activity = null;
			}
		} catch(Exception e) {
			Log.e("xgame-log", e.toString());
		} catch(Error e) {
			Log.e("xgame-log", e.toString());
		}

		Process.killProcess(Process.myPid());
	}

	/**
	 * Null before earlyInitPlatformSdk or after clearPlatformSdk, so callers must check.
	 */
	public static PlatformSDKDelegate getPlatformSdk() {
		if(EvtHelper.platformSdk == null) {
			Log.d("xgame-log", "getPSDK sPlatformSDK == null!!");
		}
		return EvtHelper.platformSdk;
	}

	/**
	 * Returns 1 for wired headphones or a wired headset, 2 for Bluetooth A2DP or SCO, and 0
	 * otherwise, skipping a type equal to currentType. The first qualifying device in array order
	 * wins. With currentType 1 and both wired and Bluetooth present, the result is 2; with only
	 * wired present, it is 0.
	 */
	public static int getAudioDeviceType(Context context, int currentType) {
		AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			AudioDeviceInfo[] outputDevices = audioMgr.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			if(outputDevices != null) {
				for(int index=0; index<outputDevices.length; index++) {
					AudioDeviceInfo outputDevice = outputDevices[index];
					if((outputDevice.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES || outputDevice.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET) && currentType!=1) {
						return 1;
					}

					if(outputDevice.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || outputDevice.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
						if(currentType != 2) {
							return 2;
						}
					}
				}
			}
		}
		else {
			// Below API 23 only the global wired and Bluetooth flags exist, and they are checked
			// in the same order.
			if(currentType != 1 && audioMgr.isWiredHeadsetOn()) {
				return 1;
			}

			if(audioMgr.isBluetoothA2dpOn() || audioMgr.isBluetoothScoOn()) {
				if(currentType != 2) {
					return 2;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns "true" or "false" as text, or null when the metadata bundle is missing or
	 * unreadable. A missing key reads as "false".
	 */
	public static String getMetaBoolean(String key){
		try {
			String packageName = EvtHelper.gameActivity.getPackageName();
			PackageManager manager = EvtHelper.gameActivity.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			boolean result = meta.getBoolean(key);
			return Boolean.toString(result);
		} catch (PackageManager.NameNotFoundException e){
			Log.e("xgame-log", e.toString());
		} catch (Exception e){
			Log.e("xgame-log", e.toString());
		} catch (Error e){
			Log.e("xgame-log", e.toString());
		}

		return null;
	}

	/**
	 * Null when either the key or the whole bundle is missing.
	 */
	public static String getMetaString(String key){
		try {
			String packageName = EvtHelper.gameActivity.getPackageName();
			PackageManager manager = EvtHelper.gameActivity.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta.getString(key);
		} catch (PackageManager.NameNotFoundException e){
			Log.e("xgame-log", e.toString());
		} catch (Exception e){
			Log.e("xgame-log", e.toString());
		} catch (Error e){
			Log.e("xgame-log", e.toString());
		}

		return null;
	}

	/**
	 * Reaches StorageManager.getVolumeList and StorageVolume through reflection. Volumes whose
	 * path contains usbdisk or usbotg are skipped. The first remaining volume whose removable flag
	 * matches is returned; null when none matches or reflection fails.
	 */
	private static String getStoragePath(boolean removable) {
		StorageManager sm = (StorageManager)EvtHelper.gameActivity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);

		try {
			Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeListMethod = sm.getClass().getMethod("getVolumeList");
			Method getPath = volumeClass.getMethod("getPath");
			Method isRemovable = volumeClass.getMethod("isRemovable");


			Object list = getVolumeListMethod.invoke(sm);
			int count = Array.getLength(list);
			int idx = 0;
			while(idx < count) {
				Object volume = Array.get(list, idx);
				String path = (String)getPath.invoke(volume);
				if(path.indexOf("usbdisk") != -1 || path.indexOf("usbotg") != -1) {
					++idx;
					continue;
				}
				boolean volumeRemovable = (Boolean)isRemovable.invoke(volume);
				Log.d("xgame-log", "storage: " + path + " isremovale " + volumeRemovable);
				if(removable == volumeRemovable) {
					return path;
				}
				++idx;
			}
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * While lookup is enabled, tries the SECONDARY_STORAGE variable below API 23, then the first
	 * removable volume. If neither is an existing directory, or checkSDCardWritable disabled
	 * lookup, the internal path is used.
	 */
	public static String getExternalSDCardPath() {
		if (EvtHelper.sdCardLookupEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				try {
					String secondaryStorage = System.getenv("SECONDARY_STORAGE");
					if (EvtHelper.isDirectoryPath(secondaryStorage)) {
						EvtHelper.sdCardLookupEnabled = true;
						return secondaryStorage;
					}
				}
				catch (Exception e) {
					Log.e("xgame-log", e.toString());
				}
			}

			String storagePath = getStoragePath(true);
			if (isDirectoryPath(storagePath)) {
				EvtHelper.sdCardLookupEnabled = true;
				return storagePath;
			}
		}
		return getInnerSDCardPath();
	}	

	public static String getGalleryPath() {
		try {
			return EvtHelper.getExternalSDCardPath() + File.separator + Environment.DIRECTORY_DCIM;
		}
		catch (Exception e) {
			Log.e("xgame-log", e.toString());
			return "";
		}
	}

	/**
	 * Returns the empty string when the telephony call throws, for example without permission, or
	 * returns null.
	 */
	public static String getIMEI() {
		Context context = gameActivity.getApplicationContext();
		String contextDeviceID = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			contextDeviceID = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.e("xgame-log",e.toString());
		}

		return contextDeviceID == null ? "" : contextDeviceID;
	}
	// 获取内部SD卡
	public static String getInnerSDCardPath() {
			// Returns /sdcard when checkSDCardWritable chose it. Otherwise tries the legacy
			// external storage dir below API 23, then the first non-removable volume, with /sdcard
			// as the last fallback.
			if(EvtHelper.useDefaultSdCard) {
				return "/sdcard";
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				try {
					File dir = Environment.getExternalStorageDirectory();
					String absDirPath = dir.getAbsolutePath();
					if (isDirectoryPath(absDirPath)) {
						return absDirPath;
					}
				}
				catch (Exception e) {
					Log.e("xgame-log", e.toString());
				}
			}
			String innerSDPath = getStoragePath(false);
			if (isDirectoryPath(innerSDPath)) {
				return innerSDPath;
			}
			return "/sdcard";
	}

	/**
	 * Strips the colons from the address. Any exception yields a fixed twelve-character fallback.
	 */
	public static String getMac() {
		Context context = gameActivity.getApplicationContext();
		try {
			return MacAddressProvider.getMacAddress(context).replace(":", "");
		} catch (Exception e) {
			return "020000000000";
		}
	}

	/**
	 * Unlike getMetaString, any metadata type is accepted and converted with toString. Null when
	 * the key is absent.
	 */
	public static String getMetaData(String key){
		try {
			String packageName = EvtHelper.gameActivity.getPackageName();
			PackageManager manager = EvtHelper.gameActivity.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta.get(key);
			if(value != null){
				return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e){
			Log.e("xgame-log", e.toString());
		} catch (Exception e){
			Log.e("xgame-log", e.toString());
		}catch (Error e){
			Log.e("xgame-log", e.toString());
		}

		return null;
	}

	// 获取设备刷新频率
	public static int getNativeDisplayRefreshRate() {
		// The current mode's rate is truncated to an int, so 59.94 becomes 59. Below API 24 it is
		// a fixed 60.
		int refreshRate = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Display display = gameActivity.getWindowManager().getDefaultDisplay();
			Display.Mode mode = display.getMode();
			refreshRate = (int)mode.getRefreshRate();
		} else {
			refreshRate = 60;
		}

		return refreshRate;
	}

	/**
	 * Counts entries in /sys/devices/system/cpu named cpu followed only by digits. cpu0 to cpu7
	 * gives 8, while cpufreq and cpuidle are rejected at their first letter, and a bare "cpu" also
	 * passes. If listing fails, listFiles returns null, the NullPointerException is caught and 0
	 * is returned.
	 */
	public static int getNumberOfCPUCores() {
		int cores = 0;
		try {
			class CpuFilter implements FileFilter
			{
				@Override
				public boolean accept(File pathname) {
					String s = pathname.getName();
					if (s.startsWith("cpu")) {
						int i = 3;
						for (; i < s.length(); ++i) {
							if (s.charAt(i) < '0'
							|| s.charAt(i) > '9') {
								return false;
							}
						}
						return true;
					}
					return false;
				}
			}

			File dir = new File("/sys/devices/system/cpu/");
			cores = dir.listFiles(new CpuFilter()).length;

		}
		catch (SecurityException exc) {
			Log.i("xgame-log", exc.toString());
		}
		catch (NullPointerException exc2) {
			Log.i("xgame-log", exc2.toString());
		}
		catch (Error error) {
			Log.i("xgame-log", error.toString());
		}

		return cores;
	}

	/**
	 * Null on failure. initAndroidPaths exits the process when its fallback branches get null
	 * here.
	 */
	public static String getPackageName() {
		try {
			Context context = EvtHelper.gameActivity.getApplicationContext();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.packageName;
		}
		catch (Exception e) {
			Log.i("xgame-log","EvtHelper.getPackageName Exception : " + e.toString());
		}

		return null;
	}

	/**
	 * Collects the rates of modes with the current physical resolution, truncated to int, so 59.94
	 * and 60 become 59 and 60 and duplicates are kept. An empty result becomes {60}.
	 */
	public static int[] getSupportedNativeDisplayRefreshRates() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Display display = gameActivity.getWindowManager().getDefaultDisplay();
			Display.Mode defMode = display.getMode();
			Display.Mode[] supportedModes = display.getSupportedModes();

			ArrayList<Integer> list = new ArrayList<Integer>();
			for(int i=0; i<supportedModes.length; i++) {
				if(supportedModes[i].getPhysicalHeight() == defMode.getPhysicalHeight() && supportedModes[i].getPhysicalWidth() == defMode.getPhysicalWidth()) {
					list.add((int)supportedModes[i].getRefreshRate());
				}
			}

			if(list.size() == 0) {
				list.add(60);
			}

			int[] refreshRates = new int[list.size()];
			for(int i=0; i<list.size(); i++) {
				refreshRates[i] = list.get(i);
			}

			return refreshRates;
		}

		return new int[]{(int)EvtHelper.screenRefreshRate};
	}

	/**
	 * The market URI names this app's own package, while packageName picks which store app handles
	 * it. With tryWebVersion, the web page is tried when no such app resolves. False if nothing
	 * could be started.
	 */
	public static boolean gotoAndroidMarket(String packageName, boolean tryWebVersion) {
		try {
			Uri uri = Uri.parse("market://details?id=" + EvtHelper.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(intent.resolveActivity(gameActivity.getPackageManager()) != null) {
				gameActivity.startActivity(intent);
				return true;
			}

			if(tryWebVersion) {
				uri = Uri.parse("https://play.google.com/store/apps/details?id=" + EvtHelper.getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(intent.resolveActivity(gameActivity.getPackageManager()) != null) {
					gameActivity.startActivity(intent);
					return true;
				}
			}
		}
		catch (Exception e) {
			Log.e("xgame-log", "gotoGooglePlay Exctption:" + e.toString());
		}

		return false;
	}

	public static void gotoWebPage(String url) {
		// Posts code 39 with the URL. Like the other message posts below, the work runs later on
		// the handler's thread, and this method returns at once.
		Message message = gameActivity.gameView.obtainMessage(39, url);
		gameActivity.gameView.sendMessage(message);
	}

	public static void hideBottomUIMenu() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(12);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	/**
	 * Only HTTPS connections are used; a plain http URL returns null without sending a request.
	 * Connect and read timeouts are 10 s each. The body is returned only for status 200; any other
	 * status, or any caught exception, gives null.
	 */
	public static byte[] httpsRequest(String url, boolean useSSL) {
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");

			if (connection instanceof HttpsURLConnection) {
				// With useSSL, the context from SslContextFactory replaces the socket factory, and
				// the default hostname verifier is set. A null context leaves the connection
				// unchanged.
				if (useSSL) {
					SSLContext sslContext = SslContextFactory.createSslContext(gameActivity.getApplication());
					if (sslContext != null) {
						SSLSocketFactory ssf = sslContext.getSocketFactory();
						HttpsURLConnection sconnection = (HttpsURLConnection)connection;
						sconnection.setSSLSocketFactory(ssf);
						sconnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
					}
				}

				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream iStream = connection.getInputStream();
					ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					while (true) {
						int count = iStream.read(buf);
						if (-1 == count) {
							break;
						}

						bOutStream.write(buf, 0, count);
					}

					iStream.close();
					return bOutStream.toByteArray();
				}

				connection.disconnect();
			}
		}
		catch (KeyStoreException e) {
			Log.e("xgame-log", e.toString());
		}
		catch (ProtocolException e2) {
			Log.e("xgame-log", e2.toString());
		}
		catch (NoSuchAlgorithmException e3) {
			Log.e("xgame-log", e3.toString());
		}
		catch (KeyManagementException e4) {
			Log.e("xgame-log", e4.toString());
		}
		catch (CertificateException e5) {
			Log.e("xgame-log", e5.toString());
		}
		catch (MalformedURLException e6) {
			Log.e("xgame-log", e6.toString());
		}
		catch (UnrecoverableKeyException e7) {
			Log.e("xgame-log", e7.toString());
		}
		catch (IOException e8) {
			Log.e("xgame-log", e8.toString());
		}

		return null;
	}

	public static boolean isAudioBluetoothOn() {
		AudioManager audio = (AudioManager)gameActivity.getSystemService(Context.AUDIO_SERVICE);
		return audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn();
	}

	/**
	 * Reads the XGAME_IS_GOOGLE_PLAY metadata only on the first call and caches it in
	 * googlePlayState. Unreadable metadata is cached as false.
	 */
	public static boolean isGooglePlay() {
		boolean ret = false;
		if(EvtHelper.googlePlayState == 2) {
			String value = getMetaBoolean("XGAME_IS_GOOGLE_PLAY");
			if(value != null && value.equalsIgnoreCase("true")) {
				EvtHelper.googlePlayState = 1;
			}
			else {
				EvtHelper.googlePlayState = 0;
			}

			if (EvtHelper.googlePlayState == 1) {
				ret = true;
			}

			return ret;
		}
		else {
			if (EvtHelper.googlePlayState == 1) {
				ret = true;
			}
		}

		return ret;
	}

	public static void notifyGalleryUpdate(String path) {
		Message message = gameActivity.gameView.obtainMessage(42, path);
		gameActivity.gameView.sendMessage(message);
	}

	/**
	 * Makes up to two attempts, each writing a test file into a com.example.xgame folder under the
	 * chosen root. A failed attempt disables lookup and forces /sdcard, so the second attempt
	 * tests /sdcard. Success sets sdCardWritable and returns at once.
	 */
	public static void checkSDCardWritable() {
		EvtHelper.sdCardWritable = false;
		for(int attempt = 0; attempt < 2; attempt++) {
			String sdRootPath;
			// With external storage mounted, the external SD path is tried, which itself may fall
			// back to the internal one.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sdRootPath = EvtHelper.getExternalSDCardPath();
			}
			else {
				sdRootPath = EvtHelper.getInnerSDCardPath();
			}

			if(sdRootPath != null) {
				String dirPath = sdRootPath + "/com.example.xgame/";
				EvtHelper.makeDirectory(dirPath);
				int rand = (int)(1000.0 * Math.random()) + 1;
				String fileName = "test" + rand + ".dat";
				String filePath = dirPath + fileName;
				try {
					Log.d("xgame-log", "sdpath=" + filePath);
					File testFile = new File(filePath);
					if(!(testFile.exists())) {
						testFile.createNewFile();
					}
					FileOutputStream outStream = new FileOutputStream(testFile);
					outStream.write("hello".getBytes());
					outStream.close();
					// Below API 23, if the file also appears under /sdcard, both paths reach the
					// same storage, so later lookups go straight to /sdcard.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						try {
							if(new File("/sdcard/com.example.xgame/" + fileName).exists()) {
								EvtHelper.useDefaultSdCard = true;
								EvtHelper.sdCardLookupEnabled = false;
							}
						}
						catch (Exception e) {
							Log.e("xgame-log", e.toString());
						}
					}
					testFile.delete();
					EvtHelper.sdCardWritable = true;
					return;
				}
				catch (Exception pathEx) {
					Log.e("xgame-log", pathEx.toString());
				}
			}

			// sdcard不可写
			EvtHelper.sdCardLookupEnabled = false;
			EvtHelper.useDefaultSdCard = true;
		}
	}

	public static void onGainedFocus() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(13);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void requestExitApp() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(3);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	/**
	 * Ids cycle through 1..1000. With the counter at 999, this call returns 1000 and resets the
	 * counter, so the next call returns 1. The masks and title travel in the message bundle.
	 */
	public static int requestPermissions(int permissions, int showDlgMask, int necessaryMask, String title, int extra) {
		int requestId = EvtHelper.requestCounter + 1;
		EvtHelper.requestCounter = requestId;
		if(requestId >= 1000) {
			EvtHelper.requestCounter = 0;
		}

		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(7, requestId, permissions);
		Bundle bundle = new Bundle();
		bundle.putBoolean("enableResetApp", true);
		bundle.putInt("showDlgMask", showDlgMask);
		bundle.putInt("necessaryMask", necessaryMask);
		bundle.putString("title", title);
		msg.setData(bundle);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
		return requestId;
	}

	public static void restartApplication() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(30);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void setClipboardText(String text) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(36, text);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	/**
	 * true only posts message 52; false clears gameStarted here without posting anything.
	 */
	public static void setGameStarted(boolean started) {
		Log.i("xgame-log", "--->setGameStarted " + started);
		if(started) {
			Message msg = EvtHelper.gameActivity.gameView.obtainMessage(52);
			EvtHelper.gameActivity.gameView.sendMessage(msg);
		}
		else {
			EvtHelper.gameStarted = false;
		}
	}

	public static void setHeadsetDetectionSupport(int support) {
		EvtHelper.headsetDetection = support;
	}

	/**
	 * Looks for a mode with the current resolution whose truncated rate equals the request. If
	 * that mode differs from the current one, its id is posted as message 53; true is returned
	 * even when it is already active. Below API 24, only 60 is accepted.
	 */
	public static boolean setNativeDisplayRefreshRate(int refreshRate) {
		boolean ret = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			WindowManager mgr =  gameActivity.getWindowManager();
			// From API 30 the display comes from the activity instead of the deprecated
			// WindowManager call.
			Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? gameActivity.getDisplay() : mgr.getDefaultDisplay();
			Display.Mode defMode = display.getMode();
			int defId = defMode.getModeId();
			Display.Mode[] supportedModes = display.getSupportedModes();

			for(int i=0; i<supportedModes.length; i++) {
				if(supportedModes[i].getPhysicalHeight() == defMode.getPhysicalHeight() && supportedModes[i].getPhysicalWidth() == defMode.getPhysicalWidth() && ((int)supportedModes[i].getRefreshRate()) == refreshRate) {
					int id = supportedModes[i].getModeId();
					if(defId != id) {
						Message msg = EvtHelper.gameActivity.gameView.obtainMessage(53, id, 0);
						gameActivity.gameView.sendMessage(msg);
						Log.d("xgame-log", "setNativeDisplayRefreshRate mode: " + id + " refreshRate: " + refreshRate);
					}
					return true;
				}
			}

			ret = false;
		}
		else {
			if (refreshRate != 60) {
				ret = false;
			}
		}

		return ret;
	}

	public static void showDialog(String message, String title) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(1, new ActivityHandler.DialogData(message, title));
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void showEditTextDialog(int id, String title, String message, String text, int inputMode, int inputFlag, int returnType, int maxLength, int width, int height) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(2, new ActivityHandler.EditTextDialogData(id, title, message, text, inputMode, inputFlag, returnType, maxLength, width, height));
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void showMessageBox(String message, String title, boolean largeText) {
		// largeText travels as arg1 (1 or 0). The title is put in a bundle only when it is
		// non-empty.
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(47, (largeText ? 1 : 0), 0, message);
		if(title != null && title.length() != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			msg.setData(bundle);
		}

		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void showToast(String text, boolean longDuration) {
		// longDuration travels as arg1: 1 for a long toast, 0 for a short one.
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(46, (longDuration ? 1 : 0), 0, text);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}
	// 显示web网页
	public static void showWebPage(String path, int notScale) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(43, notScale, 0, path);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void startOrientationSensor(int rate) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(48, rate, 0);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void startSelectFromGallery() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(50);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void stopOrientationSensor() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(49);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void testCrash() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(41);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void testPrintScreenToBitmap() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(32);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void wxSharePicture(Bitmap bitmap, int scene) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(44, scene, 0, bitmap);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}


	public static EvtActivity getActivity() {
		return EvtHelper.gameActivity;
	}

	public static ActivityHandler getActivityHandler() {
		return EvtHelper.gameActivity.gameView;
	}

	/**
	 * Returns the same object as getActivityHandler, typed as a plain Handler.
	 */
	public static Handler getHandler() {
		return EvtHelper.gameActivity.gameView;
	}


	public static Bundle getSavedBundle() {
		return EvtHelper.savedBundle;
	}

	public static void forwardToActivity(int type, int code, int arg1, int arg2, String text, boolean flag) {
		// Calls straight into the activity on the caller's thread, unlike the message-posting
		// methods.
		EvtHelper.gameActivity.onNativeEvent(type, code, arg1, arg2, text, flag);
	}

	public static void ignoreBitmap(Bitmap bitmap, int type) {
		gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_hide_tip_text_padding);
	}

	/**
	 * Returns the app info flags with FLAG_DEBUGGABLE cleared when the boolean resource is true.
	 * Any failure gives 0.
	 */
	public static int capiGetAppInfoFlags() {
		int i = 0;
		try {
			i = EvtHelper.gameActivity.getApplicationContext().getApplicationInfo().flags;
			if(gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.fastscroll_default_thickness)) {
				i &= ~ApplicationInfo.FLAG_DEBUGGABLE;
			}
		} catch(Exception e) {
			i = 0;
		}

		return i;
	}

	/**
	 * Returns the unmasked flags; a failure leaves 0.
	 */
	public static int capiGetAppInfoFlags2() {
		int i = 0;
		try {
			i = EvtHelper.gameActivity.getApplicationContext().getApplicationInfo().flags;
		} catch(Exception e) {
		}

		return i;
	}

	/**
	 * A failed activity lookup is rethrown as an unchecked RuntimeException rather than returning
	 * a default value.
	 */
	public static String capiGetAppDir() {
		ActivityInfo activityInfo;
		try {
			activityInfo = gameActivity.getPackageManager().getActivityInfo(gameActivity.getIntent().getComponent(), PackageManager.GET_META_DATA);
		} catch(PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Error getting activity info", e);
		}
		return activityInfo.applicationInfo.dataDir;
	}

	public static String capiGetNativeLibraryDir() {
		// For store builds, the directory comes from the class loader's path for the lib_name
		// library, default main, cut at its last slash. Otherwise nativeLibraryDir is returned
		// with one trailing slash removed, so "/a/lib/" becomes "/a/lib".
		if(EvtHelper.isGooglePlay()) {
			String libName = "main";
			try {
				ActivityInfo activityInfo = gameActivity.getPackageManager().getActivityInfo(gameActivity.getIntent().getComponent(), PackageManager.GET_META_DATA);
				Bundle metaData = activityInfo.metaData;
				if(metaData != null) {
					String name = metaData.getString("android.app.lib_name");
					if(name != null) {
						libName = name;
					}
					activityInfo.metaData.getString("android.app.func_name");
				}
			} catch(PackageManager.NameNotFoundException e) {
				throw new RuntimeException("Error getting activity info", e);
			}

			// with split APKs the library lives next to the path the class loader resolves
			String libPath = ((BaseDexClassLoader)gameActivity.getClassLoader()).findLibrary(libName);
			if(libPath != null) {
				int slashPos = libPath.lastIndexOf('/');
				if(slashPos >= 0) {
					return libPath.substring(0, slashPos);
				}
			}
		}

		String nativeLibraryDir = gameActivity.getApplicationInfo().nativeLibraryDir;
		return nativeLibraryDir.length() != 0 && nativeLibraryDir.charAt(nativeLibraryDir.length() - 1) == '/'
				? nativeLibraryDir.substring(0, nativeLibraryDir.length() - 1) : nativeLibraryDir;
	}

	static int capiGetNecessaryPermissionMask() {
		// A bit is set where a level equals 3: IMEI gives 1, SD card gives 6, and two resource
		// integers give 0x20 and 8. IMEI level 2 and SD level 3, with the others 0, give 6.
		int mask = capiIsEnableReqIMEI() == 3 ? 1 : 0;
		if(capiIsNeedWriteSDCard() == 3) {
			mask |= 6;
		}
		if(gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.Mdialog) == 3) {
			mask |= 0x20;
		}
		return gameActivity.getResources().getInteger(com.sq.data.R.integer.cancel_button_image_alpha) == 3 ? mask | 8 : mask;
	}

	static int capiGetReqPermissionMask() {
		// Sets the same bits wherever a level is non-zero. The levels from the example above give
		// 7.
		int mask = capiIsEnableReqIMEI() != 0 ? 1 : 0;
		if(capiIsNeedWriteSDCard() != 0) {
			mask |= 6;
		}
		if(gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.Mdialog) != 0) {
			mask |= 0x20;
		}
		return gameActivity.getResources().getInteger(com.sq.data.R.integer.cancel_button_image_alpha) != 0 ? mask | 8 : mask;
	}

	static int capiGetShowDlgPermissionMask() {
		// Sets the same bits wherever a level is at least 2. The same example also gives 7.
		int mask = capiIsEnableReqIMEI() >= 2 ? 1 : 0;
		if(capiIsNeedWriteSDCard() >= 2) {
			mask |= 6;
		}
		if(gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.Mdialog) >= 2) {
			mask |= 0x20;
		}
		return gameActivity.getResources().getInteger(com.sq.data.R.integer.cancel_button_image_alpha) >= 2 ? mask | 8 : mask;
	}

	public static String getAndroidPaths() {
		return EvtHelper.androidPaths;
	}

	public static int getAudioPlugTypeS() {
		// Passing -1 matches no type, so the first wired or Bluetooth output found is reported.
		return EvtHelper.getAudioDeviceType(EvtHelper.gameActivity.getApplicationContext(), -1);
	}

	public static String capiGetBugServerAddr() {
		return gameActivity.getResources().getString(R.string.BugServerAddr);
	}

	public static int capiGetBugServerPort() {
		return gameActivity.getResources().getInteger(com.sq.data.R.integer.status_bar_notification_info_maxnum);
	}

	public static String capiGetConfigIni() {
		return EvtHelper.getMetaString("XGAME_CONFIG_INI");
	}

	public static String getCustomizedROMVersion() {
		// Returns the empty string instead of null when SystemUtil finds no ROM version.
		String s = SystemUtil.getRomVersion();
		if(s != null) {
			return s;
		}

		return "";
	}

	public static String getDefaultLanguage() {
		return Locale.getDefault().toString();
	}

	public static String getDefaultLanguageCategory() {
		return Locale.getDefault().getLanguage();
	}

	public static String capiGetEmulatorName() {
		return EmulatorNameProvider.getEmulatorName(EvtHelper.gameActivity.getApplicationContext());
	}

	public static int capiGetEnableVulkanLevel() {
		return gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.Layout_Text);
	}

	public static int getPermissionMask() {
		return EvtHelper.permissionMask;
	}

	public static String getSDCardSize(int type) {
		return "0,0";
	}

	public static float getScreenRefreshRate() {
		return EvtHelper.screenRefreshRate;
	}

	public static String getTestDevID() {
		return EvtHelper.gameActivity.getResources().getString(R.string.TestDevID);
	}

	public static int capiGetVulkanHardwareLevel() {
		return EvtHelper.vulkanLevel;
	}

	public static int capiGetVulkanVersion() {
		return EvtHelper.vulkanVersion;
	}

	public static int capiIsActivate() {
		return EvtHelper.activated ? 1 : 0;
	}

	public static boolean capiIsCloudGame() {
		return EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_hide_tip_tmp_height);
	}

	public static int capiIsEarlyLoginSDK() {
		int ret = 0;
		if(EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.activity_37kefu_wdith)) {
			ret = 1;
		}
		return ret;
	}

	public static int capiIsEmulator() {
		// Starts at 1 and becomes 0 only when three conditions hold. No Build field may match the
		// listed patterns. A dialer must resolve for a tel: intent. When an IMEI is present, the
		// network operator name must also not be "android".
		int result = 1;
		String imei = EvtHelper.getIMEI();
		Intent intent = new Intent();
		intent.setData(Uri.parse("tel:123456"));
		intent.setAction(Intent.ACTION_DIAL);
		Context context = EvtHelper.gameActivity.getApplicationContext();
		String serial = "";
		// Reading Build.SERIAL is guarded, so it stays the empty string if the read fails.
		try {
			serial = Build.SERIAL;
		} catch (Error e){
			Log.i("xgame-log", e.toString());
		} catch (Exception e){
			Log.i("xgame-log", e.toString());
		}

		boolean canResolveIntent = imei.length() == 0 || intent.resolveActivity(context.getApplicationContext().getPackageManager()) != null;
		Log.i("xgame-log", "imei:" + imei);
		Log.i("xgame-log", "canResolveIntent:" + canResolveIntent);
		String fingerprint = Build.FINGERPRINT;
		Log.i("xgame-log", "Build.FINGERPRINT:" + fingerprint);
		String model = Build.MODEL;
		Log.i("xgame-log", "Build.MODEL:" + model);
		Log.i("xgame-log", "Build.SERIAL:" + serial);
		String manufacturer = Build.MANUFACTURER;
		Log.i("xgame-log", "Build.MANUFACTURER:" + manufacturer);
		String brand = Build.BRAND;
		Log.i("xgame-log", "Build.BRAND:" + brand);
		String product = Build.PRODUCT;
		Log.i("xgame-log", "Build.PRODUCT:" + product);
		String device = Build.DEVICE;
		Log.i("xgame-log", "Build.DEVICE:" + device);
		Log.i("xgame-log", "Build.FINGERPRINT:" + fingerprint);

		if(!fingerprint.startsWith("generic") && !fingerprint.toLowerCase().contains("vbox") && !fingerprint.toLowerCase().contains("test-keys") && !model.contains("google_sdk") && !model.contains("Emulator") && !model.equals("MuMu") && !model.contains("Android SDK built for x86") && !serial.equalsIgnoreCase("android") && !manufacturer.contains("Genymotion") && (!brand.startsWith("generic") || !device.startsWith("generic")) && !product.equals("google_sdk") && (imei.length() == 0 || !((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android"))) {
			if(canResolveIntent) {
				result = 0;
			}
		}

		return result;
	}

	public static int capiIsEnableCopyDbgSo() {
		boolean ret = gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.common_title_icon_left_padding);
		return ret ? 1 : 0;
	}

	public static int capiIsEnableDebugVulkan() {
		if(EvtHelper.isDebugMode() == 0) {
			return 0;
		}
		return gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.fastscroll_margin) ? 1 : 0;
	}

	public static int capiIsEnableGM() {
		boolean ret = gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_hide_tip_black_height);
		return ret ? 1 : 0;
	}

	public static int capiIsEnableProfiler() {
		int ret = 0;
		if(EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_hide_tip_padding_bot)) {
			ret = 1;
		}
		return ret;
	}

	public static int capiIsEnableReqIMEI() {
		// Reads the level from one of two integer resources, depending on whether the API level is
		// 29 or higher. The permission mask builders compare it with 0, 2 and 3.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? EvtHelper.gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.FullScreenDialogStyle) 
				: EvtHelper.gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.Dialog);
	}

	public static int capiIsForceOpenGLES20() {
		int ret = 0;
		if(EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_new_msg_window_arrow_width)) {
			ret = 1;
		}
		return ret;
	}

	public static boolean capiIsInitPSDKFinal() {
		return EvtHelper.platformSdkFinal;
	}

	public static int capiIsLoadMemMgrDLL() {
		boolean ret = gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_hide_tip_view_height);
		return ret ? 1 : 0;
	}

	public static int capiIsNeedWriteSDCard() {
		// Returns 3 in debug mode when the boolean resource is set, or when DocumentDir contains
		// %sdcard. Otherwise the level comes from an integer resource.
		int result;
		if(EvtHelper.isDebugMode() != 0 && EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.common_title_icon_left_padding)) {
				result = 3;
		} else {
			String path = EvtHelper.gameActivity.getResources().getString(R.string.DocumentDir);
			if(path != null && path.indexOf("%sdcard") != -1) {
				result = 3;
			}
			else {
				result = EvtHelper.gameActivity.getResources().getInteger(com.sy.szjcz.mi.R.style.MioNoticeChcekBox);
			}
		}

		return result;
	}

	public static int capiIsNoUpdate() {
		int ret = 0;
		if(EvtHelper.gameActivity.getResources().getBoolean(com.sy.szjcz.mi.R.dimen.float_new_msg_window_arrow_height)) {
			ret = 1;
		}
		return ret;
	}

	public static void capiLoadLibrary(String path) {
		// Every kind of load failure is logged and swallowed, so callers cannot tell success from
		// failure.
		try {
			System.load(path);
			Log.i("xgame-log", "capiLoadLibrary:" + path + " ok.");
		} catch (UnsatisfiedLinkError e) {
			Log.e("xgame-log", "libxgame.so not loaded: " + e.getMessage());
			Log.d("xgame-log", "capiLoadLibrary exception:" + e.toString());
		} catch (Exception e) {
			Log.e("xgame-log", "capiLoadLibrary exception:" + e.toString());
		} catch (Error e) {
			Log.e("xgame-log", "capiLoadLibrary error:" + e.toString());
		}
	}

	public static void capiOnApkVersionError() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(14);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiEnableSystemReturnKeyCallback(boolean enable) {
		Log.i("xgame-log", "capiEnableSystemReturnKeyCallback " + enable);
		EvtHelper.systemReturnKeyEnabled = enable;
	}

	public static void capiSystemReturnKeyCallbackResult(boolean handled) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(59, (handled ? 1 : 0), 0);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}


	public static void capiOnRenderThreadEnd() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(4);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiRegisterNativeComplete() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(35);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiReqInitAndroidPaths() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(40);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiRequestForceExitApp() {
		Log.d("xgame-log", "EvtHelper.capiRequestForceExitApp");
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(34);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiRequestInitDeviceUUID(int type) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(33, type, 0);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiRequestInitPlatformaSDK() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(16);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiRequestInitUninitFMod(int state, int extra) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(6, state, extra);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiShowDebugConfirm() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(11);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiStartNetworkMonitor() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(31);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void capiStartNotchScreenMonitor() {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(8);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static void closeEditTextDialog(int id) {
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(9, id, 0);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
	}

	public static String getAndroidBuildProp(String propertyName) {
		// Maps a dotted name to a Build field by reflection: "version.release" becomes class
		// android.os.Build$VERSION, field RELEASE, and "model" reads Build.MODEL. Non-String
		// fields such as VERSION.SDK_INT fail the cast and, like any other failure, give the empty
		// string.
		try {
			String upperName = propertyName.toUpperCase();
			int idx = upperName.lastIndexOf('.');
			String clsName = idx != -1 ? "android.os.Build$" + upperName.substring(0, idx) : "android.os.Build";
			String valName = idx != -1 ? upperName.substring(idx + 1) : upperName;
			Class<?> cls = Class.forName(clsName);
			Field field = cls.getField(valName);
			return (String)field.get(null);

		} catch(Exception | Error e) {
			Log.e("xgame-log", e.toString());
		}

		return "";
	}

	public static String getApkVersionName() {
		String ver = "";
		try {
			ver = EvtHelper.gameActivity.getPackageManager().getPackageInfo(EvtHelper.gameActivity.getPackageName(), 0).versionName;
		} catch(Exception e) {
			Log.e("xgame-log",e.toString());
		}
			
		return ver;
	}

	public static long getApkVersionCode() {
		// Uses versionCode below API 28 and getLongVersionCode from then on; 0 on failure.
		long ver = 0;
		try {
			PackageManager pm = EvtHelper.gameActivity.getPackageManager();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				ver = pm.getPackageInfo(EvtHelper.gameActivity.getPackageName(), 0).versionCode;
			}
			else {
				ver = pm.getPackageInfo(EvtHelper.gameActivity.getPackageName(), 0).getLongVersionCode();
			}
		} catch(Exception e) {
			Log.e("xgame-log", e.toString());
		}

		return ver;
	}

	public static int getAudioOutputBlockSize() {
		// Frames per buffer from the audio property, or 0 when it is unavailable. A non-numeric
		// value throws NumberFormatException.
		AudioManager audio = (AudioManager)gameActivity.getSystemService(Context.AUDIO_SERVICE);
		String p = audio.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
		if(p != null) {
			return Integer.parseInt(p);
		}

		return 0;
	}

	public static int getAudioOutputSampleRate() {
		AudioManager audio = (AudioManager)gameActivity.getSystemService(Context.AUDIO_SERVICE);
		String p = audio.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
		if(p != null) {
			return Integer.parseInt(p);
		}

		return 0;
	}

	public static String getClipboardText() {
		// Blocks the caller, polling every millisecond. It must not run on the handler's own
		// thread, since the posted message could then never be handled and the loop would not end.
		// An interrupt returns the empty string.
		ClipboardHolder holder = new ClipboardHolder();
		holder.ready = 0;
		Message msg = EvtHelper.gameActivity.gameView.obtainMessage(37, holder);
		EvtHelper.gameActivity.gameView.sendMessage(msg);
		// wait until the UI thread has filled in the clipboard text
		try {
			while(holder.ready == 0) {
				Thread.sleep(1);
			}
			return holder.text;
		} catch(InterruptedException e) {
			Log.e("xgame-log", e.toString());
			return "";
		}
	}

	public static int isDebugMode() {
		// Returns 1 when the boolean resource is true. It gates the custom APK entry, debug Vulkan
		// and forced SD card writing elsewhere in this class.
		int ret = 0;
		if(EvtHelper.gameActivity.getResources().getBoolean(com.sq.data.R.bool.abc_action_bar_embed_tabs)) {
			ret = 1;
		}
		return ret;
	}
}
