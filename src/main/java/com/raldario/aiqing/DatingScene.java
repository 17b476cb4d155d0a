/*
 * Runs the dating half of the game on top of a shared GameState. It draws the phone invitation and
 * date dialogues, the place and topic menus, timed part-time encounters, three minigames and the
 * ending screen, and it moves the calendar forward. Every draw goes through game.canvas, and
 * scores, money, dates and the current state code are read and written on game rather than kept
 * here. Each activity that ends a day applies its changes to game.values or game.money and then
 * calls advanceDate, which rolls the date, punishes a missed booked date and may switch to the
 * ending. The minigames need their init method first, which also sets game.state to 11, 12 or 13;
 * the matching draw or update method then runs once per frame and returns game.state to 1 when
 * done, unless an ending has begun.
 */
package com.raldario.aiqing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.raldario.graphics.AnimatedSprite;
import com.raldario.graphics.BitmapCache;
import com.raldario.graphics.ScreenScale;
import com.raldario.graphics.SpriteRenderer;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the working state of the dialogues, menus and minigames. Fields are grouped by the
 * activity that uses them. The card and grid arrays exist only from their init call until that
 * game pays out, when they are set back to null.
 */
public class DatingScene {

    /**
     * Set once by the constructor. Every drawing call and every score, money, date and state
     * change in this class goes through it.
     */
    private GameState game;

    /**
     * If a font fails to load, the constructor leaves it null, and setTypeface(null) falls back to
     * the default typeface.
     */
    public Typeface titleFont;
    private Typeface bodyFont;
    /**
     * Used for the phone-call lines drawn in drawDialogue.
     */
    public Paint textPaint;
    /**
     * Used for the warning texts in drawPlaceMenu.
     */
    Paint dialogPaint;

    public Paint namePaint;
    public Paint boldPaint;
    private Paint datePaint;
    private Paint shadePaint;
    public Paint highlightPaint;
    public Random random = new Random();
    /**
     * Shared by two minigames with opposite directions. The grid game counts it down from 2 to -1
     * as its three buttons are lost. The bar game counts it up from 0 to 3, one step per finished
     * round.
     */
    public int roundIndex;
    /**
     * Frame index for the encounter animations in drawEncounter. It is shared by the eventType 1,
     * 2, 4 and 5 animations, so it carries over when the event type changes.
     */
    public int frameIndex;
    /**
     * Counts how many times an encounter animation has jumped back to frame 0 before it may play
     * on to its last frames; see drawEncounter.
     */
    private int loopCount;
    /**
     * Frame counter in the grid game: it times the 80-frame reveal and the 6-frame pause before
     * two picked cards are compared.
     */
    private int counter;
    /**
     * Result of the last buildInviteDialog call: true when the reply lines came from the accepting
     * rows.
     */
    public boolean accepted;
    /**
     * Chooses what drawPlaceMenu shows: the girls' pages when false, and the step-numbered screens
     * when true. reset sets it back to false.
     */
    public boolean popupOpen = false;
    /**
     * True while two mismatched grid cards are being turned back face down, one flip step per
     * frame.
     */
    private boolean turningBack;

    /**
     * Sprite ids of the eight cards in the card game. initCardGame fills and shuffles them
     * together with the card positions.
     */
    public int[] slotIds = new int[8];
    public ArrayList entries = new ArrayList<>();

    /**
     * Card-game layout, built by initCardGame and set to null by drawCardGame once the result has
     * been shown.
     */
    public int[][] slotBoxes;
    /**
     * Per card: [0] and [1] are the draw position, and [2] is the card's own index 0 to 7. The
     * shuffle never moves [2], and drawCardGame compares it with slotState.
     */
    public int[][] slotCenters;
    /**
     * Positions of the eight label sprites. The shuffle leaves them in place, so labels stay fixed
     * while cards move.
     */
    public int[][] slotLabelPos;
    /**
     * Where a placed chip, or the right or wrong mark, is drawn for each card. It moves with the
     * card in the shuffle.
     */
    public int[][] slotChipPos;
    /**
     * Chip placed on each card: -2 means none, and a value of 0 or more indexes game.chips. A card
     * counts as right when this equals slotCenters[i][2].
     */
    public int[] slotState;
    /**
     * Touch rectangles of the cards. They are swapped together with the positions, so each rect
     * stays under its drawn card.
     */
    public Rect[] slotRects;


    public int highlight;
    /**
     * How many cards are drawn so far. It grows by one every 10 frames up to 9, and reaching 9
     * starts the labelled phase.
     */
    public int visibleCount;
    public int matchCount;
    /**
     * When true, drawCardGame draws one extra sprite near the bottom-left of the board.
     */
    public boolean allPlaced;
    /**
     * Switches drawCardGame from placing chips to showing right and wrong marks and then paying
     * out.
     */
    public boolean confirmed;
    /**
     * Frame counter for the result pauses at the end of each minigame; each init method sets it to
     * 0.
     */
    public int timer;
    /**
     * Correct answers in the current minigame. Each payout multiplies it: by 50 in the card game,
     * 30 in the grid game and 100 or 200 in the bar game.
     */
    public int hits;

    /**
     * Grid game cells as [row][col][k], with 4 rows and 6 columns. k=0 and k=1 are the draw
     * position, k=2 is the flip state, and k=3 is the sprite id. The flip state is 0 when face
     * down, 1 while turning, 2 when face up and -1 once the pair is removed.
     */
    public int[][][] grid;
    /**
     * The two picked grid cells as {row, col}: [0] is the first pick and [1] the second.
     * updateGridGame only reads them.
     */
    public int[][] pickedCells;
    /**
     * Three life buttons of the grid game as {x, y, counter}. A counter of 0 means idle, 1 to 10
     * means blinking after a mismatch, and -1 means lost and no longer drawn.
     */
    private int[][] buttonCoords;
    /**
     * Advanced once per phone-call line drawn; every fourth line is drawn with the plain paint,
     * the rest with highlightPaint.
     */
    private int animTick;
    /**
     * Horizontal offset of the sprite that slides in eventType 4. It cycles through 0, 15, 30 and
     * 45.
     */
    private int scrollX;
    public int pickRow;
    public int pickCol;
    /**
     * True during the opening grid phase, when all faces are shown for about 80 frames before the
     * cards are hidden.
     */
    public boolean revealing;
    /**
     * Set true when the grid board is ready for the next pick: after the reveal, after the first
     * card is face up, after a pair is removed, or after a mismatched pair is turned back. It is
     * set false when the game ends.
     */
    public boolean finished;
    /**
     * Grid pick phase. This class reads 1 (first card turning up) and 2 (second card turning up
     * and compare), and it sets it back to 0 when a pair is resolved.
     */
    public int pickState;
    /**
     * Set once every grid cell is -1. From then on the board is no longer drawn, and the clear
     * payout runs after 10 frames.
     */
    public boolean cleared;
    private int swapIndex;
    /**
     * Background sprite id for the ending screen, picked by advanceDate as 168 or 169.
     */
    private int overImage;
    /**
     * Kept between calls, so a weekday outside 1 to 7 reuses the previous label.
     */
    private String weekdayLabel;

    /**
     * Bar game target position, drawn at this x. A round is a hit if the needle stops within 150
     * of it.
     */
    public int targetX;
    /**
     * Needle x. It starts at 221 each round and eases toward targetPos once the round is stopped.
     */
    public int needleX;
    /**
     * Where the needle should travel after a stop. In this class it is only read and reset to 0.
     */
    public int targetPos;
    /**
     * Frames waited after a miss before the miss mark is shown; it counts 0, 1, 2.
     */
    public int missDelay;
    /**
     * Width of the swinging power bar. It rises by 50 and falls by 25; see updateBarGame.
     */
    public int barWidth;
    /**
     * Last step the needle moved. It starts at -1, and a step of exactly 2 marks the needle as
     * settled.
     */
    public int lastDelta;
    public boolean barGrowing;
    /**
     * True once the current bar round has been stopped. This class only resets it to false for
     * each new round.
     */
    public boolean stopped;
    public int randomSeed;

    /**
     * drawMenu and drawTopicMenu draw only when this is true and then clear it. drawDialogue and
     * drawPlaceMenu check it but leave it set.
     */
    public boolean needsRedraw;

    /**
     * True while a phone call or a date is under way.
     */
    public boolean active;

    /**
     * Rows pair a label with a short description. Row 0 is empty.
     */
    String[][] menuOptions = {
            {}, {"餐厅服务", "增加资金、疲劳。"},
            {"网游代练", "增加资金、疲劳。"}, {"酒吧吧员", "增加资金、疲劳。"},
            {"返回", "返回上一级菜单。"}};


    /**
     * One row per girl: name, birthday, height, weight, measurements, temperament and preferred
     * type. Only column 0, the name, is used in this class, as the speaker in dialogue lines.
     */
    public String[][] characters = {
            {"一菲", "2月23日", "165cm", "47kg", "85,59,86", "温柔可人", "德智体全面发展的完美男性"},
            {"宛俞", "10月17日", "164cm", "45kg", "79,57,82", "天真活泼", "前卫有幽默感的男性"},
            {"美嘉", "11月24日", "170cm", "52kg", "83,58,84", "冷静孤傲", "有风度气质优雅的男性"},
            {"悠悠", "3月7日", "168cm", "49kg", "88,61,88", "成熟干练", "充满阳刚之气的男性"},
            {"诺澜", "5月17日", "160cm", "44kg", "80,60,82", "安静内敛", "博学多才的男性"}};

    /**
     * Lines start with "|" so that a speaker name can be put in front to form "speaker|text".
     * Entries 1 and 4 are empty because buildInviteDialog replaces them.
     */
    public String[] introLines = {
            "|嘟！嘟！！嘟！！！",
            "",
            "|是我啊。",
            "|原来是你，找我有什么事吗?",
            ""};

    /**
     * Row 0 holds acceptances and row 1 refusals, four lines each. Each line starts with "|" for
     * the speaker prefix.
     */
    public String[][] girlReplies = {
            {"|早就想出去玩了，家里闷死了。",
                    "|看在你那么诚心的份上，我就勉为其难的去一次吧。呵呵",
                    "|好吧，其实我也一直想去那里呢。",
                    "|好啊，一起去吧。"},
            {"|就凭你也想跟我约会？哼！",
                    "|没劲，跟你有什么好玩的，不去。",
                    "|嗯……明天好像没有时间哦，下次吧。",
                    "|不好意思阿，周末的话似乎有别的安排，改天吧。"}};

