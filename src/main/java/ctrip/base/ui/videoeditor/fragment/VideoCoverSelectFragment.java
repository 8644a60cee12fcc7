/*
 * Lets the user pick a video cover, either by dragging a seek bar over a strip of frame thumbnails
 * or by choosing one image from the album. onCreateView inflates the layout and initView binds the
 * views. initView then calls initData, which reads the edit config from the arguments, sizes the
 * strip and starts background thumbnail extraction; the result comes back through a weakly
 * referencing Handler to setCoverList. Seek bar progress drives a player seek and a frame grab,
 * and that frame becomes both the large preview and the seek bar thumb. currentShowImage holds
 * either a frame Bitmap or an album path String; confirming stores it in lastConfimImage and
 * lastConfimProgress, which are restored when the fragment is shown again.
 */
package ctrip.base.ui.videoeditor.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.util.CCImageLoaderUtil;
import ctrip.base.component.CtripBaseFragment;
import ctrip.base.ui.videoeditor.CTVideoEditorActivity;
import ctrip.base.ui.videoeditor.config.VideoEditConfig;
import ctrip.base.ui.videoeditor.model.FrameImageModel;
import ctrip.base.ui.videoeditor.model.VideoEditVideoInfo;
import ctrip.base.ui.videoeditor.player.VideoEditorPlayerView;
import ctrip.base.ui.videoeditor.utils.VideoEditCheckDoubleClick;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.base.ui.videoeditor.view.VideoEditorBottomMenuView;
import ctrip.base.ui.videoeditor.view.VideoEditorTopMenuView;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCoverSelectFragment extends CtripBaseFragment {

    /**
     * Bundle key under which the background thumbnail list reaches the handler.
     */
    private static final String COVER_THUMBS = "cover_thumbs";
    /**
     * Message code for the thumbnail result; MyHandler ignores any other code.
     */
    private static int WHAT_GET_COVER_BITMAP = 1;

    /**
     * Side length in pixels of one square thumbnail, set by initViewSize; it also sizes the seek
     * bar thumb and the seek bar padding.
     */
    private int coverItemWidth;
    /**
     * Number of frames to extract: 6 when the album slot is shown, 7 otherwise.
     */
    private int frameImageSize;
    private VideoEditorPlayerView mPlayerView;
    private ImageView mFrameIv;
    private ViewGroup mCoverBottomLayout;
    private ImageView mSelectAlbumIv;
    private ViewGroup mSelectAlbumLayout;
    private ImageView mAddAlbumIv;
    private FrameLayout mCoverListContainer;
    private VideoEditorTopMenuView mTopMenuView;
    private VideoEditorBottomMenuView mBottomMenuView;
    private SeekBar mSeekBar;
    private View albumForegroundBg;
    private CoverAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backs the adapter and is filled by setCoverList. While it is empty the seek bar stays
     * disabled and updateFrameWhenProgressChange does nothing.
     */
    private List<FrameImageModel> mCoverList = new ArrayList<FrameImageModel>();
    private VideoEditVideoInfo mVideoEditVideoInfo;

    private Drawable coverDrawable;
    /**
     * Holds a Bitmap while a video frame is shown, or the album image path String after an album
     * pick; confirm, rotation and restore all branch on its type.
     */
    private Object currentShowImage;//当前展示的首贞图

    private TextView bottomTipsTv;
    private String mVideoPath;
    /**
     * First frame from the host activity's video info, reused for progress 0 or 1 so those
     * positions need no frame grab.
     */
    private Bitmap firstFrameBitmap;
    private VideoEditConfig videoEditConfig;

    /**
     * Null when an album image was confirmed or nothing has been confirmed yet.
     */
    private Integer lastConfimProgress = null;//上次保存的进度
    private Integer currentShowProgress = 0;//当前展示的图片对应的进度
    private Object lastConfimImage;//上次保存的首贞图

    private MyHandler mHandler;

    /**
     * Created lazily on the first fallback frame grab and reused for later grabs.
     */
    private MediaMetadataRetriever mmr;
    /**
     * Reused by every getSeekBarDrawable call: index 0 is the frame, index 1 the selected-frame
     * overlay.
     */
    private Drawable[] arrayDrawable = new Drawable[2];//画进度图
    private boolean showSelectAlbum;

    @Override
    protected Map<String, Object> generatePageInfo() {
        // Page info for logging is the same base map that the host activity supplies.
        return getLogBaseMap();
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverIv;

        public CoverViewHolder(View itemView) {
            super(itemView);

            coverIv = (ImageView) itemView.findViewById(R.id.video_cover_item_iv);
        }
    }

    /**
     * Shows each FrameImageModel bitmap as a square item of coverItemWidth, so the strip width
     * matches the padding math in refreshCoverList.
     */
    class CoverAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return mCoverList == null ? 0 : mCoverList.size();
        }

        @Override
        public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_select_videocover_view, parent, false);
            return new CoverViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards against a bind before any thumbnails exist.
            if (mCoverList.size() == 0) {
                return;
            }

            CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
            FrameImageModel cover;

            cover = mCoverList.get(position);
            ViewGroup.LayoutParams layoutParams = coverViewHolder.itemView.getLayoutParams();

            // Size is forced at bind time because coverItemWidth is only known at runtime and
            // changes after rotation.
            layoutParams.width = coverItemWidth;
            layoutParams.height = coverItemWidth;
            coverViewHolder.itemView.setLayoutParams(layoutParams);

            coverViewHolder.coverIv.setImageBitmap(cover.getBitmap());
        }
    }

    /**
     * Fallback frame grab, used when neither the cached first frame nor the player's current frame
     * is usable. Progress is multiplied by 1000 because getFrameAtTime takes microseconds, so 2500
     * becomes 2,500,000. OPTION_CLOSEST_SYNC returns the nearest sync frame, which may not be at
     * the exact time. Any exception is printed and null is returned.
     */
    private Bitmap getBitmapFromMediaMetaByTime(int progress) {
        Bitmap bitmap = null;
        try {
            {
                // The retriever is opened only once a video path is known.
                if (mmr == null && mVideoPath != null) {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(mVideoPath);
                }

                if (mmr != null) {
                    // Progress 0 or 1 uses the time-less getFrameAtTime overload instead of a
                    // timed seek.
                    if (progress <= 1) {
                        bitmap = mmr.getFrameAtTime();
                    } else {
                        bitmap = mmr.getFrameAtTime(progress * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    @Nullable
    private Drawable getSeekBarDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // The border drawable is loaded once and reused for every later thumb.
        if (coverDrawable == null) {
            coverDrawable = getResources().getDrawable(R.drawable.common_video_cover_selected_bg);
        }

        arrayDrawable[0] = new BitmapDrawable(getResources(), bitmap);
        arrayDrawable[1] = coverDrawable;
        LayerDrawable drawable = new LayerDrawable(arrayDrawable);
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerInset(1, 0, 0, 0, 0);
        return drawable;
    }

    /**
     * Must run after initView has bound the views, because it toggles and sizes them. The config
     * decides whether the album slot shows and how many frames are extracted. It also picks the
     * menu: the top bar with back and complete for the COVER edit type, the bottom bar with cancel
     * and confirm otherwise.
     */
    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            videoEditConfig = (VideoEditConfig) arguments.getSerializable("video_edit_config_key");
            mVideoPath = videoEditConfig.getVideoPath();
        }


        showSelectAlbum = videoEditConfig.isCoverSelectImage();

        if (showSelectAlbum) {
            mSelectAlbumLayout.setVisibility(View.VISIBLE);
        } else {
            mSelectAlbumLayout.setVisibility(View.GONE);
        }

        frameImageSize = videoEditConfig.isCoverSelectImage() ? 6 : 7;
        boolean editType = videoEditConfig.getEditType() == VideoEditConfig.EditType.COVER;
        if (editType) {
            mTopMenuView.setVisibility(View.VISIBLE);
            mBottomMenuView.setVisibility(View.GONE);
        } else {
            mTopMenuView.setVisibility(View.GONE);
            mBottomMenuView.setVisibility(View.VISIBLE);
        }

        // initViewSize reads showSelectAlbum, so it must follow the assignment above;
        // initVideoThumbs then needs the coverItemWidth it computes.
        initViewSize();
        initVideoThumbs();

    }

    /**
     * Shows the first frame at once, then extracts frameImageSize thumbnails of width
     * coverItemWidth off the UI thread. The thumbnails go back through mHandler because
     * setCoverList touches views. The player is prepared on the UI thread.
     */
    private void initVideoThumbs() {
        // The host activity is cast to the editor activity to obtain the video info; without an
        // activity there is no info and no first frame.
        VideoEditVideoInfo videoEditVideoInfo = getActivity() != null ? ((CTVideoEditorActivity) getActivity()).initVideoEditVideoInfo() : null;
        mVideoEditVideoInfo = videoEditVideoInfo;
        firstFrameBitmap = (mVideoEditVideoInfo != null ? mVideoEditVideoInfo.firstFrameBitmap : null);
        updateSeekBarImage(firstFrameBitmap);

        ThreadUtils.runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                VideoEditUtil.getFrameBitmapsWithWidth(coverItemWidth, mVideoPath, frameImageSize, new VideoEditUtil.BitmapCallback() {
                    @Override
                    public void callback(ArrayList<Bitmap> bitmaps) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(COVER_THUMBS, bitmaps);
                        Message message = Message.obtain();
                        message.what = WHAT_GET_COVER_BITMAP;
                        message.setData(bundle);
                        // mHandler was created on the UI thread in initView, so the message is
                        // handled there.
                        mHandler.sendMessage(message);
                    }
                });
            }
        });

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerView.setVideoUrl(mVideoPath);
                mPlayerView.startPrepare();
            }
        });


    }

    /**
     * Holds the fragment weakly so a pending message does not keep it alive; a message that
     * arrives after the fragment is gone is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<VideoCoverSelectFragment> fragmentRef;


        public MyHandler(VideoCoverSelectFragment selectFragment) {
            fragmentRef = new WeakReference<VideoCoverSelectFragment>(selectFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == WHAT_GET_COVER_BITMAP) {
                if (fragmentRef == null || fragmentRef.get() == null) {
                    return;
                }

                Bundle data = msg.getData();
                ArrayList<Bitmap> bitmaps = data.getParcelableArrayList(COVER_THUMBS);
                fragmentRef.get().setCoverList(bitmaps);
            }
        }

    }

    /**
     * Sets the start state: seek bar at 0 and disabled, album overlay gone, and the strip and tip
     * invisible until setCoverList runs. INVISIBLE keeps their layout space.
     */
    private void initView(View rootView) {
        mPlayerView = (VideoEditorPlayerView) rootView.findViewById(R.id.select_cover_player_view);
        mFrameIv = (ImageView) rootView.findViewById(R.id.select_cover_frame_iv);
        mSelectAlbumIv = (ImageView) rootView.findViewById(R.id.select_cover_album_iv);
        mAddAlbumIv = (ImageView) rootView.findViewById(R.id.select_cover_add_iv);
        mCoverBottomLayout = (ViewGroup) rootView.findViewById(R.id.select_cover_bottom_layout);
        mFrameIv = (ImageView) rootView.findViewById(R.id.select_cover_frame_iv);
        mSelectAlbumLayout = (ViewGroup) rootView.findViewById(R.id.select_album_layout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.select_cover_list_rv);
        mCoverListContainer = (FrameLayout) rootView.findViewById(R.id.select_cover_image_list_container);
        albumForegroundBg = rootView.findViewById(R.id.select_cover_album_foreground_view);
        mBottomMenuView = (VideoEditorBottomMenuView) rootView.findViewById(R.id.select_cover_bottom_menu_view);
        mTopMenuView = (VideoEditorTopMenuView) rootView.findViewById(R.id.select_cover_top_menu_view);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.select_cover_seekBar);

        bottomTipsTv = rootView.findViewById(R.id.select_cover_bottomtips_tv);
        bottomTipsTv.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoEditSliderTextData()));

        mSeekBar.setProgress(0);
        mSeekBar.setEnabled(false);
        albumForegroundBg.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new CoverAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mSelectAlbumIv.setImageResource(R.drawable.common_video_edit_add_image);
        mAddAlbumIv.setVisibility(View.GONE);

        mCoverBottomLayout.setVisibility(View.INVISIBLE);
        bottomTipsTv.setVisibility(View.INVISIBLE);

        // The handler must exist before initData, which starts the background work that posts to
        // it.
        mHandler = new MyHandler(this);
        initData();
        setListener();
    }

    /**
     * The available width is the screen width minus two side margins, and minus the extra left
     * margin when the album slot is shown, divided by 7 with integer division. Example: screen
     * 1080, margin 30, left margin 90 gives (1080-60-90)/7 = 132 px with the album slot, and
     * 1020/7 = 145 px without. The album slot is one cell square, and its add icon is half a cell.
     */
    private void initViewSize() {
        int coverWidth;
        if (showSelectAlbum) {
            coverWidth = (DeviceUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin) * 2 - getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin_left)) / 7;

        } else {
            coverWidth = (DeviceUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.videoeditor_video_cover_bottom_margin) * 2) / 7;
        }

        coverItemWidth = coverWidth;
        ViewGroup.LayoutParams mLayoutParams = mCoverBottomLayout.getLayoutParams();
        mLayoutParams.height = coverWidth;
        mCoverBottomLayout.setLayoutParams(mLayoutParams);

        mLayoutParams = mSelectAlbumLayout.getLayoutParams();
        mLayoutParams.height = mLayoutParams.width = coverWidth;
        mSelectAlbumLayout.setLayoutParams(mLayoutParams);

        mLayoutParams = mAddAlbumIv.getLayoutParams();
        mLayoutParams.height = mLayoutParams.width = coverWidth / 2;
        mAddAlbumIv.setLayoutParams(mLayoutParams);
    }

    private void setListener() {
        mSelectAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so the album picker does not open twice.
                if (VideoEditCheckDoubleClick.isFastDoubleClick()) {
                    return;
                }

                slelectFromAlbum();
            }
        });

        mTopMenuView.setTopMenuClickListener(new VideoEditorTopMenuView.OnTopMenuBtnClickListener() {
            @Override
            public void onTopBackBtnClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onTopCompleteBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).completeVideoAndCallBack();
                }
            }
        });

        mBottomMenuView.setBottomMenuClickListener(new VideoEditorBottomMenuView.OnBottomMenuBtnClickListener() {
            @Override
            public void onBottomCancleBtnClick() {
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }

            @Override
            public void onBottomConfirmBtnClick() {
                // Snapshots the current choice: a frame bitmap keeps its progress, while an album
                // path clears progress to null. If currentShowImage is null, nothing is stored and
                // the previous confirmation stays.
                if (currentShowImage instanceof Bitmap) {
                    lastConfimImage = Bitmap.createBitmap(((Bitmap) currentShowImage));
                    lastConfimProgress = currentShowProgress;
                } else if (currentShowImage instanceof String) {//当前有相册图片
                    lastConfimImage = new String((String) currentShowImage);
                    lastConfimProgress = null;
                }
                if (getActivity() != null) {
                    ((CTVideoEditorActivity) getActivity()).showVideoPreviewFragment();
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags trigger frame updates; programmatic setProgress calls from
                // rotation or restore do not.
                if (fromUser) {
                    updateFrameWhenProgressChange(progress);
                    currentShowProgress = progress;//当前展示的progress更新
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag leaves album mode by hiding the album overlay.
                if (albumForegroundBg.getVisibility() != View.GONE) {
                    albumForegroundBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Refreshes once more when the finger lifts, so the final position gets its own
                // frame.
                updateFrameWhenProgressChange(seekBar.getProgress());
            }
        });
    }

    /**
     * Opens the album picker in image-only mode, limited to one selection; only imageSelected
     * acts, and every other callback is empty. The context is cast to Activity for the picker.
     */
    private void slelectFromAlbum() {
        AlbumConfig config = new AlbumConfig();
        config.showViewMode(AlbumConfig.ViewMode.IMG)
                        .setMaxCount(1)
                        .canClickSelect();
        AlbumCore.create(config).start((Activity) getContext(), new AlbumCallback() {
            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> arrayList) {
                // An empty or null result is treated like a cancel.
                if (arrayList == null || arrayList.size() == 0) {
                    return;
                }


                ImagePickerImageInfo imagePickerImageInfo = arrayList.get(0);
                onSelectAlbumSuccess(imagePickerImageInfo.originImagePath);
            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void imageFilterSelected(ImagePickerImageInfo imagePickerImageInfo, ImagePickerImageInfo imagePickerImageInfo1) {

            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {

            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {

            }
        });
    }

    /**
     * Switches to album mode: progress resets to 0, currentShowImage becomes the path, the overlay
     * covers the strip and the seek bar thumb is removed. The image loads into the album slot
     * center-cropped with 4 dp rounded corners, and into the large preview fit-centered.
     * resetConfimPosition reuses this to redisplay a confirmed album image.
     */
    private void onSelectAlbumSuccess(String imagePickerImageInfo) {
        currentShowProgress = 0;

        currentShowImage = imagePickerImageInfo;
        albumForegroundBg.setVisibility(View.VISIBLE);
        mSeekBar.setThumb(null);
        mAddAlbumIv.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).showImageOnLoading(null).cacheOnDisk(true).cacheInMemory(true)
                        .setScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setRoundParams(new RoundParams(DeviceUtil.getPixelFromDip(4), 0, 0)).build();
        CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getLocalImgUrl(imagePickerImageInfo), mSelectAlbumIv, options);

        DisplayImageOptions options2 = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).showImageOnLoading(null).cacheOnDisk(true).cacheInMemory(true)
                        .setScaleType(ImageView.ScaleType.FIT_CENTER).build();
        CtripImageLoader.getInstance().displayImage(CCImageLoaderUtil.getLocalImgUrl(imagePickerImageInfo), mFrameIv, options2);

    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Runs on the UI thread via MyHandler and rebuilds the list from scratch on each call.
     */
    private void setCoverList(ArrayList<Bitmap> bitmaps) {
        mCoverBottomLayout.setVisibility(View.VISIBLE);
        bottomTipsTv.setVisibility(View.VISIBLE);
        mCoverList.clear();
        Bitmap bitmap;
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmap = bitmaps.get(i);
            FrameImageModel cover = new FrameImageModel();
            cover.setBitmap(bitmap);
            mCoverList.add(cover);
        }

        // Seek bar max is the video length, or 0 when the video info is missing.
        mSeekBar.setMax(mVideoEditVideoInfo != null ? (int) mVideoEditVideoInfo.videoLength : 0);
        refreshCoverList();

        // The seek bar is enabled only when at least one thumbnail exists.
        if (mCoverList.size() > 0) {
            mSeekBar.setEnabled(true);
        }
    }

    /**
     * The padding runs in a post so the seek bar has been measured. It aligns the track from the
     * center of the first thumbnail to the center of the last. Example: width 1000 and 7 items of
     * 132 give space 76, left padding 66 and right padding 142, so the track spans 66 to 858,
     * which is 6*132+66.
     */
    private void refreshCoverList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mSeekBar.post(new Runnable() {
            @Override
            public void run() {
                int space = mSeekBar.getWidth() - mCoverList.size() * coverItemWidth;

                mSeekBar.setPaddingRelative(coverItemWidth / 2, 0, coverItemWidth / 2 + space, 0);
            }
        });
    }

    /**
     * Waits 100 ms for the new screen size, then recomputes sizes, restores progress and thumb,
     * and redoes the padding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCoverListContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewSize();
                mSeekBar.setProgress(currentShowProgress == null ? 0 : currentShowProgress);
                if (currentShowImage instanceof Bitmap) {
                    updateSeekBarImage((Bitmap) currentShowImage);
                }
                refreshCoverList();
            }
        }, 100);

    }

    /**
     * Seeks the player, then after 10 ms picks a frame in order: the cached first frame for
     * progress 0 or 1, the player's current bitmap, then the retriever. Null or recycled bitmaps
     * fall through to the next source. Does nothing before thumbnails are loaded.
     */
    private void updateFrameWhenProgressChange(int progress) {
        if (mCoverList.size() == 0) {
            return;
        }


        mPlayerView.seekTo(progress);
        mPlayerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (progress <= 1) {
                    bitmap = firstFrameBitmap;
                }

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = mPlayerView.getCurrentBitmap();
                }

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = getBitmapFromMediaMetaByTime(progress);
                }
                updateSeekBarImage(bitmap);

            }
        }, 10);
    }

    /**
     * The preview gets the full bitmap and the thumb a center-cropped square of coverItemWidth.
     * Storing the bitmap in currentShowImage also marks frame mode.
     */
    private void updateSeekBarImage(Bitmap bitmap) {
        currentShowImage = bitmap;
        mFrameIv.setImageBitmap(bitmap);
        bitmap = VideoEditUtil.resizeAndCropCenter(bitmap, coverItemWidth);
        mSeekBar.setThumb(getSeekBarDrawable(bitmap));
    }

    /**
     * Drops queued thumbnail messages so setCoverList cannot touch views after they are destroyed,
     * then releases the player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mPlayerView.release();
    }

    /**
     * When hidden the player is reset. When shown again it is prepared anew and the last confirmed
     * cover is restored, which discards unconfirmed changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPlayerView.reset();
        } else {
            mPlayerView.startPrepare();
            resetConfimPosition();
        }
    }

    /**
     * Returns early when the confirmed object is the same reference as the shown one; a null
     * confirmation restores nothing. Otherwise it redisplays the album path, or the frame bitmap
     * with its progress.
     */
    private void resetConfimPosition() {
        if (lastConfimImage == currentShowImage) {
            return;
        }

        //回显当前配图选择样式
        if (lastConfimImage instanceof String) {
            onSelectAlbumSuccess(((String) lastConfimImage));
        } else if (lastConfimImage instanceof Bitmap) {
            mFrameIv.setImageBitmap(((Bitmap) lastConfimImage));
            updateSeekBarImage(((Bitmap) lastConfimImage));
            setSeekBarProgress();
        }
    }

    /**
     * Returns early when both fields hold the same reference; a missing confirmed progress falls
     * back to 0.
     */
    private void setSeekBarProgress() {
        if (lastConfimProgress == currentShowProgress) {
            return;
        }

        int progress = lastConfimProgress != null ? lastConfimProgress : 0;
        mSeekBar.setProgress(progress);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; onCreateView returns the root view for the
        // fragment to attach.
        View rootView = inflater.inflate(R.layout.common_fragment_select_video_cover, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Confirmed cover for the host: a Bitmap, a String path, or null when nothing was confirmed.
     */
    public Object getLastConfimImage() {
        return lastConfimImage;
    }

    @Override
    public String getPageCode() {
        // Fixed page code for this screen's logging.
        return "widget_video_cover_edit";
    }

    /**
     * Base logging map from the host editor activity, or an empty map when hosted elsewhere.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() instanceof CTVideoEditorActivity) {
            return ((CTVideoEditorActivity) getActivity()).getLogBaseMap();
        } else {
            return new HashMap<>();
        }
    }

}
