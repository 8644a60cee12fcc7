/*
 * Serializable pair of public fields with no accessors; both stay 0 until assigned.
 */
package ctrip.business.pic.edit.imagesedit.model;

import java.io.Serializable;

/** When a picture was made and last changed, in milliseconds. */
public class CTImageMetadata implements Serializable {
    public long creationDate;
    public long modificationDate;
}
