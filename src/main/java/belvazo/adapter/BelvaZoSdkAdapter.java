/*
 * Bridges the BasePlatformSDK hooks to the BelvaZoCore singleton. restoreActivity stores the
 * activity and then runs initSdk, which calls BelvaZoCore.init and registers listeners for
 * floating-window account switching, going back to login, joining and quitting rooms, screenshots
 * and a real-name check. Each asynchronous BelvaZoCore result arrives through an SQResultListener
 * and is turned into a base-class callback such as onLoginSuccess, onPayFail or
 * onSwitchAccountSuccess, with only the token copied into PlatformSDKUserInfo. Hooks that pass
 * activity use whatever restoreActivity last stored. Lifecycle and activity-start hooks forward
 * straight to BelvaZoCore.
 */
package belvazo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.tool.IScreenshotListener;

import java.util.Date;
import java.util.HashMap;

import org.bradalix.lib.BasePlatformSDK;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.PlatformSDKUserInfo;

/**
 * Adapter that maps the BasePlatformSDK hooks onto BelvaZoCore calls. Several hooks run BelvaZoCore
 * features that their names do not suggest, so read each body before rerouting a call.
 */
public class BelvaZoSdkAdapter extends BasePlatformSDK {
    /**
     * Sent to BelvaZoCore.init in initSdk and nowhere else.
     */
    private final String appKey = "YOUR_BELVAZO_APP_KEY";

    /**
     * Makes stopHelper run at most once, even if the exit dialog reports success more than once;
     * nothing resets it.
     */
    private boolean exitSuccess = false;

