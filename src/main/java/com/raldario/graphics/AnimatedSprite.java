/*
 * Plays a strip of frames sliced from one asset image, moving ahead at most one frame per
 * nextFrame call once frameDelay milliseconds have passed. Frames come from BitmapCache, so
 * sprites built from the same file share one list, and reset rewinds both the position and the
 * replay count.
 */
package com.raldario.graphics;

import android.graphics.Bitmap;

import com.raldario.aiqing.AiqingActivity;
import com.raldario.aiqing.GameState;

import java.util.ArrayList;

public class AnimatedSprite
{

	private AiqingActivity activity;
	private ArrayList<Bitmap> frames;
	private int frameCount;
	
	private long frameDelay;
	private long lastFrameTime;
	public int currentFrame;
	private boolean loop;
	private boolean finished;
	private int cycleCount;
	public AnimatedSprite(AiqingActivity activity, String fileName, int frameCount, long frameDelay, boolean loop)
	{
		this.activity = activity;
		this.frameCount = frameCount;
		this.frameDelay = frameDelay;
		this.currentFrame = 0;
		this.loop = loop;
		
		frames = BitmapCache.loadFrames(this.activity, fileName, frameCount);
		
	}
	
	public Bitmap nextFrame()
	{
		// The frame is read before advancing, so each call returns the frame that was current on
		// entry.
		Bitmap result = frames.get(currentFrame);
		
		long now = System.currentTimeMillis();
		// lastFrameTime starts at 0, so the first call advances at once.
		if (now - lastFrameTime >= frameDelay)
		{
			if(!GameState.paused)
			{
				currentFrame++;
			}			
			if(currentFrame==2 && cycleCount != 2){// the first two frames play three times before the rest
				currentFrame=0;
				cycleCount++;
			}
			lastFrameTime = now;
			// A non-looping sprite then stays on its last frame.
			if (currentFrame == frameCount)
			{
				if (loop)
				{
					currentFrame = 0;
					cycleCount = 0;
				}
				else
				{
					finished = true;
					currentFrame = frameCount - 1;
				}
			}
		}
		
		return result;
	}

	/**
	 * Starts the animation again from its first frame.
	 */
	public void reset()
	{
		currentFrame = 0;
		cycleCount = 0;
		finished = false;
	}
}
