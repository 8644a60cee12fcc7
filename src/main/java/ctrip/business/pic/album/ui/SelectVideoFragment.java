/*
 * Shows the device's videos in a four-column grid and hands one chosen video to the hosting
 * PicSelectActivity, after checking that the file exists, that its type is accepted and that it
 * fits the size and duration limits. Building the view wires up the grid and its click handlers,
 * then asks for storage permissions. Once both storage permissions are granted, a task 200 ms
 * later loads the first page and the album list. Pages are fetched from AlbumManager and tracked
 * by PAGE_INDEX and COUNT_NUM. The album list reaches the popup through mHandler, and picking an
 * album resets paging and reloads for that albumId. An optional record cell at grid position 0
 * shifts every grid position one place ahead of videoList.
 */
package ctrip.business.pic.album.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basecupui.toast.ToastUtil;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.commoncomponent.util.CCLogUtil;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.core.AlbumManager;
import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IVideoTaskCallback;
import ctrip.business.pic.album.ui.adapter.VideoGridAdapter;
import ctrip.business.pic.album.ui.base.AlbumBaseFragment;
import ctrip.common.util.CheckDoubleClick;
import ctrip.business.pic.album.utils.CustomGridLayoutManager;
import ctrip.business.pic.album.utils.SpaceItemDecoration;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The host must be a PicSelectActivity. initView, getAlbumConfig and getLogBaseMap all cast
 * getActivity() to it, and results go back through its videoSelected, videoSelectedRecord and
 * videoSelectedCancel methods.
 */
public class SelectVideoFragment extends AlbumBaseFragment {
    private AlbumsPopWindow albumsPopWindow;
    /**
     * Passed to the VideoGridAdapter constructor. Pages are appended by postVideoList and the list
     * is emptied by resetPageIndex, with notifyDataSetChanged following each new page.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private IconFontView pic_select_video_arrow;
    private PicSelectActivity selectActivity;
    private RecyclerView pic_select_video_recycler;
    private SwipeRefreshLayout pic_select_video_refresh;
    private VideoGridAdapter gridAdapter;
    /**
     * Holds this fragment so the anonymous click listener can pass it to the camera permission
     * request.
     */
    private Fragment mfragment;
    /**
     * Set in onCreate and read once by callTime. hasCallTime stops later resumes from logging the
     * metric again.
     */
    private long callTimestamp;
    private boolean hasCallTime;
    private RelativeLayout pic_select_video_title_back, pic_select_video_album, pic_select_video;
    private TextView pic_select_video_name;


    /**
     * When false, grid position 0 is the record-video cell, and getRelPositionInListView subtracts
     * one to index videoList.
     */
    private boolean isHideTakeVideo;
    /**
     * Filled by the album callback. Popup positions index it directly in onItemSelected.
     */
    private LinkedList<AlbumInfo> mAlbumInfos;
    /**
     * Passed to loadVideo. It starts at 0 and is set back to 0 when loadData gets a null album. A
     * page reply whose captured id differs from this value is dropped.
     */
    private int albumId = 0;
    /**
     * COUNT_NUM is the total from the last page reply, PAGE_INDEX the next page to ask for, and
     * PAGE_NUM is used only in the stop check. With a total of 120, pages 0, 1 and 2 load, and
     * page 3 stops because 3 × 50 = 150 > 120.
     */
    protected int COUNT_NUM = 0;
    private int PAGE_NUM = 50;
    private int PAGE_INDEX = 0;

    private int mSelectVideoTimeMin;   // 最短的可选时间长度
    private int mSelectVideoTimeMax;   // 最长的可选时长
    /**
     * Measured in megabytes against file.length() / (1024 × 1024). A value of zero or less turns
     * the size check off.
     */
    private double mSelectVideoSizeMax;// 可选视频的最大容量

    private static final String TAG = "SelectVideoFragment";


    private int SELECT_VIDEO_TIME_MIN_LIMIT = 1 * 1000; // 最小可选项的时长，小于此值设置为此，单位毫秒，默认1s
    private int SELECT_VIDEO_TIME_MAX_LIMIT = 5 * 60 * 1000; // 最大可选项的时长，大于此值设置为此，单位毫秒，默认5分钟
    private int SELECT_VIDEO_TIME_MIN_DEFAULT = 5 * 1000; // 默认的最短时长，单位毫秒。如果配置小于等于0，则使用本默认值。如果配置值小于最小时长，则使用最小时长


