/*
 * Drives the game from a fresh menu in the emulator and checks what the frame loop does with the
 * board, the score, the level and the clock. Each test starts a game in setUp. Most tests then
 * overwrite the board with a fixed layout, select a gem next to the empty cell and press fire.
 * They then wait for the canvas to reach state 16, or state 8 once a level is cleared. Lines that
 * can hold any gem are checked through assertBoard, which accepts any kind in play where it finds
 * '?'.
 */
package rz2.kamesh.raregems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Play through the frame loop, from a new game in the emulator. */
public class PlayTest {

	/** No chain: row y holds (x + 2y) % 3 + 1, with the empty cell at (5,0). */
	private static final String[] BOARD= {"12312.", "312312", "231231", "123123", "312312", "231231"};

	private Emulator emulator;

	private GemsCanvas canvas;

	@Before
	public void setUp() {
		emulator= Emulator.atMenu("rz2.kamesh.raregems.RareGems320");
		canvas= emulator.canvas;
		emulator.startGame();
	}

	@Test
	public void aNewGameSetsUpLevelZeroAndItsGemsLandOnTheBoard() {
		assertEquals(0, canvas.getLevel());
		assertEquals(0, canvas.getLinesMade());
		assertEquals(30, canvas.getTime());
		// The deadline is in whole seconds since the epoch, so the clock is divided by 1000 before
		// the difference is taken.
		long secondsLeft= canvas.getDeadline() -System.currentTimeMillis() /1000L;
		assertTrue(secondsLeft > 25 && secondsLeft <= 30);
		int empty= 0;
		for (int i= 0;i < 36;i++) {
			int cell= canvas.getBoard().getCell(i %6, i /6);
			assertTrue("a gem of the kinds in play or empty", cell >= 0 && cell <= canvas.getGemKinds());
			empty+= cell == 0 ? 1 : 0;
			// Column i%6 and row i/6 are placed 35 pixels apart, counted from the board's x and
			// from its vertical offset.
			assertEquals(canvas.getBoardX() +i %6 *35, canvas.getGemSprites()[i %6][i /6].getX());
			assertEquals(canvas.getOffsetY() +i /6 *35, canvas.getGemSprites()[i %6][i /6].getY());
		}
		// A new board has exactly one empty cell.
		assertEquals(1, empty);
		assertFalse(canvas.checkChain());
	}

