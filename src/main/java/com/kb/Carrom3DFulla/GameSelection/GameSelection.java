/*
 * Holds the current game choice as process-wide static state: player count, game type, board type,
 * opponent, table shape, details for joining an online board, and one GameStats record per board
 * type. Other code sets boardType first, and then GameNameResId, GameIconResId and UpdateStats
 * switch on it to pick a title string, an icon drawable or the stats record to change. GameStats
 * loads and saves its counters in SharedPreferences under keys built from a fixed name plus a
 * caller-given suffix, so each record needs its own suffix. All members are static and
 * unsynchronized, and the class cannot be instantiated.
 */
package com.kb.Carrom3DFulla.GameSelection;

import android.content.SharedPreferences;

import com.kb.Carrom3DFulla.Settings.Settings;

public class GameSelection {
    /**
     * The private constructor blocks instances, so every member is reached through the class.
     */
    private GameSelection() {
    }

    public static int numPlayers = 2;

    public enum GameType {Pool, Snooker, Carrom, Crokinole};

    public static GameType gameType = GameType.Pool;

    public enum Opponent {Self, Droid, Network, Facebook};

    public enum BoardType {
        SquareCarrom,
        HexCarrom,
        RoundCarrom,
        Crokinole,

        Pool8Ball,
        Pool9Ball,
        Pool6Ball,
        Pool10Ball,
        Pool3Ball,
        Pool8BallUK,
        Snooker,
        Snooker6,
        Snooker10,
        SnookerDrill2,
        PoolDrill,
        PoolStraight,
        PoolDrill2,
        OnePocket,
        CaromBilliards,
        BankPool
    };

    /**
     * boardType and gameType are set separately, and neither is derived from the other.
     */
    public static BoardType boardType = BoardType.SquareCarrom;
    public static Opponent opponent = Opponent.Droid;

    public enum PoolTableShapes {
        Regular, Regular8, Regular9, Hexagonal
    };

    public static String privateBoardId = null;		// When joining a private board, this is set to the boardId entered in the JoinNetwork dialog
    public static boolean joinPvt = false;			// True to play on a private board
    public static String yourName = null;			// Screen name entered by player
    /**
     * The value is copied from Settings once, when this class is initialized, so later changes to
     * Settings do not show here unless something assigns this field again, as JoinNetwork does
     * from its checkbox.
     */
    public static boolean useSphericalCoins = Settings.useSphericalCoins;
    public static PoolTableShapes tableShape = PoolTableShapes.Regular;

    /**
     * A win/loss record for one board type; every counter starts at zero until getStats loads
     * saved values.
     */
    static public class GameStats {
        public long cash = 0;
        public int played = 0;
        public int won = 0;
        public int lost = 0;
        public int abandoned = 0;
        public int maxBreak = 0;

        /**
         * Each key is a fixed name joined to sfx, so with sfx "Pool8" the reads use "cashPool8",
         * "wonPool8" and so on; a key that was never saved reads as 0.
         */
        public void getStats(SharedPreferences pref, String sfx) {
            cash = pref.getLong("cash"+sfx, 0);
            played = pref.getInt("played"+sfx, 0);
            won = pref.getInt("won"+sfx, 0);
            lost = pref.getInt("lost"+sfx, 0);
            abandoned = pref.getInt("abandoned"+sfx, 0);
            maxBreak = pref.getInt("maxBreak"+sfx, 0);
        }
        /**
         * Only stages the six values on the editor; the caller must commit or apply them, and must
         * use the same sfx that getStats reads with.
         */
        public void putStats(SharedPreferences.Editor editor, String sfx) {
            editor.putLong("cash"+sfx, cash);
            editor.putInt("played"+sfx, played);
            editor.putInt("won"+sfx, won);
            editor.putInt("lost"+sfx, lost);
            editor.putInt("abandoned"+sfx, abandoned);
            editor.putInt("maxBreak"+sfx, maxBreak);
        }
        /**
         * Adds the deltas, raises maxBreak only when mb is larger, and recomputes played as the
         * sum instead of counting it up. For example, with won 3, lost 1, abandoned 0 and maxBreak
         * 25, updateStats(1,0,0,40) gives won 4, played 5 and maxBreak 40. cash is not touched.
         */
        public void updateStats(int w, int l, int a, int mb) {
            won += w;
            lost += l;
            abandoned += a;
            if (maxBreak<mb) {
                maxBreak = mb;
            }
            played = won+lost+abandoned;
        }
        /**
         * Appends one table row whose columns are name, won, lost, abandoned, maxBreak and cash;
         * played is not included, and the caller supplies the surrounding table and header.
         */
        public void toHTMLString(StringBuilder sb, String name) {
            sb.append("<tr><td>"+name+"</td><td>"+won+"</td><td>"+lost+"</td><td>"+abandoned+"</td><td>"+maxBreak+"</td><td>"+cash+"</td></tr>");
        }
    }
    /**
     * One record per board type, which UpdateStats selects by the current boardType.
     */
    static public GameStats statsSquareCarrom= new GameStats();
    static public GameStats statsRoundCarrom = new GameStats();
    static public GameStats statsHexCarrom = new GameStats();
    static public GameStats statsCrokinole = new GameStats();
    static public GameStats statsPoolUS8 = new GameStats();
    static public GameStats statsPoolUK8 = new GameStats();
    static public GameStats statsPoolUS9 = new GameStats();
    static public GameStats statsPoolUS6 = new GameStats();
    static public GameStats statsPoolUS10 = new GameStats();
    static public GameStats statsPoolUS3 = new GameStats();
    static public GameStats statsPoolStraight = new GameStats();
    static public GameStats statsSnooker = new GameStats();
    static public GameStats statsSnooker6 = new GameStats();
    static public GameStats statsSnooker10 = new GameStats();
    static public GameStats statsSnookerDrill2 = new GameStats();
    static public GameStats statsPoolDrill = new GameStats();
    static public GameStats statsPoolDrill2 = new GameStats();
    static public GameStats statsOnePocket = new GameStats();
    static public GameStats statsCaromBilliards = new GameStats();
    static public GameStats statsBankPool = new GameStats();

