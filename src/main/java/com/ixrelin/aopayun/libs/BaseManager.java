package com.ixrelin.aopayun.libs;

import android.content.Context;

/**
 * Holds the Context shared by managers. It can be replaced through setContext or the public field.
 */
public class BaseManager {

	public Context context = null;

	/**
	 * 构造函数
	 */
	public BaseManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param c
	 *            the context to set
	 */
	public void setContext(Context c) {
		context = c;
	}

}
