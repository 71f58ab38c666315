/*
 * Declares a form item for date, time or combined input, chosen by a type code where DATE_TIME is
 * DATE | TIME, that is 1 | 2 = 3. The constructors, alignment and date setter have empty bodies,
 * so getDate returns null and getFormat returns 0.
 */
package app.core;

import java.io.InputStream;
import java.util.Date;
import java.util.TimeZone;

/**
 * Form item for date, time, or date-time input.
 */
public class DateTimeField extends FormItem {
  public static final int DATE      = 1;
  public static final int TIME      = 2;
  public static final int DATE_TIME = DATE | TIME;

  public DateTimeField( String label , int type ){}
  public DateTimeField( String label , int type , TimeZone tz ){}

  /**
   * The class argument is ignored; lookup goes through AppContext by name.
   */
  public static final InputStream loadResource(Class cls, String name) {
    return AppContext.getResourceAsStream(name);
  }

  public void setAlignment( int anchor ){}
  public int getFormat( ){return 0;}
  public Date getDate( ){return null;}
  public void setDate( Date date ){}
}
