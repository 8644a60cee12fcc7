/*
 * Checks the localisation formatters in en_US after a fresh Shark start. It covers number and
 * currency builders, currency metadata, short numbers and measurements, pattern dates and
 * durations, and the order of name fields for a credential type. Each expected string is the exact
 * en_US output, so changing the locale in setUp would change every assertion.
 */
package com.ctrip.ibu.localization.l10n;

import static org.junit.Assert.assertEquals;

import com.ctrip.ibu.localization.SharkTestSupportAccess;
import com.ctrip.ibu.localization.l10n.Name.IBUL10nCredentialType;
import com.ctrip.ibu.localization.l10n.Name.IBUL10nName;
import com.ctrip.ibu.localization.l10n.Name.IBUL10nNameModel;
import com.ctrip.ibu.localization.l10n.datetime.L10nDateTime;
import com.ctrip.ibu.localization.l10n.datetime.TimeDuration;
import com.ctrip.ibu.localization.l10n.number.CurrencySymbolOrder;
import com.ctrip.ibu.localization.l10n.number.L10nNumberManager;
import com.ctrip.ibu.localization.l10n.number.factory.NumberFormatFactory;
import com.ctrip.ibu.localization.l10n.number.formatter.RealCurrencyFormatter;
import com.ctrip.ibu.localization.l10n.number.formatter.old.L10nFormatHelper;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 5: the l10n builders as CRNI18nPlugin and IBURNL10nModule call them, in en_US.
 */
@RunWith(RobolectricTestRunner.class)
public class L10nFormattingTest {

    @Before
    public void setUp() {
        // Goes through the public bridge because SharkTestSupport is package-private to another
        // package.
        SharkTestSupportAccess.initShark();
        IBULocale locale = new IBULocale();
        locale.setLocale("en_US");
        IBULocaleManager.getInstance().setCurrentLocale(locale);
    }

    @Test
    public void numbersAndCurrencies() {
        // The expected text has two fraction digits, so 1234.567 rounds to 1,234.57.
        assertEquals("1,234.57", L10nNumberManager.formatNumber(1234.567,
                NumberFormatFactory.newNumberBuilder().setGroupingUsed(true)).toString());
        assertEquals("$1,234.50", L10nNumberManager.formatNumber(1234.5,
                NumberFormatFactory.newCurrencyBuilder().setCurrencyCode("USD")).toString());
        // EUR places its symbol after the amount with a space, matching the END symbol order
        // asserted below.
        assertEquals("1,234.50 €", L10nNumberManager.formatNumber(1234.5,
                NumberFormatFactory.newCurrencyBuilder().setCurrencyCode("EUR")).toString());
        // JPY has no minor unit, so zero digits follow the point.
        assertEquals(0, RealCurrencyFormatter.getCurrencyMinorDigits("JPY"));
        assertEquals(CurrencySymbolOrder.END, L10nFormatHelper.getSymbolOrder("EUR"));
        assertEquals("$", L10nFormatHelper.formatCurrency("USD"));
    }

    @Test
    public void shortNumbersAndMeasurements() {
        // 12345 is shortened to thousands with two decimals: 12.345K is shown as 12.35K.
        assertEquals("12.35K", NumberFormatFactory.newShortNumberBuilder().format(12345).toString());
        assertEquals("12.5 km", NumberFormatFactory.newMeasurementBuilder()
                .setMeasurementType("KILOMETER").format(12.5).toString());
    }

    @Test
    public void datesAndDurations() {
        L10nDateTime dateTime = new L10nDateTime();
        dateTime.pattern = "ymd";
        dateTime.compact = true;
        // With utcOffset 0 and a timestamp built in UTC, the shown day is the constructed one.
        dateTime.timestamp = new DateTime(2024, 1, 2, 10, 0, DateTimeZone.UTC).getMillis();
        dateTime.utcOffset = 0;
        assertEquals("Jan 2, 2024", dateTime.formatPattern());

        TimeDuration duration = new TimeDuration();
        duration.pattern = "hm";
        // 3900 s is 3600 + 300, one hour and five minutes, which both formats below show.
        duration.duration = 3900;
        duration.normalize = true;
        assertEquals("1 hour 5 minutes", duration.format());
        // useArguments switches to the short unit forms, giving 1h 5m for the same duration.
        duration.useArguments = true;
        assertEquals("1h 5m", duration.format());
    }

    @Test
    public void namesFollowTheLocaleOrder() {
        List<IBUL10nNameModel> names = IBUL10nName.getNamesForCurrentLocale(IBUL10nCredentialType.Passport);
        // The passport name fields for en_US are two, with given names before the surname.
        assertEquals(2, names.size());
        assertEquals("Given names", names.get(0).getTitleText());
        assertEquals("Surname", names.get(1).getTitleText());
    }
}
