package com.ctrip.ibu.localization.site;

import com.ctrip.ibu.localization.site.exception.LocaleLoadException;
import com.ctrip.ibu.localization.site.model.IBULocale;

import java.util.List;

/**
 * Current locale selection, available locales and change notifications.
 */
public interface ILocaleService {
    /**
     * 执行删除本地化事件监听者
     *
     * @param listener 监听者
     */
    void removeLocaleChangeListener(LocaleChangeListener listener);

    /**
     * 执行添加本地化事件监听者
     *
     * @param listener 监听者
     */
    void addLocaleChangeListener(LocaleChangeListener listener);

    /**
     * 执行获取系统本地化
     *
     * @return 本地化
     */
    IBULocale getSystemLocale();

    /**
     * 执行设置当前本地化
     *
     * @param locale 本地化
     */
    void setCurrentLocale(IBULocale locale);

    /**
     * 执行获取本地化列表
     *
     * @return 本地化列表
     * @throws LocaleLoadException 本地化列表加载失败
     */
    List<IBULocale> getLocaleList() throws LocaleLoadException;

    /**
     * 执行查找指定本地化
     *
     * @param localeString 本地化标识
     * @return 返回指定的本地化，否则返回 null
     */
    IBULocale findLocale(String localeString);

    /**
     * 执行删除所有本地化监听者
     */
    void removeAllLocaleChangeListeners();

    /**
     * 执行获取当前本地化
     *
     * @return locale
     */
    IBULocale getCurrentLocale();

    /**
     * 本地化事项监听
     */
    interface LocaleChangeListener {
        void onLocaleChange(IBULocale current);
    }
}
