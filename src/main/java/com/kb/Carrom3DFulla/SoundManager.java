package com.kb.Carrom3DFulla;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's sounds from a SoundPool: init() loads the raw sound of each IPoolManager id,
 * playSound(id, volume 0..100) plays one, release() frees them. The game screen makes it and puts
 * it in GameBoard.spMgr.
 */
public class SoundManager implements IPoolManager
{
	/**
	 * One row per id. Ids must be distinct, because a repeated id would replace the earlier sample
	 * in loaded.
	 */
	private static final int[][] SOUNDS = {{STRIKER_SOUND, R.raw.striker}, {COIN_SOUND, R.raw.coin},
			{MULTICOIN_SOUND, R.raw.multicoin}, {COINCOIN_SOUND, R.raw.coincoin}, {POCKET_SOUND, R.raw.pocket},
			{POOL_CUE_SOUND, R.raw.pool_cue}, {POOL_CUSHION_SOUND, R.raw.pool_cushion},
			{POOL_BALL_BALL_SOUND, R.raw.pool_ball_ball}, {POOL_POCKET_SOUND, R.raw.pool_pocket},
			{SNKR_POCKET_SOUND, R.raw.snkr_pocket}, {ONLINE_SOUND, R.raw.alert1}, {FOUL_SOUND, R.raw.foul}};
	
	private final Context context;
	private SoundPool soundPool = null;
	private final SparseIntArray loaded = new SparseIntArray();
	
	public SoundManager(Context context)
	{
		this.context = context;
	}
	
	@SuppressWarnings("deprecation")
	public void init()
	{
		// Releases any earlier pool, so calling init again never leaves two pools.
		release();
		// At most 4 sounds play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int[] sound : SOUNDS)
			loaded.put(sound[0], soundPool.load(context, sound[1], 1));
	}
	
	public void release()
	{
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
		loaded.clear();
	}
	
	public void playSound(int soundId, int volume)
	{
		// Gives 0 for an id never loaded, or after release, and then nothing plays.
		int sample = loaded.get(soundId);
		if (soundPool != null && sample != 0)
		{
			// Clamped to 0..100 and scaled: 50 gives 0.5, and 150 gives 1.0.
			float v = Math.max(0, Math.min(100, volume)) / 100.0f;
			soundPool.play(sample, v, v, 1, 0, 1.0f);
		}
	}
}
