// Stand-in for the React-Native host (no JS engine, no layout engine): how a measured size is
// bounded.
package com.facebook.yoga;

public enum YogaMeasureMode { UNDEFINED, EXACTLY, AT_MOST }
