package com.raldario.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.raldario.graphics.ScreenScale;
import com.raldario.graphics.SpriteRenderer;

/**A sprite refers to a character in the game.<br/>
 * A sprite contains the coordinates in the screen, timing of the power calculated the physics.
 */
public class Sprite{
	
	/**The x coordinate of this character
	 * 
	 */
	public int posX=0;
	
	/**The y coordinate of this character
	 * 
	 */
	public int posY=0;
	
	/**Continuous time a character conducted a act
	 * 
	 */
	public long duration;
	
	/**The state of a character.
	 * 
	 */
	public int stage = 0;
	
	/**The code of the act a character can do
	 * 
	 */
	public int motion;
	
	/**The code of the image
	 * 
	 */
	public int imageId;				

	/**The start time of an act.
	 * 
	 */
	private long startTime;
	
	

	/**
	 * Where a motion ends. The first constructor leaves both at 0, and the last leaves targetY at
	 * 0.
	 */
	private int targetX;
	private int targetY;	

	/**
	 * Where the sprite was built, so close() can put it back there.
	 */
	private int startX;
	private int startY;
	/**
	 * Starts at 0, so the first step() or press() acts at once. step, press and recover share this
	 * timer.
	 */
	private long lastTickTime = 0; 
	private int counter = 0; 	
	
	private boolean pressed = false;
	private int pressCount;
	private long lastFlashTime = 0;
	private int flashStep=0;
	private Paint paint;
	
	public Sprite(int imgId, int pX, int pY, int m) {

		this.imageId = imgId;
		this.posY = pY;
		this.posX = pX;
		this.startX = pX;
		this.startY = pY;
		this.motion = m;
		paint = new Paint();
	}
	
	/**
	 * Constructs a sprite that moves to a target position.
	 * @param imgID The code of the image to show the sprite.
	 * @param posX X coordinates of the place it shows.
	 * @param posY Y coordinates of the place it shows.
	 * @param targetX X coordinates of the place it goes to.
	 * @param targetY Y coordinates of the place it goes to.
	 * @param duration Continuous time of an act.
	 * @param m The code of the motion.
	 */
	public Sprite(int imgId, int posX, int posY, int targetX, int targetY, long duration, int m) {
		this.imageId = imgId;
		this.targetX = targetX;
		this.targetY = targetY;
		this.duration = duration;
		this.posY = posY;
		this.lastTickTime = 0;
		this.posX = posX;
		this.startX = posX;
		this.startY = posY;
		this.motion = m;
		this.pressed = false;
		this.stage=0;
		this.startTime=System.currentTimeMillis();
		
		this.counter = 0;
		paint = new Paint();
	}

	/**
	 * m comes before duration and targetX here, unlike the seven-argument constructor.
	 */
	public Sprite(int imgId, int posX, int posY, int m, long duration,int targetX) {

		this.imageId = imgId;
		this.posY = posY;
		this.posX = posX;
		this.targetX=targetX;
		this.startX = posX;
		this.startY = posY;
		this.duration = duration;
		this.motion = m;
		this.lastTickTime = 0;
		paint = new Paint();

	}

	/**
	 * Advances the movement of the current motion by one tick.
	 */
	public void step() {

		// Motion 0, every 20 ms: up 415 and right 95 until targetX is reached. Starting at x 0
		// with targetX 300 takes four ticks (95, 190, 285, 380).
		if (motion == 0 && System.currentTimeMillis() - lastTickTime >= 20) {
			
			lastTickTime = System.currentTimeMillis();		
			if (stage == 0) {
				
				posY -= 415;
				if (posY <= targetY) stage = 1;	
				posX+=95;
				if(posX>=targetX) stage=2;	
			} else if (stage==1){
				// Reaching targetY first only sends stage to 2 on the next tick.
				stage=2;
				}
			else if(stage==2){//停在目标点
				// In stage 2 every tick snaps back to the target, so outside changes to posX or
				// posY do not last.
				posY=targetY;
				posX=targetX;
			}
			

		}
		// Motion 1 turns on fixed coordinates 596, 191 and 610 rather than the target. It goes
		// left 50 and down 5, then right 30 and up 10, then snaps.
		if (motion == 1 &&  System.currentTimeMillis() - lastTickTime >= 30) {
			
			lastTickTime = System.currentTimeMillis();		
			if (stage == 0) {
				posX-=50;
				posY+=5;
				if(posX<=596&&posY>=191) stage=1;				 

			}else if(stage==1){
				posX+=30;
				posY-=10;
				if(posX>=610) stage=2;
			}
			else if(stage==2){//停在目标点
				posX=targetX;
				posY=targetY;
			}
			

		}
		// Motion 2 overshoots right by steps of 65, takes one step back of 30, then snaps.
		if (motion == 2 && System.currentTimeMillis() - lastTickTime >= 30) {
			
			lastTickTime = System.currentTimeMillis();		
			if (stage == 0) {
				
				posX += 65;
				if (posX >= targetX) stage = 1;	
			} else if (stage==1){
				posX-=30;
				stage=2;
				}
			else if(stage==2){//停在目标点
				posX=targetX;
				posY=targetY;
			}
			

		}
		// Motion 3 bounces. It rises 46 per tick until 3 above targetY, then falls 15 per tick
		// until 10 below.
		if (motion == 3 && System.currentTimeMillis() - lastTickTime >= 30) {
			
			lastTickTime = System.currentTimeMillis();
			
			if (stage == 0) {			
				posY-=46;
				if (posY <= targetY - 3) stage = 1;	
			} else if (stage==1){
				posY+=15;
				if(posY >= targetY + 10) stage=2;
				}
			else if(stage==2){//停在目标点
				posX=targetX;
				posY=targetY;
			}
			

		}
		
		// Motion 4 is the reverse bounce every 20 ms: down 56 until 22 past targetY, then up 35
		// until 54 before it.
		if (motion == 4 && System.currentTimeMillis() - lastTickTime >= 20) {
			
			lastTickTime = System.currentTimeMillis();		
			if (stage == 0) {		
				
				posY+=56;
				if (posY >= targetY + 22) stage = 1;
			} else if (stage==1){
				posY-=35;
				if(posY <= targetY - 54) stage=2;
				}
			else if(stage==2){//停在目标点
				posX=targetX;
				posY=targetY;
			}

		}
		// Motion 5 is the same shape every 25 ms with steps of 45 and 20, turning at +15 and -35.
		if (motion == 5 && System.currentTimeMillis() - lastTickTime >= 25) {
			
			lastTickTime = System.currentTimeMillis();		
			if (stage == 0) {	
				posY+=45;
				if (posY >= targetY + 15) stage = 1;
			} else if (stage==1){
				posY-=20;
				if(posY <= targetY - 35) stage=2;
				}
			else if(stage==2){//停在目标点
				posX=targetX;
				posY=targetY;
			}			
		}			
	}

	

