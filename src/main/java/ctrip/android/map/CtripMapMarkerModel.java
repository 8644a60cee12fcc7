package ctrip.android.map;

import android.graphics.Bitmap;
import android.view.View;

import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.StringUtil;

import java.io.Serializable;

public class CtripMapMarkerModel implements Serializable {
    // yOffset 的默认标记值
    public static final int DEFAULT_Y_OFFSET = -19762;

    /**
     * Evaluated once per instance at construction from the current app id. It is serialized with
     * the model.
     */
    public boolean isAppTypeIBU = StringUtil.equals(AppInfoConfig.getAppId(), "37");

    /**
     * 坐标信息
     */
    public CtripMapLatLng mCoordinate;

    /**
     * 制定marker类型 ICON或者 CARD
     */
    public MarkerType mType;

    /**
     * Marker Icon 样式 1.ICON类型：默认样式；NUMBER样式 直接用icon[0-9].png 标注当前标注顺序
     */
    public MarkerIconStyle mIconStyle = MarkerIconStyle.DEFAULT;

    /**
     * Marker 卡片概况样式 2.CARD类型：
     * <p>
     * DESTINATION：出发地目的地的样式GATHERING ：集合点样式
     */
    public MarkerCardType mCardType = MarkerCardType.DEFAULT;

    /**
     * 样式ICON类型： 依据enum MarkerIconType来设置
     */
    public MarkerIconType mIconType;

    /**
     * 正常状态下的Icon或者NumberIcon名字
     */
    public String mIconName;

    /**
     * 选中状态下的Icon名字,或者NumberIcon 名字
     */
    public String mIconSelectedName;

    /**
     * Compound 类型下的图标标题
     */
    public String mIconTitleOfCompound;

    /**
     * ICON样式下的 图标文案
     */
    public String mCustomIconTitle;

    /**
     * ICON样式下的 字体名字
     */
    public String iconFontFamilyName;

    /**
     * ICON样式下的 图标文案 字体大小
     */
    public float customIconTitleFontSize;

    /**
     * ICON样式下的 图标文案 字体大小 选中态
     */
    public float customIconTitleFontSizeSelected;

    /**
     * 是否有置顶标识，有时候不一定是HOT，比如2天前
     */
    public boolean hasTopTag;

    /**
     * 标识图片的tag
     */
    public String imageTag;

    /**
     * 图片地址
     */
    public String imageUrl;

    /**
     * 标识图片的颜色
     */
    public int imageTagColor = -1;

    /**
     * 标识当前聚合个数
     */
    public int mCount = -1;

    /**
     * CARD类型： 卡片标题
     */
    public String mTitle;

    /**
     * 卡片右侧的Icon
     */
    public String mTitleIcon;

    /**
     * 第一行文字下面的文字, 只显示文本
     */
    public String mSubTitle;

    /**
     * 第一行文字下面的文字, 加三角icon
     */
    public String mSubTitle2;

    /**
     * 标签文案
     */
    public String mTag;

    /**
     * mTag背景标签
     */
    public String mTagIcon;

    /**
     * 标签背景标签1
     */
    public String mTagIcon1;
    /**
     * Bitmaps are transient, so after Java deserialization they are null and must be rebuilt from
     * the matching name field.
     */
    public transient Bitmap mTagIcon1Bmp;

    /**
     * 标签背景标签2
     */
    public String mTagIcon2;
    /**
     * Transient like the other bitmap fields; it is recreated from mTagIcon2.
     */
    public transient Bitmap mTagIcon2Bmp;

    /**
     * 标签2 第二层标签，主要用于放置特价等优惠标签
     */
    public String tag2;

    /**
     * pin double line word边框按钮背景色
     */
    public MarkerActionType mActionBtnBgColor;

    /**
     * pin double line word边框按钮文案
     */
    public String mActionBtnTitle;

    /**
     * 价格,底部pin
     */
    public String mPrice;

    /**
     * pin的文案 的色值
     */
    public int wordsColor = -1;

    /**
     * pin副文案的色值
     */
    public int subWordsColor = -1;

    /**
     * pin的大头针的颜色类型
     */
    public MarkerColorType mMakerColorType;

    /**
     * marker 背景色
     */
    public String markerBgColor;

    /**
     * 聚合样式颜色
     */
    public String mGatherStyleColor;

    /**
     * 0.没打分 1.已打分
     */
    public boolean isLiked;

    /*
     * 仅对StyleIconWordsAPCrh 有效 样式数字 案例一：7条 案例二：0-9 默认：传0 > 0 则显示 ICON[xx]_[样式数字]_尺寸 样式数字从1开始，如1，2，3
     */
    public int heatBgIndex;

