/*
 * Drives the profile, phone and date screens of GameState through GameDriver taps and frames under
 * Robolectric on a 1280x720 landscape configuration, checking screen, booking, money and
 * affection. Each test starts from GameDriver.home(). call builds a phone call that has reached
 * the place reply, and bookToday a date booked for the current day.
 */
package com.raldario.aiqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class DateTest {

	@Test
	public void profilesPageThroughTheGirlsAndGoBack() throws Exception {
		GameDriver driver = GameDriver.home();
		// Home button 8 (445 to 625, 635 to 705) opens the profiles.
		driver.tap(535, 670);
		assertEquals(2, driver.game.state);
		// The left arrow does nothing at menuId 0.
		driver.tap(150, 260);
		assertEquals(0, driver.game.menuId);
		// Five right taps from 0 stop at the upper bound 4.
		for (int i = 0; i < 5; i++) {
			driver.tap(1110, 260);
		}
		assertEquals(4, driver.game.menuId);
		driver.tap(150, 260);
		assertEquals(3, driver.game.menuId);
		driver.frames(1, 0);
		// Inside the back area, 1100 to 1259 by 620 to 689.
		driver.tap(1180, 650);
		assertEquals(1, driver.game.state);
	}

	/** Phones girl 0 for Saturday (or Sunday) at place 1 (in the first page of places). */
	private static GameDriver call(GameDriver driver, boolean saturday, int place) throws Exception {
		// Home button 7 opens the phone.
		driver.tap(325, 670);
		assertEquals(3, driver.game.state);
		// Slot 0 on page 0 is girl 0, the only one open in a new game.
		driver.tap(359, 282);
		assertTrue(driver.game.round.active);
		// y 225 hits the Saturday button, 345 the Sunday one.
		driver.tap(640, saturday ? 225 : 345);
		// With cursor 0 the column gives placeIndex = place, so places 1 to 3 are reachable here.
		driver.tap(359 + (place - 1) * 282, 282);
		driver.frames(1, 0);
		return driver;
	}

	@Test
	public void anAcceptedCallBooksTheWeekendAndPays() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		game.stats[0] = 100;
		call(driver, true, 1);
		assertEquals(7, game.lines.length);
		driver.readWhile(3);
		assertEquals(1, game.state);
		assertFalse(game.round.active);
		assertTrue(game.dateBooked);
		// Place 1 costs 50 of the starting 500.
		assertEquals(450, game.money);
		// From Monday 1 July, Saturday is day 6.
		assertEquals(6, game.targetDay);
		assertEquals(7, game.targetMonth);
	}

	@Test
	public void aRefusedCallBooksNothing() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.game.stats[0] = 0;
		call(driver, false, 2);
		assertEquals(7, driver.game.targetWeekday);
		driver.readWhile(3);
		assertFalse(driver.game.dateBooked);
		assertEquals(500, driver.game.money);
	}

	@Test
	public void tooLittleGoldBooksNothing() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.game.stats[0] = 100;
		driver.game.money = 10;
		call(driver, true, 3);
		assertNull(driver.game.lines);
		assertEquals("金币不够!努力打工挣钱吧", driver.game.message);
		// With lines null the first tap goes home and books nothing.
		driver.tap(640, 600);
		assertEquals(1, driver.game.state);
		assertFalse(driver.game.dateBooked);
		assertEquals(10, driver.game.money);
	}

	@Test
	public void onlyMetGirlsCanBeCalled() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.tap(325, 670);
		// Slot 1 is girl 1, still locked, so no popup opens.
		driver.tap(640, 282);
		assertFalse(driver.game.round.popupOpen);
		driver.game.unlocked[1] = true;
		driver.tap(640, 282);
		assertEquals(1, driver.game.characterIndex);
		assertEquals(1, driver.game.step);
	}

	@Test
	public void theBeachOpensOnlyFromJulyToSeptember() throws Exception {
		GameDriver driver = GameDriver.home();
		driver.game.month = 10;
		driver.tap(325, 670);
		driver.tap(359, 282);
		driver.tap(640, 225);
		driver.tap(1110, 260);
		driver.tap(1110, 260);
		// Cursor 2, slot 2: 2 * 3 + 2 + 1 = 9.
		driver.tap(923, 282);
		assertEquals(9, driver.game.placeIndex);
		assertEquals(2, driver.game.step);
		driver.game.month = 8;
		driver.tap(923, 282);
		assertEquals(3, driver.game.step);
	}

	@Test
	public void aWeekendPastTheMonthEndIsBookedInTheNextMonth() throws Exception {
		GameDriver driver = GameDriver.home();
		// Saturday five days after the 29th runs past July's 31 days into 3 August.
		driver.game.day = 29;
		call(driver, true, 1);
		assertEquals(8, driver.game.targetMonth);
		assertEquals(3, driver.game.targetDay);
	}

	@Test
	public void backLeavesTheCall() throws Exception {
		GameDriver driver = GameDriver.home();
		call(driver, true, 1);
		driver.back();
		assertEquals(1, driver.game.state);
		assertFalse(driver.game.round.active);
	}

	/** Books a date with girl 1 at place 3 for today. */
	private static GameDriver bookToday() throws Exception {
		GameDriver driver = GameDriver.home();
		GameState game = driver.game;
		game.dateBooked = true;
		game.targetYear = game.year;
		game.targetMonth = game.month;
		game.targetDay = game.day;
		game.placeIndex = 3;
		game.characterIndex = 1;
		game.stats[1] = 95;
		return driver;
	}

	@Test
	public void theDateOnTheBookedDayRaisesHerAffection() throws Exception {
		GameDriver driver = bookToday();
		GameState game = driver.game;
		// Home button 9 starts the date only because today is the booked day.
		driver.tap(745, 670);
		assertEquals(4, game.state);
		driver.frames(1, 0);
		assertTrue(game.playing);
		// PLACE_BGS[3] is 40.
		assertEquals(40, game.stageBg);
		assertEquals(game.round.readLines("/txt/yuehui1.txt").length, game.lines.length);
		driver.readWhile(4);
		// 95 + 10 is capped at 100.
		assertEquals(100, game.stats[1]);
		assertFalse(game.dateBooked);
		assertTrue(game.finished);
		assertEquals(2, game.day);
	}

	@Test
	public void noDateOnAnotherDay() throws Exception {
		GameDriver driver = bookToday();
		driver.game.targetDay = 6;
		driver.tap(745, 670);
		assertEquals(1, driver.game.state);
	}

	@Test
	public void backDuringTheDateRestartsItThenLeaves() throws Exception {
		GameDriver driver = bookToday();
		driver.tap(745, 670);
		driver.frames(1, 0);
		driver.tap(640, 600);
		driver.back();
		assertEquals(4, driver.game.state);
		assertEquals(0, driver.game.talkIndex);
		driver.back();
		assertEquals(1, driver.game.state);
		assertEquals(95, driver.game.stats[1]);
	}

	@Test
	public void aMissedDateCostsAffection() throws Exception {
		GameDriver driver = bookToday();
		// Home button 0 starts activity 0 on the booked day instead of the date.
		driver.tap(115, 585);
		driver.framesUntil(1, 200);
		assertFalse(driver.game.dateBooked);
		// Missing the date takes 10 affection: 95 to 85.
		assertEquals(85, driver.game.stats[1]);
		assertTrue(driver.game.penalized);
		assertEquals("爽约！好感下降", driver.game.message);
	}
}
