package com.raldeza;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.game.view.MenuView;
import com.belrotra.threemod.R;

import java.util.HashMap;

/**
 * Keys 1–21 map to loaded samples: 5–8 praise, 9–17 score, 18–20 skill, 21 lose.
 */
public final class SoundManager
{
	private SoundPool soundPool;

	private HashMap<Integer, Integer> soundIds;

	public final void play(final int soundId)
	{
		if (!MenuView.soundEnabled)
		{
			return;
		}
		// loadSounds must run first. A key outside 1–21 gets null from the map and unboxing it
		// throws.
		soundPool.play(soundIds.get(soundId), 1.0f, 1.0f, 0, 0, 1.0f);
	}

	/**
	 * 加载声音资源
	 * 
	 * @param context
	 */
	public final void loadSounds(final Context context)
	{
		// Up to 30 streams can play at once.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		// SoundPool.load returns at once and decodes in the background. Playing before a sample is
		// ready makes no sound.
		soundIds.put(1, soundPool.load(context,
				R.raw.clickbutton, 1));
		soundIds.put(2, soundPool.load(context, R.raw.go, 1));
		soundIds.put(3, soundPool.load(context, R.raw.move, 1));
		soundIds.put(4, soundPool.load(context,
				R.raw.newrecord, 1));
		soundIds.put(5, soundPool.load(context, R.raw.praise_1,
				1));
		soundIds.put(6, soundPool
				.load(context, R.raw.praise_2, 1));
		soundIds.put(7, soundPool
				.load(context, R.raw.praise_3, 1));
		soundIds.put(8, soundPool
				.load(context, R.raw.praise_4, 1));
		soundIds.put(9, soundPool.load(context, R.raw.score_1, 1));
		soundIds.put(10, soundPool.load(context, R.raw.score_2, 1));
		soundIds.put(11, soundPool.load(context, R.raw.score_3, 1));
		soundIds.put(12, soundPool.load(context, R.raw.score_4, 1));
		soundIds.put(13, soundPool.load(context, R.raw.score_5, 1));
		soundIds.put(14, soundPool.load(context, R.raw.score_6, 1));
		soundIds.put(15, soundPool.load(context, R.raw.score_7, 1));
		soundIds.put(16, soundPool.load(context, R.raw.score_8, 1));
		soundIds.put(17, soundPool.load(context, R.raw.score_9, 1));
		soundIds.put(18, soundPool.load(context, R.raw.skill_1, 1));
		soundIds.put(19, soundPool.load(context, R.raw.skill_2, 1));
		soundIds.put(20, soundPool.load(context, R.raw.skill_3, 1));
		soundIds.put(21, soundPool.load(context, R.raw.soundlose, 1));
	}
}
