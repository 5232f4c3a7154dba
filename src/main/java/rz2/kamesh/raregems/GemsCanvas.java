package rz2.kamesh.raregems;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game screen that every MIDlet shows. It holds the images, the board and the game values,
 * turns keys into actions, runs the play on the board and keeps scores, the saved game and the
 * settings in the record store. A GameLoopTask on the timer draws each frame from it.
 */
public class GemsCanvas extends GameCanvas {

	/** Milliseconds between two frames of the loop. */
	private static final int FRAME_TIME= 50;

	/** The characters a name is made of, in the order up steps through them. */
	private static final String LETTERS= " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final String[] DIFFICULTIES= {"EASY", "MEDIUM", "HARD"};

	private static final int[] BONUS_TABLE= {5, 7, 10, 15};

	/** The screen that each of the first five main menu entries opens. */
	private static final int[] MENU_STATES= {3, 4, 2, 7, 6};

	private final RareGems320 device;

	private final Timer timer= new Timer();

	/** The frame loop's task, handed on to the one that takes over when the canvas is shown again. */
	private GameLoopTask loop;

	private Graphics graphics;

	/** False from hideNotify until the canvas is shown again; the frame loop then cancels itself. */
	private boolean ready;

	private int screenState;

	/** The menu's own sub-state: 0 for the main menu, 7 for the in-game menu. */
	public int state;

	/** The entry the menu highlights. */
	public int selectedItem;

	private boolean hasSelection;

	/**
	 * The main menu. A leading '*' marks an entry that can't be chosen; the last three show the
	 * settings, which showSettings() writes in.
	 */
	private final String[] names= {"NEW GAME", "CONTINUE", "HIGHSCORES", "HELP", "CREDITS", "", "", ""};

	/** The list the menu shows: the main menu or the in-game menu. */
	private String[] items= names;

	private Layer background;
	private TiledLayer board;
	private final Sprite[][] gemSprites= new Sprite[6][6];
	private Sprite cursorSprite, selectorSprite, playerSprite, rollerSprite;
	private final Font fontSmall= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final Font fontHeading= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final Font fontValue= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private final Player[] players= new Player[4];

	/** The last key as an action: -1 left, 1 right, -2 up, 2 down, -5 fire, else the key code. */
	private int keyAction;

	private final Random random= new Random();

	private int level, score, linesMade, time, deadline, movesLeft;

	/** 1 for EASY to 3 for HARD. */
	private int difficulty= 2;

	private int soundVolume= 3;

	private boolean soundOn= true, vibrationOn= true;

	/** Locked: the level is cleared. Lost: the last level was left with no move or no cell to spare. */
	private boolean locked, lost;

	private int col, row, targetCol, targetRow;

	private final int[] rowFlags= {-1, -1, -1, -1, -1, -1};

