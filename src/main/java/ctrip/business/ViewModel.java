/*
 * A Serializable base class that also allows cloning, so subclasses inherit a working clone.
 */
package ctrip.business;

import java.io.Serializable;

/** Base of the view models that lists clone item by item. */
public class ViewModel implements Serializable, Cloneable {
    @Override
    public ViewModel clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so mutable objects are shared with the copy
        // unless a subclass overrides this. Cloneable is implemented, so the declared exception is
        // not thrown here.
        return (ViewModel) super.clone();
    }
}
