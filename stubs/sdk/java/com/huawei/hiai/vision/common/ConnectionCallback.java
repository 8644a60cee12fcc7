/* Stand-in for the Huawei HiAI vision SDK: told when the HiAI service connects or goes away. */
package com.huawei.hiai.vision.common;

public interface ConnectionCallback {

    void onServiceConnect();

    void onServiceDisconnect();
}
