package org.bradalix.lib;

import android.graphics.Bitmap;

/** A picture to share and the scene to share it to (wxSharePicture). */
public class PlatformSDKItemShare {
	public Bitmap bitmap;
	public int scene;
}
