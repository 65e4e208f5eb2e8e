package org.bradalix.lib;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syzh.jsxw.mi.R;

import java.util.ArrayList;

/** The UI-thread handler of EvtActivity (its gameView): EvtHelper sends the engine's requests here. */
public class ActivityHandler extends Handler {
	public static class DialogData {
		public String message;
		public String title;

		public DialogData(String message, String title) {
			this.message = message;
			this.title = title;
		}
	}

	public static class EditTextDialogData {
		public int id;
		public String title;
		public String message;
		public String text;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public int width;
		public int height;

		public EditTextDialogData(int id, String title, String message, String text, int inputMode, int inputFlag, int returnType, int maxLength, int width, int height) {
			this.id = id;
			this.title = title;
			this.message = message;
			this.text = text;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
			this.width = width;
			this.height = height;
		}
	}

	private final EvtActivity activity;

	public ActivityHandler(EvtActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	// Called when the platform SDK's checks pass (getCertificationStatus): starts the helper, the
	// battery receiver and LifecycleListener of initSdkHelper, which nothing else starts.
	public void start() {
		EvtHelper.initSdkHelper();
	}

	// Called once the SDK's exit dialog answered exit: the game ends as through the Exit button.
	public void stop() {
		exitApp();
	}

	public void exitApp() {
		// The engine answers 0 when it has nothing to finish; otherwise it ends its render thread
		// and then sends msg 4.
		if (EvtHelper.nativeNotifyExitApp() == 0) {
			EvtHelper.exitApp();
		}
	}

	private void requestPermissions(int requestCode, int mask) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < DeviceInfoProvider.PERMISSIONS.length; i++) {
			if ((mask & (1 << i)) != 0) {
				names.add(DeviceInfoProvider.PERMISSIONS[i]);
			}
		}
		if (names.isEmpty()) {
			// No asked bit names a permission: answered at once as not granted, as Cancel does.
			EvtHelper.nativeNotifyPermissionsResult(requestCode, EvtHelper.permissionMask, 0);
			return;
		}
		activity.requestPermissions(names.toArray(new String[0]), requestCode);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				DialogData data = (DialogData) msg.obj;
				EvtHelper.showAlert(data.message, data.title, false);
				break;
			}
			case 2: {
				EditTextDialogData data = (EditTextDialogData) msg.obj;
				// keepDialog and initialSelection have no counterpart in the data: 0 closes the
				// dialog on the IME action, -1 puts the cursor at the end.
				SoftInputDialog.currentInstance = new SoftInputDialog(activity, data.id, data.title, data.text, data.message,
						data.inputMode, data.inputFlag, 0, data.returnType, data.maxLength, -1);
				SoftInputDialog.currentInstance.show();
				break;
			}
			case 3:
				activity.showExitDialog();
				break;
			case 4:
				EvtHelper.nativeNotifyExitFinish();
				EvtHelper.exitApp();
				break;
			case 6:
				EvtHelper.onFmodState(msg.arg1, msg.arg2);
				break;
			case 7: {
				// Asked bits in showDlgMask are first explained by a dialog titled with the bundle's
				// title, whose OK makes the request; it offers Cancel (answered at once as
				// not granted) only when no asked bit is in necessaryMask. enableResetApp is the
				// engine's: it gets the granted mask back and restarts through msg 30 if it needs.
				final int requestCode = msg.arg1;
				final int mask = msg.arg2;
				Bundle data = msg.getData();
				if ((mask & data.getInt("showDlgMask")) == 0) {
					requestPermissions(requestCode, mask);
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(data.getString("title")).setCancelable(false)
					.setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							requestPermissions(requestCode, mask);
						}
					});
				if ((mask & data.getInt("necessaryMask")) == 0) {
					builder.setNegativeButton(R.string.CancelText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EvtHelper.nativeNotifyPermissionsResult(requestCode, EvtHelper.permissionMask, 0);
						}
					});
				}
				builder.create().show();
				break;
			}
			case 8:
				activity.startNotchScreenMonitor();
				break;
			case 9:
				if (SoftInputDialog.currentInstance != null && SoftInputDialog.currentInstance.requestId == msg.arg1) {
					SoftInputDialog.currentInstance.finishInput();
					SoftInputDialog.currentInstance = null;
				}
				break;
			case 11:
				activity.showDebugDialog();
				break;
			case 12:
			case 13: // focus regained: immersive mode is reapplied
				activity.hideBottomUIMenu();
				break;
			case 14:
				activity.showLowVersionDialog();
				break;
			case 16:
				EvtHelper.initPlatformSdk(activity, EvtHelper.getSavedBundle());
				break;
			case 30:
				activity.restartApp();
				break;
			case 31:
				// Reported on each connectivity broadcast: state 1 connected or 0 not; type 1 wifi,
				// 2 mobile, 0 none or any other transport.
				activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						if (info == null || !info.isConnected()) {
							EvtHelper.nativeNetworkStateChanged(0, 0);
						} else {
							int type = info.getType();
							EvtHelper.nativeNetworkStateChanged(1, type == ConnectivityManager.TYPE_WIFI ? 1 : type == ConnectivityManager.TYPE_MOBILE ? 2 : 0);
						}
					}
				}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				break;
			case 32:
				EvtHelper.ignoreBitmap(EvtHelper.nativePrintScreenToBitmap(0), 0);
				break;
			case 33: {
				// Type 1 the IMEI, 2 the MAC, any other a random UUID (also when the asked
				// id is empty); the engine gets its md5.
				String id = msg.arg1 == 1 ? EvtHelper.getIMEI() : msg.arg1 == 2 ? EvtHelper.getMac() : "";
				if (id.length() == 0) {
					id = EvtHelper.createRandomUUID();
				}
				EvtHelper.nativeNotifyDeviceUUID(EvtHelper.md5(id));
				break;
			}
			case 34:
				EvtHelper.forceExitApp();
				break;
			case 35:
				EvtHelper.onUiThreadAffinitySet();
				break;
			case 36: {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, (String) msg.obj));
				break;
			}
			case 37: {
				ClipboardHolder holder = (ClipboardHolder) msg.obj;
				ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
				holder.text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(activity).toString() : "";
				holder.ready = 1;
				break;
			}
			case 39:
				EvtHelper.openUrl((String) msg.obj);
				break;
			case 40:
				EvtHelper.initAndroidPaths();
				break;
			case 41:
				EvtHelper.just_throw_null_pointer_exception_by_intention();
				break;
			case 42:
				EvtHelper.scanMedia((String) msg.obj);
				break;
			case 43:
				EvtHelper.showTipDialog((String) msg.obj, msg.arg1);
				break;
			case 44:
				if (EvtHelper.getPlatformSdk() != null) {
					PlatformSDKItemShare item = new PlatformSDKItemShare();
					item.bitmap = (Bitmap) msg.obj;
					item.scene = msg.arg1;
					EvtHelper.getPlatformSdk().shareItem(item);
				}
				break;
			case 46:
				EvtHelper.showToast2((String) msg.obj, msg.arg1 == 1);
				break;
			case 47:
				EvtHelper.showAlert((String) msg.obj, msg.getData().getString("title"), msg.arg1 == 1);
				break;
			case 48:
				activity.setSensorMode(msg.arg1);
				break;
			case 49:
				activity.resetSensorMode();
				break;
			case 50:
				activity.openImagePicker();
				break;
			case 52:
				EvtHelper.gameStarted = true;
				break;
			case 53:
				EvtHelper.setPreferredDisplayMode(msg.arg1);
				break;
			case 59:
				// The answer to post 8 from onBackPressed: further back presses may post again.
				EvtHelper.returnKeyCallbackPending = false;
				if (msg.arg1 == 0) {
					activity.showExitDialog();
				}
				break;
		}
	}
}
