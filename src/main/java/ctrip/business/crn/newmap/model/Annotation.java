/*
 * Holds one map annotation's settings as a mutable bean. Raw strings and numbers are stored as
 * given and read back either unchanged or decoded into CtripMapMarkerModel enums and Android color
 * ints. The enum getters switch on exact strings and fall back to a fixed default, or to null for
 * the compound card type, when the string is empty or unrecognised. Each decoding runs on every
 * call, so it reflects the fields at that moment; getCardstyle also reads isCombo. The color
 * getters call Color.parseColor and can throw on malformed text, while getIdentify derives a key
 * from the coordinate and type and stores it the first time it is asked without one.
 */
package ctrip.business.crn.newmap.model;

import android.graphics.Color;
import android.text.TextUtils;

import ctrip.android.map.CtripMapMarkerModel;
import ctrip.foundation.util.StringUtil;

/**
 * Setters store whatever they receive, null included, with no validation; interpretation happens
 * only in the decoding getters, each time they are called.
 */
public class Annotation {
    /**
     * Holds -1 from the constructor until set; no method here checks it against any list size.
     */
    private int calloutOnIndex;
    /**
     * Public raw key: code reading the field gets the string as set, while getCardstyle maps that
     * same string to a MarkerCardType on every call.
     */
    public String cardstyle;
    private CenterOffset centerOffset;
    private Coordinate coordinate;
    private String coordinateType;
    /**
     * Starts at -1 rather than 0, so an unset count reads differently from an explicit zero.
     */
    private int count;
    private String customIconTitle;
    private float customIconTitleFontSize;
    private float customIconTitleFontSizeSelected;
    private String customNumberColor;
    private String ext;
    private String extensions;
    /**
     * Set directly or derived and stored by getIdentify; a non-empty value set through setIdentify
     * is returned as is and is never replaced by the derived key.
     */
    private String identify;
    private String subtitle;
    private String subtitle2;
    private String title;
    private float titleFontSize;
    private String titleAlign;
    /**
     * Also feeds the derived identify key, where a null type is appended as the text "null".
     */
    private String type;
    public String iconName;
    public String iconfontName;
    public String iconSelectedName;
    public String iconstyle;
    /**
     * Raw icon-type key decoded by getIcontype; the key match is case-sensitive.
     */
    public String icontype;
    public String colorStyle;
    private String comment;
    private String dotDirection;
    /**
     * Defaults to 0; stored and returned without any range check.
     */
    private int displayPriority;
    private String tag;
    private String tags1Str;
    private String tags2Str;
    private String offsetDirection;
    private String selectedOffsetDirection;
    private float angle;
    private String annTagColor;
    private String annTagToColor;
    private String annImageTag;
    private String annImageTagColor;
    private String annImageFromUrl;
    private String buttonJumpUrl;
    /**
     * Changed only through setHasAdded and read through hasAdded(), which has no is- prefix.
     */
    private boolean hasAdded;
    private boolean disableStroke;
    private int heatBgIndex;
    private String heatValue;
    public String gatherStyleColor;
    /**
     * The only boolean field the constructor starts as true; every other flag starts false.
     */
    private boolean dotVisible;
    public String iconTitleOfCompound;
    private float subTitleFontSize;
    /**
     * The four marker size fields start at -1 from the constructor, and their getters return that
     * -1 unchanged when nothing was set.
     */
    private float customMarkerWidth;
    private float customMarkerHeight;
    private float customMarkerWidthSelected;
    private float customMarkerHeightSelected;
    /**
     * Public, and like the other spacing fields it starts at -1; the getter and direct field
     * access return the same value.
     */
    public float spacingOfIconAndWords;
    public float customIconSpacingOfIconAndWords;
    public float customIconSpacingOfIconAndWordsSelected;
    public float spacingBetweenWords;
    /**
     * Kept as text: getWordsAnnotaitonColor returns it raw, while getWordsColor parses it into a
     * color int.
     */
    private String wordsAnnotaitonColor;
    private String subWordsColor;
    private boolean wordsMultiLine;
    private boolean compactStyle;
    /**
     * Unlike the size and spacing fields, which start at -1, the two line-length limits are 0 when
     * never set.
     */
    private int maxStringCountInLine;
    private int maxStringCountInSubLine;
    private boolean forbidLargeIconOfSelected;
    private boolean isFavor;
    private boolean showSelectedIconForNumberStyle;
    private boolean isSmallIcon;
    private boolean isHot;
    private String btnTitle;
    private boolean enableInteractionForWordsAnnotation;
    private boolean makeButtonClickable;
    private String actionBtnTitle;
    /**
     * Read by getCardstyle at call time to pick the multi-POI heat card, so setting it before or
     * after the card style gives the same result.
     */
    private boolean isCombo;
    /**
     * Decoded by getCompoundCardType, which yields null rather than a default enum for an empty or
     * unknown key.
     */
    private String compoundCardType;
    private boolean isHighlightBule;
    private boolean titleNotBold;
    private String price;

