/*
 * Bundles the optional editing settings into one read-only object: filters, watermarks, bitrate,
 * cut range, effects, speed, repeat, pasters and subtitles. Callers chain the nested Builder's
 * setters and then call build, which passes the builder to the secondary constructor. That
 * constructor reads each builder field into the matching property. Every property is nullable, and
 * a null property means no value was set for that setting.
 */
package ctrip.base.component.editor.param

/**
 * Unlike the other parameter classes, this is not a data class, so equals compares object identity
 * rather than field values.
 */
class CTMediaEditorParam(
    val ctFilterParam: CTFilterParam?,
    val ctCombineFilterParam: CTCombineFilterParam?,
    val ctWaterMarkParam: CTWaterMarkParam?,
    val ctTailWaterMarkParam: CTTailWaterMarkParam?,
    val videoBitrate: Int?,
    val ctCutTimeParam: CTCutTimeParam?,
    val ctEffectParamList: List<CTEffectParam>?,
    val ctSpeedParamList: List<CTSpeedParam>?,
    val ctRepeatParam: CTRepeatParam?,
    val ctPasterParamList: List<CTPasterParam>?,
    val ctAnimatedPasterParamList: List<CTAnimatedPasterParam>?,
    val ctSubtitleParamList: List<CTSubtitleParam>?
) {

    /**
     * The argument order here must match the primary constructor exactly; swapping two properties
     * of the same type, such as two lists, would still compile but would put values in the wrong
     * properties.
     */
    constructor(builder: Builder) : this(
        builder.ctFilterParam,
        builder.ctCombineFilterParam,
        builder.ctWaterMarkParam,
        builder.ctTailWaterMarkParam,
        builder.videoBitrate,
        builder.ctCutTimeParam,
        builder.ctEffectParamList,
        builder.ctSpeedParamList,
        builder.ctRepeatParam,
        builder.ctPasterParamList,
        builder.ctAnimatedPasterParamList,
        builder.ctSubtitleParamList
    )

    /**
     * Each setter returns the same builder so that calls can be chained. Calling a setter twice
     * keeps only the last value.
     */
    class Builder {
        // The setters are private, so these fields can only change through the set methods below,
        // while the secondary constructor can still read them.
        var ctFilterParam: CTFilterParam? = null
            private set
        var ctCombineFilterParam: CTCombineFilterParam? = null
            private set
        var ctWaterMarkParam: CTWaterMarkParam? = null
            private set
        var ctTailWaterMarkParam: CTTailWaterMarkParam? = null
            private set
        var videoBitrate: Int? = null
            private set
        var ctCutTimeParam: CTCutTimeParam? = null
            private set
        var ctEffectParamList: List<CTEffectParam>? = null
            private set
        var ctSpeedParamList: List<CTSpeedParam>? = null
            private set
        var ctRepeatParam: CTRepeatParam? = null
            private set
        var ctPasterParamList: List<CTPasterParam>? = null
            private set
        var ctAnimatedPasterParamList: List<CTAnimatedPasterParam>? = null
            private set
        var ctSubtitleParamList: List<CTSubtitleParam>? = null
            private set

        // Nothing here stops both this and the combine filter from being set at once; both end up
        // in the built object.
        fun setFilterParam(ctFilterParam: CTFilterParam): Builder {
            this.ctFilterParam = ctFilterParam
            return this
        }

        fun setCombineFilterParam(ctCombineFilterParam: CTCombineFilterParam): Builder {
            this.ctCombineFilterParam = ctCombineFilterParam
            return this
        }

        fun setWaterMarkParam(ctWaterMarkParam: CTWaterMarkParam): Builder {
            this.ctWaterMarkParam = ctWaterMarkParam
            return this
        }

        fun setTailWaterMarkParam(ctTailWaterMarkParam: CTTailWaterMarkParam): Builder {
            this.ctTailWaterMarkParam = ctTailWaterMarkParam
            return this
        }

        // Takes a non-null Int, so once a bitrate is set this builder cannot clear it back to
        // null.
        fun setVideoBitrate(videoBitrate: Int): Builder {
            this.videoBitrate = videoBitrate
            return this
        }

        fun setCutTimeParam(ctCutTimeParam: CTCutTimeParam): Builder {
            this.ctCutTimeParam = ctCutTimeParam
            return this
        }

        fun setEffectParamList(ctEffectParamList: List<CTEffectParam>): Builder {
            this.ctEffectParamList = ctEffectParamList
            return this
        }

        fun setSpeedParamList(ctSpeedParamList: List<CTSpeedParam>): Builder {
            this.ctSpeedParamList = ctSpeedParamList
            return this
        }

        fun setRepeatParam(ctRepeatParam: CTRepeatParam): Builder {
            this.ctRepeatParam = ctRepeatParam
            return this
        }

        fun setPasterParamList(ctPasterParamList: List<CTPasterParam>): Builder {
            this.ctPasterParamList = ctPasterParamList
            return this
        }

        // This setter and setSubtitleParamList are the only two that accept null, so they can
        // clear a list that was set earlier.
        fun setAnimatedPasterParamList(ctAnimatedPasterParamList: List<CTAnimatedPasterParam>?): Builder {
            this.ctAnimatedPasterParamList = ctAnimatedPasterParamList
            return this
        }

        fun setSubtitleParamList(ctSubtitleParamList: List<CTSubtitleParam>?): Builder {
            this.ctSubtitleParamList = ctSubtitleParamList
            return this
        }

        // build can be called more than once. Each call yields a new object that holds the
        // builder's values at that moment, and list references are shared rather than copied.
        fun build(): CTMediaEditorParam {
            return CTMediaEditorParam(this)
        }
    }
}
