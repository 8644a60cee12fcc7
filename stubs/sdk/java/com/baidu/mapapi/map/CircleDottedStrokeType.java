// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the dash style of a circle's outline.
package com.baidu.mapapi.map;

public enum CircleDottedStrokeType {
    DOTTED_LINE_SQUARE,
    DOTTED_LINE_CIRCLE
}
