/*
 * Robolectric tests of the three work minigames, opened from the work menu by a card at y 290: x
 * 645 is the restaurant (state 11), 313 the pairs game (12) and 975 the bar (13). The helpers play
 * by reading the round's layout from DatingScene, then draw frames until home returns. The tests
 * check the pay added to 500 and the fatigue in values[5][0].
 */
package com.raldario.aiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class WorkTest {

	/** Opens the work menu from home and taps the card at x. */
	private static GameDriver work(int x, int state) throws Exception {
		GameDriver driver = GameDriver.home();
		driver.tap(115, 670);
		assertEquals(10, driver.game.state);
		driver.tap(x, 290);
		assertEquals(state, driver.game.state);
		// Entering a minigame swaps the menu track for the minigame track, and restaurant() checks
		// that it swaps back.
		assertTrue(driver.game.minigameMusic.isPlaying());
		assertFalse(driver.game.menuMusic.isPlaying());
		return driver;
	}

	/** Plays the restaurant, putting the chips on the dishes in the order given. */
	private static GameDriver restaurant(int[] order) throws Exception {
		GameDriver driver = work(645, 11);
		DatingScene round = driver.game.round;
		driver.frames(81, 0);
		for (int slot : order) {
			// Each slot is tapped at the centre of its rect. Once all are placed, (390, 510) ends
			// the round, and home must return within 40 frames.
			Rect rect = round.slotRects[slot];
			driver.tap(rect.centerX(), rect.centerY());
		}
		assertTrue(round.allPlaced);
		driver.tap(390, 510);
		driver.framesUntil(1, 40);
		assertEquals(1, driver.game.state);
		assertFalse(driver.game.minigameMusic.isPlaying());
		assertTrue(driver.game.menuMusic.isPlaying());
		return driver;
	}

	@Test
	public void restaurantPaysForDishesServedInOrder() throws Exception {
		GameDriver driver = restaurant(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
		// Served in order the dishes pay 400 with fatigue 10; reversed, they pay nothing and
		// fatigue is 26.
		assertEquals(900, driver.game.money);
		assertEquals(10, driver.game.values[5][0]);
		assertEquals(2, driver.game.day);
	}

	@Test
	public void restaurantPaysNothingForDishesOutOfOrder() throws Exception {
		GameDriver driver = restaurant(new int[] {7, 6, 5, 4, 3, 2, 1, 0});
		assertEquals(500, driver.game.money);
		assertEquals(26, driver.game.values[5][0]);
	}

	private static void turn(GameDriver driver, int row, int col) throws Exception {
		// Cards are 144 units apart from x 255 and 148 apart from y 158, so row 1, column 2 is
		// tapped at (543, 306).
		driver.tap(col * 144 + 255, row * 148 + 158);
		driver.frames(10, 0);
	}

	@Test
	public void onlineGamePaysForEveryPair() throws Exception {
		GameDriver driver = work(313, 12);
		int[][][] grid = driver.game.round.grid;
		driver.frames(81, 0);
		// The 24 cards form 4 rows of 6. Index 2 is zero while a card is still in play, and index
		// 3 is compared as its face. Each card is turned with the first later card that has the
		// same face.
		for (int cell = 0; cell < 24; cell++) {
			int row = cell / 6, col = cell % 6;
			for (int other = cell + 1; other < 24 && grid[row][col][2] == 0; other++) {
				if (grid[other / 6][other % 6][2] == 0 && grid[other / 6][other % 6][3] == grid[row][col][3]) {
					turn(driver, row, col);
					turn(driver, other / 6, other % 6);
				}
			}
		}
		driver.framesUntil(1, 40);
		assertEquals(1, driver.game.state);
		assertEquals(860, driver.game.money);
		assertEquals(26, driver.game.values[5][0]);
		assertFalse(driver.game.minigameMusic.isPlaying());
		assertTrue(driver.game.menuMusic.isPlaying());
	}

	@Test
	public void onlineGameEndsAfterThreeMisses() throws Exception {
		GameDriver driver = work(313, 12);
		int[][][] grid = driver.game.round.grid;
		driver.frames(81, 0);
		int miss = 1;
		// miss is the first card in row 0 whose face differs from card (0, 0). Turning that pair
		// three times ends the round with no pay and fatigue 50.
		while (grid[0][miss][3] == grid[0][0][3]) {
			miss++;
		}
		for (int i = 0; i < 3; i++) {
			turn(driver, 0, 0);
			turn(driver, 0, miss);
			driver.frames(10, 0);
		}
		driver.framesUntil(1, 40);
		assertEquals(1, driver.game.state);
		assertEquals(500, driver.game.money);
		assertEquals(50, driver.game.values[5][0]);
	}

	/** Plays the three rounds of the bar, stopping the bar where the glass lands near (or far). */
	private static GameDriver bar(boolean near) throws Exception {
		GameDriver driver = work(975, 13);
		DatingScene round = driver.game.round;
		for (int frame = 0; frame < 2000 && driver.game.state == 13; frame++) {
			// The glass lands at needleX plus one and a half bar widths. A near stop taps when it
			// is under 100 from targetX, a far stop when it is over 250, and 2000 frames is the
			// cap.
			int miss = Math.abs(round.needleX + round.barWidth * 3 / 2 - round.targetX);
			if (!round.stopped && (near ? miss < 100 : miss > 250)) {
				driver.tap(640, 300);
			}
			driver.frames(1, 0);
		}
		assertEquals(1, driver.game.state);
		return driver;
	}

	@Test
	public void barPaysForGlassesStoppedAtTheMark() throws Exception {
		GameDriver driver = bar(true);
		// Three near stops pay 600 with fatigue 20.
		assertEquals(1100, driver.game.money);
		assertEquals(20, driver.game.values[5][0]);
	}

	@Test
	public void barPaysNothingForMissedGlasses() throws Exception {
		GameDriver driver = bar(false);
		assertEquals(500, driver.game.money);
		assertEquals(50, driver.game.values[5][0]);
	}

	@Test
	public void theMenuBackButtonAndBackInAGameGoHome() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.tap(115, 670);
		// (1160, 650) is the work menu's back button, and Back inside the restaurant also goes
		// home.
		driver.tap(1160, 650);
		assertEquals(1, driver.game.state);
		driver.tap(115, 670);
		driver.tap(645, 290);
		driver.back();
		assertEquals(1, driver.game.state);
	}
}
