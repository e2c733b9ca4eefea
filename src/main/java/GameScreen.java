/*
 * Full-screen canvas that paints backImage and holds static key, random and slot state shared
 * across the program. run() sets up a Random, 25 zeroed slots and cleared key codes, then runs
 * WordTrainer.startApp and showMainMenu. It calls FW.instance.destroyApp(true) only after
 * showMainMenu returns normally, because any exception is swallowed before that call.
 * runScreenLoop repaints instance every 40 ms while FW.instance is non-null, so instance must be
 * set before it runs.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {
    public static Random random;
    public static int lastKey;
    public static int heldKey;
    public static Image backImage;
    public static Graphics bufferGraphics;
    public static int[] slots;
    public static GameScreen instance;

    public GameScreen() {
        super(false);
        setFullScreenMode(true);
    }

    public void paint(Graphics g) {
        g.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void run() {
        try {
            random = new Random();
            slots = new int[25];
            lastKey = 0;
            heldKey = 0;
            WordTrainer.startApp();
            WordTrainer.showMainMenu();
            FW.instance.destroyApp(true);
        } catch (Exception error) {
        }
    }

    // Screen loop: shows the back buffer while the MIDlet runs
    public static void runScreenLoop() {
        while (FW.instance != null) {
            try {
                instance.repaint();
                instance.serviceRepaints();
                Thread.sleep(40);
            } catch (Exception error) {
            }
        }
    }

    public void keyPressed(int keyCode) {
        lastKey = keyCode;
        heldKey = keyCode;
    }

    public void keyReleased(int keyCode) {
        // heldKey drops to 0 on any release, while lastKey keeps the last pressed code.
        heldKey = 0;
    }
}
