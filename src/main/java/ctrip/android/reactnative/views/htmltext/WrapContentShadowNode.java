/*
 * Holds the props of an HTML text node in React Native's layout tree and measures that content for
 * Yoga. When Yoga asks for a size, the measure function renders the HTML into a throwaway
 * HtmlTextView and records the width, height and modes it was given. When the html prop later
 * changes, setHtml reuses those recorded constraints to re-measure and then sets an explicit width
 * and height. On each update pass, onCollectExtraUpdates packs the same shared fields into an
 * HtmlTextUpdate, which the view manager applies to the real view.
 */
package ctrip.android.reactnative.views.htmltext;

import android.view.View;

import com.facebook.react.bridge.DynamicFromMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;

import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

public class WrapContentShadowNode extends LayoutShadowNode {
  /**
   * These start at -1, the same default HtmlTextUpdate uses, so a config without these keys leaves
   * them at -1.
   */
  private float imageWidth = -1, imageHeight = -1;
  private float fontSize = -1;
  // 文字 字体颜色
  private String fontColor;
  public String html;
  public String hrefFontColor;
  public Map<String,String> hrefFontColors;

  /**
   * Last width and height passed in by Yoga's measure call; both stay 0 until the first measure.
   */
  public float fatherWidth, fatherHeight;
  /**
   * These stay null until the first measure, and setHtml skips its re-measure while either is
   * null.
   */
  private YogaMeasureMode widthMode, heightMode;
  // 最多展示行数
  private int maxLines = -1;

