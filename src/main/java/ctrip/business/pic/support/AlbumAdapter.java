/*
 * Feeds a list widget one row per album in the supplied list, showing its name, photo count, how
 * many photos are selected and a cover image. Rows reuse their views through a ViewHolder stored
 * as the view tag. The cover comes from the album's first image and is loaded asynchronously
 * through ImageLoaderHelper, by content uri when present or else by file path. An album with no
 * images gets a thumbnail from GalleryHelper by album id instead.
 */
package ctrip.business.pic.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.map.R;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.common.util.DestFileUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.util.LinkedList;

public class AlbumAdapter extends BaseAdapter {
    /**
     * Stays null if the constructor receives null, so a non-null list is required before the
     * adapter is asked for counts or items.
     */
    private LinkedList<AlbumInfo> albums;

    private Context mContext;

    /**
     * Shared options with memory caching but no disk caching; RGB_565 uses 2 bytes per pixel
     * against 4 for ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_pic_loading_s)
            .showImageForEmptyUri(R.drawable.common_pic_loading_s)
            .showImageOnFail(R.drawable.common_pic_loading_s)
            .setFadeDuration(0)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();


    /**
     * Returns false when the path does not exist or when building the File throws. A null path,
     * for example, makes new File throw NullPointerException, which is caught here.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public AlbumAdapter(Context pContext, LinkedList<AlbumInfo> albumInfos) {
        mContext = pContext;
        if (albumInfos != null) {
            albums = albumInfos;
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when albums are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only once, for a freshly inflated row; a recycled convertView
        // already carries its ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.bookingcar.zuchebao.R.layout.common_gs_itinerary_album_item, null);
            holder = new ViewHolder();
            holder.mAlbumCover = (ImageView) convertView.findViewById(com.ctrip.implus.kit.R.id.album_cover);
            holder.mName = (TextView) convertView.findViewById(com.ctrip.implus.kit.R.id.album_name);
            holder.mCount = (TextView) convertView.findViewById(android.bookingcar.zuchebao.R.id.album_count);
            holder.mHint = (TextView) convertView.findViewById(android.bookingcar.zuchebao.R.id.itinerary_album_select_hint);
            convertView.setTag(holder);
        } else {
            holder = (AlbumAdapter.ViewHolder) convertView.getTag();
        }

        final AlbumInfo ai = albums.get(position);
        // Concatenating with an empty string yields a String, so setText never treats the count as
        // a resource id.
        holder.mCount.setText("" + ai.mCount);
        // An album without a display name is labelled as the all-photos entry.
        String strName = TextUtils.isEmpty(ai.displayName) ? "所有相片" : ai.displayName;
        holder.mName.setText(strName);
        // The selection hint is hidden at zero; otherwise it shows the count, e.g. 已选3张 for three
        // selected photos.
        if (ai.selectNumber == 0) {
            holder.mHint.setVisibility(View.GONE);
        } else {
            holder.mHint.setVisibility(View.VISIBLE);
            holder.mHint.setText("已选" + ai.selectNumber + "张");
        }
        if (ai.images.size() > 0) {
            ImageInfo imageInfo = ai.images.get(0);
            String path = imageInfo.allPath;
            String uri = imageInfo.uri;
            if (!StringUtil.emptyOrNull(imageInfo.thumbPath) || !fileIsExists(imageInfo.thumbPath)) {
                path = imageInfo.allPath;
            }

            final ImageView ivImg = holder.mAlbumCover;
            ivImg.setScaleType(ImageView.ScaleType.FIT_XY);
            ivImg.setTag(imageInfo.path);

            // Row options are built per call with both memory and disk caching. Decoding is
            // resized to a square one third of the screen width, e.g. 360x360 on a screen 1080
            // pixels wide.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.common_pic_loading_s)
                    .showImageForEmptyUri(R.drawable.common_pic_loading_s)
                    .showImageOnFail(R.drawable.common_pic_loading_s)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFadeDuration(0).setImageResizeOptions(new ImageResizeOptions(
                            DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3));

            // The helper returns a new listener on every call, so setting the completion scale
            // type here affects only this row's load.
            CtripImageLoadingListener listener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
            listener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
            // A non-empty content uri wins; otherwise DestFileUtil.getImgUrl turns the file path
            // into a loadable url.
            if (!TextUtils.isEmpty(uri))
                ImageLoaderHelper.displayImage(uri, ivImg, builder.build(), listener);
            else
                ImageLoaderHelper.displayImage(DestFileUtil.getImgUrl(path), ivImg, builder.build(), listener);

        } else {
            // Albums with no ImageInfo entries fall back to a thumbnail that GalleryHelper fetches
            // by album id.
            holder.mAlbumCover.setImageBitmap(GalleryHelper.getThumbImage(mContext, ai.id));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mAlbumCover;
        TextView mName;
        TextView mCount;
        TextView mHint;
    }
}
