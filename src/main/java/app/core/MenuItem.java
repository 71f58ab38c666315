/*
 * Positions, animates and draws one item in a pile's doubly linked row. startMove works out where
 * the item belongs in its target pile from the pile layout (0 bottom, 1 left, 2 top, 3 right, 5
 * centre), sets a per-tick step, and widens the shared static clip rectangle that covers every
 * moving item. update then steps the item each frame and, once its steps run out, settles the
 * bookkeeping in Game; while not moving, it places the item at a rest position for its layout.
 * setView picks the sprite sheet and frame for the resting look and must run before update,
 * startMove or draw, because it creates the view they use.
 */
package app.core;

import java.io.InputStream;

final class MenuItem implements ScreenLayout {
   public int kind;
   public int group;
   /**
    * Ticks that update waits, still refreshing the sheet page, before a move starts stepping.
    */
   public int delay;
   public int itemIndex;
   /**
    * Overlay view drawn over the item while its animId is non-negative; update drops it whenever
    * the layout is not the bottom row.
    */
   MusicPlayer subView;
   /**
    * Main view, created by setView and null until then.
    */
   private MusicPlayer view;
   private BitmapFont tileMap;
   /**
    * Move animation currently playing, or -1 for none.
    */
   private int moveAnim = -1;
   public MenuItem next;
   public MenuItem prev;
   public int id;
   /**
    * Destination set by startMove; on the centre pile update also reuses it as the resting spot.
    */
   private int targetX;
   private int targetY;
   /**
    * Per-tick movement toward the target.
    */
   private int stepX;
   private int stepY;
   /**
    * Rectangle covering this item's path, merged into the static clip.
    */
   private int boundLeft;
   private int boundTop;
   private int boundRight;
   private int boundBottom;
   /**
    * Entry in slots that the item claims on arriving at the centre pile: 0–4 for the jittered
    * positions, 5 for the exact centre.
    */
   private int slotIndex;
   public boolean animating;
   /**
    * Set when a move targets the centre pile, and cleared when a later arrival takes over the same
    * slot.
    */
   public boolean placed;
   /**
    * Ticks left in the current move.
    */
   private int steps;
   public int posX;
   public int posY;
   /**
    * Five offsets, cycled by jitterIndex, for positions on the centre pile.
    */
   private static int[] jitterX = new int[]{-9, -3, 7, 12, 2};
   private static int[] jitterY = new int[]{-10, 3, -14, -3, -7};
   private static int jitterIndex;
   /**
    * Item metrics shared by all items, set from the first sheet in setView; itemGap is the full
    * gap and spacing the compressed one used in rows longer than 5.
    */
   public static int itemWidth;
   public static int itemHeight;
   public static int itemGap;
   public static int spacing;
   /**
    * When true, bottom-row items glide to their rest spots instead of jumping.
    */
   public static boolean slideSelection;
   /**
    * Number of items currently animating; when update brings it to zero, the animation phase ends.
    */
   public static int activeCount = 0;
   /**
    * Last item to arrive in each centre-pile slot.
    */
   public static MenuItem[] slots = new MenuItem[6];
   /**
    * Union of the paths of all moving items; it is a single centre point while nothing moves.
    */
   public static int clipLeft = ScreenLayout.centerX;
   public static int clipTop = ScreenLayout.centerY;
   public static int clipRight = ScreenLayout.centerX;
   public static int clipBottom = ScreenLayout.centerY;

   public MenuItem() {
   }

   /**
    * Ignores owner and loads name through AppContext.
    */
   public static final InputStream openResource(Class owner, String name) {
      return AppContext.getResourceAsStream(name);
   }

