/*
 * Manages one seat's hand of cards. It marks which cards may be played, moves a selection cursor
 * over them, chooses a move by fixed rules and random chances, deals cards from Game.deck into the
 * hand, and draws the hand together with a name plate. markPlayable writes each card's kind as 1
 * or 0 from the top rank, the top suit and the phase flags. findNextPlayable, findPrevPlayable and
 * chooseMove read those kinds, so markPlayable must run first. chooseMove relies on the CardPile
 * searches leaving their match in scanIndex and returns that position. dealCards inserts each card
 * at the slot findInsertIndex reports, which keeps hands ordered.
 */
package app.core;

import java.io.InputStream;

final class Player implements ScreenLayout {

    static final int[] g_attackChances = {0, 40, 100};
    static final int[] g_defendChances = {50, 30, 0};
    static final int[] g_greedChances = {50, 80, 100};
    static final int[] g_blockChances  = {20, 70, 100};
    static final int[] g_fallbackChance = {60, 50, 30};

    /**
     * Each of these chance tables, like g_fallbackChance, holds one percentage for each difficulty
     * level 0, 1 or 2. A rule fires when randomBetween(0, 100) comes out below table[difficulty].
     */
    private static int[] g_pairChance   = {0, 40, 100};
    private static int[] g_strandChance = {100, 0, 0};
    private static int[] g_finishChance = {0, 70, 100};
    private static int[] g_leadChance   = {90, 0, 0};
    private static int[] g_drawChance   = {60, 30, 10};
    private static int[] w_spreadChances = {100, 70, 30};


    public int timer;

    public CardPile pile;
    public int stepSize;
    public int spacing;
    public int delay;
    /**
     * Pile position of the selected card; markPlayable sets it to -1 when no card can be played.
     */
    public int cursor;
    /**
     * Number of cards the last markPlayable call marked playable.
     */
    public int matches;
    /**
     * Index into the chance tables, each of which has three entries.
     */
    public int difficulty;

    /**
     * A value of 2 stops paint from drawing the name plate.
     */
    public int mode;
    public boolean autoMode;
    /**
     * Pile position that pickUp moves to the discard pile.
     */
    public int targetIndex;
    public int visible;
    /**
     * When set, the next markPlayable call places the cursor again and then clears the flag.
     */
    public boolean needsRecount;
    /**
     * Seat number. Seat 0 has its cards re-viewed in layout 0, can get biased deals and posts an
     * event after dealing.
     */
    public int slot;
    /**
     * Page selected on the plate's tile map and on font 3 while the plate and label are drawn.
     */
    public int layer;
    public String label;
    public MusicPlayer plate;

    public boolean forceStop;
    /**
     * While false, markPlayable marks no card playable outside the match and penalty phases.
     */
    private boolean selecting;

    /**
     * In the penalty phase these flags limit play to itemIndex 14 or 12; chooseMove clears
     * whichever one it uses.
     */
    public boolean kingReady;
    public boolean queenReady;
    public boolean lockedA;
    public boolean noMoves;

    public boolean finished;
    public boolean reserved;
    public boolean pressured;
    public boolean blockFlag;
    public boolean skipFlag;
    /**
     * Group value that chooseMove picks to go with a 13 or 14 card; it is 0 when the move carries
     * none.
     */
    public int pickedRank;

    public Player() {}

    public static final InputStream openResourceStream(Class<?> owner, String path) {
        return AppContext.getResourceAsStream(path);
    }

    /**
     * Uses targetIndex, not the card argument, to choose which node moves, so both must refer to
     * the same card. startMove runs first and gets the hand's layout as the source, because
     * moveCard then re-views the card for the discard pile. The card is appended at the end of the
     * discard pile.
     */
    public final void pickUp(MenuItem card) {
        card.startMove(true, 8, pile.layout, Game.discardPile);
        CardPile.moveCard(pile, targetIndex, Game.discardPile, Game.discardPile.size);
        Game.movingCard = card;
        Game.setState(1, 0, false);
    }

