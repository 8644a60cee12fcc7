/*
 * Holds one process-wide table that maps a combination of date/time fields to an Android string
 * resource id. The table is filled once, when getInstance first creates the manager, and no code
 * here changes it afterwards. A caller builds a DateTimeKeyModel with the same Builder, setting
 * the fields it wants shown, and passes it to findKeyIndex. That method scans the table for an
 * entry with an identical flag bitmask and returns that entry's resId, or -1 if there is none.
 */
package com.ctrip.ibu.localization.l10n.datetime;

import com.ctrip.ibu.localization.android.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimeKeyManager {
    /**
     * volatile makes the fully constructed manager, including its filled models list, visible to
     * threads that read instance outside the lock in getInstance.
     */
    private static volatile DateTimeKeyManager instance = null;
    /**
     * Private monitor used only to serialise the first creation of the singleton.
     */
    private static final Object lock = new Object();

    /**
     * Filled by initModels during construction; findKeyIndex reads it in insertion order, so if
     * two entries ever had the same flags, the earlier one's resId would be returned.
     */
    private List<DateTimeKeyModel> models = new ArrayList<>();

    /**
     * Private, so getInstance is the only way to obtain a manager; the table is complete before
     * the constructor returns.
     */
    private DateTimeKeyManager() {
        initModels();
    }

    public static DateTimeKeyManager getInstance() {
        // This first check takes no lock, so calls made after creation return at once.
        if (instance == null) {
            synchronized (lock) {
                // Second check inside the lock: a thread that waited on lock while another thread
                // created the manager sees the instance here and does not build a second table.
                if (instance == null) {
                    instance = new DateTimeKeyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each entry sets a resId plus the flags of the fields its format shows. The order of the
     * with... calls does not matter, since each call just ORs in a bit. For example, the short
     * year-month-day entry gets 1|2|4 = 7, and its full variant adds monthFullFlag for 135.
     */
    private void initModels() {
        // Day only gives flags 4; the full variant on the next line adds dayFullFlag for 4|512 =
        // 516.
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_d_short).withDay().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_d_full).withDay().withDayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_md_short).withMonth().withDay().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_md_full).withMonth().withMonthFull().withDay().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mde_short_m_short_e).withMonth().withDay().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mde_short_m_full_e).withMonth().withDay().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mde_full_m_short_e).withMonth().withMonthFull().withDay().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mde_full_m_full_e).withMonth().withMonthFull().withDay().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhm_short).withMonth().withDay().withHour().withMinute().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhm_full).withMonth().withMonthFull().withDay().withHour().withMinute().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhms_short).withMonth().withDay().withHour().withMinute().withSecond().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhms_full).withMonth().withMonthFull().withDay().withHour().withMinute().withSecond().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ym_short).withYear().withMonth().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ym_full).withYear().withMonth().withMonthFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymd_short).withYear().withMonth().withDay().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymd_full).withYear().withMonth().withMonthFull().withDay().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhm_short).withYear().withMonth().withDay().withHour().withMinute().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhm_full).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhms_short).withYear().withMonth().withDay().withHour().withMinute().withSecond().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhms_full).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().withSecond().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymde_short_m_short_e).withYear().withMonth().withDay().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymde_short_m_full_e).withYear().withMonth().withDay().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymde_full_m_short_e).withYear().withMonth().withMonthFull().withDay().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymde_full_m_full_e).withYear().withMonth().withMonthFull().withDay().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhme_short_m_short_e).withYear().withMonth().withDay().withHour().withMinute().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhme_short_m_full_e).withYear().withMonth().withDay().withHour().withMinute().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhme_full_m_short_e).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhme_full_m_full_e).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhmse_short_m_short_e).withYear().withMonth().withDay().withHour().withMinute().withSecond().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhmse_short_m_full_e).withYear().withMonth().withDay().withHour().withMinute().withSecond().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhmse_full_m_short_e).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().withSecond().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ymdhmse_full_m_full_e).withYear().withMonth().withMonthFull().withDay().withHour().withMinute().withSecond().withWeekday().withWeekdayFull().build());
        // These entries carry no year, month or day: weekday with hour and minute gives 64|8|16 =
        // 88, and the full weekday adds 256 for 344.
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ehm_short).withHour().withMinute().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ehm_full).withHour().withMinute().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ehms_short).withHour().withMinute().withSecond().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_ehms_full).withHour().withMinute().withSecond().withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_e_full).withWeekday().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_e_short).withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_m_full).withMonth().withMonthFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_m_short).withMonth().build());
        // Year alone has flags 1, so only a query asking for the year and nothing else matches
        // here.
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_y).withYear().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_hm).withHour().withMinute().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_hms).withHour().withMinute().withSecond().build());
        // The builder calls run in a different order here, but the mask equals the month-first
        // order: 2|4|8|16|64|128|256 = 478.
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhme_full_m_full_e).withMonth().withDay().withHour().withMinute().withWeekday().withMonthFull().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_mdhme_short_m_short_e).withMonth().withDay().withHour().withMinute().withWeekday().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_de_full).withDay().withWeekdayFull().build());
        models.add(new DateTimeKeyModel.Builder().withResId(R.string.key_datetime_de_short).withDay().withWeekday().build());
    }

    // Returns the string resource id of the first model with the same flags, or -1 if none matches.
    public int findKeyIndex(DateTimeKeyModel model) {
        // Linear scan with exact flag equality. A query for year, month and day (7) returns the
        // short year-month-day resId. A query for year and day only (1|4 = 5) matches nothing,
        // because no entry carries exactly those bits, and there is no fallback to a nearby
        // format.
        for (DateTimeKeyModel m : models) {
            if (m.matches(model))
                return m.resId;
        }

        // -1 means no entry has exactly the requested flags; it is also returned for a null model,
        // because matches returns false for null.
        return -1;
    }

}
