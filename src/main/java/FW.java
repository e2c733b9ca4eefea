/*
 * MIDlet that, on its first start, builds a PointerScreen canvas and hands it to GameScreen as the
 * shared instance. It also gives GameScreen an off-screen image and its Graphics, sized to the
 * canvas, to draw into, shows the canvas and starts one thread running it. Commands from the
 * canvas and the shared form are only stored in lastCommand for other code to poll. Later startApp
 * calls just repaint, and destroyApp clears the static references before reporting destruction.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener
{
  private GameScreen canvas;
  /**
   * Stays true after the first start, so resuming after a pause never launches a second canvas
   * thread.
   */
  private boolean started = false;
  
  public static FW instance = null;
  private Display display;
  
  public static Form form;
  
  public static Command lastCommand;
  
  public static Displayable currentDisplayable;
  
  public FW()
  {
    this.canvas = null;
  }
  
  public void startApp()
  {
    this.display = Display.getDisplay(this);
    instance     = this;
    lastCommand  = null;
        
    if (this.canvas == null)
    {
      this.canvas = new PointerScreen();
      
      GameScreen.instance = this.canvas;
      
      // The buffer takes the canvas size read at this moment, so a later size change is not
      // reflected in it.
      GameScreen.backImage    = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
      GameScreen.bufferGraphics = GameScreen.backImage.getGraphics();
      
      GameScreen.lastKey = 0;
      
      // Создаём экземпляры экранов ввода текста, диалога и списка заранее
      new TextBox("","",2,TextField.ANY);
      new Alert("","",null,AlertType.INFO);
      new List("",Choice.IMPLICIT);
      
      this.display.setCurrent(this.canvas);
      currentDisplayable = this.canvas;
      try
      {
        this.canvas.setCommandListener(this);
      }
      catch(Exception e)
      {
      }
      
      form = new Form("");
      form.setCommandListener(this);
    } 
    else
    {
      this.canvas.repaint();
      this.canvas.serviceRepaints();
    }
    
    // Поток экрана запускается только один раз
    if (!started)
    {
      // The canvas itself is the Runnable, so its run method becomes the screen loop.
      new Thread(this.canvas).start();
      started = true;
    }
 }
  
  public void pauseApp() 
  {
  }
  
  public void destroyApp(boolean unconditional)
  {
    this.canvas = null;
    GameScreen.backImage = null;
    GameScreen.bufferGraphics = null;
    currentDisplayable = null;
    form = null;
    instance = null;
    lastCommand = null;

    notifyDestroyed();
  }

  public void commandAction(Command command, Displayable displayable) 
  {
      // Only the latest command is kept: one not yet read is overwritten, and the source
      // displayable is ignored.
      lastCommand = command;
  }
  
}