    /**
     * Nothing in the hand is drawn in state 8. x is the starting coordinate along the pile's axis,
     * and each later card is shifted from the one before by spacingFor.
     */
    public final void paint() {
        if (Game.state != 8) {
            CardPile src = pile;
            MenuItem card = src.head;
            int totalSize = src.size;
            int x;
            // In state 4, substate 1, the extra itemGap after the cursor card is left out.
            boolean overlapHandoff = (Game.subState == 1 && Game.state == 4);

            if (src.layout == 0) {
                int width;
                if (totalSize > 5) {
                    // The width formula follows the current player's pile layout rather than this
                    // pile's. Example with 3 cards: a current player in layout 0 gives itemWidth +
                    // 3 * itemGap, and any other layout gives itemWidth + 2 * itemGap.
                    width = (Game.players[Game.currentPlayer].pile.layout == 0)
                            ? (MenuItem.itemWidth + MenuItem.itemGap * 5 + MenuItem.spacing * (totalSize - 5))
                            : (MenuItem.itemWidth + (MenuItem.itemGap << 2) + MenuItem.spacing * (totalSize - 5));
                } else {
                    width = (Game.players[Game.currentPlayer].pile.layout == 0)
                            ? (MenuItem.itemWidth + MenuItem.itemGap * totalSize)
                            : (MenuItem.itemWidth + MenuItem.itemGap * (totalSize - 1));
                }
                x = (GameCanvas.screenWidth - width) >> 1;
            } else {
                int height = (totalSize > 5)
                        ? (MenuItem.itemWidth + (MenuItem.itemGap << 2) + MenuItem.spacing * (totalSize - 5))
                        : (MenuItem.itemWidth + MenuItem.itemGap * (totalSize - 1));

                // Layout 2 starts at the right end of the top row and steps left. Layout 1 starts
                // at the top of the left column and steps down. Other layouts start at the bottom
                // end of the right column and step up. Both columns are shifted 10 pixels up from
                // centre.
                if (src.layout == 2) {
                    x = ((GameCanvas.screenWidth + height) >> 1) - MenuItem.itemWidth;
                } else if (src.layout == 1) {
                    x = (GameCanvas.screenHeight - height - 20) >> 1;
                } else {
                    x = ((GameCanvas.screenHeight + height - 20) >> 1) - MenuItem.itemWidth;
                }
            }

            while (card != null) {
                card.update(src.layout, x, src.owner.cursor);
                card.draw();
                card = card.next;

                if (card != null) {
                    // In a bottom row, while the current player's pile is also a bottom row, the
                    // card right after the cursor gets extra room so the selected card stands
                    // apart.
                    boolean fanGap = (src.layout == 0)
                            && (card.id == src.owner.cursor + 1)
                            && (Game.players[Game.currentPlayer].pile.layout == 0);

                    if (fanGap) {
                        x += card.spacingFor(src.owner.cursor, totalSize, src.layout == 0);
                        if (!overlapHandoff) {
                            x += MenuItem.itemGap;
                        }
                    } else if (src.layout == 0 || src.layout == 1) {
                        x += card.spacingFor(src.owner.cursor, totalSize, src.layout == 0);
                    } else {
                        x -= card.spacingFor(src.owner.cursor, totalSize, src.layout == 0);
                    }
                }
            }
        }

        if (mode != 2) {
            // The label's y is the plate's posY plus half the tile map's getCoordD(0) value, and
            // its x is the plate's posX.
            int lineStep = plate.tileMap.getCoordD(0);
            int x = plate.posX;
            plate.tileMap.setPage(layer);
            plate.draw();
            plate.advance(GameCanvas.frameDelta);

            // Font 3 is switched to this seat's page only for the label, then put back to page 0
            // so later text drawn with it is unaffected.
            Game.fonts[3].setPage(layer);

            int y = plate.posY + (lineStep >> 1);
            Game.fonts[3].drawStringAt(GameCanvas.graphics, label, x, y, 17);
            Game.fonts[3].setPage(0);
        }
    }

