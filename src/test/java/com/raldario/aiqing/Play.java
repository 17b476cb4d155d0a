package com.raldario.aiqing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Play harness, not a test: starts the game from its launcher and plays the steps given in
 * -Dplay, separated by ';':
 *   tap X Y     a tap in design units (1280x720)
 *   back        the Back key
 *   wait N      N more frames
 *   ok, cancel  a button of the open dialog (ok on the exit dialog ends the process)
 *   pause, resume  the activity leaves and comes back
 *   seed N      seeds the game's dice, so that a run can be played again the same way
 *   set NAME [INDEX] VALUE  sets an int field of GameState, e.g. "set stats 4 100", "set values 3 101"
 * After each step it draws about 15 frames, writes target/play/NN.png and prints the game.
 * mvn -q test -Dtest=Play -Dplay="tap 640 300; back; cancel"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Play {

	@Test
	public void play() throws Exception {
		GameDriver driver = GameDriver.launch();
		GameState game = driver.game;
		File dir = new File("target/play");
		dir.mkdirs();
		String[] steps = System.getProperty("play", "").split(";");
		int toasts = ShadowToast.shownToastCount();
		for (int n = 0; n < steps.length; n++) {
			String[] words = steps[n].trim().split("\\s+");
			int frames = 15;
			switch (words[0]) {
			case "tap":
				driver.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "back":
				driver.back();
				break;
			case "wait":
				frames = Integer.parseInt(words[1]);
				break;
			case "ok":
			case "cancel":
				driver.answer(words[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
				break;
			case "pause":
				driver.controller.pause();
				break;
			case "resume":
				driver.controller.resume();
				break;
			case "set":
				java.lang.reflect.Field field = GameState.class.getField(words[1]);
				if (words.length > 3 && field.getType() == int[][].class) {
					((int[][]) field.get(game))[Integer.parseInt(words[2])][0] = Integer.parseInt(words[3]);
				} else if (words.length > 3) {
					((int[]) field.get(game))[Integer.parseInt(words[2])] = Integer.parseInt(words[3]);
				} else {
					field.setInt(game, Integer.parseInt(words[2]));
				}
				break;
			case "seed":
				game.round.random.setSeed(Long.parseLong(words[1]));
				break;
			case "":
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + steps[n]);
			}
			driver.frames(frames, 30);
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", n + 1)))) {
				driver.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			String toast = "-";
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				toast = ShadowToast.getTextOfLatestToast();
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String shown = dialog != null && dialog.isShowing() ? "" + shadowOf(dialog).getMessage() : "-";
			int[] unlocked = new int[5];
			for (int i = 0; i < 5; i++) {
				unlocked[i] = game.unlocked[i] ? 1 : 0;
			}
			System.out.printf("step %d: state=%d date=%d-%d-%d(%d) money=%d values=%d,%d,%d,%d,%d fatigue=%d stats=%s"
					+ " unlocked=%s booked=%s toast=%s dialog=%s%n", n + 1, game.state, 2010 + game.year, game.month,
					game.day, game.weekday, game.money, game.values[0][0], game.values[1][0], game.values[2][0],
					game.values[3][0], game.values[4][0], game.values[5][0], join(game.stats), join(unlocked),
					game.dateBooked ? (2010 + game.targetYear) + "-" + game.targetMonth + "-" + game.targetDay + "@"
							+ game.placeIndex : "-", toast, shown);
		}
	}

	private static String join(int[] numbers) {
		return Arrays.toString(numbers).replaceAll("[\\[\\] ]", "");
	}
}
