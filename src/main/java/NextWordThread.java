/**
 * Thread that runs WordTrainer.loadNextRecollection once; its interrupt() override does nothing.
 */
final class NextWordThread extends Thread {
    public final void run() {
        WordTrainer.loadNextRecollection();
    }

    public final void interrupt() {
    }
}
