/*
 * Declares a slider form item holding a value against a maximum, built from a label, an
 * orientation flag, a step count and an initial value. Every setter has an empty body and the
 * getters return 0 or false, so a value set here is not read back.
 */
package app.core;

import java.io.InputStream;

/**
 * Form item representing a slider control with a value and a maximum value.
 */
public class SliderBar extends FormItem {
  /**
   * -1 lies outside the 0 to 3 range of the other value codes.
   */
  public static final int VALUE_UNSET = -1;
  public static final int VALUE_MIN           = 0;
  public static final int VALUE_STEP          = 1;
  public static final int VALUE_PAGE          = 2;
  public static final int VALUE_MAX           = 3;

  /**
   * None of the arguments is stored, so getMaxValue returns 0 rather than the step count.
   */
  public SliderBar( String label , boolean vertical , int steps , int initial ){}

  public static final InputStream loadResource(Class cls, String name) {
    return AppContext.getResourceAsStream(name);
  }

  public void setPreferredSize( int width ,int height ){}
  public void addCommand( MenuCommand command ){}
  public void setItemListener( ItemListener listener ){}
  public void setLabel( String label ){}
  public void setDefaultCommand( MenuCommand command ){}
  public void setLayout( int layout ){}
  public int getMaxValue( ){return 0;}
  public int getValue( ){return 0;}
  public boolean isInteractive( ){return false;}
  public void setMaxValue( int newMax ){}
  public void setValue( int value ){}
}
