/*
 * Lists every call the app makes on the platform SDK: setup and checks, account, payment, role
 * reports, sharing, web pages and the floating view. It also lists the activity lifecycle and
 * result callbacks that an SDK needs forwarded.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * The platform SDK as EvtHelper, EvtActivity and the engine call it. BasePlatformSDK is the default
 * delegate; an SDK adapter overrides what its SDK offers.
 */
public interface PlatformSDKDelegate {
	boolean isInitialized();
	int getGid();
	int getPid();
	Activity getActivity();
	boolean hasAgreement();
	void setFloatVisible(boolean visible);
	void attachActivity(Activity activity);
	void hideFloatView();
	boolean hasCertification();
	void setCertificationVisible(boolean visible);
	void initActivity(Activity activity, Bundle config);
	/**
	 * In the tests, calling this on the default delegate starts the helpers of initSdkHelper, such
	 * as headset watching.
	 */
	void getCertificationStatus();
	/**
	 * Reached from message 44 only when an SDK delegate exists; the item carries the bitmap and
	 * the scene from arg1.
	 */
	void shareItem(PlatformSDKItemShare item);
	void setTrialState(boolean passTrial);
	void login2();
	void logout();
	boolean canSubmitGameAction();
	boolean canShowWebPage();
	void submitGameAction(int actionType);

	void showAgreement();
	void showCertification();
	void closeFloatView();
	boolean onExit();
	void restoreActivity(Activity activity, Bundle extra);
	void reportRole(PlatformSDKRoleReport roleReport);
	void switchAccount();
	void pay2(PlatformSDKPayParams payParams);
	Resources wrapResources(Resources resources);
	ClassLoader wrapClassLoader(ClassLoader classLoader);
	/**
	 * From here on, the methods mirror the Activity callbacks and start calls of the same names
	 * and arguments.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onConfigurationChanged(Configuration newConfig);
	void onDestroy();
	void onNewIntent(Intent intent);
	void onPause();
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onRestart();
	void onResume();
	void onStart();
	void onStop();
	void onWindowFocusChanged(boolean hasFocus);
	void startActivity(Intent i);
	void startActivityForResult(Intent i, int requestCode);
	void startExtension();
	void showWebPage(String url);
}
