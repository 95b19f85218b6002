/*
 * Rejects clicks that arrive within 500 ms of the last accepted one; rejected clicks don't move
 * the timestamp, and each instance keeps its own.
 */
package com.lorratia.liao.conferencelive.utils;

/**
 * 防抖动处理
 */

public class ClickDebouncer {

    private long lastClickTime = 0L;

    /**
     * 判断是否可以启动下一次相同按钮点击事件
     * @return    返回boolean值
     */
    public boolean isClickAllowed() {
        if (System.currentTimeMillis() - this.lastClickTime <= 500L) {
            return false;
        } else {
            this.lastClickTime = System.currentTimeMillis();
            return true;
        }
    }
}
