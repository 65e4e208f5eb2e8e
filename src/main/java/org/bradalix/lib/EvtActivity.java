/*
 * Hosts the native game as a NativeActivity and connects Android services to native code through
 * EvtHelper's static methods. Lifecycle callbacks are forwarded to a platform SDK when
 * EvtHelper.getPlatformSdk() returns one; without an SDK, onStart and onResume set bits in
 * stateFlags instead. onPause removes the sensors, the battery receiver and the safe-area
 * refresher, and onResume creates them again. Battery level, orientation angles and permission
 * results go to dedicated native calls. A picked image path is posted as message 7 and a back-key
 * request as message 8, each framed by nativeBeginPostMsg and nativeEndPostMsg. Every delayed task
 * here is posted through gameView.
 */
package org.bradalix.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syzh.jsxw.mi.R;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class EvtActivity extends NativeActivity {
    /**
     * Static, so one receiver and its last-seen values are shared by every EvtActivity instance
     * and survive unregistering. registerBatteryReceiver and unregisterBatteryReceiver guard it
     * with the per-instance receiverRegistered flag.
     */
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Starts at level 0 and plugged -1. EXTRA_PLUGGED values are never negative, so the first
        // broadcast received is always forwarded.
        private float lastLevel = 0;
        private int lastPlugged = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A fraction, not a percent: level 45 with scale 100 gives 0.45f. A broadcast with
                // no scale extra is treated as out of 100.
                float batteryLevel = (float) level / scale;
                
                // Получаем состояние зарядки
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // Вызываем нативный метод, только если что-то изменилось
                if (batteryLevel != lastLevel || plugged != lastPlugged) {
                    lastLevel = batteryLevel;
                    lastPlugged = plugged;
                    // Passes the fraction and the raw EXTRA_PLUGGED value, which is 0 while
                    // running on battery.
                    EvtHelper.nativeBatteryPowerChanged2(batteryLevel, plugged);
                }
            }
        }
    };
    
    /**
     * Bit value 1 is set in onStart and bit value 2 in onResume, in both cases only on the branch
     * where the platform SDK is not used. onPause clears bit 2 only when there is no SDK. Nothing
     * in this class reads the field.
     */
    public int stateFlags = 0;
    /**
     * Created in onCreate after super.onCreate and set to null in onDestroy. Anything posted
     * through it must not run after onDestroy.
     */
    public ActivityHandler gameView = null;

    /**
     * Set at the end of onPause and consumed by processResume. The resume work there therefore
     * runs once per pause, and not on the first onResume after onCreate.
     */
    private boolean pendingResume = false;
    /**
     * Set once startNotchScreenMonitor finds a notch and never cleared. From then on, every
     * onResume starts a new periodic refresh.
     */
    private boolean safeAreaRefreshPending = false;
    private boolean receiverRegistered = false;
    /**
     * Makes onWindowReady run only on the first onAttachedToWindow.
     */
    private boolean windowInitialized = false;
    
    /**
     * Non-null only while listeners are registered. registerSensors nulls both when either sensor
     * is missing, and unregisterSensors nulls each after unregistering it.
     */
    private Sensor accelerometer = null;
    private Sensor magnetometer = null;
    /**
     * The last reading from each sensor, allocated on its first event. unregisterSensors keeps
     * these readings. After re-registering, the first orientation can therefore combine one fresh
     * reading with one from before the pause.
     */
    private float[] accelValues = null;
    private float[] magnetValues = null;
    private float[] rotationMatrix = null;   // 用来保存R的值,也可写成 float值[]=new float[16];
    private float[] orientationValues = null;
    
    /**
     * 1 selects SENSOR_DELAY_GAME and any other value SENSOR_DELAY_NORMAL. onResume registers the
     * sensors again only while the value is nonzero.
     */
    private int sensorMode = 0;
    private int sensorRegisterCount = 0;
    /**
     * Wall-clock time of the last onResume, used for the 2000 ms guard in onBackPressed.
     */
    private long lastResumeTime = 0;
    private boolean shutdownRequested = false;

    /**
     * Only logged here, 500 ms after onCreate. It stays -1 until other code assigns it.
     */
    public static int audioOutputType = -1;

    /**
     * The refresher currently scheduled. Stopping it means setting its stopped flag and dropping
     * this reference, as onPause and onDestroy do.
     */
    private SafeAreaRefresher safeAreaRefresher;
    
    /**
     * Registers sensorListener for both sensors at the rate chosen by sensorMode. It does not
     * unregister first. setSensorMode therefore calls unregisterSensors before it, and onResume
     * relies on onPause having done so.
     */
    private void registerSensors() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;  // 设备不支持指南针
        }

        // 流程一：  使用指南针相关程序时，需要先建立相关传感器的 Sensor 对象，包括：
        //          1、TYPE_ACCELEROMETER 加速度传感器 （1代表加速度传感器）
        //          2、TYPE_MAGNETIC_FIELD 磁场传感器 （2代表磁场传感器）

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Orientation needs both sensors, so a device with only one of them registers nothing.
        if (accelerometer == null || magnetometer == null) {
            accelerometer = null;
            magnetometer = null;
            return;  // 该硬件配置不支持指南针功能
        }

        // 此处指加速度传感器的灵敏度类型,灵敏度由小到大,SENSOR_DELAY_NORMAL<SENSOR_DELAY_UI<SENSOR_DELAY_GAME<SENSOR_DELAY_FASTEST
        // 使用 SensorManager.registerListener 注册传感器
        if (sensorMode == 1) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME); // 设置监听器并指定类型
        } else {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL); // 设置监听器并指定类型
        }
        // 此处指磁场传感器的灵敏度类型,灵敏度由小到大,SENSOR_DELAY_NORMAL<SENSOR_DELAY_UI<SENSOR_DELAY_GAME<SENSOR_DELAY_FASTEST
        if (sensorMode == 1) {
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME); // 设置监听器并指定类型
        } else {
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL); // 设置监听器并指定类型
        }
    }

    /**
     * Each event updates one of the two cached readings. Once both exist, every later event from
     * either sensor recomputes the orientation. Azimuth, pitch and roll are then sent to native
     * code in radians.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean ok = false;
            // 流程四：
            //      获得传感器的数据
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                ok = true;
                if (accelValues == null) accelValues = new float[3];
                accelValues[0]=event.values[0];  //获得X轴上的加速数据
                accelValues[1]=event.values[1];  //获得Y轴上的加速数据
                accelValues[2]=event.values[2];  //获得Z轴上的加速数据
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                ok = true;
                if (magnetValues == null) magnetValues = new float[3];
                magnetValues[0]=event.values[0];  //获得X轴上的磁场数据
                magnetValues[1]=event.values[1];  //获得Y轴上的磁场数据
                magnetValues[2]=event.values[2];  //获得Z轴上的磁场数据
            }
            if (ok) {
                if (magnetValues != null && accelValues != null) {
                    if (rotationMatrix == null) rotationMatrix = new float[9];   // 用来保存R的值,也可写成 float值[]=new float[16];
                    if (orientationValues == null) orientationValues = new float[3];

                    // 计算 R 的数值
                    SensorManager.getRotationMatrix(rotationMatrix,null, accelValues, magnetValues);
                    SensorManager.getOrientation(rotationMatrix,orientationValues);      // 得到方向数据
                    
                    // --> 将数据传递给C++
                    EvtHelper.nativeSetOrientationSensorValues(orientationValues[0], orientationValues[1], orientationValues[2]);
                } 
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String resolveImagePath(Intent data){
        String imagePath = null;
        Uri uri = data.getData();
        String docId;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number. For example, image:42 gives the
                // selection _id=42 against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A numeric downloads document id is appended to the public downloads URI; newer
                // versions give raw:<path>, the path itself, or msf:<number>, a media store file.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // For msf:17, id 17 is appended to the external Files URI and that row's _data
                    // is read.
                    imagePath = queryDataColumn(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.valueOf(docId.substring(4))), null);
                } else {
                    // Any id without one of the two prefixes above must be numeric. Otherwise
                    // Long.valueOf throws NumberFormatException, which the caller turns into a
                    // null path.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = queryDataColumn(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {  // content type uri
            imagePath = queryDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Reads the _data column of the first row matching the selection; a null selection matches
     * every row of the URI. Returns null when the resolver gives no cursor or the cursor has no
     * rows. The cursor is closed in finally whether or not reading succeeds.
     */
    private String queryDataColumn(Uri uri,String selection){
        String resultPath=null;
        String columnData="_data";
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor!=null){
            try {
                if (cursor.moveToFirst()){
                    resultPath=cursor.getString(cursor.getColumnIndex(columnData));
                }
            } finally {
                cursor.close();
            }
        }
        return resultPath;
    }

    /**
     * Returns at once when nothing is registered, so onPause, onDestroy and setSensorMode can all
     * call it without checking state. It leaves sensorMode unchanged, so onResume registers the
     * sensors again later.
     */
    public void unregisterSensors() {
        if (this.magnetometer == null && this.accelerometer == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;  // 设备不支持指南针
        }
        if (this.magnetometer != null) {
            sensorManager.unregisterListener(sensorListener, this.magnetometer);
            this.magnetometer = null;
        }
        if (this.accelerometer != null) {
            sensorManager.unregisterListener(sensorListener, this.accelerometer);
            this.accelerometer = null;
        }
    }

    /**
     * Called from onCreate, processResume, the 500 ms task posted in onCreate and the exit
     * dialog's cancel button. Each call re-hides the system bars on the activity window.
     */
    public void hideBottomUIMenu() {
        Log.i("xgame-log", "--->hideBottomUIMenu");
        hideBars(getWindow());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Log.i("xgame-log", "--->hideBottomUIMenu2");
    }

    /** Sticky immersive mode for a window: the activity's and its dialogs'. */
    static void hideBars(Window window) {
        // The LAYOUT_* flags lay content out as if the bars were hidden. The view size then stays
        // the same when a swipe briefly reveals the bars.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * When the platform SDK's onExit returns true, the SDK has taken over and no dialog is shown.
     * Otherwise the positive button, labelled with the cancel text, closes the dialog and hides
     * the bars again. The negative button, labelled with the exit text, calls gameView.exitApp.
     */
    public void showExitDialog() {
        if(EvtHelper.getPlatformSdk()!=null && EvtHelper.getPlatformSdk().onExit())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.TipsText).setMessage(R.string.ExitTips)
            .setCancelable(false)
            .setPositiveButton(R.string.CancelText, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    hideBottomUIMenu();
                }
            })
            .setNegativeButton(R.string.ExitText, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    gameView.exitApp();
                }
            });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The dialog cannot be cancelled, so its only way out is OK, which force-exits the app.
     */
    public void showLowVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.TipsText).setMessage(R.string.LowVersionTips)
            .setCancelable(false)
            .setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    EvtHelper.forceExitApp();
                }
            });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * When isGooglePlay is false, loads the library named by the activity's android.app.lib_name
     * meta-data from nativeLibraryDir with System.load; the name defaults to main. When
     * isGooglePlay is true, nothing is loaded here. Load errors are caught and logged rather than
     * thrown. A missing activity info, however, throws RuntimeException.
     */
    protected void loadNativeLibrary() {
        boolean isGooglePlay = EvtHelper.isGooglePlay();
        if (!isGooglePlay) {
            // 非 Google Play 环境
            String libraryName = null;

            PackageManager pm = getPackageManager();
            ActivityInfo ai = null;

            try {
                ai = pm.getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Error getting activity info", e);
            }

            if (ai.metaData != null) {
                String ln = ai.metaData.getString("android.app.lib_name");
                if (ln != null) libraryName = ln;
                ai.metaData.getString("android.app.func_name");
            }
            if (libraryName == null) libraryName = "main";

            String libraryPath = null;

            if (isGooglePlay) {
                ClassLoader classLoader = getClassLoader();
                libraryPath = ((BaseDexClassLoader) classLoader).findLibrary(libraryName);
            } else {
                // 非 Google Play 环境
                String libFullName = System.mapLibraryName(libraryName);
                File libFile = new File(ai.applicationInfo.nativeLibraryDir, libFullName);
                if (libFile.exists()) {
                    libraryPath = libFile.getPath();
                }
            }
            try {
                System.load(libraryPath);
            } catch (UnsatisfiedLinkError e) {
                Log.e("xgame-log", "libxgame.so not loaded: " + e.getMessage());
                Log.d("xgame-log", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e("xgame-log", e.toString());
            } catch (Error e) {
                Log.e("xgame-log", e.toString());
            }
        }
    }
    
    /**
     * Returns true only on the first call after an onPause. On that call it resumes sdkHelper,
     * hides the bars again and sets EvtHelper.activated, which onPause clears.
     */
    public boolean processResume() {
        if (this.pendingResume) {
            Log.i("xgame-log", "--->EvtActivity.processResume");
            this.pendingResume = false;
            if (EvtHelper.sdkHelper != null)
                EvtHelper.sdkHelper.onResume();
            hideBottomUIMenu();
            
            EvtHelper.activated = true;
            return true;
        }
        return false;
    }

    /**
     * Schedules the launch activity through AlarmManager 100 ms ahead, then kills the current
     * process so the alarm starts a fresh one. FLAG_ONE_SHOT lets the pending intent fire only
     * once. Newer Android releases require a mutability flag such as FLAG_IMMUTABLE.
     */
    public void restartApp() {
        String mPackageName = getBaseContext().getPackageName();
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(mPackageName);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * The result arrives in onActivityResult under request code 1800. If the picker cannot be
     * started, message 7 is posted at once with an empty string instead of a path. Exceptions and
     * Errors get identical handling.
     */
    public void openImagePicker() {
        try
        {
            Intent openAlbumIntent = new Intent();
            openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
            openAlbumIntent.setType("image/*");
            startActivityForResult(openAlbumIntent, 1800);
        }
        catch (Exception e)
        {
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString("");
            EvtHelper.nativeEndPostMsg();
            return;
        }
        catch (Error e)
        {
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString("");
            EvtHelper.nativeEndPostMsg();
            return;
        }
    }
    
    /**
     * Native code is told only when the user taps the single button; the dialog cannot be
     * dismissed any other way.
     */
    public void showDebugDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("点击确定开始调试").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EvtHelper.nativeNotifyDebugConfirmResult();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * SHORT_EDGES lets the window extend into the cutout area while cutout checking is on; NEVER
     * keeps it out. Failures are logged and the window keeps its previous mode.
     */
    public void applyCutoutMode() {
        // 仅针对Android 9.0(API 28)及以上设备(即Android P+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 指定窗口是否延伸到刘海区
                lp.layoutInDisplayCutoutMode = EvtHelper.cutoutCheckEnabled ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                getWindow().setAttributes(lp);
            } catch (Exception | Error e) {
                Log.e("xgame-log", "set layoutInDisplayCutoutMode Exception" + e.toString());
            }
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once. The receiver forwards that state only if it differs from what it last saw.
     */
    public void registerBatteryReceiver() {
        if (!this.receiverRegistered) {
            this.receiverRegistered = true;

            // 创建 IntentFilter 并注册接收器
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            this.registerReceiver(batteryReceiver, filter);
        }
    }

    /**
     * Sends the content view's current size to EvtHelper; any failure there turns cutout checking
     * off. The notch branch below then decides between periodic inset updates and a single zero
     * report.
     */
    public void startNotchScreenMonitor() {
        try
        {
            View contentView = this.findViewById(android.R.id.content);
            EvtHelper.updateRenderWindowSize(contentView.getWidth(), contentView.getHeight());
        }
        catch (Exception | Error e)
        {
            Log.e("xgame-log", "startNotchScreenMonitor error " + e.toString());
            EvtHelper.cutoutCheckEnabled = false;
            EvtHelper.cutoutDisabled = true;
        }
        // With a notch, the insets are sent now and then refreshed every 650 ms, and
        // safeAreaRefreshPending lets onResume restart that refresh. Without a notch, zero insets
        // are sent once.
        if(EvtHelper.hasNotch())
        {
            EvtHelper.updateSafeAreaInsets();
            this.safeAreaRefreshPending = true;
            this.safeAreaRefresher = new SafeAreaRefresher();
            // The first periodic refresh runs 650 ms after the immediate update above.
            this.gameView.postDelayed(this.safeAreaRefresher, 650L);
        }
        else
        {
            EvtHelper.nativeNotifySafeAreaInsets(0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Unregistering first keeps listeners from being added twice. Registration takes effect at
     * once, and onResume repeats it while the mode is nonzero.
     */
    public void setSensorMode(int sensorMode) {
        unregisterSensors();
        this.sensorMode = sensorMode;
        registerSensors();
    }

    public void unregisterBatteryReceiver() {
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            this.unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Unlike setSensorMode(0), which would still register at the normal rate, this clears the mode
     * and leaves the sensors off.
     */
    public void resetSensorMode() {
        unregisterSensors();
        this.sensorMode = 0;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs as soon as a base context exists, before onCreate and before any resource or class
        // lookup through this activity.
        EvtHelper.earlyInitPlatformSdk(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a SoftInputDialog is open, every key, including back, takes the default dispatch
        // path.
        if(SoftInputDialog.currentInstance == null) {
            switch (event.getKeyCode()) {
                // While no SoftInputDialog is open, the back key is consumed on both down and up,
                // and only the up event acts. After armBackExit, one release is swallowed instead
                // of reaching onBackPressed.
                case KeyEvent.KEYCODE_BACK: {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Example: after armBackExit sets the count to 1, the next release lowers
                        // it to 0 without calling onBackPressed, and the release after that calls
                        // it.
                        if(this.backPressCount <= 0){
                            onBackPressed();
                        }else{
                            this.backPressCount--;
                        }
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public ClassLoader getClassLoader() {
        // A platform SDK can substitute its own loader. A null result from wrapClassLoader keeps
        // the default loader.
        ClassLoader classLoader = super.getClassLoader();
        if (EvtHelper.getPlatformSdk() != null) {
            ClassLoader wrappedLoader = EvtHelper.getPlatformSdk().wrapClassLoader(classLoader);
            if (wrappedLoader != null) return wrappedLoader;
        }
        return classLoader;
    }

    @Override
    public Resources getResources() {
        if (EvtHelper.getPlatformSdk() != null) {
            // Same pattern as getClassLoader: the SDK's wrapper is used when non-null, otherwise
            // the activity's own resources.
            Resources resources = EvtHelper.getPlatformSdk().wrapResources(super.getResources());
            if (resources != null) return resources;
        }
        return super.getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (EvtHelper.getPlatformSdk() != null) {
            // The SDK sees every result first, including the image picker's request 1800.
            EvtHelper.getPlatformSdk().onActivityResult(requestCode, resultCode, data);
        }

        // 1800 matches the request code used in openImagePicker. imagePath stays null on cancel
        // or when resolving the path throws.
        if(requestCode == 1800)
        {
            String imagePath = null;
            if (resultCode == Activity.RESULT_OK)
            {
                try {
                    imagePath = resolveImagePath(data);
                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }
            }
            // Posted for every 1800 result, so native code gets a reply each time: the resolved
            // path, or null on cancel or failure.
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(7);
            EvtHelper.nativePostMsgString(imagePath);
            EvtHelper.nativeEndPostMsg();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!windowInitialized) {
            windowInitialized = true;
            onWindowReady();
        }
    }

    /**
     * Empty hook for subclasses, run once from the first onAttachedToWindow.
     */
    protected void onWindowReady() { }

    @Override
    public void onBackPressed() {
        if(EvtHelper.forceLandscape) {
            EvtHelper.forceLandscape = false;
            return; 
        }
        if(EvtHelper.dialog != null || PopupManager.currentDialog != null)  {
            return; 
        }
        // Example with noUpdate set and a press 800 ms after resume: exitPressCount goes from 0 to
        // 1 and the press is dropped. A second press within 2000 ms makes it 2 and continues.
        // onResume resets the count.
        if(EvtHelper.noUpdate && System.currentTimeMillis() - lastResumeTime<2000) {
            if(++exitPressCount < 2) return;
        }
        if(EvtHelper.systemReturnKeyEnabled) {
            // Posts message 8 once and sets returnKeyCallbackPending. Later presses return without
            // posting while the flag stays true.
            if(EvtHelper.returnKeyCallbackPending) return;
            Log.i("xgame-log", "--->PostMessage_SystemReturnKeyCallback");
            EvtHelper.returnKeyCallbackPending = true;
            EvtHelper.nativeBeginPostMsg();
            EvtHelper.nativePostMsgInt(8);
            EvtHelper.nativeEndPostMsg();    
            return;        
        }
        // Reset so that the next guard window after a resume starts counting from zero.
        exitPressCount = 0;
        showExitDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("xgame-log", "---> onConfigurationChanged " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("xgame-log", "--->UIThreadId = " + Thread.currentThread().getId());
        // requestWindowFeature has to run before the window's content is created, so the window
        // setup comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hideBottomUIMenu();
        applyCutoutMode();

        Log.i("xgame-log", "Build.FINGERPRINT:" + Build.FINGERPRINT);
        Log.i("xgame-log", "Build.MODEL:" + Build.MODEL);
        Log.i("xgame-log", "Build.MANUFACTURER:" + Build.MANUFACTURER);
        Log.i("xgame-log", "Build.BRAND:" + Build.BRAND);
        Log.i("xgame-log", "Build.PRODUCT:" + Build.PRODUCT);
        Log.i("xgame-log", "Build.DEVICE:" + Build.DEVICE);
        Log.i("xgame-log", "Build.FINGERPRINT:" + Build.FINGERPRINT);
        Log.i("xgame-log", "Build.BOOTLOADER:" + Build.BOOTLOADER);
        Log.i("xgame-log", "Build.ID:" + Build.ID);
        Log.i("xgame-log", "Build.VERSION.INCREMENTAL:" + Build.VERSION.INCREMENTAL);

        EvtHelper.onActivityCreate(this, savedInstanceState);
        // Runs before super.onCreate, so the library is in place before NativeActivity starts.
        loadNativeLibrary();

        super.onCreate(savedInstanceState);

        gameView = new ActivityHandler(this);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Recomputed after every permission result as well.
        EvtHelper.permissionMask = DeviceInfoProvider.getPermissionMask(this, -1);
        EvtHelper.preInitPlatformSdk(this, savedInstanceState);
        
        // Hides the bars again and signals UI readiness half a second after creation.
        gameView.postDelayed(new Runnable() {
            public void run() {
                hideBottomUIMenu();
                EvtHelper.onActivityUiReady();
                Log.i("xgame-log", "--->当前音频输出设备类型：" + audioOutputType);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Stopped before gameView is nulled. A queued refresher that ran without its stopped flag
        // would post through a null gameView.
        if(this.safeAreaRefresher != null)
        {
            this.safeAreaRefresher.stopped = true;
            this.safeAreaRefresher = null;
        }
        unregisterSensors();
        unregisterBatteryReceiver();
        EvtHelper.onActivityDestroy();
        gameView = null;
        EvtAudioToText.release();
        super.onDestroy();
        // The SDK's onDestroy is called after super.onDestroy, unlike most hooks here, which
        // forward after their super call too but before any local work.
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onNewIntent(intent);
        }
    }

    private void onPauseExtra() {

    }

    @Override
    protected void onPause() {
        // Mirror of onResume: sensors, the refresher and the battery receiver are removed here and
        // created again there.
        unregisterSensors();
        EvtHelper.activated = false;
        if(this.safeAreaRefresher != null)
        {
            this.safeAreaRefresher.stopped = true;
            this.safeAreaRefresher = null;
        }
        onPauseExtra();
        unregisterBatteryReceiver();

        super.onPause();
        if (EvtHelper.sdkHelper != null)
            EvtHelper.sdkHelper.onPause();
        
        // Set after super.onPause so that processResume does its work on the next onResume.
        this.pendingResume = true;
        
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onPause();
        } else {
            // Clears bit value 2, the same bit onResume sets. This only happens when no platform
            // SDK is present.
            this.stateFlags &= ~2;
        }
            
        Log.i("xgame-log", "--->EvtActivity.onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        EvtHelper.permissionMask = DeviceInfoProvider.getPermissionMask(this, -1);
        // Empty results mean the request was interrupted, which counts as not granted.
        int allGranted = grantResults.length > 0 ? 1 : 0;
        // Example: results [GRANTED, DENIED] give 0, and [GRANTED] gives 1.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) allGranted = 0;
        }
        // The native side receives the permission mask recomputed above as well as the per-request
        // outcome.
        EvtHelper.nativeNotifyPermissionsResult(requestCode, EvtHelper.permissionMask, allGranted);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onRestart();
        }
    }

    private void onResumeExtra() {

    }

    @Override
    protected void onResume() {
        Log.i("xgame-log", "--->EvtActivity.onResume");
        registerBatteryReceiver();
        onResumeExtra();
        
        // onPause dropped the previous refresher, so a new one is made here whenever the notch
        // monitor was started.
        if(this.safeAreaRefreshPending)
        {
            this.safeAreaRefresher = new SafeAreaRefresher();
            this.gameView.postDelayed(this.safeAreaRefresher, 650L);
        }
        
        super.onResume();
        processResume();
        
        // The SDK's onResume is skipped, and bit 2 set instead, both when there is no SDK and when
        // the SDK has no activity.
        if(EvtHelper.getPlatformSdk() == null || EvtHelper.getPlatformSdk().getActivity() == null)
        {
            this.stateFlags |= 2;
        }
        else
        {
            EvtHelper.getPlatformSdk().onResume(); 
        }
        // Uses the mode left by setSensorMode; onPause removed the listeners but kept the mode.
        if(this.sensorMode != 0)
        {
        	registerSensors();
        }

        EvtHelper.restorePreferredDisplayMode();

        // Starts the 2000 ms guard window that onBackPressed checks and resets its press count.
        this.lastResumeTime = System.currentTimeMillis();
        this.exitPressCount = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onStart();
        } else {
            this.stateFlags |= 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The SDK is notified first. The launch then always proceeds through super, so the SDK
        // cannot stop it.
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().startActivity(intent);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // openImagePicker's request goes through here, so the SDK also sees request code 1800.
        if (EvtHelper.getPlatformSdk() != null) {
            EvtHelper.getPlatformSdk().startActivityForResult(intent, requestCode);
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onNativeEvent(int type, int code, int arg1, int arg2, String arg3, boolean arg4) { }

    public int getDisplayRotationFlag() {
        // Returns the value of SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8) only at 270-degree display
        // rotation. Every other rotation, including 90, gives 0.
        return this.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : 0;
    }

    public void armBackExit() {
        // Calls do not stack, because the count is set to 1 rather than incremented.
        this.backPressCount = 1;
    }

    /**
     * backPressCount holds back-key releases still to be swallowed. exitPressCount counts presses
     * inside the post-resume guard window.
     */
    private int backPressCount = 0;
    private int exitPressCount = 0;

    /**
     * Reschedules itself every 650 ms until stopped is set. Nothing in this class removes the
     * posted task, so the flag is what ends the chain.
     */
    private class SafeAreaRefresher implements Runnable {
        public boolean stopped = false;
        public void run() {
            // A refresher stopped while queued runs once more and exits here without reposting.
            if(this.stopped) return;
            EvtHelper.updateSafeAreaInsets();
            gameView.postDelayed(this, 650L);
        }
    }
}
