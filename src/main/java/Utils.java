import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Utils
{    
    /**
     * Null or malformed input gives 0, which looks the same as a real "0".
     */
    public static int parseInt(String s)
    {
        try
        {
           return Integer.parseInt(s);
        }
        catch (Exception e)
        {
        }
        
        return 0;
    }
    
    /**
     * Защищённый метод получения символа в строке
     * @param s строка
     * @param n индекс символа в строке
     * @return код символа в указанной позиции строки либо 0, если что-то пошло не так
     */
    public static int charAtOrZero(String s, int n)
    {
        // A null string or an index outside 0..length-1 gives 0.
        try
        {
          return s.charAt(n);
        }
        catch (Exception e)
        {
        }
        
        return   0;
    }

    /**
     * Защищённый метод установки символа в строке
     * @param original исходная строка
     * @param c символ для установки
     * @param pos позиция символа в строке
     * @return строка с заданным символом в позиции pos либо исходная строка, если что-то пошло не так
     */
    public static String withCharAt(String original, int c, int pos)
    {
        // If pos is out of range or original is null, the original is returned unchanged.
        try
        {
          StringBuffer buf = new StringBuffer(original);
          // The int is cut to 16 bits, so 0x10041 is stored as 0x0041.
          buf.setCharAt(pos, (char)c);

          return buf.toString();
        }
        catch (Exception e)
        {
        }
        
        return   original;
    }

    /**
     * Метод создания изображения из заданной части другого изображения
     * @param image исходное изображение
     * @param x координата X верхнего левого угла, с которой будет вырезан участок для нового изображения в исходном изображении
     * @param y координата Y верхнего левого угла, с которой будет вырезан участок для нового изображения в исходном изображении
     * @param width ширина нового изображения
     * @param height высота нового изображения
     * @return - новое изображение, полученное вырезанием изображения большего размера
     */
    public static Image cropImage(Image image, int x, int y, int width, int height)
    {
        // A zero or negative size, or a null source, fails here and falls through to the 1x1
        // result.
        try
        {
            // Создаём временный спрайт, на который и будем "переливать" часть исходного изображения
            Image temp   = Image.createImage(width, height);
            Graphics g   = temp.getGraphics();
            // Смещаем исходное изображение на -x, -y, чтобы нужный участок попал в левый верхний угол
            g.drawImage(image, -x, -y, Graphics.LEFT | Graphics.TOP);
            
            return temp;
        }
        catch (Exception e)
        {
        }
        
        return   Image.createImage(1, 1);
    }
    
    /**
     * Метод создания изображения из заданной части экрана
     * @param x координата X верхнего левого угла, с которой будет вырезан участок для нового изображения в исходном изображении
     * @param y координата Y верхнего левого угла, с которой будет вырезан участок для нового изображения в исходном изображении
     * @param width ширина нового изображения
     * @param height высота нового изображения
     * @return - новое изображение, полученное вырезанием изображения большего размера
     */
    public static Image cropScreen(int x, int y, int width, int height)
    {
        // Copies from the off-screen buffer rather than the display; it is null before startApp
        // and after destroyApp.
        return   cropImage(GameScreen.backImage, x, y, width, height);
    }

}
