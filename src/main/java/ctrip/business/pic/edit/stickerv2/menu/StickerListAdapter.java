/*
 * The adapter keeps its own copy of the sticker list, taken at construction, so later changes to
 * the caller's list don't show. Each cell is a plain ImageView built in code: 72 dp square, with 6
 * dp margins, on a faint white background. Binding loads the icon through CtripImageLoader and
 * sets a click handler tied to that row's sticker.
 */
package ctrip.business.pic.edit.stickerv2.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of the sticker menu, each shown by its icon; a tap hands the sticker to the
 * listener.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {

    /**
     * Receives the tapped sticker itself; the adapter neither marks a selection nor closes the
     * menu.
     */
    public interface OnItemClickListener {
        void OnItemStickerClick(StickerItemModel data);
    }

    /**
     * Holds nothing beyond the ImageView, which binding reaches through itemView.
     */
    static class StickerViewHolder extends RecyclerView.ViewHolder {
        StickerViewHolder(ImageView itemView) {
            super(itemView);
        }
    }

    private final List<StickerItemModel> mItems = new ArrayList<>();
    private final OnItemClickListener mListener;

    public StickerListAdapter(List<StickerItemModel> items, OnItemClickListener listener) {
        // A null list leaves the adapter empty, so getItemCount returns 0 and no cells are drawn.
        if (items != null) {
            mItems.addAll(items);
        }
        mListener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = DeviceUtil.getPixelFromDip(72);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = DeviceUtil.getPixelFromDip(6);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0x33ffffff);
        return new StickerViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        final StickerItemModel item = mItems.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        if (item.getIconUrl() != null) {
            // Transparent drawables for loading and failure let the cell's faint background show
            // until the icon arrives, or in its place when it can't load.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(new ColorDrawable(Color.TRANSPARENT))
                    .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))
                    .setTapToRetryEnabled(false)
                    .build();
            CtripImageLoader.getInstance().displayImage(item.getIconUrl(), imageView, options);
        }
        // The handler is set anew on every bind and captures this row's item, so a recycled view
        // reports the sticker it shows now.
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.OnItemStickerClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
