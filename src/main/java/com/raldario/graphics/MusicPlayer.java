/*
 * Wraps one looping MediaPlayer for background music. play starts it only while GameState.soundOn
 * is set and it isn't already playing, and pause stops it whatever that setting is.
 */
package com.raldario.graphics;

import android.content.Context;
import android.media.MediaPlayer;

import com.raldario.aiqing.GameState;

public class MusicPlayer
{
	public MediaPlayer player;
	
	public MusicPlayer(Context context, int resourceId)
	{
		player = MediaPlayer.create(context, resourceId);			
		player.setLooping(true);
	}
	
	public void play()
	{
		if( GameState.soundOn )
		{
			try
			{
				if( player != null && ! player.isPlaying() )
				{
					player.start();
				}
			}
			catch( Exception e )
			{
				// Playback errors are printed, not thrown.
				e.printStackTrace();
			}
		}
	}
	
	public void pause()
	{
		try
		{
			if( player != null && player.isPlaying() )
			{
				player.pause();				
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
