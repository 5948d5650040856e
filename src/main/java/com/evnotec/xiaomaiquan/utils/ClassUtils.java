package com.evnotec.xiaomaiquan.utils;

public class ClassUtils {

    /**
     * New instance through the public no-arg constructor.
     */
    public static <T> T createClass(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("fail to create " + clazz, e);
        }
    }
}
