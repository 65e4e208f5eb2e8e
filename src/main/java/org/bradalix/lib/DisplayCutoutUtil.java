package org.bradalix.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;

/**
 * Notch checks and sizes before Android 9, one pair per ROM code of SystemUtil.detectSystem. A size is
 * {extent along the short edge, depth} in pixels, or null when the ROM does not tell.
 */
public class DisplayCutoutUtil {
	public static boolean hasNotchEmui(Context context) {
		return Boolean.TRUE.equals(huawei("hasNotchInScreen"));
	}

	public static int[] getNotchSizeEmui(Context context) {
		return (int[]) huawei("getNotchSize");
	}

	private static Object huawei(String method) {
		try {
			return Class.forName("com.huawei.android.util.HwNotchSizeUtil").getMethod(method).invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasNotchMiui(Context context) {
		return "1".equals(SystemUtil.getProp("ro.miui.notch"));
	}

	public static int[] getNotchSizeMiui(Context context) {
		int width = androidDimen(context, "notch_width"), height = androidDimen(context, "notch_height");
		return width > 0 && height > 0 ? new int[]{width, height} : null;
	}

	private static int androidDimen(Context context, String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "dimen", "android");
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static boolean hasNotchColorOs(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	// the notch's portrait rectangle as "left,top:right,bottom", e.g. "378,0:702,80"
	public static int[] getNotchSizeColorOs(Context context) {
		try {
			String[] v = SystemUtil.getProp("ro.oppo.screen.heteromorphism").split("[,:]");
			return new int[]{Integer.parseInt(v[2]) - Integer.parseInt(v[0]), Integer.parseInt(v[3]) - Integer.parseInt(v[1])};
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasNotchFuntouchOs(Context context) {
		try {
			return (Boolean) Class.forName("android.util.FtFeature").getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
		} catch (Exception e) {
			return false;
		}
	}

	// vivo has no size call; it publishes its notch as 100dp wide and 27dp deep
	public static int[] getNotchSizeFuntouchOs(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return hasNotchFuntouchOs(context) ? new int[]{(int) (100 * density), (int) (27 * density)} : null;
	}

	// FreemeOS, Lenovo and Motorola publish no notch call: a status bar grown past the standard 24dp
	// marks one, and it matters only while the game renders across the whole long side. Its extent is
	// not known, so the whole short edge is kept clear to the status bar's depth.
	public static boolean hasNotchFreeme(Context context, int renderWidth) {
		Point size = new Point();
		DisplayUtil.getRealScreenSize(context, size);
		return getNotchSizeFreeme(context) != null && renderWidth >= Math.max(size.x, size.y);
	}

	public static int[] getNotchSizeFreeme(Context context) {
		Point size = new Point();
		DisplayUtil.getRealScreenSize(context, size);
		int depth = androidDimen(context, "status_bar_height");
		return depth > 24 * context.getResources().getDisplayMetrics().density ? new int[]{Math.min(size.x, size.y), depth} : null;
	}

	public static boolean hasNotchLenovo(Context context, int renderWidth) {
		return hasNotchFreeme(context, renderWidth);
	}

	public static int[] getNotchSizeLenovo(Context context) {
		return getNotchSizeFreeme(context);
	}
}
