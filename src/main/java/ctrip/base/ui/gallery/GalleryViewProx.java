/*
 * Connects a gallery's header view and praise view to the callbacks set in a GalleryOption.
 * initListeners sets listeners on both views. Each listener looks up the gallery's current image
 * and sends it on to the option's listeners. The option is read again at each click, so
 * setGalleryOption may be called before or after initListeners, and clicks that come before it are
 * ignored.
 */
package ctrip.base.ui.gallery;

import ctrip.base.ui.gallery.view.GalleryHeadOperationView;
import ctrip.base.ui.gallery.view.GalleryHeadView;
import ctrip.base.ui.gallery.view.GalleryPraiseView;

public class GalleryViewProx {
    private GalleryHeadView     mGalleryHeadView;
    private GalleryPraiseView   mGalleryPraiseView;
    private GalleryView         mGalleryView;

    /**
     * Null until setGalleryOption is called; every callback checks it first, so clicks made before
     * then do nothing.
     */
    private GalleryView.GalleryOption mGalleryOption;

    /********************************init start******************************************/

    public GalleryViewProx(GalleryView galleryView, GalleryHeadView galleryHeadView, GalleryPraiseView galleryPraiseView){
        mGalleryView=galleryView;
        mGalleryHeadView=galleryHeadView;
        mGalleryPraiseView=galleryPraiseView;
    }

    /**
     * The head and praise views given to the constructor must be non-null before this runs,
     * because both are dereferenced here without a check.
     */
    void initListeners() {
        mGalleryHeadView.setOnClickHeadInfoListener(new GalleryHeadView.OnClickHeadInfoListener() {
            @Override
            public void onClickUserHead() {
                onClickUserHeadCallback();
            }
            @Override
            public void onClickAttention() {
                onClickAttentionCallback();
            }
            @Override
            public void onCloseBtnClick() {
                // The close button does not go through GalleryOption; it asks the gallery view
                // directly to close itself.
                mGalleryView.closeCurrentViewAnimal();
            }
        });

        mGalleryPraiseView.setOnClickPraiseListener(new GalleryPraiseView.OnClickPraiseListener() {
            @Override
            public String onPraiseClick(boolean praise) {
                // The text returned by the option's listener goes back to the praise view as is,
                // and is null when there is no current image or no listener.
                return onClickPraiseCallback(praise);
            }
        });

        mGalleryHeadView.setOnClickHeadOperationListener(new GalleryHeadOperationView.OnClickHeadOperationListener() {
            @Override
            public void onClickCustomBtnListener(ImageItem currentImage) {
                // With no option or no custom-button listener the tap is ignored, and no callback
                // model is built.
                if (mGalleryOption == null || mGalleryOption.rightCustomClickListener == null)
                    return;
                // The item and index are read from the gallery view, not from the currentImage
                // argument, so both describe the image the gallery is showing right now.
                ImageItem imageItem = mGalleryView.getCurrentImageItem();
                int currentIndex = mGalleryView.getCurrentIndex();
                if (imageItem != null) {
                    GalleryCallbackModel currentImageGroup = new GalleryCallbackModel();
                    currentImageGroup.imageItem = imageItem;
                    currentImageGroup.currentIndex = currentIndex;
                    mGalleryOption.rightCustomClickListener.OnClickListener(currentImageGroup);
                }
            }

        });
    }

    /********************************init end******************************************/

    /********************************call back start******************************************/
    void onClickAttentionCallback(){
        ImageItem imageItem = mGalleryView.getCurrentImageItem();
        if (imageItem != null && mGalleryOption != null && mGalleryOption.onGalleryUserInfoClickListener != null) {
            mGalleryOption.onGalleryUserInfoClickListener.onClickAttention(imageItem);
        }
    }
    /**
     * Returns null in each case where the option, its listener or the current image is missing;
     * otherwise it returns whatever onPraiseClick gives back for the current image.
     */
    String onClickPraiseCallback(boolean isPraise){
        ImageItem imageItem = mGalleryView.getCurrentImageItem();
        if (imageItem != null && mGalleryOption != null && mGalleryOption.onGalleryUserInfoClickListener != null) {
            return mGalleryOption.onGalleryUserInfoClickListener.onPraiseClick(imageItem, isPraise);
        }
        return null;
    }
    void onClickUserHeadCallback(){
        ImageItem imageItem = mGalleryView.getCurrentImageItem();
        if (imageItem != null && mGalleryOption != null && mGalleryOption.onGalleryUserInfoClickListener != null) {
            mGalleryOption.onGalleryUserInfoClickListener.onClickUserHead(imageItem);
        }
    }
    /********************************call back end******************************************/
    public void setGalleryOption(GalleryView.GalleryOption galleryOption){
        // Only stores the reference; the listeners read it at click time, so changing the option
        // here takes effect from the next click.
        mGalleryOption = galleryOption;
    }
}
