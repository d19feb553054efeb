/*
 * Runs a four-in-a-row game on a 6-row by 7-column board inside the GameCanvas frame loop.
 * updateGame sends each frame to one of five screens, running that screen's init method on the
 * frame it is entered and its run method on later frames. The game screen draws the board, a
 * sliding status message and the scores, then acts on gameState, which moves between waiting for a
 * move, animating a falling disc and timed pauses after a round or a draw. In one-player mode
 * black is played by chooseMove, which trial-places discs on boardCopy through placeDisc,
 * removeDisc and the shared lastRow, then walks the cursor to its column one step at a time. Wins
 * are found by scanning four-cell windows around the last disc, and countLine leaves the winning
 * cells in lineX and lineY for the blinking pause.
 */
package torrinex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * backGraphics, screenWidth, screenHeight, the key tests, getImage, playSound, the settings store
 * and quit are inherited, since none is declared here.
 */
public class FoursGame extends GameCanvas {

    public final static int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public final static int ANCHOR_TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
    /**
     * Set when the game hands over to the settings screen; while it stays true, runGame sends each
     * frame straight back to settings, and every settings choice that returns to play or to the
     * menu clears it.
     */
    public static boolean exitRequested = false;
    /**
     * Screen that updateGame dispatches to, one of the STATE_ constants; it also indexes
     * stateInitialized.
     */
    public static int currentState = 0;
    public static final int STATE_MAIN_MENU = 0;
    public static final int STATE_GAME = 1;
    public static final int STATE_DIFFICULTY = 2;
    public static final int STATE_HELP = 3;
    public static final int STATE_SETTINGS = 4;
    public static final int MAX_STATES = 5;
    /**
     * One flag per screen: false makes the next frame in that screen run its init method instead
     * of its run method.
     */
    public static boolean[] stateInitialized = new boolean[MAX_STATES];
    public static final int TEXT_INDENT = 9;
    public static final int HELP_TEXT_Y = 62;
    public static final int MENU_Y = 101;
    public static final int LINE_SPACING = 10;
    public static final int BOARD_LEFT_MARGIN = 11;
    public static final int PLAYER_BLACK_ID = 2;
    public static final int KEY_NONE = -9;
    public static final int PLAYER_WHITE_ID = 1;
    public static final int PLAYER_AI_ID = 3;
    public static final int BOARD_TOP_Y = 20;
    public static final int BOARD_X_OFFSET = 39;
    public static final int CELL_SIZE = 11;
    public static final int DROP_STEP = 5;
    public static final int TEXT_ANCHOR = Graphics.TOP | Graphics.HCENTER;
    public static final int BALL_OFFSET = 36;
    public static final int CURSOR_X_OFFSET = 41;
    public static final int CURSOR_Y = 88;
    public static final int MESSAGE_START_Y = 22;
    public static final int BOARD_BOTTOM_Y = 77;
    public static final int STATUS_X = 7;
    public static final int HELP_TITLE_Y = 42;
    public static final int TURN_DELAY = 42;
    public static final int LEVEL_EASY = 1;
    public static final int MESSAGE_TIME_UNIT = 10;
    public static final int MESSAGE_Y = 103;
    public static final int MESSAGE_PAUSE = MESSAGE_TIME_UNIT - 1;
    /**
     * Either 0 or 1; it indexes soundLabels and mirrors the stored SETTING_SOUND value.
     */
    int soundIndex;
    protected int menuIndex = 0;
    public static final int MENU_ITEM_PLAY = 0;
    public static final int MENU_ITEM_TWO_PLAYER = 1;
    public static final int MENU_ITEM_SOUND = 2;
    public static final int MENU_ITEM_HELP = 3;
    public static final int MENU_ITEM_EXIT = 4;
    /**
     * Only the selected entry is drawn, and the sound slot is overwritten with the current
     * soundLabels entry whenever the sound switch changes.
     */
    protected String[] mainMenuItems = {"Tek kisilik oyun", "Iki kisilik oyun", "Ses", "Yardim", "Cikis"};
    protected String[] soundLabels = {"Ses Kapali", "Ses Acik"};
    protected int difficultyIndex = 0;
    public static final int DIFF_EASY = 0;
    public static final int DIFF_MEDIUM = 1;
    public static final int DIFF_HARD = 2;
    protected String[] difficultyLabels = {"Kolay", "Orta", "Zor"};
    int helpPage = 0;
    /**
     * Four pages of five lines each; the last line of a page marks which of the left and right
     * keys lead to another page.
     */
    protected String[][] helpText = {{"Oyunda amaciniz dort",
        "adet tasi yatay, dikey",
        "veya capraz olarak ",
        "bir araya getirmektir.",
        ">"
    },
    {"Boylece toplam hamle",
        "sayisina gore bir,  ",
        "iki veya uc puan ",
        "alabilirsiniz. ",
        "< >"
    },
    {"Bes puan toplayan ",
        "oyunu kazanir. [4] ve ",
        "[6] tuslariyla atis ",
        "noktasini secip    ",
        "< >"
    },
    {"[5] tusu ile tasinizi ",
        "atabilirsiniz. [1] tusu  ",
        "ile ara verebilirsiniz. ",
        "Iyi sanslar.   ",
        "<"
    }};
    public static final int MESSAGE_DURATION = 10;
    protected int messageY = 0;
    /**
     * Holds the starting count given to showMessage, a frame count rather than a coordinate, so
     * updateMessage can tell when the first ten frames of a message are running.
     */
    protected int messageStartY = 0;
    protected int messageTimer = 0;
    /**
     * Resting y while shown and hidden y just below the screen; startNewGame narrows the gap
     * between them from 14 to 10 pixels.
     */
    protected int messageMinY = screenHeight - 13;
    protected int messageMaxY = screenHeight + 1;
    protected String message = "";
    protected String previousMessage = "";
    protected boolean messageActive = false;
    protected int settingsIndex = 0;
    public static final int SETTINGS_CONTINUE = 0;
    public static final int SETTINGS_RESTART = 1;
    public static final int SETTINGS_MAIN_MENU = 2;
    public static final int SETTINGS_SOUND = 3;
    public static final int SETTINGS_EXIT = 4;
    protected String[] settingsItems = {"Devam et", "Tekrar basla", "Ana menu'ye cik", "Ses", "Oyundan cik"};
    /**
     * One of the ACTION_ constants; runGame tests it several times per frame, so a change made by
     * one step is seen by later steps of the same frame.
     */
    protected int gameState = 0;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_WAIT = 2;
    public static final int ACTION_GAME_WON = 3;
    public static final int ACTION_WIN = 4;
    public static final int ACTION_END = 5;
    /**
     * 5 * 10 + 35 = 85 frames for each turn announcement.
     */
    protected int MESSAGE_SHOW_TIME = 5 * MESSAGE_TIME_UNIT + 35;
    /**
     * 6 * 6 = 36 frames of pause after a round win or a draw.
     */
    protected int MESSAGE_DROP_TIME = 6 * 6;
    protected int MESSAGE_WIN_TIME = 92;
    protected int frameCounter = 0;
    protected int dropY = BOARD_TOP_Y;
    public static final int DROP_LIMIT = 7 * 6;
    /**
     * Discs placed in the current round; it sets the power bar height, the opening replies in
     * chooseMove and the points given in endRound.
     */
    protected int dropCount = 0;
    /**
     * Indexed board[row][col] with row 0 at the top, holding EMPTY, WHITE or BLACK; the starting
     * contents are wiped by clearBoard in startNewGame before the game screen first draws it.
     */
    protected int[][] board = {{1, 1, 2, 1, 1, 1, 0},
        {1, 1, 1, 1, 2, 2, 0},
        {2, 1, 1, 1, 2, 1, 2},
        {1, 1, 1, 1, 2, 2, 1},
        {2, 2, 1, 1, 2, 1, 2},
        {2, 2, 1, 2, 2, 2, 1}};
    public static final int EMPTY = 0;
    public static final int WHITE = 1;
    public static final int BLACK = 2;
    public static final int GAME_MODE_ONE_PLAYER = 0;
    public static final int WIN_COUNT_WHITE = 1;
    public static final int WIN_COUNT_BLACK = 1;
    public static final int WIN_GOAL = 2;
    public static final int WIN_LENGTH = 3;
    protected int currentPlayer = WHITE;
    protected int gameMode = GAME_MODE_ONE_PLAYER;
    protected int gameLevel = LEVEL_EASY;
    protected int cursorColumn = 0;
    /**
     * aiReady is true while the computer has chosen a column for this turn; aiTargetReached
     * becomes true once the cursor sits on aiTargetColumn.
     */
    protected boolean aiReady = false;
    protected boolean aiTargetReached = false;
    protected int aiTargetColumn = 0;
    /**
     * Seed for randomColumn, reloaded from the clock at each new game and each new round.
     */
    protected int randomSeed = 1238;
    protected int aiDelayCounter = 0;
    /**
     * Frames the computer waits before each cursor step and before dropping.
     */
    protected int aiDelayMax = 2;
    /**
     * Scratch grid for chooseMove; copyBoard overwrites it from board at every decision, so trial
     * discs left in it do not reach the real board.
     */
    protected int[][] boardCopy = {{0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0}};
    /**
     * Column and row of the last disc placed; checkWinner reads both.
     */
    protected int dropColumn = 0;
    protected int dropRow = 0;
    /**
     * -1 while nobody has won; otherwise the winning player, which the blink in animateState
     * writes back into the winning cells.
     */
    protected int winner = -1;
    protected int lineCount = 0;
    /**
     * countLine writes at most needed entries here, four at most for the needed values used in
     * this code.
     */
    protected int[] lineX = new int[5 * 6];
    protected int[] lineY = new int[5 * 6];
    public static final int SCORE_ONE = 1;
    public static final int SCORE_TWO = 2;
    public static final int SCORE_THREE = 3;
    public static final int SCORE_FIVE = 5;
    protected int whiteScore = 0;
    protected int blackScore = 0;
    protected String whiteName = "Beyaz";
    protected String blackName = "Siyah";
    protected String turnSuffix = " oynuyor.";
    protected String roundWonSuffix = " turu kazandi.";
    protected String gameWonSuffix = " oyunu kazandi.";
    protected String drawMessage = "Bu el berabere.";
    public static final int DIR_HORIZONTAL = 1;
    public static final int DIR_VERTICAL = 2;
    public static final int DIR_DIAGONAL_DOWN = 3;
    public static final int DIR_DIAGONAL_UP = 4;