    /**
     * Sets starting values for fields whose Java default of 0 or false would already count as a
     * real value; fields not listed keep the language defaults of null, 0 and false.
     */
    public Annotation() {
        // -1 marks the callout index and the count as not given.
        this.calloutOnIndex = -1;
        this.count = -1;
        this.dotVisible = true;
        // Restates the Java default of false; removing the line changes nothing.
        this.wordsMultiLine = false;
        // Width and height, plain and selected, start at -1, so an unset size reads as -1 rather
        // than 0.
        this.customMarkerWidth = -1.0f;
        this.customMarkerHeight = -1.0f;
        this.customMarkerWidthSelected = -1.0f;
        this.customMarkerHeightSelected = -1.0f;
        // All four spacing values share the same -1 starting value.
        this.spacingOfIconAndWords = -1.0f;
        this.customIconSpacingOfIconAndWords = -1.0f;
        this.customIconSpacingOfIconAndWordsSelected = -1.0f;
        this.spacingBetweenWords = -1.0f;
    }

    /**
     * Maps the raw icontype string to a MarkerIconType; the result is recomputed on each call and
     * the field itself is left untouched.
     */
    public CtripMapMarkerModel.MarkerIconType getIcontype() {
        // Needed before the switch: switching on a null String throws NullPointerException, and
        // TextUtils.isEmpty is true for null as well as for "".
        if (TextUtils.isEmpty(this.icontype)) {
            return CtripMapMarkerModel.MarkerIconType.DEFAULT;
        }
        // Matching is exact and case-sensitive, so "Hotel" falls through to DEFAULT while "hotel"
        // gives HOTEL.
        switch (this.icontype) {
            case "commericalArea":
                return CtripMapMarkerModel.MarkerIconType.COMMERICALAREA;
            // Several keys map to enum names that differ from the key: "traffic_car" here, "end"
            // and "start" for DEST_POS and START_POS, and "traffic_flight" for TRAFFIC_AIRPLANE.
            case "traffic_car":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC_BUS;
            case "landmark":
                return CtripMapMarkerModel.MarkerIconType.LANDMARK;
            case "custom":
                return CtripMapMarkerModel.MarkerIconType.CUSTOM;
            case "cityGuide":
                return CtripMapMarkerModel.MarkerIconType.CITYGUIDE;
            case "currentPos":
                return CtripMapMarkerModel.MarkerIconType.CURRENT_POS;
            case "trainStation":
                return CtripMapMarkerModel.MarkerIconType.TRAINSTATION;
            case "traffic":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC;
            case "scenic":
                return CtripMapMarkerModel.MarkerIconType.SCENIC;
            case "targetPos":
                return CtripMapMarkerModel.MarkerIconType.TARGET_POS;
            case "cityCenter":
                return CtripMapMarkerModel.MarkerIconType.CITY_CENTER;
            case "nearbyHotel":
                return CtripMapMarkerModel.MarkerIconType.NEARBYHOTEL;
            case "shopping":
                return CtripMapMarkerModel.MarkerIconType.SHOPPING;
            case "iconWithWordsTest":
                return CtripMapMarkerModel.MarkerIconType.ICON_WITH_WORDS_TEST;
            case "rental_car_center":
                return CtripMapMarkerModel.MarkerIconType.RENTALCAR_CENTER;
            case "end":
                return CtripMapMarkerModel.MarkerIconType.DEST_POS;
            case "poi":
                return CtripMapMarkerModel.MarkerIconType.POI;
            case "food":
                return CtripMapMarkerModel.MarkerIconType.FOOD;
            case "play":
                return CtripMapMarkerModel.MarkerIconType.PLAY;
            case "hotel":
                return CtripMapMarkerModel.MarkerIconType.HOTEL;
            case "metro":
                return CtripMapMarkerModel.MarkerIconType.METRO;
            case "minsu":
                return CtripMapMarkerModel.MarkerIconType.MINSU;
            case "start":
                return CtripMapMarkerModel.MarkerIconType.START_POS;
            case "traffic_metro":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC_METRO;
            case "traffic_train":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC_TRAIN;
            case "customNumber":
                return CtripMapMarkerModel.MarkerIconType.CUSTOMNUMBER;
            case "traffic_port":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC_PORT;
            case "rental_car_store":
                return CtripMapMarkerModel.MarkerIconType.RENTALCAR_STORE;
            case "currentHotel":
                return CtripMapMarkerModel.MarkerIconType.CURRENTHOTEL;
            // The explicit "default" key returns the same value as the fallback branch.
            case "default":
                return CtripMapMarkerModel.MarkerIconType.DEFAULT;
            case "traffic_flight":
                return CtripMapMarkerModel.MarkerIconType.TRAFFIC_AIRPLANE;
            case "bluePoing":
                return CtripMapMarkerModel.MarkerIconType.BLUEPOING;
            default:
                return CtripMapMarkerModel.MarkerIconType.DEFAULT;
        }
    }

