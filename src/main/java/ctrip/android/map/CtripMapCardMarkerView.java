/*
 * Builds the Android views for one map marker card from a CtripMapMarkerModel.
 * createOrUpdateMarker empties this FrameLayout and dispatches on the model's card type to one
 * private builder. Each builder either assembles TextViews and LinearLayouts in code or inflates
 * an XML layout into this view and fills it from model fields. Shared helpers measure text with
 * Paint, turn inline <highlight>, <color:…> and <bold> markup into spans, recolor GradientDrawable
 * backgrounds, and load images from URLs, drawable names or icon files through
 * SimpleBitmapMemoryCacheUtil and loadOriginBitmapByFileName. Several builders also write results
 * back into the model: shortened titles, a capped grade, and the compound anchor.
 */
package ctrip.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

import ctrip.android.basebusiness.BaseImageLoaderProxy;
import ctrip.android.basebusiness.iconfont.CtripIconFont;
import ctrip.android.basebusiness.ui.image.RoundAngleImageView;
import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.android.map.util.CTMarkerUtil;
import ctrip.android.map.util.SimpleBitmapMemoryCacheUtil;
import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CtripMapCardMarkerView extends FrameLayout {
    /**
     * 144dp converted to pixels once, when the class is initialized. The default card compares
     * text width against half of it to pick a price view, and against twice it minus 65dp to
     * decide whether to use the second action button.
     */
    private static final int MAX_WIDTH = ResoucesUtils.getPixelFromDip(144);
    /**
     * Filled in initViews from a color resource. parseHighlightText paints every <highlight> run
     * with this color, so all highlighted text on the instance shares it.
     */
    private int mHighLightColor;
    /**
     * Folder under the app's files directory where loadOriginBitmapByFileName keeps icon files
     * copied from the MapStyles package and from assets. Bitmaps are decoded from here.
     */
    private static final String CUSTOM_ROOT_LOCAL = "customIcons";
    /**
     * Asset folder that loadOriginBitmapByFileName lists and reads. It has the same string as
     * CUSTOM_ROOT_LOCAL, but this one is resolved against the APK assets, not the files directory.
     */
    private static final String CUSTOM_ICON_ROOT_ASSETS = "customIcons";
    /**
     * Product name of the model most recently passed to createOrUpdateMarker.
     * loadOriginBitmapByFileName passes it to getMapIconFileWithModule, so icon lookups depend on
     * which model this instance rendered last.
     */
    private String mProductName;

    /**
     * Both constructors call initViews, so mHighLightColor is set before any builder can call
     * parseHighlightText.
     */
    public CtripMapCardMarkerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CtripMapCardMarkerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Entry point without a custom view. Only an OutOfMemoryError raised while building is caught
     * and printed; any views already added stay in place. Other throwables still propagate to the
     * caller.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel markerModel) {
        try {
            createOrUpdateMarker(markerModel, null);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Rebuilds the marker from scratch. A null model returns at once and keeps the current
     * children. Otherwise all children are removed and exactly one builder runs; an unmatched card
     * type leaves the view empty. customView reaches only the DEFAULT, DESTINATION, GATHERING,
     * three one-line, WHITE, both WHITE_WITH_BUTTON and TITLE_WITH_BLUE_BUTTON builders; the
     * others never see it. The BitmapDescriptor returned by createGatherMarkerView and
     * createGatherBlueMarkerView is discarded here.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel markerModel, View customView) {
        if (markerModel == null) {
            return;
        }
        // Stored before any builder runs, because loadOriginBitmapByFileName is reached from
        // several builders and reads this field for the module lookup.
        mProductName = markerModel.productName;
        // Most builders call View.inflate with this view as root, which appends children. Without
        // this clear, a second update would stack the new card over the old one.
        removeAllViews();
        if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.DEFAULT) {
            createDefaultMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.DESTINATION) {
            createDestMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.GATHERING) {
            createGatherMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.GATHERING_BLUE) {
            createGatherBlueMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.BLUE_ONE_LINE || markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.GRAY_ONE_LINE || markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.NORMAL_ONE_LINE) {
            // 一行样式的默认样式
            createOneLineMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WHITE) {
            createWhiteCardMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON ||
                markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WHITE_WITH_ORANGE_BUTTON) {
            createWhiteWithButtonCardMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.TITLE_WITH_BLUE_BUTTON) {
            createTitleWithBlueButtonCardMarkerView(getContext(), markerModel, customView);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.COMPACTONELINE) {
            createCompactOneLineMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WORDS) {
            createWordsCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.DETAIL_IMAGE) {
            createDetailImageCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.BLACKANDBLUE) {
            createBlackAndBlueMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.SPLIT) {
            createSplitMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.SPLIT_ONE_LINE) {
            createSplitOneLineMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.POI_HEAT) {
            createPoiHeatCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.MULTI_POI_HEAT) {
            createMultiPoiHeatCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.CITY_HEAT) {
            createCityHeatCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.DEFAULT_LITE) {
            createTagCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.PHOTO) {
            createPhotoCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.LOADING) {
            createLoadingCardMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.FLIGHT_PRICE) {
            createFlightPriceMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.FLIGHT_IMAGE_PRICE) {
            createFlightImagePriceMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.FLIGHT_LABEL_PRICE) {
            createFlightLabelMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.COMPOUND) {
            createCompoundMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.TRAVEL_SPOT_DETAIL) {
            createTravelMapMarkerView(getContext(), markerModel);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.TRAVEL_HOT_SPOT) {
            createTravelSpotMarkerView(getContext(), markerModel);
        }
    }

    /**
     * Caches the highlight color once per instance, so span building in parseHighlightText does
     * not read resources for each highlighted run.
     */
    private void initViews() {
        //高亮文字颜色
        mHighLightColor = getContext().getResources().getColor(R.color.marker_action_highlight_text);
    }

    /**
     * One-line card with three color schemes chosen by card type: BLUE_ONE_LINE is white text on
     * blue, NORMAL_ONE_LINE is blue text on white, GRAY_ONE_LINE is white text on gray. The
     * TextView is fully configured even when customView is given. In that case only customView is
     * added, stretched to MATCH_PARENT, and the TextView is dropped. An empty title leaves the
     * TextView without text.
     */
    private void createOneLineMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView.setGravity(Gravity.CENTER);

        String title = markerModel.mTitle;
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.BLUE_ONE_LINE) {
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setBackgroundResource(R.drawable.map_marker_blue_card_bg);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.NORMAL_ONE_LINE) {
            textView.setTextColor(Color.parseColor("#2681ff"));
            textView.setBackgroundResource(R.drawable.map_marker_white_card_bg_new);
        } else if (markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.GRAY_ONE_LINE) {
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setBackgroundResource(R.drawable.map_marker_gray_card_bg);
        }
        // The dimension resource is already in pixels, so COMPLEX_UNIT_PX applies it without a
        // second density scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_marker_oneline_text));

        // Padding is 16dp at the sides, 8dp on top and 18dp at the bottom.
        // createWhiteCardMarkerView uses the same values, so both card types have matching insets.
        textView.setPadding(ResoucesUtils.getPixelFromDip(16), ResoucesUtils.getPixelFromDip(8), ResoucesUtils.getPixelFromDip(16), ResoucesUtils.getPixelFromDip(18));
        if (customView != null) {
            addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * WHITE card. A custom view is added with its own layout params. Otherwise the card is a
     * white-background title limited to 172dp and two lines, with an ending ellipsis. A null title
     * simply shows no text.
     */
    private void createWhiteCardMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        if (customView != null) {
            addView(customView);
        } else {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setMaxWidth(DeviceUtil.getPixelFromDip(172));
            textView.setBackgroundResource(R.drawable.map_marker_white_card_bg_new);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_marker_oneline_text));
            textView.setText(markerModel.mTitle);
            textView.setPadding(ResoucesUtils.getPixelFromDip(16), ResoucesUtils.getPixelFromDip(8), ResoucesUtils.getPixelFromDip(16), ResoucesUtils.getPixelFromDip(18));
            addView(textView);
        }
    }

    /**
     * Compact price pill inflated from compact_price_view. Digits are enlarged and the whole title
     * is bolded. Background and text color then come from mMakerColorType; any unlisted or null
     * color type falls to the last branch (white background, highlight text color). The like tag
     * is only ever made visible here, never hidden, so its hidden state must come from the layout.
     */
    private void createCompactOneLineMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel) {
        // View.inflate with a non-null root attaches the layout and returns that root. So view is
        // this FrameLayout itself, and every findViewById below searches the whole marker.
        View view = View.inflate(context, R.layout.compact_price_view, this);

        if (view == null) {
            return;
        }
        TextView priceView = (TextView) view.findViewById(R.id.compact_price_tv);
        String title = markerModel.mTitle;
        if (!TextUtils.isEmpty(title)) {
            SpannableString spannableString = new SpannableString(title);
            // startNumber is the index of the first digit and countNumber the total count of
            // digits anywhere in the title, so the span assumes the digits form one run. For
            // "Rs128 up", startNumber is 2 and countNumber is 3, giving a 1.4x span on [2,5),
            // which is "128". If digits were split, as in "1a2", the span would be [0,2) and cover
            // "1a".
            char[] temp = title.toCharArray();
            int startNumber = -1;
            int countNumber = 0;
            for (int i = 0; i < temp.length; i++) {
                if (Character.isDigit(temp[i])) {
                    if (startNumber == -1) {
                        startNumber = i;
                    }
                    countNumber++;
                }
            }
            // A title with no digit keeps startNumber at -1 and receives only the bold span below.
            if (startNumber != -1) {
                spannableString.setSpan(new RelativeSizeSpan(1.4f), startNumber, startNumber + countNumber, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            priceView.setText(spannableString);
        }

        if(markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            priceView.setBackgroundResource(R.drawable.cmap_marker_card_orange_bg);
            priceView.setTextColor(Color.WHITE);
        } else if(markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.GREY) {
            priceView.setBackgroundResource(R.drawable.cmap_marker_card_grey);
            priceView.setTextColor(Color.WHITE);
        } else if(markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.WHITE) {
            priceView.setBackgroundResource(R.drawable.cmap_marker_card_white_bg);
            priceView.setTextColor(context.getResources().getColor(R.color.marker_action_grey_text));
        } else if(markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.CLICKED) {
            priceView.setBackgroundResource(R.drawable.cmap_marker_clicked_bg_v4);
            priceView.setTextColor(context.getResources().getColor(R.color.marker_action_highlight_text));
        } else {
            priceView.setBackgroundResource(R.drawable.cmap_marker_card_white_bg);
            priceView.setTextColor(context.getResources().getColor(R.color.marker_action_highlight_text));
        }

        ImageView likeTag = (ImageView) view.findViewById(R.id.like_tag_iv);
        if (markerModel.isLiked && likeTag != null) {
            likeTag.setVisibility(VISIBLE);
        }
    }

    /**
     * Split one-line card. A title longer than 10 characters becomes its first 9 plus an ellipsis,
     * 10 characters in total. A button title longer than 4 becomes its first 3. Both results are
     * written back into the model, so calling again with the same model sees strings already
     * within their limits, and they stay unchanged. An empty button title hides the jump text.
     */
    private void createSplitOneLineMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_card_split_one_line_view, this);

        if (view == null) {
            return;
        }

        TextView textView = (TextView) view.findViewById(R.id.main_title_tv);
        TextView jumpArrow = (TextView) view.findViewById(R.id.jumo_tv);

        if (!StringUtil.emptyOrNull(markerModel.mTitle)) {
            // 大于十个字截断
            if (markerModel.mTitle.length() > 10) {
                markerModel.mTitle = markerModel.mTitle.substring(0, 9) + "…";
            }
            textView.setText(markerModel.mTitle);
        }

        if (!StringUtil.emptyOrNull(markerModel.mActionBtnTitle)) {
            // 大于四个字截断
            if (markerModel.mActionBtnTitle.length() > 4) {
                markerModel.mActionBtnTitle = markerModel.mActionBtnTitle.substring(0, 3);
            }
            jumpArrow.setText(markerModel.mActionBtnTitle);
        } else {
            jumpArrow.setVisibility(GONE);
        }
    }

    /**
     * Split card: a title shown in either a one-line or a two-line view, beside up to two
     * subtitles with a divider and arrow. Which views are visible depends on which strings are
     * non-empty. When two subtitles are present, the first is widened to match the second so they
     * line up.
     */
    private void createSplitMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_card_split_view, this);

        if (view == null) {
            return;
        }

        TextView oneLineTitle = (TextView) view.findViewById(R.id.one_line_main_title_tv);
        TextView twoLinesTitle = (TextView) view.findViewById(R.id.two_lines_main_title_tv);
        TextView oneLineSubTitle = (TextView) view.findViewById(R.id.sub_title1_only_tv);
        TextView subTitle1 = (TextView) view.findViewById(R.id.sub_title1_tv);
        TextView subTitle2 = (TextView) view.findViewById(R.id.sub_title2_tv);
        View titleSplitView = view.findViewById(R.id.title_split_view);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow_iv);

        // HIGHLIGHT recolors only the two subtitles and the arrow. Title colors and every other
        // color type keep the layout's defaults.
        if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            subTitle1.setTextColor(Color.parseColor("#0086f6"));
            subTitle2.setTextColor(Color.parseColor("#0086f6"));
            arrow.setImageResource(R.drawable.cmap_split_card_arrow_blue);
        }
        if (!StringUtil.emptyOrNull(markerModel.mSubTitle)) {
            subTitle1.setText(markerModel.mSubTitle);
        }
        // With no second subtitle, the first subtitle moves into oneLineSubTitle and sub_title1_tv
        // is hidden. setText here receives mSubTitle even when it is empty or null.
        if (!StringUtil.emptyOrNull(markerModel.mSubTitle2)) {
            subTitle2.setText(markerModel.mSubTitle2);
        } else {
            subTitle1.setVisibility(GONE);
            oneLineSubTitle.setText(markerModel.mSubTitle);
            oneLineSubTitle.setVisibility(VISIBLE);
        }

        // Runs only when both subtitles are present. Widths come from getTextWidth using each
        // view's own typeface and size. If subtitle1 measures narrower, it gets subtitle2's width:
        // for example 80 px and 110 px sets subtitle1 to 110 px. The cast assumes sub_title1_tv
        // sits directly in a RelativeLayout.
        if (!StringUtil.emptyOrNull(markerModel.mSubTitle) && !StringUtil.emptyOrNull(markerModel.mSubTitle2)) {
            Paint paint = new Paint();
            paint.setTypeface(subTitle1.getTypeface());
            paint.setTextSize(subTitle1.getTextSize());
            int subTitle1Width = Math.round(getTextWidth(paint, subTitle1.getText()));
            paint.setTypeface(subTitle2.getTypeface());
            paint.setTextSize(subTitle2.getTextSize());
            int subTitle2Width = Math.round(getTextWidth(paint, subTitle2.getText()));
            if (subTitle1Width < subTitle2Width) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subTitle1.getLayoutParams();
                params.width = subTitle2Width;
                subTitle1.setLayoutParams(params);
                subTitle1.requestLayout();
            }
        }

        // Titles of up to 10 characters use the one-line view and longer titles use the two-line
        // view. An empty title skips the block, leaving both title views as the layout defines
        // them.
        if (!StringUtil.emptyOrNull(markerModel.mTitle)) {
            if (markerModel.mTitle.length() <= 10) {
                twoLinesTitle.setVisibility(GONE);
                oneLineTitle.setText(markerModel.mTitle);
            } else {
                oneLineTitle.setVisibility(GONE);
                twoLinesTitle.setVisibility(VISIBLE);
                twoLinesTitle.setText(markerModel.mTitle);
            }

            // Title alone: both subtitle views and the split divider are hidden so the card shows
            // just the title.
            if (StringUtil.emptyOrNull(markerModel.mSubTitle) && StringUtil.emptyOrNull(markerModel.mSubTitle2)) {
                subTitle1.setVisibility(GONE);
                subTitle2.setVisibility(GONE);
                titleSplitView.setVisibility(GONE);
            }
        }
    }

    /**
     * Text-only "words" card. The title goes into both stroke_tv and words_tv, and the two receive
     * identical size, typeface, line and gravity settings. Optional extras are a colored dot on
     * one side and either a favor star or an image-tag icon. Unset fields keep the layout's
     * defaults.
     */
    private void createWordsCardMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_words_card, this);
        if (view == null) {
            return;
        }
        ImageView leftDot = (ImageView) view.findViewById(R.id.left_dot_iv);
        ImageView topDot = (ImageView) view.findViewById(R.id.top_dot_iv);
        ImageView rightDot = (ImageView) view.findViewById(R.id.right_dot_iv);
        ImageView bottomDot = (ImageView) view.findViewById(R.id.bottom_dot_iv);
        TextView stroke = (TextView) view.findViewById(R.id.stroke_tv);
        TextView word = (TextView) view.findViewById(R.id.words_tv);
        ImageView favorIcon = (ImageView) view.findViewById(R.id.favor_icon);

        if (!StringUtil.isEmpty(markerModel.mTitle)) {
            stroke.setText(markerModel.mTitle);
            word.setText(markerModel.mTitle);
        }

        // -1 is the "no color" sentinel. Any other int, including 0, is applied, and only to
        // words_tv; stroke_tv keeps its layout color.
        if (markerModel.wordsColor != -1) {
            word.setTextColor(markerModel.wordsColor);
        }

        // A titleFontSize of 0 means "keep the layout size". The same 0 check later gates the
        // extra line spacing and the icon scaling.
        if (markerModel.titleFontSize != 0) {
            // The dip-converted pixel value is passed to setTextSize as pixels.
            stroke.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResoucesUtils.getPixelFromDip(markerModel.titleFontSize));
            word.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResoucesUtils.getPixelFromDip(markerModel.titleFontSize));
        }

        if (markerModel.isTitleBold) {
            stroke.setTypeface(Typeface.DEFAULT_BOLD);
            word.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // maxStringCountInLine caps the width in ems per line; 0 falls back to 7 ems. Both views
        // switch off single-line so long titles wrap.
        if (markerModel.wordsMultiline) {
            if (markerModel.maxStringCountInLine != 0) {
                stroke.setMaxEms(markerModel.maxStringCountInLine);
                word.setMaxEms(markerModel.maxStringCountInLine);
            } else {
                stroke.setMaxEms(7);
                word.setMaxEms(7);
            }
            stroke.setSingleLine(false);
            word.setSingleLine(false);

            if (markerModel.titleFontSize != 0) {
                // With a custom font size, lines get 3dp extra spacing and a 0.7 multiplier. This
                // tightens wrapped lines relative to the default line height.
                stroke.setLineSpacing(ResoucesUtils.getPixelFromDip(3), 0.7f);
                word.setLineSpacing(ResoucesUtils.getPixelFromDip(3), 0.7f);
            }
            // LEFT keeps the layout's gravity. Only CENTER and RIGHT change it, and any other
            // value, including null, leaves it unchanged.
            if (markerModel.titleAlign != CtripMapMarkerModel.TitleAlignDirection.LEFT) {
                if (markerModel.titleAlign == CtripMapMarkerModel.TitleAlignDirection.CENTER) {
                    stroke.setGravity(Gravity.CENTER);
                    word.setGravity(Gravity.CENTER);
                } else if (markerModel.titleAlign == CtripMapMarkerModel.TitleAlignDirection.RIGHT) {
                    stroke.setGravity(Gravity.END);
                    word.setGravity(Gravity.END);
                }
            }
        }

        if (markerModel.disableStroke) {
            stroke.setVisibility(GONE);
        }

        // The dot goes in the slot named by dotDirection. When dotVisible is false, the slot is
        // still made visible but holds a transparent drawable, so its space stays while nothing
        // shows. A visible dot takes wordsColor; when that is the -1 sentinel, the int as ARGB is
        // opaque white.
        if (markerModel.dotDirection != CtripMapMarkerModel.DotDirection.NONE) {
            Drawable dotDrawable;
            if (markerModel.dotVisible) {
                dotDrawable = getDotDrawable(context, markerModel.wordsColor);
            } else {
                dotDrawable = context.getResources().getDrawable(R.drawable.cmap_word_card_dot_view_transparent);
            }

            switch (markerModel.dotDirection) {
                case LEFT:
                    leftDot.setVisibility(VISIBLE);
                    leftDot.setImageDrawable(dotDrawable);
                    break;
                case RIGHT:
                    rightDot.setVisibility(VISIBLE);
                    rightDot.setImageDrawable(dotDrawable);
                    break;
                case UP:
                    topDot.setVisibility(VISIBLE);
                    topDot.setImageDrawable(dotDrawable);
                    break;
                case DOWN:
                    bottomDot.setVisibility(VISIBLE);
                    bottomDot.setImageDrawable(dotDrawable);
                    break;
                default:
                    break;
            }
        }

        // A liked marker shows the fixed favor star. The imageTag icon is only considered when the
        // marker is not liked, so the two never appear together.
        if (markerModel.isLiked) {
            favorIcon.setVisibility(VISIBLE);
            favorIcon.setImageResource(R.drawable.cmap_card_words_favor_icon);

            if (markerModel.titleFontSize != 0) {
                // Icon scale is titleFontSize divided by 5. For example, 15 gives 3, which yields
                // a 48dp square star with a 6dp top margin. The cast assumes the star's parent
                // uses margin layout params.
                float iconSize = markerModel.titleFontSize / 5;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) favorIcon.getLayoutParams();
                params.width = ResoucesUtils.getPixelFromDip(16 * iconSize);
                params.height = ResoucesUtils.getPixelFromDip(16 * iconSize);
                params.topMargin = ResoucesUtils.getPixelFromDip(2 * iconSize);
                favorIcon.setLayoutParams(params);
            }
        } else {
            if (!TextUtils.isEmpty(markerModel.imageTag)) {
                // imageTag is treated as an icon file name. The memory cache is tried first, then
                // the disk loader. A bitmap from either source is written into the cache under
                // that name. If neither finds one, the icon stays as the layout defines it.
                Bitmap bitmap = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(markerModel.imageTag);
                if (bitmap == null) {
                    bitmap = loadOriginBitmapByFileName(markerModel.imageTag);
                }
                if (bitmap != null) {
                    SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(markerModel.imageTag, bitmap);
                    favorIcon.setVisibility(VISIBLE);
                    favorIcon.setImageBitmap(bitmap);
                    if (markerModel.titleFontSize != 0) {
                        // iconSize is titleFontSize converted to pixels and multiplied by 0.95.
                        // That pixel figure is then passed through getPixelFromDip again for the
                        // width, the height, the top margin (0.3 of it) and the right margin (0.1
                        // of it).
                        float iconSize = ResoucesUtils.getPixelFromDip(markerModel.titleFontSize) * 0.95f;
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) favorIcon.getLayoutParams();
                        params.width = ResoucesUtils.getPixelFromDip(iconSize);
                        params.height = ResoucesUtils.getPixelFromDip(iconSize);
                        params.topMargin = ResoucesUtils.getPixelFromDip(iconSize * 0.3f);
                        params.rightMargin = ResoucesUtils.getPixelFromDip(iconSize * 0.1f);
                        favorIcon.setLayoutParams(params);
                    }
                }
            }
        }
    }

    private Drawable getDotDrawable(@NonNull Context context, @NonNull int color) {
        Drawable dotDrawable = context.getResources().getDrawable(R.drawable.cmap_word_card_dot_view);
        if (dotDrawable != null && dotDrawable instanceof GradientDrawable) {
            ((GradientDrawable) dotDrawable).setColors(new int[]{color, color});
        }
        return dotDrawable;
    }

    /**
     * Horizontal card with a title and a blue action button; a custom view replaces both. The
     * button gets id markerActionTxt, the same id the inflated default and travel layouts use for
     * their action text. It shows R.string.des_detail when mActionBtnTitle is empty.
     */
    private void createTitleWithBlueButtonCardMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        if (customView != null) {
            addView(customView);
        } else {
            int padding = DeviceUtil.getPixelFromDip(4);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setBackgroundResource(R.drawable.map_marker_white_card_bg_new);

            // 标题
            TextView textView = new TextView(context);
            // Title margins are 8dp left and top, 0 right, and 12dp bottom. The button uses 8dp on
            // three sides and 12dp at the bottom, so both children keep the same deeper bottom
            // inset.
            int margin = DeviceUtil.getPixelFromDip(8);
            int bottomMargin = DeviceUtil.getPixelFromDip(12);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, 0, bottomMargin);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxWidth(DeviceUtil.getPixelFromDip(168));
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(context.getResources().getColor(R.color.black2));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_12));
            textView.setText(markerModel.mTitle);
            linearLayout.addView(textView);

            // 跳转按钮
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtil.getPixelFromDip(30));
            params1.setMargins(margin, margin, margin, bottomMargin);
            int actionTxtPadding = DeviceUtil.getPixelFromDip(12);
            TextView actionText = new TextView(context);
            actionText.setId(R.id.markerActionTxt);
            actionText.setGravity(Gravity.CENTER);
            actionText.setMinWidth(DeviceUtil.getPixelFromDip(60));
            actionText.setPadding(actionTxtPadding, 0, actionTxtPadding, 0);
            actionText.setBackgroundResource(R.drawable.map_marker_blue_button_bg);
            actionText.setLayoutParams(params1);
            actionText.setTextColor(context.getResources().getColor(R.color.font_blue));
            actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_12));
            actionText.setText(TextUtils.isEmpty(markerModel.mActionBtnTitle) ? context.getResources().getString(R.string.des_detail) : markerModel.mActionBtnTitle);
            linearLayout.addView(actionText);

            addView(linearLayout);
        }
    }

    /**
     * Vertical white card: the title, then an action button pushed to the end by gravity END.
     * WHITE_WITH_BUTTON gets a white button with dark text. The only other type routed here,
     * WHITE_WITH_ORANGE_BUTTON, gets an orange button with white text.
     */
    private void createWhiteWithButtonCardMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        if (customView != null) {
            addView(customView);
        } else {
            int padding = DeviceUtil.getPixelFromDip(14);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(padding, padding, padding, ResoucesUtils.getPixelFromDip(18));
            linearLayout.setBackgroundResource(R.drawable.map_marker_white_card_bg_new);

            // 标题
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setMaxWidth(DeviceUtil.getPixelFromDip(172));
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_marker_oneline_text));
            textView.setText(markerModel.mTitle);
            linearLayout.addView(textView);

            // 跳转按钮
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtil.getPixelFromDip(28));
            params1.setMargins(0, DeviceUtil.getPixelFromDip(8), 0, 0);
            params1.gravity = Gravity.END;
            // The button has 16dp horizontal padding and a fixed 28dp height. Its minimum width
            // therefore comes from its text plus 32dp.
            int actionTxtPadding = DeviceUtil.getPixelFromDip(16);
            TextView actionText = new TextView(context);
            actionText.setId(R.id.markerActionTxt);
            actionText.setGravity(Gravity.CENTER);
            actionText.setPadding(actionTxtPadding, 0, actionTxtPadding, 0);
            actionText.setBackgroundResource(markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON ? R.drawable.map_marker_white_detail_bg : R.drawable.map_marker_orange_detail_bg);
            actionText.setLayoutParams(params1);
            actionText.setTextColor(context.getResources().getColor(markerModel.mCardType == CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON ? R.color.color_333333 : R.color.color_ffffff));
            actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_12));
            actionText.setText(TextUtils.isEmpty(markerModel.mActionBtnTitle) ? context.getResources().getString(R.string.des_detail) : markerModel.mActionBtnTitle);
            linearLayout.addView(actionText);

            addView(linearLayout);
        }
    }

    /**
     * Two stacked lines on a black-and-blue background: a title of up to 2 lines and a subtitle of
     * 1 line. Each is capped at 102dp wide with 8dip text. Both go through handleBoldText, so
     * <bold>…</bold> runs become bold spans and the tags are removed.
     */
    private void createBlackAndBlueMarkerView(Context context, CtripMapMarkerModel markerModel) {
        int padding = DeviceUtil.getPixelFromDip(4);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setBackgroundResource(R.drawable.marker_black_and_blue_card_bg);

        TextView title = new TextView(context);
        title.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setMaxWidth(DeviceUtil.getPixelFromDip(102));
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        title.setTextColor(context.getResources().getColor(R.color.black2));
        handleBoldText(title, markerModel.mTitle);
        linearLayout.addView(title);

        TextView subTitle = new TextView(context);
        subTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (subTitle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) subTitle.getLayoutParams();
            layoutParams.setMargins(0, DeviceUtil.getPixelFromDip(3), 0, 0);
            subTitle.requestLayout();
        }
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setMaxWidth(DeviceUtil.getPixelFromDip(102));
        subTitle.setMaxLines(1);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        subTitle.setTextColor(context.getResources().getColor(R.color.card_blue));
        handleBoldText(subTitle, markerModel.mSubTitle);
        linearLayout.addView(subTitle);

        addView(linearLayout);
    }

    /**
     * Gathering card: a title, a price with a 起 suffix, a count in parentheses, an optional custom
     * view in customStyleView, and an optional background color with a border. It returns a
     * BitmapDescriptor rendered from the whole marker, or null if inflate returns null.
     * createOrUpdateMarker does not use the return value.
     */
    private BitmapDescriptor createGatherMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        View view = View.inflate(context, R.layout.cmap_marker_round_info_view, this);
        if (view == null) {
            return null;
        }
        FrameLayout containerLayout = (FrameLayout) view.findViewById(R.id.content_container);
        TextView title = (TextView) view.findViewById(R.id.markerTitleTxt);
        TextView price = (TextView) view.findViewById(R.id.markerPriceTxt);
        TextView info = (TextView) view.findViewById(R.id.markerInfoTxt);

        FrameLayout customStyleLayout = (FrameLayout) view.findViewById(R.id.customStyleView);
        if (customStyleLayout != null) {
            if (customView != null) {
                customStyleLayout.setVisibility(View.VISIBLE);
                customStyleLayout.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                customStyleLayout.setVisibility(View.GONE);
            }
        }

        // An empty or null title becomes "", so the view always receives a non-null string.
        title.setText(!TextUtils.isEmpty(markerModel.mTitle) ? markerModel.mTitle : "");

        // String.format renders a null mPrice as "null", giving "null起". For "120" the text is
        // "120起" and position is 3. The 11dp absolute size then covers [3,4), which is only the
        // suffix character.
        String str = String.format("%s起", markerModel.mPrice);
        int position = str.indexOf("起");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11)), position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(spannableString);

        // mCount + "" turns the number into a string; for example 5 becomes "(5个)".
        info.setText(String.format("(%s个)", markerModel.mCount + ""));
        // changeDrawableColor(…, String, boolean) casts to GradientDrawable without checking, so
        // the instanceof test here guards that cast. isBorder true also adds an 8dp translucent
        // stroke. The recolored drawable is set on view, which is the marker root.
        if (markerModel.markerBgColor != null) {
            Drawable drawable = containerLayout.getBackground();
            if (drawable instanceof GradientDrawable) {
                drawable = changeDrawableColor(drawable, markerModel.markerBgColor, true);
                view.setBackground(drawable);
            }
        }
        // fromView renders the marker as it stands at this moment, so every text and background
        // change must come before this line.
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Loading card: inflates a fixed layout; no model field is read.
     */
    private void createLoadingCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View.inflate(context, R.layout.cmap_loading_marker_card_view, this);
    }

    /**
     * City heat card: the grade text, an optional background image from imageUrl, a title, a
     * subtitle with highlight markup, and a jump arrow when the action is clickable. heatGrade is
     * set even when null, which clears the text.
     */
    private void createCityHeatCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_card_city_heat_view, this);
        if (view == null) {
            return;
        }

        TextView scoreTv = (TextView) view.findViewById(R.id.score_tv);
        scoreTv.setText(markerModel.heatGrade);
        if (!StringUtil.emptyOrNull(markerModel.imageUrl)) {
            setLayoutBackgroundWithUrl((RelativeLayout) view.findViewById(R.id.score_container), markerModel.imageUrl);
        }

        if (!StringUtil.emptyOrNull(markerModel.mTitle)) {
            TextView titleTv = (TextView) view.findViewById(R.id.city_heat_title_tv);
            titleTv.setText(markerModel.mTitle);
        }

        if (!StringUtil.emptyOrNull(markerModel.mSubTitle)) {
            TextView subTitleTv = (TextView) view.findViewById(R.id.city_heat_subtitle_tv);
            parseHighlightText(subTitleTv, markerModel.mSubTitle, true);
        }

        if (markerModel.isActionButtonClickable) {
            ImageView jumpArrow = (ImageView) view.findViewById(R.id.jump_arrow_iv);
            jumpArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * POI heat card. When not selected, it inflates the heat layout, picks a background by
     * heatBgIndex from 1 to 10, sets the grade, and swaps the icon when liked. Any other index
     * keeps the layout's background. When selected, it inflates a fixed selected layout and shows
     * no grade or like state.
     */
    private void createPoiHeatCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        if (!markerModel.isSelected) {
            View view = View.inflate(context, R.layout.cmap_marker_card_poi_heat_view, this);
            if (view == null) {
                return;
            }

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.container);
            int id;
            switch (markerModel.heatBgIndex) {
                case 1:
                    id = R.drawable.cmap_heat_bg_1;
                    break;
                case 2:
                    id = R.drawable.cmap_heat_bg_2;
                    break;
                case 3:
                    id = R.drawable.cmap_heat_bg_3;
                    break;
                case 4:
                    id = R.drawable.cmap_heat_bg_4;
                    break;
                case 5:
                    id = R.drawable.cmap_heat_bg_5;
                    break;
                case 6:
                    id = R.drawable.cmap_heat_bg_6;
                    break;
                case 7:
                    id = R.drawable.cmap_heat_bg_7;
                    break;
                case 8:
                    id = R.drawable.cmap_heat_bg_8;
                    break;
                case 9:
                    id = R.drawable.cmap_heat_bg_9;
                    break;
                case 10:
                    id = R.drawable.cmap_heat_bg_10;
                    break;
                default:
                    id = -1;
                    break;
            }

            // -1 marks "no mapped background"; the container then keeps whatever the layout gives
            // it.
            if (id != -1) {
                linearLayout.setBackgroundResource(id);
            }
            TextView scoreText = (TextView) view.findViewById(R.id.grade_tv);
            scoreText.setText(markerModel.heatGrade);
            // Only the liked state replaces the icon. A marker that is not liked keeps the
            // layout's default icon.
            if (markerModel.isLiked) {
                ImageView favoriteIcon = (ImageView) view.findViewById(R.id.iv_icon);
                favoriteIcon.setImageResource(R.drawable.poi_heat_favor_default_icon);
            }
        } else {
            View.inflate(context, R.layout.cmap_marker_card_poi_heat_selected_view, this);
        }
    }

    /**
     * Multi-POI heat card. It has the same structure as createPoiHeatCardMarkerView but uses the
     * multi_heat backgrounds. The selected state inflates the same selected layout as the
     * single-POI card.
     */
    private void createMultiPoiHeatCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        if (!markerModel.isSelected) {
            View view = View.inflate(context, R.layout.cmap_marker_card_multi_poi_heat_view, this);
            if (view == null) {
                return;
            }

            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            int id;
            switch (markerModel.heatBgIndex) {
                case 1:
                    id = R.drawable.cmap_multi_heat_bg_1;
                    break;
                case 2:
                    id = R.drawable.cmap_multi_heat_bg_2;
                    break;
                case 3:
                    id = R.drawable.cmap_multi_heat_bg_3;
                    break;
                case 4:
                    id = R.drawable.cmap_multi_heat_bg_4;
                    break;
                case 5:
                    id = R.drawable.cmap_multi_heat_bg_5;
                    break;
                case 6:
                    id = R.drawable.cmap_multi_heat_bg_6;
                    break;
                case 7:
                    id = R.drawable.cmap_multi_heat_bg_7;
                    break;
                case 8:
                    id = R.drawable.cmap_multi_heat_bg_8;
                    break;
                case 9:
                    id = R.drawable.cmap_multi_heat_bg_9;
                    break;
                case 10:
                    id = R.drawable.cmap_multi_heat_bg_10;
                    break;
                default:
                    id = -1;
                    break;
            }

            if (id != -1) {
                container.setBackgroundResource(id);
            }

            TextView gradeText = (TextView) view.findViewById(R.id.grade_tv);
            gradeText.setText(markerModel.heatGrade);
            if (markerModel.isLiked) {
                ImageView favoriteIcon = (ImageView) view.findViewById(R.id.iv_icon);
                favoriteIcon.setImageResource(R.drawable.poi_heat_favor_default_icon);
            }
        } else {
            View.inflate(context, R.layout.cmap_marker_card_poi_heat_selected_view, this);
        }
    }

    /**
     * DEFAULT_LITE tag card. The blue layout is used only when the color type is HIGHLIGHT and
     * isHighlightBlue is set. tag1 fills a top tag; only when tag1 is empty is a hot icon loaded
     * instead. Title and subtitle then decide centering and a shorter card height. Finally the top
     * tag is narrowed if it would overrun the card width.
     */
    private void createTagCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        boolean showTopTag = markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT && markerModel.isHighlightBlue;
        View view = View.inflate(context, showTopTag ?R.layout.cmap_marker_tag_blue_view :R.layout.cmap_marker_tag_view, this);

        if (view == null) {
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.main_title_tv);
        TextView subTitle = (TextView) view.findViewById(R.id.subTitle_tv);
        TextView topTag = (TextView) view.findViewById(R.id.top_tag_tv);
        ImageView iconView = (ImageView) view.findViewById(R.id.custom_tag_icon);
        RelativeLayout rlContainer = (RelativeLayout) view.findViewById(R.id.title_container);

        // findViewById may return null, so the top tag is only filled when the inflated layout
        // contains top_tag_tv.
        if (!StringUtil.isEmpty(markerModel.tag1)) {
            if (topTag != null) {
                topTag.setText(markerModel.tag1);
                topTag.setVisibility(VISIBLE);

                // Only two color combinations map to drawables, compared case-insensitively: the
                // blue color alone, or the orange color with the matching annTagToColor. Any other
                // combination keeps the layout's background and padding.
                if (!StringUtil.emptyOrNull(markerModel.annTagColor)) {
                    int drawableId = -1;
                    if (markerModel.annTagColor.equalsIgnoreCase("#0086f6")) {
                        drawableId = R.drawable.map_card_top_tag_bg_blue;
                    } else if(markerModel.annTagColor.equalsIgnoreCase("#FF7700") && "#FFA50A".equalsIgnoreCase(markerModel.annTagToColor)) {
                        drawableId = R.drawable.map_card_top_tag_bg_gradient;
                    }
                    if (drawableId != -1) {
                        topTag.setBackgroundResource(drawableId);
                        topTag.setPadding(ResoucesUtils.getPixelFromDip(4), ResoucesUtils.getPixelFromDip(0), ResoucesUtils.getPixelFromDip(4), ResoucesUtils.getPixelFromDip(0));
                    }
                }
            }
        } else if (markerModel.isHot && !StringUtil.isEmpty(markerModel.mIconName)) {
            // hot状态 icon不为空
            iconView.setVisibility(VISIBLE);
            // The icon view is made visible before loading, so a missing bitmap leaves it showing
            // the layout's content. releaseBitmap recycles only when the cache returns nothing for
            // the name. A bitmap just added to the cache is therefore kept.
            Bitmap iconBitmap = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(markerModel.mIconName);
            if (iconBitmap == null) {
                iconBitmap = loadOriginBitmapByFileName(markerModel.mIconName);
            }
            if (iconBitmap != null) {
                SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(markerModel.mIconName, iconBitmap);
                iconView.setImageBitmap(iconBitmap);
            }
            releaseBitmap(markerModel.mIconName, iconBitmap);
        }

        // With neither title nor subtitle, the method returns here. Both text views keep their
        // layout defaults and the top tag is not narrowed.
        if (StringUtil.isEmpty(markerModel.mTitle) && StringUtil.isEmpty(markerModel.mSubTitle)) {
            return;
        }

        // Traced cases: a title alone of at most 17 characters makes isSingleText and isShortText
        // both true. A subtitle alone of at most 18 characters makes both true and sets singleText
        // to the subtitle. With both present, isSingleText is false and isShortText stays false.
        boolean isSingleText = true;
        boolean isShortText = false;
        TextView singleText = title;

        if (!StringUtil.isEmpty(markerModel.mTitle)) {
            parseHighlightText(title, markerModel.mTitle, true);
        } else {
            title.setVisibility(GONE);
            singleText = subTitle;
            isShortText = markerModel.mSubTitle.length() <= 18;
        }

        if (!StringUtil.isEmpty(markerModel.mSubTitle)) {
            parseHighlightText(subTitle, markerModel.mSubTitle, true);
            isSingleText = StringUtil.isEmpty(markerModel.mTitle);
        } else {
            subTitle.setVisibility(GONE);
            isShortText = markerModel.mTitle.length() <= 17;
        }

        // 只有一行文字时居中展示
        if (isSingleText) {
            // Moves the single text from ALIGN_PARENT_START to CENTER_HORIZONTAL. The cast assumes
            // both text views sit in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singleText.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            singleText.setLayoutParams(params);
        }

        if (isShortText) {
            // A short single line shrinks the title container to 60dp tall.
            ViewGroup.LayoutParams params = rlContainer.getLayoutParams();
            params.height = ResoucesUtils.getPixelFromDip(60);
            rlContainer.setLayoutParams(params);
        }

        // 文字靠右展示 超出部分标签压缩
        if (topTag != null && topTag.getVisibility() == VISIBLE) {
            // The tag width is its text measured with the default typeface plus 4dp of padding on
            // each side, matching the padding set above. The card is measured unconstrained, and
            // the space available is its width minus 25dp. For example, a card of 300 px with 25dp
            // = 50 px leaves 250. A 260 px tag is cut to 250, while a 240 px tag keeps its width.
            Paint paint = new Paint();
            paint.setTextSize(topTag.getTextSize());
            int w = Math.round(getTextWidth(paint, topTag.getText())) + ResoucesUtils.getPixelFromDip(4) * 2;

            int size[] = obtainLayoutWidthAndHeight(rlContainer);
            int leftWidth = size[0] - ResoucesUtils.getPixelFromDip(25);
            if (leftWidth <= w) {
                topTag.setWidth(leftWidth);
            }
        }
    }

    /**
     * Flight price card: a title with an optional price. The price's currency prefix is shrunk,
     * and a padding view is placed after whichever text is wider. When selected or HIGHLIGHT, both
     * texts turn white on an orange background.
     */
    private void createFlightPriceMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_flight_price_card_view, this);

        if (view == null) {
            return;
        }

        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
        TextView title = (TextView) view.findViewById(R.id.title_tv);
        TextView price = (TextView) view.findViewById(R.id.price_tv);
        View paddingView = view.findViewById(R.id.padding_view);

        // An empty title returns after inflating. The layout defaults stay in place and no color
        // change is applied.
        if (StringUtil.emptyOrNull(markerModel.mTitle)) {
            return;
        }

        title.setText(markerModel.mTitle);
        ViewGroup.LayoutParams containerParams = view.getLayoutParams();
        RelativeLayout.LayoutParams paddingParams = (RelativeLayout.LayoutParams) paddingView.getLayoutParams();

        if (!StringUtil.emptyOrNull(markerModel.mPrice)) {
            // Everything before the first digit is shrunk to 0.8. For "¥1200", endIdx is 1 and the
            // span is [0,1). A price that starts with a digit gets an empty [0,0) span, and a
            // price with no digit gets no span.
            SpannableString spannableString = new SpannableString(markerModel.mPrice);
            char[] temp = markerModel.mPrice.toCharArray();
            int endIdx = -1;
            for (int i = 0; i < temp.length; i++) {
                if (Character.isDigit(temp[i])) {
                    endIdx = i;
                    break;
                }
            }
            if (endIdx != -1) {
                spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, endIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            price.setText(spannableString);

            // Both widths use a fresh Paint with the default typeface, setting only the text size.
            // The padding view goes RIGHT_OF the wider text; on a tie it goes after the title.
            Paint paint = new Paint();
            paint.setTextSize(title.getTextSize());
            int titleWidth = getTextWidth(paint, markerModel.mTitle);

            paint = new Paint();
            paint.setTextSize(price.getTextSize());
            int priceWidth = getTextWidth(paint, markerModel.mPrice);

            paddingParams.removeRule(RelativeLayout.RIGHT_OF);
            paddingParams.addRule(RelativeLayout.RIGHT_OF, titleWidth >= priceWidth ? title.getId() : price.getId());
        } else {
            // Without a price, the root's own layout params get a 54dp height and the padding view
            // follows the title.
            containerParams.height = ResoucesUtils.getPixelFromDip(54);
            view.setLayoutParams(containerParams);
            paddingParams.removeRule(RelativeLayout.RIGHT_OF);
            paddingParams.addRule(RelativeLayout.RIGHT_OF, title.getId());
        }

        if (markerModel.isSelected || markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            title.setTextColor(getContext().getResources().getColor(R.color.white));
            price.setTextColor(getContext().getResources().getColor(R.color.white));
            container.setBackgroundResource(R.drawable.cmap_marker_card_orange_bg);
        }
    }

    /**
     * Photo marker: an image from imageUrl plus a small grade badge whose background depends on
     * the number's size.
     */
    private void createPhotoCardMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_photo_view, this);
        if (view == null) {
            return;
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.photo_iv);
        if (!StringUtil.emptyOrNull(markerModel.imageUrl)) {
            bindOnlineImageView(imageView, markerModel.imageUrl);
        }
        TextView textView = (TextView) view.findViewById(R.id.photo_tag_tv);
        if (StringUtil.emptyOrNull(markerModel.heatGrade)) {
            textView.setVisibility(GONE);
        } else {
            // "+" is shown as is on the default badge. Numbers below 10 keep the default
            // background, 10 to 99 use circle2, and 100 or more use circle3 and overwrite the
            // model's heatGrade with "99+" (for example, 150 becomes "99+"). Text that is not
            // numeric returns before setText, so the badge keeps the layout's text.
            if (!"+".equals(markerModel.heatGrade)) {
                try {
                    int tagNumber = Integer.parseInt(markerModel.heatGrade);
                    if (tagNumber >= 10 && tagNumber < 100) {
                        textView.setBackgroundResource(R.drawable.photo_marker_tag_circle2);
                    } else if(tagNumber >= 100) {
                        textView.setBackgroundResource(R.drawable.photo_marker_tag_circle3);
                        markerModel.heatGrade = "99+";
                    }
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }

        textView.setText(markerModel.heatGrade);
    }

    /**
     * Image card in two variants chosen by compactStyle. Each variant fills its texts and then
     * positions the action button using measured text widths. The complete variant compares title,
     * subtitle, score-plus-comments and tags. The compact variant compares the title with up to
     * two subtitles.
     */
    private void createDetailImageCardMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel) {
        View view = null;
        if (markerModel.compactStyle) {
            view = View.inflate(context, R.layout.cmap_marker_simple_image_view, this);
        } else {
            view = View.inflate(context, R.layout.cmap_marker_detail_image_view_complete, this);
        }

        if (view == null) {
            return;
        }

        RoundAngleImageView imageView = (RoundAngleImageView) view.findViewById(R.id.detail_image_iv);
        TextView mainTitle = (TextView) view.findViewById(R.id.main_title_tv);
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title_tv);
        TextView actionBtn = (TextView) view.findViewById(R.id.action_btn);

        if (!markerModel.compactStyle) {
            TextView imageLabel = (TextView) view.findViewById(R.id.label_tv);
            TextView mark = (TextView) view.findViewById(R.id.mark_tv);
            TextView comments = (TextView) view.findViewById(R.id.comments_tv);
            TextView tag1 = (TextView) view.findViewById(R.id.tag1_tv);
            TextView tag2 = (TextView) view.findViewById(R.id.tag2_tv);
            LinearLayout tagsContainer = (LinearLayout) view.findViewById(R.id.tags_container);

            // Both -1 and 0 count as "no label color". Any other value recolors the label's
            // gradient background through changeDrawableColor(Drawable, int).
            if (markerModel.imageTagColor != -1 && markerModel.imageTagColor != 0) {
                Drawable drawable = imageLabel.getBackground();
                drawable = changeDrawableColor(drawable, markerModel.imageTagColor);
                imageLabel.setBackground(drawable);
            }

            if (!StringUtil.isEmpty(markerModel.imageTag)) {
                imageLabel.setText(markerModel.imageTag);
            } else {
                imageLabel.setVisibility(GONE);
            }

            bindOnlineImageView(imageView, markerModel.imageUrl);

            if (!StringUtil.isEmpty(markerModel.mTitle)) {
                mainTitle.setText(markerModel.mTitle);
            }

            if (!StringUtil.isEmpty(markerModel.mSubTitle)) {
                subTitle.setText(markerModel.mSubTitle);
            } else {
                subTitle.setVisibility(GONE);
            }

            if (!StringUtil.isEmpty(markerModel.mExtraInfo)) {
                mark.setText(markerModel.mExtraInfo);
            } else {
                mark.setVisibility(GONE);
            }

            if (!StringUtil.isEmpty(markerModel.comments)) {
                comments.setText(markerModel.comments);
            } else {
                comments.setVisibility(GONE);
            }

            if (!StringUtil.isEmpty(markerModel.tag1)) {
                tag1.setVisibility(VISIBLE);
                tag1.setText(markerModel.tag1);
            }

            if (!StringUtil.isEmpty(markerModel.tag2)) {
                tag2.setVisibility(VISIBLE);
                tag2.setText(markerModel.tag2);
            }

            // The button is colored and positioned only when it has a title. Otherwise it keeps
            // the layout's text and visibility.
            if (!StringUtil.isEmpty(markerModel.mActionBtnTitle)) {
                actionBtn.setText(markerModel.mActionBtnTitle);

                // A fixed 10dp + 39dp is added to the button's measured text width. The sum,
                // actionWidth, is the button's footprint in every comparison below.
                int w1 = ResoucesUtils.getPixelFromDip(10);
                int w2 = ResoucesUtils.getPixelFromDip(39);

                if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
                    actionBtn.setTextColor(Color.WHITE);
                    actionBtn.setBackgroundResource(R.drawable.marker_action_orange_bg);
                } else {
                    actionBtn.setTextColor(Color.parseColor("#333333"));
                    actionBtn.setBackgroundResource(R.drawable.marker_action_white_bg);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBtn.getLayoutParams();
                Paint paint = new Paint();
                // One Paint is reused with only its text size changed, so every width is measured
                // with the default typeface and rounded through getTextWidth.
                paint.setTextSize(actionBtn.getTextSize());

                int actionWidth = Math.round(getTextWidth(paint, actionBtn.getText())) + w1 + w2;
                int w3, w4, w5, w6, w7, w8;

                paint.setTextSize(mainTitle.getTextSize());
                w3 = Math.round(getTextWidth(paint, mainTitle.getText()));

                paint.setTextSize(subTitle.getTextSize());
                w4 = Math.round(getTextWidth(paint, subTitle.getText()));

                paint.setTextSize(mark.getTextSize());
                w5 = Math.round(getTextWidth(paint, mark.getText()));

                paint.setTextSize(comments.getTextSize());
                w6 = Math.round(getTextWidth(paint, comments.getText()));

                paint.setTextSize(tag1.getTextSize());
                w7 = Math.round(getTextWidth(paint, tag1.getText()));

                paint.setTextSize(tag2.getTextSize());
                w8 = Math.round(getTextWidth(paint, tag2.getText()));

                // SparseIntArray keeps keys sorted, so valueAt(0..3) follow ascending resource-id
                // order, not insertion order. The max expression treats the slots alike. Order
                // only matters on a tie, where the loop keeps the last matching key.
                SparseIntArray elementAndWidthMap = new SparseIntArray();
                elementAndWidthMap.put(R.id.main_title_tv, w3);
                elementAndWidthMap.put(R.id.sub_title_tv, w4);
                elementAndWidthMap.put(R.id.marker_comment_container, w5 + w6);

                // Tag lengths are character counts, taken as 0 when the measured width is 0,
                // meaning the tag has no text.
                int tag1Length = w7 == 0 ? 0 : tag1.getText().length();
                int tag2Length = w8 == 0 ? 0 : tag2.getText().length();

                // With only tag1, it is hidden when longer than 12 characters; otherwise the tags
                // entry is tag1 plus the button. With both, a combined length above 12 hides each
                // tag longer than 6. For example, 8 + 5 = 13 hides tag1 and keeps tag2. The entry
                // still adds w7 for the hidden tag1. If both end up hidden, no tags entry is
                // added.
                if (w8 == 0) {
                    if (tag1Length > 12) {
                        tag1.setVisibility(GONE);
                    } else {
                        elementAndWidthMap.put(R.id.tags_container, w7 + actionWidth);
                    }
                } else {
                    if (tag1Length + tag2Length > 12) {
                        if (tag1Length > 6) {
                            tag1.setVisibility(GONE);
                        }
                        if (tag2Length > 6) {
                            tag2.setVisibility(GONE);
                        }
                    }
                    if (tag1.getVisibility() == VISIBLE || tag2.getVisibility() == VISIBLE) {
                        elementAndWidthMap.put(R.id.tags_container, w7 + w8 + ResoucesUtils.getPixelFromDip(4) + actionWidth);
                    }
                }

                // The map holds 3 entries, or 4 when a tags entry was added. The fourth slot is
                // read only when the size is 4.
                int maxWidth = Math.max(Math.max(elementAndWidthMap.valueAt(0), Math.max(elementAndWidthMap.valueAt(1), elementAndWidthMap.valueAt(2))), elementAndWidthMap.size() == 4 ? elementAndWidthMap.valueAt(3) : 0);
                int maxWidthKey = 0;
                for (int i = 0; i < elementAndWidthMap.size(); i++) {
                    if (maxWidth == elementAndWidthMap.valueAt(i)) {
                        maxWidthKey = elementAndWidthMap.keyAt(i);
                    }
                }

                // The button goes END_OF the tags container when that row is the widest. Otherwise
                // it is pinned to the parent's end.
                if (maxWidthKey != 0) {
                    if (maxWidthKey == R.id.tags_container) {
                        params.addRule(RelativeLayout.END_OF, maxWidthKey);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                actionBtn.setLayoutParams(params);
            }
        } else {
            // The compact variant uses main title, subtitle, subtitle2 and button. Empty subtitles
            // are hidden, and the button footprint is 4dp + 24dp plus its text width.
            TextView subTitle2 = (TextView) view.findViewById(R.id.sub_title2_tv);

            bindOnlineImageView(imageView, markerModel.imageUrl);

            if (!StringUtil.isEmpty(markerModel.mTitle)) {
                mainTitle.setText(markerModel.mTitle);
            }

            if (!StringUtil.isEmpty(markerModel.mSubTitle)) {
                subTitle.setText(markerModel.mSubTitle);
            } else {
                subTitle.setVisibility(GONE);
            }

            if (!StringUtil.isEmpty(markerModel.mSubTitle2)) {
                subTitle2.setText(markerModel.mSubTitle2);
            } else {
                subTitle2.setVisibility(GONE);
            }

            if (!StringUtil.isEmpty(markerModel.mActionBtnTitle)) {
                actionBtn.setText(markerModel.mActionBtnTitle);
                int w1 = ResoucesUtils.getPixelFromDip(4);
                int w2 = ResoucesUtils.getPixelFromDip(24);

                if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
                    actionBtn.setTextColor(Color.WHITE);
                    actionBtn.setBackgroundResource(R.drawable.marker_action_orange_bg);
                } else {
                    actionBtn.setTextColor(Color.parseColor("#333333"));
                    actionBtn.setBackgroundResource(R.drawable.marker_action_white_bg);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBtn.getLayoutParams();
                // A 4dp start margin keeps the button off whichever text it is placed after.
                params.setMarginStart(ResoucesUtils.getPixelFromDip(4));
                Paint paint = new Paint();
                paint.setTextSize(actionBtn.getTextSize());

                int actionWidth = Math.round(getTextWidth(paint, actionBtn.getText())) + w1 + w2;
                int w3, w4, w5;

                paint.setTextSize(mainTitle.getTextSize());
                w3 = Math.round(getTextWidth(paint, mainTitle.getText()));

                paint.setTextSize(subTitle.getTextSize());
                w4 = Math.round(getTextWidth(paint, subTitle.getText()));

                paint.setTextSize(subTitle2.getTextSize());
                w5 = Math.round(getTextWidth(paint, subTitle2.getText()));

                // No subtitles: the button aligns its end with the title when the title is at
                // least as wide as the button, else with the parent's end. Subtitle only: the
                // button goes after it when subtitle + button ≥ title. Both subtitles: the wider
                // one is tested the same way. Subtitle hidden with subtitle2 visible adds no rule.
                if (subTitle.getVisibility() == GONE && subTitle2.getVisibility() == GONE) {
                    if (w3 >= actionWidth) {
                        params.addRule(RelativeLayout.ALIGN_END, R.id.main_title_tv);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                } else if (subTitle.getVisibility() == VISIBLE && subTitle2.getVisibility() == GONE) {
                    if (w4 + actionWidth >= w3) {
                        params.addRule(RelativeLayout.END_OF, R.id.sub_title_tv);
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    }
                } else if (subTitle.getVisibility() == VISIBLE && subTitle2.getVisibility() == VISIBLE) {
                    if (w4 >= w5) {
                        if (w4 + actionWidth >= w3) {
                            params.addRule(RelativeLayout.END_OF, R.id.sub_title_tv);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                    } else{
                        if (w5 + actionWidth >= w3) {
                            params.addRule(RelativeLayout.END_OF, R.id.sub_title2_tv);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                    }
                }
                actionBtn.setLayoutParams(params);
            } else {
                // With no button title in the compact variant, the button is hidden outright.
                actionBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Flight label card: a truncated, gradient-colored label with an optional left icon, plus a
     * price block whose background and text colors depend on HIGHLIGHT.
     */
    @SuppressLint("SetTextI18n")
    private void createFlightLabelMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_flight_label_card_view, this);

        if (view == null) {
            return;
        }

        String iconFontFamilyName = markerModel.iconFontFamilyName;
        String labelBgColor = markerModel.annTagColor;
        String labelBgToColor = markerModel.annTagToColor;
        String price = markerModel.mPrice;
        CtripMapMarkerModel.MarkerColorType type = markerModel.mMakerColorType;
        String label = markerModel.tag1;
        String subTitle = markerModel.tag2;

        View cardContainer = view.findViewById(R.id.card_ll);
        TextView tag = (TextView) view.findViewById(R.id.label_tv);
        TextView priceText = (TextView) view.findViewById(R.id.price);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView priceUnit = (TextView) view.findViewById(R.id.price_unit);
        View priceContent = view.findViewById(R.id.price_ll);
        ImageView priceMaskIcon = (ImageView) view.findViewById(R.id.triangle);

        if (type == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            priceContent.setBackgroundResource(R.drawable.cmap_blue_cbg);
            priceMaskIcon.setBackgroundResource(R.drawable.cmap_blue_triangle);
        } else {
            priceContent.setBackgroundResource(R.drawable.cmap_white_cbg);
            priceMaskIcon.setBackgroundResource(R.drawable.cmap_white_triangle);
        }

        Paint p = new Paint();
        p.setTextSize(24);
        int subTitleWidth = getTextWidth(p, markerModel.mTitle);
        p = new Paint();
        p.setTextSize(30);
        int priceWidth = getTextWidth(p, TextUtils.isEmpty(price) ? "" : "￥" + price);

        // handleText(label, 10) keeps about 10 width units, counting ASCII as 1 and other
        // characters as 2. "ABCDEFGHIJKL" becomes its first 10 characters; a string of two-unit
        // characters keeps its first 5.
        tag.setText(handleText(label, 10));
        // Padding here is in raw pixels, not dp, unlike most of the class.
        tag.setPadding(8, 0, 8, 0);
        int colors[] = {};

        // The label color comes from annTagColor, with a second stop when annTagToColor is set. An
        // empty annTagColor leaves the array empty and keeps the layout's background.
        // Color.parseColor throws IllegalArgumentException on a malformed color, and nothing here
        // catches it.
        if (!TextUtils.isEmpty(labelBgColor)) {
            if (!TextUtils.isEmpty(labelBgToColor)) {
                colors = new int[]{Color.parseColor(labelBgColor), Color.parseColor(labelBgToColor)};
            } else {
                colors = new int[]{Color.parseColor(labelBgColor)};
            }
        }
        if (colors.length > 0) {
            GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            float round = 8f;
            float round1 = 16f;
            float round3 = 0f;
            // The radii pairs are top-left 8, top-right 16, bottom-right 16 and bottom-left 0, all
            // in pixels.
            bgDrawable.setCornerRadii(new float[]{
                    round, round, round1, round1, round1, round1, round3, round3});
            bgDrawable.setShape(GradientDrawable.RECTANGLE);
            tag.setBackground(bgDrawable);
        }

        // Shifts the label 10 px down and raises its Z to 100. Views with higher Z in the same
        // parent draw on top, so the label overlaps the card edge.
        tag.setTranslationY(10);
        tag.setZ(100);

        // Here iconFontFamilyName is used as an icon file name, not a font. The bitmap's intrinsic
        // size sets the drawable bounds, and it is shown left of the label text with 8 px spacing.
        // releaseBitmap afterwards recycles it only when the cache has no entry under that name.
        if (!TextUtils.isEmpty(iconFontFamilyName)) {
            Bitmap iconBord = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(iconFontFamilyName);
            if (null == iconBord) {
                iconBord = loadOriginBitmapByFileName(iconFontFamilyName);
            }
            Drawable drawable = new BitmapDrawable(iconBord);
            if (iconBord != null) {
                SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(iconFontFamilyName, iconBord);
            }
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tag.setCompoundDrawables(drawable, null, null, null);
            tag.setCompoundDrawablePadding(8);
            releaseBitmap(iconFontFamilyName, iconBord);
        }

        priceText.setText(price);
        title.setText(markerModel.mTitle);

        // Highlighted cards use white for price, unit and title. Otherwise price and unit use blue
        // and the title uses dark gray.
        if (type == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            priceText.setTextColor(Color.parseColor("#FFFFFFFF"));
            title.setTextColor(Color.parseColor("#FFFFFFFF"));
            priceUnit.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else {
            priceText.setTextColor(Color.parseColor("#FF0286F6"));
            priceUnit.setTextColor(Color.parseColor("#FF0286F6"));
            title.setTextColor(Color.parseColor("#FF333333"));
        }
    }

    /**
     * Flight image price card: a 108 px square image, price and title with fixed text sizes. The
     * price is only set when non-empty, and the title is set even when null.
     */
    private void createFlightImagePriceMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_flight_image_price_card_view, this);
        if (view == null) return;

        RoundAngleImageView imageView = (RoundAngleImageView) view.findViewById(R.id.image_iv);
        TextView priceType = (TextView) view.findViewById(R.id.price_type);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView title = (TextView) view.findViewById(R.id.title);

        // px2dp adds 0.5 after dividing, and the result is applied as dip. At density 2, 34
        // becomes 17.5 dip, which renders at 35 px. At density 3 it becomes about 11.83 dip, or
        // 35.5 px. Sizes therefore land at the given pixel count plus about half a dp.
        price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px2dp(getContext(), 34));
        priceType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px2dp(getContext(), 26));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, px2dp(getContext(), 28));

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // 108 is raw pixels. The params object is changed in place and takes effect at the next
        // layout pass.
        layoutParams.width = 108;
        layoutParams.height = 108;

        if (!StringUtil.emptyOrNull(markerModel.imageUrl)) {
            bindOnlineImageView(imageView, markerModel.imageUrl);
        }

        String priceStr = markerModel.mPrice;
        String titleStr = markerModel.mTitle;
        if (!TextUtils.isEmpty(priceStr)) {
            price.setText(priceStr);
        }

        title.setText(titleStr);
    }

    /**
     * Compound marker: an icon view (layout, resource, custom bitmap or number text) above a block
     * of one or two text lines, with an optional star. Font sizes, colors, line caps, gravity and
     * spacings come from model fields. At the end it measures the marker and writes the vertical
     * anchor back into the model.
     */
    private void createCompoundMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_compound_card_view, this);

        if (view == null) {
            return;
        }

        CMapStrokeTextView icon = (CMapStrokeTextView) view.findViewById(R.id.icon_iv);
        ImageView starDebris = (ImageView) view.findViewById(R.id.favor_icon);
        TextView iconFontTitle = (TextView) view.findViewById(R.id.main_info_tv);
        TextView title = (TextView) view.findViewById(R.id.sub_info_tv);
        RelativeLayout wordContainer = (RelativeLayout) view.findViewById(R.id.text_container);
        RelativeLayout fontTitleContainer = (RelativeLayout) view.findViewById(R.id.main_info_container);

        // A null compoundType returns after inflating. Every view keeps its layout defaults and
        // the model's anchor is left untouched.
        if (markerModel.compoundType == null) {
            return;
        }

        if (!TextUtils.isEmpty(markerModel.mGatherStyleColor)) {
            try {
                // The shadow has a 5 px radius and a (2, 2) offset in the gather style color. A
                // color that fails to parse is caught and printed, leaving no shadow.
                icon.setShadowLayer(5f, 2f, 2f, Color.parseColor(markerModel.mGatherStyleColor));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (markerModel.compoundType == CtripMapMarkerModel.CompoundType.ICON) {
            int[] iconArray = CtripMapIconMarkerView.getDrawableFromType(markerModel);
            if (iconArray != null) {
                // getDrawableFromType yields a pair: index 0 is used when selected, index 1 when
                // not. A null array leaves the icon background as the layout sets it.
                int iconRes = markerModel.isSelected ? iconArray[0] : iconArray[1];
                icon.setBackgroundResource(iconRes);
            }
        } else if (markerModel.compoundType == CtripMapMarkerModel.CompoundType.CUSTOM_ICON) {
            // CUSTOM_ICON needs the icon name for the current selection state. When it is empty,
            // the method returns here and also skips the titles, spacings and anchor below.
            if (markerModel.isSelected && TextUtils.isEmpty(markerModel.mIconSelectedName)) {
                return;
            } else if (!markerModel.isSelected && TextUtils.isEmpty(markerModel.mIconName)) {
                return;
            }

            if (TextUtils.isEmpty(markerModel.mCustomIconTitle)) {
                icon.setText("");
            } else {
                if (!TextUtils.isEmpty(markerModel.mGatherStyleColor)) {
                    try {
                        icon.setShadowLayer(5f, 2f, 2f, Color.parseColor(markerModel.mGatherStyleColor));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                icon.setText(markerModel.mCustomIconTitle);
                // The title on a custom icon gets the font size and bottom spacing for the current
                // selection state. The padding pushes the text up inside the icon.
                icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, markerModel.isSelected ? markerModel.customIconTitleFontSizeSelected : markerModel.customIconTitleFontSize);
                icon.setPadding(0, 0, 0, markerModel.isSelected ? DeviceUtil.getPixelFromDip(markerModel.customIconSpacingOfIconAndWordsSelected) : DeviceUtil.getPixelFromDip(markerModel.customIconSpacingOfIconAndWords));
            }

            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            // The icon defaults to 50dp square. A custom size for the current state is applied
            // only when both its width and height differ from the -1 sentinel.
            layoutParams.width = DeviceUtil.getPixelFromDip(50);
            layoutParams.height = DeviceUtil.getPixelFromDip(50);

            Bitmap iconBitmap = null;
            Bitmap iconSelectedBitmap = null;
            boolean usesFallbackIcon = false;
            // Only the bitmap for the current state is loaded; the other variable stays null. A
            // missing file falls back to the cmap_marker_poi resource and sets usesFallbackIcon,
            // and that fallback is never added to the cache.
            if (!markerModel.isSelected) {
                boolean hasCustomIconSize = markerModel.customMarkerWidth != -1.0F && markerModel.customMarkerHeight != -1.0F;
                iconBitmap = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(markerModel.mIconName);
                if (iconBitmap == null) {
                    iconBitmap = loadOriginBitmapByFileName(markerModel.mIconName);
                }
                if (hasCustomIconSize) {
                    layoutParams.width = DeviceUtil.getPixelFromDip(markerModel.customMarkerWidth);
                    layoutParams.height = DeviceUtil.getPixelFromDip(markerModel.customMarkerHeight);
                }

                if (iconBitmap != null) {
                    SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(markerModel.mIconName, iconBitmap);
                } else {
                    iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_poi).getBitmap();
                    usesFallbackIcon = true;
                }
            } else {
                boolean hasCustomIconSize = markerModel.customMarkerWidthSelected != -1.0F && markerModel.customMarkerHeightSelected != -1.0F;
                iconSelectedBitmap = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(markerModel.mIconSelectedName);
                if (iconSelectedBitmap == null) {
                    iconSelectedBitmap = loadOriginBitmapByFileName(markerModel.mIconSelectedName);
                }
                if (hasCustomIconSize) {
                    layoutParams.width = DeviceUtil.getPixelFromDip(markerModel.customMarkerWidthSelected);
                    layoutParams.height = DeviceUtil.getPixelFromDip(markerModel.customMarkerHeightSelected);
                }
                if (iconSelectedBitmap != null) {
                    SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(markerModel.mIconSelectedName, iconSelectedBitmap);
                } else {
                    iconSelectedBitmap = BitmapDescriptorFactory.fromResource(R.drawable.cmap_marker_poi).getBitmap();
                    usesFallbackIcon = true;
                }
            }

            icon.setLayoutParams(layoutParams);

            Drawable drawable = new BitmapDrawable(markerModel.isSelected ? iconSelectedBitmap : iconBitmap);
            icon.setBackground(drawable);
            // Each name is checked on its own. The fallback POI bitmap is never put in the cache
            // under the icon name, so it is not recycled while it is the background.
            if (!usesFallbackIcon) {
                releaseBitmap(markerModel.mIconName, iconBitmap);
                releaseBitmap(markerModel.mIconSelectedName, iconSelectedBitmap);
            }
        }

        // Both text lines pass through setIconFontFamily, so a raw-resource font named by
        // iconFontFamilyName can render icon glyphs in the text.
        if (!StringUtil.isEmpty(markerModel.mTitle)) {
            iconFontTitle.setText(markerModel.mTitle);
            setIconFontFamily(iconFontTitle, markerModel.iconFontFamilyName);
        }

        // A number is drawn on the icon only when there is no custom icon title and
        // customNumberColor is one of the listed values. Selected markers with any non-DEFAULT
        // color add 22 px of bottom padding. The text size comes from
        // CTMarkerUtil.getTravelMapIconTextSize.
        if (TextUtils.isEmpty(markerModel.mCustomIconTitle) && !StringUtil.isEmpty(markerModel.mIconTitleOfCompound)) {
            if (markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIGGER_GREEN ||
                    markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.BIG_GREEN ||
                    markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.SMALL_GREEN ||
                    markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.MIDDLE_GREEN ||
                    markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.INSPIRE ||
                    markerModel.customNumberColor == CtripMapMarkerModel.CustomNumberColor.DEFAULT) {
                if (markerModel.isSelected && markerModel.customNumberColor != CtripMapMarkerModel.CustomNumberColor.DEFAULT) {
                    icon.setPadding(0, 0, 0, 22);
                }
                icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CTMarkerUtil.getTravelMapIconTextSize(markerModel));
                icon.setText(markerModel.mIconTitleOfCompound);
                icon.setBold(true);
            }
        }

        if (!StringUtil.isEmpty(markerModel.mSubTitle)) {
            title.setText(markerModel.mSubTitle);
            setIconFontFamily(title, markerModel.iconFontFamilyName);
        }

        // -1 is the "keep layout color" sentinel for both lines; any other int, including 0, is
        // applied.
        if (markerModel.wordsColor != -1) {
            iconFontTitle.setTextColor(markerModel.wordsColor);
        }

        if (markerModel.subWordsColor != -1) {
            title.setTextColor(markerModel.subWordsColor);
        }

        if (markerModel.titleFontSize != 0) {
            iconFontTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, markerModel.titleFontSize);
        }

        if (markerModel.subTitleFontSize != 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, markerModel.subTitleFontSize);
        }

        // Each line has its own ems cap per line, and a 0 value falls back to 7. LEFT or null
        // alignment keeps the layout gravity.
        if (markerModel.wordsMultiline) {
            if (markerModel.maxStringCountInLine != 0) {
                iconFontTitle.setMaxEms(markerModel.maxStringCountInLine);
            } else {
                iconFontTitle.setMaxEms(7);
            }
            if (markerModel.maxStringCountInSubLine != 0) {
                title.setMaxEms(markerModel.maxStringCountInSubLine);
            } else {
                title.setMaxEms(7);
            }
            iconFontTitle.setSingleLine(false);
            title.setSingleLine(false);

            if (markerModel.titleAlign != CtripMapMarkerModel.TitleAlignDirection.LEFT) {
                if (markerModel.titleAlign == CtripMapMarkerModel.TitleAlignDirection.CENTER) {
                    iconFontTitle.setGravity(Gravity.CENTER);
                    title.setGravity(Gravity.CENTER);
                } else if (markerModel.titleAlign == CtripMapMarkerModel.TitleAlignDirection.RIGHT) {
                    iconFontTitle.setGravity(Gravity.END);
                    title.setGravity(Gravity.END);
                }
            }
        }

        if (markerModel.isLiked) {
            starDebris.setVisibility(VISIBLE);
            if (markerModel.titleFontSize != 0) {
                // Star scaling matches the words card: titleFontSize / 5. For example, 15 gives a
                // 48dp square with a 6dp top margin.
                float iconSize = markerModel.titleFontSize / 5;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) starDebris.getLayoutParams();
                params.width = ResoucesUtils.getPixelFromDip(16 * iconSize);
                params.height = ResoucesUtils.getPixelFromDip(16 * iconSize);
                params.topMargin = ResoucesUtils.getPixelFromDip(2 * iconSize);
                starDebris.setLayoutParams(params);
            }
        }

        // -1 disables each spacing. Otherwise setMargins replaces all four margins, leaving only
        // the given bottom gap.
        if (markerModel.spacingOfIconAndWords != -1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            params.setMargins(0, 0, 0, ResoucesUtils.getPixelFromDip(markerModel.spacingOfIconAndWords));
            icon.setLayoutParams(params);
        }

        if (markerModel.spacingBetweenWords != -1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fontTitleContainer.getLayoutParams();
            params.setMargins(0, 0, 0, ResoucesUtils.getPixelFromDip(markerModel.spacingBetweenWords));
            fontTitleContainer.setLayoutParams(params);
        }

        // 计算锚点位置
        markerModel.anchor = new float[]{0.5f, 0.5f};
        // Both views are measured unconstrained, and the anchor y is 1 minus the text block's
        // share of the total height. A 40 px text block in a 100 px marker gives 0.6. A measured
        // height of 0 keeps 0.5.
        int[] infoSize = obtainLayoutWidthAndHeight(wordContainer);
        int[] containerSize = obtainLayoutWidthAndHeight(view);
        if (containerSize[1] != 0) {
            markerModel.anchor[1] = 1 - (float) infoSize[1] / containerSize[1];
        }
    }

    /**
     * Travel map detail card: each text goes through CTMarkerUtil.setText. The status divider is
     * shown only when the calls for status and status description both return true.
     */
    private void createTravelMapMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_marker_card_travel_map, this);
        if (view == null) {
            return;
        }

        String title = markerModel.mTitle;
        String status = markerModel.mSubTitle;
        String statusDesc = markerModel.mSubTitle2;
        String price = markerModel.mPrice;
        String actionBtnTitle = markerModel.mActionBtnTitle;
        String priceTag = markerModel.tag1;

        //marker_title
        CTMarkerUtil.setText((TextView) view.findViewById(R.id.marker_title), title, false);
        boolean hasStatus = CTMarkerUtil.setText((TextView) view.findViewById(R.id.marker_status), status, true);
        boolean hasStatusDesc = CTMarkerUtil.setText((TextView) view.findViewById(R.id.marker_status_desc), statusDesc, true);
        view.findViewById(R.id.marker_status_divider).setVisibility(hasStatus && hasStatusDesc ? VISIBLE : GONE);
        CTMarkerUtil.setText((TextView) view.findViewById(R.id.marker_price), price, true);
        CTMarkerUtil.setText((TextView) view.findViewById(R.id.marker_price_tag), priceTag, true);
        CTMarkerUtil.setText((TextView) view.findViewById(R.id.markerActionTxt), actionBtnTitle, false);
    }

    /**
     * Travel hot-spot card: one title made of prefix, title and suffix, with the prefix and suffix
     * shrunk. Background and title color follow the color type. Zoom button and divider follow
     * isActionButtonClickable. tag1 and tag2 are icon file names whose bitmaps are resized to
     * fixed heights.
     */
    private void createTravelSpotMarkerView(Context context, CtripMapMarkerModel markerModel) {
        View view = View.inflate(context, R.layout.cmap_travel_hot_spot_card, this);
        if (view == null) {
            return;
        }

        // Null subtitles become "", while a null mTitle is concatenated as "null".
        String preText = markerModel.mSubTitle == null ? "" : markerModel.mSubTitle;
        String secondModel = markerModel.mSubTitle2 == null ? "" : markerModel.mSubTitle2;
        String text = preText + markerModel.mTitle + secondModel;
        String tag1 = markerModel.tag1;
        String tag2 = markerModel.tag2;
        String distance = markerModel.comments;
        boolean showBtn = markerModel.isActionButtonClickable;

        View cardContainer = view.findViewById(R.id.travel_spot_card);

        TextView title = (TextView) view.findViewById(R.id.travel_spot_title);
        // For prefix "A", title "B" and suffix "C", the text is "ABC" and both 0.85 spans apply,
        // [0,1) and [2,3). The title, "B", keeps the 13dip base size.
        SpannableString spannableString = new SpannableString(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        if (!TextUtils.isEmpty(preText)) {
            spannableString.setSpan(new RelativeSizeSpan(0.85f), 0, preText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(secondModel)) {
            // indexOf finds the suffix's first occurrence in the whole text. If the same
            // characters also appear earlier, the shrunk span starts there instead.
            spannableString.setSpan(new RelativeSizeSpan(0.85f), text.indexOf(secondModel), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        title.setText(spannableString);

        // Any color type not listed, including null, falls to the default background with dark
        // gray text.
        if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT) {
            cardContainer.setBackgroundResource(R.drawable.cmap_travel_hot_spot_card_selected_bg);
            title.setTextColor(Color.WHITE);
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.GREYTEXT) {
            cardContainer.setBackgroundResource(R.drawable.cmap_travel_hot_spot_card_bg);
            title.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.WHITE) {
            cardContainer.setBackgroundResource(R.drawable.cmap_travel_hot_spot_card_bg);
            title.setTextColor(context.getResources().getColor(R.color.color_ff7700));
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.GREY) {
            cardContainer.setBackgroundResource(R.drawable.cmap_travel_hot_spot_card_grey_bg);
            title.setTextColor(Color.WHITE);
        } else {
            cardContainer.setBackgroundResource(R.drawable.cmap_travel_hot_spot_card_bg);
            title.setTextColor(context.getResources().getColor(R.color.color_333333));
        }

        view.findViewById(R.id.travel_spot_zoom).setVisibility(showBtn ?VISIBLE :GONE);
        view.findViewById(R.id.travel_spot_divider).setVisibility(showBtn ?VISIBLE :GONE);

        boolean tagShow = false;
        // tag1 is loaded from the cache or from disk and is cached again when found. A missing
        // bitmap hides the tag and also skips the distance text and tag2.
        if (TextUtils.isEmpty(tag1)) {
            view.findViewById(R.id.travel_spot_tag).setVisibility(GONE);
        } else {
            Bitmap tagbmp = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(tag1);
            if (tagbmp == null) {
                tagbmp = loadOriginBitmapByFileName(tag1);
            }
            if (tagbmp != null) {
                int h = tagbmp.getHeight();
                int w = tagbmp.getWidth();
                View bgbtn = view.findViewById(R.id.travel_spot_tag);
                bgbtn.setVisibility(VISIBLE);
                bgbtn.setBackground(new BitmapDrawable(tagbmp));
                int standarH = DeviceUtil.getPixelFromDip(15);
                // Width is scaled to a 15dp height and never narrower than 15dp. If 15dp is 30 px,
                // a 60x20 bitmap gives 60*30/20 = 90 px, while a 10x20 bitmap gives 15, which is
                // raised to 30.
                int standarW = w * standarH / h > standarH ?w * standarH / h :standarH;
                bgbtn.getLayoutParams().width = standarW;
                SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(tag1, tagbmp);
                tagShow = true;
            } else {
                view.findViewById(R.id.travel_spot_tag).setVisibility(GONE);
            }
        }

        if (tagShow) {
            TextView tagText = (TextView) view.findViewById(R.id.travel_spot_tag_text);
            CTMarkerUtil.setText(tagText, distance, false);
            tagText.getPaint().setFakeBoldText(true);

            if (TextUtils.isEmpty(tag2)) {
                view.findViewById(R.id.travel_spot_tag_img).setVisibility(GONE);
            } else {
                Bitmap tagbmp = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(tag2);
                if (tagbmp == null) {
                    tagbmp = loadOriginBitmapByFileName(tag2);
                }
                if (tagbmp != null) {
                    int h = tagbmp.getHeight();
                    int w = tagbmp.getWidth();
                    View iconImg = view.findViewById(R.id.travel_spot_tag_img);
                    iconImg.setVisibility(VISIBLE);
                    iconImg.setBackground(new BitmapDrawable(tagbmp));
                    int standarH = DeviceUtil.getPixelFromDip(8);
                    // tag2 scales to an 8dp height with no minimum width. If 8dp is 16 px, a 32x16
                    // bitmap gives 32 px.
                    int standarW = w * standarH / h;
                    iconImg.getLayoutParams().width = standarW;
                    SimpleBitmapMemoryCacheUtil.INSTANCE.addBitmapToCache(tag2, tagbmp);
                } else {
                    view.findViewById(R.id.travel_spot_tag_img).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Destination card: the highlighted or plain layout, an optional custom view, and a recolored
     * background in the highlighted layout. It then fills the title with highlight markup, an
     * online tag icon and a price with the 起 suffix, hiding each part and its gap line when its
     * field is empty.
     */
    private void createDestMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        // Either the model's isHighlight flag or a HIGHLIGHT color type selects the highlighted
        // layout.
        boolean isHighlight = markerModel.isHighlight || markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT;

        View view = View.inflate(context, isHighlight ? R.layout.cmap_marker_center_y_info_view : R.layout.cmap_marker_center_w_info_view, this);
        if (view == null) {
            return;
        }

        FrameLayout containerLayout = (FrameLayout) view.findViewById(R.id.content_container);
        TextView txtTitle = (TextView) view.findViewById(R.id.markerTitleTxt);
        View markerGapLine1 = view.findViewById(R.id.markerGapLine1);
        ImageView imgTag = (ImageView) view.findViewById(R.id.markerTagImg);
        View markerGapLine3 = view.findViewById(R.id.markerGapLine3);
        TextView txtPrice = (TextView) view.findViewById(R.id.markerPriceTxt);

        FrameLayout customStyleLayout = (FrameLayout) view.findViewById(R.id.customStyleView);
        if (customStyleLayout != null) {
            if (customView != null) {
                customStyleLayout.setVisibility(View.VISIBLE);
                customStyleLayout.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                customStyleLayout.setVisibility(View.GONE);
            }
        }

        // markerBgColor is applied only in the highlighted layout and only over a
        // GradientDrawable. isBorder false means no stroke is added.
        if (isHighlight) {
            if (markerModel.markerBgColor != null) {
                Drawable drawable = containerLayout.getBackground();
                if (drawable instanceof GradientDrawable) {
                    drawable = changeDrawableColor(drawable, markerModel.markerBgColor, false);
                    containerLayout.setBackground(drawable);
                }
            }
        }

        if (!TextUtils.isEmpty(markerModel.mTitle)) {
            // isHighlight is passed on, so <highlight> runs are colored only in the highlighted
            // layout. Elsewhere the tags are just removed.
            parseHighlightText(txtTitle,  markerModel.mTitle, isHighlight);
        } else {
            txtTitle.setVisibility(GONE);
            markerGapLine1.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(markerModel.mTagIcon)) {
            bindOnlineImageView(imgTag, markerModel.mTagIcon, markerModel.mTagIconBmp);
            imgTag.setVisibility(VISIBLE);
        } else {
            imgTag.setVisibility(GONE);
            markerGapLine3.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(markerModel.mPrice)) {
            // The same suffix treatment as the gathering card: for "88" the text is "88起", and the
            // 11dp size covers only index 2.
            String str = String.format("%s起", markerModel.mPrice);
            int position = str.indexOf("起");
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11)), position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtPrice.setText(spannableString);
        } else {
            txtPrice.setVisibility(GONE);
        }
    }

    /**
     * Blue gathering card: a two-line layout (orange when CLICKED) when there is a title,
     * otherwise a one-line layout. It sets the subtitle and a "No.N" hot badge and returns a
     * BitmapDescriptor of the marker, which createOrUpdateMarker does not use.
     */
    private BitmapDescriptor createGatherBlueMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel) {
        int templeteType = 0; // 0: 双行文本模式 1: 单行模式
        String gatherStyleColor = markerModel.mGatherStyleColor;

        View view;
        if (!TextUtils.isEmpty(markerModel.mTitle)) {
            if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.CLICKED) {
                view = View.inflate(context, R.layout.cmap_marker_card_orange_view_layout, this);
            } else {
                view = View.inflate(context, R.layout.cmap_marker_gathering_blue_view, this);
            }
        } else {
            templeteType = 1;
            view = View.inflate(context, R.layout.cmap_marker_gathering_blue_view_one_line, this);
        }

        View titleContainerBg = view.findViewById(R.id.title_container);
        // The green background is used only when mGatherStyleColor equals "#00B87A" exactly;
        // TextUtils.equals compares with case.
        if (TextUtils.equals("#00B87A", gatherStyleColor)) {
            titleContainerBg.setBackgroundResource(R.drawable.gather_green);
        }

        if (view == null) {
            return null;
        }

        // Only the two-line layouts contain main_title_tv, so the title is written only when
        // templeteType is 0.
        if (templeteType == 0) {
            TextView textTitle = (TextView) view.findViewById(R.id.main_title_tv);
            textTitle.setText(TextUtils.isEmpty(markerModel.mTitle) ? "" : markerModel.mTitle);
        }

        TextView textSubTitle = (TextView) view.findViewById(R.id.sub_title_tv);
        TextView hot = (TextView) view.findViewById(R.id.hot_tv);
        if (TextUtils.isEmpty(markerModel.mSubTitle)) {
            textSubTitle.setVisibility(View.GONE);
        } else {
            textSubTitle.setText(markerModel.mSubTitle);
        }

        if (markerModel.isHot) {
            // The badge number is flag when positive, otherwise mCount. For flag 0 and mCount 3
            // the text is "No.3": [0,3) is half size and the whole text is bold. When both are 0
            // or less, the badge is still visible but keeps its layout text.
            int flag = markerModel.flag > 0 ? markerModel.flag : markerModel.mCount;

            if (flag > 0) {
                SpannableString spantext = new SpannableString("No."+flag);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5F);
                StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                spantext.setSpan(sizeSpan, 0, 3 , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spantext.setSpan(styleSpan, 0, spantext.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                hot.setText(spantext);
            }
        }
        hot.setVisibility(markerModel.isHot ? View.VISIBLE : View.GONE);
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Picks the default card layout, checking in order: WHITE, GREY, HIGHLIGHT or isHighlight
     * (blue or yellow by isHighlightBlue), CLICKED, then the action layout for everything else. It
     * inflates the layout, fills it through createDefaultMarkerView(View, …), and toggles the
     * margin gap lines.
     */
    private void createDefaultMarkerView(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel, View customView) {
        int markerLayoutResId = -1;
        if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.WHITE) {
            markerLayoutResId = R.layout.cmap_marker_white_info_view;
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.GREY) {
            markerLayoutResId = R.layout.cmap_marker_grey_info_view;
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.HIGHLIGHT || markerModel.isHighlight) {
            markerLayoutResId = markerModel.isHighlightBlue ? R.layout.cmap_marker_blue_info_view : R.layout.cmap_marker_yellow_info_view;
        } else if (markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.CLICKED) {
            markerLayoutResId = R.layout.cmap_marker_clicked_info_view;
        } else {
            markerLayoutResId = R.layout.cmap_marker_action_info_view;
        }
        if (markerLayoutResId != -1) {
            // Any exception from inflating or filling is caught and printed. The marker then keeps
            // whatever was built up to that point.
            try {
                View view = View.inflate(context, markerLayoutResId, this);

                createDefaultMarkerView(view, markerModel, customView);
                if (view != null) {
                    View marginGapLine = view.findViewById(R.id.marginGapLine);
                    View lineLess = view.findViewById(R.id.lineLess);
                    View lineMore = view.findViewById(R.id.lineMore);
                    // markerMarginGap 0 shows the gap with lineLess, a positive value shows the
                    // gap with lineMore, and a negative value hides the gap line while leaving
                    // lineLess and lineMore as the layout set them.
                    if (markerModel.markerMarginGap == 0) {
                        marginGapLine.setVisibility(View.VISIBLE);
                        lineLess.setVisibility(View.VISIBLE);
                        lineMore.setVisibility(View.GONE);
                    } else if (markerModel.markerMarginGap > 0) {
                        marginGapLine.setVisibility(View.VISIBLE);
                        lineLess.setVisibility(View.GONE);
                        lineMore.setVisibility(View.VISIBLE);
                    } else {
                        marginGapLine.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createDefaultCardMarkerViewOneLine(@NonNull Context context, @NonNull CtripMapMarkerModel markerModel) {

    }

    /**
     * Fills an inflated default card. It shows title, subtitle, tag icons, a text tag and a price,
     * placing the price in one of three views by width. In the NORMAL style only, it adds an
     * action button, extra info and the rules that stack them. Flags track the content kinds
     * present, and at the end the card height is set and the top tag narrowed.
     */
    private void createDefaultMarkerView(View view, @NonNull CtripMapMarkerModel markerModel, View customView) {
        if(view != null) {
            FrameLayout customStyleLayout = (FrameLayout) view.findViewById(R.id.customStyleView);
            ImageView favoriteImg = (ImageView) view.findViewById(R.id.favoriteImg);
            TextView txtTitle = (TextView) view.findViewById(R.id.markerTitleTxt);
            View markerGapLine1 = view.findViewById(R.id.markerGapLine1);
            View markerGapLine2 = view.findViewById(R.id.markerGapLine2);
            TextView txtSubTitle = (TextView) view.findViewById(R.id.markerSubTitleTxt);
            View tagZone = view.findViewById(R.id.tagZone);
            ImageView imgTag = (ImageView) view.findViewById(R.id.markerTagImg);
            View markerGapLine3 = view.findViewById(R.id.markerGapLine3);
            ImageView imgLabel1 = (ImageView) view.findViewById(R.id.markerLabel1);
            View markerGapLine4 = view.findViewById(R.id.markerGapLine4);
            ImageView imgLabel2 = (ImageView) view.findViewById(R.id.markerLabel2);
            View markerGapLine5 = view.findViewById(R.id.markerGapLine5);
            TextView txtTag = (TextView) view.findViewById(R.id.markerTypeTxt);
            TextView fillTxt = (TextView) view.findViewById(R.id.fillText);
            TextView txtPrice = (TextView) view.findViewById(R.id.markerPriceTxt);
            TextView txtPrice3 = (TextView) view.findViewById(R.id.markerPriceTxt3);
            TextView topTag = (TextView) view.findViewById(R.id.top_tag_tv);

            // 普通样式且非高亮卡片时才做文字高亮
            boolean isHighlight = false;
            // isHighlight controls only whether parseHighlightText colors <highlight> runs. It is
            // true only for a NORMAL or null color type on a model that is not isHighlight.
            if (markerModel.mMakerColorType == null || markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.NORMAL) {
                isHighlight = !markerModel.isHighlight;
            }

            // A custom view goes into customStyleView stretched to MATCH_PARENT. Without one, that
            // slot is hidden.
            if (customView != null) {
                customStyleLayout.setVisibility(VISIBLE);
                customStyleLayout.addView(customView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                customStyleLayout.setVisibility(GONE);
            }

            boolean hasDesc = false;      // 是否有标题或副标题
            boolean onlyTitle = false;    // 是否只有标题
            boolean noContent = false;    // 是否没有任何内容
            int count = 0;                // 标签区内容数
            // A title sets hasDesc and onlyTitle. Each later section that adds content clears
            // onlyTitle and noContent, so onlyTitle ends true only for a card with just a title.
            if (!TextUtils.isEmpty(markerModel.mTitle)) {
                if (markerModel.isLiked) {
                    favoriteImg.setVisibility(VISIBLE);
                } else {
                    favoriteImg.setVisibility(GONE);
                }
                // A liked marker gets four '\b' characters before its title. They are part of
                // txtTitle's text and count in the w1 width measured below.
                parseHighlightText(txtTitle,  (markerModel.isLiked ? "\b\b\b\b" : "") +markerModel.mTitle, isHighlight);
                hasDesc = true;
                onlyTitle = true;
            } else {
                favoriteImg.setVisibility(GONE);
                txtTitle.setVisibility(GONE);
                noContent = true;
            }

            // Unlike the tag card, the blue top-tag background here needs an exact, case-sensitive
            // match on annTagColor. Any other color keeps the layout background.
            if (!StringUtil.isEmpty(markerModel.tag1) && topTag != null) {
                topTag.setText(markerModel.tag1);
                topTag.setVisibility(VISIBLE);

                if (!StringUtil.emptyOrNull(markerModel.annTagColor)) {
                    if (markerModel.annTagColor.equals("#0086f6")) {
                        topTag.setBackgroundResource(R.drawable.map_card_top_tag_bg_blue);
                        topTag.setPadding(ResoucesUtils.getPixelFromDip(4), ResoucesUtils.getPixelFromDip(0), ResoucesUtils.getPixelFromDip(4), ResoucesUtils.getPixelFromDip(0));
                    }
                }
            }

            if (!TextUtils.isEmpty(markerModel.mSubTitle)) {
                markerGapLine1.setVisibility(VISIBLE);
                txtSubTitle.setVisibility(VISIBLE);
                txtSubTitle.setText(markerModel.mSubTitle);
                hasDesc = true;
                noContent = false;
                onlyTitle = false;
            } else {
                markerGapLine1.setVisibility(GONE);
                txtSubTitle.setVisibility(GONE);
            }

            if (!hasDesc) {
                markerGapLine2.setVisibility(GONE);
            } else if (txtSubTitle.getVisibility() != VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerGapLine2.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.markerTitleTxt);
                markerGapLine2.setLayoutParams(params);
            }

            // Each tag icon adds 1 to count and shows its own gap line. A preloaded bitmap from
            // the model takes precedence over the URL.
            if (!TextUtils.isEmpty(markerModel.mTagIcon)) {
                imgTag.setVisibility(VISIBLE);
                markerGapLine3.setVisibility(VISIBLE);
                bindOnlineImageView(imgTag, markerModel.mTagIcon, markerModel.mTagIconBmp);
                count++;
                onlyTitle = false;
                noContent = false;
            }else {
                imgTag.setVisibility(GONE);
                markerGapLine3.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(markerModel.mTagIcon1)) {
                imgLabel1.setVisibility(VISIBLE);
                markerGapLine4.setVisibility(VISIBLE);
                bindOnlineImageView(imgLabel1, markerModel.mTagIcon1, markerModel.mTagIcon1Bmp);
                count++;
                onlyTitle = false;
                noContent = false;
            } else {
                imgLabel1.setVisibility(GONE);
                markerGapLine4.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(markerModel.mTagIcon2)) {
                imgLabel2.setVisibility(VISIBLE);
                markerGapLine5.setVisibility(VISIBLE);
                bindOnlineImageView(imgLabel2, markerModel.mTagIcon2, markerModel.mTagIcon2Bmp);
                count++;
                onlyTitle = false;
                noContent = false;
            } else {
                imgLabel2.setVisibility(GONE);
                markerGapLine5.setVisibility(GONE);
            }

            // The text tag adds 2 to count, so it outweighs a single icon in the later count
            // checks. Six '\b' characters are appended to its text.
            if (!TextUtils.isEmpty(markerModel.mTag)) {
                txtTag.setVisibility(VISIBLE);
                txtTag.setText(markerModel.mTag + "\b\b\b\b" + "\b\b");
                count += 2;
                onlyTitle = false;
                noContent = false;
            } else {
                txtTag.setVisibility(GONE);
            }

            // w1 and w2 are the title and subtitle widths measured with the default typeface. w is
            // the wider of the two and drives the price placement.
            Paint paint = new Paint();
            paint.setTextSize(txtTitle.getTextSize());
            int w1 = Math.round(getTextWidth(paint, txtTitle.getText()));

            paint.setTextSize(txtSubTitle.getTextSize());
            int w2 = Math.round(getTextWidth(paint, txtSubTitle.getText()));
            int w = Math.max(w1, w2);

            // When w reaches MAX_WIDTH/2 (72dp), the price moves to txtPrice3. isSimplePrice also
            // uses txtPrice3, but drops its ALIGN_RIGHT rule and sets a 40dp start margin.
            // Otherwise txtPrice is used, with fillTxt shown only when count > 0. Every branch
            // adds 1 to count.
            if (!TextUtils.isEmpty(markerModel.mPrice)) {
                if(w >= MAX_WIDTH / 2) {
                    fillTxt.setVisibility(View.GONE);
                    txtPrice.setVisibility(View.GONE);
                    txtPrice3.setVisibility(View.VISIBLE);
                    parseHighlightText(txtPrice3, markerModel.mPrice, isHighlight);
                } else if(markerModel.isSimplePrice){
                    fillTxt.setVisibility(View.GONE);
                    txtPrice.setVisibility(View.GONE);
                    txtPrice3.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtPrice3.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_RIGHT);
                    params.setMarginStart(ResoucesUtils.getPixelFromDip(40));
                    txtPrice3.setLayoutParams(params);
                    parseHighlightText(txtPrice3, markerModel.mPrice, isHighlight);
                }else {
                    fillTxt.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    txtPrice.setVisibility(View.VISIBLE);
                    txtPrice3.setVisibility(View.GONE);
                    parseHighlightText(txtPrice, markerModel.mPrice, isHighlight);
                }

                count++;
                onlyTitle = false;
                noContent = false;
            } else {
                fillTxt.setVisibility(View.GONE);
                txtPrice.setVisibility(View.GONE);
                txtPrice3.setVisibility(View.GONE);
            }

            // The tag zone shows only when icons, a text tag or a price added to count.
            tagZone.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            TextView txtAction;
            TextView txtAction2;
            TextView txtPrice2;
            TextView txtExtra;
            TextView txtExtra2;
            RelativeLayout actionLayout;

            boolean actionEnable = !TextUtils.isEmpty(markerModel.mActionBtnTitle);
            // The action and extra-info section runs only under the same condition that made
            // isHighlight true, a NORMAL or null color type without isHighlight. Other layouts
            // skip it entirely.
            if((markerModel.mMakerColorType == CtripMapMarkerModel.MarkerColorType.NORMAL || markerModel.mMakerColorType == null) && !markerModel.isHighlight){
                txtPrice2 = (TextView) view.findViewById(R.id.markerPriceTxt2);
                actionLayout = (RelativeLayout)view.findViewById(R.id.actionBtnZone);
                txtAction = (TextView) view.findViewById(R.id.markerActionTxt);
                txtAction2 = (TextView) view.findViewById(R.id.markerActionTxt2);
                txtExtra = (TextView) view.findViewById(R.id.markerExtraTxt);
                txtExtra2 = (TextView) view.findViewById(R.id.markerExtraTxt2);

                if (actionEnable) {
                    actionLayout.setVisibility(VISIBLE);
                    // Only the GREY action type gets the white button with black text. Every other
                    // value, including null, gets the yellow button with white text.
                    if (markerModel.mActionBtnBgColor == CtripMapMarkerModel.MarkerActionType.GREY) {
                        txtAction.setBackgroundResource(R.drawable.cmap_marker_action_white_bg);
                        txtAction.setTextColor(view.getResources().getColor(R.color.marker_action_black_text));
                    } else {
                        txtAction.setBackgroundResource(R.drawable.cmap_marker_action_yellow_bg);
                        txtAction.setTextColor(view.getResources().getColor(R.color.marker_action_white_text));
                    }
                    txtAction.setText(markerModel.mActionBtnTitle);

                    FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.fl_card_container);
                    // A title-only card without extra info, whose title is at most 2×MAX_WIDTH −
                    // 65dp (223dp), becomes 96dp tall. It then shows the second button txtAction2
                    // and hides the regular action zone.
                    if(onlyTitle && TextUtils.isEmpty(markerModel.mExtraInfo) && w1 <= (MAX_WIDTH + MAX_WIDTH - ResoucesUtils.getPixelFromDip(65))){
                        frameLayout.getLayoutParams().height = ResoucesUtils.getPixelFromDip(96);
                        txtAction2.setVisibility(VISIBLE);
                        if (markerModel.mActionBtnBgColor == CtripMapMarkerModel.MarkerActionType.GREY) {
                            txtAction2.setBackgroundResource(R.drawable.cmap_marker_action_white_bg);
                            txtAction2.setTextColor(view.getResources().getColor(R.color.marker_action_black_text));
                        } else {
                            txtAction2.setBackgroundResource(R.drawable.cmap_marker_action_yellow_bg);
                            txtAction2.setTextColor(view.getResources().getColor(R.color.marker_action_white_text));
                        }
                        txtAction2.setText(markerModel.mActionBtnTitle);
                        actionLayout.setVisibility(GONE);
                    } else {
                        // Replacing the params with new WRAP_CONTENT RelativeLayout params
                        // discards any rules and margins the layout gave fl_card_container.
                        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        txtAction2.setVisibility(GONE);
                        actionLayout.setVisibility(VISIBLE);
                    }
                    onlyTitle = false;
                }else {
                    actionLayout.setVisibility(GONE);
                }

                // With an action button, all three price views are hidden and the price moves to
                // txtPrice2. Without one, txtPrice2 is hidden, and the tag zone is hidden when it
                // has no count and no price.
                if (actionEnable) {
                    fillTxt.setVisibility(View.GONE);
                    txtPrice.setVisibility(View.GONE);
                    txtPrice3.setVisibility(View.GONE);

                    if (count <= 0) {
                        tagZone.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(markerModel.mPrice)) {
                        txtPrice2.setVisibility(View.VISIBLE);
                        parseHighlightText(txtPrice2, markerModel.mPrice, isHighlight);
                        onlyTitle = false;
                    } else {
                        txtPrice2.setVisibility(View.GONE);
                    }
                } else {
                    txtPrice2.setVisibility(View.GONE);
                    if (count <= 0 && TextUtils.isEmpty(markerModel.mPrice)) {
                        tagZone.setVisibility(GONE);
                    }
                }

                // Extra info goes into txtExtra2 when there is an action button, otherwise into
                // txtExtra. txtExtra is then pointed at whichever view is visible, so the stacking
                // rules below act on the shown one.
                if (!TextUtils.isEmpty(markerModel.mExtraInfo)) {
                    if (actionEnable) {
                        txtExtra.setVisibility(View.GONE);
                        txtExtra2.setVisibility(View.VISIBLE);
                        parseHighlightText(txtExtra2, markerModel.mExtraInfo, isHighlight);
                    } else {
                        txtExtra.setVisibility(View.VISIBLE);
                        txtExtra2.setVisibility(View.GONE);
                        parseHighlightText(txtExtra, markerModel.mExtraInfo, isHighlight);
                    }

                    if (txtExtra.getVisibility() != View.VISIBLE) {
                        txtExtra = txtExtra2;
                    }
                    int txtExtraId = txtExtra.getId();

                    // Text below the tag zone anchors to it when it is visible, otherwise to the
                    // subtitle, falling back to the title. With txtPrice2 shown, the order is
                    // anchor, price2, then extra. Without it, extra sits directly below the anchor
                    // with a 2dp top margin.
                    TextView markTxt = txtSubTitle.getVisibility() == View.VISIBLE ? txtSubTitle : txtTitle;
                    int markTxtId = markTxt.getId();
                    if (txtPrice2.getVisibility() == VISIBLE) {
                        int topId = tagZone.getVisibility() == VISIBLE ? tagZone.getId() : markTxtId;
                        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) txtPrice2.getLayoutParams();
                        param1.addRule(RelativeLayout.BELOW, topId);
                        txtPrice2.setLayoutParams(param1);

                        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) txtExtra.getLayoutParams();
                        param2.addRule(RelativeLayout.BELOW, txtPrice2.getId());
                        txtExtra.setLayoutParams(param2);
                    } else {
                        int topId = tagZone.getVisibility() == View.VISIBLE ? tagZone.getId() : markTxtId;
                        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) txtExtra.getLayoutParams();
                        param2.addRule(RelativeLayout.BELOW, topId);
                        param2.setMargins(0, ResoucesUtils.getPixelFromDip(2), 0, 0);
                        txtExtra.setLayoutParams(param2);
                    }

                    if (actionLayout.getVisibility() == VISIBLE) {
                        // The BELOW rule is removed first, so only one vertical rule applies. The
                        // action zone goes below the subtitle or title when the subtitle is under
                        // 17 characters; otherwise, including when there is no subtitle, its
                        // bottom aligns with the extra text.
                        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) actionLayout.getLayoutParams();
                        param3.removeRule(RelativeLayout.BELOW);
                        if (!StringUtil.emptyOrNull(markerModel.mSubTitle) && markerModel.mSubTitle.length() < 17) {
                            param3.addRule(RelativeLayout.BELOW, markTxtId);
                        }else {
                            param3.addRule(RelativeLayout.ALIGN_BOTTOM, txtExtraId);
                        }
                        param3.setMargins(0, ResoucesUtils.getPixelFromDip(2), 0, 0);
                        actionLayout.setLayoutParams(param3);
                    }

                    onlyTitle = false;
                    noContent = false;
                } else {
                    txtExtra.setVisibility(GONE);
                    txtExtra2.setVisibility(GONE);
                }

                if(noContent) {
                    // With no content at all, the action zone gets fresh 160dp-wide params, which
                    // also drop its layout rules.
                    actionLayout.setLayoutParams(new RelativeLayout.LayoutParams(ResoucesUtils.getPixelFromDip(160), LayoutParams.WRAP_CONTENT));
                }
            }

            // A title-only card without an action button is set to 60dp tall. findViewById on this
            // view reaches the same card, because view is this marker. The title is capped at
            // 240dp wide.
            if (onlyTitle) {
                if (!actionEnable) {
                    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_card_container);
                    if (frameLayout != null) {
                        frameLayout.getLayoutParams().height =  ResoucesUtils.getPixelFromDip(60);
                    }
                }
                txtTitle.setMaxWidth(ResoucesUtils.getPixelFromDip(240));
            }

            if (topTag != null && topTag.getVisibility() == VISIBLE) {
                // Same top-tag clamp as createTagCardMarkerView, measured against
                // fl_card_container instead of the title container.
                Paint p = new Paint();
                p.setTextSize(topTag.getTextSize());
                int w3 = Math.round(getTextWidth(p, topTag.getText())) + ResoucesUtils.getPixelFromDip(4) * 2;

                int[] size = obtainLayoutWidthAndHeight((FrameLayout) findViewById(R.id.fl_card_container));
                int leftWidth = size[0] - ResoucesUtils.getPixelFromDip(25);
                if (leftWidth <= w3) {
                    topTag.setWidth(leftWidth);
                }
            }
        }
    }

    /**
     * Returns the drawable unchanged unless it is a GradientDrawable. In that case mutate() is
     * called first, so setting both stops to color changes only this instance's state.
     */
    private Drawable changeDrawableColor(Drawable drawable, int color) {
        Drawable newDrawable = drawable;
        if (drawable == null) {
            return newDrawable;
        }

        if (drawable instanceof GradientDrawable) {
            newDrawable = drawable.mutate();
            ((GradientDrawable) newDrawable).setColors(new int[]{color, color});
        }
        return newDrawable;
    }


    /**
     * Sets both gradient stops to the parsed color. The cast requires a GradientDrawable, which
     * callers check first. When isBorder is true, an 8dp stroke in the same color with its alpha
     * replaced by 1A is added. Color.parseColor throws IllegalArgumentException for malformed
     * text.
     */
    private Drawable changeDrawableColor(Drawable drawable, String color, boolean isBorder) {
        Drawable newDrawable = drawable;
        if (drawable == null) {
            return newDrawable;
        }

        GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
        gradientDrawable.setColors(new int[]{Color.parseColor(color), Color.parseColor(color)});
        if (isBorder) {
            String borderColor = "";
            // The border keeps the RGB digits and replaces the alpha with 1A. "#RRGGBB" becomes
            // "#1ARRGGBB"; "#AARRGGBB" drops "#AA" through substring(3) and becomes "#1ARRGGBB".
            // Other lengths produce no border.
            if (color.substring(1).toCharArray().length == 6) {
                borderColor = "#1A" + color.substring(1);
            } else if (color.substring(1).toCharArray().length == 8) {
                // 替换透明度为 1A
                borderColor = "#1A" + color.substring(3);
            }
            if (!TextUtils.isEmpty(borderColor)) {
                gradientDrawable.setStroke(DeviceUtil.getPixelFromDip(8), Color.parseColor(borderColor));
            }
        }
        return newDrawable;
    }

    private void bindOnlineImageView(ImageView imageView, String imgUrl) {
        if (imageView != null) {
            if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("http") || imgUrl.startsWith("file") || imgUrl.startsWith("drawable"))) {
                if (imgUrl.startsWith("drawable")) {
                    imageView.setImageResource(Integer.parseInt(imgUrl.replace("drawable://", "").trim()));
                } else {
                    Bitmap bitmap = BaseImageLoaderProxy.getInstance().loadBitmapSync(imgUrl);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } else {
                try {
                    imageView.setImageResource(getDrawableResourceByName(imgUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A preloaded bitmap from the model is set directly. Only when it is null does the method fall
     * back to loading by URL or name.
     */
    private void bindOnlineImageView(ImageView imageView, String iconUrl, Bitmap iconBitmap) {
        if (null == iconBitmap) {
            bindOnlineImageView(imageView, iconUrl);
        } else {
            Bitmap bitmap = iconBitmap;
            if (imageView != null) {
                try {
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Measures with UNSPECIFIED specs in both directions, so the sizes are the view's natural
     * content size, ignoring any parent limits. Builders call it before layout to compare text
     * widths against card size.
     */
    private int[] obtainLayoutWidthAndHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * getIdentifier returns 0 when no drawable has that name in this package.
     */
    private int getDrawableResourceByName(String imgUrl) {
        return getResources().getIdentifier(imgUrl, "drawable", getContext().getPackageName());
    }

    /**
     * Renders three inline forms. <highlight>…</highlight> gets the highlight color at 1.28x,
     * applied only when isHighlight is true. <color:#…>…</color> gets the named color. A '¥' is
     * shrunk. Tags are removed from the displayed text. Null text or a null view returns without
     * change, and text without markup is set as is.
     */
    private void parseHighlightText(TextView textView, String text, boolean isHighlight) {
        if (textView == null || text == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("<highlight>") && text.contains("</highlight>")) {
                String formatStr = text.replaceAll("<highlight>", "").replace("</highlight>", "");
                SpannableString spannableString = new SpannableString(formatStr);
                if (isHighlight) {
                    // Splitting on "<highlight>" lets startIndex track positions in the stripped
                    // string. For "A<highlight>12</highlight>B", the displayed text is "A12B" and
                    // the pieces are "A" and "12</highlight>B". The first piece moves startIndex
                    // to 1. The second spans [1,3) and adds 3, the length of "12B".
                    String[] texts = text.split("<highlight>");
                    int startIndex = 0;
                    if (texts.length > 0) {
                        for (int i = 0; i < texts.length; i++) {
                            if (texts[i] == null) {
                                texts[i] = "";
                            }

                            int length;
                            if (texts[i].contains("</highlight>")) {
                                int endIndex = texts[i].indexOf("</highlight>");
                                spannableString.setSpan(new ForegroundColorSpan(mHighLightColor), startIndex, startIndex + endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(new RelativeSizeSpan(1.28f), startIndex, startIndex + endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                length = texts[i].replaceAll("</highlight>", "").length();
                            } else {
                                length = texts[i].length();
                            }
                            startIndex += length;
                        }
                    }
                }

                // Only the first '¥' in the stripped text is shrunk to 0.78x, whether or not
                // highlighting was applied.
                if (formatStr.contains("¥")) {
                    spannableString.setSpan(new RelativeSizeSpan(0.78f), formatStr.indexOf("¥"), formatStr.indexOf("¥")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                textView.setText(spannableString);
                return;
            } else if (text.contains("<color:") && text.contains("</color>")) {
                // For "<color:#123456>AB</color>CD", the displayed text is "ABCD". The piece
                // "<color:#123456>AB" has s = 0 and a 15-character tag, so end is 17 + 0 − 15 = 2
                // and the span is [0,2). offset advances only for pieces that contain a color tag.
                String formatStr = text.replaceAll("</color>", "");
                String[] texts = text.split("</color>");
                List<colorTextModel> colortextArray = new ArrayList<>();
                if (texts.length > 0) {
                    int offset = 0;
                    for (String t : texts) {
                        if (t.contains("<color:")) {
                            int s = t.indexOf("<color:");
                            String colorPart = t.substring(s);
                            String color = colorPart.substring(7, colorPart.indexOf(">"));
                            String tag = "<color:" + color + ">";
                            formatStr = formatStr.replace(tag, "");

                            int end = t.length() + offset - tag.length();
                            int c = Color.parseColor(color);
                            colortextArray.add(new colorTextModel(offset + s, end, c));
                            offset += t.length() - tag.length();
                        }
                    }
                }
                SpannableString spannableString = new SpannableString(formatStr);
                if (colortextArray.size() > 0) {
                    for (colorTextModel c : colortextArray) {
                        spannableString.setSpan(new ForegroundColorSpan(c.colorValue), c.paintStartIndex, c.paintEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                textView.setText(spannableString);
                return;
            } else if (text.contains("¥")) {
                // Plain text with a '¥' gets that first symbol shrunk to 0.83x, a slightly
                // different ratio from the 0.78x used in the highlight path.
                RelativeSizeSpan span1 = new RelativeSizeSpan(0.83f);
                SpannableString spannableStringadj = new SpannableString(text);
                spannableStringadj.setSpan(span1, text.indexOf("¥"), text.indexOf("¥") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableStringadj);
                return;
            }
        }
        // Reached for empty text and for text without markup, and sets it unchanged.
        textView.setText(text);
    }

    /**
     * Turns <bold>…</bold> runs into bold spans on the stripped text, using the same
     * split-and-offset scheme as parseHighlightText. For "x<bold>yz</bold>w", the display is
     * "xyzw" with bold on [1,3). A null view or null text returns without touching the view.
     */
    private void handleBoldText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            String formatStr = text.replaceAll("<bold>", "").replace("</bold>", "");
            SpannableString spannableString = new SpannableString(formatStr);
            String[] texts = text.split("<bold>");
            int startIndex = 0;
            int length = 0;
            if (texts.length > 0) {
                for (int i = 0; i < texts.length; i++) {
                    if (texts[i] == null) {
                        texts[i] = "";
                    }

                    if (texts[i].contains("</bold>")) {
                        int endIndex = texts[i].indexOf("</bold>");
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //替换</bold>标签,统计长度
                        length = texts[i].replaceAll("</bold>", "").length();
                    } else {
                        //没有</bold>标签，直接统计长度
                        length = texts[i].length();
                    }
                    startIndex += length;
                }
            }
            textView.setText(spannableString);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Holds one color run found by parseHighlightText: start and end in the stripped text, plus
     * the parsed ARGB value. Spans are applied only after all tags have been removed.
     */
    class colorTextModel {
        private int paintStartIndex;
        private int paintEndIndex;
        private int colorValue;

        public colorTextModel(int paintStartIndex, int paintEndIndex, int colorValue) {
            this.paintStartIndex = paintStartIndex;
            this.paintEndIndex = paintEndIndex;
            this.colorValue = colorValue;
        }
    }

    /**
     * Divides by density and adds 0.5 without truncating, so the result is a fractional dp value
     * about half a unit above the exact one. At density 2, 34 px gives 17.5.
     */
    public static float px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale + 0.5f);
    }

    /**
     * Divides by scaledDensity and rounds to the nearest int through +0.5 and a cast. At
     * scaledDensity 3, 32 px gives 10.67 + 0.5, which truncates to 11.
     */
    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Adds the ceiling of each character's advance, so the total can exceed Paint.measureText. Two
     * characters of 7.2 px give 8 + 8 = 16. Null or empty text gives 0.
     */
    public static int getTextWidth(Paint paint, CharSequence str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str.toString(), widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Truncates text to about width units, counting characters at 0x80 and above as 2 units and
     * ASCII as 1. Text that fits is returned unchanged, and null or empty input is returned as is.
     */
    public static String handleText(String text, int width) {
        if (TextUtils.isEmpty(text)) return text;
        int charWidth = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            char chr = text.charAt(i);
            // 非ASCII字符
            if (chr >= 0x000080)
                charWidth += 2;
                // ASCII字符
            else
                charWidth += 1;
            // index records the last character at which the running width hits exactly width, or
            // width+1 on a two-unit character. For "A" followed by five two-unit characters, the
            // totals are 1,3,5,7,9,11, so index is 5 and 6 characters, 11 units, are kept.
            if (width == charWidth || (chr >= 0x000080 && width + 1 == charWidth)) {
                index = i;
            }
        }
        if (charWidth > width) {
            // index is the last kept character, so adding 1 turns it into substring's exclusive
            // end. If the exact limit was never hit, index stays 0 and only the first character is
            // returned.
            index += 1;
            return text.substring(0, index);
        }
        return text;
    }

    /**
     * Resolves an icon file name to a bitmap. It first tries the module icon file for
     * mProductName. Otherwise it refreshes a local copy of the MapStyles package icons, copies the
     * asset version if no local file exists, and decodes the local file. An empty name, an
     * IOException or an OutOfMemoryError returns null, as does BitmapFactory when the file cannot
     * be decoded.
     */
    private Bitmap loadOriginBitmapByFileName(String iconPath) {
        if (TextUtils.isEmpty(iconPath)) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A module icon found here returns at once and skips all the copying below.
            Bitmap iconFileBitmap = CtripMapIconMarkerView.getIconFileBitmap(CtripMapIconMarkerView.getMapIconFileWithModule(iconPath, mProductName), -1, -1);
            if (iconFileBitmap != null) {
                return iconFileBitmap;
            }

            // The asset list is read before the package copy, but it is used only after it.
            // Because a file copied from the package already exists locally, the asset copy is
            // then skipped.
            String[] fileList = getContext().getAssets().list(CUSTOM_ICON_ROOT_ASSETS);
            File root = new File(getContext().getFilesDir().getAbsolutePath() + File.separator + CUSTOM_ROOT_LOCAL);
            if (!root.exists()) {
                root.mkdirs();
            }
            File localIcon = new File(root, iconPath);
            // Installs the MapStyles package and resolves its work directory on every call that
            // misses the module icon. That is before any local cache check, so each miss repeats
            // the install call.
            PackageInstallManager.installPackageForProduct("MapStyles");
            File workDir = PackageUtil.getWebappWorkDirByModule("MapStyles");
            String iconRoot = workDir.getAbsolutePath() + File.separator
                    + "MapStyles" + File.separator + "icons";
            File localRootFold = new File(iconRoot);
            // Each file in the package's icons folder replaces any local file of the same name, so
            // the local folder tracks the package contents on each miss.
            if (localRootFold.exists() && localRootFold.isDirectory() && localRootFold.listFiles() != null) {
                File[] localAssetFiles = localRootFold.listFiles();
                if (localAssetFiles != null && localAssetFiles.length > 0) {
                    for (File localAsset : localAssetFiles) {
                        File localCacheIcon = new File(root, localAsset.getName());
                        if (localCacheIcon.exists()) {
                            localCacheIcon.delete();
                        }
                        FileUtil.copyFile(localAsset, localCacheIcon);
                    }
                }
            }
            //创建本地自定义图标文件
            if (null != fileList && Arrays.asList(fileList).contains(iconPath) && !localIcon.exists()) {
                // The asset is streamed into the local file in 1024-byte chunks, but only when
                // createNewFile succeeds. If the file was created but a read fails, a partial file
                // remains and later calls decode it.
                inputStream = getContext().getAssets().open(CUSTOM_ICON_ROOT_ASSETS + "/" + iconPath);
                byte[] buffer = new byte[1024];
                if (localIcon.createNewFile()) {
                    fileOutputStream = new FileOutputStream(localIcon);
                    int byteCount;
                    while ((byteCount = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                }
            }
            //加载存在设备上的自定义图标
            if (localIcon.exists()) {
                // Decoding runs whether the file came from the package, the assets, or an earlier
                // call.
                bitmap = BitmapFactory.decodeFile(localIcon.getAbsolutePath());
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            // bitmap is assigned only by decodeFile, so this returns null for every failure caught
            // here. The finally block still closes both streams.
            return bitmap;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Looks up a raw resource with the given name and loads it through CtripIconFont as a
     * Typeface. Empty names return early. A null typeface keeps the current one, and any exception
     * is printed and ignored.
     */
    private void setIconFontFamily(TextView textView, String iconFontFamilyName) {
        if (StringUtil.emptyOrNull(iconFontFamilyName)) {
            return;
        }
        int resId = getResources().getIdentifier(iconFontFamilyName, "raw", getContext().getPackageName());
        try {
            Typeface typeface = CtripIconFont.instance().parseIconFont(getContext(), resId);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLayoutBackgroundWithUrl(ViewGroup layout, String imgUrl) {
        if (layout == null) {
            return;
        }
        if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("http") || imgUrl.startsWith("file") || imgUrl.startsWith("drawable"))) {
            if (imgUrl.startsWith("drawable")) {
                layout.setBackgroundResource(Integer.parseInt(imgUrl.replace("drawable://", "").trim()));
            } else {
                Bitmap bitmap = BaseImageLoaderProxy.getInstance().loadBitmapSync(imgUrl);
                if (bitmap != null) {
                    layout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                }
            }
        } else {
            try {
                layout.setBackgroundResource(getDrawableResourceByName(imgUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recycles the bitmap only when the cache returns nothing for name. A bitmap that was just
     * stored under that name is kept. A null bitmap does nothing.
     */
    private void releaseBitmap(String name, Bitmap bitmap) {
        if (bitmap != null) {
            boolean isInMemoryCache = SimpleBitmapMemoryCacheUtil.INSTANCE.getBitmapFromCache(name) != null;
            if (!isInMemoryCache) {
                bitmap.recycle();
            }
        }
    }
}
