package org.bradalix.lib;

/** One purchase as the engine hands it to PlatformSDKDelegate.pay2. */
public class PlatformSDKPayParams {
	public String order_no;
	public String subject;
	public int sid;
	public String serverName;
	public String cp_param;
	public long roleId;
	public String roleName;
	public int roleLevel;
	public int money;
	public int radio;
}
