/*
 * Registers the CRNHtmlText native view with React Native and pairs each HtmlTextView with a
 * WrapContentShadowNode that measures it. The shadow node packs its props and measure constraints
 * into an HtmlTextUpdate, which arrives in updateExtraData and is applied to the on-screen view.
 */
package ctrip.android.reactnative.views.htmltext;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

/**
 * html文本View
 */
public class HtmlTextManager extends BaseViewManager<HtmlTextView,WrapContentShadowNode> {

    public static class Config {
        public float imageDefaultWidth;
        public float imageDefaultHeight;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to a JS prop of the same name, so onUrlClick, onImgClick and
        // onTextLayout can be passed as callbacks.
        return MapBuilder.of("onUrlClick", MapBuilder.of("registrationName", "onUrlClick"),
                "onImgClick", MapBuilder.of("registrationName", "onImgClick"),
                "onTextLayout", MapBuilder.of("registrationName", "onTextLayout"));
    }

    @Override
    public Class<? extends WrapContentShadowNode> getShadowNodeClass() {
        return WrapContentShadowNode.class;
    }

    @Override
    public WrapContentShadowNode createShadowNodeInstance() {
        return new WrapContentShadowNode();
    }

    @Override
    protected HtmlTextView createViewInstance(ThemedReactContext reactContext) {
        return new HtmlTextView(reactContext);
    }

    @Override
    public void updateExtraData(final HtmlTextView htmlTextView, final Object updateData) {

        // Extra data of any other type, including null, is ignored.
        if (!(updateData instanceof WrapContentShadowNode.HtmlTextUpdate)) {
            return;
        }

        // Posting defers setHtml to the view's message queue. This call passes true, while the
        // shadow node's measuring calls pass false.
        htmlTextView.post(new Runnable() {
            @Override
            public void run() {
                htmlTextView.setHtml((WrapContentShadowNode.HtmlTextUpdate) updateData, true);
            }
        });
    }

    @Override
    public String getName() {
        return "CRNHtmlText";
    }

}
