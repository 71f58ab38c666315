/*
 * Keeps a pile of cards as a doubly linked list of MenuItem nodes with a head, a tail and a size
 * count, and places the pile on screen by a layout code. moveCard unlinks a node from one pile,
 * links it into another at a given position and renumbers both piles through updateIndices. The
 * search methods walk from head and leave the position where they stopped in scanIndex. Callers
 * read scanIndex straight after the call, so a second search overwrites the first result. size
 * must match the number of linked nodes, because getCard clamps indices against it and moveCard
 * picks its insertion case by it.
 */
package app.core;

final class CardPile implements ScreenLayout {

    /**
     * The Player whose hand this pile is; Player.paint reads the owner's cursor from here when it
     * spaces the cards.
     */
    public Player owner;
    public MenuItem head;
    public MenuItem tail;
    /**
     * View code handed to each card through setView. computeBounds reads 0 as a row along the
     * bottom edge, 1 as a column on the left edge, 2 as a row along the top edge and any other
     * value as a column on the right edge.
     */
    public int layout;
    /**
     * Position left by the last hasRank, hasSuit, hasSmallSuit or findInsertIndex call, counted
     * from head starting at 0.
     */
    public int scanIndex;
    int size;

    public CardPile() {}

    /**
     * getCard clamps the source index, so a negative index takes the head and an index past the
     * end takes the tail; nothing happens when the source is empty. The card ends at position
     * dstIndex in dst: values at or below 0 prepend it and values at or above dst.size append it.
     */
    public static void moveCard(CardPile src, int index, CardPile dst, int dstIndex) {
        MenuItem card = src.getCard(index);
        if (card == null) {
            return;
        }

        // There are four unlink cases: the only node, the head, the tail or a middle node. The
        // moved node's links are cleared so it brings no old neighbours into dst.
        if (card.prev == null && card.next == null) {
            src.head = null;
            src.tail = null;
        } else if (card.prev == null) {
            src.head = card.next;
            card.next.prev = null;
            card.next = null;
        } else if (card.next == null) {
            card.prev.next = null;
            src.tail = card.prev;
            card.prev = null;
        } else {
            card.prev.next = card.next;
            card.next.prev = card.prev;
            card.prev = null;
            card.next = null;
        }

        src.size--;
        // The card is re-viewed for the destination layout before it is linked in.
        card.setView(dst.layout);

        if (dst.size == 0) {
            dst.head = card;
            dst.tail = card;
        } else if (dstIndex <= 0) {
            card.next = dst.head;
            dst.head.prev = card;
            dst.head = card;
        } else if (dstIndex >= dst.size) {
            card.prev = dst.tail;
            dst.tail.next = card;
            dst.tail = card;
        } else {
            // Walks to the node just before the target slot. Example: dstIndex 2 in a 4-card pile
            // runs the loop once, so node is at position 1 and pivot at position 2, and the card
            // slots in between to become position 2.
            MenuItem node = dst.head;
            while (dstIndex > 1) {
                dstIndex--;
                node = node.next;
            }
            MenuItem pivot = node.next;
            card.prev = node;
            node.next = card;
            card.next = pivot;
            pivot.prev = card;
        }

        dst.size++;
        // Both piles are renumbered because positions shifted on each side; Player.paint compares
        // these ids with the cursor.
        src.updateIndices();
        dst.updateIndices();
    }

