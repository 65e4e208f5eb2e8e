/*
 * Finds which ROM family the device runs, once, and caches the result. It reads vendor system
 * properties in a fixed order, then falls back to build strings. detectSystem returns the cached
 * curSys after the first call, and romVersion keeps the last property value read during detection.
 * getProp delegates to getSystemProperty, which calls android.os.SystemProperties.get by
 * reflection and runs the getprop shell command only when reflection throws. getSystemPropertyInt
 * turns a property into an int and gives 0 on any failure.
 */
package org.bradalix.lib;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtil {
    public SystemUtil() {
    }

    /**
     * -1 means detection has not run yet. After detection it holds one of the SYS_ codes.
     */
    private static int curSys = -1;

    // last ROM version property read while detecting the system
    private static String romVersion;

    public static int detectSystem() {

        // A cached result is returned at once, so the properties are read only on the first call.
        if (curSys != -1)
            return curSys;

        try {
            String model = Build.MODEL;
            Log.i("xgame-log", "Build.MODEL=" + model);

            String brand = Build.BRAND;
            Log.i("xgame-log", "Build.BRAND=" + brand);

            // Keys are tried in order: MIUI name, EMUI, OPPO, VIVO, then SMARTISAN. The first
            // non-empty value wins, and later keys are not read.
            romVersion = getProp(KEY_VERSION_NAME_MIUI);
            if (!TextUtils.isEmpty(romVersion)) {
                // The MIUI version code is read only for logging and does not change the result.
                String version_code_miui = getProp(KEY_VERSION_CODE_MIUI);
                Log.i("xgame-log", "KEY_VERSION_CODE_MIUI :" + version_code_miui);
                curSys = SYS_MIUI;

            } else {
                romVersion = getProp(KEY_VERSION_EMUI);
                if (!TextUtils.isEmpty(romVersion)) {
                    curSys = SYS_EMUI;

                } else {
                    romVersion = getProp(KEY_VERSION_OPPO);
                    if (!TextUtils.isEmpty(romVersion))
                        curSys = SYS_COLOROS;
                    else {
                        romVersion = getProp(KEY_VERSION_VIVO);
                        if (!TextUtils.isEmpty(romVersion)) {
                            curSys = SYS_FUNTOUCHOS;
                        } else
                        //ro.smartisan.version
                        {
                            romVersion = getProp(KEY_VERSION_SMARTISAN);
                            if (!TextUtils.isEmpty(romVersion)) {
                                curSys = SYS_SMARTISAN;
                            }
                        }
                    }
                }
            }
            // 如果 curSys 不是上面的类型，通过FREEMEOS_VERSION是否有值来判断是否是freeme os
            if (TextUtils.isEmpty(romVersion)) {
                // romVersion is still empty, or null from the shell fallback, only when all five
                // probes gave nothing. TextUtils.isEmpty treats both as empty.
                romVersion = getProp(KEY_VERSION_FREEMEOS);
                if (!TextUtils.isEmpty(romVersion)) {
                    curSys = SYS_FREEME;
                }
                // 根据 DISPLAY 的名字判断 Flyme
                else if (Build.DISPLAY.toUpperCase().contains("FLYME")) {
                    // The check matches "FLYME" anywhere in Build.DISPLAY, ignoring case.
                    curSys = SYS_FLYME;
                } else if (getProp("ro.product.manufacturer").equalsIgnoreCase("LENOVO")
                        || getProp("ro.product.manufacturer").equalsIgnoreCase("MOTOROLA")
                        || model.toUpperCase().contains("LENOVO ")
                        || model.toUpperCase().contains("MOTO ")
                        || brand.toUpperCase().contains("MOTOROLA")) {
                    // This matches when the manufacturer property equals either name, or when the
                    // model or brand contains it. Model matches need the name followed by a space.
                    curSys = SYS_LENOVO;
                } else {
                    curSys = SYS_UNSUP;
                }
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            // Any Exception or Error thrown while probing gives SYS_UNSUP, which is cached like
            // any other result.
            curSys = SYS_UNSUP;
        }
        Log.i("xgame-log", "---->SystemUtil.s_curSys = " + curSys);
        return curSys;
    }

    /**
     * The codes do not follow the probe order. Callers compare against these values.
     */
    public static final int SYS_MIUI = 2;  //xiaomi
    public static final int SYS_EMUI = 1;  //huawei
    public static final int SYS_FLYME = 7; //meizu
    public static final int SYS_COLOROS = 3;  //oppo
    public static final int SYS_FUNTOUCHOS = 5;  //vivo
    public static final int SYS_SMARTISAN = 4;  //smartisan
    public static final int SYS_FREEME = 8;
    public static final int SYS_LENOVO = 9; //lenovo / motorola
    public static final int SYS_UNSUP = 0;

    public static final String KEY_VERSION_NAME_MIUI = "ro.miui.ui.version.name";
    public static final String KEY_VERSION_CODE_MIUI = "ro.miui.ui.version.code";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_FREEMEOS = "ro.build.freeme.version";


    public static String getSystemProperty(String key) {
        String value = "";

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getMethod("get", String.class);

            // get is static, so it is called with a null receiver. A null result is turned into an
            // empty string.
            value = (String) getMethod.invoke(null, key);

            if (value == null) {
                value = "";
            }

            return value;

        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (InvocationTargetException e) {
            Log.e("xgame-log", "get error() ", e);
        }

        // This line is reached only when one of the reflection exceptions above was caught. The
        // shell fallback may return null instead of an empty string.
        return getPropByShell(key);
    }

    public static int getSystemPropertyInt(String key) {

        int iValue = 0;

        try {
            // An empty, null or non-numeric value throws and leaves 0. For example, "" gives 0 and
            // "12" gives 12.
            iValue = Integer.parseInt(getSystemProperty(key));
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        return iValue;
    }

    private static String getPropByShell(String key) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first line of getprop's output is read, and readLine returns null when
            // there is no output. The finally block closes the reader again and destroys the
            // process on every path.
            p = Runtime.getRuntime().exec("getprop " + key); //$NON-NLS-1$
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("xgame-log", "Unable to read prop " + key, ex);
            // On an I/O failure the result is null, not an empty string.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;

    }

    public static String getProp(String key) {
        return getSystemProperty(key);
    }

    public static String getRomVersion() {
        // This is null before detectSystem runs. When no vendor key matched, it holds the FREEME
        // probe's empty result.
        return romVersion;
    }

}