    /**
     * Puts a card with itemIndex 0 and group 1 on Game.callPile and records this seat as the
     * caller. It then snapshots the call pile into pileStates[4], marks the hand finished and
     * switches to state 1 with substate 13.
     */
    public final void callLastCard() {
        Game.callPile.addCard(0, 1);
        Game.callerSlot = slot;
        Game.pileStates[4] = Game.captureState(Game.callPile);
        finished = true;
        Game.setState(1, 13, false);
    }

    /**
     * Returns the index of the next card after the cursor whose kind is not
     * 0, or -1 if there is none. It expects a non-empty pile.
     */
    public final int findNextPlayable() {
        int index = cursor;
        MenuItem node = pile.getCard(cursor);

        // Example: cursor 1 with kinds 1,1,0,1 skips position 2 and returns 3. If every later card
        // has kind 0, the walk runs off the end, index reaches size and -1 comes back.
        if (node.next != null) {
            do {
                node = node.next;
                index++;
            } while (node != null && node.kind == 0);

            if (index >= pile.size) {
                index = -1;
            }
        } else {
            index = -1;
        }

        return index;
    }

    /**
     * Walks back from cursor - 1 over cards of kind 0. It returns -1 when cursor is 0 or less, or
     * when the walk passes the head. Example: cursor 2 with kind 0 at positions 0 and 1 ends with
     * index -1.
     */
    public final int findPrevPlayable() {
        int index;

        if (cursor <= 0) {
            index = -1;
        } else {
            MenuItem node = pile.getCard(cursor).prev;
            index = cursor - 1;
            while (node != null && node.kind == 0) {
                node = node.prev;
                index--;
            }
        }
        return index;
    }

    /**
     * Marks the hand again with selecting cleared, so only the match and penalty rules can leave
     * cards playable, and turns off MenuItem.slideSelection.
     */
    public final void updateSelection() {
        selecting = false;
        markPlayable(Game.topRank, Game.topSuit);
        MenuItem.slideSelection = false;
    }

    /**
     * Clears the per-turn flags and sets needsRecount, so the markPlayable call at the end also
     * places the cursor.
     */
    public final void beginSelection() {
        selecting = true;
        needsRecount = true;
        forceStop = false;
        reserved = false;
        noMoves = false;
        autoMode = false;
        markPlayable(Game.topRank, Game.topSuit);
    }