    /**
     * Loads stored scores and settings and the five sounds, takes the stored sound switch into
     * soundIndex, and marks every screen as uninitialised so the next updateGame runs initMenu.
     */
    protected void initGame() {
        loadScores();
        loadSettings();
        loadSound("menu", 50);
        loadSound("click", 50);
        loadSound("fall", 50);
        loadSound("black", 50);
        loadSound("white", 50);
        soundIndex = settings[SETTING_SOUND];
        for (int i = 0; i < MAX_STATES; i++) {
            stateInitialized[i] = false;
        }
        currentState = STATE_MAIN_MENU;
    }

    /**
     * On the frame that enters a screen only its init method runs and nothing of that screen is
     * drawn; drawing starts on the following frame.
     */
    protected void updateGame() {
        switch (currentState) {
            case STATE_MAIN_MENU:
                if (!stateInitialized[currentState]) {
                    initMenu();
                    stateInitialized[currentState] = true;
                } else {
                    runMainMenu();
                }
                break;
            case STATE_GAME:
                if (!stateInitialized[currentState]) {
                    startNewGame();
                    stateInitialized[currentState] = true;
                } else {
                    runGame();
                }
                break;
            case STATE_DIFFICULTY:
                if (!stateInitialized[currentState]) {
                    initDifficulty();
                    stateInitialized[currentState] = true;
                } else {
                    runDifficulty();
                }
                break;
            case STATE_HELP:
                if (!stateInitialized[currentState]) {
                    initHelp();
                    stateInitialized[currentState] = true;
                } else {
                    runHelp();
                }
                break;
            case STATE_SETTINGS:
                if (!stateInitialized[currentState]) {
                    initSettings();
                    stateInitialized[currentState] = true;
                } else {
                    runSettings();
                }
                break;
        }
    }

    /**
     * With reset true, the flag of the screen being left is cleared, not the one entered. Going
     * from the menu to help clears the menu flag, so returning later reruns initMenu; going from
     * settings to the game clears only the settings flag, so the game resumes as it was.
     */
    protected void setState(int newState, boolean reset) {
        if (reset) {
            stateInitialized[currentState] = false;
        }
        currentState = newState;
    }

    /**
     * Starts the message below the screen and restarts its timing; a call while another message is
     * showing replaces that one at once.
     */
    protected void showMessage(String text, int duration) {
        previousMessage = message;
        message = text;
        messageActive = true;
        messageTimer = duration;
        messageStartY = duration;
        messageY = messageMaxY;
    }

