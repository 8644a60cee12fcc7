package ctrip.android.reactnative.views.video;

public enum PivotPoint {
    /**
     * Anchor positions as column then row: left, center or right crossed with top, center or
     * bottom.
     */
    LEFT_TOP,       //左上
    LEFT_CENTER,    //左中
    LEFT_BOTTOM,    //左下
    CENTER_TOP,     //中上
    CENTER,         //中中
    CENTER_BOTTOM,  //中下
    RIGHT_TOP,      //右上
    RIGHT_CENTER,   //右中
    RIGHT_BOTTOM,   //右下
}
