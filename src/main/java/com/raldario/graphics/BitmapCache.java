/*
 * Slices a horizontal sprite sheet into equal-width frames and keeps each result under its file
 * name until clearCache empties both maps.
 */
package com.raldario.graphics;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCache
{
	private static HashMap bitmapCache = new HashMap();
	private static HashMap<String, ArrayList<Bitmap>> sliceCache = new HashMap<>();
	
	public static ArrayList<Bitmap> loadFrames(Activity activity, String fileName, int frameCount)
	{
		// The key is the file name alone, so a later call with another frameCount gets the list
		// sliced the first time.
		ArrayList<Bitmap> result = sliceCache.get(fileName);
		
		if (result == null)
		{
			result = new ArrayList<>();
			Bitmap fullSheet = ScreenScale.loadBitmap(activity, fileName);
			
			for (int i = 0; i < frameCount; i++)
			{
				// Frame i starts at width*i/frameCount, so a 300-pixel sheet of 4 frames gives x =
				// 0, 75, 150 and 225, each 75 wide.
				Bitmap frame = Bitmap.createBitmap(fullSheet , fullSheet.getWidth() * i / frameCount, 0  , fullSheet.getWidth() / frameCount, fullSheet.getHeight()  );
								
				result.add(frame);
			}
			fullSheet.recycle();
			System.gc();
			sliceCache.put(fileName, result);
		}
		return result;
	}
	

	public static void clearCache()
	{
		bitmapCache.clear();
		sliceCache.clear();
	}

}
