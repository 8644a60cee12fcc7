// Stand-in for the React-Native host (no JS engine, no layout engine): measures a node; the answer
// packs width and height (YogaMeasureOutput).
package com.facebook.yoga;

public interface YogaMeasureFunction {
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
