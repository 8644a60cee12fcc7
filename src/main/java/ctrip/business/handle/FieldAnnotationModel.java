/*
 * Copies a SerializeField's five values into mutable fields, so other code reads plain fields
 * instead of calling the annotation's methods.
 */
package ctrip.business.handle;

import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/** The values of a field's SerializeField annotation. */
public class FieldAnnotationModel {
    public int index;
    public int length;
    public SerializeType type = SerializeType.Default;
    public String serverType = "";
    public String metadata = "";

    /**
     * Model for a field without an annotation: index and length 0, type Default, empty serverType
     * and metadata; FieldModel uses it when modelling a whole class.
     */
    public FieldAnnotationModel() {
    }

    public FieldAnnotationModel(SerializeField field) {
        this.index = field.index();
        this.length = field.length();
        this.type = field.type();
        this.serverType = field.serverType();
        this.metadata = field.metadata();
    }
}
