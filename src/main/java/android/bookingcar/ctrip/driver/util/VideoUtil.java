/*
 * Describes a local video file as a JSON object holding its selection flag, its size in bytes, a
 * Base64 PNG of one frame and its path, using MediaMetadataRetriever to grab the frame.
 */
package android.bookingcar.ctrip.driver.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUtil {

    /**
     * 拼装视频json
     * @param localPath 本地路径
     * @param isSelected 是否已经选择
     */
    public static JSONObject buildVideoInfo(String localPath,boolean isSelected){
        JSONObject videoJSON = new JSONObject();
        String thumbnail = null;
        long length = 0;
        // An empty or null path skips the file checks and gives videoSize 0 with no thumbnail;
        // JSONObject.put with a null value removes the key, so videoImg, and localPath when it is
        // null, are left out.
        if(!TextUtils.isEmpty(localPath)){
            File file = new File(localPath);
            if(!file.exists()){
                // 文件不存在，直接返回null
                return null;
            }
            length = file.length();
            thumbnail = getVideoThumbnail(localPath);
        }
        try{
            videoJSON.put("isSelected", isSelected);
            videoJSON.put("videoSize", length);
            videoJSON.put("videoImg", thumbnail);
            videoJSON.put("localPath", localPath);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return videoJSON;
    }

    //获取视频缩略图
    public static String getVideoThumbnail(String videoPath) {
        // Returns null on any failure, including a null frame from getFrameAtTime, whose compress
        // call then throws a NullPointerException that is caught as a RuntimeException; the
        // retriever is released in every case.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            Bitmap thumbnail = media.getFrameAtTime();
            ByteArrayOutputStream baos;
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, baos = new ByteArrayOutputStream());
            // Base64.DEFAULT inserts line breaks into the encoded text.
            String videoThumb = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            return videoThumb;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

}
