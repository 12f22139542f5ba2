/*
 * Holds one reminder as public key and value strings; KEY gives each reminder kind the string form
 * that getStrKey returns.
 */
package com.ixrelin.aopayun.event;

public class RemindEvent {

	public enum KEY {

		NEWFRIENDPHONE("newFriendPhones"),
		PARISEID("pariseid"),
		REPLYID("replyid"),
		INVITEID("inviteid"),
		REMINDID("remindid");

		private String strKey;

		KEY(String key) {
			this.setStrKey(key);
		}

		public String getStrKey() {
			return strKey;
		}

		public void setStrKey(String strKey) {
			this.strKey = strKey;
		}
	}

	public String key;
	public String value;
}
