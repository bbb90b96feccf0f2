/*
 * Runs the splash sequence shown before the game. A slider thread advances introX and then slideX
 * to animate the logo pieces, then loads the main image and fonts and switches to the title text.
 * A key press in the title state builds the game canvas, and each advanceProgress call during its
 * loading fills the bar. paint turns a full bar into a blinking prompt. The slider thread, key
 * events and paint share the state fields without locking. A final key press shows the game
 * screen, stops the thread and drops the images.
 */
import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro screen. State 0 animates the logo, state 1 shows the title text, and state 2 shows the
 * loading bar for the game screen. State 3 ends the slide thread once the game screen shows.
 */
public final class IntroCanvas extends CanvasPlus implements Runnable {

	public MainMidlet midlet;
	public Thread runThread;
		
	public Image mainImage;
	public Image circleImage;
	public Image zuraImage;
	public Image wwwImage;
	
	public int introX = 0;
	public int slideX = 0;
	public int state = 0; //0=intro 1=loaded	
	public int blinkCounter = 0;
	public boolean blinkOn = false;
	/**
	 * advanceProgress raises this in steps of 10; paint itself moves it from 100 to 110, which
	 * hides the bar and shows the prompt.
	 */
	public int progress = 0; //0-100, 110 when done

	public IntroCanvas(MainMidlet m) {

		CanvasPlus.getFont(0, 1, 8);

		this.midlet = m;
		setFullScreenMode(true);

		// Loaded here because both the title and the loading states index textTable[0] to [4].
		GameCanvas.textTable = GameCanvas.loadTextLines("/Text.txt");

		if(circleImage==null)
			circleImage =  GameCanvas.loadImage("/circle.i");

		if(zuraImage==null)
			zuraImage =  GameCanvas.loadImage("/zura.i");

		if(wwwImage==null)
			wwwImage =  GameCanvas.loadImage("/www.i");
	}

