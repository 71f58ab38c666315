package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solsatra.android.LATAM.BK34.StartGame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game as the launcher starts it: StartGame, its canvas drawn frame by frame in its window,
 * keys and touches given to the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends GameWindow {

    /**
     * Game.options is static, so this copy is taken at class load before any test changes it.
     */
    private static final int[] DEFAULTS = Game.options.clone();

    /** Starts StartGame and runs it to its main menu. */
    private void start() throws Exception {
        // Every media source reports 1000 ms of length and no preparing delay, so any sound or
        // music file the game opens can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each start gets a fresh copy, so one test's option changes neither reach the next test
        // nor alter DEFAULTS.
        Game.options = DEFAULTS.clone();
        app = Robolectric.buildActivity(StartGame.class).setup();
        // The game runs its own thread in real time; this gives it time to start before frames are
        // drawn.
        Thread.sleep(50);
        frames(2);
    }

    private void tap(int x, int y) {
        View window = app.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same time and place make one tap. Coordinates are in window
            // pixels, which match the 800x480 canvas.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        frames(1);
    }

    /** Whether the human may act now. */
    private static boolean humansTurn() {
        // && binds tighter than ||, so state 4 alone is enough. State 1 needs the human's slot and
        // either a fresh turn, or a drawn card with no card still moving.
        return Game.state == 4 || Game.state == 1 && Game.currentPlayer == 0
                && (Game.subState == Game.TURN || Game.subState == Game.DRAWN && MenuItem.activeCount == 0);
    }

    /** Plays the human's turn by keys: the card at the cursor if it can go, else draw or pass; calls on two cards. */
    private void humanMoves() {
        Player me = Game.players[0];
        // With exactly two cards on its own turn and no call made yet, the human calls before
        // playing.
        if (Game.state == 1 && me.pile.size == 2 && !me.finished && Game.subState == Game.TURN) {
            key(KeyEvent.KEYCODE_STAR);
        }
        // A card of kind 1 can go on the top card. In state 4, as after a wild lands, CENTER
        // confirms, so it is pressed whatever the cursor holds.
        boolean playable = me.cursor >= 0 && me.pile.getCard(me.cursor).kind == 1 && !me.noMoves;
        key(Game.state == 4 || playable ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_DPAD_DOWN);
    }

    private void until(java.util.function.BooleanSupplier done) {
        // At most 3000 frames of 20 ms, 60 s of looper time, so a stuck game fails the assertion
        // below instead of hanging.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            frames(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts a round, lets the deal end, then waits until no card is moving. */
    private void newRound() throws Exception {
        start();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> Game.dealRound == 1);
    }

    /** Once no card moves, gives the player these cards (rank, colour pairs) in place of its hand. */
    private void hand(int slot, int... cards) {
        // Piles are rearranged only once nothing moves, so no card in flight lands in a hand being
        // rebuilt.
        until(() -> MenuItem.activeCount == 0 && Game.subState != Game.FLIGHT);
        CardPile pile = Game.players[slot].pile;
        // A call left from an earlier hand would otherwise carry over to this one.
        Game.players[slot].finished = false;
        while (pile.size > 0) {
            // The old hand goes back to the front of the deck, one card at a time from index 0.
            CardPile.moveCard(pile, 0, Game.deck, 0);
        }
        for (int i = 0; i < cards.length; i += 2) {
            int at = take(cards[i], cards[i + 1]);
            // findInsertIndex leaves its result in scanIndex, read on the next line, so the hand
            // stays in its sorted order.
            pile.findInsertIndex(cards[i], cards[i + 1]);
            CardPile.moveCard(Game.deck, at, pile, pile.scanIndex);
        }
    }

    /** Puts the card (rank, colour) in the deck, from wherever it is, and gives its index there. */
    private static int take(int rank, int colour) {
        // The human's pile is not searched. A card the human holds is found only after hand() has
        // put it back in the deck.
        CardPile[] piles = {Game.deck, Game.discardPile, Game.players[1].pile, Game.players[2].pile, Game.players[3].pile};
        for (CardPile pile : piles) {
            for (MenuItem c = pile.head; c != null; c = c.next) {
                if (c.itemIndex == rank && c.group == colour) {
                    // The card always goes to deck index 0, which is why 0 is returned.
                    CardPile.moveCard(pile, c.id, Game.deck, 0);
                    return 0;
                }
            }
        }
        throw new AssertionError("no card " + rank + "/" + colour);
    }

    /**
     * The card must be in the pile. There is no null check, so a missing card ends the walk with a
     * NullPointerException.
     */
    private static int find(CardPile pile, int rank, int colour) {
        MenuItem c = pile.head;
        while (c.itemIndex != rank || c.group != colour) {
            c = c.next;
        }
        return c.id;
    }

    /** Once no card moves: the top card is (rank, colour), the human holds the cards and moves. */
    private void humanTurn(int rank, int colour, int... cards) {
        until(() -> MenuItem.activeCount == 0 && Game.subState != Game.FLIGHT);
        // The tail of the discard pile is the top card. topRank and topSuit are set to match it.
        CardPile.moveCard(Game.deck, take(rank, colour), Game.discardPile, Game.discardPile.size);
        Game.topRank = rank;
        Game.topSuit = colour;
        hand(0, cards);
        // Whatever the last turn left is reset: no penalty waiting, no catch open, play direction
        // 1 and the human as last and current player. Each step then starts from a plain turn.
        Game.state = 1;
        Game.penalty = 0;
        Game.catchable = false;
        Game.direction = 1;
        Game.currentPlayer = Game.lastPlayer = 0;
        // startTurn works out which cards are playable, setting kind, cursor and noMoves, before
        // the assertions read them.
        Game.startTurn();
        frames(1);
    }

    /** The human plays the card (rank, colour) by keys; returns once it has landed. */
    private void play(int rank, int colour) {
        // The cursor is set straight to the card's id instead of being stepped there with keys.
        Game.players[0].cursor = find(Game.players[0].pile, rank, colour);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The wait also ends when the state leaves 1, as when a wild asks for a colour (4) or the
        // round ends (8).
        until(() -> Game.subState != Game.FLIGHT || Game.state != 1);
    }

    /** Whether the next frame shows the round's winner line s: each opaque pixel of it as the game's font draws it. */
    private boolean showsWinner(String s) {
        frames(1);
        // The expected line is drawn alone on a clear bitmap with the game's own text call.
        Bitmap line = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        GameCanvas.graphics = new Graphics(new Canvas(line));
        Game.text(s, 400, 175, 1, 2);
        int opaque = 0;
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 480; y++) {
                // Only fully opaque pixels, alpha 255 in the top byte, are compared. Blended edge
                // pixels depend on the background under them.
                if (line.getPixel(x, y) >>> 24 == 255) {
                    opaque++;
                    if (screen.getPixel(x, y) != line.getPixel(x, y)) {
                        return false;
                    }
                }
            }
        }
        // A line that drew no opaque pixel proves nothing, so it counts as not shown.
        return opaque > 0;
    }

    @Test
    public void aRoundAgainstThreeAiPlayersEndsWithAWinner() throws Exception {
        start();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, Game.screen);
        int cards = Game.deck.size + Game.discardPile.size;
        for (int i = 0; i < 4; i++) {
            cards += Game.players[i].pile.size;
        }
        // A deal keeps every card: deck, discards and four hands always add up to 108.
        assertEquals(108, cards);
        boolean called = false;
        for (int i = 0; i < 30000 && Game.state != 8; i++) {
            if (humansTurn()) {
                humanMoves();
            } else {
                frames(1);
            }
            // Whether anyone called at any point is kept, since callTime may be reset later in the
            // round.
            called |= Game.callTime > 0;
        }
        assertEquals(8, Game.state);
        assertEquals(0, Game.players[Game.winner].pile.size);
        assertTrue(Game.points > 0 && called);
        frames(11);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Game.screen);
    }

    @Test
    public void humanDrawsPlaysCallsAndNamesAColour() throws Exception {
        newRound();
        Player me = Game.players[0];
        // nothing to play: the cursor is off, DOWN draws a card
        humanTurn(5, 1, 9, 3, 1, 4);
        // Neither 9/3 nor 1/4 matches the top card's rank 5 or colour 1, so the cursor is off.
        assertTrue(me.noMoves && me.cursor == -1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, me.pile.size);
        assertEquals(Game.DRAWN, Game.subState);
        // only the card drawn may be played now
        for (MenuItem c = me.pile.head; c != null; c = c.next) {
            // After a draw, every card but the drawn one is kind 0. The cursor sits on the drawn
            // card only if it can go, else it is -1.
            assertTrue(c == Game.drawn ? me.cursor == (c.kind == 1 ? c.id : -1) : c.kind == 0);
        }

        // the call on two cards, then the playable one: RIGHT moves to it (green 9 cannot go)
        humanTurn(5, 1, 5, 2, 9, 3, 1, 1);
        assertEquals(0, me.pile.getCard(find(me.pile, 9, 3)).kind);
        // A call with three cards held does not count.
        key(KeyEvent.KEYCODE_STAR);
        assertFalse(me.finished);
        humanTurn(5, 1, 5, 2, 9, 3);
        key(KeyEvent.KEYCODE_STAR);
        // With two cards the call counts, and the call card goes to callPile.
        assertTrue(me.finished && Game.callerSlot == 0 && Game.callTime > 0);
        assertEquals(1, Game.callPile.size);
        play(5, 2);
        assertEquals(5, Game.discardPile.tail.itemIndex);
        assertEquals(2, Game.topSuit);
        assertFalse(Game.catchable);
        // no call: the next player catches the human (hard AI players always do), +2
        Game.options[0] = 2;
        humanTurn(5, 1, 5, 2, 9, 3);
        play(5, 2);
        assertTrue(Game.catchable);
        until(() -> Game.subState == Game.TURN);
        assertEquals(3, me.pile.size);
        assertEquals("You are caught: +2", Game.message);
        // the human's call catches North, who did not call its last card
        Game.catchable = true;
        Game.lastPlayer = 2;
        key(KeyEvent.KEYCODE_STAR);
        assertEquals("North is caught: +2", Game.message);

        // a wild: once it lands the human taps the blue button
        humanTurn(5, 1, 13, 0, 9, 3);
        play(13, 0);
        assertEquals(4, Game.state);
        tap(580, 250);
        assertEquals(4, Game.topSuit);
        assertEquals(4, Game.discardPile.tail.group);
        assertEquals(Game.NEXT, Game.subState);

        // the last card wins the round: West's, then the human's
        hand(1, 3, 1);
        humanTurn(5, 1, 4, 1, 9, 3);
        play(4, 1);
        until(() -> Game.state == 8);
        assertTrue(showsWinner("West wins the round!"));
        frames(11);
        // The first CENTER leaves the result screen and the second deals a new round.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> Game.dealRound == 1);
        humanTurn(5, 1, 3, 1);
        play(3, 1);
        assertEquals(8, Game.state);
        assertTrue(showsWinner("You win the round!"));
    }

    @Test
    public void actionCardsSkipReverseAndMakeTheNextPlayerDraw() throws Exception {
        newRound();
        // Skip from slot 0 in direction 1 passes over West (1) and lands on North (2).
        humanTurn(5, 1, 11, 1, 3, 1);
        play(11, 1);
        assertEquals(2, Game.currentPlayer);
        humanTurn(5, 1, 10, 1, 3, 1);
        // Reverse sets the direction to -1, so play goes from slot 0 to East (3).
        play(10, 1);
        assertEquals(-1, Game.direction);
        assertEquals(3, Game.currentPlayer);
        hand(1, 1, 2, 2, 2);
        humanTurn(5, 1, 12, 1, 3, 1);
        play(12, 1);
        // West held 2 cards and draws 2: 4. Its turn is lost, so North (2) plays next.
        assertEquals(4, Game.players[1].pile.size);
        assertEquals("West draws 2", Game.message);
        assertEquals(2, Game.currentPlayer);
        hand(1, 1, 2, 2, 2);
        humanTurn(5, 1, 14, 0, 3, 2);
        play(14, 0);
        tap(220, 250);
        // +4 on West's 2 cards gives 6. The tap at (220, 250) names colour 1.
        assertEquals(6, Game.players[1].pile.size);
        assertEquals(2, Game.currentPlayer);
        assertEquals(1, Game.topSuit);
        // North plays after the human's skip, then East plays its +2 on the human
        hand(2, 1, 1, 4, 3);
        hand(3, 12, 1, 4, 3);
        humanTurn(5, 1, 11, 1, 3, 1, 4, 4);
        play(11, 1);
        // The human held 4, played the skip (3), then drew East's +2: 5. The wait ends at 4,
        // before the draw lands, so the message is checked as soon as it is set.
        until(() -> Game.players[0].pile.size == 4);
        assertEquals("You draw 2", Game.message);
    }

    @Test
    public void stackingJumpInAndSevenZeroWhenTheirOptionsAreOn() throws Exception {
        newRound();
        Game.options[0] = 2;
        // Options 6, 7 and 8 turn on stacking, jump-in and seven-zero. applyOptions makes them
        // take effect in this round.
        Game.options[6] = Game.options[7] = Game.options[8] = 1;
        Game.applyOptions();
        // stacking: West stacks its +2 on the human's, North takes all four
        hand(1, 12, 3, 4, 4);
        hand(2, 1, 4, 2, 4);
        humanTurn(5, 1, 12, 1, 3, 1);
        play(12, 1);
        assertTrue(Game.isPenaltyPhase() && Game.players[1].queenReady);
        // North holds 2 and takes both +2s: 2 + 4 = 6. The penalty is then spent.
        until(() -> Game.players[2].pile.size == 6);
        assertEquals(0, Game.penalty);
        assertEquals(12, Game.topRank);
        assertEquals(3, Game.topSuit);

        // jump-in: North holds the human's 5 and plays it out of turn
        hand(1, 1, 4, 2, 4);
        // North holds another 5/1; the deck has two of it. That copy must be the card that lands
        // on the discards.
        hand(2, 5, 1, 9, 4);
        hand(3, 3, 4, 4, 4);
        humanTurn(8, 1, 5, 1, 3, 2);
        play(5, 1);
        MenuItem copy = Game.players[2].pile.getCard(find(Game.players[2].pile, 5, 1));
        until(() -> Game.discardPile.tail == copy);
        until(() -> Game.subState == Game.NEXT);
        // After North's jump-in, play goes on from North (2) to East (3).
        assertEquals(3, Game.currentPlayer);

        // 7: the human swaps hands with the player who holds fewest cards (East)
        hand(1, 1, 4, 2, 4, 3, 4);
        hand(2, 1, 3, 2, 3, 3, 3);
        hand(3, 6, 2);
        humanTurn(8, 1, 7, 1, 2, 1, 3, 2);
        play(7, 1);
        // The human plays 7 from three cards, keeping 2, and takes East's single 6/2. East gets
        // the human's 2.
        assertEquals(1, Game.players[0].pile.size);
        assertEquals(6, Game.players[0].pile.head.itemIndex);
        assertEquals(2, Game.players[3].pile.size);
        // 0: every hand passes on in the direction of play
        hand(1, 1, 4);
        hand(2, 2, 3, 3, 3);
        hand(3, 4, 2, 5, 2, 6, 2);
        humanTurn(8, 1, 0, 1, 2, 1);
        play(0, 1);
        // In direction 1 each hand passes to the next slot. The human gets East's 3, West gets the
        // human's one card (2/1), and North gets West's one card.
        assertEquals(3, Game.players[0].pile.size);
        assertEquals(1, Game.players[1].pile.size);
        assertEquals(2, Game.players[1].pile.head.itemIndex);
        assertEquals(1, Game.players[2].pile.size);
    }

    @Test
    public void theDeckIsRefilledFromTheDiscards() throws Exception {
        newRound();
        humanTurn(5, 1, 9, 3);
        MenuItem top = Game.discardPile.tail;
        // All deck cards but one go under the discards, so the draw takes the last one and the
        // deck must be refilled.
        while (Game.deck.size > 1) {
            CardPile.moveCard(Game.deck, 0, Game.discardPile, 0);
        }
        int discards = Game.discardPile.size;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, Game.players[0].pile.size);
        // The refill takes every discard but the top card: discards - 1.
        assertEquals(discards - 1, Game.deck.size);
        assertEquals(1, Game.discardPile.size);
        assertSame(top, Game.discardPile.tail);
        for (MenuItem c = Game.deck.head; c != null; c = c.next) {
            // Wild cards (rank 13 and up) go back with colour 0, so a colour named in play does
            // not stay on them.
            assertTrue(c.itemIndex < 13 || c.group == 0);
        }
    }

    @Test
    public void optionsChangePlayAndAreKeptAfterARestart() throws Exception {
        start();
        tap(400, 215);
        for (int row : new int[] {4, 5, 9}) {
            // Option rows start at y = 56 and are 34 apart. +15 is near a row's middle, e.g. row 4
            // is at 56 + 136 + 15 = 207.
            tap(400, 56 + row * 34 + 15);
        }
        key(KeyEvent.KEYCODE_BACK);
        end();
        // Options are zeroed in memory, so the values below can only come from what was saved.
        Game.options = new int[Game.options.length];
        start();
        assertEquals(1, Game.options[4] & Game.options[5]);
        assertEquals(0, Game.controlMode);
        assertTrue(Game.wildAnytime && Game.wildsLocked);

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> Game.dealRound == 1);
        Player me = Game.players[0];
        // a wild +4 may go while the human holds the colour
        humanTurn(5, 1, 14, 0, 3, 1);
        assertEquals(1, me.pile.getCard(0).kind);
        // a wild alone does not count as a move: the human must draw
        humanTurn(5, 1, 13, 0, 9, 3);
        assertTrue(me.noMoves && me.cursor == -1);
        // keys mode: a tap on a card chooses it, a second tap plays it
        humanTurn(5, 1, 14, 0, 3, 1, 4, 1);
        MenuItem three = me.pile.getCard(find(me.pile, 3, 1));
        assertTrue(me.cursor != three.id);
        // +30, +40 is a point inside the card's drawn area.
        tap(three.posX + 30, three.posY + 40);
        assertEquals(three.id, me.cursor);
        assertEquals(Game.TURN, Game.subState);
        tap(three.posX + 30, three.posY + 40);
        assertSame(three, Game.discardPile.tail);
    }

    @Test
    public void musicPlaysAndCardsSound() throws Exception {
        MediaPlayer[] music = new MediaPlayer[1];
        // Only the first player created, the music, is kept. Later ones are left out.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = music[0] == null ? player : music[0]);
        newRound();
        assertTrue(music[0].isPlaying() && music[0].isLooping());
        humanTurn(5, 1, 3, 1, 4, 1);
        play(3, 1);
        boolean played = false;
        // Sounds are files in the app's files directory, played by the shared SoundPool.
        for (String file : app.get().fileList()) {
            played |= shadowOf(SoundPoolPlayer.sSoundPool).wasPathPlayed(app.get().getFilesDir() + "/" + file);
        }
        assertTrue(played);
        app.pause();
        assertFalse(music[0].isPlaying());
        app.resume();
        frames(1);
        assertTrue(music[0].isPlaying());
    }

    @Test
    public void exitEndsTheGameAndASecondStartPlaysAgain() throws Exception {
        start();
        Game first = (Game) Game.instance;
        tap(400, 333);
        // Up to 40 × 50 ms of real time for the game thread to finish the activity.
        for (int i = 0; i < 40 && !app.get().isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(app.get().isFinishing());
        end();
        // the demo has ended; the full game starts in the same process
        start();
        assertNotSame(first, Game.instance);
        int count = GameCanvas.frameCount;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, Game.screen);
        // One key press takes exactly one frame.
        assertEquals(count + 1, GameCanvas.frameCount);
    }

    @Test
    public void canvasIsShownPaintedAndGetsKeysTouchesAndVisibility() throws Exception {
        start();
        View view = app.get().getWindow().getDecorView();
        assertSame(Game.instance, app.get().currentScreen);
        assertTrue((app.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(800, Game.instance.getCanvas().getWidth());
        assertEquals(480, Game.instance.getCanvas().getHeight());
        // the game thread asks for frames; each draw of the window is one
        shadowOf(Game.instance.getCanvas()).clearWasInvalidated();
        // The game thread asks for frames in real time, so time passes on the clock before the
        // looper is run.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(Game.instance.getCanvas()).wasInvalidated());
        int count = GameCanvas.frameCount;
        frames(3);
        assertEquals(count + 3, GameCanvas.frameCount);
        assertEquals(1, Game.screen);

        // keys come as MIDP codes: DOWN moves down the menu, BACK is the right soft key
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, Game.selected);
        // a touch comes in canvas coordinates: the Options button
        tap(400, 215);
        assertEquals(2, Game.screen);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, Game.screen);

        // hidden: no frames; shown again: frames go on
        app.pause();
        assertTrue(GameCanvas.paused);
        count = GameCanvas.frameCount;
        frames(2);
        assertEquals(count, GameCanvas.frameCount);
        app.resume();
        assertFalse(GameCanvas.paused);
        frames(2);
        assertEquals(count + 2, GameCanvas.frameCount);
    }

    @Test
    public void drawingTakesMidpAnglesKeepsEachCanvasClipAndTheImageDrawn() {
        // 90 degrees is 12 o'clock and arcs turn counter-clockwise: this quarter is the upper left
        Bitmap arc = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new Canvas(arc));
        g.setColor(0xff0000);
        // The arc starts at 90 (12 o'clock) and turns 90 counter-clockwise to 180, so (10, 10) is
        // filled and (30, 30) is not.
        g.fillArc(0, 0, 40, 40, 90, 90);
        assertEquals(0xff0000, arc.getPixel(10, 10) & 0xffffff);
        assertEquals(0, arc.getPixel(30, 30));
        // GameCanvas.clearRect fills the rectangle asked for
        GameCanvas.graphics = g;
        g.setColor(0x0000ff);
        // The rectangle is filled with the current colour, pixels 30..34 on each axis.
        GameCanvas.clearRect(30, 30, 5, 5);
        assertEquals(0x0000ff, arc.getPixel(32, 32) & 0xffffff);
        assertEquals(0, arc.getPixel(2, 38));

        // the frame's canvas is moved, as BaseCanvas scales it; an image's clip leaves that alone
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas moved = new Canvas(frame);
        moved.save();
        moved.translate(20, 20);
        Graphics screen = new Graphics(moved);
        screen.pushScale(1.0F, 1.0F);
        g.setClip(0, 0, 40, 40);
        // The clip is in the moved canvas's coordinates: 0..10 there is frame pixels 20..29, so
        // (25, 25) is painted and (5, 5) is not. The clip set on g before it must not affect this
        // canvas.
        screen.setClip(0, 0, 10, 10);
        screen.setColor(0x00ff00);
        screen.fillRect(0, 0, 10, 10);
        assertEquals(0x00ff00, frame.getPixel(25, 25) & 0xffffff);
        assertEquals(0, frame.getPixel(5, 5));

        // a flipped part of an image that cannot be changed leaves the whole image as it was
        int[] pixels = new int[20 * 10];
        Arrays.fill(pixels, 0xff00ff00);
        BitmapImage sheet = new BitmapImage(Bitmap.createBitmap(pixels, 20, 10, Bitmap.Config.ARGB_8888));
        // With canvas drawing off, the transform works on pixels. The flag is static, so finally
        // turns it back on for later tests.
        Graphics.useCanvasDraw = false;
        try {
            new Graphics(new Canvas(frame)).drawBitmapTransformed(sheet, 0, 0, 10, 10, Graphics.TRANS_FLIP_H, 0, 0, 0);
        } finally {
            Graphics.useCanvasDraw = true;
        }
        // The sheet keeps its 20-pixel width and its pixels outside the flipped part.
        assertEquals(20, sheet.bitmap.getWidth());
        assertEquals(0xff00ff00, sheet.bitmap.getPixel(15, 5));
    }

    /** A touch event with the given pointer ids, all at (10, 10), the acting one at index. */
    private static MotionEvent touch(int action, int index, int... ids) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = coords[i].y = 10;
        }
        // The acting pointer's index goes into the action's index bits. ids.length pointers are
        // given.
        return MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void multiTouchLetsACancelledFingerGoAndPassesOverUntrackedIds() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        int[] downs = new int[1];
        int[] ups = new int[1];
        BaseCanvas canvas = new BaseCanvas() {
            @Override
            public void paint(Graphics g) {
            }

            @Override
            public void onPointerDown(int x, int y) {
                downs[0]++;
            }

            @Override
            public void onPointerUp(int x, int y) {
                ups[0]++;
            }
        };
        TouchOverlay touches = new TouchOverlay(canvas, null);
        // a finger whose id is past the tracked ones is passed over, in every kind of event
        touches.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // Id 12 is past the tracked ids. Its down, move and up must not fail or reach the canvas,
        // so only id 0 counts as one down and, cancelled, as one up.
        touches.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 12));
        touches.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 12));
        touches.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 12));
        // a cancelled gesture lets its finger go
        touches.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0));
        assertEquals(1, downs[0]);
        assertEquals(1, ups[0]);
    }
}
