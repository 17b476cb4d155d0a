/*
 * Robolectric tests of launching and of the title (state 0): the launcher path, the keyguard lock,
 * a new game's starting values, the title buttons, the sound toggle, a bust's press and the exit
 * dialog. Taps are in design units, and (1180, 650) backs out of an info page.
 */
package com.raldario.aiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest {

	@Test
	public void launcherOpensTheGameOnItsTitle() throws Exception {
		GameDriver driver = GameDriver.launch();
		assertEquals(0, driver.game.state);
		assertTrue(GameState.soundOn);
	}

	@Test
	public void theKeyguardIsOffWhileTheGameLivesAndOnAfterIt() {
		GameDriver driver = GameDriver.start();
		// The activity's keyguard lock is disabled while the activity lives and enabled again once
		// it is destroyed.
		ShadowKeyguardManager.ShadowKeyguardLock lock = shadowOf(driver.activity.keyguardLock);
		assertFalse(lock.isEnabled());
		driver.controller.pause().stop().destroy();
		assertTrue(lock.isEnabled());
	}

	@Test
	public void startBeginsANewGameWithTheOpening() {
		GameDriver driver = GameDriver.start();
		// A new game opens in the text state 14. Year 3 is 2013 with the 2010 offset, and only
		// girl 0 is unlocked.
		driver.tap(940, 495);
		GameState game = driver.game;
		assertEquals(14, game.state);
		assertTrue(game.intro);
		assertEquals(3, game.year);
		assertEquals(7, game.month);
		assertEquals(1, game.day);
		assertEquals(1, game.weekday);
		assertEquals(500, game.money);
		assertEquals(20, game.stats[3]);
		assertTrue(game.unlocked[0]);
		assertFalse(game.unlocked[1]);
		assertEquals(-100, game.endingIndex);
	}

	@Test
	public void continueWithoutARecordSaysSo() {
		GameDriver driver = GameDriver.start();
		// (1150, 495) is continue; with no record the game stays on the title and shows a toast.
		driver.tap(1150, 495);
		assertEquals(0, driver.game.state);
		assertEquals("没有存档", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpSettingsAndAboutOpenAndGoBack() {
		GameDriver driver = GameDriver.start();
		// Each row gives the x and y of a title button and the infoPage it opens in state 21.
		int[][] buttons = {{940, 580, 10}, {1150, 580, 11}, {1150, 665, 13}};
		for (int[] button : buttons) {
			driver.tap(button[0], button[1]);
			assertEquals(21, driver.game.state);
			assertEquals(button[2], driver.game.infoPage);
			driver.tap(1180, 650);
			assertEquals(0, driver.game.state);
		}
	}

	@Test
	public void theSettingsToggleFlipsTheSound() throws Exception {
		GameDriver driver = GameDriver.start();
		driver.tap(1150, 580);
		driver.tap(640, 335);
		assertFalse(GameState.soundOn);
		// Turning the sound off stops the title track's player, and turning it on again restarts
		// it.
		assertFalse(driver.game.titleMusic.player.isPlaying());
		driver.tap(640, 335);
		assertTrue(GameState.soundOn);
		assertTrue(driver.game.titleMusic.player.isPlaying());
	}

	@Test
	public void moreShowsMoreGames() {
		GameDriver driver = GameDriver.start();
		driver.tap(940, 665);
		// The toast text matches the one GameInterface.viewMoreGames shows.
		assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTappedBustIsPressed() throws Exception {
		GameDriver driver = GameDriver.start();
		// Forty frames 30 ms apart let bust 5 settle at x 760. Tapping it at (780, 300) shifts it
		// 50 units left, to 710.
		driver.frames(40, 30);
		assertEquals(760, driver.game.busts[5].posX);
		driver.tap(780, 300);
		assertEquals(710, driver.game.busts[5].posX);
	}

	@Test
	public void backOnTheTitleAsksAndCancelStays() {
		GameDriver driver = GameDriver.start();
		// Back shows GameInterface's exit dialog. Its negative button calls onCancelExit, and the
		// game stays on the title.
		driver.back();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		driver.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertEquals(0, driver.game.state);
	}
}
