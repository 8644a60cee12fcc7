/*
 * Appends plain-text log lines to one file per tag per day under PushConfig.getPushFolder() +
 * "/logs/". Lines are written only while logging is enabled in PushConfig and external storage is
 * mounted. d and e share one path: each checks the flag, then logToFile checks it again, builds
 * the line and passes it to append2File. append2File reopens the file in append mode for every
 * line. Write failures are printed and never thrown to the caller.
 */
package ctrip.android.pushsdk;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushLog
{
	public static final String TAG_ALARM = "Alarm";
	public static final String TAG_CONNECTION = "connection";
	public static final String TAG_DAEMON = "Daemon";
	public static final String TAG_MSG_CENTER = "MsgCenter";
	public static final String TAG_PUSH_SERVICE = "PushService";
	public static final String TAG_UBT = "UBT";
	public static final String TAG_WAKEUP = "Wakeup";
	private static final String tag = "PushLog";

	/**
	 * The logs directory must already exist, as logToFile ensures, because FileOutputStream does
	 * not create parent folders. Closing in finally releases the file even after a failed write.
	 */
	private static void append2File(final String fileName, final String infoString)
	{
		final String filePath = PushConfig.getPushFolder() + "/logs/";
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath + fileName, true)));
			writer.write(infoString);
			writer.flush();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public static void d(final String tag, final String msg)
	{
		// Returning early avoids all file work while logging is off; d and e behave identically,
		// and no level is recorded in the line.
		if (!PushConfig.getEnableLog(PushSDK.getContext()))
			return;

		logToFile(tag, msg);

	}

	public static void e(final String tag, final String msg)
	{
		if (!PushConfig.getEnableLog(PushSDK.getContext()))
			return;

		logToFile(tag, msg);

	}

	private static void logToFile(String tag, final String msg)
	{
		if (!PushConfig.getEnableLog(PushSDK.getContext()))
			return;

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return;

		String logPath = PushConfig.getPushFolder() + "/logs/";
		File path = new File(logPath);
		if (!path.exists())
			path.mkdirs();

		String threadName = Thread.currentThread().getName();
		// A thread with an empty name is labelled by its numeric id instead.
		if (TextUtils.isEmpty(threadName))
			threadName = Long.toString(Thread.currentThread().getId());

		Date date = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// Example: tag "Alarm", message "ok" at 14:05:09 on thread "main" appends "[14:05:09]
		// [main] ok" to Alarm_<yyyy-MM-dd>.txt, so each tag starts a new file each day.
		String infoString = String.format("[%s] [%s] %s\n", sdf.format(date), threadName, msg);
		append2File(String.format("%s_%s.txt", tag, time.format(date)), infoString);
	}
}
