/*
 * Public-field holder for an expression's url, name and checked flag; they start as null, null and
 * false.
 */
package com.evnotec.xiaomaiquan.moudle.meet.bean;

public class ExpressionBean {
    public String url;
    public String name;
    public boolean isCheck;
}
