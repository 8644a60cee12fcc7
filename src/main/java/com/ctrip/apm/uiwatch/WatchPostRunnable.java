/*
 * Second hop of the decor-view post chain: when postAndDraw is set it stamps the post-and-draw
 * time and runs the text check inline; otherwise it finishes the watch at this moment.
 */
package com.ctrip.apm.uiwatch;

class WatchPostRunnable implements Runnable {
    final WatchDrawRunnable drawRunnable;

    WatchPostRunnable(WatchDrawRunnable drawRunnable) {
        this.drawRunnable = drawRunnable;
    }

    @Override
    public void run() {
        if (drawRunnable.postAndDraw) {
            drawRunnable.watch.recordPostAndDrawTime(drawRunnable.activity.hashCode());
            drawRunnable.checkRunnable.run();
        } else {
            Watch.getInstance().finishWatch(drawRunnable.activity.hashCode());
        }
    }
}
