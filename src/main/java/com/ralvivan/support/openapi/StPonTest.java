/*
 * Singleton that measures optical power at a chosen wavelength through OpticalPowerHelper. start
 * powers on and configures the helper and registers a listener that queues only readings matching
 * the currently ordered wavelength. getPower takes the next queued reading. The queue,
 * orderedReporting and orderedWaveLengthBase are shared between the synchronized start, getPower
 * and stop methods and the listener. A successful start confirms measurement by consuming one
 * reading, so getPower returns the readings that follow it.
 */
package com.ralvivan.support.openapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvivan.DeviceSession;
import com.ralvivan.OpticalPowerHelper;
import com.ralvivan.OpticalPowerReading;
import com.ralvivan.WaveLengthBase;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class StPonTest {


    public static StPonTest mSinglton = null;

    /**
     * Lazily creates the instance on first call; synchronized so concurrent first calls share one
     * instance.
     */
    public synchronized static StPonTest getInstance() {
        if (null == mSinglton)
            mSinglton = new StPonTest();
        return mSinglton;
    }


    public final OpticalPowerHelper mOpticalPowerHelper = OpticalPowerHelper.getInstance();


    /**
     * 读取一个功率读数,最多等待20秒
     *
     * @throws IllegalStateException 当前不能 GetPower
     */
    public synchronized @Nullable
    OpticalPower getPower() throws IllegalStateException {
        // Returns null at once when the helper is off; otherwise blocks up to 20000 ms, and a
        // timeout or an interrupt yields null.
        if (null != mOpticalPowerHelper && mOpticalPowerHelper.isPowerOn()) {
            OpticalPower rslt = null;
            try {
                return rslt = rslts.poll(20000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                rslt = null;
            }
            return rslt;
        }
        return null;
    }

    /**
     * Bounded at 1000 readings; when full, add throws, the listener catches it, and the reading is
     * dropped.
     */
    public final ArrayBlockingQueue<OpticalPower> rslts = new ArrayBlockingQueue<OpticalPower>(1000);

    /**
     * Becomes true once the listener is registered and nothing here resets it; the powered-off
     * branch registers the listener again anyway.
     */
    public boolean orderedReporting = false;// 是否已经打开过power主动上报
    /**
     * Volatile because the listener reads it to filter readings while start may change it.
     */
    public volatile WaveLengthBase orderedWaveLengthBase = null; // 当前需要或已经要求的波长类型,用于下次命令判断

    /**
     * 开始功率接收
     *
     * @throws IllegalStateException 当前不能开启读取功率
     */
    public synchronized boolean start(@NonNull final WaveLength waveLength) throws InterruptedException {

        boolean rslt = true;
        try {
            // An unknown wavelength makes fromNm return null, which throws
            // IllegalArgumentException, caught below as a plain false before the helper is
            // touched.
            final WaveLengthBase waveLengthBase = WaveLengthBase.fromNm(waveLength.getWaveLenthByNm());
            if (null == waveLengthBase)
                throw new IllegalArgumentException();
            try {
                if (!mOpticalPowerHelper.isPowerOn()) {
                    // 1/6 尚未打开，打开并安排波长
                    mOpticalPowerHelper.powerOn();
                    mOpticalPowerHelper.initialize();
                    mOpticalPowerHelper.setWaveLength(waveLengthBase);
                    orderedWaveLengthBase = waveLengthBase;
                    mOpticalPowerHelper.startMeasure();
                    mOpticalPowerHelper.setOnNewPowerListener(onNewPowerReceived);
                    orderedReporting = true;
                    // Old readings are cleared, then one reading must arrive within 2000 ms; that
                    // reading is consumed here as confirmation.
                    rslts.clear();
                    // 2/6 等待一个读数
                    if (null == rslts.poll(2000, TimeUnit.MILLISECONDS))
                        rslt = false;
                } else {
                    // 3/6 已经打开，检查是否已经接通主动上报
                    if (!orderedReporting) {
                        mOpticalPowerHelper.setOnNewPowerListener(onNewPowerReceived);
                        orderedReporting = true;
                    }
                    // 4/6 检查波长是否安排过
                    if (orderedWaveLengthBase != waveLengthBase) {
                        // 5/6 有别于当前安排，重新安排波长
                        mOpticalPowerHelper.setWaveLength(waveLengthBase);
                        orderedWaveLengthBase = waveLengthBase;
                        // readings of the former wavelength still queued are dropped
                        rslts.clear();

                        mOpticalPowerHelper.startMeasure();
                        // 6/6 等待一个读数
                        if (null == rslts.poll(2000, TimeUnit.MILLISECONDS))
                            rslt = false;
                    }
                }
            } catch (final TimeoutException e) {
                // Timeouts and IO errors become false, while any other throwable is rethrown after
                // rslt is set false.
                rslt = false;
                e.printStackTrace();
            } catch (final IOException e) {
                rslt = false;
                e.printStackTrace();
            } catch (final Throwable e) {
                rslt = false;
                throw e;
            } finally {
                // Any failure, including a rethrown one, powers the helper off, so a failed start
                // never leaves it running.
                if (!rslt) {
                    mOpticalPowerHelper.powerOff();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            rslt = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        }
        // The session is notified only after a successful start.
        if (rslt)
            DeviceSession.getInstance().notifyStarted();
        return rslt;
    }

    public synchronized void stop() {
        // Also locks the helper object itself around powerOff.
        synchronized (mOpticalPowerHelper) {
            mOpticalPowerHelper.powerOff();
        }
    }


    public OpticalPowerHelper.OpticalPowerListener onNewPowerReceived = new OpticalPowerHelper.OpticalPowerListener() {
        @Override
        public void onNewPowerReceived(OpticalPowerReading opticalPowerReading) {
            // 只接收当前安排的波长的读数
            if (null != opticalPowerReading
                    && null != opticalPowerReading.getWaveLengthBase()
                    && opticalPowerReading.getWaveLengthBase() == orderedWaveLengthBase)
                try {
                    rslts.add(new OpticalPower(opticalPowerReading.getWaveLengthBase().getWaveLength(), opticalPowerReading.getDbm()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    };


    public enum WaveLength {
        /**
         * The combined constant packs two wavelengths as 1490 * 10000 + 1577 = 14901577.
         */
        WL850nm(850), WL1300nm(1300), WL1310nm(1310), WL1490nm(1490), WL1550nm(1550), WL1577nm(1577), WL1625nm(1625), WL1270nm(1270), WL14901577nm(1490 * 10000 + 1577);
        public int mWaveLenthByNm = 0;

        WaveLength(int waveLenthByNm) {
            mWaveLenthByNm = waveLenthByNm;
        }

        public int getWaveLenthByNm() {
            return mWaveLenthByNm;
        }
    }

    /**
     * 光功率
     */
    public static final class OpticalPower {
        public WaveLength wavelength;
        public double dbm = 0;

        /**
         * Private, so only the listener in this class creates readings.
         */
        private OpticalPower(@NonNull WaveLength wavelength, double dbm) {
            this.wavelength = wavelength;
            this.dbm = dbm;
        }

        public WaveLength getWaveLenth() {
            return wavelength;
        }

        public double getPowerByDbm() {
            return dbm;
        }
    }


}
