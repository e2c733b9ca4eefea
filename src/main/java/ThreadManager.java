/**
 * Keeps one static instance of each of five worker threads, chosen by an id from 1 to 5: screen,
 * next-word, progress, errors and stats. init(id) creates a new thread for that id and sets it to
 * normal priority. start(id) then starts the stored thread, so init must come first or start meets
 * a null field. Any other id does nothing in either method. A Thread can be started only once, so
 * each new start needs a new init, which replaces the stored thread.
 */
final class ThreadManager
{
  private static ScreenThread screenThread;
  private static NextWordThread nextWordThread;
  private static ProgressThread progressThread;
  private static ErrorsThread errorsThread;
  private static StatsThread statsThread;
  
  private static void applyPriority(int workerId)
  {
    if (workerId == 1)
    {
          screenThread.setPriority(Thread.NORM_PRIORITY);
    }
    if (workerId == 2)
    {
          nextWordThread.setPriority(Thread.NORM_PRIORITY);
    }
    if (workerId == 3)
    {
          progressThread.setPriority(Thread.NORM_PRIORITY); 
    }
    if (workerId == 4)
    {
          errorsThread.setPriority(Thread.NORM_PRIORITY); 
    }
    if (workerId == 5)
    {
          statsThread.setPriority(Thread.NORM_PRIORITY);
    }
  }

  public static void init(int workerId)
  {
    if (workerId == 1)
    {
          screenThread = new ScreenThread();

          applyPriority(1);
    }
    if (workerId == 2)
    {
          nextWordThread = new NextWordThread();

          applyPriority(2);
    }
    if (workerId == 3)
    {
          progressThread = new ProgressThread();

          applyPriority(3);
    }
    if (workerId == 4)
    {
          errorsThread = new ErrorsThread();

          applyPriority(4);
    }
    if (workerId == 5)
    {
          statsThread = new StatsThread();

          applyPriority(5);
    }
  }

  public static void start(int workerId)
  {
    if (workerId == 1)
    {
      screenThread.start();
    }
    if (workerId == 2)
    {
      nextWordThread.start();
    }
    if (workerId == 3)
    {
      progressThread.start();
    }
    if (workerId == 4)
    {
      errorsThread.start();
    }
    if (workerId == 5)
    {
      statsThread.start();
    }
  }
}