	@Test
	public void aPushSlidesTheGemsIntoTheEmptyCell() {
		Emulator.setBoard(canvas.getBoard(), BOARD);
		emulator.select(1, 0);
		emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> canvas.getBoard().getCell(1, 0) == 0 && canvas.getState() == 16, 5000);
		// The three gems 2, 3, 1 and the next 2 moved one cell right, so the empty cell is now at
		// (1,0).
		assertEquals("1.2312 312312 231231 123123 312312 231231", Emulator.showBoard(canvas.getBoard()));
	}

	@Test
	public void aChainScoresAndANewLineSlidesIn() {
		canvas.setLevel(1);
		// Pushing the 1 at (5,1) up into (5,0) completes row 0, which is 1 and five cells long.
		Emulator.setBoard(canvas.getBoard(), "11111.", "312311", "231231", "123123", "312312", "231231");
		emulator.select(5, 1);
		emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> canvas.getLinesMade() == 1 && canvas.getState() == 16, 5000);
		// The chain of five scores 30 at level 1, which is 5 * 6.
		assertEquals(5 *6, canvas.getScore());
		// The completed top row is gone and a new row comes in at the top. Row 1 keeps the empty
		// cell left behind by the pushed gem.
		assertBoard("?????? 31231. 231231 123123 312312 231231");
		assertEquals(1, canvas.getLevel());
	}

	/** Lines between the chain and the nearer edge move one cell toward it; the new line enters at that edge. */
	@Test
	public void eachChainTypeShiftsItsLines() {
		canvas.setLevel(10);
		// The 4 at (0,5) goes right into the empty cell and completes column 1. The left edge is
		// nearer, so the old column 0 moves into column 1 and a new column enters at column 0.
		pushIntoChain(0, 5, "143123", "342312", "241231", "143123", "342312", "4.1231");
		assertBoard("?13123 ?32312 ?21231 ?13123 ?32312 ?.1231");
		// The 4 at (4,5) goes left and completes column 3. Columns 4 and 5 move one step left and
		// the new column enters at column 5.
		pushIntoChain(4, 5, "123423", "312412", "231431", "123423", "312412", "231.41");
		assertBoard("12323? 31212? 23131? 12323? 31212? 231.1?");
		// The 4 at (5,3) goes up and completes row 2. Rows 0 and 1 move down, and row 3 still
		// shows the cell that the pushed gem left empty.
		pushIntoChain(5, 3, "123123", "312312", "44444.", "123124", "312312", "231231");
		assertBoard("?????? 123123 312312 12312. 312312 231231");
	}

	private void pushIntoChain(int col, int row, String... rows) {
		// The line count is read before the board changes, so the wait below ends only after this
		// one chain has been counted.
		int lines= canvas.getLinesMade();
		Emulator.setBoard(canvas.getBoard(), rows);
		emulator.select(col, row);
		emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> canvas.getLinesMade() == lines +1 && canvas.getState() == 16, 5000);
	}

	/** The board as showBoard gives it, with a gem of the kinds in play wherever '?' stands. */
	private void assertBoard(String expected) {
		String board= Emulator.showBoard(canvas.getBoard());
		for (int i= 0;i < expected.length();i++) {
			// The string from showBoard has a space between rows, so every index in expected lines
			// up with the same cell.
			if (expected.charAt(i) == '?')
				assertTrue(board, board.charAt(i) >= '1' && board.charAt(i) < '1' +canvas.getGemKinds());
			else
				assertEquals(board, expected.charAt(i), board.charAt(i));
		}
	}

	@Test
	public void aClearedLevelGivesItsTimeBonusAndTheNextLevelMoreTime() {
		Emulator.setBoard(canvas.getBoard(), "11111.", "312311", "231231", "123123", "312312", "231231");
		emulator.select(5, 1);
		emulator.press(Emulator.FIRE);
		// At level 0 a single chain clears the level.
		emulator.waitForState(8);
		assertEquals(32, canvas.getSaveData()[10]);
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		Emulator.waitFor(() -> canvas.getLevel() == 1, 5000);
		assertTrue("the bonus is added", canvas.getScore() > 5 *6);
		// The next level has a time limit of 60, and its line count starts again at 0.
		assertEquals(60, canvas.getTime());
		assertEquals(0, canvas.getLinesMade());
		assertFalse(canvas.isLocked());
	}

	@Test
	public void runningOutOfTimeEndsTheGame() {
		// The deadline is set five seconds ahead so that the fourth player starts before time runs
		// out.
		canvas.setDeadline((int) (System.currentTimeMillis() /1000L) +5);
		Emulator.waitFor(() -> canvas.getPlayers()[3].getState() == Player.STARTED, 5000);
		// Fire is pressed during play, before the deadline is moved into the past.
		emulator.press(Emulator.FIRE);
		canvas.setDeadline((int) (System.currentTimeMillis() /1000L) -1);
		emulator.waitForState(10);
		assertTrue(canvas.getPlayers()[3].getState() != Player.STARTED);
		Emulator.pause(2000);
		assertEquals("fire pressed in play does not skip the game over screen", 10, canvas.getState());
		assertEquals("*CONTINUE", canvas.getNames()[1]);
		assertEquals(0, canvas.getSaveData()[0]);
		// no score to enter: straight to the high scores
		emulator.pressUntilStateLeaves(Emulator.FIRE);
		assertEquals(2, canvas.getState());
	}
}
