/*
 * Holds the titles for one strip entry: the main title shown while the entry is closed, plus a
 * first and an optional second sub-tab title used once the entry is selected. A null second
 * sub-tab means the entry opens into only its first sub-tab. ItemTitle carries the texts and ids
 * for a single slot.
 */
package ctrip.android.basebusiness.ui.tab;

import androidx.annotation.DrawableRes;

import ctrip.foundation.ProguardKeep;

@ProguardKeep
public class TabInfo {
    private ItemTitle mainTab;
    private ItemTitle subTab1;
    /**
     * When non-null, selecting this entry splits it into two slots.
     */
    private ItemTitle subTab2;

    /**
     * Leaves both sub-tabs null, so setItemSelected reports a null title for this entry.
     */
    public TabInfo(ItemTitle mainTitle) {
        mainTab = mainTitle;
        subTab1 = null;
        subTab2 = null;
    }

    public ItemTitle getMainTab() {
        return mainTab;
    }

    public ItemTitle getSubTab1() {
        return subTab1;
    }

    public ItemTitle getSubTab2() {
        return subTab2;
    }

    public void setMainTab(ItemTitle mainTab) {
        this.mainTab = mainTab;
    }

    public void setSubTab1(ItemTitle subTab1) {
        this.subTab1 = subTab1;
    }

    public void setSubTab2(ItemTitle subTab2) {
        this.subTab2 = subTab2;
    }

    public TabInfo(ItemTitle mainTitle, ItemTitle subTitle1, ItemTitle subTitle2) {
        mainTab = mainTitle;
        subTab1 = subTitle1;
        subTab2 = subTitle2;
    }

    /**
     * Field defaults are empty strings, so a constructor that omits a text leaves it empty, not
     * null.
     */
    @ProguardKeep
    public static class ItemTitle {
        public int id = 0;
        public String title = "";
        public String subTitle = "";
        /**
         * When non-empty on a main item it is shown as a badge and hides the subtitle.
         */
        public String tag = "";
        public String iconFontFamily = "";
        public String iconFontCode = "";
        @DrawableRes
        public int iconResId = -1;

        public ItemTitle(String mainTitle) {
            title = mainTitle;
        }

        public ItemTitle(String mainTitle, String subTitle1) {
            title = mainTitle;
            subTitle = subTitle1;
        }

        /**
         * The third text is stored as tag, not as a second subtitle; the constructors below do the
         * same.
         */
        public ItemTitle(String mainTitle, String subTitle1, String subTitle2) {
            title = mainTitle;
            subTitle = subTitle1;
            tag = subTitle2;
        }

        public ItemTitle(String mainTitle, String subTitle, String subTitle2, int iconRes) {
            title = mainTitle;
            this.subTitle = subTitle;
            this.tag = subTitle2;
            this.iconResId = iconRes;
        }

        public ItemTitle(int mainTitleId, String mainTitle, String subTitle, String subTitle2) {
            id = mainTitleId;
            title = mainTitle;
            this.subTitle = subTitle;
            this.tag = subTitle2;
        }

        public ItemTitle(int mainTitleId, String mainTitle, String subTitle, String subTitle2, int iconRes) {
            id = mainTitleId;
            title = mainTitle;
            this.subTitle = subTitle;
            this.tag = subTitle2;
            this.iconResId = iconRes;
        }

        public ItemTitle(int mainTitleId, String mainTitle, String subTitle, String subTitle2, int iconRes, String fontFamily, String fontCode) {
            id = mainTitleId;
            title = mainTitle;
            this.subTitle = subTitle;
            this.tag = subTitle2;
            this.iconResId = iconRes;
            this.iconFontFamily = fontFamily;
            this.iconFontCode = fontCode;
        }
    }
}
