// Stand-in for the React-Native host (no JS engine, no layout engine): the base of the view
// managers.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {
}
