/*
 * Wraps a price as a whole number of hundredths; toString prints that raw number, so 12.34 shows
 * as 1234.
 */
package ctrip.business.handle;

import java.io.Serializable;

/** A price in hundredths (12.34 is 1234). */
public class PriceType implements Serializable, Cloneable {
    public long priceValue;

    public PriceType() {
    }

    public PriceType(long priceValue) {
        this.priceValue = priceValue;
    }

    @Override
    public String toString() {
        return String.valueOf(priceValue);
    }
}
