/*
 * Package-private static helpers for the logger: comparing character sequences, looking up a stack
 * frame by depth, turning an exception into text, and reading the current thread's identity.
 * LogSimple uses the stack frame and the thread id to prefix each message.
 */
package android.common.lib.logcat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class Helper {

	/**
	 * Two nulls or the same object are equal, and a single null is not. Strings use String.equals;
	 * other sequence types of equal length are compared char by char.
	 */
	static boolean equals(CharSequence a, CharSequence b) {
		if (a == b)
			return true;
		int length;
		if (a != null && b != null && (length = a.length()) == b.length()) {
			if (a instanceof String && b instanceof String) {
				return a.equals(b);
			} else {
				for (int i = 0; i < length; i++) {
					if (a.charAt(i) != b.charAt(i))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取堆栈信息
	 * 
	 * @param desiredDepth
	 *            传1获取当前方法的堆栈信息
	 * @return 返回相应的堆栈信息
	 */
	public static StackTraceElement getStackTraceElement(int desiredDepth) {
		// A depth beyond the last frame, or a null frame, returns null instead of throwing.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null || sts.length - 1 < desiredDepth
				|| sts[desiredDepth] == null) {
			return null;
		}
		return sts[desiredDepth];
	}

	// No-op.
	private static void printLog(int type, String tag, String info) {
	}

	/**
	 * 返回异常堆栈信息
	 * 
	 * @param tr
	 *            异常信息
	 * @return 返回字符串
	 */
	static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		// An UnknownHostException anywhere in the cause chain yields an empty string.
		Throwable t = tr;
		// Walks the whole cause chain, so an UnknownHostException wrapped several levels deep
		// still suppresses the text.
		while (t != null) {
			if (t instanceof UnknownHostException) {
				return "";
			}
			t = t.getCause();
		}

		// Prints the full trace of the original throwable, causes included, into an in-memory
		// writer. The flush makes sure all text has reached the StringWriter before it is read.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static long getThreadId() {
		return Thread.currentThread().getId();
	}


	public static String getThreadName() {
		return Thread.currentThread().getName();
	}


	private Helper() {
	}
}