    /**
     * Slides the message up during its first ten frames and down during its last ten, moving 3
     * pixels a frame and clamping at the limits. For an 85-frame announcement with a 10-pixel gap,
     * it rises on counts 84 to 81, rests, sinks from count 9, and stops after being drawn at count
     * 0.
     */
    protected void updateMessage() {
        if (messageActive) {
            // The frame where the count still equals its start does not move, so the rise begins
            // on the second frame drawn.
            if (messageTimer > messageStartY - MESSAGE_DURATION && messageTimer < messageStartY) {
                if (messageY > messageMinY) {
                    messageY -= 3;
                }
                if (messageY < messageMinY) {
                    messageY = messageMinY;
                }
            }
            if (messageTimer < MESSAGE_DURATION) {
                if (messageY < messageMaxY) {
                    messageY += 3;
                }
                if (messageY > messageMaxY) {
                    messageY = messageMaxY;
                }
            }
            backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            backGraphics.setColor(0x000000);
            backGraphics.drawString(message, screenWidth / 2, messageY, TEXT_ANCHOR);
            // Decrementing after drawing means a message given n frames is drawn n + 1 times
            // before messageActive turns false.
            messageTimer--;
            if (messageTimer < 0) {
                messageActive = false;
            }
        }
    }

    /**
     * Clearing the game flag here means any return to the main menu makes the next game start
     * fresh, with scores reset.
     */
    protected void initMenu() {
        menuIndex = 0;
        stateInitialized[STATE_GAME] = false;
        mainMenuItems[MENU_ITEM_SOUND] = soundLabels[soundIndex];
    }

    protected void runMainMenu() {
        backGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        backGraphics.setColor(0x000000);
        backGraphics.drawImage(getImage("fours"), 0, 0, ANCHOR_TOP_LEFT);
        // Up and left move backward and down and right move forward; the index is then clamped to
        // the list.
        if (isUp() || isLeft()) {
            clearKeys();
            playSound("menu", 1);
            menuIndex--;
        }
        if (isDown() || isRight()) {
            clearKeys();
            playSound("menu", 1);
            menuIndex++;
        }
        if (menuIndex < 0) {
            menuIndex = 0;
        }
        if (menuIndex > mainMenuItems.length - 1) {
            menuIndex = mainMenuItems.length - 1;
        }
        backGraphics.drawString(mainMenuItems[menuIndex], screenWidth / 2, MENU_Y, TEXT_ANCHOR);
        // The fire key or the left soft key activates the shown item.
        if (isFire() || isSoftLeft()) {
            clearKeys();
            if (menuIndex != MENU_ITEM_SOUND) {
                playSound("click", 1);
            } else {
                // Turning sound on plays the click after the setting changes; turning it off plays
                // nothing.
                if (soundIndex == 0) {
                    soundIndex = 1;
                    setSetting(SETTING_SOUND, soundIndex);
                    playSound("click", 1);
                } else {
                    soundIndex = 0;
                    setSetting(SETTING_SOUND, soundIndex);
                }
                mainMenuItems[MENU_ITEM_SOUND] = soundLabels[soundIndex];
            }
            // The sound item has no case here, so toggling it keeps the menu on screen.
            switch (menuIndex) {
                case MENU_ITEM_PLAY:
                    gameMode = GAME_MODE_ONE_PLAYER;
                    setState(STATE_DIFFICULTY, true);
                    break;
                case MENU_ITEM_TWO_PLAYER:
                    // Mode 1 makes handleGameInput read the keys for both colours instead of
                    // letting chooseMove play black.
                    gameMode = 1;
                    setState(STATE_GAME, true);
                    break;
                case MENU_ITEM_HELP:
                    setState(STATE_HELP, true);
                    break;
                case MENU_ITEM_EXIT:
                    quit();
                    break;
            }
        }
    }

    /**
     * Each visit to this screen starts on the first label.
     */
    protected void initDifficulty() {
        difficultyIndex = 0;
    }

    protected void runDifficulty() {
        backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        backGraphics.setColor(0x000000);
        backGraphics.drawImage(getImage("fours"), 0, 0, ANCHOR_TOP_LEFT);
        if (isUp() || isLeft()) {
            clearKeys();
            playSound("menu", 1);
            difficultyIndex--;
        }
        if (isDown() || isRight()) {
            clearKeys();
            playSound("menu", 1);
            difficultyIndex++;
        }
        if (difficultyIndex < 0) {
            difficultyIndex = 0;
        }
        if (difficultyIndex > difficultyLabels.length - 1) {
            difficultyIndex = difficultyLabels.length - 1;
        }
        backGraphics.drawString(difficultyLabels[difficultyIndex], screenWidth / 2, MENU_Y, TEXT_ANCHOR);
        if (isFire() || isSoftLeft()) {
            clearKeys();
            playSound("click", 1);
            // Maps list positions 0, 1 and 2 to levels 1, 2 and 3, which chooseMove compares with
            // >= to enable each stage of its search.
            switch (difficultyIndex) {
                case DIFF_EASY:
                    gameLevel = LEVEL_EASY;
                    break;
                case DIFF_MEDIUM:
                    gameLevel = 2;
                    break;
                case DIFF_HARD:
                    gameLevel = 3;
                    break;

            }
            setState(STATE_GAME, true);
        }
        // The right soft key backs out to the main menu without starting a game.
        if (isSoftRight()) {
            clearKeys();
            setState(STATE_MAIN_MENU, true);
        }
    }

    protected void initHelp() {
        helpPage = 0;
    }

    /**
     * Draws the current help page and lets left and right turn pages; any of the soft keys or fire
     * returns to the main menu, and the page index restarts at 0 on the next visit.
     */
    protected void runHelp() {
        backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        backGraphics.setColor(0x000000);
        backGraphics.drawImage(getImage("menu"), 0, 0, ANCHOR_TOP_LEFT);
        for (int i = 0; i < helpText[helpPage].length; i++) {
            // Lines start at y 62 and sit 11 pixels apart, so the five lines of a page end at y
            // 106.
            backGraphics.drawString(helpText[helpPage][i], TEXT_INDENT, HELP_TEXT_Y + i * 11, ANCHOR_TOP_LEFT);
        }
        if (isRight()) {
            clearKeys();
            playSound("menu", 1);
            helpPage++;
        }
        if (isLeft()) {
            clearKeys();
            playSound("menu", 1);
            helpPage--;
        }
        // Keeps the page between 0 and 3 however many times a key is pressed at either end.
        if (helpPage < 0) {
            helpPage = 0;
        }
        if (helpPage > helpText.length - 1) {
            helpPage = helpText.length - 1;
        }
        if (isSoftRight() || isFire() || isSoftLeft()) {
            clearKeys();
            playSound("click", 1);
            setState(STATE_MAIN_MENU, true);
        }
    }

    protected void initSettings() {
        settingsIndex = 0;
        // Refreshes the sound label in case the switch was changed in the main menu since this
        // screen was last set up.
        settingsItems[SETTINGS_SOUND] = soundLabels[soundIndex];
    }

