/*
 * RecyclerView adapter that shows one preview cell per image model in a shared list. Each cell
 * shows either an image editing view or an "add image" button, depending on whether the model's
 * image attribute is blank. The add button forwards taps to the registered
 * ImagesEditPreAdapterListener. Each holder records the position it was last bound to, and
 * onViewAttachedToWindow reports that position to the attach listener, so a caller can learn which
 * cell has come on screen.
 */
package ctrip.business.pic.edit.imagesedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;

import java.util.ArrayList;

public class CTMultipleImagesEditPreAdapter extends RecyclerView.Adapter<CTMultipleImagesEditPreAdapter.CTImageEditViewHolder> {

    /**
     * Holds the three child views looked up once at creation, plus the adapter position from the
     * latest bind.
     */
    class CTImageEditViewHolder extends RecyclerView.ViewHolder {

        CTImageEditView mImageEditView;

        View mAddViewLayout;
        View mAddViewBtn;
        /**
         * Written in onBindViewHolder and read in onViewAttachedToWindow. It stays stale until the
         * holder is bound again.
         */
        int position;

        public CTImageEditViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageEditView = itemView.findViewById(R.id.edit_images_edit_view);
            mAddViewLayout = itemView.findViewById(R.id.edit_images_edit_add_layout);
            mAddViewBtn = itemView.findViewById(R.id.edit_images_edit_add_image_btn);
        }
    }

    public interface ImagesEditPreAdapterListener {
        public void onClickAddItem();
    }

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder reflect changes the
     * caller makes to this list, as long as the adapter is notified.
     */
    private ArrayList<CTMultipleImagesEditImageModel> mImages;
    private ImagesEditPreAdapterListener mListener;

    public interface OnViewAttachedToWindowListener {
        public void onAttachedToWindow(int position);
    }

    private OnViewAttachedToWindowListener mOnViewAttachedToWindowListener;

    public CTMultipleImagesEditPreAdapter(ArrayList<CTMultipleImagesEditImageModel> images) {
        this.mImages = images;
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    public void setImagesEditPreAdapterListener(ImagesEditPreAdapterListener listener) {
        this.mListener = listener;
    }

    public void setOnViewAttachedToWindowListener(OnViewAttachedToWindowListener listener) {
        this.mOnViewAttachedToWindowListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CTImageEditViewHolder holder, int position) {

        final CTMultipleImagesEditImageModel model = mImages.get(position);

        // Stored so the attach callback can report a position without asking the RecyclerView for
        // it.
        holder.position = position;

        // A blank attribute marks the slot as the add-image placeholder rather than a real
        // picture.
        if (model.innerGetImageAttribute().isBlank()) {
            holder.mImageEditView.setVisibility(View.GONE);

            holder.mAddViewLayout.setVisibility(View.VISIBLE);
            holder.mAddViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickAddItem();
                    }
                }
            });
        } else {
            holder.mImageEditView.setVisibility(View.VISIBLE);
            holder.mImageEditView.setCancelClipRect(true);

            holder.mAddViewLayout.setVisibility(View.GONE);
            // Holders are recycled, so a holder that once showed the add button must drop that
            // listener before it shows an image.
            holder.mAddViewBtn.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public CTImageEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_multiple_edit_images_pre_item, parent, false);
        return new CTImageEditViewHolder(view);
    }

    /**
     * Fires when a cell enters the window. The listener gets the position saved at bind time, not
     * a freshly computed adapter position.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull CTImageEditViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (mOnViewAttachedToWindowListener != null) {
            mOnViewAttachedToWindowListener.onAttachedToWindow(holder.position);
        }
    }
}
