/*
 * Holds shared static state: an int preset to 9 and a mutable list of Activity objects.
 */
package com.ixrelin.aopayun.utils.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 9;

	public static List<Activity> activityList = new ArrayList<Activity>();
}
