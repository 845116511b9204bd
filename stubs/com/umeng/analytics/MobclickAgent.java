/*
 * Stand-in for Umeng's analytics (com.umeng.umsdk:common, not served here): an event is only
 * written to the log, nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", "event " + eventId + " " + map);
    }

}