    /**
     * Shows all five items with an arrow beside the selected one; up and down move the arrow,
     * clamped to the list.
     */
    protected void runSettings() {
        backGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        backGraphics.setColor(0x000000);
        backGraphics.drawImage(getImage("menu"), 0, 0, ANCHOR_TOP_LEFT);
        if (isUp()) {
            clearKeys();
            playSound("menu", 1);
            settingsIndex--;
        }
        if (isDown()) {
            clearKeys();
            playSound("menu", 1);
            settingsIndex++;
        }
        if (settingsIndex < 0) {
            settingsIndex = 0;
        }
        if (settingsIndex > settingsItems.length - 1) {
            settingsIndex = settingsItems.length - 1;
        }
        for (int i = 0; i < settingsItems.length; i++) {
            backGraphics.drawString(settingsItems[i], BOARD_LEFT_MARGIN + 8, HELP_TEXT_Y + i * 11, ANCHOR_TOP_LEFT);
        }
        // The arrow sits 2 pixels below the top of its row, at x 9.
        backGraphics.drawImage(getImage("arrow"), BOARD_LEFT_MARGIN - 2, HELP_TEXT_Y + settingsIndex * 11 + 2, ANCHOR_TOP_LEFT);
        if (isFire() || isSoftLeft()) {
            clearKeys();
            if (settingsIndex != SETTINGS_SOUND) {
                playSound("click", 1);
            } else {
                if (soundIndex == 0) {
                    soundIndex = 1;
                    setSetting(SETTING_SOUND, soundIndex);
                    playSound("click", 1);
                } else {
                    soundIndex = 0;
                    setSetting(SETTING_SOUND, soundIndex);
                }
                settingsItems[SETTINGS_SOUND] = soundLabels[soundIndex];
            }
            switch (settingsIndex) {
                // Restart falls through into continue: clearing the game flag first makes the game
                // screen run startNewGame on entry instead of resuming.
                case SETTINGS_RESTART:
                    exitRequested = false;
                    stateInitialized[STATE_GAME] = false;
                case SETTINGS_CONTINUE:
                    exitRequested = false;
                    // Only the settings flag is cleared here, so without the restart case the game
                    // keeps its board, scores and gameState.
                    setState(STATE_GAME, true);
                    break;
                case SETTINGS_MAIN_MENU:
                    exitRequested = false;
                    setState(STATE_MAIN_MENU, true);
                    break;
                case SETTINGS_EXIT:
                    quit();
                    break;
            }
        }
    }

    /**
     * Sets every cell of the 6 by 7 board to EMPTY.
     */
    protected void clearBoard() {
        for (int col = 0; col < board[0].length; col++) {
            for (int row = 0; row < board.length; row++) {
                board[row][col] = EMPTY;
            }
        }
    }

    /**
     * Draws each disc at x = 39 + col * 11 and y = 20 + row * 11, so the bottom-right cell (row 5,
     * column 6) is drawn at (105, 75).
     */
    protected void drawBoard() {
        for (int col = 0; col < board[0].length; col++) {
            for (int row = 0; row < board.length; row++) {
                if (board[row][col] == BLACK) {
                    backGraphics.drawImage(getImage("ball_black"), BOARD_X_OFFSET + col * CELL_SIZE, BOARD_TOP_Y + row * CELL_SIZE, ANCHOR_TOP_LEFT);
                } else if (board[row][col] == WHITE) {
                    backGraphics.drawImage(getImage("ball_white"), BOARD_X_OFFSET + col * CELL_SIZE, BOARD_TOP_Y + row * CELL_SIZE, ANCHOR_TOP_LEFT);
                }
            }
        }
    }

    /**
     * Draws both players' icons and scores on the status line at y 103; the icon variant with the
     * play suffix marks whose turn it is.
     */
    protected void drawPlayerInfo() {
        int whiteIconX = 10;
        int whiteIconY = MESSAGE_Y;
        int whiteTextX = BOARD_LEFT_MARGIN + 8;
        int textY = MESSAGE_Y;
        int blackIconX = screenWidth / 2 + 10;
        int blackIconY = MESSAGE_Y;
        int blackTextX = screenWidth / 2 + 10 + TEXT_INDENT;
        int blackTextY = MESSAGE_Y;
        String whiteIconName;
        String blackIconName;
        if (currentPlayer == WHITE) {
            whiteIconName = "wh_play";
            blackIconName = "bl_wait";
        } else {
            whiteIconName = "wh_wait";
            blackIconName = "bl_play";
        }
        backGraphics.drawImage(getImage(whiteIconName), whiteIconX, whiteIconY, ANCHOR_TOP_LEFT);
        backGraphics.drawImage(getImage(blackIconName), blackIconX, blackIconY, ANCHOR_TOP_LEFT);
        backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        backGraphics.setColor(0x000000);
        backGraphics.drawString(whiteName + " " + whiteScore, whiteTextX, textY, ANCHOR_TOP_LEFT);
        backGraphics.drawString(blackName + " " + blackScore, blackTextX, blackTextY, ANCHOR_TOP_LEFT);
    }

    /**
     * The bar grows one pixel per disc placed this round from its base at y 77; after 10 discs it
     * is a 7-pixel-wide white strip from y 67 to y 77 at x 22.
     */
    protected void drawPowerBar() {
        int barHeight = dropCount;
        backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(BOARD_LEFT_MARGIN * 2, BOARD_BOTTOM_Y - barHeight, CELL_SIZE - 4, barHeight);
    }

    /**
     * Starts a drop in the cursor column, or for the last free cell of the board places it
     * directly and ends the round as a draw or a win.
     */
    protected void dropPiece() {
        dropColumn = cursorColumn;
        // A full column places nothing and keeps waiting for a move; for the computer,
        // confirmSelection already cleared aiReady, so the next frame chooses a column again.
        if (board[0][dropColumn] != EMPTY) {
            gameState = ACTION_NONE;
            return;
        }
        // dropCount is counted before the test, so the 42nd disc takes the checkBoardFull path
        // instead of the falling animation.
        dropCount++;
        if (dropCount >= DROP_LIMIT) {
            if (checkBoardFull()) {
                switchTurn();
                showMessage(drawMessage, MESSAGE_DROP_TIME - 2);
                frameCounter = MESSAGE_DROP_TIME;
                gameState = ACTION_END;
            }
            return;
        }
        // The top cell was just found empty, so findDropRow returns a real row here.
        dropRow = findDropRow(dropColumn);
        dropY = BOARD_TOP_Y;
        gameState = ACTION_PLAY;
    }

