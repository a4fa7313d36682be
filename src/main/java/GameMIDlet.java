import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet 
{

    
	/**
	 * Set by the constructor and cleared by quit(); quit() relies on it being non-null.
	 */
	static GameMIDlet instance;
    GameScreen gameCanvas;

     /**
     * boolean to track if the game is running in the background or
     * in the foreground.
     */
    public boolean paused = false;

    public GameMIDlet()
    {
    	gameCanvas = new GameScreen(this);
        instance = this;
    }

    public void startApp()
    {	
        Display.getDisplay(this).setCurrent(gameCanvas);
        paused = false;
    }

    public void pauseApp()
    {
        paused = true;
    }

    public void destroyApp(boolean unconditional)
    {
    	
    }

    /**
    * Kill yourself.
    */
    public static void quit()
    {
        // The platform does not call destroyApp after notifyDestroyed, so it is called here first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
