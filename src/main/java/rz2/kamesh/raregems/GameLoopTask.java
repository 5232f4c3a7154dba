/*
 * Runs every screen of the gem-pushing puzzle game, one frame per call of run: it reads the canvas
 * state number, draws that screen's next frame into the canvas's off-screen graphics, may switch
 * to another state, and then flushes the buffer. During play the states go 9 (level intro), 11
 * (gems fly in), 16 (player input), 13 (a line slides), then 14 and 15 (a chain is removed and a
 * new line pushed in), then 12 and 8 (level cleared, time bonus). States 10, 5 and 2 cover game
 * over, name entry and the high score list, and states 0, 1, 6 and 7 cover the intro, menu,
 * credits and help. The canvas holds the board, sprites, score, clock and state number. This task
 * holds only per-screen counters such as frameCounter and pageIndex, whose meaning changes from
 * state to state. When the canvas reports it is not ready the task cancels itself, and a task
 * built from it with the copy constructor resumes at the same frame.
 */
package rz2.kamesh.raregems;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Extends TimerTask, so the Timer that schedules it calls run on the timer's thread; a cancelled
 * TimerTask never runs again, which is why the copy constructor carries the counters into a
 * replacement task.
 */
final class GameLoopTask extends TimerTask {

	/**
	 * Owns the board, sprites, score, clock and state number; every screen reads and writes it,
	 * and a replacement task built by the copy constructor keeps the same canvas.
	 */
	private final GemsCanvas canvas;

	/**
	 * Null means the high score list must be loaded again. State 2 fills it on its first frame and
	 * draws nothing else on that tick. State 2 sets it back to null when it leaves for the menu,
	 * and states 5 and 10 do the same when they enter the list, so each visit reloads the names.
	 */
	private String[] highscoreNames= null;

	/**
	 * Five stored scores, filled in place by canvas.loadHighscores in the constructor and again
	 * when state 2 loads the names; state 10 compares the final score with scores[4] to choose
	 * between name entry and the list.
	 */
	private int[] scores= new int[5];

	/**
	 * The two game-over pieces, cut from one image into 200 x 80 frames with the reference pixel
	 * at the frame centre. They are created on the first time-out in state 16, given opposite
	 * start points there, and eased toward the screen centre in state 10.
	 */
	private Sprite gameOverSpriteA= null, gameOverSpriteB= null;

	/**
	 * titleImage holds the splash image until intro frame 71 and the menu title after it.
	 * bannerImage holds the intro banner, is set to null at frame 71, and is later loaded on
	 * demand with the lose banner by the menu's game-over view.
	 */
	private Image titleImage= null, bannerImage= null;

	/**
	 * Frame count whose meaning depends on the state: the intro timeline in state 0 and a set-up
	 * flag in state 9, where 0 means the level still needs setting up. It is the running time
	 * bonus in state 8, and the animation frame number in states 11, 12 and 14.
	 */
	private int frameCounter;

	/**
	 * Starts at 20 as the number of banner passes in the intro. It then serves as the page number
	 * in credits and help, the bonus step per frame in state 8, and the remaining frames of the
	 * second chain phase in state 14. In state 11 it only holds a cell value.
	 */
	private int pageIndex= 20;

	/**
	 * Bonus target set when state 14 clears a level: the seconds left times 3, plus that product
	 * times difficulty divided by 2. With 20 seconds left and difficulty 2 this gives 60 + 60*2/2
	 * = 120.
	 */
	private int bonusTime;

	/**
	 * Position in the help tutorial on page 4: steps 0 to 24 index the selector path arrays, and
	 * later steps play the closing sequence until the page turns by itself.
	 */
	private int tutorialStep;

	/**
	 * Loads the intro images and the stored scores; if an image fails to load the error is only
	 * printed and the field stays null.
	 */
	public GameLoopTask(GemsCanvas canvas) {
		this.canvas= canvas;
		try {
			titleImage= Image.createImage("/lg.png");
			bannerImage= Image.createImage("/b.png");
		} catch (IOException err) {
			err.printStackTrace();
		}
		// Fills scores in place; the returned names are not kept, because state 2 loads them again
		// when the list is first shown.
		canvas.loadHighscores(scores);
		// When no stored score is above zero, the third menu label is set to "*HIGHSCORES"; the
		// menu is built from getNames() when the intro ends.
		if (scores[0] <=0 &&scores[1] <=0 &&scores[2] <=0 &&scores[3] <=0 &&scores[4] <=0) {
			canvas.getNames()[2]="*HIGHSCORES";
		}
	}

	/**
	 * Takes over from a task that cancelled itself on a pause, with its images, sprites, scores
	 * and counters, so that the screen it was on goes on where it stopped.
	 */
	GameLoopTask(GameLoopTask last) {
		// Assigns references only: the scores array, images and sprites are shared with the old
		// task rather than duplicated, while the four counters carry their current values.
		canvas= last.canvas;
		highscoreNames= last.highscoreNames;
		scores= last.scores;
		gameOverSpriteA= last.gameOverSpriteA;
		gameOverSpriteB= last.gameOverSpriteB;
		titleImage= last.titleImage;
		bannerImage= last.bannerImage;
		frameCounter= last.frameCounter;
		pageIndex= last.pageIndex;
		bonusTime= last.bonusTime;
		tutorialStep= last.tutorialStep;
	}

