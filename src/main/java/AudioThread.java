final class AudioThread extends Thread {
    public final void run() {
        GameScreen.runBackgroundTask();
    }

    public final void interrupt() {
    }
}
