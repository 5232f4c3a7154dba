/*
 * Checks high scores, name entry, and saving and continuing a game. It compares what each game
 * writes with what a restarted emulator reads back. A top-five list is filled through
 * saveHighscore and read back with loadHighscores, which returns the names and fills the given
 * score array. The other tests play up to the game over screen or leave a game in the middle. They
 * then call restart and check the menu's CONTINUE and HIGHSCORES entries, and the level, score and
 * time that a continued game restores.
 */
package rz2.kamesh.raregems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** High scores, name entry, and saving and continuing a game, kept in the record store. */
public class ScoresTest {

	@Test
	public void aScoreGoesInBelowTheOnesAsHighAndTheFifthDropsOut() {
		Emulator emulator= new Emulator("rz2.kamesh.raregems.RareGems320");
		// The canvas is built straight on the MIDlet and no game is started, so only the scoring
		// methods run.
		GemsCanvas canvas= new GemsCanvas((RareGems320) emulator.midlet);
		int[] points= {50, 80, 60, 60, 10, 70};
		String[] names= {"A", "B", "C", "D", "E", "F"};
		for (int i= 0;i < points.length;i++) {
			canvas.setScore(points[i]);
			canvas.getNameChars()[0]= names[i].charAt(0);
			canvas.saveHighscore();
		}
		int[] scores= new int[5];
		// C and D both have 60, and D, saved later, is placed below C. When F comes in with 70, E
		// drops out of the five because 10 is the lowest score.
		assertArrayEquals(new String[] {"B", "F", "C", "D", "A"}, canvas.loadHighscores(scores));
		assertArrayEquals(new int[] {80, 70, 60, 60, 50}, scores);
	}

	@Test
	public void aScoreAboveTheFifthAsksForANameAndIsKept() {
		Emulator emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		GemsCanvas canvas= emulator.canvas;
		emulator.startGame();
		canvas.addScore(40);
		canvas.setDeadline((int) (System.currentTimeMillis() /1000L) -1);
		emulator.waitForState(10);
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		assertEquals(5, canvas.getState());
		// This key sequence leaves "BA" in the name buffer and the cursor on its third character.
		emulator.press(Emulator.UP, Emulator.UP, Emulator.RIGHT, Emulator.UP, Emulator.FIRE);
		assertEquals("BA    ", new String(canvas.getNameChars()));
		assertEquals(2, canvas.getNameIndex());
		// Four presses of RIGHT walk the cursor past the end of the name, which ends name entry
		// and opens the list in state 2.
		emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT);
		emulator.waitForState(2);
		assertFalse(canvas.isNameInput());
		// The canvas after restart reads the same record store, so the name and score saved above
		// come back.
		GemsCanvas restarted= emulator.restart();
		assertEquals("HIGHSCORES", restarted.getNames()[2]);
		int[] scores= new int[5];
		assertEquals("BA", restarted.loadHighscores(scores)[0]);
		assertEquals(40, scores[0]);
		// from the menu the list stays open on every visit, though fire is still down as it opens
		for (int visit= 0;visit < 2;visit++) {
			emulator.press(Emulator.DOWN, Emulator.DOWN);
			// Fire is still held while the list opens, and the list must stay in state 2 instead
			// of closing right away.
			emulator.hold(Emulator.FIRE);
			assertEquals("visit " +visit, 2, restarted.getState());
			emulator.pressUntilStateLeaves(Emulator.FIRE);
		}
	}

	@Test
	public void aGameLeftDuringALevelContinuesAtItsStartAfterARestart() {
		Emulator emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		GemsCanvas canvas= emulator.canvas;
		emulator.press(Emulator.FIRE);
		emulator.waitForState(9);
		// The level and score are set while the game waits in state 9, before play starts at state
		// 16.
		canvas.setLevel(2);
		canvas.setScore(500);
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		emulator.waitForState(16);
		// The line made in play is not part of the save, so a continued game starts the level with
		// 0 lines.
		canvas.incrementLinesMade();
		canvas= emulator.restart();
		assertEquals("CONTINUE", canvas.getNames()[1]);
		emulator.press(Emulator.DOWN, Emulator.FIRE);
		emulator.waitForState(9);
		assertEquals(2, canvas.getLevel());
		assertEquals(0, canvas.getLinesMade());
		assertEquals(500, canvas.getScore());
		// The level, score and time limit all come back at the start of level 2.
		assertEquals(30, canvas.getTime());
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		emulator.waitForState(16);
		assertEquals(2, canvas.getLevel());
		// after a time-out there is nothing to continue
		canvas.setDeadline((int) (System.currentTimeMillis() /1000L) -1);
		emulator.waitForState(10);
		// Running out of time leaves nothing to continue, so the restarted menu shows the entry
		// with its leading '*'.
		assertEquals("*CONTINUE", emulator.restart().getNames()[1]);
	}

	@Test
	public void aGameLeftAfterAClearedLevelContinuesWithTheNextOne() {
		Emulator emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		GemsCanvas canvas= emulator.canvas;
		emulator.startGame();
		canvas.setLevel(1);
		canvas.setLinesMade(1);
		Emulator.setBoard(canvas.getBoard(), "11111.", "312311", "231231", "123123", "312312", "231231");
		emulator.select(5, 1);
		emulator.press(Emulator.FIRE);
		emulator.waitForState(8);
		int score= canvas.getScore();
		canvas= emulator.restart();
		emulator.press(Emulator.DOWN, Emulator.FIRE);
		emulator.waitForState(9);
		// The continued game moves on to level 2 after level 1 was cleared, keeps the score and
		// starts with 0 lines made.
		Emulator.waitFor(() -> emulator.canvas.getLevel() == 2, 5000);
		assertEquals(0, canvas.getLinesMade());
		assertEquals(score, canvas.getScore());
		assertEquals(90, canvas.getTime());
		assertFalse(canvas.isLocked());
	}
}