    /**
     * Stores the raw key only; the decoded type changes on the next getIcontype call.
     */
    public void setIcontype(String icontype) {
        this.icontype = icontype;
    }

    /**
     * Decodes the public cardstyle string; empty, null or unknown keys all give
     * MarkerCardType.DEFAULT.
     */
    public CtripMapMarkerModel.MarkerCardType getCardstyle() {
        if (TextUtils.isEmpty(this.cardstyle)) {
            return CtripMapMarkerModel.MarkerCardType.DEFAULT;
        }
        // Case-sensitive like getIcontype: "DetailImage" does not match "detailImage" and gives
        // DEFAULT.
        switch (cardstyle) {
            case "detailImage":
                return CtripMapMarkerModel.MarkerCardType.DETAIL_IMAGE;
            case "cityHeatCard":
                return CtripMapMarkerModel.MarkerCardType.CITY_HEAT;
            case "poiHeatCard":
                // combined annotations use the multi-POI variant
                return isCombo ? CtripMapMarkerModel.MarkerCardType.MULTI_POI_HEAT
                        : CtripMapMarkerModel.MarkerCardType.POI_HEAT;
            case "gather":
                return CtripMapMarkerModel.MarkerCardType.GATHERING;
            case "gatherBlue":
                return CtripMapMarkerModel.MarkerCardType.GATHERING_BLUE;
            case "photoCard":
                return CtripMapMarkerModel.MarkerCardType.PHOTO;
            case "flightPriceNew":
                return CtripMapMarkerModel.MarkerCardType.FLIGHT_LABEL_PRICE;
            case "compound":
                return CtripMapMarkerModel.MarkerCardType.COMPOUND;
            case "blueOneLine":
                return CtripMapMarkerModel.MarkerCardType.BLUE_ONE_LINE;
            case "defaultLite":
                return CtripMapMarkerModel.MarkerCardType.DEFAULT_LITE;
            case "wordsAnnotation":
                return CtripMapMarkerModel.MarkerCardType.WORDS;
            case "titleButton":
                return CtripMapMarkerModel.MarkerCardType.TITLE_WITH_BLUE_BUTTON;
            case "split":
                return CtripMapMarkerModel.MarkerCardType.SPLIT;
            case "white":
                return CtripMapMarkerModel.MarkerCardType.WHITE;
            case "whiteWithOrangeButton":
                return CtripMapMarkerModel.MarkerCardType.WHITE_WITH_ORANGE_BUTTON;
            case "grayOneLine":
                return CtripMapMarkerModel.MarkerCardType.GRAY_ONE_LINE;
            case "loading":
                return CtripMapMarkerModel.MarkerCardType.LOADING;
            case "flightImagePrice":
                return CtripMapMarkerModel.MarkerCardType.FLIGHT_IMAGE_PRICE;
            case "travelSpotDetail":
                return CtripMapMarkerModel.MarkerCardType.TRAVEL_SPOT_DETAIL;
            case "normalOneLine":
                return CtripMapMarkerModel.MarkerCardType.NORMAL_ONE_LINE;
            case "compactOneLine":
                return CtripMapMarkerModel.MarkerCardType.COMPACTONELINE;
            case "flightPrice":
                return CtripMapMarkerModel.MarkerCardType.FLIGHT_PRICE;
            // Here too the key and the enum name differ: compoundSpotDetail yields
            // TRAVEL_HOT_SPOT.
            case "compoundSpotDetail":
                return CtripMapMarkerModel.MarkerCardType.TRAVEL_HOT_SPOT;
            case "whiteWithButton":
                return CtripMapMarkerModel.MarkerCardType.WHITE_WITH_BUTTON;
            default:
                return CtripMapMarkerModel.MarkerCardType.DEFAULT;
        }
    }

