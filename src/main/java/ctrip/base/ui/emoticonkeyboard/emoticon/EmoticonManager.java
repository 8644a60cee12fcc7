/*
 * Loads the emoticon catalogue from a JSON file and resolves emoticon images from the same source.
 * The source is the download directory when the current config reports a successful unzip, and the
 * app's assets otherwise. The catalogue is parsed into a package list and a code-to-emoticon map.
 * The constructor reads the config, picks the source and calls init, so the first getInstance call
 * triggers the load. If the downloaded file fails, a fresh config replaces the current one and
 * loading retries from assets. If assets fail too, the package list is left empty.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.EmoticonPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情管理类
 */
public class EmoticonManager {
    private List<EmoticonPackage> emoticonPackages;
    /**
     * Filled by parseEmojiMap; when two emoticons share a code, the one parsed later wins.
     */
    private final Map<String, Emoticon> emojiMap = new HashMap<>();

    /**
     * 是否从下载目录加载表情资源
     */
    private boolean mIsLoadDownloadFile = false;
    private EmoticonConfig.Config mConfig = null;

    public EmoticonConfig.Config getConfig() {
        return mConfig;
    }

    /**
     * Volatile so a thread that passes the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    static volatile EmoticonManager INSTANCE;

    public static EmoticonManager getInstance() {
        if (INSTANCE == null) {
            synchronized (EmoticonManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EmoticonManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each construction rereads the current config and reparses the whole JSON, so it is costly.
     */
    public EmoticonManager() {
        mConfig = EmoticonConfig.getCurrentConfig();
        mIsLoadDownloadFile = mConfig.isZipSuccess;
        init();
    }

    private String getJson(Reader sr) throws IOException {
        // The capacity is only a sizing hint; longer files simply grow the builder.
        StringBuilder sb = new StringBuilder(18750);
        BufferedReader br = new BufferedReader(sr);
        String str;
        // readLine strips line breaks, so the lines are joined into one string with no separators.
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Builds "<sub dir>/ct_emoji_all_stickers.json", resolved either against the download root or
     * the assets root.
     */
    private String getJsonFileChildPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(EmoticonDataManager.getSubDirName());
        builder.append(File.separator);
        builder.append("ct_emoji_all_stickers.json");
        return builder.toString();
    }

    private String getTabFileChildPath(String subPath) {
        StringBuilder builder = new StringBuilder();
        builder.append(EmoticonDataManager.getSubDirName());
        builder.append(File.separator);
        builder.append("tabPicture");
        builder.append(File.separator);
        builder.append(subPath);
        return builder.toString();
    }

    private void init() {
        try {
            Application context = EmoticonKeyboardUtils.getApp();

            Reader sr;
            // The file and asset branches must use the same relative layout, because every later
            // path lookup reuses these child paths.
            if (mIsLoadDownloadFile) {
                File file = new File(EmoticonDataManager.getDownloadRootDir(), getJsonFileChildPath());
                sr = new FileReader(file);
            } else {
                InputStream is = context.getAssets().open(getJsonFileChildPath());
                sr = new InputStreamReader(is);
            }
            String json = getJson(sr);
            List<EmoticonPackage> packages = JSON.parseArray(json, EmoticonPackage.class);
            emoticonPackages = packages;
            parseEmojiMap(packages);
        } catch (Exception e) {
            // Clearing the flag before recursing ensures the retry reads from assets and cannot
            // loop back to the download branch.
            if (mIsLoadDownloadFile) {
                mConfig = new EmoticonConfig.Config();
                EmoticonConfig.setCurrentConfig(mConfig);
                mIsLoadDownloadFile = false;
                init();
            } else {
                // An empty list rather than null, so callers of getEmoticonPackages can iterate
                // without a null check.
                emoticonPackages = new ArrayList<>();
            }
        }
    }

    public URI getEmojiURI(Emoticon emoticon){
        if (mIsLoadDownloadFile) {
            File file = new File(EmoticonDataManager.getDownloadRootDir(), getEmojiFileChildPath(emoticon));
            return file.toURI();
        }
        else{
            return URI .create("asset:///" + getEmojiFileChildPath(emoticon));
        }
    }

    public String getEmojiFileChildPath(Emoticon emoticon) {
        return EmoticonDataManager.getSubDirName() + File.separator + "emoji" + File.separator + emoticon.img;
    }

    /**
     * 解析emoji 转成map
     */
    private void parseEmojiMap(
            List<EmoticonPackage> packages) {
        for (EmoticonPackage emoticonPackage : packages) {
            for (Emoticon emoticon : emoticonPackage.emoticons) {
                emojiMap.put(emoticon.code, emoticon);
            }
        }
    }

    /**
     * 根据code获取emoji
     */
    public Emoticon getEmoticon(String code) {
        return emojiMap.get(code);
    }

    /**
     * 获取emoji包
     */
    public List<EmoticonPackage> getEmoticonPackages() {
        return emoticonPackages;
    }


    /**
     * size is the target width in pixels and must be positive; 0 causes a division error, which
     * getFileBitmap turns into null.
     */
    public Bitmap getEmojiBitmap(Emoticon emoticon, int size) {
        return getFileBitmap(getEmojiFileChildPath(emoticon), size);
    }

    public Bitmap getTabBitmap(String path, int size) {
        return getFileBitmap(getTabFileChildPath(path), size);
    }

    public Bitmap getFileBitmap(String path, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass decodes only the bounds to learn outWidth; the second pass decodes pixels
            // with the derived sample size.
            options.inJustDecodeBounds = true;
            if (mIsLoadDownloadFile) {
                File file = new File(EmoticonDataManager.getDownloadRootDir(), path);
                path = file.getAbsolutePath();
                BitmapFactory.decodeFile(path, options);
                // Example: a 96-pixel-wide image with size 32 gives inSampleSize 3; images
                // narrower than size give 0, which max raises to 1 (no downsampling).
                options.inSampleSize = Math.max(1, options.outWidth / size);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(path, options);
            } else {
                AssetManager assets = EmoticonKeyboardUtils.getApp().getResources().getAssets();
                // The asset is opened twice, because the bounds pass consumes the first stream.
                try (InputStream boundsStream = assets.open(path)) {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                }
                options.inSampleSize = Math.max(1, options.outWidth / size);
                options.inJustDecodeBounds = false;
                try (InputStream decodeStream = assets.open(path)) {
                    return BitmapFactory.decodeStream(decodeStream, null, options);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a bad size, yields null instead of an
            // exception.
            return null;
        }
    }
}
