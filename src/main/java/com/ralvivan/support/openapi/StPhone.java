/*
 * Drives a phone line through a PhoneInterface: initialisation, calibration, PON mode, key dialing
 * and the ring/hook listener. While the phone is initialised and the controller reports isEnabled,
 * a background thread keeps reading 44100 Hz mono 16-bit audio from the voice-communication
 * source. initPhone must succeed before dial is useful. unInitPhone stops and joins the recording
 * thread before it turns PON mode off and un-initialises the interface.
 */
package com.ralvivan.support.openapi;

import static android.media.AudioFormat.CHANNEL_IN_MONO;
import static android.media.AudioFormat.ENCODING_PCM_16BIT;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.IntDef;

import com.ralvivan.DeviceController;
import com.ralvivan.PhoneInterface;
import com.ralvivan.PhoneProtocolHelper;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeoutException;

public final class StPhone {
    /**
     * PhoneKey
     */
    public static final int KEY_STAR = 17;
    /**
     * Digit codes run from 7 for KEY_0 to 16 for KEY_9, with star 17 and pound 18; the hook codes
     * 500 and 501 lie outside the PhoneKey set that dial accepts.
     */
    public static final int KEY_POUND = 18;
    public static final int KEY_0 = 7;
    public static final int KEY_1 = 8;
    public static final int KEY_2 = 9;
    public static final int KEY_3 = 10;
    public static final int KEY_4 = 11;
    public static final int KEY_5 = 12;
    public static final int KEY_6 = 13;
    public static final int KEY_7 = 14;
    public static final int KEY_8 = 15;
    public static final int KEY_9 = 16;
    public static final int KEY_OFF_HOOK = 501;
    public static final int KEY_ON_HOOK = 500;

    public DeviceController oper = DeviceController.getInstance();
    public static final String TAG = "StPhone";
    /**
     * Volatile so that the recording thread sees the false written by stopRecord and leaves its
     * loop.
     */
    public volatile boolean canRecord = true;

    public final Context context;


    public AudioRecord audioRecord;
    public Thread recordThread;

    public StPhone(Context context) {
        this.context = context;
    }

    public PhoneInterface iPhoneInner = new PhoneProtocolHelper();


    public interface RingListener {
        void onStateChange(int crntState);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KEY_STAR, KEY_POUND, KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9})
    public @interface PhoneKey {
    }


    /**
     * 初始化PHONE
     * */
    public boolean initPhone() {
        // Init, calibrate and PON mode are applied in order with 100 ms pauses; any exception
        // un-initialises the interface and returns false.
        try {
            iPhoneInner.init();
            SystemClock.sleep(100);
            iPhoneInner.calibrate();
            SystemClock.sleep(100);
            iPhoneInner.setPonMode(true);
            //音频
            startRecord();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
            if (iPhoneInner != null) {
                iPhoneInner.unInit();
            }

        }
        return false;
    }

    public void setRingListener(final RingListener ringListener) {
        // The listener is handed to sendRingHookAck, which delivers state codes through
        // onStateChange.
        iPhoneInner.sendRingHookAck(ringListener);
    }

    public void unInitPhone() {
        // Recording stops first; a failure to leave PON mode is only logged, and unInit still
        // runs.
        stopRecord();
        try {
            if (iPhoneInner.setPonMode(false)) {
                Log.i("test", "断开phone成功");
            }
        } catch (final Exception e) {
            Log.e("test", "断开phone失败-->" + e);
        }
        if (iPhoneInner != null) {
            iPhoneInner.unInit();
        }
    }


    /**
     * 拨号
     * */
    public boolean dial(@PhoneKey final int key) {
        try {
            // IOException and TimeoutException are printed and turned into a false return.
            return iPhoneInner.dial(key);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }


    private void startRecord() {

        // Recording runs only when the controller is enabled; stopRecord checks the same gate.
        if (!oper.isEnabled())
            return;

        Log.d(TAG, "startRecord: ");
        canRecord = true;
        // The buffer uses the platform minimum size for 44100 Hz mono 16-bit input, and each read
        // overwrites that same buffer.
        final int inAudioBufferSize = AudioRecord.getMinBufferSize(44100,
                CHANNEL_IN_MONO, ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(AudioSource.VOICE_COMMUNICATION, 44100,
                CHANNEL_IN_MONO, ENCODING_PCM_16BIT, inAudioBufferSize);
        recordThread = new Thread() {
            @Override
            public void run() {
                byte[] data = new byte[inAudioBufferSize];
                while ((canRecord) && !(this.isInterrupted())) {
                    // Recording starts inside the thread and restarts whenever the recorder
                    // reports it has stopped.
                    if (audioRecord.getRecordingState() == audioRecord.RECORDSTATE_STOPPED)
                        audioRecord.startRecording();
                    audioRecord.read(data, 0, inAudioBufferSize);
                }
            }
        };
        recordThread.start();
    }


    private void stopRecord() {
        if (!oper.isEnabled())
            return;

        Log.d(TAG, "stopRecord: ");
        // Clearing the flag, interrupting and then joining makes sure the thread has stopped
        // reading before the recorder is stopped and released.
        canRecord = false;
        if (recordThread != null) {
            recordThread.interrupt();
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join consumed, so callers can still see it.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (null != audioRecord) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
