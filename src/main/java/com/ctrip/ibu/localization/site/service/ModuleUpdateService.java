/*
 * Keeps a per-locale version string in the ModuleUpdate table of the shark session, matching rows
 * by the locale name that LocaleUtil.wrapLocaleToSharkLang produces. The lookup and the save pass
 * the caller's locale through that same conversion, so they agree on the stored name.
 */
package com.ctrip.ibu.localization.site.service;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.dao.shark.ModuleUpdateDao;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.dao.SessionManager;
import com.ctrip.ibu.localization.site.model.ModuleUpdate;

import java.util.HashMap;
import java.util.List;

public class ModuleUpdateService {

    public List<ModuleUpdate> getAllModuleUpdates() {
        return SessionManager.getSharkSession(Shark.getContext()).getModuleUpdateDao().queryBuilder().list();
    }

    /**
     * Returns the version from the first row whose locale name matches, or null when none exists.
     */
    public String getLocaleVersion2(String locale) {
        List<ModuleUpdate> temp = SessionManager.getSharkSession(Shark.getContext())
                .getModuleUpdateDao()
                .queryBuilder()
                .where(ModuleUpdateDao.Properties.LocaleName.eq(LocaleUtil.wrapLocaleToSharkLang(locale)))
                .build()
                .list();

        if (temp != null && !temp.isEmpty()) {
            return temp.get(0).getLocaleVersion();
        }

        return null;
    }

    /**
     * insertOrReplaceInTx writes the row in its own transaction and replaces any row with the same
     * primary key. The result is true only when no exception was thrown, and each failure is
     * logged with the unconverted locale.
     */
    public boolean saveLocaleVersion(String locale, String localeVersion) {
        boolean result = false;

        try {
            ModuleUpdate update = new ModuleUpdate();
            update.setLocaleName(LocaleUtil.wrapLocaleToSharkLang(locale));
            update.setLocaleVersion(localeVersion);
            SessionManager.getSharkSession(Shark.getContext()).getModuleUpdateDao().insertOrReplaceInTx(update);

            result = true;
        } catch (Exception e) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("locale", locale);
            Shark.getConfiguration()
                        .getLogIntercepter()
                        .logError("ibu.l10n.site.locale.version.update.fail", e, map);
        }
        return  result;
    }
}
