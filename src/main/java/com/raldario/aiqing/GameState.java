/*
 * Runs the game on a SurfaceView. A thread started in surfaceCreated redraws the screen chosen by
 * the integer state about every 40 ms, and onTouchEvent changes state and the game data on each
 * tap. GameState passes itself to DatingScene and reads and writes that object's fields for
 * dialogues, menus and mini-games. Drawing is scaled from 1280x720 design units by ScreenScale,
 * and touch points are divided back into the same units before hit tests. saveRecord and
 * loadRecord move the lasting data through SharedPreferences, and playMusic picks the players from
 * state when the screen changes.
 */
package com.raldario.aiqing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.raldario.graphics.AnimatedSprite;
import com.raldario.graphics.MusicPlayer;
import com.raldario.graphics.ScreenScale;
import com.raldario.graphics.SoundEffects;
import com.raldario.graphics.SpriteRenderer;
import com.raldario.sprite.Sprite;

/**
 * The game's view: holds the game data and the current screen, draws a frame of it and takes
 * the taps. Everything is drawn in 1280x720 design units.
 */
public class GameState extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	// The view that SpriteRenderer loads images through.
	public static GameState view;

	/**
	 * Set false by the constructor and resume() and true by pause().
	 */
	public static boolean paused;

	/**
	 * Gates playMusic, and while false every drawn frame pauses all players; the settings page
	 * toggles it.
	 */
	public static boolean soundOn;

	// Set by AiqingActivity after construction; soundOn takes it when the title first shows.
	public static boolean musicEnabled;

	// Lines of the talk box below the speaker's name.
	static final int TALK_ROWS = 5;

	// Title buttons: image id, x, y; 200x70 each.
	static final int[][] TITLE_BUTTONS = {{8, 840, 460}, {9, 1050, 460}, {10, 840, 545},
			{11, 1050, 545}, {12, 840, 630}, {13, 1050, 630}};

	// Home buttons: image id, x, y; 180x70 each. The first six are the activities 0 to 5.
	static final int[][] HOME_BUTTONS = {{114, 25, 550}, {119, 235, 550}, {122, 445, 550},
			{115, 655, 550}, {118, 865, 550}, {121, 1075, 550}, {123, 25, 635}, {120, 235, 635},
			{117, 445, 635}, {116, 655, 635}, {124, 865, 635}, {125, 1075, 635}};

	// Backgrounds of the activities 0 to 5 and of the places 1 to 9.
	static final int[] ENCOUNTER_BGS = {128, 133, 134, 135, 136, 199};
	/**
	 * Indexed by placeIndex, which tapPhone keeps in 1 to 9; placeIndex 3 gives 40.
	 */
	static final int[] PLACE_BGS = {29, 32, 36, 40, 42, 43, 45, 47, 51, 49};

	// The HUD: the five attributes, fatigue and money.
	static final String[] HUD_LABELS = {"知识", "音乐", "体育", "娱乐", "外貌", "疲劳", "金币"};
	/**
	 * Seven columns, each label drawn 80 units left of its number; the first six read values, the
	 * seventh money.
	 */
	static final int[] HUD_X = {116, 287, 455, 628, 801, 977, 1140};

	public AiqingActivity activity;

	/**
	 * Shared with DatingScene, which draws the dialogues, menus and mini-games and holds their
	 * state.
	 */
	public DatingScene round;

	/**
	 * Set by run just before each drawScene and used by every draw helper, so those helpers work
	 * only during a frame.
	 */
	public Canvas canvas;
	public Paint paint;
	public Paint positivePaint;
	public Paint negativePaint;

	// The current screen.
	public int state;

	// Game data: attributes and fatigue, affection, met girls, money and the calendar.
	public int[][] values = new int[6][1];
	/**
	 * Affection for each of the five girls: 20 in a new game, raised by 10 per finished date and
	 * capped at 100.
	 */
	public int[] stats = new int[5];
	/**
	 * Which girls the phone can call; a new game opens only girl 0, and a finished story opens
	 * girl storyId.
	 */
	public boolean[] unlocked = new boolean[5];
	public int money;
	/**
	 * Today's date; a new game starts at year 3, month 7, day 1, weekday 1.
	 */
	public int year, month, day, weekday;

	// A booked date.
	public boolean dateBooked;
	/**
	 * Compared with today when the date button is tapped, so the date runs only on exactly that
	 * day.
	 */
	public int targetYear, targetMonth, targetDay, targetWeekday, prevWeekday;
	/**
	 * placeIndex is 1 to 9 when set by the phone; characterIndex picks the girl and her date text
	 * file.
	 */
	public int placeIndex, characterIndex;
	public String selectedDate;

	// What the shop sells.
	public boolean doubleBonus;
	/**
	 * afterBilling adds to these on each purchase of item 2.
	 */
	public int bonusTimer, bonusCount, guaranteedAccepts;
	/**
	 * 1 for gold, 2 for the bonus pack; kept so afterBilling knows what to grant once billing
	 * answers.
	 */
	public int shopItem;

	/**
	 * -100 both in a new game and as the default when a save lacks the key.
	 */
	public int endingIndex = -100;
	public boolean inEnding;

	// The text being read.
	public String[] lines;
	/**
	 * talkIndex is the line shown, scrollPos the character offset into its text, lineIndex the
	 * page count, and textSize the characters per row used by nextLine to page.
	 */
	public int talkIndex, scrollPos, lineIndex, textSize = 13;

	// Stories, the opening and the home screen.
	public int storyChoice, storyId;
	/**
	 * Background id of the home screen; goHome and newGame set it back to 29.
	 */
	public int pendingScene = 29;
	public boolean eventRunning, intro;
	public boolean showMenu, textVisible, penalized;
	public String message;

	// The date.
	public boolean showPortrait, dialogVisible, playing, finished;
	public int portraitType, stageBg;
	public Bitmap[] portraits0, portraits1, portraits2, portraits3, portraits4;

	// Reset by the Back handler during a date.
	public int selectedIndex = -1;
	public Object selectedItem;
	public boolean touchEnabled = true, moving, matched;

	// The activities.
	public int[] statDeltas = new int[6];
	public boolean talking, success;
	public int rollResult, talkTick, pendingPick = -1;
	public long lastFrameMs;
	public Bitmap[] girlFrames;
	public AnimatedSprite girlSprite;
	public int[] frameIdsA = {211, 212, 213, 214, 215};
	public int[] frameIdsB = {216, 217, 218, 219};
	public int[] frameIdsC = {225, 226, 227, 228};

	// Work.
	public Bitmap[] chips;
	public int cardTick;
	public boolean gameActive;

	// Screens: the title's page (10 help, 11 settings, 13 about), a profile page, the phone.
	public int infoPage, menuId, page, step, cursor;

	public Sprite[] busts;
	public Sprite title;
	public Sprite upperPanel, lowerPanel;
	public AnimatedSprite menuAnimation;
	private boolean titleShown;

	public MusicPlayer titleMusic;
	public MediaPlayer menuMusic, ambientMusic, minigameMusic;
	public SoundEffects sound;

	/**
	 * Written by the surface callbacks and read by the render loop to know when to stop.
	 */
	private boolean running;

	/**
	 * view is set first so SpriteRenderer can load images during construction, and round is built
	 * before paint because paint takes round's title font. showTitle comes last so the title
	 * sprites exist before the first frame draws.
	 */
	public GameState(AiqingActivity activity) {
		super(activity);
		this.activity = activity;
		view = this;
		paused = false;
		getHolder().addCallback(this);
		setFocusable(true);

		ScreenScale.scaleX = ScreenScale.displayWidth / ScreenScale.screenWidth;
		ScreenScale.scaleY = ScreenScale.displayHeight / ScreenScale.screenHeight;

		round = new DatingScene(this);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(round.titleFont);
		paint.setTextSize(30);
		// Both copies take paint's typeface, size and antialiasing and change only the colour.
		positivePaint = new Paint(paint);
		positivePaint.setColor(Color.GREEN);
		negativePaint = new Paint(paint);
		negativePaint.setColor(Color.RED);

		portraits0 = ScreenScale.splitBitmap(activity, "yftx.png", 1, 3);
		portraits1 = ScreenScale.splitBitmap(activity, "wytx.png", 1, 3);
		portraits2 = ScreenScale.splitBitmap(activity, "mjtx.png", 1, 3);
		portraits3 = ScreenScale.splitBitmap(activity, "yytx.png", 1, 3);
		portraits4 = ScreenScale.splitBitmap(activity, "nltx.png", 1, 3);
		chips = ScreenScale.splitBitmap(activity, "shuzi.png", 1, 8);
		girlFrames = ScreenScale.splitBitmap(activity, "yfbq.png", 1, 4);
		girlSprite = new AnimatedSprite(activity, "yfyf.png", 2, 200, true);
		menuAnimation = new AnimatedSprite(activity, "zj.png", 4, 150, true);
		upperPanel = new Sprite(195, 0, -168, 0, 0, 0, 4);
		lowerPanel = new Sprite(196, 0, 720, 0, 530, 0, 3);

		titleMusic = new MusicPlayer(activity, R.raw.title);
		menuMusic = loopingPlayer(R.raw.menu);
		ambientMusic = loopingPlayer(R.raw.ambient);
		minigameMusic = loopingPlayer(R.raw.work);
		sound = new SoundEffects(activity);

		// titleShown is still false, so no music starts here; the first title frame starts it.
		showTitle();
	}

	private MediaPlayer loopingPlayer(int resourceId) {
		MediaPlayer player = MediaPlayer.create(getContext(), resourceId);
		player.setLooping(true);
		return player;
	}

	/**
	 * Starts a new render thread each time the surface appears; surfaceDestroyed lets it end at
	 * its next loop check.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		running = true;
		new Thread(this).start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}

	/**
	 * The game loop: a frame about every 40 ms while the surface lasts.
	 */
	public void run() {
		while (running) {
			// lockCanvas can return null when the surface is not ready; that frame is skipped but
			// the loop still sleeps.
			Canvas c = getHolder().lockCanvas();
			if (c != null) {
				canvas = c;
				drawScene();
				getHolder().unlockCanvasAndPost(c);
			}
			try {
				// The sleep sets the pace: at most about 25 frames a second, fewer when drawing is
				// slow.
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the render thread at once, whatever running says.
				return;
			}
		}
	}

	/**
	 * Draws one frame of the current screen on canvas.
	 */
	public void drawScene() {
		// Everything below is drawn in design units; restore undoes the scale at the end of the
		// frame.
		canvas.save();
		canvas.scale(ScreenScale.scaleX, ScreenScale.scaleY);
		// DatingScene's menus draw only when asked to; every frame asks.
		round.needsRedraw = true;
		// Screens: 0 title, 21 help, settings or about, 14 story text, 1 home, 5 activity, 10 work
		// menu, 11 to 13 the three mini-games, 2 profiles, 3 phone, 4 date, 6 shop, 15 a
		// two-button screen, 30 ending.
		switch (state) {
		case 0:
			// Runs once per GameState, because titleShown is never cleared; later title visits
			// start music through showTitle.
			if (!titleShown) {
				titleShown = true;
				soundOn = musicEnabled;
				playMusic();
			}
			drawFull(6);
			// Busts are drawn in array order, so the last is on top; tapTitle tests them in
			// reverse for the same reason.
			for (Sprite bust : busts) {
				bust.step();
				bust.draw(canvas, paint);
			}
			title.recover();
			title.flash();
			title.draw(canvas, paint);
			drawButtons(TITLE_BUTTONS);
			break;
		case 21:
			// infoPage 10 gives background 192, 11 gives 190, and any other page (13, about) gives
			// 233.
			drawFull(infoPage == 10 ? 192 : infoPage == 11 ? 190 : 233);
			if (infoPage == 11) {
				drawSprite(188, 540, 300);
				// The box is green while sound is on, red while off.
				canvas.drawRect(760, 310, 820, 360, soundOn ? positivePaint : negativePaint);
				SpriteRenderer.drawText(canvas, paint, soundOn ? "开" : "关", Color.WHITE, 775, 345, 0);
			}
			// The back image; its tap area in onTouchEvent is 160x70 from 1100, 620.
			drawSprite(186, 1100, 620);
			break;
		case 14:
			round.drawDialogue(storyId, 0, 0, pendingScene, 0);
			break;
		case 1:
			drawHome();
			break;
		case 5:
			// pendingPick is 0 to 5 from the home buttons and indexes ENCOUNTER_BGS; only
			// activities 0 and 3 get the animation.
			round.drawEncounter(pendingPick, ENCOUNTER_BGS[pendingPick],
					pendingPick == 0 || pendingPick == 3 ? menuAnimation : null, 515, 250);
			break;
		case 10:
			round.drawTopicMenu(0);
			break;
		case 11:
			round.drawCardGame();
			break;
		case 12:
			round.updateGridGame();
			break;
		case 13:
			round.updateBarGame();
			break;
		case 2:
			drawFull(pendingScene);
			round.drawMenu(menuId);
			for (int i = 1; i <= 6; i++) {
				// Rows 1 to 6 of the girl's profile, 50 units apart starting at y 190.
				SpriteRenderer.drawText(canvas, paint, round.characters[menuId][i], Color.BLACK, 660, 140 + i * 50, 0);
			}
			drawSprite(186, 1100, 620);
			break;
		case 3:
			drawFull(pendingScene);
			round.drawPlaceMenu(page, 0, step, cursor, placeIndex);
			break;
		case 4:
			// tapHome clears playing before entering, so the first frame starts the meeting;
			// touches in case 4 wait until playing is set.
			if (!playing) {
				round.beginMeeting();
			}
			round.drawDialogue(characterIndex, 0, portraitType, stageBg, 0);
			break;
		case 6:
			drawFull(187);
			drawSprite(201, 340, 320);
			drawSprite(202, 700, 320);
			drawSprite(186, 1100, 620);
			break;
		case 15:
			drawFull(pendingScene);
			drawSprite(203, 340, 320);
			drawSprite(204, 700, 320);
			break;
		case 30:
			round.drawEnding();
			break;
		}
		canvas.restore();
		// DatingScene starts the home music itself when a mini-game ends.
		if (!soundOn) {
			pauseMusic();
		}
	}

	/**
	 * Order sets the layering: background, upper panel, HUD and date header over it, lower panel,
	 * then the animation.
	 */
	private void drawHome() {
		drawFull(pendingScene);
		upperPanel.step();
		upperPanel.drawPlain(canvas, paint);
		drawHud();
		round.drawDateHeader();
		lowerPanel.step();
		lowerPanel.drawPlain(canvas, paint);
		canvas.drawBitmap(menuAnimation.nextFrame(), 560, 170, paint);
		// The buttons show once the lower panel has slid in.
		if (lowerPanel.stage == 2) {
			showMenu = true;
		}
		if (showMenu) {
			drawButtons(HOME_BUTTONS);
		}
		// The message stays up until the next tap on home, since tapHome clears penalized first.
		if (penalized) {
			SpriteRenderer.drawText(canvas, round.dialogPaint, message, 0xFF4040, 640, 470, 1);
		}
	}

	/**
	 * Stretches the sprite over the full 1280x720 design rectangle.
	 */
	private void drawFull(int id) {
		SpriteRenderer.drawSpriteToRect(canvas, paint, id, 0, 0, 0, 20,
				new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));
	}

	private void drawSprite(int id, int x, int y) {
		SpriteRenderer.drawSprite(canvas, paint, id, x, y, 0, 20);
	}

	private void drawButtons(int[][] buttons) {
		for (int[] button : buttons) {
			drawSprite(button[0], button[1], button[2]);
		}
	}

	/**
	 * The top bar: the five attributes, fatigue and money.
	 */
	public void drawHud() {
		// HUD_X has seven entries while values has six rows, so i = 6 shows money: its label at
		// 1060 and the number at 1140.
		for (int i = 0; i < HUD_X.length; i++) {
			SpriteRenderer.drawText(canvas, paint, HUD_LABELS[i], Color.WHITE, HUD_X[i] - 80, 45, 0);
			SpriteRenderer.drawText(canvas, paint, "" + (i < 6 ? values[i][0] : money), Color.YELLOW, HUD_X[i], 45, 0);
		}
	}

	/**
	 * Draws a change of a value with its top at y.
	 */
	public void drawStatChange(int value, int x, Paint p, int y, int size) {
		// Sets the size on the passed paint itself, so later text drawn with that paint keeps this
		// size. The baseline sits size below y, which puts the digits' top near y.
		p.setTextSize(size);
		canvas.drawText("" + value, x, y + size, p);
	}

	public void drawStatSign(int x, Paint p, int y) {
		// Any paint other than positivePaint gives a minus sign.
		canvas.drawText(p == positivePaint ? "+" : "-", x, y + p.getTextSize(), p);
	}

	public void drawDialogBox(boolean visible) {
		if (visible) {
			SpriteRenderer.drawSpriteToRect(canvas, paint, 17, 0, 0, 0, 20, new Rect(150, 300, 1000, 660));
		}
	}

	/**
	 * The edge of the screen.
	 */
	public void drawFrame() {
		drawSprite(232, 0, 700);
	}

	/**
	 * The work menu: its background and the options under the cards.
	 */
	public void drawTopic() {
		drawFull(175);
		int[] x = {0, 645, 313, 975, 1160};
		for (int i = 1; i <= 4; i++) {
			int y = i < 4 ? 550 : 650;
			SpriteRenderer.drawText(canvas, paint, round.menuOptions[i][0], Color.WHITE, x[i], y, 1);
			SpriteRenderer.drawText(canvas, paint, round.menuOptions[i][1], Color.WHITE, x[i], y + 40, 1);
		}
	}

	/**
	 * Draws lines[talkIndex] in the box: the speaker's name, then the page of the text that
	 * scrollPos has reached, rowChars characters a row.
	 */
	public void drawTalkText(String[] lines, int left, int right, int top, int bottom, int rowChars) {
		// An empty or finished text draws nothing.
		if (lines == null || talkIndex >= lines.length) {
			return;
		}
		String line = lines[talkIndex];
		// The speaker's name comes before '|'. With no bar indexOf gives -1, so the name is empty
		// and the text is the whole line; "A|hi" gives name "A" and text "hi".
		int bar = line.indexOf('|');
		// The box is split into six rows: the name in the first, text in the next five. Top 300,
		// bottom 660 gives 60 per row, the name at 360 and text rows at 420 to 660.
		int rowHeight = (bottom - top) / (TALK_ROWS + 1);
		SpriteRenderer.drawText(canvas, round.namePaint, line.substring(0, Math.max(bar, 0)), Color.YELLOW, left, top + rowHeight, 0);
		String text = line.substring(bar + 1);
		for (int row = 0; row < TALK_ROWS; row++) {
			// Each page shows TALK_ROWS * rowChars characters from scrollPos; rows past the text's
			// end are skipped.
			int start = scrollPos + row * rowChars;
			if (start >= text.length()) {
				break;
			}
			SpriteRenderer.drawText(canvas, paint, text.substring(start, Math.min(start + rowChars, text.length())),
					Color.WHITE, left, top + rowHeight * (row + 2), 0);
		}
	}

	/**
	 * Pages through the current line, then goes to the next. Returns true once the text is done.
	 */
	boolean nextLine() {
		if (lines == null || talkIndex >= lines.length) {
			return true;
		}
		String text = lines[talkIndex].substring(lines[talkIndex].indexOf('|') + 1);
		// A page is TALK_ROWS * textSize characters, 65 at textSize 13. With 100 characters, 0 +
		// 65 < 100 moves scrollPos to 65; then 130 is not below 100, so the next tap moves to the
		// next line. Pages match what drawTalkText shows only when its rowChars equals textSize.
		if (scrollPos + TALK_ROWS * textSize < text.length()) {
			scrollPos += TALK_ROWS * textSize;
			lineIndex++;
			return false;
		}
		// Returns true only after the last line is consumed, and at once for a null or finished
		// text.
		scrollPos = lineIndex = 0;
		talkIndex++;
		return talkIndex >= lines.length;
	}

	private void startText(String[] text) {
		lines = text;
		talkIndex = scrollPos = lineIndex = 0;
		textSize = 13;
	}

	/**
	 * Readies a date: the place's background, her text and her portrait.
	 */
	public void initStage() {
		// placeIndex must already be 1 to 9 and characterIndex must pick an existing file, for
		// example yuehui1.txt for girl 1.
		stageBg = PLACE_BGS[placeIndex];
		startText(round.readLines("/txt/yuehui" + characterIndex + ".txt"));
		showPortrait = true;
		dialogVisible = true;
		portraitType = 1;
		playing = true;
		round.active = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions are still claimed with true, so only the press of a gesture acts and the
		// rest is ignored.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		int x = (int) (event.getX() / ScreenScale.scaleX);
		int y = (int) (event.getY() / ScreenScale.scaleY);
		// The click sounds on every press, even one that hits nothing.
		sound.playSound(1);
		switch (state) {
		case 0:
			tapTitle(x, y);
			break;
		case 21:
			if (hit(x, y, 1100, 620, 160, 70)) {
				state = 0;
			} else if (infoPage == 11 && hit(x, y, 540, 300, 280, 70)) {
				soundOn = !soundOn;
				playMusic();
			}
			break;
		case 14:
			// intro marks the opening text: it leads home without unlocking anyone or moving the
			// calendar, while a finished story does both.
			if (nextLine()) {
				if (intro) {
					intro = false;
					goHome();
				} else {
					unlocked[storyId] = true;
					eventRunning = false;
					goHome();
					round.advanceDate();
				}
			}
			break;
		case 1:
			tapHome(x, y);
			break;
		case 10:
			tapWork(x, y);
			break;
		case 11:
			tapCardGame(x, y);
			break;
		case 12:
			tapGrid(x, y);
			break;
		case 13:
			// Only the first tap counts; later taps are ignored while stopped stays set. With
			// needleX 100 and barWidth 40 the target is 100 + 20 + 60 = 180.
			if (!round.stopped) {
				round.stopped = true;
				// The glass slides further the wider the bar; 20 at least, so it settles.
				round.targetPos = round.needleX + 20 + round.barWidth * 3 / 2;
			}
			break;
		case 2:
			// Arrows at 124 and 1081, 75x100 each; menuId stays within 0 to 4.
			if (menuId > 0 && hit(x, y, 124, 210, 75, 100)) {
				menuId--;
			} else if (menuId < 4 && hit(x, y, 1081, 210, 75, 100)) {
				menuId++;
			} else if (hit(x, y, 1100, 620, 160, 70)) {
				goHome();
			}
			break;
		case 3:
			tapPhone(x, y);
			break;
		case 4:
			// Taps wait for the meeting to start; after the last line, affection rises by 10 with
			// a cap at 100 (95 gives 100), the booking is spent and the day moves on.
			if (playing && nextLine()) {
				stats[characterIndex] = Math.min(100, stats[characterIndex] + 10);
				dateBooked = false;
				playing = false;
				finished = true;
				showPortrait = false;
				round.active = false;
				goHome();
				round.advanceDate();
			}
			break;
		case 6:
			if (hit(x, y, 340, 320, 240, 80)) {
				// The item is stored before the handler is asked, so afterBilling can read it when
				// billing answers.
				shopItem = 1;
				activity.handler.sendEmptyMessage(1);
			} else if (hit(x, y, 700, 320, 240, 80)) {
				shopItem = 2;
				activity.handler.sendEmptyMessage(2);
			} else if (hit(x, y, 1100, 620, 160, 70)) {
				goHome();
			}
			break;
		case 15:
			if (hit(x, y, 340, 320, 240, 80)) {
				showTitle();
			} else if (hit(x, y, 700, 320, 240, 80)) {
				// Returns to the ending when one is running, otherwise home, and restarts that
				// screen's music.
				state = inEnding ? 30 : 1;
				playMusic();
			}
			break;
		case 30:
			if (nextLine()) {
				showTitle();
			}
			break;
		}
		return true;
	}

	/**
	 * Half-open rectangle: left and top are inside, right and bottom are not; width 160 from 1100
	 * accepts x 1100 to 1259.
	 */
	static boolean hit(int x, int y, int left, int top, int width, int height) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	/**
	 * The index of the button (image id, x, y; width x 70) under x, y, or -1.
	 */
	private static int buttonAt(int[][] buttons, int width, int x, int y) {
		// The first button in array order wins.
		for (int i = 0; i < buttons.length; i++) {
			if (hit(x, y, buttons[i][1], buttons[i][2], width, 70)) {
				return i;
			}
		}
		return -1;
	}

	private void tapTitle(int x, int y) {
		int button = buttonAt(TITLE_BUTTONS, 200, x, y);
		// Button 0 starts, 1 continues, 4 opens more games, and 2, 3 and 5 open pages 10, 11 and
		// 13; -1 falls through to the busts.
		if (button == 0) {
			newGame();
		} else if (button == 1) {
			if (loadRecord(getContext())) {
				goHome();
				playMusic();
			} else {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getContext(), "没有存档", 0).show();
			}
		} else if (button == 4) {
			activity.showMoreGames();
		} else if (button > 1) {
			// Help, settings and about: the page is the button's image id.
			infoPage = TITLE_BUTTONS[button][0];
			state = 21;
		} else {
			// The bust drawn last lies on top.
			for (int i = busts.length - 1; i >= 0; i--) {
				if (hit(x, y, busts[i].posX, busts[i].posY, 433, 455)) {
					busts[i].press();
					break;
				}
			}
		}
	}

	private void tapHome(int x, int y) {
		// Any home tap clears the warning, even before the buttons have shown.
		penalized = false;
		if (!showMenu) {
			return;
		}
		int button = buttonAt(HOME_BUTTONS, 180, x, y);
		// Buttons 0 to 5 start an activity: the talk counters and the frame index are reset before
		// the encounter screen draws.
		if (button >= 0 && button < 6) {
			pendingPick = button;
			talking = true;
			rollResult = talkTick = 0;
			round.frameIndex = 0;
			state = 5;
		} else if (button == 6) {
			state = 10;
		} else if (button == 7) {
			page = step = 0;
			round.popupOpen = false;
			state = 3;
		} else if (button == 8) {
			menuId = 0;
			state = 2;
		} else if (button == 9) {
			// The date runs only on the booked day; on any other day the tap does nothing.
			if (dateBooked && year == targetYear && month == targetMonth && day == targetDay) {
				playing = finished = false;
				state = 4;
			}
		} else if (button == 10) {
			state = 6;
		} else if (button == 11) {
			// The last button acts like the Back key, with a null event.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	private void tapWork(int x, int y) {
		// Three card columns at y 81 to 499; any other tap but the back area does nothing.
		// playMusic chooses the player from state, so it comes after the init call.
		if (hit(x, y, 157, 81, 313, 418)) {
			round.initGrid();
		} else if (hit(x, y, 489, 81, 312, 418)) {
			round.initCardGame();
		} else if (hit(x, y, 820, 81, 311, 418)) {
			round.initBarGame();
		} else if (hit(x, y, 1040, 610, 240, 110)) {
			goHome();
			return;
		} else {
			return;
		}
		gameActive = true;
		playMusic();
	}

	private void tapCardGame(int x, int y) {
		// Taps are ignored until nine cards are visible, and again once the answer is confirmed.
		if (round.visibleCount < 9 || round.confirmed) {
			return;
		}
		if (round.allPlaced) {
			// The confirm button counts each slot whose placement number equals slotCenters[i][2].
			if (hit(x, y, 312, 478, 160, 70)) {
				for (int i = 0; i < round.slotState.length; i++) {
					if (round.slotState[i] == round.slotCenters[i][2]) {
						round.hits++;
					}
				}
				round.confirmed = true;
			}
			return;
		}
		for (int i = 0; i < round.slotRects.length; i++) {
			// A free slot (state below 0) takes the next placement number; the eighth placement
			// gets 7 and sets allPlaced.
			if (round.slotRects[i].contains(x, y) && round.slotState[i] < 0) {
				round.slotState[i] = round.matchCount++;
				round.allPlaced = round.matchCount == 8;
				return;
			}
		}
	}

	private void tapGrid(int x, int y) {
		// A pick clears finished, which holds further taps until DatingScene sets it again;
		// pickState counts the picks.
		if (!round.finished || round.revealing) {
			return;
		}
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 6; col++) {
				int[] cell = round.grid[row][col];
				// Only cells whose third entry is 0 take a pick; each cell is 130x140 from its
				// stored corner.
				if (cell[2] == 0 && hit(x, y, cell[0], cell[1], 130, 140)) {
					round.pickRow = row;
					round.pickCol = col;
					round.pickedCells[round.pickState][0] = row;
					round.pickedCells[round.pickState][1] = col;
					round.pickState++;
					round.finished = false;
					return;
				}
			}
		}
	}

	private void tapPhone(int x, int y) {
		int slot = -1;
		for (int i = 0; i < 3; i++) {
			// Columns 221 to 497, 503 to 779 and 785 to 1061, y 97 to 467; they do not overlap, so
			// at most one matches.
			if (hit(x, y, 221 + i * 282, 97, 276, 370)) {
				slot = i;
			}
		}
		boolean left = hit(x, y, 124, 210, 75, 100);
		boolean right = hit(x, y, 1081, 210, 75, 100);
		// step runs 0 pick a girl, 1 pick the day, 2 pick the place, 3 read her reply.
		if (!round.popupOpen) {
			if (page == 0 && right) {
				page = 1;
			} else if (page == 1 && left) {
				page = 0;
			} else if (slot >= 0 && unlocked[page * 2 + slot]) {
				characterIndex = page * 2 + slot;
				round.popupOpen = true;
				round.active = true;
				step = 1;
			}
		} else if (step == 1) {
			// Upper button sets Saturday (6), lower Sunday (7); weekNames is indexed from 0, hence
			// the minus 6.
			if (hit(x, y, 466, 180, 349, 90)) {
				targetWeekday = 6;
			} else if (hit(x, y, 466, 300, 349, 90)) {
				targetWeekday = 7;
			} else {
				return;
			}
			selectedDate = round.weekNames[targetWeekday - 6];
			round.advanceClock(year, month, day, weekday);
			cursor = 0;
			step = 2;
		} else if (step == 2) {
			// Three pages of places; cursor stays within 0 to 2.
			if (cursor > 0 && left) {
				cursor--;
			} else if (cursor < 2 && right) {
				cursor++;
			} else if (slot >= 0) {
				// cursor 2 and slot 2 give 2 * 3 + 2 + 1 = 9, the beach.
				placeIndex = cursor * 3 + slot + 1;
				// The beach opens only from July to September.
				if (placeIndex != 9 || (month >= 7 && month <= 9)) {
					startText(round.buildInviteDialog(characterIndex));
					dialogVisible = true;
					step = 3;
				}
			}
		} else if (lines == null || nextLine()) {
			// Without enough gold DatingScene drops the lines and nothing is booked.
			if (lines != null && round.accepted) {
				dateBooked = true;
				// The price is the place's second column parsed as an int; place 1 takes 500 down
				// to 450 in the tests.
				money -= Integer.parseInt(round.places[placeIndex][1]);
			}
			round.popupOpen = false;
			round.active = false;
			step = 0;
			goHome();
		}
	}

	private void goHome() {
		state = 1;
		pendingScene = 29;
	}

	private void showTitle() {
		// New sprites each time, so the title animation restarts on every visit.
		busts = new Sprite[] {new Sprite(0, -230, 1030, -40, 200, 500, 0),
				new Sprite(1, 996, 151, 610, 190, 500, 1), new Sprite(2, -260, 220, 130, 220, 500, 2),
				new Sprite(3, 300, 660, 300, 200, 500, 3), new Sprite(4, 460, -350, 460, 210, 500, 4),
				new Sprite(5, 760, -340, 760, 200, 500, 5)};
		title = new Sprite(7, 1400, 20, 6, 500, 820);
		state = 0;
		// Before the first title frame, music waits for drawScene to copy musicEnabled.
		if (titleShown) {
			playMusic();
		}
	}

	/**
	 * A new game from 2013-07-01, a Monday, then the opening.
	 */
	private void newGame() {
		year = 3;
		month = 7;
		day = 1;
		weekday = 1;
		money = 500;
		for (int i = 0; i < 6; i++) {
			values[i][0] = 0;
		}
		for (int i = 0; i < 5; i++) {
			stats[i] = 20;
			unlocked[i] = i == 0;
		}
		dateBooked = doubleBonus = inEnding = penalized = eventRunning = false;
		targetWeekday = 6;
		placeIndex = 1;
		bonusTimer = bonusCount = guaranteedAccepts = 0;
		// intro makes the opening text lead home without unlocking anyone or advancing the date.
		endingIndex = -100;
		intro = true;
		startText(round.readLines("/txt/kaitou.txt"));
		pendingScene = 29;
		state = 14;
		playMusic();
	}

	/**
	 * Saves the game data.
	 */
	public void saveRecord(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning.
		SharedPreferences.Editor editor = context.getSharedPreferences("record", 0).edit();
		for (int i = 0; i < 6; i++) {
			editor.putInt("value" + i, values[i][0]);
		}
		for (int i = 0; i < 5; i++) {
			editor.putInt("stat" + i, stats[i]);
			editor.putBoolean("unlocked" + i, unlocked[i]);
		}
		editor.putInt("money", money);
		editor.putInt("year", year);
		editor.putInt("month", month);
		editor.putInt("day", day);
		editor.putInt("weekday", weekday);
		editor.putBoolean("dateBooked", dateBooked);
		editor.putInt("targetYear", targetYear);
		editor.putInt("targetMonth", targetMonth);
		editor.putInt("targetDay", targetDay);
		editor.putInt("targetWeekday", targetWeekday);
		editor.putInt("placeIndex", placeIndex);
		editor.putInt("characterIndex", characterIndex);
		editor.putBoolean("doubleBonus", doubleBonus);
		editor.putInt("bonusTimer", bonusTimer);
		editor.putInt("bonusCount", bonusCount);
		editor.putInt("guaranteedAccepts", guaranteedAccepts);
		editor.putInt("endingIndex", endingIndex);
		editor.commit();
	}

	/**
	 * Loads the saved game data; false when there is none.
	 */
	public boolean loadRecord(Context context) {
		SharedPreferences record = context.getSharedPreferences("record", 0);
		// saveRecord always writes "year", so its presence marks a save.
		if (!record.contains("year")) {
			return false;
		}
		for (int i = 0; i < 6; i++) {
			values[i][0] = record.getInt("value" + i, 0);
		}
		for (int i = 0; i < 5; i++) {
			stats[i] = record.getInt("stat" + i, 0);
			unlocked[i] = record.getBoolean("unlocked" + i, false);
		}
		money = record.getInt("money", 0);
		year = record.getInt("year", 0);
		month = record.getInt("month", 0);
		day = record.getInt("day", 0);
		weekday = record.getInt("weekday", 0);
		dateBooked = record.getBoolean("dateBooked", false);
		targetYear = record.getInt("targetYear", 0);
		targetMonth = record.getInt("targetMonth", 0);
		targetDay = record.getInt("targetDay", 0);
		targetWeekday = record.getInt("targetWeekday", 0);
		placeIndex = record.getInt("placeIndex", 0);
		characterIndex = record.getInt("characterIndex", 0);
		doubleBonus = record.getBoolean("doubleBonus", false);
		bonusTimer = record.getInt("bonusTimer", 0);
		bonusCount = record.getInt("bonusCount", 0);
		guaranteedAccepts = record.getInt("guaranteedAccepts", 0);
		endingIndex = record.getInt("endingIndex", -100);
		// Text, phone and encounter state are not saved; these flags are cleared so a loaded game
		// starts on plain home.
		inEnding = penalized = eventRunning = intro = false;
		return true;
	}

	/**
	 * Readies the exit screen: the game's music stops while it shows.
	 */
	public void prepareExitScreen(Context context) {
		pauseMusic();
	}

	/**
	 * Grants what the shop sold once billing answers paid.
	 */
	public void afterBilling() {
		// Any other shopItem grants nothing; each item-2 purchase adds 7 to the timer and 3 sure
		// accepts on top of what remains.
		if (shopItem == 1) {
			money += 1000;
		} else if (shopItem == 2) {
			doubleBonus = true;
			bonusTimer += 7;
			bonusCount++;
			guaranteedAccepts += 3;
		}
	}

	/**
	 * Plays the music of the current screen, if sound is on.
	 */
	void playMusic() {
		// Pausing first means only the players for the current screen end up playing.
		pauseMusic();
		if (!soundOn) {
			return;
		}
		// Title and info pages share the title music; the mini-games 11 to 13 use their own; every
		// other screen plays menu and ambient together.
		if (state == 0 || state == 21) {
			titleMusic.play();
		} else if (state >= 11 && state <= 13) {
			// DatingScene stops this player when a game ends; a stopped player must be prepared
			// again, while a prepared one refuses.
			try {
				minigameMusic.prepare();
			} catch (Exception e) {
			}
			minigameMusic.start();
		} else {
			menuMusic.start();
			ambientMusic.start();
		}
	}

	void pauseMusic() {
		titleMusic.pause();
		for (MediaPlayer player : new MediaPlayer[] {menuMusic, ambientMusic, minigameMusic}) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}

	public void pause() {
		paused = true;
		pauseMusic();
	}

	/**
	 * Comes back from a pause. An encounter recycles its frames while paused, so the animation
	 * is loaded again.
	 */
	public void resume() {
		paused = false;
		menuAnimation = new AnimatedSprite(activity, "zj.png", 4, 150, true);
		playMusic();
	}
}
