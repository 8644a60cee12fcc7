// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.district).
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
