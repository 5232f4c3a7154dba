package rz2.kamesh.raregems;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator without a window, presses its keys and waits on its canvas. */
final class Emulator {

	static final int UP= -1, DOWN= -2, LEFT= -3, RIGHT= -4, FIRE= -5, RIGHT_SOFT= -7;

	final MIDlet midlet;

	final GemsCanvas canvas;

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

	void waitForState(int state) {
		waitFor(() -> canvas.getState() == state, 15000);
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
