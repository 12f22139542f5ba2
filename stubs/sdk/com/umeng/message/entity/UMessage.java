/*
 * Stand-in for the Umeng push SDK (com.umeng.message.entity). It does no network work:
 * a plain holder of a push message parsed from its JSON.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    /** the message's "extra" object as key/value strings (empty when absent) */
    public Map<String, String> extra = new HashMap<String, String>();

    /**
     * Only "extra" is read; Umeng's UMessage also fills title, text and its other fields from the
     * JSON.
     */
    public UMessage(JSONObject json) throws JSONException {
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            Iterator<String> keys = ex.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, ex.getString(key));
            }
        }
    }
}
