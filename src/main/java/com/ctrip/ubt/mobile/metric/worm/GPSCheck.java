/*
 * Stores occasional longitude and latitude samples in a small file and checks whether any two
 * stored samples are far apart. saveGPS adds at most one sample per five hours on a background
 * thread and keeps the file near ten lines. check reads the file, compares every pair through
 * GPSModel.getDistance and reports false once a pair reaches 3000. The largest distance measured
 * by check stays in an instance field for getMaxDistance, and the last save time is a static field
 * combined with a stored setting.
 */
package com.ctrip.ubt.mobile.metric.worm;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.UBTFileUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录GPS数据，判断记录的GPS数据之间地址是否有过明显变动；
 * 注：和其他worm方式独立
 */
public class GPSCheck {
    private static final String tag = "UBTMobileAgent-GPSCheck";
    private static final String GPSFILENAME = "gps_file_ubt";
    //五小时的ms
    private static final long interval = 5 * 60 * 60 * 1000;
    /**
     * Settings key for the last save time; saveGPS reads it, but nothing shown in this class
     * writes it.
     */
    private static final String GPSTS_KEY = "gps_ts";
    //相差多远为计作worm
    private static final double configDistance = 3000;
    //上次保存GPS的时间
    private static long lastTs = 0;
    //检测到的最大的位置偏移
    private double maxDistance = 0;

    /**
     * Returns an empty path when no Context is set; saveGPS returns before reaching this in that
     * case, but check can call it at any time.
     */
    private String getGPSSaveFilePath() {
        Context context = DispatcherContext.getInstance().getContext();
        if(context != null) {
            return context.getFilesDir().getAbsolutePath() + File.separator + GPSFILENAME;
        } else {
            return ""; //不应该走到这里
        }
    }

    private static class GPSCheckHolder {
        private static GPSCheck INSTANCE = new GPSCheck();
    }

    public static GPSCheck getInstance() {
        return GPSCheckHolder.INSTANCE;
    }

    /**
     * 通过文件读取存放的GPS信息，来判断位置是否有明显偏移
     * worm的一个判断策略
     * 只具有参考价值
     *
     * @return 如果认为GPS没有异常，就返回true，否则就是false；数据不足或出错时返回true
     */
    public boolean check() {
        try {
            String gpsStr = UBTFileUtil.readFile(getGPSSaveFilePath());
            String[] gpsStringArray = gpsStr.split("\n");
            //读取文件里的GPS坐标
            if (gpsStringArray == null || gpsStringArray.length < 1) {
                return true;
            }
            List<GPSModel> modelList = new ArrayList<GPSModel>();
            // A usable line has at least three comma-separated fields, read as longitude, latitude
            // and timestamp; empty lines, lines without a comma and lines with fewer fields are
            // skipped.
            for (int i = 0; i < gpsStringArray.length; i++) {
                //检测数据合法性
                if (TextUtils.isEmpty(gpsStringArray[i]) || !gpsStringArray[i].contains(",")) {
                    continue;
                }

                // A field that is not a number makes Double.valueOf or Long.valueOf below throw,
                // which ends the whole check in the catch and returns true, so one bad line hides
                // all other lines.
                String[] eachGps = gpsStringArray[i].split(",");
                if (eachGps == null || eachGps.length < 3) {
                    continue;
                }
                //格式化每一个配置
                GPSModel gpsModel = new GPSModel(Double.valueOf(eachGps[0]),
                        Double.valueOf(eachGps[1]), Long.valueOf(eachGps[2]));
                modelList.add(gpsModel);
            }
            //数据太少，不需要进一步的check
            if (modelList.size() < 2) {
                return true;
            }
            //两两比较所有记录点之间的距离
            for (int i = 0; i < modelList.size(); i++) {
                // Every pair is compared once, n*(n-1)/2 comparisons, which is 45 for a full file
                // of ten samples.
                for (int j = i + 1; j < modelList.size(); j++) {
                    double resultDistance = modelList.get(i).getDistance(modelList.get(j));
                    // maxDistance only grows and is never reset, so it holds the largest distance
                    // over all check calls so far; once a pair reaches the limit the method
                    // returns and later pairs are not measured.
                    if(resultDistance > maxDistance) {
                        maxDistance = resultDistance;
                    }
                    // The limit is inclusive: a pair exactly 3000 apart, in whatever unit
                    // getDistance returns, already fails.
                    if (resultDistance >= configDistance) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Errors count as passing, the same as too little data.
        return true;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    /**
     * 保存GPS数据到文件中，文件达到10行后剔除最早的数据
     *
     * @param lon 当前经度
     * @param lat 当前纬度
     */
    public void saveGPS(final String lon, final String lat) {
        // Both coordinates must be non-empty and a Context must exist, since the task below needs
        // the Context to read settings and build the file path.
        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat) || DispatcherContext.getInstance().getContext() == null) {
            return;
        }


        // The work runs on UBTThreadPool, so the caller returns at once and the file is touched
        // off the calling thread.
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取上次GPS上报的时间戳
                    lastTs = Math.max(lastTs, ConfigService.getSettingsLongValue(DispatcherContext.getInstance().getContext(), GPSTS_KEY, 0));
                    // The window is 5 * 60 * 60 * 1000 = 18,000,000 ms; a call four hours
                    // (14,400,000 ms) after the last save returns without writing, while lastTs
                    // starting at 0 lets the first call in a process through unless the setting
                    // holds a later time.
                    long now = System.currentTimeMillis();
                    //如果本次时间离上次时间不超过5小时，就不进行处理
                    if (now - lastTs <= interval) {
                        return;
                    }
                    double dLon = 0;
                    double dLat = 0;
                    // If lon fails to parse, both values stay 0; if only lat fails, lat stays 0;
                    // the sample is saved either way.
                    try {
                        dLon = Double.valueOf(lon);
                        dLat = Double.valueOf(lat);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    //构造GPSModel
                    GPSModel model = new GPSModel(dLon, dLat, now);
                    //获取当前文件中的GPS
                    String gpsStrs = UBTFileUtil.readFile(getGPSSaveFilePath());
                    String[] gpsStringArray = gpsStrs.split("\n");
                    //没有超过10条，直接插入GPS数据
                    if (gpsStringArray == null || gpsStringArray.length < 10) {
                        UBTFileUtil.writeToFile(model.toString(), getGPSSaveFilePath(), true);
                    } else {//否则，先剔除掉最早的一条数据，剩余的数据文件覆盖，最后添加新的行
                        StringBuilder sb = new StringBuilder();
                        // Starting at index 1 drops the oldest line; with ten stored lines nine
                        // are kept and the new sample makes ten again, and empty lines are removed
                        // along the way.
                        for (int i = 1; i < gpsStringArray.length; i++) {
                            if (!TextUtils.isEmpty(gpsStringArray[i])) {
                                sb.append(gpsStringArray[i]);
                                sb.append("\n");
                            }
                        }
                        sb.append(model.toString());

                        // Append is false here because sb already holds every line to keep.
                        UBTFileUtil.writeToFile(sb.toString(), getGPSSaveFilePath(), false);
                    }

                    // This updates only the static field; each task uses the later of it and the
                    // value in settings.
                    lastTs = now;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }
}
