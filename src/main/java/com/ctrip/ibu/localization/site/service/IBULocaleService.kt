/*
 * Stores and reads IBULocale rows through a greenDAO DAO taken from the site session for the app
 * context. replaceLocales swaps the whole table in one transaction and reports success as a
 * boolean. The two queries return the locales sorted by rank, or the first match for a locale
 * string.
 */
package com.ctrip.ibu.localization.site.service

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.site.dao.IBULocaleDao
import com.ctrip.ibu.localization.site.dao.SessionManager
import com.ctrip.ibu.localization.site.model.IBULocale
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.query.QueryBuilder
import java.util.HashMap

class IBULocaleService {

    /**
     * A DAO is fetched from the session on each call rather than kept in a field.
     */
    private fun obtainDao(): IBULocaleDao {
        val siteSession = SessionManager.getSiteSession(Shark.getContext())
        return siteSession.localeDao
    }

    fun replaceLocales(locales: List<IBULocale>): Boolean {
        var db: Database? = null
        try {
            val dao = obtainDao()
            db = dao.database
            // Without a database handle, the delete and the inserts run with no surrounding
            // transaction.
            if (db != null)
                db.beginTransaction()

            // 先删除全部旧数据，再全量写入
            val list = dao.queryBuilder().list()
            if (list != null && !list.isEmpty()) {
                dao.deleteInTx(list)
                list.clear()
            }

            //insert new locales
            for (locale in locales) {
                dao.insert(locale)
            }

            if (db != null)
                db.setTransactionSuccessful()
        } catch (e: Exception) {
            val exts = HashMap<String, Any>()
            exts["retryCount"] = 0
            Shark.getConfiguration().logIntercepter.logError("ibu.l10n.site.locale.insert.db.fail", e, exts)
            return false
        } finally {

            // Checking inTransaction keeps endTransaction from being called when beginTransaction
            // never ran.
            if (db != null && db.inTransaction()) {
                db.endTransaction()
            }
        }

        return true
    }

    fun listLocalesByRank(): MutableList<IBULocale> {
        QueryBuilder.LOG_SQL = true
        return obtainDao().queryBuilder()
                .orderAsc(IBULocaleDao.Properties.Rank)
                .list()
    }

    fun findByLocale(localeStr: String): IBULocale? {
        val ibuLocaleList = obtainDao().queryBuilder()
                .where(IBULocaleDao.Properties.Locale.eq(localeStr)).build().list()

        if (ibuLocaleList == null || ibuLocaleList.isEmpty()) {
            return null
        }

        // When several rows share the locale string, the first one in query order is returned.
        return ibuLocaleList.first()
    }
}
