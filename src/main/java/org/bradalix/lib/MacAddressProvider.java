/*
 * Reads the Wi-Fi MAC address from the wlan0 interface as colon-joined lower-case hex pairs. When
 * that interface has no address, it takes WifiManager's connection info instead.
 */
package org.bradalix.lib;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.net.SocketException;

public class MacAddressProvider {
	// throws (or answers null) when there is no address; EvtHelper.getMac then falls back
	public static String getMacAddress(Context context) throws SocketException {
		NetworkInterface wlan = NetworkInterface.getByName("wlan0");
		byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
		// The fallback string is returned in whatever format WifiManager gives it.
		if (mac == null)
			return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		StringBuilder sb = new StringBuilder();
		for (byte b : mac)
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
		return sb.toString();
	}
}
