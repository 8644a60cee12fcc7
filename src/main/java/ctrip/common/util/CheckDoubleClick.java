/*
 * Detects rapid repeat clicks with one static timestamp shared by every caller, treating a click
 * within 500 ms of the last accepted one as a duplicate.
 */
package ctrip.common.util;

public class CheckDoubleClick {
	 private static long lastClickTime;

	    public static boolean isFastDoubleClick() {
	        long time = System.currentTimeMillis();
	        long timeD = time - lastClickTime;
	        // A rejected click leaves the timestamp alone, so the window keeps counting from the
	        // last accepted click. A zero or negative gap counts as a new click.
	        if ( 0 < timeD && timeD < 500) {   
	            return true;   
	        }   
	        lastClickTime = time;   
	        return false;   
	    }  
}
