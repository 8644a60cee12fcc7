/*
 * Rebuilds hybrid and bundle packages from a base package plus a downloaded patch archive, and
 * checks the result before it is recorded. The four package-level merge methods share one staged
 * flow: empty a scratch directory, unpack or copy the base tree into it, unpack the patch archive
 * over it, and let mergeFilesInWorkDir apply each X.diff to X with bspatch and compare the result
 * with X.hash. The tree is then moved to its destination and checked by mergeResultCheck before
 * package info is written. mergeZipFile follows the same idea for a single zip, then rezips the
 * tree with zipFilesV3 and compares the archive MD5. Each stage is a do-while(false) block that
 * skips itself once retError is non-zero, every path reports a metric, and the static mergeHook is
 * shared by all callers.
 */
package ctrip.android.pkg.util;

import android.content.Context;

import ctrip.android.bsd.BsdJNI;
import ctrip.android.pkg.PackageError;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

public class PackageDiffUtil {

    /**
     * Callback notified once per patch, with the .diff path and the ".diff" suffix, just before
     * mergeFilesInWorkDir runs bspatch on it.
     */
    public interface MergeHook {
        void mergeFile(String filePath , String suffix);
    }

    /**
     * 计算文件MD5
     */
    public static String getFileMD5(File file) {
        // Streams the file through MD5 in 8 KB chunks and returns the digest as 32 uppercase hex
        // characters via toHexString. A null or missing file returns null. Any read or digest
        // failure is printed and then surfaces as a RuntimeException, so callers wrap the call in
        // try/catch and treat a null result as a mismatch.
        if (file == null || !file.exists()) return null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            FileInputStream in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return toHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the catch block has run; a successful read returns from inside the
        // try.
        throw new RuntimeException("md5 exception");
    }

    /**
     * Replaces the single static hook used by every later merge. Passing null turns notifications
     * off, because mergeFilesInWorkDir checks for null before calling it.
     */
    public static void setMergeHook(PackageDiffUtil.MergeHook mergeHook) {
        PackageDiffUtil.mergeHook = mergeHook;
    }

    private static PackageDiffUtil.MergeHook mergeHook;

    /**
     * 解压zip或7z包
     */
    public static boolean unzipFile(String file, String destDir) {
        // Delegates with no product name and isFrom7z false; the archive format is detected from
        // the file header, not from these arguments.
        return unzipFile(file, destDir, null, false);
    }

    /**
     * 解压zip或7z包
     */
    public static boolean unzipFile(String filePath, String destDir, String productName, boolean isFrom7z) {
        // Detects the archive type from its first two bytes: '7','z' goes to Un7zUtil.extract7z,
        // whose result is returned, and 'P','K' goes to FileUtil.unZipFile, where only an
        // exception turns the result false. A missing file returns false. A file shorter than two
        // bytes, or one with any other header, is not extracted and true is returned, so the empty
        // destination is caught later by the callers' one-entry checks.
        File file = new File(filePath);
        boolean suc = true;
        try {
            if(!file.exists()){
                return false;
            }
            InputStream mInputStream = new FileInputStream(file);
            byte[] buf = new byte[2];
            if (mInputStream.read(buf) != -1) {
                //7z文件 字节码为37 7A
                if (buf[0] == '7' && buf[1] == 'z') {
                    suc = Un7zUtil.extract7z(filePath, destDir);
                    LogUtil.d("ZZ", "unzipFile文件类型 7z, result:" + suc);
                }
                //zip文件 字节码为50 4B
                else if(buf[0] == 'P' && buf[1] == 'K') {
                    LogUtil.d("ZZ", "unzipFile文件类型文件类型 zip");
                    FileUtil.unZipFile(file, new File(destDir));
                }
            }
            mInputStream.close();
        } catch (Exception e) {
            // Any exception, including one thrown by the 7z or zip extractor, makes the result
            // false.
            suc = false;
            e.printStackTrace();
        }

        return suc;
    }

    private static boolean copy7zFileFromAssets(PackageModel o, File tempFile) {
        // Copies the base package bundled in the APK assets into tempFile. The asset name is built
        // from productName, requestPkgID and the APK build id, so productName "abc", requestPkgID
        // "100" and build id "7" open "webapp/abc-100-7.7z". The result of FileUtil.copyFile is
        // returned; a missing asset or any other exception returns false.
        if (o == null) {
            return false;
        }

        boolean ret = false;
        InputStream inputStream = null;
        try {
            String apkVersioncode = PackageUtil.inApkFullBuildIdForProduct(o.productName);
            String name = "webapp/" + o.productName
                    + "-" + o.requestPkgID + "-" + apkVersioncode + ".7z";
            inputStream = FoundationContextHolder.context.getAssets().open(name);

            ret = FileUtil.copyFile(inputStream, new FileOutputStream(tempFile));

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Builds the names skipped when a "-bak" work directory is copied into the scratch tree by
     * mergeHybridFile(diffFilePath, o, workPath). Names are compared with each entry's simple name
     * at every depth, so a nested entry with one of these names is skipped too. With
     * rn_business.jsbundle present directly under workPath the list holds seven names, otherwise
     * six.
     */
    static List<String> bakMergeIgnoreList(final String workPath) {
        // 复制到临时目录时忽略的列表
        List<String> bakMergeIgnoreList = new ArrayList<String>() {
            {
                add("_xmcd_version.cfg");
                add("_crn_config_v4");
                add("hbc-modules");
                add("hbc-modules-bak");
                add("rn_business.hbcbundle-bak");
            }
        };

        // The diff json is always skipped for backup copies, while rn_business.hbcbundle is
        // skipped only under the condition below.
        bakMergeIgnoreList.add("rn_business_jsbundle_diff.json");
        String JSBundleFilePath = workPath + "/rn_business.jsbundle";
        if(new File(JSBundleFilePath).exists()) {
            bakMergeIgnoreList.add("rn_business.hbcbundle");
        }
        return bakMergeIgnoreList;
    }

    /**
     * Validates a merged tree recursively. In each directory it keeps only .hash files, .diff
     * files and subdirectories, strips the suffix and fails if the same stem appears twice. That
     * happens when X.diff and X.hash are both still present, which mergeFilesInWorkDir leaves
     * behind when bspatch failed or X was absent. For example "a.js.diff" and "a.js.hash" both
     * reduce to "a.js" and fail, while a lone "a.js.hash" passes. A missing path or non-directory
     * fails and logs o_package_mergecheck_fail; an unlistable directory passes.
     */
    private static boolean mergeResultCheck(String workPath) {
        File workFolder = new File(workPath);

        if (!workFolder.exists() || !workFolder.isDirectory()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("dirPath", workPath);
            map.put("failReason", "dir not exist");
            UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
            return false;
        }

        File[] listFiles = workFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Both suffixes are exactly five characters long, which is why the stem is taken
                // with length() - 5 below.
                return name.endsWith(".hash") || name.endsWith(".diff") || new File(dir + "/" + name).isDirectory(); // 只保留hash、diff文件和目录
            }
        });

        if (listFiles == null) {
            return true;
        }

