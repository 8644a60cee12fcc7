/*
 * Runs request/response traffic over one reusable socket at a time. doServiceWithTaskAsync queues
 * each task on a single-thread executor, where sendRequest connects or reconnects and writes the
 * request bytes. ResponseDataReceiver then reads replies and calls back into onReceiveResponse or
 * onNetworkFailed. Tasks are finished through finishTask, which is reached when a response is
 * matched by message number, when the task is canceled, or when its socket fails. runningTasks,
 * socketAndTask and socketStartTimeMap are shared between the send thread and the receiver
 * callbacks, and recent transfer times feed a load weight through getCurrentPerformanceWeight.
 */
package ctrip.business.comm;

import ctrip.business.handle.SerializeWriter;
import ctrip.business.heatbeat.ConnectionHeatBeatSender;
import ctrip.business.heatbeat.HeatBeatData;
import ctrip.business.heatbeat.HeatBeatDataManager;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.sotp.SOTPException;
import ctrip.foundation.util.LogUtil;

import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class AsyncConnection extends AbstractConnection
{
	/**
	 * Static counter that hands each new connection the next connectionId.
	 */
	static int connectionIdPool;
	/**
	 * In-flight tasks keyed by serial number string; a response is matched to its task through
	 * this map, and its size is the running-task count.
	 */
	final private ConcurrentHashMap<String, Task> runningTasks = new ConcurrentHashMap<>();
	/**
	 * Tasks whose request was written on each socket, so that a failure of that socket can finish
	 * all of them at once.
	 */
	private final ConcurrentHashMap<Socket, List<Task>> socketAndTask = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Socket, Long> socketStartTimeMap = new ConcurrentHashMap<>();
	ConnectionStatus connectionStatus = ConnectionStatus.ALIVE;
	long sendRequestCount = 0;
	ConnectionType connectionType;
	IPStrategyDispatcher.ServerIPStrategy serverIPStrategy;
	int connectionId;
	private SendExecutor sendExecutor;
	/**
	 * Sliding window of at most five recent transfer intervals in seconds, filled by
	 * addToTaskIntervals.
	 */
	ConcurrentLinkedQueue<Double> recentTaskIntervals;
	private ResponseDataReceiver dataReceiver;
	private ConnectionHeatBeatSender heatBeatSender;

	public enum ConnectionType
	{
		NORMAL,
		AKAMAIM
	}

	public enum ConnectionStatus
	{
		ALIVE,
		BROKEN
	}

	public AsyncConnection(ConnectionType type, IPStrategyDispatcher.ServerIPStrategy strategy)
	{
		connectionType = type;
		serverIPStrategy = strategy;
		lastUseTime = System.currentTimeMillis();
		connectionId = connectionIdPool++;
		// A single thread runs both requests and heartbeats, so connect, write and reconnect steps
		// never overlap and their bytes never interleave on the socket.
		ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
		sendExecutor = new SendExecutor();
		sendExecutor.sendRequestQueue = executor;
		recentTaskIntervals = new ConcurrentLinkedQueue<>();
		dataReceiver = new ResponseDataReceiver(new ResponseDataReceiver.ReadResponseCallback()
		{
			@Override
			public void onError(Socket socket, TaskFailEnum tfe, Exception e)
			{
				// A read error carries no task, so onNetworkFailed fails every task registered on
				// that socket.
				onNetworkFailed(socket, null, tfe, e);
			}

			@Override
			public void onResponse(byte[] responseData, Socket socket, int type, long serialNumber)
			{
				onReceiveResponse(responseData, socket, type, serialNumber);
			}

		});
	}

	/**
	 * Matching uses the message number inside the parsed response, not the serialNumber argument.
	 * A response with no parsed result, no message number, or no running task, for example one
	 * already finished by cancel or failure, is only reported as o_response_without_task.
	 */
	private void buildResponse(ResponseDataBean result, byte[] responseData, Socket socket, int type, long serialNumber)
			throws Exception
	{
		boolean noTask = false;
		String taskSerialNumber = "EMPTY";
		Map<String, String> map = new HashMap<String, String>();
		if(result != null)
		{
			taskSerialNumber = result.getMessageNumber();
			map.put("gatewayTime", result.getGatewayTime());
			map.put("businessCode", result.getServiceCode());
			map.put("responseSize", responseData == null ? "0" : "" + responseData.length);
			if(taskSerialNumber != null)
			{
				Task task = runningTasks.get(taskSerialNumber);
				if(task != null)
				{
					task.testSteps.add("13");
					try
					{
						task.setResponseLength(type);
						task.setResponseData(responseData);
						// If building or timing fails, the catch still finishes the task with
						// BUILD_RESPONSE_DATA_FAIL, so its finish callback runs either way.
						task.buildResponse(result);
						task.setReceiveTime(System.currentTimeMillis() - task.getSendEndTime());
						task.setResponseWaitTime(System.currentTimeMillis());
						// 更新性能估计入参
						addToTaskIntervals(task);
						task.setLog(String.format("%s|code:%s", task.getLog(), task.getFailTypeCode()));
						finishTask(task, socket);
					} catch(Exception e)
					{
						e.printStackTrace();
						task.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
						task.setException(e);
						finishTask(task, socket);
					}
				} else
				{
					noTask = true;
					LogUtil.d("IPStrategyDispatcher",
							"=====task 为空" + taskSerialNumber);
				}
			} else
			{
				noTask = true;
			}
		} else
		{
			noTask = true;
		}
		if(noTask)
		{
			float aliveTime = -1.0f;
			if(socket != null)
			{
				map.put("connectionID", "" + socket.hashCode());
				if(socketStartTimeMap.containsKey(socket))
				{
					// Seconds since the socket was created, for example 2500 ms gives 2.5; this
					// stays at -1 when the socket or its start time is unknown.
					aliveTime = (float) (System.currentTimeMillis() - socketStartTimeMap.get(socket)) / 1000;
				}
			}
			map.put("serialNumber", taskSerialNumber);
			map.put("aliveTime", "" + aliveTime);
			CommLogUtil.logMonitor("o_response_without_task", aliveTime, map);
		}
	}

	private boolean checkTaskCancel(final Task task)
	{
		// Throws NullPointerException for a null task; on cancel the task is finished with no
		// socket, so no connect alive time is recorded.
		Objects.requireNonNull(task, "task is null!");
		if(task.isCanceled())
		{
			task.testSteps.add("15");
			finishTask(task, null);
			return true;
		}
		return false;
	}

	private void finishTask(final Task task, Socket socket)
	{
		if(task == null)
		{
			return;
		}
		String serialNumberString = task.getSerialNumberString();
		// The task is removed from every socket list, not just the given socket's, because the
		// caller may not know which socket carried it. The removal happens before setFinish, so
		// getRunningTasksCount no longer counts it by then.
		runningTasks.remove(serialNumberString);
		for(List<Task> tasks : socketAndTask.values())
		{
			if(tasks != null)
			{
				tasks.remove(task);
			}
		}
		long aliveTime = getAliveTime(socket);
		if(aliveTime > 0)
		{
			task.setConnectAliveTime(((float) aliveTime) / 1000);
		}
		task.testSteps.add("14");
		task.setFinish();
	}

	private void finishTaskWithError(Task task, Socket socket, TaskFailEnum tfe, Exception e)
	{
		if(task == null)
		{
			return;
		}
		// A null fail type falls back to SEND_DATA_FAIL.
		task.setFailType(tfe == null ? TaskFailEnum.SEND_DATA_FAIL : tfe);
		task.setException(e);
		task.setSocketException(true);
		finishTask(task, socket);
	}

	private long getAliveTime(Socket socket)
	{
		if(socket == null || !socketStartTimeMap.containsKey(socket))
		{
			// Returns -1 when unknown; callers only use values above zero.
			return -1;
		}
		Long startTime = socketStartTimeMap.get(socket);
		if(startTime == null)
		{
			return -1;
		}
		return (System.currentTimeMillis() - startTime);
	}

	private void onReceiveResponse(byte[] responseData, Socket socket, int type, long serialNumber)
	{
		CommLogUtil.e("AsyncConnection", "onReceiveResponse:" + type + "," + serialNumber);
		try
		{
			// 6 为心跳回包类型
			if (type == 6) {
				HeatBeatData heatBeatData = HeatBeatDataManager.parseHeatBeatData(responseData);
				if (heatBeatData != null) {
					CommLogUtil.e("AsyncConnection-heatBeat", "收到心跳回包：" + heatBeatData.heatBeatId);
					return;
				}
			}

			ResponseDataBean response = ProcoltolHandle.buileResponse(responseData);
			buildResponse(response, responseData, socket, type, serialNumber);

		} catch(Exception e)
		{
			// Parse and build errors are logged with the socket's alive time; no task is finished
			// here, so the task waiting for this response stays in runningTasks.
			Map<String, String> map = new HashMap<String, String>();
			float aliveTime = -1.0f;
			if(socket != null)
			{
				map.put("connectionID", "" + socket.hashCode());
				map.put("exception", e.getMessage());
				if(socketStartTimeMap.containsKey(socket))
				{
					aliveTime = (float) (System.currentTimeMillis() - socketStartTimeMap.get(socket)) / 1000;
				}
			}
			CommLogUtil.logMonitor("o_build_response_error", aliveTime, map);
			e.printStackTrace();
			CommLogUtil.e("AsyncConnection", "buildResponse Error:" + e.getMessage());
		}
	}

	/**
	 * 增加task interval
	 */
	public void addToTaskIntervals(Task task)
	{
		try
		{
			// Example: started 1200 ms ago and gatewayTime "0.3" gives 1.2 − 0.3 = 0.9. The
			// gateway time is subtracted directly from the seconds value. An unparseable gateway
			// time or missing response bean throws, so nothing is recorded.
			if(task.getStartTimeMills() == 0)
			{
				return;
			}
			// 网络传输 输入输出耗时
			double transferCost = (System.currentTimeMillis() - task.getStartTimeMills()) / 1000.0f;
			// 响应包解析网关，业务处理耗时
			double responseCost = Double.parseDouble(task.getResponseDataBean().getGatewayTime());
			// 传输耗时
			double interval = transferCost - responseCost;

			// Drops the oldest entry once five are held, keeping the window at five.
			if(recentTaskIntervals.size() == 5)
			{
				recentTaskIntervals.poll();
			}
			// 队尾部追加
			recentTaskIntervals.offer(interval);
		} catch(Exception e)
		{
			CommLogUtil.e("AsyncConnection", "error when addToTaskIntervals:" + e.getMessage());
		}

	}

	/**
	 * 创建/重连socket
	 */
	public boolean connect(Task task)
	{
		task.testSteps.add("5");
		// Returns false for a canceled task, which checkTaskCancel has already finished, or for a
		// task not in success state.
		boolean breakConnect = checkTaskCancel(task);
		if(breakConnect || !task.isSuccess())
		{
			return false;
		}
		task.testSteps.add("6:" + breakConnect + "," + task.isSuccess());
		// A new socket is opened when resetConnection flagged it or the current socket is missing,
		// closed or unconnected; otherwise the cached ip and port are reused.
		if(sendExecutor.needReconnect() || socket == null || socket.isClosed() || !socket.isConnected())
		{
			// requestCount counts requests written on the current socket, so it restarts for each
			// new one.
			requestCount = 0;
			try
			{
				ip = serverIPStrategy.getIPForTask(task, null);
				port = serverIPStrategy.getPortForTask(task, 0, 2);
				task.setIpForLog(ip);
				task.setPortForLog(port);
				socket = SocketFactory.createSocket(ip, port, task);

				// connectionType is re-derived from the newly chosen IP, and later tasks are
				// tagged with it in doServiceWithTaskAsync.
				if (AkamaiManager.isAkamaiIP(ip)) {
					connectionType = ConnectionType.AKAMAIM;
				} else {
					connectionType = ConnectionType.NORMAL;
				}

				task.setConnectionID("" + socket.hashCode());
				// The start time backs every alive-time value logged for this socket until
				// onNetworkFailed removes it.
				socketStartTimeMap.put(socket, System.currentTimeMillis());
				task.testSteps.add("8");
				CommLogUtil.e("AsyncConnection2", "create socket:" + socket.toString());
				sendExecutor.needReconnectNextTime(false);
			} catch(Exception e)
			{
				task.testSteps.add("9");
				// Connection failures finish the task with CONNECTION_FAIL and no socket.
				onConnectFailed(task, TaskFailEnum.CONNECTION_FAIL, e);
				return false;
			}

		} else
		{
			task.setIpForLog(ip);
			task.setPortForLog(port);
			task.testSteps.add("7");
			task.setConnectionID(socket.hashCode() + "");
			if (socket.getInetAddress() != null) {
				task.setRealIpForLog(socket.getInetAddress().getHostAddress());
			}

		}

		lastUseTime = System.currentTimeMillis();
		task.setLog(String.format("%s|ip:%s+port%d", task.getLog(), task.getIpForLog(),
						task.getPortForLog()));

		return true;
	}

	/**
	 * 异步发送请求，提交到发送队列后立即返回
	 *
	 * @param task     任务
	 * @param callback 任务结束回调，整个网络请求结束才执行该回调
	 */
	public void doServiceWithTaskAsync(final Task task, final Task.OnTaskFinishCallback callback)
	{
		// Returns at once; the Runnable below runs later on the send thread in submission order.
		task.testSteps.add("1");
		CommLogUtil.e("AsyncConnection", "使用" + connectionId + "发送请求");
		task.setConnectionType(connectionType);
		task.setOnTaskFinishCallback(callback);
		sendExecutor.sendRequestQueue.submit(new Runnable()
		{
			@Override
			public void run()
			{
				sendRequestCount++;
				task.testSteps.add("2");
				// The task is registered before writing, so a response read right after the write
				// can already find it.
				runningTasks.put(task.getSerialNumberString(), task);
				boolean success = sendRequest(task);
				updateLastUseTime();
				CommLogUtil.e("AsyncConnection2", "sendRequest result:" + success + ", socket:" + socket.toString()
						+ "," + task.getSerialNumberString());
				if(success)
				{
					// The list is a CopyOnWriteArrayList so onNetworkFailed can iterate it while
					// finishTask removes entries from it.
					List<Task> list = socketAndTask.get(socket);
					if(list == null)
					{
						CopyOnWriteArrayList<Task> arrayList = new CopyOnWriteArrayList<Task>();
						socketAndTask.put(socket, arrayList);
						list = arrayList;
					}
					if(!list.contains(task))
					{
						list.add(task);
					}
					task.testSteps.add("12");
					if (heatBeatSender != null) {
						heatBeatSender.refreshAndDelaySendHeatBeat();
					}

					task.testSteps.add("12.1");
					//发送数据后，开始接收数据
					dataReceiver.startReceiveIfNeed(socket);
				}
			}
		});
	}

	/**
	 * 获得当前的性能权重因子
	 *
	 * @return 当前性能
	 */
	public double getCurrentPerformanceWeight()
	{
		try
		{
			double lastTaskIntervalAverage = 0;

			// Example: intervals 0.2 and 0.4 average 0.3; with 3 running tasks the weight is 0.9.
			int count = recentTaskIntervals.size();
			if(count > 0)
			{
				Iterator<Double> it = recentTaskIntervals.iterator();
				double currentPerformace = 0;
				while(it.hasNext())
				{
					currentPerformace = currentPerformace + it.next();
				}

				lastTaskIntervalAverage = currentPerformace / count;
			}

			// 未创建socket成功（sendRequest失败）；未发送数据包；未返回数据
			if(lastTaskIntervalAverage == 0)
			{
				// With no samples the weight is just the running-task count.
				return getRunningTasksCount();
			}
			return lastTaskIntervalAverage * getRunningTasksCount();

		} catch(Exception e)
		{
			CommLogUtil.e("AsyncConnection", "error when getCurrentPerformanceWeight:" + e.getMessage());
			// 数据异常 暂时当成没数据处理
			return getRunningTasksCount();
		}
	}

	public int getRunningTasksCount()
	{
		int taskCount = runningTasks.size();
		return taskCount;
	}

	public void onConnectFailed(Task task, TaskFailEnum tfe, Exception e)
	{
		CommLogUtil.e("AsyncConnection",
				"onConnectFailed:" + (socket == null ? "" : socket) + "," + (tfe == null ? "" : tfe) + ","
						+ (e == null ? "" : e));
		// The socket argument is null, so no alive time is recorded on the task.
		finishTaskWithError(task, null, tfe, e);
	}

	/**
	 * 网络连接失效，清理所有的任务
	 */
	public void onNetworkFailed(Socket socket, Task task, TaskFailEnum tfe, Exception e)
	{
		// The socket parameter shadows the field, so this acts on the socket that failed, which
		// may not be the current one.
		if(socket != null)
		{
			try
			{
				socket.close();
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if(task != null)
		{
			finishTaskWithError(task, socket, tfe, e);
		}

		if(socket != null)
		{
			List<Task> taskList = socketAndTask.get(socket);
			if(CommLogUtil.isLogOpen())
			{
				CommLogUtil.e("AsyncConnection",
						"onNetworkFailed:" + (socket == null ? "" : socket) + "," + (tfe == null ? "" : tfe) + ","
								+ (e == null ? "" : e) + ", " + (taskList == null ? "0" : taskList.size()));
			}
			if(taskList != null)
			{
				for(Task t : taskList)
				{
					// The given task is skipped because it was already finished just above.
					if(t != null && task != t)
					{
						finishTaskWithError(t, socket, tfe, e);
					}
				}
				taskList.clear();
				// Clearing and removing the list means a later failure report for the same socket
				// finds no tasks to finish.
				socketAndTask.remove(socket);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("connectionID", socket.hashCode() + "");

			map.put("disconnectType",
							(e != null && e.getMessage() != null
									&& e.getMessage().contains("readByteSize=-1,should be 8")) ? "1" : "2");
			map.put("serverIP",
					(socket.getInetAddress() == null ? "EMPTY" : socket.getInetAddress().getHostAddress()));
			map.put("serverPort", socket.getPort() + "");
			map.put("sendRequestCount", sendRequestCount + "");
			map.put("error", (tfe == null ? "UNKNOW" : tfe) + ":" + (e == null ? "NO EXCEPTION:" : e.getMessage()));
			Long startTime = socketStartTimeMap.get(socket);
			float aliveTime = -1;
			if(startTime != null)
			{
				aliveTime = (float) (System.currentTimeMillis() - startTime) / 1000;
			}
			map.put("aliveTime", aliveTime + "");
			CommLogUtil.logMonitor("o_connection_disconnect", aliveTime, map);
			// Dropping the start time makes later getAliveTime calls for this socket return -1.
			socketStartTimeMap.remove(socket);
			if(CommLogUtil.isLogOpen())
			{
				String remain = "";
				for(Iterator<Socket> it = socketAndTask.keySet().iterator(); it.hasNext(); )
				{
					remain += it.next().toString() + "=====";
				}
				CommLogUtil.e("AsyncConnection", "clear socket:" + socket.toString() + ",remain:" + remain);
			}
		}
	}

	/**
	 * Unlike onNetworkFailed, this fails only the given task and leaves the socket open;
	 * sendRequest uses it for request serialization errors.
	 */
	public void onRequestFailed(Task task, TaskFailEnum tfe, Exception e)
	{
		if(task != null)
		{
			finishTaskWithError(task, socket, tfe, e);
		}
	}

	@Override
	public void resetConnection()
	{
		CommLogUtil.e("AsyncConnectionV2", this + "链接被重置");
		// The socket is not closed here; the flag only makes the next connect open a new one.
		if (sendExecutor != null) {
			sendExecutor.needReconnectNextTime(true);
		}
	}

	public void sendHeatBeatData(final HeatBeatData heatBeatData, final OriginDataCallback sendCallback) {
		// Queued on the send executor, so a heartbeat is written between requests and never inside
		// one.
		sendExecutor.sendRequestQueue.submit(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					if (socket != null && !socket.isClosed() && socket.isConnected()) {
						CommLogUtil.e("AsyncConnection-heatbeat", "心跳发送socket:" + socket);
						// The frame is written with type value 6, the same value onReceiveResponse
						// treats as a heartbeat reply.
						SerializeWriter writer = new SerializeWriter(14);
						writer.writeInt(6, 8);
						writer.writeByteArr(heatBeatData.data, 6);

						OutputStream outputStream = socket.getOutputStream();
						outputStream.write(writer.toByteArr());
						outputStream.flush();
						success = true;
					}
				} catch (Exception e) {
					// A write failure is treated as a broken socket and fails every task
					// registered on it.
					onNetworkFailed(socket, null, null, e);
				} finally {
					lastUseTime = System.currentTimeMillis();
				}

				if (sendCallback != null) {
					// Reports false both when the write threw and when there was no usable socket
					// to write to.
					sendCallback.onSendFinish(success);
				}
			}
		});
	}

	protected boolean sendRequest(final Task task)
	{
		long connectionTime = System.currentTimeMillis();
		try
		{
			// The attempt count is bumped before connecting, so failed attempts are counted too.
			task.setRequestCount(task.getRequestCount() + 1);
			task.setConnection(this);
			task.testSteps.add("4");
			task.setConnectionWaitTime(System.currentTimeMillis());
			boolean connectSuccess = connect(task);
			if(!connectSuccess)
			{
				return false;
			}
			Executors.buildRequest(task);
			task.testSteps.add("10");
			task.setConnectionTime(System.currentTimeMillis() - connectionTime);
			// connectionTime is reset after connect and build, so sendTime in finally covers only
			// the cancel check and the write.
			connectionTime = System.currentTimeMillis();
			// Cancel is checked again because the task may have been canceled while the request
			// was being built.
			boolean cancel = checkTaskCancel(task);
			if(!cancel && task.isSuccess() && socket != null)
			{
				requestCount++;
				byte[] request = task.getRequestData();
				OutputStream out = socket.getOutputStream();
				out.write(request);
				out.flush();
				task.testSteps.add("11");
				long aliveTime = getAliveTime(socket);
				if(aliveTime > 0)
				{
					task.setConnectAliveTime(((float) aliveTime) / 1000);
				}
			} else
			{
				return false;
			}
		} catch(Exception e)
		{
			// Serialization failures keep the socket open; any other exception closes it and fails
			// all tasks on it.
			if(e instanceof SOTPException
					&& ((SOTPException) e).taskFailEnum == TaskFailEnum.SERIALIZE_REQUEST_FAIL)
			{
				onRequestFailed(task, TaskFailEnum.SERIALIZE_REQUEST_FAIL, e);
				return false;
			}
			onNetworkFailed(socket, task, TaskFailEnum.SEND_DATA_FAIL, e);
			return false;
		} finally
		{
			lastUseTime = System.currentTimeMillis();
			task.setSendEndTime(System.currentTimeMillis());
			// These timings run on every path, including failures and early returns.
			task.setSendTime(System.currentTimeMillis() - connectionTime);
			task.setRequestWaitTime(System.currentTimeMillis());
		}
		return true;
	}

	public void setConnectionStatus(ConnectionStatus status)
	{
		connectionStatus = status;
	}

	private static class SendExecutor {
		/**
		 * volatile because resetConnection can set the flag from a thread other than the send
		 * thread that reads it in connect.
		 */
		private volatile boolean needReconnectFlag = false;
		private ExecutorService sendRequestQueue;

		boolean needReconnect() {
			return needReconnectFlag;
		}

		public void needReconnectNextTime(boolean needReconnect) {
			this.needReconnectFlag = needReconnect;
		}
	}

	public interface OriginDataCallback {
		/**
		 * Called once per heartbeat attempt, on the send thread.
		 */
		void onSendFinish(boolean isSuccess);
	}

}
