/*
 * Drives the game MIDlet, started once in MicroEmulator's headless runner, with its own key codes,
 * and reads the shared FoursGame screen's fields to check menus, turns, scoring and stored
 * settings. press and await pace the keys against the running frames, and dropAt and
 * startTwoPlayerGame build on them. The rule tests instead build a FoursGame off screen with board
 * and call its methods directly.
 */
package torrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The game's jobs, driven through the MIDlet under MicroEmulator's headless runner with its own
 * keys, and the rules that they rest on.
 */
public class FoursGameTest {
    /**
     * Negative device codes; SOFT_LEFT, SOFT_RIGHT and FIRE equal FullCanvas's KEY_SOFTKEY1,
     * KEY_SOFTKEY2 and KEY_SOFTKEY3.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int WHITE = FoursGame.WHITE, BLACK = FoursGame.BLACK;
    static FoursGame game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The tests read and set static fields of the game classes, so the MIDlet is loaded by the
        // system class loader, as this test is.
        Headless.main(new String[] {"--usesystemclassloader", "torrinex.GameMidlet"});
        // The screen must already exist when Headless.main returns; every test in this class
        // shares it.
        game = GameMidlet.screen;
    }

    @Before
    public void backToMainMenu() throws Exception {
        FoursGame.exitRequested = false;
        game.setState(FoursGame.STATE_MAIN_MENU, true);
        await(() -> FoursGame.stateInitialized[FoursGame.STATE_MAIN_MENU]);
    }

    /** Holds the key until a frame has taken it (or half a second), then lets it go. */
    static void press(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        // keyState falls back to zero once a frame has taken the key; ten 50 ms waits bound the
        // hold.
        for (int i = 0; i < 10 && GameCanvas.keyState != 0; i++) {
            Thread.sleep(50);
        }
        game.keyReleased(keyCode);
        Thread.sleep(50);
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Up to 150 polls of 100 ms, fifteen seconds, before the assert fails the caller.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void startTwoPlayerGame() throws Exception {
        // One DOWN from the first item selects the second, which starts gameMode 1, two players.
        press(DOWN);
        press(FIRE);
        await(() -> FoursGame.stateInitialized[FoursGame.STATE_GAME]);
        assertEquals(1, game.gameMode);
    }

    static void dropAt(int col) throws Exception {
        // Moves start only from ACTION_NONE, so this first waits for an earlier drop to finish.
        await(() -> game.gameState == FoursGame.ACTION_NONE);
        while (game.cursorColumn < col) {
            press(RIGHT);
        }
        while (game.cursorColumn > col) {
            press(LEFT);
        }
        // Read while the cell is still empty; the first drop in an empty column 0 then waits on
        // board[5][0].
        int row = game.findDropRow(col);
        press(FIRE);
        await(() -> game.board[row][col] != FoursGame.EMPTY);
    }

    static String selected() {
        return game.mainMenuItems[game.menuIndex];
    }

    /** A game off the screen, for the rules: rows from the top, '.' empty, 'W' white, 'B' black. */
    static FoursGame board(int player, String... rows) {
        FoursGame g = new FoursGame();
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                // Cells become the index in ".WB", 0, 1 or 2, compared below with EMPTY, WHITE and
                // BLACK; row 5 is the bottom.
                g.board[row][col] = ".WB".indexOf(rows[row].charAt(col));
            }
        }
        g.currentPlayer = player;
        return g;
    }

    @Test
    public void startOpensTheMainMenuOverTheFoursImage() throws Exception {
        await(() -> Arrays.asList(GameCanvas.imageNames).contains("fours"));
        assertEquals(FoursGame.STATE_MAIN_MENU, FoursGame.currentState);
        assertEquals("Tek kisilik oyun", selected());
    }

    @Test
    public void mainMenuStepsThroughItsItemsAndSelects() throws Exception {
        // RIGHT steps down like DOWN and LEFT up like UP: the index runs 0, 1, 2, 1, 0, and the
        // last UP, at the top item, stays there.
        press(DOWN);
        press(RIGHT);
        assertEquals("Ses Acik", selected());
        press(UP);
        press(LEFT);
        press(UP);
        assertEquals("Tek kisilik oyun", selected());
        startTwoPlayerGame();
    }

    @Test
    public void onePlayerHardGameHasTheComputerAnswerWithBlack() throws Exception {
        // FIRE opens the difficulty choice, which SOFT_RIGHT leaves; the next time two DOWNs reach
        // Zor, giving mode 0 at gameLevel 3.
        press(FIRE);
        press(SOFT_RIGHT);
        assertEquals(FoursGame.STATE_MAIN_MENU, FoursGame.currentState);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        assertEquals("Zor", game.difficultyLabels[game.difficultyIndex]);
        press(FIRE);
        await(() -> FoursGame.stateInitialized[FoursGame.STATE_GAME]);
        assertEquals(0, game.gameMode);
        assertEquals(3, game.gameLevel);
        // White, first to move, lands at board[5][3]; the computer answers beside it at
        // board[5][2].
        dropAt(3);
        await(() -> game.board[5][2] == BLACK);
    }

    @Test
    public void twoPlayersTakeTurnsAndAFullColumnIsRefused() throws Exception {
        startTwoPlayerGame();
        for (int i = 0; i < 6; i++) {
            dropAt(0);
        }
        for (int row = 0; row < 6; row++) {
            // The first disc, white, sits at the bottom, row 5, so odd rows are white and even
            // rows black.
            assertEquals(row % 2 == 0 ? BLACK : WHITE, game.board[row][0]);
        }
        await(() -> game.gameState == FoursGame.ACTION_NONE);
        // A seventh FIRE on the full column changes nothing: still 6 drops and white's turn after
        // 200 ms.
        press(FIRE);
        Thread.sleep(200);
        assertEquals(6, game.dropCount);
        assertEquals(WHITE, game.currentPlayer);
        assertEquals(FoursGame.ACTION_NONE, game.gameState);
    }

    @Test
    public void fourInARowWinsTheRoundAndFivePointsWinTheGame() throws Exception {
        startTwoPlayerGame();
        // White fills column 0 on the seventh drop, worth 3 points as in the 13-drop case below.
        for (int col : new int[] {0, 1, 0, 1, 0, 1, 0}) {
            dropAt(col);
        }
        await(() -> "Beyaz turu kazandi.".equals(game.message));
        assertEquals(3, game.whiteScore);
        press(FIRE);
        // Black opens this round with 1, 1, 1, then 2, leaving its column-1 three open; white's
        // four in column 0 on drop eight brings it to 6.
        for (int col : new int[] {1, 0, 1, 0, 1, 0, 2, 0}) {
            dropAt(col);
        }
        await(() -> "Beyaz oyunu kazandi.".equals(game.message));
        assertEquals(6, game.whiteScore);
        press(FIRE);
        await(() -> FoursGame.currentState == FoursGame.STATE_MAIN_MENU);
    }

    static int soundRecord() throws Exception {
        // Opened without creating it; record 1's first byte is the switch, 1 for on and 0 for off.
        RecordStore rs = RecordStore.openRecordStore("s", false);
        int value = rs.getRecord(1)[0];
        rs.closeRecordStore();
        return value;
    }

    @Test
    public void soundSwitchIsKeptInStoreS() throws Exception {
        press(DOWN);
        press(DOWN);
        assertEquals("Ses Acik", selected());
        press(FIRE);
        assertEquals("Ses Kapali", selected());
        assertEquals(0, soundRecord());
        // A 1 in memory before loadSettings shows that the 0 read back came from the store.
        GameCanvas.settings[GameCanvas.SETTING_SOUND] = 1;
        assertTrue(GameCanvas.loadSettings());
        assertEquals(0, GameCanvas.settings[GameCanvas.SETTING_SOUND]);
        press(FIRE);
        assertEquals("Ses Acik", selected());
        assertEquals(1, soundRecord());
    }

    @Test
    public void helpPagesForwardAndBackThenReturns() throws Exception {
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        assertEquals(3, game.helpPage);
        press(LEFT);
        assertEquals(2, game.helpPage);
        press(SOFT_LEFT);
        assertEquals(FoursGame.STATE_MAIN_MENU, FoursGame.currentState);
    }

    @Test
    public void inGameMenuContinuesRestartsSwitchesSoundAndLeaves() throws Exception {
        startTwoPlayerGame();
        dropAt(0);
        await(() -> game.gameState == FoursGame.ACTION_NONE);
        // SOFT_LEFT opens the in-game menu, whose first item resumes with the white disc and drop
        // count kept.
        press(SOFT_LEFT);
        assertEquals(FoursGame.STATE_SETTINGS, FoursGame.currentState);
        press(FIRE);
        assertEquals(FoursGame.STATE_GAME, FoursGame.currentState);
        assertEquals(WHITE, game.board[5][0]);
        assertEquals(1, game.dropCount);

        // A score of 3 makes the reset visible when the item under DOWN after KEY_NUM1 empties the
        // board and zeroes the score.
        game.blackScore = 3;
        press(Canvas.KEY_NUM1);
        press(DOWN);
        press(FIRE);
        await(() -> game.board[5][0] == FoursGame.EMPTY);
        assertEquals(0, game.blackScore);

        // After KEY_NUM3 the fourth item flips the sound label on each FIRE, and the item above it
        // leaves for the main menu.
        press(Canvas.KEY_NUM3);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("Ses Kapali", game.settingsItems[game.settingsIndex]);
        press(FIRE);
        assertEquals("Ses Acik", game.settingsItems[game.settingsIndex]);
        press(UP);
        press(FIRE);
        assertEquals(FoursGame.STATE_MAIN_MENU, FoursGame.currentState);
    }

    @Test
    public void highScoresAreSeededOnTheFirstStartAndReadBack() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("hs", false);
        // Record 4 holds the entry at index 3: NAME_LENGTH chars, six as "Pars  " shows, then an
        // int score.
        assertEquals(6, rs.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
        String name = "";
        for (int i = 0; i < GameCanvas.NAME_LENGTH; i++) {
            name += in.readChar();
        }
        assertEquals("Pars  ", name);
        assertEquals(1250, in.readInt());
        rs.closeRecordStore();

        // Clearing index 3 first shows loadScores restoring it from record 4.
        GameCanvas.playerNames[3] = "";
        GameCanvas.scores[3] = 0;
        assertTrue(GameCanvas.loadScores());
        assertEquals("Pars  ", GameCanvas.playerNames[3]);
        assertEquals(1250, GameCanvas.scores[3]);
        assertEquals("Oyuncu", GameCanvas.playerName);
    }

    @Test
    public void winTestFindsFourInEachDirectionAndNotThree() {
        // Cells are {column, row}: a bottom-row run, a column-6 run and both diagonals.
        int[][][] lines = {
            {{0, 5}, {1, 5}, {2, 5}, {3, 5}},
            {{6, 2}, {6, 3}, {6, 4}, {6, 5}},
            {{0, 2}, {1, 3}, {2, 4}, {3, 5}},
            {{3, 2}, {2, 3}, {1, 4}, {0, 5}}};
        for (int[][] line : lines) {
            FoursGame g = board(BLACK, ".......", ".......", ".......", ".......", ".......", ".......");
            for (int[] cell : line) {
                g.board[cell[1]][cell[0]] = BLACK;
            }
            // The last drop is the line's second cell, so the four stretches out on both sides of
            // it.
            g.dropColumn = line[1][0];
            g.dropRow = line[1][1];
            assertEquals(BLACK, g.checkWinner());
            g.board[line[3][1]][line[3][0]] = WHITE;
            assertEquals(-1, g.checkWinner());
        }
    }

    @Test
    public void computerTakesItsOwnFourFirstThenBlocksWhites() {
        // Black wins at column 3 before it blocks white's column 6; with board[5][2] cleared only
        // the block remains.
        FoursGame g = board(BLACK, ".......", ".......", ".......", "......W", "......W", "BBB...W");
        // dropCount equals the discs shown, 6 here and 14 below.
        g.dropCount = 6;
        assertEquals(3, g.chooseMove(1));
        g.board[5][2] = FoursGame.EMPTY;
        assertEquals(6, g.chooseMove(1));

        // Column 1 makes a black three but lets white win there; the search must not keep white's
        // trial disc.
        g = board(BLACK, ".......", "..B....", "..W....", "..WB...", ".BBW..B", ".BWBWWW");
        g.dropCount = 14;
        assertEquals(3, g.chooseMove(3));
    }

    @Test
    public void pointsFallWithTheNumberOfMoves() {
        // The award falls from 3 to 2 at 14 drops and from 2 to 1 at 28.
        int[][] movesAndPoints = {{13, 3}, {14, 2}, {27, 2}, {28, 1}};
        for (int[] round : movesAndPoints) {
            FoursGame g = new FoursGame();
            g.winner = WHITE;
            g.dropCount = round[0];
            g.endRound();
            assertEquals(round[1], g.whiteScore);
        }
    }

    @Test
    public void aFullBoardIsADrawUnlessItsLastDiscMakesFour() {
        // 41 discs leave only the top of column 6; black's disc there makes no four, so the full
        // board is a draw with no points.
        FoursGame g = board(BLACK, "BBBWBW.", "BBBWBWB", "BBWWBWW", "WWWBWBW", "BBWBWBB", "BWBBWBB");
        g.dropCount = 41;
        g.cursorColumn = 6;
        g.dropRow = 5;
        g.dropPiece();
        assertEquals("Bu el berabere.", g.message);
        assertEquals(FoursGame.ACTION_END, g.gameState);
        assertEquals(0, g.blackScore);

        // Black's disc atop column 3 makes four down rows 0 to 3, worth 1 point after 42 drops.
        g = board(BLACK, "BBW.BWW", "WBBBWBB", "BBWBWWB", "BWBBWWW", "BWWWBBW", "WWBBWWW");
        g.dropCount = 41;
        g.cursorColumn = 3;
        g.dropRow = 5;
        g.dropPiece();
        assertEquals("Siyah turu kazandi.", g.message);
        assertEquals(1, g.blackScore);
    }
}
