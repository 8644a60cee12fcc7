/*
 * Binds rows of an album cursor to list items that show a cover thumbnail, a display name, an item
 * count and an optional count of pictures already selected in that album. Each row becomes an
 * Album through Album.valueOf. Its cover's parent directory is looked up in the map passed to
 * setSelectorNums, which must be set before rows bind for the hint to update. Covers load through
 * ImageLoaderHelper with memory and disk caching, RGB_565 decoding and a square resize to a third
 * of the screen width, e.g. 360 pixels on a 1080-pixel-wide screen.
 */
package ctrip.business.pic.album.opt;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;

import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.support.AsyncImageLoaderHelper;
import ctrip.business.pic.support.CtripImageLoadingListener;
import ctrip.business.pic.support.ImageLoaderHelper;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.DeviceUtil;

import java.util.Map;

/**
 * <p>相册列表</p>
 */
public class AlbumsAdapter extends CursorAdapter {
    /**
     * <p>selectedMap</p>
     */
    private Map<String, Integer> selectorNums;

    private Context mContext;

    /**
     * Takes CursorAdapter flags such as FLAG_REGISTER_CONTENT_OBSERVER, while the boolean
     * constructor below uses the auto-requery form.
     */
    public AlbumsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mContext = context;
    }

    public AlbumsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // When valueOf gives null nothing is set, so a recycled row keeps the content of its
        // earlier binding.
        final Album album = Album.valueOf(cursor);
        ImageView cover = (ImageView) view.findViewById(R.id.album_cover);
        TextView name = (TextView) view.findViewById(R.id.album_name);
        TextView count = (TextView) view.findViewById(android.bookingcar.zuchebao.R.id.album_count);
        TextView hint = (TextView) view.findViewById(android.bookingcar.zuchebao.R.id.itinerary_album_select_hint);
        if (album != null) {
            count.setText(album.getCount() + "");
            name.setText(album.getDisplayName() + "");

            String albumKey = album.getCoverPath();
            // The key is the cover's parent directory, e.g. /sdcard/DCIM/Camera/a.jpg gives
            // /sdcard/DCIM/Camera. A path without a slash makes lastIndexOf return -1, and
            // substring then throws.
            albumKey = albumKey.substring(0, albumKey.lastIndexOf("/"));
            // With no map set, the hint's visibility is left as it was.
            if (selectorNums != null) {

                // The hint shows only when the directory maps to a nonzero count and the album id
                // is nonzero. For example, a mapping to 3 displays the selected-count text with 3.
                if (selectorNums.containsKey(albumKey) && selectorNums.get(albumKey).intValue() != 0 && album.getId() != 0) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText("已选" + selectorNums.get(albumKey) + "张");
                } else {
                    hint.setVisibility(View.GONE);
                }

            }

            String path = album.getCoverPath();
            String url = DestFileUtil.getImgUrl(path);
            final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // 设定默认图片的处理
            builder.showImageOnLoading(ctrip.android.map.R.drawable.common_pic_loading_s);
            builder.showImageForEmptyUri(ctrip.android.map.R.drawable.common_pic_loading_s);
            builder.showImageOnFail(ctrip.android.map.R.drawable.common_pic_loading_s);

            builder.cacheInMemory(true).cacheOnDisk(true);
            // 设定PICTURE解码格式
            builder.setBitmapConfig(Bitmap.Config.RGB_565);
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setFadeDuration(0);
            // 使用 缩略图
            builder.setImageResizeOptions(new ImageResizeOptions(
                    DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));
            // The cast throws ClassCastException if the helper returns a listener of another type.
            // The scale type is set again on every bind, just before display.
            CtripImageLoadingListener mLoadingListener = (CtripImageLoadingListener) AsyncImageLoaderHelper
                    .getCtripImageLoadingListener();
            // 设定SCALE TYPE
            mLoadingListener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
            // The URL comes from DestFileUtil.getImgUrl applied to the local cover path, and the
            // cover view is the target.
            ImageLoaderHelper.displayImage(url, cover, builder.build(), mLoadingListener);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false the parent's layout params are applied, but the list itself adds
        // the view.
        return inflater.inflate(android.bookingcar.zuchebao.R.layout.common_gs_itinerary_album_item, parent, false);
    }

    @Override
    public void onContentChanged() {
        // Only delegates, so CursorAdapter requeries the cursor when auto-requery is on.
        super.onContentChanged();
    }

    /**
     * The map is kept by reference, so changes to it take effect the next time rows bind, e.g.
     * after notifyDataSetChanged.
     */
    public void setSelectorNums(Map<String, Integer> selectorNums) {
        this.selectorNums = selectorNums;
    }
}