    /**
     * The hero's answer to each row of girlReplies, using the same row for acceptance and refusal.
     */
    public String[][] heroReplies = {
            {"|哦，太好了，真开心，周末见。",
                    "|耶！真是期待周末的约会啊。",
                    "|那太好了，那么到时候见咯，不见不散。",
                    "|嗯，一定又是快乐的一天哦。"},
            {"|唉！看样子我好像很不受欢迎耶。",
                    "|不是吧，偶尔去也去散散心啦，唉。",
                    "|好吧，那就下次吧，打搅你了。",
                    "|原来如此，那不打搅了，改天再约你吧，拜拜。"}};

    /**
     * Row 0 has only a name. The other rows hold a name and a price as a string, which
     * drawPlaceMenu parses with Integer.parseInt.
     */
    public String[][] places = {
            {"自家"},
            {"公园", "50"},
            {"逛街", "200"},
            {"游乐场", "500"},
            {"电影院", "100"},
            {"游泳馆", "250"},
            {"咖啡厅", "100"},
            {"酒吧", "200"},
            {"餐厅", "300"},
            {"沙滩", "800"}};

    /**
     * Indexed by targetWeekday - 6, so targetWeekday must be 6 or 7 when buildInviteDialog runs.
     */
    public String[] weekNames = {"星期六", "星期天"};

    /**
     * Puts the phone call or the date back to its start: no popup, the text from its first line,
     * and a redraw.
     */
    public void reset() {
        popupOpen = false;
        // talkIndex, scrollPos and lineIndex together decide which text lines are drawn, so all
        // three go back to 0.
        game.talkIndex = game.scrollPos = game.lineIndex = 0;
        needsRedraw = true;
    }

