package app.core;

import java.io.InputStream;
import java.util.Arrays;

/**
 * The card game: the main menu, the options and a round of four players, the human at the
 * bottom (slot 0) and three AI players, drawn whole on the 800x480 canvas each frame.
 */
public class Game extends GameCanvas {

    static Player[] players;
    static CardPile deck, discardPile, callPile;
    static BitmapFont[] spriteSheets;
    static BitmapFont[] fonts;
    static MenuItem movingCard;
    static Object pendingMove;
    static Object[] pileStates;
    /**
     * Only targetIndex starts at -1 (no 7-0 target). The others start at 0.
     */
    static int state, subState, currentPlayer, topRank, topSuit, dealRound, callerSlot, targetIndex = -1;
    /**
     * controlMode 1: touch, a tap plays a card; ruleSet 1 with gameMode 4 (the four-player round,
     * the only one): the hand grouped by colour.
     */
    static int controlMode, ruleSet, gameMode = 4;
    static boolean fairDeal, wildAnytime, wildsLocked, autoCursor, altStyle, animationsDone;
    public static byte[] saveData;
    public static int saveLength;

    /** Sheets of the gfx archive besides the cards (23, 24, 25): the HUD and the name plates. */
    static final int HUD = 16, PLATES = 17;
    /**
     * load fills the sheet slots from gfx entries 0..4, which go to slots 23, 24, 25, 16 and 17.
     */
    static final int[] SHEETS = {23, 24, 25, HUD, PLATES};
    /** Strings of the texts archive. */
    static final int T_TITLE = 0, T_MENU = 1, T_BACK = 5, T_OPTION = 6, T_OFF = 17, T_EASY = 19, T_KEYS = 22,
            T_SPREAD = 24, T_NAME = 26, T_CHOOSE = 34, T_YOUR_TURN = 35, T_LAST_CARD = 36, T_CAUGHT = 37,
            T_WINS = 38, T_POINTS = 39, T_GO_ON = 40, T_CALL = 41, T_PLAY_DRAWN = 42, T_DRAWS = 43, T_SKIP = 44,
            T_REVERSE = 45, T_JUMP_IN = 46, T_SWAPPED = 47, T_ROTATED = 48, T_STACK = 49, T_DRAW = 50,
            T_WIN = 51, T_ARE_CAUGHT = 52;
    /** Tracks of the snd archive: music, card played, card drawn, last-card call, round over. */
    static final int SND_MUSIC = 0, SND_PLAY = 1, SND_DRAW = 2, SND_CALL = 3, SND_END = 4;
    /** The record store that keeps the options. */
    static final String STORE = "cardgame";

    /** Screens: 0 loading, 1 main menu, 2 options, 3 a round, 4 the promotion menu. */
    static int screen;
    static int selected;
    /** Phases of a round, the subState while state is 1; Player.pickUp sets FLIGHT. */
    static final int FLIGHT = 0, DEAL = 2, TURN = 3, DRAWN = 5, NEXT = 6;
    /** Frames an AI player waits before it moves. */
    static final int THINK = 10;

