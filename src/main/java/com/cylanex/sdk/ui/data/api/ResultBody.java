/*
 * Status code plus typed payload, filled by Gson or by RechargeOrder.formatPayConfig; data is null
 * when the reply carries none.
 */
package com.cylanex.sdk.ui.data.api;

/**
 * 服务器返回结果
 */
public class ResultBody<T> {
    /**
     * 状态码，200为成功
     */
    private int code;
    /**
     * 返回数据
     */
    private T data;

    public ResultBody(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
