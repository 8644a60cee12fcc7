/*
 * Builds a popup dialog anchored to the bottom of the screen, with a height that is a fixed share
 * of the screen. Its body holds a view from the caller, shown either full-bleed with only a close
 * icon, or under a bold title with an optional right-hand action and an optional bottom button.
 * The Builder collects the settings and passes them to the long constructor, which stores them and
 * then calls createViews once to inflate the layout, size it, wire the click handlers and place
 * the window. Showing the dialog, and each tracked way of hiding it, sends a trace event with
 * bizType and a layout type worked out from isFullMode, rightTitle and showBottomButton.
 */
package ctrip.android.basecupui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import ctrip.android.basecupui.R
import ctrip.android.basecupui.utils.BitmapUtil
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.UBTLogUtil
import kotlin.math.roundToInt

/**
 * @描述：新版蒙层弹窗
 *
 * 使用案例
 * val dialog = PopupDialog.Builder()
 *      .setContext(this)
 *      .setHandleType(PopupDialog.HandleType.STRONG)
 *      .setPositionType(PopupDialog.PositionType.LOW)
 *      .setMainTitle("申请保障")
 *      .setRightTitle("确认投保")
 *      .setMainContentView(contentView)
 *      .setOptListener(object : PopupDialog.OnOptViewClickListener {
 *          override fun optLeft() {
 *              ToastUtil.show(this@MainActivity,"optLeft",1000)
 *          }
 *          override fun optRight() {
 *              ToastUtil.show(this@MainActivity,"optRight",1000)
 *          }
 *          override fun optBottom() {
 *              ToastUtil.show(this@MainActivity,"optBottom",1000)
 *          }
 *      })
 *  dialog.show()
 *
 * 注：全模式下主内容区是view的全屏显示，这种情况下只会显示view 不会显示title
 *
 * UBT日志字段:
 * (1)dismissType字段包含四个枚举值: gesture-手势拖动关闭、mask-点击蒙层关闭、canclebutton-点击左侧X按钮关闭、complete-点击底部按钮关闭
 * (2)type字段包含以下枚举: image-全屏模式、basis-基础弹窗模式、bottom-带底部按钮、top-顶部标题+右侧
 */
class PopupDialog : Dialog {

    // 标记当前弹窗的使用场景
    private var bizType: String? = ""

    /**
     * The two short constructors skip createViews, so a dialog made with them has no inflated
     * content, no click handlers and only default settings.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, themResId: Int) : super(
        context, themResId
    )

    /**
     * 手柄权重,仅作颜色变化，不影响业务
     */
    enum class HandleType {
        WEAK,  // 弱权重
        STRONG // 强权重
    }

    /**
     * 弹窗位置
     */
    enum class PositionType {
        LOW,  // 低位置
        HALF, // 半屏 默认位置
        TOP // 顶部高位置
    }

    private var mainTitle // 标题文本
            : String? = null
    private var rightTitle // 右侧标题
            : String? = null

    // 主要内容展示区
    private var mainContentView // 内容视图
            : View? = null

    // 是否展示底部按钮
    private var showBottomButton: Boolean = false

    // 是否是全屏模式
    private var isFullMode: Boolean = false

    /**
     * The public view references are null until createViews assigns them from the inflated layout,
     * and they stay null for the short constructors.
     */
    var mainTitleTv: TextView? = null

    // 手柄权重
    private var handleType = HandleType.WEAK

    // 整个弹窗的位置
    private var positionType = PositionType.HALF
    var leftIcon: FrameLayout? = null
    var rightTitleTv: TextView? = null
    var contentContainer: FrameLayout? = null
    var bottomOptButton: Button? = null
    var fullModeCustomContainer: FrameLayout? = null
    /**
     * The handlers set in createViews read this field at click time, not at construction.
     */
    var optListener: OnOptViewClickListener? = null

    /**
     * @param context        上下文
     * @param mainTitle      标题
     * @param rightTitle     右侧标题
     * @param mainContentView 自定义的可以是View也可以是H5页面
     * @param optListener    回调事件
     */
    constructor(
        context: Context,
        bizType: String?,
        mainTitle: String?,
        rightTitle: String?,
        handleType: HandleType,
        positionType: PositionType,
        mainContentView: View?,
        showBottomButton: Boolean,
        isFullMode: Boolean,
        optListener: OnOptViewClickListener?
    ) : super(context, R.style.CtripPopupDialog) {
        // Every field must be set before createViews runs, because it reads all of them to choose
        // the mode, size, texts and handlers.
        this.bizType = bizType
        this.mainTitle = mainTitle
        this.rightTitle = rightTitle
        this.handleType = handleType
        this.positionType = positionType
        this.mainContentView = mainContentView
        this.showBottomButton = showBottomButton
        this.isFullMode = isFullMode
        this.optListener = optListener
        createViews()
    }

