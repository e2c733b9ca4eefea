/**
 * Thread that runs WordTrainer.saveStats once; its interrupt() override does nothing.
 */
final class StatsThread extends Thread {
    public final void run() {
        WordTrainer.saveStats();
    }

    public final void interrupt() {
    }
}
