/*
 * Adds multi-select behaviour on top of the grid base: the header count, done button, bottom bar
 * and tip follow the selection size, and taps toggle pictures up to getMaxPicNum(). A tap on an
 * image opens a preview fragment, which reads the images, selection, position and limit through a
 * listener built in getCheckedImgViewFragment and can reach this fragment through it.
 */
package ctrip.business.pic.support;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.fragment.ExtendCheckedImgViewFragment;
import ctrip.business.pic.listener.CheckedImgViewLisrener;
import ctrip.business.pic.picupload.ImagePicker;

import java.util.ArrayList;

public abstract class DestMultiPicChoiceFragment extends DestBasePicChoiceFragment {
    /**
     * The same TitleView that initView built; it is stored in initTitleView and read by
     * setItemClickListener, which runs only after the grid is bound.
     */
    private TitleView mTitleView;

    /**
     * 创建CheckedImgFragment实例
     */
    public ExtendCheckedImgViewFragment getCheckedImgViewFragment(final ArrayList<ImageInfo> imageInfos, final ArrayList<ImageInfo> checkedImages, final int position, final int maxPicNum, final View view) {
        ExtendCheckedImgViewFragment checkedImgViewFragment = new ExtendCheckedImgViewFragment();

        // The listener returns the captured lists themselves rather than copies, so the preview
        // works on this fragment's images and selection; getImageCount reads COUNT_NUM at call
        // time, so it reflects pages loaded after creation.
        checkedImgViewFragment.setCheckedImgListener(new CheckedImgViewLisrener() {
            @Override
            public int getImageCount() {
                return COUNT_NUM;
            }

            @Override
            public ArrayList<ImageInfo> getImages() {
                return imageInfos;
            }

            @Override
            public DestMultiPicChoiceFragment getMultiPicFragment() {
                return DestMultiPicChoiceFragment.this;
            }

            @Override
            public ArrayList<ImageInfo> getSelectImages() {
                return checkedImages;
            }

            @Override
            public int getImagePosition() {
                return position;
            }

            @Override
            public int getMaxPicNum() {
                return maxPicNum;
            }

            @Override
            public View getView() {
                return view;
            }
        });
        return checkedImgViewFragment;
    }

    public abstract void haveDoneAction(TextView doneBtn);

    public abstract void initClickListener(TitleView titleView, String method);

    public String getMaxPicSizeTip() {
        // With getMaxPicNum() of 9 the tip reads 最多可选择9张照片; getMaxTip states the same limit and is
        // shown as a toast when a tenth pick is refused.
        return "" + "最多可选择" + getMaxPicNum() + "张照片";
    }

    public String getMaxTip() {
        return "最多可上传" + getMaxPicNum() + "张照片";
    }

    public String getPicSizeTip(int size) {
        // Example: 3 selected with a limit of 9 gives "3/9".
        return size + "/" + getMaxPicNum();
    }


    @Override
    public void initTitleView(TitleView titleView) {
        mTitleView = titleView;
        // An empty or null selection hides the count and greys the done text; otherwise the count
        // is shown and the done text takes the accent colour.
        if (null == checkedImages || checkedImages.size() == 0) {
            mTitleView.mCountTv.setText("");
            mTitleView.mCountTv.setVisibility(View.GONE);
            mTitleView.mChoiceDone.setTextColor(Color.parseColor("#888888"));
        } else {
            mTitleView.mCountTv.setText("" + checkedImages.size());
            mTitleView.mCountTv.setVisibility(View.VISIBLE);
            mTitleView.mChoiceDone.setTextColor(Color.parseColor("#099fde"));
        }
        mTitleView.album_pic_tip.setText(getMaxPicSizeTip());
        // initClickListener receives the title views and the fragment tag name so the subclass can
        // wire up its own buttons.
        initClickListener(titleView, getTagName());
    }


    /**
     * 点击打开大图浏览
     */
    @Override
    public void openItemClickListener(ViewGroup parent, View view, int position) {
        // The preview is added only when no fragment with its tag exists, so repeated taps do not
        // stack previews.
        if (null == getActivity().getSupportFragmentManager().findFragmentByTag(CheckedImgViewFragment.getTagName())) {
            ExtendCheckedImgViewFragment mCheckedImgViewFragment = getCheckedImgViewFragment(images, checkedImages, position, getMaxPicNum(), view);
            CtripFragmentExchangeController.addFragment(getActivity().getSupportFragmentManager(),
                    mCheckedImgViewFragment, CheckedImgViewFragment.getTagName());
        }
    }

    @Override
    public void setItemClickListener(ViewGroup parent, View view, int position) {
        // Unsupported formats are refused with a toast before the cell changes; the bounds check
        // guards only this test.
        if (position < images.size() && !ImagePicker.isSupportImg(images.get(position).allPath)) {
            CommonUtil.showToast("暂不支持该图片格式，请选择其它图片");
            return;
        }
        if (view instanceof CheckedGridItemView) {
            CheckedGridItemView checkedGridItemView = (CheckedGridItemView) view;
            // The cell is flipped first and flipped back below if the limit refuses the pick.
            checkedGridItemView.setChecked(!checkedGridItemView.isChecked());
            ImageInfo imageInfo = images.get(position);
            // Stored so reFreshData(list) can later redraw this cell by its position.
            imageInfo.position = position;
            if (hasContains(imageInfo)) {
                removeImage(imageInfo);
                if (null != baseAlbumFragment) {
                    baseAlbumFragment.reFreshSelectImages(imageInfo);
                }
            } else {
                if (!hasContains(imageInfo)) {
                    // Example: with a limit of 9 and 9 already chosen, the tenth tap shows
                    // getMaxTip(), unchecks the cell and returns before the title is updated.
                    if (checkedImages.size() >= getMaxPicNum()) {
                        CommonUtil.showToast(getMaxTip());
                        checkedGridItemView.setChecked(false);
                        return;
                    }
                    checkedImages.add(imageInfo);
                    if (null != baseAlbumFragment) {
                        baseAlbumFragment.reFreshSelectImages(imageInfo);
                    }
                }
            }
            // The done button, bottom bar and count are clickable only while something is
            // selected.
            if (checkedImages.size() > 0) {
                mTitleView.mChoiceDone.setClickable(true);
                mTitleView.mChoiceDone.setTextColor(Color.parseColor("#099fde"));
                mTitleView.mPicBottom.setClickable(true);
                mTitleView.mCountTv.setClickable(true);
            } else {
                mTitleView.mChoiceDone.setClickable(false);
                mTitleView.mChoiceDone.setTextColor(Color.parseColor("#888888"));
                mTitleView.mPicBottom.setClickable(false);
                mTitleView.mCountTv.setClickable(false);
            }

            if (checkedImages.size() == 0) {
                mTitleView.mCountTv.setText("");
                mTitleView.mCountTv.setVisibility(View.GONE);
            } else {
                mTitleView.mCountTv.setText("" + checkedImages.size());
                mTitleView.mCountTv.setVisibility(View.VISIBLE);
            }

            // A full redraw updates every badge number, since removing a picture shifts the ranks
            // of the ones after it.
            reFreshData();
            mTitleView.album_pic_tip.setText(getMaxPicSizeTip());
        }
    }
}
