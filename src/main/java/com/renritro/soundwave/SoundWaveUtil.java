/*
 * Holds one set of capture settings and derives from them the frame length in samples and the
 * block and frame durations in seconds. Every constructor and update ends in computeparam, which
 * keeps the derived fields in step with the inputs. isSame compares only the five settings, and
 * getNearPower2 supplies the base block size for a sample rate.
 */
package com.renritro.soundwave;

import java.io.Serializable;

public class SoundWaveUtil implements Serializable {
    public int sampleRate;
    public int blockCount;
    public int doneMA;	///< 화면갱신누적시키는 갯수
    public int blockSize;
    public int frameSize;	///< 화면에 표시되는 샘플 개수
    public boolean isspeaker_enable;
    public double blockSizeTime, frameSizeTime;

    public static int REQUESTCODE_RECORD_AUDIO = 100;
    public static int SERIES_DIGIT = 6;

    public SoundWaveUtil() {
        frameSize = 0;
        blockSizeTime = 0.0;
        frameSizeTime = 0.0;
        sampleRate = 11025;
        blockCount = 2;
        doneMA = 5;
        // 11025 / 20 = 551, nearest power of two 512; with blockCount 2 this gives frameSize 1024,
        // about 0.0464 s per block and 0.0929 s per frame.
        blockSize = getNearPower2(sampleRate);
        isspeaker_enable = false;

        computeparam();
    }

    public SoundWaveUtil(SoundWaveUtil config) {
        sampleRate = config.sampleRate;
        blockCount = config.blockCount;
        doneMA = config.doneMA;
        blockSize = config.blockSize;
        isspeaker_enable = config.isspeaker_enable;

        computeparam();
    }

    public void update(SoundWaveUtil config) {
        sampleRate = config.sampleRate;
        blockCount = config.blockCount;
        doneMA = config.doneMA;
        blockSize = config.blockSize;
        isspeaker_enable = config.isspeaker_enable;

        computeparam();
    }

    /**
     * Leaves isspeaker_enable as it was, unlike update(SoundWaveUtil).
     */
    public void update(int arg_sampleRate, int arg_blockCount, int arg_doneAveraging, int arg_blockSize) {
        sampleRate = arg_sampleRate;
        blockCount = arg_blockCount;
        doneMA = arg_doneAveraging;
        blockSize = arg_blockSize;

        computeparam();
    }

    private void computeparam() {
        // frame size in samples and block/frame durations in seconds
        frameSize = blockCount * blockSize;
        // With sampleRate 0, double division gives infinity instead of throwing.
        blockSizeTime = 1.0 / sampleRate * blockSize;
        frameSizeTime = 1.0 / sampleRate * frameSize;
    }

    // check Config
    public static boolean isSame(SoundWaveUtil A, SoundWaveUtil B){
        // Derived fields are not compared, since computeparam rebuilds them from these.
        if(A.sampleRate != B.sampleRate)return false;
        if(A.blockCount != B.blockCount)return false;
        if(A.doneMA != B.doneMA)return false;
        if(A.blockSize != B.blockSize)return false;
        if(A.isspeaker_enable != B.isspeaker_enable)return false;

        return true;
    }

    /**
     * Returns the power of two nearest sampleRate / 20, with ties going to the larger one.
     * Examples: 8000 gives 400, which maps to 512 (144 from 256, 112 from 512); 44100 gives 2205,
     * which maps to 2048. Rates below 60 yield 1 or 2.
     */
    public static int getNearPower2(int sampleRate) {
        int p1 = sampleRate / 20, p2 = 1, p3 = 2;

        // find power of p
        while (p3 < p1) {
            p2 = p3;
            p3 *= 2;
        }

        return (p1 - p2 < p3 - p1) ? p2 : p3;
    }
}
