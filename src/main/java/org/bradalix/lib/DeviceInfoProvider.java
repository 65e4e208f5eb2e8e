/*
 * Maps the engine's permission bit mask onto Android permissions and answers which of the asked
 * bits the app holds.
 */
package org.bradalix.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class DeviceInfoProvider {
	/** The permission of each mask bit: entry i is bit 1 << i. */
	static final String[] PERMISSIONS = {
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * Bits beyond the table are ignored. For example, mask 6 with only WRITE_EXTERNAL_STORAGE
	 * granted gives 4, and mask -1 asks for every bit.
	 */
	public static int getPermissionMask(Context context, int mask) {
		int granted = 0;
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if ((mask & (1 << i)) != 0 && context.checkPermission(PERMISSIONS[i], Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				granted |= 1 << i;
			}
		}
		return granted;
	}
}
