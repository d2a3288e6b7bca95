/*
 * Keeps one process-wide profile id in a static field, starting at 0, replaced without range
 * checks.
 */
package com.orange.labs.fr.vode.vode.utils;

public class ProfileId {

	public static int HIGH = 3;
	public static int MEDIUM = 2;
	public static int LOW = 1;
	
	private static int PROFILEID = 0;
	
	public ProfileId()
	{}
	
	public static int getProfileId()
	{
		return PROFILEID;
	}
	
	public static void setProfileId(int profile)
	{
		PROFILEID = profile;
	}
}
