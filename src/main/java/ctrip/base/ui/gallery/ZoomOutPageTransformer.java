/*
 * ViewPager calls transformPage for each page with its offset from the current page: 0 for the
 * current page, -1 for the page to its left and 1 for the page to its right. Scale and alpha both
 * fall as the offset grows, bottoming out at MIN_SCALE and MIN_ALPHA.
 */
package ctrip.base.ui.gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that shrinks and fades the pages beside the current one while paging.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are made invisible.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Example: offset 0.1 gives scale 0.9. Any offset of 0.15 or more stays at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        // Pulls a shrunken side page back toward the centre. Example: a 1000x2000 page at scale
        // 0.9 has horzMargin 50 and vertMargin 100, so its shift is 0.
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85..1 linearly onto alpha 0.5..1. Example: scale 0.9 gives 0.5 + (0.05 /
        // 0.15) × 0.5 ≈ 0.667.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