    /**
     * Places currentPlayer in the first column whose top cell is empty, which with 41 discs down
     * is the only free cell, and checks it for a win. It returns false after a win, so dropPiece
     * leaves the state that endRound set, and true when the board ends without one.
     */
    protected boolean checkBoardFull() {
        for (int col = 0; col < board[0].length; col++) {
            if (board[0][col] == EMPTY) {
                // dropColumn and dropRow are set to this cell because checkWinner reads them.
                board[0][col] = currentPlayer;
                dropColumn = col;
                dropRow = 0;
                winner = checkWinner();
                if (winner > 0) {
                    endRound();
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Flips currentPlayer between WHITE and BLACK; any other value becomes WHITE.
     */
    protected void switchTurn() {
        if (currentPlayer == WHITE) {
            currentPlayer = BLACK;
        } else {
            currentPlayer = WHITE;
        }
    }

    /**
     * Moves the cursor and drops a disc, either from the keys or from the computer's timed steps
     * when black moves in one-player mode; the cursor is clamped to columns 0 to 6 in both
     * branches.
     */
    protected void handleGameInput() {
        // In the one-player game the computer moves the black pieces
        if (gameMode != 1 && currentPlayer != WHITE) {
            // Picks a target column only on the first frame of the computer's turn; later frames
            // only move toward it.
            prepareAi();
            // With target 1 and cursor 0: frame 1 counts 1 of 2; frame 2 steps the cursor to 1 and
            // stepLeft marks the target reached; frame 3 fills the delay again and
            // confirmSelection triggers the drop.
            if (stepRight()) {
                playSound("menu", 1);
                cursorColumn++;
                if (cursorColumn > 6) {
                    cursorColumn = 6;
                }
            }
            if (stepLeft()) {
                playSound("menu", 1);
                cursorColumn--;
                if (cursorColumn < 0) {
                    cursorColumn = 0;
                }
            }
            if (confirmSelection()) {
                playSound("click", 1);
                dropPiece();
            }
        } else {
            // Each key press moves or drops once, since clearKeys runs before the action.
            if (isRight()) {
                clearKeys();
                playSound("menu", 1);
                cursorColumn++;
                if (cursorColumn > 6) {
                    cursorColumn = 6;
                }
            }
            if (isLeft()) {
                clearKeys();
                playSound("menu", 1);
                cursorColumn--;
                if (cursorColumn < 0) {
                    cursorColumn = 0;
                }
            }
            if (isFire()) {
                clearKeys();
                playSound("click", 1);
                dropPiece();
            }
        }
    }

    /**
     * Finds the landing row on the real board.
     */
    protected int findDropRow(int col) {
        return findDropRowIn(board, col);
    }

    /**
     * Scans from the bottom row up and returns the first empty row, so a disc settles on top of
     * the column's stack.
     */
    protected int findDropRowIn(int[][] grid, int col) {
        for (int row = grid.length - 1; row >= 0; row--) {
            if (grid[row][col] == EMPTY) {
                return row;
            }
        }
        // Returns 6, one past the last row, when the column has no empty cell.
        return board.length;
    }

    /**
     * Pause after a round win: blinks the winning line, then returns to waiting for a move in a
     * fresh round.
     */
    protected void pauseAfterRoundWon() {
        animateState(ACTION_NONE, true);
    }

    /**
     * Pause after the game is won: no blink, then ACTION_WIN, which makes runGame return to the
     * main menu.
     */
    protected void pauseAfterGameWon() {
        animateState(ACTION_WIN, false);
    }

    /**
     * Pause after a draw: no blink, then a fresh round.
     */
    protected void pauseAfterDraw() {
        animateState(ACTION_NONE, false);
    }

    /**
     * Shared countdown for the pauses after a round. The fire key skips it. While the count runs
     * and reset is set, the winning cells toggle on even frames. When it reaches zero, the board,
     * dropCount and seed are reset, the game moves to `action`, and the next turn is announced.
     */
    protected void animateState(int action, boolean reset) {
        if (isFire()) {
            clearKeys();
            playSound("click", 1);
            frameCounter = 0;
        }
        if (frameCounter > 0) {
            // Blink the winning line every other frame
            if (reset && frameCounter % 2 == 0) {
                // The pause starts at 36, so counts 36, 34, and so on down to 2 toggle the cells
                // 18 times, and the line is filled again when the pause ends.
                for (int i = 0; i < lineCount; i++) {
                    int cellCol = lineX[i];
                    int cellRow = lineY[i];
                    if (board[cellRow][cellCol] > 0) {
                        board[cellRow][cellCol] = EMPTY;
                    } else {
                        board[cellRow][cellCol] = winner;
                    }
                }
            }
            frameCounter--;
        } else {
            frameCounter = 0;
            clearBoard();
            dropCount = 0;
            // The cast keeps only the low 32 bits of the clock, so the seed can be negative;
            // randomColumn allows for that.
            randomSeed = (int) System.currentTimeMillis();
            gameState = action;
            // The player announced is whoever currentPlayer holds when the pause ends; after a win
            // by a falling disc, animateDrop has already switched to the other player.
            announceTurn();
        }
    }

    /**
     * Moves the falling disc down 5 pixels a frame and lands it once it passes its row. For row 5,
     * the target y is 75: the disc reaches 75 on frame 11 and lands on frame 12, when y reaches
     * 80; for row 0 it lands on the first frame.
     */
    protected void animateDrop() {
        String pieceName;
        int nextPlayer;
        if (currentPlayer == WHITE) {
            pieceName = "ball_white";
            nextPlayer = BLACK;
        } else {
            pieceName = "ball_black";
            nextPlayer = WHITE;
        }
        dropY += DROP_STEP;
        if (dropY > BOARD_TOP_Y + dropRow * CELL_SIZE) {
            playSound("fall", 1);
            // Snapping to the row position keeps the last frame from drawing the disc below its
            // cell.
            dropY = BOARD_TOP_Y + dropRow * CELL_SIZE;
            board[dropRow][dropColumn] = currentPlayer;
            // The win test runs before currentPlayer changes because checkWinner tests
            // currentPlayer's discs.
            winner = checkWinner();
            currentPlayer = nextPlayer;
            if (winner > 0) {
                endRound();
            } else {
                gameState = ACTION_NONE;
                // No win: waiting for input resumes and the next player is announced.
                announceTurn();
            }
        }
        backGraphics.drawImage(getImage(pieceName), BOARD_X_OFFSET + dropColumn * CELL_SIZE, dropY, ANCHOR_TOP_LEFT);
    }

    /**
     * Points depend on the moves in the round, with DROP_LIMIT / 3 = 14. Below 14 scores 3, from
     * 14 to 27 scores 2, and anything else scores 1. Five points win the game.
     */
    protected void endRound() {
        // With dropCount 10 the round is worth 3 points, with 20 it is worth 2, and with 42, a win
        // on the last cell, it is worth 1.
        int points = 0;
        boolean gameWon = false;
        // Fewer moves in the round give more points
        if (dropCount < DROP_LIMIT / 3) {
            points = SCORE_THREE;
        } else if (dropCount >= DROP_LIMIT / 3 && dropCount < DROP_LIMIT * 2 / 3) {
            points = SCORE_TWO;
        } else {
            points = SCORE_ONE;
        }
        // Resetting here empties the power bar during the pause as well.
        dropCount = 0;
        if (winner == WHITE) {
            playSound("white", 1);
            whiteScore += points;
            if (whiteScore >= SCORE_FIVE) {
                gameWon = true;
                // The game-won message runs for 87 frames within the 92-frame pause; a round-won
                // message runs for 30 within 36.
                showMessage(whiteName + gameWonSuffix, MESSAGE_WIN_TIME - 5);
            } else {
                showMessage(whiteName + roundWonSuffix, MESSAGE_DROP_TIME - 6);
            }
        } else {
            playSound("black", 1);
            blackScore += points;
            if (blackScore >= SCORE_FIVE) {
                gameWon = true;
                showMessage(blackName + gameWonSuffix, MESSAGE_WIN_TIME - 5);
            } else {
                showMessage(blackName + roundWonSuffix, MESSAGE_DROP_TIME - 6);
            }
        }
        // ACTION_GAME_WON leads through pauseAfterGameWon to ACTION_WIN, which returns to the main
        // menu. ACTION_WAIT leads through pauseAfterRoundWon to a new round.
        if (gameWon) {
            gameState = ACTION_GAME_WON;
            frameCounter = MESSAGE_WIN_TIME;
        } else {
            gameState = ACTION_WAIT;
            frameCounter = MESSAGE_DROP_TIME;
        }
    }

    /**
     * Tests for four of currentPlayer's discs through the cell at dropColumn and dropRow, so it
     * must run after those are set and before the turn passes. A hit leaves the four cells in
     * lineX and lineY.
     */
    protected int checkWinner() {
        if (hasThreat(board, dropColumn, dropRow, currentPlayer, 4, false)) {
            return currentPlayer;
        }
        return -1;
    }

    /**
     * Shows whose turn it is for 85 frames.
     */
    protected void announceTurn() {
        if (currentPlayer == WHITE) {
            showMessage(whiteName + turnSuffix, MESSAGE_SHOW_TIME);
        } else {
            showMessage(blackName + turnSuffix, MESSAGE_SHOW_TIME);
        }
    }

    /**
     * Resets the board, scores, turn, cursor, computer state and message limits, then announces
     * white's first turn; runs whenever the game screen is entered with its flag cleared.
     */
    protected void startNewGame() {
        dropCount = 0;
        clearBoard();
        randomSeed = (int) System.currentTimeMillis();
        messageMinY = screenHeight - 9;
        messageMaxY = screenHeight + 1;
        gameState = ACTION_NONE;
        currentPlayer = WHITE;
        cursorColumn = 0;
        whiteScore = 0;
        blackScore = 0;
        aiReady = false;
        aiTargetReached = false;
        aiTargetColumn = 0;
        lineCount = 0;
        announceTurn();
        debugPrint("Game Mode:" + gameMode);
        debugPrint("Game Level:" + gameLevel);
    }

    protected void runGame() {
        // Keeps the game from running while a switch to settings is pending; the rest of this
        // frame is still drawn and processed.
        if (exitRequested) {
            setState(STATE_SETTINGS, false);
        }
        // The two soft keys and the 1 and 3 keys all pause into settings without clearing the game
        // flag, so the game can resume.
        if (isSoftLeft() || isSoftRight() || isKey1()|| isKey3()) {
            clearKeys();
            exitRequested = true;
            setState(STATE_SETTINGS, false);
        }

        // Draw order matters: the falling disc is drawn before the stencil so it shows behind the
        // board frame, while placed discs are drawn after it.
        backGraphics.drawImage(getImage("gamebg"), 0, 0, ANCHOR_TOP_LEFT);
        if (gameState == ACTION_PLAY) {
            animateDrop();
        }
        backGraphics.drawImage(getImage("stencil"), BALL_OFFSET, 17, ANCHOR_TOP_LEFT);
        if (gameState == ACTION_NONE) {
            // The cursor is only shown while a move is awaited.
            backGraphics.drawImage(getImage("cursor"), CURSOR_X_OFFSET + cursorColumn * CELL_SIZE, CURSOR_Y, ANCHOR_TOP_LEFT);
        }
        drawBoard();
        updateMessage();
        drawPowerBar();
        drawPlayerInfo();
        // These are separate tests in sequence, so a pause that ends and sets ACTION_NONE lets the
        // move input be read in the same frame.
        if (gameState == ACTION_WAIT) {
            pauseAfterRoundWon();
        }
        if (gameState == ACTION_NONE) {
            handleGameInput();
        }
        if (gameState == ACTION_GAME_WON) {
            pauseAfterGameWon();
        }
        if (gameState == ACTION_END) {
            pauseAfterDraw();
        }
        if (gameState == ACTION_WIN) {
            // Leaving with reset clears the game flag, and initMenu clears it as well, so the next
            // game starts fresh.
            setState(STATE_MAIN_MENU, true);
        }
    }

    /**
     * Stores the chosen column and clears aiTargetReached so the cursor has to reach it again this
     * turn.
     */
    protected void prepareAi() {
        if (!aiReady) {
            aiTargetColumn = chooseMove(gameLevel);
            aiTargetReached = false;
            aiReady = true;
        }
    }

    /**
     * Returns true once every aiDelayMax calls while the cursor is left of the target; marks the
     * target reached when the cursor is on it.
     */
    protected boolean stepRight() {
        if (aiReady) {
            if (cursorColumn < aiTargetColumn) {
                aiDelayCounter++;
                if (aiDelayCounter >= aiDelayMax) {
                    aiDelayCounter = 0;
                    return true;
                }
                return false;
            } else if (cursorColumn == aiTargetColumn) {
                aiTargetReached = true;
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Mirror of stepRight for a cursor right of the target; it shares aiDelayCounter, which only
     * one of the two advances in a frame.
     */
    protected boolean stepLeft() {
        if (aiReady) {
            if (cursorColumn > aiTargetColumn) {
                aiDelayCounter++;
                if (aiDelayCounter >= aiDelayMax) {
                    aiDelayCounter = 0;
                    return true;
                }
                return false;
            } else if (cursorColumn == aiTargetColumn) {
                aiTargetReached = true;
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * After the target is reached, waits aiDelayMax more counts, then clears aiReady so the next
     * computer turn chooses afresh.
     */
    protected boolean confirmSelection() {
        if (aiReady && aiTargetReached) {
            aiDelayCounter++;
            if (aiDelayCounter >= aiDelayMax) {
                aiReady = false;
                aiDelayCounter = 0;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Valid cells are columns 0 to 6 and rows 0 to 5.
     */
    protected boolean inBounds(int col, int row) {
        if (col >= 0 && col <= 6 && row >= 0 && row <= 5) {
            return true;
        }
        return false;
    }

    /**
     * True if any direction has a four-cell window through the cell holding at least needed of
     * player's discs and minEmpty empty cells; setting skipDiagonalUp ignores the up-diagonal
     * result.
     */
    protected boolean hasLine(int[][] grid, int col, int row, int player, int needed, int minEmpty, boolean skipDiagonalUp) {
        if (countLineCells(DIR_HORIZONTAL, grid, col, row, player, needed, minEmpty, false) >= needed) {
            return true;
        }
        if (countLineCells(DIR_VERTICAL, grid, col, row, player, needed, minEmpty, false) >= needed) {
            return true;
        }
        if (countLineCells(DIR_DIAGONAL_DOWN, grid, col, row, player, needed, minEmpty, false) >= needed) {
            return true;
        }
        if (countLineCells(DIR_DIAGONAL_UP, grid, col, row, player, needed, minEmpty, false) >= needed && !skipDiagonalUp) {
            return true;
        }
        return false;
    }

    /**
     * With checkSpace false, returns true as soon as a direction reaches needed, testing
     * horizontal, vertical, down diagonal and then up diagonal, so the first direction found keeps
     * its cells in lineX and lineY.
     */
    protected boolean hasThreat(int[][] grid, int col, int row, int player, int needed, boolean checkSpace) {
        int horizontalCount = countLine(DIR_HORIZONTAL, grid, col, row, player, needed, false);
        if (horizontalCount >= needed && !checkSpace) {
            return true;
        }
        int verticalCount = countLine(DIR_VERTICAL, grid, col, row, player, needed, false);
        if (verticalCount >= needed && !checkSpace) {
            return true;
        }
        int diagonalDownCount = countLine(DIR_DIAGONAL_DOWN, grid, col, row, player, needed, false);
        if (diagonalDownCount >= needed && !checkSpace) {
            return true;
        }
        int diagonalUpCount = countLine(DIR_DIAGONAL_UP, grid, col, row, player, needed, false);
        if (diagonalUpCount >= needed && !checkSpace) {
            return true;
        }
        if (checkSpace) {
            int horizontalSpace = countLine(DIR_HORIZONTAL, grid, col, row, EMPTY, needed, false);
            int verticalSpace = countLine(DIR_VERTICAL, grid, col, row, EMPTY, needed, false);
            int diagonalDownSpace = countLine(DIR_DIAGONAL_DOWN, grid, col, row, EMPTY, needed, false);
            int diagonalUpSpace = countLine(DIR_DIAGONAL_UP, grid, col, row, EMPTY, needed, false);
            if ((horizontalCount >= needed && horizontalSpace >= WIN_LENGTH + 1 - horizontalCount)
                    || (verticalCount >= needed && verticalSpace >= WIN_LENGTH + 1 - verticalCount)
                    || (diagonalDownCount >= needed && diagonalDownSpace >= WIN_LENGTH + 1 - diagonalDownCount)
                    || (diagonalUpCount >= needed && diagonalUpSpace >= WIN_LENGTH + 1 - diagonalUpCount)) {
                return true;
            }
            return false;
        } else if (horizontalCount >= needed || verticalCount >= needed || diagonalDownCount >= needed || diagonalUpCount >= needed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Slides a four-cell window along one direction through (col, row), counting player's cells in
     * each placement. Horizontal with col 3 covers columns 3 to 6 at step 0 and 0 to 3 at step 3;
     * cells off the board are skipped.
     */
    protected int countLine(int dir, int[][] grid, int col, int row, int player, int needed, boolean unusedFlag) {
        int best = -1;
        lineCount = 0;
        // Four placements of the window cover every four-cell line through the cell in this
        // direction.
        for (int step = 0; step < WIN_LENGTH + 1; step++) {
            int count = 0;
            for (int cell = 0; cell < WIN_LENGTH + 1; cell++) {
                int cellCol;
                int cellRow;
                switch (dir) {
                    case DIR_HORIZONTAL:
                        cellCol = col - step + cell;
                        cellRow = row;
                        break;
                    case DIR_VERTICAL:
                        cellCol = col;
                        cellRow = row - step + cell;
                        break;
                    case DIR_DIAGONAL_DOWN:
                        cellCol = col - step + cell;
                        cellRow = row - step + cell;
                        break;
                    case DIR_DIAGONAL_UP:
                        // The column falls as the row rises, giving the other diagonal from
                        // DIR_DIAGONAL_DOWN.
                        cellCol = col + step - cell;
                        cellRow = row - step + cell;
                        break;
                    default:
                        cellCol = -1;
                        cellRow = -1;
                        break;
                }
                if (inBounds(cellCol, cellRow)) {
                    if (grid[cellRow][cellCol] == player) {
                        // Matches are stored in order, so a full window leaves its cells in lineX
                        // and lineY at indexes 0 to needed - 1.
                        lineX[count] = cellCol;
                        lineY[count] = cellRow;
                        count++;
                    }
                    // Stops at the first window that reaches needed, with lineCount equal to
                    // needed.
                    if (count >= needed) {
                        lineCount = count;
                        return count;
                    }
                }
            }
            if (count > best) {
                best = count;
            }
        }
        // Without a full window, returns the best count from 0 to needed - 1; the last window
        // scanned may have written partial entries to lineX and lineY.
        lineCount = best;
        return best;
    }

    /**
     * Like countLine but also counts empty cells, returning found for the first window holding
     * needed of player's discs and minEmpty empties, or -1 when no window does.
     */
    protected int countLineCells(int dir, int[][] grid, int col, int row, int player, int needed, int minEmpty, boolean unusedFlag) {
        int bestCount = -1;
        lineCount = 0;
        for (int step = 0; step < WIN_LENGTH + 1; step++) {
            int empty = 0;
            int found = 0;
            for (int cell = 0; cell < WIN_LENGTH + 1; cell++) {
                int cellCol;
                int cellRow;
                switch (dir) {
                    case DIR_HORIZONTAL:
                        cellCol = col - step + cell;
                        cellRow = row;
                        break;
                    case DIR_VERTICAL:
                        cellCol = col;
                        cellRow = row - step + cell;
                        break;
                    case DIR_DIAGONAL_DOWN:
                        cellCol = col - step + cell;
                        cellRow = row - step + cell;
                        break;
                    case DIR_DIAGONAL_UP:
                        cellCol = col + step - cell;
                        cellRow = row - step + cell;
                        break;
                    default:
                        cellCol = -1;
                        cellRow = -1;
                        break;
                }
                if (inBounds(cellCol, cellRow)) {
                    if (grid[cellRow][cellCol] == player) {
                        found++;
                    }
                    if (grid[cellRow][cellCol] == EMPTY) {
                        empty++;
                    }
                    // Tested after each cell, so a window can succeed before its last cell is
                    // read.
                    if (found >= needed && empty >= minEmpty) {
                        return found;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Copies the whole board into boardCopy so trial moves do not touch the real board.
     */
    protected void copyBoard() {
        for (int col = 0; col < board[0].length; col++) {
            for (int row = 0; row < board.length; row++) {
                boardCopy[row][col] = board[row][col];
            }
        }
    }

    /**
     * 10421 * 65535 + 1 fits in an int, so after the first step the product never overflows.
     * Math.abs covers the negative seed that the millisecond cast can leave. % 7 gives columns 0
     * to 6.
     */
    protected int randomColumn() {
        // Linear congruential generator; retries until a column with space is found
        randomSeed = (randomSeed * 10421 + 1) % 65536;
        // Seeds stay between -65535 and 65535, so the remainder by 7 lies between -6 and 6 before
        // abs.
        int column = Math.abs(randomSeed % 7);
        if (board[0][column] != EMPTY) {
            column = randomColumn();
        }
        return column;
    }

    /**
     * Chooses black's column. The first two discs of a round get fixed replies, column 3 and then
     * column 2. After that the checks run in order: a column that wins, one that blocks white's
     * four, then at level 2 and above three-of-four windows, then at level 3 two-of-four windows,
     * and finally a random column with space.
     */
    protected int chooseMove(int level) {
        copyBoard();
        if (dropCount == 0) {
            // (6 + 1) / 2 is 3, the middle of columns 0 to 6.
            return (6 + 1) / 2;
        }
        if (dropCount == 1) {
            return 2;
        }
        if (level >= LEVEL_EASY) {
            // Every level from LEVEL_EASY up looks for its own winning column before blocking.
            int winCol = findWinningColumn(boardCopy, BLACK);
            if (winCol >= 0) {
                debugPrint("iwinn den geldi");
                return winCol;
            }
            // PLAYER_WHITE_ID is the other side, so this finds white's four for the computer to
            // block.
            int oppWinCol = findWinningColumn(boardCopy, PLAYER_WHITE_ID);
            if (oppWinCol >= 0) {
                debugPrint("oppwin den geldi");
                return oppWinCol;
            }
        }
        if (level >= 2) {
            // A three with one empty cell left in the window; for black, findThreeColumn rejects
            // it when white could win next.
            int threeCol = findThreeColumn(boardCopy, BLACK);
            if (threeCol >= 0) {
                debugPrint("i-3 den geldi");
                return threeCol;
            }
            int oppThreeCol = findThreeColumn(boardCopy, PLAYER_WHITE_ID);
            if (oppThreeCol >= 0) {
                debugPrint("opp-3 den geldi");
                return oppThreeCol;
            }
        }
        if (level >= 3) {
            // A two with two empty cells left in the window, checked the same way.
            int twoCol = findTwoColumn(boardCopy, BLACK);
            if (twoCol >= 0) {
                debugPrint("i-2 den geldi");
                return twoCol;
            }
            int oppTwoCol = findTwoColumn(boardCopy, PLAYER_WHITE_ID);
            if (oppTwoCol >= 0) {
                debugPrint("opp-2 den geldi");
                return oppTwoCol;
            }
        }
        debugPrint("random dan geldi");
        return randomColumn();
    }

    /**
     * Trial-places each column on the grid and takes the disc back, on a hit too, so the grid is
     * left as it was for any later caller.
     */
    protected int findWinningColumn(int[][] grid, int player) {
        // canWinAt reads boardCopy, not grid, so grid must be boardCopy for the trial disc to be
        // seen.
        for (int col = 0; col < grid[0].length; col++) {
            if (placeDisc(grid, col, player)) {
                if (canWinAt(player, col)) {
                    removeDisc(grid, col, player);
                    return col;
                }
                removeDisc(grid, col, player);
            }
        }
        return -1;
    }

    /**
     * On a hit for BLACK, a column is only accepted if hasWinningReply finds no winning column.
     */
    protected int findThreeColumn(int[][] grid, int player) {
        for (int col = 0; col < grid[0].length; col++) {
            if (placeDisc(grid, col, player)) {
                if (canMakeThreeAt(player, col)) {
                    if (player != BLACK) {
                        return col;
                    } else if (!hasWinningReply(grid)) {
                        debugPrint("budahaki turnde opp yenemeyecek");
                        return col;
                    }
                }
                removeDisc(grid, col, player);
            }
        }
        return -1;
    }

    /**
     * Same search as findThreeColumn but for two discs and two empty cells in a four-cell window.
     */
    protected int findTwoColumn(int[][] grid, int player) {
        for (int col = 0; col < grid[0].length; col++) {
            if (placeDisc(grid, col, player)) {
                if (canMakeTwoAt(player, col)) {
                    if (player != BLACK) {
                        return col;
                    } else if (!hasWinningReply(grid)) {
                        debugPrint("budahaki turnde opp yenemeyecek");
                        return col;
                    }
                }
                removeDisc(grid, col, player);
            }
        }
        return -1;
    }
    /**
     * Row of the disc most recently placed by placeDisc.
     */
    int lastRow = 0;

    /**
     * Fills the lowest empty row of the column and records it in lastRow. canWinAt, canMakeThreeAt
     * and canMakeTwoAt rely on lastRow, so they must be called right after this.
     */
    public boolean placeDisc(int[][] grid, int col, int player) {
        for (int row = grid.length - 1; row >= 0; row--) {
            if (grid[row][col] == EMPTY) {
                grid[row][col] = player;
                lastRow = row;
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the top and clears the first cell holding player; right after placeDisc the cells
     * above the new disc are empty, so that cell is the disc just placed.
     */
    public boolean removeDisc(int[][] grid, int col, int player) {
        for (int row = 0; row < grid.length; row++) {
            if (grid[row][col] == player) {
                grid[row][col] = EMPTY;
                return true;
            }
        }
        return false;
    }

    /**
     * Four of player's discs in a four-cell window through the last placed disc.
     */
    public boolean canWinAt(int player, int col) {
        return hasLine(boardCopy, col, lastRow, player, WIN_LENGTH + 1, 0, false);
    }

    /**
     * Three of player's discs and one empty cell in a four-cell window through the last placed
     * disc.
     */
    public boolean canMakeThreeAt(int player, int col) {
        return hasLine(boardCopy, col, lastRow, player, WIN_LENGTH, 1, false);
    }

    /**
     * Two of player's discs and two empty cells in a four-cell window through the last placed
     * disc.
     */
    public boolean canMakeTwoAt(int player, int col) {
        return hasLine(boardCopy, col, lastRow, player, WIN_LENGTH - 1, 2, false);
    }

    /**
     * True if white has a column that wins at once on grid; findWinningColumn removes its own
     * trial discs, so grid is unchanged.
     */
    protected boolean hasWinningReply(int[][] grid) {
        if (findWinningColumn(grid, PLAYER_WHITE_ID) >= 0) {
            return true;
        } else {
            return false;
        }
    }
}
