package ctrip.android.basebusiness.pagedata;

import java.io.Serializable;

/**
 * Base of the page data objects that screens hand each other (CtripPageExchangeModel keeps them by
 * their class name).
 */
public class CacheBean implements Serializable {
}
