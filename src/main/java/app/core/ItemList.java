/*
 * Defines the contract for an index-addressed list whose entries each pair text with an optional
 * BitmapImage and a TextStyle, and carry a checked state. Callers add, insert, replace or delete
 * entries by index, read them back with getString and getEntry, and track a selection and a
 * cursor.
 */
package app.core;

/**
 * List of entries, each with text and an optional image.
 */
public interface ItemList {
  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTI = 2;
  /**
   * The mode values 1, 2 and 4 are distinct bits, with MODE_NONE as 0.
   */
  public static final int MODE_ALL = 4;
  public static final int FLAG_SELECTED = 1;
  public static final int FLAG_CHECKED = 2;
  /**
   * 3 equals FLAG_SELECTED | FLAG_CHECKED.
   */
  public static final int FLAG_HIDDEN = 3;

  public void setStyle( int index , TextStyle style);

  public void setFlags( boolean[] flags);

  public void clear( );

  public void setChecked( int index ,boolean checked);

  public void insertEntry( int index ,String text , BitmapImage image);


  public int addEntry(String text, BitmapImage image);

  public boolean isChecked( int index );

  public String getString( int index );

  public int addFlags(boolean[] flags);

  public BitmapImage getEntry( int index );

  public void delete( int index );

  public int getSelectedIndex( );

  public TextStyle getStyle( int index );

  public void setEntry( int index ,String text ,BitmapImage image);

  public void select( int index );

  public int size( );

  public int getCursor();
}
