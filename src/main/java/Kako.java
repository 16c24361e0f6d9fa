/*
 * MIDlet entry point whose constructor creates the GameCore screen and shows it at once; exitApp
 * runs destroyApp before telling the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Kako extends MIDlet {
    Display display;
    GameCore screen;

    public Kako() {
        display = Display.getDisplay(this);
        screen = new GameCore(this);

        display.setCurrent(screen);
    }

protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }
}
