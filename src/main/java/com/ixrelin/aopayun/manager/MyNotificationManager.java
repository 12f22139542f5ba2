/*
 * Holds a Context through BaseManager and adds no behaviour of its own.
 */
package com.ixrelin.aopayun.manager;

import android.content.Context;

import com.ixrelin.aopayun.libs.BaseManager;

public class MyNotificationManager extends BaseManager
{
	public MyNotificationManager(Context context)
	{
		super(context);
	}
}
