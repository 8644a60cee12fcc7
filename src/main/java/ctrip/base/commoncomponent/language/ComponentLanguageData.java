/*
 * Supplies the localized texts for the image and video picker and editor screens. Each getter
 * returns a new ComponentLanguageModel that pairs a localization key with a Chinese fallback text.
 * The two-argument constructor is used throughout, so every model keeps the default app id.
 * Callers pass these models to ComponentLanguageManager.getLanguageText, which returns the
 * translated text or, if the lookup gives nothing, the fallback. Some texts contain a %1$s
 * placeholder that the caller must fill.
 */
package ctrip.base.commoncomponent.language;

public class ComponentLanguageData {
    /**
     * Nothing is cached, so each call allocates a new model and two calls never return the same
     * instance.
     */
    public static ComponentLanguageModel getDoodleTextData(){
        return new ComponentLanguageModel("key.platform.image.edit.text.graffiti", "涂鸦");
    }

    public static ComponentLanguageModel getTextTextData() {
        return new ComponentLanguageModel("key.platform.image.edit.text.word", "文字");
    }

    public static ComponentLanguageModel getMosaicTextData() {
        return new ComponentLanguageModel("key.platform.image.edit.text.mosaic", "马赛克");
    }

    /**
     * The image crop label shares its fallback with getEditVideoCutData but uses a different key,
     * so their translations can differ.
     */
    public static ComponentLanguageModel getClipTextData() {
        return new ComponentLanguageModel("key.platform.image.edit.text.crop", "裁剪");
    }

    public static ComponentLanguageModel getPicTitleData() {
        return new ComponentLanguageModel("key.platform.image.select.text.image", "图片");
    }

    public static ComponentLanguageModel getVideoTitleData() {
        return new ComponentLanguageModel("key.platform.image.select.text.video", "视频");
    }

    public static ComponentLanguageModel getAllPicData() {
        return new ComponentLanguageModel("key.platform.image.select.text.all.imags", "所有照片");
    }

    public static ComponentLanguageModel getAllVideoData() {
        return new ComponentLanguageModel("key.platform.image.select.text.all.videos", "所有视频");
    }

