/*
 * Records microphone audio into AMR narrowband files under an "im" folder on external storage,
 * through one lazily created shared instance. prepareAudio picks a new UUID-named path, configures
 * and starts a MediaRecorder, sets isPrepared and reports wellPrepared or failedPrepares to the
 * stage callback. While recording, getVoiceLevel turns the current peak amplitude into a level
 * from 1 to maxLevel. release stops and frees the recorder but keeps the path for
 * getCurrentFilePath, while cancel also deletes the file and clears the path.
 */
package ctrip.android.imlib.nodb.sdk.support.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import ctrip.android.imlib.nodb.sdk.callback.IMAudioStageCallBack;
import ctrip.android.imlib.nodb.sdk.utils.LogUtils;

import java.io.File;
import java.util.UUID;

public class CTChatAudioManager {
    /**
     * Resolved once, when the class is first loaded, from the external storage directory at that
     * moment.
     */
    private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    private static String IM_FOLDER = FOLDER + "im";
  
    /**
     * Amplitude divisor used by getVoiceLevel; a peak below twice this value counts as silence.
     */
    private int BASE = 600;
    private String mDirString = IM_FOLDER;  
    private MediaRecorder mRecorder;  
    /**
     * Set by every prepareAudio call and cleared only by cancel, so it still names the finished
     * recording after release.
     */
    private String mCurrentFilePathString;  
    /**
     * True only once start() has succeeded; until then getVoiceLevel returns 1.
     */
    private boolean isPrepared;  
    public IMAudioStageCallBack mListener; 
    
    private static CTChatAudioManager mInstance;  
    private OnAudioErrorListener mErrorListener;
    public interface OnAudioErrorListener {
    	void onError();
    }

    private CTChatAudioManager() {  
    }  

    public static CTChatAudioManager getInstance() {  
        if (mInstance == null) {  
            synchronized (CTChatAudioManager.class) {  
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (mInstance == null) {  
                    mInstance = new CTChatAudioManager();  
                }  
            }  
        }  
        return mInstance;  
    }  
    
    private String generalFileName() {  
        return UUID.randomUUID().toString() + ".amr";  
    }  
  
    private String generalFilePath() {  
    	File dir = new File(mDirString);
    	if (!dir.exists()) { 
            dir.mkdirs();
        }  
        String fileName = generalFileName();  
        File file = new File(dir, fileName);  
        return file.getAbsolutePath();  
    } 
    
    /**
     * Samples the amplitude up to ten times; an unchanged value means the recorder works,
     * otherwise the recording is reported as failed.
     */
    private void startCheckAudio() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				int lastLevel = -1;
				try {
					// The first sample only seeds lastLevel. Each later differing sample is
					// counted and followed by a 100 ms pause, so ten differing samples, about one
					// second, lead to the failure path.
					while (i < 10) {
						// Runs off the calling thread; any exception here, including one from a
						// recorder cleared by release, ends the check in the catch below.
						int level = mRecorder.getMaxAmplitude();
						if (lastLevel != -1) {
							if (lastLevel == level) {
								return;
							}
							i++;
							Thread.sleep(100);
						}
						lastLevel = level;
					}
					if (mListener != null) {
						mListener.failedPrepares();
					}
					if (mErrorListener != null) {
						mErrorListener.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    public void setAudioErrorListener(OnAudioErrorListener listener) {
    	mErrorListener = listener;
    }
    
    public void setOnAudioStageListener(IMAudioStageCallBack iMAudioStageListener) {  
        mListener = iMAudioStageListener;  
        
    }  
    
    public void cancel() {
    	// Stops and frees the recorder first, so nothing is still writing to the file when it is
    	// deleted.
    	release();
    	if (mCurrentFilePathString != null) {
    		File file = new File(mCurrentFilePathString);
    		file.delete();
    		mCurrentFilePathString = null;
    	}
    }
    
    public String getCurrentFilePath() {
    	return mCurrentFilePathString;
    }
    
    public int getVoiceLevel(int maxLevel) {  
        if (isPrepared) {  
            int level = 0;
            try {  
                // Integer division. Peak 6000 gives ratio 10 and log10 of 1, so with maxLevel 7
                // the level is 8, capped to 7 below; peak 1200 gives ratio 2 and level (int)(7 ×
                // 0.301) + 1 = 3.
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                if (ratio > 1) {
                    level = (int) (maxLevel * Math.log10(ratio)) + 1;
                }
                // Silence (ratio 0 or 1 leaves level 0) and levels 1 or 2 become a random 1 to 3.
                if (level < 3) {  
                	level = (int) (Math.random() * 3) + 1; 
                }  
            } catch (Exception e) {
            	return 1;
            }
            return level <= maxLevel ? level : maxLevel;
        }  
        return 1;  
    }  
  
    public void prepareAudio() {  
        try {  
            // Cleared first so a failed setup leaves getVoiceLevel at 1.
            isPrepared = false;  
            mCurrentFilePathString = generalFilePath();  
    
            mRecorder = new MediaRecorder();  
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            
            // The output format must be set after the audio source and before the encoder; the
            // recorder stops by itself after 60000 ms.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);  
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(16000);
            mRecorder.setMaxDuration(60000);
            
            LogUtils.d("Aduio path:" + mCurrentFilePathString);  
            mRecorder.setOutputFile(mCurrentFilePathString);  
  
            // prepare() must succeed before start(); if either throws, isPrepared stays false and
            // failedPrepares is sent, but the new path stays set.
            mRecorder.prepare();  
            mRecorder.start(); 
            isPrepared = true;
            if (mListener != null)  
                mListener.wellPrepared();  
        } catch (Exception e) {  
            e.printStackTrace();  
            if (mListener != null)  
                mListener.failedPrepares(); 
        }  
  
    }  
  
    public void release() {  
    	// stop() throws if the recorder never started or captured no data; the exception is
    	// swallowed and the recorder is still released and cleared.
    	try {
	        if (mRecorder != null) {  
	            mRecorder.stop();  
	            mRecorder.release();  
	            mRecorder = null;  
	        }  
    	} catch (Exception e) {
    		if (mRecorder != null) {
    			mRecorder.release();
    			mRecorder = null;
    		}
    	}  
    }  
}
