// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the outcome of loading a custom style.
package com.baidu.mapapi.map;

public interface CustomMapStyleCallBack {
    boolean onPreLoadLastCustomMapStyle(String path);

    boolean onCustomMapStyleLoadSuccess(boolean changed, String path);

    boolean onCustomMapStyleLoadFailed(int status, String message, String path);
}
