/*
 * Builds the catalogue of image filters offered in the album and maps each one to an on-disk model
 * file. getFilterList is the fixed source: an "original" entry followed by 23 filters in four
 * categories. getSelfFilterData narrows that list to caller-chosen sense names. getFilterData then
 * numbers the chosen entries and derives each one's model name, icon resource name and file path
 * under a resource directory. Separately, copyFilterModelFiles copies a folder's ".model" assets
 * into the app's external files directory through copyFileIfNeed and lists the filter model paths
 * found there.
 */
package ctrip.business.pic.album.filter.utils;

import android.content.Context;
import android.text.TextUtils;

import ctrip.base.commoncomponent.util.ComponentApiProvideUtil;
import ctrip.business.pic.album.filter.FilterModel;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FilterModelUtils {

    public static final String ORIGINAL_KEY = "original";
    private static String filter_Prefix = "filter_style_";
    private static String filter_Suffix = ".model";
    /**
     * Joins prefix, sense name and version: "filter_style_" with "izu" and "1.4.0" gives
     * "filter_style_izu_1.4.0", to which filter_Suffix is appended when a path is built.
     */
    private static String MODEL_FORMAT = "%s%s_%s";
    /**
     * Icon resource name pattern; ORIGINAL_KEY gives "image_filter_icon_original".
     */
    private static String IMG_FORMAT = "image_filter_icon_%s";

    // 根据分类名称，获取滤镜分类的中文名
    public static String getFilterCategoryName(String category) {
        // Because each constant's equals is called on the argument, a null category simply falls
        // through to the null return, as does any unknown one.
        if (FilterModel_Scenery.equals(category)) {
            return "风景";
        } else if (FilterModel_Portrait.equals(category)) {
            return "人像";
        } else if (FilterModel_StillLife.equals(category)) {
            return "静物";
        } else if (FilterModel_Food.equals(category)) {
            return "美食";
        }
        return null;
    }

    /*
        * 获取美颜模型分类名称
        * */
    private static String FilterModel_Scenery = "filter_scenery";
    /**
     * Like FilterModel_Scenery, these keys also serve as subfolder names in the model path built
     * by getFilterData.
     */
    private static String FilterModel_Portrait = "filter_portrait";
    private static String FilterModel_StillLife = "filter_still_life";
    private static String FilterModel_Food = "filter_food";

    /**
     * A new list of new objects is built on every call, so callers may renumber or edit entries
     * without affecting later calls. The order is original, scenery, portrait, still life, then
     * food, and it becomes the id order in getFilterData.
     */
    public static List<FilterModel> getFilterList() {
        List<FilterModel> filterList = new ArrayList<>();

        // The original entry is built with the no-arg constructor and given no category or
        // version, so getFilterData treats it as having no model file.
        FilterModel originalFilterModel = new FilterModel();
        originalFilterModel.setCtripName("原图");
        originalFilterModel.setSenseName("original");
        originalFilterModel.setImageUrl(String.format(IMG_FORMAT, ORIGINAL_KEY));
        originalFilterModel.setInfo("原图");
        filterList.add(originalFilterModel);

        // The version string is part of the model file name, so each filter must carry the version
        // of the model file actually shipped for it; portrait filters mix both versions.
        String FilterModelVersion_140 = "1.4.0";
        String FilterModelVersion_150 = "1.5.0";
        // 风景
        FilterModel filterFortuneModel = new FilterModel(FilterModel_Scenery, FilterModelVersion_140, "fortune", "蓝调", "暖色调，偏怀旧风");
        FilterModel filterIzuModel = new FilterModel(FilterModel_Scenery, FilterModelVersion_140, "izu", "日系", "明度较高，偏日式风");
        FilterModel filterForestModel = new FilterModel(FilterModel_Scenery, FilterModelVersion_140, "forest", "森林", "原名直译");
        FilterModel filterGothicModel = new FilterModel(FilterModel_Scenery, FilterModelVersion_140, "gothic", "哥特", "高饱和度");
        FilterModel filterVintageModel = new FilterModel(FilterModel_Scenery, FilterModelVersion_140, "vintage", "古都", "蓝冷色调");

        // 人像
        FilterModel filterBabypinkModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "babypink", "纯真", "高明度、嫩肤色");
        FilterModel filterLofiModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_140, "lofi", "岁月", "低明度");
        FilterModel filterCherryModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "cherry", "樱桃", "高明度、暖色调");
        FilterModel filterElegantModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_140, "elegant", "泛黄", "原名意译");
        FilterModel filterSakuraModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "sakura", "粉红", "原名意译");
        FilterModel filterPeachModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "peach", "桃子", "原名意译");
        FilterModel filterPrettyModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "pretty", "甜美", "高明度");
        FilterModel filterDanubeModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_140, "danube", "蓝宝石", "原名意译");
        FilterModel filterSofinaModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_140, "sofina", "淡雅", "高明度");
        FilterModel filterBrightModel = new FilterModel(FilterModel_Portrait, FilterModelVersion_150, "bright", "极光", "原名意译");

        // 静物
        FilterModel filterUenoModel = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "ueno", "绚丽", "高饱和");
        FilterModel filterA6Model = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "a6", "光阴", "低明度冷色调");
        FilterModel filterC1Model = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "c1", "文艺", "高饱和");
        FilterModel filter1973Model = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "1973", "夕阳", "老照片风格");
        FilterModel filterGraceModel = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "grace", "晨露", "明黄暖色调");
        FilterModel filterChaplinModel = new FilterModel(FilterModel_StillLife, FilterModelVersion_140, "chaplin", "老电影", "黑白老电影风");

        // 美食
        FilterModel filterMacbethModel = new FilterModel(FilterModel_Food, FilterModelVersion_140, "macbeth", "夜市", "高饱和");
        FilterModel filterCurveModel = new FilterModel(FilterModel_Food, FilterModelVersion_140, "curve", "轻食", "高明度");

        filterList.add(filterFortuneModel);
        filterList.add(filterIzuModel);
        filterList.add(filterForestModel);
        filterList.add(filterGothicModel);
        filterList.add(filterVintageModel);

        filterList.add(filterBabypinkModel);
        filterList.add(filterLofiModel);
        filterList.add(filterCherryModel);
        filterList.add(filterElegantModel);
        filterList.add(filterSakuraModel);
        filterList.add(filterPeachModel);
        filterList.add(filterPrettyModel);
        filterList.add(filterDanubeModel);
        filterList.add(filterSofinaModel);
        filterList.add(filterBrightModel);

        filterList.add(filterUenoModel);
        filterList.add(filterA6Model);
        filterList.add(filterC1Model);
        filterList.add(filter1973Model);
        filterList.add(filterGraceModel);
        filterList.add(filterChaplinModel);

        filterList.add(filterMacbethModel);
        filterList.add(filterCurveModel);

        return filterList;
    }

    /**
     * The outer loop runs over the requested names, so results follow the caller's order, not the
     * catalogue's. For example, ["Izu", "fortune"] gives original, izu, fortune, because names are
     * lowercased before comparison. Unknown names are dropped and a repeated name adds the same
     * object twice. Requesting "original" also matches the catalogue's own original entry, so it
     * appears after the one added here.
     */
    public static List<FilterModel> getSelfFilterData(ArrayList<String> filters) {
        List<FilterModel> filterModelList = new ArrayList<>();
        List<FilterModel> selfFilterList = new ArrayList<>();

        FilterModel originalFilterModel = new FilterModel();
        originalFilterModel.setCtripName("原图");
        originalFilterModel.setSenseName("original");
        originalFilterModel.setImageUrl(String.format(IMG_FORMAT, ORIGINAL_KEY));
        originalFilterModel.setInfo("原图");
        selfFilterList.add(originalFilterModel);

        //获取FilterList集合
        filterModelList = getFilterList();
        if (filters != null && filters.size() != 0) {
            for (int t = 0; t < filters.size(); t++) {
                for (int i = 0; i < filterModelList.size(); i++) {
                    String str = filters.get(t);
                    if (str.toLowerCase().equals(filterModelList.get(i).senseName)) {
                        selfFilterList.add(filterModelList.get(i));
                    }
                }
            }
        } else {
            // A null or empty selection returns the full catalogue, which already begins with its
            // own original entry, so the one built above is discarded.
            selfFilterList = filterModelList;
        }
        return selfFilterList;
    }

    /**
     * Copies the asset category/fileName to the same relative path under the external files
     * directory, but only when the target does not exist yet. It returns true when the file was
     * copied, was already there, or external storage is unavailable (null path). It returns false
     * on an IOException, after deleting the partial file.
     */
    public static boolean copyFileIfNeed(Context context, String fileName, String category) {
        String targetPath = category + File.separator + fileName;
        String fullPath = getFilePath(context, targetPath);

        if (fullPath != null) {
            File target = new File(fullPath);
            if (!target.exists()) {
                try {
                    if (target.exists()) {
                        target.delete();
                    }
                    // createNewFile needs the category folder to exist already;
                    // copyFilterModelFiles creates it before calling here.
                    target.createNewFile();

                    InputStream myInput = context.getAssets().open(category + File.separator + fileName);
                    if (myInput == null) {
                        LogUtil.e("copyMode", "the src is not existed");
                        return false;
                    }
                    OutputStream myOutput = new FileOutputStream(target);
                    // Copies in 4 KB chunks until read reports no more bytes.
                    byte[] buffer = new byte[1024 * 4];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    myInput.close();
                    myOutput.close();
                } catch (IOException e) {
                    target.delete();  //删除不完整文件
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns null when external storage is unavailable, and callers must handle that; otherwise
     * it returns the absolute external files path with the relative file appended.
     */
    public static String getFilePath(Context context, String file) {
        File dataDir = context.getApplicationContext().getExternalFilesDir(null);
        return dataDir != null ? (dataDir.getAbsolutePath() + File.separator + file) : null;
    }


    /**
     * Steps run in a fixed order: list the asset folder, make the matching folder under external
     * files, copy model assets into it, then scan that folder. The returned list therefore also
     * includes matching files left from earlier runs.
     */
    public static List<String> copyFilterModelFiles(Context context, String resFolder) {
        ArrayList<String> modelPathList = new ArrayList<>();
        String[] files = null;
        try {
            // 获取assets中resFolder目录下的文件名
            files = context.getAssets().list(resFolder);
            // Only the first name is logged, when the folder has any. Only IOException is caught
            // here.
            LogUtil.e("tianshuguang获取assets", "model.files==" + (files.length > 0 ? files[0] : null));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // mkdir creates only this one level; the parent directory is the one getExternalFilesDir
        // returned.
        File resDir = context.getExternalFilesDir(null);
        LogUtil.e("tianshuguang获取ExternalFilesDir", "model.dataDir==" + resDir);
        String folderpath = null;
        if (resDir != null) {
            folderpath = resDir.getAbsolutePath() + File.separator + resFolder;
            LogUtil.e("tianshuguang获取folderpath", "model.folderpath==" + folderpath);
            File folderdir = new File(folderpath);
            if (!folderdir.exists())
                folderdir.mkdir();
        }

        //拷贝模型文件，文件名中包含".model"的文件
        for (int i = 0; i < files.length; i++) {
            String file = files[i];
            if (file.indexOf(".model") != -1) {
                copyFileIfNeed(context, file, resFolder);
            }
        }

        // Keeps plain files whose absolute path, trimmed and lowercased, ends in ".model" and that
        // contain "filter" anywhere in the full path (case-sensitive). For example,
        // ".../models/filter_style_izu_1.4.0.model" is kept, while ".../models/face.model" is kept
        // only if some folder in the path contains "filter".
        File drawableDir = new File(folderpath);
        File[] subFiles = drawableDir.listFiles();
        if (subFiles != null && subFiles.length != 0) {
            for (int i = 0; i < subFiles.length; i++) {
                if (subFiles[i].isDirectory())
                    continue;
                String filename = subFiles[i].getAbsolutePath();
                subFiles[i].getPath();
                LogUtil.e("tianshuguang获取filename", "model.filename==" + filename);
                LogUtil.e("tianshuguang获取path", "model.path==" + folderpath);
                //只保留以".model"结尾并且包含filter的文件
                if (filename.trim().toLowerCase().endsWith(".model") && filename.indexOf("filter") != -1) {
                    modelPathList.add(filename);
                }
            }
        }
        return modelPathList;
    }

    /**
     * Returns an empty list when no resource directory path is configured, so no entry is ever
     * produced without a base path.
     */
    public static List<FilterModel> getFilterData(Context context, ArrayList<String> filters) {
        List<FilterModel> filterModelList = new ArrayList<>();
        //生成FilterModel模型；
        String modeldir = ComponentApiProvideUtil.getSTFilterResDirPath();
        if (TextUtils.isEmpty(modeldir)) {
            return filterModelList;
        }
        List<FilterModel> filterList = FilterModelUtils.getSelfFilterData(filters);

        for (int i = 0; i < filterList.size(); i++) {
            FilterModel filterModel = filterList.get(i);
            // Ids are positions in the selected list, so the first entry (the original) always
            // gets 0 and ids change whenever the selection changes.
            filterModel.id = i;
            filterModel.senseName = filterModel.getSenseName();
            filterModel.ctripName = filterModel.getCtripName();
            filterModel.category = filterModel.getCategory();
            filterModel.version = filterModel.getVersion();
            filterModel.info = filterModel.getInfo();
            LogUtil.e("tianshuguang", "model.senseName==" + filterModel.senseName);
            LogUtil.e("tianshuguang", "model.ctripName==" + filterModel.ctripName);
            LogUtil.e("tianshuguang", "model.category==" + filterModel.category);

            // Entries without a version, such as the original, get only an icon name and no model
            // path. Any other entry gets all three: for category filter_scenery, sense name izu
            // and version 1.4.0, the path is modeldir/filter_scenery/filter_style_izu_1.4.0.model.
            if (TextUtils.isEmpty(filterModel.getVersion())) {
                filterModel.imageUrl = String.format(IMG_FORMAT, filterModel.getSenseName());
            } else {
                filterModel.modelName = String.format(MODEL_FORMAT, filter_Prefix, filterModel.getSenseName(), filterModel.getVersion());
                filterModel.imageUrl = String.format(IMG_FORMAT, filterModel.getSenseName());
                filterModel.path = modeldir + File.separator + filterModel.category + File.separator
                        + filterModel.modelName + filter_Suffix;
                LogUtil.e("tianshuguang", "model.modelName==" + filterModel.modelName);
                LogUtil.e("tianshuguang", "model.imageUrl==" + filterModel.imageUrl);
                LogUtil.e("tianshuguang", "model.path==" + filterModel.path);
            }
            filterModelList.add(filterModel);
        }

        return filterModelList;
    }

}
