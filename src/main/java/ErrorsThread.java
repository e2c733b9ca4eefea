/**
 * Thread that runs WordTrainer.saveErrors once; its interrupt override does nothing.
 */
final class ErrorsThread extends Thread
{
  public final void interrupt()
  {
  }

  public final void run()
  {
        WordTrainer.saveErrors();
  }

}
