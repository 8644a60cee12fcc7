/*
 * Collects a short series of samples after start-up and reports them as the
 * sdk_app_worm_detect_sensorstatus metric with a derived isWorm flag. startCheck waits three
 * seconds, then init reads the configured check time and, if it is positive, either registers a
 * gyroscope listener or starts a Timer that adds an all-zero sample with the foreground flag every
 * two seconds. Both paths append to saveAngleList and, once their stop condition holds, call
 * unRegister, which runs logCheckData before stopping the source. logCheckData combines the
 * samples, click data from setClickActionTs, GPSCheck, a per-day boot count and a rolling result
 * string kept in settings.
 */
package com.ctrip.ubt.mobile.metric.worm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ctrip.ubt.mobile.UBTBusinessManager;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.AppStatus;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SensorCheck {
    private static final String tag = "UBTMobileAgent-SensorCheck";
    /**
     * 启动统计相关的key
     */
    private static final String UBTBOOTTS_KEY = "boot_ts"; //SDK上次启动的时间戳
    private static final String UBTBOOTCOUNTINDAY_KEY = "boot_count_day"; //SDK当天被启动的次数
    private static final long oneDay = 24 * 3600 * 1000;

    /**
     * The stored value is a string of '0' and '1' characters, one per logged check, capped at 20
     * characters by getCheckIsWormCount.
     */
    private static final String UBTCHECKISWORM_KEY = "worm_status"; //最近一段时间内的worm判断状况
    private static final int CheckIsWormCountLimited = 20;
    //检测时长上限(ms)，超过后结束检测
    private int configCheckTimes = 0;
    /**
     * 陀螺仪传感器相关信息定义
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Converts SensorEvent nanosecond timestamps to seconds; a difference of 2,000,000,000 ns
     * becomes 2.0 s.
     */
    private final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Event time of the last kept gyroscope sample; 0 means no event has been seen yet.
     */
    private float timestamp;

    /**
     * Filled by either the Timer thread or the sensor callback and read by every statistic in
     * logCheckData; nothing in this class clears it.
     */
    private List<SensorDataModel> saveAngleList = new ArrayList<SensorDataModel>();

    //记录一次start启动时的时间戳
    private long startTs = 0;
    //记录点击事件触发时的时间戳
    private long clickActionTs = 0;
    //点击事件次数
    private int clickCount = 0;

    /**
     * 允许出现的坐标误差范围
     */
    private static final double xTolerance = 0.04;
    /**
     * Two samples count as the same when each axis differs by at most its tolerance, 0.04 on x and
     * 0.05 on y and z, as isSame checks.
     */
    private static final double yTolerance = 0.05;
    private static final double zTolerance = 0.05;

    /**
     * Used when the gyroscope listener is not registered; unRegister cancels it when called with
     * false.
     */
    private Timer appStatusTimer;

    private static class SensorCheckHolder {
        private static SensorCheck INSTANCE = new SensorCheck();
    }

    /**
     * The constructor is public, so instances other than the getInstance singleton can exist, each
     * with its own samples and counters.
     */
    public SensorCheck() {

    }

    /**
     * 不使用陀螺仪传感器时，定时记录前台状态，进行worm的常规监控
     */
    //启动的定时器
    private TimerTask scheduleTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Timer samples are always (0,0,0), so in this mode isSameAngleList is true and the
            // maximum tolerances are 0; only the foreground flag varies.
            saveAngleList.add(new SensorDataModel(0,0,0, AppStatus.getInstance().isAppOnForeground()?1:0));
            long nowTs = System.currentTimeMillis();
            //累计超过10次或超过检测时长，就进行check操作进行worm检测
            if (saveAngleList.size() > 10 || (nowTs - startTs) > configCheckTimes) {
                Map<String, String> configMap = new HashMap<String, String>();
                configMap.put("startTs", String.valueOf(startTs));
                configMap.put("clickActionTs", String.valueOf(clickActionTs));
                configMap.put("configCheckTimes", String.valueOf(configCheckTimes));
                configMap.put("ts", String.valueOf(nowTs));
                // false selects the timer path, so unRegister cancels appStatusTimer and the
                // metric reports gyroscope as 0.
                unRegister(configMap, false);
            }
        }
    };

    public static SensorCheck getInstance() {
        return SensorCheckHolder.INSTANCE;
    }

    private void init(Context context) {
        if(context == null){
            return;
        }
        try {
            // The configured value is in seconds; 30 becomes 30,000 ms. A value of 0 or less
            // starts nothing, and only the log line below runs.
            configCheckTimes = DispatcherContext.getInstance().getSensorCheckTime() * 1000;
            if(configCheckTimes > 0) {
                // mSensorManager must be set before hasGYROSCOPESensor runs, because that method
                // returns false while it is null.
                mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                //在支持陀螺仪传感器，且系统时间小于一定的值时，才进行陀螺仪传感器的注册
                if(hasGYROSCOPESensor() && System.currentTimeMillis() < 100) {
                    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    startTs = System.currentTimeMillis();
                    mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    //不使用陀螺仪传感器的情况下，就用定时器的方式进行时长检测
                    startTs = System.currentTimeMillis();
                    // startTs is set just before sampling starts, and both stop conditions measure
                    // elapsed time from it.
                    appStatusTimer = new Timer();
                    // First run after 300 ms, then every 2000 ms at a fixed rate on the Timer's
                    // own thread.
                    appStatusTimer.scheduleAtFixedRate(scheduleTimerTask, 300, 2000);
                }
            }
            LogCatUtil.d(tag, "SensorCheck config checkTime is:" + configCheckTimes);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Scans the full sensor list for any sensor of gyroscope type, skipping null entries.
     */
    private boolean hasGYROSCOPESensor(){
        boolean hasSensor = false;
        final SensorManager mSensorManager = this.mSensorManager;
        if(mSensorManager != null){
            List<Sensor> allSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : allSensors) {
                if(sensor == null){
                    continue;
                }
                switch (sensor.getType()) {
                    case Sensor.TYPE_GYROSCOPE:
                        hasSensor = true;
                        break;
                }
            }
        }

        LogCatUtil.d(tag, "SensorCheck hasGYROSCOPESensor:"+hasSensor);
        return hasSensor;
    }

    public void startCheck(final Context context) {
        // init runs on UBTThreadPool 3000 ms after this call, so the check time is read from
        // DispatcherContext at that later point.
        UBTThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        }, 3000);
    }

    /**
     * 取消感应器注册
     */
    public void unRegister(Map<String, String> configMap, final boolean hasGyroscope) {
        // Logging runs first, while saveAngleList still holds every sample; hasGyroscope then
        // decides which source is stopped, the listener or the timer.
        logCheckData(configMap, hasGyroscope);
        if(hasGyroscope) {
            final SensorManager mSensorManager = this.mSensorManager;
            if(mSensorManager != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        } else {
            if(appStatusTimer != null) {
                appStatusTimer.cancel();
            }
        }

        LogCatUtil.d(tag, "SensorCheck terminal. start ts:" + startTs + ";clickActionTs:" + clickActionTs + ";hasGyroscope:" + hasGyroscope);
    }

    //当天启动次数
    private String getBootCountInDay() {
        // Reads, as a string, the count written by saveBootCountInSameDay, defaulting to "1" when
        // nothing is stored.
        return ConfigService.getSettings(DispatcherContext.getInstance().getContext(), UBTBOOTCOUNTINDAY_KEY, "1");
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Only gyroscope events are handled, and the very first one only sets timestamp.
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    //存储初始化时间，第一次进行时不计算
                    if (timestamp != 0) {
                        //event.values分别表示绕x,y,z轴的角速度
                        float dT = (event.timestamp - timestamp) * NS2S;
                        //间隔至少2秒才记录一次
                        if (dT >= 2) {
                            // A sample is kept only when at least 2 s of event time have passed
                            // since the last kept one; timestamp moves only then, so faster events
                            // are dropped rather than averaged.
                            saveAngleList.add(new SensorDataModel(event.values[0], event.values[1], event.values[2], AppStatus.getInstance().isAppOnForeground()?1:0));
                            timestamp = event.timestamp;

                            long nowTs = System.currentTimeMillis();
                            //如果用户点击事件有触发，可以在点击事件之后再进行处理；否则认为不需要check判断
                            //累计满10次，且陀螺仪传感器数据有变化，可以直接进行check判断
                            //超过检测时长，也可以直接进行check判断。
                            if ((clickActionTs > startTs && saveAngleList.size() >= 10 && !isSameAngleList())
                                    || (nowTs - startTs) > configCheckTimes) {
                                // Example: with configCheckTimes 30,000 ms and no click after
                                // startTs, the first kept sample more than 30 s after startTs
                                // triggers the stop, and true selects the listener to unregister.
                                Map<String, String> configMap = new HashMap<String, String>();
                                configMap.put("startTs", String.valueOf(startTs));
                                configMap.put("clickActionTs", String.valueOf(clickActionTs));
                                configMap.put("configCheckTimes", String.valueOf(configCheckTimes));
                                configMap.put("ts", String.valueOf(nowTs));
                                unRegister(configMap, true);
                            }
                        }
                    } else {
                        timestamp = event.timestamp;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 坐标PojO
     */
    public static class SensorDataModel {
        public double x;
        public double y;
        public double z;
        public int onForeground = 0;
        public double xMaxTolerance = 0;
        public double yMaxTolerance = 0;
        public double zMaxTolerance = 0;

        public SensorDataModel(double x, double y, double z, int onForeground) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.onForeground = onForeground;
        }

        /**
         * Compares each axis against the absolute value of its tolerance, so a negative tolerance
         * acts like a positive one; null never matches.
         */
        public boolean isSame(SensorDataModel obj, double xT, double yT, double zT) {
            if (obj == null) {
                return false;
            }
            return Math.abs(x - obj.x) <= Math.abs(xT) && Math.abs(y - obj.y) <= Math.abs(yT) && Math.abs(z - obj.z) <= Math.abs(zT);
        }

        //计算所有相邻坐标的距离，记录最大距离
        public void maxTolerance(SensorDataModel obj) {
            // Writes into obj, not this: obj's maxima become the larger of this pair's difference
            // and this model's own maxima, so calling it along the list carries the maximum
            // forward; x differences of 0.1 then 0.03 give the second and third elements 0.1.
            if (obj == null) {
                return;
            }
            double xTemp = Math.abs(x - obj.x);
            double yTemp = Math.abs(y - obj.y);
            double zTemp = Math.abs(z - obj.z);

            //存放最大值
            obj.xMaxTolerance = xTemp > xMaxTolerance ? xTemp : xMaxTolerance;
            obj.yMaxTolerance = yTemp > yMaxTolerance ? yTemp : yMaxTolerance;
            obj.zMaxTolerance = zTemp > zMaxTolerance ? zTemp : zMaxTolerance;
        }

        public String getMaxToleranceString() {
            // Five decimals per axis joined by commas, e.g. "0.10000,0.00000,0.00000".
            return StringUtil.formatToUSString("%.5f,%.5f,%.5f", xMaxTolerance , yMaxTolerance , zMaxTolerance);
        }
        public List<Double> getMaxToleranceArray() {
            List<Double> results = new ArrayList<Double>();
            results.add(xMaxTolerance);
            results.add(yMaxTolerance);
            results.add(zMaxTolerance);
            return results;
        }


        @Override
        public String toString() {
            // Each sample ends with '$', so logList's concatenation separates records by that
            // character, e.g. "0.00000,0.00000,0.00000,1$".
            return StringUtil.formatToUSString("%.5f,%.5f,%.5f,%d$", x, y, z, onForeground);
        }

    }

    public void saveBootCountInSameDay(long nowTs){
        // Both stored values are read before the new ones are written, so the count grows from the
        // value saved at the previous boot.
        long todayCounts = ConfigService.getSettingsLongValue(DispatcherContext.getInstance().getContext(), UBTBOOTCOUNTINDAY_KEY, 1);
        long bootTimeStamp = ConfigService.getSettingsLongValue(DispatcherContext.getInstance().getContext(), UBTBOOTTS_KEY, 0);
        Date lastBootDate = new Date(bootTimeStamp), nowBootDate = new Date(nowTs);
        long newValue = 1;
        //同一天内的数据进行累加
        if(nowBootDate.getYear() == lastBootDate.getYear() && nowBootDate.getMonth() == lastBootDate.getMonth() && nowBootDate.getDate() == lastBootDate.getDate()) {
            // The Date getters compare year, month and day in the default time zone; a previous
            // boot earlier today with count 3 gives 4, while one yesterday, or the default
            // timestamp 0, resets the count to 1.
            newValue = todayCounts + 1;
        }

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put(UBTBOOTTS_KEY, String.valueOf(nowTs));
        infoMap.put(UBTBOOTCOUNTINDAY_KEY, String.valueOf(newValue));
        ConfigService.addInfoToSettings(DispatcherContext.getInstance().getContext(), infoMap);
    }

    /**
     * 外界调用本函数执行点击动作，并记录执行点击时的时间戳
     *
     * @param clickTs 点击的时间戳
     */
    public void setClickActionTs(long clickTs) {
        // Each call counts as one click and overwrites the time, so only the latest click is
        // compared with startTs.
        clickActionTs = clickTs;
        clickCount++;
    }

    /**
     * 判断采集到的点，是否整个序列内的点都是一个坐标的
     *
     * @return true 代表整个过程中所有点的坐标都是相同的
     */
    private boolean isSameAngleList() {
        //遍历所有存储的点，看下是否有一个不一致的，只要有一个不一致，就不是同一个点的序列
        if (saveAngleList.size() > 0) {
            // Only neighbouring samples are compared, so a drift of 0.03 per step on x passes even
            // when the first and last samples differ by much more; an empty or one-item list
            // counts as the same.
            for (int i = 1; i < saveAngleList.size(); ++i) {
                SensorDataModel currentModel = saveAngleList.get(i);
                SensorDataModel lastModel = saveAngleList.get(i - 1);
                if (!lastModel.isSame(currentModel, xTolerance, yTolerance, zTolerance)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 收集陀螺仪中在一段时间内的最大偏移
     */
    private String getMaxTolerances() {

        try {
            //逐对计算相邻点的最大偏差
            if (saveAngleList.size() > 0) {
                // After the pass the last element holds the overall maxima, which are formatted;
                // an empty list gives "".
                for (int i = 1; i < saveAngleList.size(); ++i) {
                    SensorDataModel currentModel = saveAngleList.get(i);
                    SensorDataModel lastModel = saveAngleList.get(i - 1);
                    lastModel.maxTolerance(currentModel);
                }
                SensorDataModel checkModel = saveAngleList.get(saveAngleList.size() - 1);
                return checkModel.getMaxToleranceString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private List<Double> getMaxTolerancesArray() {
        List<Double> results = new ArrayList<Double>();
        try {
            //逐对计算相邻点的最大偏差
            if (saveAngleList.size() > 0) {
                // Same pass as getMaxTolerances; running it again gives the same values because
                // each element's maxima depend only on its neighbour and the first element's stay
                // 0. An empty list yields an empty result, which logCheckData skips.
                for (int i = 1; i < saveAngleList.size(); ++i) {
                    SensorDataModel currentModel = saveAngleList.get(i);
                    SensorDataModel lastModel = saveAngleList.get(i - 1);
                    lastModel.maxTolerance(currentModel);
                }
                SensorDataModel checkModel = saveAngleList.get(saveAngleList.size() - 1);
                results = checkModel.getMaxToleranceArray();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * 统计采样期间界面处于前台的次数
     */
    private int getForegroundCount(){
        int foreGroundCount = 0;
        for(int i=0; i<saveAngleList.size(); ++i){
            // Both sampling paths set onForeground to 1 or 0, so the sum is the number of samples
            // taken while the app was in the foreground.
            foreGroundCount += saveAngleList.get(i).onForeground;
        }
        return foreGroundCount;
    }

    /**
     * 获得最近一段时间内的worm检测结果，additional表示本次检测结果（0表示本次非worm，1表示本次是worm）
     */
    private Map<String, String> getCheckIsWormCount(String additional) {
        Map<String, String> results = new HashMap<String, String>();

        String existCheckIsWormCount = ConfigService.getSettings(DispatcherContext.getInstance().getContext(), UBTCHECKISWORM_KEY, "");
        // Example: a stored string of 20 characters loses its first, oldest character and gains
        // the new result at the end, staying 20 long; the count is the number of '1' characters,
        // and the new string is saved before returning.
        String newCheckIsWormCount = existCheckIsWormCount;
        //最多记录20条判断结果
        if(existCheckIsWormCount.length() >= CheckIsWormCountLimited){
            newCheckIsWormCount = existCheckIsWormCount.substring(1);
        }
        newCheckIsWormCount += additional;
        int wormCount = 0;
        //取出所有的worm结果，统计是worm的次数
        char[] wormArray = newCheckIsWormCount.toCharArray();
        for(int i = 0; i < wormArray.length; i++){
            if('1' == wormArray[i]) {
                wormCount++;
            }
        }

        //更新最近的check result
        ConfigService.updateSettings(DispatcherContext.getInstance().getContext(), UBTCHECKISWORM_KEY, newCheckIsWormCount);
        //返回worm检测的次数，以及本次的worm检测结果
        results.put("recentIsWormCount", String.valueOf(wormCount));
        results.put("isWormStatus", newCheckIsWormCount);
        return results;
    }

    /**
     * GPSCheck.check is reached only when the three earlier conditions hold, because && stops at
     * the first false; when it runs it reads the GPS file and may raise GPSCheck's stored maximum
     * distance.
     */
    private boolean isWorm(boolean isSame, int size) {
        //除了所有点一致，还需要有点击事件、至少一次在前台，且GPS检测通过
        return isSame && clickCount >= 1 && getForegroundCount() >= 1 && GPSCheck.getInstance().check();
    }

    private String logList(List<SensorDataModel> list) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < list.size(); ++i) {
            sb.append(list.get(i) == null ? "" : list.get(i).toString());
        }

        return sb.toString();
    }

    /**
     * 通过打点的方式，记录worm的数据
     */
    @SuppressLint("LongLogTag")
    private void logCheckData(Map<String, String> configMap, final boolean hasGyroscope) {

        try {
            int foreGroundCount = getForegroundCount();
            //如果一直都处于后台，则本次的检测认为没有意义，直接丢弃
            if(foreGroundCount < 1){
                // Returning here also skips the boot count update, the stored result history and
                // both reports.
                LogCatUtil.w(tag, "getForegroundCount is:"+foreGroundCount+"; so break sensor check.");
                return;
            }
            //记录一天内boot的次数
            saveBootCountInSameDay(System.currentTimeMillis());

            Map<String, String> logMap = new HashMap<String, String>();
            // configMap goes in first, so the keys put afterwards replace any same-named entry
            // from it.
            logMap.putAll(configMap);
            int size = saveAngleList.size();
            boolean isSame = isSameAngleList();
            logMap.put("isStatic", isSame?"1":"0");
            logMap.put("size", String.valueOf(size));
            logMap.put("foregroundCount", String.valueOf(getForegroundCount()));
            logMap.put("clickCount", String.valueOf(clickCount));

            // isWorm runs before maxDistance is read below, so that value includes any check made
            // here; when check was not reached it holds what earlier calls left, or 0.
            String isWorm = isWorm(isSame, size)?"1":"0";
            logMap.put("isWorm", isWorm);
            logMap.put("allAngles", logList(this.saveAngleList));
            //当天的启动次数
            logMap.put("checkCountInDay", getBootCountInDay());
            //最大的位置偏移信息
            logMap.put("maxDistance", String.valueOf(GPSCheck.getInstance().getMaxDistance()));
            //记录采样期间内的最大坐标间的最大差值
            logMap.put("maxTolerance", getMaxTolerances());
            //分三个字段上报数据
            List<Double> toleranceArray = getMaxTolerancesArray();
            if(toleranceArray != null && toleranceArray.size() >= 3) {
            logMap.put("maxToleranceX", StringUtil.formatToUSString("%.5f",  toleranceArray.get(0)));
            logMap.put("maxToleranceY", StringUtil.formatToUSString("%.5f",  toleranceArray.get(1)));
            logMap.put("maxToleranceZ", StringUtil.formatToUSString("%.5f",  toleranceArray.get(2)));
            }
            // Adds recentIsWormCount and isWormStatus, and the call has already saved the updated
            // history to settings.
            logMap.putAll(getCheckIsWormCount(isWorm));
            //是否使用陀螺仪传感器
            logMap.put("gyroscope", hasGyroscope?"1":"0");

            logMap.put("usb", UBTMobileAgent.getInstance().getCurrentUSBStatus());
            // The same map is sent as a metric and then passed to
            // UBTBusinessManager.triggerSensorCheck.
            UBTMobileAgent.getInstance().sendMetric("sdk_app_worm_detect_sensorstatus", 1, logMap);
            UBTBusinessManager.getInstance().triggerSensorCheck(logMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
