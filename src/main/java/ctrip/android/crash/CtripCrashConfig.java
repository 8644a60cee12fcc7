package ctrip.android.crash;

public class CtripCrashConfig {
    public int pageMaxSize = 20; //崩溃前缓存页面个数
    public boolean enableAutoPageCollector = false; //是否默认打开页面记录功能
    /**
     * 60 * 1000 * 5 ms is 300000 ms, five minutes.
     */
    public long uploadTimePeriod = 60 * 1000 * 5; //上传缓存间隔
    public long checkAndUploadDelay = 1000; //启动崩溃机制后延时再检查，单位ms，默认为1秒
    public boolean needNativeCrash = false; //是否需要native崩溃捕获
    public int maxUploadTimesOnce = 4; //单次最大上传次数

    /**
     * The default instance keeps every field initializer; only getDefault reaches this constructor
     * from outside.
     */
    private CtripCrashConfig() {
    }

    public static CtripCrashConfig getDefault() {
        return new CtripCrashConfig();
    }

    /**
     * 自动页面记录功能
     *
     * @param enableAutoPageCollector 是否打开页面记录
     */
    public void setEnableAutoPageCollector(boolean enableAutoPageCollector) {
        this.enableAutoPageCollector = enableAutoPageCollector;
    }

    /**
     * @param pageMaxSize          缓存页面个数 默认20
     * @param uploadTimePeriod     上传缓存时间间隔 默认5分钟
     * @param needNativeCrash      是否监听native 崩溃 默认false
     * @param maxUploadTimesOnce   单次最大上传次数
     * @param checkAndUploadDelay: 启动崩溃机制后延时再检查，单位ms，默认为1秒
     */
    public CtripCrashConfig(int pageMaxSize, long uploadTimePeriod, boolean needNativeCrash, int maxUploadTimesOnce
            , long checkAndUploadDelay) {
        // This constructor leaves enableAutoPageCollector at false; set it afterwards with
        // setEnableAutoPageCollector.
        this.pageMaxSize = pageMaxSize;
        this.needNativeCrash = needNativeCrash;
        this.maxUploadTimesOnce = maxUploadTimesOnce;
        this.uploadTimePeriod = uploadTimePeriod;
        this.checkAndUploadDelay = checkAndUploadDelay;
    }
}
