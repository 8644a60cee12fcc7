/*
 * Declares the contract for an indoor positioning helper and the types it reports with. The caller
 * runs a readiness check, which can report failing preconditions to a listener and returns the
 * combined result. It then starts locating, with results or failures delivered through the same
 * listener type, and finally stops. Failure reasons are enum constants that each carry a lowercase
 * message string, and successful fixes arrive as IndoorLocationResult holders.
 */
package ctrip.business.location;

import ctrip.android.map.CtripMapLatLng;

public interface IIndoorLocationHelper {
    enum IndoorLocationFailedType {
        NOT_FOREGROUND("not_foreground"),
        NOT_LOGIN("not_login"),
        NO_PERMISSION("no_permission"),
        INDOOR_LOCATION_NOT_SUPPORTED("indoor_location_not_supported");

        /**
         * Set once per constant from its constructor argument and returned unchanged by getMsg.
         */
        private String msg;

        IndoorLocationFailedType(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    class IndoorLocationResult {

        CtripMapLatLng coordinate;
        String buildingID;
        String buildingName;
        String floor;

        /**
         * The constructor and fields are package-private and not final, so only code in
         * ctrip.business.location can build a result or change its fields.
         */
        IndoorLocationResult(CtripMapLatLng coordinate,
                             String buildingID,
                             String buildingName,
                             String floor
        ) {
            this.coordinate = coordinate;
            this.buildingID = buildingID;
            this.buildingName = buildingName;
            this.floor = floor;
        }

        public String getBuildingID() {
            return buildingID;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public CtripMapLatLng getCoordinate() {
            return coordinate;
        }

        public String getFloor() {
            return floor;
        }

        @Override
        public String toString() {
            // Fields print in the order building ID, building name, floor, coordinate, with the
            // three strings in single quotes; a null field prints as null.
            return "IndoorLocationResult{" +
                    "buildingID='" + buildingID + '\'' +
                    ", buildingName='" + buildingName + '\'' +
                    ", floor='" + floor + '\'' +
                    ", coordinate=" + coordinate +
                    '}';
        }
    }

    /**
     * One listener receives both outcomes, so an implementation must handle failure and success
     * callbacks arriving on the same object.
     */
    interface IndoorLocationListener {
        /**
         * 室内定位失败 callback
         *
         * @param failedType 失败原因枚举
         */
        void onIndoorLocationFailed(IndoorLocationFailedType failedType);

        /**
         * 回调优化后的室内定位结果
         *
         * @param result
         */
        void onIndoorLocationReceived(IndoorLocationResult result);
    }

    /**
     * 检测当前环境是否满足开启室内定位的条件，不满足时调用相应的callback方法
     *
     * @param listener 增量回调
     * @return 最终结果
     */
    boolean isReadyToLaunch(IndoorLocationListener listener);

    /**
     * 开始定位流程
     *
     * @param listener 定位结果回调
     */
    void startLocate(IndoorLocationListener listener);

    /**
     * 结束定位流程
     */
    void stop();
}
