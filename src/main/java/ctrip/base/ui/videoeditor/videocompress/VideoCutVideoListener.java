/*
 * After onStartCut comes exactly one of onFinishCut, onErro or onCancel; VideoCutOperation calls
 * them all on its worker thread.
 */
package ctrip.base.ui.videoeditor.videocompress;

/**
 * Follows one cut: it starts, ends with the cut video and its cover image, fails, or is
 * cancelled.
 */
public interface VideoCutVideoListener {

    void onStartCut();

    void onFinishCut(String videoPath, String coverPath);

    void onErro();

    void onCancel();
}
