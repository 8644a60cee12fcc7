/*
 * Reports one finished compile with its result code and its time in milliseconds.
 */
package ctrip.android.hermes;

/**
 * 编译进程完成一个任务后回调
 */
public interface OnHermesCompileDoneCallback {
	void onHermesCompileDone(String workspace, String relativePathOfJSFile, int result, long compileTimeMS, boolean enableIncrementCompile);
}
