/*
 * Converts map marker data both ways between the native CtripMapMarkerModel and the Annotation
 * model. getAnnotationFromMarkerModel copies plain fields across and turns each marker enum into a
 * fixed string through switch tables, falling back to a per-field default string when no case
 * matches. getMarkerModelFromAnnotation copies the annotation's getter values back onto a new
 * marker, with a few fallbacks and boolean inversions. Both methods are static, keep no state and
 * build a fresh object on each call. Flags stored inverted on one side, such as the bold title and
 * large selected icon flags, are inverted again on the way back.
 */
package ctrip.business.crn.newmap.util;

import androidx.annotation.NonNull;

import ctrip.android.map.CtripMapLatLng;
import ctrip.android.map.CtripMapMarkerModel;
import ctrip.business.crn.newmap.model.Annotation;
import ctrip.business.crn.newmap.model.CenterOffset;
import ctrip.business.crn.newmap.model.Coordinate;
import ctrip.foundation.util.StringUtil;

/**
 * Stateless holder for the two static conversions; nothing needs to be instantiated or called in
 * any order.
 */
public class ModelConvertUtil {

    /**
     * Returns null for a null model; otherwise builds a new Annotation whose style strings come
     * from the switch tables below. Each enum field switched on directly must be non-null, because
     * a Java switch on a null enum reference throws NullPointerException; only compoundType is
     * null-checked first.
     */
    public static Annotation getAnnotationFromMarkerModel(CtripMapMarkerModel model){
        if (null != model) {
            Annotation annotation = new Annotation();
            annotation.setTitle(model.mTitle);
            annotation.setCustomIconTitle(model.mCustomIconTitle);
            annotation.setSubtitle(model.mSubTitle);
            annotation.setSubtitle2(model.mSubTitle2);
            annotation.setTag(model.mTag);
            // There is no default branch, so a marker type other than CARD or ICON leaves the
            // annotation type unset.
            switch (model.mType) {
                case CARD:
                    annotation.setType("card");
                    break;
                case ICON:
                    annotation.setType("icon");
                    break;
            }
            // Only NUMBER has a string of its own; every other icon style is sent as "default".
            String iconStyle = "default";
            switch (model.mIconStyle) {
                case NUMBER:
                    iconStyle = "number";
                    break;
            }
            annotation.setIconstyle(iconStyle);
            // The string starts as "default" and is replaced only when a case matches, so an icon
            // type missing from this table is sent as "default". Several strings differ from the
            // constant names and are reproduced exactly as written, e.g. DEST_POS becomes "end",
            // START_POS becomes "start" and AIRPORT becomes "airPort".
            String iconType = "default";
            switch (model.mIconType) {
                case POI:
                    iconType = "poi";
                    break;
                case PLAY:
                    iconType = "play";
                    break;
                case FOOD:
                    iconType = "food";
                    break;
                case HOTEL:
                    iconType = "hotel";
                    break;
                case METRO:
                    iconType = "metro";
                    break;
                case MINSU:
                    iconType = "minsu";
                    break;
                case SCENIC:
                    iconType = "scenic";
                    break;
                case AIRPORT:
                    iconType = "airPort";
                    break;
                case TRAFFIC:
                    iconType = "traffic";
                    break;
                case DEST_POS:
                    iconType = "end";
                    break;
                case TARGET_POS:
                    iconType = "targetPos";
                    break;
                case LANDMARK:
                    iconType = "landmark";
                    break;
                case SHOPPING:
                    iconType = "shopping";
                    break;
                case BLUEPOING:
                    iconType = "bluePoing";
                    break;
                case START_POS:
                    iconType = "start";
                    break;
                case CITY_CENTER:
                    iconType = "cityCenter";
                    break;
                case CURRENT_POS:
                    iconType = "currentPos";
                    break;
                case NEARBYHOTEL:
                    iconType = "nearByHotel";
                    break;
                case CURRENTHOTEL:
                    iconType = "currentHotel";
                    break;
                case TRAINSTATION:
                    iconType = "trainStation";
                    break;
                case COMMERICALAREA:
                    iconType = "commericalArea";
                    break;
                case CUSTOMNUMBER:
                    iconType = "customNumber";
                    break;
                case RENTALCAR_CENTER:
                    iconType = "rental_car_center";
                    break;
                case RENTALCAR_STORE:
                    iconType = "rental_car_store";
                    break;
                case CUSTOM:
                    iconType = "custom";
                    break;
                case ICON_WITH_WORDS_TEST:
                    iconType = "iconWithWordsTest";
                    break;
                // The traffic constants do not map one-to-one by name: TRAFFIC_AIRPLANE is sent as
                // "traffic_flight" and TRAFFIC_BUS as "traffic_car".
                case TRAFFIC_AIRPLANE:
                    iconType = "traffic_flight";
                    break;
                case TRAFFIC_BUS:
                    iconType = "traffic_car";
                    break;
                case TRAFFIC_METRO:
                    iconType = "traffic_metro";
                    break;
                case TRAFFIC_TRAIN:
                    iconType = "traffic_train";
                    break;
                case TRAFFIC_PORT:
                    iconType = "traffic_port";
                    break;
                case CITYGUIDE:
                    iconType = "cityGuide";
                    break;
            }
            annotation.setIcontype(iconType);
            // Any card type not listed below keeps the "default" style.
            String cardStyle = "default";
            switch (model.mCardType) {
                case WHITE:
                    cardStyle = "white";
                    break;
                case GATHERING:
                    cardStyle = "gathering";
                    break;
                case GATHERING_BLUE:
                    cardStyle = "gatherBlue";
                    break;
                case BLUE_ONE_LINE:
                    cardStyle = "blueOneLine";
                    break;
                case DESTINATION:
                    cardStyle = "destination";
                    break;
                case GRAY_ONE_LINE:
                    cardStyle = "grayOneLine";
                    break;
                case NORMAL_ONE_LINE:
                    cardStyle = "normalOneLine";
                    break;
                case WHITE_WITH_BUTTON:
                    cardStyle = "whiteWithButton";
                    break;
                case WHITE_WITH_ORANGE_BUTTON:
                    cardStyle = "whiteWithOrangeButton";
                    break;
                case TITLE_WITH_BLUE_BUTTON:
                    cardStyle = "titleButton";
                    break;
                case COMPACTONELINE:
                    cardStyle = "compactOneLine";
                    break;
                case SPLIT:
                    cardStyle = "split";
                    break;
                case POI_HEAT:
                    cardStyle = "poiHeatCard";
                    break;
                // Shares the "poiHeatCard" style with POI_HEAT; the combo flag set here is the
                // only thing that tells the two apart in the annotation.
                case MULTI_POI_HEAT:
                    cardStyle = "poiHeatCard";
                    annotation.setIsCombo(true);
                    break;
                case CITY_HEAT:
                    cardStyle = "cityHeatCard";
                    break;
                case PHOTO:
                    cardStyle = "photoCard";
                    break;
                case DEFAULT_LITE:
                    cardStyle = "defaultLite";
                    break;
                case LOADING:
                    cardStyle = "loading";
                    break;
                case FLIGHT_PRICE:
                    cardStyle = "flightPrice";
                    break;
                case FLIGHT_IMAGE_PRICE:
                    cardStyle = "flightImagePrice";
                    break;
                case COMPOUND:
                    cardStyle = "compound";
            }
            annotation.setCardstyle(cardStyle);
            // Starts at "normal", which any colour type not matched below keeps.
            String colorType = "normal";
            switch (model.mMakerColorType) {
                case HIGHLIGHT:
                    colorType = "highlight";
                    break;
                case WHITE:
                    colorType = "white";
                    break;
                case CLICKED:
                    colorType = "clicked";
                    break;
                case GREY:
                    colorType = "grey";
                    break;
                case GREYTEXT:
                    colorType = "greytext";
                    break;
            }
            annotation.setColorStyle(colorType);
            // A Coordinate object is created and attached whether or not the marker has a
            // position; with no marker position it keeps its own initial values and no coordinate
            // type is set.
            Coordinate coordinate = new Coordinate();
            CtripMapLatLng latLng = model.mCoordinate;
            if (null != latLng) {
                coordinate.setLatitude(latLng.getLatitude());
                coordinate.setLongitude(model.mCoordinate.getLongitude());
                // BD09 and WGS84 are named explicitly; every other coordinate type is reported as
                // gcj02, and the same string goes into both the coordinate and the annotation.
                switch (model.mCoordinate.getCoordinateType()) {
                    case BD09:
                        coordinate.setType("bd09");
                        annotation.setCoordinateType("bd09");
                        break;
                    case WGS84:
                        coordinate.setType("wgs84");
                        annotation.setCoordinateType("wgs84");
                        break;
                    default:
                        coordinate.setType("gcj02");
                        annotation.setCoordinateType("gcj02");
                        break;
                }
            }
            annotation.setCoordinate(coordinate);
            annotation.setBtnTitle(model.mActionBtnTitle);
            // The offsets are copied unchanged into a new CenterOffset on every call.
            annotation.setCenterOffset(new CenterOffset(model.xOffset, model.yOffset));
            // No case for UP is needed because "up" is already the fallback; only CENTER and DOWN
            // change it. The selected-state direction below follows the same rule.
            String offsetDirect = "up";
            switch (model.offsetDirection) {
                case CENTER:
                    offsetDirect = "center";
                    break;
                case DOWN:
                    offsetDirect = "down";
                    break;
            }
            annotation.setOffsetDirection(offsetDirect);
            String selectedOffsetDirect = "up";
            switch (model.selectedOffsetDirection) {
                case CENTER:
                    selectedOffsetDirect = "center";
                    break;
                case DOWN:
                    selectedOffsetDirect = "down";
                    break;
            }
            annotation.setSelectedOffsetDirection(selectedOffsetDirect);
            // Without a matching direction the dot is reported as "none".
            String dotDirectStr = "none";
            switch (model.dotDirection) {
                case UP:
                    dotDirectStr = "up";
                    break;
                case DOWN:
                    dotDirectStr = "down";
                    break;
                case RIGHT:
                    dotDirectStr = "right";
                    break;
                case LEFT:
                    dotDirectStr = "left";
                    break;
            }
            annotation.setDotDirection(dotDirectStr);
            // -1 marks an unset display level. Any other value, including 0 or another negative,
            // is used as the priority as is; with -1 the layer level is turned into 0 to 3, e.g.
            // HIGH gives 2. A layer level outside these four cases leaves the priority unset.
            int displayLevel = model.displayLevel;
            if (displayLevel != -1) {
                annotation.setDisplayPriority(displayLevel);
            } else {
                switch (model.mLayerLevel) {
                    case DEFAULT:
                        annotation.setDisplayPriority(0);
                        break;
                    case LOW:
                        annotation.setDisplayPriority(1);
                        break;
                    case HIGH:
                        annotation.setDisplayPriority(2);
                        break;
                    case TOP:
                        annotation.setDisplayPriority(3);
                        break;
                }
            }

            // Integer.toHexString prints the colour as unsigned hex with no leading zeros. An
            // eight-digit result carries an alpha byte, which substring(2) drops: 0xFF336699 gives
            // "ff336699" and then "#336699". Shorter results keep every digit, so 0xFF gives
            // "#ff".
            annotation.setWordsAnnotaitonColor("#" + (Integer.toHexString(model.wordsColor).length() == 8 ? Integer.toHexString(model.wordsColor).substring(2) : Integer.toHexString(model.wordsColor)));
            // The identifier is longitude then latitude as text with no separator, plus "card" for
            // CARD markers and "icon" for every other type; for example longitude 121.5 and
            // latitude 31.2 on a card give "121.531.2card". Two markers of the same kind at the
            // same position therefore share an identifier.
            String identify = model.mType == CtripMapMarkerModel.MarkerType.CARD ? String.valueOf(annotation.getCoordinate().getLongitude()) + String.valueOf(annotation.getCoordinate().getLatitude()) + "card" :String.valueOf(annotation.getCoordinate().getLongitude()) + String.valueOf(annotation.getCoordinate().getLatitude()) + "icon";
            annotation.setIdentify(identify);
            annotation.setCompactStyle(model.compactStyle);
            annotation.setMakeButtonClickable(model.isActionButtonClickable);
            annotation.setAngle(model.angle);
            annotation.setIsHighlightBule(model.isHighlightBlue);
            annotation.setPrice(model.mPrice);
            /// 自定义number颜色,默认为default,另有red、green等
            String cNumberColor = "default";
            switch (model.customNumberColor) {
                case RED:
                    cNumberColor = "red";
                    break;
                case GREEN:
                    cNumberColor = "green";
            }
            annotation.setCustomNumberColor(cNumberColor);
            // The two models store this flag with opposite meaning, so it is negated here and
            // negated again in getMarkerModelFromAnnotation.
            annotation.setForbidLargeIconOfSelected(!model.updateViewWhileSelected);
            // Tag colours are copied only when non-empty, so an empty or null marker value leaves
            // the annotation's own value in place.
            if (!StringUtil.emptyOrNull(model.annTagColor)) {
                annotation.setAnnTagColor(model.annTagColor);
            }
            if (!StringUtil.emptyOrNull(model.annTagToColor)) {
                annotation.setAnnTagToColor(model.annTagToColor);
            }
            annotation.setHeatValue(model.heatGrade);
            annotation.setHeatBgIndex(model.heatBgIndex);
            annotation.setTitleFontSize(model.titleFontSize);
            annotation.setCustomIconTitleFontSize(model.customIconTitleFontSize);
            annotation.setCustomIconTitleFontSizeSelected(model.customIconTitleFontSizeSelected);
            annotation.setMaxStringCountInLine(model.maxStringCountInLine);
            annotation.setMaxStringCountInSubLine(model.maxStringCountInSubLine);
            // Inverted like the selected-icon flag: a bold marker title sets titleNotBold to
            // false.
            annotation.setTitleNotBold(!model.isTitleBold);
            // Titles align left unless the marker asks for CENTER or RIGHT.
            String align = "left";
            switch (model.titleAlign) {
                case CENTER:
                    align = "center";
                    break;
                case RIGHT:
                    align = "right";
            }
            annotation.setTitleAlign(align);
            annotation.setDisableStroke(model.disableStroke);
            annotation.setEnableInteractionForWordsAnnotation(model.enableInteractionForWordsAnnotation);
            // Only MarkerSize.SMALL counts as small; every other size maps to false.
            annotation.setIsSmallIcon(model.mMarkerSize == CtripMapMarkerModel.MarkerSize.SMALL ? true : false);
            annotation.setIsFavor(model.isLiked);
            annotation.setIsHot(model.isHot);
            annotation.setShowSelectedIconForNumberStyle(model.showSelectedIconForNumberStyle);
            annotation.setCustomMarkerWidth(model.customMarkerWidth);
            annotation.setCustomMarkerHeight(model.customMarkerHeight);
            annotation.setCustomMarkerWidthSelected(model.customMarkerWidthSelected);
            annotation.setCustomMarkerHeightSelected(model.customMarkerHeightSelected);
            // compoundType is the one enum here checked for null before its switch; a null or
            // unmatched value leaves the compound card type unset.
            CtripMapMarkerModel.CompoundType compoundType = model.compoundType;
            if (compoundType != null) {
                switch (compoundType) {
                    case ICON:
                        annotation.setCompoundCardType("icon");
                        break;
                    case CUSTOM_ICON:
                        annotation.setCompoundCardType("customIcon");
                        break;
                }
            }
            annotation.setSubTitleFontSize(model.subTitleFontSize);
            // Same hex conversion as the words colour above, so an alpha byte is dropped only when
            // the hex form has eight digits.
            annotation.setSubWordsColor("#" + (Integer.toHexString(model.subWordsColor).length() == 8 ? Integer.toHexString(model.subWordsColor).substring(2) : Integer.toHexString(model.subWordsColor) ));
            annotation.setSpacingOfIconAndWords(model.spacingOfIconAndWords);
            annotation.setCustomIconSpacingOfIconAndWords(model.customIconSpacingOfIconAndWords);
            annotation.setCustomIconSpacingOfIconAndWordsSelected(model.customIconSpacingOfIconAndWordsSelected);
            annotation.setSpacingBetweenWords(model.spacingBetweenWords);
            annotation.setIconfontName(model.iconFontFamilyName);
            return annotation;
        }
        // Reached only for a null model, so callers must handle a null result.
        return null;
    }
    
    
    /**
     * Builds a fresh marker from an annotation that must not be null. Unlike the other direction
     * there are no switch tables here: each value is assigned as the annotation's getter returns
     * it, apart from the marker type, the offsets, the button title, the size and the two inverted
     * flags.
     */
    public static CtripMapMarkerModel getMarkerModelFromAnnotation(@NonNull Annotation annotation) {
        CtripMapMarkerModel marker = new CtripMapMarkerModel();
        // Only the exact string "icon" gives an ICON marker; "card", any other string and null all
        // give CARD.
        marker.mType = "icon".equals(annotation.getType()) ? CtripMapMarkerModel.MarkerType.ICON : CtripMapMarkerModel.MarkerType.CARD;
        marker.mCardType = annotation.getCardstyle();
        // Values such as the gather style colour, compound icon title, icon names, count, image
        // fields, extra info, comments and tag strings are read here but not set by
        // getAnnotationFromMarkerModel.
        marker.mGatherStyleColor = annotation.getGatherStyleColor();
        marker.mIconTitleOfCompound = annotation.getIconTitleOfCompound();
        marker.mIconType = annotation.getIcontype();
        marker.mIconStyle = annotation.getIconstyle();
        marker.mMakerColorType = annotation.getColorStyle();
        marker.mIconName = annotation.getIconName();
        marker.mIconSelectedName = annotation.getIconSelectedName();
        marker.mTitle = annotation.getTitle();
        marker.mCustomIconTitle = annotation.getCustomIconTitle();
        marker.mSubTitle = annotation.getSubtitle();
        marker.mSubTitle2 = annotation.getSubtitle2();
        marker.mCount = annotation.getCount();
        // A missing CenterOffset is read as zero offset on both axes instead of failing.
        marker.xOffset = annotation.getCenterOffset() != null ? annotation.getCenterOffset().getX() : 0;
        marker.yOffset = annotation.getCenterOffset() != null ? annotation.getCenterOffset().getY() : 0;
        marker.offsetDirection = annotation.getOffsetDirection();
        marker.selectedOffsetDirection = annotation.getSelectedOffsetDirection();
        marker.dotDirection = annotation.getDotDirection();
        marker.wordsColor = annotation.getWordsColor();
        marker.imageUrl = annotation.getAnnImageFromUrl();
        marker.imageTag = annotation.getAnnImageTag();
        marker.mExtraInfo = annotation.getExt();
        marker.comments = annotation.getComment();
        marker.tag1 = annotation.getTags1Str();
        marker.tag2 = annotation.getTags2Str();
        marker.mTag = annotation.getTag();
        // btnTitle wins whenever it is non-null, even if empty; actionBtnTitle is used only when
        // btnTitle is null.
        String actionButtonTitle = annotation.getBtnTitle() != null ? annotation.getBtnTitle() : annotation.getActionBtnTitle();
        marker.mActionBtnTitle = actionButtonTitle;
        marker.dotVisible = annotation.isDotVisible();
        marker.wordsMultiline = annotation.isWordsMultiLine();
        marker.imageTagColor = annotation.getAnnImageTagColor();
        marker.compactStyle = annotation.isCompactStyle();
        marker.isActionButtonClickable = annotation.isMakeButtonClickable();
        marker.angle = annotation.getAngle();
        marker.isHighlightBlue = annotation.isIsHighlightBule();
        // displayPriority goes straight into displayLevel and mLayerLevel is not assigned here, so
        // a marker whose priority came from its layer level, e.g. HIGH with displayLevel -1, comes
        // back with displayLevel 2.
        marker.displayLevel = annotation.getDisplayPriority();
        marker.mPrice = annotation.getPrice();
        marker.customNumberColor = annotation.getCustomNumberColor();
        // Reverses the negation done in the forward conversion, so the flag returns to its marker
        // meaning.
        marker.updateViewWhileSelected = !annotation.isForbidLargeIconOfSelected();
        marker.annTagColor = annotation.getAnnTagColor();
        marker.annTagToColor = annotation.getAnnTagToColor();
        marker.heatGrade = annotation.getHeatValue();
        marker.heatBgIndex = annotation.getHeatBgIndex();
        marker.titleAlign = annotation.getTitleAlign();
        marker.maxStringCountInLine = annotation.getMaxStringCountInLine();
        marker.maxStringCountInSubLine = annotation.getMaxStringCountInSubLine();
        marker.titleFontSize = annotation.getTitleFontSize();
        marker.customIconTitleFontSize = annotation.getCustomIconTitleFontSize();
        marker.customIconTitleFontSizeSelected = annotation.getCustomIconTitleFontSizeSelected();
        // Reverses the titleNotBold inversion from the forward conversion.
        marker.isTitleBold = !annotation.isTitleNotBold();
        marker.disableStroke = annotation.isDisableStroke();
        marker.enableInteractionForWordsAnnotation = annotation.isEnableInteractionForWordsAnnotation();
        // Only a true small-icon flag restores SMALL; false gives MarkerSize.DEFAULT, so any size
        // other than SMALL sent forward comes back as DEFAULT.
        marker.mMarkerSize = annotation.isIsSmallIcon() ? CtripMapMarkerModel.MarkerSize.SMALL : CtripMapMarkerModel.MarkerSize.DEFAULT;
        marker.isLiked = annotation.isIsFavor();
        marker.isHot = annotation.isIsHot();
        marker.showSelectedIconForNumberStyle = annotation.isShowSelectedIconForNumberStyle();
        marker.customMarkerWidth = annotation.getCustomMarkerWidth();
        marker.customMarkerHeight = annotation.getCustomMarkerHeight();
        marker.customMarkerWidthSelected = annotation.getCustomMarkerWidthSelected();
        marker.customMarkerHeightSelected = annotation.getCustomMarkerHeightSelected();
        // Passed through as returned; the forward direction writes this as the string "icon" or
        // "customIcon".
        marker.compoundType = annotation.getCompoundCardType();
        marker.subTitleFontSize = annotation.getSubTitleFontSize();
        // Assigned as returned; no parsing of the "#"-prefixed hex form written by the forward
        // direction happens here.
        marker.subWordsColor = annotation.getSubWordsColor();
        marker.spacingOfIconAndWords = annotation.getSpacingOfIconAndWords();
        marker.customIconSpacingOfIconAndWords = annotation.getCustomIconSpacingOfIconAndWords();
        marker.customIconSpacingOfIconAndWordsSelected = annotation.getCustomIconSpacingOfIconAndWordsSelected();
        marker.spacingBetweenWords = annotation.getSpacingBetweenWords();
        marker.iconFontFamilyName = annotation.getIconfontName();
        return marker;
    }

}
