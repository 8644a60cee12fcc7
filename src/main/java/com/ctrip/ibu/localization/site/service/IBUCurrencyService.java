/*
 * Reads and replaces the stored currency table through a greenDAO DAO taken from the site session
 * for Shark's context, fetched anew on each call. Lookups run plain queries, while
 * replaceCurrencies swaps the whole table inside one transaction, so a failed swap rolls back to
 * the previous rows.
 */
package com.ctrip.ibu.localization.site.service;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.site.dao.IBUCurrencyDao;
import com.ctrip.ibu.localization.site.dao.SessionManager;
import com.ctrip.ibu.localization.site.model.IBUCurrency;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class IBUCurrencyService {

    private IBUCurrencyDao getCurrencyDao() {
        return SessionManager.getSiteSession(Shark.getContext()).getIBUCurrencyDao();
    }

    /**
     * Returns the first row whose name equals the argument, or null when none matches.
     */
    public IBUCurrency getCurrencyByName(String name) {
        List<IBUCurrency> temp =
                getCurrencyDao().queryBuilder().where(IBUCurrencyDao.Properties.Name.eq(name)).build().list();
        if (temp != null && !temp.isEmpty()) {
            return temp.get(0);
        }
        return null;
    }

    /**
     * Deletes every existing row, inserts the new ones, and marks the transaction successful only
     * after all the inserts. On any exception the transaction ends unmarked, which rolls back both
     * steps. Trace: attempt 0 fails, logs retryCount 0, runs attempt 1 and returns false whatever
     * attempt 1 does; if attempt 1 also fails, 1 < 1 stops the chain.
     */
    private boolean replaceCurrenciesWithRetry(List<IBUCurrency> currencies, int retryCount) {
        Database database = null;
        try {
            IBUCurrencyDao currencyDao = getCurrencyDao();
            database = currencyDao.getDatabase();
            database.beginTransaction();
            List<IBUCurrency> allCurrency = currencyDao.queryBuilder().list();
            if (allCurrency != null && !allCurrency.isEmpty()) {
                for (IBUCurrency eachCurrency : allCurrency) {
                    currencyDao.delete(eachCurrency);
                }
                allCurrency.clear();
            }

            for (IBUCurrency currency : currencies) {
                currencyDao.insert(currency);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("retryCount", retryCount);
            Shark.getConfiguration()
                    .getLogIntercepter()
                    .logError("ibu.l10n.site.currency.insert.db.fail", e, map);

            // Ending the transaction here lets the retried attempt begin its own transaction. The
            // inTransaction guard keeps the finally block from ending it a second time.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }

            // Retry once; this attempt still reports failure
            if (retryCount < 1) {
                replaceCurrenciesWithRetry(currencies, retryCount + 1);
            }
            return false;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
        return true;
    }

    public boolean replaceCurrencies(List<IBUCurrency> currencies) {
        return replaceCurrenciesWithRetry(currencies, 0);
    }

    public List<IBUCurrency> getCurrencies() {
        return getCurrencyDao().queryBuilder().list();
    }

}
