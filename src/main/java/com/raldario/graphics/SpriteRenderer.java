/*
 * Draws the images in imageNames by index, loading each lazily from the assets into the matching
 * bitmaps slot the first time a draw uses it; GameState.view must be set first, because loading
 * goes through it. Anchor flags position every draw. A region is then either copied straight to a
 * destination rect or, when a transform is given, cut into its own bitmap and drawn through a
 * rotate-or-flip matrix. The scratch rects and the matrix are static, so each call overwrites
 * them.
 */
package com.raldario.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;

import com.raldario.aiqing.GameState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public abstract class SpriteRenderer extends SurfaceView
{
	/**
	 * An image's id is its index here, so inserting or reordering names changes what every id
	 * draws; a name listed twice gets two separate slots.
	 */
	public static final String[] imageNames = new String[]{"bust01.png","bust02.png","bust03.png","bust04.png","bust05.png","bust06.png","bg.jpg","t.png","start.png","conniute.png","help.png","set.png","more.png","about.png","gamebg1.jpg","logo1.png","logo2.png","talk.png","lan.png","jia.png","yu.png","biao.png","num.png","zuozi.png","icon.png","shuzi.png","zuo.png","xingq.png","chutalk.png","home.jpg","role1.png","tu.jpg","g1.jpg","g2.jpg","g4.jpg","g3.jpg","gj1.jpg","gj3.jpg","gj4.jpg","geeej4.jpg","yl1.jpg","yl2.jpg","dy.jpg","yy1.jpg","yy2.png","cf1.jpg","cf2.jpg","jb1.jpg","jb2.jpg","hb1.jpg","hb2.jpg","ct.jpg","rz1.png","rz2.png","rz3.png","rz4.png","rof1.png","rof2.png","rof3.png","rof4.png","pao.png","workbg2.jpg","life.png","baobg.png","life2.png","bao1.png","bao2.png","bao3.png","bao4.png","bao5.png","bao6.png","di.png","workbg3.jpg","ball.png","litiao1.png","litiao2.png","baixian.png","wdian1.png","mjname.png","nlname.png","wyname.png","yfnm.png","yyname.png","zjname.png","mjqb.png","nlqb.png","wyqb.png","yfqb.png","yyqb.png","mjtx.png","nltx.png","wytx.png","yftx.png","yytx.png","zjtx.png","qd.png","xiao.png","ku.png","role2.png","role3.png","role4.png","role5.png","gyx.png","gjx.png","ylx.png","dyx.png","yyx.png","cfx.png","jbx.png","ctx.png","hbx.png","work1.png","work2.png","work3.png","kown1.png","ausmeg.png","dateg.png","ing.png","lookg.png","musicg.png","phoneg.png","sleepg.png","sportg.png","workg.png","shopg.png","menug.png","zj.png","mjyf.png","kownbg.jpg","nlyf.png","wyyf.png","yyyf.png","yfyf.png","yybg.jpg","ydbg.jpg","amusebg.jpg","rzbg.jpg","spbg.jpg","lookrole.png","mjdyf.png","mjcqyf.png","mjxyf.png","mjyyf.png","wycqyf.png","wydyf.png","wyxyf.png","wyyyf.png","yycqyf.png","yydyf.png","yyxyf.png","yyyyf.png","yfdyf.png","yfcqyf.png","yfxyf.png","yfyyf.png","nldyf.png","nlxyf.png","nlyyf.png","nycqyf.png","zjcqyf.png","zjdyf.png","zjxyf.png","zjyyf.png","mjbg.png","nlbq.png","wybq.png","yfbq.png","yybq.png","over1.jpg","over2.jpg","mjover.png","nlover.png","wyover.png","yfover.png","yyover.png","wkbg.png","dijan.png","about2.png","bangzhu2.png","jixuyou2.png","kaishi2.png","moregame2.png","set2.png","xql2.png","xqt3.png","wd.png","back.png","shop.png","yinyue2.png","caidan2.png","seb.jpg","setb2.png","helpb.jpg","msk.png","sou.png","ui1.png","ui2.png","workbg1.jpg","bang.jpg","slp.jpg","waif.png","huoqujinbi.png","shuangbeixiaoguo.png","hhuidaozhucaidan.png","jixuyouxi.png","jbts.png","spts.png","shi.png","for.png","hong.png","lan.png","yd1.png","yd2.png","yd3.png","yd4.png","yd5.png","lq1.png","lq2.png","lq3.png","lq4.png","ks.png","q.png","d.png","sy.jpg","xin.png","sp1.png","sp2.png","sp3.png","sp4.png","erfen.png","tui.png","suiyins.png","bot.png","aboute.png","tui1.png","tui2.png","fh1.png","fh2.png"};
	static Bitmap [] bitmaps = new Bitmap[imageNames.length];
	
	private static int counter = 0;
	public static int textHeight = 20;

	private static Random random = new Random();
	
	public static Matrix matrix = new Matrix();
	private static Matrix rotateMatrix = new Matrix();
	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	/**
	 * measureTextWidth reuses this rect, so it holds the bounds of the last text measured.
	 */
	public static Rect textBounds = new Rect();
	
	public static int measureTextWidth(String text, Paint textPaint)
	{
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		return textBounds.width();
	}
	
	// returns the bitmap only when this call loaded it, otherwise null
	public static Bitmap loadBitmap(View view, int id)
	{
			Bitmap bitmap = null;
			if(bitmaps[id] == null)
			{
				AssetManager assets = view.getResources().getAssets();
				
				try
				{
					// If opening or decoding fails, the slot stays null and the next call tries
					// again.
					InputStream inputStream = assets.open( imageNames[id]);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;					
					bitmaps[id] = BitmapFactory.decodeStream( inputStream, null, options );
					inputStream.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
				bitmap = bitmaps[id];
			}
			
			return bitmap;
	}
	public static void recycleAll(){
		for(int i=0;i<bitmaps.length;i++){
			if(bitmaps[i] != null && !bitmaps[i].isRecycled()){
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
	}
	public static void recycle(int id){

		if(bitmaps[id] != null && !bitmaps[id].isRecycled()){
			bitmaps[id].recycle();
			System.gc();
			// Nulling the slot makes the next draw of this id load the file again.
			bitmaps[id] = null;
		}
	}
	public static void drawSprite(Canvas canvas, Paint paint, int id, int x, int y, int transform, int anchor)
	{
		loadBitmap(GameState.view, id);
		drawSpriteRegion(canvas, paint , id, 0, 0, bitmaps[id].getWidth(), bitmaps[id].getHeight(), x, y, transform, anchor);		
	}

	// anchor flags: 8 right, 1 horizontal center, 32 bottom, 2 vertical center
	public static void drawSpriteRegion(Canvas canvas, Paint paint, int id, int x0, int y0, int width, int height, int x, int y, int transform, int anchor)
	{
		loadBitmap(GameState.view, id);
		// Transform 0 copies the region as is. With anchor 3 (centred both ways), a 100x60 region
		// at (400,300) lands in the rect (350,270)-(450,330); anchor 0 keeps (x,y) as the top-left
		// corner.
		if (transform == 0)
		{
			srcRect.left = x0;
			srcRect.top = y0;
			srcRect.right = x0 + width;
			srcRect.bottom = y0 + height;
			
			// Right wins over horizontal centre, and bottom over vertical centre, because each
			// pair is an if/else.
			if ((anchor & 8) == 8)
			{
				x -= width;
			}
			else if ((anchor & 1) == 1)
			{
				x -= width >> 1;
			}

			if ((anchor & 32) == 32)
			{
				y -= height;
			}
			else if ((anchor & 2) == 2)
			{
				y -= height >> 1;
			}
			
			dstRect.left = x;
			dstRect.top = y;
			dstRect.right = x + width;
			dstRect.bottom = y + height;
			
			canvas.drawBitmap(bitmaps[id], srcRect, dstRect, paint );			
		}
		else
		{
			// Drawing a bitmap through a matrix draws the whole bitmap, so the region is cut out
			// first, on each call.
			Bitmap sub = Bitmap.createBitmap(bitmaps[id], x0, y0, width, height );
			// Cleared each time because drawTransformed adds a translation to the matrix.
			rotateMatrix.reset();
			// Anchoring here uses the unrotated width and height, even for quarter turns.
			if ((anchor & 8) == 8)
			{
				x -= width;
			}
			else if ((anchor & 1) == 1)
			{
				x -= width >> 1;
			}

			if ((anchor & 32) == 32)
			{
				y -= height;
			}
			else if ((anchor & 2) == 2)
			{
				y -= height >> 1;
			}
			
			// transforms 1-3 rotate, 4-7 flip vertically and then rotate
			switch( transform )
			{
				// Rotations and flips pivot on the bitmap's top-left corner and leave the image at
				// negative coordinates, so the translation moves its top-left back to (x,y). At
				// 270 degrees a w-by-h region covers x 0..h and y -w..0, hence y + width. Any
				// value other than 0 to 7 matches no case and draws nothing.
				case 1:
					rotateMatrix.postRotate(270);
					drawTransformed(canvas, paint, rotateMatrix, sub, x, y + width, height, width);
					break;

				case 2:
					rotateMatrix.postRotate(180);
					// At 180 degrees it covers x -w..0 and y -h..0, hence both offsets.
					drawTransformed(canvas, paint, rotateMatrix, sub, x + width, y + height, width, height);					
					break;

				case 3: 
					rotateMatrix.postRotate(90);
					// At 90 degrees it covers x -h..0 and y 0..w, hence x + height.
					drawTransformed(canvas, paint, rotateMatrix, sub, x + height, y, height, width);
					break;

				case 4:
					// setScale replaces the matrix contents, and the flip sends y to -h..0. Adding
					// the 180 degree turn gives a left-right mirror over x -w..0, hence x + width.
					rotateMatrix.setScale(1, -1);
					rotateMatrix.postRotate(180);
					drawTransformed(canvas, paint, rotateMatrix, sub, x + width, y, width, height);
					break;

				case 5:
					rotateMatrix.setScale(1, -1);
					// A flip alone covers y -h..0, hence y + height.
					drawTransformed(canvas, paint, rotateMatrix, sub, x, y + height, width, height);
					break;

				case 6:
					rotateMatrix.setScale(1, -1);
					rotateMatrix.postRotate(270);
					// A flip then 270 degrees covers x -h..0 and y -w..0.
					drawTransformed(canvas, paint, rotateMatrix, sub, x + height, y + width, height, width);
					break;

				case 7:
					rotateMatrix.setScale(1, -1);
					rotateMatrix.postRotate(90);
					// A flip then 90 degrees already lands at x 0..h and y 0..w, so no offset is
					// needed.
					drawTransformed(canvas, paint, rotateMatrix, sub, x, y, height, width);
					break;
			}
		}		
	}
	
	public static void drawSpriteToRect(Canvas canvas, Paint paint, int id, int x0, int y0, int width, int height, Rect target)
	{
		loadBitmap(GameState.view, id);
		// Stretches the whole image into target, whose corners are in 1280x720 design units and
		// are scaled to the screen. On a 1920x1080 screen, (100,100)-(200,150) becomes
		// (150,150)-(300,225).
		canvas.drawBitmap(bitmaps[id], null, new Rect(ScreenScale.scaleWidth( target.left), ScreenScale.scaleHeight( target.top), ScreenScale.scaleWidth(target.right), ScreenScale.scaleHeight(target.bottom)), paint );
	}
	
	public static void drawTransformed(Canvas canvas, Paint paint, Matrix matrix, Bitmap sub, int x, int y, int width, int height)
	{
		// postTranslate adds to the rotation or flip the matrix already holds, so the shift is
		// applied after it.
		matrix.postTranslate(x, y);
		canvas.drawBitmap(sub, matrix, paint);
	}
	
	public static void drawText(Canvas canvas, Paint paint, String text, int color, int x, int y, int anchor)
	{
		if( text != null )
		{
			// Uses the same anchor flags as images, but only the width is measured; the height is
			// the fixed textHeight. Canvas.drawText takes y as the baseline, so anchoring moves
			// the baseline.
			if ((anchor & 8) == 8)
			{
				x -= measureTextWidth(text, paint);
			}
			else if ((anchor & 1) == 1)
			{
				x -= measureTextWidth(text, paint) >> 1;
			}

			if ((anchor & 32) == 32)
			{
				y -= textHeight;
			}
			else if ((anchor & 2) == 2)
			{
				y -= textHeight >> 1;
			}
			
			setPaintColor(paint, color);
			canvas.drawText(text, x, y, paint);
		}
	}
	
	public static void setPaintColor(Paint paint, int color)
	{
		// Forces full opacity and ignores any alpha passed in, so 0x336699 becomes 0xFF336699.
		paint.setColor(color | 0xFF000000);
	}

	protected SpriteRenderer()
	{
		super(null);
	}
}