    /**
     * No check on the value; an unknown key shows up only as DEFAULT when read back through
     * getCardstyle, while the public field keeps the raw text.
     */
    public void setCardstyle(String cardstyle) {
        this.cardstyle = cardstyle;
    }

    /**
     * Only "center" and "down" are recognised; empty, null, "up" and any other string all give UP.
     */
    public CtripMapMarkerModel.MarkerOffsetDirection getOffsetDirection() {
        if (TextUtils.isEmpty(this.offsetDirection)) {
            return CtripMapMarkerModel.MarkerOffsetDirection.UP;
        }
        switch (offsetDirection) {
            case "center":
                return CtripMapMarkerModel.MarkerOffsetDirection.CENTER;
            case "down":
                return CtripMapMarkerModel.MarkerOffsetDirection.DOWN;
            default:
                return CtripMapMarkerModel.MarkerOffsetDirection.UP;
        }
    }

    public void setOffsetDirection(String offsetDirection) {
        this.offsetDirection = offsetDirection;
    }

    /**
     * Uses the same rules as getOffsetDirection but reads its own field and never falls back to
     * offsetDirection, so with offsetDirection "down" and nothing set here this still returns UP.
     */
    public CtripMapMarkerModel.MarkerOffsetDirection getSelectedOffsetDirection() {
        if (TextUtils.isEmpty(this.selectedOffsetDirection)) {
            return CtripMapMarkerModel.MarkerOffsetDirection.UP;
        }
        switch (selectedOffsetDirection) {
            case "center":
                return CtripMapMarkerModel.MarkerOffsetDirection.CENTER;
            case "down":
                return CtripMapMarkerModel.MarkerOffsetDirection.DOWN;
            default:
                return CtripMapMarkerModel.MarkerOffsetDirection.UP;
        }
    }

    public void setSelectedOffsetDirection(String selectedOffsetDirection) {
        this.selectedOffsetDirection = selectedOffsetDirection;
    }

    /**
     * Falls back to NONE, not UP, when StringUtil.isEmpty reports the string empty or the key is
     * unknown; the four keys are lower-case and matched exactly.
     */
    public CtripMapMarkerModel.DotDirection getDotDirection() {
        if (StringUtil.isEmpty(this.dotDirection)) {
            return CtripMapMarkerModel.DotDirection.NONE;
        }
        switch (this.dotDirection) {
            case "up":
                return CtripMapMarkerModel.DotDirection.UP;
            case "down":
                return CtripMapMarkerModel.DotDirection.DOWN;
            case "left":
                return CtripMapMarkerModel.DotDirection.LEFT;
            case "right":
                return CtripMapMarkerModel.DotDirection.RIGHT;
            default:
                return CtripMapMarkerModel.DotDirection.NONE;
        }
    }

    public void setDotDirection(String dotDirection) {
        this.dotDirection = dotDirection;
    }

    /**
     * Unlike the other decoders, this returns null for an empty or unrecognised key, so a caller
     * that dereferences the result has to check it first.
     */
    public CtripMapMarkerModel.CompoundType getCompoundCardType() {
        if (TextUtils.isEmpty(this.compoundCardType)) {
            return null;
        }
        switch (this.compoundCardType) {
            case "customIcon":
                return CtripMapMarkerModel.CompoundType.CUSTOM_ICON;
            case "icon":
                return CtripMapMarkerModel.CompoundType.ICON;
            default:
                return null;
        }
    }

    public void setCompoundCardType(String compoundCardType) {
        this.compoundCardType = compoundCardType;
    }

    /**
     * "number" is the only key that leaves DEFAULT; matching is case-sensitive, so "Number" still
     * gives DEFAULT.
     */
    public CtripMapMarkerModel.MarkerIconStyle getIconstyle() {
        if (TextUtils.isEmpty(this.iconstyle)) {
            return CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        }
        switch (this.iconstyle) {
            case "number":
                return CtripMapMarkerModel.MarkerIconStyle.NUMBER;
            default:
                return CtripMapMarkerModel.MarkerIconStyle.DEFAULT;
        }
    }

