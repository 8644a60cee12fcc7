/*
 * Loads one page of gallery images for an album picker and hands them to a callback on the UI
 * thread. `load` picks the allowed MIME types from the SDK level and the GIF setting, then
 * rebuilds the shared static selection strings. It fills the thumbnail map from the media store's
 * mini thumbnails and then calls `buildAlbumList`. That method counts all matching rows, queries
 * one page, and passes the cursor to `addItem`, which turns each row into an `ImageInfo`, posts
 * the list with the total count and empties the thumbnail map. A bucket id of "0" means all
 * photos, with no album filter.
 */
package ctrip.business.pic.album.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumExecutor;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageTask extends MediaBaseTask {
    private static final String TAG = "ImageTask";
    //desc
    private static final String DESC = " desc";
    //图片格式：image/jpeg
    private static final String IMAGE_JPEG = "image/jpeg";
    //图片格式：image/png
    private static final String IMAGE_PNG = "image/png";

    /**
     * Only part of the filter when `conf.isShowGif()` is true in `load`.
     */
    private static final String IMAGE_GIF = "image/gif";

    //图片格式：image/jpg
    private static final String IMAGE_JPG = "image/jpg";

    //图片格式：image/*
    private static final String IMAGE_STAR = "image/*";

    /**
     * Added to the filter only on SDK 29 and above.
     */
    private static final String IMAGE_HEIC = "image/heic";

    //图片过滤条件
    private static String selection_image_mime_type_sql = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";

    //过滤条件的连接词
    private static final String IMAGE_TYPE_SQL = "mime_type=? or";
    //过滤条件的连接词
    private static final String CONJUNCTION_SQL = "=? or";

    /**
     * The bucket placeholder comes first and the MIME group follows in parentheses, so the
     * matching args must be the bucket id followed by the MIME types, which is the order
     * `joinArray` builds; `load` rebuilds this string.
     */
    private static String SELECTION_ID = "bucket_id=?" + " and " + "(" + selection_image_mime_type_sql + " )";

    /**
     * Static, so it is shared by every instance; `load` replaces it before each page query, and
     * `getFirstImageBucketId` uses whatever list was set last.
     */
    private static String[] selection_args_image_mime_type_array = {IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_GIF};

    //每次查询的个数
    int PAGE_LIMIT = 50;

    //根据图片的id 来关联缩略图
    private Map<String, String> mThumbnailMap = new HashMap<String, String>();

    /**
     * 构建新集合
     *
     * @param conf
     * @param mContext
     * @param bucketId 相册的ID
     * @param callback 回调
     * @return
     */
    private ArrayList<ImageInfo> buildAlbumList(AlbumConfig conf, Context mContext, String bucketId, int page, @NonNull IImageTaskCallback callback) {

        // Returns the same list object that `addItem` posts to the callback, so the caller can use
        // either one.
        LogUtil.e(TAG, "buildAlbumList bucketId== " + bucketId);
        //新的结果集
        ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
        //SDK 版本16 查询的集合是 ：主键，uri，大小，图片格式，尺寸，添加时间，修改时间，拍摄时间，相册id
        final String sortOrder = getSortTypeSQL(conf);
        // The column set depends on the SDK level; see `getColumns` for which fields exist below
        // 16.
        final String[] columns = getColumns();
        // With no context the callback still fires, with an empty list and a count of 0, so the
        // caller is never left waiting; a trace records the business channel when `conf` is
        // present.
        if (mContext == null) {
            postMedias(result, 0, callback);

            Map<String, Object> ext = new HashMap<>();
            if (conf != null) {
                ext.put("biztype", conf.getBuChannel());
            }
            ext.put("error", "get image list context is null");
            UBTLogUtil.logDevTrace("o_img_task_error", ext);
            return result;
        }
        ContentResolver cr = mContext.getContentResolver();
        Cursor mCursor = null;
        try {
            //全部照片时，不以相册id作为过滤条件
            boolean isDefaultAlbum = "0".equals(bucketId);
            // Counts every matching row regardless of paging, so the caller can tell how many
            // pages remain.
            int totalCount = getTotalCount(cr, bucketId, columns, isDefaultAlbum);
            LogUtil.e(TAG, "buildAlbumList isDefaultAlbum== " + isDefaultAlbum);
            // Example: page 2 gives " LIMIT 100 , 50", which is rows 100 to 149; on Android 11+
            // `queryMedia` turns this into offset and limit arguments.
            mCursor = query(cr, bucketId, columns, isDefaultAlbum, selection_image_mime_type_sql, selection_args_image_mime_type_array, sortOrder + " LIMIT " + (PAGE_LIMIT * page) + " , " + PAGE_LIMIT, SELECTION_ID);

            addItem(conf, bucketId, mThumbnailMap, totalCount, result, mCursor, callback);
        } finally {
            // Runs even if `addItem` throws, so the page cursor is never leaked.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Walks the page cursor and finishes by posting the result and clearing the thumbnail map on
     * every path.
     */
    private void addItem(AlbumConfig conf, String bucketId, Map<String, String> mThumbnailMap, int totalCount, ArrayList<ImageInfo> result, Cursor mCursor, @NonNull IImageTaskCallback step) {
        LogUtil.d(TAG, "addItem:");
        // A null or empty page posts a count of 0 rather than `totalCount`, and the reason is
        // logged.
        if (mCursor == null || !mCursor.moveToFirst()) {
            postMedias(result, 0, step);
            logFilterErro((mCursor == null ? "cursorisnull" : "moveToFirstisfalse") + " bucketId : " + bucketId);
            clear();
            return;
        }
        do {
            LogUtil.d(TAG, "addItem:do");
            //图片的路径
            final String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // A filtered row must move the cursor itself before `continue`, because the loop
            // condition is a constant `true`; otherwise the same row would repeat forever.
            if (step != null && step.needFilter(path)) {
                LogUtil.d(TAG, "path:" + path + " has been filter");
                logFilterErro("needFilter " + path);
                // Checking `isLast` first stops the loop at the final row without calling
                // `moveToNext` past the end.
                if (mCursor.isLast() || !mCursor.moveToNext()) {
                    break;
                }
                continue;
            }
            // The id is read twice: as an int for `ImageInfo.id`, and as a string because the
            // thumbnail map is keyed by the string IMAGE_ID values.
            final int _id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            final String imageId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            String imageMimeType = null;
            String imageAddTime = null;
            String imageModifyTime = null;
            String imageTakeTime = null;
            // If any of these lookups throws, the remaining fields stay null;
            // `timeStrTotimestamp13` later turns null into 0.
            try {
                imageMimeType = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                imageAddTime = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                imageModifyTime = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                imageTakeTime = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            } catch (Exception e) {
            }
            //返回的是图片的父路径
            String parentPath = getSubPath(path);

            final ImageInfo mi = new ImageInfo();
            mi.id = _id;
            mi.path = parentPath;//父路劲
            mi.allPath = path;//全路径
            mi.imageType = imageMimeType;
            LogUtil.e(TAG, "addItem imageId== " + imageId);
            LogUtil.e(TAG, "addItem _id== " + _id);
            LogUtil.e(TAG, "addItem map== " + mThumbnailMap.size());
            LogUtil.e(TAG, "addItem map.get(imageId)== " + mThumbnailMap.get(imageId));
            LogUtil.e(TAG, "addItem map.get(_id)== " + mThumbnailMap.get(_id ));
            // Null when the image has no mini thumbnail.
            mi.thumbPath = mThumbnailMap.get(imageId);
            //缩略图的路径
            LogUtil.e(TAG, "addItem imageInfo.thumbPath== " + mi.thumbPath);
            // Media store values in seconds are scaled to milliseconds; for example, "12345"
            // becomes 12345000.
            mi.createTime = timeStrTotimestamp13(imageAddTime);
            mi.modifiedTime = timeStrTotimestamp13(imageModifyTime);
            mi.dateTakenTime = timeStrTotimestamp13(imageTakeTime);

            if (conf != null) {
                // Gives the config a chance to act on each item before it is added.
                conf.transCheckedImageInfo(mi);
            }
            // Duplicates, as judged by `ImageInfo.equals`, are skipped and logged.
            if (!result.contains(mi)) {
                LogUtil.d(TAG, "addItem:result.contains");
                result.add(mi);
            } else {
                logFilterErro(" uncontains " + path);
            }

            if (IMAGE_STAR.equals(imageMimeType)) {
                logSpecialType(path, imageMimeType);
            }

            if (mCursor.isLast() || !mCursor.moveToNext()) {
                break;
            }
        } while (true);

        // Clearing after each page means the next page needs a fresh thumbnail query, which `load`
        // performs.
        postMedias(result, totalCount, step);
        LogUtil.d(TAG, "postMedias:allCount" + totalCount);
        clear();
    }

    /**
     * Empties the map in place, so the instance `queryThumbnails` fills and returns stays the
     * same.
     */
    private void clear() {
        if (mThumbnailMap != null) {
            mThumbnailMap.clear();
        }
    }


    /**
     * Used only for its row count: it has no LIMIT and a fixed date-modified sort, and it uses the
     * same bucket and MIME rules as the page query.
     */
    private int getTotalCount(ContentResolver cr, String
            bucketId, String[] columns, boolean isDefaultAlbum) {
        Cursor mCursor = null;
        try {
            if (isDefaultAlbum) {
                mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection_image_mime_type_sql, selection_args_image_mime_type_array, MediaStore.Images.Media.DATE_MODIFIED + DESC);
            } else {
                mCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, SELECTION_ID, joinArray(bucketId, selection_args_image_mime_type_array), MediaStore.Images.Media.DATE_MODIFIED + DESC);
            }
            // A null cursor counts as zero rows.
            return mCursor != null ? mCursor.getCount() : 0;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }

        }
    }

    /**
     * Runs the callback on the UI thread through `AlbumExecutor`, so callers can update views
     * directly.
     */
    private void postMedias(final ArrayList<ImageInfo> result, final int allCount, @NonNull final IImageTaskCallback callback) {
        AlbumExecutor.getInstance().runUI(new Runnable() {
            @Override
            public void run() {
                callback.postMedia(result, allCount);
            }
        });
    }

    //返回图片的父路径，即图片所在的目录
    private String getSubPath(String allPath) {
        // Null yields an empty string, which `addItem` stores as the parent path.
        if (allPath == null) {
            return "";
        }
        // A path without "/" is only traced; processing continues below.
        if (!allPath.contains("/")) {
            final Map<String, Object> map = new HashMap<>();
            map.put("path", allPath);
            map.put("separator", File.separator);
            UBTLogUtil.logDevTrace("pic_album_image_path_contains", map);
        }
        File targetFile = null;
        String subPath = null;
        targetFile = new File(allPath);
        // Example: an existing "/a/b/c.jpg" gives "/a/b"; a missing file leaves `subPath` null and
        // falls through to return the full path.
        if (targetFile.exists()) {
            subPath = targetFile.getParent();
        }

        // 正常不走这个分支
        if (TextUtils.isEmpty(subPath)) {
            final Map<String, Object> map = new HashMap<>();
            map.put("path", allPath);
            map.put("subPath", allPath);
            map.put("separator", File.separator);
            UBTLogUtil.logDevTrace("pic_album_image_subpath_empty", map);
            return allPath;
        }
        return subPath;
    }

    /**
     * The parameters shadow the static fields of the same names, so the caller decides which
     * selection and args are used.
     */
    private Cursor query(ContentResolver cr, String
            bucketId, String[] columns, boolean isDefaultAlbum, String selection, String[] selection_args_image_mime_type_array, String
                                 sortOrder, String SELECTION_ID) {
        if (isDefaultAlbum) {
            return queryMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selection_args_image_mime_type_array, sortOrder);
        } else {
            return queryMedia(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, SELECTION_ID, joinArray(bucketId, selection_args_image_mime_type_array), sortOrder);
        }
    }


    /**
     * Fills `mThumbnailMap` with image id to mini-thumbnail path and returns that same map; an
     * exception is printed and leaves the entries added so far.
     */
    private Map<String, String> queryThumbnails(Context mContext) {
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        try {
            cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(mContext.getContentResolver(), MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.MINI_KIND, projection);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    LogUtil.e(TAG, "queryThumbnails imageId== " + imageId);
                    LogUtil.e(TAG, "queryThumbnails imagePath== " + imagePath);
                    mThumbnailMap.put(imageId, imagePath);
                    LogUtil.e(TAG, "queryThumbnails mThumbnailMap== " + mThumbnailMap.size());
                    if (cursor.isLast() || !cursor.moveToNext()) {
                        break;
                    }


                } while (true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return mThumbnailMap;
    }

    /**
     * 数组拼接
     *
     * @param str   第一个元素
     * @param array 第二个数组
     * @return
     */
    private String[] joinArray(String str, String[] array) {
        // Example: ("7", {"image/jpeg", "image/png"}) gives {"7", "image/jpeg", "image/png"},
        // which matches the bucket placeholder coming first in `SELECTION_ID`.
        String[] resultsString = {str};
        //开始扩展数组
        String[] tempArray = new String[resultsString.length + array.length];
        //将需要拼接的数组添加到新集合中
        System.arraycopy(resultsString, 0, tempArray, 0, resultsString.length);
        //将被拼接的数组添加到新集合中
        System.arraycopy(array, 0, tempArray, resultsString.length, array.length);//原array扩展后
        return tempArray;
    }

    @NonNull
    private String[] getColumns() {
        // Below SDK 16 only the id, path, size and MIME columns are requested, so the date and
        // bucket id reads elsewhere have no column to read.
        return Build.VERSION.SDK_INT >= 16 ?
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.Media.BUCKET_ID} :
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
    }

    /**
     * 获取第一张照片所在的文件夹id
     *
     * @param conf
     * @param mContext
     * @return
     */
    public String getFirstImageBucketId(AlbumConfig conf, Context mContext) {
        // Queries all albums, using the configured sort and LIMIT 1, and returns the bucket id of
        // the first image, or null when nothing matches; with the limit, the loop body runs at
        // most once.
        final String sortOrder = getSortTypeSQL(conf);
        final String[] columns = getColumns();
        ContentResolver cr = mContext.getContentResolver();
        Cursor mCursor = null;
        String bucketId = null;
        try {
            // The "0" is ignored because `isDefaultAlbum` is passed as true.
            mCursor = query(cr, String.valueOf("0"), columns, true, selection_image_mime_type_sql, selection_args_image_mime_type_array, sortOrder + " LIMIT " + 1 + " ", SELECTION_ID);

            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    bucketId = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    if (mCursor.isLast() || !mCursor.moveToNext()) {
                        break;
                    }

                } while (true);
            }

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return bucketId;
    }

    /**
     * 查找参数为指定的数量的过滤条件
     *
     * @param num
     * @return
     */
    private String getMimeTypeSql(int num) {
        // Example: num 4 gives " mime_type=? or mime_type=? or mime_type=? or mime_type=?", one
        // placeholder per MIME arg; num 0 or 1 gives a single placeholder.
        String sql = " ";
        for (int i = 0; i < num - 1; i++) {
            sql += IMAGE_TYPE_SQL + " ";
        }
        sql += "mime_type=?";
        return sql;
    }

    /**
     * 对图片等多媒体资源进行扫描
     *
     * @param bucketId 相册的ID
     * @param callback 回调函数
     */
    public void load(AlbumConfig conf, @NonNull Context mContext, int page, int bucketId, @NonNull IImageTaskCallback callback) {

        if (Build.VERSION.SDK_INT >= 29) {
            if (conf != null && conf.isShowGif()) {
                selection_args_image_mime_type_array = new String[]{IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_STAR, IMAGE_GIF, IMAGE_HEIC};
            } else {
                selection_args_image_mime_type_array = new String[]{IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_STAR, IMAGE_HEIC};
            }
        } else {
            if (conf != null && conf.isShowGif()) {
                selection_args_image_mime_type_array = new String[]{IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_STAR, IMAGE_GIF};
            } else {
                selection_args_image_mime_type_array = new String[]{IMAGE_JPEG, IMAGE_PNG, IMAGE_JPG, IMAGE_STAR};
            }
        }

        // Rebuilds both SQL strings so the placeholder count matches the new args length; this
        // must happen before any query, because the strings are static and shared.
        selection_image_mime_type_sql = getMimeTypeSql(selection_args_image_mime_type_array.length);
        SELECTION_ID = "bucket_id=?" + " and " + "(" + selection_image_mime_type_sql + " )";
        String imageBucketId = String.valueOf(bucketId);

        //获取缩略图集合
        mThumbnailMap = queryThumbnails(mContext);
        // The returned list is not used here, because results reach the caller through the
        // callback.
        buildAlbumList(conf, mContext, imageBucketId, page, callback);

    }

    /**
     * Traces a row whose stored MIME type is the wildcard.
     */
    private void logSpecialType(String path, String imageMimeType) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("filePath", path);
        ext.put("fileType", imageMimeType);
        UBTLogUtil.logDevTrace("o_mediatask_special_types", ext);
    }

    /**
     * Sends every skip or empty-page reason under a single trace key.
     */
    private void logFilterErro(String mediatask_filter_error) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("task_msg", mediatask_filter_error);
        UBTLogUtil.logDevTrace("o_mediatask_filter_erro", ext);
    }
}
