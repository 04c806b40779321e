/*
 * Shows short toasts through the application context kept by YCSDKApi.init, so init must run
 * before show.
 */
package com.cylanex.sdk.core.util;

import android.widget.Toast;

import com.cylanex.sdk.open.YCSDKApi;

public class ToastHelper {

    private ToastHelper() {

    }

    /**
     * 短时间显示提示文字
     */
    public static void show(String text) {
        Toast.makeText(YCSDKApi.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
