/*
 * Plain public-field holder with no logic; callers set and read the fields directly.
 */
package ctrip.base.ui.gallery.gallerylist.view.slidetab;

/**
 * One first-level tab of the gallery list: its name, its page index and its image count (-1 when
 * no count is shown).
 */
public class SlideTabItemModel {
    public String firstTabName;
    public int index;
    public int count;
}
