/*
 * Wraps an X509TrustManager as a dynamic-proxy invocation handler that logs the name and argument
 * count of each called method, then forwards the call to the wrapped manager.
 */
package com.evnotec.xiaomaiquan.net;

import com.evnotec.xiaomaiquan.utils.KQLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.net.ssl.X509TrustManager;

public class X509TrustManagerProxy implements InvocationHandler {
    protected X509TrustManager mTrustManager;

    public X509TrustManagerProxy(X509TrustManager trustManager) {
        mTrustManager = trustManager;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        KQLog.d("RoyDebug", "X509TrustManagerProxy method:" + method.getName());
        if (null != args) {
            KQLog.d("RoyDebug", "X509TrustManagerProxy args len:" + args.length);
        }

        try {
            // An exception thrown by the wrapped manager arrives wrapped in
            // InvocationTargetException and is rethrown as its cause, so callers see the original
            // certificate exception; any other reflection failure is only logged, and the call
            // returns null.
            return method.invoke(mTrustManager, args);
        } catch (Exception e) {
            KQLog.d("RoyDebug", "X509TrustManagerProxy Exception:" + e.getMessage());
            e.printStackTrace();
            if (e instanceof InvocationTargetException) {
                throw e.getCause();
            }
        }
        return null;
    }
}