	public void paint(Graphics g) {

		g.setColor(250, 250, 250);
		g.fillRect(0, 0, getWidth(), getHeight());

		// The logo phase lasts until the slider thread sets mainImage. The circle's x is the zura
		// left edge plus (W/2 + zw/2), minus introX capped at that value. With W=176 and zw=40 it
		// starts at 68+108=176, the right screen edge, and stops at 68 once introX passes 108. The
		// circle is drawn first because the two later calls set a clip that is never reset.
		if(mainImage == null) {
			
			//circido
			drawCircle(g, (getWidth() / 2 - zuraImage.getWidth() / 2)+ ((getWidth() / 2 + zuraImage.getWidth() / 2) - (introX > ((getWidth() / 2 + zuraImage.getWidth() / 2)) ? (getWidth() / 2 + zuraImage.getWidth() / 2) : introX)), getHeight() / 2 + circleImage.getHeight() / 2);

			//zura
			drawZura(g, (getWidth() / 2 - zuraImage.getWidth() / 2) + 6 , getHeight() / 2 + circleImage.getHeight() / 2);

			//www
			drawWww(g, (getWidth() / 2 - wwwImage.getWidth() / 2) - 6, getHeight() / 2 + circleImage.getHeight() / 2 + 6);
		} else {
			
			if(state==1) {
				g.setColor(50, 50, 50);				
								
				g.drawString(GameCanvas.textTable[0], getWidth()/2,
                                         getHeight()/2, Graphics.TOP | Graphics.HCENTER);
                
				g.drawString(GameCanvas.textTable[1], 5,
                                         getHeight() - 20, Graphics.TOP | Graphics.LEFT);
                
				g.drawString(GameCanvas.textTable[2],
                                         getWidth() - 5, getHeight() - 20,
                                         Graphics.TOP | Graphics.RIGHT);
                
			} else {
				if(mainImage != null)
					g.drawImage(mainImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				
				g.setColor(50, 50, 50);
				if(progress!=110)
					if(GameCanvas.largeFont!=null)
						GameCanvas.drawTextLine(g, GameCanvas.textTable[3],
                         getWidth()/2, getHeight() - 45, Graphics.VCENTER | Graphics.HCENTER,
                         Graphics.HCENTER, 176);
				
				//Progress bar
				if(progress!=110) {
					g.setColor(0, 0, 0);
					// Four nested rectangles, each 1 pixel inside the last, frame a 100-pixel
					// track, so progress maps one pixel per point; 50 fills half of it.
					g.fillRect(getWidth() / 2 - 53, getHeight() - 30,
                               106, 9);
					g.setColor(250, 250, 250);
					g.fillRect((getWidth() / 2 - 53) + 1,
                               (getHeight() - 30) + 1, 104, 7);
					g.setColor(50, 50, 50);
					g.fillRect((getWidth() / 2 - 53) + 2,
                               (getHeight() - 30) + 2, 102, 5);
					g.setColor(255, 255, 255);
					g.fillRect((getWidth() / 2 - 53) + 3,
                               (getHeight() - 30) + 3, 100, 3);
					g.setColor(155, 155, 155);
					g.fillRect((getWidth() / 2 - 53) + 3,
                               (getHeight() - 30) + 3, progress, 3);
				} else {
					
					if(blinkOn)
						if(GameCanvas.largeFont!=null)
							GameCanvas.drawTextLine(g, GameCanvas.textTable[4], 
                             getWidth()/2, getHeight() - 30,
                             Graphics.VCENTER | Graphics.HCENTER, 
                             Graphics.HCENTER, 176);
				}
				
				// This step happens inside paint: the full bar stays on screen for 100 ms, then
				// the repaint draws the prompt that keyPressed waits for.
				if(progress==100) { 
					GameCanvas.sleep(100);
					progress = 110;
					repaint();
				}
			}
		}
	}

	/**
	 * Covers a 20x20 square of the circle at one of four offsets from its center, using the
	 * current color, which paint left as the background gray. introX grows by 5, so introX % 4
	 * runs 0,1,2,3,0 for introX 0,5,10,15,20, moving the square every frame. Once the circle
	 * stops, the square stays at the case-1 offset.
	 */
	private void drawCircle(Graphics g, int x, int y) {

		if(circleImage != null) {
			g.drawImage(circleImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
			if(introX <= (getWidth() / 2 + zuraImage.getWidth() / 2)) {
				if(introX % 4 == 0) {
					g.fillRect(x, y - circleImage.getHeight(), 20, 20);
				}
				if(introX % 4 == 1) {
					g.fillRect(x, y - circleImage.getHeight() / 2, 20, 20);
				}
				if(introX % 4 == 2) {
					g.fillRect(x - circleImage.getWidth() / 2, y - circleImage.getHeight(), 20, 20);
				}
				if(introX % 4 == 3) {
					g.fillRect(x - circleImage.getWidth() / 2, y - circleImage.getHeight() / 2, 20, 20);
				}
			} else {
				g.fillRect(x, y - circleImage.getHeight() / 2, 20, 20);
			}
		}
	}

	/**
	 * Reveals the image through a clip 15 pixels tall above the baseline y. Until slideX passes x,
	 * a 14-pixel window moves left from 2x toward x as slideX grows. After that the window starts
	 * at x and is slideX - (W/2 + zw/2) + 35 pixels wide.
	 */
	private void drawZura(Graphics g, int x, int y) {

		if(zuraImage != null) {
			if(slideX > (getWidth() / 2 - zuraImage.getWidth() / 2) + 6) {
				g.setClip(x, y - 15, 14 + (slideX - getWidth() / 2 - zuraImage.getWidth() / 2 + 6 + 15), 15);
			} else {
				g.setClip((x + ((getWidth() / 2 - zuraImage.getWidth() / 2) + 6)) - ((slideX > (getWidth() / 2 - zuraImage.getWidth() / 2) + 6) ? (getWidth() / 2 - zuraImage.getWidth() / 2) + 6 : slideX) , y - 15, 14, 15);
			}
			g.drawImage(zuraImage, x, y, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Shows a 6-pixel strip through a clip that starts at the image center minus d, where d is
	 * slideX - (W/2 + zw/2) + 6 capped at half the image width. As d grows, the visible part
	 * extends leftward from the right edge until the whole width shows.
	 */
	private void drawWww(Graphics g, int x, int y) {

		if(wwwImage != null) {
			g.setClip((x + wwwImage.getWidth() / 2) - ((slideX - getWidth() / 2 - zuraImage.getWidth() / 2 + 6) > wwwImage.getWidth() / 2 ? wwwImage.getWidth() / 2 : slideX - getWidth() / 2 - zuraImage.getWidth() / 2 + 6), y, wwwImage.getWidth(), 6);
			
			g.drawImage(wwwImage, x, y, Graphics.TOP | Graphics.LEFT); 
		}
	}

	public void run() {

		// This thread runs until state 3, so run() returns as soon as it has started the thread.
		Thread slider = new Thread() {

			public void run() {

				// Example with W=176 and zw=40: introX needs 22 steps of 5 to pass 108, then
				// slideX needs 138 steps of 2 to pass 274, with a sleep of about 10 ms after each
				// step.
				while(state != 3) {
					if(state == 0) {
						
						if(introX <= (getWidth() / 2 + zuraImage.getWidth() / 2)) {
							introX += 5;
						} else {
							slideX += 2;
						}
												
						repaint();
						GameCanvas.sleep(10);
						
						if(slideX > (getWidth() / 2 - zuraImage.getWidth() / 2) + 6 + 200) {
							
							// mainImage is set before state changes, and paint picks its branch
							// from mainImage rather than from state.
							if(mainImage == null) {								
								mainImage = GameCanvas.loadImage("/main.i");
								GameCanvas.smallFont = GameCanvas.loadImage("/mediumchars.i");
								GameCanvas.largeFont = GameCanvas.loadImage("/largechars.i");
							}		
							state = 1; //normal mainscreen
							repaint();							
							serviceRepaints();
						}
											
					} else {						
						// After the logo phase the thread only drives blinkOn, flipping it every
						// 15 ticks of about 10 ms; paint uses it only once progress is 110.
						blinkCounter++;
						GameCanvas.sleep(10);
						if(blinkCounter % 15 == 0) {
							if(blinkOn) {
								blinkOn = false;
							} else {
								blinkOn = true;
							}
							repaint();
						}
					}
				}
			}

		};


		slider.start();
	}

	public void keyPressed(int keyCode) {
		
		// Both key groups leave the title state the same way and differ only in GameCanvas.volume,
		// 50 or 0. state becomes 2 before the game canvas is built, so repaints during loadScreen
		// draw the progress bar.
		if(state==1) {
	
    		if(keyCode==23 || keyCode==-23 || 
							keyCode==21 || keyCode==-21) {
    			
    			state = 2;
    			GameCanvas.volume = 50;
    			
    			midlet.gameScreen = new GameCanvas(midlet);
    			midlet.gameScreen.loadScreen(11);
    			
				
			} else if(keyCode==22 || keyCode==-22) {
    			
				state = 2;
    			
				GameCanvas.volume = 0;
    			
				midlet.gameScreen = new GameCanvas(midlet);
    			
				midlet.gameScreen.loadScreen(11);				
			}
		} else {

			// A key counts only once the prompt shows. Setting state 3 ends the slider loop, and
			// clearing the images lets System.gc reclaim them.
			if(state ==2 && progress==110) {
					
				midlet.display.setCurrent(midlet.gameScreen);
				state = 3;
				
				mainImage = null;
				wwwImage = null;
				zuraImage = null;
				circleImage = null;
				
				System.gc();
			}
		}
	}
	
	/**
	 * Each call adds 10, capped at 100, so ten calls fill the bar. serviceRepaints paints before
	 * returning, and that paint also runs the 100-to-110 step.
	 */
	public void advanceProgress() {
		
		if(progress<100) { 
			progress+=10;
		}
		repaint();
		serviceRepaints();
	}
	
}
