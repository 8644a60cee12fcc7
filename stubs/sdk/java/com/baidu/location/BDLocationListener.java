// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): told each fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
