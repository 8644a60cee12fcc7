/*
 * While running, uploads the driver's location for an order every ten seconds and keeps failed
 * uploads on disk for later retry. onStartCommand stores the order, driver and city from the
 * intent and starts a Timer. Each tick asks the location SDK for a fix, appends it to the order's
 * saved points, and posts the batch as JSON. HTTP callbacks post what-codes to recordHandler,
 * which saves failed batches, clears an order's saved batch on success, or, with no order set,
 * replays saved batches one at a time. localFailRecords mirrors the "driver_record" file, a JSON
 * object keyed by order id.
 */
package android.bookingcar.ctrip.driver.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bookingcar.ctrip.driver.base.Application;
import android.bookingcar.ctrip.driver.ohhttp.OkHttpUtils;
import android.bookingcar.ctrip.driver.ohhttp.callback.JsonCallBack;
import android.bookingcar.ctrip.driver.util.CarDriverConstant;
import android.bookingcar.ctrip.driver.util.ConfigUtil;
import android.bookingcar.ctrip.driver.util.DateUtil;
import android.bookingcar.ctrip.driver.util.LocateUtil;
import android.bookingcar.ctrip.driver.util.LogUtil;
import android.bookingcar.ctrip.driver.util.StorageUtil;
import android.bookingcar.ctrip.driver.util.StringUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverRecordService extends Service {

    /**
     * 0 means no active order; on a successful upload this decides between clearing this order's
     * backlog and replaying the whole backlog.
     */
    private long orderId = 0;
    private String cityName = "";
    private String driverId = "";

    private Timer timer = null;
    /**
     * In-memory copy of the "driver_record" file, keyed by order id string, each value holding
     * OrderID, CityName and DrivingRecords; handler branches write it back to disk as a whole.
     */
    private JSONObject localFailRecords = new JSONObject();

    /**
     * The batch from the most recent tick; saveFailedRecord stores this exact array when that
     * upload fails.
     */
    private JSONArray drivingRecords = new JSONArray();
    private double currentLongitude =0;
    private double currentLatitude=0;

    private String recordUrl="";
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service,
     * normally the main thread; every map and file update below runs there in arrival order.
     */
    private Handler recordHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            recordUrl=CarDriverConstant.BASE_URL+"/api/Location/DrivingRecord";
            switch (msg.what){
                case 0:
                    //上传失败，保存当前记录
                    LogUtil.info("wl handleMessage ===== 0");
                    saveFailedRecord();
                    break;
                case 1:
                    //上传成功
                    LogUtil.info("wl handleMessage ===== 1");
                    // With an order active, the batch just sent already included this order's
                    // saved history, so its saved entry is dropped and the file rewritten.
                    if(orderId!=0){
                        isMakingUp = false;
                        if(localFailRecords!=null&&!localFailRecords.isNull(orderId+"")){
                            localFailRecords.remove(orderId+"");
                            StorageUtil.getInstance().writeFile(Application.getBaseApplicationContext(), "driver_record",localFailRecords.toString(),Context.MODE_PRIVATE);
                        }
                    }else if(!isMakingUp){//开始补传
                        LogUtil.info("wlllx isMakeUp ===== false");
                        makeUpFailedRecords();
                    }else {
                        LogUtil.info("wlllx isMakeUp ===== true");
                    }
                    break;
                case 2:
                    //服务端返回失败，保存当前记录
                    LogUtil.info("wl handleMessage ===== 2");
                    saveFailedRecord();
                    break;
                case 4:
                    //重做单子 失败
                    LogUtil.info("wlllx handleMessage ===== 4");
                    // The replay chain stops here; the map is written back unchanged, so the
                    // failed entry stays for a later attempt.
                    isMakingUp = false;
                    LogUtil.info("wlllx localFailRecordList 444 ===== "+localFailRecords==null?localFailRecords.toString() : "null");
                    if(localFailRecords!=null){
                        StorageUtil.getInstance().writeFile(Application.getBaseApplicationContext(), "driver_record",localFailRecords.toString(),Context.MODE_PRIVATE);
                    }
                    break;
                case 5:
                    //重做单子 成功
                    LogUtil.info("wlllx handleMessage ===== 5");
                    // The key is taken from the sent record's own OrderID: a stored long 123 reads
                    // back through optString as "123", matching the key saveFailedRecord used.
                    // While entries remain, the next one is replayed and removals stay in memory
                    // until a later write. When none remain, the file is overwritten with an empty
                    // array's text.
                    if(makeUpRecord != null && localFailRecords!=null){
                        String id = makeUpRecord.optString("OrderID");
                        localFailRecords.remove(id);

                        if(localFailRecords!=null && localFailRecords.length()>0){
                            DriverRecordService.this.makeUpFailedRecords();
                        }else {
                            StorageUtil.getInstance().writeFile(Application.getBaseApplicationContext(), "driver_record", new JSONArray().toString(), Context.MODE_PRIVATE);
                        }
                    }
                    LogUtil.info("wlllx localFailRecordList 555 ===== "+localFailRecords==null?localFailRecords.toString() : "null");
                    break;
            }
            LogUtil.info("wl DriverRecordService ");

        }
    };

    /**
     * Returns this order's saved point list with the new fix appended, or only the new fix when no
     * order is set or nothing is saved; for example, 2 saved points give a 3-point array. The
     * saved list is the same object held inside localFailRecords, so appending also grows that
     * in-memory entry.
     */
    private JSONArray buildDrivingRecords(){
        JSONObject localRecord = new JSONObject();
        if(orderId!=0) {
             localRecord = readLocalRecord();
        }
        JSONArray records = new JSONArray();
        // 添加子节点
        JSONObject childObj = new JSONObject();
        try {
            if (localRecord != null) {
                JSONArray histories = localRecord.optJSONArray("DrivingRecords");
                if(histories==null){
                    JSONArray jsonArray =new JSONArray();
                    records = jsonArray;
                }else {
                    records = histories;
                }

            }
            childObj.put("CurrentLongitude", currentLongitude);
            childObj.put("CurrentLatitude", currentLatitude);
            String celTime = DateUtil.formatTime(DateUtil.getCurrentTime(),2);
            LogUtil.info("wl celTime ===== "+celTime);
            childObj.put("CelTime", celTime);
            records.put(childObj);

        }catch (Exception e){
            // Any JSON error drops the history and the new fix, so that tick sends an empty point
            // list.
            JSONArray jsonArray =new JSONArray();
            records =jsonArray;
        }
      return records;
    }

    private JSONObject makeUpRecord =null;
    private boolean isMakingUp =false;
    /**
     * Replaces localFailRecords with the parsed file, then returns the entry for the current
     * order. Returns null when the file is empty, cannot be parsed, or has no key for that order.
     * A parse failure throws before the assignment, so the old map is kept.
     */
    private JSONObject readLocalRecord(){
        String localRecord = StorageUtil.getInstance().readFile(Application.getBaseApplicationContext(), "driver_record");
        LogUtil.info("wl localRecord ===== "+localRecord);
        //判断空
        boolean e = StringUtil.isEmpty(localRecord);
        if(e==false) {
            try {
                localFailRecords = new JSONObject(localRecord);//从磁盘中读取出来的记录对象
                JSONObject orderIdJson = null;//与 OrderID 对应的记录
                if (localFailRecords != null) {
                    //遍历key，得到OrderID相同的记录内容
                    Iterator<String> iterator = localFailRecords.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        // Keys are order ids written as decimal strings, so order 123 matches only
                        // the key "123".
                        if (key.equals(orderId+"")) {
                            orderIdJson = localFailRecords.optJSONObject(key);
                        }
                    }
                }
                return orderIdJson;
            }catch (Exception e1){
                return null;

            }
        }
        return null;
    }

    /**
     * Checks only the process whose name equals the package name. Returns true just for
     * IMPORTANCE_BACKGROUND; any other importance, or no matching process, gives false.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    LogUtil.info("wl === 后台 " + processInfo.processName);
                    return true;
                } else {
                    LogUtil.info("wl === 前台 " + processInfo.processName);
                    return false;
                }
            }
        }
        return false;
    }

    private void startRecordTimer() {
        // At most one timer per service instance, so repeated start commands update the order
        // fields without adding a second schedule. The first tick runs immediately, then one every
        // 10000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RecordTimerTask(), 0, 10000);
        }
    }

    class RecordTimerTask extends TimerTask {
        public void run() {
            //开始定位
            LocateUtil.getInstance().startLocation(Application.getBaseApplicationContext(),new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    currentLatitude = bdLocation.getLatitude();
                    currentLongitude = bdLocation.getLongitude();
                    // A latitude or longitude of exactly 0 counts as a failed fix, and nothing is
                    // sent or saved for this tick.
                    if(currentLatitude == 0||currentLongitude == 0){
                            LogUtil.info("wl location fail ===== ");

                    }else {
                        //从磁盘中读取历史数据找到DrivingRecords
                        drivingRecords = buildDrivingRecords();
                        LogUtil.info("wl driverRecord ===== " + drivingRecords.toString());
                        JSONObject requestParams = new JSONObject();
                        try {
                            requestParams.put("OrderID", orderId);
                            requestParams.put("DriverID", driverId);
                            requestParams.put("CityName", cityName);
                            requestParams.put("DrivingRecords", drivingRecords);
                        } catch (Exception e) {
                        }
                        //开始通知服务器，接口回调
                        LogUtil.info("wl requestParams ===== " + requestParams.toString());
                        LogUtil.info("wl isTest ===== " + (ConfigUtil.getInstance().isTest() ? "true" : "false"));
                        OkHttpUtils
                                .postString()
                                .url(recordUrl)
                                .content(requestParams.toString())
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .execute(new JsonCallBack() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Message msg = new Message();
                                        msg.what = 0;
                                        recordHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onResponse(JSONObject response, int id) {
                                        Message msg = new Message();
                                        if (response != null) {
                                            // The live upload reads lower-case keys. A missing
                                            // status reads as 0 and counts as success, and a null
                                            // response posts no message at all.
                                            int status = response.optInt("status");
                                            String message = response.optString("message");
                                            int orderState = response.optInt("orderState");
                                            if (status == 0) {
                                                msg.what = 1;
                                                msg.arg1 =orderState;
                                                recordHandler.sendMessage(msg);
                                            } else {
                                                msg.what = 2;
                                                recordHandler.sendMessage(msg);
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Replays one saved batch per call; the handler's success branch calls it again until the map
     * is empty or an upload fails. It reloads from disk first when the in-memory map is empty. The
     * record chosen is the last non-null object value in key iteration order.
     */
    private void makeUpFailedRecords(){
        isMakingUp = true;
        makeUpRecord =null;
        if(localFailRecords==null||localFailRecords.length()<1){
            LogUtil.info("localFailRecordList1 null");
            readLocalRecord();
        }
        if(localFailRecords!=null&&localFailRecords.length()>0){
            //取出最后一条非空记录用于补传
            Iterator<String> iterator  =  localFailRecords.keys();
            while(iterator.hasNext()) {
                String key = iterator.next().toString();
                JSONObject itemRecord = localFailRecords.optJSONObject(key);
                if (itemRecord!= null) {
                    makeUpRecord = itemRecord;
                }
            }

        }
        LogUtil.info("wlllx localFailRecordList2 ===== "+localFailRecords==null&&localFailRecords.length()<1?"data:"+localFailRecords.toString() : "null");
        if(makeUpRecord!=null){
            LogUtil.info("wlllx makeUpDBRecordJson ===== "+makeUpRecord.toString());
             // The stored record itself is the request body, so its OrderID, CityName and
             // DrivingRecords fields form the payload.
             OkHttpUtils
                    .postString()
                    .url(CarDriverConstant.BASE_URL+"/api/Location/DrivingRecord")
                    .content(makeUpRecord.toString())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new JsonCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Message msg = new Message();
                            msg.what = 4;
                            recordHandler.sendMessage(msg);
                        }
                        @Override
                        public void onResponse(JSONObject response, int id) {
                            Message msg = new Message();
                            if(response!=null){
                                // Replay responses are read with capitalised keys, unlike the live
                                // upload; a missing Status is 0 and counts as success.
                                int status = response.optInt("Status");
                                String message = response.optString("Message");
                                int orderState = response.optInt("OrderState");
                                if(status==0){
                                    msg.what = 5;
                                    recordHandler.sendMessage(msg);
                                }else {
                                    msg.what = 4;
                                    recordHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
        }else {
            LogUtil.info("wlllx makeUpDBRecordJson ===== null");
            // Nothing to replay, so the flag is cleared and a later successful upload may try
            // again.
            isMakingUp = false;
        }
    }

    /**
     * Acts only when an order is active. Stores the last batch under the order id, replacing any
     * older entry, then rewrites the whole file. The batch already held the saved points plus the
     * new one, so each failed tick grows the entry by one point: 2 saved points become 3.
     */
    private void saveFailedRecord(){

        if(orderId!=0) {

            JSONObject currentRecord = new JSONObject();
            try {
                currentRecord.put("OrderID", orderId);
                currentRecord.put("CityName", cityName);
                currentRecord.put("DrivingRecords", drivingRecords);
                //用orderID 作为key 区分记录，有则替换，无则添加
                if(localFailRecords==null){
                    localFailRecords = new JSONObject();
                }
                localFailRecords.put(orderId+"",currentRecord);
            } catch (Exception e) {
                // On a JSON error the whole map is reset, and the empty object written below drops
                // every saved order.
                localFailRecords = new JSONObject();
            }
            //转为字符串 直接写进去
            StorageUtil.getInstance().writeFile(Application.getBaseApplicationContext(), "driver_record",localFailRecords.toString(),Context.MODE_PRIVATE);
        }
  }

    @Override
    public void onDestroy() {
        if(timer!=null){
            // Cancelling stops future ticks, but an upload already in flight can still post its
            // result to the handler.
            timer.cancel();
        }
        LogUtil.info("wl onDestroy ======= ");
        super.onDestroy();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info("wl onStartCommand");
         if(intent!=null) {
             // Missing extras leave orderId at 0, meaning no order, and a null city, which the
             // next line replaces with a fixed default city name.
             orderId = intent.getLongExtra("orderId", 0);
             cityName = intent.getStringExtra("cityName");
             driverId = intent.getStringExtra("driverId");
             cityName = StringUtil.isEmpty(cityName)?"芜湖":cityName;
        }
        recordUrl=CarDriverConstant.BASE_URL+"/api/Location/DrivingRecord";

        startRecordTimer();
          return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding always returns null.
        return null;
    }
}