    /**
     * Called once, from the long constructor; it inflates with no parent, so the layout params are
     * set by hand both on the view and in setContentView.
     */
    private fun createViews() {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater
            .inflate(R.layout.basecupui_ctrip_popup_dialog_layout, null)
        // For a 2000 px screen height this gives 1300 for HALF, 800 for LOW and 1880 for TOP,
        // rounded to whole pixels below.
        val layoutHeight  = when (positionType) {
            PositionType.HALF -> {
                DeviceUtil.getScreenHeight() * 0.65f
            }
            PositionType.LOW -> {
                DeviceUtil.getScreenHeight() * 0.4f
            }
            PositionType.TOP -> {
                DeviceUtil.getScreenHeight() * 0.94f
            }
        }
        // The width always equals the full screen width, whatever the position type.
        view.layoutParams = ViewGroup.LayoutParams(
            DeviceUtil.getScreenWidth(),
            layoutHeight.roundToInt()
        )
        mainTitleTv = view.findViewById(R.id.main_title_tv)
        leftIcon = view.findViewById(R.id.left_icon_iv)
        rightTitleTv = view.findViewById(R.id.right_title_tv)
        contentContainer = view.findViewById(R.id.custom_content_container)
        bottomOptButton = view.findViewById(R.id.bottom_opt_btn)
        fullModeCustomContainer = view.findViewById(R.id.full_mode_custom_container)

        //是否全模式 全模式的优先级比较高只会展示关闭按钮和主内容区 而非全模式的将会展示 标题+右侧按钮
        if (isFullMode) {
            fullModeCustomContainer?.visibility = View.VISIBLE
            // The close icon's background is drawn by inflating a separate layout and rendering it
            // to a bitmap; when no bitmap comes back, the icon keeps the background from its
            // layout.
            val backBgDrawable =
                BitmapUtil.fromView(View.inflate(context, R.layout.popup_dialog_cancel_round_bg, null))
            val bitmap = backBgDrawable?.bitmap
            var backBitmapDrawable: BitmapDrawable? = null
            if (bitmap != null) {
                backBitmapDrawable = BitmapDrawable(context.resources, bitmap)
            }
            backBitmapDrawable?.let { leftIcon?.background = it }

            //全模式下标题、右侧按钮和底部按钮都不显示
            mainTitleTv?.visibility = View.GONE
            rightTitleTv?.visibility = View.GONE
            bottomOptButton?.visibility = View.GONE
            // The content view must not already have a parent, or addView throws.
            mainContentView?.let { fullModeCustomContainer?.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        } else {
            if (!StringUtil.isEmpty(mainTitle)) {
                // The bold span covers the whole string, and the inclusive flags also extend it to
                // any text later inserted at either end.
                val spanStr = SpannableString(mainTitle)
                val span = StyleSpan(Typeface.BOLD)
                mainTitle?.let { spanStr.setSpan(span, 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
                mainTitleTv?.text = spanStr
            }

            // 设置右侧文本按钮
            if (!StringUtil.isEmpty(rightTitle)) {
                val spanStr = SpannableString(rightTitle)
                val span = StyleSpan(Typeface.BOLD)
                rightTitle?.let { spanStr.setSpan(span, 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
                rightTitleTv?.text = spanStr
                // This colour is the only effect of the handle type: STRONG picks color2 and WEAK
                // picks color1.
                rightTitleTv?.setTextColor(if (handleType == HandleType.STRONG) context.resources.getColor(R.color.popup_dialog_rightTitle_font_color2) else context.resources.getColor(R.color.popup_dialog_rightTitle_font_color1))
            }

            // 是否展示底部按钮
            if (showBottomButton) {
                // The button is only ever made visible here, never hidden, so in non-full mode its
                // default state comes from the layout.
                bottomOptButton?.visibility = View.VISIBLE
            }
            mainContentView?.let { contentContainer?.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        }
        // Handlers are attached only when a listener exists at construction. Each one reads
        // optListener when tapped, so reassigning the field later changes which listener runs. The
        // clicks do not dismiss the dialog themselves; closing is left to the listener.
        if (optListener != null) {
            leftIcon?.setOnClickListener {
                // The event is logged before the callback runs, so it is recorded even if the
                // listener dismisses the dialog or throws.
                logHide(TYPE_CANCEL)
                optListener!!.optLeft()
            }
            // Taps on the right title send no trace event, unlike the close icon and the bottom
            // button.
            rightTitleTv?.setOnClickListener { optListener!!.optRight() }
            bottomOptButton?.setOnClickListener {
                logHide(TYPE_COMPLETE)
                optListener!!.optBottom()
            }
        }
        // Anchors the window to the bottom edge at full screen width. Changes here affect only
        // placement; the content size comes from setContentView below.
        window?.let {
            val lp: WindowManager.LayoutParams = it.attributes
            lp.x = 0 // 新位置X坐标
            lp.y = -1000 // 新位置Y坐标
            lp.width = DeviceUtil.getScreenWidth()
            lp.gravity = Gravity.BOTTOM
            window!!.setAttributes(lp)
            onWindowAttributesChanged(lp)
        }
        // Uses the same width and height as the view's own layout params, so the dialog body keeps
        // the screen share computed above.
        setContentView(view, ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(), layoutHeight.roundToInt()))
        setCanceledOnTouchOutside(true)
        // Tapping outside cancels the dialog, and while it is cancelable Dialog also cancels on
        // the back key, so both cases are logged as mask.
        setOnCancelListener {
            logHide(TYPE_MASK)
        }
    }


    /**
     * Builds the dismiss trace with biztype, type and dismisstype. Type rule: full mode gives
     * image; otherwise a bottom button gives bottom, a non-null right title without one gives top,
     * and neither gives basis. For example, rightTitle "确认投保" with showBottomButton false logs
     * top.
     */
    private fun logHide(dismissType: String) {
        val mMap = mutableMapOf<String, String?>()
        mMap["biztype"] = bizType
        mMap["type"] = if (isFullMode) {
            "image"
        } else {
            if (rightTitle == null && !showBottomButton) {
                "basis"
            } else if (showBottomButton) {
                "bottom"
            } else if (rightTitle != null && !showBottomButton) {
                "top"
            } else {
                null
            }
        }
        mMap["dismisstype"] = dismissType
        UBTLogUtil.logTrace("c_platform_halfscreenview_dismiss", mMap)
    }

    /**
     * The call event is logged after super.show(). Its type field uses the same rule as logHide,
     * so the two must change together.
     */
    override fun show() {
        super.show()
        val mMap = mutableMapOf<String, String?>()
        mMap["biztype"] = bizType
        mMap["type"] = if (isFullMode) {
            "image"
        } else {
            if (rightTitle == null && !showBottomButton) {
                "basis"
            } else if (showBottomButton) {
                "bottom"
            } else if (rightTitle != null && !showBottomButton) {
                "top"
            } else {
                null
            }
        }
        UBTLogUtil.logTrace("o_platform_halfscreenview_call", mMap)
    }

    /**
     * 点击事件回调 分别有左右 底部三个事件
     */
    interface OnOptViewClickListener {
        fun optLeft()
        fun optRight()
        fun optBottom()
    }

    /**
     * 建造者
     */
    class Builder {
        /**
         * Calling build() before setContext throws, because the lateinit context is still unset.
         */
        private lateinit var context: Context
        /**
         * Stays null unless setBizType is called, and that null is then passed into the dialog.
         */
        private var bizType: String? = null
        private var mainTitle // 标题文本
                : String? = null
        private var rightTitle // 右侧标题
                : String? = null
        private var mainContentView // 内容视图
                : View? = null
        private var showBottomButton: Boolean = false
        private var isFullMode: Boolean = false
        private var handleType // 手柄类型
                = HandleType.WEAK
        private var positionType // 弹窗整体显示位置
                = PositionType.HALF
        private var optListener: OnOptViewClickListener? = null


        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setBizType(bizType: String): Builder {
            this.bizType = bizType
            return this
        }


        fun setMainTitle(mainTitle: String?): Builder {
            this.mainTitle = mainTitle
            return this
        }

        fun setRightTitle(rightTitle: String?): Builder {
            this.rightTitle = rightTitle
            return this
        }

        fun setHandleType(handleType: HandleType): Builder {
            this.handleType = handleType
            return this
        }

        fun setPositionType(positionType: PositionType): Builder {
            this.positionType = positionType
            return this
        }

        fun setMainContentView(mainContentView: View?): Builder {
            this.mainContentView = mainContentView
            return this
        }

        fun setOptListener(optListener: OnOptViewClickListener?): Builder {
            this.optListener = optListener
            return this
        }

        fun setIsFullMode(isFullMode: Boolean): Builder {
            this.isFullMode = isFullMode
            return this
        }

        fun setShowBottomButton(showBottomButton: Boolean): Builder {
            this.showBottomButton = showBottomButton
            return this
        }

        /**
         * Each call makes a new dialog and inflates and wires fresh views from the settings held
         * at that moment.
         */
        fun build(): PopupDialog {
            return PopupDialog(
                this.context, bizType, mainTitle, rightTitle, handleType, positionType,
                mainContentView, showBottomButton, isFullMode, optListener
            )
        }
    }

    /**
     * These are the values written as dismisstype by logHide, from the close icon, bottom button
     * and cancel handlers.
     */
    companion object ConstsHolder {
        const val TYPE_GESTURE = "gesture"
        const val TYPE_MASK = "mask"
        const val TYPE_CANCEL = "canclebutton"
        const val TYPE_COMPLETE = "complete"
    }
}
