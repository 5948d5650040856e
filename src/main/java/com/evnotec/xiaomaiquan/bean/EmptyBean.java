/*
 * Declares a class with no fields or methods of its own.
 */
package com.evnotec.xiaomaiquan.bean;

public class EmptyBean {
}
