final class ThreadManager
{
  private static AudioThread workerOne;
  private static TimerThread workerTwo;
  private static TaskThreadOne threadOne;
  private static TaskThreadTwo threadTwo;
  private static LogicThread workerThree;
  
  private static void applyPriority(int workerId)
  {
    if (workerId == 1)
    {
          workerOne.setPriority(5);
    }
    if (workerId == 2)
    {
          workerTwo.setPriority(5);
    }
    if (workerId == 3)
    {
          threadOne.setPriority(5); 
    }
    if (workerId == 4)
    {
          threadTwo.setPriority(5); 
    }
    if (workerId == 5)
    {
          workerThree.setPriority(5);
    }
  }

  public static void init(int workerId)
  {
    if (workerId == 1)
    {
          workerOne = new AudioThread();

          applyPriority(1);
    }
    if (workerId == 2)
    {
          workerTwo = new TimerThread();

          applyPriority(2);
    }
    if (workerId == 3)
    {
          threadOne = new TaskThreadOne();

          applyPriority(3);
    }
    if (workerId == 4)
    {
          threadTwo = new TaskThreadTwo();

          applyPriority(4);
    }
    if (workerId == 5)
    {
          workerThree = new LogicThread();

          applyPriority(5);
    }
  }

  public static void start(int workerId)
  {
    if (workerId == 1)
    {
      workerOne.start();
    }
    if (workerId == 2)
    {
      workerTwo.start();
    }
    if (workerId == 3)
    {
      threadOne.start();
    }
    if (workerId == 4)
    {
      threadTwo.start();
    }
    if (workerId == 5)
    {
      workerThree.start();
    }
  }
}
