/*
 * Carries one parsed answer; code and data are fixed at construction and only msg can change.
 */
package com.galravex.lib.network.net.bean;

/**
 * The SDK server's answer: {code, msg, data}.
 */
public class ResponseBean<T> {
    private int code;
    private String msg = "";
    private T data;

    public ResponseBean(int code, String msg, T data) {
        this.code = code;
        // A null msg becomes empty here, but setMsg stores null as given.
        this.msg = msg == null ? "" : msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