    /**
     * Applies one of three rule sets, by phase. In the match phase a card needs the exact rank and
     * suit. In the penalty phase, with the matching ready flag set, it needs rank 14 or 12 and a
     * clear blockFlag. Otherwise it needs the same rank or suit, or itemIndex 13 or 14.
     */
    public final void markPlayable(int rank, int suit) {
        MenuItem card = pile.head;
        matches = 0;
        noMoves = true;

        while (card != null) {
            if (Game.isMatchPhase()) {
                if (rank == card.itemIndex && card.group == suit) {
                    matches++;
                    card.kind = 1;
                    noMoves = false;
                } else {
                    card.kind = 0;
                }
            } else if (Game.isPenaltyPhase() && ((rank == 14 && kingReady) || (rank == 12 && queenReady))) {
                if (rank != card.itemIndex || blockFlag) {
                    card.kind = 0;
                } else {
                    matches++;
                    card.kind = 1;
                    noMoves = false;
                }
            } else if (card.itemIndex == rank || card.group == suit || card.itemIndex == 13 || card.itemIndex == 14) {
                // Ordinary play is blocked while lockedA, queenReady or kingReady is set, or while
                // no selection is under way.
                if (lockedA || queenReady || kingReady || !selecting) {
                    card.kind = 0;
                } else {
                    // Unless Game.wildAnytime is set, a 14 stays unplayable while the hand holds
                    // any card of the current suit.
                    if (card.itemIndex == 14 && !Game.wildAnytime && pile.hasSuit(suit, 0, false)) {
                        card.kind = 0;
                    } else {
                        matches++;
                        card.kind = 1;
                    }
                    // With Game.wildsLocked, 13 and 14 cards do not clear noMoves, so a hand whose
                    // only playable cards are these still counts as having no moves.
                    if (Game.wildsLocked) {
                        if (card.itemIndex != 14 && card.itemIndex != 13) {
                            noMoves = false;
                        }
                    } else {
                        noMoves = false;
                    }
                }
            } else {
                card.kind = 0;
            }

            // Seat 0 has every card re-viewed in layout 0 on each pass.
            if (slot == 0) {
                card.setView(0);
            }

            card = card.next;
        }

        // forceStop keeps noMoves false whatever the scan found.
        if (forceStop) {
            noMoves = false;
        }

        // The cursor goes to -1 when there are no moves. With Game.autoCursor it goes to the first
        // playable card below 13. Otherwise it goes to the middle of the hand; for example, 7
        // cards give 3.
        if (needsRecount) {
            if (noMoves) {
                cursor = -1;
            } else if (Game.autoCursor) {
                if (cursor < 0) {
                    cursor = 0;
                }

                MenuItem node = pile.head;
                int index = 0;

                while (node != null) {
                    if (node.kind != 0 && node.itemIndex < 13) {
                        break;
                    }
                    index++;
                    node = node.next;
                }

                // When the first such card is at position 0, or none exists, the cursor goes to 0
                // only if the head's itemIndex is 13 or more. Otherwise it keeps its value,
                // already raised to 0 if it was negative.
                if (index <= 0 || index >= pile.size) {
                    if (pile.head.itemIndex >= 13) {
                        cursor = 0;
                    }
                } else {
                    cursor = index;
                }
            } else {
                cursor = pile.size / 2;
            }

            needsRecount = false;
        }
    }

