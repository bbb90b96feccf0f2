/*
 * Starts the application: builds the intro canvas and an invite form, shows the intro once, and
 * routes the form's commands back to the game screen. gameScreen is filled in by the intro canvas
 * when the player leaves the title, and the command handler and destroyApp use it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
	public Display display;
	public GameCanvas gameScreen;

	public IntroCanvas introCanvas;
	public boolean firstStart = true;

	public Command cancelCommand;
	public TextField nameField;
	public TextField messageField;
	public Command inviteCommand;
	public Form inviteForm;
	public String nameText;
	public String messageText;

	public MainMidlet() {		
		display =  Display.getDisplay(this);
		introCanvas = new IntroCanvas(this);
		cancelCommand = new Command("Cancel", Command.BACK, 1);
		inviteCommand = new Command("Invite", Command.HELP, 1);				
		nameField = new TextField("Name", "", 32, TextField.ANY);
		messageField = new TextField("Message", "", 160, TextField.ANY);
		inviteForm = new Form("Invite a friend");
		inviteForm.append(nameField);
		inviteForm.append(messageField);
		inviteForm.addCommand(inviteCommand);
		inviteForm.addCommand(cancelCommand);
		inviteForm.setCommandListener(this);
	}

	public final void startApp() throws MIDletStateChangeException {
				
		// firstStart keeps a resume after pauseApp from starting a second intro thread and
		// resetting the display.
		if(firstStart){
			introCanvas.runThread = new Thread(introCanvas);
			introCanvas.runThread.start();
			display.setCurrent(introCanvas);
			firstStart = false;	
		}		
	}

	public final void pauseApp()  {
	}

	public final void destroyApp(boolean unconditional) {
		// The catch also absorbs the NullPointerException when gameScreen was never created.
		try{
			gameScreen.timer.cancel();
		}catch(Exception e){}
		System.gc();
	}

	public final void commandAction(Command c, Displayable s) {
		
		if (c == cancelCommand) {
			display.setCurrent(gameScreen);
			return;
		} 
		
		if (c == inviteCommand) {
		  nameText = nameField.getString();
		  messageText = messageField.getString();
		  // A blank or all-space name leaves the form on screen; otherwise the game canvas
		  // switches to screen 44 and is shown again.
		  if (!nameText.trim().equals("")) {
		    gameScreen.changeScreen(44);
		    display.setCurrent(gameScreen);
		  }
		}
				
	}

}
