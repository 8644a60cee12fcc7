/*
 * Keeps the local emoticon package current. updateEmoticonPackageIfNeed waits one second, fetches
 * the remote mobile config, parses the emoticon package category into an EmoticonConfig.Config and
 * compares it with the current config. A newer version with a download URL, or a current package
 * never unzipped, leads to downloadEmoticonPackage, which reuses a finished download or enqueues
 * one with FileDownloader. The zip is then extracted on a background thread into the emoticon
 * folder under the file storage root, and the config is stored as current with isZipSuccess set.
 * Each stage reports start, success or failure through EmoticonKeyboardTraceManager's static
 * traces.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.business.filedownloader.DefaultDownloadConfig;
import ctrip.business.filedownloader.DownloadCallback;
import ctrip.business.filedownloader.DownloadException;
import ctrip.business.filedownloader.FileDownloader;
import ctrip.foundation.filestorage.CTFileStorageManager;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EmoticonDataManager {

    /**
     * True only if the path ends up as a directory: an existing plain file gives false, otherwise
     * mkdirs creates it along with any missing parents.
     */
    private static boolean createOrExistsDir(File file) {
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Creates missing parent directories first so createNewFile can work on a deep path; an
     * existing directory at the path gives false.
     */
    private static boolean createOrExistsFile(File file) {
        if (file == null) return false;
        if (file.exists()) return file.isFile();
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties dir but keeps dir itself; stops and returns false at the first entry that cannot be
     * deleted, leaving the rest in place, and a missing directory counts as already empty.
     */
    public static boolean deleteAllInDir(File dir) {

        if (dir == null) return false;
        // 目录不存在返回 true
        if (!dir.exists()) return true;
        // 不是目录返回 false
        if (!dir.isDirectory()) return false;
        // 现在文件存在且是文件夹
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Depth-first: each child is removed before dir.delete runs, since a directory that still has
     * entries cannot be deleted.
     */
    private static boolean deleteDir(final File dir) {
        if (dir == null) return false;
        // 目录不存在返回 true
        if (!dir.exists()) return true;
        // 不是目录返回 false
        if (!dir.isDirectory()) return false;
        // 现在文件存在且是文件夹
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return dir.delete();
    }

    private static void downloadEmoticonPackage(final EmoticonConfig.Config config) {
        final String downloadUrl = config.downloadUrl;
        // With no URL there is nothing to fetch, and nothing is traced.
        if (TextUtils.isEmpty(downloadUrl)) return;

        // Downloads are keyed by URL, so a file already finished for this URL is unzipped directly
        // without downloading again.
        boolean b = FileDownloader.getInstance().isDone(downloadUrl);
        if (b) {
            String filePath = FileDownloader.getInstance().getFilePath(downloadUrl);
            unzipEmoticonPackage(config, new File(filePath), getEmoticonPackageZipDir());

        } else {
            // Key and URL are the same string so isDone and getFilePath above find this download
            // on a later run.
            DefaultDownloadConfig.Builder builder = new DefaultDownloadConfig.Builder()
                    .setUrl(downloadUrl)
                    .setKey(downloadUrl)
                    .setWifiOnly(false)
                    .setFileTypePolicy(new EmoticonPackageConfigPolicy())
                    .setCallback(new DownloadCallback() {
                        @Override
                        public void onProgress(long completed, long total) {

                        }

                        @Override
                        public void onSuccess(String filePath) {
                            // Uses the config captured when the download started, so the unzip
                            // records the version that was actually downloaded.
                            unzipEmoticonPackage(config, new File(filePath), getEmoticonPackageZipDir());
                        }

                        @Override
                        public void onError(DownloadException e) {
                            EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("download error：" + e.getMessage());
                        }
                    });
            // 加入队列
            FileDownloader.getInstance().enqueue(builder.build());
        }
    }

    /**
     * 下载根目录
     */
    public static String getDownloadRootDir() {
        return CTFileStorageManager.getInstance().getPath();
    }

    /**
     * 存放表情包解压文件的文件夹
     */
    static File getEmoticonPackageZipDir() {
        // The file storage root path joined with the emoticon sub folder; unzipFile empties this
        // folder before each extraction.
        return new File(getDownloadRootDir(), EmoticonDataManager.getSubDirName());
    }

    /**
     * 获取下载子文件夹名
     */
    static String getSubDirName() {
        return "emoticon";
    }

    private static boolean unzipChildFile(File destDir, List<File> files, ZipFile zipFile, ZipEntry entry,
                                          String name) throws IOException {
        // unzipFile has already checked that name resolves inside destDir; the path is added to
        // files before the create step, so it is listed even if that step fails.
        File file = new File(destDir, name);
        files.add(file);
        if (entry.isDirectory()) {
            return createOrExistsDir(file);
        } else {
            if (!createOrExistsFile(file)) return false;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in 8 KB chunks; the finally block closes both streams even if a read or
                // write throws, and the IOException goes up to the catch in unzipEmoticonPackage.
                inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                return true;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    private static void unzipEmoticonPackage(final EmoticonConfig.Config config, final File zipFile,
                                             final File destDir) {
        // The config is stored as current before extraction; it is stored again with isZipSuccess
        // set only after unzipFile returns a list.
        EmoticonConfig.setCurrentConfig(config);

        // Extracting now would first empty the package folder while EmoticonManager is already
        // loaded; isZipSuccess stays unset, so a later update check reaches
        // downloadEmoticonPackage again through the not-yet-unzipped branch.
        if (EmoticonManager.INSTANCE != null) {
            // EmoticonManager 已初始化时不解压
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {

                try {
                    List<File> filePathList = unzipFile(zipFile, destDir);

                    // unzipFile returns null when an argument is null or the existing folder
                    // cannot be emptied.
                    if (filePathList == null) {
                        EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("UnzipFileFail：File not exist");
                        return;
                    }

                    config.isZipSuccess = true;
                    EmoticonConfig.setCurrentConfig(config);

                    // The zip is removed once extraction has finished; the result of delete is not
                    // checked.
                    zipFile.delete();
                    EmoticonKeyboardTraceManager.traceEmoticonUpdateSuccess();

                } catch (Exception e) {
                    // Clears the downloader's record for this URL so the next attempt downloads
                    // anew instead of reusing the same file, then passes null to setCurrentConfig.
                    FileDownloader.getInstance().clearCall(config.downloadUrl);
                    EmoticonConfig.setCurrentConfig(null);
                    EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("UnzipFileFail：" + e.toString());
                }
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first; appending the
     * separator keeps a sibling such as "emoticon2" from counting as inside "emoticon".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Returns null for a null argument or a folder that cannot be emptied; otherwise returns the
     * paths written, stopping at the first entry that fails to be created.
     */
    private static List<File> unzipFile(File zipFile, File destDir) throws IOException {
        if (zipFile == null || destDir == null) return null;
        // 如果存在，先删除没用的文件
        if (destDir.exists()) {
            if (!deleteAllInDir(destDir)) return null;
        }

        List<File> files = new ArrayList<>();

        ZipFile zip = new ZipFile(zipFile);
        Enumeration<?> entries = zip.entries();
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                // Backslashes are turned into slashes so the "../" test also catches Windows-style
                // separators; entries failing either test are skipped without a trace.
                String name = entry.getName().replace("\\", "/");
                // 过滤
                if (!name.contains("../") && isInsideDir(destDir, new File(destDir, name))) {
                    if (!unzipChildFile(destDir, files, zip, entry, name)) return files;
                }
            }
        } finally {
            zip.close();
        }
        return files;
    }

    public static void updateEmoticonPackageIfNeed() {
        // Runs one second after being posted; the whole fetch, parse and compare chain starts from
        // this callback.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                EmoticonKeyboardTraceManager.traceEmoticonUpdateStart();

                CtripMobileConfigManager.sendGetMobileConfigs(new CtripMobileConfigManager.CtripMobileConfigCallBack() {
                    @Override
                    public void mobileConfigCallback(boolean isSuccess) {
                        if (!isSuccess) {
                            EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("CtripMobileConfigLoadFail");
                            return;
                        }

                        CtripMobileConfigManager.CtripMobileConfigModel model =
                                CtripMobileConfigManager.getMobileConfigModelByCategory("CTEmoticonPackageConfig");
                        // A missing category or empty content ends the check with a failure trace
                        // and no download.
                        if (model == null || TextUtils.isEmpty(model.configContent)) {
                            EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("CtripMobileConfigModelIsEmpty");
                            return;
                        }

                        try {
                            EmoticonConfig.Config config =
                                    JSON.parseObject(model.configContent, EmoticonConfig.Config.class);
                            updateEmoticonPackageIfNeedReal(config);
                        } catch (Exception e) {
                            EmoticonKeyboardTraceManager.traceEmoticonUpdateFail("updateEmoticon Crash：" + e.toString());
                        }
                    }
                });
            }
        }, 1000);
    }

    private static void updateEmoticonPackageIfNeedReal(EmoticonConfig.Config config) {
        EmoticonConfig.Config currentConfig = EmoticonConfig.getCurrentConfig();

        // 外部表情直接使用最新配置
        currentConfig.defaultOutEmoticons = config.defaultOutEmoticons;

        // E.g. current version 2 and remote version 3 with a URL downloads the remote package;
        // remote version 2, or no URL, only retries the current package if its unzip never
        // completed.
        if (config.version > currentConfig.version && !TextUtils.isEmpty(config.downloadUrl)) {
            // 更新下载配置
            downloadEmoticonPackage(config);

        } else if (!currentConfig.isZipSuccess) {
            // 尚未解压成功，再下载一次
            downloadEmoticonPackage(currentConfig);
        }

    }
}
