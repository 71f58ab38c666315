package app.core;

/**
 * The card game: its menus, rounds and players. (Work in progress: members only.)
 */
public class Game extends GameCanvas {

    static Player[] players;
    static CardPile deck, discardPile, callPile;
    static BitmapFont[] spriteSheets;
    static BitmapFont[] fonts;
    static MenuItem movingCard;
    static Object pendingMove;
    static Object[] pileStates;
    static int state, subState, currentPlayer, topRank, topSuit, dealRound, callerSlot, targetIndex = -1;
    static int controlMode, ruleSet, gameMode;
    static boolean fairDeal, wildAnytime, wildsLocked, autoCursor, altStyle, animationsDone;
    public static byte[] saveData;
    public static int saveLength;

    public Game(Object host, Object display) {
        super(host, display);
    }

    public void init() {
        start3();
    }

    public void pause() {
        super.pause();
    }

    public void resume() {
        super.resume();
    }

    void update() throws ResourceException {
    }

    static void setState(int s, int sub, boolean flag) {
        state = s;
        subState = sub;
    }

    static void changeState(int s) {
    }

    static boolean isMatchPhase() {
        return false;
    }

    static boolean isPenaltyPhase() {
        return false;
    }

    static boolean canAutoPlay() {
        return false;
    }

    static boolean isCompactLayout() {
        return false;
    }

    static void prepareMatch() {
    }

    static int previousPlayer() {
        return 0;
    }

    static int nextPlayer() {
        return 0;
    }

    static int playerAfter(int slot) {
        return 0;
    }

    static void onDeckEmpty() {
    }

    static void onCardsDealt(int slot, int count) {
    }

    static void postEvent(int id, int arg) {
    }

    static void onItemPlaced(int itemIndex, int group) {
    }

    static Object captureState(CardPile pile) {
        return null;
    }

    static int[] unionRect(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return new int[] {Math.min(l1, l2), Math.min(t1, t2), Math.max(r1, r2), Math.max(b1, b2)};
    }

    public static void saveRecord(int recordId, byte[] data, int length) {
    }
}
