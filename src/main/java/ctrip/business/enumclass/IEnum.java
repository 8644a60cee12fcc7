/*
 * Implementers expose a numeric value, and EnumAdapter uses that value as the key when it looks a
 * constant up from the wire.
 */
package ctrip.business.enumclass;

/** An enum with a numeric wire value. */
public interface IEnum {
    int getValue();

    void setValue(int value);
}
