import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    private static GameScreen canvas;
    private static Display display;
    
    public MainMidlet()
    {
    	display = Display.getDisplay(this);
    	
    	try {
    		canvas =  new GameScreen(this);
    		// The game thread starts here, before startApp shows the canvas, and never starts if
    		// construction fails.
    		GameScreen.gameThread.start();
    		 	
    	}catch(Exception ex){
    		ex.printStackTrace();
    		
    		
    	}
    }
    
    public final void startApp() {
    	
  
		// MicroEmulator hides a Displayable that is set current again: resume only shows it the first time,
		// and then tells the canvas itself, as pauseApp does with hideNotify
		if (display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
		
		GameScreen.paused = false;
	
    }

    public final void pauseApp() {
       canvas.hideNotify();
       this.notifyPaused();
       GameScreen.paused = true;
    }

    public final void destroyApp(boolean unconditional) {
       // canvas stays null if the GameScreen constructor threw, so shutdown runs only for a screen
       // that was built.
       if (canvas != null)
       {
    	   GameScreen.shutdown();
       }
       canvas = null;
       
       if (display !=null)
       {
    	   
    	   display.setCurrent(null);
    	  
       }
       display = null;
       notifyDestroyed();
    }
    
}
