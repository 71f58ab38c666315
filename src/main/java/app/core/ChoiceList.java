/*
 * A choice list screen built on ListBase that implements ItemList. Each query here returns a fixed
 * value (0, null or false), and the constructors and setters keep none of their arguments, so no
 * state carries between calls. openResource hands the name to AppContext.
 */
package app.core;

import java.io.InputStream;

public class ChoiceList extends ListBase implements ItemList{
    /**
     * A null constant, so passing it where a MenuCommand is expected passes null.
     */
    public static final MenuCommand  NONE_COMMAND      = null;

    public ChoiceList(String title, int choiceType) {
    }

    public ChoiceList(String title, int choiceType, String[] stringElements, BitmapImage[] imageElements) {
    }

    

    /**
     * The type argument is ignored; only the name reaches AppContext.
     */
    public static final InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    @Override
    public int addEntry(String label, BitmapImage icon) {
        // Returns 0 whatever label or icon is given.
        return 0;
    }

    @Override
    public int addFlags(boolean[] setState) {
        return 0;
    }

    @Override
    public void setStyle(int i, TextStyle style) {
        
    }

    @Override
    public void setEntry(int entryIndex, String label, BitmapImage icon) {
        
    }

    @Override
    public void setOverlay(TextHolder overlay) {
        
    }

    @Override
    public BitmapImage getEntry(int choiceIndex) {
        return null;
    }

    @Override
    public boolean isChecked(int elementNum) {
        return false;
    }

    @Override
    public void select(int n) {
        
    }

    @Override
    public TextStyle getStyle(int choiceIndex) {
        return null;
    }

    @Override
    public void setTitle(String s) {
        
    }

    @Override
    public void insertEntry(int index, String label, BitmapImage icon) {
        
    }

    @Override
    public void setChecked(int elementNum, boolean value) {
        
    }

    @Override
    public void removeCommand(MenuCommand command) {
        
    }

    @Override
    public void setFlags(boolean[] set) {
        
    }

    public void addSelectCommand(MenuCommand selectCommand) {
        
    }

    @Override
    public int getSelectedIndex() {
        // With size() also 0, callers see an empty list that still reports index 0 as selected.
        return 0;
    }

    @Override
    public void delete(int entryIndex) {
        
    }

    @Override
    public void clear() {
        
    }

    @Override
    public int getCursor() {
        // Returns 0 like getSelectedIndex, whatever select was last given.
        return 0;
    }

    @Override
    public String getString(int entryIndex) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }

}
