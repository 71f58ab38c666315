/*
 * Shows text through an Android TextView created with the label as its initial text. appendText
 * and clearText are the only members that change what is shown; the item methods keep no items and
 * return 0 or null.
 */
package app.core;

import android.widget.TextView;

import java.io.InputStream;

/**
 * Text display panel backed by an Android TextView.
 */
public class TextPanel extends ListBase {
  public TextView view;
  private String label;

  /**
   * The TextView is created here; the other constructor comes through this one.
   */
  public TextPanel( String label ){
    this.label = label;
    // The TextView takes its Context from AppContext when the panel is constructed.
    this.view = new TextView(AppContext.getContext());
    this.view.setText(label);
  }
  /**
   * Items are ignored.
   */
  public TextPanel( String label , FormItem[] items ){ this(label); }


  public static final InputStream openResource(Class c, String name) {
    return AppContext.getResourceAsStream(name);
  }
  
  public void insertItem( int index , FormItem item ){}
  public int addItem( FormItem item ){return 0;}
  public void setListener( ItemObserver listener ){}
  public FormItem getItem( int index ){return null;}

  /**
   * Adds the text after what the view already shows; the returned 0 does not depend on where the
   * text lands.
   */
  public int appendText( String text ){this.view.append(text); return 0;}

  public int indexOf( BitmapImage img ){return 0;}
  public void setItem( int index ,FormItem item ){}
  public void delete( int index ){}
  /**
   * Empties only the view; the label field keeps its original value.
   */
  public void clearText( ){
    view.setText("");
  }
  /**
   * Both report 0 rather than the TextView's measured size.
   */
  public int getHeight( ){return 0;}
  public int getWidth( ){return 0;}
  public int size( ){return 0;}
}