        // Stems are tracked per directory only; the recursive call for a subdirectory starts its
        // own list.
        List<String> checkList = new ArrayList<String>();
        for (File file : listFiles) {
            if (file == null) {
                continue;
            }
            if (file.isDirectory()) {
                if (!mergeResultCheck(file.getAbsolutePath())) {
                    return false;
                }
            } else {
                // A name of five characters or fewer, such as ".hash" on its own, has no stem and
                // is ignored.
                if (file.getName().length() > 5) {
                    String name = file.getName().substring(0, file.getName().length()-5);
                    if (checkList.contains(name)) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("dirPath", workPath);
                        map.put("fileName", file.getName());
                        map.put("failReason", "diff and hash");
                        UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
                        return false;
                    } else {
                        checkList.add(name);
                    }
                }
            }
        }
        return true;
    }

    // 复制到临时工作目录时忽略的文件列表
    static List<String> workMergeIgnoreList = new ArrayList<String>() {{
        // Shared static list used by mergeHybridFile(diffFilePath, o, workPath) when workPath has
        // no "-bak". It always skips rn_business.hbcbundle and rn_business_jsbundle_diff.json,
        // whatever the work directory holds. Being a mutable ArrayList held in a static field,
        // anything added to it affects every later copy.
        add("_xmcd_version.cfg");
        add("_crn_config_v4");
        add("hbc-modules");
        add("rn_business.hbcbundle");
        add("rn_business_jsbundle_diff.json");
    }};

    /**
     * Variant for mergePatchFileForInstallWorkDirectly. rn_business_jsbundle_diff.json and
     * rn_business.hbcbundle are skipped only when that json exists directly under workPath;
     * otherwise both are copied, and only the five fixed names are left out.
     */
    static List<String> workMergeIgnoreListForInstallWorkDirectly(String workPath) {
        // 复制到临时目录时忽略的列表
        List<String> workMergeIgnoreListForInstallWorkDirectly = new ArrayList<String>() {
            {
                add("_xmcd_version.cfg");
                add("_crn_config_v4");
                add("hbc-modules");
                add("hbc-modules-bak");
                add("rn_business.hbcbundle-bak");
            }
        };

        String JSBundleFilePath = workPath + "/rn_business_jsbundle_diff.json";
        if(new File(JSBundleFilePath).exists()) {
            workMergeIgnoreListForInstallWorkDirectly.add("rn_business_jsbundle_diff.json");
            workMergeIgnoreListForInstallWorkDirectly.add("rn_business.hbcbundle");
        }
        return workMergeIgnoreListForInstallWorkDirectly;
    }

    /**
     * Copies the contents of src into target recursively, skipping every entry whose simple name
     * is in ignoreList. Each destination is formed by replacing src inside the entry's absolute
     * path with target, so src must appear verbatim in getAbsolutePath(). With src "/d/work" and
     * target "/d/tmp/p/", "/d/work/js/a.js" becomes "/d/tmp/p//js/a.js", which File resolves
     * normally. A missing src returns false, and the first failed copy returns false at once,
     * leaving earlier copies in place.
     */
    private static boolean copySubFilesAndDirs(String src, String target, List<String> ignoreList) {
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return false;
        }

        File targetFile = new File(target);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        File[] files = srcFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (ignoreList.contains(file.getName())) {
                    continue;
                }
                if (file.isDirectory()) {
                    if (!copySubFilesAndDirs(file.getAbsolutePath(), file.getAbsolutePath().replace(src, target), ignoreList)) {
                        return false;
                    }
                } else {
                    if (!FileUtil.copyFile(file.getAbsolutePath(), file.getAbsolutePath().replace(src, target))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies every patch found under workPath, recursing into subdirectories. For each plain file
     * X it looks for X.diff; if present it calls the merge hook, runs BsdJNI.bspatch, then
     * compares the MD5 of the result with the text of X.hash. A match deletes X.diff and X.hash; a
     * mismatch deletes X.diff and the merged X and reports o_h5_merge_error_hash. An X.delete
     * marker removes both X and the marker. Returns 0, or the first failure code, where the walk
     * stops; logTrigger only feeds the metric's workMerge entry.
     */
    private static int mergeFilesInWorkDir(String workPath, PackageModel o, boolean logTrigger) {
        if (StringUtil.emptyOrNull(workPath)) {
            return -101; // 参数错误,空
        }

        File dir = new File(workPath);
        if (!dir.exists()) {
            return -102; // 工作目录不存在
        }

        if (!dir.isDirectory()) {
            return -103; // 工作路径为文件，不是文件夹
        }

        File[] files = dir.listFiles();
        // ret keeps the latest result; because the loop breaks on the first non-zero value, a 0
        // after the loop means every diff in the tree applied and verified. -106 means the
        // directory could not be listed.
        int ret = 0;
        if (files == null) {
            ret = -106;
        } else {
            // The listing also holds the .diff, .hash and .delete files. Each is visited as an
            // item but only looks for its own "X.diff.diff" or "X.diff.delete", so normally
            // nothing happens to it. Files deleted earlier in the loop still appear in this array.
            for (File item : files) {
                LogUtil.e("mergeZipFile-mergeFilesInWorkDir", "item: " + workPath);
                if (item.isDirectory()) {
                    // A subdirectory's result replaces ret, so a failure deep in the tree also
                    // stops this level through the break below.
                    ret = mergeFilesInWorkDir(item.getAbsolutePath(), o, logTrigger);
                } else {
                    String origFile = item.getAbsolutePath();
                    String diffFile = origFile + ".diff";
                    File diffFileObj = new File(diffFile);
                    if (diffFileObj.exists()) {     // 没有diff，不用merge
                        if(mergeHook != null) {
                            mergeHook.mergeFile(diffFile , ".diff");
                        }
                        // A non-zero exit code leaves X.diff and X.hash in place, which is exactly
                        // the pair mergeResultCheck later rejects.
                        int exitCode = BsdJNI.bspatch(origFile, origFile, diffFile);   // merge后的新文件名也是orig

                        if (exitCode != 0) {
                            LogUtil.e("BSMergeRet", "failed: " + "[" + origFile + "]_vs_[" + diffFile + "]");
                            ret = -105; // bsdiff合并失败
                        } else {
                            String hashFile = origFile + ".hash";
                            File hashFileObj = new File(hashFile);
                            // The .hash file holds the expected MD5 as text. toHexString yields
                            // uppercase digits, so the comparison below ignores case.
                            String fileHash = FileUtil.readFile(hashFile);
                            LogUtil.e("mergeZipFile-mergeFilesInWorkDir", "hashContent: " + fileHash);
                            String mergedFileMD5 = null;
                            File mergedFileObj = new File(origFile);
                            try {
                                // getFileMD5 throws rather than returning on a read failure;
                                // catching here leaves mergedFileMD5 null, which the check below
                                // treats as a mismatch.
                                mergedFileMD5 = PackageDiffUtil.getFileMD5(mergedFileObj);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogUtil.e("mergeZipFile-mergeFilesInWorkDir", "merged file md5: " +
                                    mergedFileMD5);
                            // The diff is removed whether or not the hash matches, so a rejected
                            // file leaves only X.hash behind and passes mergeResultCheck; the -104
                            // code is what stops the caller.
                            if(diffFileObj.exists()) {
                                diffFileObj.delete();
                            }

                            // A lowercase digest in the .hash file matches the uppercase computed
                            // one. An empty or null computed MD5 always counts as a mismatch.
                            if (StringUtil.isEmpty(mergedFileMD5) || !mergedFileMD5.equalsIgnoreCase(fileHash)) {
                                // delete merge file because the file is not right
                                if(mergedFileObj.exists()) {
                                    mergedFileObj.delete();
                                }

                                Map<String, Object> params = new HashMap<String, Object>();
                                if(o != null) {
                                    params.put("productName", StringUtil.isEmpty(o.productCode) ? "" : o.productCode);
                                    params.put("pkgURL", StringUtil.isEmpty(o.pkgURL) ? "" : o.pkgURL);
                                    params.put("pkgId", StringUtil.isEmpty(o.getPkgId()) ? "" : o.getPkgId());
                                    params.put("workMerge", logTrigger);
                                }
                                UBTLogUtil.logMetric("o_h5_merge_error_hash", 1, params); // 数据归集
                                ret = -104;
                            } else {
                                LogUtil.e("mergeZipFile-mergeFilesInWorkDir", "fileName: " + item.getName() + ", hash：" + mergedFileMD5);
                                if(hashFileObj.exists()) {
                                    hashFileObj.delete();
                                }
                                ret = 0;
                            }
                        }
                    }

                    // Runs for every plain file, patched or not, so a patch archive can remove X
                    // by shipping X.delete. Both delete results are only logged and never change
                    // ret.
                    String flagDeleteFile = origFile + ".delete";
                    File flagDeleteFileObj = new File(flagDeleteFile);
                    if(flagDeleteFileObj.exists()) {
                        Boolean itemDeleteSuccess = item.delete();
                        Boolean itemFlagDeleteSuccess = flagDeleteFileObj.delete();
                        LogUtil.e("mergeZipFile-mergeFilesInWorkDir", "itemDeleteSuccess: " + itemDeleteSuccess + ", itemFlagDeleteSuccess：" + itemFlagDeleteSuccess);
                    }
                }

                // The first non-zero result ends the walk, leaving later files in this directory
                // unpatched.
                if (ret != 0) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Zips the directory at workPath into zipToPath through ZipUtil, passing workPath with a
     * trailing slash; returns 0 only when ZipUtil reports success.
     */
    private static int zipFileInWorkDir(String workPath, String zipToPath) {
        if (StringUtil.emptyOrNull(workPath) || StringUtil.emptyOrNull(zipToPath)) {
            return -101; // 参数错误,空
        }

        File dir = new File(workPath);
        if (dir.exists() && dir.isDirectory()) {     // 文件夹存在
            if (ZipUtil.zip(workPath + "/", zipToPath)) {
                return 0;
            }

            return -103; // 压缩失败
        } else {
            return -102; // 工作目录不存在
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. Masking with 0xf0 before
     * the unsigned shift drops the sign extension Java applies to negative bytes: byte -91 (0xA5)
     * gives (0xA5 & 0xf0) >>> 4 = 10, so 'A', then 0xA5 & 0x0f = 5, giving "A5". A 16-byte MD5
     * digest becomes 32 characters.
     */
    private static String toHexString(byte[] b) {
        final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Rebuilds a hybrid package from a full base package and a downloaded patch archive and writes
     * the result to the back path for o.productCode. The base is the 7z bundled in the APK when
     * o.requestPkgID equals the in-APK full package id. Otherwise it is the downloaded full
     * package when the id equals the stored one. If neither matches, tempFile stays null and the
     * method fails with Hybrid_Original_File_Not_Exist. Returns None or the error of the first
     * failed stage; null arguments return Unknown without touching disk.
     */
    public static PackageError mergeHybridFile(String diffFilePath, PackageModel o) {
        PackageError ret = PackageError.Unknown;
        int retError = 0;
        int mergeRet = 0;

        if (StringUtil.emptyOrNull(diffFilePath) || o == null) {
            return ret;
        }

        // The scratch directory is emptied first so leftovers from an earlier failed merge cannot
        // mix with this one.
        String tmpMergedProductPath = PackageUtil.toBeSavedMergePathForPackage(o.productCode);
        File file = new File(tmpMergedProductPath);
        if (file.exists()) {
            FileUtil.deleteFolderAndFile(file);
        }

        //temp file
        File tempFile = null;
        // only the temp file created here is deleted afterwards
        File createdTempFile = null;
        // Stage one picks the base package; a break inside a block jumps to its end, and each
        // later block skips itself while retError is non-zero.
        do {
            String inApkPackageIdForFullyProduct = PackageUtil.inApkFullPkgIdForProduct(o.productCode);
            // The id comparison ignores case. A null requestPkgID always takes the
            // download-directory branch, where it matches nothing either.
            if (o.requestPkgID != null && o.requestPkgID.equalsIgnoreCase(inApkPackageIdForFullyProduct)) {
                try {
                    tempFile = File.createTempFile(o.productCode + "-" + inApkPackageIdForFullyProduct + "-", ".7z");
                    createdTempFile = tempFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = PackageError.Hybrid_Copy_Asset_File;
                    retError = -10;  //create tempFile failedd
                    break;
                }

                if (!copy7zFileFromAssets(o, tempFile)) {
                    ret = PackageError.Hybrid_Copy_Asset_File;
                    retError = -12; // copy Asset 失败
                    break;
                }
            } else {
                // 不从assets中取原包，使用下载目录中的全量包
                String localPackageId = PackageUtil.inDownloadDirFullPkgIdForProduct(o.productCode);
                //get full package file
                if (o.requestPkgID != null && o.requestPkgID.equalsIgnoreCase(localPackageId)) {
                    // A throwaway model with the requested id, the base id and the stored build id
                    // is built only to compute the on-disk path of the downloaded full package.
                    PackageModel fullPackage = new PackageModel();
                    fullPackage.productCode = o.productCode;
                    fullPackage.setPkgId(o.requestPkgID);
                    fullPackage.setBasePkgId(o.getBasePkgId());
                    fullPackage.setBuildId(PackageUtil.inDownloadDirFullBuildIdForProduct(o.productCode));
                    String downlodPackage = PackageUtil.toBeSavedDownloadFullPackagePathV2(fullPackage);
                    tempFile = new File(downlodPackage);
                } else {
                    // With no usable base, tempFile stays null and the next stage reports -17.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("requestPkgID", o.requestPkgID);
                    map.put("originPkgID", localPackageId);
                    UBTLogUtil.logMetric("o_package_merge_origin_file_not_exist", 1, map);
                }
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            // Stage two unpacks the base into the scratch directory; both 7z and zip are accepted
            // because unzipFile checks the header.
            if (null == tempFile || !tempFile.exists()) {
                ret = PackageError.Hybrid_Original_File_Not_Exist;
                retError = -17;
                break;
            }

            if (unzipFile(tempFile.getAbsolutePath(), tmpMergedProductPath, o.productName, true)) {
                retError = 0;
            } else {
                retError = -13;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Asset_File;
                break;
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            File patchFile = new File(diffFilePath);
            if (!patchFile.exists()) {
                LogUtil.e("PackageLog: fatal error, pkg not exist");
                ret = PackageError.Hybrid_Unzip_Download_File;
                retError = -14;
                break;
            }

            // The patch archive is unpacked into the same tree as the base, so each X.diff, X.hash
            // and X.delete lands next to the file it modifies.
            if (unzipFile(diffFilePath, tmpMergedProductPath)) {
                retError = 0;
            } else {
                retError = -14;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Download_File;
                break;
            }
        } while (false);

        // merge all files
        do {
            if (retError != 0) {
                break;
            }

            File tmpProductFile = new File(tmpMergedProductPath);
            File[] files = tmpProductFile.listFiles();
            // The unpacked tree must have exactly one top-level entry, which the move stage
            // expects to be a directory named after o.productCode. An empty unpack also fails
            // here.
            if (files == null || files.length != 1) {
                retError = -1;
                ret = PackageError.PackageError_Hybrid_Merge_Patch_Dir;
                break;
            }

            // Passing false records workMerge=false in any hash-mismatch metric, since the base
            // came from a full package.
            mergeRet = mergeFilesInWorkDir(tmpMergedProductPath, o, false);
            if (mergeRet != 0) {
                ret = PackageError.Hybrid_Merge_Patch_Dir;
                retError = -15;
                break;
            }
        } while (false);

        // move merged files to back dir
        String workPath = PackageUtil.toBeRenamedBackPathForPackage(o.productCode);
        do {
            if (retError != 0) {
                break;
            }

            File workPathFile = new File(workPath);
            // Any earlier back copy is deleted first so the rename has a free destination.
            if (workPathFile.exists()) {
                FileUtil.deleteFolderAndFile(workPathFile);
            }

            File tmpProdctPathFile = new File(tmpMergedProductPath + "/" + o.productCode);
            // renameTo fails, giving -16, when tmp/<productCode> does not exist, for example when
            // the single top-level entry has another name.
            if (tmpProdctPathFile.renameTo(workPathFile)) {
                retError = 0;
            } else {
                retError = -16;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Rename_Bak_Dir;
                break;
            }
        } while (false);

        // delete tmp dir
        FileUtil.deleteFolderAndFile(new File(tmpMergedProductPath));
        if (createdTempFile != null) {
            FileUtil.deleteFolderAndFile(createdTempFile);
        }

        //delete downloadfile
        FileUtil.deleteFolderAndFile(new File(diffFilePath));

        // merge finish
        do {
            if (retError != 0) {
                break;
            }

            // Stage five looks for unapplied patches. On success package info is written into the
            // back directory; on failure the directory listing is logged and the whole back
            // directory is deleted, so a half-merged tree is not left there.
            boolean pass = mergeResultCheck(workPath);
            if(pass) ret = PackageError.None;
            else ret = PackageError.Hybrid_Merge_Check_Failed;

            if (ret == PackageError.None) {
                PackageUtil.writePackageInfo(o, workPath);
            }
            else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dirPath", workPath);

                //append subfiles to log
                File file2 = new File(workPath);
                if(file2.exists() && file2.isDirectory()){
                    String[] subFileNames = file2.list();
                    if(subFileNames != null){
                        StringBuilder sb = new StringBuilder();
                        for(String subFileName : subFileNames){
                            sb.append(subFileName + ",");
                        }

                        map.put("allSubFiles", sb.toString());
                    }
                }

                UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
                FileUtil.deleteFolderAndFile(new File(workPath));
            }


            if (ret == PackageError.None) {
                retError = 0;
            } else {
                retError = -17;
            }
        } while (false);

        // From here retError alone decides the outcome; ret still holds the failing stage's error
        // for the metric and the return value.
        if (retError == 0) {
            ret = PackageError.None;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("productName", o.productName);
        map.put("pkgURL", o.pkgURL);
        map.put("pkgId", o.getPkgId());
        if (retError != 0) {
            map.put("errorCode", ret + "");
            map.put("mergetRet", retError + "");
        }

        map.put("fromType", o.packageType);

        if (0 != mergeRet) {
            map.put("mergeError", String.valueOf(mergeRet));
        }
        // The metric value is retError itself, 0 on success or a stage code such as -15 for failed
        // patching; mergeError adds mergeFilesInWorkDir's own code, such as -104.
        UBTLogUtil.logMetric("o_h5_merget_ret", retError, map);

        PackageLogUtil.xlgLog(String.format("Package merge diffFile=%s, ret=%d, retError=%s", diffFilePath, retError, ret.description));

        return (retError == 0) ? PackageError.None : ret;
    }

    /**
     * Same staged flow as mergeHybridFile(diffFilePath, o), with the same base selection and the
     * result going to the back path. The difference is the scratch space: the base is unpacked
     * into the hybrid module directory for o.productCode, which is deleted entirely first. Every
     * metric carries installToWorkDirectly = "1".
     */
    public static PackageError mergePatchFileForInstallWorkDirectly(String diffFilePath, PackageModel o) {
        PackageError ret = PackageError.Unknown;
        int retError = 0;
        int mergeRet = 0;

        if (StringUtil.emptyOrNull(diffFilePath) || o == null) {
            return ret;
        }

        // This directory is used as scratch space and is removed again in the cleanup step,
        // whether or not the merge succeeded.
        String tmpMergedProductPath = PackageUtil.getHybridModuleDirectoryPath(o.productCode);
        File tmpMergedProductPathFile = new File(tmpMergedProductPath);
        if (tmpMergedProductPathFile.exists()) {
            FileUtil.deleteFolderAndFile(tmpMergedProductPathFile);
        }

        //temp file
        File tempFile = null;
        // only the temp file created here is deleted afterwards
        File createdTempFile = null;
        do {
            String inApkPackageIdForFullyProduct = PackageUtil.inApkFullPkgIdForProduct(o.productCode);
            if (o.requestPkgID != null && o.requestPkgID.equalsIgnoreCase(inApkPackageIdForFullyProduct)) {
                try {
                    tempFile = File.createTempFile(o.productCode + "-" + inApkPackageIdForFullyProduct + "-", ".7z");
                    createdTempFile = tempFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = PackageError.Hybrid_Copy_Asset_File;
                    retError = -10;  //create tempFile failedd
                    break;
                }

                if (!copy7zFileFromAssets(o, tempFile)) {
                    ret = PackageError.Hybrid_Copy_Asset_File;
                    retError = -12; // copy Asset 失败
                    break;
                }
            } else {
                // 不从assets中取原包，使用下载目录中的全量包
                String localPackageId = PackageUtil.inDownloadDirFullPkgIdForProduct(o.productCode);
                //get full package file
                if (o.requestPkgID != null && o.requestPkgID.equalsIgnoreCase(localPackageId)) {
                    PackageModel fullPackage = new PackageModel();
                    fullPackage.productCode = o.productCode;
                    fullPackage.setPkgId(o.requestPkgID);
                    fullPackage.setBasePkgId(o.getBasePkgId());
                    fullPackage.setBuildId(PackageUtil.inDownloadDirFullBuildIdForProduct(o.productCode));
                    String downlodPackage = PackageUtil.toBeSavedDownloadFullPackagePathV2(fullPackage);
                    tempFile = new File(downlodPackage);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("requestPkgID", o.requestPkgID);
                    map.put("originPkgID", localPackageId);
                    UBTLogUtil.logMetric("o_package_merge_origin_file_not_exist", 1, map);
                }
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            if (null == tempFile || !tempFile.exists()) {
                ret = PackageError.Hybrid_Original_File_Not_Exist;
                retError = -17;
                break;
            }

            if (unzipFile(tempFile.getAbsolutePath(), tmpMergedProductPath, o.productName, true)) {
                retError = 0;
            } else {
                retError = -13;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Asset_File;
                break;
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            File patchFile = new File(diffFilePath);
            // If the patch file is missing, this block ends without setting retError, so the later
            // stages move, check and record the unpacked base on its own.
            if (!patchFile.exists()) {
                LogUtil.e("PackageLog: fatal error, pkg not exist");
                break;
            }

            if (unzipFile(diffFilePath, tmpMergedProductPath)) {
                retError = 0;
            } else {
                retError = -14;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Download_File;
                break;
            }
        } while (false);

        // merge all files
        do {
            if (retError != 0) {
                break;
            }

            File tmpProductFile = new File(tmpMergedProductPath);
            File[] files = tmpProductFile.listFiles();
            if (files == null || files.length != 1) {
                retError = -1;
                ret = PackageError.PackageError_Hybrid_Merge_Patch_Dir;
                break;
            }

            // Passing false records workMerge=false, as the base came from a full package rather
            // than an installed tree.
            mergeRet = mergeFilesInWorkDir(tmpMergedProductPath, o, false);
            if (mergeRet != 0) {
                ret = PackageError.Hybrid_Merge_Patch_Dir;
                retError = -15;
                break;
            }
        } while (false);

        // move merged files to back dir
        String workPath = PackageUtil.toBeRenamedBackPathForPackage(o.productCode);
        do {
            if (retError != 0) {
                break;
            }

            File workPathFile = new File(workPath);
            if (workPathFile.exists()) {
                FileUtil.deleteFolderAndFile(workPathFile);
            }

            File tmpProdctPathFile = new File(tmpMergedProductPath + "/" + o.productCode);
            if (tmpProdctPathFile.renameTo(workPathFile)) {
                retError = 0;
            } else {
                retError = -16;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Rename_Bak_Dir;
                break;
            }
        } while (false);

        // delete tmp dir
        FileUtil.deleteFolderAndFile(new File(tmpMergedProductPath));
        if (createdTempFile != null) {
            FileUtil.deleteFolderAndFile(createdTempFile);
        }

        //delete downloadfile
        FileUtil.deleteFolderAndFile(new File(diffFilePath));

        // merge finish
        do {
            if (retError != 0) {
                break;
            }

            // The check runs on the back path, where the rename placed the merged tree.
            boolean pass = mergeResultCheck(workPath);
            if(pass) ret = PackageError.None;
            else ret = PackageError.Hybrid_Merge_Check_Failed;

            if (ret == PackageError.None) {
                PackageUtil.writePackageInfo(o, workPath);
            }
            else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dirPath", workPath);

                //append subfiles to log
                File file2 = new File(workPath);
                if(file2.exists() && file2.isDirectory()){
                    String[] subFileNames = file2.list();
                    if(subFileNames != null){
                        StringBuilder sb = new StringBuilder();
                        for(String subFileName : subFileNames){
                            sb.append(subFileName + ",");
                        }

                        map.put("allSubFiles", sb.toString());
                    }
                }
                // The extra flag separates this trace from the identical one written by
                // mergeHybridFile.
                map.put("installToWorkDirectly", "1");
                UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
                FileUtil.deleteFolderAndFile(new File(workPath));
            }

            if (ret == PackageError.None) {
                retError = 0;
            } else {
                retError = -17;
            }
        } while (false);

        if (retError == 0) {
            ret = PackageError.None;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("productName", o.productName);
        map.put("pkgURL", o.pkgURL);
        map.put("pkgId", o.getPkgId());
        if (retError != 0) {
            map.put("errorCode", ret + "");
            map.put("mergetRet", retError + "");
        }


        if (0 != mergeRet) {
            map.put("mergeError", String.valueOf(mergeRet));
        }

        map.put("fromType", o.packageType);

        map.put("installToWorkDirectly", "1");

        UBTLogUtil.logMetric("o_h5_merget_ret", retError, map);

        PackageLogUtil.xlgLog(String.format("Package merge diffFile=%s, ret=%d, retError=%s", diffFilePath, retError, ret.description));

        return (retError == 0) ? PackageError.None : ret;
    }

    /**
     * Merges a patch against an installed tree at workPath. A workPath containing "-bak" goes to
     * mergeHybridFile(diffFilePath, o, workPath); on success the hybrid module directory for
     * o.productName is replaced by renaming workPath onto it, and a failed rename returns
     * Hybrid_Rename_Work_Dir with a metric. Any other workPath is copied into scratch, patched and
     * moved to the work path for o.productCode. workPath must be non-null because it is read
     * before the other arguments are checked.
     */
    public static PackageError mergePatchFileForInstallWorkDirectly(String diffFilePath, PackageModel o, String workPath) {

        int retError = 0;
        int mergeRet = 0;
        PackageError ret = PackageError.Unknown;
        // This branch returns the delegate's result directly, so the final metric block of this
        // method is not reached; the delegate logs its own.
        if (workPath.contains("-bak")) {

            ret = mergeHybridFile(diffFilePath, o, workPath);
            if (ret == PackageError.None) {
                // Any existing directory at the target is removed first so the rename has a free
                // destination.
                String tmpMergedProductPath = PackageUtil.getHybridModuleDirectoryPath(o.productName);
                File file = new File(tmpMergedProductPath);
                if (file.exists()) {
                    FileUtil.deleteFolderAndFile(new File(tmpMergedProductPath));
                }

                File targetFile = new File(tmpMergedProductPath);
                File oldFile = new File(workPath);
                if ( !oldFile.renameTo(targetFile)) {
                    ret = PackageError.Hybrid_Rename_Work_Dir;
                }

                if (ret != PackageError.None) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("orignalWorgkDir", workPath);
                    map.put("workDir", tmpMergedProductPath);
                    map.put("productName", o.productName);
                    map.put("pkgURL", o.pkgURL);
                    map.put("pkgId", o.getPkgId());
                    map.put("workMerge", Boolean.TRUE);
                    map.put("errorCode", ret + "");
                    map.put("fromType", o.packageType);
                    map.put("installToWorkDirectly", "1");

                    UBTLogUtil.logMetric("o_h5_work_merget_ret_error", -11, map);
                }
            }
            return ret;
        }

        if (StringUtil.emptyOrNull(diffFilePath) || o == null) {
            return ret;
        }

        // For non-backup trees the package merge directory is the scratch space and is emptied
        // before use.
        String tmpMergedProductPath = PackageUtil.toBeSavedMergePathForPackage(o.productCode);
        File file = new File(tmpMergedProductPath);
        if (file.exists()) {
            FileUtil.deleteFolderAndFile(file);
        }

        // copy work files to tmp merge dir
        do {
            File workDir = new File(workPath);
            // A missing workPath fails at once with -17, the same code a failed merge check
            // produces.
            if (!workDir.exists()) {
                ret = PackageError.Hybrid_Work_Not_Exist;
                retError = -17;
                break;
            }

            if (!file.exists()) {
                file.mkdir();
            }
            // The work tree is copied into tmp/<productName>, while the move stage looks for
            // tmp/<productCode>. With the one-entry check in between, the flow succeeds only when
            // both name the same directory.
            String tmpProductPath = tmpMergedProductPath + "/" + o.productName;
            File tmpProductPathFile = new File(tmpProductPath);
            if (tmpProductPathFile.exists()) {
                FileUtil.deleteFolderAndFile(tmpProductPathFile);
            }
            tmpProductPathFile.mkdir();
            // The ignore list depends on whether rn_business_jsbundle_diff.json exists directly in
            // the work tree.
            List<String> listFiles = workMergeIgnoreListForInstallWorkDirectly(workPath);
            if(copySubFilesAndDirs(workPath, tmpProductPath + "/", listFiles)){
                retError = 0;
            } else {
                retError = -13;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Copy_Work;
                break;
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            File patchFile = new File(diffFilePath);
            // A missing patch ends this block without an error, so the copied work tree is moved
            // to the work path unchanged and then checked.
            if (!patchFile.exists()) {
                LogUtil.e("PackageLog: fatal error, pkg not exist");
                break;
            }

            if (unzipFile(diffFilePath, tmpMergedProductPath)) {
                retError = 0;
            } else {
                retError = -14;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Download_File;
                break;
            }
        } while (false);

        // merge all files
        do {
            if (retError != 0) {
                break;
            }

            File tmpProductFile = new File(tmpMergedProductPath);
            File[] files = tmpProductFile.listFiles();
            if (files == null || files.length != 1) {
                retError = -1;
                ret = PackageError.PackageError_Hybrid_Merge_Patch_Dir;
                break;
            }

            // Passing true records workMerge=true in hash metrics, since the base is the installed
            // tree.
            mergeRet = mergeFilesInWorkDir(tmpMergedProductPath, o, true);
            if (mergeRet != 0) {
                ret = PackageError.Hybrid_Merge_Patch_Dir;
                retError = -15;
                break;
            }
        } while (false);

        // move merged files to work dir
        String targetWorkPath = PackageUtil.workPathForPackage(o.productCode);
        do {
            if (retError != 0) {
                break;
            }

            File workPathFile = new File(targetWorkPath);
            if (workPathFile.exists()) {
                FileUtil.deleteFolderAndFile(workPathFile);
            }

            File tmpProductPathFile = new File(tmpMergedProductPath + "/" + o.productCode);
            if (tmpProductPathFile.renameTo(workPathFile)) {
                retError = 0;
            } else {
                retError = -16;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Rename_Bak_Dir;
                break;
            }
        } while (false);

        // delete tmp dir
        FileUtil.deleteFolderAndFile(new File(tmpMergedProductPath));

        //delete downloadfile
        FileUtil.deleteFolderAndFile(new File(diffFilePath));

        // merge finish
        do {
            if (retError != 0) {
                break;
            }

            // On failure the freshly moved work directory is deleted along with the logged
            // listing.
            boolean pass = mergeResultCheck(targetWorkPath);
            if (pass)  ret = PackageError.None;
            else {
                ret = PackageError.Hybrid_Merge_Check_Failed;
            }

            if (ret == PackageError.None) {
                PackageUtil.writePackageInfo(o, targetWorkPath);
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dirPath", targetWorkPath);
                map.put("workMerge", Boolean.TRUE);
                //append subfiles to log
                File file2 = new File(targetWorkPath);
                if(file2.exists() && file2.isDirectory()){
                    String[] subFileNames = file2.list();
                    if(subFileNames != null){
                        StringBuilder sb = new StringBuilder();
                        for(String subFileName : subFileNames){
                            sb.append(subFileName + ",");
                        }

                        map.put("allSubFiles", sb.toString());
                    }
                }
                map.put("installToWorkDirectly", "1");
                UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
                FileUtil.deleteFolderAndFile(new File(targetWorkPath));
            }

            if (ret == PackageError.None) {
                retError = 0;
            } else {
                retError = -17;
            }
        } while (false);

        if (retError == 0) {
            ret = PackageError.None;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("productName", o.productName);
        map.put("pkgURL", o.pkgURL);
        map.put("pkgId", o.getPkgId());
        map.put("workMerge", Boolean.TRUE);
        if (retError != 0) {
            map.put("errorCode", ret + "");
            map.put("mergetRet", retError + "");
        }

        if (0 != mergeRet) {
            map.put("mergeError", String.valueOf(mergeRet));
        }

        map.put("fromType", o.packageType);

        map.put("installToWorkDirectly", "1");
        UBTLogUtil.logMetric("o_h5_merget_ret", retError, map);

        PackageLogUtil.xlgLog(String.format("Package merge diffFile=%s, ret=%d, retError=%s", diffFilePath, retError, ret.description));

        return (retError == 0) ? PackageError.None : ret;
    }

    /**
     * Merges a patch against an existing tree at workPath and writes the result to the back path
     * for o.productCode; workPath itself is only read. The tree is copied into tmp/<productName>,
     * minus an ignore list chosen by whether workPath contains "-bak". The patch archive is then
     * unpacked over it and patches are applied with workMerge=true. Finally the result is moved,
     * checked and recorded as in mergeHybridFile(diffFilePath, o). A missing workPath fails with
     * Hybrid_Work_Not_Exist.
     */
    public static PackageError mergeHybridFile(String diffFilePath, PackageModel o, String workPath) {
        int retError = 0;
        PackageError ret = PackageError.Unknown;
        int mergeRet = 0;

        if (StringUtil.emptyOrNull(diffFilePath) || o == null) {
            return ret;
        }

        String tmpMergedProductPath = PackageUtil.toBeSavedMergePathForPackage(o.productCode);
        File file = new File(tmpMergedProductPath);
        if (file.exists()) {
            FileUtil.deleteFolderAndFile(file);
        }

        // copy work files to tmp merge dir
        do {
            File workDir = new File(workPath);
            if (!workDir.exists()) {
                ret = PackageError.Hybrid_Work_Not_Exist;
                retError = -17;
                break;
            }

            if (!file.exists()) {
                // mkdir, not mkdirs, so the parent of the scratch path has to exist already for
                // this to take effect.
                file.mkdir();
            }
            String tmpProductPath = tmpMergedProductPath + "/" + o.productName;
            File tmpProductPathFile = new File(tmpProductPath);
            if (tmpProductPathFile.exists()) {
                FileUtil.deleteFolderAndFile(tmpProductPathFile);
            }
            tmpProductPathFile.mkdir();
            List<String> listFiles = null;
            // Backup trees get bakMergeIgnoreList, which depends on which bundle file is present
            // there; other trees use the shared workMergeIgnoreList.
            if(workPath.contains("-bak")) {
                listFiles = bakMergeIgnoreList(workPath);
            } else {
                listFiles = workMergeIgnoreList;
            }
            if(copySubFilesAndDirs(workPath, tmpProductPath + "/", listFiles)){
                retError = 0;
            } else {
                retError = -13;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Copy_Work;
                break;
            }
        } while (false);

        do {
            if (retError != 0) {
                break;
            }

            File patchFile = new File(diffFilePath);
            // Here a missing patch is an error (-14), whereas mergePatchFileForInstallWorkDirectly
            // carries on without one.
            if (!patchFile.exists()) {
                LogUtil.e("PackageLog: fatal error, pkg not exist");
                ret = PackageError.Hybrid_Unzip_Download_File;
                retError = -14;
                break;
            }

            if (unzipFile(diffFilePath, tmpMergedProductPath)) {
                retError = 0;
            } else {
                retError = -14;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Unzip_Download_File;
                break;
            }
        } while (false);

        // merge all files
        do {
            if (retError != 0) {
                break;
            }

            File tmpProductFile = new File(tmpMergedProductPath);
            File[] files = tmpProductFile.listFiles();
            if (files == null || files.length != 1) {
                retError = -1;
                ret = PackageError.PackageError_Hybrid_Merge_Patch_Dir;
                break;
            }

            // Passing true records workMerge=true in hash metrics, as the base is an existing
            // tree.
            mergeRet = mergeFilesInWorkDir(tmpMergedProductPath, o, true);
            if (mergeRet != 0) {
                ret = PackageError.Hybrid_Merge_Patch_Dir;
                retError = -15;
                break;
            }
        } while (false);

        // move merged files to back dir
        String backPath = PackageUtil.toBeRenamedBackPathForPackage(o.productCode);
        do {
            if (retError != 0) {
                break;
            }

            File workPathFile = new File(backPath);
            if (workPathFile.exists()) {
                FileUtil.deleteFolderAndFile(workPathFile);
            }

            File tmpProductPathFile = new File(tmpMergedProductPath + "/" + o.productCode);
            // The rename expects tmp/<productCode>, while the copy above wrote tmp/<productName>;
            // the step succeeds only when both name the same directory.
            if (tmpProductPathFile.renameTo(workPathFile)) {
                retError = 0;
            } else {
                retError = -16;
            }

            if (retError != 0) {
                ret = PackageError.Hybrid_Rename_Bak_Dir;
                break;
            }
        } while (false);

        // delete tmp dir
        FileUtil.deleteFolderAndFile(new File(tmpMergedProductPath));

        //delete downloadfile
        FileUtil.deleteFolderAndFile(new File(diffFilePath));

        // merge finish
        do {
            if (retError != 0) {
                break;
            }

            boolean pass = mergeResultCheck(backPath);
            if (pass)  ret = PackageError.None;
            else {
                ret = PackageError.Hybrid_Merge_Check_Failed;
            }

            if (ret == PackageError.None) {
                PackageUtil.writePackageInfo(o, backPath);
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("dirPath", backPath);
                map.put("workMerge", Boolean.TRUE);
                //append subfiles to log
                File file2 = new File(backPath);
                if(file2.exists() && file2.isDirectory()){
                    String[] subFileNames = file2.list();
                    if(subFileNames != null){
                        StringBuilder sb = new StringBuilder();
                        for(String subFileName : subFileNames){
                            sb.append(subFileName + ",");
                        }

                        map.put("allSubFiles", sb.toString());
                    }
                }
                UBTLogUtil.logDevTrace("o_package_mergecheck_fail", map);
                FileUtil.deleteFolderAndFile(new File(backPath));
            }

            if (ret == PackageError.None) {
                retError = 0;
            } else {
                retError = -17;
            }
        } while (false);

        if (retError == 0) {
            ret = PackageError.None;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("productName", o.productName);
        map.put("pkgURL", o.pkgURL);
        map.put("pkgId", o.getPkgId());
        map.put("workMerge", Boolean.TRUE);
        if (retError != 0) {
            map.put("errorCode", ret + "");
            map.put("mergetRet", retError + "");
        }

        if (0 != mergeRet) {
            map.put("mergeError", String.valueOf(mergeRet));
        }
        map.put("fromType", o.packageType);

        UBTLogUtil.logMetric("o_h5_merget_ret", retError, map);

        PackageLogUtil.xlgLog(String.format("Package merge diffFile=%s, ret=%d, retError=%s", diffFilePath, retError, ret.description));

        return (retError == 0) ? PackageError.None : ret;
    }

    /**
     * Rebuilds a zip bundle from originalPath and the patch zip at diffPath and copies the result
     * to targetFile, returning 0 or a negative stage code. Both archives are unpacked into
     * separate directories under a scratch path for o.productCode + "-bundle". Every original file
     * with a matching .diff is moved next to it, mergeFilesInWorkDir patches them, and the
     * remaining originals are copied in. The tree is rezipped with zipFilesV3 and accepted only
     * when its MD5 equals the text of __fullbundleso.hash, or when that text is missing or empty.
     * o must be non-null.
     */
    public static int mergeZipFile(Context context, String originalPath, String diffPath, String targetFile,
                                   PackageModel o) {
        int ret = -1;
        int mergedHBCRet = 0;
        // An empty path or null context returns -1 at once. Later codes: -2 missing input, -3 and
        // -4 directory creation, -5 and -6 unzip, -7 copying patched originals, -8 patching, -9
        // copying the rest, -10 zipping, -11 hash mismatch, -101 final copy.
        if (StringUtil.emptyOrNull(originalPath) || StringUtil.emptyOrNull(diffPath) || context == null) {
            return ret;
        }

        File originalFile = new File(originalPath);
        File diffFile = new File(diffPath);

        do{
            if (!originalFile.exists() || !diffFile.exists()) {
                ret = -2; //param not exist
                break;
            }

            // Any scratch tree left by an earlier bundle merge for the same product is removed
            // first.
            String tmpMergedBundlePath = PackageUtil.toBeSavedMergePathForPackage(o.productCode+"-bundle");
            File mergedBundlePath = new File(tmpMergedBundlePath);
            if(mergedBundlePath.exists()) {
                FileUtil.deleteFolderAndFile(mergedBundlePath);
            }

            // A millisecond-named subdirectory receives the unpacked patch; the original bundle
            // goes into a sibling named bundle_files_<millis>.
            File mergedBundleDir = new File(mergedBundlePath, "" + System.currentTimeMillis());
            String mergedBundlePathString = mergedBundleDir.getAbsolutePath();
            if(!mergedBundleDir.mkdirs()) {
                ret = -3;
                break;
            }

            String workPathString = mergedBundlePath.getAbsolutePath() + "/bundle_files_" + System.currentTimeMillis();
            File workPath = new File(workPathString);
            if(!workPath.mkdirs()) {
                LogUtil.e("mergeZipFile", "create original bundle extract dir failed, need for backup dir");
                // If the sibling cannot be created, a millisecond-named directory beside the
                // original archive is used instead.
                workPath = new File(originalFile.getParent(), "" + System.currentTimeMillis());
                if(!workPath.mkdirs()) {
                    ret = -4;
                    break;
                }

                LogUtil.e("mergeZipFile", "backup dir created success");
            } else {
                LogUtil.e("mergeZipFile", "create original bundle extract dir success, no need for backup dir");
            }
            String zipBackupString = workPath.getAbsolutePath();

            boolean workResult = unzipFile(originalPath, zipBackupString);
            LogUtil.e("mergeZipFile", "unzip files:" + "originalPath--" + originalPath + ", originalBundleExtractDir--" +
                    zipBackupString + ", " + workResult);
            if(!workResult) {
                ret = -5;
                break;
            }

            // The patch is unpacked into the timestamped directory, which becomes the tree that is
            // patched and then rezipped.
            boolean getDiffSuccess = unzipFile(diffPath, mergedBundlePathString);
            LogUtil.e("mergeZipFile", "unzip files:" + "diffPath--" + diffPath + ", tmpWorkPath--" + mergedBundlePathString +
                    ", " + getDiffSuccess);
            if(!getDiffSuccess) {
                ret = -6;
                break;
            }

            Map<String, File> bundleFiles = new HashMap<>();
            // Maps each original file's path relative to the extract directory to its File, so
            // "<extract>/js/a.js" becomes key "js/a.js". This key form must match what
            // copyBundleFilesHasDiff derives from the .diff paths.
            traverseDir(bundleFiles, workPath, zipBackupString.length());
            String[] subFiles = mergedBundleDir.list();
            String finalZipFilePath = mergedBundlePathString + "/" + originalFile.getName();
            File finalZipFile = new File(finalZipFilePath);
            if(subFiles == null || subFiles.length <= 0) {
                // ret stays -1
                break;
            } else {
                LogUtil.e("mergeZipFile", "tmpWorkDir sub files count: " + subFiles.length +
                        "\ntmpWorkDir sub file name：" + subFiles[0]);
                // 解压后只有一个子目录时，把其内容上移到临时工作目录
                if (subFiles.length == 1) {
                    File tmpWorkDirDerivative = new File(mergedBundlePathString, subFiles[0]);
                    // After the move, the patch files' relative paths line up with the keys built
                    // by traverseDir.
                    FileUtil.copyFolder(tmpWorkDirDerivative.getAbsolutePath(), mergedBundlePathString);
                    FileUtil.delDir(tmpWorkDirDerivative.getAbsolutePath());
                }
            }

            // The length of mergedBundlePathString is the prefix removed from each .diff path
            // before it is matched against an original.
            if(!copyBundleFilesHasDiff(bundleFiles, mergedBundleDir, mergedBundlePathString.length())) {
                ret = -7;
                break;
            }

            // Passing false records workMerge=false in any hash-mismatch metric.
            mergedHBCRet = mergeFilesInWorkDir(mergedBundlePathString, o, false);
            LogUtil.e("mergeZipFile", "merge origin & diff & hash file:" + mergedHBCRet);
            if(mergedHBCRet != 0) {
                ret = -8;
                break;
            }

            boolean bRet = true;
            // Originals without a diff are still in the map. They are copied into the merged tree
            // under their relative paths and their extracted copies deleted, so the rebuilt
            // archive holds the full file set. The first failed copy stops the loop and gives -9.
            Iterator iterator = bundleFiles.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry element = (Map.Entry) iterator.next();
                String bundleFileName = mergedBundlePathString + "/" + (String) element.getKey();
                File bundleFile = (File) element.getValue();
                bRet = FileUtil.copyFile(bundleFile.getAbsolutePath(), bundleFileName);
                bundleFile.delete();
                if(!bRet) {
                    break;
                }
            }

            // File.delete on a directory succeeds only when it is empty; the extracted files were
            // deleted one by one above.
            workPath.delete();

            if(bRet) {
                String targetFileHash = "";
                // The expected archive hash travels inside the patch as __fullbundleso.hash. It is
                // read and deleted before zipping, so it is not packed into the rebuilt archive.
                File[] allMergedBundleFiles = mergedBundleDir.listFiles();
                for (File f : allMergedBundleFiles) {
                    if(StringUtil.equals(f.getName(), "__fullbundleso.hash")) {
                        targetFileHash = FileUtil.readFile(f.getAbsolutePath());
                        f.delete();
                        break;
                    }
                }

                // zipFilesV3 fixes entry order, modification times and compression settings, so
                // the same tree is written the same way each time, which the MD5 comparison below
                // depends on.
                if(zipFilesV3(Arrays.asList(mergedBundleDir.listFiles()), finalZipFilePath)) {
                    // md5
                    String finalZipFileHash = null;
                    try{
                        finalZipFileHash = PackageDiffUtil.getFileMD5(finalZipFile);
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }

                    LogUtil.e("mergeZipFile", "targetFileHash :" + targetFileHash);
                    LogUtil.e("mergeZipFile", "finalZipFileHash :" + finalZipFileHash);

                    boolean isRight = false;

                    // The comparison ignores case, so a lowercase hash in the file matches the
                    // uppercase digest from getFileMD5.
                    if(!StringUtil.isEmpty(finalZipFileHash) && finalZipFileHash.equalsIgnoreCase(targetFileHash))
                    {
                        isRight = true;
                    }
                    // 没有目标hash时不做校验
                    else if(StringUtil.isEmpty(targetFileHash)){
                        isRight = true;
                    }

                    if(isRight) {
                        // A failed copy to targetFile gives -101, the same value
                        // mergeFilesInWorkDir and zipFileInWorkDir use for empty arguments.
                        bRet = FileUtil.copyFile(finalZipFilePath, targetFile);
                        if(bRet) {
                            ret = 0; // success
                        } else {
                            ret = -101;
                        }
                    } else {
                        ret = -11;
                    }
                } else {
                    ret = -10;
                }
            } else {
                ret = -9;
            }

            // The merged directory is deleted after both success and failure from here on; the
            // copy at targetFile is the only output that remains.
            FileUtil.deleteFolderAndFile(mergedBundleDir);


        } while (false);

        LogUtil.e("mergeZipFile", "ret: " + ret);

        Map<String, Object> mapLog = new HashMap<>();
        mapLog.put("product", o.productName);
        mapLog.put("pkgURL", o.pkgURL);
        mapLog.put("pkgId", o.getPkgId());
        mapLog.put("fromType", "mergeBundle");
        if (0 != ret) {
            mapLog.put("mergetRet", ret +"");
        }

        if(0 != mergedHBCRet) {
            mapLog.put("mergeError", String.valueOf(mergedHBCRet));
        }
        // The metric value here is always 1.0; the outcome is carried only by the mergetRet and
        // mergeError entries.
        UBTLogUtil.logMetric("o_h5_merget_ret", 1.0, mapLog);

        PackageLogUtil.xlgLog(String.format("merge zip-diff，ret=%d, retError=%s", ret, mapLog.toString()));

        return ret;
    }

    /**
     * Walks the unpacked patch tree and, for every X.diff whose relative path matches an original
     * bundle file, copies that original to X so mergeFilesInWorkDir can patch it. pathDropLength
     * is the patch root's path length and stays fixed through the recursion, so keys are always
     * root-relative. With root "/m/123", "/m/123/js/a.js.diff" yields "/m/123/js/a.js", then
     * "js/a.js". A diff with no matching original is left alone. Returns false on a bad argument
     * or the first failed copy.
     */
    private static boolean copyBundleFilesHasDiff(Map<String, File> bundles, File tmpWorkDir, int pathDropLength) {
        if(bundles == null || tmpWorkDir == null || !tmpWorkDir.isDirectory()) {
            return false;
        }

        File[] allDiffFiles = tmpWorkDir.listFiles();

        if(allDiffFiles != null && allDiffFiles.length > 0) {
            for(File f : allDiffFiles) {
                LogUtil.e("mergeZipFile-copyBundleFilesHasDiff", "tmpWorkDir item: " + f.getName());
                if(!f.isDirectory()) {
                    if(f.getName().endsWith(".diff")) {
                        String absolutePath = f.getAbsolutePath();
                        String originFilePath = absolutePath.substring(0, absolutePath.length()-5);
                        String fileNameToMatch = excludeStartSlash(originFilePath.substring(pathDropLength));
                        LogUtil.e("mergeZipFile-copyBundleFilesHasDiff", "FileNameToMatch: " + fileNameToMatch);
                        if(bundles.containsKey(fileNameToMatch)) {
                            LogUtil.e("mergeZipFile-copyBundleFilesHasDiff", "match a bundle file:" + fileNameToMatch + ", " + f.getName());
                            File matchedFile = bundles.get(fileNameToMatch);
                            boolean bRet = FileUtil.copyFile(matchedFile.getAbsolutePath(), originFilePath);
                            LogUtil.e("mergeZipFile-copyBundleFilesHasDiff", "copy a bundle file to workPath:" + matchedFile.getAbsolutePath()+ ", " + bRet);
                            // Removing the entry keeps the later copy loop in mergeZipFile from
                            // writing the unpatched original over the merged file.
                            bundles.remove(fileNameToMatch);
                            matchedFile.delete();
                            if(!bRet) {
                                return false;
                            } else {
                                continue;
                            }
                        }
                    }
                } else {
                    boolean bRet = copyBundleFilesHasDiff(bundles, f, pathDropLength);
                    if(!bRet) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Drops one leading slash, so "/js/a.js" becomes "js/a.js". A lone "/", a path without a
     * leading slash, and null are returned unchanged.
     */
    private static String excludeStartSlash(String path) {
        if(path != null && path.startsWith("/") && path.length() > 1) {
            return path.substring(1);
        } else {
            return path;
        }
    }

    /**
     * Fills allFilesMap with every regular file under zipExtractDir. Each key is the absolute path
     * minus its first dirPathLength characters and a leading slash, so dirPathLength must be the
     * length of the root's absolute path. Directories are recursed into and never added
     * themselves.
     */
    private static void traverseDir(Map<String, File> allFilesMap, File zipExtractDir, int dirPathLength) {
        if(zipExtractDir == null || !zipExtractDir.isDirectory()) {
            return;
        }

        File[] allFiles = zipExtractDir.listFiles();
        if(allFiles != null && allFiles.length > 0) {
            for(File f : allFiles) {
                if(f.isFile()) {
                    allFilesMap.put(excludeStartSlash(f.getAbsolutePath().substring(dirPathLength)), f);
                } else {
                    traverseDir(allFilesMap, f, dirPathLength);
                }
            }
        }
    }

    /**
     * Builds a timestamp from fixed calendar fields. zipFileV3 stamps every zipped file and
     * directory with it, so entry times do not depend on when the files were extracted.
     */
    private static long getConstantTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2018);
        calendar.set(Calendar.MONTH, 3);
        calendar.set(Calendar.DATE, 25);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Writes one file, or a directory's files recursively, into zos. A regular file becomes an
     * entry named zipPath plus its name, so zipPath "js/" and "a.js" give "js/a.js". A directory
     * hands zipPath plus its name and "/" to its children, sorted directories first and then by
     * name. Empty directories produce no entry. A ZipException is printed and swallowed, while an
     * IOException reaches zipFilesV3, which then reports failure.
     */
    private static void zipFileV3(ZipOutputStream zos, File file, String zipPath) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            // Set the fileReadBuff to the chunk size
            byte[] readBuff = new byte[4096];
            int readLen = -1;
            ZipParameters zipParameters = new ZipParameters();
            // Method 8 is the standard deflate method; with the fixed level, no encryption and the
            // fixed time below, every run uses the same settings.
            zipParameters.setCompressionMethod(8);
            zipParameters.setCompressionLevel(5);
            // Initialize Zip Parameters
            zipParameters.setEncryptFiles(false);
            zipParameters.setFileNameInZip(file.getName());
            zipParameters.setSourceExternalStream(false);

            //重新设置文件的lastModifyTime
            file.setLastModified(getConstantTime());

            // Only regular files become entries; setLastModified above changes the file on disk
            // itself, so the caller's tree is altered as a side effect.
            if(file.isFile()) {
                fileInputStream = new FileInputStream(file);
                zipParameters.setRootFolderInZip(zipPath);
                // add file into zip
                zos.putNextEntry(file, zipParameters);

                while ((readLen = fileInputStream.read(readBuff)) != -1) {
                    zos.write(readBuff, 0, readLen);
                }

                zos.closeEntry();

                // close
                fileInputStream.close();
            } else {
                File[] subFiles = file.listFiles();

                if(subFiles == null || subFiles.length == 0) {
                    return;
                } else {
                    List<File> fileList = Arrays.asList(file.listFiles());
                    // Uses the same ordering as zipFilesV3, so nested entries come out in a stable
                    // order whatever order listFiles returns.
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            if(o1.isDirectory() && o2.isFile())
                                return -1;
                            if(o1.isFile() && o2.isDirectory())
                                return 1;
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    for (File sf : fileList) {
                        zipFileV3(zos, sf, zipPath + file.getName() + "/");
                    }
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
        } finally {
            if(fileInputStream != null) {
                try {
                    fileInputStream.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Zips the given top-level files and directories into outZipPath at the archive root. The list
     * is sorted in place, directories first and then by case-sensitive name, so ["b.js", "lib",
     * "A.js"] becomes ["lib", "A.js", "b.js"]; the caller's list must therefore allow element
     * replacement. A null or empty list returns false without creating a file.
     */
    private static boolean zipFilesV3(List<File> files, String outZipPath) {
        if(files == null || files.size() < 1) {
            return false;
        }

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(new File(outZipPath)));

            //sort file,先加文件夹
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if(o1.isDirectory() && o2.isFile())
                        return -1;
                    if(o1.isFile() && o2.isDirectory())
                        return 1;
                    return o1.getName().compareTo(o2.getName());
                }
            });

            for (File file : files) {
                zipFileV3(zos, file, "");
            }

            // Returns true only after every entry was written and the stream finished; the finally
            // block closes the stream on both paths.
            zos.finish();
            return true;
        }catch (IOException|ZipException e) {
            e.printStackTrace();
        }finally {
            if(zos != null) {
                try {
                    zos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
