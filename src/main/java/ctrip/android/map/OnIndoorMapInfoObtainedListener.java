/*
 * Delivers Baidu's indoor map info, or reports an error without details.
 */
package ctrip.android.map;

import com.baidu.mapapi.map.MapBaseIndoorMapInfo;

public interface OnIndoorMapInfoObtainedListener {
    void onResult(MapBaseIndoorMapInfo info);

    void onError();
}
