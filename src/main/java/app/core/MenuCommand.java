package app.core;

import java.io.InputStream;

/**
 * Menu command with a label, a code and a priority.
 * Commands are attached to Screen instances and dispatched through CommandListener.
 */
public class MenuCommand {
  /**
   * Category constants are plain ints, with no bit meaning.
   */
  public static final int TYPE_ACTION = 2;
  public static final int CAT_BACK = 1;
  public static final int CAT_OK = 3;
  public static final int CAT_CANCEL = 4;
  public static final int CAT_ITEM = 5;
  public static final int STOP = 6;
  public static final int CAT_HELP = 7;
  public static final int CAT_EXIT = 8;

  private String label;
  private int code;
  private int priority;

  /**
   * Mutable field available to callers; nothing in this class reads it.
   */
  public int state = 0;

  /**
   * Creates a MenuCommand.
   *
   * @param label the command label text
   * @param shortLabel short label (ignored)
   * @param code user-defined command code
   * @param priority priority for menu ordering
   */
  public MenuCommand(String label, String shortLabel, int code, int priority) {
    // shortLabel is dropped and cannot be recovered from the command.
    this(label, code, priority);
  }


  /**
   * Creates a MenuCommand.
   *
   * @param label the command label text
   * @param code user-defined command code
   * @param priority priority for menu ordering
   */
  public MenuCommand(String label, int code, int priority) {
    this.label = label;
    this.code = code;
    this.priority = priority;
  }

  public String getTitle() {
    return this.label;
  }

  /**
   * Equal only when code, priority and label match. Labels are compared by reference, not by
   * content, and a null label is never equal.
   */
  public boolean equals(Object other) {
    if (other != null && other instanceof MenuCommand) {
      MenuCommand command = (MenuCommand) other;
      if (command.code != this.code) {
        return false;
      } else if (command.priority != this.priority) {
        return false;
      } else if (command.label != null && command.label == this.label) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Matches equals: the label is compared by reference, so only code and priority are hashed.
   */
  public int hashCode() {
    return this.code * 31 + this.priority;
  }

  public int getPriority() {
    return this.priority;
  }

  public String getLabel() {
    return this.label;
  }

  public int getCode() {
    return this.code;
  }

  /**
   * Class argument unused; lookup goes through AppContext by name only.
   */
  public static final InputStream openResource(Class c, String name) {
    return AppContext.getResourceAsStream(name);
  }
}
