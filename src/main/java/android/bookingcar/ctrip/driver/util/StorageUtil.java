package android.bookingcar.ctrip.driver.util;

import android.bookingcar.ctrip.driver.base.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 本地存储操作类
 */
public class StorageUtil {

    public static StorageUtil instance;
    SharedPreferences preferences = null;
    SharedPreferences.Editor editor = null;
    private int mode;

    public static StorageUtil getInstance(){
        if(null == instance){
            instance = new StorageUtil();
        }
        return instance;
    }

    /**
     * 删除文件
     * @param context 上下文
     * @param fileName 文件名
     */
    public void deleteFile(Context context,String fileName){
        context.deleteFile(fileName);
    }

    /**
     * 读取文件
     * @param context 上下文
     * @param fileName 文件名
     * @return 读取结果
     */
    public String readFile(Context context, String fileName) {
        // Returns "" both for an empty file name and for any read failure, so callers cannot tell
        // an empty file from a missing one.
        String result = "";
        if(StringUtil.isEmpty(fileName))
            return "";
        try {
            FileInputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] data = out.toByteArray();
            // Decodes with the platform default charset. writeFile encodes with getBytes(), which
            // also uses the default, so the two stay symmetric.
            String content = new String(data);
            out.close();
            // The streams are closed only on success; if read throws, the exception path skips
            // these closes.
            in.close();
            return content;
        } catch (Exception e) {
            // 读取失败时返回空字符串
        }
        return result;
    }

    /**
     * 获取preferences
     * @param preferenceName preferenceName
     * @param key key
     * @return 对应的值
     */
    public String getPreference(String preferenceName, int mode, String key) {
        preferences = Application.getBaseApplicationContext().getSharedPreferences(preferenceName, mode);
        // Also replaces the shared preferences and editor fields, so they always point at the
        // preference file used by the most recent call.
        editor = preferences.edit();
        // A missing key yields "", never null.
        return preferences.getString(key, "");
    }

    /**
     * 写文件
     * @param context 上下文
     * @param fileName 文件名
     * @param info 写入的内容
     * @param mode 写入模式
     */
    public void writeFile(Context context, String fileName, String info,
                                 int mode) {
        // Empty content is not written, so an existing file keeps its old data instead of being
        // truncated.
        if(StringUtil.isEmpty(fileName) || StringUtil.isEmpty(info))
            return;
        try {

            FileOutputStream outputStream = context.openFileOutput(fileName, mode);
            outputStream.write(info.getBytes());
            outputStream.close();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

    /**
     * 保存 preference
     * @param preferenceName 文件名
     * @param key 存储的 key
     * @param value value
     */
    public void putPreference(String preferenceName,int mode,String key, String value) {
        preferences = Application.getBaseApplicationContext().getSharedPreferences(preferenceName, mode);
        editor = preferences.edit();
        editor.putString(key, value);
        // After this commit the file holds this key alongside the keys already stored in it.
        editor.commit();
    }


}
