/*
 * Keeps two static registries of sprites drawn from sheet 16: primary, up to 27 entries kept
 * contiguous and in order, and secondary, 9 fixed slots that may have gaps. Each slot's index
 * mirrors its array position, and layer 0 means the primary list.
 */
package app.core;

import java.io.InputStream;

public final class SpriteSlot implements ScreenLayout {
   public static SpriteSlot[] primary;
   public static int primaryCount = 0;
   public static SpriteSlot[] secondary = new SpriteSlot[9];
   public static int secondaryCount = 0;
   public int layer;
   public int spriteId;
   public int posX;
   public int posY;
   public int index;

   public static final InputStream openResource(Class owner, String name) {
      return AppContext.getResourceAsStream(name);
   }

   public static void add(int layer, int spriteId) {
      SpriteSlot slot = new SpriteSlot();
      slot.spriteId = spriteId;
      slot.layer = layer;
      if (layer == 0) {
         slot.index = primaryCount;
         primary[primaryCount] = slot;
         primaryCount++;
      } else {
         slot.index = secondaryCount;
         secondary[secondaryCount] = slot;
         secondaryCount++;
      }
   }

   /**
    * Returns the slot at index and removes it from its list.
    */
   public static SpriteSlot take(int layer, int index) {
      SpriteSlot slot = null;
      if (layer == 0) {
         slot = primary[index];
      } else {
         slot = secondary[index];
      }

      removeAt(layer, index);
      return slot;
   }

   /**
    * A primary removal shifts later slots down and decrements their indices, e.g. removing index 1
    * of 4 moves slots 2 and 3 to 1 and 2. A secondary removal only clears the slot.
    */
   public static void removeAt(int layer, int index) {
      if (layer == 0) {
         if (primary[index] != null) {
            // close the gap so the primary list stays contiguous
            while (index < primaryCount - 1) {
               primary[index] = primary[index + 1];
               primary[index].index--;
               index++;
            }

            primary[primaryCount - 1] = null;
            primaryCount--;
         }
      } else if (secondary[index] != null) {
         secondary[index] = null;
         secondaryCount--;
      }
   }

   public final void draw() {
      if (Game.spriteSheets[16] != null) {
         Game.spriteSheets[16].drawIndexedGlyph(GameCanvas.graphics, this.spriteId, this.posX, this.posY, 0, 0, 0);
      }
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * A primary insertion shifts the slots from index upward by one and renumbers them. When the
    * secondary slot is taken, its occupant moves to this slot's current layer and index, and then
    * this slot fills the freed place.
    */
   public final void insert(int layer, int index) {
      // an occupied secondary slot is freed by moving its occupant, then retried
      for (; layer != 0; layer = 1) {
         if (secondary[index] == null) {
            secondary[index] = this;
            secondary[index].layer = layer;
            secondary[index].index = index;
            secondaryCount++;
            return;
         }

         if (this == null) {
            return;
         }

         take(1, index).insert(this.layer, this.index);
      }

      for (int i = primaryCount; i > index; i--) {
         primary[i] = primary[i - 1];
         primary[i].index++;
      }

      primary[index] = this;
      primary[index].index = index;
      primary[index].layer = layer;
      primaryCount++;
   }

   static {
      primary = new SpriteSlot[27];
   }
}