	public void draw(Canvas c, Paint p) {
		// Draws into a 433 by 455 box grown by ScreenScale.gap on every side.
		if(motion<6&&!pressed)
		SpriteRenderer.drawSpriteToRect(c, p, 
				imageId, posX,posY, 
				0, 20,
				new Rect(posX-ScreenScale.gap,posY-ScreenScale.gap, posX + 433 + ScreenScale.gap, posY + 455 + ScreenScale.gap));	
		else if(motion>=6){
			// Uses this sprite's own paint, whose alpha flash() sets. The margin scales inset:
			// with inset 150 it is 150*433/415 = 156 across and 415*150/433 = 143 down, in integer
			// division.
			SpriteRenderer.drawSpriteToRect(c, this.paint, 
					imageId, 0,0,
					0, 20,
					new Rect(posX-433*ScreenScale.inset/415,posY-415*ScreenScale.inset/433, posX + 433 + 433*ScreenScale.inset/415, posY + 415 + 415*ScreenScale.inset/433));	
		
			}
		else if (pressed)		{
			if(motion<6){
				SpriteRenderer.drawSpriteToRect(c, p, 
						imageId, posX,posY, 
						0, 20,
						new Rect(posX-433*ScreenScale.gap/415,posY-415*ScreenScale.gap/413, posX + 433 + 433*ScreenScale.gap/415, posY + 415 + 415*ScreenScale.gap/413));	
				
			}
				
		}
			
	}
	
	/**
	 * Every 120 ms it advances one of five steps. inset is static, so each step changes every
	 * sprite drawn with motion 6 or more. flashStep only grows, so after step 5 nothing changes.
	 */
	public void flash(){
		if(System.currentTimeMillis()-lastFlashTime>=120){
			lastFlashTime=System.currentTimeMillis();
			flashStep++;
			if(flashStep==1)
			{
				ScreenScale.inset=150;
				this.paint.setAlpha(10);
			}
			if(flashStep==2){
				ScreenScale.inset=75;
				this.paint.setAlpha(55);
			}
			if(flashStep==3){
				ScreenScale.inset=10;
				this.paint.setAlpha(255);
			}
			if(flashStep==4)
			{ScreenScale.inset=70;
			this.paint.setAlpha(255);
			}
			if(flashStep==5){
				ScreenScale.inset=15;
				this.paint.setAlpha(255);
			}
		}
	}
	
	/**
	 * Puts the sprite back where it was built, at stage 0, so its motion plays again.
	 */
	public void close() {
		posX = startX;
		posY = startY;
		stage = 0;
	}

	/**
	 * Draws at posX and posY with no scaling rectangle.
	 */
	public void drawPlain(Canvas c, Paint p) {
			SpriteRenderer.drawSprite(c, p, 
					imageId, posX,posY, 
					0, 16);				
	}

	/**
	 * Counts a press at most every 25 ms. Only the first three shift left, 150 in all.
	 */
	public void press(){
		if(System.currentTimeMillis()-lastTickTime>=25){
			this.pressed=true;
			lastTickTime=System.currentTimeMillis();
			pressCount++;
			if(pressCount<=3)
			posX-=50;
			
		}
		
		

	}
	/**
	 * Every 30 ms until posX equals targetX: left 50 until at or past targetX, then right 20. Once
	 * 30 past, it snaps to targetX.
	 */
	public void recover(){
		
			if(System.currentTimeMillis()-lastTickTime>=30){
			
		
		if(posX!=targetX){
		lastTickTime=System.currentTimeMillis();		
		if (stage == 0) {
					
			posX-=50;
			if(posX<=targetX) stage=1;	
		} else if (stage==1){
			posX+=20;
			if(posX>=targetX+30) {posX=targetX;}
		}
		
		}
			}
	}

}
