/*
 * Callback for clicks on a region of a custom extension message view, receiving the clicked view.
 */
package com.ctrip.implus.kit.extend;

import android.view.View;

/**
 * 自定义扩展的消息UI的区域点击事件监听器
 */
public interface ChatExtendViewListener {
    void onClick(View view);
}