    /**
     * Tells mHandler to fill the album popup with mAlbumInfos.
     */
    private static final int WHAT_MSG_INIT_PUP = 1;


    /**
     * Turns the second values in AlbumConfig into millisecond limits. A less time of 0 gives a
     * 5000 ms minimum, and a less time of 3 gives 3000. A long time of 0 with no edit config
     * removes the cap. A long time of 2 against a 3000 ms minimum, or of 600 (600000 ms, above
     * 300000), is clamped to 300000.
     */
    private void initConfig() {
        int videoSelectLessTime = getAlbumConfig().getSelectVideoLessTime() * 1000;
        int videoSelectLongTime = getAlbumConfig().getSelectVideoLongTime() * 1000;
        if (videoSelectLessTime <= 0) {
            mSelectVideoTimeMin = SELECT_VIDEO_TIME_MIN_DEFAULT;
        } else if (videoSelectLessTime < SELECT_VIDEO_TIME_MIN_LIMIT) {
            mSelectVideoTimeMin = SELECT_VIDEO_TIME_MIN_LIMIT;
        } else {
            mSelectVideoTimeMin = videoSelectLessTime;
        }
        // When a video edit config exists, a long time of zero or less drops to the next branch,
        // because it is below the minimum, so the cap becomes 300000 ms.
        if (videoSelectLongTime <= 0 && getAlbumConfig().getVideoEditConfig() == null) {
            //如果配置小于等于0且没有视频编辑配置，则当做默认的无限制时长
            mSelectVideoTimeMax = Integer.MAX_VALUE;
        } else if (videoSelectLongTime < mSelectVideoTimeMin || videoSelectLongTime > SELECT_VIDEO_TIME_MAX_LIMIT) {
            //如果配置值小于最小时长，则使用最大时长，如果配置值大于最大时长，则使用最大时长
            mSelectVideoTimeMax = SELECT_VIDEO_TIME_MAX_LIMIT;

        } else {
            //使用配置值
            mSelectVideoTimeMax = videoSelectLongTime;
        }
        mSelectVideoSizeMax = getAlbumConfig().getVideoLimitSize();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_MSG_INIT_PUP:
                    // Both must exist: the popup is found in initRecyclerView, and the list only
                    // arrives with the album callback.
                    if (albumsPopWindow != null && mAlbumInfos != null) {
                        albumsPopWindow.init(mAlbumInfos);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the albums and defers popup setup to mHandler. showPopWindow checks
     * albumsPopWindow.isInit() before it shows anything.
     */
    private void preloadAlbumList() {

        AlbumManager.getInstance().loadAlbum(getAlbumConfig(),selectActivity, true, new IAlbumTaskCallback() {
            @Override
            public void postAlbumList(@Nullable LinkedList<AlbumInfo> albumInfos) {
                LogUtil.e(TAG, "loadData page==" + albumInfos.size());
                mAlbumInfos = albumInfos;
                mHandler.sendEmptyMessage(WHAT_MSG_INIT_PUP);
            }
        });
    }


    @Override
    public View initView(View rootView, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the rootView and container arguments are not used.
        View view = layoutInflater().inflate(R.layout.common_select_video_fragment, null);
        // Must be set before initRecyclerView, which hands selectActivity to the layout manager,
        // the adapter and the permission checks.
        selectActivity = (PicSelectActivity) getActivity();
        isHideTakeVideo = getAlbumConfig().isHideTakeVideo();
        initRecyclerView(view);
        initConfig();
        return view;
    }

    @Override
    public boolean onBack() {
        LogUtil.e("PicSelectActivity", "onBack==SelectVideoFragment");
        onBackEvents();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mfragment = this;
        if (CtripStatusBarUtil.isTransparentStatusBarSupported()) {
            CtripStatusBarUtil.setStatusBarForWhiteTitleBar(getActivity());
        }
        callTimestamp = System.currentTimeMillis();
        callPV();
    }

    @Override
    public void onResume() {
        super.onResume();
        callTime();
    }

    private void callPV() {
        Map map = getLogBaseMap();
        map.put("mode", "video");
        CCLogUtil.logTrace("o_bbz_videoselected_call_pv", map);
    }


    /**
     * Logs the seconds between onCreate and the first onResume. For example, creation at 1000 ms
     * and resume at 1750 ms gives 0.75.
     */
    private void callTime() {
        if (!hasCallTime) {
            hasCallTime = true;
            if (callTimestamp > 0) {
                float timeConsume = (System.currentTimeMillis() - callTimestamp) / 1000f;
                Map<String, Object> values = getLogBaseMap();
                values.put("mode", "video");
                CCLogUtil.logMetric("o_bbz_videoselected_call_time", timeConsume, values);
            }
        }
    }

    /**
     * Besides finding views, this starts the storage permission request, whose granted path is the
     * only trigger for the first video and album load.
     */
    private void initRecyclerView(View view) {
        pic_select_video = view.findViewById(R.id.pic_select_video);
        pic_select_video_title_back = view.findViewById(R.id.pic_select_video_title_back);
        pic_select_video_album = view.findViewById(R.id.pic_select_video_album);
        pic_select_video_name = (TextView) view.findViewById(R.id.pic_select_video_name);
        pic_select_video_name.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getAllVideoData()));
        pic_select_video_arrow = view.findViewById(R.id.pic_select_video_arrow);
        albumsPopWindow = (AlbumsPopWindow) view.findViewById(R.id.video_album_popView);
        albumsPopWindow.setVisibility(View.GONE);

        // The title back button is shown only in the video-only view mode.
        if (getAlbumConfig().getViewMode() == AlbumConfig.ViewMode.VIDEO) {
            pic_select_video_title_back.setVisibility(View.VISIBLE);
        }

        pic_select_video_refresh = view.findViewById(R.id.pic_select_video_refresh);
        pic_select_video_recycler = view.findViewById(R.id.pic_select_video_recycler);
        // Pull-to-refresh is off; the layout is only used to post the delayed load.
        pic_select_video_refresh.setEnabled(false);
        CustomGridLayoutManager layout = new CustomGridLayoutManager(selectActivity, 4, LinearLayoutManager.VERTICAL, false);
        pic_select_video_recycler.setLayoutManager(layout);
        gridAdapter = new VideoGridAdapter(selectActivity, videoList, getAlbumConfig());
        pic_select_video_recycler.setAdapter(gridAdapter);
        pic_select_video_recycler.addItemDecoration(new SpaceItemDecoration(selectActivity, 1));
        // Stays invisible until the first page arrives in postVideoList.
        pic_select_video_recycler.setVisibility(View.INVISIBLE);
        pic_select_video_recycler.addOnScrollListener(monScrollListener);
        // initEvents sets a listener on gridAdapter, so it has to run after the adapter is
        // created.
        initEvents();

        CTPermissionHelper.requestPermissionsByFragment(SelectVideoFragment.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new CTPermissionHelper.CTPermissionCallback() {
            @Override
            public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] resultArr) {
                // Empty or null arrays count as a denial. Otherwise the real state is rechecked
                // with checkHasPermissions instead of being read from resultArr.
                if (permissions != null && permissions.length > 0
                        && resultArr != null && resultArr.length > 0) {
                    boolean granted = checkHasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (granted) {
                        // 延迟加载视频数据和相册列表
                        showProcessView(false, "", false, false, false, "", null);
                        // Both loads run 200 ms later on the main thread. loadVideoData reads
                        // PAGE_INDEX at that moment.
                        pic_select_video_refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadVideoData(PAGE_INDEX);
                                preloadAlbumList();
                            }
                        }, 200);

                    } else {
                        permissionDenied();
                    }
                } else {
                    permissionDenied();
                }
            }

            @Override
            public void onPermissionsError(String errMsg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                LogUtil.e(TAG, "requestPermissionsByFragment error. " + errMsg);
                permissionDenied();
            }
        });
    }

    /**
     * Asks for one page of the current albumId. The stop check reads the field PAGE_INDEX, not
     * pageIndex, and every caller passes PAGE_INDEX, so the two agree.
     */
    private void loadVideoData(int pageIndex) {
        LogUtil.e(TAG, "loadData page==" + pageIndex);
        // On the first call COUNT_NUM is 0, and 0 > 0 is false, so page 0 always loads.
        if (PAGE_INDEX * PAGE_NUM > COUNT_NUM) { // 总条目不足 更新
            return;
        }
        final long startLoadTime = System.currentTimeMillis();
        // Captured so that a reply for an album the user has since left can be recognised.
        final int requestAlbumId = albumId;
        AlbumManager.getInstance().loadVideo(getAlbumConfig(),selectActivity, pageIndex, albumId, new IVideoTaskCallback() {
            @Override
            public void postVideoList(@Nullable LinkedList<VideoInfo> resultList, int totalNumber) {
                LogUtil.e(TAG, "postVideoList list.VideoInfo==" + resultList.size());
                LogUtil.e(TAG, "postVideoList count==" + totalNumber);
                // Load time goes to the activity whenever PAGE_INDEX is still 0, which includes
                // the first page after an album switch.
                if (PAGE_INDEX == 0) {
                    long endLoadTime = System.currentTimeMillis();
                    double time = (endLoadTime - startLoadTime) / 1000.000;
                    if (selectActivity != null) {
                        selectActivity.logCall(time);
                    }
                }
                // Runs before the album check, so even a stale reply removes the loading view.
                removeProcessView();
                // A stale reply leaves COUNT_NUM, PAGE_INDEX and videoList untouched, so it does
                // not mix into the newly chosen album's list.
                if (requestAlbumId != albumId) {
                    return;
                }
                // Paging advances only here. If this callback never arrives, PAGE_INDEX stays put
                // and the next idle scroll at the bottom asks for the same page again.
                COUNT_NUM = totalNumber;
                PAGE_INDEX++;
                videoList.addAll(resultList);
                pic_select_video_recycler.setVisibility(View.VISIBLE);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Loads the next page when scrolling settles with the adapter's last item, at position
     * getItemCount() - 1, visible. The stop check in loadVideoData then decides whether a request
     * is actually made.
     */
    private RecyclerView.OnScrollListener monScrollListener = new RecyclerView.OnScrollListener() {
        private int mLastVisibleItemPosition;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
            //下拉到底时自动加载
            //获取最后一个可见view的位置
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // If the layout manager is not a GridLayoutManager, the field keeps its value from the
            // previous scroll event.
            if (layoutManager instanceof GridLayoutManager) {
                mLastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            LogUtil.e(TAG, "请求获取更多数据 mLastVisibleItemPosition==" + mLastVisibleItemPosition);
            LogUtil.e(TAG, "请求获取更多数据 gridAdapter==" + String.valueOf(gridAdapter));
            if (gridAdapter != null && state == RecyclerView.SCROLL_STATE_IDLE
                    && mLastVisibleItemPosition + 1 == gridAdapter.getItemCount()) {
                LogUtil.e(TAG, "请求获取更多数据");
                loadVideoData(PAGE_INDEX);
            }
        }
    };

    /**
     * When detached, returns a fresh AlbumConfig with its default values instead of the host's
     * config.
     */
    public AlbumConfig getAlbumConfig() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getAlbumConfig();
        }
        return new AlbumConfig();
    }


    /**
     * When detached, returns a new empty map, so callers can still put keys into it before
     * logging.
     */
    public Map<String, Object> getLogBaseMap() {
        if (getActivity() != null) {
            return ((PicSelectActivity) getActivity()).getLogBaseMap();
        }
        return new HashMap<String, Object>();
    }


    private void getAlbumList(LinkedList<VideoInfo> allVideo) {
        mAlbumInfos = new LinkedList<>();
        Map<String, LinkedList<VideoInfo>> map = new HashMap<>();
        String allName = "所有视频";
        map.put(allName, allVideo);
        for (VideoInfo videoInfo : allVideo) {
            String bucketDisplayName = videoInfo.getAlbum();
            if (TextUtils.isEmpty(bucketDisplayName)) {
                bucketDisplayName = "Camera";
            }
            if (map.containsKey(bucketDisplayName)) {
                LinkedList<VideoInfo> list = map.get(bucketDisplayName);
                list.add(videoInfo);
            } else {
                LinkedList<VideoInfo> list = new LinkedList<>();
                list.add(videoInfo);
                map.put(bucketDisplayName, list);
            }
        }
        for (Map.Entry<String, LinkedList<VideoInfo>> stringListEntry : map.entrySet()) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.displayName = stringListEntry.getKey();
            albumInfo.videos = stringListEntry.getValue();
            albumInfo.mCount = stringListEntry.getValue().size();
            mAlbumInfos.add(albumInfo);
        }

    }


    /**
     * 展示相册选择列表
     */
    private void showPopWindow() {
        long startPopViewLoadTime = System.currentTimeMillis();
        // Returns early while albumsPopWindow.isInit() is false. init is only called from mHandler
        // once albums have loaded.
        if (!albumsPopWindow.isInit()) {
            return;
        }
        if (albumsPopWindow.getVisibility() == View.VISIBLE) {
            pic_select_video_arrow.setCode("\ue945");
            albumsPopWindow.setVisibility(View.GONE);
            return;
        }
        albumsPopWindow.setVisibility(View.VISIBLE);
        pic_select_video_arrow.setCode("\ue946");
        // The listener is set again on every opening. position indexes mAlbumInfos directly, so
        // the popup's order must match that list.
        albumsPopWindow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AlbumInfo albumInfo = mAlbumInfos.get(position);
                pic_select_video_name.setText(albumInfo.displayName + "");
                pic_select_video_arrow.setCode("\ue945");
                loadData(albumInfo);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pic_select_video_arrow.setCode("\ue945");
                albumsPopWindow.setVisibility(View.GONE);
            }
        });
        // loadingtime covers only this method's own work, from entry to here.
        long loadingTime = System.currentTimeMillis() - startPopViewLoadTime;
        Map<String, Object> eventData = getLogBaseMap();
        eventData.put("mode", "video");
        eventData.put("loadingtime", loadingTime);
        UBTLogUtil.logAction("c_album_change", eventData);
    }

    /**
     * Resets paging and the list before changing albumId. The next loadVideoData then passes the
     * stop check with both counters at 0, and any reply still pending for the old album fails the
     * id check.
     */
    private void loadData(AlbumInfo albumInfo) {
        resetPageIndex();
        if (albumInfo == null) {
            albumId = 0;
        } else {
            albumId = albumInfo.id;
            LogUtil.e(TAG, "Album getDisplayName " + albumInfo.displayName);
        }
        loadVideoData(PAGE_INDEX);
    }

    /**
     * Returns paging to its starting state: page 0, no known total, and an empty list. The grid is
     * redrawn when the next page arrives.
     */
    private void resetPageIndex() {
        PAGE_INDEX = 0;
        COUNT_NUM = 0;
        videoList.clear();
    }


    private void initEvents() {
        pic_select_video_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackEvents();
            }
        });
        pic_select_video_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(TAG, "initEvents pic_select_choose_album==");
                showPopWindow();
            }
        });
        gridAdapter.setOnItemClickListener(new VideoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap that follows the previous one too quickly.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // Position 0 means recording only when the record cell is shown.
                if (!isHideTakeVideo && position == 0) {
                    // 录制视频
                    Map<String, Object> eventData = getLogBaseMap();
                    eventData.put("mode", "video");
                    UBTLogUtil.logAction("c_album_photo", eventData);

                    // Recording needs camera, microphone and storage.
                    CTPermissionHelper.requestPermissionsByFragment(mfragment, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new CTPermissionHelper.CTPermissionCallback() {
                        @Override
                        public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] resultArr) {
                            if (permissions != null && permissions.length > 0
                                    && resultArr != null && resultArr.length > 0) {
                                // All three grants are rechecked directly; any missing one leads
                                // to permissionDenied.
                                boolean granted = checkHasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && checkHasPermissions(Manifest.permission.RECORD_AUDIO)
                                        && checkHasPermissions(Manifest.permission.CAMERA);

                                if (granted) {
                                    selectActivity.videoSelectedRecord();
                                } else {
                                    permissionDenied();
                                }
                            }
                        }

                        @Override
                        public void onPermissionsError(String errMsg, String[] permissions, CTPermissionHelper.PermissionResult[] resultArr) {
                            LogUtil.e(TAG, "requestPermissionsByFragment error. " + errMsg);
                        }
                    });
                } else {
                    Map<String, Object> eventData = getLogBaseMap();
                    eventData.put("mode", "video");
                    UBTLogUtil.logAction("c_img_click", eventData);
                    // Turns a grid position into a videoList index. With the record cell shown,
                    // grid position 3 is videoList item 2.
                    int relPosition = getRelPositionInListView(position);
                    VideoInfo videoInfo = videoList.get(relPosition);
                    String notFindFile = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoNotFindData());
                    // The checks run in order: path, file existence, type, size, minimum duration
                    // and maximum duration. The first one that fails shows a toast and stops the
                    // selection.
                    if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVideoPath())) {
                        notFindFile = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getVideoNotFindData());
                        ToastUtil.show(notFindFile);
                        return;
                    }
                    File file = new File(videoInfo.getVideoPath());
                    if (!file.exists()) {
                        ToastUtil.show(notFindFile);
                        return;
                    }
                    if (isNotSupportType(videoInfo)) {
                        ToastUtil.show(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getUnspportVideoData()));
                        return;
                    }
                    // For example, a 157286400-byte file is 150.0 MB, which exceeds a 100 MB
                    // limit.
                    if (mSelectVideoSizeMax > 0) {
                        double fileSize = file.length() / (1024 * 1024.00);
                        if (fileSize > mSelectVideoSizeMax) {
                            String limit = null;
                            try {
                                // Prints the limit without trailing zeros, so 100.0 becomes 100
                                // and 1.5 stays 1.5. String.valueOf is the fallback if formatting
                                // gives nothing.
                                DecimalFormat format = new DecimalFormat("###################.###########");
                                limit = format.format(mSelectVideoSizeMax);
                            } catch (Exception e) {

                            }
                            if (TextUtils.isEmpty(limit)) {
                                limit = String.valueOf(mSelectVideoSizeMax);
                            }

                            Map<String, Object> values = new HashMap<>();
                            values.put("biztype", getAlbumConfig().getBuChannel());
                            values.put("size", fileSize);
                            CCLogUtil.logTrace("c_album_video_sizelimit", values);

                            // String.format inserts limit into the localized toast text.
                            String video_limit_size = String.format(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getLimitVideoSizeToastData()), limit);
                            ToastUtil.show(video_limit_size);
                            return;
                        }
                    }
                    // The duration is compared with the millisecond limits, while the toast shows
                    // whole seconds: 5000 ms prints as 5.
                    if (videoInfo.getDuration() < mSelectVideoTimeMin) {
                        String video_min = String.format(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSpportMinVideoTimeData()), mSelectVideoTimeMin / 1000);
                        ToastUtil.show(video_min);
                        return;
                    }
                    // When no cap was configured, the bound here is Integer.MAX_VALUE.
                    if (videoInfo.getDuration() > mSelectVideoTimeMax) {
                        String video_max = String.format(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSelectedVideoMaxData()), mSelectVideoTimeMax / 1000);
                        ToastUtil.show(video_max);
                        return;
                    }
                    selectActivity.videoSelected(videoInfo);
                }
            }
        });
    }

    /**
     * Shifts the position by one only while the record cell occupies position 0.
     */
    private int getRelPositionInListView(int orgPosition) {
        if (!isHideTakeVideo) {
            return orgPosition - 1;
        }
        return orgPosition;
    }


    /**
     * 判断视频是否支持
     */
    private boolean isNotSupportType(VideoInfo videoInfo) {
        // Rejects a null path, a path without a dot, a .mov suffix in any letter case, and any
        // non-empty MIME type other than video/mp4. A path ending in .3gp with an empty MIME type
        // is accepted.
        if (videoInfo == null || videoInfo.getVideoPath() == null) {
            return true;
        }
        int index = videoInfo.getVideoPath().lastIndexOf(".");
        if (index < 0) {
            return true;
        }
        String suffix = videoInfo.getVideoPath().substring(index + 1);
        if (suffix.equalsIgnoreCase("mov")) {
            return true;
        }
        if (!TextUtils.isEmpty(videoInfo.getMimeType()) && !"video/mp4".equalsIgnoreCase(videoInfo.getMimeType())) {
            return true;
        }
        return false;
    }


    /**
     * Shared by the title back button and onBack: it logs, tells the activity the selection was
     * cancelled, then finishes.
     */
    private void onBackEvents() {
        Map<String, Object> eventData = getLogBaseMap();
        eventData.put("mode", "video");
        UBTLogUtil.logAction("c_album_back", eventData);
        selectActivity.videoSelectedCancel();
        finishCurrentActivity();
    }

    /**
     * Also used for permission errors and a denied camera request. It clears the loading view and
     * shows the fetch-failed toast.
     */
    private void permissionDenied() {
        removeProcessView();
        String notFindStr = ComponentLanguageManager.getLanguageText(ComponentLanguageData.getFetchVideoFailData());
        ToastUtil.show(notFindStr);
    }


    @SuppressLint("WrongConstant")
    private boolean checkHasPermissions(String permission) {
        return PermissionChecker.checkSelfPermission(selectActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}
