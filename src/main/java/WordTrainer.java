/*
 * A flashcard trainer for word pairs. startApp loads the dictionary into two parallel vectors and
 * restores learned flags, the error list, counters and settings from record stores; it must run
 * before showMainMenu, which then loops on keys and pointer input and opens training, statistics
 * or settings. Training walks the unlearned words, and each grade updates the shared static state
 * and starts numbered ThreadManager tasks. The synchronized methods read and change the same
 * static fields that the UI loops change.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class WordTrainer
{
    private static final String PROGRESS = "progress";
    private static final String ERRORS   = "errors";
    private static final String STATS    = "stats";
    private static final String SETTINGS = "settings";

    private static final String[] MENU = { "Учить слова", "Статистика", "Настройки", "Выход" };
    private static final int ITEM_HEIGHT = 20;

    /**
     * Parallel lists: the same index gives a word's English and Russian forms, and that index is
     * the word number used in learned, errors and the progress store.
     */
    static Vector english;
    static Vector russian;
    // Карточка: s1 - вопрос, s2 - ответ
    static TextPair card;
    // Слова: prev - последнее запомненное, current - на карточке, total - всего
    static IntState position;
    static Counter remembered;
    static Counter forgotten;
    // Флаги выученных слов, по символу '1' / '0' на слово
    static TextHolder learned;
    // Номера забытых слов через запятую
    static LabelHolder errors;
    // Настройки: 0 - по порядку / 1 - случайно; 0 - английский первым / 1 - русский первым
    static int order;
    static int direction;
    /**
     * True once FIRE has revealed the answer; grading keys are ignored until then.
     */
    static boolean answerShown;
    // Текст страницы статистики
    static String pageText;

    /**
     * Screen size, taken in startApp from the back image rather than from a canvas.
     */
    private static int width;
    private static int height;

    public static void startApp()
    {
        // These sizes are read first, because every later layout call depends on width and height.
        width  = GameScreen.backImage.getWidth();
        height = GameScreen.backImage.getHeight();
        UiHelper.init();
        UiHelper.setCurrent(0);
        UiHelper.loadFont("font");

        // Словарь: записи "english русский"
        english = new Vector();
        russian = new Vector();
        int count = UiHelper.countRecords("words.dat");
        UiHelper.loadData("words.dat");
        UiHelper.setReadPos(0);
        StringBuffer flags = new StringBuffer();
        for (int index = 0; index < count; index++)
        {
            // Each record splits into field 0 (English, trimmed) and field 1 (Russian).
            UiHelper.splitFields(UiHelper.readField());
            english.addElement(UiHelper.get(0).trim());
            russian.addElement(UiHelper.get(1));
            // One '0' is added per word, so learned.str is exactly count characters long and
            // starts with nothing learned.
            flags.append('0');
        }

        position = new IntState();
        position.total   = count;
        // Starting at count - 1 makes the first sequential pick wrap to index 0.
        position.current = count - 1;
        card = new TextPair();
        answerShown = false;

        learned = new TextHolder();
        learned.str = flags.toString();
        RecordStore store = RecordStoreUtil.openStore(PROGRESS);
        int records = RecordStoreUtil.getNumRecords(store);
        // Each progress record holds one word number, and that word's flag is set to '1'.
        // Duplicate records only set the same flag again.
        for (int id = 1; id <= records; id++)
        {
            learned.str = Utils.withCharAt(learned.str, '1', Utils.parseInt(RecordStoreUtil.getRecord(store, id)));
        }
        RecordStoreUtil.closeStore(store);

        errors = new LabelHolder();
        errors.label = readRecord(ERRORS);

        // ",0,0" в конце даёт нули, пока записи нет
        remembered = new Counter();
        forgotten  = new Counter();
        // For example, a stored "5,2" becomes "5,2,0,0" and gives 5 remembered and 2 forgotten.
        UiHelper.splitBy(readRecord(STATS) + ",0,0", ",");
        remembered.count = Utils.parseInt(UiHelper.get(0));
        forgotten.count  = Utils.parseInt(UiHelper.get(1));

        store = RecordStoreUtil.openStore(SETTINGS);
        UiHelper.splitBy(UiHelper.readRecordUtf(store) + ",0,0", ",");
        RecordStoreUtil.closeStore(store);
        order     = Utils.parseInt(UiHelper.get(0));
        direction = Utils.parseInt(UiHelper.get(1));

        ThreadManager.init(1);
        ThreadManager.start(1);
    }

    public static void showMainMenu() throws IOException
    {
        clearScreen();
        Image bar = Image.createImage(width, ITEM_HEIGHT);
        Graphics graphics = bar.getGraphics();
        graphics.setColor(0x99CCFF);
        graphics.fillRect(0, 0, width, ITEM_HEIGHT);
        Image icon = Image.createImage("/icon.png");

        UiHelper.resetMenu();
        // Centres the item block vertically. With a height of 320 and four 20-pixel items, the top
        // is (320 - 80) / 2 = 120.
        UiHelper.setViewport(0, (height - MENU.length * ITEM_HEIGHT) / 2, width, MENU.length * ITEM_HEIGHT);
        UiHelper.setItemHeight(ITEM_HEIGHT);
        for (int item = 0; item < MENU.length; item++)
        {
            UiHelper.addItem(icon, MENU[item]);
        }
        UiHelper.setSelectionBar(bar);

        while (true)
        {
            clearScreen();
            UiHelper.setAlign(0);
            UiHelper.paintMenu();

            int choice = -1;
            int key = nextKey();
            if (key == Canvas.UP)
            {
                UiHelper.moveUp();
            }
            if (key == Canvas.DOWN)
            {
                UiHelper.moveDown();
            }
            if (key == Canvas.FIRE)
            {
                choice = UiHelper.getSelectedIndex();
            }
            // Pointer input is checked after the keys in the same pass, so a confirmed tap
            // replaces any key choice made in that frame.
            if (PointerScreen.isPointerDown() == 1)
            {
                UiHelper.selectAt(PointerScreen.pointerX, PointerScreen.pointerY);
                PointerScreen.clearPointer();
                if (UiHelper.consumeSelection() == 1)
                {
                    choice = UiHelper.getSelectedIndex();
                }
            }

            if (choice == 0)
            {
                train();
            }
            if (choice == 1)
            {
                showStats();
            }
            if (choice == 2)
            {
                showSettings();
            }
            if (choice == 3)
            {
                return;
            }
        }
    }

    // Выбирает следующее невыученное слово и кладёт его на карточку
    public static synchronized void loadNextRecollection()
    {
        // Without this reset, the search loop below would never find a '0' and would not end.
        if (learned.str.indexOf('0') < 0)
        {
            // Все слова выучены: начинается новый круг
            RecordStoreUtil.deleteStore(PROGRESS);
            // The progress store is deleted as well, so the next start of the program does not
            // restore the finished round.
            learned.str = learned.str.replace('1', '0');
        }
        // In random mode the search starts after a random index, so the chosen word is the first
        // unlearned word following it.
        int next = (order == 0) ? position.current : GameScreen.random.nextInt(position.total);
        do
        {
            // The index is advanced before the test, so the current word is never picked again
            // while another word is unlearned. For example, with total 5, flags "11010" and
            // current 4, the loop checks 0 and 1 and stops at 2.
            next = (next + 1) % position.total;
        }
        while (Utils.charAtOrZero(learned.str, next) == '1');

        position.current = next;
        // direction 0 asks in English and answers in Russian; direction 1 swaps them.
        card.s1 = (String) (direction == 0 ? english : russian).elementAt(next);
        card.s2 = (String) (direction == 0 ? russian : english).elementAt(next);
    }

    public static synchronized void appendProgress()
    {
        // Слово могло уже уйти в новый круг
        if (Utils.charAtOrZero(learned.str, position.prev) == '1')
        {
            RecordStore store = RecordStoreUtil.openStore(PROGRESS);
            RecordStoreUtil.addRecord(store, "" + position.prev);
            RecordStoreUtil.closeStore(store);
        }
    }

    public static synchronized void saveErrors()
    {
        writeRecord(ERRORS, errors.label);
    }

    public static synchronized void saveStats()
    {
        writeRecord(STATS, remembered.count + "," + forgotten.count);
    }

    /**
     * A loop that runs until * is pressed. Each pass redraws the card, then waits for one key.
     */
    private static void train()
    {
        answerShown = false;
        ThreadManager.init(2);
        ThreadManager.start(2);
        while (true)
        {
            clearScreen();
            drawText(card.s1, 30, 45);
            if (answerShown)
            {
                drawText(card.s2, 90, 45);
                drawText("Влево - не помню, вправо - помню", height - 40, 35);
            }
            else
            {
                drawText("Огонь - ответ, * - меню", height - 40, 35);
            }

            int key = nextKey();
            if (key == Canvas.KEY_STAR)
            {
                ThreadManager.init(5);
                ThreadManager.start(5);
                return;
            }
            if (key == Canvas.FIRE)
            {
                answerShown = true;
            }
            // LEFT and RIGHT count only after the answer is shown, so a word cannot be graded
            // unseen.
            if (answerShown && (key == Canvas.LEFT || key == Canvas.RIGHT))
            {
                grade(key == Canvas.RIGHT);
            }
        }
    }

    /**
     * Grades the card on screen. A remembered word is flagged as learned, recorded in prev and
     * removed from the error list. A forgotten word is moved to the end of that list. The answer
     * is then hidden and the next ThreadManager task is started.
     */
    private static void grade(boolean remember)
    {
        int index = position.current;
        // The word is removed first, so a forgotten word appears only once. With errors "3,7,12",
        // forgetting 7 gives "3,12,7".
        String rest = errorsWithout(index);
        if (remember)
        {
            remembered.count++;
            learned.str = Utils.withCharAt(learned.str, '1', index);
            position.prev = index;
            ThreadManager.init(3);
            ThreadManager.start(3);
        }
        else
        {
            forgotten.count++;
            rest = rest + (rest.length() > 0 ? "," : "") + index;
        }
        // The errors task is started only when the list really changed. Remembering a word that
        // was never listed leaves it unchanged.
        if (!rest.equals(errors.label))
        {
            errors.label = rest;
            ThreadManager.init(4);
            ThreadManager.start(4);
        }
        answerShown = false;
        ThreadManager.init(2);
        ThreadManager.start(2);
    }

    // Список ошибок без слова index
    private static String errorsWithout(int index)
    {
        StringBuffer rest = new StringBuffer();
        UiHelper.splitBy(errors.label, ",");
        for (int item = 0; item < UiHelper.getItemCount(); item++)
        {
            // Items are compared as numbers, while the original text of each kept item is copied
            // into the result.
            if (Utils.parseInt(UiHelper.get(item)) != index)
            {
                rest.append(rest.length() > 0 ? "," : "").append(UiHelper.get(item));
            }
        }
        return rest.toString();
    }

    private static void showStats()
    {
        int count = 0;
        // Counts only indexes below total, so any flag characters beyond the dictionary are
        // ignored.
        for (int index = 0; index < position.total; index++)
        {
            if (Utils.charAtOrZero(learned.str, index) == '1')
            {
                count++;
            }
        }
        StringBuffer text = new StringBuffer("<lbs000000c>Статистика #</>Слов в словаре: " + position.total
            + " #Выучено: " + count + " #Помню: " + remembered.count + " #Не помню: " + forgotten.count + " #Ошибки:");
        UiHelper.splitBy(errors.label, ",");
        for (int item = 0; item < UiHelper.getItemCount(); item++)
        {
            int index = Utils.parseInt(UiHelper.get(item));
            // Each error number is used to look up both forms of the word, so the list shows the
            // words themselves, not their indexes.
            text.append(" #" + english.elementAt(index) + " - " + russian.elementAt(index));
        }
        pageText = text.toString();
        UiHelper.initScreen();
        UiHelper.drawTextBox(4, 4, width - 8, height - 8, 4, 0, pageText);

        // Pages through the text with UP and DOWN. FIRE or * returns to the menu.
        while (true)
        {
            clearScreen();
            UiHelper.drawScreen();
            int key = nextKey();
            if (key == Canvas.UP)
            {
                UiHelper.pageUp();
            }
            if (key == Canvas.DOWN)
            {
                UiHelper.pageDown();
            }
            if (key == Canvas.FIRE || key == Canvas.KEY_STAR)
            {
                return;
            }
        }
    }

    private static void showSettings()
    {
        // Форма собирается один раз
        if (FW.form.size() == 0)
        {
            int group = ChoiceUtil.createGroup("Порядок");
            ChoiceUtil.appendChoice(group, "По порядку");
            ChoiceUtil.appendChoice(group, "Случайно");
            group = ChoiceUtil.createGroup("Направление");
            ChoiceUtil.appendChoice(group, "Английский - русский");
            ChoiceUtil.appendChoice(group, "Русский - английский");
            FW.form.addCommand(new Command("OK", Command.OK, 1));
        }
        // The controls are set from the current values each time, so the form shows what is saved
        // even if the last visit changed it.
        UiHelper.setChoiceIndex(0, order);
        UiHelper.setChoiceIndex(1, direction);
        show(FW.form);

        // lastCommand is cleared before waiting, so a command left over from an earlier visit
        // cannot end the wait at once.
        FW.lastCommand = null;
        while (FW.lastCommand == null)
        {
            nextKey();
        }
        order     = ChoiceUtil.getSelectedIndex(0);
        direction = ChoiceUtil.getSelectedIndex(1);

        RecordStore store = RecordStoreUtil.openStore(SETTINGS);
        // The settings store keeps a single record: it is added the first time and overwritten at
        // id 1 after that.
        if (RecordStoreUtil.getNumRecords(store) == 0)
        {
            UiHelper.writeRecordUtf(store, order + "," + direction);
        }
        else
        {
            UiHelper.setRecordUtf(store, order + "," + direction, 1);
        }
        RecordStoreUtil.closeStore(store);
        show(GameScreen.instance);
    }

    private static void show(Displayable displayable)
    {
        Display.getDisplay(FW.instance).setCurrent(displayable);
        // The new screen is also kept in a field next to the Display call.
        FW.currentDisplayable = displayable;
    }

    // Ждёт кадр и возвращает нажатую клавишу: игровое действие либо KEY_STAR
    private static int nextKey()
    {
        try
        {
            // The 40 ms pause sets the pace of every UI loop.
            Thread.sleep(40);
        }
        catch (Exception e)
        {
        }
        int key = GameScreen.lastKey;
        // Reads and clears the last key, so each press is returned once. The result is 0 when
        // nothing was pressed.
        GameScreen.lastKey = 0;
        // KEY_STAR is returned as a raw key code, because callers compare it with Canvas.KEY_STAR
        // rather than with a game action.
        if (key == 0 || key == Canvas.KEY_STAR)
        {
            return key;
        }
        return GameScreen.instance.getGameAction(key);
    }

    private static void clearScreen()
    {
        GameScreen.bufferGraphics.setColor(0xFFFFFF);
        GameScreen.bufferGraphics.fillRect(0, 0, width, height);
    }

    // Текст растровым шрифтом по центру полосы экрана
    private static void drawText(String text, int top, int blockHeight)
    {
        // Leaves a 4-pixel margin on each side and centres the wrapped text inside the band.
        UiHelper.setBounds(4, top, width - 8, blockHeight);
        UiHelper.setAlign(1);
        UiHelper.wrapText(text, width - 8);
        UiHelper.paint();
    }

    private static String readRecord(String storeName)
    {
        RecordStore store = RecordStoreUtil.openStore(storeName);
        // Always reads record id 1, which matches the single-record layout that writeRecord keeps.
        String text = RecordStoreUtil.getRecord(store, 1);
        RecordStoreUtil.closeStore(store);
        return text;
    }

    // Пишет единственную запись хранилища
    private static void writeRecord(String storeName, String text)
    {
        RecordStore store = RecordStoreUtil.openStore(storeName);
        if (RecordStoreUtil.getNumRecords(store) == 0)
        {
            RecordStoreUtil.addRecord(store, text);
        }
        else
        {
            RecordStoreUtil.setRecord(store, text, 1);
        }
        RecordStoreUtil.closeStore(store);
    }
}