    /**
     * Options: AI difficulty, fair deal, auto cursor, dim unplayable cards, wild +4 anytime, wilds
     * locked, stacking, jump-in, the 7-0 rule, controls (keys, touch) and the hand (spread, by colour).
     */
    static final int[] OPTION_VALUES = {3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * The label of a value is string OPTION_TEXT[i] + value. For example, option 1 set to 1 shows
     * T_OFF + 1 = 18.
     */
    static final int[] OPTION_TEXT = {T_EASY, T_OFF, T_OFF, T_OFF, T_OFF, T_OFF, T_OFF, T_OFF, T_OFF, T_KEYS, T_SPREAD};
    /**
     * Each default is below its option's count in OPTION_VALUES. For example, options[0] = 1 is
     * one of 3 difficulties.
     */
    static int[] options = {1, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0};
    static boolean stacking, jumpIn, sevenZero, sound;

    /** Where the name plates and the call button are. */
    static final int[] PLATE_X = {65, 65, 400, 735};
    static final int[] PLATE_Y = {440, 8, 76, 8};
    /**
     * The call button is given as left, top, right, bottom. round() turns it into x, y, width and
     * height.
     */
    static final int[] CALL = {600, 428, 720, 472};
    /**
     * load fills this with the deck sprite's bounds: left, top, right, bottom.
     */
    static int[] deckArea = new int[4];

    /**
     * Turn direction (1 or -1), cards owed in a stack, frames in this phase, who played the top card,
     * the winner and points of the round, the colour shown in the colour chooser.
     */
    static int direction, penalty, timer, lastPlayer, winner, points, colour;
    /** lastPlayer holds one card and made no call; a jump-in was claimed on the top card. */
    static boolean catchable, matchTaken;
    /** The card the current player drew this turn. */
    static MenuItem drawn;
    static String message;
    static int messageTime, callTime;
    /** The last tap, for the next frame; -1 when there is none. */
    static int tapX = -1, tapY;

    public Game(Object host, Object display) {
        super(host, display);
        screen = 0;
        state = 0;
    }

    public void init() {
        startLoop();
    }

    public void pause() {
        super.pause();
        MusicPlayer.stopAll();
        if (screen == 4) {
            PromoMenu.setPaused(true);
        }
    }

    public void resume() {
        // This is read before super.resume, so the state from before resuming decides whether the
        // music restarts.
        boolean wasPaused = paused;
        super.resume();
        if (wasPaused && screen > 0) {
            music();
        }
        if (screen == 4) {
            PromoMenu.setPaused(false);
        }
    }

    @Override
    public void onPointerUp(int x, int y) {
        // Only the release point counts as a tap. The next frame's update uses it.
        tapX = x;
        tapY = y;
    }

    void update() throws ResourceException {
        if (screen == 0) {
            // load ends by setting screen to 1, so it runs in the first frame only.
            load();
        }
        MusicPlayer.processCommands();
        graphics.setColor(0x0E3B2A);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (screen == 4) {
            promoMenu();
        } else if (screen == 3) {
            round();
            drawRound();
        } else {
            menu();
            drawMenu();
        }
        // A tap lasts one frame and is cleared after every handler has seen it.
        tapX = -1;
    }

    // ---- loading, options and the record store ----

    static void load() {
        InputStream snd = AppContext.getResourceAsStream("/snd");
        // Sound needs both the build option and the snd asset. The stream is only opened as a
        // probe and closed again.
        sound = AppHost.enableSound && snd != null;
        try {
            if (snd != null) {
                snd.close();
            }
        } catch (Exception e) {
        }
        if (sound) {
            MusicPlayer.init(0);
            loadStringTable("/mime");
        }
        loadStringResource("/texts", 0);
        // There are 26 slots so that sheet ids up to 25 index directly. Unused slots stay null.
        spriteSheets = new BitmapFont[26];
        fonts = new BitmapFont[4];
        selectResource("/gfx");
        for (int i = 0; i < SHEETS.length; i++) {
            spriteSheets[SHEETS[i]] = sheet(i);
        }
        fonts[0] = sheet(5);
        // Each font's char map is the entry right after its sheet: 5 then 6, and 7 then 8.
        fonts[0].loadCharMap((short[]) readChunk(6));
        fonts[3] = sheet(7);
        fonts[3].loadCharMap((short[]) readChunk(8));
        closeStream();
        for (int t = SND_MUSIC; sound && t <= SND_END; t++) {
            MusicPlayer.loadTrack("/snd", t);
        }
        closeStream();
        spriteSheets[23].getBoundsTransformed(deckArea, 4, 0, 0, ScreenLayout.centerY + 28, 0);
        // The counts are reset before the HUD is added, so a second load does not append to old
        // slots.
        SpriteSlot.primaryCount = 0;
        SpriteSlot.secondaryCount = 0;
        // The HUD: turn direction, the colour to follow, the call button; the colour buttons.
        int[] hud = {5, 7, 4, 0, 1, 2, 3};
        int[][] at = {{460, 196}, {462, 244}, {CALL[0], CALL[1]}, {180, 210}, {300, 210}, {420, 210}, {540, 210}};
        for (int i = 0; i < hud.length; i++) {
            // The first three go to the primary list. The colour buttons go to the secondary list,
            // where secondary[k] is colour k + 1.
            SpriteSlot.add(i < 3 ? 0 : 1, hud[i]);
            (i < 3 ? SpriteSlot.primary[i] : SpriteSlot.secondary[i - 3]).setPosition(at[i][0], at[i][1]);
        }
        newPlayers();
        // Options are loaded after newPlayers, because applyOptions sets the AI players'
        // difficulty.
        loadOptions();
        PromoMenu.init(host, instance, screenWidth, screenHeight);
        screen = 1;
        selected = 0;
        music();
    }

    /** Loads entry i of the gfx archive and caches its palettes' images. */
    static BitmapFont sheet(int entry) {
        byte[] data = decompressChunk(entry);
        BitmapFont f = new BitmapFont();
        f.load(data, data.length);
        // Caching stops at the first null palette.
        for (int p = 0; f.palettes != null && p < f.palettes.length && f.palettes[p] != null; p++) {
            f.cachePage(p, 0, -1, 0);
        }
        return f;
    }

    static void newPlayers() {
        players = new Player[4];
        for (int i = 0; i < 4; i++) {
            Player p = new Player();
            p.slot = i;
            p.pile = new CardPile();
            p.pile.owner = p;
            p.pile.layout = i;
            p.label = getString(T_NAME + i);
            p.plate = new MusicPlayer(spriteSheets[PLATES], PLATE_X[i], PLATE_Y[i]);
            p.plate.setFrame(0, -1);
            p.cursor = -1;
            players[i] = p;
        }
        deck = new CardPile();
        deck.layout = 4;
        discardPile = new CardPile();
        discardPile.layout = 5;
        callPile = new CardPile();
        callPile.layout = 4;
        pileStates = new Object[8];
        // 108 cards: per colour one 0 and two of each of 1..12; four wilds and four wild +4s
        for (int g = 1; g <= 4; g++) {
            deck.addCard(0, g);
            for (int r = 1; r <= 24; r++) {
                // For r = 1..24, (r + 1) / 2 gives the ranks 1, 1, 2, 2, ... 12, 12.
                deck.addCard((r + 1) / 2, g);
            }
        }
        for (int i = 0; i < 8; i++) {
            // i / 4 gives rank 13 for the first four and 14 for the next four, all colour 0.
            deck.addCard(13 + i / 4, 0);
        }
        deck.updateIndices();
    }

    static void loadOptions() {
        try {
            RecordStore store = RecordStore.open(STORE, false);
            // Record 1 holds the options, which saveRecord(0, ...) writes.
            byte[] data = store.readRecord(1);
            store.close();
            for (int i = 0; i < options.length && i < data.length; i++) {
                // Each byte is wrapped into its option's range, so a corrupt record cannot give an
                // out-of-range value: 5 on a 2-value option becomes 1. A short record leaves the
                // remaining defaults.
                options[i] = (data[i] & 0xFF) % OPTION_VALUES[i];
            }
        } catch (Exception e) {
            // no options kept yet: the defaults
        }
        // This also runs when there is no store, so the defaults get applied.
        applyOptions();
    }

    static void applyOptions() {
        for (int i = 1; i < 4; i++) {
            players[i].difficulty = options[0];
        }
        fairDeal = options[1] == 1;
        autoCursor = options[2] == 1;
        altStyle = options[3] == 1;
        wildAnytime = options[4] == 1;
        wildsLocked = options[5] == 1;
        stacking = options[6] == 1;
        jumpIn = options[7] == 1;
        sevenZero = options[8] == 1;
        controlMode = options[9];
        ruleSet = options[10];
        // saveData mirrors options byte for byte, ready for saveRecord.
        saveData = new byte[options.length];
        for (int i = 0; i < options.length; i++) {
            saveData[i] = (byte) options[i];
        }
        saveLength = saveData.length;
    }

    /**
     * Keeps the bytes as record recordId + 1 of the game's record store (record ids start at 1).
     */
    public static void saveRecord(int recordId, byte[] data, int length) {
        if (data == null) {
            return;
        }
        try {
            RecordStore store = RecordStore.open(STORE, true);
            // An id below getNextRecordID is overwritten in place. Otherwise a new record is
            // added.
            if (recordId + 1 < store.getNextRecordID()) {
                store.setRecord(recordId + 1, data, 0, length);
            } else {
                store.addRecord(data, 0, length);
            }
            store.close();
        } catch (Exception e) {
        }
    }

    // ---- sound ----

    static void music() {
        // Channel 0 is stopped first, so music() restarts the track.
        MusicPlayer.stopChannel(0);
        MusicPlayer.playTrack(0, SND_MUSIC, 0, 100, 0);
    }

    static void sfx(int track) {
        // Effects use channel 1, away from the music on channel 0.
        MusicPlayer.playTrack(1, track, 1, 100, 0);
    }

    // ---- menus ----

    static void menu() {
        // The main menu has 4 rows. The options screen has one row per option plus Back, 12 in
        // all.
        int rows = screen == 1 ? 4 : options.length + 1;
        int hit = -1;
        // The loop is skipped when there is no tap (tapX is -1).
        for (int i = 0; i < rows && tapX >= 0; i++) {
            if (screen == 1 ? inside(250, 130 + i * 60, 300, 46) : inside(80, 56 + i * 34, 640, 30)) {
                hit = selected = i;
            }
        }
        if (isKeyHeld(1)) {
            // Adding rows - 1 steps back without going negative: row 0 goes to rows - 1.
            selected = (selected + rows - 1) % rows;
        }
        if (isKeyHeld(2)) {
            selected = (selected + 1) % rows;
        }
        boolean go = isKeyHeld(5) || hit >= 0;
        if (screen == 1) {
            if (go && selected == 0) {
                newRound();
            } else if (go && selected == 1) {
                screen = 2;
                selected = 0;
            } else if (go && selected == 2) {
                moreGames();
            } else if (go && selected == 3 || isKeyHeld(19)) {
                MusicPlayer.stopAll();
                stop();
            }
        } else if (isKeyHeld(19) || go && selected == rows - 1) {
            applyOptions();
            saveRecord(0, saveData, saveLength);
            screen = 1;
            selected = 1;
        } else if (go || isKeyHeld(4) || isKeyHeld(3)) {
            int n = OPTION_VALUES[selected];
            // Key 3 steps back by adding n - 1. On a 3-value option, 0 goes to 2.
            options[selected] = (options[selected] + (isKeyHeld(3) ? n - 1 : 1)) % n;
            applyOptions();
        }
    }

    /** The "more games" entry: the promotion menu. */
    static void moreGames() {
        PromoMenu.start(getString(T_MENU + 2), 0);
        screen = 4;
    }

    /** A frame of the promotion menu, the keys in its codes; the main menu again once it is done. */
    static void promoMenu() {
        // Game keys are translated to the promotion menu's own codes, with 0 when none is held.
        int key = isKeyHeld(1) ? 21 : isKeyHeld(2) ? 32 : isKeyHeld(3) ? 23 : isKeyHeld(4) ? 24
                : isKeyHeld(5) ? 25 : isKeyHeld(18) ? 27 : isKeyHeld(19) ? 26 : 0;
        // A true answer means the promotion menu is done.
        if (PromoMenu.handleKey(key)) {
            screen = 1;
        } else {
            PromoMenu.paint(graphics);
        }
    }

    static void drawMenu() {
        if (screen == 1) {
            fonts[0].drawStringAt(graphics, getString(T_TITLE), 400, 50, 1);
            for (int i = 0; i < 4; i++) {
                spriteSheets[HUD].drawIndexedGlyph(graphics, i == selected ? 13 : 12, 250, 130 + i * 60, 0, 0, 0);
                text(getString(T_MENU + i), 400, 153 + i * 60, 3, i == selected ? 2 : 0);
            }
        } else {
            fonts[0].drawStringAt(graphics, getString(T_MENU + 1), 400, 8, 1);
            for (int i = 0; i <= options.length; i++) {
                int y = 56 + i * 34;
                spriteSheets[HUD].drawIndexedGlyph(graphics, i == selected ? 16 : 15, 80, y, 0, 0, 0);
                if (i == options.length) {
                    text(getString(T_BACK), 400, y + 15, 3, i == selected ? 2 : 0);
                } else {
                    text(getString(T_OPTION + i), 95, y + 15, 2, i == selected ? 2 : 0);
                    text(getString(OPTION_TEXT[i] + options[i]), 705, y + 15, 10, i == selected ? 2 : 0);
                }
            }
        }
        if (messageTime > 0) {
            messageTime--;
            text(message, 400, 420, 1, 0);
        }
    }

    // ---- a round ----

    static void newRound() {
        for (int i = 0; i < 4; i++) {
            Player p = players[i];
            gather(p.pile);
            p.cursor = -1;
            p.finished = p.kingReady = p.queenReady = p.reserved = p.autoMode = false;
        }
        gather(discardPile);
        gather(deck);
        // This clears the card slots and the moving count left from the round before.
        MenuItem.activeCount = 0;
        MenuItem.slideSelection = false;
        Arrays.fill(MenuItem.slots, null);
        callPile = new CardPile();
        callPile.layout = 4;
        direction = 1;
        penalty = dealRound = 0;
        targetIndex = -1;
        movingCard = null;
        catchable = false;
        messageTime = callTime = 0;
        // The upper bound is exclusive, as for the deck index below, so the start is player 0..3.
        currentPlayer = lastPlayer = randomBetween(0, 4);
        int i;
        // The first discard is drawn again until it is a number card (rank 0..9).
        do {
            i = randomBetween(0, deck.size);
        } while (deck.getCard(i).itemIndex > 9);
        MenuItem first = deck.getCard(i);
        CardPile.moveCard(deck, i, discardPile, 0);
        first.kind = 1;
        topRank = first.itemIndex;
        topSuit = first.group;
        state = 1;
        subState = DEAL;
        animationsDone = false;
        first.startMove(true, 7, 4, discardPile);
        for (int s = 0; s < 4; s++) {
            // Each of the four players gets seven cards.
            players[s].dealCards(7);
        }
        screen = 3;
    }

    /** Stops the pile's cards and puts them back in the deck. */
    static void gather(CardPile pile) {
        for (MenuItem c = pile.head; c != null; c = c.next) {
            c.animating = c.placed = false;
            c.delay = c.kind = 0;
        }
        // The deck is never moved onto itself. Its cards are only reset.
        while (pile != deck && pile.size > 0) {
            CardPile.moveCard(pile, 0, deck, 0);
        }
    }

    static void toMenu() {
        screen = 1;
        state = 0;
        selected = 0;
    }

    static void round() {
        timer++;
        if (messageTime > 0) {
            messageTime--;
        }
        if (callTime > 0) {
            callTime--;
        }
        // Key 19 leaves the round at any point.
        if (isKeyHeld(19)) {
            toMenu();
            return;
        }
        if (state == 8) {
            // The result screen ignores input for its first 10 frames.
            if (timer > 10 && (isKeyHeld(5) || tapX >= 0)) {
                toMenu();
            }
            return;
        }
        if (state == 4) {
            chooseColour();
            return;
        }
        // The call check runs every frame, before the turn logic, in any phase.
        if (isKeyHeld(1) || isKeyHeld(6) || isKeyHeld(16) || inside(CALL[0], CALL[1], CALL[2] - CALL[0], CALL[3] - CALL[1])) {
            call();
        }
        Player p = players[currentPlayer];
        if (subState == DEAL && animationsDone) {
            dealRound = 1;
            startTurn();
        } else if (subState == NEXT) {
            // The human may jump in only on another player's card.
            if (isMatchPhase() && lastPlayer != 0) {
                humanJump();
            }
            // The AI players try a jump-in once, at frame 5 of the NEXT phase.
            if (timer == THINK / 2 && isMatchPhase()) {
                aiJump();
            }
            // subState is checked again because a jump-in above may have started a play.
            if (subState == NEXT && MenuItem.activeCount == 0 && timer >= THINK) {
                startTurn();
            }
        } else if ((subState == TURN || subState == DRAWN) && (subState == TURN || MenuItem.activeCount == 0)) {
            if (subState == DRAWN && p.noMoves) {
                pass();
            } else if (currentPlayer == 0) {
                humanTurn(p);
            } else if (timer > THINK) {
                aiTurn(p);
            }
        }
    }

    static void startTurn() {
        // A player left on one card without a call is caught, with a chance set by the AI
        // difficulty.
        if (catchable && randomBetween(0, 100) < Player.g_attackChances[options[0]]) {
            caught(players[lastPlayer]);
        }
        Player p = players[currentPlayer];
        for (int i = 0; i < 4; i++) {
            players[i].layer = i == currentPlayer ? 1 : 0;
        }
        if (currentPlayer != 0) {
            players[0].updateSelection();
        }
        subState = TURN;
        timer = 0;
        drawn = null;
        p.beginSelection();
        MenuItem.slideSelection = currentPlayer == 0;
    }

    static void humanTurn(Player p) {
        // cursor > 0 because nothing lies before the first card.
        if (isKeyHeld(3) && p.cursor > 0) {
            int c = p.findPrevPlayable();
            p.cursor = c >= 0 ? c : p.cursor;
        }
        if (isKeyHeld(4) && p.cursor >= 0) {
            int c = p.findNextPlayable();
            p.cursor = c >= 0 ? c : p.cursor;
        }
        int i = cardAt(p);
        if (i >= 0 && i != p.cursor && controlMode == 0 && !p.noMoves && p.pile.getCard(i).kind == 1) {
            // keys mode: a tap chooses the card, a second tap plays it
            p.cursor = i;
            i = -1;
        }
        // With no tap, a key press plays the card under the cursor.
        if (i < 0 && isKeyHeld(5)) {
            i = p.cursor;
        }
        if (i >= 0 && !p.noMoves && p.pile.getCard(i).kind == 1) {
            play(p, i);
        } else if (isKeyHeld(2) || inside(deckArea[0], deckArea[1], deckArea[2] - deckArea[0], deckArea[3] - deckArea[1])) {
            if (subState == DRAWN) {
                pass();
            } else if (penalty > 0) {
                take(p);
            } else {
                draw(p);
            }
        }
    }

    static void aiTurn(Player p) {
        if (subState == DRAWN) {
            // pickedRank 0 makes play name the colour the AI holds most of.
            p.pickedRank = 0;
            play(p, drawn.id);
        } else if (penalty > 0) {
            // p holds a card of the pending rank: stack it, or take the cards
            if (randomBetween(0, 100) < Player.g_blockChances[p.difficulty]) {
                play(p, p.chooseMove(topRank, topSuit));
            } else {
                take(p);
            }
        } else {
            int i = p.noMoves ? -1 : p.chooseMove(topRank, topSuit);
            if (i >= 0 && p.pile.getCard(i).kind != 1) {
                // a +4 named while the colour is held cannot go: the first card that can
                i = -1;
                // Walking from the tail leaves i at the playable card nearest the head, or -1 when
                // none is playable.
                for (MenuItem c = p.pile.tail; c != null; c = c.prev) {
                    i = c.kind == 1 ? c.id : i;
                }
            }
            if (i < 0) {
                draw(p);
            } else {
                play(p, i);
            }
        }
    }

    /** Plays card i of p's hand: the card flies to the discard pile, where onItemPlaced resolves it. */
    static void play(Player p, int i) {
        MenuItem c = p.pile.getCard(i);
        if (c.itemIndex >= 13) {
            // the AI names its colour now; the human chooses once the card has landed
            c.group = p.slot == 0 ? 0 : p.pickedRank > 0 ? p.pickedRank : bestColour(p);
        }
        // The AI makes the last-card call unless a roll falls under its defend chance.
        if (p.slot != 0 && p.pile.size == 2 && randomBetween(0, 100) >= Player.g_defendChances[p.difficulty]) {
            p.callLastCard();
        }
        if (sevenZero && (c.itemIndex == 7 || c.itemIndex == 0)) {
            // A 0 passes hands on, so its target is the next player. A 7 swaps with the player
            // holding the fewest cards.
            targetIndex = c.itemIndex == 0 ? playerAfter(p.slot) : fewestCards(p.slot);
        }
        // Playing ends any chance to catch the previous player.
        catchable = false;
        currentPlayer = lastPlayer = p.slot;
        p.targetIndex = i;
        p.pickUp(c);
        p.updateSelection();
        p.autoMode = true;
        sfx(SND_PLAY);
    }

    static void draw(Player p) {
        // movingCard is cleared, so a null after deal means no card came.
        catchable = false;
        movingCard = null;
        deal(p, 1);
        drawn = movingCard;
        if (drawn == null) {
            pass();
            return;
        }
        // only the card just drawn may be played now
        p.beginSelection();
        for (MenuItem c = p.pile.head; c != null; c = c.next) {
            if (c != drawn) {
                c.kind = 0;
                if (p.slot == 0) {
                    c.setView(0);
                }
            }
        }
        // With wildsLocked, a drawn wild may not be played at once.
        p.noMoves = drawn.kind == 0 || wildsLocked && drawn.itemIndex >= 13;
        p.cursor = p.noMoves ? -1 : drawn.id;
        p.autoMode = p.noMoves;
        subState = DRAWN;
        timer = 0;
    }

    /** p takes the cards of the stacked penalty instead of stacking. */
    static void take(Player p) {
        p.queenReady = p.kingReady = false;
        catchable = false;
        deal(p, penalty);
        penalty = 0;
        pass();
    }

    static void pass() {
        currentPlayer = playerAfter(currentPlayer);
        subState = NEXT;
        timer = 0;
    }

    /** Deals n cards, no more than the deck and the discards under the top card hold. */
    static void deal(Player p, int n) {
        // One discard stays as the top card: a deck of 3 and 5 discards allow at most 7.
        n = Math.min(n, deck.size + discardPile.size - 1);
        if (n > 0) {
            p.dealCards(n);
        }
    }

    /** The last-card call: the human calls, or catches the last player who did not. */
    static void call() {
        Player me = players[0];
        // The human may call at one card, or at two on its own turn before playing.
        if (!me.finished && (me.pile.size == 1 || me.pile.size == 2 && currentPlayer == 0 && subState == TURN)) {
            me.callLastCard();
        } else if (catchable && lastPlayer != 0) {
            caught(players[lastPlayer]);
        }
    }

    static void caught(Player p) {
        catchable = false;
        deal(p, 2);
        say(p.label + " " + getString(p.slot == 0 ? T_ARE_CAUGHT : T_CAUGHT));
    }

    static void humanJump() {
        Player me = players[0];
        int i = cardAt(me);
        if (i < 0 && isKeyHeld(5) && me.pile.findInsertIndex(topRank, topSuit)) {
            i = me.pile.scanIndex;
        }
        if (i >= 0 && me.pile.getCard(i).kind == 1) {
            prepareMatch();
            jump(me, i);
        }
    }

    static void aiJump() {
        for (int s = 1; s < 4; s++) {
            Player q = players[s];
            if (s != lastPlayer && q.pile.findInsertIndex(topRank, topSuit)
                    && randomBetween(0, 100) < Player.g_greedChances[q.difficulty]) {
                q.beginSelection();
                jump(q, q.chooseMove(topRank, topSuit));
                return;
            }
        }
    }

    static void jump(Player q, int i) {
        say(q.label + ": " + getString(T_JUMP_IN));
        play(q, i);
    }

    /** The human names the colour of the wild just played. */
    static void chooseColour() {
        if (colour < 1) {
            colour = 1;
        }
        if (isKeyHeld(3) || isKeyHeld(1)) {
            // Colours 1..4 wrap: back from 1 gives 4, and forward from 4 gives 4 % 4 + 1 = 1.
            colour = colour == 1 ? 4 : colour - 1;
        }
        if (isKeyHeld(4) || isKeyHeld(2)) {
            colour = colour % 4 + 1;
        }
        boolean chosen = isKeyHeld(5);
        for (int k = 0; k < 4 && tapX >= 0; k++) {
            // A tap on one of the 80x80 colour buttons picks and confirms its colour.
            if (inside(SpriteSlot.secondary[k].posX, SpriteSlot.secondary[k].posY, 80, 80)) {
                colour = k + 1;
                chosen = true;
            }
        }
        if (chosen) {
            MenuItem card = discardPile.tail;
            card.group = topSuit = colour;
            card.setView(5);
            state = 1;
            afterPlay();
        }
    }

    /** A played card has landed (and its colour is named): its effect, then the next player. */
    static void afterPlay() {
        Player p = players[currentPlayer];
        matchTaken = false;
        // An empty hand ends the round before any card effect applies.
        if (p.pile.size == 0) {
            endRound();
            return;
        }
        // A single card left makes the player catchable, unless finished is set.
        catchable = p.pile.size == 1 && !p.finished;
        int step = 1;
        // Ranks 10 reverse, 11 skip, 12 draws 2 and 14 draws 4.
        if (topRank == 10) {
            direction = -direction;
            say(getString(T_REVERSE));
        } else if (topRank == 11) {
            step = 2;
            say(getString(T_SKIP));
        } else if (topRank == 12 || topRank == 14) {
            penalty += topRank == 12 ? 2 : 4;
            Player next = players[playerAfter(currentPlayer)];
            // With stacking, a next player holding the same rank may stack. Otherwise that player
            // takes the whole penalty and loses the turn (step 2).
            if (stacking && next.pile.hasRank(topRank, 0, false)) {
                next.queenReady = topRank == 12;
                next.kingReady = topRank == 14;
            } else {
                deal(next, penalty);
                penalty = 0;
                step = 2;
            }
        }
        // Step 2 passes over one player: with direction 1, slot 0 goes to slot 2.
        while (step-- > 0) {
            currentPlayer = playerAfter(currentPlayer);
        }
        subState = NEXT;
        timer = 0;
        if (isMatchPhase() && lastPlayer != 0) {
            players[0].beginSelection();
        }
    }

    static void endRound() {
        winner = currentPlayer;
        points = 0;
        for (int i = 0; i < 4; i++) {
            for (MenuItem c = players[i].pile.head; c != null; c = c.next) {
                // Number cards score face value, ranks 10..12 score 20 and wilds 50. A 7, a skip
                // and a wild give 77.
                points += c.itemIndex <= 9 ? c.itemIndex : c.itemIndex <= 12 ? 20 : 50;
            }
        }
        state = 8;
        timer = 0;
        sfx(SND_END);
    }

    static void drawRound() {
        deck.revealTop();
        discardPile.revealTop();
        for (int i = 0; i < 4; i++) {
            players[i].paint();
        }
        // Sprite 5 or 6 shows the direction, and 7 + topSuit shows the colour to follow.
        SpriteSlot.primary[0].spriteId = direction > 0 ? 5 : 6;
        SpriteSlot.primary[1].spriteId = 7 + topSuit;
        for (int i = 0; i < SpriteSlot.primaryCount; i++) {
            SpriteSlot.primary[i].draw();
        }
        text(getString(T_CALL), (CALL[0] + CALL[2]) / 2, (CALL[1] + CALL[3]) / 2, 3, 0);
        if (callTime > 0) {
            int s = callerSlot;
            // The call text sits above the human's plate at the bottom, and below the other
            // plates.
            text(getString(T_LAST_CARD), PLATE_X[s], s == 0 ? PLATE_Y[s] - 26 : PLATE_Y[s] + 34, 1, 2);
        }
        if (messageTime > 0) {
            text(message, 400, 300, 1, 0);
        }
        if (state == 1 && currentPlayer == 0 && (subState == TURN || subState == DRAWN)) {
            text(getString(penalty > 0 ? T_STACK : subState == DRAWN ? T_PLAY_DRAWN : T_YOUR_TURN), 400, 336, 1, 2);
        }
        if (state == 4) {
            spriteSheets[HUD].drawIndexedGlyph(graphics, 14, 140, 140, 0, 0, 0);
            text(getString(T_CHOOSE), 400, 160, 1, 0);
            for (int k = 0; k < 4; k++) {
                SpriteSlot b = SpriteSlot.secondary[k];
                b.draw();
                if (k + 1 == colour) {
                    graphics.setColor(0xFFD54F);
                    // Two rectangles make a 2-pixel frame 4 to 5 pixels around the 80x80 button.
                    graphics.drawRect(b.posX - 4, b.posY - 4, 87, 87);
                    graphics.drawRect(b.posX - 5, b.posY - 5, 89, 89);
                }
            }
        }
        if (state == 8) {
            spriteSheets[HUD].drawIndexedGlyph(graphics, 14, 140, 140, 0, 0, 0);
            text(players[winner].label + " " + getString(winner == 0 ? T_WIN : T_WINS), 400, 175, 1, 2);
            text(getString(T_POINTS) + points, 400, 220, 1, 0);
            text(getString(T_GO_ON), 400, 285, 1, 3);
        }
    }

    // ---- helpers ----

    static void say(String s) {
        message = s;
        // The message shows for 45 frames.
        messageTime = 45;
    }

    static void text(String s, int x, int y, int anchor, int page) {
        fonts[3].setPage(page);
        fonts[3].drawStringAt(graphics, s, x, y, anchor);
        // The page is reset so that later text starts on page 0.
        fonts[3].setPage(0);
    }

    /** Whether this frame's tap falls in the rectangle. */
    static boolean inside(int x, int y, int w, int h) {
        // The right and bottom edges are outside. With no tap, tapX is -1 and misses any rectangle
        // at x >= 0.
        return tapX >= x && tapX < x + w && tapY >= y && tapY < y + h;
    }

    /** The index of the card of p's hand under this frame's tap, or -1. */
    static int cardAt(Player p) {
        // Searching from the tail gives the later card in the pile the hit where cards overlap.
        for (MenuItem c = p.pile.tail; c != null && tapX >= 0; c = c.prev) {
            if (inside(c.posX, c.posY, MenuItem.itemWidth, MenuItem.itemHeight)) {
                return c.id;
            }
        }
        return -1;
    }

    static int fewestCards(int slot) {
        // The search starts at the next player, so a tie keeps the next player.
        int best = playerAfter(slot);
        for (int i = 0; i < 4; i++) {
            if (i != slot && players[i].pile.size < players[best].pile.size) {
                best = i;
            }
        }
        return best;
    }

    /** The colour p holds most of, or any colour when it holds none. */
    static int bestColour(Player p) {
        int[] count = new int[5];
        for (MenuItem c = p.pile.head; c != null; c = c.next) {
            count[c.group]++;
        }
        // The random start is kept unless a colour counts strictly more, so a hand with no
        // coloured card names a random colour.
        int best = randomBetween(1, 5);
        for (int g = 1; g <= 4; g++) {
            best = count[g] > count[best] ? g : best;
        }
        return best;
    }

    // ---- what Player and MenuItem call ----

    /** pickUp sets (1, 0): a card is in flight; callLastCard sets (1, 13): a last-card call, shown over the phase. */
    static void setState(int s, int sub, boolean flag) {
        if (sub == 13) {
            // A call shows for 40 frames and leaves the phase as it is.
            callTime = 40;
            sfx(SND_CALL);
            return;
        }
        state = s;
        subState = sub;
    }

    /**
     * The 7-0 rule, when a 7 or a 0 lands: a 7 swaps the player's hand with that of targetIndex,
     * a 0 passes every hand on in the direction of play. A player who played a last card keeps
     * the empty hand and wins.
     */
    static void changeState(int s) {
        Player p = players[currentPlayer];
        // This is skipped when the player has just played a last card.
        if (p.pile.size > 0) {
            boolean seven = movingCard.itemIndex == 7;
            int[] to = new int[4];
            CardPile[] hands = new CardPile[4];
            for (int i = 0; i < 4; i++) {
                // Under the 0 rule, hand i goes to playerAfter(i). Under the 7 rule, the player
                // and the target swap, and the others keep their hands.
                to[i] = !seven ? playerAfter(i) : i == currentPlayer ? targetIndex : i == targetIndex ? currentPlayer : i;
                CardPile h = players[i].pile;
                hands[i] = new CardPile();
                // All hands are copied out first, so none is overwritten before it has moved.
                hands[i].head = h.head;
                hands[i].tail = h.tail;
                hands[i].size = h.size;
            }
            for (int i = 0; i < 4; i++) {
                Player q = players[to[i]];
                q.pile.head = hands[i].head;
                q.pile.tail = hands[i].tail;
                q.pile.size = hands[i].size;
                q.pile.updateIndices();
                q.finished = false;
                // Keeps the cursor inside the new hand. An empty hand gives -1.
                q.cursor = Math.min(q.cursor, q.pile.size - 1);
            }
            for (int i = 0; i < 4; i++) {
                CardPile h = players[to[i]].pile;
                // Only cards that changed owner are moved. A kept hand (to[i] == i) stays still.
                for (MenuItem c = h.head; c != null && to[i] != i; c = c.next) {
                    c.setView(h.layout);
                    c.startMove(true, 8, i, h);
                }
            }
            say(getString(seven ? T_SWAPPED : T_ROTATED));
        }
        // This is cleared in both cases, so the next 7 or 0 picks a new target.
        targetIndex = -1;
    }

    /** Jump-in: a player may play an exact copy of the number card just played, out of turn. */
    static boolean isMatchPhase() {
        // Only number cards (rank 0..9) can be jumped on, and each only once.
        return jumpIn && state == 1 && subState == NEXT && topRank <= 9 && !matchTaken;
    }

    /** Stacking: a +2 or +4 is pending and its rank may be played on it. */
    static boolean isPenaltyPhase() {
        return stacking && penalty > 0;
    }

    static boolean canAutoPlay() {
        return sevenZero;
    }

    static boolean isCompactLayout() {
        return false;
    }

    /** A jump-in is claimed: nobody else may jump on this card. */
    static void prepareMatch() {
        matchTaken = true;
    }

    /** The player who moves next: the one a skip or a draw card hits. */
    static int nextPlayer() {
        return playerAfter(currentPlayer);
    }

    /** The other neighbour: the player who moved before. */
    static int previousPlayer() {
        // Adding 4 keeps the value non-negative before %. From slot 0 with direction 1, this gives
        // 3.
        return (currentPlayer - direction + 4) % 4;
    }

    static int playerAfter(int slot) {
        // For example, slot 0 with direction -1 gives (0 - 1 + 4) % 4 = 3.
        return (slot + direction + 4) % 4;
    }

    /** Refills the deck with the discards under the top card; wilds lose their named colour. */
    static void onDeckEmpty() {
        // size > 1 leaves the top card on the discard pile.
        while (discardPile.size > 1) {
            discardPile.head.placed = false;
            CardPile.moveCard(discardPile, 0, deck, deck.size);
        }
        for (int i = 0; i < MenuItem.slots.length; i++) {
            // A slot holding the top card keeps it, and every other slot is cleared.
            MenuItem.slots[i] = MenuItem.slots[i] == discardPile.tail ? discardPile.tail : null;
        }
    }

    static void onCardsDealt(int slot, int count) {
        // There is no message during the opening deal (dealRound 0).
        if (dealRound != 0) {
            say(players[slot].label + " " + getString(slot == 0 ? T_DRAW : T_DRAWS) + " " + count);
        }
    }

    /** 21: cards were dealt to the human. */
    static void postEvent(int id, int arg) {
        if (id == 21 && dealRound != 0) {
            sfx(SND_DRAW);
        }
    }

    /** A card landed on the discard pile; a played one is resolved, a wild of the human's first gets its colour. */
    static void onItemPlaced(int itemIndex, int group) {
        topRank = itemIndex;
        topSuit = group;
        // A card landing outside a played card's flight only updates the top card.
        if (state != 1 || subState != FLIGHT) {
            return;
        }
        Player p = players[currentPlayer];
        // A wild (colour 0) that is not the player's last card opens the colour chooser. A last
        // card goes on to end the round.
        if (group == 0 && p.pile.size > 0) {
            state = 4;
            subState = 1;
            p.reserved = true;
            return;
        }
        afterPlay();
    }

    /** The pile's cards as (rank, colour) pairs. */
    static Object captureState(CardPile pile) {
        // Two ints per card, so a pile of 3 gives 6.
        int[] cards = new int[pile.size * 2];
        int i = 0;
        for (MenuItem c = pile.head; c != null; c = c.next) {
            cards[i++] = c.itemIndex;
            cards[i++] = c.group;
        }
        return cards;
    }

    static int[] unionRect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return new int[] {Math.min(l1, l2), Math.min(t1, t2), Math.max(r1, r2), Math.max(b1, b2)};
    }
}
