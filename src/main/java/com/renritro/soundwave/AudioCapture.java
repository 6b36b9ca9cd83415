/*
 * Reads mono 16-bit microphone audio on an AsyncTask worker thread and keeps a sliding window of
 * normalized samples. When wavetype is not 1, each block also produces a level in dB, an FFT
 * magnitude spectrum in dB averaged over the last doneMA frames, and the peak frequency. start()
 * has to come first, because it sizes every array and starts a new AudioRecord; until then the
 * loop only sleeps. After each processed block the listener is told, and isDataActive() reports
 * whether the public arrays hold data yet.
 */
package com.renritro.soundwave;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import org.jtransforms.fft.DoubleFFT_1D;

public class AudioCapture extends AsyncTask<Void, Integer, Void> {
	public SoundWaveUtil myConfg = new SoundWaveUtil();
	
	private AudioRecord audioRecord;
	DoubleFFT_1D fft;
	public int loudIndex = 0;
	public int peakIndex = 0;

	double[] audioDataDoubles;
	short[] buffer;

	double referencePressure;
	double calValue;
	
	int Nyquist;
	public int wavetype = 0 ; //sound wave type
	
	// data for processing
	public double[] timeMicData = null;
	public double[] normMicData = null;
	public double[] freqMicData = null;
	public double[] magnitudeMicData = null;
	
	public double dBSPL = 0.;
	public double peakFrequency = 0.;

	private boolean startTask = false;
	private boolean isRecording = false;

        
	double[] re; // real part of complex number
	double[] im; // imaginary part of complex number
	double Vrms = 0.;
	
	double sqrt2 = Math.sqrt(2.);
	
	double[] magnitudeSumMA; // moving average 
	int countsMA;
	double[][] magnitudeMA; // mono audio frame by frame
	private boolean isdataactive = false; // sound capture data active flag
	// should be used for compute data in main activity
	private ProgressMicDataListener mListener; // thread communicate with mainactivity

	// add Listener
	public void addProgressMicDataListener(final ProgressMicDataListener listener) {
		mListener = listener;
	}

	public boolean isRecording() { return isRecording; }
	
	public boolean isDataActive() { return isdataactive; }

	/**
	 * The flag is cleared before the arrays are reallocated. Once Buffersetup has started the
	 * recorder, setting isRecording lets the worker loop begin reading.
	 */
	public void start() {
		isdataactive =false;
		Buffersetup();
		isRecording = true;
	}
	
	public void stop() {
		// start() makes a new recorder each time, so this one is released along with the microphone.
		if (isRecording) {
			audioRecord.stop();
			audioRecord.release();
		}
		isRecording = false;
	}
	
	/**
	 * The sliding window needs frameSize to be at least blockSize * blockCount, because each new
	 * block is written starting at blockSize * (blockCount - 1).
	 */
	private void Buffersetup(){
		Nyquist = myConfg.frameSize / 2;	
		timeMicData = new double[myConfg.frameSize];
		normMicData = new double[myConfg.frameSize];
		freqMicData = new double[myConfg.frameSize];
		magnitudeMicData = new double[myConfg.frameSize];
		
		buffer = new short[myConfg.blockSize];

		// Samples are stored interleaved as real/imaginary pairs, so this array and the FFT length
		// are twice frameSize; realForward transforms the array in place.
		audioDataDoubles = new double[myConfg.frameSize * 2];
        re = new double[myConfg.frameSize];
        im = new double[myConfg.frameSize];
		// The rows hold past magnitude frames: doneMA rows for the average plus one row for the
		// incoming frame.
		magnitudeMA = new double[myConfg.doneMA + 1][myConfg.frameSize];
		magnitudeSumMA = new double[myConfg.frameSize];
        
        

		fft = new DoubleFFT_1D(myConfg.frameSize * 2);
		
		// Bin spacing is 1 / frameSizeTime, so a 0.1 s frame gives 10 Hz bins and bin 5 maps to 50
		// Hz.
		double delTime = myConfg.blockSizeTime / myConfg.blockSize;
		double delFreq = 1.0 / myConfg.frameSizeTime;
		
		for (int i = 0; i < freqMicData.length; i++) {
			freqMicData[i]= i * delFreq;
			timeMicData[i] = i * delTime;
		}
		
		// The buffer size is in bytes: 2 bytes per 16-bit sample, times two blocks.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				myConfg.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				myConfg.blockSize * 2 * 2);
		
		countsMA = 0;
		// Levels are computed against 0.0002, and calValue is a dB offset that starts at 0.
		referencePressure = 0.0002;
		calValue = 0.;
		
		Vrms = 0.;
		audioRecord.startRecording();
	}
	