    /**
     * Returns the hand position to play, or -1 for none. Most branches run a CardPile search and
     * return its scanIndex, so the first search that succeeds decides the card. pressured is set
     * when the hand holds no card of the current suit.
     */
    public final int chooseMove(int rank, int suit) {
        int chosenIndex = -1;
        pickedRank = 0;
        pressured = !pile.hasSuit(suit, 0, false);

        // The match phase takes the position that findInsertIndex reports for the top rank and
        // suit.
        if (Game.isMatchPhase()) {
            Game.prepareMatch();
            pile.findInsertIndex(Game.topRank, Game.topSuit);
            chosenIndex = pile.scanIndex;
        } else if (Game.isPenaltyPhase() && (queenReady || kingReady)) {
            // The ready flag is used up, and the first playable card of that rank is taken.
            if (queenReady) {
                queenReady = false;
                pile.hasRank(12, 0, true);
            } else if (kingReady) {
                kingReady = false;
                pile.hasRank(14, 0, true);
            }
            chosenIndex = pile.scanIndex;
        } else {
            int smallestPlayer = Game.nextPlayer();
            int bestPlayer = Game.nextPlayer();
            int smallestSize = Game.players[smallestPlayer].pile.size;

            // Checks the three players that follow the next one to find who holds the fewest
            // cards.
            for (int step = 0; step < 3; step++) {
                bestPlayer = Game.playerAfter(bestPlayer);
                if (Game.players[bestPlayer].pile.size < smallestSize) {
                    smallestPlayer = bestPlayer;
                    smallestSize = Game.players[bestPlayer].pile.size;
                }
            }

            // canPairLead holds when the next player has the fewest cards and a g_pairChance draw
            // passes; a g_strandChance draw cancels it when the next player is seat 0.
            // canPairAhead does the same for the previous player.
            boolean canPairLead = (smallestPlayer == Game.nextPlayer())
                    && (GameCanvas.randomBetween(0, 100) < g_pairChance[difficulty]);
            if (Game.nextPlayer() == 0 && GameCanvas.randomBetween(0, 100) < g_strandChance[difficulty]) {
                canPairLead = false;
            }

            boolean canPairAhead = (smallestPlayer == Game.previousPlayer())
                    && (GameCanvas.randomBetween(0, 100) < g_pairChance[difficulty]);
            if (Game.previousPlayer() == 0 && GameCanvas.randomBetween(0, 100) < g_strandChance[difficulty]) {
                canPairAhead = false;
            }

            // For each group, myCounts counts the playable cards and deckCounts counts all cards
            // in this hand.
            int[] myCounts = new int[5];
            int[] deckCounts = new int[5];
            MenuItem card = pile.head;

            while (card != null) {
                if (card.kind > 0) {
                    myCounts[card.group]++;
                }
                deckCounts[card.group]++;
                card = card.next;
            }

            int bestPlayable = 1;
            int bestForSuit = 1;
            int leadSuit = -1;

            // Ties go to the higher group because the tests use >=. leadSuit is the playable group
            // with the most cards. Example: myCounts 0,2,1,0 and deckCounts 3,2,4,1 for groups 1
            // to 4 give leadSuit 3, since group 3 is playable and holds 4 cards against group 2's
            // 2.
            for (int i = 1; i < 5; i++) {
                if (myCounts[i] >= myCounts[bestPlayable]) {
                    bestPlayable = i;
                }

                if (deckCounts[i] >= deckCounts[bestForSuit]) {
                    bestForSuit = i;
                }

                if (myCounts[i] > 0 && leadSuit == -1) {
                    leadSuit = i;
                } else if (myCounts[i] > 0 && deckCounts[i] >= deckCounts[leadSuit]) {
                    leadSuit = i;
                }
            }

            // aceCounts counts seat 0's cards per group. oppAceSuit is the group seat 0 holds most
            // of. pocketSuit is the playable group of this hand that seat 0 holds most of, with
            // ties kept on the lower group.
            int[] aceCounts = new int[5];
            card = Game.players[0].pile.head;

            while (card != null) {
                aceCounts[card.group]++;
                card = card.next;
            }

            int oppAceSuit = 1;
            int pocketSuit = -1;

            for (int i = 1; i < 5; i++) {
                if (aceCounts[i] >= aceCounts[oppAceSuit]) {
                    oppAceSuit = i;
                }

                if (pocketSuit == -1) {
                    if (myCounts[i] > 0 && aceCounts[i] > 0) {
                        pocketSuit = i;
                    }
                } else if (myCounts[i] > 0 && aceCounts[i] > aceCounts[pocketSuit]) {
                    pocketSuit = i;
                }
            }

            // With nothing playable, both lead choices are dropped.
            if (myCounts[bestPlayable] == 0) {
                leadSuit = -1;
                pocketSuit = -1;
            }

            // When the strand draw passes, the move tries to play into pocketSuit. It tries a
            // small card if pocketSuit is the current suit, otherwise the same rank in that group
            // unless the rank is 12 or 11. It then tries a 13, then a 14 when the next player is
            // not seat 0 and the hand is pressured or a g_fallbackChance draw passes.
            boolean strand = GameCanvas.randomBetween(0, 100) < g_strandChance[difficulty];
            if (strand && pocketSuit != -1) {
                if (pocketSuit == suit) {
                    if (pile.hasSmallSuit(pocketSuit, 0, true)) {
                        return pile.scanIndex;
                    }
                } else if (rank != 12 && rank != 11) {
                    if (pile.findInsertIndex(rank, pocketSuit)) {
                        return pile.scanIndex;
                    }
                }

                if (pile.hasRank(13, 0, false)) {
                    if (deckCounts[pocketSuit] > 0) {
                        pickedRank = pocketSuit;
                    } else if (bestForSuit != -1) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }

                if (Game.nextPlayer() != 0
                        && (pressured || GameCanvas.randomBetween(0, 100) < g_fallbackChance[difficulty])
                        && pile.hasRank(14, 0, false)) {
                    if (deckCounts[pocketSuit] > 0) {
                        pickedRank = pocketSuit;
                    } else if (bestForSuit != -1) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }
            }

            boolean finalSpreadGate;
            // With no lead group, a 13 is tried when a g_drawChance draw passes or the hand has no
            // 14, and then a 14 is tried. Either may name oppAceSuit as pickedRank on a further
            // g_leadChance draw.
            if (leadSuit == -1) {
                boolean canPlayLeadK = (GameCanvas.randomBetween(0, 100) < g_drawChance[difficulty])
                        || !pile.hasRank(14, 0, false);

                if (canPlayLeadK && pile.hasRank(13, 0, false)) {
                    if (strand && GameCanvas.randomBetween(0, 100) < g_leadChance[difficulty]
                            && deckCounts[oppAceSuit] > 0) {
                        pickedRank = oppAceSuit;
                    } else if (bestForSuit != -1) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }

                if (pile.hasRank(14, 0, false)) {
                    if (strand && GameCanvas.randomBetween(0, 100) < g_leadChance[difficulty]
                            && deckCounts[oppAceSuit] > 0) {
                        pickedRank = oppAceSuit;
                    } else if (bestForSuit != -1) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }
            } else {
                // Preference order: a 14 when the hand is pressured or on a g_fallbackChance draw.
                // After that comes a playable 12, 11 or 10, each tried first in leadSuit and then
                // in any group.
                if (canPairLead) {
                    if (pressured || GameCanvas.randomBetween(0, 100) < g_fallbackChance[difficulty]) {
                        if (pile.hasRank(14, 0, false)) {
                            if (GameCanvas.randomBetween(0, 100) < g_finishChance[difficulty]) {
                                pickedRank = bestForSuit;
                            } else {
                                pickedRank = GameCanvas.randomBetween(1, 5);
                            }
                            return pile.scanIndex;
                        }
                    }

                    if (pile.findInsertIndex(12, leadSuit)) {
                        if (pile.getCard(pile.scanIndex).kind > 0) {
                            return pile.scanIndex;
                        }
                    }

                    if (pile.hasRank(12, 0, true)) {
                        return pile.scanIndex;
                    }

                    if (pile.findInsertIndex(11, leadSuit)) {
                        if (pile.getCard(pile.scanIndex).kind > 0) {
                            return pile.scanIndex;
                        }
                    }

                    if (pile.hasRank(11, 0, true)) {
                        return pile.scanIndex;
                    }

                    if (pile.findInsertIndex(10, leadSuit)) {
                        if (pile.getCard(pile.scanIndex).kind > 0) {
                            return pile.scanIndex;
                        }
                    }

                    if (pile.hasRank(10, 0, true)) {
                        return pile.scanIndex;
                    }
                }

                // When the previous player has the fewest cards and the hand holds a 14, a
                // playable 10 is tried, leadSuit first.
                if (canPairAhead && pile.hasRank(14, 0, false)) {
                    if (pile.findInsertIndex(10, leadSuit)) {
                        if (pile.getCard(pile.scanIndex).kind > 0) {
                            return pile.scanIndex;
                        }
                    }

                    if (pile.hasRank(10, 0, true)) {
                        return pile.scanIndex;
                    }
                }

                // On a g_finishChance draw the hand tries leadSuit. A card of 9 or less is tried
                // first when canPairAhead holds or a w_spreadChances draw passes.
                boolean canFinishHand = GameCanvas.randomBetween(0, 100) < g_finishChance[difficulty];
                if (canFinishHand) {
                    finalSpreadGate = canPairAhead
                            || GameCanvas.randomBetween(0, 100) < w_spreadChances[difficulty];
                    if (finalSpreadGate) {
                        if (pile.hasSmallSuit(leadSuit, 0, true)) {
                            return pile.scanIndex;
                        }
                    }

                    if (pile.hasSuit(leadSuit, 0, true)) {
                        return pile.scanIndex;
                    }
                }

                // Last resorts, in order: a small card of the current suit, then any card of it,
                // then a card of the current rank. After those come a 13 and a 14, each with
                // bestForSuit or a random group as pickedRank.
                finalSpreadGate = canPairAhead
                        || GameCanvas.randomBetween(0, 100) < w_spreadChances[difficulty];
                if (finalSpreadGate) {
                    if (pile.hasSmallSuit(suit, 0, true)) {
                        return pile.scanIndex;
                    }
                }

                if (pile.hasSuit(suit, 0, true)) {
                    return pile.scanIndex;
                }

                if (pile.hasRank(rank, 0, true)) {
                    return pile.scanIndex;
                }

                if (pile.hasRank(13, 0, false)) {
                    if (GameCanvas.randomBetween(0, 100) < g_finishChance[difficulty]) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }

                if (pile.hasRank(14, 0, false)) {
                    if (GameCanvas.randomBetween(0, 100) < g_finishChance[difficulty]) {
                        pickedRank = bestForSuit;
                    } else {
                        pickedRank = GameCanvas.randomBetween(1, 5);
                    }
                    return pile.scanIndex;
                }
            }

            chosenIndex = -1;
        }

        return chosenIndex;
    }

