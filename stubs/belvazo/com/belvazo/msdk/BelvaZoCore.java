// Stand-in for the BelvaZo SDK (a sign-in and billing service that can't be had here): answers on the main
// thread with accounts it makes itself, never takes a payment, and keeps the listeners its floating window would fire.
package com.belvazo.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.tool.IScreenshotListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BelvaZoCore {
    private static BelvaZoCore instance;

    /** Every call this stand-in received, in order, as "name(args)". */
    public final List<String> calls = new ArrayList<String>();
    public Activity activity;
    public SQResultListener switchAccountListener;
    public SQResultListener backToGameLoginListener;
    public SQResultListener joinRoomListener;
    public SQResultListener quitRoomListener;
    public IScreenshotListener screenshotListener;
    /** The real-name check's listener, which the SDK answers again when a later check fails. */
    public SQResultListener authResultListener;

    public static BelvaZoCore getInstance() {
        if (instance == null) {
            instance = new BelvaZoCore();
        }
        return instance;
    }

    private void log(String call) {
        Log.i("xgame-log", "BelvaZoCore." + call);
        calls.add(call);
    }

    private static void success(SQResultListener listener, Bundle data) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(data));
    }

    private static void failure(SQResultListener listener, int code, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailture(code, msg));
    }

    private static Bundle newAccount() {
        Bundle data = new Bundle();
        data.putString("token", UUID.randomUUID().toString());
        data.putString("gid", "1");
        data.putString("pid", "1");
        return data;
    }

    private static void showText(Activity activity, String text) {
        new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }

    public void init(Activity activity, String appKey, SQResultListener listener) {
        log("init(" + appKey + ")");
        this.activity = activity;
        if (TextUtils.isEmpty(appKey)) {
            failure(listener, -1, "empty app key");
        } else {
            success(listener, new Bundle());
        }
    }

    public void login(Activity activity, SQResultListener listener) {
        log("login()");
        success(listener, newAccount());
    }

    public void changeAccount(Activity activity, SQResultListener listener) {
        log("changeAccount()");
        success(listener, newAccount());
    }

    public void pay(Activity activity, String orderNo, String subject, String currency, String sid,
                    String serverName, String cpParam, String roleId, String roleName, int roleLevel,
                    int money, int radio, SQResultListener listener) {
        log("pay(" + orderNo + ", " + subject + ", " + currency + ", " + sid + ", " + serverName + ", " + cpParam
            + ", " + roleId + ", " + roleName + ", " + roleLevel + ", " + money + ", " + radio + ")");
        failure(listener, 1, "unpaid: no billing in this stand-in");
    }

    public void performFeature(Activity activity, String name, Bundle params, SQResultListener listener) {
        log("performFeature(" + name + ")");
        Bundle data = new Bundle();
        if ("age_appropriate_icon".equals(name)) {
            data.putString("age_appropriate_icon", "http://127.0.0.1/age_appropriate_icon.png");
        } else if ("authResultCheck".equals(name)) {
            authResultListener = listener;
        } else {
            showText(activity, "Age reminder"); // showAgeAppropriate: the SDK's own reminder
            return;
        }
        success(listener, data);
    }

    public void showExitDailog(Activity activity, SQResultListener listener) {
        log("showExitDailog()");
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
            .setPositiveButton("Exit", (dialog, which) -> listener.onSuccess(new Bundle()))
            .setNegativeButton("Cancel", null).show();
    }

    public void showUAgreement(Activity activity) {
        log("showUAgreement()");
        showText(activity, "User agreement");
    }

    public void showSQWebDialog(String url) {
        log("showSQWebDialog(" + url + ")");
        showText(activity, url);
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        backToGameLoginListener = listener;
    }

    public void onJoinRoomListener(Activity activity, SQResultListener listener) {
        joinRoomListener = listener;
    }

    public void onQuitRoomListener(Activity activity, SQResultListener listener) {
        quitRoomListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        log("submitRoleInfo(" + roleInfo + ")");
    }

    public void creatRoleInfo(HashMap<String, String> roleInfo) {
        log("creatRoleInfo(" + roleInfo + ")");
    }

    public void upgradeRoleInfo(HashMap<String, String> roleInfo) {
        log("upgradeRoleInfo(" + roleInfo + ")");
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged(" + newConfig + ")");
    }

    public void onDestroy() {
        log("onDestroy()");
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent(" + intent + ")");
    }

    public void onPause() {
        log("onPause()");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", "
            + Arrays.toString(grantResults) + ")");
    }

    public void onRestart() {
        log("onRestart()");
    }

    public void onResume() {
        log("onResume()");
    }

    public void onStart() {
        log("onStart()");
    }

    public void onStop() {
        log("onStop()");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged(" + hasFocus + ")");
    }

    public void startActivity(Intent intent) {
        log("startActivity(" + intent + ")");
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult(" + intent + ", " + requestCode + ")");
    }
}
