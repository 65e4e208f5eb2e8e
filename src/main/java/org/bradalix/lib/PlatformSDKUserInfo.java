package org.bradalix.lib;

/** An account as the platform SDK reports it at login and account switch. */
public class PlatformSDKUserInfo {
	public String uid;
	public String token;
}
