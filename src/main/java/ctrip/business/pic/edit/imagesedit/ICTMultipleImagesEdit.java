/*
 * Contract the multi-image editing host exposes to its parts: it receives the edit-action signal
 * and supplies the edit config, the base log map and the theme color manager.
 */
package ctrip.business.pic.edit.imagesedit;

import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesThemeColorManager;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;

import java.util.Map;

public interface ICTMultipleImagesEdit {
    public void hasEditAction();
    public CTMultipleImagesEditConfig getImagesEditConfig();
    public Map<String, Object> getBaseLogMap();
    public CTMultipleImagesThemeColorManager getThemeColorManager();
}
