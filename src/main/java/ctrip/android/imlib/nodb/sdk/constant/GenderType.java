/*
 * Maps gender to the integer codes 0 and 1, and maps a code back to its constant.
 */
package ctrip.android.imlib.nodb.sdk.constant;

/**
 * 性别
 */
public enum GenderType {
    /*
     * 男 0
     */
    MALE(0),
    /*
     * 女 1
     */
    FEMALE(1);

    private int _type;

    GenderType(int type){
        _type = type;
    }

    /**
     * 性别数值type
     * @param type
     * @return
     */
    public static GenderType genderOfValue(int type){
        // Any code other than 1 yields MALE, so 0, -1 and 2 all give MALE; case 0 and the default
        // return the same constant.
        switch (type) {
            case 1:
                return FEMALE;
            case 0:
                return MALE;
            default:
                return MALE;
        }
    }

    public int getValue() {
        return _type;
    }

}
