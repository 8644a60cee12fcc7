/*
 * Extracts the .ttf font files packed inside a built React Native bundle and writes each one under
 * the build folder. generateBundleResource picks rn_business.jsbundle, or rn_business.hbcbundle
 * when the first is absent. It reads a fixed-size footer from the bundle's end, follows that
 * footer to a resource table, and passes each table entry to generateBundleFile. Every byte range
 * is read through getBundleSection, measured from either end of the file. The manager is a single
 * instance held by a nested holder class.
 */
package ctrip.android.reactnative.manager;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CRNBundleManager {

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * created only when first needed.
     */
    private static class CRNBundleManagerHolder {
        private static CRNBundleManager mBundleManager = new CRNBundleManager();
    }
    private CRNBundleManager() {
    }

    public static CRNBundleManager getInstance() {
        return CRNBundleManagerHolder.mBundleManager;
    }

    /**
     * Returns false for an empty path, a missing bundle, a short or unreadable footer, a missing
     * marker, or any exception; true needs the whole table to be parsed.
     */
    public boolean generateBundleResource(String jsBundleBuildPath) {
        if(TextUtils.isEmpty(jsBundleBuildPath)) {
            return false;
        }

        File zipBundleFile = new File(jsBundleBuildPath + "/rn_business.jsbundle");
        // check maybe bundle is hbc suffix
        if(!zipBundleFile.exists()){
            zipBundleFile = new File(jsBundleBuildPath + "/rn_business.hbcbundle");
        }

        if(!zipBundleFile.exists()) {
            return false;
        }
        try {
            // the footer at the end of the bundle is a comma separated list; fields 2 and 3 locate the resource table
            int footerOffset = 43;
            // Offset 0 measured from the end, so this is the last 43 bytes of the bundle.
            byte[] footerDatas = getBundleSection(zipBundleFile,0,footerOffset,true);
            if(footerDatas==null)
                return false;
            String footerString = new String(footerDatas);
            String[] splitFooter = footerString.split(",");
            if(splitFooter == null || splitFooter.length < 4)
                return false;
            // These are absolute positions from the file start, so a footer "a,b,1000,60" reads
            // the 60 bytes at offset 1000.
            long magicNumberIndex = Long.parseLong(splitFooter[2]);
            int magicNumberLength = Integer.parseInt(splitFooter[3]);
            byte[] magicNumberDatas = getBundleSection(zipBundleFile,magicNumberIndex,magicNumberLength,false);
            if(magicNumberDatas==null)
                return false;
            String magicNumberString = new String(magicNumberDatas);
            if(!magicNumberString.startsWith("/*resource*/"))
                return false;
            String dataString = magicNumberString.substring(12);
            int startIndex = 0;
            int maxLength = dataString.length();
            // entries are "name,offset,length;" and must cover the whole table
            while(true) {
                int nextIndex = dataString.indexOf(';', startIndex);
                // Stops when no ';' is left (-1) or when an entry is empty, that is, a ';' sits
                // right at startIndex.
                if(nextIndex<=startIndex||nextIndex==-1) {
                    break;
                } else {
                    String subContent = dataString.substring(startIndex,nextIndex);
                    String[] splitContent = subContent.split(",");
                    String fontFileName = splitContent[0];
                    // An entry with fewer than three fields or a non-numeric number throws, which
                    // the catch below turns into false.
                    long offset = Long.parseLong(splitContent[1]);
                    int length = Integer.parseInt(splitContent[2]);
                    generateBundleFile(zipBundleFile, jsBundleBuildPath, fontFileName, offset, length);
                }
                startIndex = nextIndex+1;
            }
            // For "a.ttf,100,20;" one entry moves startIndex to 13, which equals the length, so
            // the result is true; trailing text without a ';' leaves it short and gives false.
            return startIndex == maxLength;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private boolean generateBundleFile(File zipBundleFile, String jsBundleBuildPath, String fontFileName, long overallOffset , int length) {
        if(TextUtils.isEmpty(fontFileName)||overallOffset<0||length <= 0)
            return false;
        if(!fontFileName.endsWith(".ttf"))
            return false;
        if(hasParentReference(fontFileName))
            return false;

        byte[] datas = getBundleSection(zipBundleFile,overallOffset,length,false);
        if(datas==null)
            return false;

        // The name is appended as is, after dropping one leading '.', so "./fonts/a.ttf" becomes
        // jsBundleBuildPath + "/fonts/a.ttf".
        String fontPath = jsBundleBuildPath + (fontFileName.startsWith(".")?fontFileName.substring(1):fontFileName);
        File fontFile = new File(fontPath);

        if(fontPath.contains("/")) {
            String folder = fontPath.substring(0,fontPath.lastIndexOf("/"));
            File fontFolder = new File(folder);
            if(!fontFolder.exists()) {
                fontFolder.mkdirs();
            }
        }
        FileOutputStream fos = null;
        boolean success = true;
        try {
            // An existing file is kept by createNewFile and then truncated and overwritten by the
            // stream.
            fontFile.createNewFile();
            fos = new FileOutputStream(fontFile);
            fos.write(datas);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Splits on both '/' and '\', so "x/../a.ttf" and "x\..\a.ttf" are refused, while a segment
     * such as "..a" is not.
     */
    private static boolean hasParentReference(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a negative offset, a non-positive length, a range outside the file, or an
     * I/O error.
     */
    private byte[] getBundleSection(File currentBundleFile, long overallOffset, int length, boolean fromEnd) {
        if(overallOffset<0||length <= 0)
            return null;

        RandomAccessFile accessFile = null;
        try {
            byte[] datas;
            accessFile = new RandomAccessFile(currentBundleFile, "r");
            long allFileLength = accessFile.length();
            if(fromEnd&&length<allFileLength){
                // From the end, with a 1000-byte file, length 43 and offset 0, this seeks to 957.
                accessFile.seek(allFileLength-length-overallOffset);
            } else if((length+overallOffset)<allFileLength) {
                accessFile.seek(overallOffset);
            } else {
                return null;
            }
            datas = new byte[length];
            accessFile.read(datas);
            return datas;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(accessFile != null){
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
