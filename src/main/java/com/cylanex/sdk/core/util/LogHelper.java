/*
 * Writes Android log messages only while YCSDKApi.isDebug() is true, tagging each one with the
 * calling class's simple name, method and line, prefixed by TAG. Every level method checks the
 * debug flag, and all but the Throwable-only overloads skip null or empty content before building
 * the tag. generateTag reads a fixed stack depth, so it reports the right caller only when invoked
 * directly from one of these level methods.
 */
package com.cylanex.sdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.cylanex.sdk.open.YCSDKApi;

import java.util.Locale;

public class LogHelper {

    /**
     * Prepended to every generated tag, so all lines logged here can be filtered by one prefix.
     */
    public static final String TAG = "SampleSDK-v2.1.0";

    private LogHelper() {

    }

    public static String generateTag() {
        // Frame 0 is generateTag, frame 1 is the level method such as d, and frame 2 is the code
        // that called it. Adding another wrapper in between would shift the reported caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(Line:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps only the simple name, so "com.cylanex.sdk.core.util.AccountDigitFilter" becomes
        // "AccountDigitFilter". A name with no dot stays whole, since lastIndexOf returns -1.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        // Yields, for example, "AccountDigitFilter.filter(Line:51)" before the TAG prefix is added
        // below.
        tag = String.format(Locale.getDefault(), tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(TAG)) {
            tag = TAG + ":" + tag;
        }
        return tag;
    }

    public static void d(String content) {
        // The debug flag is checked first, so when it is off nothing runs, not even the stack walk
        // in generateTag. Null or empty content is skipped entirely.
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.d(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }

    }

    public static void d(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.d(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    public static void e(String content) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.e(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }
    }

    public static void e(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.e(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    public static void i(String content) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.i(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }
    }

    public static void i(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.i(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    public static void v(String content) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.v(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }

    }

    public static void v(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.v(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    public static void w(String content) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.w(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }
    }

    public static void w(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.w(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    /**
     * Logs only the throwable with its stack trace, with no content check.
     */
    public static void w(Throwable tr) {
        if (YCSDKApi.isDebug()) {
            Log.w(generateTag(), tr);
        }

    }

    public static void wtf(String content) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.wtf(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content);
        }

    }

    public static void wtf(String content, Throwable tr) {
        if (YCSDKApi.isDebug() && !TextUtils.isEmpty(content)) {
            Log.wtf(generateTag(), !TextHelper.isNotEmpty(content) ? "" : content, tr);
        }

    }

    public static void wtf(Throwable tr) {
        if (YCSDKApi.isDebug()) {
            Log.wtf(generateTag(), tr);
        }

    }

}
