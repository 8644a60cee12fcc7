/*
 * Sends a Task over pooled asynchronous socket connections, or hands it to the SOTPExecutor when
 * the switch provider enables V3. It also offers a blocking variant that waits on the asynchronous
 * path with a timeout. On the asynchronous path each attempt's outcome is reported to the default
 * IP strategy, and a failed task that may retry is resent once before the caller's callback runs.
 * The blocking path wraps the asynchronous one in a CountDownLatch, marks the task as a timeout
 * when the latch expires, and may reset its connection. Every call shares one connection pool,
 * created lazily on first use.
 */
package ctrip.business.comm;

import ctrip.business.ipstrategyv2.IPStrategyDispatcher;
import ctrip.business.sotp.SOTPExecutor;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncExecutors {

	/**
	 * Built lazily by getAsyncConnectionPool; volatile so the double-checked locking there hands
	 * other threads a fully constructed pool.
	 */
	private static volatile AsyncConnectionPool asyncConnectionPool = null;

	public static void doServiceWithAsyncSocketAsync(
			final Task task,
			final Task.OnTaskFinishCallback onTaskFinishCallback) {
		if (CommConfig.getInstance().getSOTPSwitchProvider() != null
				&& CommConfig.getInstance().getSOTPSwitchProvider().useSOTPV3()) {
			SOTPExecutor.getInstance().sendTask(task, onTaskFinishCallback);
			CommLogUtil.e("AsyncConnection", "use sotpv3");
		} else {
			// A task already marked unsuccessful before sending finishes at once through the
			// callback, without taking a connection.
			if (!task.isSuccess()) {
				if (onTaskFinishCallback != null) {
					onTaskFinishCallback.onFinish();
				}
				return;
			}
			task.setIsUseAsyncSocket(true);
			getAsyncConnectionPool().getConnection().doServiceWithTaskAsync(task, new Task.OnTaskFinishCallback() {
				// The same callback object is passed again on retry, so this flag is shared by
				// both attempts and the outer callback fires only once.
				boolean reallyFinish = false;

				@Override
				public void onFinish() {
					IPStrategyDispatcher.getDefaultServerIPStrategy().reportTaskResult(task.getIpForLog(), task.getPortForLog(), task.getFailType());

					task.setResponseHandleTime(System.currentTimeMillis());
					if (reallyFinish) {
						CommLogUtil.e("AsyncConnetion", "aready finished");
						return;
					}
					// At most one retry happens: once setRetried(true) has run, the next onFinish
					// always takes the finish branch.
					if (task.isSuccess() || !task.shouldRetry() || task.isRetried()) {
						reallyFinish = true;
					} else {
						// The failed address is recorded as ip@port and the fail type is cleared,
						// so the second attempt starts as a fresh send.
						task.setRetried(true);
						StringBuilder usedAddress = new StringBuilder(task.getIpForLog()).append("@").append(task.getPortForLog() + "");
						task.addUsedAddress(usedAddress.toString());
						task.setFailType(TaskFailEnum.NO_FAIL);
						doServiceWithAsyncSocketAsync(task, this);//递归而已
						reallyFinish = false;
						CommLogUtil.e("AsyncConnetion", "retry send");
					}
					if (reallyFinish && onTaskFinishCallback != null) {
						CommLogUtil.e("AsyncConnetion", task.getSerialNumberString() + ":go back");
						onTaskFinishCallback.onFinish();
					}
				}
			});
		}
	}

	public static void doServiceWithAsyncSocketSync(Task task) {
		try {
			// waitForTaskFinish returns false only when the latch timed out before the callback
			// ran.
			if (!waitForTaskFinish(task)) {
				CommLogUtil.e("AsyncConnetion", task.getSerialNumberString() + ":time out");
				//超时
				task.setFailType(TaskFailEnum.TIMEOUT_FAIL);
				if(task.getConnection() != null){
					task.getConnection().setHasTimeoutTask(true);
				}
				resetConnectionIfNeed(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
			task.setException(e);
			task.setFailType(TaskFailEnum.SEND_DATA_FAIL);
		}
	}

	private static AsyncConnectionPool getAsyncConnectionPool() {
		if (asyncConnectionPool == null) {
			synchronized (AsyncExecutors.class) {
				if (asyncConnectionPool == null) {
					asyncConnectionPool = new AsyncConnectionPool();
				}
			}
		}
		return asyncConnectionPool;
	}

	public static void resetConnection() {
		if (getAsyncConnectionPool() != null) {
			getAsyncConnectionPool().resetConnections();
		}
	}

	public static void resetConnectionIfNeed(Task task){
		// Resets only when the provider enables it, the task failed by timeout, and at least 14000
		// ms have passed since the task started. The monitor event carries the connection ID, ip
		// and port.
		if(CommConfig.getInstance().getSOTPSwitchProvider() != null
				&& CommConfig.getInstance().getSOTPSwitchProvider().resetConnectionWhenTimeOut()
				&& task.getFailType() == TaskFailEnum.TIMEOUT_FAIL
				&& (System.currentTimeMillis() - task.getStartTimeMills() >= 14000)){
			AbstractConnection connection = task.getConnection();
			if(connection != null){
				connection.resetConnection();
				Map<String, String> map = new HashMap<String, String>();
				map.put("connectionID", task.getConnectionID());
				map.put("ip", connection.ip + "");
				map.put("port", connection.port + "");
				CommLogUtil.e("AsyncConnection", "o_reset_connection_when_timeout");
				UBTLogPrivateUtil.logMonitor("o_reset_connection_when_timeout", 1, map);
			}

		}
	}

	/**
	 * A mutable box, so the anonymous callback can write a result that the waiting method then
	 * reads.
	 */
	private static class ValueHolder<T> {
		public T value = null;
	}

	private static boolean waitForTaskFinish(Task task) throws InterruptedException {
		// The holder starts at -1 and the callback sets it to 1, so the return value tells whether
		// the callback ran before await returned.
		final CountDownLatch latch = new CountDownLatch(1);
		final ValueHolder resultHolder = new ValueHolder();
		resultHolder.value = -1;
		long startTime = System.currentTimeMillis();
		doServiceWithAsyncSocketAsync(task, new Task.OnTaskFinishCallback() {

			@Override
			public void onFinish() {
				resultHolder.value = 1;
				latch.countDown();
			}
		});
		// Waits for the request entity's timeout interval, or 15000 ms when the task has no
		// entity.
		latch.await(task.getRequestEntity() == null ? 15 * 1000 : (task.getRequestEntity().getTimeoutInterval()), TimeUnit.MILLISECONDS);
		CommLogUtil.e("AsyncConnetion", task.getSerialNumberString() + ":time cost:" + (System.currentTimeMillis() - startTime));
		return (Integer) resultHolder.value == 1;
	}
}
