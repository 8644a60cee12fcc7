// Stand-in for the React-Native host (no JS engine, no layout engine): a layout node (no layout
// engine: a plain holder).
package com.facebook.yoga;

public class YogaNode {
}
