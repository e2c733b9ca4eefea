/*
 * Builds single-selection ChoiceGroup items inside FW.form and reads them back. createGroup
 * appends a new EXCLUSIVE group and returns its index, which callers then pass to appendChoice and
 * getSelectedIndex. Any exception, including a bad index or an item that is not a ChoiceGroup,
 * comes back as -1.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

public final class ChoiceUtil {
    public static int createGroup(String title) {
        try {
            ChoiceGroup group = new ChoiceGroup(title, Choice.EXCLUSIVE);
            return FW.form.append(group);
        } catch (Exception error) {
            return -1;
        }
    }

    public static int appendChoice(int groupIndex, String text) {
        try {
            return ((ChoiceGroup) FW.form.get(groupIndex)).append(text, null);
        } catch (Exception error) {
            return -1;
        }
    }

    public static int getSelectedIndex(int groupIndex) {
        try {
            return ((ChoiceGroup) FW.form.get(groupIndex)).getSelectedIndex();
        } catch (Exception error) {
            return -1;
        }
    }
}
