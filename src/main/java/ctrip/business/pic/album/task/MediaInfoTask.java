/*
 * Pages through gallery images and collects their id, latitude, longitude and date taken, 50 rows
 * per page. It uses a fixed filter of four MIME types and no album filter. `getMediaInfoList`
 * counts all matching rows, queries one page in the configured sort order, and `getInfo` builds
 * `MediaImageInfo` items that are posted with the total to the callback on the UI thread.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.core.MediaImageInfo;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

public class MediaInfoTask extends MediaBaseTask {
    private static final String TAG = "MediaInfoTask";
    //desc
    private static final String DESC = " desc";
    //图片格式：image/jpeg
    private static final String IMAGE_JPEG = "image/jpeg";
    //图片格式：image/png
    private static final String IMAGE_PNG = "image/png";

    private static final String IMAGE_GIF = "image/gif";

    //图片格式：image/jpg
    private static final String IMAGE_JPG = "image/jpg";

    //图片过滤条件
    private static final String SELECTION_IMAGE_MIME_TYPE = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    //过滤条件的连接词
    private static final String CONJUNCTION_SQL = "=? or";

    /**
     * Four types, matching the four placeholders in `SELECTION_IMAGE_MIME_TYPE`.
     */
    private static final String[] SELECTION_ARGS_IMAGE_MIME_TYPE = {IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_GIF};

    //每次查询的个数
    int PAGE_LIMIT = 50;

    /**
     * 构建新集合
     *
     * @param totalCount
     * @param result
     * @param mCursor
     * @param callback 回调
     */
    private void getInfo(int totalCount, ArrayList<MediaImageInfo> result, Cursor mCursor, @NonNull IMediaTaskCallback callback) {
        // Columns are looked up by literal names that must match the ones `getColumns` requests.
        LogUtil.d(TAG, "getInfo:");
        // A null or empty page posts an empty list with a count of 0.
        if (mCursor == null || !mCursor.moveToFirst()) {
            postMedias(result, 0, callback);
            return;
        }
        do {
            LogUtil.d(TAG, "getInfo:do");
            //图片的id
            final String imageId = mCursor.getString(mCursor.getColumnIndex("_id"));
            String latitude = mCursor.getString(mCursor.getColumnIndex("latitude"));
            String longitude = mCursor.getString(mCursor.getColumnIndex("longitude"));
            String datetaken = mCursor.getString(mCursor.getColumnIndex("datetaken"));

            final MediaImageInfo mi = new MediaImageInfo();
            mi.id = imageId;
            mi.latitude = latitude;
            mi.longitude = longitude;
            mi.datetaken = datetaken;

            LogUtil.e(TAG, "getInfo imageId== " + imageId);
            LogUtil.e(TAG, "getInfo latitude== " + latitude);
            LogUtil.e(TAG, "getInfo longitude== " + longitude);
            LogUtil.e(TAG, "getInfo datetaken== " + datetaken );
            // Duplicates, as judged by `MediaImageInfo.equals`, are dropped without logging.
            if (!result.contains(mi)) {
                LogUtil.d(TAG, "getInfo:result.contains");
                result.add(mi);
            }


            if (mCursor.isLast() || !mCursor.moveToNext()) {
                break;
            }
        } while (true);

        postMedias(result, totalCount, callback);

        LogUtil.d(TAG, "postMedias:totalCount=" + totalCount);
    }


    /**
     * Counts every matching image with no LIMIT; only the count is used.
     */
    private int getTotalCount(ContentResolver cr, String[] columns) {
        Cursor mCursor = null;
        try {
            mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, SELECTION_IMAGE_MIME_TYPE, SELECTION_ARGS_IMAGE_MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED + DESC);
            return mCursor != null ? mCursor.getCount() : 0;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }

        }
    }

    /**
     * Delivers the result on the UI thread through `AlbumExecutor`.
     */
    private void postMedias(final ArrayList<MediaImageInfo> result, final int allCount, @NonNull final IMediaTaskCallback callback) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postMedia(result, allCount);
            }
        });
    }


    private Cursor query(ContentResolver cr, String[] columns, String selection, String[] selection_args_image_mime_type_array, String
            sortOrder) {
        return queryMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selection_args_image_mime_type_array, sortOrder);
    }



    @NonNull
    private String[] getColumns() {
        // The column set is the same on every SDK level, unlike the image task.
        return  new String[]{MediaStore.Images.Media._ID,  MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.DATE_TAKEN
                };
    }

    /**
     * 对图片等多媒体资源进行扫描
     *
     * @param callback 回调函数
     */
    public void getMediaInfoList(Context mContext, int page, @NonNull IMediaTaskCallback callback) {
        //新的集合
        ArrayList<MediaImageInfo> result = new ArrayList<MediaImageInfo>();
        final String[] columns = getColumns();

        // With no context the callback still fires, with an empty list and a count of 0.
        if (mContext == null) {
            postMedias(result, 0, callback);
            return;
        }
        ContentResolver cr = mContext.getContentResolver();
        Cursor mCursor = null;
        try {
            int totalCount = getTotalCount(cr, columns);
            // Passing null is harmless because the sort comes only from remote config.
            String sortOrder = getSortTypeSQL(null);
            // Example: page 1 gives " LIMIT 50 , 50", which is rows 50 to 99.
            mCursor = query(cr,  columns,  SELECTION_IMAGE_MIME_TYPE, SELECTION_ARGS_IMAGE_MIME_TYPE, sortOrder + " LIMIT " + (page * PAGE_LIMIT) + " , " + PAGE_LIMIT);

            getInfo(totalCount, result, mCursor, callback);
        } finally {
            // Closed after `getInfo`, which reads every row before returning, so the posted items
            // do not depend on the cursor.
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }
}