    /**
     * Scans from head for a card whose itemIndex equals rank. With requireVisible the card's kind
     * must also be above 0, and markPlayable sets kind to 1 for playable cards. On a match
     * scanIndex holds the card's position; with no match the method returns false and scanIndex
     * ends at 0.
     */
    public final boolean hasRank(int rank, int unused, boolean requireVisible) {
        if (size < 0) {
            return false;
        }

        MenuItem card = getCard(0);
        scanIndex = 0;
        while (card != null) {
            if (requireVisible) {
                if (card.itemIndex == rank && card.kind > 0) {
                    return true;
                }
            } else if (card.itemIndex == rank) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        card = head;
        scanIndex = 0;
        while (card != null && scanIndex < 0) {
            if (requireVisible) {
                if (card.itemIndex == rank && card.kind > 0) {
                    return true;
                }
            } else if (card.itemIndex == rank) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        return false;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Writes each node's position, counted from head starting at 0, into its id.
     */
    public final void updateIndices() {
        MenuItem node = head;
        int index = 0;
        while (node != null) {
            node.id = index;
            node = node.next;
            index++;
        }
    }

    /**
     * Returns {left, top, right, bottom} for the pile. Along the stacking axis the first five
     * cards each add itemGap and every later card adds spacing. Example: 7 cards in layout 0 give
     * itemWidth + 5 * itemGap + 2 * spacing, while a side pile of 3 gives itemWidth + 2 * itemGap.
     */
    public final int[] computeBounds() {
        int stackSize = size;
        int width;
        int height;
        int left;
        int top;

        if (layout == 0) {
            if (stackSize > 5) {
                width = MenuItem.itemWidth + MenuItem.itemGap * 5 + MenuItem.spacing * (stackSize - 5);
            } else {
                width = MenuItem.itemWidth + MenuItem.itemGap * stackSize;
            }
            left = (GameCanvas.screenWidth - width) >> 1;
            // The row is a quarter taller than one card and sits on the bottom edge.
            height = MenuItem.itemHeight + (MenuItem.itemHeight >> 2);
            top = GameCanvas.screenHeight - height;
        } else {
            if (stackSize > 5) {
                height = MenuItem.itemWidth + (MenuItem.itemGap << 2) + MenuItem.spacing * (stackSize - 5);
            } else {
                height = MenuItem.itemWidth + MenuItem.itemGap * (stackSize - 1);
            }

            if (layout == 2) {
                width = height;
                height = MenuItem.itemHeight;
                // This reduces to ((screenWidth + width) >> 1) - width, which places the row about
                // centred, with its top 10 pixels above the screen.
                left = ((GameCanvas.screenWidth + width) >> 1) - MenuItem.itemWidth - (width - MenuItem.itemWidth);
                top = -10;
            } else if (layout == 1) {
                width = MenuItem.itemHeight;
                left = -10;
                top = ((GameCanvas.screenHeight - height) >> 1) - 10;
            } else {
                width = MenuItem.itemHeight;
                left = GameCanvas.screenWidth - MenuItem.itemHeight + 10;
                // This likewise reduces to ((screenHeight + height) >> 1) - 10 - height, which
                // gives a column about centred and pushed 10 pixels past the right edge.
                top = ((GameCanvas.screenHeight + height) >> 1) - MenuItem.itemWidth - 10 - (height - MenuItem.itemWidth);
            }
        }

        return new int[] { left, top, left + width, top + height };
    }

    /**
     * Redraws cards through update with -1 position arguments. In layout 4 only the head is
     * redrawn; otherwise every node whose placed flag is set is redrawn.
     */
    public final void revealTop() {
        MenuItem node = head;
        if (node == null) {
            return;
        }

        if (layout == 4) {
            node.update(layout, -1, -1);
            node.draw();
            return;
        }

        while (node != null) {
            if (node.placed) {
                node.update(layout, -1, -1);
                node.draw();
            }
            node = node.next;
        }
    }

    /**
     * Runs the same scan as hasRank but matches the card's group instead of its itemIndex.
     */
    public final boolean hasSuit(int group, int unused, boolean requireVisible) {
        if (size < 0) {
            return false;
        }

        MenuItem card = getCard(0);
        scanIndex = 0;
        while (card != null) {
            if (requireVisible) {
                if (card.group == group && card.kind > 0) {
                    return true;
                }
            } else if (card.group == group) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        card = head;
        scanIndex = 0;
        while (card != null && scanIndex < 0) {
            if (requireVisible) {
                if (card.group == group && card.kind > 0) {
                    return true;
                }
            } else if (card.group == group) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        return false;
    }

    /**
     * Finds a card of the given group whose itemIndex is 9 or less. Here kind must be above 0
     * whatever requireVisible says, and scanIndex takes the match position as in hasRank.
     */
    public final boolean hasSmallSuit(int group, int unused, boolean requireVisible) {
        if (size < 0) {
            return false;
        }

        MenuItem card = getCard(0);
        scanIndex = 0;
        while (card != null) {
            if (card.group == group && card.itemIndex <= 9 && card.kind > 0) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        card = head;
        scanIndex = 0;
        while (card != null && scanIndex < 0) {
            if (card.group == group && card.itemIndex <= 9 && card.kind > 0) {
                return true;
            }
            scanIndex++;
            card = card.next;
        }

        return false;
    }

    /**
     * Appends a new node at the tail and raises size. The new node's id is not renumbered here,
     * and no ordering is applied.
     */
    public final void addCard(int itemIndex, int group) {
        MenuItem card = new MenuItem();
        card.itemIndex = itemIndex;
        card.group = group;
        card.setView(layout);
        if (card == null) {
            return;
        }

        if (head != null) {
            card.prev = tail;
            tail.next = card;
            tail = card;
        } else {
            tail = card;
            head = card;
            card.next = null;
            card.prev = null;
        }
        size++;
    }

    /**
     * Treats the pile as sorted by group ascending and, within a group, by itemIndex descending,
     * and stops at the first node that should come after the given card. It returns true only when
     * that exact card is present. Example: for pile (1,10),(1,5),(2,7) and a card with itemIndex 8
     * and group 1, node (1,5) has a lower itemIndex, so the method returns false with scanIndex 1.
     * When the scan runs past the end, scanIndex equals size.
     */
    public final boolean findInsertIndex(int itemIndex, int group) {
        MenuItem node = head;
        scanIndex = -1;
        while (node != null) {
            scanIndex++;
            if (node.itemIndex == itemIndex && node.group == group) {
                return true;
            }
            if (node.group > group || (node.group == group && node.itemIndex < itemIndex)) {
                return false;
            }
            node = node.next;
        }
        scanIndex++;
        return false;
    }

    /**
     * Returns null for an empty pile, the head for index 0 or below and the tail for index size or
     * above, so callers never walk off the list.
     */
    public final MenuItem getCard(int index) {
        if (size == 0) {
            return null;
        }
        if (index <= 0) {
            return head;
        }
        if (index >= size) {
            return tail;
        }

        MenuItem node = head;
        while (index > 0) {
            index--;
            node = node.next;
        }
        return node;
    }
}
