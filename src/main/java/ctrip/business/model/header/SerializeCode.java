/*
 * Gives each body encoding a fixed int from 0 to 10. fromInt scans values() one by one and returns
 * null for any other number, so callers must handle null.
 */
package ctrip.business.model.header;

import ctrip.business.enumclass.IEnum;

/** The body encoding named in a version 6 SOTP head; values are CommEncodingType's wire codes. */
public enum SerializeCode implements IEnum {
    Normal(0),
    UTF8(1),
    PB(2),
    Json(3),
    PBJson(4),
    JsonPB(5),
    SotpJson(6),
    SotpPB(7),
    PBSotp(8),
    JsonSotp(9),
    GraphQL(10);

    private int value;

    SerializeCode(int value) {
        this.value = value;
    }

    /** The code with this value, or null when there is none. */
    public static SerializeCode fromInt(int value) {
        for (SerializeCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so a new value set here is seen by every user of
     * the constant and changes what fromInt matches.
     */
    @Override
    public void setValue(int value) {
        this.value = value;
    }
}
