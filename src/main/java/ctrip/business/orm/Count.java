/*
 * The target bean for count queries: its single int field becomes a column named count.
 */
package ctrip.business.orm;

/** One row of a "select count(*) as count ..." statement. */
public class Count {
    public int count;
}