	@Override
	protected Void doInBackground(Void... voids) {
	    //Stop when cancelled or recording gets any errors
		int audioStatus;
        
		while (true)
		{
			try {
			// Cancellation is checked once per pass, so a blocking read finishes before the loop
			// exits.
			if (isCancelled())
            {
                break;
            }
			
	        if (isRecording) {
	             switch (wavetype) {
	             // This mode only refreshes the sample window and computes no level or spectrum.
	             case 1:
	    			audioStatus = audioRecord.read(buffer, 0, myConfg.blockSize);
	    			System.arraycopy(normMicData, myConfg.blockSize, normMicData, 0, myConfg.blockSize * (myConfg.blockCount-1));
	    			for(int index=0,i=0; i < audioStatus; i++){
	    				normMicData[index + myConfg.blockSize * (myConfg.blockCount-1)] = buffer[i] / 32768.0;
	    				  index++;
	    			}
	    			updateData();
	    			isdataactive = true;
	    			break;
	             default:
	            	 
					audioStatus = audioRecord.read(buffer, 0, myConfg.blockSize);
					// The oldest block is dropped and the newest is written at the tail. With
					// blockCount 4 and blockSize 1024, 3072 samples shift left and the new block
					// fills 3072..4095. If read returns fewer samples, or a negative code, part of
					// the tail keeps its pre-shift values.
					System.arraycopy(normMicData, myConfg.blockSize, normMicData, 0, myConfg.blockSize * (myConfg.blockCount-1));
	                
	    			for(int index=0,i=0; i < audioStatus; i++){
	    				normMicData[index + myConfg.blockSize * (myConfg.blockCount-1)] = buffer[i] / 32768.0;
	    				  index++;
	    			}
	    			
	    			int ii = 0;
	    			double loudMag = -1.0;
	    			Vrms = 0.;
	    			
	    			//this loop could be omitted by inner audioDataDoubles implementation
	    			// audioDataDoubles should be revised in SDK
	    			for (int i = 0; i < normMicData.length; i++, ii+=2) {
	    				audioDataDoubles[ii] = normMicData[i];
	    				audioDataDoubles[ii+1] = 0.;
	                    
	                    if (loudMag < normMicData[i]) {
	                       loudMag =normMicData[i];
	                       loudIndex = i;
	                   }
	                    
	                    Vrms += audioDataDoubles[ii] * audioDataDoubles[ii];
	                }
	    			
	    			// A silent frame would make log10(0) negative infinity, so the frame is
	    			// skipped and the listener is not told.
	    			if(0. == Vrms){
	    				Log.e("AudioCapture" ,"Vrms is ZERO !!!!!!!!!!!!!!!!");
	    				continue;
	    			}
	    			
	    			Vrms /= myConfg.frameSize; 
	    			Vrms = Math.sqrt(Vrms);
	    			// For example, Vrms 0.02 with calValue 0 gives 20 * log10(0.02 / 0.0002) = 40
	    			// dB.
	    			dBSPL = calValue + 20 * Math.log10(Vrms / referencePressure);
	    			
	    			fft.realForward(audioDataDoubles);
	    			// Only bins 0..Nyquist-2 are filled. Once doneMA frames are stored, the oldest
	    			// row is subtracted, so the running sum always covers doneMA frames.
	    			for(int index=0,i=0; index < Nyquist-1; index++, i+=2) {	
	    				
	    				re[index] = audioDataDoubles[i];
	    				im[index] = audioDataDoubles[i+1];
	    				magnitudeMicData[index] = Math.sqrt(re[index] * re[index] + im[index] * im[index]);
	    				magnitudeMicData[index] /=myConfg.blockSize;
	    				
	    				magnitudeMicData[index] = 20 * Math.log10(magnitudeMicData[index] * sqrt2);
	    				
	    				magnitudeSumMA[index] += magnitudeMicData[index];
	    				
	    				if(countsMA == myConfg.doneMA){
	    					magnitudeSumMA[index]-=magnitudeMA[0][index];
	    				}
	    				
	    			}
	    		 
	    			System.arraycopy(magnitudeMicData, 0, magnitudeMA[countsMA], 0, magnitudeMicData.length);
	    			
	    			// moving average and FIFO of magnitude frames
	    			if(countsMA == myConfg.doneMA){
	    				double[] lTemp;
	    				for(int i = 0; i < Nyquist-1; i++){
	    					magnitudeMicData[i] = magnitudeSumMA[i] / countsMA;
	    				}
	    				
	    				lTemp = magnitudeMA[0];
	    				for(int i = 0; i < myConfg.doneMA; i++){
	    					magnitudeMA[i]=magnitudeMA[i+1];
	    				}
	    				magnitudeMA[myConfg.doneMA]= lTemp;
	    				
	    			}

	    			double loudMa = -1000.;
	    				
	    			// find peak index of the magnitude spectrum
	    			for(int index = 0; index < Nyquist-1; index++){
	    			 	if(loudMa < magnitudeMicData[index]){
	    					loudMa = magnitudeMicData[index];
	    				    peakIndex = index;
	    				}
	    			}
	    			
	    			// After the first fill, countsMA stays at doneMA, so every later frame is
	    			// averaged.
	    			if(countsMA == myConfg.doneMA){
	    				countsMA = myConfg.doneMA - 1;
	    			}
	    			countsMA++;
	    			
	    			// Last index of trust freq = Nyquist-1
	    			peakFrequency = freqMicData[peakIndex];

	    			// Bin 0 is recomputed from this frame alone after averaging and after the peak
	    			// search, so it shows the current frame rather than the average.
	    			magnitudeMicData[0] = Math.sqrt(re[0] * re[0] + im[0] * im[0]);
	    			magnitudeMicData[0] = magnitudeMicData[0] / myConfg.blockSize * sqrt2;
	    			magnitudeMicData[0] = 20 * Math.log10(magnitudeMicData[0] );             

	    			updateData();
	    			isdataactive = true;
	             }
	        }else {
	                // While not recording, the loop polls once per second.
	                Thread.sleep(1000);
	        }	
			} catch (Throwable e) {
				Log.e("ErrorRecording", "The sampling configuration is invalid to receive data.");
				break;
			}
		}
    	Log.d("kbm","doInBackground: sound thread end");
		return null;
	}

	// notify listener that new data is ready, to pass to main activity
    private void updateData() {
        // The callback runs on the worker thread, not the UI thread.
        if (mListener != null) {
            mListener.AsyncTaskOnGetMicData();
        }
    }

	@Override
	protected void onProgressUpdate(Integer... value) {
	    super.onProgressUpdate(value);

	}

}