    /**
     * The edit button label on the picker screen, distinct from the editor tool labels above.
     */
    public static ComponentLanguageModel getEditTextData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.edit", "编辑");
    }

    /**
     * Both this label and getCompleteData are picker buttons, each with its own key.
     */
    public static ComponentLanguageModel getNextStepData() {
        return new ComponentLanguageModel("key.platform.image.select.text.next", "下一步");
    }

    public static ComponentLanguageModel getCompleteData() {
        return new ComponentLanguageModel("key.platform.image.select.text.done", "完成");
    }

    /**
     * A toast fallback, shown when the camera fails to open.
     */
    public static ComponentLanguageModel getCameraLaunchFailData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.camera.launch.fail", "启动相机失败，请重试");
    }

    public static ComponentLanguageModel getCameraTakeFail() {
        return new ComponentLanguageModel("key.platform.image.select.toast.camera.take.fail", "拍照失败");
    }

    public static ComponentLanguageModel getFetchImageFailData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.fetch.fail", "获取图片失败");
    }

    public static ComponentLanguageModel getFetchVideoFailData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.fetch.video.fail", "获取视频失败");
    }

    public static ComponentLanguageModel getSelectImageConfirmData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.confirm", "确认");
    }

    /**
     * Confirm and retake are paired buttons shown after a photo is taken.
     */
    public static ComponentLanguageModel getSelectImageRetakeData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.retake", "重拍");
    }

    public static ComponentLanguageModel getSelectImageToastData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.please", "请选择图片");
    }

    /**
     * Previous and reset are editor buttons with separate keys from the picker's next and done.
     */
    public static ComponentLanguageModel getEditLastStepData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.previous", "上一步");
    }

    public static ComponentLanguageModel getEditResetData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.reset", "重置");
    }

    public static ComponentLanguageModel getEditNewwordsboxData() {
        return new ComponentLanguageModel("key.platform.image.edit.text.newwordsbox", "新增文本框");
    }

    public static ComponentLanguageModel getEditInputTextData() {
        return new ComponentLanguageModel("key.platform.image.edit.text.input.please", "请输入内容");
    }

    public static ComponentLanguageModel getEditCoverData() {
        return new ComponentLanguageModel("key.platform.video.edit.text.cover", "封面");
    }

    public static ComponentLanguageModel getEditVideoCutData() {
        return new ComponentLanguageModel("key.platform.video.edit.text.edit", "裁剪");
    }

    public static ComponentLanguageModel getUnspportVideoData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.unspport.video", "不支持该格式的视频，请选择其他视频");
    }

    public static ComponentLanguageModel getUnspportImageData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.unspport.image", "不支持该格式的图片，请选择其他图片");
    }

    public static ComponentLanguageModel getVideoEditMinData() {
        // The fallback holds %1$s, the first format argument; String.format on it with 3 gives
        // "视频最短需3秒哦".
        return new ComponentLanguageModel("key.platform.video.edit.toast.edit.min.num", "视频最短需%1$s秒哦");
    }

    public static ComponentLanguageModel getVideoEditMaxData() {
        return new ComponentLanguageModel("key.platform.video.edit.toast.edit.max.num", "视频最长为%1$s秒哦");
    }

    public static ComponentLanguageModel getVideoRecordMinData() {
        return new ComponentLanguageModel("key.platform.video.edit.toast.record.max.num", "视频最少拍%1$s秒哦");
    }

    public static ComponentLanguageModel getVideoNotFindData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.cannot.found.video", "找不到该视频信息");
    }

    /**
     * Filled with a number of seconds, the same way as the other duration toasts here.
     */
    public static ComponentLanguageModel getSelectedVideoMaxData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.video.max.time", "选择的短片不能超过%1$s秒哦");
    }

    public static ComponentLanguageModel getSpportMinVideoTimeData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.video.min.s", "视频不能少于%1$s秒哦");
    }

    public static ComponentLanguageModel getSpportMaxNumData() {
        // Filled with the image limit, e.g. 9 gives "最多只能选择9张图片".
        return new ComponentLanguageModel("key.platform.image.select.toast.max.num", "最多只能选择%1$s张图片");
    }

    /**
     * One of three flash toasts, one per flash mode: open, close and auto.
     */
    public static ComponentLanguageModel getFlashOpenData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.camera.flash.open", "闪光灯打开");
    }

    public static ComponentLanguageModel getFlashCloseData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.camera.flash.close", "闪光灯关闭");
    }

    public static ComponentLanguageModel getFlashAutoData() {
        return new ComponentLanguageModel("key.platform.image.select.toast.camera.flash.auto", "闪光灯自动");
    }

    public static ComponentLanguageModel getLimitVideoSizeToastData() {
        // The key is empty, so this text depends only on what the lookup returns for an empty key
        // and on the fallback; %1$s takes the size limit in megabytes.
        return new ComponentLanguageModel("", "视频文件超过%1$sM最大限制，请压缩后重试");
    }

    /**
     * The image give-up dialog; its message, continue and give-up texts each have their own key.
     */
    public static ComponentLanguageModel getEditGiveupAlertMessageData() {
        return new ComponentLanguageModel("key.platform.image.edit.alert.message.is.giveup", "是否放弃已编辑的内容");
    }

    public static ComponentLanguageModel getContinueEditingData() {
        return new ComponentLanguageModel("key.platform.image.edit.alert.text.editing", "继续编辑");
    }

    public static ComponentLanguageModel getGiveupData() {
        return new ComponentLanguageModel("key.platform.image.edit.alert.text.giveup", "放弃");
    }

    /**
     * The video give-up dialog uses separate keys even where its fallbacks match the image
     * dialog's.
     */
    public static ComponentLanguageModel getVideoEditGiveupAlertMessageData() {
        return new ComponentLanguageModel("key.platform.video.edit.alert.message.is.giveup", "是否放弃对当前视频的编辑？");
    }

    public static ComponentLanguageModel getVideoContinueEditingData() {
        return new ComponentLanguageModel("key.platform.video.edit.alert.text.editing", "继续编辑");
    }

    public static ComponentLanguageModel getVideoGiveupData() {
        return new ComponentLanguageModel("key.platform.video.edit.alert.text.giveup", "放弃");
    }

    public static ComponentLanguageModel getTagTextData() {
        // Like the sticker and filter labels below, this has an empty key, so it relies on the
        // fallback unless the lookup returns text for an empty key.
        return new ComponentLanguageModel("", "标签");
    }

    public static ComponentLanguageModel getStickerTextData() {
        return new ComponentLanguageModel("", "贴纸·文字");
    }

    public static ComponentLanguageModel getFilterTextData() {
        return new ComponentLanguageModel("", "滤镜");
    }

    /**
     * Hint shown while the user slides to pick a cover frame.
     */
    public static ComponentLanguageModel getVideoEditSliderTextData() {
        return new ComponentLanguageModel("key.platform.video.edit.tips.slider.selected", "滑动选择封面图");
    }

    public static ComponentLanguageModel getEditCancelData() {
        return new ComponentLanguageModel("key.platform.image.select.button.title.cancel", "取消");
    }
}