	/**
	 * One tick draws the current screen's next frame into the buffer and may change state. For
	 * states 13 and above it also draws the score panel, and it always ends by flushing the buffer
	 * to the display.
	 */
	public final void run(){
		// While the canvas is hidden the tick returns without drawing and without cancelling, so
		// the task keeps ticking and draws again once the canvas is shown.
		if (!canvas.isShown()) return;
		// When isReady() is false the else branch cancels this task, and nothing more runs until
		// another task is scheduled; the copy constructor lets that task continue from these
		// counters.
		if (canvas.isReady()) {
			// Each case draws one frame of its screen. A case changes screens by calling setState,
			// and the new state's case runs on the next tick; the one exception is case 3, which
			// falls straight into case 9.
			switch (canvas.getState()) {
			//State 0 : splash and title intro
			case 0: {
				// Incremented before the tests, so the first intro frame is frame 1.
				frameCounter++;
				if (frameCounter < 40) {
					// No background is painted in the first two phases, so each frame is drawn
					// over whatever the buffer already holds.
					canvas.getBufferGraphics().drawImage(titleImage,canvas.getScreenWidth()/2, canvas.getScreenHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
					// The eight banner rows, at y = 80, 100 … 220, are drawn pageIndex times over.
					// Frame 1 makes 20 passes, each later frame one fewer, and from frame 21 on
					// there are none. pageIndex keeps falling below zero until the end of the
					// intro sets it back to 0.
					for (int i=pageIndex;i> 0;i--) {
						for (int j= 0;j < 8;j++)
							canvas.getBufferGraphics().drawImage(bannerImage,canvas.getScreenWidth()/2, j *20 +80, Graphics.TOP | Graphics.HCENTER);
					}
					pageIndex--;
				} else if (frameCounter >= 40 &&frameCounter <= 70 ){
					// Frames 40 to 70 draw the eight banner rows once each.
					for (int j= 0;j < 8;j++)
						canvas.getBufferGraphics().drawImage(bannerImage,canvas.getScreenWidth()/2, j *20 +80, Graphics.TOP | Graphics.HCENTER);
				}else if (frameCounter == 71){
					// Frame 71 drops the banner image, swaps titleImage for the menu title and
					// parks the cursor sprite at the bottom edge. That sprite is never painted in
					// this state; its y value only stores the scroll position of the title for the
					// frames that follow.
					bannerImage= null;
					try {
						titleImage= Image.createImage("/tl.png");
					} catch (IOException err) {System.out.println("cant create titleImage "+err);
						err.printStackTrace();}
					canvas.getCursorSprite().setRefPixelPosition(0,canvas.getScreenHeight());
				}
				else {
					// Eases the title toward y = 5 by the distance divided by 20, plus one. From
					// 300 px away it moves 16 px; from 1 px away it moves 1 px. The step never
					// exceeds the distance, so one step cannot jump past 5.
					int cursorY = canvas.getCursorSprite().getRefPixelY();
					if (cursorY < 5)
						cursorY+= (5 -cursorY) /20 +1;
					else if (cursorY > 5)
						cursorY-= (cursorY -5) /20 +1;
					// From frame 72 on the background is repainted every frame, so the splash is
					// gone and only the scrolling title remains.
					canvas.getBackground().paint(canvas.getBufferGraphics());
					canvas.getCursorSprite().setPosition(0, cursorY);
					canvas.getBufferGraphics().drawImage(titleImage, canvas.getScreenWidth()/2, cursorY, Graphics.TOP | Graphics.HCENTER);
					// Once the title reaches y = 5 the intro ends. Both counters go back to 0, the
					// menu is filled from getNames(), and state 1 starts with pending keys
					// cleared.
					if (cursorY == 5) {
						frameCounter= pageIndex= 0;
						canvas.setItems(canvas.getNames());
						// canvas.state is a field separate from the value getState() returns;
						// state 1 reads it and shows its game-over view when it equals 7.
						canvas.state= 0;
						canvas.setState(1);
						canvas.clearKeys(0);
					}
				}
				break;
			}
			//State 1: Main Menu
			case 1:
				// Holds the page number at 0 while in the menu, so credits and help open on their
				// first page.
				pageIndex= 0;
				canvas.getBackground().paint(canvas.getBufferGraphics());
				// The title is hidden in both game-over views: the one chosen by canvas.state == 7
				// and the one chosen by isLost().
				if (!canvas.isLost() &&canvas.state != 7)
					canvas.getBufferGraphics().drawImage(titleImage,canvas.getScreenWidth()/2, 5, Graphics.TOP | Graphics.HCENTER);

				// Eases the player sprite toward the screen centre horizontally and toward
				// getOffsetY() vertically. Each axis moves by a fifth of the distance plus one, so
				// from 12 px away the steps are 3, 2, 2, 2, 1, 1, 1. The step never exceeds the
				// distance, so the sprite stops exactly on target; every eased sprite in this
				// class uses this rule.
				if (canvas.state == 7) {
					int playerX= canvas.getPlayerSprite().getRefPixelX();
					int targetX= canvas.getScreenWidth()/2;
					if (playerX < targetX)
						playerX+= (targetX -playerX) /5 +1;
					else if (playerX >targetX)
						playerX-= (playerX -targetX) /5 +1;
					int playerY= canvas.getPlayerSprite().getRefPixelY();
					int targetY= canvas.getOffsetY();
					if (playerY < targetY)
						playerY+= (targetY -playerY) /5 +1;
					else if (playerY >targetY)
						playerY-= (playerY -targetY) /5 +1;
					canvas.getPlayerSprite().setRefPixelPosition(playerX, playerY);
					// game over
					if (canvas.isBoardFull() || canvas.isStuck()) {
						// A full or stuck board adds the lose banner at y = 40. Its image is
						// loaded into bannerImage on the first such frame and kept after that.
						if (bannerImage== null) {
							try {
								bannerImage= Image.createImage("/lose.png");
							} catch (IOException err) {err.printStackTrace();}
						}
						canvas.getBufferGraphics().drawImage(bannerImage, canvas.getScreenWidth()/2, 40, Graphics.TOP | Graphics.HCENTER);
					}
					// This view shows player frame 1. The isLost() view below uses frame 2 and
					// moves only vertically, with x pinned to the centre.
					canvas.getPlayerSprite().setFrame(1);
					canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
				} else if (canvas.isLost()) {
					int playerY= canvas.getPlayerSprite().getRefPixelY();
					int targetY= canvas.getOffsetY();
					if (playerY < targetY)
						playerY+= (targetY -playerY) /5 +1;
					else if (playerY >targetY)
						playerY-= (playerY -targetY) /5 +1;
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, playerY);
					canvas.getPlayerSprite().setFrame(2);
					canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
				}
				// Painted after the sprites so the menu lies on top of them.
				canvas.paintMenu();
				break;
			//State 2: View Highscore
			case 2: {
				// On the first frame this loads the names, which also refills scores, and picks
				// roller frame 1. The text colour it sets is used by the drawString calls on later
				// frames. The break skips all other drawing on this tick.
				if (highscoreNames== null) {
					highscoreNames= canvas.loadHighscores(scores);
					canvas.getBufferGraphics().setColor(0x551908);
					canvas.getRollerSprite().setFrame(1);
					break;
				}
				canvas.getBackground().paint(canvas.getBufferGraphics());
				// The roller eases toward the centre, 20 px below getOffsetY(), with the
				// fifth-plus-one step.
				int rollerX = canvas.getRollerSprite().getRefPixelX();
				int targetX= canvas.getScreenWidth()/2;
				if (rollerX < targetX)
					rollerX+= (targetX - rollerX) /5 +1;
				else if (rollerX > targetX)
					rollerX-= (rollerX - targetX) /5 +1;
				int rollerY = canvas.getRollerSprite().getRefPixelY();
				int targetY = canvas.getOffsetY() +20;
				if (rollerY < targetY)
					rollerY+= (targetY - rollerY) /5 +1;
				else if (rollerY > targetY)
					rollerY-= (rollerY - targetY) /5 +1;
				canvas.getRollerSprite().setRefPixelPosition(rollerX, rollerY);
				canvas.getRollerSprite().paint(canvas.getBufferGraphics());
				canvas.drawPanel(20,130,9,7);
				for(int i= 0;i < 5;i++){
					// An entry with a score of zero or below is skipped, leaving its row blank.
					if (scores[i]>0) {
						// Names are drawn from their left edge and scores up to their right edge,
						// so scores line up at x = 200. Rows are 20 px apart, starting at y = 140.
						canvas.getBufferGraphics().drawString(highscoreNames[i], 30, 140+i*20, Graphics.TOP | Graphics.LEFT);
						canvas.getBufferGraphics().drawString(""+scores[i], 200, 140+i*20, Graphics.TOP | Graphics.RIGHT);
					}
				}
				// The player eases to 20 px above the bottom edge, and fire is accepted only once
				// it has arrived.
				int playerY = canvas.getPlayerSprite().getRefPixelY();
				int playerTargetY= canvas.getScreenHeight() -20;
				if (playerY < playerTargetY)
					playerY+= (playerTargetY - playerY) /5 +1;
				else if (playerY > playerTargetY)
					playerY-= (playerY - playerTargetY) /5 +1;
				canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,playerY);
				canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
				// return to main menu
				if ((playerY == playerTargetY) && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
					// Going back puts the menu on its first item with no selection and refills it
					// from getNames().
					canvas.selectedItem= 0;
					canvas.setHasSelection(false);
					canvas.setItems(canvas.getNames());
					canvas.state= 0;
					canvas.setState(1);
					// Clearing the names makes the next visit to state 2 reload them, so a newly
					// saved score appears.
					highscoreNames= null;
					canvas.clearKeys(0);
					break;
				}
				// Reads the key states on every frame, including frames where the test above
				// stopped before reading them. GameCanvas latches a press until the states are
				// read, so presses made while the sprite approaches are used up here and do not
				// trigger the return later.
				canvas.getKeyStates();
				break;
			}
			//State 3:Start a new game
			case 3:
				// Starts a new game with level 0, sound volume 3 and score 0. Setting frameCounter
				// to 0 makes the state 9 code, reached by falling through with no break, run its
				// level set-up on this same tick.
				canvas.setLevel(0);
				canvas.setSoundVolume(3);
				canvas.setScore(0);
				frameCounter= 0;
			//State 9: level intro screen
			case 9:
				// Starts player 0 on every frame of the level intro when sound is on and the
				// player is not already started.
				if (canvas.getSoundVolume() > 0 && canvas.getPlayers()[0].getState() != Player.STARTED){
					try {
						canvas.getPlayers()[0].start();
					} catch (MediaException err) {
						err.printStackTrace();}
				}
				// frameCounter 0 means the level is not set up yet; states 3, 8 and 4 (for a
				// locked save) arrive here with it at 0.
				if (frameCounter == 0) {
					canvas.resetLevel();
					// The time limit grows by 30 per level: level 0 gets 30 and level 2 gets 90.
					canvas.setTimeLimit((canvas.getLevel() +1) *30);
					// The division happens before the multiply: a time of 30 and difficulty 2 give
					// 30/4 = 7, then 7 * 2 = 14.
					canvas.setMoveLimit((canvas.getTime()/4)*canvas.getDifficulty());
					canvas.setLinesMade(0);
					// Set to 1 so later ticks take the drawing branch; with getState() set to 9
					// below, a game started through state 3 also continues here.
					frameCounter++;
					canvas.initBoard();
					canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight()/2);
					canvas.getRollerSprite().setFrame(0);
					canvas.getPlayerSprite().setFrame(0);
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, 0);
					canvas.setState(9);
					canvas.setLocked(false);
					canvas.clearKeys(0);
					System.out.println("out of trouble");
				} else {
					// The intro panel shows the level number, the time limit and the lines still
					// to make, while the roller and player sprites ease into place.
					frameCounter++;
					canvas.getBackground().paint(canvas.getBufferGraphics());
					int rollerX = canvas.getRollerSprite().getRefPixelX();
					int targetX= canvas.getScreenWidth()/2;
					if (rollerX < targetX)
						rollerX+= (targetX - rollerX) /5 +1;
					else if (rollerX > targetX)
						rollerX-= (rollerX - targetX) /5 +1;
					int rollerY = canvas.getRollerSprite().getRefPixelY();
					int targetY = canvas.getOffsetY() +20;
					if (rollerY < targetY)
						rollerY+= (targetY - rollerY) /5 +1;
					else if (rollerY > targetY)
						rollerY-= (rollerY - targetY) /5 +1;
					canvas.getRollerSprite().setRefPixelPosition(rollerX, rollerY);
					canvas.getRollerSprite().paint(canvas.getBufferGraphics());
					canvas.drawPanel(10,110,10,8);
					canvas.drawText("LEVEL",20,120,false, false);
					canvas.drawText("NO:",20,140,false, false);
					canvas.drawText("TIME",20,180,false, false);
					canvas.drawText("LIMIT",20,200,false, false);
					canvas.drawText("LINES",20,240,false, false);
					canvas.drawText("TOGO:",20,260,false, false);
					// Values are drawn from x = 120 above level 300 and from x = 140 otherwise.
					if (canvas.getLevel() > 300){
						canvas.drawText(""+canvas.getLevel(),120,130,false, false);
						canvas.drawText(""+canvas.getTime(),120,190,false, false);
						// Lines to go is level + 1 minus lines made, so level 0 needs one line,
						// and level 4 with 2 made shows 3.
						canvas.drawText(""+(canvas.getLevel() +1 - canvas.getLinesMade()),120,250,false, false);
					} else {
						canvas.drawText(""+canvas.getLevel(),140,130,false, false);
						canvas.drawText(""+canvas.getTime(),140,190,false, false);
						canvas.drawText(""+(canvas.getLevel() +1 - canvas.getLinesMade()),140,250,false, false);
					}
					int playerY = canvas.getPlayerSprite().getRefPixelY();
					int playerTargetY = canvas.getScreenHeight() -10;
					if (playerY < playerTargetY)
						playerY+= (playerTargetY - playerY) /5 +1;
					else if (playerY > playerTargetY)
						playerY-= (playerY - playerTargetY) /5 +1;
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,playerY);
					canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
					// Fire counts only after the player sprite reaches 10 px above the bottom.
					// Player 0 then stops and state 11 starts its animation from frameCounter 0.
					if ((playerY == playerTargetY) && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
						try {
							canvas.getPlayers()[0].stop();
						} catch (MediaException err) {
							err.printStackTrace();
						}
						canvas.setState(11);
						frameCounter= 0;
						canvas.clearKeys(0);
					} else {
						canvas.getKeyStates();
					}
				}
				break;
			//State 4: restore a saved game
			case 4:
				// Saved fields are little-endian groups of bytes. Each value is masked to 8 bits
				// before combining, so a value of -1 contributes 0xFF. For example, 0x2C in slot 0
				// and 0x01 in slot 1 give 0x012C = 300.
				canvas.setLevel(canvas.getSaveData()[1] << 8 & 0xff00 | canvas.getSaveData()[0] & 0xff);
				// A saved level of 0 starts a fresh game instead; state 16 saves level 0 when time
				// runs out.
				if (canvas.getLevel() == 0) {
					canvas.setState(3);
					break;
				}
				// Lines made are stored in slots 2 and 3 in the same low-byte-first order.
				canvas.setLinesMade(canvas.getSaveData()[3] << 8 & 0xff00 | canvas.getSaveData()[2] & 0xff);
				System.out.println("made[3]:"+ canvas.getSaveData()[3] +" made[2]:"+ canvas.getSaveData()[2] +" made:"+ canvas.getLinesMade());
				// Score spans 24 bits over slots 4 to 6: 0x10, 0x27 and 0x00 give 0x002710 =
				// 10000.
				canvas.setScore((canvas.getSaveData()[6] << 16) & 0xff0000 | (canvas.getSaveData()[5] << 8) & 0xff00 | (canvas.getSaveData()[4] ) & 0xff);
				// Time limit spans slots 7 to 9 in the same order.
				canvas.setTimeLimit(canvas.getSaveData()[9] << 16 & 0xff0000 | canvas.getSaveData()[8] << 8 & 0xff00 | canvas.getSaveData()[7] & 0xff);
				// Locked when bit 0x20 of slot 10 is set, or when the lines made already finish
				// the level, by the same level == linesMade - 1 test state 14 uses.
				canvas.setLocked((canvas.getSaveData()[10] & 32) == 32 || canvas.getLevel() == canvas.getLinesMade() -1);
				frameCounter= 0;
				// When isLocked() is true, frameCounter 0 makes state 9 run its full level set-up
				// on the next frame. Otherwise the board and its move limit are set here, and
				// frameCounter 1 skips that set-up so the restored values are kept.
				if (canvas.isLocked())
					frameCounter= 0;
				else {
					frameCounter= 1;
					// The move limit uses the restored time with state 9's formula, because that
					// set-up will be skipped.
					canvas.setMoveLimit((canvas.getTime()/4)*canvas.getDifficulty());
					canvas.initBoard();
				}
				System.out.println((("loading values:"+ canvas.getLevel()+ " made:"+ canvas.getLinesMade())+ "score:"+ canvas.getScore()+ "time:"+ canvas.getTime()+ " difficulty:"+ canvas.getDifficulty()+ " SV:"+ canvas.getSoundVolume())+ " vibrations:"+ canvas.isVibrationOn()+ " ***LC:"+ canvas.isLocked());
				// Sprites are placed where state 9 expects them, the roller at the centre and the
				// player at the top edge, and both ease in from there.
				canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight()/2);
				canvas.getRollerSprite().setFrame(0);
				canvas.getPlayerSprite().setFrame(0);
				canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, 0);
				canvas.setState(9);
				// Player 0 is started here without checking whether it is already started; state 9
				// then keeps it going.
				if (canvas.getSoundVolume() > 0) {
					try {
						canvas.getPlayers()[0].start();
					} catch (MediaException err) {
						err.printStackTrace();}
				}
				break;
			//enterName
			case 5:
				// This case only draws the entry screen and waits. Nothing in it changes the
				// characters or the index; it watches for isNameInput() to turn false.
				canvas.getBackground().paint(canvas.getBufferGraphics());
				canvas.drawPanel(canvas.getScreenWidth() /2 -80,canvas.getScreenHeight() /2 -20,7,3);
				// Each channel is 150 plus nextInt() % 30, which lies between -29 and 29, so every
				// channel takes a new value from 121 to 179 each frame.
				canvas.getBufferGraphics().setColor(150+(canvas.getRandom().nextInt() % 30),150+(canvas.getRandom().nextInt() % 30),150+(canvas.getRandom().nextInt() % 30));
				canvas.getBufferGraphics().drawString("*** ENTER YOUR NAME ***",canvas.getScreenWidth() /2,canvas.getOffsetY(), Graphics.TOP | Graphics.HCENTER);
				// The player sprite is painted only once getNameIndex() is above zero.
				if (canvas.getNameIndex() > 0)
					canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
				// The six characters are drawn as one string starting at x = width/2 - 60, y =
				// 160.
				canvas.drawText(new String(canvas.getNameChars()),canvas.getScreenWidth() /2 -60,160,true, false);
				// Underscore under the current character. Characters are 20 px apart starting at x
				// = width/2 - 60, and the underscore's bottom left corner stands at y = 180.
				canvas.getBufferGraphics().drawString("__",canvas.getScreenWidth() /2 -60 +20 *canvas.getNameIndex(),180, Graphics.BOTTOM | Graphics.LEFT);
				// When isNameInput() reports false, entry ends: the score is saved, input is
				// switched off and the high score list opens with its names reloaded.
				if (!canvas.isNameInput()) {
					canvas.saveHighscore();
					canvas.setNameInput(false);
					// Sprites go to the start positions state 2 eases from, and highscoreNames is
					// cleared so the list reloads with the saved entry.
					canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight()/2);
					canvas.getRollerSprite().setFrame(1);
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, 0);
					canvas.getPlayerSprite().setFrame(0);
					highscoreNames= null;
					canvas.setState(2);
					canvas.clearKeys(0);
				}
				break;
			//State 6 : Game Credits
			case 6: {
				// Here the roller sprite only stores the scroll position of the pages and is never
				// painted. Page k's text is drawn at rollerX + k * width, and the target centres
				// the current page. With width 240 on page 1 the target is 120 - 240 = -120, so
				// page 1's text lands at -120 + 240 = 120.
				int rollerX = canvas.getRollerSprite().getRefPixelX();
				int targetX= canvas.getScreenWidth()/2 -(pageIndex *canvas.getScreenWidth());
				if (rollerX < targetX)
					rollerX+= (targetX - rollerX) /5 +1;
				else if (rollerX > targetX)
					rollerX-= (rollerX - targetX) /5 +1;
				canvas.getBackground().paint(canvas.getBufferGraphics());
				canvas.getRollerSprite().setRefPixelPosition(rollerX, 100);
				// The arrows, the BACK label and the two sprites beside it appear only once
				// scrolling has stopped.
				if (rollerX == targetX) {
					canvas.getBufferGraphics().setColor(153, 193, 204);
					// The left arrow shows on every page but the first and the right arrow on
					// every page but page 2, the last. Both are centred vertically at y = 40 +
					// width/2.
					if (pageIndex != 0)
						canvas.getBufferGraphics().fillTriangle(30,40+(canvas.getScreenWidth()/2) ,40, 40+(canvas.getScreenWidth()/2) -10, 40,40+(canvas.getScreenWidth()/2) +10);
					if (pageIndex != 2)
						canvas.getBufferGraphics().fillTriangle(canvas.getScreenWidth()-20 -10,40+(canvas.getScreenWidth()/2) ,canvas.getScreenWidth() -40, 40+(canvas.getScreenWidth()/2) -10, canvas.getScreenWidth() -40,40+(canvas.getScreenWidth()/2) +10);
					canvas.drawText(" BACK",canvas.getScreenWidth() /2 -50 -10,140 +canvas.getOffsetY() +40,true, false);
					canvas.getSelectorSprite().setPosition(canvas.getScreenWidth() /2 -50 -10 +4,canvas.getOffsetY() +140 +40 -4 -2);
					canvas.getSelectorSprite().paint(canvas.getBufferGraphics());
					canvas.getCursorSprite().setPosition(canvas.getScreenWidth() /2 +30 -10, canvas.getOffsetY() +140 +40 -4 -2);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
				}
				// Text for pages 0, 1 and 2 is drawn every frame at rollerX, rollerX + width and
				// rollerX + 2 * width, whichever page is shown.
				canvas.getBufferGraphics().setColor(0xffffff);
				canvas.getBufferGraphics().setFont(canvas.getFontSmall());
				canvas.getBufferGraphics().drawString("SCARAB VERSION 1.0.0",rollerX,80, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("\u00a9 2009 ALL RIGHTS RESERVED",rollerX,100, Graphics.TOP | Graphics.HCENTER);
				// The page heading shows on every page after the first.
				if (pageIndex > 0)
					canvas.getBufferGraphics().drawString("CREDITS",canvas.getScreenWidth()/2,40, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().setFont(canvas.getFontHeading());
				canvas.getBufferGraphics().drawString("PUBLISHED BY",rollerX,140, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("DEVELOPED BY",rollerX,200, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("PROGRAMMERS",rollerX+canvas.getScreenWidth(),120, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("ARTIST",rollerX+(canvas.getScreenWidth()<<1),80, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("PRODUCER",rollerX+(canvas.getScreenWidth()<<1),140, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("TESTER",rollerX+(canvas.getScreenWidth()<<1),200, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().setFont(canvas.getFontValue());
				canvas.getBufferGraphics().drawString("NORTHWIND STUDIO",rollerX,160, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("NORTHWIND STUDIO",rollerX,220, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("ALEX REED",rollerX+canvas.getScreenWidth(),140, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("SAM TAYLOR",rollerX+canvas.getScreenWidth(),160, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("JORDAN LEE",rollerX+canvas.getScreenWidth(),180, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("CHRIS HALL",rollerX+(canvas.getScreenWidth()<<1),100, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("PAT MILLER",rollerX+(canvas.getScreenWidth()<<1),160, Graphics.TOP | Graphics.HCENTER);
				canvas.getBufferGraphics().drawString("ROBIN FOX",rollerX+(canvas.getScreenWidth()<<1),220, Graphics.TOP | Graphics.HCENTER);
				// Key action -5 returns to the menu and resets the page. Actions 1 and -1 turn the
				// page, kept within 0 to 2. Keys are cleared after every frame.
				if (canvas.getKeyAction() == -5) {
					canvas.setState(1);
					pageIndex= 0;
				} else if (canvas.getKeyAction() == 1 &&pageIndex <2)
					pageIndex+= canvas.getKeyAction();
				else if (canvas.getKeyAction() == -1 && pageIndex > 0)
					pageIndex+= canvas.getKeyAction();
				canvas.clearKeys(0);
				break;
			}
			//State 7 : Game Help
			case 7: {
				// Uses the credits' paging scheme with six pages, 0 to 5, and again the roller
				// only stores the scroll position.
				int rollerX = canvas.getRollerSprite().getRefPixelX();
				int targetX= canvas.getScreenWidth()/2 -(pageIndex *canvas.getScreenWidth());
				if (rollerX < targetX)
					rollerX+= (targetX - rollerX) /5 +1;
				else if (rollerX > targetX)
					rollerX-= (rollerX - targetX) /5 +1;
				canvas.getRollerSprite().setRefPixelPosition(rollerX, 100);
				canvas.getBackground().paint(canvas.getBufferGraphics());
				canvas.getBufferGraphics().setFont(canvas.getFontSmall());
				// At rest it draws the arrows in colour 0x551908, with the right one hidden on
				// page 5, and the BACK label.
				if (rollerX == targetX) {
					canvas.getBufferGraphics().setColor(0x551908);
					if (pageIndex != 0)
						canvas.getBufferGraphics().fillTriangle(30,40+(canvas.getScreenWidth()/2) ,40, 40+(canvas.getScreenWidth()/2) -10, 40,40+(canvas.getScreenWidth()/2) +10);
					if (pageIndex != 5)
						canvas.getBufferGraphics().fillTriangle(canvas.getScreenWidth()-20 -10,40+(canvas.getScreenWidth()/2) ,canvas.getScreenWidth() -40, 40+(canvas.getScreenWidth()/2) -10, canvas.getScreenWidth() -40,40+(canvas.getScreenWidth()/2) +10);
					canvas.drawText(" BACK",canvas.getScreenWidth() /2 -50 -10,140 +canvas.getOffsetY() +40,true, false);
					// The cursor sprite also serves as the arrow image: frame 42 as it is on the
					// left, and mirrored on the right.
					canvas.getCursorSprite().setFrame(42);
					// The transform stays on the shared cursor sprite after this frame; the
					// tutorial board sets TRANS_NONE again before drawing with it.
					canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
					canvas.getCursorSprite().setPosition(canvas.getScreenWidth() /2 -50 -10 +4,canvas.getOffsetY() +140 +40 -4 -2);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					canvas.getCursorSprite().setTransform(Sprite.TRANS_MIRROR);
					canvas.getCursorSprite().setPosition(canvas.getScreenWidth() /2 +30 -10, canvas.getOffsetY() +140 +40 -4 -2);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
				}
				canvas.getBufferGraphics().setColor(0x551908);
				// The page counter shows pageIndex + 1 of 6.
				canvas.getBufferGraphics().drawString("RARE GEMS HELP: "+(pageIndex +1)+"/6",canvas.getScreenWidth()/2,40, Graphics.TOP | Graphics.HCENTER);
				// help text, first screen
				if (pageIndex ==0 || pageIndex == 1) {
					// Each text block is drawn only when the current page is its own or close to
					// it, since those are the only pages a slide can bring on screen; the block
					// for page k is offset by k * width.
					canvas.getBufferGraphics().drawString("You are a wealthy Merchant",rollerX,80, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("trading in rare Gemstones",rollerX,100, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("your job is to make chains",rollerX,120, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("of the Gems assigned for",rollerX,140, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("each level, before time",rollerX,160, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("runs out.Chains can be made",rollerX,180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("by using the empty cell.",rollerX,200, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("if all cells of a row",rollerX,220, Graphics.TOP | Graphics.HCENTER);
				}
				// help text, second screen
				if (pageIndex ==0 || pageIndex == 1 || pageIndex == 2) {
					canvas.getBufferGraphics().drawString("or column are of same",rollerX+canvas.getScreenWidth(),80, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("type of Gem, a chain",rollerX+canvas.getScreenWidth(),100, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("is made and you will",rollerX+canvas.getScreenWidth(),120, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("be awarded the score",rollerX+canvas.getScreenWidth(),140, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("depending on the type",rollerX+canvas.getScreenWidth(),160, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("of gem. The faster you",rollerX+canvas.getScreenWidth(),180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("go the more you score;",rollerX+canvas.getScreenWidth(),200, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("as you get a time bonus",rollerX+canvas.getScreenWidth(),220, Graphics.TOP | Graphics.HCENTER);
				}
				// help text, third screen
				if (pageIndex ==1 || pageIndex == 2 || pageIndex == 3) {
					canvas.getBufferGraphics().drawString("after each level. Time",rollerX+(canvas.getScreenWidth()<<1),80, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("bonus will depend on",rollerX+(canvas.getScreenWidth()<<1),100, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("the time left and the",rollerX+(canvas.getScreenWidth()<<1),120, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("difficulty level of your",rollerX+(canvas.getScreenWidth()<<1),140, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("game. You will earn",rollerX+(canvas.getScreenWidth()<<1),160, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("highest time bonus for",rollerX+(canvas.getScreenWidth()<<1),180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("difficulty set as HARD and",rollerX+(canvas.getScreenWidth()<<1),200, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("lowest for EASY. You should",rollerX+(canvas.getScreenWidth()<<1),220, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("also go for high scoring",rollerX+(canvas.getScreenWidth()<<1),240, Graphics.TOP | Graphics.HCENTER);
				}
				// help text, fourth screen: gem points
				if (pageIndex == 4 || pageIndex == 2 || pageIndex == 3) {
					// At rest on page 3, rollerX + 3 * width - width/2 comes to 0. So the gem
					// icons stand at x = 40 and 120, their values are centred at x = 100 and 180,
					// and the rows sit at y = 180 and 220.
					canvas.getBufferGraphics().drawString("chains in order to",rollerX+canvas.getScreenWidth()*3,80, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("achieve higher scores.",rollerX+canvas.getScreenWidth()*3,100, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("Following are the",rollerX+canvas.getScreenWidth()*3,120, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("respective points for",rollerX+canvas.getScreenWidth()*3,140, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("each type of Gem",rollerX+canvas.getScreenWidth()*3,160, Graphics.TOP | Graphics.HCENTER);
					// Cursor sprite frames 0 to 3 are drawn beside 5, 7, 10 and 15; the font
					// switches to the value font for each number and back for the word below it.
					canvas.getCursorSprite().setFrame(0);
					canvas.getCursorSprite().setPosition(rollerX+40+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),180);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					canvas.getBufferGraphics().setFont(canvas.getFontValue());
					canvas.getBufferGraphics().drawString("5",rollerX+100+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().setFont(canvas.getFontSmall());
					canvas.getBufferGraphics().drawString("points",rollerX+100+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),200, Graphics.TOP | Graphics.HCENTER);
					canvas.getCursorSprite().setFrame(1);
					canvas.getCursorSprite().setPosition(rollerX+40+canvas.getScreenWidth()*3 -(canvas.getScreenWidth()/2), 220);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					canvas.getBufferGraphics().setFont(canvas.getFontValue());
					canvas.getBufferGraphics().drawString("7",rollerX+100+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),220, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().setFont(canvas.getFontSmall());
					canvas.getBufferGraphics().drawString("points",rollerX+100+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),240, Graphics.TOP | Graphics.HCENTER);
					canvas.getCursorSprite().setFrame(2);
					canvas.getCursorSprite().setPosition(rollerX+120+canvas.getScreenWidth()*3 - (canvas.getScreenWidth()/2), 180);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					canvas.getBufferGraphics().setFont(canvas.getFontValue());
					canvas.getBufferGraphics().drawString("10",rollerX+180+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().setFont(canvas.getFontSmall());
					canvas.getBufferGraphics().drawString("points",rollerX+180+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),200, Graphics.TOP | Graphics.HCENTER);
					canvas.getCursorSprite().setFrame(3);
					canvas.getCursorSprite().setPosition(rollerX+120+canvas.getScreenWidth()*3 - (canvas.getScreenWidth()/2 ), 220);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					canvas.getBufferGraphics().setFont(canvas.getFontValue());
					canvas.getBufferGraphics().drawString("15",rollerX+180+canvas.getScreenWidth()*3-(canvas.getScreenWidth()/2),220, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().setFont(canvas.getFontSmall());
					canvas.getBufferGraphics().drawString("points",rollerX+180+canvas.getScreenWidth()*3 -(canvas.getScreenWidth()/2),240, Graphics.TOP | Graphics.HCENTER);
				}
				// help text, last screen: obstacles and pause
				if (pageIndex == 5 || pageIndex == 4 || pageIndex == 3) {
					canvas.getBufferGraphics().drawString("You cannot move the",rollerX+canvas.getScreenWidth()*5,80, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("Diamond. It is",rollerX+canvas.getScreenWidth()*5,100, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("an obstacle for you.",rollerX+canvas.getScreenWidth()*5,120, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("If you want to pause",rollerX+canvas.getScreenWidth()*5,180, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("the game anytime press",rollerX+canvas.getScreenWidth()*5,200, Graphics.TOP | Graphics.HCENTER);
					canvas.getBufferGraphics().drawString("RSK(Right Soft Key)",rollerX+canvas.getScreenWidth()*5,220, Graphics.TOP | Graphics.HCENTER);
					// Frame 43 is drawn between the text lines, at x = width/2 - 17 once page 5 is
					// at rest.
					canvas.getCursorSprite().setFrame(43);
					canvas.getCursorSprite().setPosition(canvas.getScreenWidth()/2 -17 +rollerX+canvas.getScreenWidth()*5-(canvas.getScreenWidth()/2), 140);
					canvas.getCursorSprite().paint(canvas.getBufferGraphics());
				}
				// animated tutorial board
				if (pageIndex == 6 || pageIndex == 5 || pageIndex == 4) {
					// The board layer is painted only on page 4 itself, but the tutorial gems are
					// also drawn while page 5 is shown or sliding. They are offset by rollerX + 4
					// * width - width/2, which is 0 at rest on page 4.
					if (pageIndex == 4)
						canvas.getBoard().paint(canvas.getBufferGraphics());
					canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
					// The tutorial has three rows of 35 px cells starting at getBoardX():
					// getRowFlags() at getOffsetY() + 35, getChainFlags()[0] at + 70 and
					// getChainFlags()[1] at + 105. A value of -1 marks an empty cell and is
					// skipped.
					for (int i= 0;i < 6;i++){
						if (canvas.getRowFlags()[i] != -1) {
							canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
							canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35 +rollerX+(canvas.getScreenWidth()<<2) -(canvas.getScreenWidth()/2),canvas.getOffsetY() +35);
							canvas.getCursorSprite().paint(canvas.getBufferGraphics());
						}
					}
					for (int i= 0;i < 6;i++){
						if (canvas.getChainFlags()[0][i] != -1) {
							canvas.getCursorSprite().setFrame(canvas.getChainFlags()[0][i]);
							canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35 +rollerX+(canvas.getScreenWidth()<<2) -(canvas.getScreenWidth()/2),canvas.getOffsetY() +70);
							canvas.getCursorSprite().paint(canvas.getBufferGraphics());
						}
						if (canvas.getChainFlags()[1][i] != -1) {
							canvas.getCursorSprite().setFrame(canvas.getChainFlags()[1][i]);
							canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35 +rollerX+(canvas.getScreenWidth()<<2) -(canvas.getScreenWidth()/2),canvas.getOffsetY() +105);
							canvas.getCursorSprite().paint(canvas.getBufferGraphics());
						}
					}
					// The animation runs only while the page sits exactly at rest on page 4.
					if (rollerX == canvas.getScreenWidth()/2 -4 *canvas.getScreenWidth()) {
						// selector path of the tutorial, one cell per step
						int tutorialCols[] = {3,2,1,1,1,2,3,4,4,4,5,0,1,1,1,0,0,5,5,4,3,3,4,5,5},
						tutorialRows[] = {0,0,0,1,2,2,2,2,1,0,0,0,0,1,2,2,1,1,0,0,0,1,1,1,2};
						// Steps 0 to 24 take their target cell from the two 25-entry arrays, where
						// path row 0 is the getRowFlags() row. Later steps aim at column 0 of the
						// bottom row, and the selector eases toward the target with the usual
						// step.
						int selectorX= canvas.getSelectorSprite().getX();
						int stepX;
						if (tutorialStep< 25)
							stepX= canvas.getBoardX() +tutorialCols[tutorialStep] *35;
						else
							stepX= canvas.getBoardX();
						if (selectorX < stepX)
							selectorX+= (stepX -selectorX) /5 +1;
						else if (selectorX > stepX)
							selectorX-= (selectorX -stepX) /5 +1;
						int selectorY= canvas.getSelectorSprite().getY();
						int stepY;
						if (tutorialStep< 25)
							stepY= canvas.getOffsetY() +tutorialRows[tutorialStep] *35 +35;
						else
							stepY= canvas.getOffsetY() +105;
						if (selectorY < stepY)
							selectorY+= (stepY -selectorY) /5 +1;
						else if (selectorY > stepY)
							selectorY-= (selectorY -stepY) /5 +1;
						canvas.getSelectorSprite().setFrame(41);
						canvas.getSelectorSprite().setPosition(selectorX, selectorY);
						canvas.getSelectorSprite().paint(canvas.getBufferGraphics());
						// Steps 12 to 24 each wait for the selector to reach its cell, and most
						// then slide gems one cell over 35 px of getSlideOffset(). When the slide
						// ends the offset is reset, the step advances and the moved frames are
						// written into their new cells. Steps 13, 19 and 22 only wait.
						switch (tutorialStep) {
							case 12:
								canvas.getBufferGraphics().drawString("To push the Gems in",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("empty block press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 12 targets column 1 of the top row. Its gem, frame 2,
								// slides right into column 2, which the starting layout leaves
								// empty, and column 1 becomes the empty cell.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getRowFlags()[1]= -1;
									canvas.getCursorSprite().setFrame(2);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +35 +canvas.getSlideOffset(),canvas.getOffsetY() +35);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getRowFlags()[2]= 2;
									}
								}
								break;
							case 13:
								canvas.getBufferGraphics().drawString("To push the Gems in",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("empty block press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								if ((selectorY == stepY) && (selectorX == stepX))
									tutorialStep++;
								break;
							case 14:
								canvas.getBufferGraphics().drawString("Go to the final",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("Gem and press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 14 targets column 1 of the bottom row. Frame 0 from the
								// middle row rises into the empty top-row cell, and frame 3 from
								// the bottom row rises into the middle row, which leaves the
								// bottom-row cell empty.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[0][1]= -1;
									canvas.getChainFlags()[1][1]= -1;
									canvas.getCursorSprite().setFrame(0);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +35,canvas.getOffsetY() +70 -canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +35,canvas.getOffsetY() +105 -canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getRowFlags()[1]= 0;
										canvas.getChainFlags()[0][1]= 3;
									}
								}
								break;
							case 15:
								canvas.getBufferGraphics().drawString("Go to the final",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("Gem and press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 15: frame 2 at column 0 of the bottom row slides right into
								// the emptied column 1.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[1][0]= -1;
									canvas.getCursorSprite().setFrame(2);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +canvas.getSlideOffset(),canvas.getOffsetY() +105);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[1][1]= 2;
									}
								}
								break;
							case 16:
								canvas.getBufferGraphics().drawString("Also move circular",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("to save time",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 16: frame 1 at column 0 of the middle row drops into the
								// bottom row below it.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[0][0]= -1;
									canvas.getCursorSprite().setFrame(1);
									canvas.getCursorSprite().setPosition(canvas.getBoardX(),canvas.getOffsetY() +70 +canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[1][0]= 1;
									}
								}
								break;
							case 17:
								canvas.getBufferGraphics().drawString("Also move circular",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("to save time",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 17 targets column 5 of the middle row. The five gems in
								// columns 1 to 5 slide left together into columns 0 to 4, which
								// leaves the row reading 3, 3, 3, 2, 3 with column 5 empty.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[0][1]= -1;
									canvas.getChainFlags()[0][2]= -1;
									canvas.getChainFlags()[0][3]= -1;
									canvas.getChainFlags()[0][4]= -1;
									canvas.getChainFlags()[0][5]= -1;
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +35 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +70 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +105 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(2);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +140 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +175 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[0][0]= 3;
										canvas.getChainFlags()[0][1]= 3;
										canvas.getChainFlags()[0][2]= 3;
										canvas.getChainFlags()[0][3]= 2;
										canvas.getChainFlags()[0][4]= 3;
									}
								}
								break;
							case 18:
								canvas.getBufferGraphics().drawString("Push multiple Gems",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("to save time",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 18: the top-row gem at column 5, frame 3, drops into the
								// empty middle-row cell below it.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getRowFlags()[5]= -1;
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +175,canvas.getOffsetY() +35 +canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[0][5]= 3;
									}
								}
								break;
							case 19:
								canvas.getBufferGraphics().drawString("Push multiple Gems",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("to save time",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								if ((selectorY == stepY) && (selectorX == stepX))
									tutorialStep++;
								break;
							case 20:
								canvas.getBufferGraphics().drawString("Push multiple Gems",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("to save time",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 20 targets column 3 of the top row. The gems in columns 3
								// and 4 slide right together into the emptied column 5, which
								// leaves column 3 empty.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getRowFlags()[3]= -1;
									canvas.getRowFlags()[4]= -1;
									canvas.getCursorSprite().setFrame(1);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +105 +canvas.getSlideOffset(),canvas.getOffsetY() +35);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(0);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +140 +canvas.getSlideOffset(),canvas.getOffsetY() +35);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getRowFlags()[4]= 1;
										canvas.getRowFlags()[5]= 0;
									}
								}
								break;
							case 21:
								canvas.getBufferGraphics().drawString("Go to the final",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("Gem and press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 21: the middle-row gem at column 3, frame 2, rises into
								// that empty top-row cell.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[0][3]= -1;
									canvas.getCursorSprite().setFrame(2);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +105,canvas.getOffsetY() +70 -canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getRowFlags()[3]= 2;
									}
								}
								break;
							case 22:
								canvas.getBufferGraphics().drawString("Go to the final",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("Gem and press 5",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								if ((selectorY == stepY) && (selectorX == stepX))
									tutorialStep++;
								break;
							case 23:
								canvas.getBufferGraphics().drawString("Plan, than move",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("time is very crucial",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 23: middle-row columns 4 and 5 slide left into the emptied
								// column 3, which gives 3, 3, 3, 3, 3 with column 5 empty.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[0][4]= -1;
									canvas.getChainFlags()[0][5]= -1;
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +140 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +175 -canvas.getSlideOffset(),canvas.getOffsetY() +70);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[0][3]= 3;
										canvas.getChainFlags()[0][4]= 3;
									}
								}
								break;
							case 24:
								canvas.getBufferGraphics().drawString("Plan, than move",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								canvas.getBufferGraphics().drawString("time is very crucial",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								// Step 24: the bottom-row gem at column 5 rises into that gap and
								// completes a middle row of six frame-3 gems. The device then gets
								// vibra(1000) if vibration is on, and player 1 starts if sound is
								// on.
								if ((selectorY == stepY) && (selectorX == stepX)) {
									canvas.getChainFlags()[1][5]= -1;
									canvas.getCursorSprite().setFrame(3);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +175,canvas.getOffsetY() +105 -canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									canvas.slideCursor(5);
									if (canvas.getSlideOffset() >=35) {
										canvas.setSlideOffset(0);
										tutorialStep++;
										canvas.getChainFlags()[0][5]= 3;
										if (canvas.isVibrationOn())
											canvas.getDevice().vibra(1000);
										if (canvas.getSoundVolume() >0) {
											try {
												canvas.getPlayers()[1].start();
											} catch (MediaException err) {
												err.printStackTrace();}
										}
									}
								}
								break;
							default:
								// Steps 0 to 11 show a movement hint and advance only when the
								// selector arrives; between steps 10 and 11 the path jumps from
								// column 5 to column 0, which is when the edge-crossing hint
								// shows.
								if (tutorialStep<3)
									canvas.getBufferGraphics().drawString("To move left press 4",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								else if (tutorialStep<5)
									canvas.getBufferGraphics().drawString("To move down press 8",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								else if (tutorialStep<8)
									canvas.getBufferGraphics().drawString("To move right press 6",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								else if (tutorialStep<10)
									canvas.getBufferGraphics().drawString("To move up press 2",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
								else if (tutorialStep<12) {
									canvas.getBufferGraphics().drawString("If u cross one edge",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
									canvas.getBufferGraphics().drawString("u will appear on other side",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
								}
								else if (tutorialStep>24 && tutorialStep<34) {
									// Steps 25 to 33 add 4 to the frame of each gem in the
									// finished row, and steps 34 to 36 take 4 off, one change per
									// frame; the branch after them turns the page to 5 on its own.
									canvas.getBufferGraphics().drawString("Go for high scoring",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
									canvas.getBufferGraphics().drawString("to set records",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
									canvas.getChainFlags()[0][0] +=4;
									canvas.getChainFlags()[0][1] +=4;
									canvas.getChainFlags()[0][2] +=4;
									canvas.getChainFlags()[0][3] +=4;
									canvas.getChainFlags()[0][4] +=4;
									canvas.getChainFlags()[0][5] +=4;
									tutorialStep++;
								} else if (tutorialStep>=34 && tutorialStep<37) {
									canvas.getBufferGraphics().drawString("Be a topper set",rollerX +(canvas.getScreenWidth()<<2),80, Graphics.TOP | Graphics.HCENTER);
									canvas.getBufferGraphics().drawString("unbreakable record",rollerX +(canvas.getScreenWidth()<<2),80 +canvas.getFontSmall().getHeight(), Graphics.TOP | Graphics.HCENTER);
									canvas.getChainFlags()[0][0] -=4;
									canvas.getChainFlags()[0][1] -=4;
									canvas.getChainFlags()[0][2] -=4;
									canvas.getChainFlags()[0][3] -=4;
									canvas.getChainFlags()[0][4] -=4;
									canvas.getChainFlags()[0][5] -=4;
									tutorialStep++;
								} else {
									pageIndex++;
								}
								if ((selectorY == stepY) && (selectorX == stepX))
									tutorialStep++;
								break;
						}
					}
				}
				// Key action -5 returns to the menu with the page reset and sets tutorial cells
				// back to -1.
				if (canvas.getKeyAction() == -5) {
					canvas.setState(1);
					pageIndex= 0;
					for (int i= 0;i < 4;i++) {
						canvas.getRowFlags()[i]= -1;
						canvas.getChainFlags()[0][i]= -1;
						canvas.getChainFlags()[1][i]= -1;
					}
				} else if (canvas.getKeyAction() == 1 &&pageIndex <5) {
					pageIndex+= canvas.getKeyAction();
					// Reaching page 4 from either direction restarts the tutorial at step 0 and
					// lays out the starting board. The top row has its empty cell at column 2, and
					// the bottom row holds frame 43 at column 4, the frame page 5 draws.
					if (pageIndex == 4) {
						tutorialStep= 0;
						canvas.setSlideOffset(0);
						canvas.getRowFlags()[0]= 0;
						canvas.getRowFlags()[1]= 2;
						canvas.getRowFlags()[2]= -1;
						canvas.getRowFlags()[3]= 1;
						canvas.getRowFlags()[4]= 0;
						canvas.getRowFlags()[5]= 3;
						canvas.getChainFlags()[0][0]= 1;
						canvas.getChainFlags()[0][1]= 0;
						canvas.getChainFlags()[0][2]= 3;
						canvas.getChainFlags()[0][3]= 3;
						canvas.getChainFlags()[0][4]= 2;
						canvas.getChainFlags()[0][5]= 3;
						canvas.getChainFlags()[1][0]= 2;
						canvas.getChainFlags()[1][1]= 3;
						canvas.getChainFlags()[1][2]= 0;
						canvas.getChainFlags()[1][3]= 1;
						canvas.getChainFlags()[1][4]= 43;
						canvas.getChainFlags()[1][5]= 3;
					}
				} else if (canvas.getKeyAction() == -1 && pageIndex >0) {
					pageIndex+= canvas.getKeyAction();
					// Same layout as above, for arriving at page 4 from page 5.
					if (pageIndex == 4) {
						tutorialStep= 0;
						canvas.setSlideOffset(0);
						canvas.getRowFlags()[0]= 0;
						canvas.getRowFlags()[1]= 2;
						canvas.getRowFlags()[2]= -1;
						canvas.getRowFlags()[3]= 1;
						canvas.getRowFlags()[4]= 0;
						canvas.getRowFlags()[5]= 3;
						canvas.getChainFlags()[0][0]= 1;
						canvas.getChainFlags()[0][1]= 0;
						canvas.getChainFlags()[0][2]= 3;
						canvas.getChainFlags()[0][3]= 3;
						canvas.getChainFlags()[0][4]= 2;
						canvas.getChainFlags()[0][5]= 3;
						canvas.getChainFlags()[1][0]= 2;
						canvas.getChainFlags()[1][1]= 3;
						canvas.getChainFlags()[1][2]= 0;
						canvas.getChainFlags()[1][3]= 1;
						canvas.getChainFlags()[1][4]= 43;
						canvas.getChainFlags()[1][5]= 3;
					}
				}
				// Keys are cleared after every frame, once they have been read.
				canvas.clearKeys(0);
				break;
			}
			//State 8 : level score and time bonus
			case 8: {
				// Keeps player 0 going while the score screen shows.
				if (canvas.getSoundVolume() > 0 && canvas.getPlayers()[0].getState() != Player.STARTED){
					try {
						canvas.getPlayers()[0].start();
					} catch (MediaException err) {
						err.printStackTrace();}
				}
				canvas.getBackground().paint(canvas.getBufferGraphics());
				int rollerX = canvas.getRollerSprite().getRefPixelX();
				int targetX= canvas.getScreenWidth()/2;
				if (rollerX < targetX)
					rollerX+= (targetX - rollerX) /5 +1;
				else if (rollerX > targetX)
					rollerX-= (rollerX - targetX) /5 +1;
				int rollerY = canvas.getRollerSprite().getRefPixelY();
				int targetY = canvas.getOffsetY() +20;
				if (rollerY < targetY)
					rollerY+= (targetY - rollerY) /5 +1;
				else if (rollerY > targetY)
					rollerY-= (rollerY - targetY) /5 +1;
				canvas.getRollerSprite().setRefPixelPosition(rollerX, rollerY);
				canvas.getRollerSprite().paint(canvas.getBufferGraphics());
				canvas.drawPanel(10,110,10,8);
				canvas.drawText("SCORE",20,120,false, false);
				canvas.drawText(""+canvas.getScore(),20,140,false, false);
				canvas.drawText("TIME BONUS",20,180,false, false);
				// frameCounter is the bonus counted so far. It grows each frame by pageIndex,
				// which state 12 set to bonusTime / 20, or by 1 when that is 0, until it reaches
				// bonusTime. With bonusTime 120 the step is 6 and it arrives in 20 frames; with 15
				// it counts by 1 for 15 frames. The total shown is the score plus this count, not
				// yet added.
				canvas.drawText(""+frameCounter,20,200,false, false);
				canvas.drawText("TOTAL",20,240,false, false);
				canvas.drawText(""+(canvas.getScore()+frameCounter),20,260,false, false);
				// count the time bonus up, then wait for fire
				if (frameCounter >= bonusTime) {
					int playerY = canvas.getPlayerSprite().getRefPixelY();
					int playerTargetY= canvas.getScreenHeight() -20;
					if (playerY < playerTargetY)
						playerY+= (playerTargetY - playerY) /5 +1;
					else if (playerY > playerTargetY)
						playerY-= (playerY - playerTargetY) /5 +1;
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,playerY);
					canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
					// Fire adds the counted bonus to the score and then sets frameCounter to 0, so
					// state 9 sets up the next level on the following tick. The order matters
					// because the bonus is read from frameCounter.
					if ((playerY == playerTargetY) && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
						canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight()/2);
						canvas.getRollerSprite().setFrame(1);
						canvas.setState(9);
						canvas.addScore(frameCounter);
						frameCounter= 0;
						pageIndex= 0;
						canvas.getKeyStates();
					} else
						canvas.getKeyStates();
				}
				else if (pageIndex > 0)
					frameCounter+= pageIndex;
				else
					frameCounter++;
				break;
			}
			//State 10:game over
			case 10: {
				// The player and the two game-over pieces ease toward their places: the player to
				// 20 px above the bottom, A to 40 px above the centre, B to 40 px below.
				canvas.getBackground().paint(canvas.getBufferGraphics());
				int playerY = canvas.getPlayerSprite().getRefPixelY();
				int playerTargetY = canvas.getScreenHeight() -20;
				if (playerY < playerTargetY)
					playerY+= (playerTargetY - playerY) /5 +1;
				else if (playerY > playerTargetY)
					playerY-= (playerY - playerTargetY) /5 +1;
				canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,playerY);
				canvas.getPlayerSprite().setFrame(0);
				canvas.getPlayerSprite().paint(canvas.getBufferGraphics());
				// The pieces are created in state 16 just before it switches to this state.
				int spriteAX = gameOverSpriteA.getRefPixelX();
				int spriteATargetX = canvas.getScreenWidth()/2;
				if (spriteAX < spriteATargetX)
					spriteAX+= (spriteATargetX - spriteAX) /5 +1;
				else if (spriteAX > spriteATargetX)
					spriteAX-= (spriteAX - spriteATargetX) /5 +1;
				int spriteAY = gameOverSpriteA.getRefPixelY();
				int spriteATargetY = canvas.getScreenHeight()/2 -40;
				if (spriteAY < spriteATargetY)
					spriteAY+= (spriteATargetY - spriteAY) /5 +1;
				else if (spriteAY > spriteATargetY)
					spriteAY-= (spriteAY - spriteATargetY) /5 +1;
				gameOverSpriteA.setRefPixelPosition(spriteAX, spriteAY);
				gameOverSpriteA.paint(canvas.getBufferGraphics());
				int spriteBX = gameOverSpriteB.getRefPixelX();
				int spriteBTargetX = canvas.getScreenWidth()/2;
				if (spriteBX < spriteBTargetX)
					spriteBX+= (spriteBTargetX - spriteBX) /5 +1;
				else if (spriteBX > spriteBTargetX)
					spriteBX-= (spriteBX - spriteBTargetX) /5 +1;
				int spriteBY= gameOverSpriteB.getRefPixelY();
				int spriteBTargetY = canvas.getScreenHeight()/2 +40;
				if (spriteBY < spriteBTargetY)
					spriteBY+= (spriteBTargetY - spriteBY) /5 +1;
				else if (spriteBY > spriteBTargetY)
					spriteBY-= (spriteBY - spriteBTargetY) /5 +1;
				gameOverSpriteB.setRefPixelPosition(spriteBX, spriteBY);
				gameOverSpriteB.paint(canvas.getBufferGraphics());
				// Fire counts only once piece B is in place; A is not checked.
				if ((spriteBY == spriteBTargetY) && (spriteBX == spriteBTargetX) && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
					// A final score above scores[4] opens name entry with six blank characters and
					// a zeroed time; any other score opens the high score list.
					if (canvas.getScore() > scores[4]) {  // new high score: enter name
						canvas.setTime(0);
						canvas.getNameChars()[0]= ' ';
						canvas.getNameChars()[1]= ' ';
						canvas.getNameChars()[2]= ' ';
						canvas.getNameChars()[3]= ' ';
						canvas.getNameChars()[4]= ' ';
						canvas.getNameChars()[5]= ' ';
						canvas.setNameInput(true);
						canvas.setState(5);
						canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight() -40);
						canvas.getPlayerSprite().setFrame(0);
						canvas.clearKeys(0);
						canvas.setHasSelection(false);
					} else {			    // goto highscores
						canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight()/2);
						canvas.getRollerSprite().setFrame(1);
						canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, 0);
						canvas.getPlayerSprite().setFrame(0);
						highscoreNames= null;
						canvas.setState(2);
						canvas.clearKeys(0);
						canvas.setHasSelection(false);
					}
				}
				canvas.clearKeys(0);
				break;
			}
			//State 11 : gems fly onto the board
			case 11:
				// Counted first, so frames 1 to 19 ease the gems, frame 20 snaps them, frames 21
				// to 26 change the board cells, and frame 27 starts play.
				frameCounter++;
				canvas.getBackground().paint(canvas.getBufferGraphics());
				// Each of the 36 gem sprites eases toward its cell at getBoardX() + x * 35,
				// getOffsetY() + y * 35.
				if (frameCounter < 20) {
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--) {
							int gemX= canvas.getGemSprites()[x][y].getX();
							int targetX= canvas.getBoardX() +x*35;
							if (gemX < targetX)
								gemX+= (targetX-gemX) /5+1;
							else if (gemX > targetX)
								gemX-=(gemX-targetX) /5+1;
							int gemY= canvas.getGemSprites()[x][y].getY();
							int targetY= canvas.getOffsetY() +y*35;
							if (gemY < targetY)
								gemY+= (targetY-gemY) /5+1;
							else if (gemY > targetY)
								gemY-=(gemY-targetY) /5+1;
							canvas.getGemSprites()[x][y].setPosition(gemX, gemY);
							canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
						}
					}
				} else if (frameCounter == 20) {
					// Nineteen eased steps may leave a sprite short of its cell, so frame 20 sets
					// every position exactly.
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--) {
							canvas.getGemSprites()[x][y].setPosition(canvas.getBoardX() +x*35, canvas.getOffsetY() +y *35);
							canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
						}
					}
				}
				else if (frameCounter > 20 &&frameCounter < 27) {
					// For six frames every cell value from 1 to 28 drops by 4, the reverse of
					// state 12: a value of 26 becomes 22, 18, 14, 10, 6 and then 2. Here pageIndex
					// only holds the cell value.
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--) {
							canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
							pageIndex = canvas.getBoard().getCell(x,y);
							if (pageIndex > 0 && pageIndex <=28) {
								canvas.getBoard().setCell(x,y,canvas.getBoard().getCell(x,y) -4);
							}
						}
					}
					canvas.getBoard().paint(canvas.getBufferGraphics());
				}
				else if (frameCounter >= 27) {
					// start the level clock
					canvas.setDeadline((int) (System.currentTimeMillis() / 1000L) + canvas.getTime());
					// The deadline just set is in whole seconds since the epoch. After saving,
					// play starts in state 16 with selector frame 41.
					canvas.saveGame(true);
					canvas.getSelectorSprite().setFrame(41);
					canvas.setState(16);
				}
				break;
			//State 12 : level cleared, board fades out
			case 12:
				// For the first six frames of a cleared level the board layer is painted while its
				// cells change. After that the gems vanish one per frame, and then the score
				// screen follows.
				canvas.getBackground().paint(canvas.getBufferGraphics());
				for (int x= 5;x >= 0;x--) {
					for (int y= 5;y >= 0;y--)
						canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
				}
				frameCounter++;
				if (frameCounter < 7) {
					canvas.getBoard().paint(canvas.getBufferGraphics());
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--) {
							// Adding 4 on six frames reverses state 11: a value of 2 becomes 6,
							// 10, 14, 18, 22 and 26.
							if (canvas.getBoard().getCell(x,y) <=24)
								canvas.getBoard().setCell(x,y,canvas.getBoard().getCell(x,y) +4);
						}
					}
				} else if (frameCounter >= 7 &&frameCounter <= 42) {
					// hide one random gem that is still visible
					int index= Math.abs(canvas.getRandom().nextInt()) % 36;
					// Frames 7 to 42 hide one gem each, 36 in all. The search starts at a random
					// index and walks forward, wrapping from 35 to 0, to the next gem still
					// visible. index / 6 is the column and index % 6 the row, so 14 means [2][2].
					// If all 36 gems were visible at frame 7, frame 42 hides the last of them.
					while (!canvas.getGemSprites()[index / 6][index % 6].isVisible()) {
						index++;
						index %= 36;
					}
					canvas.getGemSprites()[index / 6][index % 6].setVisible(false);
				} else {
					// Frame 43 makes all gems visible again and resets the sprites for the score
					// screen. State 8 then starts with its bonus step.
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--) {
							canvas.getGemSprites()[x][y].setVisible(true);
						}
					}
					frameCounter= 0;
					canvas.getRollerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, canvas.getScreenHeight()/2);
					canvas.getRollerSprite().setFrame(2);
					canvas.getPlayerSprite().setFrame(0);
					canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, 0);
					canvas.setState(8);
					canvas.getBackground().paint(canvas.getBufferGraphics());
					canvas.drawPanel(10,70,10,7);
					canvas.clearKeys(0);
					// With bonusTime 120 the step is 6; a bonusTime below 20 gives 0, which state
					// 8 treats as a step of 1.
					pageIndex= bonusTime /20;
					canvas.getKeyStates();
					canvas.clearKeys(0);
				}
				break;
			//State 13 : sliding a line of gems
			case 13:
				// Slides a line of gems one cell over 35 px of getSlideOffset(). Columns are
				// compared first, so the row tests are used only when getCol() equals
				// getTargetCol(). Each direction gets its own sprite rotation.
				canvas.getBackground().paint(canvas.getBufferGraphics());
				for (int x= 5;x >= 0;x--) {
					for (int y= 5;y >= 0;y--) {
						canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
					}
				}
				canvas.getBoard().paint(canvas.getBufferGraphics());
				if (canvas.getCol() < canvas.getTargetCol()) {
					canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT90);
					// Moving right, the cells from getTargetCol() - 1 down to getCol() are drawn
					// shifted right by the offset, with frames taken from getRowFlags() by
					// position along the line.
					for (int i= canvas.getTargetCol()-1;i >=canvas.getCol();i--) {
						canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
						canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35 +canvas.getSlideOffset(),canvas.getOffsetY() +canvas.getRow() *35);
						canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					}
				} else if (canvas.getCol() > canvas.getTargetCol()) {
					// Moving left, the cells from getTargetCol() + 1 up to getCol() shift left;
					// the row branches below do the same vertically.
					canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT270);
					for (int i= canvas.getTargetCol()+1;i <=canvas.getCol();i++) {
						canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
						canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35 -canvas.getSlideOffset(),canvas.getOffsetY() +canvas.getRow() *35);
						canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					}
				} else if (canvas.getRow() < canvas.getTargetRow()) {
					canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT180);
					for (int i= canvas.getTargetRow()-1;i >=canvas.getRow();i--) {
						canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
						canvas.getCursorSprite().setPosition(canvas.getBoardX() +canvas.getCol() *35,canvas.getOffsetY() +i *35 +canvas.getSlideOffset());
						canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					}
				} else if (canvas.getRow() > canvas.getTargetRow()) {
					canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
					for (int i= canvas.getTargetRow()+1;i <=canvas.getRow();i++) {
						canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
						canvas.getCursorSprite().setPosition(canvas.getBoardX() +canvas.getCol() *35,canvas.getOffsetY() +i *35 -canvas.getSlideOffset());
						canvas.getCursorSprite().paint(canvas.getBufferGraphics());
					}
				}
				canvas.slideCursor(5);
				// Once the offset reaches 35, one full cell, applySlide() commits the move. A
				// chain found by checkChain() then leads to state 14; otherwise play resumes in
				// state 16.
				if (canvas.getSlideOffset() >=35) {
					canvas.applySlide();
					frameCounter= 0;
					canvas.setSlideOffset(0);
					if (canvas.checkChain()) { // chain formed
						canvas.setState(14);
						break;
					}
					canvas.getSelectorSprite().setFrame(41);
					canvas.setState(16);
				}
				break;
			//State 14 : Chain formation
			case 14:
				canvas.getBackground().paint(canvas.getBufferGraphics());
				// On frames 0 to 9 all six cells of the chain are set to getChainBase() +
				// frameCounter * 4, so with base 2 they run 2, 6 … 38. When isHorizontal() is true
				// the chain is column getChainType(); otherwise it is row getChainType(). Each of
				// these frames also sets pageIndex to 4 for the next phase.
				if (frameCounter < 10) {
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--)
							canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
					}
					canvas.getBoard().paint(canvas.getBufferGraphics());
					if (canvas.isHorizontal()) {
						for (int i= 0;i < 6;i++)
							canvas.getBoard().setCell(canvas.getChainType(),i,canvas.getChainBase() +(frameCounter <<2));
					} else {
						for (int i= 0;i < 6;i++)
							canvas.getBoard().setCell(i,canvas.getChainType(),canvas.getChainBase() +(frameCounter <<2));
					}
					frameCounter++;
					pageIndex= 4;
					break;
				}
				// Four more frames then count pageIndex down from 4 to 1, setting the cells to
				// base + pageIndex * 4 + 20; with base 2 they show 38, 34, 30 and 26.
				if (pageIndex > 0) {
					// chain formation animation
					for (int x= 5;x >= 0;x--) {
						for (int y= 5;y >= 0;y--)
							canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
					}
					canvas.getBoard().paint(canvas.getBufferGraphics());
					if (canvas.isHorizontal()) {
						for (int i= 0;i < 6;i++)
							canvas.getBoard().setCell(canvas.getChainType(),i,canvas.getChainBase() +(pageIndex <<2) +20);
					} else {
						for (int i= 0;i < 6;i++)
							canvas.getBoard().setCell(i,canvas.getChainType(),canvas.getChainBase() +(pageIndex <<2) +20);
					}
					pageIndex--;
					break;
				}
				// The chain scores the getBonusTable() entry at getChainBase() - 1, times 6 for
				// six gems, and counts one line.
				frameCounter= 0;
				canvas.setSlideOffset(0);
				canvas.addScore(canvas.getBonusTable()[canvas.getChainBase() -1] *6);
				canvas.incrementLinesMade();
				// When level == linesMade - 1 the level is cleared. Player 3, which state 16
				// starts in the last ten seconds, stops, and player 0 starts if sound is on. The
				// bonus is then computed from the seconds left, and the game is saved as locked
				// before state 12 runs.
				if (canvas.getLevel() == canvas.getLinesMade() -1) {
					try {
						canvas.getPlayers()[3].stop();
					} catch (MediaException err) {
						err.printStackTrace();
					}
					if (canvas.getSoundVolume() > 0) {
						try {
							canvas.getPlayers()[0].start();
						} catch (MediaException err) {
							err.printStackTrace();}
					}
					canvas.setState(12);
					// With 15 seconds left and difficulty 1, integer arithmetic gives 45 + 45*1/2
					// = 45 + 22 = 67.
					bonusTime= (int) (canvas.getDeadline() -(System.currentTimeMillis() / 1000L));
					bonusTime = bonusTime * 3;
					bonusTime += bonusTime * canvas.getDifficulty() / 2;
					canvas.setLocked(true);
					canvas.saveGame(true);
					break;
				}
				// new random line to push in
				for (int i= 0;i < 6;i++)
					canvas.getRowFlags()[i]= Math.abs(canvas.getRandom().nextInt() % canvas.getGemKinds());
				// A new random line of kinds 0 to getGemKinds() - 1. The first entry is always
				// moved off its random value: 0 becomes 1, and anything else drops by 1.
				if (canvas.getRowFlags()[0] == 0)
					canvas.getRowFlags()[0]++;
				else
					canvas.getRowFlags()[0]--;
				canvas.setState(15);
				// Lifts out the gems between the chain and its nearer edge so they can shift one
				// cell toward the gap. For column 2, columns 1 and 0 go into getChainFlags()[1]
				// and [0], because case 2 falls into case 1. For column 3, columns 4 and 5 go
				// there in the same way. Stored values are cell - 1, so an empty cell (0) becomes
				// -1. The lifted cells and the chain itself are then set to 0.
				if (canvas.isHorizontal()) {
					switch(canvas.getChainType()) {
						case 2:
							for (int i= 0;i < 6;i++)
								canvas.getChainFlags()[1][i]= canvas.getBoard().getCell(1,i) -1;
							canvas.getBoard().fillCells(1,0,1,6,0);
						case 1:
							for (int i= 0;i < 6;i++)
								canvas.getChainFlags()[0][i]= canvas.getBoard().getCell(0,i) -1;
							canvas.getBoard().fillCells(0,0,1,6,0);
							break;
						case 3:
							for (int i= 0;i < 6;i++)
								canvas.getChainFlags()[1][i]= canvas.getBoard().getCell(4,i) -1;
							canvas.getBoard().fillCells(4,0,1,6,0);
						case 4:
							for (int i= 0;i < 6;i++)
								canvas.getChainFlags()[0][i]= canvas.getBoard().getCell(5,i) -1;
							canvas.getBoard().fillCells(5,0,1,6,0);
							break;
						default:
							break;
					}
					canvas.getBoard().fillCells(canvas.getChainType(),0,1,6,0);
					break;
				}
				// The same for a row chain, with rows in place of columns.
				switch(canvas.getChainType()) {
					case 2:
						for (int i= 0;i < 6;i++)
							canvas.getChainFlags()[1][i]= canvas.getBoard().getCell(i,1) -1;
						canvas.getBoard().fillCells(0,1,6,1,0);
					case 1:
						for (int i= 0;i < 6;i++)
							canvas.getChainFlags()[0][i]= canvas.getBoard().getCell(i,0) -1;
						canvas.getBoard().fillCells(0,0,6,1,0);
						break;
					case 3:
						for (int i= 0;i < 6;i++)
							canvas.getChainFlags()[1][i]= canvas.getBoard().getCell(i,4) -1;
						canvas.getBoard().fillCells(0,4,6,1,0);
					case 4:
						for (int i= 0;i < 6;i++)
							canvas.getChainFlags()[0][i]= canvas.getBoard().getCell(i,5) -1;
						canvas.getBoard().fillCells(0,5,6,1,0);
						break;
					default:
						break;
				}
				canvas.getBoard().fillCells(0,canvas.getChainType(),6,1,0);
				break;
			//State 15 : new line slides in after a chain
			case 15:
				canvas.getBackground().paint(canvas.getBufferGraphics());
				for (int x= 5;x >= 0;x--) {
					for (int y= 5;y >= 0;y--)
						canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
				}
				canvas.getBoard().paint(canvas.getBufferGraphics());
				drawLine: {
					// Draws the lifted gems and the new line sliding one cell toward the gap. For
					// a chain in columns 0 to 2, the code after the switch draws the new line
					// entering from the left at getBoardX() - 35. Columns 3 and 4 fall through to
					// case 5, which draws it entering from the right at getBoardX() + 210, and
					// break drawLine skips the left-hand line.
					if (canvas.isHorizontal()) {
						switch(canvas.getChainType()) {
							case 0:
								break;
							case 2:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT90);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[1][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[1][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +35 +canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 1:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT90);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[0][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[0][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
								break;
							case 3:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT270);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[1][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[1][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +140 -canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 4:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT270);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[0][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[0][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +175 -canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 5:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT270);
								for (int i= 0;i < 6;i++) {
									canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +210 -canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
								}
								break drawLine;
							default:
								break drawLine;
						}
						canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT90);
						for (int i= 0;i < 6;i++) {
							canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
							canvas.getCursorSprite().setPosition(canvas.getBoardX() -35 +canvas.getSlideOffset(),canvas.getOffsetY() +i *35);
							canvas.getCursorSprite().paint(canvas.getBufferGraphics());
						}
					} else {
						// In the row version, rows 0 to 2 take the new line from above and rows 3
						// to 5 from below.
						switch(canvas.getChainType()) {
							case 0:
								break;
							case 2:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT180);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[1][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[1][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() +35 +canvas.getSlideOffset());
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 1:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT180);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[0][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[0][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() +canvas.getSlideOffset());
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
								break;
							case 3:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[1][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[1][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() +140 -canvas.getSlideOffset());
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 4:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
								for (int i= 0;i < 6;i++) {
									if (canvas.getChainFlags()[0][i] != -1) {
										canvas.getCursorSprite().setFrame(canvas.getChainFlags()[0][i]);
										canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() +175 -canvas.getSlideOffset());
										canvas.getCursorSprite().paint(canvas.getBufferGraphics());
									}
								}
							case 5:
								canvas.getCursorSprite().setTransform(Sprite.TRANS_NONE);
								for (int i= 0;i < 6;i++) {
									canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
									canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() +210 -canvas.getSlideOffset());
									canvas.getCursorSprite().paint(canvas.getBufferGraphics());
								}
								break drawLine;
							default:
								break drawLine;
						}
						canvas.getCursorSprite().setTransform(Sprite.TRANS_ROT180);
						for (int i= 0;i < 6;i++) {
							canvas.getCursorSprite().setFrame(canvas.getRowFlags()[i]);
							canvas.getCursorSprite().setPosition(canvas.getBoardX() +i *35,canvas.getOffsetY() -35 +canvas.getSlideOffset());
							canvas.getCursorSprite().paint(canvas.getBufferGraphics());
						}
					}
				}
				canvas.slideCursor(5);
				if (canvas.getSlideOffset() >=35) {
					// write the moved gems back into the board
					storeLine: {
						// When the slide ends the lifted gems are written one cell nearer the
						// chain, adding 1 back to each frame and skipping -1, and the new line
						// fills the edge. For column 2, column 1's gems move to column 2, column
						// 0's to column 1, and the new line goes into column 0. For column 3,
						// columns 4 and 5 move to 3 and 4, and the new line goes into column 5.
						if (canvas.isHorizontal()) {
							switch(canvas.getChainType()) {
								case 0:
									break;
								case 2:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[1][i] != -1)
											canvas.getBoard().setCell(2, i, canvas.getChainFlags()[1][i] + 1);
									}
								case 1:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[0][i] != -1)
											canvas.getBoard().setCell(1, i, canvas.getChainFlags()[0][i] + 1);
									}
									break;
								case 3:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[1][i] != -1)
											canvas.getBoard().setCell(3, i, canvas.getChainFlags()[1][i] + 1);
									}
								case 4:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[0][i] != -1)
											canvas.getBoard().setCell(4, i, canvas.getChainFlags()[0][i] + 1);
									}
								case 5:
									for (int i= 0;i < 6;i++)
										canvas.getBoard().setCell(5, i, canvas.getRowFlags()[i] + 1);
									break storeLine;
								default:
									break storeLine;
							}
							for (int i= 0;i < 6;i++)
								canvas.getBoard().setCell(0,i,canvas.getRowFlags()[i] +1);
						} else {
							switch(canvas.getChainType()) {
								case 0:
									break;
								case 2:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[1][i] != -1)
											canvas.getBoard().setCell(i, 2, canvas.getChainFlags()[1][i] + 1);
									}
								case 1:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[0][i] != -1)
											canvas.getBoard().setCell(i, 1, canvas.getChainFlags()[0][i] + 1);
									}
									break;
								case 3:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[1][i] != -1)
											canvas.getBoard().setCell(i, 3, canvas.getChainFlags()[1][i] + 1);
									}
								case 4:
									for (int i= 0;i < 6;i++) {
										if (canvas.getChainFlags()[0][i] != -1)
											canvas.getBoard().setCell(i, 4, canvas.getChainFlags()[0][i] + 1);
									}
								case 5:
									for (int i= 0;i < 6;i++)
										canvas.getBoard().setCell(i, 5, canvas.getRowFlags()[i] + 1);
									break storeLine;
								default:
									break storeLine;
							}
							for (int i= 0;i < 6;i++)
								canvas.getBoard().setCell(i,0,canvas.getRowFlags()[i] +1);
						}
					}
					canvas.setSlideOffset(0);
					// The new line can complete another chain, in which case state 14 runs again
					// before play resumes.
					if (canvas.checkChain()) { // chain formed
						canvas.setState(14);
						break;
					}
					canvas.getSelectorSprite().setFrame(41);
					canvas.setState(16);
				}
				break;
			//State 16 : Playing the game
			case 16: {
				// Play handles input first, then draws the board and the selector easing toward
				// the current cell, then checks the clock.
				canvas.handleInput();
				// show background and gems
				canvas.getBackground().paint(canvas.getBufferGraphics());
				for (int x= 5;x >= 0;x--) {
					for (int y= 5;y >= 0;y--)
						canvas.getGemSprites()[x][y].paint(canvas.getBufferGraphics());
				}
				canvas.getBoard().paint(canvas.getBufferGraphics());
				// move the selector towards the current cell
				int selectorX = canvas.getSelectorSprite().getX();
				int targetX= canvas.getBoardX() +canvas.getCol() *35;
				if (selectorX < targetX)
					selectorX+= (targetX - selectorX) /5 +1;
				else if (selectorX > targetX)
					selectorX-= (selectorX - targetX) /5 +1;
				int selectorY = canvas.getSelectorSprite().getY();
				int targetY= canvas.getOffsetY() +canvas.getRow() *35;
				if (selectorY < targetY)
					selectorY+= (targetY - selectorY) /5 +1;
				else if (selectorY > targetY)
					selectorY-= (selectorY - targetY) /5 +1;
				canvas.getSelectorSprite().setPosition(selectorX, selectorY);
				canvas.getSelectorSprite().paint(canvas.getBufferGraphics());
				// last ten seconds
				if (canvas.getDeadline() -System.currentTimeMillis() /1000L <=10L) {
					// time is up
					if (canvas.getDeadline() -System.currentTimeMillis() /1000L <0L) {
						// When the deadline has passed, level 0 is saved so that restoring in
						// state 4 starts a fresh game. Player 3 stops, the game-over pieces are
						// created on first use and placed, the second menu label becomes
						// "*CONTINUE", and state 10 takes over.
						canvas.setLevel(0);
						canvas.saveGame(true);
						try {
							canvas.getPlayers()[3].stop();
						} catch (MediaException err) {
							err.printStackTrace();
						}
						if (gameOverSpriteA == null) {
							try {
								// Both pieces come from the same image cut into 200 x 80 frames; A
								// keeps frame 0 and B shows frame 1, each with its reference pixel
								// at the frame centre. A failure here is only printed.
								gameOverSpriteA= new Sprite(Image.createImage("/go.png"),200,80);
								gameOverSpriteA.defineReferencePixel(100,40);
								gameOverSpriteB= new Sprite(Image.createImage("/go.png"),200,80);
								gameOverSpriteB.defineReferencePixel(100,40);
								gameOverSpriteB.setFrame(1);
							} catch (Exception err) {System.out.println("cant create game over Sprite"+err);}
						}
						// random start positions for the two game over halves
						switch(canvas.getRandom().nextInt() % 5) {
							// nextInt() % 5 lies between -4 and 4. Each value puts the two pieces
							// at opposite edges or corners, and 0 takes the default, the same
							// placement as case 2.
							case -4:
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth(), canvas.getScreenHeight()/2);
								gameOverSpriteA.setRefPixelPosition(0,canvas.getScreenHeight());
								break;
							case -3:
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth(), 0);
								gameOverSpriteA.setRefPixelPosition(0,canvas.getScreenHeight());
								break;
							case -2:
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth()/2, 0);
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight());
								break;
							case -1:
								gameOverSpriteA.setRefPixelPosition(0, 0);
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth(),canvas.getScreenHeight());
								break;
							case 1:
								gameOverSpriteB.setRefPixelPosition(0, 0);
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth(),canvas.getScreenHeight());
								break;
							case 2:
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth()/2, 0);
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight());
								break;
							case 3:
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth(), 0);
								gameOverSpriteB.setRefPixelPosition(0,canvas.getScreenHeight());
								break;
							case 4:
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth(), canvas.getScreenHeight()/2);
								gameOverSpriteB.setRefPixelPosition(0,canvas.getScreenHeight()/2);
								break;
							default:
								gameOverSpriteB.setRefPixelPosition(canvas.getScreenWidth()/2, 0);
								gameOverSpriteA.setRefPixelPosition(canvas.getScreenWidth()/2,canvas.getScreenHeight());
								break;
						}
						canvas.getNames()[1]= "*CONTINUE";
						canvas.setState(10);
						canvas.getPlayerSprite().setFrame(0);
						canvas.getPlayerSprite().setRefPixelPosition(canvas.getScreenWidth()/2, canvas.getScreenHeight());
						break;
					}
					// In the last ten seconds player 3 is started whenever sound is on and it is
					// not already started.
					if (canvas.getSoundVolume() > 0 && canvas.getPlayers()[3].getState() != Player.STARTED){
						try {
							canvas.getPlayers()[3].start();
						} catch (MediaException err) {
							err.printStackTrace();}
					}
				}
				break;
			}
			// A state number with no case starts a new game on the next tick.
			default:
				canvas.setState(3);
				break;
			}
			// show time and score
			if (canvas.getState() >=13) {
				canvas.drawPanel(0,0,11,3);
				canvas.drawText("SCORE"+canvas.getScore(),0,30,false, false);
				// Lines to go uses the level intro's formula, level + 1 minus lines made.
				canvas.drawText("TOGO"+(canvas.getLevel() +1 - canvas.getLinesMade()),0,4,false, false);
				// Seconds left show as 0 once negative; above level 300 the shorter label TIME
				// replaces TIMELEFT.
				if (canvas.getLevel() > 300) {
					int timeLeft= (int) (canvas.getDeadline() -System.currentTimeMillis() /1000L);
					if (timeLeft < 0)
						canvas.drawText("TIME0",0,55,false, false);
					else
						canvas.drawText("TIME"+timeLeft,0,55,false, false);
				} else {
					int timeLeft= (int) (canvas.getDeadline() -System.currentTimeMillis() /1000L);
					if (timeLeft < 0)
						canvas.drawText("TIMELEFT0",0,55,false, false);
					else
						canvas.drawText("TIMELEFT"+timeLeft,0,55,false, false);
				}
			}
			// Copies the buffer to the display on every ready tick, including state 2's loading
			// tick, which drew nothing new.
			canvas.flushGraphics();
		} else 
			this.cancel();
	}
}
