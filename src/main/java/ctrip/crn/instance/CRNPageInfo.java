/*
 * Holds only the page's id, in a public field that starts as null.
 */
package ctrip.crn.instance;

/**
 * The CRN page an instance shows.
 */
public class CRNPageInfo {
    public String crnPageID;
}
