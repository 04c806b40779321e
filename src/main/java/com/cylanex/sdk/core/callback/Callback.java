/*
 * Contract for request callbacks: prepare turns the raw response into a result on the worker
 * thread, then onSuccess or onError reports on the main thread.
 */
package com.cylanex.sdk.core.callback;

/**
 * 网络请求回调
 */
public interface Callback {

    /**
     * 在后台线程将原始数据预处理为结果，再在主线程回调
     */
    interface PrepareCallback<PrepareType, ResultType> {

        ResultType prepare(PrepareType rawData) throws Throwable;

        void onSuccess(ResultType result);

        /**
         * ClientRequest passes false for isOnCallback on every failure, including exceptions
         * thrown by prepare.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    class CancelledException extends RuntimeException {
    }
}