  @Override
  public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    super.onCollectExtraUpdates(uiViewOperationQueue);
    // Sends a snapshot of the current props and the last measure constraints to the view manager.
    // The constructor takes fatherHeight before fatherWidth, so that argument order must be kept.
    uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize,
            fontColor, widthMode, heightMode, fatherHeight, fatherWidth, maxLines, hrefFontColor,hrefFontColors));
  }

  public WrapContentShadowNode(){
    // Instance field initializers run before this body, so TEXT_MEASURE_FUNCTION is already set
    // when it is registered.
    setMeasureFunction(TEXT_MEASURE_FUNCTION);
  }

  private final YogaMeasureFunction TEXT_MEASURE_FUNCTION =
          new YogaMeasureFunction() {
            @Override
            public long measure(
                    YogaNode node,
                    float width,
                    YogaMeasureMode widthMode,
                    float height,
                    YogaMeasureMode heightMode) {

                // A new view is built on every measure call only to get a size, and it is dropped
                // afterwards.
                HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
                // 设置文本字体宽/高限制(最大宽/高)
                WrapContentShadowNode.this.widthMode = widthMode;
                WrapContentShadowNode.this.heightMode = heightMode;
                WrapContentShadowNode.this.fatherHeight = height;
                WrapContentShadowNode.this.fatherWidth = width;
              // 设置HTML文本
              htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, WrapContentShadowNode.this.widthMode,
                      WrapContentShadowNode.this.heightMode, fatherHeight, fatherWidth, maxLines, hrefFontColor,hrefFontColors), false);

              // Maps Yoga modes to Android MeasureSpec modes: UNDEFINED becomes 0, the value of
              // MeasureSpec.UNSPECIFIED, EXACTLY stays EXACTLY and AT_MOST stays AT_MOST. For
              // example, width 300 with AT_MOST lets the text wrap at up to 300.
              int specWidth, specHeight;
              if (WrapContentShadowNode.this.widthMode == YogaMeasureMode.UNDEFINED) {
                  specWidth = 0;
              } else if (WrapContentShadowNode.this.widthMode == YogaMeasureMode.EXACTLY) {
                  specWidth = View.MeasureSpec.EXACTLY;
              } else {
                  specWidth = View.MeasureSpec.AT_MOST;
              }
              if (WrapContentShadowNode.this.heightMode == YogaMeasureMode.UNDEFINED) {
                  specHeight = 0;
              } else if (WrapContentShadowNode.this.heightMode == YogaMeasureMode.EXACTLY) {
                  specHeight = View.MeasureSpec.EXACTLY;
              } else {
                  specHeight = View.MeasureSpec.AT_MOST;
              }
              // 测量
              htmlTextView.measure(
                      View.MeasureSpec.makeMeasureSpec((int) width, specWidth),
                      View.MeasureSpec.makeMeasureSpec((int) height, specHeight));
              // Packs the measured width and height into the single long that Yoga expects.
              return YogaMeasureOutput.make(htmlTextView.getMeasuredWidth(), htmlTextView.getMeasuredHeight());
            }
          };

  @ReactProp(name = "config")
  public void setConfig(ReadableMap configMap) {
    // Converting the map into an HtmlTextUpdate lets keys missing from it keep that class's
    // defaults. Only the style fields are copied, so html or mode values inside config have no
    // effect.
    HtmlTextUpdate htmlTextUpdate = ReactNativeJson.convertToPOJO(configMap, HtmlTextUpdate.class);
    imageWidth = htmlTextUpdate.imageWidth;
    imageHeight = htmlTextUpdate.imageHeight;
    fontSize = htmlTextUpdate.fontSize;
    fontColor = htmlTextUpdate.fontColor;
    maxLines = htmlTextUpdate.maxLines;
    hrefFontColor = htmlTextUpdate.hrefFontColor;
    hrefFontColors = htmlTextUpdate.hrefFontColors;
    // Flags the node as changed so the new style reaches layout and the next extra-data update.
    markUpdated();
  }

  @ReactProp(name = "html")
  public void setHtml(String html) {
    // 如果html内容变化，则在修改完画布后再检测下宽高
    boolean isChange = !StringUtil.equals(html, this.html);
    // The re-measure runs only when the HTML differs and an earlier measure has set both modes.
    // Before that, the value is just stored.
    if (isChange && (widthMode != null & heightMode != null)) {
        HtmlTextView htmlTextView = new HtmlTextView(getThemedContext());
        htmlTextView.setHtml(new HtmlTextUpdate(html, imageWidth, imageHeight, fontSize, fontColor, widthMode,
                heightMode, fatherHeight, fatherWidth, maxLines, hrefFontColor, hrefFontColors), false);
        // Same mode mapping as in the measure function, applied to the recorded constraints.
        int specWidth, specHeight;
        if (widthMode == YogaMeasureMode.UNDEFINED) {
            specWidth = 0;
        } else if (widthMode == YogaMeasureMode.EXACTLY) {
            specWidth = View.MeasureSpec.EXACTLY;
        } else {
            specWidth = View.MeasureSpec.AT_MOST;
        }
        if (heightMode == YogaMeasureMode.UNDEFINED) {
            specHeight = 0;
        } else if (heightMode == YogaMeasureMode.EXACTLY) {
            specHeight = View.MeasureSpec.EXACTLY;
        } else {
            specHeight = View.MeasureSpec.AT_MOST;
        }
      // 测量
      htmlTextView.measure(
              View.MeasureSpec.makeMeasureSpec((int) fatherWidth, specWidth),
              View.MeasureSpec.makeMeasureSpec((int) fatherHeight, specHeight));
      {
        // 更新高度
        WritableNativeMap map = new WritableNativeMap();
        // Converts the measured pixels to density-independent units for setHeight; for example, 90
        // px at density 3 gives 30.
        float height = htmlTextView.getMeasuredHeight() / getThemedContext().getResources().getDisplayMetrics().density;
        map.putDouble("height", height);
        // An explicit height and width pin the node to the size of the new content, measured
        // against the old constraints.
        setHeight(DynamicFromMap.create(map,"height"));
        }
        {
          // 更新宽度
          WritableNativeMap map = new WritableNativeMap();
          float width = htmlTextView.getMeasuredWidth() / getThemedContext().getResources().getDisplayMetrics().density;
          map.putDouble("width", width);
          setWidth(DynamicFromMap.create(map,"width"));
        }

      }
      // This is stored only after the comparison above, so isChange compares against the previous
      // html.
      this.html = html;
      markUpdated();
  }

  @ProguardKeep
  public static class HtmlTextUpdate {
    public String html;
    public float imageWidth = -1,imageHeight = -1;
    public float fontSize = -1;
    public float fatherHeight, fatherWidth;
    public YogaMeasureMode widthMode, heightMode;
    public String fontColor;
      // 最多展示行数
    public int maxLines = -1;
    public String hrefFontColor;
    public Map<String,String> hrefFontColors;

    /**
     * The no-arg constructor leaves imageWidth, imageHeight, fontSize and maxLines at their -1
     * defaults.
     */
    public HtmlTextUpdate(){}

    public HtmlTextUpdate(String html, float imageWidth, float imageHeight, float fontSize, String fontColor,
                          YogaMeasureMode widthMode, YogaMeasureMode heightMode,
                          float fatherHeight, float fatherWidth, int maxLines, String hrefFontColor, Map<String,String> hrefFontColors){
      this.html = html;
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      this.fontSize = fontSize;
      this.fontColor = fontColor;
      this.widthMode = widthMode;
      this.heightMode = heightMode;
      this.fatherHeight = fatherHeight;
      this.fatherWidth = fatherWidth;
      this.hrefFontColor = hrefFontColor;
      this.hrefFontColors = hrefFontColors;
      this.maxLines = maxLines;
    }
  }

}
