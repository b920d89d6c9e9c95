/*
 * Starts the application: the constructor stores itself in the static instance field and builds
 * the canvas once, startApp binds the display the first time no screen is current and then shows
 * the canvas, and pauseApp forwards a hide notice to it.
 */
package com.zalrano.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Main extends MIDlet {
	
	private Display display;
	private MainCanvas screen;
	public static Main instance;
	
	public Main() {
		instance = this;
		screen = new MainCanvas();
	}

	protected void destroyApp(boolean unconditional) {		
	}

	protected void pauseApp() {
		if(screen!=null) screen.hideNotify();
		
	}

	protected void startApp() {
		Displayable cc = Display.getDisplay(this).getCurrent();
		if(cc==null) {
			display = Display.getDisplay(this);
			screen.setDisplay(display);
		}
		display.setCurrent(screen);
		screen.showNotify();
	}	
}