    // 初始化方法
    public DatingScene(GameState game) {
        this.game = game;
        // Font loading failures are swallowed, so the paints below still get created and fall back
        // to the default typeface.
        try {
            titleFont = Typeface.createFromAsset(game.getResources().getAssets(), "fonts/fzsh.ttf");
            bodyFont = Typeface.createFromAsset(game.getResources().getAssets(), "fonts/jx.ttf");
        } catch (Exception e) {
        }

        textPaint = new Paint();
        textPaint.setTypeface(titleFont);
        textPaint.setTextSize(48);
        textPaint.setAntiAlias(true);

        dialogPaint = new Paint();
        dialogPaint.setTypeface(titleFont);
        dialogPaint.setTextSize(50);
        dialogPaint.setAntiAlias(true);

        namePaint = new Paint();
        namePaint.setTypeface(bodyFont);
        namePaint.setTextSize(43);
        namePaint.setAntiAlias(true);

        boldPaint = new Paint();
        boldPaint.setTypeface(bodyFont);
        boldPaint.setTextSize(43);
        boldPaint.setAntiAlias(true);
        // A stroke width of 3 with FILL_AND_STROKE, plus fake bold, thickens each glyph beyond the
        // normal bold face.
        boldPaint.setStrokeWidth(3);
        boldPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        boldPaint.setFakeBoldText(true);

        datePaint = new Paint();
        datePaint.setTypeface(titleFont);
        datePaint.setTextSize(33);
        // This line sets the colour of textPaint, which stays white. datePaint keeps the default
        // colour; drawDateHeader passes Color.WHITE with each draw.
        textPaint.setColor(Color.WHITE);
        datePaint.setAntiAlias(true);

        shadePaint = new Paint();
        shadePaint.setColor(Color.BLACK);
        // Alpha 50 out of 255 makes a faint black layer, used by drawPlaceMenu to dim the screen
        // under the menu.
        shadePaint.setAlpha(50);
        shadePaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.CYAN);
        // Alpha 20 makes a very faint cyan, so phone lines drawn with it look dimmed next to those
        // drawn with the plain paint.
        highlightPaint.setAlpha(20);
        highlightPaint.setAntiAlias(true);
    }


    /**
     * Turns one encounter's deltas into single-point stat gains, each capped at 100. A delta of 5
     * or more at index 0, 1, 2 or 3 raises stats 4, 2, 3 or 1 in that order. A delta of 10 or more
     * at index 4 raises stats 0 to 4 together. For deltas {6,0,0,-1,10,6}, stats[4] gains 2 (once
     * from index 0, once from index 4), and stats 0 to 3 gain 1 each.
     */
    private void applyScores(int[] scores) {
        if (scores[0] >= 5 && game.stats[4] < 100) game.stats[4]++;
        if (scores[1] >= 5 && game.stats[2] < 100) game.stats[2]++;
        if (scores[2] >= 5 && game.stats[3] < 100) game.stats[3]++;
        if (scores[3] >= 5 && game.stats[1] < 100) game.stats[1]++;

        if (scores[4] >= 10) {
            if (game.stats[0] < 100) game.stats[0]++;
            if (game.stats[1] < 100) game.stats[1]++;
            if (game.stats[2] < 100) game.stats[2]++;
            if (game.stats[3] < 100) game.stats[3]++;
            if (game.stats[4] < 100) game.stats[4]++;
        }
    }
	
	/**
	 * Starts a meeting story for the first locked index whose two thresholds are passed, by
	 * loading its text and setting state 14. Index 0 has no case and is never started here. Every
	 * case also needs values[4][0] above 50. The loop does not stop after a match, so if two cases
	 * qualify in one call, the later one overwrites lines and story fields. This method does not
	 * change unlocked.
	 */
	private void checkEncounter() {
        // values is null before the stats exist; without this check the threshold reads would
        // throw.
        if (game.values == null) return;
        for (int i = 0; i < game.unlocked.length; i++) {
            if (!game.unlocked[i]) {
                switch (i) {
                    case 1:
                        // Case 1 reads values[3], case 2 values[1], case 3 values[2] and case 4
                        // values[0]. Each must exceed 100.
                        if (game.values[3][0] > 100 && game.values[4][0] > 50) {
                            game.lines = readLines("/txt/renshi1.txt");
                            game.scrollPos = game.lineIndex = 0;
                            game.talkIndex = 0;
                            game.storyChoice = 1;
                            game.textSize = 13;
                            game.storyId = 1;
                            // pendingScene 29 and state 14 route the game to the story text.
                            // eventRunning then keeps drawEncounter from also returning to state
                            // 1.
                            game.pendingScene = 29;
                            game.state = 14;
                            game.eventRunning = true;
                        }
                        break;
                    case 2:
                        if (game.values[1][0] > 100 && game.values[4][0] > 50) {
                            game.lines = readLines("/txt/renshi2.txt");
                            game.textSize = 13;
                            game.talkIndex = game.scrollPos = game.lineIndex = 0;
                            game.storyChoice = 2;
                            game.storyId = 2;
                            game.pendingScene = 29;
                            game.state = 14;
                            game.eventRunning = true;
                        }
                        break;
                    case 3:
                        if (game.values[2][0] > 100 && game.values[4][0] > 50) {
                            game.lines = readLines("/txt/renshi3.txt");
                            game.textSize = 13;
                            game.talkIndex = game.scrollPos = game.lineIndex = 0;
                            game.storyChoice = 3;
                            game.storyId = 3;
                            game.pendingScene = 29;
                            game.state = 14;
                            game.eventRunning = true;
                        }
                        break;
                    case 4:
                        if (game.values[0][0] > 100 && game.values[4][0] > 50) {
                            game.lines = readLines("/txt/renshi4.txt");
                            game.textSize = 13;
                            game.talkIndex = game.scrollPos = game.lineIndex = 0;
                            game.storyChoice = 4;
                            game.storyId = 4;
                            game.pendingScene = 29;
                            game.state = 14;
                            game.eventRunning = true;
                        }
                        break;
                }
            }
        }
    }

    // 绘制属性变化数值
    private void drawStatChanges() {
        // Draws the six deltas in a row at y 59, at x 116, 287, 455, 628, 801 and 977 before
        // scaling. Each sign is drawn 33 units left of its number. The outer loop repeats the same
        // six draws once per delta.
        for (int i = 0; i < game.statDeltas.length; i++) {
            // Without the double bonus, every non-zero delta is shown as it is, positives in
            // positivePaint and negatives in negativePaint as an absolute value.
            if (!game.doubleBonus) {
                if (game.statDeltas[0] > 0) {
                    game.drawStatChange(game.statDeltas[0], ScreenScale.scaleWidth(116), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(83), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[0] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[0]), ScreenScale.scaleWidth(116), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(83), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[1] > 0) {
                    game.drawStatChange(game.statDeltas[1], ScreenScale.scaleWidth(287), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(254), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[1] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[1]), ScreenScale.scaleWidth(287), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(254), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[2] > 0) {
                    game.drawStatChange(game.statDeltas[2], ScreenScale.scaleWidth(455), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(422), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[2] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[2]), ScreenScale.scaleWidth(455), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(422), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[3] > 0) {
                    game.drawStatChange(game.statDeltas[3], ScreenScale.scaleWidth(628), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(595), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[3] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[3]), ScreenScale.scaleWidth(628), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(595), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[4] > 0) {
                    game.drawStatChange(game.statDeltas[4], ScreenScale.scaleWidth(801), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(768), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[4] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[4]), ScreenScale.scaleWidth(801), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(768), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[5] > 0) {
                    game.drawStatChange(game.statDeltas[5], ScreenScale.scaleWidth(977), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(944), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[5] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[5]), ScreenScale.scaleWidth(977), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(944), game.negativePaint, ScreenScale.scaleHeight(59));
                }
            } else {
                // With the double bonus, positive deltas are shown doubled, matching how
                // drawEncounter applies them. Index 5 is shown only when negative, because its
                // positive delta adds nothing under the bonus.
                if (game.statDeltas[0] > 0) {
                    game.drawStatChange(game.statDeltas[0] * 2, ScreenScale.scaleWidth(116), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(83), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[0] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[0]), ScreenScale.scaleWidth(116), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(83), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[1] > 0) {
                    game.drawStatChange(game.statDeltas[1] * 2, ScreenScale.scaleWidth(287), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(254), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[1] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[1]), ScreenScale.scaleWidth(287), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(254), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[2] > 0) {
                    game.drawStatChange(game.statDeltas[2] * 2, ScreenScale.scaleWidth(455), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(422), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[2] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[2]), ScreenScale.scaleWidth(455), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(422), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[3] > 0) {
                    game.drawStatChange(game.statDeltas[3] * 2, ScreenScale.scaleWidth(628), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(595), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[3] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[3]), ScreenScale.scaleWidth(628), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(595), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[4] > 0) {
                    game.drawStatChange(game.statDeltas[4] * 2, ScreenScale.scaleWidth(801), game.positivePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(768), game.positivePaint, ScreenScale.scaleHeight(59));
                } else if (game.statDeltas[4] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[4]), ScreenScale.scaleWidth(801), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(768), game.negativePaint, ScreenScale.scaleHeight(59));
                }

                if (game.statDeltas[5] < 0) {
                    game.drawStatChange(Math.abs(game.statDeltas[5]), ScreenScale.scaleWidth(977), game.negativePaint, ScreenScale.scaleHeight(59), 47);
                    game.drawStatSign(ScreenScale.scaleWidth(944), game.negativePaint, ScreenScale.scaleHeight(59));
                }
            }
        }
    }

    /**
     * Every call in this class passes min no greater than max. If the order were swapped, the
     * offset would still be added to min, so (5, 2) would give 5..8.
     */
    public int randomInRange(int min, int max) {
        // Returns a value from min to max inclusive. For (4, 8): nextInt() % 5 is -4..4, abs gives
        // 0..4, plus 4 gives 4..8. For (0, 1) it gives 0 or 1; equal min and max give min.
        return Math.abs(random.nextInt() % (Math.abs(max - min) + 1)) + min;
    }

    /**
     * Moves the calendar on by one day and runs the checks tied to a new day. Callers rely on it
     * to end the double bonus, apply the missed-date penalty and start the ending, so every
     * day-ending activity calls it after applying its own changes.
     */
    public void advanceDate() {
        game.weekday++;
        // Weekday runs 1 (Monday) to 7 (Sunday) and wraps 7 to 1, matching the labels in
        // drawDateHeader.
        if (game.weekday > 7) game.weekday = 1;

        game.day++;

        // When the bonus countdown reaches 0 or below, the bonus is switched off and both counters
        // are set to 0.
        game.bonusTimer--;
        if (game.bonusTimer <= 0) {
            game.doubleBonus = false;
            game.bonusTimer = 0;
            game.bonusCount = 0;
        }

        // Month lengths are fixed at 31, 30 or 28 days; February never has a 29th.
        if (game.month == 1 || game.month == 3 || game.month == 5
                || game.month == 7 || game.month == 8 || game.month == 10
                || game.month == 12) {
            if (game.day > 31) {
                game.day = 1;
                game.month++;
            }
        } else if (game.month == 4 || game.month == 6 || game.month == 9
                || game.month == 11) {
            if (game.day > 30) {
                game.day = 1;
                game.month++;
            }
        } else if (game.month == 2 && game.day > 28) {
            game.day = 1;
            game.month++;
        }

        if (game.month > 12) {
            game.month = 1;
            game.year++;
        }

        // The three branches together test whether today is past the booked date, comparing year,
        // then month, then day. For a target of year 3, month 5, day 12, moving to day 13 of that
        // month fires the third branch. The 10-point drop in stats is not clamped here.
        if (game.dateBooked) {
            if (game.year > game.targetYear) {
                // After a missed date, the booking is cleared and targetWeekday and placeIndex go
                // back to 6 and 1.
                game.targetWeekday = 6;
                game.placeIndex = 1;
                game.stats[game.characterIndex] -= 10;
                game.dateBooked = false;
                game.message = "爽约！好感下降";
                game.penalized = true;
            } else if (game.year == game.targetYear && game.month > game.targetMonth) {
                game.targetWeekday = 6;
                game.placeIndex = 1;
                game.stats[game.characterIndex] -= 10;
                game.dateBooked = false;
                game.message = "爽约！好感下降";
                game.penalized = true;
            } else if (game.year == game.targetYear && game.month == game.targetMonth && game.day > game.targetDay) {
                game.targetWeekday = 6;
                game.placeIndex = 1;
                game.stats[game.characterIndex] -= 10;
                game.dateBooked = false;
                game.message = "爽约！好感下降";
                game.penalized = true;
            }
        }

        // The calendar ends on day 30 of month 6 in year 4. Moving into that day switches to state
        // 30, the ending.
        if (game.year == 4 && game.month == 6 && game.day == 30) {
            game.penalized = false;
            game.showMenu = false;
            game.inEnding = true;
            game.state = 30;
            // randomInRange(0, 1) gives 0 or 1, so the ending background is sprite 168 or 169.
            overImage = randomInRange(0, 1) + 168;

            // Only an exact 100 picks an ending; the first such index wins. The fallback text
            // loads only if endingIndex already holds -100, because this method never resets it.
            for (int i = 0; i < game.stats.length; i++) {
                if (game.stats[i] == 100) {
                    game.endingIndex = i;
                    break;
                }
            }

            if (game.endingIndex != -100) {
                game.lines = readLines("/txt/over" + game.endingIndex + ".txt");
            } else {
                game.lines = readLines("/txt/overEND.txt");
            }

            // The ending text starts from its first line at text size 13.
            game.talkIndex = game.scrollPos = game.lineIndex = 0;
            game.textSize = 13;
        }
    }

    /**
     * Draws menu page 0 to 4 as one full panel, with a left arrow on every page but 0 and a right
     * arrow on every page but 4. It draws once per needsRedraw and then clears the flag, so a page
     * change must set needsRedraw again.
     */
    public void drawMenu(int menuId) {
        if (!needsRedraw)
            return;

        if (menuId == 0) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 87, 180, 44, 0, 20, new Rect(212, 64, 1073, 508));
        } else if (menuId == 1) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 86, 180, 44, 0, 20, new Rect(212, 64, 1073, 508));
        } else if (menuId == 2) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 84, 180, 44, 0, 20, new Rect(212, 64, 1073, 508));
        } else if (menuId == 3) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 88, 180, 44, 0, 20, new Rect(212, 64, 1073, 508));
        } else if (menuId == 4) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 85, 180, 44, 0, 20, new Rect(212, 64, 1073, 508));
        }

        if (menuId != 0) {
            SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 124, 210, 0, 20);
        }

        if (menuId != 4) {
            SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 1081, 210, 2, 20);
        }

        needsRedraw = false;
    }

    /**
     * Works out the booked date as the given date plus (targetWeekday - anchor) days and stores it
     * in targetYear, targetMonth and targetDay. Nothing changes when the difference is 0 or less.
     * For example, day 30 of month 4 with anchor 5 and targetWeekday 7 gives newDay 32, which
     * becomes 32 % 30 = 2 in month 5.
     */
    public void advanceClock(int year, int month, int day, int anchor) {
        int delta = game.targetWeekday - anchor;
        if (delta > 0) {
            int newDay = day + delta;

            if (month == 1 || month == 3 || month == 5
                    || month == 7 || month == 8 || month == 10
                    || month == 12) {
                if (newDay > 31) {
                    // The modulo is right only because the day can overflow by less than a month.
                    // With a difference of at most 6, newDay stays below 62, 60 or 56.
                    newDay %= 31;
                    month++;
                }
            } else if (month == 4 || month == 6 || month == 9
                    || month == 11) {
                if (newDay > 30) {
                    newDay %= 30;
                    month++;
                }
            } else if (month == 2 && newDay > 28) {
                newDay %= 28;
                month++;
            }

            int newMonth = month;
            int newYear = year;
            // Month 12 overflow moves to month 1 of the next year. Reading 12 plus one as 13 here
            // is what triggers it.
            if (month > 12) {
                newYear++;
                newMonth = 1;
            }

            game.targetYear = newYear;
            game.targetMonth = newMonth;
            game.targetDay = newDay;
            // prevWeekday keeps the weekday used for this booking.
            game.prevWeekday = game.targetWeekday;
        }
    }

    /**
     * Draws the current phone call or date text over a full-screen background bgId, only while
     * needsRedraw is set, which it leaves unchanged. In intro mode it draws the phone screen and
     * up to three lines. Otherwise it draws the speaking girl's portrait, the HUD and the
     * scrolling text. Only charId's screen background through bgId, game.characterIndex and
     * portraitType decide what is shown.
     */
    public void drawDialogue(int charId, int pose, int portraitType, int bgId, int replyPose) {
        if (needsRedraw) {
            game.textVisible = true;
            game.showMenu = false;
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, bgId, 180, 44, 0, 20, new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

            if (game.intro) {
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 229, 0, 0, 0, 20,
                        new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

                game.drawHud();

                game.drawFrame();

                // Phone lines are drawn only at talkIndex 0, 1 and 5, three lines at a time from
                // talkIndex, at y 200, 290 and 380.
                if (game.talkIndex == 1 || game.talkIndex == 5 || game.talkIndex == 0) {
                    for (int i = game.talkIndex; i < game.talkIndex + 3; i++) {
                        // animTick grows once per line drawn, so which line gets the plain paint
                        // shifts from frame to frame.
                        if (animTick++ % 4 == 0) {
                            SpriteRenderer.drawSprite(game.canvas, game.paint, 224, 170, 150, 0, 20);
                            SpriteRenderer.drawSprite(game.canvas, game.paint, 224, 170, 240, 0, 20);
                            SpriteRenderer.drawSprite(game.canvas, game.paint, 224, 170, 330, 0, 20);
                        } else {
                            SpriteRenderer.drawSprite(game.canvas, highlightPaint, 224, 170, 150, 0, 20);
                            SpriteRenderer.drawSprite(game.canvas, highlightPaint, 224, 170, 240, 0, 20);
                            SpriteRenderer.drawSprite(game.canvas, highlightPaint, 224, 170, 330, 0, 20);
                        }

                        // Each line loses its first three characters before drawing. When
                        // talkIndex + 2 is past the end of lines, the exception is swallowed and
                        // those rows stay empty.
                        try {
                            SpriteRenderer.drawText(game.canvas, textPaint, game.lines[i].substring(3, game.lines[i].length()),
                                    Color.WHITE, 225, 200 + (i - game.talkIndex) * 90, 16);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Portraits need showPortrait and loaded lines. Each girl has her own target rect.
                // portraitType 1, 2 and 3 pick array slots 0, 2 and 1, except for characterIndex
                // 4, where 1 and 3 pick slots 1 and 0.
                if (game.showPortrait && game.lines != null) {
                    game.drawDialogBox(game.dialogVisible);

                    if (game.characterIndex == 0) {
                        if (portraitType == 3) {
                            game.canvas.drawBitmap(game.portraits0[1], null, new Rect(848, 328, 918, 404), game.paint);
                        }
                        if (portraitType == 2) {
                            game.canvas.drawBitmap(game.portraits0[2], null, new Rect(848, 328, 918, 404), game.paint);
                        }
                        if (portraitType == 1) {
                            game.canvas.drawBitmap(game.portraits0[0], null, new Rect(848, 328, 918, 404), game.paint);
                        }
                    } else if (game.characterIndex == 1) {
                        if (portraitType == 3) {
                            game.canvas.drawBitmap(game.portraits1[1], null, new Rect(836, 289, 914, 355), game.paint);
                        }
                        if (portraitType == 2) {
                            game.canvas.drawBitmap(game.portraits1[2], null, new Rect(836, 289, 914, 355), game.paint);
                        }
                        if (portraitType == 1) {
                            game.canvas.drawBitmap(game.portraits1[0], null, new Rect(836, 289, 914, 355), game.paint);
                        }
                    } else if (game.characterIndex == 2) {
                        if (portraitType == 3) {
                            game.canvas.drawBitmap(game.portraits2[1], null, new Rect(845, 298, 915, 372), game.paint);
                        }
                        if (portraitType == 2) {
                            game.canvas.drawBitmap(game.portraits2[2], null, new Rect(845, 298, 915, 372), game.paint);
                        }
                        if (portraitType == 1) {
                            game.canvas.drawBitmap(game.portraits2[0], null, new Rect(845, 298, 915, 372), game.paint);
                        }
                    } else if (game.characterIndex == 3) {
                        if (portraitType == 3) {
                            game.canvas.drawBitmap(game.portraits3[1], null, new Rect(895, 293, 976, 359), game.paint);
                        }
                        if (portraitType == 2) {
                            game.canvas.drawBitmap(game.portraits3[2], null, new Rect(895, 293, 976, 359), game.paint);
                        }
                        if (portraitType == 1) {
                            game.canvas.drawBitmap(game.portraits3[0], null, new Rect(895, 293, 976, 359), game.paint);
                        }
                    } else if (game.characterIndex == 4) {
                        if (portraitType == 3) {
                            game.canvas.drawBitmap(game.portraits4[0], null, new Rect(838, 288, 902, 354), game.paint);
                        }
                        if (portraitType == 2) {
                            game.canvas.drawBitmap(game.portraits4[2], null, new Rect(838, 288, 902, 354), game.paint);
                        }
                        if (portraitType == 1) {
                            game.canvas.drawBitmap(game.portraits4[1], null, new Rect(838, 288, 902, 354), game.paint);
                        }
                    }
                }

                game.drawHud();

                game.drawFrame();

                // Text is always drawn after the HUD and frame, so it sits on top of them.
                game.drawTalkText(game.lines, 185, 700, 330, 635, game.textSize);
            }
        }

        // Logs talkIndex on every call, whether or not anything was drawn.
        Log.i("x", game.talkIndex + "talkIndex");
    }

    /**
     * Runs one timed part-time encounter while game.talking is set. eventType 0 to 5 each have
     * their own stat changes; 6 or more just ends talking. The flow is driven by rollResult. It
     * stays at 0 while 10 frames pass, then a roll from 0 to 100 fixes statDeltas and success. The
     * deltas are shown for 10 frames, then applied to values, and the day ends.
     */
    public void drawEncounter(int eventType, int bgId, AnimatedSprite charFrames, int charX, int charY) {
        if (game.talking) {
            if (eventType >= 6) {
                game.talking = false;
            } else {
                game.showMenu = false;

                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, bgId, 0, 0, 0, 20, new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

                game.drawHud();

                // A roll of exactly 0 leaves rollResult at 0, so after ten more frames the roll
                // and all deltas are redone.
                if (game.rollResult == 0) {
                    if (!GameState.paused) {
                        if (game.talkTick < 10) {
                            game.talkTick++;
                        } else {
                            game.rollResult = randomInRange(0, 100);
                            switch (eventType) {
                                case 0:
                                    // Success needs rollResult <= 100 - values[5][0]. With
                                    // values[5][0] at 30, rolls 0 to 70 succeed, which is 71 of
                                    // the 101 outcomes, so a higher values[5][0] lowers the
                                    // chance.
                                    if (game.rollResult <= 100 - game.values[5][0]) {
                                        // Cases 0 to 3 each raise one of values 0 to 3 by 4 to 8
                                        // on success, or 1 to 2 on failure, and lower a paired
                                        // value by 0 to 2, or 2 to 4 on failure. Success also
                                        // gives 0 to 2 to index 4. Index 5 rises by 6 on success
                                        // or 8 on failure.
                                        game.statDeltas[0] = randomInRange(4, 8);
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = randomInRange(-2, 0);
                                        game.statDeltas[4] = randomInRange(0, 2);
                                        game.statDeltas[5] = 6;
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = randomInRange(1, 2);
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = randomInRange(-4, -2);
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = 8;
                                        game.success = false;
                                    }
                                    break;
                                case 1:
                                    if (game.rollResult <= 100 - game.values[5][0]) {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = randomInRange(4, 8);
                                        game.statDeltas[2] = randomInRange(-2, 0);
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = randomInRange(0, 2);
                                        game.statDeltas[5] = 6;
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = randomInRange(1, 2);
                                        game.statDeltas[2] = randomInRange(-4, -2);
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = 8;
                                        game.success = false;
                                    }
                                    break;
                                case 2:
                                    if (game.rollResult <= 100 - game.values[5][0]) {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = randomInRange(-2, 0);
                                        game.statDeltas[2] = randomInRange(4, 8);
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = randomInRange(0, 2);
                                        game.statDeltas[5] = 6;
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = randomInRange(-4, -2);
                                        game.statDeltas[2] = randomInRange(1, 2);
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = 8;
                                        game.success = false;
                                    }
                                    break;
                                case 3:
                                    if (game.rollResult <= 100 - game.values[5][0]) {
                                        game.statDeltas[0] = randomInRange(-2, 0);
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = randomInRange(4, 8);
                                        game.statDeltas[4] = randomInRange(0, 2);
                                        game.statDeltas[5] = 6;
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = randomInRange(-4, -2);
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = randomInRange(1, 2);
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = 8;
                                        game.success = false;
                                    }
                                    break;
                                case 4:
                                    // Case 4 changes only index 4: 8 to 12 on success, 1 to 3 on
                                    // failure, plus the usual rise at index 5.
                                    if (game.rollResult <= 100 - game.values[5][0]) {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = randomInRange(8, 12);
                                        game.statDeltas[5] = 6;
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = randomInRange(1, 3);
                                        game.statDeltas[5] = 8;
                                        game.success = false;
                                    }
                                    break;
								case 5:
                                    // Case 5 uses a fixed 70 threshold, a 71 in 101 chance. It
                                    // only lowers values[5][0]: by 25 to 30 on success, 15 to 25
                                    // on failure.
                                    if (game.rollResult <= 70) {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = randomInRange(-30, -25);
                                        game.success = true;
                                    } else {
                                        game.statDeltas[0] = 0;
                                        game.statDeltas[1] = 0;
                                        game.statDeltas[2] = 0;
                                        game.statDeltas[3] = 0;
                                        game.statDeltas[4] = 0;
                                        game.statDeltas[5] = randomInRange(-25, -15);
                                        game.success = false;
                                    }
                                    break;
                            }
                            game.talkTick = 0;
                        }
                    }
                } else if (game.rollResult > 0 && game.success) {
                    drawStatChanges();
                    if (!GameState.paused) {
                        if (game.talkTick >= 10) {
                            game.rollResult = 0;
                            game.talkTick = 0;
                            // Applies all six deltas. Under the double bonus, positive deltas at
                            // indexes 0 to 4 count twice, a positive delta at index 5 adds
                            // nothing, and negative deltas apply as they are. For example, a delta
                            // of 6 on a value of 995 gives 1007, which the clamp below cuts to
                            // 999.
                            for (int i = 0; i < 6; i++) {
                                if (game.doubleBonus) {
                                    if (game.statDeltas[i] > 0) {
                                        if (i != 5) {
                                            game.values[i][0] = game.values[i][0] + game.statDeltas[i] * 2;
                                        } else {
                                            game.values[5][0] = game.values[5][0] + 0;
                                        }
                                    } else {
                                        game.values[i][0] = game.values[i][0] + game.statDeltas[i];
                                    }
								} else {
                                    game.values[i][0] = game.values[i][0] + game.statDeltas[i];
                                }

                                // Indexes 0 to 4 are kept within 0..999, and index 5 within
                                // 0..100. The 100 cap is what keeps the success threshold 100 -
                                // values[5][0] from going negative.
                                if (i != 5) {
                                    if (game.values[i][0] > 999) {
                                        game.values[i][0] = 999;
                                    }
                                    if (game.values[i][0] < 0) {
                                        game.values[i][0] = 0;
                                    }
								} else {
                                    if (game.values[i][0] > 100) {
                                        game.values[i][0] = 100;
                                    }
                                    if (game.values[i][0] <= 0) {
                                        game.values[i][0] = 0;
                                    }
                                }
                            }
                            // applyScores receives the raw deltas, not the doubled amounts, so the
                            // bonus does not change its 5 and 10 thresholds.
                            applyScores(game.statDeltas);

                            // checkEncounter may start a story and set eventRunning; in that case
                            // the day is not advanced here and state stays at 14.
                            checkEncounter();
                            if (!game.eventRunning && !game.inEnding) {
                                game.pendingScene = 29;
                                game.state = 1;
                                // advanceDate runs after state is set to 1, so an ending it starts
                                // leaves state at 30.
                                advanceDate();

                                game.talking = false;
                                game.showMenu = true;
                                game.pendingPick = -1;
                            }
                        } else {
                            game.talkTick++;
                        }
                    }
                } else if (game.rollResult > 0 && !game.success) {
                    // The failure branch applies the deltas exactly as the success branch does;
                    // only the deltas and success flag chosen at the roll differ.
                    drawStatChanges();
                    if (!GameState.paused) {
                        if (game.talkTick >= 10) {
                            game.rollResult = 0;
                            game.talkTick = 0;
                            for (int i = 0; i < 6; i++) {
                                if (game.doubleBonus) {
                                    if (game.statDeltas[i] > 0) {
                                        if (i != 5) {
                                            game.values[i][0] = game.values[i][0] + game.statDeltas[i] * 2;
                                        } else {
                                            game.values[5][0] = game.values[5][0] + 0;
                                        }
                                    } else {
                                        game.values[i][0] = game.values[i][0] + game.statDeltas[i];
                                    }
								} else {
                                    game.values[i][0] = game.values[i][0] + game.statDeltas[i];
                                }

                                if (i != 5) {
                                    if (game.values[i][0] > 999) {
                                        game.values[i][0] = 999;
                                    }
                                    if (game.values[i][0] < 0) {
                                        game.values[i][0] = 0;
                                    }
								} else {
                                    if (game.values[i][0] > 100) {
                                        game.values[i][0] = 100;
                                    }
                                    if (game.values[i][0] <= 0) {
                                        game.values[i][0] = 0;
                                    }
                                }
                            }
                            applyScores(game.statDeltas);

                            checkEncounter();
                            if (!game.eventRunning && !game.inEnding) {
                                game.pendingScene = 29;
                                game.state = 1;
                                advanceDate();

                                game.talking = false;
                                game.showMenu = true;
                                game.pendingPick = -1;
                            }
                        } else {
                            game.talkTick++;
                        }
                    }
                }

                // Animations run only while not paused. While paused, the roll and payout steps
                // above also stand still.
                if (!GameState.paused) {
                    if (eventType == 4) {
                        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 138, 0, 0, 0, 20, new Rect(550, 196, 862, 736));

                        // Each frame the sprite is drawn at a fresh random offset, x in 550..850
                        // and y in 96..296 before scaling, so it jitters.
                        game.canvas.drawBitmap(game.girlFrames[frameIndex], ScreenScale.scaleWidth(randomInRange(-50, 250) + 600), ScreenScale.scaleHeight(randomInRange(-100, 100) + 196), game.paint);

                        // Frames advance at most once per 60 ms, independent of the frame rate.
                        // The wrap at length - 1 means the last entry of girlFrames is never
                        // shown.
                        if (System.currentTimeMillis() - game.lastFrameMs >= 60) {
                            game.lastFrameMs = System.currentTimeMillis();
                            frameIndex++;
                            if (frameIndex == game.girlFrames.length - 1) {
                                frameIndex = 0;
                            }
                        }

                        // scrollX steps 0, 15, 30, 45; at 45, 45 + 645 = 690 reaches 683, so it
                        // wraps back to 0.
                        if (scrollX + 645 >= 683) {
                            scrollX = 0;
                        } else {
                            scrollX += 15;
                        }

                        if (game.girlSprite != null) {
                            game.canvas.drawBitmap(game.girlSprite.nextFrame(), ScreenScale.scaleWidth(scrollX + 674), ScreenScale.scaleHeight(294), game.paint);
                        }
                    } else if (eventType == 2 || eventType == 1 || eventType == 5) {
                        if (eventType == 2) {
                            // Any exception while drawing or recycling these frames is swallowed,
                            // so a missing frame only leaves that spot empty for the frame.
                            try {
                                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, game.frameIdsA[frameIndex], 550, 196, 0, 20,
                                        new Rect(550, 196, 972, 736));

                                // Every 30 ms the frame advances. Frames 0 to 2 replay until
                                // loopCount reaches 3, then the animation runs on to length - 1,
                                // where both counters reset. After each advance the previous
                                // frame's bitmap is recycled to free memory.
                                if (System.currentTimeMillis() - game.lastFrameMs >= 30) {
                                    game.lastFrameMs = System.currentTimeMillis();
                                    frameIndex++;
                                    if (frameIndex == 3 && loopCount != 3) {
                                        frameIndex = 0;
                                        loopCount++;
                                    }

                                    if (frameIndex == game.frameIdsA.length - 1) {
                                        frameIndex = 0;
                                        loopCount = 0;
                                    }

                                    if (frameIndex != 0) {
                                        SpriteRenderer.recycle(game.frameIdsA[frameIndex - 1]);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else if (eventType == 1) {
                            try {
                                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, game.frameIdsB[frameIndex], 550, 196, 0, 20,
                                        new Rect(550, 196, 972, 736));

                                if (System.currentTimeMillis() - game.lastFrameMs >= 30) {
                                    game.lastFrameMs = System.currentTimeMillis();

                                    frameIndex++;
                                    // Same scheme as eventType 2, but only frames 0 and 1 replay
                                    // before the full run.
                                    if (frameIndex == 2 && loopCount != 3) {
                                        frameIndex = 0;
                                        loopCount++;
                                    }

                                    if (frameIndex == game.frameIdsB.length - 1) {
                                        frameIndex = 0;
                                        loopCount = 0;
                                    }

                                    if (frameIndex != 0) {
                                        SpriteRenderer.recycle(game.frameIdsB[frameIndex - 1]);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else if (eventType == 5) {
                            // Same as eventType 1, but drawn into the upper-right rect and without
                            // the exception guard.
                            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, game.frameIdsC[frameIndex], 550, 196, 0, 20,
                                    new Rect(600, 70, 1110, 390));

                            if (System.currentTimeMillis() - game.lastFrameMs >= 30) {
                                game.lastFrameMs = System.currentTimeMillis();
                                frameIndex++;
                                if (frameIndex == 2 && loopCount != 3) {
                                    frameIndex = 0;
                                    loopCount++;
                                }
                                if (frameIndex == game.frameIdsC.length - 1) {
                                    frameIndex = 0;
                                    loopCount = 0;
                                }

                                if (frameIndex != 0) {
                                    SpriteRenderer.recycle(game.frameIdsC[frameIndex - 1]);
                                }
                            }
                        }
                    } else {
                        // Any other event type draws the passed animation, scaled into a 250 by
                        // 230 rect at charX, charY.
                        if (charFrames != null) {
                            game.canvas.drawBitmap(charFrames.nextFrame(), null, new Rect(charX, charY, charX + 250, charY + 230),
                                    game.paint);
                        }
                    }
                } else {
                    // While paused, the encounter's bitmaps are released: the frame returned by
                    // charFrames, the bitmap cache, five fixed sprites and frames 0 to 3 or 0 to 4
                    // of the three frame lists. Drawing them again needs them reloaded.
                    if (charFrames != null) {
                        // The frame is recycled only if it is not recycled already, and a garbage
                        // collection is then requested.
                        if (!charFrames.nextFrame().isRecycled()) {
                            charFrames.nextFrame().recycle();
                            System.gc();
                        }
                    }

                    BitmapCache.clearCache();

                    SpriteRenderer.recycle(133);
                    SpriteRenderer.recycle(134);
                    SpriteRenderer.recycle(136);
                    SpriteRenderer.recycle(128);
                    SpriteRenderer.recycle(138);

                    SpriteRenderer.recycle(game.frameIdsA[0]);
                    SpriteRenderer.recycle(game.frameIdsA[1]);
                    SpriteRenderer.recycle(game.frameIdsA[2]);
                    SpriteRenderer.recycle(game.frameIdsA[3]);
                    SpriteRenderer.recycle(game.frameIdsA[4]);

                    SpriteRenderer.recycle(game.frameIdsB[1]);
                    SpriteRenderer.recycle(game.frameIdsB[2]);
                    SpriteRenderer.recycle(game.frameIdsB[3]);
                    SpriteRenderer.recycle(game.frameIdsB[0]);

                    SpriteRenderer.recycle(game.frameIdsC[1]);
                    SpriteRenderer.recycle(game.frameIdsC[2]);
                    SpriteRenderer.recycle(game.frameIdsC[3]);
                    SpriteRenderer.recycle(game.frameIdsC[0]);
                }
            }
        }
    }

    // 读文本
    public String[] readLines(String path) {
        // Reads a classpath resource as UTF-8 text and splits it into lines. If the resource is
        // missing, the reader constructor throws on the null stream, the exception is printed, and
        // an empty array is returned.
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[64];
        int len = -1;
        Vector vec = new Vector();
        try {
            InputStreamReader isr = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            // Reads in 64-character chunks until read returns -1, appending each chunk as it is
            // read.
            while ((len = isr.read(buffer, 0, buffer.length)) != -1)
                sb.append(buffer, 0, len);

            if (isr != null) {
                isr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String temp = sb.toString();
        int start = 0;
        int i = 0;
        // Only text before a '\n' becomes a line, so anything after the last newline is dropped.
        while (i < temp.length()) {
            if (temp.charAt(i) == '\n') {
                // The end index i - 1 also drops the character just before each '\n'. For a line
                // ending in \r\n this removes the \r; with a bare \n it cuts the line's last
                // character instead. A '\n' as the very first character would make the end index
                // -1 and throw.
                vec.addElement(temp.substring(start, i - 1));
                start = i + 1;
            }
            i++;
        }

        String[] ss = new String[vec.size()];
        vec.copyInto(ss);
        return ss;
    }

    /**
     * Draws the date banner at the top right as a fixed prefix followed by year, month, day and
     * the weekday label from 1 to 7.
     */
    public void drawDateHeader() {
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 185, 876, 75, 0, 20, new Rect(856, 75, 1180, 120));

        switch (game.weekday) {
            case 1 -> weekdayLabel = "一";
            case 2 -> weekdayLabel = "二";
            case 3 -> weekdayLabel = "三";
            case 4 -> weekdayLabel = "四";
            case 5 -> weekdayLabel = "五";
            case 6 -> weekdayLabel = "六";
            case 7 -> weekdayLabel = "日";
        }

        SpriteRenderer.drawText(game.canvas, datePaint, "201" + game.year + "年" + game.month + "月" + game.day + "日(" + weekdayLabel + ")",
                Color.WHITE, 880, 110, 20);

    }

    /**
     * Draws the place-booking screens while needsRedraw is set, leaving the flag unchanged. With
     * no popup open it shows the girls' pages 0 and 1. With the popup open, step chooses what to
     * draw: 1 a confirmation panel, 2 three place panels per cursor page, and 3 the price check
     * and the invitation dialogue.
     */
    public void drawPlaceMenu(int page, int flag1, int step, int cursor, int selected) {
        if (!needsRedraw)
            return;
        // With no popup open, the girls' page is drawn only if unlocked[page] is true.
        if (!popupOpen) {
            if ((game.unlocked[page])) {
                game.canvas.drawRect(new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight), shadePaint);

                game.drawFrame();

                // Each page shows three panels side by side. Sprite 99 appears on both pages, on
                // the right of page 0 and the left of page 1.
                if (page == 0) {
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 30, 180, 44, 0, 20, new Rect(221, 97, 497, 467));
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 98, 180, 44, 0, 20, new Rect(502, 97, 781, 467));
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 99, 180, 44, 0, 20, new Rect(785, 97, 1065, 467));
                } else if (page == 1) {
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 99, 180, 44, 0, 20, new Rect(221, 97, 497, 467));
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 100, 180, 44, 0, 20, new Rect(502, 97, 781, 467));
                    SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 101, 180, 44, 0, 20, new Rect(785, 97, 1065, 467));
                }

                // Page 0 gets only a right arrow and page 1 only a left arrow, so the pages form a
                // two-page strip.
                if (page != 1) {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 1081, 210, 2, 20);
                } else {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 124, 210, 0, 20);
                }
            }
        } else if (step == 1) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 27, 530, 182, 0, 20, new Rect(416, 71, 865, 497));
            game.drawFrame();
        } else if (step == 2) {
            // Cursor 0, 1 and 2 show three place panels each. The arrows hide at cursor 0 on the
            // left and at cursor 2 on the right.
            if (cursor == 0) {
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 102, 180, 44, 0, 20, new Rect(221, 97, 497, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 103, 180, 44, 0, 20, new Rect(502, 97, 781, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 104, 180, 44, 0, 20, new Rect(785, 97, 1065, 467));
            } else if (cursor == 1) {
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 105, 180, 44, 0, 20, new Rect(221, 97, 497, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 106, 180, 44, 0, 20, new Rect(502, 97, 781, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 107, 180, 44, 0, 20, new Rect(785, 97, 1065, 467));
            } else if (cursor == 2) {
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 108, 180, 44, 0, 20, new Rect(221, 97, 497, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 109, 180, 44, 0, 20, new Rect(502, 97, 781, 467));
                SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 110, 180, 44, 0, 20, new Rect(785, 97, 1065, 467));
            }

            if (cursor != 0) {
                SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 124, 210, 0, 20);
            }
            if (cursor != 2) {
                SpriteRenderer.drawSprite(game.canvas, game.paint, 26, 1081, 210, 2, 20);
            }

            // selected 9 is the last row of places. Outside months 7, 8 and 9 it is drawn with a
            // not-open-yet notice.
            if (selected == 9 && game.month != 7 && game.month != 8 && game.month != 9) {
                SpriteRenderer.drawText(game.canvas, dialogPaint, "暂时不开放 !", 16581550, 785, 300, 20);
            }
            game.drawFrame();
        } else if (step == 3) {
            // The price applies only when no date is booked yet. If money is below the price, the
            // warning is drawn and selectedDate and lines are cleared, so no dialogue starts.
            // placeIndex must point at a row with a price; row 0 has none.
            if (!game.dateBooked && game.money < Integer.parseInt(places[game.placeIndex][1])) {
                game.message = "金币不够!努力打工挣钱吧";
                SpriteRenderer.drawText(game.canvas, dialogPaint, game.message, 16581550, 450, 300, 20);
                game.selectedDate = null;
                game.drawFrame();
                game.lines = null;
            } else {
                // When the price is met, the invitation dialogue is drawn, with the dialog box
                // first so the text lands on top.
                game.drawDialogBox(game.dialogVisible);
                game.drawHud();
                game.drawFrame();
                game.drawTalkText(game.lines, 185, 700, 330, 635, game.textSize);
            }
        }
    }

    // 生成约会邀请的对话
    public String[] buildInviteDialog(int charIndex) {
        // Builds the seven "speaker|text" lines of an invitation call and decides the answer. The
        // fixed size 7 is the five intro lines plus one reply from each side, so introLines must
        // keep five entries.
        String[] ss = new String[7];
        int i;
        for (i = 0; i < introLines.length; i++) {
            if (i == 1) {
                ss[i] = characters[charIndex][0] + "|你好，我是" + characters[charIndex][0] + "，请问你是谁？";
            } else if (i == 4) {
                ss[i] = "主角|是这样的，这个" + weekNames[game.targetWeekday - 6]
                        + "，想约你去" + places[game.placeIndex][0] + "。";
            } else if (i == 0) {
                ss[i] = introLines[i];
            } else if (i % 2 == 0) {
                ss[i] = "主角" + introLines[i];
            } else {
                ss[i] = characters[charIndex][0] + introLines[i];
            }
        }

        // Clamps the girl's affection to 100 before the roll, so the acceptance check below can at
        // most be certain.
        if (game.stats[charIndex] >= 100) {
            game.stats[charIndex] = 100;
        }

        // While guaranteedAccepts is above 0, the girl always accepts and one guarantee is used
        // up. The roll is skipped.
        if (game.guaranteedAccepts != 0) {
            game.guaranteedAccepts--;
            // randomInRange(0, 3) covers all four lines of a row. Row 0 of girlReplies and
            // heroReplies is used on acceptance, row 1 on refusal.
            ss[i] = characters[charIndex][0] + girlReplies[0][randomInRange(0, 3)];
            i++;
            ss[i] = "主角" + heroReplies[0][randomInRange(0, 3)];
            accepted = true;
            if (game.guaranteedAccepts == 0) {
                game.guaranteedAccepts = 0;
            }
        } else if (randomInRange(1, 100) <= game.stats[charIndex]) {
            ss[i] = characters[charIndex][0] + girlReplies[0][randomInRange(0, 3)];
            i++;
            ss[i] = "主角" + heroReplies[0][randomInRange(0, 3)];
            accepted = true;
        } else {
            ss[i] = characters[charIndex][0] + girlReplies[1][randomInRange(0, 3)];
            i++;
            ss[i] = "主角" + heroReplies[1][randomInRange(0, 3)];
            accepted = false;
        }
        return ss;
    }

    /**
     * Opens a date after the call: initStage runs first, then the dialog box, HUD, frame, date
     * banner and text are drawn in that order, so each later layer covers the earlier ones.
     */
    public void beginMeeting() {
        game.showMenu = false;
        game.initStage();

        game.drawDialogBox(game.dialogVisible);

        game.drawHud();

        game.drawFrame();

        drawDateHeader();

        game.talking = false;
        game.drawTalkText(game.lines, 185, 700, 330, 635, game.textSize);
    }

    /**
     * Draws the three topic panels over the topic background. It draws once per needsRedraw and
     * then clears the flag.
     */
    public void drawTopicMenu(int charIndex) {
        if (!needsRedraw)
            return;
        game.drawTopic();

        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 112, 180, 44, 0, 20, new Rect(157, 81, 470, 499));
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 111, 180, 44, 0, 20, new Rect(489, 81, 801, 499));
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 113, 180, 44, 0, 20, new Rect(820, 81, 1131, 499));

        needsRedraw = false;
    }

    /**
     * Sets up the card game and switches to state 11. Eight cards are laid out in two columns,
     * even indexes on the left and odd on the right. They are shuffled, and every chip slot and
     * counter is reset.
     */
    public void initCardGame() {
        slotBoxes = new int[4][2];

        slotCenters = new int[8][4];

        slotLabelPos = new int[8][2];

        slotChipPos = new int[8][2];

        slotState = new int[8];

        slotRects = new Rect[8];

        // 背景矩形
        slotRects[0] = new Rect(342, 74, 700, 160);
        slotRects[1] = new Rect(800, 77, 1057, 160);
        slotRects[2] = new Rect(346, 194, 700, 304);
        slotRects[3] = new Rect(800, 188, 1041, 304);
        slotRects[4] = new Rect(342, 358, 700, 438);
        slotRects[5] = new Rect(800, 349, 1058, 429);
        slotRects[6] = new Rect(346, 458, 700, 538);
        slotRects[7] = new Rect(800, 462, 1046, 542);

        slotCenters[0][0] = 382;
        slotCenters[0][1] = 73;
        slotCenters[2][0] = 381;
        slotCenters[2][1] = 187;
        slotCenters[4][0] = 381;
        slotCenters[4][1] = 342;
        slotCenters[6][0] = 384;
        slotCenters[6][1] = 457;

        slotCenters[1][0] = 878;
        slotCenters[1][1] = 73;
        slotCenters[3][0] = 874;
        slotCenters[3][1] = 187;
        slotCenters[5][0] = 878;
        slotCenters[5][1] = 344;
        slotCenters[7][0] = 874;
        slotCenters[7][1] = 457;

        // 标签坐标
        slotLabelPos[0][0] = 460;
        slotLabelPos[0][1] = 58;

        slotLabelPos[2][0] = 460;
        slotLabelPos[2][1] = 170;

        slotLabelPos[4][0] = 460;
        slotLabelPos[4][1] = 317;

        slotLabelPos[6][0] = 460;
        slotLabelPos[6][1] = 429;

        slotLabelPos[1][0] = 761;
        slotLabelPos[1][1] = 58;

        slotLabelPos[3][0] = 761;
        slotLabelPos[3][1] = 167;

        slotLabelPos[5][0] = 761;
        slotLabelPos[5][1] = 318;

        slotLabelPos[7][0] = 767;
        slotLabelPos[7][1] = 429;

        // 图片坐标
        slotChipPos[0][0] = 486;
        slotChipPos[0][1] = 63;

        slotChipPos[2][0] = 486;
        slotChipPos[2][1] = 177;

        slotChipPos[4][0] = 486;
        slotChipPos[4][1] = 326;

        slotChipPos[6][0] = 486;
        slotChipPos[6][1] = 436;

        slotChipPos[1][0] = 768;
        slotChipPos[1][1] = 63;

        slotChipPos[3][0] = 768;
        slotChipPos[3][1] = 177;

        slotChipPos[5][0] = 768;
        slotChipPos[5][1] = 326;

        slotChipPos[7][0] = 768;
        slotChipPos[7][1] = 436;

        // Each card keeps its own index in [2]; a chip counts as right when slotState holds that
        // index.
        slotCenters[0][2] = 0;
        slotCenters[1][2] = 1;
        slotCenters[2][2] = 2;
        slotCenters[3][2] = 3;
        slotCenters[4][2] = 4;
        slotCenters[5][2] = 5;
        slotCenters[6][2] = 6;
        slotCenters[7][2] = 7;

        slotIds[0] = 52;
        slotIds[1] = 53;
        slotIds[2] = 56;
        slotIds[3] = 57;
        slotIds[4] = 54;
        slotIds[5] = 55;
        slotIds[6] = 58;
        slotIds[7] = 59;

        // 随机交换各格的位置与图片
        int[] temp = new int[11];
        for (int i = 0; i < slotCenters.length; i++) {
            swapIndex = randomInRange(0, 7);

            temp[0] = slotCenters[i][0];
            temp[1] = slotCenters[i][1];
            temp[5] = slotChipPos[i][0];
            temp[6] = slotChipPos[i][1];
            temp[3] = slotIds[i];

            Rect rect = slotRects[i];

            slotCenters[i][0] = slotCenters[swapIndex][0];
            slotCenters[i][1] = slotCenters[swapIndex][1];
            slotChipPos[i][0] = slotChipPos[swapIndex][0];
            slotChipPos[i][1] = slotChipPos[swapIndex][1];
            slotRects[i] = slotRects[swapIndex];
            slotIds[i] = slotIds[swapIndex];

            slotCenters[swapIndex][0] = temp[0];
            slotCenters[swapIndex][1] = temp[1];
            slotChipPos[swapIndex][0] = temp[5];
            slotChipPos[swapIndex][1] = temp[6];
            slotRects[swapIndex] = rect;
            slotIds[swapIndex] = temp[3];
        }

        // -2 marks a card with no chip, which drawCardGame skips.
        for (int i = 0; i < slotState.length; i++) {
            slotState[i] = -2;
        }

        highlight = -1;
        visibleCount = 0;
        game.cardTick = 0;
        matchCount = 0;
        allPlaced = false;
        confirmed = false;
        timer = 0;
        hits = 0;
        // State 11 routes the frame loop to this game. The counters above must be set before it.
        game.state = 11;
    }

    /**
     * Draws one card-game frame. Cards appear one by one, then labels and placed chips are drawn.
     * Once confirmed is set, each card is marked right or wrong for 20 frames, the payout is
     * applied and the day ends.
     */
    public void drawCardGame() {
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 197, 0, 0, 0, 20,
                new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

        for (int i = 0; i < visibleCount; i++) {
            if (i < 8) {
                SpriteRenderer.drawSprite(game.canvas, game.paint, slotIds[i], slotCenters[i][0],
                        slotCenters[i][1], 0, 20);
            }
        }

        // visibleCount 9 is one more than the card count. It is reached 10 frames after the last
        // card appears and marks the start of the labelled phase.
        if (visibleCount >= 9) {
            for (int i = 0; i < slotLabelPos.length; i++) {
                if (i % 2 == 0) {
                    // Even slots use frame 0 of the label sprite and odd slots frame 4, matching
                    // the left and right columns.
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 60, slotLabelPos[i][0],
                            slotLabelPos[i][1], 0, 20);
                } else {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 60, slotLabelPos[i][0],
                            slotLabelPos[i][1], 4, 20);
                }
            }

            if (confirmed) {
                for (int i = 0; i < slotCenters.length; i++) {
                    if (slotCenters[i][2] == slotState[i]) {
                        SpriteRenderer.drawSprite(game.canvas, game.paint, 96, slotChipPos[i][0],
                                slotChipPos[i][1], 0, 20);
                    } else {
                        SpriteRenderer.drawSprite(game.canvas, game.paint, 97, slotChipPos[i][0],
                                slotChipPos[i][1], 0, 20);
                    }
                }

                // The marks stay for 20 frames before the payout runs once.
                if (timer < 20) {
                    timer++;
                } else {
                    // The arrays are freed before the payout. Calling this method again afterwards
                    // would fail, so state must leave 11.
                    slotBoxes = null;
                    slotCenters = null;
                    slotRects = null;
                    slotLabelPos = null;
                    slotChipPos = null;
                    slotState = null;

                    // Each right answer pays 50. Without the double bonus, values[5][0] also rises
                    // by (8 - hits) * 2 + 10, capped at 100. For example, 5 hits give 250 money
                    // and a rise of 16.
                    game.money += hits * 50;
                    if (!game.doubleBonus) {
                        game.values[5][0] += (8 - hits) * 2 + 10;
                        if (game.values[5][0] > 100) game.values[5][0] = 100;
                    }
                    game.gameActive = false;
                    // advanceDate may start the ending, which keeps state 30 and the game's
                    // sprites loaded.
                    advanceDate();

                    if (!game.inEnding) {
                        game.state = 1;
                        game.pendingScene = 29;

                        SpriteRenderer.recycle(197);
                        SpriteRenderer.recycle(61);
                        SpriteRenderer.recycle(72);
                    }

                    game.minigameMusic.stop();
                    game.menuMusic.start();
                    game.ambientMusic.start();
                }
            } else {
                // Before confirmation, each placed chip is drawn on its card at that card's chip
                // position.
                for (int i = 0; i < slotState.length; i++) {
                    if (slotState[i] >= 0) {
                        game.canvas.drawBitmap(game.chips[slotState[i]], ScreenScale.scaleWidth(slotChipPos[i][0]), ScreenScale.scaleHeight(slotChipPos[i][1]), game.paint);
                    }
                }
            }

            if (allPlaced) {
                SpriteRenderer.drawSprite(game.canvas, game.paint, 95, 312, 478, 0, 20);
            }
        } else {
            // cardTick counts frames, and a card is added on ticks 0, 10, 20 and so on. From 0,
            // visibleCount reaches 9 on tick 80.
            if (game.cardTick++ % 10 == 0) {
                if (visibleCount <= slotCenters.length) {
                    visibleCount++;
                }
            }
        }
    }

    /**
     * Sets up the memory grid and switches to state 12. It lays out 24 cells, puts four copies of
     * six face sprites on them, shuffles them, and resets the three life buttons and all counters.
     */
    public void initGrid() {
        grid = new int[4][6][4];

        pickedCells = new int[2][2];

        buttonCoords = new int[3][3];

        int randVal = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                // Cells sit 144 apart across and 148 apart down. Row 2, column 3 is drawn at x
                // 622, y 384.
                grid[row][col][0] = col * 144 + 190;
                grid[row][col][1] = row * 148 + 88;
                grid[row][col][2] = 0;

                if (col % 2 == 0) {
                    grid[row][col][3] = randVal;
                    grid[row][col + 1][3] = randVal;
                    if (randVal < 7) {
                        randVal++;
                    } else {
                        randVal = 0;
                    }
                }
            }
        }

        // Column c gets sprite 65 + c in all four rows. This gives four copies of each of six
        // faces, which pair up into 12 matches at most.
        grid[0][0][3] = 65;
        grid[1][0][3] = 65;
        grid[2][0][3] = 65;
        grid[3][0][3] = 65;

        grid[0][1][3] = 66;
        grid[1][1][3] = 66;
        grid[2][1][3] = 66;
        grid[3][1][3] = 66;

        grid[0][2][3] = 67;
        grid[1][2][3] = 67;
        grid[2][2][3] = 67;
        grid[3][2][3] = 67;

        grid[0][3][3] = 68;
        grid[1][3][3] = 68;
        grid[2][3][3] = 68;
        grid[3][3][3] = 68;

        grid[0][4][3] = 69;
        grid[1][4][3] = 69;
        grid[2][4][3] = 69;
        grid[3][4][3] = 69;

        grid[0][5][3] = 70;
        grid[1][5][3] = 70;
        grid[2][5][3] = 70;
        grid[3][5][3] = 70;

        // Each cell swaps its face with a random cell. Positions and flip states do not move.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                int r = randomInRange(0, 3);
                int c = randomInRange(0, 5);

                int temp = grid[row][col][3];
                grid[row][col][3] = grid[r][c][3];
                grid[r][c][3] = temp;
            }
        }

        // 按钮资源坐标
        buttonCoords[0][0] = 1075;
        buttonCoords[1][0] = 1075;
        buttonCoords[2][0] = 1075;

        buttonCoords[0][1] = 131;
        buttonCoords[1][1] = 230;
        buttonCoords[2][1] = 318;

        buttonCoords[0][2] = 0;
        buttonCoords[1][2] = 0;
        buttonCoords[2][2] = 0;

        pickRow = 0;
        pickCol = 0;
        revealing = true;
        finished = false;
        // The buttons are used up from index 2 down to 0, so roundIndex starts at 2.
        roundIndex = 2;
        pickState = 0;
        counter = 0;
        turningBack = false;
        cleared = false;
        hits = 0;
        timer = 0;
        // State 12 routes the frame loop to updateGridGame.
        game.state = 12;
    }

    /**
     * Draws and advances one grid-game frame. An 80-frame reveal comes first. Then picked cards
     * flip one step per frame: a matched pair is removed, and a mismatch turns the pair back and
     * costs a button. The game ends when all pairs are gone or all three buttons are lost.
     */
    public void updateGridGame() {
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 61, 0, 0, 0, 20, new Rect(0, 0,
                ScreenScale.screenWidth, ScreenScale.screenHeight));

        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 63, 0, 0, 0, 20, new Rect(143, 36, 1156,
                690));

        for (int i = 0; i < 3; i++) {
            if (buttonCoords[i][2] != -1) {
                // A blinking button alternates between two sprites on each step of its counter, so
                // a mismatch shows as flashing.
                if (buttonCoords[i][2] % 2 == 0) {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 62, buttonCoords[i][0], buttonCoords[i][1], 0, 20);
                } else {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 64, buttonCoords[i][0], buttonCoords[i][1], 0, 20);
                }
            }
        }

        if (revealing) {
            for (int i = 0, index = 0; i < 4; i++) {
                for (int j = 0; j < 6; j++, index++) {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, grid[i][j][3], grid[i][j][0], grid[i][j][1], 0, 20);
                }
            }

            // The faces stay visible for 81 frames, counter 0 to 80. The method returns early, so
            // no picks are handled during the reveal.
            if (counter < 80) {
                counter++;
                return;
            } else {
                counter = 0;
                finished = true;
                revealing = false;
            }

            return;
        }

        if (roundIndex != -1 && !cleared) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 6; j++) {
                    if (grid[i][j][2] != -1) {
                        // Face-up cells show their face. Face-down and turning cells show the card
                        // back, shifted 13 units right.
                        if (grid[i][j][2] == 2) {
                            SpriteRenderer.drawSprite(game.canvas, game.paint, grid[i][j][3], grid[i][j][0], grid[i][j][1], 0, 20);
                        } else {
                            SpriteRenderer.drawSprite(game.canvas, game.paint, 71, grid[i][j][0] + 13, grid[i][j][1], 0, 20);
                        }
                    }
                }
            }
        }

        if (pickState == 1) {
            // The first pick turns up over two frames, from 0 to 1 to 2. At 2, finished signals
            // that the second pick may be made.
            if (grid[pickedCells[0][0]][pickedCells[0][1]][2] < 2) {
                grid[pickedCells[0][0]][pickedCells[0][1]][2]++;
            } else {
                finished = true;
            }
        } else if (pickState == 2) {
            if (!turningBack) {
                if (grid[pickedCells[1][0]][pickedCells[1][1]][2] < 2) {
                    grid[pickedCells[1][0]][pickedCells[1][1]][2]++;
                } else {
                    // Both faces stay up for 7 more frames before the comparison.
                    if (counter < 6) {
                        counter++;
                    } else {
                        // Equal sprite ids remove both cells by setting them to -1, and the pair
                        // counts as a hit.
                        if (grid[pickedCells[0][0]][pickedCells[0][1]][3]== grid[pickedCells[1][0]][pickedCells[1][1]][3]) {
                            grid[pickedCells[0][0]][pickedCells[0][1]][2] = grid[pickedCells[1][0]][pickedCells[1][1]][2] = -1;
                            pickState = 0;
                            counter = 0;
                            hits++;
                            finished = true;
                        } else {
                            // A mismatch starts the current button's blink counter at 1.
                            // turningBack then turns both cards back down one step per frame.
                            buttonCoords[roundIndex][2]++;
                            counter = 0;
                            turningBack = true;
                        }
                    }
                }
            } else {
                // Both cells step down together, and both end at exactly 0 so a later pick starts
                // from face down.
                if (grid[pickedCells[0][0]][pickedCells[0][1]][2] > 0) {
                    grid[pickedCells[0][0]][pickedCells[0][1]][2]--;
                    grid[pickedCells[1][0]][pickedCells[1][1]][2]--;
                } else {
                    grid[pickedCells[0][0]][pickedCells[0][1]][2] = grid[pickedCells[1][0]][pickedCells[1][1]][2] = 0;
                    pickState = 0;
                    finished = true;
                    turningBack = false;
                }
            }
        }

        if (roundIndex != -1) {
            // The button counter is 0 or less only while no mismatch is blinking, and only then is
            // the board checked for completion.
            if (buttonCoords[roundIndex][2] <= 0) {
                boolean allRemoved = false;

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 6; j++) {
                        if (grid[i][j][2] != -1) {
                            allRemoved = false;
                            // Leaves the whole method for this frame as soon as any card is still
                            // on the board. The blocks below therefore run only once every cell is
                            // -1. Reaching the next line means all pairs were removed, and cleared
                            // is set for that case.
                            return;
                        } else {
                            allRemoved = true;
                        }
                    }
                }

                if (allRemoved) {
                    cleared = true;
                    finished = false;
                }
            } else if (buttonCoords[roundIndex][2] < 10) {
                buttonCoords[roundIndex][2]++;
            } else {
                buttonCoords[roundIndex][2] = -1;
                roundIndex--;

                if (roundIndex == -1) {
                    finished = false;
                }
            }
        } else if (roundIndex == -1) {
            // After losing, the game waits 10 frames, then pays 30 per hit. Without the double
            // bonus, values[5][0] rises by (20 - hits) * 2 + 10, capped at 100. For example, 4
            // hits give 120 money and a rise of 42.
            if (timer < 10) {
                timer++;
            } else {
                grid = null;
                pickedCells = null;
                buttonCoords = null;

                game.money += hits * 30;
                if (!game.doubleBonus) {
                    game.values[5][0] += (20 - hits) * 2 + 10;
                    if (game.values[5][0] > 100) game.values[5][0] = 100;
                }
                game.gameActive = false;
                advanceDate();

                game.minigameMusic.stop();
                game.menuMusic.start();

                if (!game.inEnding) {
                    game.pendingScene = 29;
                    game.state = 1;

                    SpriteRenderer.recycle(197);
                    SpriteRenderer.recycle(61);
                    SpriteRenderer.recycle(72);
                }
            }
        }

        // After a full clear the payout is the same as after losing. With all 12 pairs that is 360
        // money and a rise of 26.
        if (cleared) {
            if (timer < 10) {
                timer++;
            } else {
                grid = null;
                pickedCells = null;
                buttonCoords = null;

                game.money += hits * 30;
                if (!game.doubleBonus) {
                    game.values[5][0] += (20 - hits) * 2 + 10;
                    if (game.values[5][0] > 100) game.values[5][0] = 100;
                }
                game.gameActive = false;
                advanceDate();

                game.minigameMusic.stop();
                game.menuMusic.start();

                if (!game.inEnding) {
                    game.state = 1;
                    game.pendingScene = 29;

                    SpriteRenderer.recycle(197);
                    SpriteRenderer.recycle(61);
                    SpriteRenderer.recycle(72);
                }
            }
        }
    }

    // 初始化条形图游戏
    public void initBarGame() {
        // Sets up the bar game and switches to state 13. It picks a target from 325 to 1000, puts
        // the needle at 221, empties the bar and starts round 0.
        targetX = randomInRange(325, 1000);

        randomSeed = randomInRange(0, 3);

        needleX = 221;

        targetPos = 0;

        missDelay = 0;

        barWidth = 0;

        lastDelta = -1;

        barGrowing = true;
        stopped = false;

        roundIndex = 0;

        timer = 0;

        hits = 0;

        game.state = 13;
    }

    /**
     * Draws and advances one bar-game frame. While not stopped, the bar swings. Once stopped, the
     * needle eases toward targetPos, and the round is then judged against targetX. Three rounds
     * make a game.
     */
    public void updateBarGame() {
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 72, 0, 0, 0, 20, new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

        SpriteRenderer.drawSprite(game.canvas, game.paint, 76, targetX, 222, 0, 20);

        SpriteRenderer.drawSprite(game.canvas, game.paint, 73, needleX, 422, 0, 20);

        // The fill is cropped to barWidth + 100 on the right, so its visible length follows
        // barWidth. The outline is drawn over it at full size.
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 74, 194, 596, 0, 20, new Rect(94, 596, barWidth + 100, 650));
        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 75, 194, 596, 0, 20, new Rect(94, 596, 668, 650));

        SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 77, 0, 0, 0, 20, new Rect(55, 510, 212, 672));

        // One icon per remaining round: three in round 0, two in round 1, one in round 2 and none
        // after.
        for (int i = 2; i >= roundIndex; i--) {
            SpriteRenderer.drawSprite(game.canvas, game.paint, 62, (i * 60 + 923), 595, 0, 20);
        }

        if (stopped) {
            if (lastDelta != 2) {
                // Each frame the needle moves a tenth of the gap to targetPos, rounded toward
                // zero. From 221 toward 600, the first step is 37. The steps shrink until a step
                // of exactly 2 is taken when the gap is 20 to 29, and the next frame judges the
                // round.
                lastDelta = (targetPos - needleX) / 10;
                needleX += lastDelta;
            } else {
                Log.i("i", needleX + "dddddddddd" + targetX);
                // A hit means targetX lies within 150 of needleX on either side.
                if (needleX + 150 >= targetX && needleX - 150 <= targetX) {
                    SpriteRenderer.drawSprite(game.canvas, game.paint, 96, 196, 414, 0, 20);
                    // The hit mark shows for 21 frames, after which the next round is set up with
                    // fresh random values.
                    if (timer < 20) {
                        timer++;
                    } else {
                        roundIndex++;
                        hits++;
                        timer = 0;

                        targetX = randomInRange(325, 1000);
                        randomSeed = randomInRange(0, 3);

                        needleX = 221;
                        targetPos = 0;
                        missDelay = 0;
                        barWidth = 0;
                        lastDelta = -1;
                        barGrowing = true;
                        stopped = false;
                        if (roundIndex == 3) {
                            game.minigameMusic.stop();
                            game.menuMusic.start();
                            game.ambientMusic.start();

                            // When the third round is a hit, the game pays 200 per hit. Without
                            // the double bonus, values[5][0] rises by (3 - hits) * 10 + 20, capped
                            // at 100. For example, 3 hits give 600 money and a rise of 20.
                            game.money += hits * 200;
                            if (!game.doubleBonus) {
                                game.values[5][0] += (3 - hits) * 10 + 20;
                                if (game.values[5][0] > 100) game.values[5][0] = 100;
                            }
                            game.gameActive = false;
                            advanceDate();

                            if (!game.inEnding) {
                                game.state = 1;
                                game.pendingScene = 29;

                                Log.i("z", hits + "eeeeeeeeeeeeeeeeeeeee");
                                SpriteRenderer.recycle(197);
                                SpriteRenderer.recycle(61);
                                SpriteRenderer.recycle(72);
                            }
                        }
                    }
                } else {
                    // After a miss, the game waits 3 frames before the miss mark appears for 21
                    // frames.
                    if (missDelay < 2) {
                        missDelay++;
                    } else {
                        SpriteRenderer.drawSprite(game.canvas, game.paint, 97, 196, 414, 0, 20);
                        if (timer < 20) {
                            timer++;
                        } else {
                            roundIndex++;
                            timer = 0;

                            targetX = randomInRange(325, 1000);
                            randomSeed = randomInRange(0, 3);

                            needleX = 221;
                            targetPos = 0;
                            missDelay = 0;
                            barWidth = 0;
                            lastDelta = -1;
                            barGrowing = true;
                            stopped = false;
                            if (roundIndex == 3) {
                                // When the third round is a miss, the game pays 100 per hit. For
                                // example, 1 hit gives 100 money and a rise of 40 in values[5][0]
                                // without the bonus.
                                game.money += hits * 100;
                                if (!game.doubleBonus) {
                                    game.values[5][0] += (3 - hits) * 10 + 20;
                                    if (game.values[5][0] > 100) game.values[5][0] = 100;
                                }
                                game.gameActive = false;
                                game.minigameMusic.stop();
                                game.menuMusic.start();
                                advanceDate();

                                if (!game.inEnding) {
                                    game.state = 1;
                                    game.pendingScene = 29;

                                    SpriteRenderer.recycle(197);
                                    SpriteRenderer.recycle(61);
                                    SpriteRenderer.recycle(72);
                                    Log.i("z", hits + "wwwwwwwwwwwwwwwwwwwwww");
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (barGrowing) {
                // The growth stops once barWidth passes 540. From 0 the bar climbs in steps of 50
                // to 550, falls in steps of 25 to 25, then climbs 25 to 575, and so on.
                if (barWidth > 540 && barWidth >= 221) {
                    barGrowing = false;
                } else {
                    barWidth += 50;
                    Log.i("i", barWidth + "dddddddddddddddddddd");
                }
            } else {
                if (barWidth > 25) {
                    barWidth -= 25;
                } else {
                    barGrowing = true;
                    Log.i("i", barWidth + "dddddddddddddddddddd" + barGrowing);
                }
            }
        }
    }

    // 结尾绘制
    public void drawEnding() {
        // endingIndex -100 means no stat reached exactly 100. Any other value draws the random
        // ending background plus the picture chosen by endingIndex 0 to 4.
        if (game.endingIndex != -100) {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, overImage, 0, 0, 0, 20, new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));

            switch (game.endingIndex) {
                case 0 -> SpriteRenderer.drawSprite(game.canvas, game.paint, 173, 460, 184, 0, 20);
                case 1 -> SpriteRenderer.drawSprite(game.canvas, game.paint, 172, 460, 184, 0, 20);
                case 2 -> SpriteRenderer.drawSprite(game.canvas, game.paint, 170, 460, 184, 0, 20);
                case 3 -> SpriteRenderer.drawSprite(game.canvas, game.paint, 174, 460, 184, 0, 20);
                case 4 -> SpriteRenderer.drawSprite(game.canvas, game.paint, 171, 460, 184, 0, 20);
            }
        } else {
            SpriteRenderer.drawSpriteToRect(game.canvas, game.paint, 223, 0, 0, 0, 20, new Rect(0, 0, ScreenScale.screenWidth, ScreenScale.screenHeight));
        }

        game.drawHud();

        game.drawFrame();

        // With no text loaded, showPortrait is cleared instead of drawing text.
        if (game.lines != null) {
            game.drawTalkText(game.lines, 185, 700, 330, 635, game.textSize);
        } else {
            game.showPortrait = false;
        }
    }
}
