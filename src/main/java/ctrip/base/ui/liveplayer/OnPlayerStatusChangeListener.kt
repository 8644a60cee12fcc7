/*
 * Defines the single callback through which a player reports its state as an Int, along with the
 * state constants and an IntDef annotation for that parameter.
 */
package ctrip.base.ui.liveplayer

import androidx.annotation.IntDef

interface OnPlayerStatusChangeListener {

    fun onPlayerStatusChange(@Companion.PlayerState playerStatus: Int)

    companion object {
        const val PLAYER_STATE_ERROR = -1
        const val PLAYER_STATE_IDLE = 0
        const val PLAYER_STATE_FIRST_FRAME = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_LOADING = 3
        const val PLAYER_STATE_STOP = 4
        const val PLAYER_STATE_END = 5

        // With source retention, the annotation only serves compile-time lint checks and is not
        // kept at runtime.
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            PLAYER_STATE_ERROR,
            PLAYER_STATE_PLAYING,
            PLAYER_STATE_FIRST_FRAME,
            PLAYER_STATE_LOADING,
            PLAYER_STATE_STOP,
            PLAYER_STATE_END
        )
        annotation class PlayerState
    }
}
