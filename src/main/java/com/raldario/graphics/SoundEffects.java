/*
 * Preloads the click sound into a SoundPool and plays effects by game id while GameState.soundOn
 * is set; soundIds maps each game id to its pool id.
 */
package com.raldario.graphics;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.raldario.aiqing.GameState;
import com.raldario.aiqing.R;

import java.util.HashMap;

public class SoundEffects
{
	SoundPool soundPool;
	HashMap<Integer, Integer> soundIds;
	
	public SoundEffects(Context context)
	{
		soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<>();
		
		soundIds.put(1, soundPool.load(context, R.raw.click, 1));
	}

	public void playSound(int soundId)
	{
		if( GameState.soundOn )
		{
			try
			{
				// An id with no entry unboxes null and throws, and the catch prints that error.
				soundPool.play(soundIds.get(soundId), 1, 1, 1, 0, 1);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
}