    /**
     * 新热力图 新增 “景点热度（ttd定稿）：txt文字（再升级：新品（new）、火爆（hot））、
     * ic图标（再升级：新品（new）、火爆（hot））--33333 | 新品--33366 | 火爆--33369” 头像styleNewHeadCardWordsAPCrh .头像下边中间矩形文字styleTxtCardWordsAPCrh
     */
    public String heatGrade;

    /**
     * 隐藏边框
     */
    public boolean disableStroke;

    public boolean isHot;

    /**
     * 附加信息
     */
    public String mExtraInfo;

    /**
     * 选中态
     */
    public boolean isSelected;

    public ClusterType mClusterType;

    public MarkerSize mMarkerSize;

    // 透出option
    public float angle;
    public transient View markerView;
    public int flag;

    /**
     * 数字样式传0或者1, 2支持 move up和 move down 效果
     * 
     * @see MarkerOffsetDirection
     */
    public MarkerOffsetDirection offsetDirection = MarkerOffsetDirection.UP;

    /**
     * 选中状态下 数字样式传0或者1, 2支持 move up和 move down 效果
     */
    public MarkerOffsetDirection selectedOffsetDirection = MarkerOffsetDirection.UP;

    // pin相对坐标偏移，为此选中态 也不移动 加入透出
    public int xOffset = 0;
    /**
     * Starts at DEFAULT_Y_OFFSET, not 0, so code reading it can tell "not set" apart from an
     * explicit zero offset.
     */
    public int yOffset = DEFAULT_Y_OFFSET;

    public boolean isSimplePrice;

    /**
     * 数字样式icon 是否支持selected
     */
    public boolean showSelectedIconForNumberStyle;

    /**
     * pin区域相对于选中的点为[0.5,0.5] 案例1 [0.5,1]pin铺在选中态点的左侧 案例2[1,1]pin铺满整个marker视图 使用数字时才生效,非数字可以透传
     */
    public float[] anchor;

    /**
     * 已废弃
     */
    @Deprecated
    public boolean isHighlight;

    /**
     * pin 是否高亮为蓝色
     */
    public boolean isHighlightBlue;

    /**
     * pin 选中态需要更新 大小 相关位置 默认传yes
     */
    public boolean updateViewWhileSelected = true;

    /* 不触发点击回调(只为地图用) */
    public boolean isActionButtonClickable;

    /**
     * 间隔
     */
    public int markerMarginGap = -1;

    /**
     * 文案是否允许多行展示<br/>
     * Only for Android
     */
    public boolean wordsMultiline = false;

    /**
     * @see TitleAlignDirection
     * 文案对齐方向<br/>
     * Only for Android
     */
    public TitleAlignDirection titleAlign = TitleAlignDirection.LEFT;

    /**
     * 标题字体是否加粗<br/>
     * Only for Android
     */
    public boolean isTitleBold = true;

    /**
     * Dot
     */
    public DotDirection dotDirection = DotDirection.NONE;

    /**
     * 是否是简洁模式，省去value和Icon
     */
    public boolean compactStyle;

    /**
     * 不显示数字, 不显示加号
     */
    public boolean countFlag = true;

    /**
     * 标签颜色
     */
    public String annTagColor;
    public String annTagToColor;

    /**
     * 是否靠着选中的点展示
     */
    public boolean forceBottom;

    @Deprecated
    public LayerLevel mLayerLevel = LayerLevel.DEFAULT;

    /**
     * 自定义数字颜色
     */
    public CustomNumberColor customNumberColor = CustomNumberColor.DEFAULT;

    /**
     * pin的文案 是否允许点击透传
     */
    public boolean enableInteractionForWordsAnnotation;

    public String productName;

    /**
     * 依赖的下层地图的level
     */
    public int displayLevel = -1;

    /**
     * WORDS 类型 自定义宽高
     */
    public float customMarkerWidth = -1.0F;

    public float customMarkerHeight = -1.0F;

    public float customMarkerWidthSelected = -1.0F;

    public float customMarkerHeightSelected = -1.0F;

    public float spacingOfIconAndWords = -1.0F;

    public float customIconSpacingOfIconAndWords = -1.0F;

    public float customIconSpacingOfIconAndWordsSelected = -1.0F;

    public float spacingBetweenWords = -1.0F;

    /**
     * words 类型 采用如下字号
     */
    public float subTitleFontSize;

    public float titleFontSize;

    public int maxStringCountInLine;

    public int maxStringCountInSubLine;

    public String tag1;

    public String comments;

    public CompoundType compoundType;

    public int markerRes;

    public int markerResSelected;

    public boolean dotVisible = true;

    public transient Bitmap mTitleIconBmp;

    public transient Bitmap mTagIconBmp;

    public CtripMapMarkerModel() {

    }

    public static enum MarkerType {
        ICON,
        CARD;
    }

    public static enum MarkerIconStyle {
        DEFAULT,
        NUMBER;
    }

