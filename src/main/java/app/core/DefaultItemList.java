/*
 * Implements ItemList as a form item that keeps no entries. Queries answer 0, false or null, so
 * size stays 0 while getSelectedIndex and getCursor still report 0 on that empty list. Mutators
 * such as addEntry, setChecked or clear leave nothing changed.
 */
package app.core;

import java.io.InputStream;

/**
 * Stub item list; every method does nothing and returns a default value.
 */
public class DefaultItemList  extends FormItem implements ItemList {
  public DefaultItemList( String titles , int optionCount ) {}
  /**
   * The resource prefix, titles and images are not stored, so this constructor leaves the list as
   * empty as the other one.
   */
  public DefaultItemList( String resourcePrefix , int optionCount , String[] titles , BitmapImage[] images ) {}

  public static final InputStream loadResource(Class cls, String name) {
    return AppContext.getResourceAsStream(name);
  }

  /**
   * Returns 0 as the index whatever text or image is passed, and size still reports 0 afterwards.
   */
  public int addEntry( String text , BitmapImage image ){return 0;};
  public int addFlags( boolean[] flags ){return 0;};
  public void setStyle( int index ,TextStyle style ){}
  public void setEntry( int index ,String text , BitmapImage image ){}
  public BitmapImage getEntry( int index ){return null;}
  public boolean isChecked( int index ){return false;}
  public void select( int index ){}
  public TextStyle getStyle( int index ){return null;}
  public void insertEntry( int index ,String text , BitmapImage image ){}
  public void setChecked( int index ,boolean checked ){}
  public void setFlags( boolean[] flags ){}
  public int getSelectedIndex( ){return 0;}
  public void delete( int index ){}
  public void clear( ){}
  public int getCursor( ){return 0;}
  public String getString( int index ){return null;}
  public int size( ){return 0;}
}
