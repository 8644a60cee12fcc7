/*
 * Polls the active JS core for outgoing messages on a timer and forwards them. start schedules a
 * daemon Timer task, first after 5 ms and then about every 20 ms. On each tick with an active
 * core, the task hands one reused Runnable to the JSCoreWorker thread or to the UI thread, as
 * Hybridv3Manager says. That Runnable runs a script inside the core that drains getCoreMessage()
 * and sends every message to its toGuid through CLIB.
 */
package ctrip.android.view.hybrid3.plugin;

import ctrip.android.view.hybrid3.Hybridv3JSCoreWrapper;
import ctrip.android.view.hybrid3.Hybridv3Manager;
import ctrip.android.view.hybrid3.bridge.JSCoreHelper;
import ctrip.android.view.hybrid3.common.JSCore;
import ctrip.android.view.hybrid3.tools.Hybridv3LogClient;
import ctrip.android.view.hybrid3.util.Hybridv3LogUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loop exec jscore messages.
 *
 */
public class MessageExecService{

	private static final String tag = "CtripHybrid3-MessageExecService";

    //保证只启动一次。
    private static AtomicBoolean started = new AtomicBoolean(false);
    private Timer messageTimer = new Timer("MessageExec-Timer", true);
    private static long delay = 5;
    private static long period = 20;
    
    private MessageExecService(){
    }
    public static MessageExecService getInstance(){
    	return MessageExecServiceHolder.INSTANCE;
    }

    /**
     * start loop execu js service.
     */
    public void start(){
        //执行开始启动
        if (started.compareAndSet(false, true)) {
            // A cancelled Timer cannot be rescheduled, so stop nulls it and start builds a new
            // one.
            if (messageTimer == null) {
                messageTimer = new Timer("MessageExec-Timer", true);
            }
            // Timer.schedule with a period is fixed-delay in milliseconds: a late run pushes later
            // runs back rather than catching up.
            messageTimer.schedule(new MessageExecTask(), delay, period);
            Hybridv3LogUtils.log(tag, "MessageExecService start");
        }
    }
    public boolean isStarted(){
    	return started.get();
    }

    /**
     * stop exec js service.
     */
    public void stop(){
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer = null;
        }
        started.set(false);
        Hybridv3LogUtils.log(tag, "MessageExecService stop");
    }

    private class MessageExecTask extends TimerTask{
        private Runnable innerRunnable = new Runnable() {
            @Override
            public void run() {
				// Nothing runs while debug status is on.
				if(!Hybridv3LogClient.getHybrid3DebugStatus()){
					// Looked up again because the active core may have changed between the tick
					// and this run.
					JSCore aJSCore = JSCoreHelper.getInstance().getActiveJSCore();
					if(aJSCore!=null){
						// The script calls getCoreMessage only if it exists and treats a missing
						// or empty result as no messages. It logs a timestamp, then sends each
						// message as JSON to the guid in its toGuid field.
						StringBuilder execuJSSB = new StringBuilder("var _messageArr=getCoreMessage && getCoreMessage()||[];if(_messageArr&&_messageArr.length>0){");
						execuJSSB.append("CLIB.log('---jscore send message begin time--'+new Date().getTime());");
						execuJSSB.append("for(var _i=0,_message;_i<_messageArr.length;_i++){_message=_messageArr[_i];CLIB.sendJsonArrayMessageWithGuid(_message.toGuid,JSON.stringify(_message));}}");
						Hybridv3JSCoreWrapper.getInstance().execJSWithContext(aJSCore.getmJscore(), execuJSSB.toString());
					}else{
						Hybridv3LogUtils.log(tag, "MessageExecTask exec  not found active jscore");
					}
				}
            }
        };

        @Override
        public void run() {
			// Exceptions are caught here because an uncaught one would end the Timer thread and
			// stop all later ticks.
			try {
				if (JSCoreHelper.getInstance().hasActiveJSCore()) {
					if (Hybridv3Manager.getInstance().getUsingJSCoreWorker()) {
						JSCoreWorker.getInstance().work(innerRunnable);
					} else {
						ThreadUtils.runOnUiThread(innerRunnable);

					}
				}
			}catch (Exception e){
				e.printStackTrace();
				Hybridv3LogUtils.log(tag, "MessageExecTask exception.....", e);
			}
        }
    }
	private static class MessageExecServiceHolder{
		private static MessageExecService INSTANCE = new MessageExecService();
	}
}
