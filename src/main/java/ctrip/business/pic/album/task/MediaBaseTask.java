/*
 * Holds the query and time helpers shared by the image tasks. `queryMedia` accepts a sort order
 * with an optional SQL LIMIT suffix; from Android 11 (R) it moves that limit into query arguments.
 * `getSortTypeSQL` picks a descending date column from the "AlbumOrder" remote config, and
 * `timeStrTotimestamp13` normalizes media store times to milliseconds.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.pic.album.core.AlbumConfig;

public class MediaBaseTask {
    private static final String ORDER_DESC = " desc";
    private static final String LIMIT = " LIMIT ";

    /**
     * Queries the media store. Pages are asked for with " LIMIT offset , count" (or " LIMIT count")
     * after the sort order; from Android 11 the media store refuses a limit there, so it is handed
     * over as query arguments instead.
     */
    protected static Cursor queryMedia(ContentResolver cr, Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // Example: "date_modified desc LIMIT 100 , 50" splits after " LIMIT " into ["100 ", "
        // 50"], giving limit 50 and offset 100; " LIMIT 1 " gives limit 1 and no offset.
        int limitAt = sortOrder == null ? -1 : sortOrder.indexOf(LIMIT);
        // Before Android 11, or with no LIMIT, the sort string goes to the plain query unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || limitAt < 0) {
            return cr.query(uri, columns, selection, selectionArgs, sortOrder);
        }
        String[] limit = sortOrder.substring(limitAt + LIMIT.length()).split(",");
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder.substring(0, limitAt));
        args.putInt(ContentResolver.QUERY_ARG_LIMIT, Integer.parseInt(limit[limit.length - 1].trim()));
        if (limit.length > 1) {
            args.putInt(ContentResolver.QUERY_ARG_OFFSET, Integer.parseInt(limit[0].trim()));
        }
        return cr.query(uri, columns, args, null);
    }

    /**
     * Reads `sortType` from the config JSON: 1 sorts by date added, 2 by date taken, and anything
     * else, including a missing config or a parse failure, by date modified; the `config` argument
     * is not read.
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
     * Fewer than 13 digits is treated as seconds and multiplied by 1000; null or non-numeric input
     * returns 0.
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
