/*
 * Contract for reading, listing and changing the current currency and for registering change
 * listeners; IBUCurrencyManager implements it.
 */
package com.ctrip.ibu.localization.site;

import com.ctrip.ibu.localization.site.model.IBUCurrency;

import java.util.List;

public interface ICurrencyService {
    /**
     * 执行查找指定币种的位置
     *
     * @return index, -1 表示不存在
     */
    int getCurrencyIndex(IBUCurrency currency);

    /**
     * 执行获取当前币种
     *
     * @return currency
     */
    IBUCurrency getCurrentCurrency();

    /**
     * 执行获取币种列表
     *
     * @return 当前币种列表
     */
    List<IBUCurrency> getCurrencyList();

    /**
     * 执行设置当前币种
     */
    void setCurrentCurrency(IBUCurrency currency, IBUCurrency oldCurrency);

    /**
     * 执行删除币种更改事件监听者
     */
    void removeCurrencyChangeListener(CurrencyChangeListener listener);

    /**
     * 执行添加币种更改事件监听者
     */
    void addCurrencyChangeListener(CurrencyChangeListener listener);

    /**
     * Receives the new currency and the old one as passed to setCurrentCurrency, or the removed
     * currency when the manager resets it.
     */
    interface CurrencyChangeListener {
        void onCurrencyChange(IBUCurrency current, IBUCurrency old);
    }
}