    static public boolean showInterstitialAd = false;
    static public int numGamesPlayed = 0;
    static public boolean ratingAdded = false;

    /**
     * When Settings.slender is set, only 8-ball pool, snooker and square carrom may be played
     * online; otherwise every board may.
     */
    public static boolean AllowNetworkPlay() {
        if (Settings.slender) {
            return (boardType==BoardType.Pool8Ball || boardType==BoardType.Snooker || boardType==BoardType.SquareCarrom);
        }
        return true;
    }

    /**
     * The numbers follow the constants' declaration order, so the result matches
     * opponent.ordinal(). The -1 is only the starting value, since every constant has a case.
     */
    static public int OpponentType() {
        int n = -1;
        switch (opponent) {
            case Self:
                n = 0;
                break;
            case Droid:
                n = 1;
                break;
            case Network:
                n = 2;
                break;
            case Facebook:
                n = 3;
                break;
        }
        return n;
    }
    /**
     * Looks up the title of the board currently held in boardType.
     */
    static public int GameNameResId() {
        return GameNameResId(boardType);
    }
    /**
     * All twenty BoardType constants have a case here, so -1 is never returned for a non-null
     * argument. SnookerDrill2 and PoolDrill2 share one title.
     */
    static public int GameNameResId(GameSelection.BoardType bt) {
        int n = -1;
        switch (bt) {
            case SquareCarrom:
                n = com.kb.Carrom3DFulla.R.string.Menu_CrmS;
                break;
            case HexCarrom:
                n = com.kb.Carrom3DFulla.R.string.Menu_CrmH;
                break;
            case RoundCarrom:
                n = com.kb.Carrom3DFulla.R.string.Menu_CrmR;
                break;
            case Crokinole:
                n = com.kb.Carrom3DFulla.R.string.Menu_Crok;
                break;
            case Pool8Ball:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool8;
                break;
            case Pool9Ball:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool9;
                break;
            case Pool6Ball:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool6;
                break;
            case Pool10Ball:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool10;
                break;
            case Pool3Ball:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool3;
                break;
            case Pool8BallUK:
                n = com.kb.Carrom3DFulla.R.string.Menu_Pool8UK;
                break;
            case Snooker:
                n = com.kb.Carrom3DFulla.R.string.Menu_Snooker;
                break;
            case Snooker6:
                n = com.kb.Carrom3DFulla.R.string.Menu_Snooker6;
                break;
            case Snooker10:
                n = com.kb.Carrom3DFulla.R.string.Menu_Snooker10;
                break;
            case SnookerDrill2:
            case PoolDrill2:
                n = com.kb.Carrom3DFulla.R.string.Menu_PoolDrill2;
                break;
            case PoolDrill:
                n = com.kb.Carrom3DFulla.R.string.Menu_PoolDrill;
                break;
            case PoolStraight:
                n = com.kb.Carrom3DFulla.R.string.Menu_PoolStraight;
                break;
            case OnePocket:
                n = com.kb.Carrom3DFulla.R.string.Menu_OnePocket;
                break;
            case CaromBilliards:
                n = com.kb.Carrom3DFulla.R.string.Menu_CaromBilliards;
                break;
            case BankPool:
                n = com.kb.Carrom3DFulla.R.string.Menu_BankPool;
                break;
        }
        return n;
    }
    /**
     * Passes 0 as the break, which never raises the stored maxBreak, because the record only keeps
     * larger values.
     */
    public static void UpdateStats(int w, int l, int a) {
        UpdateStats(w,l,a,0);
    }
    /**
     * Sends the deltas to the record for the current boardType. SnookerDrill2 and PoolDrill2 have
     * no case here, so for those boards the call changes no record.
     */
    public static void UpdateStats(int w, int l, int a, int mb) {
        switch(boardType) {
            case SquareCarrom:
                statsSquareCarrom.updateStats(w,l,a,mb);
                break;
            case HexCarrom:
                statsHexCarrom.updateStats(w,l,a,mb);
                break;
            case RoundCarrom:
                statsRoundCarrom.updateStats(w,l,a,mb);
                break;
            case Crokinole:
                statsCrokinole.updateStats(w,l,a,mb);
                break;
            case Pool8Ball:
                statsPoolUS8.updateStats(w,l,a,mb);
                break;
            case Pool9Ball:
                statsPoolUS9.updateStats(w,l,a,mb);
                break;
            case Pool6Ball:
                statsPoolUS6.updateStats(w,l,a,mb);
                break;
            case Pool10Ball:
                statsPoolUS10.updateStats(w,l,a,mb);
                break;
            case Pool3Ball:
                statsPoolUS3.updateStats(w,l,a,mb);
                break;
            case Pool8BallUK:
                statsPoolUK8.updateStats(w,l,a,mb);
                break;
            case Snooker:
                statsSnooker.updateStats(w,l,a,mb);
                break;
            case Snooker6:
                statsSnooker6.updateStats(w,l,a,mb);
                break;
            case Snooker10:
                statsSnooker10.updateStats(w,l,a,mb);
                break;
            case PoolDrill:
                statsPoolDrill.updateStats(w,l,a,mb);
                break;
            case PoolStraight:
                statsPoolStraight.updateStats(w,l,a,mb);
                break;
            case OnePocket:
                statsOnePocket.updateStats(w,l,a,mb);
                break;
            case CaromBilliards:
                statsCaromBilliards.updateStats(w,l,a,mb);
                break;
            case BankPool:
                statsBankPool.updateStats(w,l,a,mb);
                break;
        }
    }
    /**
     * SnookerDrill2, PoolDrill and PoolDrill2 share one drawable, and PoolStraight uses pool14_1.
     * Every constant has a case, so -1 is only the starting value.
     */
    public static int GameIconResId() {
        int n = -1;
        switch (boardType) {
            case SquareCarrom:
                n = com.kb.Carrom3DFulla.R.drawable.scrm;
                break;
            case HexCarrom:
                n = com.kb.Carrom3DFulla.R.drawable.hcrm;
                break;
            case RoundCarrom:
                n = com.kb.Carrom3DFulla.R.drawable.rcrm;
                break;
            case Crokinole:
                n = com.kb.Carrom3DFulla.R.drawable.crok;
                break;
            case Pool8Ball:
                n = com.kb.Carrom3DFulla.R.drawable.pool8;
                break;
            case Pool9Ball:
                n = com.kb.Carrom3DFulla.R.drawable.pool9;
                break;
            case Pool6Ball:
                n = com.kb.Carrom3DFulla.R.drawable.pool6;
                break;
            case Pool10Ball:
                n = com.kb.Carrom3DFulla.R.drawable.pool10;
                break;
            case Pool3Ball:
                n = com.kb.Carrom3DFulla.R.drawable.pool3;
                break;
            case Pool8BallUK:
                n = com.kb.Carrom3DFulla.R.drawable.pool8uk;
                break;
            case Snooker:
                n = com.kb.Carrom3DFulla.R.drawable.snooker;
                break;
            case Snooker6:
                n = com.kb.Carrom3DFulla.R.drawable.snooker6;
                break;
            case Snooker10:
                n = com.kb.Carrom3DFulla.R.drawable.snooker10;
                break;
            case SnookerDrill2:
            case PoolDrill:
            case PoolDrill2:
                n = com.kb.Carrom3DFulla.R.drawable.pooldrill;
                break;
            case PoolStraight:
                n = com.kb.Carrom3DFulla.R.drawable.pool14_1;
                break;
            case OnePocket:
                n = com.kb.Carrom3DFulla.R.drawable.onepocket;
                break;
            case CaromBilliards:
                n = com.kb.Carrom3DFulla.R.drawable.caromblrd;
                break;
            case BankPool:
                n = com.kb.Carrom3DFulla.R.drawable.bankpool;
                break;
        }
        return n;
    }
}
