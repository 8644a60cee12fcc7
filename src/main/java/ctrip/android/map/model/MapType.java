/*
 * Lists the four engines; the constants carry no other data.
 */
package ctrip.android.map.model;

/** The map engines (and the coordinate systems they draw in). */
public enum MapType {
    BAIDU,
    GOOGLE,
    GAODE,
    TENCENT
}