    /**
     * Package-private, so instances come only from BelvaZoSdkFactory or this package. These
     * base-class flags are set before any SDK call is made.
     */
    BelvaZoSdkAdapter() {
        payState = 3;
        loggedIn = true;
        paymentSupported = true;
        // noUpdate is a static field on EvtHelper, so constructing any adapter sets it for every
        // EvtHelper user.
        EvtHelper.noUpdate = true;
    }
    /**
     * Runs only from restoreActivity, after this.activity has been assigned. init receives the
     * parameter, while the room listeners and performFeature read this.activity, which holds the
     * same object at that point. Init success goes to onInitSuccess, and failure goes to
     * showInitFailDialog with BelvaZoCore's code and message.
     */
    private void initSdk(Activity activity) {
        BelvaZoCore.getInstance().init(activity, appKey, new SQResultListener() {

            @Override
            public void onFailture(int code, String msg) {
                showInitFailDialog(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                onInitSuccess();
            }
        });

        // Account switches started from the floating window. Success builds a user info holding
        // only the token, and gid and pid are only logged in debug. Failure is logged and
        // forwarded unchanged.
        BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {

            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "悬浮窗切换账号失败:\n msg=" + msg);
                onSwitchAccountFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                if (debug) {
                    Log.i("xgame-log", "悬浮窗切换账号成功:\n token:" + data.getString("token")
                        + "\n gid:" + data.getString("gid")
                        + "\n pid:" + data.getString("pid"));
                }
                PlatformSDKUserInfo userInfo = new PlatformSDKUserInfo();
                userInfo.token = data.getString("token");
                onSwitchAccountSuccess(userInfo);
            }
        });

        // A success here is reported as onSwitchLogin, and a failure as a logout failure.
        BelvaZoCore.getInstance().setBackToGameLoginListener(new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                onLogoutFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                onSwitchLogin();
            }
        });

        // Room join and quit results only raise toasts in debug mode and change no adapter state.
        BelvaZoCore.getInstance().onJoinRoomListener(this.activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                if (debug) {
                    Toast.makeText(BelvaZoSdkAdapter.this.activity, "进入房间失败:\n msg=" + msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                if (debug) {
                    Toast.makeText(BelvaZoSdkAdapter.this.activity,                        "进入房间成功:\n roomname:" + data.getString("roomname")
                        + "\n memberid:" + data.getString("memberid")
                        + "\n anchorname:" + data.getString("anchorname")
                        + "\n timeout:" + data.getString("timeout")
                        , Toast.LENGTH_LONG).show();
                }
            }
        });

        BelvaZoCore.getInstance().onQuitRoomListener(this.activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                if (debug) {
                    Toast.makeText(BelvaZoSdkAdapter.this.activity, "退出房间失败:\n msg=" + msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                if (debug) {
                    Toast.makeText(BelvaZoSdkAdapter.this.activity, "退出房间成功，cp在此进行相应处理-更新播放按钮ui", Toast.LENGTH_LONG).show();
                }
            }
        });

        //截屏回调接口
        BelvaZoCore.getInstance().setScreenshotListener(new IScreenshotListener() {

            @Override
            public Bitmap createScreenshot() {
                // Returns null while the game has not started. Errors as well as Exceptions are
                // caught and logged, so any throwable from the capture also yields null instead of
                // leaving the callback.
                Bitmap bitmap = null;
                try {
                    if (EvtHelper.gameStarted) {
                        bitmap = EvtHelper.nativePrintScreenToBitmap(0); // 调用游戏内的截屏方法
                    }
                } catch (Exception e) {
                    Log.i("xgame-log", e.toString());
                } catch (Error e) {
                    Log.i("xgame-log", e.toString());
                }
                return bitmap;
            }
        });

        // 执行实名认证功能
        BelvaZoCore.getInstance().performFeature(this.activity, "authResultCheck", null, new SQResultListener() {

            // The result of the authResultCheck feature: a failure sends the player to the login
            // UI only if the game has started, and otherwise it is just logged. Success only logs.
            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "实名认证失败");
                if (EvtHelper.gameStarted) {
                    gotoLoginUI();
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                Log.i("xgame-log", "实名认证成功");
            }
        });
    }

    /**
     * Runs BelvaZoCore.changeAccount. A success is delivered as a normal login, carrying the token
     * only.
     */
    @Override
    public void showAgreement() {
        Log.i("xgame-log", "----->XGameSDK.swichLogin");
        BelvaZoCore.getInstance().changeAccount(activity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "主动切换账号失败: code="+code+"; msg ="+msg);
                onLoginFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                // Unlike the login path, gid and pid are logged here even when debug is off.
                Log.i("xgame-log", "主动切换账号成功:"
                    + "\n gid:" + data.getString("gid")
                    + "\n pid:" + data.getString("pid"));
                PlatformSDKUserInfo userInfo = new PlatformSDKUserInfo();
                userInfo.token = data.getString("token");
                onLoginSuccess(userInfo);
            }
        });
    }

    @Override
    public void showCertification() {
        // Before initialization the call does nothing, with no error or callback.
        if (isInitialized())
            BelvaZoCore.getInstance().showUAgreement(activity);
    }

    @Override
    public void logout() {
        // Delegates to showAgreement, so it runs changeAccount, and a success is reported through
        // onLoginSuccess rather than as a logout.
        showAgreement();
    }

    @Override
    public void closeFloatView() {
        try {
            Log.i("xgame-log", "----->XGameSDK.login");
            // Runs BelvaZoCore.login. Exceptions thrown synchronously are logged and reported as a
            // login failure with code -1.
            BelvaZoCore.getInstance().login(activity, new SQResultListener() {
                @Override
                public void onSuccess(Bundle data) {
                    if (debug) {
                        Log.i("xgame-log", "登录成功:\n token:" + data.getString("token")
                            + "\n gid:" + data.getString("gid")
                            + "\n pid:" + data.getString("pid"));
                    }
                    PlatformSDKUserInfo userInfo = new PlatformSDKUserInfo();
                    userInfo.token = data.getString("token");
                    onLoginSuccess(userInfo);
                }

                @Override
                public void onFailture(int code, String msg) {
                    onLoginFail(code, msg);
                }
            });
        } catch (Exception e) {
            Log.e("xgame-log", "登录异常：" + e.toString());
            onLoginFail(-1, e.toString());
        }
    }

    @Override
    public boolean onExit() {
        // Returns true at once. The exit itself happens later, when the dialog reports success.
        // onFailture is empty, so a failure leaves the game running with no callback.
        Log.i("xgame-log", "XGameSDK.requestExit!");
        BelvaZoCore.getInstance().showExitDailog(activity, new SQResultListener(){
            @Override
            public void onSuccess(Bundle data) {
                if (!exitSuccess) {
                    exitSuccess = true;
                    Log.i("xgame-log", "SDK exit success");
                    stopHelper();
                }
            }

            @Override
            public void onFailture(int code, String msg) {}
        });
        return true;
    }

    @Override
    public void restoreActivity(Activity activity, Bundle extra){
        // Stored before initSdk because the listeners registered there read this.activity.
        this.activity = activity;
        initSdk(activity);
    }

    @Override
    public void reportRole(PlatformSDKRoleReport roleReport) {
        // Numeric fields become decimal strings. String fields such as zoneName, roleName and
        // partyName are put as they are, so a null stays null in the map.
        HashMap<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("serverId", Integer.toString(roleReport.zoneId));
        roleInfo.put("serverTime", Long.toString(roleReport.srvOpenTime));
        roleInfo.put("serverName", roleReport.zoneName);
        roleInfo.put("roleId", Long.toString(roleReport.roleId));
        roleInfo.put("roleName", roleReport.roleName);
        roleInfo.put("roleLevel", Integer.toString(roleReport.roleLevel));
        roleInfo.put("balance", Long.toString(roleReport.balance));
        roleInfo.put("partyName", roleReport.partyName);
        roleInfo.put("vipLevel", Integer.toString(roleReport.vipLevel));
        roleInfo.put("roleCTime", Long.toString(roleReport.roleCreateTime));
        // Types 0 and 1 send "-1". For type 3 with roleUpdateTime 1200, the value is "1200".
        roleInfo.put("roleLevelMTime", (roleReport.type == 0 || roleReport.type == 1)
                                     ? "-1"
                                     : Long.toString(roleReport.roleUpdateTime));

        if (debug) {
            Log.i("xgame-log", "SDK roleReport info:");
            Log.i("xgame-log", "type="+roleReport.type);
            Log.i("xgame-log", "zoneId="+roleReport.zoneId);
            Log.i("xgame-log", "roleId="+roleReport.roleId);
            Log.i("xgame-log", "roleName="+roleReport.roleName);
            Log.i("xgame-log", "roleLevel="+roleReport.roleLevel);
            Log.i("xgame-log", "roleCreateTime="+roleReport.roleCreateTime);
            Log.i("xgame-log", "roleUpdateTime="+roleReport.roleUpdateTime);
        }

        // Any type other than 1, 2 or 3, including 0, builds and logs the map but makes no
        // BelvaZoCore call.
        switch(roleReport.type) {
        case 2: // 提交角色登录信息
            BelvaZoCore.getInstance().submitRoleInfo(roleInfo);
            break;
        case 1: // 创建角色
            BelvaZoCore.getInstance().creatRoleInfo(roleInfo);
            break;
        case 3: // 角色升级
            BelvaZoCore.getInstance().upgradeRoleInfo(roleInfo);
            break;
        }
    }

    @Override
    public void switchAccount() {
        Log.i("xgame-log", "PlatformSDK.startExtension");
        // Requests the age_appropriate_icon feature. Success passes the URL under the same key to
        // setAgeIconUrl. A null or empty URL is skipped, so any earlier URL is kept, and failure
        // only logs.
        BelvaZoCore.getInstance().performFeature(activity,
                                                "age_appropriate_icon",
                                                null,
                                                new SQResultListener(){
            @Override
            public void onSuccess(Bundle data) {
                String url = data.getString("age_appropriate_icon");
                if (!TextUtils.isEmpty(url)) {
                    setAgeIconUrl(url);
                }
            }
            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "获取适龄提醒icon失败，msg: "+msg);
            }
        });
    }

    @Override
    public void pay2(PlatformSDKPayParams payParams) {
        if (debug) {
            Log.i("xgame-log", "SDK pay info:");
            Log.i("xgame-log", "sid="+payParams.sid);
            Log.i("xgame-log", "serverName="+payParams.serverName);
            Log.i("xgame-log", "cp_param="+payParams.cp_param);
            Log.i("xgame-log", "roleId="+payParams.roleId);
            Log.i("xgame-log", "roleName="+payParams.roleName);
            Log.i("xgame-log", "roleLevel="+payParams.roleLevel);
            Log.i("xgame-log", "money="+payParams.money);
            Log.i("xgame-log", "radio="+payParams.radio);
        }

        // A null or empty cp_param is replaced with the current time in epoch milliseconds from
        // Date.getTime. This writes back into the caller's payParams object.
        if (payParams.cp_param == null || payParams.cp_param.length() == 0) {
            payParams.cp_param = Long.toString(new Date().getTime());
        }

        // The argument order is order number, subject, fixed currency name, server id, server
        // name, cp_param, role id, role name, role level, money and radio. sid and roleId are
        // converted to strings, and success calls onPaySuccess without reading the returned
        // Bundle.
        BelvaZoCore.getInstance().pay(activity, payParams.order_no, payParams.subject, "元宝",
            Integer.toString(payParams.sid), payParams.serverName, payParams.cp_param,
            Long.toString(payParams.roleId), payParams.roleName, payParams.roleLevel,
            payParams.money, payParams.radio, new SQResultListener(){
            @Override
            public void onFailture(int code, String msg) {
                onPayFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle data) {
                onPaySuccess();
            }
        });
    }

    @Override
    public Resources wrapResources(Resources resources) {
        // The base class receives whatever BelvaZoCore returns in place of the given Resources,
        // and wrapClassLoader below does the same for the class loader.
        return BelvaZoCore.getInstance().getResources(resources);
    }

    @Override
    public ClassLoader wrapClassLoader(ClassLoader classLoader) {
        return BelvaZoCore.getInstance().getClassLoader(classLoader);
    }

    @Override
    public void initActivity(Activity activity, Bundle bundle) {
        // Only the base behaviour runs here. BelvaZoCore is initialized through restoreActivity,
        // not this hook.
        super.initActivity(activity, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This and the lifecycle hooks below pass straight through to BelvaZoCore with no local
        // handling.
        BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        BelvaZoCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        BelvaZoCore.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        BelvaZoCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        BelvaZoCore.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[]permissions,
                                           int[]grantResults){
        BelvaZoCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        BelvaZoCore.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        BelvaZoCore.getInstance().onResume();
    }

    @Override
    public void onStart() {
        BelvaZoCore.getInstance().onStart();
    }

    @Override
    public void onStop() {
        BelvaZoCore.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        BelvaZoCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent i) {
        BelvaZoCore.getInstance().startActivity(i);
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode) {
        BelvaZoCore.getInstance().startActivityForResult(i, requestCode);
    }

    @Override
    public void startExtension() {
        // 执行显示适龄提醒功能
        BelvaZoCore.getInstance().performFeature(activity, "showAgeAppropriate", null, null);
    }

    @Override
    public void showWebPage(String url) {
        // Before initialization the URL is dropped with no callback.
        if (isInitialized()) {
            BelvaZoCore.getInstance().showSQWebDialog(url);
        }
    }
}
