package com.galravex.lib.network.net;

import com.galravex.lib.network.net.bean.ResponseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

/**
 * A request to the SDK server. Subclasses give the path; the answer reaches the callback on the
 * main looper: code 200 to onRequestSuccess, any other code or a network error to onRequestDefeat.
 */
public abstract class AbsBaseRequest {
    private CallBack<?> callBack;

    public String setBaseUrl() {
        return HttpConstant.baseURL;
    }

    public abstract String setUrl();

    /**
     * The class of the response's data. Taken from the callback's type argument
     * (CallBack&lt;ResponseBean&lt;X&gt;&gt;); a request whose callback names no bean overrides it.
     */
    protected Class<?> dataClass() {
        if (callBack == null) return null;
        Type type = callBack.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) return null;
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(arg instanceof ParameterizedType)) return null;
        Type bean = ((ParameterizedType) arg).getActualTypeArguments()[0];
        if (bean instanceof ParameterizedType) bean = ((ParameterizedType) bean).getRawType();
        return bean instanceof Class ? (Class<?>) bean : null;
    }

    public void setCallBack(CallBack<?> callBack) {
        this.callBack = callBack;
    }

    public void sendGetRequest() {
        sendGetRequest(Collections.emptyMap());
    }

    public void sendGetRequest(Map<String, ?> params) {
        HttpRequestHelper.send(this, "GET", params);
    }

    public void sendPostRequest() {
        sendPostRequest(Collections.emptyMap());
    }

    public void sendPostRequest(Map<String, ?> params) {
        HttpRequestHelper.send(this, "POST", params);
    }

    public void sendPostJsonRequest(Map<String, ?> params) {
        HttpRequestHelper.send(this, "JSON", params);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void deliver(ResponseBean<?> bean) {
        CallBack cb = callBack;
        if (cb == null) return;
        if (bean.getCode() == HttpRequestHelper.SUCCESS_CODE) {
            cb.onRequestSuccess(bean);
        } else {
            cb.onRequestDefeat(bean);
        }
    }

    public static abstract class CallBack<T> {
        public void onRequestSuccess(T data) {
        }

        public void onRequestDefeat(ResponseBean<?> data) {
        }
    }
}
