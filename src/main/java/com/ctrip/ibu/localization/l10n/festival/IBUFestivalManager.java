/*
 * Fetches festival dates and descriptions for the current locale from the Shark translation
 * service, caches them per locale in a process-wide singleton, and hands callers the festivals
 * within a date range. The public getters first settle the range (as given, whole months or whole
 * years). They then either filter festivalsByLocale right away or go through requestForLocales to
 * requestFestivals, whose network callback fills the cache and answers with filterFestivals.
 * Results arrive through OnGetFestivalCallback, either before the getter returns or later from the
 * network callback. groupByMonth is a separate helper that splits a list into runs by month.
 */
package com.ctrip.ibu.localization.l10n.festival;

import android.net.Uri;

import androidx.collection.ArrayMap;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.l10n.festival.bean.FestivalInfo;
import com.ctrip.ibu.localization.l10n.festival.bean.MonthFestivalsInfo;
import com.ctrip.ibu.localization.network.NetworkCallBack;
import com.ctrip.ibu.localization.network.SharkHeadHelper;
import com.ctrip.ibu.localization.network.SharkUrls;
import com.ctrip.ibu.localization.shark.component.entity.Translation;
import com.ctrip.ibu.localization.shark.component.entity.TranslationContent;
import com.ctrip.ibu.localization.shark.component.entity.TranslationContentResponse;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.util.LocalizationJsonUtil;
import com.ctrip.ibu.localization.util.SharkDateTimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class IBUFestivalManager {

    public static final String HOLIDAY_INFO_KEY = "ibuholidayinfo";
    private static final String FESTIVAL_APP_ID = "6001";
    private volatile static IBUFestivalManager instance;
    private static final Object LOCK = new Object();
    /**
     * Maps a locale string to the festivals parsed for it. It stays null until the first
     * successful response, and an entry is replaced on each later non-empty successful response.
     */
    private ArrayMap<String, List<FestivalInfo>> festivalsByLocale;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_MONTH = 1;
    private static final int MODE_YEAR = 2;

    /**
     * onFestivalsLoaded receives a list that may be empty; onError fires only on a failed network
     * result.
     */
    public interface OnGetFestivalCallback {
        void onFestivalsLoaded(List<FestivalInfo> infos);

        void onError();
    }

    /**
     * Posts one translation query for the festival app id and locale. The caller's begin and end
     * are not sent; they are only used to filter the answer.
     */
    private void requestFestivals(final DateTime beginDate, final DateTime endDate, final String locale, final OnGetFestivalCallback onGetFestivalCallback) {
        try {
            Uri uri = Uri.parse(SharkUrls.getIncrQueryTransUrl());
            JSONObject requestBody = new JSONObject();
            JSONObject headJson = SharkHeadHelper.getJsonHead();

            requestBody.put("head", headJson);
            requestBody.put("appID", FESTIVAL_APP_ID);
            requestBody.put("actionVersion", "1538352000000");
            requestBody.put("locale", locale);

            Map<String, String> header = new HashMap<>();
            header.put("businessKey", SharkUrls.getIncrQueryTransService());
            header.put("serviceCode", SharkUrls.getTransAppId());

            Shark.getConfiguration().getProxy().request(requestBody, uri, new NetworkCallBack() {
                @Override
                public void onResult(boolean isSuccess, @NotNull JSONObject result) {
                    if (isSuccess) {
                        // The map is created on the first successful response, even when that
                        // response yields nothing to store for this locale.
                        if (festivalsByLocale == null) {
                            festivalsByLocale = new ArrayMap<>();
                        }
                        TranslationContentResponse translationContentResponse = LocalizationJsonUtil.fromJsonString(result.toString(), TranslationContentResponse.class);
                        List<FestivalInfo> festivalInfos = null;
                        if (translationContentResponse != null && translationContentResponse.translationList != null) {
                            List<Translation> translationList = translationContentResponse.translationList;
                            festivalInfos = new ArrayList<>();
                            for (Translation translation : translationList) {
                                if (translation == null) {
                                    continue;
                                }
                                // Only translations tagged with the festival app id are used. Each
                                // content key is a date string, and its value is the festival
                                // description.
                                if (FESTIVAL_APP_ID.equals(translation.getAppid())) {
                                    List<TranslationContent> translationContentList = translation.getContentList();
                                    if (translationContentList != null) {
                                        for (TranslationContent content : translationContentList) {
                                            if (content != null) {
                                                FestivalInfo info = new FestivalInfo();
                                                info.date = SharkDateTimeUtil.parseAnyDate(content.getTranslationContentKey());
                                                info.dateString = content.getTranslationContentKey();
                                                info.locale = locale;
                                                info.desc = content.getTranslationContentValue();
                                                // Entries whose key does not parse as a date are
                                                // logged with the locale and raw string, then left
                                                // out. As a result, every cached FestivalInfo has a
                                                // non-null date, which filterFestivals and
                                                // groupByMonth dereference.
                                                if (info.date == null) {
                                                    Map<String, Object> extra = new HashMap<>();
                                                    extra.put("locale", locale);
                                                    extra.put("dateString", info.dateString);
                                                    Shark.getConfiguration().getLogIntercepter().logInfo("ibu.festival.date.invalidate", extra);
                                                } else {
                                                    festivalInfos.add(info);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Only a non-empty result is cached. An empty or unparsable response
                        // answers with an empty list and leaves the cache for this locale as it
                        // was.
                        if (festivalInfos != null && !festivalInfos.isEmpty()) {
                            festivalsByLocale.put(locale, festivalInfos);
                            if (onGetFestivalCallback != null) {
                                // The answer is read back from the cache, so it is the stored list
                                // filtered to the requested begin and end.
                                onGetFestivalCallback.onFestivalsLoaded(
                                        filterFestivals(beginDate, endDate, locale));
                            }
                        } else {
                            if (onGetFestivalCallback != null) {
                                onGetFestivalCallback.onFestivalsLoaded(new ArrayList<FestivalInfo>());
                            }
                        }
                    } else {
                        if (onGetFestivalCallback != null) {
                            onGetFestivalCallback.onError();
                        }
                    }
                }
            }, header);
        } catch (JSONException e) {
            // A failure while building the request body is only printed, and the callback is not
            // called in this case.
            e.printStackTrace();
        }
    }


    /**
     * Requests festivals for the current locale only, in its hyphenated form, and passes the
     * caller's range through unchanged.
     */
    private void requestForLocales(DateTime begin, DateTime end, OnGetFestivalCallback onGetFestivalCallback) {
        try {
            ArrayList<String> locales = new ArrayList<>();
            String locale = IBULocaleManager.getInstance().getCurrentLocale().getLocaleHyphen();

            locales.add(locale);

            DateTime now = SharkDateTimeUtil.currentServerTime();
            DateTime firstDayOfCurrentMonth = now.withDayOfMonth(1);

            JSONObject requestBody = new JSONObject();
            requestBody.put("locales", locales);
            requestBody.put("beginDate", firstDayOfCurrentMonth.toString("yyyy-MM-dd"));
            requestBody.put("endDate", firstDayOfCurrentMonth.plusYears(1).plusMonths(1).minusDays(1).toString("yyyy-MM-dd"));

            // locales holds a single entry, so exactly one request is sent.
            for (String s : locales) {
                requestFestivals(begin, end, s, onGetFestivalCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps entries whose instant in milliseconds lies between begin and end, both inclusive, in
     * cache order. Returns a new empty list when nothing is cached for the locale, so callers
     * never receive null.
     */
    private List<FestivalInfo> filterFestivals(DateTime begin, DateTime end, String locale) {
        List<FestivalInfo> infos = new ArrayList<>();
        if (festivalsByLocale != null && festivalsByLocale.containsKey(locale)) {
            List<FestivalInfo> festivals = festivalsByLocale.get(locale);
            for (FestivalInfo info : festivals) {
                if (info.date.getMillis() >= begin.getMillis()
                        && info.date.getMillis() <= end.getMillis()) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    private IBUFestivalManager() {

    }

    /**
     * Lazy singleton with double-checked locking: the volatile field makes the object built inside
     * the lock visible to threads that skip the lock on the outer check.
     */
    public static IBUFestivalManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new IBUFestivalManager();
                }
            }
        }
        return instance;
    }

    private void adjustRange(DateTime start, DateTime end, int mode) {
        switch (mode) {
            case MODE_MONTH:
                start.withDayOfMonth(1);
                end.withDayOfMonth(1).plusMonths(1).minusDays(1);
                break;

            case MODE_YEAR:
                start.withMonthOfYear(1).withDayOfMonth(1);
                end.withMonthOfYear(12).withDayOfMonth(1).plusMonths(1).minusDays(1);
                break;

            default:
                break;
        }
    }

    /**
     * Expects festivals in date order. Neighbours are compared by month of year only, so each
     * group is a run of adjacent entries: months Jan, Jan, Feb, Jan give three groups of 2, 1 and
     * 1. Each group takes its year and month from its first entry. Null or empty input gives an
     * empty list.
     */
    public List<MonthFestivalsInfo> groupByMonth(List<FestivalInfo> festivals) {
        List<MonthFestivalsInfo> monthFestivalsInfoList = new ArrayList<>();
        if (festivals != null && !festivals.isEmpty()) {
            MonthFestivalsInfo firstInfo = new MonthFestivalsInfo(festivals.get(0).date.getYear(), festivals.get(0).date.getMonthOfYear());
            firstInfo.addFestival(festivals.get(0));
            monthFestivalsInfoList.add(firstInfo);
            if (festivals.size() > 1) {
                MonthFestivalsInfo lastMonthInfo = firstInfo;
                for (int i = 1; i < festivals.size(); i++) {
                    FestivalInfo last = festivals.get(i-1);
                    FestivalInfo current = festivals.get(i);

                    if (current.date.getMonthOfYear() == last.date.getMonthOfYear()) {
                        lastMonthInfo.addFestival(current);
                    } else {
                        MonthFestivalsInfo info = new MonthFestivalsInfo(current.date.getYear(), current.date.getMonthOfYear());
                        info.addFestival(current);
                        monthFestivalsInfoList.add(info);
                        lastMonthInfo = info;
                    }
                }
            }
        }
        return monthFestivalsInfoList;
    }

    /**
     * On a cache hit the cached list is filtered to start and end, like the network path.
     */
    public void getAllFestivals(DateTime start, DateTime end, OnGetFestivalCallback onGetFestivalCallback) {

        // On the cached path the callback runs before this method returns, and it is called
        // without a null check, so it must not be null. Otherwise the answer comes later from the
        // network callback.
        if (festivalsByLocale != null) {
            String locale = IBULocaleManager.getInstance().getCurrentLocale().getLocale();
            if (festivalsByLocale.containsKey(locale)) {
                adjustRange(start, end, MODE_DEFAULT);
                onGetFestivalCallback.onFestivalsLoaded(filterFestivals(start, end, locale));
                return;
            }
        }

        // Nothing is cached for the locale, so this fetches with start and end exactly as given.
        requestForLocales(start, end, onGetFestivalCallback);
    }

    public void getFestivalsInMonth(DateTime start, DateTime end, OnGetFestivalCallback onGetFestivalCallback) {
        // Widens the range to whole months: start moves to day 1 of its month, and end moves to
        // the last day of its month by going to day 1, adding a month and stepping back a day. An
        // end on the 10th of a 30-day month becomes the 30th, and time of day is kept.
        start = start.withDayOfMonth(1);
        end = end.withDayOfMonth(1).plusMonths(1).minusDays(1);

        // The range is widened before the cache check, so cached and fetched answers are filtered
        // to the same months.
        if (festivalsByLocale != null) {
            String locale = IBULocaleManager.getInstance().getCurrentLocale().getLocale();
            if (festivalsByLocale.containsKey(locale)) {
                onGetFestivalCallback.onFestivalsLoaded(filterFestivals(start, end, locale));
                return;
            }
        }

        requestForLocales(start, end, onGetFestivalCallback);
    }

    /**
     * On a cache hit the cached list is filtered to the year range, like the network path.
     */
    public void getFestivalsInYear(DateTime start, DateTime end, OnGetFestivalCallback onGetFestivalCallback) {
        // Widens the range to whole years: start moves to 1 January of its year, and end moves to
        // 31 December of its year via 1 December plus one month minus one day.
        start = start.withMonthOfYear(1).withDayOfMonth(1);
        end = end.withMonthOfYear(12).withDayOfMonth(1).plusMonths(1).minusDays(1);
        // As with months, the widened range is used on both the cached and the network path.
        if (festivalsByLocale != null) {
            String locale = IBULocaleManager.getInstance().getCurrentLocale().getLocale();
            if (festivalsByLocale.containsKey(locale)) {
                onGetFestivalCallback.onFestivalsLoaded(filterFestivals(start, end, locale));
                return;
            }
        }

        requestForLocales(start, end, onGetFestivalCallback);
    }
}
