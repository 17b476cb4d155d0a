/*
 * Robolectric tests of home (state 1), each reached by reading the opening through GameDriver.
 * They tap home's buttons in design units and check GameState fields, music players and panel
 * positions. In these tests state 14 is text being read, 15 the exit screen and 10 the work menu.
 */
package com.raldario.aiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.raldario.graphics.SoundEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class HomeTest {

	@Test
	public void theOpeningIsReadToHome() throws Exception {
		GameDriver driver = GameDriver.start();
		// (940, 495) starts a new game, and the loop taps once per line of the opening, so the tap
		// count must equal the line count of kaitou.txt.
		driver.tap(940, 495);
		int taps = 0;
		while (driver.game.state == 14) {
			driver.frames(1, 0);
			driver.tap(640, 600);
			taps++;
		}
		assertEquals(driver.game.round.readLines("/txt/kaitou.txt").length, taps);
		assertEquals(1, driver.game.state);
		assertFalse(driver.game.intro);
		assertTrue(driver.game.menuMusic.isPlaying());
		assertTrue(driver.game.ambientMusic.isPlaying());
	}

	@Test
	public void theHomePanelsSlideInAndShowTheButtons() throws Exception {
		GameDriver driver = GameDriver.home();
		// At rest the upper panel sits at 0 and the lower one at 530, the value
		// backFromWorkClosesThePanelsToSlideIn expects it to have left.
		assertEquals(0, driver.game.upperPanel.posY);
		assertEquals(530, driver.game.lowerPanel.posY);
		assertTrue(driver.game.showMenu);
	}

	/** Plays activity 0..5 from home with the given fatigue; returns the values before it. */
	private static int[] play(GameDriver driver, int activity, int fatigue) throws Exception {
		GameState game = driver.game;
		game.values[5][0] = fatigue;
		// before holds the five attributes, fatigue at index 5 and the day at index 6, so a caller
		// indexes it by activity.
		int[] before = {game.values[0][0], game.values[1][0], game.values[2][0], game.values[3][0],
				game.values[4][0], game.values[5][0], game.day};
		// Activity buttons are 210 units apart from x 115: activity 2 is at 535 and activity 5 at
		// 1165. The tap only records the pick in state 5, and frames then play the activity out
		// within one day.
		driver.tap(115 + activity * 210, 585);
		assertEquals(5, game.state);
		assertEquals(activity, game.pendingPick);
		driver.framesUntil(1, 200);
		assertEquals(1, game.state);
		assertEquals(before[6] + 1, game.day);
		return before;
	}

	@Test
	public void eachActivityTrainsItsAttributeWhenRested() throws Exception {
		GameDriver driver = GameDriver.home();
		for (int activity = 0; activity < 5; activity++) {
			// Rested, each activity raises its own attribute by at least 4 and sets fatigue to 6;
			// play() resets fatigue to 0 before each run.
			int[] before = play(driver, activity, 0);
			assertTrue(driver.game.success);
			assertTrue(driver.game.values[activity][0] >= before[activity] + 4);
			assertEquals(6, driver.game.values[5][0]);
		}
	}

	@Test
	public void aTiredActivityFailsAndSleepRests() throws Exception {
		GameDriver driver = GameDriver.home();
		// At fatigue 100, activity 2 fails and fatigue does not rise; activity 5 then lowers it by
		// at least 15.
		play(driver, 2, 100);
		assertFalse(driver.game.success);
		assertEquals(100, driver.game.values[5][0]);
		play(driver, 5, 100);
		assertTrue(driver.game.values[5][0] <= 85);
	}

	@Test
	public void meetingAGirlTellsHerStoryAndUnlocksHer() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		// With attribute 3 at 150 and attribute 4 at 60, activity 3 (x 745) opens story 1 before
		// the day ends. Reading it through unlocks girl 1 and moves on to day 2.
		game.values[3][0] = 150;
		game.values[4][0] = 60;
		driver.tap(745, 585);
		driver.framesUntil(14, 200);
		assertEquals(14, game.state);
		assertEquals(1, game.storyId);
		assertEquals(1, game.day);
		driver.readWhile(14);
		assertTrue(game.unlocked[1]);
		assertFalse(game.eventRunning);
		assertEquals(1, game.state);
		assertEquals(2, game.day);
	}

	@Test
	public void backSavesAndContinueRestoresTheRecord() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		game.values[2][0] = 77;
		game.values[5][0] = 33;
		game.money = 1234;
		game.month = 11;
		game.stats[3] = 64;
		game.unlocked[4] = true;
		game.dateBooked = true;
		game.targetDay = 9;
		game.bonusTimer = 3;
		driver.back();
		assertEquals(15, game.state);
		assertFalse(game.menuMusic.isPlaying());
		// (460, 360) leaves the exit screen for the title. The changes to money and the two flags
		// mean only a load from the record by continue (1150, 495) can bring back the asserted
		// values.
		driver.tap(460, 360);
		assertEquals(0, game.state);
		game.money = 1;
		game.unlocked[4] = game.dateBooked = false;
		driver.tap(1150, 495);
		assertEquals(1, game.state);
		assertEquals(77, game.values[2][0]);
		assertEquals(33, game.values[5][0]);
		assertEquals(1234, game.money);
		assertEquals(11, game.month);
		assertEquals(64, game.stats[3]);
		assertTrue(game.unlocked[4]);
		assertTrue(game.dateBooked);
		assertEquals(9, game.targetDay);
		assertEquals(3, game.bonusTimer);
	}

	@Test
	public void theMenuButtonOpensTheExitScreenAndContinueReturns() throws Exception {
		GameDriver driver = GameDriver.home();
		// (1165, 670) is the menu button, and (820, 360) on the exit screen goes back to the state
		// it came from.
		driver.tap(1165, 670);
		assertEquals(15, driver.game.state);
		driver.tap(820, 360);
		assertEquals(1, driver.game.state);
		assertTrue(driver.game.menuMusic.isPlaying());
	}

	@Test
	public void anEncounterPausedAndResumedStillFinishes() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		// The pause comes three frames into activity 0. Frames drawn while paused must not step
		// the menu animation, and after resume its next bitmap must still be usable.
		driver.tap(115, 585);
		driver.frames(3, 0);
		driver.controller.pause();
		assertFalse(game.menuMusic.isPlaying());
		int frame = game.menuAnimation.currentFrame;
		driver.frames(5, 40);
		assertEquals(frame, game.menuAnimation.currentFrame);
		driver.controller.resume();
		assertTrue(game.menuMusic.isPlaying());
		assertFalse(game.menuAnimation.nextFrame().isRecycled());
		driver.framesUntil(1, 200);
		assertEquals(2, game.day);
	}

	@Test
	public void leavingWithTheHomeKeyAndComingBackResumesTheGame() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.controller.pause().stop();
		assertFalse(driver.game.menuMusic.isPlaying());
		driver.controller.restart().resume();
		assertFalse(GameState.paused);
		assertTrue(driver.game.menuMusic.isPlaying());
	}

	@Test
	public void soundOffSilencesMusicAndClicks() throws Exception {
		GameDriver driver = GameDriver.start();
		driver.tap(1150, 580);
		driver.tap(640, 335);
		driver.tap(1180, 650);
		// SoundEffects keeps its pool private, so reflection reads it. Clearing the pool's record
		// means only clicks played after sound was turned off are counted.
		java.lang.reflect.Field pool = SoundEffects.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		SoundPool sounds = (SoundPool) pool.get(driver.game.sound);
		shadowOf(sounds).clearPlayed();
		driver.tap(940, 495);
		driver.readWhile(14);
		driver.frames(1, 0);
		assertFalse(driver.game.menuMusic.isPlaying());
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.click));
	}

	@Test
	public void backFromWorkClosesThePanelsToSlideIn() throws Exception {
		GameDriver driver = GameDriver.home();
		// Back from the work menu must reset the lower panel's stage to 0 and move it off 530, so
		// the panels slide in again.
		driver.tap(115, 670);
		assertEquals(10, driver.game.state);
		driver.back();
		assertEquals(1, driver.game.state);
		assertNotEquals(530, driver.game.lowerPanel.posY);
		assertEquals(0, driver.game.lowerPanel.stage);
	}
}
