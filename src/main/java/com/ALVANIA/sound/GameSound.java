package com.ALVANIA.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * All state is static, so one player and one pool are shared by the whole process until clearup.
 */
public class GameSound {
	/** Context of application */
	static Context mContext;
	
	/** Audio manager */
    static AudioManager mAudioManager;

    /** Soundpool object */
    static SoundPool soundPool;

    /** Array of sounds, accessible via ID */
    static HashMap<Integer, Integer> soundPoolMap; 

    /** Stream ID that play returned last for each index, for stop */
    static HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>();
	
    static MediaPlayer mediaPlayer;
    


	/**
	 * Any previous player is stopped and released first so only one background track plays at a
	 * time.
	 */
	public static void PlayBG(Context _context, int srcID) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(_context, srcID);
		mediaPlayer.start();
		return;
	}

	public static void PlayLoopBG(Context _context, int srcID) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(_context, srcID);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
		return;
	}

	public static void StopBG() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return;
	}	
	
	//*************************sound effect***********************//
	
	/**
	 * Initialise the shared pool object
	 */
	public static void InitSound(Context _mContext) {
		if (soundPool == null) {
			mContext = _mContext;
			// SoundPool(int maxStreams, int streamType, int srcQuality)
			soundPool = new SoundPool(31, AudioManager.STREAM_MUSIC, 100);
			// Create sound pool map
			soundPoolMap = new HashMap<Integer, Integer>();

			// Create audio manager
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * Add a new sound to the pool
	 * 
	 * @param index
	 *            - index number of the sound
	 * @param SoundID
	 *            - resource ID of the sound
	 */
	public static void addSound(int index, int SoundID) {
		// Must follow InitSound, since it uses the pool and map created there. The map stores the
		// sample ID that load returns, keyed by the caller's index.
		soundPoolMap.put(index, soundPool.load(mContext, SoundID, 1));
	}

	/**
	 * Play a given sound in the sound pool
	 * 
	 * @param index
	 *            - index of the sound to be played
	 */
	public static void playSound(int index) {
		// Scales by the current media volume, for example 6 of 15 gives 0.4 for both channels.
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		streamMap.put(index, soundPool
				.play(soundPoolMap.get(index).intValue(), streamVolume, streamVolume, 1, 0, 1f));
	}
	
	/**
	 * A loop count of -1 makes it repeat until stopped.
	 */
	public static void playLoopSound(int index) {
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		streamMap.put(index, soundPool
				.play(soundPoolMap.get(index).intValue(), streamVolume, streamVolume, 1, -1, 1f));
	}
	
	/**
	 * SoundPool.stop takes a stream ID, so the one that play returned for the index is stopped,
	 * not the sample ID from load.
	 */
	public static void stopLoopSound(int index){
	        soundPool.stop(streamMap.get(index));
	}	
	
	public static void stopSound(int index){
		soundPool.stop(streamMap.get(index));
	}

	/**
	 * Releases both players; soundPoolMap is cleared unconditionally, so this requires InitSound
	 * to have run.
	 */
	public static void clearup(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		mAudioManager = null;
		soundPoolMap.clear();
		soundPoolMap = null;
	}	
}