    public static enum MarkerCardType {
        DEFAULT,
        DESTINATION,
        GATHERING,
        BLUE_ONE_LINE,
        GRAY_ONE_LINE,
        NORMAL_ONE_LINE,
        WHITE,
        WHITE_WITH_BUTTON,
        WHITE_WITH_ORANGE_BUTTON,
        TITLE_WITH_BLUE_BUTTON,
        GATHERING_BLUE,
        COMPACTONELINE,
        BLACKANDBLUE,
        WORDS,
        DETAIL_IMAGE,
        SPLIT,
        SPLIT_ONE_LINE,
        POI_HEAT,
        MULTI_POI_HEAT,
        CITY_HEAT,
        DEFAULT_LITE,
        PHOTO,
        LOADING,
        FLIGHT_PRICE,
        FLIGHT_IMAGE_PRICE,
        FLIGHT_LABEL_PRICE,
        COMPOUND,
        TRAVEL_SPOT_DETAIL,
        TRAVEL_HOT_SPOT;
    }

    public static enum MarkerIconType {
        POI, // 景点
        POI_HOTEL, // 酒店
        HOTEL, // 酒店
        SHOPPING,
        PLAY,
        SCENIC,
        FOOD,
        TRAFFIC,
        TRAFFIC_AIRPLANE,
        TRAFFIC_TRAIN,
        TRAFFIC_BUS,
        TRAFFIC_METRO,
        TRAFFIC_PORT,
        MINSU,
        MINSU_LOCATION, // 民宿搜索画像地址
        CITY_CENTER, // 城市中心icon
        CURRENT_POS, // 当前位置
        START_POS, // 出发地
        DEST_POS, // 目的地
        TARGET_POS, // 目标点
        PARK, // 停车场
        TICKET, // 机票
        RENTALCAR_STORE, // 租车网点
        RENTALCAR_CENTER, // 租车网点聚合icon
        CURRENTHOTEL, // 酒店当前位置
        AIRPORT, // 列表图地图找房机场
        TRAINSTATION, // 列表图地图找房 火车站
        COMMERICALAREA,// 列表图地图找房 商圈
        METRO, // 地铁
        LANDMARK,
        NEARBYHOTEL, // 周边酒店列表页用
        BLUEPOING, // 地图选择地点，列表左上角按钮，sdk传入蓝色marker样式
        CURRENTPOI, // 地图选择地点用，从首页导航过来
        CUSTOMNUMBER, // 支持自定义数字，次变量设置为1，同时设置mIconName和mIconSelectedName为对应的图片名
        CUSTOM, // 自定义图片
        ICON_WITH_WORDS_TEST, // 专供ibu
        CITYGUIDE,// icon+words 的 marker，该枚举值为拼接使用
        DEFAULT;
    }

    public static enum MarkerActionType {
        GREY,
        ORANGE;
    }

    public static enum MarkerColorType {
        NORMAL, // 正常色
        HIGHLIGHT, // 高亮色号，橙红色
        GREY, // 灰色
        WHITE, // 白色色号
        CLICKED, // 点击之后橙色色值
        GREYTEXT; // 白色背景，灰色文字
    }

    public static enum ClusterType {
        ROUND_RED(1),
        ROUND_YELLOW(2);

        ClusterType(int type) {
            this.type = type;
        }

        private int type;

        public int getType() {
            return type;
        }

        /**
         * This mutates a shared enum constant, so the change affects every user of that constant
         * for the life of the process.
         */
        public void setType(int type) {
            this.type = type;
        }

        /**
         * Only 1 and 2 are recognised; any other value returns null, so callers must check the
         * result.
         */
        public static ClusterType createClusterType(int type) {
            switch (type) {
                case 1:
                    return ROUND_RED;
                case 2:
                    return ROUND_YELLOW;
            }
            return null;
        }
    }

    public static enum MarkerOffsetDirection {
        UP, // 微调y值 向上
        CENTER, // 微调y值 中间
        DOWN; // 微调y值 向下
    }

    public static enum MarkerSize {
        DEFAULT, // 默认 样式
        SMALL;// 改变样式
    }

    /**
     * 文本对齐
     * 
     */
    public static enum TitleAlignDirection {
        LEFT, CENTER, RIGHT
    }

    public static enum DotDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        NONE;
    }

    public static enum LayerLevel {
        DEFAULT(0),
        LOW(40),
        HIGH(75),
        TOP(100);

        LayerLevel(int level) {
            this.level = level;
        }

        private int level;

        public int getLevel() {
            return level;
        }

        /**
         * This mutates a shared enum constant, so the change is visible everywhere LayerLevel is
         * used.
         */
        public void setLevel(int level) {
            this.level = level;
        }
    }

    public static enum CustomNumberColor {
        DEFAULT, GREEN, BIGGER_GREEN, BIG_GREEN, MIDDLE_GREEN, SMALL_GREEN, INSPIRE, RED;
    }

    public static enum CompoundType {
        ICON,
        CUSTOM_ICON;
    }

}
