package org.bradalix.lib;

/** A role event (type 1 create, 2 login, 3 level up) as the engine hands it to reportRole. */
public class PlatformSDKRoleReport {
	public int type;
	public int zoneId;
	public String zoneName;
	public long srvOpenTime;
	public long roleId;
	public String roleName;
	public int roleLevel;
	public long balance;
	public String partyName;
	public int vipLevel;
	public long roleCreateTime;
	public long roleUpdateTime;
}
