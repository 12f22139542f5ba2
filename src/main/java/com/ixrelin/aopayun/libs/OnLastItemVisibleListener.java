package com.ixrelin.aopayun.libs;

/**
 * 列表最后一项可见监听
 *
 */
public interface OnLastItemVisibleListener {

    /**
     * 最后一项可见时回调
     */
    public void onLastItemVisible();
}
