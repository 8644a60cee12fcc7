package ctrip.business.pic.album.task;

import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.album.core.AlbumConfig;

public class MediaBaseTask {
    private static final String ORDER_DESC = " desc";
    /**
     * The sort comes from the "AlbumOrder" remote config: 1 sorts by date added, 2 by date taken,
     * and anything else or any read failure by date modified, newest first. The config argument is
     * not read.
     */
    protected String getSortTypeSQL(AlbumConfig config) {
        int sortType = 0;
        try {
            CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (configModel != null) {
                JSONObject json = JSON.parseObject(configModel.configContent);
                sortType = json.getIntValue("sortType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sortType == 1) {
            return MediaStore.Images.Media.DATE_ADDED + ORDER_DESC;
        } else if (sortType == 2) {
            return MediaStore.Images.Media.DATE_TAKEN + ORDER_DESC;
        } else {
            return MediaStore.Images.Media.DATE_MODIFIED + ORDER_DESC;
        }
    }
    /**
     * Values shorter than 13 digits are taken as seconds, so "1234567890" becomes 1234567890000.
     * Null or non-numeric input gives 0.
     */
    public static long timeStrTotimestamp13(String str){
        try {
            long time = Long.parseLong(str);
            if(str.length()<13){//秒
                time = time * 1000;
            }
            return time;
        } catch (Exception e) {
            return 0;
        }
    }
}
