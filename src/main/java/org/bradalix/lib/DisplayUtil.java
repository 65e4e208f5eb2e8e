package org.bradalix.lib;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class DisplayUtil {
	// the default display's full size, bars included; any context will do (DisplayCutoutUtil passes the application)
	public static void getRealScreenSize(Context context, Point point) {
		((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealSize(point);
	}
}
