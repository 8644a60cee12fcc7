/*
 * Immutable description of one GIF sticker. The constructor derives every path and URL from the
 * item name and type.
 */
package com.ctrip.implus.kit.view.widget.emoji;

public class GifEmotionItemInfo {
    private String name;
    private String des;
    private String type;

    private String gifPath;
    private String coverPath;
    private String gifUrl;
    private String coverUrl;

    /**
     * The local GIF and cover paths come from EmoUtils. The two remote URLs use the name as the
     * file stem, with ".gif" for the animation and "_cover.png" for the cover.
     */
    public GifEmotionItemInfo(String pItemName, String pItemDes, String pItemType) {
        name = pItemName;
        des = pItemDes;
        type = pItemType;
        gifPath = EmoUtils.getEmotionPath(pItemName, pItemType);
        coverPath = EmoUtils.getEmotionCoverPath(pItemName, pItemType);
        gifUrl = "https://static.example/platform/h5/im/imyoyogif220x220/" + pItemName + ".gif";
        coverUrl = "https://static.example/platform/h5/im/" + pItemName + "_cover.png";
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDes() {
        return des;
    }

    public String getGifPath() {
        return gifPath;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
