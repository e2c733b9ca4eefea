/**
 * Thread that runs WordTrainer.appendProgress once; its interrupt override does nothing.
 */
final class ProgressThread extends Thread
{
  public final void interrupt()
  {
  }

  public final void run()
  {
        WordTrainer.appendProgress();
  }

}
