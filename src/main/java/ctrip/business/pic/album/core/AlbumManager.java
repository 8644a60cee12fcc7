/*
 * Sends album, image, video and media-info loading to AlbumExecutor's worker. Each call wraps a
 * task object in a Runnable, so the calling thread returns at once and results reach the caller
 * only through the given callback. getInstance returns INSTANCE when it is set; otherwise it
 * returns a fresh manager that it does not store. The class keeps no per-instance state.
 */
package ctrip.business.pic.album.core;

import android.content.Context;

import androidx.annotation.NonNull;

import ctrip.business.pic.album.task.AlbumTask;
import ctrip.business.pic.album.task.IAlbumTaskCallback;
import ctrip.business.pic.album.task.IImageTaskCallback;
import ctrip.business.pic.album.task.IMediaTaskCallback;
import ctrip.business.pic.album.task.IVideoTaskCallback;
import ctrip.business.pic.album.task.ImageTask;
import ctrip.business.pic.album.task.MediaInfoTask;
import ctrip.business.pic.album.task.VideoTask;

/**
 * 相册运行控制中心
 */
public class AlbumManager {

  private static AlbumManager INSTANCE;

  private AlbumManager() {

  }

  public static void clear() {
    // Only drops the static reference; loads already queued on the worker still run.
    INSTANCE = null;
  }

  public static AlbumManager getInstance() {
    AlbumManager albumManager = INSTANCE;
    if (albumManager == null) {
      albumManager = new AlbumManager();
    }
    return albumManager;
  }

  public void loadAlbum(final AlbumConfig albumConfig, @NonNull final Context mContext,
                        final boolean isVideo, @NonNull final IAlbumTaskCallback callback) {
    // A new AlbumTask is created inside the worker for each call, so concurrent loads share no
    // task object.
    AlbumExecutor.getInstance().runWorker(new Runnable() {
      @Override
      public void run() {
        new AlbumTask().start(albumConfig, mContext, isVideo, callback);
      }
    });
  }

  public void loadMedia(final AlbumConfig albumConfig, @NonNull final Context mContext,
                        final int p_index, final int p_offset, @NonNull final IImageTaskCallback callback) {
    // Created on the calling thread but used only on the worker. The Runnable keeps the context
    // and callback alive until it runs.
    final ImageTask task = new ImageTask();
    AlbumExecutor.getInstance().runWorker(new Runnable() {
      @Override
      public void run() {
        task.load(albumConfig, mContext, p_index, p_offset, callback);
      }
    });
  }

  public void loadMediaInfo(@NonNull final Context mContext, final int p_index, @NonNull final IMediaTaskCallback callback) {
    final MediaInfoTask task = new MediaInfoTask();
    AlbumExecutor.getInstance().runWorker(new Runnable() {
      @Override
      public void run() {
        task.getMediaInfoList(mContext, p_index, callback);
      }
    });
  }

  public void loadVideo(final AlbumConfig albumConfig, @NonNull final Context mContext,
                        final int p_index, final int p_offset, @NonNull final IVideoTaskCallback callback) {
    AlbumExecutor.getInstance().runWorker(new Runnable() {
      @Override
      public void run() {
        // Unlike ImageTask and MediaInfoTask, the VideoTask is built on the worker thread itself.
        VideoTask videoTask = new VideoTask();
        videoTask.loadVideos(albumConfig, mContext, p_index, p_offset, callback);
      }
    });
  }
}
