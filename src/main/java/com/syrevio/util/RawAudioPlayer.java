/*
 * Plays audio through a single streaming AudioTrack. initPlayer creates and starts the track once,
 * and unInitPlayer stops and releases it. playData writes to the track, either decoding 160-byte
 * ADPCM blocks or passing the bytes straight through, depending on the codec id. All three lock
 * syncObj, so playback never overlaps setup or teardown, and isInit blocks playData until
 * initialization succeeds.
 */
package com.syrevio.util;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.jswutils.MLog;

public class RawAudioPlayer {
	private static final String TAG = "JswAudioPlayer";
	private static final MLog Log = new MLog(false);
	private static RawAudioPlayer		instance= null;
	private AudioTrack m_AudioTrack = null;
	private  final Object		syncObj = new Object();
	
	
	
	public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
	/**
	 * Each 160-byte ADPCM block decodes to four times as many bytes, 640.
	 */
	public static final int ADPCM_DECODE_BYTE_SIZE = (ADPCM_ENCODE_BYTE_SIZE*4);
	
	
	/**
	 * 4200 bytes holds six decoded blocks (3840 bytes); a seventh would need 4480.
	 */
	public static final int MAX_AUDIOBUF = 280*15;	
	byte[] pRaw = new byte[MAX_AUDIOBUF];
	byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
	
	int codecId=0;
	
	private boolean isInit = false;
	
	
	static RawAudioPlayer getInstance()
	{
		if(instance==null)
			instance = new RawAudioPlayer();
		
		return instance;
	}
	
	
	public void initPlayer(int type, int sampleRate, int channel, int audioFormat,int adpcm_pcmid){		
		synchronized(syncObj){		
			// Repeated calls are ignored until unInitPlayer clears isInit. If track creation
			// fails, isInit stays false and a later call can try again.
			if(isInit == false)  {
				codecId = type;
				if(!initAudioDev(sampleRate,channel,audioFormat)) {
					Log.d(TAG,"Init Audio Player fail");
					return;
				}
				AdpcmCodec.resetDecoder(channel,adpcm_pcmid);
					
				m_AudioTrack.play();
				isInit = true;				
			}
		}		
	}
	
	
	public void unInitPlayer(){
		
		synchronized(syncObj){
			
			if(isInit == true) {				
				if(m_AudioTrack != null) {
					// Only a track that is playing is stopped and flushed before release.
					if(m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					{						
						try {
							m_AudioTrack.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							return;  
						}
						m_AudioTrack.flush();						
					}
					m_AudioTrack.release();	
					m_AudioTrack = null;
				}
				isInit = false;
			}
		}
	}
	
	public void playData(byte[] data, int len)
	{
		synchronized(syncObj){
			
			
		 	
				if(isInit == true) {
					
					if(1280 == codecId ){
						int dstOffset = 0;
						int srcLen = Math.max(0, Math.min(len, data.length));
						// Trailing bytes short of a full block are dropped. For len 1600 there are
						// 10 blocks: 3840 bytes are written when the seventh block would overflow
						// pRaw, and the remaining 2560 bytes are written after the loop.
						int nFrameCount = srcLen/ADPCM_ENCODE_BYTE_SIZE;
						for(int i=0; i<nFrameCount; i++){
								// move the current ADPCM frame to the start of the buffer before decoding
								System.arraycopy(data, (i == 0) ? 0 : ADPCM_ENCODE_BYTE_SIZE, data, 0, srcLen-i*ADPCM_ENCODE_BYTE_SIZE);	
								AdpcmCodec.decode(data, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
								if(dstOffset + ADPCM_DECODE_BYTE_SIZE > pRaw.length){
									m_AudioTrack.write(pRaw, 0, dstOffset);
									dstOffset = 0;
								}
								System.arraycopy(bufTmp, 0, pRaw, dstOffset, ADPCM_DECODE_BYTE_SIZE);
								dstOffset += ADPCM_DECODE_BYTE_SIZE;
						}					
						m_AudioTrack.write(pRaw, 0, dstOffset);
					}
					else if(1279 == codecId ){
						m_AudioTrack.write(data, 0, len);
					}
				}         
		   
		 }
	}
	
	private boolean initAudioDev(int sampleRateInHz, int channelConfig, int audioFormat)
	{
		int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		
    	
		Log.d(TAG, "Buffsize =" + minBufSize + " channel=" + channelConfig);
		// Fails early when the platform rejects the combination of rate, channel and format.
		if(minBufSize == AudioTrack.ERROR || minBufSize == AudioTrack.ERROR_BAD_VALUE )
		{			
			return false;
		}
		
		try{
	    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
	    												channelConfig, audioFormat, minBufSize, 
	    												AudioTrack.MODE_STREAM);
	    Log.d(TAG,"Initial AudioTrack sampleRate:" + sampleRateInHz + 
	    						" channel:" + channelConfig + " audioFomat:" + audioFormat + " miniBufSize:" + minBufSize);
    	}catch(java.lang.IllegalArgumentException e){
    		  Log.d(TAG,"Init audio player fail");
    		  return false;
    	}
		
		return true;
	}
}
