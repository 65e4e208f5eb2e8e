/*
 * Gives a default PlatformSDKDelegate whose lifecycle and feature hooks do nothing, plus protected
 * callbacks that subclasses call to pass SDK results to native code through EvtHelper. Each
 * callback frames one message: nativeBeginPostMsg, an int id, optional int and string fields, then
 * nativeEndPostMsg, so the order of the posts is the message layout. The init result may arrive
 * before or after initActivity. onInitSuccess and showInitFailDialog record it in initState, and
 * initActivity replays that result once an activity is attached. The query methods report
 * protected flags that start false and are set only by subclasses.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.sy.szjcz.mi.R;

public class BasePlatformSDK implements PlatformSDKDelegate {
	/**
	 * Static, so it is shared by every instance. initActivity recomputes it, and most callbacks
	 * log only while it is true.
	 */
	public static boolean debug = false;

	public static void gotoLoginUI() {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.gotoLoginUI");
		}
		
		// The message has the id only, with no payload fields.
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1013);
		EvtHelper.nativeEndPostMsg();
	}

	public static void setAgeIconUrl(String imageUrl) {
		Log.i("xgame-log", "--->PlatformSDK.setAgeIconUrl:" + imageUrl);
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1014);
		// The URL string follows the id in the same message.
		EvtHelper.nativePostMsgString(imageUrl);
		EvtHelper.nativeEndPostMsg();
	}

	protected Activity activity;
	protected boolean started;
	protected boolean initSuccess;
	protected boolean loggedIn;	
	protected boolean paymentSupported;
	protected boolean attached;		
	protected boolean switchAccountSupported;
		
	/**
	 * 0 means no init result yet, 1 is set by onInitSuccess and 2 by showInitFailDialog. The code
	 * and message below are kept so initActivity can show the failure again.
	 */
	protected byte initState = 0;
	protected int initErrorCode = 0;
	protected String initErrorMsg;	
	protected int payState = 0;
	/**
	 * Both stay -1 until a subclass assigns them, and getGid and getPid return them unchanged.
	 */
	protected int sdkType = -1;
	protected int channelId = -1;

	public BasePlatformSDK() {
		started = false;
		initSuccess = false;
		loggedIn = false;		
		paymentSupported = false;
		attached = false;
		switchAccountSupported = false;
	}
	
	@Override
	public boolean isInitialized() {
		return initSuccess;
	}
	
	@Override	
	public int getGid() {
		return sdkType;
	}
	
	@Override	
	public int getPid() {
		return channelId;
	}
	
	@Override
	public  Activity getActivity() {
		return activity;
	}

	@Override
	public boolean hasAgreement() {
		return loggedIn;
	}
	
	@Override
	public void setFloatVisible(boolean visible) {}
	
	@Override
	public void attachActivity(Activity activity) {}
	
	@Override
	public void hideFloatView() {}	
	
	@Override
	public boolean hasCertification() {
		return  false;
	}	
	
	@Override
	public void setCertificationVisible(boolean visible) {}
	
	@Override
	public void initActivity(Activity activity, Bundle config) {
		this.activity = activity;
		
		// This is set before the replay below, so replayed callbacks already log under the new
		// setting. It is true when EvtHelper reports a non-zero debug mode or the app's boolean
		// resource is true.
		debug = EvtHelper.isDebugMode() != 0 || activity.getResources().getBoolean(R.dimen.float_hide_tip_icon_size);

		// If initState is still 0, the result has not come yet, and the subclass reports it later
		// through onInitSuccess or showInitFailDialog.
		attached = true;
		if(initState != 0) {
			if(initState == 1) {
				//sdk-init success;				
				onInitSuccess();
			}
			else {
				//sdk-init failed;				
				String info = initErrorMsg;
				// When no message was stored, the localized InitFail text is shown instead.
				if(info == null) {
					info = activity.getResources().getString(com.syzh.jsxw.mi.R.string.InitFail);
				}
				
				// The replay stores the same code and message again and shows the dialog on this
				// activity.
				showInitFailDialog(initErrorCode, info);			
			}
		}
	}	
	
	@Override
	public void getCertificationStatus() {
		// Sets started and starts EvtHelper's activity handler. No SDK query is made here.
		this.started = true;
		startHelper();
	}
	
	@Override	
	public void shareItem(PlatformSDKItemShare item) {}
	
	@Override
	public void setTrialState(boolean passTrial) {}
	
	@Override
	public void login2() {}
	
	@Override
	public void logout() {
		// No SDK call is made. Message 1009 is posted with the ints 3 then 18.
		onAuthResult(3, 18);
	}
	
	@Override
	public boolean canSubmitGameAction() {
		return switchAccountSupported;
	}
	
	@Override
	public boolean canShowWebPage() {
		return paymentSupported;
	}
	
	@Override
	public void submitGameAction(int actionType) {}

	@Override
	public void showAgreement() {}

	@Override
	public void showCertification() {}

	@Override
	public void closeFloatView() {}

	@Override
	public boolean onExit() {
		return false;
	}

	@Override
	public void restoreActivity(Activity activity, Bundle extra) {}

	@Override
	public void reportRole(PlatformSDKRoleReport roleReport) {}

	@Override
	public void switchAccount() {}

	@Override
	public void pay2(PlatformSDKPayParams payParams) {}

	@Override
	public Resources wrapResources(Resources resources) {
		// The default returns null, not the argument it was given. The same holds for
		// wrapClassLoader.
		return null;
	}

	@Override
	public ClassLoader wrapClassLoader(ClassLoader classLoader) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	@Override
	public void onDestroy() {}

	@Override
	public void onNewIntent(Intent intent) {}

	@Override
	public void onPause() {}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	@Override
	public void onRestart() {}

	@Override
	public void onResume() {}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {}

	@Override
	public void startActivity(Intent i) {}

	@Override
	public void startActivityForResult(Intent i, int requestCode) {}

	@Override
	public void startExtension() {}

	@Override
	public void showWebPage(String url) {}
	
	protected void stopHelper() {
		// This is the counterpart of startHelper. Both act on the handler returned by
		// EvtHelper.getActivityHandler.
		EvtHelper.getActivityHandler().stop();
	}
	
	protected void startHelper() {
		EvtHelper.getActivityHandler().start();
	}

	protected void onPayFail(int errorCode, String errorMsg) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onPayFail");
		}
		
		EvtHelper.nativeBeginPostMsg();
		// The payload is errorCode then errorMsg, the same layout used by the login, logout and
		// switch-account failure messages.
		EvtHelper.nativePostMsgInt(1007);		
		EvtHelper.nativePostMsgInt(errorCode);
		EvtHelper.nativePostMsgString(errorMsg);
		EvtHelper.nativeEndPostMsg();		
	}	
	
	protected void onAuthResult(int rechargeRamt, int isSuccess) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1009);
		EvtHelper.nativePostMsgInt(rechargeRamt);
		EvtHelper.nativePostMsgInt(isSuccess);
		EvtHelper.nativeEndPostMsg();
	}
	
	protected void showInitFailDialog( int errorCode, String errorMsg) {
		// The state is recorded first, so a later initActivity can show this failure again on a
		// new activity.
		initState = 2;
		initErrorCode = errorCode;
		initErrorMsg = errorMsg;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(com.syzh.jsxw.mi.R.string.TipsText);
		// The text is the InitSDKFail string with the code and message appended. For example, code
		// 7 and "timeout" give "<text>7,msg:timeout".
		builder.setMessage(activity.getResources().getString(com.syzh.jsxw.mi.R.string.InitSDKFail) +
				errorCode + ",msg:" + errorMsg);
		// The dialog cannot be cancelled, so the only way out is the button, which closes the app.
		builder.setCancelable(false);
		builder.setPositiveButton(com.syzh.jsxw.mi.R.string.OkText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EvtHelper.exitApp();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Failure is reported right after show(), not when the button is pressed.
		EvtHelper.onInitPlatformSdkFinal(false);
	}		
	

	protected void onInitSuccess() {
		Log.d("xgame-log", "PlatformSDK.onInitSuccess");
		
		initSuccess = true;
		// initSuccess makes isInitialized return true. State 1 lets initActivity call this method
		// again once it is attached.
		initState = 1;
		EvtHelper.onInitPlatformSdkFinal(true);
	}
	
	protected void onLoginSuccess( PlatformSDKUserInfo member) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onLoginSuccess");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1000);
		// member must be non-null because its uid and token are read directly. They are posted uid
		// first, then token.
		EvtHelper.nativePostMsgString(member.uid);
		EvtHelper.nativePostMsgString(member.token);
		EvtHelper.nativeEndPostMsg();
	}		
	
	protected void onLoginFail(int errorCode, String errorMsg) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onLoginFail");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1001);		
		EvtHelper.nativePostMsgInt(errorCode);
		EvtHelper.nativePostMsgString(errorMsg);
		EvtHelper.nativeEndPostMsg();		
	}
	
	protected void onLogoutFail(int errorCode, String errorMsg) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onLogoutFail");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1005);		
		EvtHelper.nativePostMsgInt(errorCode);
		EvtHelper.nativePostMsgString(errorMsg);
		EvtHelper.nativeEndPostMsg();		
	}		
	
	protected void onSwitchLogin() {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "----->XGameSDK.swichLogin");
		}
		
		EvtHelper.nativeBeginPostMsg();
		// The message has the id only, with no payload.
		EvtHelper.nativePostMsgInt(1004);
		EvtHelper.nativeEndPostMsg();
	}
	
	protected void onSwitchAccountFail(int errorCode, String errorMsg) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountFail");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1003);		
		EvtHelper.nativePostMsgInt(errorCode);
		EvtHelper.nativePostMsgString(errorMsg);
		EvtHelper.nativeEndPostMsg();		
	}	

	protected void onPaySuccess() {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onPaySuccess");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1006);		
		EvtHelper.nativeEndPostMsg();		
	}	
	
	protected void onSwitchAccountSuccess( PlatformSDKUserInfo member) {
		if(BasePlatformSDK.debug) {
			Log.i("xgame-log", "--->PlatformSDK.onSwitchAccountSuccess");
		}
		
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1002);		
		// The layout is the same as onLoginSuccess, uid then token, under id 1002.
		EvtHelper.nativePostMsgString(member.uid);
		EvtHelper.nativePostMsgString(member.token);
		EvtHelper.nativeEndPostMsg();		
	}		
}
