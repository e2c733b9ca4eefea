/**
 * Thread that runs GameScreen.runScreenLoop; its overridden interrupt() does nothing.
 */
final class ScreenThread extends Thread {
    public final void run() {
        GameScreen.runScreenLoop();
    }

    public final void interrupt() {
    }
}
