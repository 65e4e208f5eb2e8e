/*
 * Names the emulator the app runs in by testing marks in a fixed order and taking the first that
 * holds. It answers an empty string when no mark holds.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class EmulatorNameProvider {
	public static String getEmulatorName(Context context) {
		// mark -> name: a file the emulator ships, then the stock emulator's property and build fields
		Object[][] marks = {
				{new File("/system/bin/nox-prop").exists(), "Nox"},
				{new File("/system/bin/microvirt-prop").exists(), "MEmu"},
				{new File("/system/bin/ldinit").exists(), "LDPlayer"},
				{new File("/system/lib/libnemuVMprop.so").exists(), "MuMu"},
				{new File("/mnt/windows/BstSharedFolder").exists(), "BlueStacks"},
				{new File("/dev/socket/genyd").exists() || Build.MANUFACTURER.contains("Genymotion"), "Genymotion"},
				{new File("/dev/qemu_pipe").exists() || "1".equals(SystemUtil.getProp("ro.kernel.qemu")), "Android Emulator"},
				{Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.startsWith("sdk") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu"), "Android Emulator"},
		};
		// Order decides ties: the emulator-specific files come before the stock build checks, so
		// an emulator that also carries generic build fields is named by its own file.
		for (Object[] mark : marks)
			if ((Boolean) mark[0])
				return (String) mark[1];
		return "";
	}
}
