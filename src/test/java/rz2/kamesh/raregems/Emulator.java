package rz2.kamesh.raregems;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator without a window, presses its keys and waits on its canvas. */
final class Emulator {

	static final int UP= -1, DOWN= -2, LEFT= -3, RIGHT= -4, FIRE= -5, RIGHT_SOFT= -7;

	final MIDlet midlet;

	GemsCanvas canvas;

	Emulator(String midletClass) {
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", midletClass});
		midlet= MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof GemsCanvas, 5000);
		canvas= (GemsCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Starts the MIDlet and waits until the splash has ended in the main menu. */
	static Emulator atMenu(String midletClass) {
		Emulator emulator= new Emulator(midletClass);
		emulator.waitForState(1);
		return emulator;
	}

	/** Presses and releases a key the way the emulator's keypad does. */
	void press(int... keyCodes) {
		DisplayAccess display= MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int keyCode : keyCodes) {
			display.keyPressed(keyCode);
			display.keyReleased(keyCode);
			pause(150);
		}
	}

	/** Presses a key and holds it down across a few frames before it is released. */
	void hold(int keyCode) {
		DisplayAccess display= MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		pause(150);
		display.keyReleased(keyCode);
		pause(150);
	}

	/** Presses a key again and again until the canvas leaves the state it is in. */
	void pressUntilStateLeaves(int keyCode) {
		int state= canvas.getState();
		long end= System.currentTimeMillis() +15000;
		while (canvas.getState() == state) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("still in state " +state);
			press(keyCode);
			pause(150);
		}
	}

	/** From the main menu on NEW GAME: chooses it and goes through the level intro into play. */
	void startGame() {
		press(FIRE);
		waitForState(9);
		pressUntilStateLeaves(FIRE);
		waitForState(16);
	}

	/** Moves the selection onto a cell with the arrows. */
	void select(int col, int row) {
		while (canvas.getCol() != col)
			press(RIGHT);
		while (canvas.getRow() != row)
			press(DOWN);
	}

	/** Starts the MIDlet again: a new canvas reads the record store and is shown. */
	GemsCanvas restart() {
		GemsCanvas restarted= new GemsCanvas((RareGems320) midlet);
		restarted.init();
		Display.getDisplay(midlet).setCurrent(restarted);
		waitFor(() -> restarted.getState() == 1, 15000);
		canvas= restarted;
		return restarted;
	}

	void waitForState(int state) {
		waitFor(() -> canvas.getState() == state, 15000);
	}

	/** Sets the board from six rows: '.' empty, '1' to '4' a gem, 'D' the diamond. */
	static void setBoard(TiledLayer board, String... rows) {
		for (int y= 0;y < 6;y++) {
			for (int x= 0;x < 6;x++) {
				char c= rows[y].charAt(x);
				board.setCell(x, y, c == '.' ? 0 : c == 'D' ? 44 : c -'0');
			}
		}
	}

	/** The board as setBoard takes it, rows joined by spaces. */
	static String showBoard(TiledLayer board) {
		StringBuilder rows= new StringBuilder();
		for (int y= 0;y < 6;y++) {
			for (int x= 0;x < 6;x++) {
				int cell= board.getCell(x, y);
				rows.append(cell == 0 ? '.' : cell == 44 ? 'D' : (char) ('0' +cell));
			}
			rows.append(y < 5 ? " " : "");
		}
		return rows.toString();
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end= System.currentTimeMillis() +millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException err) {
			throw new AssertionError(err);
		}
	}
}
