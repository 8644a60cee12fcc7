/*
 * Callbacks that ShootRangeSeekBarView fires: onCreate for each thumb when the bar is set up, then
 * onSeekStart, onSeek on every move and onSeekStop for one drag.
 */
package ctrip.base.ui.videoeditor.interfaces;

import ctrip.base.ui.videoeditor.view.ShootRangeSeekBarView;

/**
 * Follows the thumbs of the cut range bar; index 0 is the left thumb, 1 the right one, and value
 * is the thumb's position in pixels.
 */
public interface OnRangeSeekBarListener {

    void onCreate(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(ShootRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(ShootRangeSeekBarView rangeSeekBarView, int index, float value);
}