   private void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.view.posX = this.posX;
      this.view.posY = this.posY;
   }

   /**
    * Selects the sheet page for the resting look. Layouts other than 0 and 5 use page 0. On
    * layouts 0 and 5, a non-zero group picks page group − 1, shifted by 4 under Game.altStyle
    * unless kind is 1 (group 2 with altStyle gives page 5); group 0 leaves the page unchanged.
    */
   private void advanceView(int layout) {
      if (layout != 0 && layout != 5) {
         this.tileMap.setPage(0);
      } else if (this.group != 0) {
         if (this.kind != 1 && Game.altStyle) {
            this.tileMap.setPage(this.group - 1 + 4);
         } else {
            this.tileMap.setPage(this.group - 1);
         }
      }

   }

   /**
    * Starts moving this item into pile over steps ticks, with source choosing the move animation
    * and 4 meaning none. activeCount grows only when the item was not already animating, so
    * restarting a move does not count it twice.
    */
   public final void startMove(boolean flag, int steps, int source, CardPile pile) {
      if (!this.animating) {
         activeCount++;
      }
      this.animating = true;

      this.steps = steps;
      int layout = pile.layout;
      if (layout != 5) {
         int size = pile.size;
         int ownerId = pile.owner.cursor;
         int offset;
         // start of the row along the pile's edge, centred on its total width
         if (layout == 0) {
            // Layout 0 reserves one extra itemGap when currentPlayer is 0, matching the extra gap
            // added after the cursor item below. Example: itemWidth 30 (itemGap 10, spacing 2),
            // size 8 and player 0 give a span of 30 + 50 + 6 = 86, so on a 240-wide screen the
            // offset is 77.
            int span = size > 5 ? (Game.currentPlayer == 0 ? itemWidth + itemGap * 5 + spacing * (size - 5) : itemWidth + (itemGap << 2) + spacing * (size - 5)) : (Game.currentPlayer == 0 ? itemWidth + itemGap * size : itemWidth + itemGap * (size - 1));
            offset = GameCanvas.screenWidth - span >> 1;
         } else {
            int span = size > 5 ? itemWidth + (itemGap << 2) + spacing * (size - 5) : itemWidth + itemGap * (size - 1);
            // Top and right rows start at the far end of the centred span, one item width in,
            // because later items subtract their gaps below.
            if (layout == 2) {
               offset = (span + GameCanvas.screenWidth >> 1) - itemWidth;
            } else if (layout == 1) {
               // Left rows are centred in the screen height minus 20.
               offset = GameCanvas.screenHeight - span - 20 >> 1;
            } else {
               offset = (span + GameCanvas.screenHeight - 20 >> 1) - itemWidth;
            }
         }

         // Walks from the head, adding each following item's gap, until it reaches this item's id.
         // If the id is absent the target stays as it was, and layouts outside 0–3 never set one
         // here.
         MenuItem item = pile.head;

         while (item != null) {
            if (item.id == this.id) {
               switch (layout) {
                  case 0:
                     this.targetX = offset;
                     this.targetY = GameCanvas.screenHeight - itemHeight;
                     break;
                  case 1:
                     this.targetX = -20;
                     this.targetY = offset;
                     break;
                  case 2:
                     this.targetX = offset;
                     this.targetY = -20;
                     break;
                  case 3:
                     this.targetX = GameCanvas.screenWidth - itemHeight + 20;
                     this.targetY = offset;
               }
               break;
            }

            item = item.next;
            if (item != null) {
               // On player 0's bottom row, the item after the cursor gets one extra itemGap so the
               // raised selection has room.
               if (layout == 0 && item.id == ownerId + 1 && Game.currentPlayer == 0) {
                  offset = offset + item.spacingFor(ownerId, size, layout == 0) + itemGap;
               } else if (layout != 0 && layout != 1) {
                  offset -= item.spacingFor(ownerId, size, layout == 0);
               } else {
                  offset += item.spacingFor(ownerId, size, layout == 0);
               }
            }
         }
      } else if (this.itemIndex <= 9) {
         this.targetX = (GameCanvas.screenWidth - itemWidth >> 1) + jitterX[jitterIndex % 5];
         this.targetY = (GameCanvas.screenHeight - itemHeight >> 1) + jitterY[jitterIndex % 5];
         this.slotIndex = jitterIndex % 5;
         this.placed = true;
         ++jitterIndex;
      } else {
         this.targetX = GameCanvas.screenWidth - itemWidth >> 1;
         this.targetY = GameCanvas.screenHeight - itemHeight >> 1;
         this.placed = true;
         this.slotIndex = 5;
      }

      // The per-tick step is the whole distance divided by steps, truncated toward zero; e.g. 100
      // pixels over 10 steps is 10 per tick. A step count of zero skips both this and the clip
      // update.
      if (this.steps != 0) {
         this.stepX = (this.targetX - this.posX) / this.steps;
         this.stepY = (this.targetY - this.posY) / this.steps;
         // Bounding box of the start and the target, widened by itemHeight on the right and bottom
         // so it covers the sprite along its path.
         if (this.targetX < this.posX) {
            this.boundLeft = this.targetX;
         } else {
            this.boundLeft = this.posX;
         }

         if (this.targetY < this.posY) {
            this.boundTop = this.targetY;
         } else {
            this.boundTop = this.posY;
         }

         if (this.targetX > this.posX) {
            this.boundRight = this.targetX;
         } else {
            this.boundRight = this.posX;
         }

         this.boundRight += itemHeight;
         if (this.targetY > this.posY) {
            this.boundBottom = this.targetY;
         } else {
            this.boundBottom = this.posY;
         }

         this.boundBottom += itemHeight;
         // The first mover replaces the clip, which update had collapsed to a centre point; later
         // movers grow it with Game.unionRect, whose result is read as left, top, right, bottom.
         if (activeCount == 1) {
            clipLeft = this.boundLeft;
            clipTop = this.boundTop;
            clipRight = this.boundRight;
            clipBottom = this.boundBottom;
         } else {
            int[] union = Game.unionRect(this.boundLeft, this.boundTop, this.boundRight, this.boundBottom, clipLeft, clipTop, clipRight, clipBottom);
            clipLeft = union[0];
            clipTop = union[1];
            clipRight = union[2];
            clipBottom = union[3];
         }
      }

      int pileLayout = pile.layout;
      // Each setTileMap call also clears the frame, so the view shows nothing until setFrame picks
      // an animation.
      this.view.setTileMap(Game.spriteSheets[23]);
      // Source 4 plays no move animation, and on the centre pile source 0 returns with no frame
      // set. Combinations not matched below keep the previous moveAnim, which setFrame then plays.
      if (source != 4) {
         if (pileLayout == 5) {
            this.view.setTileMap(Game.spriteSheets[25]);
            if (source == 0) {
               return;
            }

            // Animation ids are grouped three per group on the centre pile, e.g. group 2 from source
            // 3 gives 8.
            this.moveAnim = this.group * 3 + (source - 1);
         } else if (source == 0) {
            this.view.setTileMap(Game.spriteSheets[25]);
            switch (pileLayout) {
               case 1:
                  this.moveAnim = this.group + 20;
                  break;
               case 2:
                  this.moveAnim = this.group + 20;
                  break;
               case 3:
                  this.moveAnim = this.group + 20;
            }
         } else if (pileLayout == 0) {
            this.view.setTileMap(Game.spriteSheets[25]);
            switch (source) {
               case 1:
                  this.moveAnim = this.group + 25;
                  break;
               case 2:
                  this.moveAnim = this.group + 25;
                  break;
               case 3:
                  this.moveAnim = this.group + 25;
            }
         } else if (source == 1 && pileLayout == 2) {
            this.moveAnim = 9;
         } else if (source == 2 && pileLayout == 1) {
            this.moveAnim = 11;
         } else if (source == 2 && pileLayout == 3) {
            this.moveAnim = 12;
         } else if (source == 3 && pileLayout == 2) {
            this.moveAnim = 13;
         } else if (source == 1 && pileLayout == 3) {
            this.moveAnim = 10;
         } else if (source == 3 && pileLayout == 1) {
            this.moveAnim = 14;
         }

         // Plays the chosen animation a single time; update switches back to the rest frame once
         // it ends.
         this.view.setFrame(this.moveAnim, 1);
      }
   }

   /**
    * Advances the item by one frame. While it is animating, delay ticks pass with no movement,
    * then the item steps toward its target until steps runs out. When idle, it sits at the rest
    * spot for layout, and the item matching selectedId is raised on the bottom row.
    */
   public final void update(int layout, int position, int selectedId) {
      if (this.animating) {
         if (this.delay > 0) {
            --this.delay;
            this.advanceView(layout);
         } else {
            // A finished move animation hands back to setView's rest frame.
            if (this.view.animId == this.moveAnim && this.view.isFinished()) {
               this.moveAnim = -1;
               this.setView(layout);
            }

            --this.steps;
            if (this.steps <= 0) {
               this.animating = false;
               // The last mover to finish sets Game.animationsDone and shrinks the shared clip
               // back to the centre point, so the next first mover starts a fresh rectangle.
               if (--activeCount == 0) {
                  Game.animationsDone = true;
                  clipLeft = ScreenLayout.centerX;
                  clipTop = ScreenLayout.centerY;
                  clipRight = ScreenLayout.centerX;
                  clipBottom = ScreenLayout.centerY;
               }

               this.stepX = 0;
               this.stepY = 0;
               this.steps = 0;
               // When auto play is allowed, a centre-pile arrival of Game.movingCard with
               // itemIndex 0 or 7 switches to state 7, provided a target is set and no move is
               // pending.
               if (Game.canAutoPlay() && Game.movingCard != null && (Game.movingCard.itemIndex == 7 || Game.movingCard.itemIndex == 0) && Game.targetIndex != -1 && Game.pendingMove == null && layout == 5) {
                  Game.changeState(7);
               }

               if (this == Game.movingCard) {
                  Game.movingCard = null;
               }

               // Only the tail of the discard pile claims its centre slot; the slot's former
               // occupant loses its placed flag.
               if (this == Game.discardPile.tail) {
                  Game.onItemPlaced(this.itemIndex, this.group);
                  if (slots[this.slotIndex] != null) {
                     slots[this.slotIndex].placed = false;
                  }

                  slots[this.slotIndex] = this;
               }
            }

            this.setPosition(this.posX + this.stepX, this.posY + this.stepY);
            if (this.view != null) {
               this.view.advance(GameCanvas.frameDelta);
            }

            this.advanceView(layout);
         }
      } else {
         switch (layout) {
            case 0:
               // Items lie flat at the baseline when the current player's pile is not the bottom
               // one, or when that player is finished, reserved, out of moves or in auto mode, so
               // no selection is shown.
               if (Game.players[Game.currentPlayer].pile.layout != layout || Game.players[Game.currentPlayer].finished || Game.players[Game.currentPlayer].reserved || Game.players[Game.currentPlayer].noMoves || Game.players[Game.currentPlayer].autoMode) {
                  this.setPosition(position, GameCanvas.screenHeight - itemHeight);
                  break;
               }

               if (slideSelection) {
                  // slide the selected item up and the others back down, step by step
                  if (selectedId == this.id) {
                     // The selected item rises by (2·itemGap)/3, plus 6 more in controlMode 1;
                     // with itemGap 10 that is 6 or 12 pixels. Sliding moves it by a quarter of
                     // that rise per tick and clamps it at the top.
                     if (Game.controlMode == 1) {
                        if (this.posY > GameCanvas.screenHeight - itemHeight - ((itemGap << 1) / 3 + 6)) {
                           this.setPosition(this.posX, this.posY - (itemGap << 1) / 3 / 4);
                        }

                        if (this.posY <= GameCanvas.screenHeight - itemHeight - ((itemGap << 1) / 3 + 6)) {
                           this.setPosition(this.posX, GameCanvas.screenHeight - itemHeight - ((itemGap << 1) / 3 + 6));
                        }
                     } else {
                        if (this.posY > GameCanvas.screenHeight - itemHeight - (itemGap << 1) / 3) {
                           this.setPosition(this.posX, this.posY - (itemGap << 1) / 3 / 4);
                        }

                        if (this.posY <= GameCanvas.screenHeight - itemHeight - (itemGap << 1) / 3) {
                           this.setPosition(this.posX, GameCanvas.screenHeight - itemHeight - (itemGap << 1) / 3);
                        }
                     }
                  } else {
                     // Unselected items sink by itemGap/4 per tick and clamp at the baseline.
                     if (Game.controlMode == 1) {
                        if (this.posY < GameCanvas.screenHeight - itemHeight) {
                           this.setPosition(this.posX, this.posY + itemGap / 4);
                        }

                        if (this.posY >= GameCanvas.screenHeight - itemHeight) {
                           this.setPosition(this.posX, GameCanvas.screenHeight - itemHeight);
                        }
                     } else {
                        if (this.posY < GameCanvas.screenHeight - itemHeight) {
                           this.setPosition(this.posX, this.posY + itemGap / 4);
                        }

                        if (this.posY >= GameCanvas.screenHeight - itemHeight) {
                           this.setPosition(this.posX, GameCanvas.screenHeight - itemHeight);
                        }
                     }
                  }

                  // posX is written directly here, and draw copies it to the view, so the sprite
                  // still follows. The item moves itemGap/4 per tick (2 pixels for itemGap 10) and
                  // snaps onto position once it is closer than that.
                  if (this.posX < position) {
                     this.posX += itemGap / 4;
                  } else if (this.posX > position) {
                     this.posX -= itemGap / 4;
                  }

                  if (Math.abs(this.posX - position) < itemGap / 4) {
                     this.setPosition(position, this.posY);
                  }
               } else if (selectedId == this.id) {
                  if (Game.controlMode == 1) {
                     this.setPosition(position, GameCanvas.screenHeight - itemHeight - ((itemGap << 1) / 3 + 6));
                  } else {
                     this.setPosition(position, GameCanvas.screenHeight - itemHeight - (itemGap << 1) / 3);
                  }
               } else {
                  this.setPosition(position, GameCanvas.screenHeight - itemHeight);
               }
               break;
            // Side and top rows sit 20 pixels past the screen edge, partly off screen.
            case 1:
               this.setPosition(-20, position);
               break;
            case 2:
               this.setPosition(position, -20);
               break;
            case 3:
               this.setPosition(GameCanvas.screenWidth - itemHeight + 20, position);
               break;
            // Layout 4 parks the item at the screen's bottom edge in compact layout, and 28 below
            // the centre otherwise.
            case 4:
               if (Game.isCompactLayout()) {
                  this.setPosition(0, ScreenLayout.screenHeight);
               } else {
                  this.setPosition(0, ScreenLayout.centerY + 28);
               }
               break;
            case 5:
               // The stored centre target is reused only when both coordinates are non-zero and
               // itemIndex is at most 9 (the jittered items); otherwise the item is centred.
               if (this.targetX != 0 && this.targetY != 0 && this.itemIndex <= 9) {
                  this.setPosition(this.targetX, this.targetY);
               } else {
                  this.setPosition(GameCanvas.screenWidth - itemWidth >> 1, GameCanvas.screenHeight - itemHeight >> 1);
               }
         }

         if (this.view != null) {
            this.view.advance(GameCanvas.frameDelta);
         }

         if (layout != 0 && this.subView != null) {
            this.subView = null;
         }

         if (this.subView != null && this.subView.animId >= 0) {
            this.subView.advance(GameCanvas.frameDelta);
         }

         this.advanceView(layout);
      }

   }

   /**
    * Draws the view at the item's position, then the overlay on top when it has an animation.
    */
   public final void draw() {
      this.view.posX = this.posX;
      this.view.posY = this.posY;
      this.view.draw();
      if (this.subView != null && this.subView.animId >= 0) {
         this.subView.posX = this.posX;
         this.subView.posY = this.posY;
         this.subView.draw();
      }

   }

   /**
    * Chooses the sheet and still frame (repeats -1) for the item's look in layout, creating the
    * view on first use.
    */
   public final void setView(int layout) {
      // Does not interrupt a move animation that is still playing.
      if (!this.animating || this.moveAnim < 0 || this.view.isFinished()) {
         // Layout 0 shows the item's own face only when the current player's pile is not the
         // bottom one or visible is 0. Group 0 uses sheet 23 frame itemIndex − 13, plus 2 for kind
         // 0 under altStyle (itemIndex 14 gives frame 1, or 3); other groups use sheet 24 frame
         // itemIndex.
         if (layout == 0 && (Game.players[Game.currentPlayer].pile.layout != 0 || Game.players[Game.currentPlayer].visible == 0)) {
            if (this.group == 0) {
               this.tileMap = Game.spriteSheets[23];
               if (this.tileMap != null && this.view == null) {
                  this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
               }

               this.view.setTileMap(this.tileMap);
               if (this.kind == 0 && Game.altStyle) {
                  this.view.setFrame(this.itemIndex - 13 + 2, -1);
               } else {
                  this.view.setFrame(this.itemIndex - 13, -1);
               }
            } else {
               this.tileMap = Game.spriteSheets[24];
               if (this.tileMap != null && this.view == null) {
                  this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
               }

               this.view.setTileMap(this.tileMap);
               this.view.setFrame(this.itemIndex, -1);
            }
         } else if (layout == 5) {
            if (this.group == 0) {
               this.tileMap = Game.spriteSheets[23];
               if (this.tileMap != null && this.view == null) {
                  this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
               }

               this.view.setTileMap(this.tileMap);
               this.view.setFrame(this.itemIndex - 13, -1);
            } else {
               this.tileMap = Game.spriteSheets[24];
               if (this.tileMap != null && this.view == null) {
                  this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
               }

               this.view.setTileMap(this.tileMap);
               this.view.setFrame(this.itemIndex, -1);
            }
         } else if (layout == 4) {
            this.tileMap = Game.spriteSheets[23];
            if (this.tileMap != null && this.view == null) {
               this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
            }

            this.view.setTileMap(this.tileMap);
            this.view.setFrame(4, -1);
            if (this.itemIndex == 14 || this.itemIndex == 13) {
               this.group = 0;
            }

            if (Game.isCompactLayout()) {
               this.setPosition(0, ScreenLayout.screenHeight);
            } else {
               this.setPosition(0, ScreenLayout.centerY + 28);
            }
         } else {
            this.tileMap = Game.spriteSheets[23];
            if (this.tileMap != null && this.view == null) {
               this.view = new MusicPlayer(this.tileMap, this.posX, this.posY);
            }

            this.view.setTileMap(this.tileMap);
            this.view.setFrame(layout - 1 + 6, -1);
         }

         // item metrics are taken once from the first loaded sheet
         if (itemWidth == 0 || itemHeight == 0) {
            itemWidth = this.tileMap.getCoordC(0);
            itemHeight = this.tileMap.getCoordD(0);
            spacing = (itemGap = itemWidth / 3) >> 2;
         }

      }
   }

   /**
    * Returns the gap placed before this item in a row of count items around pivot, the cursor.
    * Rows of up to 5 items use itemGap throughout; longer rows give itemGap to four items and
    * spacing to the rest, which matches the span startMove centres. Example: count 10 with pivot 5
    * widens ids 4–7; a pivot of 2 or less widens ids below 5; a pivot within 2 of the end widens
    * ids above count − 5. Under ruleSet 1 and gameMode 4 on the bottom row, a full gap separates
    * items of different groups instead.
    */
   public final int spacingFor(int pivot, int count, boolean horizontal) {
      return count <= 5 ? itemGap : (horizontal && Game.ruleSet == 1 && Game.gameMode == 4 && Game.players[Game.currentPlayer].pile.layout == 0 ? (this.prev != null && this.prev.group != this.group ? itemGap : spacing) : (count - 1 - pivot > 2 && pivot > 2 ? (this.id <= pivot && this.id + 2 > pivot ? itemGap : (this.id > pivot && pivot + 2 >= this.id ? itemGap : spacing)) : (pivot <= 2 ? (this.id < 5 ? itemGap : spacing) : (this.id > count - 5 ? itemGap : spacing))));
   }
}
