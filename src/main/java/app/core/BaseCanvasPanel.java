/*
 * Declares an abstract custom-drawn form item: subclasses must report their width and height for a
 * given available space and their preferred size, and paint themselves at a given position. The
 * base class offers hooks for showing, hiding, focus, scrolling, animation, taps and pointer down,
 * move and up, all with empty bodies here. The final helpers redraw, invalidate and setBounds have
 * empty bodies, and getContentHeight and getOffset return 0.
 */
package app.core;

import java.io.InputStream;

/**
 * Abstract custom-drawn item; subclasses supply their sizes and painting.
 */
public abstract class BaseCanvasPanel extends FormItem {
  /**
   * Each flag is a distinct single bit, so flags can be combined with OR and tested with AND; NONE
   * is the empty mask.
   */
  protected static final int FLAG_1          = 1;
  protected static final int FLAG_2          = 2;
  protected static final int FLAG_4          = 4;
  protected static final int FLAG_8          = 8;
  protected static final int FLAG_16         = 16;
  protected static final int FLAG_32         = 32;
  protected static final int FLAG_64         = 64;
  protected static final int FLAG_128        = 128;
  protected static final int NONE            = 0;

  protected BaseCanvasPanel( String label ){}

  /**
   * The class argument is not used; the resource is looked up by name alone through AppContext.
   */
  public static final InputStream loadResource(Class cls, String name) {
    return AppContext.getResourceAsStream(name);
  }

  protected void onHide( ){}
  protected abstract int measureWidth( int availableWidth );
  protected abstract int measureHeight(int availableHeight);
  protected void onTap( int x ,int y ){}
  protected void onShow( ){}
  protected final int getContentHeight( ){return 0;}
  protected void onLayoutChanged( ){}
  protected void onFocus( int value ){}
  protected final void redraw( ){}
  protected final void setBounds( int fixedWidth ,int fixedHeight ,int preferredWidth ,int preferredHeight ){}
  /**
   * Returns false unless a subclass overrides it.
   */
  protected boolean processEvent( int type ,int direction ,int extra ,int[] keys){return false;}
  protected final void invalidate( ){}
  protected void onAnimate( int tick ){}
  protected void onScroll( int scrollDelta ){}
  public int getOffset( int index ){ return 0; }
  protected void onPointerDown( int x ,int y ){}
  protected abstract int getPreferredWidth( );
  protected abstract int getPreferredHeight( );
  protected void onPointerMove( int x ,int y ){}
  protected void onPointerUp( int x ,int y ){}
  protected abstract void paintAt( Graphics g , int x , int y );
}
