/*
 * Starts Shark through the shared helper, sets zh_CN and runs the lazy task. It then checks that
 * Shark reports itself initialised, keeps that locale, and returns the zh_CN text for a known key.
 * The helper's proxy does nothing, so this text must come from the bundled data.
 */
package com.ctrip.ibu.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: the start as BaseLibsInit.initShark runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharkStartTest {

    @Test
    public void initSetsLocaleAndLoadsItsTranslations() {
        SharkTestSupport.initShark();
        IBULocale locale = new IBULocale();
        locale.setLocale("zh_CN");
        IBULocaleManager.getInstance().setCurrentLocale(locale);
        Shark.startLazyTask();

        assertTrue(Shark.isSharkInit());
        assertEquals("zh_CN", IBULocaleManager.getInstance().getCurrentLocale().getLocale());
        assertEquals("我的订单", Shark.getStringWithAppid("5188", "key.driver.order.title"));
    }
}