    public void setIconstyle(String iconstyle) {
        this.iconstyle = iconstyle;
    }

    /**
     * Empty input, the explicit "normal" key and any unrecognised string such as "gray" all give
     * NORMAL.
     */
    public CtripMapMarkerModel.MarkerColorType getColorStyle() {
        if (TextUtils.isEmpty(this.colorStyle)) {
            return CtripMapMarkerModel.MarkerColorType.NORMAL;
        }
        switch (colorStyle) {
            case "normal":
                return CtripMapMarkerModel.MarkerColorType.NORMAL;
            case "highlight":
                return CtripMapMarkerModel.MarkerColorType.HIGHLIGHT;
            case "grey":
                return CtripMapMarkerModel.MarkerColorType.GREY;
            case "white":
                return CtripMapMarkerModel.MarkerColorType.WHITE;
            case "greytext":
                return CtripMapMarkerModel.MarkerColorType.GREYTEXT;
            case "clicked":
                return CtripMapMarkerModel.MarkerColorType.CLICKED;
            default:
                return CtripMapMarkerModel.MarkerColorType.NORMAL;
        }
    }

    public void setColorStyle(String colorStyle) {
        this.colorStyle = colorStyle;
    }

    /**
     * Guarded by StringUtil.emptyOrNull; LEFT is returned for empty input and for any key other
     * than "center" or "right".
     */
    public CtripMapMarkerModel.TitleAlignDirection getTitleAlign() {
        if (StringUtil.emptyOrNull(this.titleAlign)) {
            return CtripMapMarkerModel.TitleAlignDirection.LEFT;
        }
        switch (this.titleAlign) {
            case "center":
                return CtripMapMarkerModel.TitleAlignDirection.CENTER;
            case "right":
                return CtripMapMarkerModel.TitleAlignDirection.RIGHT;
            default:
                return CtripMapMarkerModel.TitleAlignDirection.LEFT;
        }
    }

    public void setTitleAlign(String titleAlign) {
        this.titleAlign = titleAlign;
    }

    public String getIconTitleOfCompound() {
        return this.iconTitleOfCompound;
    }

