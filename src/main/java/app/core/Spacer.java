/*
 * Blank form item sized by a minimum width and height. It overrides addCommand, setLabel and
 * setDefaultCommand with bodies that do nothing, and forwards resource names to AppContext.
 */
package app.core;

import java.io.InputStream;

public class Spacer extends FormItem{

    public Spacer(int minWidth, int minHeight) {
    }

    public static final InputStream loadResource(Class type,  String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void setSpacerSize(int width, int height) {
        
    }

    @Override
    public void addCommand(MenuCommand c) {
        
    }

    @Override
    public void setLabel(String label) {
        
    }

    @Override
    public void setDefaultCommand(MenuCommand defaultCommand) {
        
    }
}
