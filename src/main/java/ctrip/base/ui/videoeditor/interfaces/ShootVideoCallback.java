/*
 * A generic one-method callback whose type parameters let the caller choose the types of the
 * frames and of the interval.
 */
package ctrip.base.ui.videoeditor.interfaces;

/**
 * Receives the frames taken from a video in batches: the frames, the time between two frames and
 * the width of one frame in pixels.
 */
public interface ShootVideoCallback<T, V> {

    void onSingleCallback(T data, V interval, int itemWidth);
}
