/*
 * Keeps a rolling record of recent client IPs in a text file under the app's files directory, one
 * comma-separated IP and timestamp per line. saveClientIP skips empty input and a repeat of the
 * last IP it saved in this process. Otherwise it rereads the file, keeps at most the last 100
 * lines that still parse and are under three hours old, and appends the new IP. It then hands the
 * list to UBTBusinessManager and overwrites the file. The singleton holder means every caller
 * shares one in-memory last IP.
 */
package com.ctrip.ubt.mobile.metric.worm;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClientIPCheck {
    private static final String tag = "UBTMobileAgent-ClientIPCheck";
    //私有变量，记录当前IP
    private String currentIp = "";
    //保存客户端IP的文件名
    private static final String CLIENTIPFILENAME = "clientip_file_ubt";
    //客户端IP文件最长记录时间周期
    private static final long IP_CHECK_TIME_LIMIT = 3 * 60 * 60 * 1000;
    //文件中最多读取的IP记录数，超过时只保留最后的记录
    private static final int IP_COUNT_LIMIT = 100;

    /**
     * 保存客户端IP列表的文件路径
     */
    private String getClientIpSaveFilePath() {
        // Returns an empty path when DispatcherContext has no Context yet; both the read and the
        // write in saveClientIP go through this path.
        Context context = DispatcherContext.getInstance().getContext();
        if(context != null) {
            return context.getFilesDir().getAbsolutePath() + File.separator + CLIENTIPFILENAME;
        } else {
            return ""; //不应该走到这里
        }
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created the first time getInstance touches this
     * class, and JVM class initialization makes that happen once.
     */
    private static class ClientIPCheckHolder {
        private static ClientIPCheck INSTANCE = new ClientIPCheck();
    }

    public static ClientIPCheck getInstance() {
        return ClientIPCheckHolder.INSTANCE;
    }

    /**
     * 保存客户端IP，过滤条件为相同IP不重复记录，以及3小时之前的客户端IP不再记录
     *
     * @param currentIp 客户端IP
     */
    public void saveClientIP(String currentIp) {

        if(TextUtils.isEmpty(currentIp)){
            return;
        }
        // Only the last IP saved by this instance is compared, so an IP that already appears on
        // older lines of the file is still appended again as a new line.
        if (this.currentIp.equals(currentIp)) {
            return;
        }

        try {
            // The field is updated before any file work, so even if reading or writing throws
            // below, a later call with the same IP returns at the check above.
            this.currentIp = currentIp;
            long nowTs = System.currentTimeMillis();
            //当前现场的客户端IP
            ClientIPModel curIPModel = new ClientIPModel(this.currentIp, nowTs);
            List<ClientIPModel> writeIPList = new ArrayList<ClientIPModel>();
            final String cacheString = UBTFileUtil.readFile(getClientIpSaveFilePath());
            String[] ipStrArray = cacheString.split("\n");
            //读取文件中已有的客户端IP数据，最多处理最后IP_COUNT_LIMIT行
            if (ipStrArray != null && ipStrArray.length > 0) {
                //超过某个数量时，执行清理操作；没有超过，全部获取就可以了
                int beginNum = ipStrArray.length > IP_COUNT_LIMIT ? ipStrArray.length - IP_COUNT_LIMIT : 0;
                // Example: with 150 lines, beginNum is 50 and indexes 50 to 149, the last 100, are
                // read; with the new entry at most 101 lines are written, and the next call trims
                // back to 100.
                for (int i = beginNum; i < ipStrArray.length; i++) {
                    if (TextUtils.isEmpty(ipStrArray[i])) {
                        continue;
                    }
                    // Field 0 is taken as the IP and field 1 as a millisecond timestamp; any
                    // further fields are ignored.
                    String[] oneIPStrArray = ipStrArray[i].split(",");
                    if (oneIPStrArray == null || oneIPStrArray.length < 2) {
                        continue;
                    }
                    long cacheTimestamp = 0L;
                    try {
                        cacheTimestamp = Long.parseLong(oneIPStrArray[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A timestamp that fails to parse stays 0, so that line is dropped here just
                    // like a zero or negative value.
                    if (cacheTimestamp <= 0) {
                        continue;
                    }
                    //对于超过三小时的数据，直接进行清理，重新写入文件中
                    if (nowTs - cacheTimestamp > IP_CHECK_TIME_LIMIT) {
                        // The limit is 3 * 60 * 60 * 1000 = 10,800,000 ms; a line stamped two
                        // hours ago (7,200,000 ms) is kept, one stamped four hours ago is dropped
                        // from the rewritten file.
                        continue;
                    }
                    ClientIPModel writeCachedIP = new ClientIPModel(oneIPStrArray[0], cacheTimestamp);
                    writeIPList.add(writeCachedIP);
                }
            }
            //写入本次现场的客户端IP
            writeIPList.add(curIPModel);
            //开始保存本次客户端IP列表
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < writeIPList.size(); i++) {
                if (writeIPList.get(i) != null) {
                    sb.append(writeIPList.get(i).toString());
                    sb.append("\n");
                }
            }

            //数据写入文件之前，触发ChangeAction
            UBTBusinessManager.getInstance().triggerClientIPChangeAction(writeIPList);
            // Append is false, so the whole file is replaced by the filtered list plus the new IP.
            UBTFileUtil.writeToFile(sb.toString(), getClientIpSaveFilePath(), false);
        } catch (Exception ex) {
            // Any failure, including in file reads and writes, is logged and swallowed, so callers
            // never see an exception.
            LogCatUtil.d(tag, "saveClientIP exception..");
            ex.printStackTrace();
        }
    }
}
