/*
 * Runs the front-end screens of a game for a Java ME device: a splash animation, a sound prompt, a
 * chooser between two game variants, a title picture with a blinking prompt, and menus for new
 * game, options, help and exit. update() advances a state kept in data[3], loading images into
 * fixed slots of images when each state is entered, and most states then pass
 * SystemData.pendingKey to keyPressed. keyPressed acts on screenId, which setScreen sets while it
 * builds the MenuOverlay or TextBox for that screen. paint draws according to data[3] and skips
 * the overlays while busy is set. Several update() cases fall through, so a state entered on one
 * call also handles input on that same call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen implements BasicScreen {
	private CombineDemo demo;
	private GameCanvas canvas;
	private Image[] images;
	
	/**
	 * A null menu together with a null textBox means the bare title picture, the only case in
	 * which the idle and blink timers advance.
	 */
	private MenuOverlay menu;
	private TextBox textBox;
	private TextBox infoBox;
	
	// [2] blink timer, [3] state, [4] splash frame size, [5] splash time left,
	// [7..10] splash animation counters, [11] idle time on the title screen
	private int[] data;
	/**
	 * Reset to zero each time keyPressed moves the menu selection.
	 */
	private int repeatCount;
	/**
	 * Selection of the menu that setScreen last replaced. A later setScreen call with fromMenu
	 * true restores the value saved before it. Example: Options chosen at main-menu row 2 saves 2;
	 * Back then rebuilds the main menu and selects row 2 again.
	 */
	private int lastSelection;
	/**
	 * -1 means no menu over the title picture; other values are the screen ids handled in
	 * keyPressed and setScreen.
	 */
	private int screenId = -1;
	private int infoState;
	/**
	 * Prompt text is drawn only while true; update() flips it.
	 */
	private boolean blink;
	/**
	 * Set by setScreen for the whole rebuild; paint skips menu and textBox while it is true.
	 */
	private boolean busy;
	/**
	 * Horizontal position of the exit-menu runners; it wraps between -20 and 148, just outside the
	 * 128-pixel width.
	 */
	private int spriteX;
	/**
	 * Flipped on each wrap so the two rows of runners trade top and bottom places.
	 */
	private boolean swapRows;
	/**
	 * Animation counter: 0 to 2 in the game chooser and 0 to 5 on the exit menu.
	 */
	private int frame;
	
	// Values of data[3]
	private static final int SPLASH_SCREEN = 4;
	private static final int SPLASH_SCREEN_UPDATE = 5;
	private static final int SPLASH_SCREEN_WAIT = 6;
	/**
	 * Each non-wait state does its one-off setup and moves data[3] to the wait state that follows
	 * it.
	 */
	private static final int CHOOSE_GAME = 7;
	private static final int CHOOSE_GAME_WAIT = 8;
	private static final int TITLE_SCREEN = 9;
	private static final int TITLE_SCREEN_WAIT = 10;
	private static final int TITLE_SCREEN_EXIT = 16;
	private static final int TITLE_SCREEN_EXIT_WAIT = 17;
	
	// Pac-Man Title ResNums
	private static final int PAC_TITLE = 2;
	private static final int PAC_COPYRIGHT = 4;
	
	// Ms. Pac-Man Title ResNums
	private static final int MS_TITLE = 3;
	/**
	 * Each variant-1 slot is one above its variant-0 slot, so paint indexes 2 + variant and 4 +
	 * variant.
	 */
	private static final int MS_COPYRIGHT = 5;
	
	/**
	 * A state of 0 starts at the splash; any other value becomes data[3] as given, so a caller can
	 * enter, for example, TITLE_SCREEN directly.
	 */
	public TitleScreen(GameCanvas canvas, int state) {
		try {
			this.images = new Image[16];
			this.data = new int[12];
			this.infoState = 0;
			this.screenId = -1;
			this.blink = false;
			this.busy = false;
			this.spriteX = 0;
			this.swapRows = false;
			
			this.canvas = canvas;
			// Used later for purchases, the extras link, the app property and shutdown.
			this.demo = SystemData.midlet;
			
			this.screenId = -1;
						
			if(state == 0) {
				this.data[3] = SPLASH_SCREEN;
			} else
				this.data[3] = state;
				
		} catch(Exception exception) {
			// Do nothing
		}
	}
		
	/**
	 * Called once per frame; SystemData.frameTime is subtracted from or added to timers measured
	 * in the same units as the 2000, 3000 and 500 limits below.
	 */
	public void update() {
		try {
			switch(this.data[3]) {
				case SPLASH_SCREEN:
					// No soft keys are offered while the splash runs.
					this.canvas.clearSoftKeys();
					
					try {
						// Load the animation image and splash image
						this.images[0] = Image.createImage("/splash_anim.png");					
						this.images[1] = Image.createImage("/splash_logo.png");
					} catch(Exception exception) {
						// Do nothing
					}
					
					// Frame size and display time of the splash animation
					this.data[4] = this.images[0].getHeight();
					this.data[5] = 2000;

					// Reached only if images[0] loaded. Otherwise getHeight throws, the outer
					// catch swallows it, and the next call retries from SPLASH_SCREEN.
					this.data[3] = SPLASH_SCREEN_UPDATE;
				break;
				
				case SPLASH_SCREEN_UPDATE:
					// data[10] counts frames: data[7] and data[9] cycle 0 to 3 and data[8]
					// alternates 0 and 1. Example: data[10] = 6 gives 2, 0 and 2. paint uses these
					// as strip columns and a slide step.
					this.data[10] += 1;
					this.data[7] = this.data[10] % 4;
					this.data[8] = this.data[10] % 2;
					this.data[9] = this.data[10] % 4;
					this.data[5] -= SystemData.frameTime;

					// Time is checked only after the subtraction and the test is strictly below
					// zero. With a frameTime of 100, 2000 reaches 0 on the 20th call and -100 on
					// the 21st, which opens the sound prompt.
					if(this.data[5] < 0) {
						setScreen(29, false);
						this.data[3] = SPLASH_SCREEN_WAIT;
					}
				break;
				
				case SPLASH_SCREEN_WAIT:
					// keyPressed on screen 29 moves data[3] on to CHOOSE_GAME or TITLE_SCREEN.
					keyPressed(SystemData.pendingKey);
				break;
				
				case CHOOSE_GAME:
					SystemData.setVariant(0);
					setScreen(34, false);
					this.data[3] = CHOOSE_GAME_WAIT;
					
					// Runs once, since data[3] has already moved on; a failed load leaves its slot
					// null.
					try {
						// Load the logo and animation images
						this.images[6] = Image.createImage("/namco.png");
						this.images[7] = Image.createImage("/pac_right_anim.png");
						this.images[10] = Image.createImage("/ms_left_anim.png");
						this.images[MS_COPYRIGHT] = Image.createImage("/ms_copyright.png");
					} catch(Exception exception) {
						// Do nothing
					}
					// fall through

				case CHOOSE_GAME_WAIT:
					keyPressed(SystemData.pendingKey);
				break;
				
				case TITLE_SCREEN:
					// The splash slots are released before the seven title images load, so both
					// sets are not held at once.
					try {
						// Free the splash images and load the title images
						this.images[0] = null;
						this.images[1] = null;
						System.gc();
						this.images[PAC_TITLE] = Image.createImage("/pac_title.png");
						this.images[PAC_COPYRIGHT] = Image.createImage("/pac_copyright.png");
						this.images[MS_TITLE] = Image.createImage("/ms_title.png");
						this.images[MS_COPYRIGHT] = Image.createImage("/ms_copyright.png");
						this.images[6] = Image.createImage("/namco.png");
						this.images[14] = Image.createImage("/pacman_small.png");
						this.images[15] = Image.createImage("/mspacman_small.png");
					} catch(Exception exception) {
						// Do nothing
					}
					
					// keyPressed, reached below, needs this label set before it forwards keys.
					this.canvas.setSoftKeys("Menu", null);
					this.data[3] = TITLE_SCREEN_WAIT;
					// fall through

				case TITLE_SCREEN_WAIT:
					// setScreen(-1) zeroes data[11] and clears blink, so the idle wait starts
					// again whenever the menu closes.
					if(this.menu == null && this.textBox == null) {
						// Blink the Press Menu Key text
						this.data[2] += SystemData.frameTime;
						this.data[11] += SystemData.frameTime;
						// data[2] keeps counting during the first 3000, so the first flip happens
						// at once when the idle time is reached. With a frameTime of 100, the 30th
						// call turns blink on, and it flips again every 5 calls after that.
						if(this.data[11] >= 3000)
							if(this.data[2] >= 500) {
								this.blink = !this.blink;
								this.data[2] = 0;
							}
					}

					// Keys are forwarded only while the canvas reports soft-key labels.
					if(this.canvas.hasSoftKeyLabels())
						keyPressed(SystemData.pendingKey);
				break;
				
				case TITLE_SCREEN_EXIT:
					// Entered from the main menu's last row or from Back in the chooser; the
					// strips loaded here feed the runner animation in paint.
					this.data[3] = TITLE_SCREEN_EXIT_WAIT;
					
					try {
						// Load the animation images
						this.images[7] = Image.createImage("/pac_right_anim.png");
						this.images[8] = Image.createImage("/pac_left_anim.png");
						this.images[9] = Image.createImage("/ms_right_anim.png");
						this.images[10] = Image.createImage("/ms_left_anim.png");
						this.images[11] = Image.createImage("/blinkyleft_anim.png");
						this.images[12] = Image.createImage("/pinkyright_anim.png");
						this.images[13] = Image.createImage("/blueghost_anim.png");
					} catch(Exception exception) {
						// Do nothing
					}
					// fall through
				
				case TITLE_SCREEN_EXIT_WAIT:
					keyPressed(SystemData.pendingKey);
				break;
				
				default:
					// Do nothing
			}
		} catch(Exception exception) {
			// Do nothing
		}
	}
	
	/**
	 * Clears a 128 by 116 area to black on each call and draws only what the current data[3]
	 * needs. The splash and title cases have their own try, so one missing image stops only that
	 * case.
	 */
	public void paint(Graphics graphics) {
		try {
			int i = 0;
			int j = 0;
			
			// Every layout below is computed against this 128 by 116 area.
			graphics.setClip(0, 0, 128, 116);
			
			graphics.setColor(0);
			graphics.fillRect(0, 0, 128, 116);
			
			switch(this.data[3]) {
				case SPLASH_SCREEN_UPDATE:
					try {
						// Logo centred at (64, 58), the middle of the area.
						graphics.drawImage(this.images[1], 64, 58, Graphics.HCENTER | Graphics.VCENTER);
						
						i = 29;
						j = 64;
						// data[4] is the strip height, and each frame is a square of that size.
						// Example: h = 8 gives k = 64 + 8 + 4 = 76 and step = 2.
						int k = j + this.data[4] + (this.data[4] >> 1);
						int l = j - this.data[4];
						int step = this.data[4] >> 2;

						// The right edge of the strip starts at 40 - h/2 + step times data[9], so
						// it slides by step each frame; with h = 8 it moves through 36 to 42.
						graphics.setClip(0, i - this.data[4], 44, this.images[0].getHeight());
						graphics.drawImage(this.images[0], -20 + j - (this.data[4] >> 1) + step * this.data[9], i, 
								Graphics.BOTTOM | Graphics.RIGHT);
						
						// The window starts at 40 - h/2, and the strip is shifted left by (2 +
						// data[7]) frames. With h = 8 and data[7] = 1, the strip is drawn at 12
						// and the window at 36 shows column 3, so this sprite cycles columns 2 to
						// 5.
						int frameX = j - 2 * this.data[4] - this.data[4] * this.data[7];
						graphics.setClip(-20 + j - (this.data[4] >> 1), i - this.data[4], this.data[4], this.data[4]);
						graphics.drawImage(this.images[0], -20 + frameX - (this.data[4] >> 1), i, 
								Graphics.BOTTOM | Graphics.LEFT);
						
						// Same scheme with no base offset: the window at k - 20 - h/2 shows column
						// data[8], that is 0 or 1.
						int frameX2 = k - 0 * this.data[4] - this.data[4] * this.data[8];
						graphics.setClip(-20 + k - (this.data[4] >> 1), i - this.data[4], this.data[4], this.data[4]);
						graphics.drawImage(this.images[0], -20 + frameX2 - (this.data[4] >> 1), i, 
								Graphics.BOTTOM | Graphics.LEFT);
					} catch(Exception exception) {
						// Do nothing
					}
				break;
				
				case SPLASH_SCREEN_WAIT:
					// The sound prompt is drawn only when it exists and is not being rebuilt.
					if(this.textBox != null && !this.busy)
						this.textBox.paint(graphics);
				break;
								
				// Paint the game chooser
				case CHOOSE_GAME_WAIT:
					if(this.menu != null && !this.busy) {
						this.menu.paint(graphics);
						
						j = 64;
						int k = 116 - this.images[MS_COPYRIGHT].getHeight() - this.images[6].getHeight() - 2;
						graphics.drawImage(this.images[6], j, k, Graphics.TOP | Graphics.HCENTER);
						
						/* Animate the character sprites */
						this.frame++;			
						this.frame %= 3;
						
						int pacX = 54;
						int msX = 69;
						
						// Both sprites sit at half the menu list's y. The selected variant
						// animates through columns 0 to 2 of its 7-pixel strip, and the other
						// shows a fixed column 1. Example: frame 2 draws at 54 - 14 - 1 = 39 and
						// the clip at 53 shows column 2.
						i = this.menu.getListY() >> 1;
						int msY = i - 1;
						
						if(this.images[7] != null && this.images[10] != null) {							
							if(this.menu.getSelectedIndex() == 0) {
								graphics.setClip(pacX - 1, i - 2, 7, 7);
								graphics.drawImage(this.images[7], pacX - this.frame * 7 - 1, i - 2, Graphics.TOP | Graphics.LEFT);
								graphics.setClip(msX - 1, msY - 1, 7, 7);
								graphics.drawImage(this.images[10], msX - 7 - 1, msY - 1, Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.setClip(pacX - 1, i - 2, 7, 7);
								graphics.drawImage(this.images[7], pacX - 7 - 1, i - 2, Graphics.TOP | Graphics.LEFT);
								graphics.setClip(msX - 1, msY - 1, 7, 7);
								graphics.drawImage(this.images[10], msX - this.frame * 7 - 1, msY - 1, Graphics.TOP | Graphics.LEFT);
							}
						}
						
						// The two literals differ, so glyph 29 is always drawn, 8 pixels above the
						// second sprite.
						if(!"font_5x8".equals("font_5x8s"))
							GameFont.drawGlyph(29, graphics, 60, msY - 8);
					}
				break;
				
				// Paint the title screen
				case TITLE_SCREEN_WAIT:
					try {
						// A help topic covers the whole area; break skips the title art beneath
						// it.
						if(this.screenId == 26 && this.menu != null && !this.busy) {
							if(this.infoBox != null || this.infoState != 0) {
								this.infoState = 0;
								this.infoBox = null;
							}
							
							this.menu.paint(graphics);
							
							break;
						}
											
						if(SystemData.variant == 0)
							i = (116 - this.images[PAC_COPYRIGHT].getHeight() - this.images[6].getHeight() - 
							2 - this.images[PAC_TITLE].getHeight() - this.images[14].getHeight()) / 3;
						else
							i = (116 - this.images[MS_COPYRIGHT].getHeight() - this.images[6].getHeight() - 
							2 - this.images[MS_TITLE].getHeight() - this.images[15].getHeight()) / 3;

						// If nothing is left over, the title starts at 3 and the gap i is zero or
						// negative, so the pictures may touch or overlap.
						int top = i > 0 ? i : 3;
						
						if(SystemData.variant == 0)
							graphics.drawImage(this.images[14], 64, top + this.images[PAC_TITLE].getHeight() + i, Graphics.TOP | Graphics.HCENTER);
						else
							graphics.drawImage(this.images[15], 64, top + this.images[MS_TITLE].getHeight() + i, Graphics.TOP | Graphics.HCENTER);
						
						graphics.drawImage(this.images[2 + SystemData.variant], (128 - this.images[2 + SystemData.variant].getWidth()) / 2, 
								top + 0, Graphics.TOP | Graphics.LEFT);

						j = 116 - this.images[4 + SystemData.variant].getHeight() - 1;
						graphics.drawImage(this.images[4 + SystemData.variant], (128 - this.images[4 + SystemData.variant].getWidth()) / 2, 
								j, Graphics.TOP | Graphics.LEFT);
						
						int k = j - (this.images[6].getHeight() + 1);
						graphics.drawImage(this.images[6], (128 - this.images[6].getWidth()) / 2, k, Graphics.TOP | Graphics.LEFT);
						
						// An open text box takes the place of the prompt.
						if(this.textBox != null && !this.busy)
							this.textBox.paint(graphics);
						else if(this.blink && this.menu == null) {
							if(GameFont.stringWidth(0, "PRESS MENU KEY TO START") < 128) {
								k -= GameFont.fontHeight(0) + 5;
								
								graphics.setColor(0);
								graphics.fillRect(0, k - 2, 128, GameFont.fontHeight(0) + 2 * 2);
								
								GameFont.drawString(0, "PRESS MENU KEY TO START", graphics, 64, k, Graphics.TOP | Graphics.HCENTER);
							} else {
								k -= 2 * GameFont.fontHeight(0) + 5;
								
								graphics.setColor(0);
								graphics.fillRect(0, k - GameFont.fontHeight(0) - 2, 128, GameFont.fontHeight(0) * 3 + 2 * 2);
								
								GameFont.drawString(0, "PRESS MENU KEY", graphics, 64, k - GameFont.fontHeight(0), Graphics.TOP | Graphics.HCENTER);
								GameFont.drawString(0, "TO START", graphics, 64, k + GameFont.fontHeight(0), Graphics.TOP | Graphics.HCENTER);
							}
						}
						
						// Drawn last so an open menu covers the title art.
						if(this.menu != null && !this.busy)
							this.menu.paint(graphics);
					} catch(Exception exception) {
						// Do nothing
					}
				break;
				
				// Paint the exit menu with the running characters
				case TITLE_SCREEN_EXIT_WAIT:
					if(this.menu != null && !this.busy) {
						this.menu.paint(graphics);

						// Counting 0 to 5 lets frame % 3 and frame % 2 both cycle evenly.
						if(++this.frame == 6)
							this.frame = 0;
						
						// With row 2 (EXIT) selected the runners move left; otherwise they move
						// right. Going 2 pixels past an edge wraps them to the far side and swaps
						// the rows.
						if(this.menu.getSelectedIndex() == 2) {
							this.spriteX -= 2;
							if(this.spriteX < -20) {
								this.spriteX = 148;
								this.swapRows = !this.swapRows;
							}
						} else {
							this.spriteX += 2;
							if(this.spriteX > 148) {
								this.spriteX = -20;
								this.swapRows = !this.swapRows;
							}
						}
						
						// x2 and x4 are a character and the ghost 26 pixels behind it. x3 and x5
						// mirror them about the width, so the second row runs the opposite way.
						int x2 = this.spriteX - 16;
						int x3 = 128 - this.spriteX + 12;
						int x4 = this.spriteX + 10;
						int x5 = 128 - this.spriteX - 10;
						
						int y;
						int y2;
						
						// The rows sit at half the menu list's y and at 116 minus that.
						if(this.swapRows) {
							y = this.menu.getListY() >> 1;
							y2 = 116 - y;
						} else {
							y2 = this.menu.getListY() >> 1;
							y = 116 - y2;
						}
						
						if(this.menu.getSelectedIndex() == 2) {
							graphics.setClip(x2 - 1, y - 2, 7, 7);
							graphics.drawImage(this.images[8], x2 - 7 * (this.frame % 3) - 1, y - 2, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x4, y, 5, 5);
							graphics.drawImage(this.images[11], x4 - 5 * (this.frame % 2), y, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x3 - 1, y2 - 1, 7, 7);
							graphics.drawImage(this.images[9], x3 - 1 - 7 * (this.frame % 3), y2 - 1, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x5, y2, 5, 5);
							graphics.drawImage(this.images[12], x5 - 5 * (this.frame % 2), y2, Graphics.TOP | Graphics.LEFT);
						} else {
							// For the other rows the right-facing strips are used, and both ghosts
							// draw from slot 13.
							graphics.setClip(x2 - 1, y - 2, 7, 7);
							graphics.drawImage(this.images[7], x2 - 7 * (this.frame % 3) - 1, y - 2, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x4, y, 5, 5);
							graphics.drawImage(this.images[13], x4 - 5 * (this.frame % 2), y, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x3 - 1, y2 - 1, 7, 7);
							graphics.drawImage(this.images[10], x3 - 1 - 7 * (this.frame % 3), y2 - 1, Graphics.TOP | Graphics.LEFT);
							graphics.setClip(x5, y2, 5, 5);
							graphics.drawImage(this.images[13], x5 - 5 * (this.frame % 2), y2, Graphics.TOP | Graphics.LEFT);
						}
					}
				break;

				default:
					// Do nothing
			}
		} catch(Exception exception) {
			// Do nothing
		}
	}
	
	/**
	 * update() calls this every frame with the pending key, which may be 0. Keys are tested both
	 * as whole values and as bit masks.
	 */
	public synchronized void keyPressed(int key) {
		try {
			if(this.data[3] == TITLE_SCREEN_WAIT) {
				// On the title picture these two keys flip sound and vibration. If the Options
				// menu is open, its row then shows the label matching the flag: option 0 is ON, 1
				// is OFF.
				if(key == 262144) {
					toggleOption(0);
					
					if(this.screenId == 23)
						this.menu.setItemOption(0, SystemData.soundOn ? 0 : 1);
				} else if(key == 524288) {
					toggleOption(1);
					
					if(this.screenId == 23)
						this.menu.setItemOption(1, SystemData.vibrationOn ? 0 : 1);
				}
			}
						
			if(this.menu != null) {
				// In keyState 2 or 1 the selection keeps moving on every call while the menu is in
				// title mode, even with no key.
				if(key == 2 ||
					(SystemData.keyState == 2
						&& this.menu.isTitleMode() && this.repeatCount++ >= 0)) {
					this.repeatCount = 0;
					this.menu.moveSelection(1);
				} else if(key == 1 ||
					(SystemData.keyState == 1 
						&& this.menu.isTitleMode() && this.repeatCount++ >= 0)) {
					this.repeatCount = 0;
					this.menu.moveSelection(-1);
				} else if(key == 4) {
					this.menu.cycleOption(-1);
					if(this.screenId == 23)
						toggleOption(this.menu.getSelectedIndex());
				} else if(key == 8) {
					this.menu.cycleOption(1);
					if(this.screenId == 23)
						toggleOption(this.menu.getSelectedIndex());
				}
			}
			
			// 0x100000 and 0x20 select, 0x40 goes back
			switch(this.screenId) {
				case -1:
					// From the bare title picture, select opens the main menu.
					if(this.data[3] == TITLE_SCREEN_WAIT) {
						if((key & 0x100000)!=0 || (key & 0x20)!=0) {
							setScreen(21, false);
						}
					}
				break;
				
				// Main Menu
				case 21:
					if((key & 0x100000)!=0 || (key & 0x20)!=0) {						
						// Each test bumps i, so rows 0 to 5 map in order and row 6 or any other
						// index ends in the exit menu.
						int i = 0;
						if(this.menu.getSelectedIndex() == i++) {
							this.demo.buyFullVersion(SystemData.variant);
						} else if (this.menu.getSelectedIndex() == i++ ) {
							setScreen(22, false);
						} else if(this.menu.getSelectedIndex() == i++) {
							setScreen(23, false);
						} else if(this.menu.getSelectedIndex() == i++) {
							setScreen(25, false);
						} else if(this.menu.getSelectedIndex() == i++) {
							// Switching variant returns to the title picture, which then draws the
							// other variant's images.
							SystemData.setVariant(SystemData.variant + 1);
							setScreen(-1, false);
							this.canvas.setSoftKeys("Menu", null);
						} else if(this.menu.getSelectedIndex() == i++) {
							this.demo.openCarrierExtras();
						} else {
							this.data[3] = TITLE_SCREEN_EXIT;
							setScreen(28, false);
						}
					} else if((key & 0x40) != 0) {
						setScreen(-1, false);
						this.canvas.setSoftKeys("Menu", null);
					}
				break;
				
				// New Game
				case 22:					
					if((key & 0x100000)!=0 || (key & 0x20)!=0) {
						if(this.menu.getSelectedIndex() == 0) {
							this.canvas.setSoftKeys(null, null);
							
							SystemData.settings = new GameSettings(SystemData.variant == 0 ? 1 : 0);
							// Difficulty is 2 minus the mode row's option: EASY 0 gives 2, NORMAL
							// 1 gives 1, ORIGINAL 2 gives 0. setScreen(22) applies the same
							// formula in reverse.
							SystemData.difficulty = (byte)(2 - this.menu.getItemOption(1));
							SystemData.settingsStore.save();
														
							this.canvas.requestScreen(1, 0);
						} else
							this.menu.cycleOption(1);
					} else if((key & 0x40) != 0) {
						// Back also stores the chosen mode, so it survives leaving the menu.
						SystemData.difficulty = (byte)(2 - this.menu.getItemOption(1));
						SystemData.settingsStore.save();
						
						setScreen(21, true);
					}
				break;
				
				// Options
				case 23:				
					if((key & 0x100000)!=0 || (key & 0x20)!=0) {
						this.menu.cycleOption(1);						
						toggleOption(this.menu.getSelectedIndex());
					} else if((key & 0x40) != 0)
						setScreen(21, true);
				break;
				
				// Help
				case 25:					
					if((key & 0x100000)!=0 || (key & 0x20)!=0) {
						setScreen(26, false);
					} else if((key & 0x40) != 0) {
						setScreen(21, true);
						// Back from Help reselects the HELP row, overriding the restored
						// selection.
						this.menu.selectItem(3);
					}
				break;
				
				// Back to Help Menu
				case 26:					
					if((key & 0x40) != 0)
						setScreen(25, true);
				break;

				// Exit menu
				case 28:
					if((key & 0x20)!=0 || (key & 0x100000)!=0) {
						if(this.menu.getSelectedIndex() == 0) {
							this.demo.buyFullVersion(0);
						} else if(this.menu.getSelectedIndex() == 1) {
							this.demo.buyFullVersion(1);
						} else {
							// The canvas repaint is stopped before the app is destroyed.
							this.canvas.repaintPaused = true;
							this.demo.notifyDestroyed();
							this.demo.destroyApp(false);
						}
					} else if((key & 0x40) != 0) {
						// Back returns to the chooser; the runner strips are released, and the
						// chooser reloads the ones it needs.
						this.data[3] = CHOOSE_GAME;
						setScreen(34, false);
						
						this.images[7] = null;
						this.images[8] = null;
						this.images[9] = null;
						this.images[10] = null;
						this.images[11] = null;
						this.images[12] = null;
						this.images[13] = null;
						
						System.gc();
					}
				break;
						
				// Sound on or off?
				case 29:
					if((key & 0x100000)!=0 || (key & 0x20)!=0) {
						// Yes and No differ only in the sound flag they set.
						SystemData.sound.setSoundEnabled(true);
						
						// startVariant -1 leads to the game chooser, and any other value goes
						// straight to the title screen.
						if(SystemData.startVariant == -1) {
							setScreen(34, false);
							this.data[3] = CHOOSE_GAME;
						} else {
							setScreen(-1, false);
							this.data[3] = TITLE_SCREEN;
						}
						
					} else if((key & 0x40) != 0) {
						SystemData.sound.setSoundEnabled(false);
						
						if(SystemData.startVariant == -1) {
							setScreen(34, false);
							this.data[3] = CHOOSE_GAME;
						} else {
							setScreen(-1, false);
							this.data[3] = TITLE_SCREEN;
						}
						
					}
				break;
						
				// Choose Game
				case 34:
					// Up or down switches the variant. The earlier menu block has already moved
					// the selection, and break skips the select test below.
					if((key & 1)!=0 || (key & 2)!=0) {
						SystemData.setVariant(SystemData.variant + 1);
						
						break;
					}
					
					if((key & 0x20) != 0 || (key & 0x100000)!=0) {
						setScreen(-1, false);
						this.data[3] = TITLE_SCREEN;
						
						// Chooser images are released before the title or exit state loads its own
						// set.
						this.images[6] = null;
						this.images[7] = null;
						this.images[10] = null;
						this.images[MS_COPYRIGHT] = null;
						
						System.gc();
					} else if((key & 0x40) != 0) {
						setScreen(28, false);
						this.data[3] = TITLE_SCREEN_EXIT;
							
						this.images[6] = null;
						this.images[7] = null;
						this.images[10] = null;
						this.images[MS_COPYRIGHT] = null;

						System.gc();
					}
				break;
						
				default:
			}
		} catch(Exception exception) {
			// Do nothing
		}
	}
	
	public void onShow() {
	}
	
	public void onHide() {
	}
	
	/**
	 * Rebuilds the overlay for id. The catch sits inside the busy bracket, so busy is cleared even
	 * when building fails.
	 */
	public synchronized void setScreen(int id, boolean fromMenu) {
		this.busy = true;

		try {
			// Read before the field is overwritten, so the selection restored at the end is the
			// one saved by the previous call.
			int i = this.lastSelection;
			
			if(this.menu != null)
				this.lastSelection = this.menu.getSelectedIndex();
			
			this.screenId = id;
			
			switch(id) {
				// No menu is displayed
				case -1:
					// Also the reset point for the idle timer and blink used by update().
					this.menu = null;
					this.textBox = null;
					this.canvas.setSoftKeys(null, null);
					this.data[11] = 0;
					this.blink = false;
				break;

				// Main Menu
				case 21:
					// Rows 0 and 4 are filled per variant; ids holds a value for each of the seven
					// rows.
					String[] labels = {"", "NEW GAME", "OPTIONS", "HELP", "", "MORE ACME GAMES", "QUIT"};		
					int[] ids;
					
					if(SystemData.variant == 0) {
						labels[0] = "BUY PAC-MAN";
						labels[4] = "PLAY Ms. PAC-MAN";
						ids = new int[] { 30, 0, 2, 3, 11, 4, 17};
					} else {
						labels[0] = "BUY Ms. PAC-MAN";
						labels[4] = "PLAY PAC-MAN";
						ids = new int[] { 29, 8, 2, 5, 10, 4, 31 };
					}
					
					this.menu = new MenuOverlay("MAIN MENU", labels, ids, 20);
										
					this.textBox = null;
					this.canvas.setSoftKeys("Select", "Back");
				break;
	
				// New Game
				case 22:
					// Loaded first so the mode row starts at the stored difficulty.
					SystemData.settingsStore.load();
					
					labels = new String[] {"START", "MODE <ORIGINAL>"};
					ids = new int[] { -1, 15 };
					String modeLabels[] = new String[] { "MODE     <EASY>", "MODE   <NORMAL>", "MODE <ORIGINAL>" };
					
					if(SystemData.variant == 0)
						ids[0] = 10;
					else
						ids[0] = 11;
					
					this.menu = new MenuOverlay("NEW GAME", labels, ids, 20);
					
					this.menu.addOptions(1, modeLabels, 2 - SystemData.difficulty);
					
					this.textBox = null;
				break;
					
				// Options
				case 23:
					// Both rows start on option 0 (ON) and are switched to option 1 (OFF) below
					// when their flag is off.
					labels = new String[] { "SOUND  [*]    <OFF>", "VIBRATION [#] <OFF>" };
					
					if(SystemData.variant == 0) 
						ids = new int[] { 2, 12 };
					else
						ids = new int[] { 2, 32};
					
					String[] soundLabels = new String[] { "SOUND  [*]     <ON>", "SOUND  [*]    <OFF>" };
					String[] vibrationlabels = new String[] { "VIBRATION [#]  <ON>", "VIBRATION [#] <OFF>" };
					
					this.menu = new MenuOverlay("OPTIONS", labels, ids, 20);
					
					this.menu.addOptions(0, soundLabels, 0);
					this.menu.addOptions(1, vibrationlabels, 0);
					
					this.textBox = null;
					
					if(!SystemData.soundOn)	{
						this.menu.setItemOption(0, 1);
					}
					
					if(!SystemData.vibrationOn) {
						this.menu.setItemOption(1, 1);
					}
				break;
				
				// Help
				case 25:
					labels = new String[] { "INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT" };
					
					if(SystemData.variant == 0)
						ids = new int[] { 8, 1, 3, 4, 6, 7 };
					else
						ids = new int[] { 0, 1, 5, 28, 23, 7 };
					
					this.menu = new MenuOverlay("HELP", labels, ids, 20);
					
					this.textBox = null;

					this.canvas.setSoftKeys("Select", "Back");
				break;
				
				// Help topic
				case 26:					
					// Read from the help list still in menu, so this screen must be opened from
					// screen 25.
					int topic = this.menu.getSelectedIndex();					
					String[] helpNames = new String[] { "INTRO", "GOAL", "RULES", "CONTROLS", "HINTS & TIPS", "ABOUT" };
					String[] helpTexts = SystemData.helpTexts[SystemData.variant][topic];
					
					try {
						// Writes the version into the last line of the array taken from
						// SystemData.helpTexts, so that array keeps the change.
						if(helpNames[topic].equals("ABOUT")) {
							String appVersion = this.demo.getAppProperty("Internal-Version");
							if(appVersion != null)
								helpTexts[helpTexts.length - 1] = "<BR><BR>" + appVersion;
						}
					} catch(Exception exception) {
						// Do nothing
					}
					
					// Wrapped to 122 pixels, leaving a margin inside the 128-pixel width.
					Object[] helpContent = GameFont.wrapText(-3, helpTexts, 122);
					
					this.menu = new MenuOverlay("HELP_TEXT", null, null, 20);
					
					this.menu.setContent(helpNames[topic], helpContent);
					
					this.textBox = null;

					this.canvas.setSoftKeys(null, "Back");
				break;
				
				// Exit menu
				case 28:					
					labels = new String[] { "BUY PAC-MAN", "BUY MS. PAC-MAN", "EXIT" };
					ids = new int[] { 10, 11, 16 };
					
					this.menu = new MenuOverlay("PLEASE CHOOSE", labels, ids, 20);
					
					this.textBox = null;

					this.canvas.setSoftKeys("Select", "Back");
				break;				

				// Sound on or off?
				case 29:
					// A text box with Yes and No soft keys, and no menu, answers the sound
					// question.
					this.textBox = new TextBox("START THE GAME WITH SOUND?");
					
					this.menu = null;
					
					this.canvas.setSoftKeys("Yes", "No");
				break;
				
				// Choose Game Type
				case 34:					
					labels = new String[] { "PLAY PAC-MAN", "PLAY Ms. PAC-MAN" };
					ids = new int[] { 10, 11 };
					
					this.menu = new MenuOverlay("CHOOSE GAME", labels, ids, 20);
					
					this.canvas.setSoftKeys("Select", "Exit");
				break;

				default:
			}
			
			// Only calls passing fromMenu restore the saved row.
			if(fromMenu && this.menu != null)
				this.menu.selectItem(i);
		} catch(Exception exception) {
			// Do nothing
		}
		
		this.busy = false;
	}
	
	/**
	 * An id of 0 flips sound; any other value flips vibration. Each is set to the opposite of the
	 * current SystemData flag.
	 */
	private void toggleOption(int id) {
		try {
			if(id == 0)
				SystemData.sound.setSoundEnabled(!SystemData.soundOn);
			else
				SystemData.sound.setVibrationEnabled(!SystemData.vibrationOn);
		} catch(Exception exception) {
			// Do nothing
		}
	}

}
