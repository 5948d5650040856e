package com.evnotec.xiaomaiquan.bean;

/**
 * 交友喜欢动态
 */


public class LikeBean {
}
