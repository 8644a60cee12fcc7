/*
 * A plain serializable pair of doubles, filled field by field by ImageEditPicExifUtil.
 */
package ctrip.business.pic.edit.imagesedit.model;

import java.io.Serializable;

/** Where a picture was taken, read from its EXIF. */
public class Coordinate implements Serializable {
    public double latitude;
    public double longitude;
}