    /**
     * Moves count cards from Game.deck into this hand, each at its sorted position. For seat 0 in
     * state 1, on deal round 0 without Game.fairDeal, each card may be steered. A 14 and then a 13
     * are each picked on a 30% draw when the hand has neither. Failing that, a card of the top
     * suit is picked on a 50% draw when the hand has none.
     */
    public final void dealCards(int count) {

        for (int index = 0; index < count; index++) {
            CardPile src = pile;
            int pickIndex = -1;

            if (!Game.fairDeal && Game.state == 1 && src.owner.slot == 0 && Game.dealRound == 0) {
                if (GameCanvas.randomBetween(0, 100) < 30 && !src.hasRank(14, 0, false) && !src.hasRank(13, 0, false)
                        && Game.deck.hasRank(14, 0, false)) {
                    pickIndex = Game.deck.scanIndex;
                }

                if (pickIndex == -1) {
                    if (GameCanvas.randomBetween(0, 100) < 30 && !src.hasRank(14, 0, false) && !src.hasRank(13, 0, false)
                            && Game.deck.hasRank(13, 0, false)) {
                        pickIndex = Game.deck.scanIndex;
                    }
                }

                if (pickIndex == -1) {
                    if (GameCanvas.randomBetween(0, 100) < 50 && !src.hasSuit(Game.topSuit, 0, false)
                            && Game.deck.hasSuit(Game.topSuit, 0, false)) {
                        pickIndex = Game.deck.scanIndex;
                    }
                }
            }

            if (pickIndex == -1) {
                // randomBetween leaves out its upper bound, so this ranges over the whole deck.
                pickIndex = GameCanvas.randomBetween(0, Game.deck.size);
            }

            // The slot comes from findInsertIndex before the move, so the hand stays ordered by
            // group and itemIndex.
            MenuItem card = Game.deck.getCard(pickIndex);
            src.findInsertIndex(card.itemIndex, card.group);
            int insertIndex = src.scanIndex;
            CardPile.moveCard(Game.deck, pickIndex, src, insertIndex);

            if (Game.state != 0) {
                // Staggers the card animations; for example, the card dealt at index 2 waits 2 * 7
                // + 1 = 15.
                card.delay = index * 7 + 1;
            }

            // Started after moveCard, so the card already has the hand's view, and the deck's
            // layout is passed as the source.
            card.startMove(true, 7, Game.deck.layout, src);
            Game.movingCard = card;

            // Checked after every card, before the next pick reads the deck.
            if (Game.deck.head == null) {
                Game.onDeckEmpty();
            }
        }

        // The hand counts as finished when fewer than 2 cards remain. onCardsDealt and the cursor
        // reset to 0 apply only to deals of 2 or more.
        finished = pile.size < 2;
        if (count >= 2) {
            Game.onCardsDealt(slot, count);
            if (slot == 0 && cursor == -1) {
                cursor = 0;
            }
        }

        if (slot == 0) {
            Game.postEvent(21, -1);
        }
    }
}
