/* Stand-in for Tencent LiteAV: play events and network statistics of a TXVodPlayer. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle param);
}
