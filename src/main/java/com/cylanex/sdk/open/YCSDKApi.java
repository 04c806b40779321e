/*
 * Holds process-wide SDK state set by init: the application context, which helpers such as
 * ToastHelper read, and the debug flag.
 */
package com.cylanex.sdk.open;

import android.content.Context;

/**
 * SDK对外入口
 */
public class YCSDKApi {
    /**
     * 应用上下文
     */
    private static Context context;
    /**
     * 是否开启调试日志
     */
    private static boolean debug;

    private YCSDKApi() {

    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param debug   是否开启调试日志
     */
    public static void init(Context context, boolean debug) {
        // Keeping the application context rather than the one passed in avoids holding an
        // activity; a null context throws NullPointerException here.
        YCSDKApi.context = context.getApplicationContext();
        YCSDKApi.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Context getContext() {
        return context;
    }
}
