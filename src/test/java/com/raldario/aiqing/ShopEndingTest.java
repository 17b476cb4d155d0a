/*
 * Robolectric tests of the shop and the endings, with GameInterface.setTestPaid choosing whether
 * billing answers paid. The shop (state 6) opens at (955, 670); (460, 360) buys gold, (820, 360)
 * the double effect, and (1180, 650) goes home.
 */
package com.raldario.aiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.cmgame.billing.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ShopEndingTest {

	/**
	 * The paid flag is static, so it is cleared after each test.
	 */
	@After
	public void unpaid() {
		GameInterface.setTestPaid(false);
	}

	@Test
	public void anUnpaidPurchaseGrantsNothing() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.tap(955, 670);
		assertEquals(6, driver.game.state);
		driver.tap(460, 360);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		// A failed billing keeps the starting 500 gold; a paid one adds 1000.
		assertEquals(500, driver.game.money);
		driver.tap(820, 360);
		assertFalse(driver.game.doubleBonus);
		driver.tap(1180, 650);
		assertEquals(1, driver.game.state);
	}

	@Test
	public void paidGoldIsAdded() throws Exception {
		GameDriver driver = GameDriver.home();
		GameInterface.setTestPaid(true);
		driver.tap(955, 670);
		driver.tap(460, 360);
		assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1500, driver.game.money);
	}

	@Test
	public void thePaidDoubleEffectDoublesGainsGuaranteesAnAcceptAndWearsOff() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		GameInterface.setTestPaid(true);
		driver.tap(955, 670);
		driver.tap(820, 360);
		assertTrue(game.doubleBonus);
		assertEquals(3, game.guaranteedAccepts);
		driver.tap(1180, 650);

		driver.tap(115, 585);
		driver.framesUntil(1, 200);
		// The doubled activity leaves attribute 0 at twice its delta, and fatigue stays at 0
		// instead of rising to 6.
		assertEquals(game.statDeltas[0] * 2, game.values[0][0]);
		assertEquals(0, game.values[5][0]);

		// Even with stats[0] at 0 the round accepts, using one of the three guaranteed accepts.
		game.stats[0] = 0;
		driver.tap(325, 670);
		driver.tap(359, 282);
		driver.tap(640, 225);
		driver.tap(359, 282);
		assertTrue(game.round.accepted);
		assertEquals(2, game.guaranteedAccepts);
		driver.back();

		for (int day = 0; day < 6; day++) {
			game.round.advanceDate();
		}
		assertFalse(game.doubleBonus);
	}

	/** Plays the last day before 2014-06-30 with the given affection. */
	private static GameDriver lastDay(int[] stats) throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		// Year 4 with Play's 2010 offset is 2014, so one activity on 06-29 leads into the ending
		// state 30.
		game.year = 4;
		game.month = 6;
		game.day = 29;
		game.stats = stats;
		driver.tap(115, 585);
		driver.framesUntil(30, 200);
		assertEquals(30, game.state);
		return driver;
	}

	@Test
	public void theLastGirlGetsHerEnding() throws Exception {
		GameDriver driver = lastDay(new int[] {20, 20, 20, 20, 100});
		assertEquals(4, driver.game.endingIndex);
		assertEquals(driver.game.round.readLines("/txt/over4.txt")[0], driver.game.lines[0]);
		driver.readWhile(30);
		assertEquals(0, driver.game.state);
	}

	@Test
	public void withoutAffectionAt100TheEndingIsGeneric() throws Exception {
		GameDriver driver = lastDay(new int[] {99, 20, 20, 20, 20});
		// Without affection at 100, endingIndex keeps -100 and the generic text is shown. In the
		// ending, Back opens the exit screen, and (820, 360) goes back to the ending.
		assertEquals(-100, driver.game.endingIndex);
		assertEquals(driver.game.round.readLines("/txt/overEND.txt")[0], driver.game.lines[0]);
		driver.back();
		assertEquals(15, driver.game.state);
		driver.tap(820, 360);
		assertEquals(30, driver.game.state);
	}
}
