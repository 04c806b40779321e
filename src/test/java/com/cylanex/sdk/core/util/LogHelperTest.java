/*
 * Checks LogHelper through Robolectric's ShadowLog: with debug on, each call writes one entry at
 * its level, tagged with the SDK tag, the calling class and method and the line; with debug off,
 * or with empty or null content, nothing is written.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cylanex.sdk.open.YCSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void writesAtEachLevelTaggedWithCaller() {
        YCSDKApi.init(RuntimeEnvironment.getApplication(), true);
        // Both statements share one line, so the captured number is the line of the LogHelper.d
        // call that the tag must carry.
        int line = new Throwable().getStackTrace()[0].getLineNumber(); LogHelper.d("debug");
        LogHelper.i("info");
        // Passing a throwable still yields a single INFO entry, as the total of 4 shows.
        LogHelper.i("info with error", new IllegalStateException());
        LogHelper.e("error");

        List<ShadowLog.LogItem> logs = sdkLogs();
        assertEquals(4, logs.size());
        assertEquals("SampleSDK-v2.1.0:LogHelperTest.writesAtEachLevelTaggedWithCaller(Line:" + line + ")", logs.get(0).tag);
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("debug", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals(Log.INFO, logs.get(2).type);
        assertEquals(Log.ERROR, logs.get(3).type);
    }

    @Test
    public void silentWithDebugOffOrEmptyContent() {
        // The debug flag is read at each call, so this w call stays silent and the re-init turns
        // logging back on.
        YCSDKApi.init(RuntimeEnvironment.getApplication(), false);
        LogHelper.w("hidden");
        YCSDKApi.init(RuntimeEnvironment.getApplication(), true);
        LogHelper.d("");
        LogHelper.w((String) null);

        assertTrue(sdkLogs().isEmpty());
    }

    private static List<ShadowLog.LogItem> sdkLogs() {
        // Filtering on the SDK tag prefix keeps framework log entries out of the counts.
        return ShadowLog.getLogs().stream().filter(item -> item.tag.startsWith(LogHelper.TAG)).collect(Collectors.toList());
    }
}