	private final int[][] chainFlags= {{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};

	private int slideOffset;

	private boolean horizontal;

	private int chainType, chainBase;

	private final char[] nameChars= {' ', ' ', ' ', ' ', ' ', ' '};

	private int nameIndex;

	private boolean nameInput;

	/** The save record: the game in bytes 0-10, then difficulty, sound and vibration. */
	private byte[] saveData= {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 1};

	public GemsCanvas(RareGems320 device) {
		super(false);
		this.device= device;
		// The layout is written for the whole 240x320 screen.
		setFullScreenMode(true);
		graphics= getGraphics();
	}

	/**
	 * Loads the images, sprites and sounds the frame loop draws and plays with, and reads the
	 * saved game and the settings from the record store.
	 */
	public void init() {
		try {
			Image pieces= Image.createImage("/gems.png");
			board= new TiledLayer(6, 6, pieces, 35, 35);
			board.setPosition(getBoardX(), getOffsetY());
			cursorSprite= new Sprite(pieces, 35, 35);
			selectorSprite= new Sprite(pieces, 35, 35);
			// Each gem sprite shows frame 40, the backing of its cell, under the board.
			for (int i= 0;i < 36;i++) {
				gemSprites[i %6][i /6]= new Sprite(pieces, 35, 35);
				gemSprites[i %6][i /6].setFrame(40);
			}
			playerSprite= new Sprite(Image.createImage("/player.png"), 40, 40);
			playerSprite.defineReferencePixel(20, 20);
			rollerSprite= new Sprite(Image.createImage("/roller.png"), 200, 40);
			rollerSprite.defineReferencePixel(100, 20);
			background= new Sprite(Image.createImage("/bg.png"));
			players[0]= Manager.createPlayer(getClass().getResourceAsStream("/menu.mid"), "audio/midi");
			players[1]= Manager.createPlayer(getClass().getResourceAsStream("/chain.mid"), "audio/midi");
			players[3]= Manager.createPlayer(getClass().getResourceAsStream("/alarm.mid"), "audio/midi");
		} catch (IOException err) {
			err.printStackTrace();
		} catch (MediaException err) {
			err.printStackTrace();
		}
		byte[] record= readRecord("save");
		if (record != null) {
			saveData= record;
			difficulty= record[11];
			soundOn= record[12] != 0;
			vibrationOn= record[13] != 0;
		}
		showSettings();
	}

	/**
	 * Shown: the frame loop starts with a new task, which takes over from the last one, still
	 * running if the pause was shorter than a frame, and the level's clock goes on with the
	 * seconds it had left. MicroEmulator hides the canvas once more right after showing it when a
	 * resumed MIDlet sets it current again, so the start waits until the events already queued
	 * have passed.
	 */
	protected void showNotify() {
		Display.getDisplay(device).callSerially(new Runnable() {
			public void run() {
				if (!ready && screenState >= 13)
					deadline= (int) (System.currentTimeMillis() /1000L) +time;
				ready= true;
				if (loop != null)
					loop.cancel();
				loop= loop == null ? new GameLoopTask(GemsCanvas.this) : new GameLoopTask(loop);
				timer.schedule(loop, 0, FRAME_TIME);
			}
		});
	}

	/**
	 * Paused or hidden: the running frame loop cancels itself, and in the states played on the
	 * board the seconds left are kept in the time, as the in-game menu keeps them.
	 */
	public void hideNotify() {
		if (ready && screenState >= 13)
			time= deadline -(int) (System.currentTimeMillis() /1000L);
		ready= false;
	}

	/**
	 * Keys become actions: the arrows and 2, 4, 6, 8 move, fire and 5 select, and other keys
	 * keep their code (the right soft key is -7). During name entry up and down change the
	 * letter under the underscore, and right and fire go on to the next of the six; the last one
	 * ends the entry.
	 */
	protected void keyPressed(int keyCode) {
		int action= getGameAction(keyCode);
		if (action == UP || keyCode == KEY_NUM2)
			keyAction= -2;
		else if (action == DOWN || keyCode == KEY_NUM8)
			keyAction= 2;
		else if (action == LEFT || keyCode == KEY_NUM4)
			keyAction= -1;
		else if (action == RIGHT || keyCode == KEY_NUM6)
			keyAction= 1;
		else if (action == FIRE || keyCode == KEY_NUM5)
			keyAction= -5;
		else
			keyAction= keyCode;
		if (nameInput) {
			if (keyAction == -2 || keyAction == 2)
				nameChars[nameIndex]= LETTERS.charAt((LETTERS.indexOf(nameChars[nameIndex]) -keyAction /2 +LETTERS.length()) % LETTERS.length());
			else if ((keyAction == 1 || keyAction == -5) && ++nameIndex == 6)
				nameInput= false;
			keyAction= 0;
		}
	}

	public RareGems320 getDevice() {
		return device;
	}

	public boolean isReady() {
		return ready;
	}

	public int getState() {
		return screenState;
	}

	public void setState(int screenState) {
		this.screenState= screenState;
	}

	public Graphics getBufferGraphics() {
		return graphics;
	}

	public int getScreenWidth() {
		return getWidth();
	}

	public int getScreenHeight() {
		return getHeight();
	}

	/** The board's left edge: six 35-px cells centred across the screen. */
	public int getBoardX() {
		return (getScreenWidth() -6 *35) /2;
	}

	/** The board's top edge, below the HUD and above a 10-px margin at the bottom. */
	public int getOffsetY() {
		return getScreenHeight() -6 *35 -10;
	}

	public Layer getBackground() {
		return background;
	}

	public TiledLayer getBoard() {
		return board;
	}

	public Sprite[][] getGemSprites() {
		return gemSprites;
	}

	public Sprite getCursorSprite() {
		return cursorSprite;
	}

	public Sprite getSelectorSprite() {
		return selectorSprite;
	}

	public Sprite getPlayerSprite() {
		return playerSprite;
	}

	public Sprite getRollerSprite() {
		return rollerSprite;
	}

	public Font getFontSmall() {
		return fontSmall;
	}

	public Font getFontHeading() {
		return fontHeading;
	}

	public Font getFontValue() {
		return fontValue;
	}

	public Player[] getPlayers() {
		return players;
	}

	/**
	 * A panel of cols x rows 20-px units behind text. The colour in use is kept, so text set up
	 * before the panel is drawn in it.
	 */
	public void drawPanel(int x, int y, int cols, int rows) {
		int colour= graphics.getColor();
		graphics.setColor(0xe8d8a8);
		graphics.fillRect(x, y, cols *20, rows *20);
		graphics.setColor(0x551908);
		graphics.drawRect(x, y, cols *20 -1, rows *20 -1);
		graphics.setColor(colour);
	}

	/**
	 * Text with its top-left at (x, y). Spaced text stands 20 px a character; highlighted text
	 * marks the menu's selected entry.
	 */
	public void drawText(String text, int x, int y, boolean spaced, boolean highlighted) {
		graphics.setFont(fontValue);
		graphics.setColor(highlighted ? 0xc00000 : 0x551908);
		if (spaced) {
			for (int i= 0;i < text.length();i++)
				graphics.drawChar(text.charAt(i), x +i *20, y, Graphics.TOP | Graphics.LEFT);
		} else
			graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the menu in state 1 and takes its keys: up and down move the highlight over the
	 * list, and fire chooses the highlighted entry unless it is starred.
	 */
	public void paintMenu() {
		if (keyAction == -2 || keyAction == 2)
			selectedItem= (selectedItem +keyAction /2 +items.length) % items.length;
		else if (keyAction == -5 && items[selectedItem].charAt(0) != '*')
			hasSelection= true;
		clearKeys(0);
		int top= getScreenHeight() -20 -items.length *20;
		drawPanel(getScreenWidth() /2 -90, top -10, 9, items.length +1);
		for (int i= 0;i < items.length;i++)
			drawText(items[i], getScreenWidth() /2 -80, top +i *20, false, i == selectedItem);
		if (hasSelection) {
			hasSelection= false;
			choose();
		}
	}

	/**
	 * Carries out the chosen entry. In the in-game menu the first resumes the level with the
	 * seconds it had left and the second leaves for the main menu, in the lost view when the
	 * level can't go on. In the main menu the first five open their screens, and the rest change
	 * a setting, which is stored at once.
	 */
	private void choose() {
		if (items != names) {
			if (selectedItem == 0) {
				deadline= (int) (System.currentTimeMillis() /1000L) +time;
				screenState= 16;
			} else {
				lost= isBoardFull() || isStuck();
				items= names;
				selectedItem= 0;
				state= 0;
			}
		} else if (selectedItem < MENU_STATES.length) {
			// a new or continued game leaves the lost view behind
			if (selectedItem < 2)
				lost= false;
			// the high score list takes fire once the player sprite has come down from the top,
			// as after name entry, so the press that chose it does not close it
			else if (selectedItem == 2)
				playerSprite.setRefPixelPosition(getScreenWidth() /2, 0);
			screenState= MENU_STATES[selectedItem];
		} else {
			if (selectedItem == 5)
				difficulty= difficulty %3 +1;
			else if (selectedItem == 6)
				soundOn= !soundOn;
			else
				vibrationOn= !vibrationOn;
			saveGame(false);
		}
	}

	/** Writes the settings into the main menu, and stars CONTINUE while the saved level is 0. */
	private void showSettings() {
		names[1]= saveData[0] == 0 && saveData[1] == 0 ? "*CONTINUE" : "CONTINUE";
		names[5]= "MODE " +DIFFICULTIES[difficulty -1];
		names[6]= soundOn ? "SOUND ON" : "SOUND OFF";
		names[7]= vibrationOn ? "VIBRATION ON" : "VIBRATION OFF";
	}

	public int getKeyAction() {
		return keyAction;
	}

	/**
	 * Sets the key action, 0 to clear it, and drops the key states latched since they were last
	 * read, so that a press made before does not confirm a screen shown later.
	 */
	public void clearKeys(int keyAction) {
		this.keyAction= keyAction;
		getKeyStates();
	}

	public void setHasSelection(boolean hasSelection) {
		this.hasSelection= hasSelection;
	}

	public String[] getNames() {
		return names;
	}

	/** Shows a list in the menu. */
	public void setItems(String[] items) {
		this.items= items;
	}

	/**
	 * Play keys, once a frame in state 16: left, right, up and down move the selection a cell,
	 * wrapping at the edges, and fire pushes. The right soft key, or a level that can't go on,
	 * opens the in-game menu with the seconds left kept in the time.
	 */
	public void handleInput() {
		boolean over= isBoardFull() || isStuck();
		if (keyAction == -7 || over) {
			time= deadline -(int) (System.currentTimeMillis() /1000L);
			try {
				players[3].stop();
			} catch (MediaException err) {
				err.printStackTrace();
			}
			items= new String[] {over ? "*RESUME" : "RESUME", "MAIN MENU"};
			selectedItem= 0;
			state= 7;
			screenState= 1;
		} else if (keyAction == -1 || keyAction == 1)
			col= (col +keyAction +6) % 6;
		else if (keyAction == -2 || keyAction == 2)
			row= (row +keyAction /2 +6) % 6;
		else if (keyAction == -5)
			push();
		clearKeys(0);
	}

	/**
	 * Starts a push when the selected cell is in the empty cell's row or column and no diamond
	 * stands from it up to the empty cell: those pieces are lifted off the board into the row
	 * flags, by column or by row, for state 13 to slide them one cell toward the empty cell.
	 */
	private void push() {
		int empty= emptyCell();
		targetCol= empty %6;
		targetRow= empty /6;
		// Exactly one of column and row must be shared: both is the empty cell itself.
		if ((targetCol == col) == (targetRow == row))
			return;
		int stepX= step(col, targetCol), stepY= step(row, targetRow);
		for (int x= col, y= row;x != targetCol || y != targetRow;x+= stepX, y+= stepY) {
			if (board.getCell(x, y) == 44)
				return;
		}
		for (int x= col, y= row;x != targetCol || y != targetRow;x+= stepX, y+= stepY) {
			rowFlags[stepX != 0 ? x : y]= board.getCell(x, y) -1;
			board.setCell(x, y, 0);
		}
		movesLeft--;
		screenState= 13;
	}

	/** Writes the pushed pieces one cell on toward the empty cell; the selected cell stays empty. */
	public void applySlide() {
		int stepX= step(col, targetCol), stepY= step(row, targetRow);
		for (int x= col, y= row;x != targetCol || y != targetRow;x+= stepX, y+= stepY)
			board.setCell(x +stepX, y +stepY, rowFlags[stepX != 0 ? x : y] +1);
	}

	/** -1, 0 or 1: the way from one index to another. */
	private static int step(int from, int to) {
		return from < to ? 1 : from > to ? -1 : 0;
	}

	/** The empty cell as row * 6 + column, or -1 when every cell holds a piece. */
	private int emptyCell() {
		for (int i= 0;i < 36;i++) {
			if (board.getCell(i %6, i /6) == 0)
				return i;
		}
		return -1;
	}

	public boolean isBoardFull() {
		return emptyCell() < 0;
	}

	/** The level's moves are used up. */
	public boolean isStuck() {
		return movesLeft <= 0;
	}

	public boolean isLost() {
		return lost;
	}

	/**
	 * Looks for a whole line of one gem: a column (horizontal, as the lines then move sideways)
	 * or a row. The line's index goes to chainType and the gem's tile value to chainBase.
	 */
	public boolean checkChain() {
		for (chainType= 0;chainType < 6;chainType++) {
			for (int pass= 0;pass < 2;pass++) {
				horizontal= pass == 0;
				chainBase= lineCell(0);
				int i= 1;
				while (i < 6 && lineCell(i) == chainBase)
					i++;
				if (i == 6 && chainBase > 0 && chainBase < 5)
					return true;
			}
		}
		return false;
	}

	/** Cell i of the line chainType, a column when horizontal. */
	private int lineCell(int i) {
		return horizontal ? board.getCell(chainType, i) : board.getCell(i, chainType);
	}

	/**
	 * Fills the board for a level with random gems of the kinds in play and no whole line of one
	 * gem, one empty cell, and a diamond for each level up to five. Gems are stored 24 above
	 * their tile value for state 11 to lower, and the gem sprites start scattered over the screen
	 * for state 11 to bring onto their cells.
	 */
	public void initBoard() {
		do {
			for (int i= 0;i < 36;i++)
				board.setCell(i %6, i /6, random.nextInt(getGemKinds()) +1);
			for (int i= Math.min(level, 5);i > 0;i--)
				board.setCell(random.nextInt(6), random.nextInt(6), 44);
			board.setCell(random.nextInt(6), random.nextInt(6), 0);
		} while (checkChain());
		for (int i= 0;i < 36;i++) {
			if (board.getCell(i %6, i /6) > 0 && board.getCell(i %6, i /6) < 5)
				board.setCell(i %6, i /6, board.getCell(i %6, i /6) +24);
			gemSprites[i %6][i /6].setPosition(random.nextInt(getScreenWidth()), random.nextInt(getScreenHeight()));
		}
	}

	/** Level set-up: a cleared level moves on to the next one. */
	public void resetLevel() {
		if (locked)
			level++;
	}

	public void setLevel(int level) {
		this.level= level;
	}

	public int getLevel() {
		return level;
	}

	public void setScore(int score) {
		this.score= score;
	}

	public int getScore() {
		return score;
	}

	public void addScore(int points) {
		score+= points;
	}

	public void setLinesMade(int linesMade) {
		this.linesMade= linesMade;
	}

	public int getLinesMade() {
		return linesMade;
	}

	public void incrementLinesMade() {
		linesMade++;
	}

	public void setTimeLimit(int time) {
		this.time= time;
	}

	public void setTime(int time) {
		this.time= time;
	}

	/**
	 * The level's seconds: its limit, or what was left when the in-game menu opened or the canvas
	 * was hidden.
	 */
	public int getTime() {
		return time;
	}

	public void setDeadline(int deadline) {
		this.deadline= deadline;
	}

	public int getDeadline() {
		return deadline;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setSoundVolume(int soundVolume) {
		this.soundVolume= soundVolume;
	}

	/** 0 while the sound is set off. */
	public int getSoundVolume() {
		return soundOn ? soundVolume : 0;
	}

	public boolean isVibrationOn() {
		return vibrationOn;
	}

	public void setLocked(boolean locked) {
		this.locked= locked;
	}

	/** Whether the level is cleared; state 4 reads it for the loaded level. */
	public boolean isLocked() {
		return locked;
	}

	/** The level's moves; each push takes one. */
	public void setMoveLimit(int moveLimit) {
		movesLeft= moveLimit;
	}

	public Random getRandom() {
		return random;
	}

	/** Gem kinds in play: two on EASY up to four on HARD. */
	public int getGemKinds() {
		return difficulty +1;
	}

	/** Points for one gem of a chain, by gem. */
	public int[] getBonusTable() {
		return BONUS_TABLE;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public int getTargetCol() {
		return targetCol;
	}

	public int getTargetRow() {
		return targetRow;
	}

	public int[] getRowFlags() {
		return rowFlags;
	}

	public int[][] getChainFlags() {
		return chainFlags;
	}

	public int getSlideOffset() {
		return slideOffset;
	}

	public void setSlideOffset(int slideOffset) {
		this.slideOffset= slideOffset;
	}

	public void slideCursor(int pixels) {
		slideOffset+= pixels;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public int getChainType() {
		return chainType;
	}

	public int getChainBase() {
		return chainBase;
	}

	public char[] getNameChars() {
		return nameChars;
	}

	public int getNameIndex() {
		return nameIndex;
	}

	/** Starts or ends name entry at the first character. */
	public void setNameInput(boolean nameInput) {
		this.nameInput= nameInput;
		nameIndex= 0;
	}

	/** True while name entry goes on. */
	public boolean isNameInput() {
		return nameInput;
	}

	/** Fills the five scores, best first, and returns their names; an empty table is all 0. */
	public String[] loadHighscores(int[] scores) {
		String[] highscoreNames= {"", "", "", "", ""};
		byte[] record= readRecord("scores");
		if (record != null) {
			try {
				DataInputStream in= new DataInputStream(new ByteArrayInputStream(record));
				for (int i= 0;i < 5;i++) {
					highscoreNames[i]= in.readUTF();
					scores[i]= in.readInt();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return highscoreNames;
	}

	/**
	 * Puts the score with the entered name into the table below the scores that are as high,
	 * moving the lower ones down and the fifth out, and stores the table.
	 */
	public void saveHighscore() {
		int[] scores= new int[5];
		String[] highscoreNames= loadHighscores(scores);
		int place= 0;
		while (scores[place] >= score)
			place++;
		for (int i= 4;i > place;i--) {
			scores[i]= scores[i -1];
			highscoreNames[i]= highscoreNames[i -1];
		}
		scores[place]= score;
		highscoreNames[place]= new String(nameChars).trim();
		ByteArrayOutputStream bytes= new ByteArrayOutputStream();
		DataOutputStream out= new DataOutputStream(bytes);
		try {
			for (int i= 0;i < 5;i++) {
				out.writeUTF(highscoreNames[i]);
				out.writeInt(scores[i]);
			}
		} catch (IOException err) {
			err.printStackTrace();
		}
		writeRecord("scores", bytes.toByteArray());
		// the table now holds a score to show
		names[2]= "HIGHSCORES";
	}

	/**
	 * Stores the settings and, when game is true, the game: level in bytes 0-1, lines in 2-3,
	 * score in 4-6 and time limit in 7-9, little-endian, and bit 32 of byte 10 for a cleared
	 * level. The settings follow in bytes 11-13.
	 */
	public void saveGame(boolean game) {
		if (game) {
			putBytes(0, level, 2);
			putBytes(2, linesMade, 2);
			putBytes(4, score, 3);
			putBytes(7, time, 3);
			saveData[10]= (byte) (locked ? 32 : 0);
		}
		saveData[11]= (byte) difficulty;
		saveData[12]= (byte) (soundOn ? 1 : 0);
		saveData[13]= (byte) (vibrationOn ? 1 : 0);
		writeRecord("save", saveData);
		showSettings();
	}

	/** Writes the lowest count bytes of value into the save data from offset on, low byte first. */
	private void putBytes(int offset, int value, int count) {
		for (int i= 0;i < count;i++)
			saveData[offset +i]= (byte) (value >> (i *8));
	}

	public byte[] getSaveData() {
		return saveData;
	}

	/** The one record of a store, or null while the store holds none. */
	private static byte[] readRecord(String storeName) {
		try {
			RecordStore store= RecordStore.openRecordStore(storeName, true);
			byte[] record= store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return record;
		} catch (RecordStoreException err) {
			err.printStackTrace();
			return null;
		}
	}

	/** Writes the one record of a store. */
	private static void writeRecord(String storeName, byte[] record) {
		try {
			RecordStore store= RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		} catch (RecordStoreException err) {
			err.printStackTrace();
		}
	}
}
