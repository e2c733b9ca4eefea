/*
 * Drives one running word-trainer MIDlet through its menu, training cards, statistics page and
 * settings form, and checks the results in static fields and record stores. Each test reaches its
 * screen with select and press, which send key events to GameScreen.instance and wait until the
 * program has read them, or with tap for pointer input. Tests share one MIDlet, so word progress,
 * the errors list and the stored totals carry over from test to test; each test reads the state it
 * starts from instead of assuming a fresh one. Every wait is bounded by waitFor, which fails the
 * test after five seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the MIDlet once, in MicroEmulator's Headless, for the whole run and drives it with
 * the keys and taps of the default device.
 */
public class WordTrainerTest
{
    /**
     * Key codes passed straight to keyPressed; STAR is the character code of '*', which the tests
     * press to close a training session.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;

    @BeforeClass
    public static void startMidlet()
    {
        // The system class loader option is passed so the static fields the tests read should be
        // those of the classes the MIDlet runs on.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "FW" });
        // position stays null until the MIDlet has started, so this wait marks the end of startup.
        waitFor("start", () -> WordTrainer.position != null);
    }

    // "Выход" ends the MIDlet: checked last, as nothing runs after it
    @AfterClass
    public static void exitEndsMidlet()
    {
        select(3);
        press(FIRE);
        waitFor("the MIDlet to end", () -> FW.instance == null);
    }

    @Test
    public void dictionaryIsReadWholeAndSplit()
    {
        // The dictionary holds 40 pairs, index 0 being its first entry and 39 its last.
        assertEquals(40, WordTrainer.english.size());
        assertEquals(40, WordTrainer.russian.size());
        assertEquals("apple", WordTrainer.english.elementAt(0));
        assertEquals("яблоко", WordTrainer.russian.elementAt(0));
        assertEquals("spring", WordTrainer.english.elementAt(39));
        assertEquals("весна, пружина", WordTrainer.russian.elementAt(39));
        for (int index = 0; index < 40; index++)
        {
            // The entry itself is the assertion message, so a failure names the bad word.
            assertTrue((String) WordTrainer.english.elementAt(index), ((String) WordTrainer.english.elementAt(index)).matches("[a-z]+"));
            // A translation starts with a Cyrillic letter and then allows only letters, commas,
            // spaces and hyphens, as in an entry with two meanings.
            assertTrue((String) WordTrainer.russian.elementAt(index), ((String) WordTrainer.russian.elementAt(index)).matches("[а-я][а-я, -]*"));
        }
    }

    @Test
    public void menuMovesWithKeysAndTaps()
    {
        // From row 0, four DOWN presses go 1, 2, 3 and then stay at 3, so the selection stops at
        // the last row instead of wrapping.
        select(0);
        press(DOWN);
        assertEquals(1, UiHelper.getSelectedIndex());
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(3, UiHelper.getSelectedIndex());
        press(UP);
        assertEquals(2, UiHelper.getSelectedIndex());

        // first tap chooses the row, a tap outside the menu does nothing, a second tap opens it
        WordTrainer.pageText = null;
        tap(1);
        assertEquals(1, UiHelper.getSelectedIndex());
        // y = 5 lies above the 80-pixel menu, which is centred in the background image.
        tapAt(5);
        assertEquals(1, UiHelper.getSelectedIndex());
        // (height - 80) / 2 + 80 is the first pixel below the fourth row, just outside the menu.
        tapAt((GameScreen.backImage.getHeight() - 80) / 2 + 80);
        assertEquals(1, UiHelper.getSelectedIndex());
        assertEquals(null, WordTrainer.pageText);
        tap(1);
        // A tap on the row that is already selected opens row 1, the statistics page.
        waitFor("the statistics page", () -> WordTrainer.pageText != null);
        // After the page is closed, DOWN moving 1 to 2 shows the selection was kept.
        press(FIRE);
        press(DOWN);
        assertEquals(2, UiHelper.getSelectedIndex());
    }

    // A character outside the font takes no room, a newline ends the line of its word,
    // and a tag after a line's first word leaves that word in the line's own font
    @Test
    public void textIsMeasuredWrappedAndDrawnLineByLine() throws Exception
    {
        // The dash and the closing quote add no width, so both strings measure like "ab".
        assertEquals(UiHelper.measureText("ab"), UiHelper.measureText("a\u2014b\u2019"));
        // Wrapping and painting a text that holds these characters must complete without an
        // exception.
        UiHelper.wrapText("don\u2019t \u2014 stop", 100);
        UiHelper.paint();
        UiHelper.wrapText("one\ntwo", 100);
        java.lang.reflect.Field lines = UiHelper.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // The private lines field is read by reflection: the first line keeps its newline, the
        // second ends with a space.
        assertEquals("[one\n, two ]", lines.get(null).toString());

        assertArrayEquals(firstWordDrawn("ab cd"), firstWordDrawn("ab <lbp0000FFw>cd"));
    }

    @Test
    public void gradingWaitsForAnswerAndForgottenWordAndTotalsAreSaved()
    {
        // Before FIRE shows the answer, LEFT and RIGHT must leave the word, both counters and its
        // learned flag unchanged.
        openTraining();
        int word = WordTrainer.position.current;
        int remembered = WordTrainer.remembered.count;
        int forgotten = WordTrainer.forgotten.count;
        press(LEFT);
        press(RIGHT);
        assertEquals(word, WordTrainer.position.current);
        assertEquals(remembered, WordTrainer.remembered.count);
        assertEquals(forgotten, WordTrainer.forgotten.count);
        assertEquals('0', WordTrainer.learned.str.charAt(word));

        // LEFT grades the shown word as forgotten.
        answer(LEFT);
        assertEquals(forgotten + 1, WordTrainer.forgotten.count);
        waitFor("the word in the errors store", () -> listed(stored("errors"), word));
        press(STAR);
        // The stats store holds the two totals as "remembered,forgotten", written once STAR has
        // been pressed.
        waitFor("the totals in the stats store", () -> stored("stats").equals(remembered + "," + (forgotten + 1)));
    }

    @Test
    public void roundAsksEachWordOnceAndStartsAgainWhenAllAreLearned()
    {
        openTraining();
        int rememberedWord = WordTrainer.position.current;
        answer(RIGHT);
        waitFor("the word in the progress store", () -> listed(stored("progress"), rememberedWord));
        int forgottenWord = WordTrainer.position.current;
        answer(LEFT);
        waitFor("the word in the errors store", () -> listed(stored("errors"), forgottenWord));

        // in order, the rest of the round runs past the remembered word, which is skipped
        int unlearned = WordTrainer.learned.str.replace("1", "").length();
        Set<Integer> asked = new HashSet<Integer>();
        asked.add(rememberedWord);
        int word = -1;
        for (int step = 0; step < unlearned; step++)
        {
            word = WordTrainer.position.current;
            assertTrue("asked twice: " + word, asked.add(word));
            assertEquals('0', WordTrainer.learned.str.charAt(word));
            answer(RIGHT);
            final int learnedWord = word;
            // The last answer ends the round and empties the progress store, so no progress entry
            // is awaited for it.
            if (step < unlearned - 1)
            {
                waitFor("the word in the progress store", () -> listed(stored("progress"), learnedWord));
            }
        }
        // in order, the forgotten word comes back last; remembered, it leaves the errors list
        assertEquals(forgottenWord, word);
        // A new round clears every learned flag.
        waitFor("a new round", () -> WordTrainer.learned.str.indexOf('1') < 0);
        assertEquals("", stored("progress"));
        waitFor("the word out of the errors store", () -> !listed(stored("errors"), forgottenWord));
        press(STAR);
    }

    @Test
    public void statisticsPageShowsFiguresAndErrorWords()
    {
        openTraining();
        int word = WordTrainer.position.current;
        answer(LEFT);
        press(STAR);

        select(1);
        WordTrainer.pageText = null;
        press(FIRE);
        waitFor("the statistics page", () -> WordTrainer.pageText != null);
        String page = WordTrainer.pageText;
        // Counts the '1' flags, the number of learned words.
        int learned = WordTrainer.learned.str.replace("0", "").length();
        // Each figure is followed by a space, so "Выучено: 4 " cannot also match a count of 40.
        assertTrue(page, page.contains("Слов в словаре: 40 "));
        assertTrue(page, page.contains("Выучено: " + learned + " "));
        assertTrue(page, page.contains("Помню: " + WordTrainer.remembered.count + " "));
        assertTrue(page, page.contains("Не помню: " + WordTrainer.forgotten.count + " "));
        // An error word is listed as "english - russian".
        assertTrue(page, page.contains(WordTrainer.english.elementAt(word) + " - " + WordTrainer.russian.elementAt(word)));
        press(FIRE);
        press(DOWN);
        assertEquals(2, UiHelper.getSelectedIndex());
    }

    @Test
    public void settingsAreSavedPreselectedAndFollowedByTraining() throws Exception
    {
        openSettings();
        ((ChoiceGroup) FW.form.get(1)).setSelectedIndex(1, true);
        confirmSettings();
        // The settings record holds the selected index of each group, first group first.
        assertEquals("0,1", storedUtf("settings"));

        openTraining();
        int word = WordTrainer.position.current;
        // With the second group at index 1, the card shows the Russian word first and the English
        // one second.
        assertEquals(WordTrainer.russian.elementAt(word), WordTrainer.card.s1);
        assertEquals(WordTrainer.english.elementAt(word), WordTrainer.card.s2);
        press(STAR);

        // opened again: the same two groups, the saved choice preselected over the form's last one
        ((ChoiceGroup) FW.form.get(1)).setSelectedIndex(0, true);
        // The form's selection was changed before opening, so a 1 here comes from the saved
        // record.
        openSettings();
        assertEquals(2, FW.form.size());
        assertEquals(1, ((ChoiceGroup) FW.form.get(1)).getSelectedIndex());
        ((ChoiceGroup) FW.form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) FW.form.get(1)).setSelectedIndex(0, true);
        // A start 20 places away, e.g. word 25 gives 5, cannot be the current word.
        final int start = (word + 20) % 40;
        // The stub returns start for every bound, fixing where the next round begins.
        GameScreen.random = new Random()
        {
            public int nextInt(int bound)
            {
                return start;
            }
        };
        confirmSettings();
        assertEquals("1,0", storedUtf("settings"));

        // The expected first card is the first unlearned word after start, wrapping past 39: with
        // start 5, index 6 learned and 7 not, it is 7.
        int expected = start + 1;
        while (WordTrainer.learned.str.charAt(expected % 40) == '1')
        {
            expected++;
        }
        openTraining();
        assertEquals(expected % 40, WordTrainer.position.current);
        // With the second group back at 0, the English word is shown first.
        assertEquals(WordTrainer.english.elementAt(expected % 40), WordTrainer.card.s1);
        press(STAR);

        // A real Random is restored before the settings are set back to "0,0" for the tests that
        // follow.
        GameScreen.random = new Random();
        openSettings();
        ((ChoiceGroup) FW.form.get(0)).setSelectedIndex(0, true);
        confirmSettings();
        assertEquals("0,0", storedUtf("settings"));
    }

    private static void openTraining()
    {
        // The card text is cleared so the wait below sees a newly shown card, not an old one.
        WordTrainer.card.s1 = "";
        select(0);
        press(FIRE);
        waitFor("a card", () -> WordTrainer.card.s1.length() > 0);
    }

    private static void answer(int key)
    {
        int word = WordTrainer.position.current;
        // FIRE reveals the answer; only then does the grading key count.
        press(FIRE);
        assertTrue(WordTrainer.answerShown);
        press(key);
        // Returns once the trainer has moved to another word.
        waitFor("the next card", () -> WordTrainer.position.current != word);
    }

    private static void openSettings()
    {
        select(2);
        press(FIRE);
        waitFor("the settings form", () -> FW.currentDisplayable == FW.form);
    }

    private static void confirmSettings()
    {
        // The OK command is delivered straight to commandAction, as if chosen on the form.
        FW.instance.commandAction(new Command("OK", Command.OK, 1), FW.form);
        waitFor("the canvas", () -> FW.currentDisplayable == GameScreen.instance);
    }

    private static void select(int item)
    {
        // Four UP presses reach row 0 from any of the four rows; the assertion checks the result.
        for (int step = 0; step < 4; step++)
        {
            press(UP);
        }
        for (int step = 0; step < item; step++)
        {
            press(DOWN);
        }
        assertEquals(item, UiHelper.getSelectedIndex());
    }

    // The key is taken once the program has read it; a short pause lets it act on it
    private static void press(int key)
    {
        GameScreen.instance.keyPressed(key);
        GameScreen.instance.keyReleased(key);
        waitFor("the key to be read", () -> GameScreen.lastKey == 0);
        // 120 ms for the program to act on the key after reading it.
        pause();
    }

    private static void tap(int row)
    {
        // Rows are 20 pixels tall, so row * 20 + 10 hits the middle of the row.
        tapAt((GameScreen.backImage.getHeight() - 80) / 2 + row * 20 + 10);
    }

    private static void tapAt(int y)
    {
        PointerScreen screen = (PointerScreen) GameScreen.instance;
        screen.pointerPressed(40, y);
        // The release is sent only after the press has been read, so the two are handled as
        // separate events.
        waitFor("the tap to be read", () -> PointerScreen.isPointerDown() == 0);
        screen.pointerReleased(40, y);
        pause();
    }

    // Pixels of the first word of a text drawn in a TextPane, as the statistics page draws it
    private static int[] firstWordDrawn(String text)
    {
        Image image = Image.createImage(200, 40);
        Graphics graphics = image.getGraphics();
        TextPane pane = new TextPane();
        // The text is laid out in a 200 by 40 image and drawn in black.
        pane.layout(0, 0, 200, 40, 10, 0, 0, 0, 0, graphics, text);
        graphics.setColor(0);
        pane.draw();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int width = font.stringWidth("ab");
        int[] pixels = new int[width * font.getHeight()];
        // Only a block one medium system-font line high and as wide as "ab" is read, so the
        // comparison covers just the first word.
        image.getRGB(pixels, 0, width, 0, 0, width, font.getHeight());
        return pixels;
    }

    private static boolean listed(String list, int word)
    {
        // Commas are added around both sides, so word 1 does not match an entry of 11 or 21.
        return ("," + list + ",").contains("," + word + ",");
    }

    // All records of a store, joined by commas
    private static String stored(String name)
    {
        RecordStore store = RecordStoreUtil.openStore(name);
        StringBuilder text = new StringBuilder();
        // Record ids are read from 1 up to the record count.
        for (int id = 1; id <= RecordStoreUtil.getNumRecords(store); id++)
        {
            text.append(id > 1 ? "," : "").append(RecordStoreUtil.getRecord(store, id));
        }
        RecordStoreUtil.closeStore(store);
        return text.toString();
    }

    private static String storedUtf(String name) throws Exception
    {
        RecordStore store = RecordStoreUtil.openStore(name);
        // A settings store must hold exactly one record, read as a UTF string.
        assertEquals(1, store.getNumRecords());
        String text = UiHelper.readRecordUtf(store);
        RecordStoreUtil.closeStore(store);
        return text;
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(120);
        }
        catch (InterruptedException e)
        {
        }
    }

    private static void waitFor(String what, BooleanSupplier condition)
    {
        // Polls every 120 ms and fails after 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what);
            }
            pause();
        }
    }
}
