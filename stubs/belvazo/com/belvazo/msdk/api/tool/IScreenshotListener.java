// Stand-in for the BelvaZo SDK (a sign-in and billing service that can't be had here): the game's screenshot source.
package com.belvazo.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
