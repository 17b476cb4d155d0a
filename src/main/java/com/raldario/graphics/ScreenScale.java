/*
 * Holds the screen size, converts coordinates laid out for a 1280x720 design to that size, and
 * loads asset images, either whole or cut into a grid.
 */
package com.raldario.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ScreenScale
{
	public static float displayWidth = 0,displayHeight = 0;
	public static int screenWidth = 1280;
	public static int screenHeight = 720;
	public static int gap = 50;
	public static int inset = 0;

	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;

	public static int scaleWidth(float value)
{
	// Maps a 1280-wide design coordinate to the real width: with screenWidth 1920, 640 gives 960,
	// and the cast truncates.
	return (int)(value/1280*screenWidth);
}

	public static Bitmap loadBitmap(Activity activity, String fileName)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream is = activity.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch( IOException e )
		{
			// On a read failure the method returns null.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap[] splitBitmap(Activity activity, String fileName, int row, int col)
	{
		Bitmap bmp = loadBitmap(activity, fileName);
		Bitmap []  bitmaps = new Bitmap[row*col];
		int k=0;
		for(int i=0;i<row;i++){
			for(int j=0;j<col;j++){
				// Cells fill row by row, so index k is i*col+j: in a 300x200 sheet split 2x3,
				// index 4 is the 100x100 cell at (100,100).
				Bitmap frame = Bitmap.createBitmap(bmp , bmp.getWidth() * j / col, bmp.getHeight() * i  / row , bmp.getWidth() / col, bmp.getHeight()/ row   );
				bitmaps[k] = frame;
				k++;
			}
		}

		bmp.recycle();
		System.gc();

		return bitmaps;
	}

	public static int scaleHeight(float value)
	{
		return (int)(value/720*screenHeight);
	}

}
