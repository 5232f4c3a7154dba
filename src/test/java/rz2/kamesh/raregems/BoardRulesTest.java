/*
 * Checks the push, selection and chain rules by calling the canvas directly. The set-up gives it
 * ten moves and play state 16, and lays a fixed board whose empty cell is (5,0) with a diamond at
 * (1,2). Each key goes through keyPressed and then handleInput, as one frame of play would. After
 * a push the tests call applySlide and set state 16 back themselves.
 */
package rz2.kamesh.raregems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The play rules on a canvas of its own, with no frame loop running it. */
public class BoardRulesTest {

	private GemsCanvas canvas;

	@Before
	public void setUp() {
		Emulator emulator= new Emulator("rz2.kamesh.raregems.RareGems320");
		// The canvas is never set current, so showNotify starts no frame loop on it.
		canvas= new GemsCanvas((RareGems320) emulator.midlet);
		canvas.init();
		canvas.setMoveLimit(10);
		canvas.setState(16);
		// Rows run from top to bottom, and no row or column holds only one gem.
		Emulator.setBoard(canvas.getBoard(), "12312.", "312312", "2D1231", "123123", "312312", "231231");
	}

	private void key(int keyCode) {
		// One frame of input reads the action and clears it.
		canvas.keyPressed(keyCode);
		canvas.handleInput();
	}

	@Test
	public void selectionWrapsAtTheEdges() {
		key(Emulator.LEFT);
		// From column 0, left gives (0 - 1 + 6) % 6 = 5.
		assertEquals(5, canvas.getCol());
		key(Emulator.UP);
		assertEquals(5, canvas.getRow());
		key(Canvas.KEY_NUM6);
		assertEquals(0, canvas.getCol());
		key(Canvas.KEY_NUM8);
		assertEquals(0, canvas.getRow());
	}

	@Test
	public void pushesOnlyAlongTheEmptyCellsLineAndNeverADiamond() {
		String before= Emulator.showBoard(canvas.getBoard());
		// (0,1) is in neither the row nor the column of the empty cell (5,0)
		key(Emulator.DOWN);
		key(Emulator.FIRE);
		assertEquals(16, canvas.getState());
		assertEquals(before, Emulator.showBoard(canvas.getBoard()));
		key(Emulator.UP);
		key(Emulator.RIGHT);
		key(Emulator.FIRE);
		// Column 1 shares row 0 with the empty cell, so cells 1 to 4 are lifted and one move is
		// spent.
		assertEquals(13, canvas.getState());
		canvas.applySlide();
		// Each lifted gem lands one cell to the right, and (1,0), where the push started, becomes
		// the empty cell.
		assertEquals("1.2312 312312 2D1231 123123 312312 231231", Emulator.showBoard(canvas.getBoard()));
		canvas.setState(16);
		// now the diamond at (1,2) stands between (1,3) and the empty cell (1,0)
		key(Canvas.KEY_NUM8);
		key(Canvas.KEY_NUM8);
		key(Canvas.KEY_NUM8);
		// The way up from (1,3) to (1,0) crosses the diamond, so push returns before it lifts
		// anything.
		key(Canvas.KEY_NUM5);
		assertEquals(16, canvas.getState());
		key(Emulator.UP);
		key(Emulator.FIRE);
		assertEquals("the diamond itself", 16, canvas.getState());
		assertEquals("1.2312 312312 2D1231 123123 312312 231231", Emulator.showBoard(canvas.getBoard()));
	}

	@Test
	public void aPushOfSeveralGemsLandsOneCellOn() {
		key(Emulator.RIGHT);
		key(Emulator.RIGHT);
		key(Emulator.FIRE);
		assertEquals(13, canvas.getState());
		assertEquals(2, canvas.getCol());
		assertEquals(5, canvas.getTargetCol());
		canvas.applySlide();
		assertEquals("12.312 312312 2D1231 123123 312312 231231", Emulator.showBoard(canvas.getBoard()));
	}

	@Test
	public void theLastMoveOfTheLimitOpensTheInGameMenuLost() {
		canvas.setMoveLimit(1);
		// The push from (0,0) uses the only move.
		key(Emulator.FIRE);
		assertEquals(13, canvas.getState());
		canvas.applySlide();
		canvas.setState(16);
		assertTrue(canvas.isStuck());
		// Key 0 is no move, so handleInput finds no moves left and opens the menu with RESUME
		// starred.
		key(0);
		assertEquals(1, canvas.getState());
		assertEquals(7, canvas.state);
		// RESUME is starred: fire leaves the menu as it is
		canvas.keyPressed(Emulator.FIRE);
		canvas.paintMenu();
		assertEquals(1, canvas.getState());
		canvas.keyPressed(Emulator.DOWN);
		canvas.paintMenu();
		canvas.keyPressed(Emulator.FIRE);
		canvas.paintMenu();
		// Leaving with no moves left marks the game lost.
		assertEquals(0, canvas.state);
		assertTrue(canvas.isLost());
	}

	@Test
	public void chainsAreWholeRowsOrColumnsOfOneGem() {
		assertFalse(canvas.checkChain());
		Emulator.setBoard(canvas.getBoard(), "32312.", "312312", "3D1231", "323123", "332312", "331231");
		assertTrue(canvas.checkChain());
		assertTrue("a column", canvas.isHorizontal());
		assertEquals(0, canvas.getChainType());
		assertEquals(3, canvas.getChainBase());
		Emulator.setBoard(canvas.getBoard(), "12312.", "312312", "2D1231", "123123", "444444", "231231");
		assertTrue(canvas.checkChain());
		assertFalse("a row", canvas.isHorizontal());
		assertEquals(4, canvas.getChainType());
		assertEquals(4, canvas.getChainBase());
		Emulator.setBoard(canvas.getBoard(), "12312.", "312312", "2D1231", "123123", "DDDDDD", "231231");
		// Tile 44 lies outside the gem values 1 to 4.
		assertFalse("diamonds make no chain", canvas.checkChain());
	}
}
