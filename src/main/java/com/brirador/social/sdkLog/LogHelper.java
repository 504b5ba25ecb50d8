/*
 * Wraps android.util.Log so messages at the error, info, debug and verbose levels print only while
 * the shared static isDebug switch is on.
 */
package com.brirador.social.sdkLog;

import android.util.Log;

public class LogHelper {
    /**
     * Starts true, so logging runs until enableShowLog(false) is called or this public field is
     * set directly.
     */
    public static boolean isDebug = true;//打印日志开关

    public static void enableShowLog(boolean isShow) {
        isDebug = isShow;
    }

    public static void printLogE(String tag, String showLogs) {
        if (isDebug) {
            Log.e(tag, showLogs);
        }
    }

    public static void printLogI(String tag, String showLogs) {
        if (isDebug) {
            Log.i(tag, showLogs);
        }
    }

    public static void printLogD(String tag, String showLogs) {
        if (isDebug) {
            Log.d(tag, showLogs);
        }
    }

    public static void printLogV(String tag, String showLogs) {
        if (isDebug) {
            Log.v(tag, showLogs);
        }
    }
}