    public void setIconTitleOfCompound(String iconTitle) {
        this.iconTitleOfCompound = iconTitle;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDisplayPriority() {
        return this.displayPriority;
    }

    public void setDisplayPriority(int displayPriority) {
        this.displayPriority = displayPriority;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the same object reference that setCenterOffset stored.
     */
    public CenterOffset getCenterOffset() {
        return this.centerOffset;
    }

    public void setCenterOffset(CenterOffset centerOffset) {
        this.centerOffset = centerOffset;
    }

    /**
     * The coordinate returned is the object getIdentify reads when deriving a key; changing it
     * after a key was derived does not update that key.
     */
    public Coordinate getCoordinate() {
        return this.coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public int getCalloutOnIndex() {
        return this.calloutOnIndex;
    }

    public void setCalloutOnIndex(int calloutOnIndex) {
        this.calloutOnIndex = calloutOnIndex;
    }

    /**
     * Returns -1 when setCount was never called.
     */
    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle2() {
        return this.subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    public String getExtensions() {
        return this.extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTags1Str() {
        return this.tags1Str;
    }

    public void setTags1Str(String tags1Str) {
        this.tags1Str = tags1Str;
    }

    public String getTags2Str() {
        return this.tags2Str;
    }

    public void setTags2Str(String tags2Str) {
        this.tags2Str = tags2Str;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isDotVisible() {
        return this.dotVisible;
    }

    public void setDotVisible(boolean dotVisible) {
        this.dotVisible = dotVisible;
    }

    /**
     * Plain flag; nothing in this class sets it besides setHasAdded.
     */
    public boolean hasAdded() {
        return this.hasAdded;
    }

    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
    }

    public boolean isDisableStroke() {
        return this.disableStroke;
    }

    public void setDisableStroke(boolean disableStroke) {
        this.disableStroke = disableStroke;
    }

    public int getHeatBgIndex() {
        return this.heatBgIndex;
    }

    public void setHeatBgIndex(int heatBgIndex) {
        this.heatBgIndex = heatBgIndex;
    }

    public String getHeatValue() {
        return this.heatValue;
    }

    public void setHeatValue(String heatValue) {
        this.heatValue = heatValue;
    }

    public String getAnnTagColor() {
        return this.annTagColor;
    }

    public void setAnnTagColor(String annTagColor) {
        this.annTagColor = annTagColor;
    }

    public String getAnnTagToColor() {
        return this.annTagToColor;
    }

    public void setAnnTagToColor(String annTagToColor) {
        this.annTagToColor = annTagToColor;
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public String getIconfontName() {
        return this.iconfontName;
    }

    public void setIconfontName(String iconfontName) {
        this.iconfontName = iconfontName;
    }

    /**
     * Falls back to longitude + latitude + type when no identify was set.
     */
    public String getIdentify() {
        // The derived string is written back into identify, so later coordinate or type changes
        // are not reflected until setIdentify replaces it. With coordinate getters returning
        // doubles 121.47 and 31.23 and type "hotel", the key is "121.4731.23hotel", with no
        // separator; a null type adds the text "null".
        if (StringUtil.isEmpty(this.identify)) {
            if (this.coordinate != null) {
                this.identify = String.valueOf(this.coordinate.getLongitude()) + String.valueOf(this.coordinate.getLatitude()) + this.type;
            } else {
                // Without a coordinate the key becomes the empty string, so two annotations
                // lacking both an identify and a coordinate get the same key.
                this.identify = "";
            }
        }
        return this.identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getGatherStyleColor() {
        return this.gatherStyleColor;
    }

    public void setGatherStyleColor(String gatherStyleColor) {
        this.gatherStyleColor = gatherStyleColor;
    }

    public String getAnnImageTag() {
        return this.annImageTag;
    }

    public void setAnnImageTag(String annImageTag) {
        this.annImageTag = annImageTag;
    }

    public String getAnnImageFromUrl() {
        return this.annImageFromUrl;
    }

    public void setAnnImageFromUrl(String annImageFromUrl) {
        this.annImageFromUrl = annImageFromUrl;
    }

    /**
     * Stores text only; parsing waits for getAnnImageTagColor, so a malformed value is accepted
     * here.
     */
    public void setAnnImageTagColor(String annImageTagColor) {
        this.annImageTagColor = annImageTagColor;
    }

    /**
     * Returns -1 when StringUtil.isEmpty reports the stored string empty; as an ARGB int, -1 is
     * 0xFFFFFFFF, the same value Color.parseColor gives for "#FFFFFFFF", so the two cases cannot
     * be told apart from the result.
     */
    public int getAnnImageTagColor() {
        if (StringUtil.isEmpty(this.annImageTagColor)) {
            return -1;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
        // "#12345", so a bad stored string surfaces here rather than in the setter.
        return Color.parseColor(this.annImageTagColor);
    }

    public float getTitleFontSize() {
        return this.titleFontSize;
    }

    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public boolean isShowSelectedIconForNumberStyle() {
        return this.showSelectedIconForNumberStyle;
    }

    public void setShowSelectedIconForNumberStyle(boolean showSelectedIconForNumberStyle) {
        this.showSelectedIconForNumberStyle = showSelectedIconForNumberStyle;
    }

    public void setCustomNumberColor(String customNumberColor) {
        // Stored as given; the case rules that decide the enum apply only when
        // getCustomNumberColor reads it.
        this.customNumberColor = customNumberColor;
    }

    /**
     * Tries each known key in turn and returns DEFAULT when none matches or when
     * StringUtil.emptyOrNull reports the string empty.
     */
    public CtripMapMarkerModel.CustomNumberColor getCustomNumberColor() {
        if (!StringUtil.emptyOrNull(this.customNumberColor)) {
            // "red" and "green" use equals and must match exactly, while the remaining keys use
            // equalsIgnoreCase: "Green" gives DEFAULT but "BIGGREEN" gives BIG_GREEN.
            if (this.customNumberColor.equals("red")) {
                return CtripMapMarkerModel.CustomNumberColor.RED;
            }
            if (this.customNumberColor.equals("green")) {
                return CtripMapMarkerModel.CustomNumberColor.GREEN;
            }
            if (this.customNumberColor.equalsIgnoreCase("bigGreen")) {
                return CtripMapMarkerModel.CustomNumberColor.BIG_GREEN;
            }
            if (this.customNumberColor.equalsIgnoreCase("smallGreen")) {
                return CtripMapMarkerModel.CustomNumberColor.SMALL_GREEN;
            }
            if (this.customNumberColor.equalsIgnoreCase("middleGreen")) {
                return CtripMapMarkerModel.CustomNumberColor.MIDDLE_GREEN;
            }
            if (this.customNumberColor.equalsIgnoreCase("biggerGreen")) {
                return CtripMapMarkerModel.CustomNumberColor.BIGGER_GREEN;
            }
            // The key "inspiredYellow" maps to INSPIRE, whose name differs from the key.
            if (this.customNumberColor.equalsIgnoreCase("inspiredYellow")) {
                return CtripMapMarkerModel.CustomNumberColor.INSPIRE;
            }
        }
        return CtripMapMarkerModel.CustomNumberColor.DEFAULT;
    }

    public boolean isWordsMultiLine() {
        return this.wordsMultiLine;
    }

    public void setWordsMultiLine(boolean wordsMultiLine) {
        this.wordsMultiLine = wordsMultiLine;
    }

    public boolean isCompactStyle() {
        return this.compactStyle;
    }

    public void setCompactStyle(boolean compactStyle) {
        this.compactStyle = compactStyle;
    }

    /**
     * Returns 0, not -1, when never set.
     */
    public int getMaxStringCountInLine() {
        return this.maxStringCountInLine;
    }

    public void setMaxStringCountInLine(int maxStringCountInLine) {
        this.maxStringCountInLine = maxStringCountInLine;
    }

    public int getMaxStringCountInSubLine() {
        return this.maxStringCountInSubLine;
    }

    public void setMaxStringCountInSubLine(int maxStringCountInSubLine) {
        this.maxStringCountInSubLine = maxStringCountInSubLine;
    }

    /**
     * Returns -1 until set; the same holds for the height and both selected sizes below.
     */
    public float getCustomMarkerWidth() {
        return this.customMarkerWidth;
    }

    public void setCustomMarkerWidth(float customMarkerWidth) {
        this.customMarkerWidth = customMarkerWidth;
    }

    public float getCustomMarkerHeight() {
        return this.customMarkerHeight;
    }

    public void setCustomMarkerHeight(float customMarkerHeight) {
        this.customMarkerHeight = customMarkerHeight;
    }

    public float getCustomMarkerWidthSelected() {
        return this.customMarkerWidthSelected;
    }

    public void setCustomMarkerWidthSelected(float customMarkerWidthSelected) {
        this.customMarkerWidthSelected = customMarkerWidthSelected;
    }

    public float getCustomMarkerHeightSelected() {
        return this.customMarkerHeightSelected;
    }

    public void setCustomMarkerHeightSelected(float customMarkerHeightSelected) {
        this.customMarkerHeightSelected = customMarkerHeightSelected;
    }

    public float getSpacingOfIconAndWords() {
        return this.spacingOfIconAndWords;
    }

    public void setSpacingOfIconAndWords(float spacingOfIconAndWords) {
        this.spacingOfIconAndWords = spacingOfIconAndWords;
    }

    public String getCustomIconTitle() {
        return this.customIconTitle;
    }

    public void setCustomIconTitle(String customIconTitle) {
        this.customIconTitle = customIconTitle;
    }

    /**
     * The font sizes get no sentinel from the constructor and read 0 when never set.
     */
    public float getCustomIconTitleFontSize() {
        return this.customIconTitleFontSize;
    }

    public void setCustomIconTitleFontSize(float customIconTitleFontSize) {
        this.customIconTitleFontSize = customIconTitleFontSize;
    }

    public float getCustomIconTitleFontSizeSelected() {
        return this.customIconTitleFontSizeSelected;
    }

    public void setCustomIconTitleFontSizeSelected(float customIconTitleFontSizeSelected) {
        this.customIconTitleFontSizeSelected = customIconTitleFontSizeSelected;
    }

    public float getCustomIconSpacingOfIconAndWords() {
        return this.customIconSpacingOfIconAndWords;
    }

    public void setCustomIconSpacingOfIconAndWords(float customIconSpacingOfIconAndWords) {
        this.customIconSpacingOfIconAndWords = customIconSpacingOfIconAndWords;
    }

    public float getCustomIconSpacingOfIconAndWordsSelected() {
        return this.customIconSpacingOfIconAndWordsSelected;
    }

    public void setCustomIconSpacingOfIconAndWordsSelected(float customIconSpacingOfIconAndWordsSelected) {
        this.customIconSpacingOfIconAndWordsSelected = customIconSpacingOfIconAndWordsSelected;
    }

    public float getSpacingBetweenWords() {
        return this.spacingBetweenWords;
    }

    public void setSpacingBetweenWords(float spacingBetweenWords) {
        this.spacingBetweenWords = spacingBetweenWords;
    }

    public float getSubTitleFontSize() {
        return this.subTitleFontSize;
    }

    public void setSubTitleFontSize(float subTitleFontSize) {
        this.subTitleFontSize = subTitleFontSize;
    }

    public String getWordsAnnotaitonColor() {
        return this.wordsAnnotaitonColor;
    }

    public void setWordsAnnotaitonColor(String wordsAnnotaitonColor) {
        this.wordsAnnotaitonColor = wordsAnnotaitonColor;
    }

    /**
     * Parses wordsAnnotaitonColor on every call and falls back to Color.BLACK only when the string
     * is empty; a non-empty value it cannot parse throws from Color.parseColor instead of falling
     * back.
     */
    public int getWordsColor() {
        if (!StringUtil.isEmpty(this.wordsAnnotaitonColor)) {
            return Color.parseColor(this.wordsAnnotaitonColor);
        }
        return Color.BLACK;
    }

    public void setSubWordsColor(String subWordsColor) {
        this.subWordsColor = subWordsColor;
    }

    /**
     * Same rules as getWordsColor, applied to the sub-text color; there is no getter for the raw
     * subWordsColor string, only this parsed int.
     */
    public int getSubWordsColor() {
        if (!StringUtil.isEmpty(this.subWordsColor)) {
            return Color.parseColor(this.subWordsColor);
        }
        return Color.BLACK;
    }

    public boolean isForbidLargeIconOfSelected() {
        return this.forbidLargeIconOfSelected;
    }

    public void setForbidLargeIconOfSelected(boolean forbidLargeIconOfSelected) {
        this.forbidLargeIconOfSelected = forbidLargeIconOfSelected;
    }

    /**
     * Returns the public iconName field, which other code can also read or assign directly.
     */
    public String getIconName() {
        return this.iconName;
    }

    public String getIconSelectedName() {
        return this.iconSelectedName;
    }

    public boolean isIsFavor() {
        return this.isFavor;
    }

    public void setIsFavor(boolean favor) {
        this.isFavor = favor;
    }

    public boolean isIsSmallIcon() {
        return this.isSmallIcon;
    }

    public void setIsSmallIcon(boolean smallIcon) {
        this.isSmallIcon = smallIcon;
    }

    public boolean isIsHot() {
        return this.isHot;
    }

    public void setIsHot(boolean hot) {
        this.isHot = hot;
    }

    public String getButtonJumpUrl() {
        return this.buttonJumpUrl;
    }

    public void setButtonJumpUrl(String buttonJumpUrl) {
        this.buttonJumpUrl = buttonJumpUrl;
    }

    public String getCoordinateType() {
        return this.coordinateType;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }

    public boolean isEnableInteractionForWordsAnnotation() {
        return this.enableInteractionForWordsAnnotation;
    }

    public void setEnableInteractionForWordsAnnotation(boolean enableInteractionForWordsAnnotation) {
        this.enableInteractionForWordsAnnotation = enableInteractionForWordsAnnotation;
    }

    public String getBtnTitle() {
        return this.btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public boolean isMakeButtonClickable() {
        return this.makeButtonClickable;
    }

    public void setMakeButtonClickable(boolean makeButtonClickable) {
        this.makeButtonClickable = makeButtonClickable;
    }

    public String getActionBtnTitle() {
        return this.actionBtnTitle;
    }

    public void setActionBtnTitle(String actionBtnTitle) {
        this.actionBtnTitle = actionBtnTitle;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setIconSelectedName(String iconSelectedName) {
        this.iconSelectedName = iconSelectedName;
    }

    /**
     * Besides being read here, this flag changes what getCardstyle returns for "poiHeatCard".
     */
    public boolean isIsCombo() {
        return this.isCombo;
    }

    public void setIsCombo(boolean combo) {
        this.isCombo = combo;
    }

    public boolean isIsHighlightBule() {
        return this.isHighlightBule;
    }

    public void setIsHighlightBule(boolean highlightBule) {
        this.isHighlightBule = highlightBule;
    }

    /**
     * Starts false like the other flags; nothing in this class reads it besides this getter.
     */
    public boolean isTitleNotBold() {
        return this.titleNotBold;
    }

    public void setTitleNotBold(boolean titleNotBold) {
        this.titleNotBold = titleNotBold;
    }
}
