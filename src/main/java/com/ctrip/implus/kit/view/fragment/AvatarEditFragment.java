/*
 * Shows an avatar inside a circular mask, lets the user pick a replacement through the photo
 * picker, and posts the new image path as an AvatarChangeEvent. The starting avatar URL comes from
 * the arguments that newInstance sets. It is loaded only once the mask view reports that drawing
 * is complete, and its placement uses the radius and center the mask reports. adjustImage works
 * from a file path and adjustImageWithBitmap from a loaded bitmap. For a landscape image, both
 * scale it so its height matches the circle's diameter and center it on the circle; any other
 * image is handed to the image loader.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AvatarChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.CircleMaskView;
import com.ctrip.implus.kit.view.widget.photopicker.PhotoPicker;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.List;

/********
 * The type Avatar edit fragment.用于展示和处理头像的fragment
 */
public class AvatarEditFragment extends BaseFragment implements View.OnClickListener,CircleMaskView.DrawCompleteListener {
    /**
     * Argument key under which newInstance stores the avatar URL and onDrawComplete reads it.
     */
    private static final String AVATAR = "avatar";
    /**
     * Request code passed to the photo picker; onActivityResult matches it to recognise the
     * picker's result.
     */
    private static final int IMAGE_REQUEST_PERSONAL_CODE = 1002;
    private CircleMaskView maskView;
    private ImageView ivAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_avatar_edit, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_my_info), true);
        // menuView is assigned by the initToolbar call just above, so the toolbar must be set up
        // before this inflate adds the right-hand text item to it.
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_right_text, menuView);
        TextView menuRightView = $(getView(), R.id.tv_menu_right);
        menuRightView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_replace));
        menuRightView.setOnClickListener(this);
        ivAvatar = $(getView(), R.id.avatar_image);
        maskView = $(getView(), R.id.mask_view);
        maskView.addDrawCompleteListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_REQUEST_PERSONAL_CODE && resultCode == Activity.RESULT_OK) {
            // The picker is started with a photo count of 1, so only the first path is used. An
            // empty list leaves the avatar unchanged.
            List<String> photos = PhotoPicker.obtainPathResult(data);
            if (photos.size() > 0) {
                String photoPath = photos.get(0);
                handleChoseImage(photoPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_menu_right) {
            ToastUtils.showShortToast(getContext(),SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_avatar));
            PhotoPicker.builder().form(this).setPhotoCount(1).start(IMAGE_REQUEST_PERSONAL_CODE);
        }
    }

    private void handleChoseImage(String photoPath) {
        // Both the on-screen placement and the posted event use the prepared upload image rather
        // than the originally picked file.
        String path = ImageUtil.createUploadImage(photoPath);
        adjustImage(path);
        EventBusManager.postEvent(new AvatarChangeEvent(path));
    }

    private void adjustImage(String path) {
        // Worked example: radius 100 and an 800x400 image give scale 200/400 = 0.5, so the image
        // is drawn at 400x200. The translation is (pivotX-200, pivotY-100), which centers it on
        // the circle with its height equal to the 200 px diameter.
        int radius = (int) maskView.getRadius();
        int pivotX = (int) maskView.getCircleCenterPX();
        int pivotY = (int) maskView.getCircleCenterPY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels. The same options object is reused for the real decode after the flag is
        // reset.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Only landscape images get the matrix placement. Square and portrait images go to the
        // loader with the default agent avatar as placeholder.
        if (width > height){
            float scale =   radius * 2f/height;
            ivAvatar.setScaleType(ImageView.ScaleType.MATRIX);
            //设置缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(scale,scale);
            // postTranslate is applied after postScale, so the offsets are worked out from the
            // scaled size (width*scale, height*scale).
            matrix.postTranslate(pivotX - width * scale / 2f, pivotY - height * scale / 2f);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path,options);
            ivAvatar.setImageMatrix(matrix);
            ivAvatar.setImageBitmap(bitmap);
        } else {
            IMImageLoaderUtil.displayImage(path, ivAvatar, R.drawable.implus_common_default_agent_avatar);
        }

    }

    /**
     * Instantiates a new Avatar edit fragment. use newInstance
     */
    public AvatarEditFragment() {
    }

    /**
     * create a new instance for avatar edit fragment.
     *
     * @param avatar the avatar
     * @return the avatar edit fragment
     */
    public static AvatarEditFragment newInstance(String avatar) {
        Bundle args = new Bundle();
        args.putString(AVATAR,avatar);
        AvatarEditFragment fragment = new AvatarEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDrawComplete() {
        // The listener is removed on every exit path, including missing arguments and an empty
        // URL, so this callback starts at most one load.
        Bundle args = getArguments();
        if (args != null){
            String avatar = args.getString(AVATAR);
            if (TextUtils.isEmpty(avatar)){
                maskView.removeDrawCompleteListener(this);
                return;
            }
            // The load is asynchronous. If it fails, the callback does nothing and ivAvatar keeps
            // whatever it showed before.
            ImageLoaderManager.getInstance().loadBitmap(avatar, new BitmapLoaderListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, Throwable failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, ImageView view, Bitmap bitmap) {
                    adjustImageWithBitmap(bitmap,avatar);
                }
            });
        }
        maskView.removeDrawCompleteListener(this);

    }

    /**
     * Places the image the same way as adjustImage, but from an already decoded bitmap. In the
     * non-landscape case, the URL is passed to the image loader, which fetches the image itself.
     */
    private void adjustImageWithBitmap(Bitmap bitmap,String avatar) {
        int radius = (int) maskView.getRadius();
        int pivotX = (int) maskView.getCircleCenterPX();
        int pivotY = (int) maskView.getCircleCenterPY();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height){
            float scale =   radius * 2f/height;
            ivAvatar.setScaleType(ImageView.ScaleType.MATRIX);
            //设置缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(scale,scale);
            matrix.postTranslate(pivotX - width * scale / 2f, pivotY - height * scale / 2f);
            ivAvatar.setImageMatrix(matrix);
            ivAvatar.setImageBitmap(bitmap);
        } else {
            IMImageLoaderUtil.displayImage(avatar, ivAvatar, R.drawable.implus_common_default_agent_avatar);
        }
    }
}
