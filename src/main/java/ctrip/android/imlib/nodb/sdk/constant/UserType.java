/*
 * User categories coded 0 to 2; typeOfValue maps a code to its constant.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 用户类型
 */
public enum UserType {

    /**
     * 普通用户 0
     */
    NORMAL(0),
    /**
     * 认证用户 1
     */
    AUTH(1),
    /**
     * 系统用户 2
     */
    SYSTEM(2);

    int _type;

    UserType(int type) {
        _type = type;
    }

    /**
     * Unknown codes such as 3 or -1 default to NORMAL, the same result as 0.
     */
    public static UserType typeOfValue(int type) {
        switch (type) {
            case 0:
                return NORMAL;
            case 1:
                return AUTH;
            case 2:
                return SYSTEM;
            default:
                return NORMAL;
        }
    }
}
