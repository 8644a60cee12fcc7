/*
 * Maps hybrid web pages to files in the directory returned by
 * PackageUtil.get_wb_cache_AbsolutePath. getSandboxNameByPageURL derives a sandbox name from the
 * page URL, either the first path segment after the webapp root or the URL host, and creates that
 * sandbox folder. The other methods build absolute and relative paths under it. Paths for content
 * use the MD5 of the content as the file name, so identical content in one sandbox maps to the
 * same file. Lookups by file name resolve canonical paths so that the result stays inside the
 * sandbox folder.
 */
package ctrip.android.pkg;

import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

// represent cache page
public class PackageFilePath
{
    public PackageFilePath(String absoluteFilePath, String relativeWebappPath) {
        this.absoluteFilePath = absoluteFilePath;
        this.relativeWebappPath = relativeWebappPath;
    }

    /**
     * Location on disk.
     */
    private String absoluteFilePath;

    /**
     * Form handed back to the page; for paths built from content it begins with "..".
     */
    private String relativeWebappPath;

    public String getRelativeWebappPath() {
        return relativeWebappPath;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    /**
     * Returns null when the URL or content is empty, or when no sandbox can be derived. The
     * content bytes use the platform default charset for the MD5. For example, sandbox "hotel"
     * with suffix "png" gives root + "hotel/<md5>.png" and relative "../hotel/<md5>.png". The root
     * is concatenated without a separator, as makeSandboxDirIfNeed also does.
     */
    public static PackageFilePath getFilePathWithCurrentPage(String page_url, String content, String suffix) {
        if (StringUtil.emptyOrNull(page_url) || StringUtil.emptyOrNull(content)) {
            return null;
        }

        makeWBCacheDirIfNeed();

        String sandboxDir = getSandboxNameByPageURL(page_url);
        if (sandboxDir == null) {
            return null;
        }
        String fileMD5Str = StringUtil.getMD5(content.getBytes());
        String md5 = fileMD5Str;
        suffix = StringUtil.emptyOrNull(suffix) ? "" : "." + suffix;

        String workDir = sandboxDir + File.separator + md5 + suffix;
        String workPath = PackageUtil.get_wb_cache_AbsolutePath() + workDir;
        String workPathRelated = ".." + File.separator + workDir;
        return new PackageFilePath(workPath, workPathRelated);
    }

    /**
     * Turns a file name that a page reports back into an absolute path. It returns null unless the
     * name contains "wb_cache", names this page's sandbox, and resolves inside the sandbox folder.
     */
    public static PackageFilePath getFilePathWithCurrentPage(String page_url, String fileName) {
        if (StringUtil.emptyOrNull(page_url) || StringUtil.emptyOrNull(fileName)) {
            return null;
        }
        PackageFilePath packageFilePath = null;
        makeWBCacheDirIfNeed();

        String sandboxDir = getSandboxNameByPageURL(page_url);
        // only files under wb_cache of this sandbox; a leading separator is dropped
        if (sandboxDir != null && fileName.contains("wb_cache") && (fileName.substring(8).startsWith(sandboxDir) || fileName.substring(8).startsWith(File.separator + sandboxDir))) {
            // substring(8) skips eight characters, the length of "wb_cache", so
            // "wb_cache/hotel/a.png" is tested as "/hotel/a.png" against sandbox "hotel".
            String root = PackageUtil.get_wb_cache_AbsolutePath();
            String workDir = fileName.startsWith(File.separator) ? fileName.substring(1) : fileName;
            String sandboxPath = root + "wb_cache" + File.separator + sandboxDir;
            String workPath = sandboxPath + File.separator + workDir;
            // Canonical resolution collapses ".." segments and symlinks, so a name that climbs out
            // of the sandbox yields null.
            if (isInsideDir(new File(sandboxPath), new File(workPath))) {
                packageFilePath = new PackageFilePath(workPath, workDir);
            }
        }
        return packageFilePath;
    }

    /**
     * True when the target equals the base or lies below it. The appended separator stops
     * "/c/hotel2" from matching base "/c/hotel". An IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * A "common/" asset path bypasses the sandbox and becomes root + fullPath + "/" + fileName.
     * Otherwise the part after the first occurrence of the sandbox name is kept: sandbox "hotel"
     * with "web/hotel/img/a.png" gives root + "hotel/img/a.png" and ignores fileName. Failing
     * that, the result is root + sandbox + "/" + fileName.
     */
    public static String getAbsoluteFilePath(String page_url, String fileName, String fullPathFromAssets) {
        if (StringUtil.emptyOrNull(page_url)) {
            return null;
        }
        if (StringUtil.emptyOrNull(fileName) && StringUtil.emptyOrNull(fullPathFromAssets)) {
            return null;
        }
        makeWBCacheDirIfNeed();
        String root = PackageUtil.get_wb_cache_AbsolutePath();
        if (fullPathFromAssets != null && fullPathFromAssets.startsWith("common/"))
            return root + fullPathFromAssets + File.separator + fileName;
        String sandbox = getSandboxNameByPageURL(page_url);
        if (StringUtil.emptyOrNull(sandbox)) {
            return null;
        }

        String workPath;
        if (fullPathFromAssets != null && fullPathFromAssets.contains(sandbox)) {
            workPath = root + sandbox + fullPathFromAssets.substring(fullPathFromAssets.indexOf(sandbox) + sandbox.length());
        } else {
            workPath = root + sandbox + File.separator + fileName;
        }
        return workPath;
    }


    /**
     * Same rules as getAbsoluteFilePath, but rooted at FileUtil.getExternalDirPath, with an
     * explicit separator after the root. This method creates no directories of its own; only
     * getSandboxNameByPageURL does.
     */
    public static String getSDCardAbsoluteFilePath(String page_url, String fileName, String fullPathFromAssets) {
        if (StringUtil.emptyOrNull(page_url)) {
            return null;
        }
        if (StringUtil.emptyOrNull(fileName) && StringUtil.emptyOrNull(fullPathFromAssets)) {
            return null;
        }
        String root = FileUtil.getExternalDirPath();
        if (fullPathFromAssets != null && fullPathFromAssets.startsWith("common/"))
            return root + File.separator + fullPathFromAssets + File.separator + fileName;
        String sandbox = getSandboxNameByPageURL(page_url);
        if (StringUtil.emptyOrNull(sandbox)) {
            return null;
        }

        String workPath;
        if (fullPathFromAssets != null && fullPathFromAssets.contains(sandbox)) {
            workPath = root + File.separator + sandbox + fullPathFromAssets.substring(fullPathFromAssets.indexOf(sandbox) + sandbox.length());
        } else {
            workPath = root + File.separator + sandbox + File.separator + fileName;
        }
        return workPath;
    }

    public static String getRelativeFilePath(String filePath) {
        if (StringUtil.emptyOrNull(filePath)) {
            return null;
        }
        // cut everything before the webapp root name
        String formatFilePath = filePath;
        String rootPath = "";
        if (filePath.startsWith("file")) {
            //本地路径
            rootPath = PackageUtil.getWebappWorkDirNameByPageUrl(filePath);
        } else {
            //远程路径
            try {
                rootPath = new URI(filePath).getHost();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.emptyOrNull(rootPath)) {
            int index = filePath.indexOf(rootPath);
            if (index > 0) {
                formatFilePath = filePath.substring(index);
            }
        }
        return formatFilePath;
    }


    /**
     * When the URL contains the webapp path, the rest is taken, one leading "/" is dropped, and
     * the text is cut at the next "/". A URL ending ".../webapp/hotel/index.html" gives "hotel".
     * Otherwise the URI host is used, which can be null. The result may be empty, and its folder
     * is created as a side effect.
     */
    public static String getSandboxNameByPageURL(String page_url) {
        if (StringUtil.emptyOrNull(page_url)) {
            return null;
        }
        String webAppAbsolutePath = PackageUtil.getHybridWebappAbsolutePathByUrl(page_url);
        if (StringUtil.emptyOrNull(webAppAbsolutePath)) {
            return null;
        }
        makeWBCacheDirIfNeed();
        String sandboxDir = "";
        if (page_url.contains(webAppAbsolutePath)) {
            sandboxDir = page_url.substring(page_url.indexOf(webAppAbsolutePath) + webAppAbsolutePath.length());
            if (sandboxDir != null) {
                if (sandboxDir != null && sandboxDir.startsWith("/") && sandboxDir.length() >= 2) {
                    sandboxDir = sandboxDir.substring(1);
                }
                if (sandboxDir.contains("/")) {
                    sandboxDir = sandboxDir.substring(0, sandboxDir.indexOf("/"));
                }
            }
        } else {
            URI uri = null;
            try {
                uri = URI.create(page_url);
            } catch (Exception e) {

            }
            if (uri != null) {
                sandboxDir = uri.getHost();
            }
        }
        makeSandboxDirIfNeed(sandboxDir);
        return sandboxDir;
    }

    /**
     * Creates root + name + "/" when the name is non-empty; the result of mkdirs is ignored.
     */
    private static void makeSandboxDirIfNeed(String dirName) {
        if (!StringUtil.emptyOrNull(dirName)) {
            dirName = dirName + File.separator;
            String dirStr = PackageUtil.get_wb_cache_AbsolutePath() + dirName;
            File sandboxDirFile = new File(dirStr);
            if (!sandboxDirFile.exists())
                sandboxDirFile.mkdirs();
        }
    }

    /**
     * Ensures the wb_cache root exists before paths are built under it.
     */
    private static void makeWBCacheDirIfNeed() {
        String wb_cache_sdcardPath = PackageUtil.get_wb_cache_AbsolutePath();
        File wb_cache_sdcardFile = new File(wb_cache_sdcardPath);
        if (!wb_cache_sdcardFile.exists())
            wb_cache_sdcardFile.mkdirs();
    }
}
