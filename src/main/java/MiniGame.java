/*
 * Runs the per-frame logic and drawing of four timed mini-games chosen by game.sceneId, along with
 * their stage prompts, a tutorial popup, a two-button dialog and the result screens. The
 * constructor calls initState, which reads game.sceneId and game.stage, so both must be set before
 * construction. paint is the frame step: each scene's draw methods also move sprites, test
 * collisions, count timers and set finished. The key methods only change fields that the next
 * paint acts on. drawCountdown sets started, which gates nearly all play, and two confirm presses
 * on the result commit the bonus and call game.changeScreen(5).
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Runs the four mini-games: scarecrow, apple dodging, target shooting and hammering
public class MiniGame implements GameConstants
{
    GameRenderer renderer;
    GameCore game;
    Sprite currentApple;
    Sprite currentTarget;
    Sprite currentHole;
    Vector apples;
    Vector targets;
    Vector holes;
    /**
     * Vertical bob for the first countdown image, indexed by blinkIndex. drawCountdown subtracts
     * it from y, so the image moves up 2, back, down 2 and back over four frames.
     */
    int[] blinkOffsets;
    /**
     * Four (x, y) shifts of 2 pixels that drawResult walks through with blinkPose, so the result
     * banner circles a small square until the first confirm press.
     */
    int[][] pressOffsets;
    /**
     * Column order of the walking pose, indexed by walkTick 0 to 3 and multiplied by the 25-pixel
     * frame width.
     */
    int[] swingFrames;
    /**
     * Column order of the idle pose, indexed by walkTick like swingFrames; frame 0 shows on two of
     * the four ticks.
     */
    int[] idleFrames;
    int hitFlag;
    int pendingKey;
    /**
     * Chooses the banner in drawResult: 0 for a round ended by time or by the track bar, 1 for the
     * apple scene's collision loss.
     */
    int resultCode;
    /**
     * Set by a scene's draw method when the round ends. From then on the clock, movement and
     * spawning stop, and confirm keys go to the result handling instead of the scene handler.
     */
    boolean finished;
    /**
     * Decided together with finished. The first result press adds a bonus only when it is true,
     * and drawResult picks the sound and panel from it.
     */
    boolean won;
    /**
     * False until drawCountdown finishes its second phase, and cleared again by initState; nearly
     * every update checks it, so nothing moves or spawns during the countdown.
     */
    boolean started;
    /**
     * Win threshold checked at time-out: against scareCount in the hole scene and against score in
     * the target scene.
     */
    int targetScore;
    /**
     * Whole seconds left. paint lowers it once per second and clamps it at zero, and the scene
     * draw methods end the round at zero. The track scene ends on progress instead and resets this
     * to 105 every round.
     */
    int timeLeft;
    /**
     * Seconds played this round, counted by the same tick as timeLeft; the first result press
     * subtracts it from game.timeLeft.
     */
    int elapsedSeconds;
    /**
     * Time of the last one-second tick; drawCountdown sets it when play starts, so the first tick
     * comes a full second later.
     */
    long lastTickMillis;
    /**
     * Selected button, 0 or 1, on the stage-1 prompt and the tutorial popup; each arrow key runs
     * ++menuChoice % 2, which turns 0 into 1 and 1 into 0.
     */
    int menuChoice;
    boolean painted;
    /**
     * Selected button on the two-button dialog. Each opening sets it to 1; FIRE on 0 closes the
     * dialog and calls game.changeScreen(5), while FIRE on 1 only closes it.
     */
    int dialogChoice;
    /**
     * Left edge of the scarecrow, rerolled by resetHammer with randomInt(95, 170); startAttack
     * compares hammerY with it.
     */
    int scarecrowX;
    /**
     * Copy of scarecrowX taken by startAttack, so the shake drawn afterwards stays where the
     * strike happened even after resetHammer moves the scarecrow.
     */
    int shadowX;
    /**
     * Used as the x coordinate of the sliding sprite in drawScarecrow; it parks at 40 and grows by
     * hammerStep while hammerPhase is 1.
     */
    int hammerY;
    int holeRoll;
    int spriteKind;
    /**
     * Frames an open hole stays open before it starts closing; initScarecrow sets 50 - difficulty
     * / 10, so difficulty 100 gives 40 frames.
     */
    int holeDelay;
    /**
     * Player action in the hole scene: 0 idle, 1 walking, 2 striking, 3 holding while the slider
     * runs, 4 recovering from a miss. handleMenuKey passes scene keys on only in state 0.
     */
    int hammerState;
    int hammerHeight;
    /**
     * Hole 0 to 8 where the player stands; setHolePosition turns it into laneX and laneY every
     * fourth frame.
     */
    int selectedHole;
    int frameCount;
    int hitCount;
    /**
     * 1 when startAttack finds the slider over the scarecrow, else 0. drawHammer resolves the
     * strike from it, and the shake image uses it to pick its 52-pixel column.
     */
    int hitOutcome;
    /**
     * Frame 0 to 4 of the shake after a strike; it also lifts the upper shake image by one pixel
     * per frame.
     */
    int shakeFrame;
    int animFrame;
    /**
     * Frames spent striking; the strike resolves when it passes 6, so after seven frames.
     */
    int hitFrameCount;
    /**
     * Slider state in drawScarecrow: 0 parked, 1 moving right, 2 strike animation, 3 done until
     * resetHammer sets 0 again. drawHoles keeps an open hole from timing out while it is 2.
     */
    int hammerPhase;
    /**
     * x wobble of a struck hole's overlay, paired with hammerSwayOffsets for y and indexed by
     * swayIndex 0 to 2. swayIndex is one field shared by all holes and steps once per frame for
     * each hole in state 4.
     */
    int[] hammerDropOffsets;
    int[] hammerSwayOffsets;
    int swayIndex;
    /**
     * Frame of the three-frame overlay on a struck hole; when it passes 2 that hole goes to state
     * 6. It is shared by all holes and reset when a state-6 hole resets.
     */
    int pressCount;
    /**
     * Successful strikes this round, shown in the HUD and compared with targetScore at time-out.
     */
    int scareCount;
    /**
     * Pixels the slider moves per frame: from 40 it reaches the automatic strike at 180 after 28
     * frames.
     */
    int hammerStep;
    /**
     * Turns on the press overlay once any hole is struck; only the time-out in drawField clears
     * it.
     */
    boolean pressedFlag;
    boolean shaking;
    boolean scoreFlag;
    boolean holeLocked;
    boolean armReady;
    /**
     * True while the tutorial popup is open; the clock and the hole, apple and target updates
     * pause while it is set.
     */
    boolean tutorialOpen;
    /**
     * Grid column of the player; drawHammer places the player at anchorX + 51 * laneX, so x 56,
     * 107 or 158.
     */
    int laneX;
    /**
     * Grid row of the player at anchorY + 64 * laneY, so y 93, 157 or 221; drawHoles uses it to
     * split the holes between its two passes.
     */
    int laneY;
    /**
     * Sheet id, frame, source y and frame size used by drawHammer (this field and the four after
     * it), chosen by the state switch for the next call.
     */
    int hitFrame;
    int hitOffsetY;
    int hitSprite;
    int hitSpriteWidth;
    int hitSpriteHeight;
    int hammerTweak;
    /**
     * Recovery frames after a miss; the player is idle again when it passes 12, after 13 frames.
     */
    int idleTicks;
    /**
     * Hole picked while walking; advanceTimers copies it into selectedHole when the four-frame
     * walk ends.
     */
    int pendingHole;
    /**
     * Frame counter 0 to 3 shared by the player animations of three scenes; in the hole scene its
     * wrap also ends a walk.
     */
    int walkTick;
    /**
     * Walking and facing direction, 0 down, 1 up, 2 right, 3 left; it also selects the 30-pixel
     * row of the player sheet.
     */
    int moveDir;
    /**
     * Player pose: 0 idle, 1 walking, 2 jumping in the apple scene, 3 hit by an apple. releaseKey
     * turns 1 back into 0.
     */
    int playerPose;
    /**
     * Start position, kind and side of the apple being built (this and the next three fields),
     * rolled in spawnApples before each Sprite is created.
     */
    int appleX;
    int appleY;
    int appleKind;
    int spawnSide;
    int appleCount;
    int appleSpeed;
    int appleDx;
    int appleDy;
    /**
     * Apples advance only while this is true. drawAppleScene sets it true each frame for every
     * pose except 3, so the apples freeze once the player is hit.
     */
    boolean canMove;
    /**
     * True during an apple-scene jump; it turns off apple collisions and blocks scene keys until
     * moveBasket lands.
     */
    boolean basketCaught;
    /**
     * Frames since the last spawn attempt. Starting above 15 makes the first drawAppleScene call
     * attempt a spawn at once; spawnApples adds nothing before started, but the counter still
     * resets.
     */
    int ticker;
    int randomRoll;
    int wobbleIndex;
    int spinPhase;
    /**
     * Set by an apple collision and cleared only by initAppleScene, so handleTargetKey ignores
     * scene keys for the rest of that round.
     */
    boolean targetHit;
    int bounceY;
    /**
     * Frames of the current jump: the player is lifted on the first and lands when it passes 5.
     */
    int catchTicks;
    int jumpTicks;
    int rowOffset;
    int targetX;
    /**
     * Top of the current target's hit box, set by the slot switch in drawTargetScene just before
     * the hit test reads it.
     */
    int targetHitY;
    int targetRowTick;
    /**
     * Base y of the top target row; rowYMid and rowYBottom are the other two, and odd slots draw 5
     * pixels below their row.
     */
    int rowYTop;
    int rowYMid;
    int rowYBottom;
    int targetSide;
    int targetVelocity;
    int targetRow;
    int targetKind;
    /**
     * Frames each of the six targets has spent hidden; reaching 15 makes reseedTarget reroll that
     * target.
     */
    int[] targetCooldowns;
    int[] frameOrder;
    /**
     * Position of the shot in the target scene: parked at anchorX + 8 while no shot flies and
     * unchanged while it rises.
     */
    int playerX;
    /**
     * y of the shot: parked at anchorY and lowered by 14 per frame in flight.
     */
    int playerY;
    int dogFrame;
    /**
     * Frame 0 to 3 of the burst on a struck target, shared by all six targets.
     */
    int hitStep;
    /**
     * Impact point drawn during the burst; ballY is playerY + 7 when the shot's lower end lies
     * inside the box.
     */
    int ballX;
    int ballY;
    /**
     * Frames the current shot has flown; drawCursor ends the shot when it passes 15.
     */
    int dogTicks;
    int shotOffset;
    /**
     * In the target scene it starts at 30, loses 3 per shot and gains or loses each struck
     * target's points, never below 0. In the track scene it collects round bonuses, which a won
     * result adds to hammerBonus.
     */
    int score;
    int ballWidth;
    int ballHeight;
    boolean targetActive;
    /**
     * True while a shot is in flight; it blocks firing again and enables the hit test in
     * drawTargetScene.
     */
    boolean shotReady;
    int sheepFrame;
    int cloudX;
    /**
     * Stage 0 to 2 of the swing animation after a press; stages 0 and 1 last two frames each, and
     * stage 2 holds until the swing ends.
     */
    int sheepStage;
    int sheepAnim;
    /**
     * x of the sheep crossing the track; startHammer records sheepX + 2 as the press point, and
     * checkHammerHit measures the timing from it.
     */
    int sheepX;
    /**
     * Pixels the sheep moves per frame: 4, raised to 8 by setupHammerRound when the streak is
     * above 10, and set back to 4 by any miss.
     */
    int sheepStep;
    int wolfFrame;
    /**
     * Indexed by game.sideIndex and passed as a y coordinate in drawHammerScene; wolfOffsetY is
     * added to y 77 the same way.
     */
    int[] wolfOffsetX;
    int[] wolfOffsetY;
    int attackCount;
    int wolfTicks;
    /**
     * Presses this round and the next free slot of attackPositions, whose 100 entries hold each
     * press x for the track markers.
     */
    int attackIndex;
    int[] attackPositions;
    /**
     * Digit 1 to 9 of the last press, compared with the required digit of the current mark.
     */
    int attackLane;
    /**
     * Index of the current mark; drawHammerHit clamps it to the layout's last mark.
     */
    int stepIndex;
    int groundOffset;
    int rollOffset;
    /**
     * Top of the clip over the track-scene bar. It starts at 47, rises on each clock tick and by 3
     * per miss, and the scene finishes at 202.
     */
    int progress;
    int trackIndex;
    /**
     * Tallies from the round-end scan in drawHammerHit (this and the next two fields).
     */
    int sheepLost;
    int sheepCounter;
    int sheepMissed;
    int[][] trackLayouts;
    /**
     * Required digit of each mark, rolled per round; it also selects the 11-pixel frame of the
     * mark's label.
     */
    int[] rowCounts;
    /**
     * Result of each mark: 3 pending, 2 good, 1 ok, 0 missed; it also selects the 90-pixel column
     * of the feedback strip.
     */
    int[] rowStates;
    int cartPosition;
    /**
     * Good timings this round; with okHits and missHits it feeds the round rating, and all three
     * reset each round.
     */
    int goodHits;
    int okHits;
    int missHits;
    /**
     * Non-miss presses in a row, kept across rounds: above 2 the sheep starts farther back, from 3
     * the labels hide once the sheep is on screen, and above 10 a new round doubles its speed.
     */
    int streak;
    /**
     * True during the four-frame swing after a press; handleHammerKey ignores every key meanwhile.
     */
    boolean hammering;
    /**
     * Set by startHammer and cleared by the first checkHammerHit on the next paint, so each press
     * is judged once.
     */
    boolean hitPending;
    boolean flagZ;
    /**
     * Set when the sheep runs off the right edge; drawHammerHit then scores the round and starts
     * the next one.
     */
    boolean scorePending;
    /**
     * True while the miss flash plays for a mark the sheep passed without a press.
     */
    boolean hitFlash;
    /**
     * Timing closeness: 23 minus the pixel gap between the press point and the mark, so 23 is
     * exact.
     */
    int hitDistance;
    int blinkIndex;
    /**
     * 0 while the first countdown image bobs, 1 for the second image; only initState sets it back
     * to 0.
     */
    int countdownPhase;
    int countdownTick;
    int blinkPose;
    /**
     * Confirm presses on the result screen; initState resets it.
     */
    int pauseCount;
    /**
     * 1 once the result sound has played, so drawResult plays it once per round.
     */
    int soundPlayed;

    public MiniGame(GameCore game, GameRenderer renderer)
    {
        // The tables and empty lists are built before the initState call at the end, because
        // initScarecrow and initTargetScene append to holes and targets and the scene code indexes
        // these arrays.
        blinkOffsets = new int[] { 2, 0, -2, 0 };
        pressOffsets = new int[][] { {-2, -2}, {2, -2}, {2, 2}, {-2, 2} };
        swingFrames = new int[] { 0, 1, 0, 2 };
        idleFrames = new int[] { 0, 1, 2, 0 };
        apples = new Vector();
        targets = new Vector();
        holes = new Vector();
        hitFlash = false;
        blinkIndex = 0;
        countdownTick = 0;
        blinkPose = 0;
        soundPlayed = 0;
        this.game = game;
        this.renderer = renderer;
        hammerDropOffsets = new int[] { 0, -2, -4 };
        hammerSwayOffsets = new int[] { 1, 0, -1 };
        swayIndex = 0;
        pressedFlag = false;
        tutorialOpen = false;
        ticker = 25;
        jumpTicks = 0;
        rowOffset = 0;
        targetCooldowns = new int[6];
        frameOrder = new int[] { 0, 1, 2, 3, 4 };
        wobbleIndex = 0;
        wolfOffsetX = new int[] { -1, -2, 2 };
        wolfOffsetY = new int[] { -1, -1, 1 };
        attackPositions = new int[100];
        groundOffset = 0;
        rollOffset = 0;
        progress = 0;
        trackIndex = 0;
        sheepLost = 0;
        missHits = 0;
        streak = 0;
        hammering = false;
        hitPending = false;
        flagZ = false;
        scorePending = false;
        hitFlash = false;
        hitDistance = 0;
        countdownPhase = 0;
        blinkIndex = 0;
        countdownTick = 0;
        soundPlayed = 0;
        pauseCount = 0;
        // Each row is one layout: the x of every mark the sheep passes, with three, four or five
        // marks. drawHammerHit picks its score thresholds by this length, so each layout needs one
        // of those sizes.
        trackLayouts = new int[][] {
            {42, 108, 174},
            {42, 128, 154},
            {42, 68, 174},
            {28, 80, 132, 184},
            {28, 92, 120, 184},
            {24, 68, 106, 144, 184},
            {24, 52, 80, 132, 184}
        };
        // Six slots, one more than the longest layout; setupHammerRound fills only the first
        // trackLayouts[trackIndex].length entries, and the rest keep values from earlier rounds.
        rowCounts = new int[6];
        rowStates = new int[6];
        cartPosition = 0;
        goodHits = 0;
        okHits = 0;
        missHits = 0;
        streak = 0;
        hammering = false;
        hitPending = false;
        flagZ = false;
        scorePending = false;
        initState();
    }

    /**
     * Dispatches on game.sceneId: 1 holes, 2 apples, 3 targets, 4 track. Any other id sets up no
     * scene but still resets the countdown and result counters below.
     */
    public void initState()
    {
        switch (game.sceneId)
        {
            case 1:
                initScarecrow();
                break;

            case 2:
                initAppleScene();
                break;

            case 3:
                initTargetScene();
                break;

            case 4:
                initHammerScene();
                break;

            default:
                break;
        }
        // Clearing started makes the countdown run from its first phase before play begins, and
        // the result screen counts its confirm presses afresh.
        started = false;
        countdownPhase = 0;
        pauseCount = 0;
        painted = false;
    }

    public void paint(Graphics g)
    {
        // At most one second is charged per call, because lastTickMillis is set to the current
        // time rather than advanced by 1000, so a 2.5-second gap between frames costs one second.
        // The clock stops before started, after finished and while any popup is open.
        if (!finished && started && !game.menuOpen && !tutorialOpen && !game.dialogOpen &&
                System.currentTimeMillis() - lastTickMillis > 1000L)
        {
            lastTickMillis = System.currentTimeMillis();
            elapsedSeconds++;
            timeLeft--;
            if (timeLeft < 0)
                timeLeft = 0;
            // The track bar also creeps with time, by 1 when the lowered timeLeft is even and by 2
            // when odd. From 105, the ticks to 104, 103 and 102 add 1, 2 and 1, about 1.5 per
            // second, so time alone carries it from 47 to 202 in roughly 103 seconds.
            if (game.sceneId == 4)
                if (timeLeft % 2 == 0)
                    progress++;
                else
                    progress += 2;
        }
        // In scene 1 the player is drawn between the two hole passes, so holes in rows below the
        // player cover its sprite. advanceTimers runs first, so a walk that ends this frame is
        // already placed.
        switch (game.sceneId)
        {
            case 1:
                drawField(g);
                advanceTimers();
                drawHoles(g, 0);
                drawHammer(g);
                drawHoles(g, 1);
                // In stage-100 rounds (storeState 100 and up for scene 4) the countdown is drawn
                // here; in the staged sequence the stage and storeState switches below draw it.
                if (!started && game.stage == 100)
                    drawCountdown(g);
                break;

            case 2:
                drawAppleScene(g);
                drawApples(g);
                if (!started && game.stage == 100)
                    drawCountdown(g);
                break;

            case 3:
                drawTargetScene(g);
                if (!started && game.stage == 100)
                    drawCountdown(g);
                break;

            case 4:
                drawHammerScene(g);
                drawHammerTargets(g);
                drawHammerMissile(g);
                drawHammerHit(g);
                if (!started && game.storeState >= 100)
                    drawCountdown(g);
                break;
        }
        if (game.menuOpen && !finished && !game.dialogOpen)
            game.drawMenu(g);
        // Two buttons at x 72 and 132; the selected one is drawn from the second 38-pixel column
        // of image 24 and marked by image 25 at 100 + 60 * dialogChoice.
        if (game.dialogOpen && !finished && !game.menuOpen)
        {
            game.drawPopupFrame(g, 0, 0, 0);
            renderer.drawImage(g, 164, game.centerX - 50, game.centerY - 20, 0);
            for (int i = 0; i < 2; i++)
                renderer.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);

            renderer.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
            renderer.drawImage(g, 25, 100 + 60 * dialogChoice, 164, 1);
            for (int i = 0; i < 2; i++)
                renderer.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);

        }
        if (finished)
            drawResult(g);
        // Staged sequence, stepped only while no script runs. Stage 1 draws a two-button prompt; 2
        // starts the scene's longer text and returns to 1; 3 starts a short text and moves to 4,
        // where the countdown runs. After a result, 5, 7 and 9 start a text and move to 6, 8 and
        // 10. Stages 6 and 8 switch to scene 2 or 3, call changeScreen(6) and restart at stage 1
        // with that scene's text; 10 sets 11 and calls changeScreen(5). Each text case also
        // changes stage, so the same text isn't started again next frame.
        if (!game.inScript)
        {
            painted = true;
            switch (game.stage)
            {
                case 1:
                    game.drawPopupFrame(g, 0, 0, 0);
                    renderer.drawTitledText(g, "\u91cd\u65b0\u8bf4\u660e\u4e00\u6b21\u5417\uff1f", game.centerX - 52, game.centerY - 25, 110, 0, ANCHOR_LEFT_TOP);
                    for (int i = 0; i < 2; i++)
                        renderer.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);

                    renderer.drawImageClipped(g, 24, 72 + menuChoice * 60, 170, 38, 0, 38, 17, 1);
                    renderer.drawImage(g, 25, 100 + 60 * menuChoice, 162, 1);
                    for (int i = 0; i < 2; i++)
                        renderer.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);

                    break;

                case 2:
                    switch (game.sceneId)
                    {
                        case 1:
                            game.showText(18, 31);
                            game.stage = 1;
                            break;

                        case 2:
                            game.showText(38, 46);
                            game.stage = 1;
                            break;

                        case 3:
                            game.showText(48, 58);
                            game.stage = 1;
                            break;
                    }
                    break;

                case 3:
                    switch (game.sceneId)
                    {
                        case 1:
                            game.showText(32, 33);
                            game.stage = 4;
                            break;

                        case 2:
                            game.showText(47, 47);
                            game.stage = 4;
                            break;

                        case 3:
                            game.showText(59, 59);
                            game.stage = 4;
                            break;
                    }
                    break;

                case 4:
                    if (!started)
                        drawCountdown(g);
                    break;

                case 5:
                    game.showText(36, 37);
                    game.stage = 6;
                    break;

                case 6:
                    game.sceneId = 2;
                    game.changeScreen(6);
                    game.stage = 1;
                    game.showText(38, 46);
                    break;

                case 7:
                    game.showText(36, 37);
                    game.stage = 8;
                    break;

                case 8:
                    game.sceneId = 3;
                    game.changeScreen(6);
                    game.stage = 1;
                    game.showText(48, 58);
                    break;

                case 9:
                    game.showText(60, 62);
                    game.stage = 10;
                    break;

                case 10:
                    game.showText(63, 80);
                    game.stage = 11;
                    game.changeScreen(5);
                    break;
            }
            // Scene 4 is staged by game.storeState instead: 3 runs the countdown, and 4, set by
            // the first result press, moves to 5, starts a text and calls changeScreen(5).
            switch (game.storeState)
            {
                case 3:
                    if (!started)
                        drawCountdown(g);
                    break;

                case 4:
                    game.storeState++;
                    game.showText(64, 72);
                    game.changeScreen(5);
                    break;
            }
        }
        if (tutorialOpen)
        {
            game.drawPopupFrame(g, 0, 0, 0);
            renderer.drawTitledText(g, "\u7ed3\u675f\u6559\u5b66\u6a21\u5f0f\u5417\uff1f", game.centerX - 50, game.centerY - 30, 110, 0, 0);
            for (int i = 0; i < 2; i++)
                renderer.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);

            renderer.drawImageClipped(g, 24, 72 + menuChoice * 60, 170, 38, 0, 38, 17, 1);
            renderer.drawImage(g, 25, 100 + 60 * menuChoice, 162, 1);
            for (int i = 0; i < 2; i++)
                renderer.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);

        }
    }

    /**
     * Single key entry for all scenes, checked in priority order: tutorial popup, running script,
     * then, with menu and dialog closed, either the result presses or the scene's own handler,
     * then the menu, then the dialog. The popup branch returns early, so the POUND check at the
     * end can only open it.
     */
    public void handleHammerKeyEvent(int key)
    {
        if (tutorialOpen)
        {
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    game.helpRequested = false;
                    tutorialOpen = false;
                    break;

                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                    // Choice 0 starts text 81 to 85, sets stage 11 and calls changeScreen(5);
                    // choice 1 only closes the popup.
                    if (menuChoice == 0)
                    {
                        game.showText(81, 85);
                        game.stage = 11;
                        game.changeScreen(5);
                        game.helpRequested = false;
                    }
                    else
                    {
                        game.helpRequested = false;
                        tutorialOpen = false;
                    }
                    break;

                case KEY_RIGHT:
                case KEY_LEFT:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_2:
                case KEY_4:
                case KEY_6:
                case KEY_8:
                    menuChoice = ++menuChoice % 2;
                    break;
            }
            return;
        }
        if (game.inScript)
        {
            game.scriptKey(key);
        }
        else
        {
            if (!game.menuOpen && !game.dialogOpen)
            {
                if (finished)
                {
                    // pauseCount counts confirm presses. The first commits bonus, text and time;
                    // the second clears multipliers[1], saves and calls changeScreen(5). Later
                    // presses match neither branch and do nothing.
                    if (key == KEY_FIRE || key == KEY_5 || key == KEY_SOFT_LEFT)
                    {
                        pauseCount++;
                        if (pauseCount == 1)
                        {
                            // Scenes 1 to 3 add 1 + 2 * multipliers[1] to their own bonus counter,
                            // so a multiplier of 2 adds 5; the track scene adds its score.
                            // commitScore runs only on a win.
                            if (won)
                            {
                                switch (game.sceneId)
                                {
                                    case 1:
                                        game.scarecrowBonus += 1 + game.multipliers[1] * 2;
                                        break;

                                    case 2:
                                        game.appleBonus += 1 + game.multipliers[1] * 2;
                                        break;

                                    case 3:
                                        game.targetBonus += 1 + game.multipliers[1] * 2;
                                        break;

                                    case 4:
                                        game.hammerBonus += score;
                                        break;
                                }
                                game.commitScore();
                            }
                            // Result texts (34 or 35 for scenes 1 to 3, 62 or 63 for scene 4)
                            // start only in the staged sequence; stage-100 rounds show the
                            // drawResult panel instead.
                            if (game.sceneId < 4 && game.stage != 100)
                            {
                                if (won)
                                    game.showText(34, 34);
                                else
                                    game.showText(35, 35);
                            }
                            else
                            if (game.sceneId == 4 && game.storeState < 100)
                            {
                                if (won)
                                    game.showText(62, 62);
                                else
                                    game.showText(63, 63);
                                game.storeState = 4;
                            }
                            // A result reached in stage 4 moves the sequence to 5, 7 or 9, which
                            // paint turns into the next step once no script runs.
                            if (game.sceneId < 4 && game.stage == 4)
                                switch (game.sceneId)
                                {
                                    case 1:
                                        game.stage = 5;
                                        break;

                                    case 2:
                                        game.stage = 7;
                                        break;

                                    case 3:
                                        game.stage = 9;
                                        break;
                                }
                            // The round's seconds come off the shared game.timeLeft, clamped at
                            // zero, and the bar offset follows: game.timeLeft 300 gives 120 - 300
                            // / 3 = 20, and 0 gives 120.
                            game.timeLeft -= elapsedSeconds;
                            if (game.timeLeft < 0)
                                game.timeLeft = 0;
                            game.timeBarOffset = 120 - game.timeLeft / 3;
                            game.saveRecord(1);
                        }
                        else
                        if (pauseCount == 2)
                        {
                            game.multipliers[1] = 0;
                            game.saveRecord(1);
                            game.changeScreen(5);
                        }
                    }
                }
                else
                {
                    // Routing by scene: 1 to handleMenuKey (holes), 2 to handleTargetKey (apples),
                    // 3 to handleShotKey (targets), 4 to handleHammerKey (track).
                    switch (game.sceneId)
                    {
                        case 1:
                            handleMenuKey(key);
                            break;

                        case 2:
                            handleTargetKey(key);
                            break;

                        case 3:
                            handleShotKey(key);
                            break;

                        case 4:
                            handleHammerKey(key);
                            break;
                    }
                }
            }
            else
            if (game.menuOpen)
            {
                game.menuKey(key);
                game.compactInventory();
            }
            else
            if (game.dialogOpen)
            {
                // Right soft closes the dialog and clears the panel images and sprites; left soft
                // closes it and calls changeScreen(5); FIRE does one or the other by dialogChoice;
                // left and right wrap the choice between 0 and 1.
                switch (key)
                {
                    case KEY_SOFT_RIGHT:
                        game.dialogOpen = false;
                        game.textPanel.clearImages();
                        game.textPanel.clearDirty();
                        renderer.releaseSprites();
                        break;

                    case KEY_SOFT_LEFT:
                        game.dialogOpen = false;
                        game.changeScreen(5);
                        break;

                    case KEY_FIRE:
                    case KEY_5:
                        if (dialogChoice == 0)
                        {
                            game.dialogOpen = false;
                            game.changeScreen(5);
                        }
                        else
                        {
                            game.dialogOpen = false;
                            game.textPanel.clearImages();
                            game.textPanel.clearDirty();
                            renderer.releaseSprites();
                        }
                        break;

                    case KEY_RIGHT:
                    case KEY_6:
                        dialogChoice++;
                        if (dialogChoice > 1)
                            dialogChoice = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_4:
                        dialogChoice--;
                        if (dialogChoice < 0)
                            dialogChoice = 1;
                        break;
                }
            }
        }
        // POUND opens the tutorial popup in tutorial mode for scenes 1 to 3, after any other
        // handling of the same key.
        if (!tutorialOpen && game.tutorialMode && game.sceneId < 4 && key == KEY_POUND)
        {
            tutorialOpen = true;
            game.helpRequested = true;
        }
    }

    public void releaseKey(int key)
    {
        switch (game.sceneId)
        {
            case 1:
                // A strike is hold-and-release: pressing the open current hole's key starts the
                // slider (hammerPhase 1), and releasing any digit key while it moves strikes at
                // its current x.
                if (hammerPhase == 1)
                    handleAttackKey(key);
                break;

            case 2:
                // In scenes 2 and 3, releasing any key ends a walk.
                if (playerPose == 1)
                {
                    canMove = false;
                    playerPose = 0;
                }
                break;

            case 3:
                if (playerPose == 1)
                {
                    canMove = false;
                    playerPose = 0;
                }
                break;
        }
    }

    public void initScarecrow()
    {
        hammerY = 40;
        holeDelay = 50 - game.difficulty / 10;
        scarecrowX = renderer.randomInt(95, 170);
        spriteKind = 0;
        game.anchorX = 56;
        game.anchorY = 93;
        walkTick = 0;
        hammerState = 0;
        hammerStep = 5;
        hammerPhase = 0;
        animFrame = 0;
        timeLeft = 50;
        elapsedSeconds = 0;
        targetScore = 5;
        holeLocked = false;
        armReady = true;
        shaking = false;
        won = false;
        tutorialOpen = false;
        soundPlayed = 0;
        // Nine holes in a 3 by 3 grid at x 48, 99, 150 and y 49, 113, 177. Each player cell from
        // drawHammer sits 8 pixels right of and 44 below its hole's corner, and each hole gets its
        // own randomInt(1, 150) roll.
        for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                {
                    holeRoll = renderer.randomInt(1, 150);
                    holes.addElement(new Sprite(48 + j * 51, 49 + i * 64, 37, 0, 0, holeRoll, spriteKind, 0, 0, 0));
                }

        // Stage-100 rounds last 100 seconds and need 15 strikes plus 2 per full 10 of
        // scarecrowBonus above 10. Integer division truncates toward zero: bonus 30 gives 15 + 4 =
        // 19, bonus 1 to 19 adds nothing, bonus 0 gives 13.
        if (game.stage == 100)
        {
            timeLeft = 100;
            targetScore = 15;
            targetScore += (game.scarecrowBonus - 10) / 10 * 2;
        }
    }

    /**
     * drawField calls this every frame while the selected hole isn't open, so the scarecrow's x is
     * rerolled until the hole opens and then stays fixed for the strike.
     */
    void resetHammer()
    {
        hammerY = 40;
        scarecrowX = renderer.randomInt(95, 170);
        hammerPhase = 0;
    }

    public void drawField(Graphics g)
    {
        renderer.drawImage(g, 1, 0, 0, 2);
        renderer.drawImage(g, 38, 8, 270, 2);
        renderer.drawImage(g, 38, 19, 282, 2);
        renderer.drawImage(g, 33, 195, 251, 2);
        renderer.drawImage(g, 34, 0, 251, 2);
        renderer.drawImageClipped(g, 52, 17, 127, 16 * (game.bannerFrame + 2), 0, 16, 17, 2);
        renderer.drawImageClipped(g, 52, 216, 248, 16 * game.bannerFrame, 0, 16, 17, 2);
        renderer.drawImage(g, 51, 210, 270, 2);
        renderer.drawImage(g, 35, 1, 0, 2);
        renderer.drawNumber(g, 158, timeLeft, 70, 15, 2, 0, 15, 19, false);
        renderer.drawImage(g, 36, 135, 0, 2);
        renderer.drawNumber(g, 159, scareCount, 212, 15, 2, 0, 15, 19, false);
        renderer.drawImage(g, 30, 38, 269, 2);
        currentHole = (Sprite)holes.elementAt(selectedHole);
        // The scarecrow shows only while the selected hole is open (3) or struck (4) and the
        // player isn't walking, recovering or done; otherwise the slider is parked again.
        if (currentHole.state == 3 || currentHole.state == 4)
        {
            if (hammerState == 1 || hammerState == 4 || finished)
                resetHammer();
            else
                drawScarecrow(g);
        } else
        {
            resetHammer();
        }
        if (shaking)
        {
            renderer.drawImageClipped(g, 49, shadowX - 12, (game.screenHeight - 39) + 12 - shakeFrame, 52 * hitOutcome, 0, 52, 14, 2);
            renderer.drawImageClipped(g, 50, shadowX - 16, game.screenHeight - 39, 52 * shakeFrame, 0, 62, 37, 2);
        }
        // Time-out ends the round, checked only during play with no popup; a win needs scareCount
        // of at least targetScore, e.g. 5 of 5 in the staged round.
        if (!finished && started && !game.menuOpen && !game.dialogOpen && timeLeft == 0)
        {
            finished = true;
            pressedFlag = false;
            hammerState = 0;
            resultCode = 0;
            if (scareCount >= targetScore)
                won = true;
            else
                won = false;
        }
    }

    public void drawScarecrow(Graphics g)
    {
        renderer.drawImage(g, 32, scarecrowX, game.screenHeight - 39, 2);
        renderer.drawImageClipped(g, 31, hammerY, 259, 20 * animFrame, 0, 20, 32, 2);
        if (!finished && started && !game.menuOpen && !game.dialogOpen)
            switch (hammerPhase)
            {
                case 0:
                    hammerY = 40;
                    animFrame = 0;
                    break;

                // Phase 1 slides 5 pixels a frame; reaching 180 strikes on its own, so a key held
                // from 40 strikes after 28 frames without a release.
                case 1:
                    animFrame = 0;
                    hammerY += hammerStep;
                    if (hammerY >= 180)
                    {
                        holeLocked = false;
                        hammerPhase = 2;
                        startAttack();
                    }
                    break;

                // Phase 2 shows animFrame 1 to 4, then phase 3 holds frame 0 until resetHammer.
                case 2:
                    animFrame++;
                    if (animFrame > 3)
                        hammerPhase = 3;
                    break;

                case 3:
                    animFrame = 0;
                    break;
            }
    }

    // pass 0 draws the holes up to the player's row, pass 1 the holes from it on
    public void drawHoles(Graphics g, int pass)
    {
        // Each hole is drawn and then advanced one step of its states: 0 idle, 1 blink, 2 opening,
        // 3 open, 4 struck, 5 closing, 6 empty after a strike.
        for (int i = 0; i < holes.size(); i++)
        {
            currentHole = (Sprite)holes.elementAt(i);
            // Hole rows sit at y 49, 113, 177 and the player at 93, 157, 221, always 44 pixels off
            // a hole row, so no hole matches the player's y and each hole is drawn in exactly one
            // pass. With the player in row 1 (157), rows 0 and 1 draw before it and row 2 after.
            if ((pass == 0 && currentHole.y > game.anchorY + 64 * laneY) || (pass == 1 && currentHole.y < game.anchorY + 64 * laneY))
                continue;
            renderer.drawImage(g, 29, currentHole.x + 4, currentHole.y + 42, 2);
            if (currentHole.state == 4)
            {
                renderer.drawImage(g, 43, currentHole.x + 4, currentHole.y + 20, 2);
                renderer.drawImage(g, 42, currentHole.x + hammerDropOffsets[swayIndex] + 1, currentHole.y + hammerSwayOffsets[swayIndex] - 1, 2);
                if (pressedFlag)
                    renderer.drawImageClipped(g, 44, currentHole.x, currentHole.y - 1, 43 * pressCount, 0, 43, 44, 2);
            }
            else
            if (currentHole.state != 6)
                renderer.drawImageClipped(g, currentHole.spriteId, currentHole.x, currentHole.y, 41 * currentHole.frame, 0, 41, 55, 2);
            renderer.drawImage(g, 28, currentHole.x, currentHole.y + 46, 2);
            if (!finished && started && !game.menuOpen && !tutorialOpen && !game.dialogOpen)
            {
                // tick counts every frame; once it reaches threshold, an idle or blinking hole
                // starts opening from frame 2, whatever blink frame it was on.
                if (++currentHole.tick >= currentHole.threshold && currentHole.state < 2)
                {
                    currentHole.state = 2;
                    currentHole.frame = 2;
                }
                switch (currentHole.state)
                {
                    // While idle, a randomInt(1, 10) roll above 8 on any frame starts a blink.
                    case 0:
                        currentHole.roll = renderer.randomInt(1, 10);
                        if (currentHole.roll > 8)
                        {
                            currentHole.state = 1;
                            currentHole.roll = 0;
                        }
                        break;

                    case 1:
                        currentHole.frame++;
                        if (currentHole.frame > 2)
                        {
                            currentHole.frame = 0;
                            currentHole.state = 0;
                        }
                        break;

                    case 2:
                        currentHole.frame++;
                        if (currentHole.frame > 3)
                            currentHole.state = 3;
                        break;

                    // An open hole closes after holeDelay frames, but not while the slider is in
                    // its strike phase, so a strike can't lose its hole mid-animation.
                    case 3:
                        currentHole.timer++;
                        if (currentHole.timer > holeDelay && hammerPhase != 2)
                            currentHole.state = 5;
                        break;

                    // A struck hole sways and shows the press overlay; once pressCount passes 2
                    // the hole goes empty (6).
                    case 4:
                        swayIndex++;
                        if (swayIndex > 2)
                            swayIndex = 0;
                        pressedFlag = true;
                        pressCount++;
                        if (pressCount > 2)
                            currentHole.state = 6;
                        break;

                    // Closing counts frame down; below 2 the hole resets with a new threshold, and
                    // if it was the player's hole the player's state returns to idle.
                    case 5:
                        if (--currentHole.frame < 2)
                        {
                            currentHole.state = 0;
                            holeLocked = false;
                            resetHole(i);
                            if (i == selectedHole)
                                hammerState = 0;
                        }
                        break;

                    // An emptied hole waits six frames before resetting, and the shared pressCount
                    // restarts with it.
                    case 6:
                        if (++currentHole.count > 5)
                        {
                            currentHole.count = 0;
                            currentHole.state = 0;
                            resetHole(i);
                            pressCount = 0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns a hole to idle with a new opening delay of randomInt(1, 101) frames and clears the
     * shared shake frame.
     */
    public void resetHole(int i)
    {
        currentHole = (Sprite)holes.elementAt(i);
        currentHole.state = 0;
        currentHole.frame = 0;
        currentHole.timer = 0;
        currentHole.threshold = renderer.randomInt(1, 101);
        currentHole.tick = 0;
        currentHole.roll = 0;
        shakeFrame = 0;
    }

    public void drawHammer(Graphics g)
    {
        // Draws with the sprite fields chosen by the switch on the previous call, so a state
        // change shows one frame later.
        renderer.drawImageClipped(g, hitSprite, game.anchorX + 51 * laneX, game.anchorY + 64 * laneY, hitSpriteWidth * hitFrame, hitOffsetY, hitSpriteWidth, hitSpriteHeight, 0);
        if (hammerState == 2)
            renderer.drawImageClipped(g, 39, (game.anchorX + 51 * laneX) - 10, (game.anchorY + 64 * laneY) - 28, 44 * hitFrameCount, 0, 44, 42, 2);
        if (hammerState == 4)
            renderer.drawImage(g, 40, game.anchorX + 51 * laneX + 13, game.anchorY + 64 * laneY + 1 + hammerTweak, 2);
        switch (hammerState)
        {
            case 0:
            case 3:
                hitSprite = 0;
                hitSpriteWidth = 25;
                hitSpriteHeight = 30;
                hitOffsetY = 30;
                hitFrame = idleFrames[walkTick];
                break;

            case 1:
                hitSprite = 7;
                hitSpriteWidth = 31;
                hitSpriteHeight = 30;
                hitOffsetY = 0;
                hitFrame = walkTick;
                break;

            case 2:
                hitSprite = 6;
                hitSpriteWidth = 28;
                hitSpriteHeight = 30;
                hitOffsetY = 30;
                hitFrame = walkTick;
                hitFrameCount++;
                // A strike resolves after seven frames: a hit marks the hole struck, counts a
                // scare, plays the sound and returns the player to idle; a miss enters recovery.
                if (hitFrameCount > 6)
                {
                    currentHole = (Sprite)holes.elementAt(selectedHole);
                    if (hitOutcome == 1)
                    {
                        currentHole.state = 4;
                        hammerState = 0;
                        scareCount++;
                        renderer.playMusic("scarecrow_off", false);
                    }
                    else
                    {
                        hammerState = 4;
                    }
                    hitFrameCount = 0;
                }
                break;

            // Recovery lasts 13 frames with the miss image stepping down 0, 3, 6 pixels; armReady
            // stays false throughout.
            case 4:
                armReady = false;
                hitSprite = 3;
                hitSpriteWidth = 25;
                hitSpriteHeight = 30;
                hitOffsetY = 0;
                hitFrame = walkTick;
                hammerTweak += 3;
                if (hammerTweak >= 9)
                    hammerTweak = 0;
                if (++idleTicks > 12)
                {
                    idleTicks = 0;
                    armReady = true;
                    hammerState = 0;
                    walkTick = 0;
                }
                break;
        }
    }

    public void advanceTimers()
    {
        if (shaking)
        {
            shakeFrame++;
            if (shakeFrame > 4)
            {
                shakeFrame = 0;
                shaking = false;
            }
        }
        // Every fourth frame a walk ends and the player arrives at pendingHole, so a walk always
        // takes four frames however far the hole is. The lanes follow selectedHole only on these
        // frames.
        walkTick++;
        if (walkTick > 3)
        {
            if (hammerState == 1)
            {
                hammerState = 0;
                selectedHole = pendingHole;
            }
            setHolePosition(selectedHole);
            walkTick = 0;
        }
    }

    /**
     * Maps a hole index to its cell, laneX = hole % 3 and laneY = hole / 3, e.g. 5 to (2, 1).
     * Values outside 0 to 8 leave the lanes unchanged.
     */
    public void setHolePosition(int hole)
    {
        switch (hole)
        {
            case 0:
                laneX = 0;
                laneY = 0;
                break;

            case 1:
                laneX = 1;
                laneY = 0;
                break;

            case 2:
                laneX = 2;
                laneY = 0;
                break;

            case 3:
                laneX = 0;
                laneY = 1;
                break;

            case 4:
                laneX = 1;
                laneY = 1;
                break;

            case 5:
                laneX = 2;
                laneY = 1;
                break;

            case 6:
                laneX = 0;
                laneY = 2;
                break;

            case 7:
                laneX = 1;
                laneY = 2;
                break;

            case 8:
                laneX = 2;
                laneY = 2;
                break;
        }
    }

    public void handleMenuKey(int key)
    {
        // The stage-1 prompt: choice 0 goes to stage 2, choice 1 or right soft to stage 3.
        // Otherwise keys reach handleHoleKey only while hammerState is 0, so presses during a
        // walk, strike, hold or recovery are dropped.
        if (game.stage == 1)
        {
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    game.stage = 3;
                    break;

                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                    if (menuChoice == 0)
                        game.stage = 2;
                    else
                        game.stage = 3;
                    break;

                case KEY_RIGHT:
                case KEY_LEFT:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_2:
                case KEY_4:
                case KEY_6:
                case KEY_8:
                    menuChoice = ++menuChoice % 2;
                    break;
            }
        } else
        {
            switch (hammerState)
            {
                case 0:
                    handleHoleKey(key);
                    break;
            }
        }
    }

    public void selectHole(int hole)
    {
        if (!finished && started && !game.menuOpen && !game.dialogOpen)
        {
            // The current hole's key starts a strike hold if the hole is open (hammerState 3,
            // slider phase 1), or replays a walk in place if not; another hole's key walks there.
            if (selectedHole == hole)
            {
                currentHole = (Sprite)holes.elementAt(hole);
                if (currentHole.state == 3)
                {
                    hammerState = 3;
                    hammerPhase = 1;
                } else
                {
                    selectedHole = hole;
                    walkTick = 0;
                    hammerState = 1;
                }
            } else
            {
                pendingHole = hole;
                walkTick = 0;
                hammerState = 1;
            }
        }
    }

    void startAttack()
    {
        shaking = true;
        hammerState = 2;
        // The strike lands when hammerY lies from scarecrowX - 8 to scarecrowX + 16. With
        // scarecrowX 120 that is 112 to 136, which the slider's 5-pixel steps from 40 meet at 115
        // through 135. A hit zeroes the hole's timer so it stays open through the animation.
        if (hammerY + 8 >= scarecrowX && hammerY + 13 <= scarecrowX + 29)
        {
            hitOutcome = 1;
            currentHole = (Sprite)holes.elementAt(selectedHole);
            currentHole.timer = 0;
        } else
        {
            hitOutcome = 0;
        }
        shadowX = scarecrowX;
    }

    public void handleHoleKey(int key)
    {
        switch (key)
        {
            case KEY_SOFT_RIGHT:
                // The soft keys open the dialog or the menu only in stage-100 rounds once play has
                // started.
                if (started && !game.menuOpen && !game.dialogOpen && !game.inScript && game.stage == 100)
                {
                    dialogChoice = 1;
                    game.dialogOpen = true;
                    game.textPanel.clearImages();
                    game.textPanel.markDirty();
                }
                break;

            case KEY_SOFT_LEFT:
                System.out.println("11111111111111111111111111111111111111111111111");
                if (started && !game.dialogOpen && game.stage == 100)
                {
                    game.menuOpen = true;
                    game.textPanel.clearImages();
                    game.textPanel.markDirty();
                }
                break;

            // Digits 1 to 9 map to holes 0 to 8 in the same row order as setHolePosition, so the
            // keypad layout matches the grid.
            case KEY_1:
                selectHole(0);
                break;

            case KEY_2:
                selectHole(1);
                break;

            case KEY_3:
                selectHole(2);
                break;

            case KEY_4:
                selectHole(3);
                break;

            case KEY_5:
                selectHole(4);
                break;

            case KEY_6:
                selectHole(5);
                break;

            case KEY_7:
                selectHole(6);
                break;

            case KEY_8:
                selectHole(7);
                break;

            case KEY_9:
                selectHole(8);
                break;
        }
    }

    public void handleAttackKey(int key)
    {
        // Any digit release strikes at the slider's current x and plays the attack sound; other
        // keys, and every key in stage 1, are ignored.
        if (game.stage != 1)
        {
            switch (key)
            {
                case KEY_1:
                case KEY_2:
                case KEY_3:
                case KEY_4:
                case KEY_5:
                case KEY_6:
                case KEY_7:
                case KEY_8:
                case KEY_9:
                    renderer.playMusic("attack_1", false);
                    holeLocked = false;
                    hammerPhase = 2;
                    startAttack();
                    break;

                default:
                    return;
            }
        }
    }

    /**
     * Centres the player and sets a 50-second staged round, won by lasting until time-out.
     */
    public void initAppleScene()
    {
        game.anchorX = game.centerX - 15;
        game.anchorY = game.centerY - 15;
        playerPose = 0;
        moveDir = 0;
        appleCount = 5;
        appleSpeed = 2;
        timeLeft = 50;
        elapsedSeconds = 0;
        finished = false;
        won = false;
        soundPlayed = 0;
        targetHit = false;
        // Stage-100 rounds add 5 seconds per full 10 of appleBonus above 10, truncated toward
        // zero: bonus 30 gives 60 seconds, bonus 1 to 19 adds nothing, bonus 0 gives 45.
        if (game.stage == 100)
        {
            timeLeft = 50;
            timeLeft += (game.appleBonus - 10) / 10 * 5;
        }
    }

    /**
     * Draws the backdrop and player, moves the player and spawns apples every 16 frames;
     * drawApples runs after it for the apples themselves.
     */
    public void drawAppleScene(Graphics g)
    {
        int[] sprite16X = {-9, -7, -5, -2, 1, -2, -5, -7, -9};
        int[] sprite16Y = {144, 142, 140, 138, 136, 138, 140, 142, 144};
        int[] sprite17X = {216, 214, 212, 210, 208, 210, 212, 214, 216};
        randomRoll = renderer.randomInt(10, 90);
        renderer.drawImage(g, 1, 0, 0, 2);
        renderer.drawImage(g, 17, sprite17X[wobbleIndex], 80, 2);
        renderer.drawImage(g, 2, 28, 30, 2);
        renderer.drawImage(g, 4, 110, 22, 2);
        renderer.drawImage(g, 6, 0, 80, 2);
        renderer.drawImage(g, 8, 206, 93, 2);
        renderer.drawImage(g, 10, 0, 210, 2);
        renderer.drawImage(g, 12, 212, 221, 2);
        renderer.drawImage(g, 16, sprite16X[wobbleIndex], sprite16Y[wobbleIndex], 2);
        if (randomRoll > 10 && randomRoll < 30)
        {
            renderer.drawImage(g, 18, 163, 27, 2);
            renderer.drawImage(g, 18, 173, 27, 2);
        } else
        if (randomRoll > 40 && wobbleIndex == 4)
        {
            renderer.drawImage(g, 18, 7, 140, 2);
            renderer.drawImage(g, 18, 15, 143, 2);
        } else
        if (randomRoll > 70 && wobbleIndex == 4)
            renderer.drawImage(g, 18, 211, 88, 2);
        // moveBasket runs before the player is drawn, so this frame already shows the new
        // position.
        moveBasket();
        // A jump lifts anchorY by 10, so drawing the shadow at +36 instead of +26 keeps it on the
        // ground: (y - 10) + 36 = y + 26.
        if (playerPose == 2)
            renderer.drawImage(g, 4, game.anchorX + 6, game.anchorY + 36, 0);
        else
            renderer.drawImage(g, 4, game.anchorX + 6, game.anchorY + 26, 0);
        // Every pose but 3 sets canMove back to true after moveBasket cleared it, so a held
        // direction moves the player 10 pixels on each frame and the apples keep moving; pose 3
        // freezes both.
        if (playerPose == 1)
        {
            renderer.drawImageClipped(g, 1, game.anchorX, game.anchorY, 25 * swingFrames[walkTick], 30 * moveDir, 25, 30, 0);
            canMove = true;
        } else
        if (playerPose == 3)
        {
            renderer.drawImageClipped(g, 3, game.anchorX, game.anchorY, 25 * moveDir, 0, 25, 30, 0);
            canMove = false;
        } else
        {
            renderer.drawImageClipped(g, 0 + playerPose, game.anchorX, game.anchorY, 25 * idleFrames[walkTick], 30 * moveDir, 25, 30, 0);
            canMove = true;
        }
        wobbleIndex++;
        if (wobbleIndex > 8)
            wobbleIndex = 0;
        walkTick++;
        if (walkTick > 3)
            walkTick = 0;
        ticker++;
        if (ticker > 15)
        {
            spawnApples();
            ticker = 0;
        }
    }

    public void moveBasket()
    {
        if (started && canMove && !finished)
        {
            // A walk step is 10 pixels, allowed while y is below screenHeight - 65 or above 60 and
            // x below screenWidth - 60 or above 40, so a step can end up to 9 pixels past those
            // limits.
            switch (playerPose)
            {
                case 0:
                    canMove = false;
                    break;

                case 1:
                    canMove = false;
                    switch (moveDir)
                    {
                        case 0:
                            if (game.anchorY < game.screenHeight - 65)
                                game.anchorY += 10;
                            break;

                        case 1:
                            if (game.anchorY > 60)
                                game.anchorY -= 10;
                            break;

                        case 2:
                            if (game.anchorX < game.screenWidth - 60)
                                game.anchorX += 10;
                            break;

                        case 3:
                            if (game.anchorX > 40)
                                game.anchorX -= 10;
                            break;
                    }
                    break;

                // A jump lifts the player on its first call and lands on the sixth, when
                // catchTicks passes 5; collisions are off meanwhile.
                case 2:
                    if (basketCaught)
                    {
                        if (catchTicks == 0)
                            game.anchorY -= 10;
                        catchTicks++;
                        if (catchTicks > 5)
                        {
                            game.anchorY += 10;
                            canMove = false;
                            basketCaught = false;
                            catchTicks = 0;
                            playerPose = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Adds appleCount apples per call, each from a random edge: 0 top (y -20), 1 left (x -20), 2
     * right (x 260), 3 bottom (y 296). Nothing spawns before started, after finished or while a
     * popup is open.
     */
    public void spawnApples()
    {
        if (started && !game.menuOpen && !finished && !game.dialogOpen)
        {
            for (int i = 0; i < appleCount; i++)
            {
                spawnSide = renderer.randomInt(0, 4);
                appleKind = renderer.randomInt(0, 3);
                switch (spawnSide)
                {
                    case 0:
                        appleX = renderer.randomInt(-20, 260);
                        appleY = -20;
                        break;

                    case 1:
                        appleX = -20;
                        appleY = renderer.randomInt(-20, 320);
                        break;

                    case 2:
                        appleX = 260;
                        appleY = renderer.randomInt(-20, 320);
                        break;

                    case 3:
                        appleX = renderer.randomInt(-20, 260);
                        appleY = 296;
                        break;
                }
                aimApple();
                apples.addElement(new Sprite(appleX, appleY, appleKind, appleSpeed, renderer.randomInt(0, 4), appleDx, appleDy));
            }
        }
    }

    /**
     * Chooses the dx range by whether the player is left of the apple and the dy range by whether
     * it is above. A (0, 0) result becomes (1, 1), so every apple moves.
     */
    public void aimApple()
    {
        if (game.anchorX < appleX)
            appleDx = renderer.randomInt(-2, 2);
        else
            appleDx = renderer.randomInt(2, -2);
        if (game.anchorY < appleY)
            appleDy = renderer.randomInt(-2, 2);
        else
            appleDy = renderer.randomInt(2, -2);
        if (appleDx == 0 && appleDy == 0)
        {
            appleDx = 1;
            appleDy = 1;
        }
    }

    public void drawApples(Graphics g)
    {
        for (int i = 0; i < apples.size(); i++)
        {
            currentApple = (Sprite)apples.elementAt(i);
            // Hit box: the player's anchor lies from 20 pixels left to 10 right of the apple and
            // 25 above to 10 below; a jump skips the test.
            if (game.anchorX > currentApple.x - 20 && game.anchorX < currentApple.x + 10 && game.anchorY > currentApple.y - 25 && game.anchorY < currentApple.y + 10 && !basketCaught)
            {
                currentApple.hit = true;
                canMove = false;
                targetHit = true;
                renderer.playMusic("apple_collision", false);
            }
            // A hit plays three frames, then ends the round as a loss with resultCode 1; the
            // player shows pose 3 meanwhile.
            if (started && currentApple.hit && !basketCaught)
            {
                renderer.drawImageClipped(g, 23 + currentApple.spriteId, currentApple.x, currentApple.y, 22 * currentApple.hitFrame, 0, 22, 30, 2);
                currentApple.hitFrame++;
                if (currentApple.hitFrame > 2)
                {
                    won = false;
                    currentApple.hit = false;
                    currentApple.hitFrame = 0;
                    apples.removeElementAt(i);
                    i--;
                    finished = true;
                    resultCode = 1;
                }
                canMove = false;
                playerPose = 3;
            } else
            {
                renderer.drawImageClipped(g, 20 + currentApple.spriteId, currentApple.x, currentApple.y, 15 * currentApple.tick, 0, 15, 17, 2);
                renderer.drawImage(g, 19, currentApple.x + 4, currentApple.y + 20, 2);
            }
            // Apples more than 30 pixels off screen are dropped; i-- keeps the loop from skipping
            // the apple that removeElementAt shifts into slot i.
            if (currentApple.x > game.screenWidth + 30 || currentApple.x < -30 || currentApple.y > game.screenHeight + 30 || currentApple.y < -30)
            {
                apples.removeElementAt(i);
                i--;
            }
            if (!started || !canMove || finished || game.menuOpen || tutorialOpen || game.dialogOpen || currentApple.hit)
                continue;
            // The 3/4 scaling uses integer division: dx 2 at speed 2 moves 3 pixels, dx 1 moves 1,
            // and dx -1 moves -1 because Java truncates toward zero.
            currentApple.x += currentApple.dx * currentApple.speed * 3 / 4;
            currentApple.y += currentApple.dy * currentApple.speed * 3 / 4;
            currentApple.tick++;
            if (currentApple.tick > 3)
                currentApple.tick = 0;
        }
        renderer.drawImage(g, 3, 11, 0, 2);
        renderer.drawImage(g, 5, 122, 0, 2);
        renderer.drawImage(g, 7, 0, 34, 2);
        renderer.drawImage(g, 9, 217, 37, 2);
        renderer.drawImage(g, 11, 0, 151, 2);
        renderer.drawImage(g, 13, 214, 161, 2);
        renderer.drawImage(g, 14, 13, 296, 2);
        renderer.drawImage(g, 15, 106, 298, 2);
        renderer.drawImage(g, 35, 68, 0, 2);
        renderer.drawNumber(g, 158, timeLeft, 133, 14, 2, 0, 15, 19, false);
        renderer.drawImageClipped(g, 52, 225, 83, 16 * (game.bannerFrame + 2), 0, 16, 17, 2);
        renderer.drawImageClipped(g, 52, 0, 174, 16 * game.bannerFrame, 0, 16, 17, 2);
        renderer.drawImage(g, 51, 4, 158, 2);
        // Reaching zero without a collision wins.
        if (timeLeft == 0 && !finished)
        {
            finished = true;
            resultCode = 0;
            won = true;
        }
    }

    public void handleTargetKey(int key)
    {
        // Stage 1 is the prompt; otherwise keys act only during play while not jumping, not hit
        // and with no popup open.
        if (game.stage == 1)
        {
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    game.stage = 3;
                    break;

                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                    if (menuChoice == 0)
                        game.stage = 2;
                    else
                        game.stage = 3;
                    break;

                case KEY_RIGHT:
                case KEY_LEFT:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_2:
                case KEY_4:
                case KEY_6:
                case KEY_8:
                    menuChoice = ++menuChoice % 2;
                    break;
            }
        } else
        if (started && !finished && !game.menuOpen && !basketCaught && !targetHit && !game.dialogOpen)
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    if (started && !game.menuOpen && !game.dialogOpen && !game.inScript && game.stage == 100)
                    {
                        dialogChoice = 1;
                        game.dialogOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                case KEY_SOFT_LEFT:
                    if (started && !game.dialogOpen && game.stage == 100)
                    {
                        game.menuOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                // FIRE starts a jump (pose 2), which moveBasket plays out.
                case KEY_FIRE:
                case KEY_5:
                    if (!basketCaught)
                    {
                        basketCaught = true;
                        playerPose = 2;
                    }
                    break;

                // Directions start a walk with moveDir 2 right, 3 left, 0 down, 1 up; releaseKey
                // ends it.
                case KEY_RIGHT:
                case KEY_6:
                    playerPose = 1;
                    moveDir = 2;
                    canMove = true;
                    break;

                case KEY_LEFT:
                case KEY_4:
                    playerPose = 1;
                    moveDir = 3;
                    canMove = true;
                    break;

                case KEY_DOWN:
                case KEY_8:
                    playerPose = 1;
                    moveDir = 0;
                    canMove = true;
                    break;

                case KEY_UP:
                case KEY_2:
                    playerPose = 1;
                    moveDir = 1;
                    canMove = true;
                    break;
            }
    }

    /**
     * Sets up six targets, one per slot 0 to 5, and a 50-second staged round needing 50 points
     * from a start of 30.
     */
    public void initTargetScene()
    {
        game.anchorX = 110;
        game.anchorY = 215;
        playerPose = 0;
        moveDir = 1;
        rowYTop = 36;
        rowYMid = 75;
        rowYBottom = 121;
        playerY = game.anchorY;
        playerX = game.anchorX + 8;
        ballX = -20;
        ballY = -20;
        score = 30;
        timeLeft = 50;
        elapsedSeconds = 0;
        targetScore = 50;
        finished = false;
        won = false;
        soundPlayed = 0;
        for (int i = 0; i < 6; i++)
        {
            targetSide = renderer.randomInt(0, 2);
            targetRow = renderer.randomInt(0, 2);
            targetKind = renderer.randomInt(0, 2);
            targetCooldowns[i] = 0;
            targetActive = true;
            // Side 0 starts left of the screen moving right at randomInt(4, 9); side 1 starts
            // right of it moving left at randomInt(-9, -4).
            switch (targetSide)
            {
                case 0:
                    targetX = renderer.randomInt(-50, -25);
                    targetVelocity = renderer.randomInt(4, 9);
                    break;

                case 1:
                    targetX = renderer.randomInt(game.screenWidth, game.screenWidth + 25);
                    targetVelocity = renderer.randomInt(-9, -4);
                    break;
            }
            // Slots 0 and 1 are worth 30, 2 and 3 worth 20, 4 and 5 worth 10, positive or negative
            // by the targetRow roll; every hit box is 21 by 30.
            switch (i)
            {
                case 0:
                case 1:
                    switch (targetRow)
                    {
                        case 0:
                            shotOffset = 30;
                            break;

                        case 1:
                            shotOffset = -30;
                            break;
                    }
                    ballWidth = 21;
                    ballHeight = 30;
                    break;

                case 2:
                case 3:
                    switch (targetRow)
                    {
                        case 0:
                            shotOffset = 20;
                            break;

                        case 1:
                            shotOffset = -20;
                            break;
                    }
                    ballWidth = 21;
                    ballHeight = 30;
                    break;

                case 4:
                case 5:
                    switch (targetRow)
                    {
                        case 0:
                            shotOffset = 10;
                            break;

                        case 1:
                            shotOffset = -10;
                            break;
                    }
                    ballWidth = 21;
                    ballHeight = 30;
                    break;
            }
            targets.addElement(new Sprite(targetX, i, targetVelocity, targetRow, targetSide, targetKind, targetActive, shotOffset, ballWidth, ballHeight));
        }

        // Stage-100 rounds last 100 seconds and need 200 points plus 50 per full 10 of targetBonus
        // above 10, e.g. bonus 20 needs 250.
        if (game.stage == 100)
        {
            timeLeft = 100;
            targetScore = 200;
            targetScore += (game.targetBonus - 10) / 10 * 50;
        }
    }

    /**
     * Rerolls side, sign and visibility of target i through currentTarget, so the caller must have
     * loaded targets[i] into it first, as drawTargetScene does. Rolling phase 0 keeps the target
     * hidden for another full cooldown.
     */
    public void reseedTarget(int i)
    {
        currentTarget.side = renderer.randomInt(0, 2);
        currentTarget.variant = renderer.randomInt(0, 2);
        currentTarget.phase = renderer.randomInt(0, 2);
        targetCooldowns[i] = 0;
        switch (currentTarget.side)
        {
            case 0:
                currentTarget.x = renderer.randomInt(-50, -25);
                currentTarget.speed = renderer.randomInt(2, 9);
                break;

            case 1:
                currentTarget.x = renderer.randomInt(game.screenWidth, game.screenWidth + 25);
                currentTarget.speed = renderer.randomInt(-9, -2);
                break;
        }
        // Points by slot pair, as in initTargetScene; the sign follows variant.
        switch (i)
        {
            case 0:
            case 1:
                switch (currentTarget.variant)
                {
                    case 0:
                        currentTarget.points = 30;
                        break;

                    case 1:
                        currentTarget.points = -30;
                        break;
                }
                currentTarget.width = 21;
                currentTarget.height = 30;
                break;

            case 2:
            case 3:
                switch (currentTarget.variant)
                {
                    case 0:
                        currentTarget.points = 20;
                        break;

                    case 1:
                        currentTarget.points = -20;
                        break;
                }
                currentTarget.width = 21;
                currentTarget.height = 30;
                break;

            case 4:
            case 5:
                switch (currentTarget.variant)
                {
                    case 0:
                        currentTarget.points = 10;
                        break;

                    case 1:
                        currentTarget.points = -10;
                        break;
                }
                currentTarget.width = 21;
                currentTarget.height = 30;
                break;
        }
    }

    public void drawTargetScene(Graphics g)
    {
        renderer.drawImage(g, 72, 0, 0, 2);
        renderer.drawImage(g, 70, 21, 54, 2);
        renderer.drawImage(g, 73, 0, 82, 2);
        renderer.drawImage(g, 73, 0, 120, 2);
        renderer.drawImage(g, 73, 0, 166, 2);
        renderer.drawImage(g, 35, 1, 0, 2);
        renderer.drawNumber(g, 158, timeLeft, 70, 15, 2, 0, 15, 19, false);
        renderer.drawImage(g, 36, 135, 0, 2);
        renderer.drawNumber(g, 159, score, 212, 15, 2, 0, 15, 19, false);
        // Targets update only during play with no menu or dialog open; only alive targets move, so
        // a struck one stops for its burst.
        if (started && !game.menuOpen && !game.dialogOpen)
            for (int i = 0; i < 6; i++)
            {
                currentTarget = (Sprite)targets.elementAt(i);
                if (currentTarget.alive && !finished && !tutorialOpen)
                    currentTarget.x += currentTarget.speed;
                // y holds the slot: 0 and 1 use the top row, 2 and 3 the middle, 4 and 5 the
                // bottom, odd slots 5 pixels lower; targetHitY ends at that row's y.
                switch (currentTarget.y)
                {
                    case 0:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYTop, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYTop + 16, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYTop + 13;
                            targetHitY = rowYTop;
                        }
                        break;

                    case 1:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYTop + 5, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYTop + 21, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYTop + 18;
                            targetHitY = rowYTop + 5;
                        }
                        break;

                    case 2:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYMid, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYMid + 17, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYMid + 13;
                            targetHitY = rowYMid;
                        }
                        break;

                    case 3:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYMid + 5, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYMid + 22, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYMid + 18;
                            targetHitY = rowYMid + 5;
                        }
                        break;

                    case 4:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYBottom, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYBottom + 18, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYBottom + 13;
                            targetHitY = rowYBottom;
                        }
                        break;

                    case 5:
                        if (currentTarget.phase == 1)
                        {
                            renderer.drawImage(g, 56, currentTarget.x, rowYBottom + 5, 2);
                            renderer.drawImageClipped(g, 62, currentTarget.x + 7, rowYBottom + 23, 17 * currentTarget.variant, 0, 17, 17, 2);
                            targetHitY = rowYBottom + 18;
                            targetHitY = rowYBottom + 5;
                        }
                        break;
                }
                // A visible target is hidden once it has crossed the screen, then tested against
                // the shot.
                if (currentTarget.phase == 1)
                {
                    switch (currentTarget.side)
                    {
                        case 0:
                            if (currentTarget.x >= game.screenWidth)
                            {
                                currentTarget.phase = 0;
                                targetCooldowns[i] = renderer.randomInt(0, 10);
                            }
                            break;

                        case 1:
                            if (currentTarget.x <= -20)
                            {
                                currentTarget.phase = 0;
                                targetCooldowns[i] = renderer.randomInt(0, 10);
                            }
                            break;
                    }
                    // The shot's x must lie strictly inside (x + 3, x + 3 + width), and its top or
                    // its point 7 below inside (hitY + 3, hitY + 3 + height). A target at x 100
                    // takes shots at x 104 to 123; at row y 36 it takes y 40 to 68.
                    if (shotReady && started && !finished && !game.menuOpen && !game.dialogOpen && playerX > currentTarget.x + 3 && playerX < currentTarget.x + 3 + currentTarget.width && ((playerY > targetHitY + 3 && playerY < targetHitY + 3 + currentTarget.height) || (playerY + 7 > targetHitY + 3 && playerY + 7 < targetHitY + 3 + currentTarget.height)))
                    {
                        currentTarget.alive = false;
                        shotReady = false;
                        score += currentTarget.points;
                        if (score < 0)
                            score = 0;
                        ballX = playerX;
                        ballY = playerY;
                        if (playerY + 7 > targetHitY + 3 && playerY + 7 < targetHitY + 3 + currentTarget.height)
                            ballY = playerY + 7;
                        renderer.playMusic("target_collision", false);
                    }
                    // A struck target shows a four-frame burst, then hides with a random cooldown
                    // and becomes alive again.
                    if (!currentTarget.alive && !game.menuOpen && !game.dialogOpen)
                    {
                        switch (currentTarget.y)
                        {
                            case 0:
                            case 1:
                                renderer.drawImage(g, 60, ballX, ballY, 2);
                                renderer.drawImage(g, 65, currentTarget.x - 8, rowYTop - 16, 2);
                                renderer.drawImageClipped(g, 66, currentTarget.x - 4, rowYTop + 2, 36 * hitStep, 0, 36, 34, 2);
                                break;

                            case 2:
                            case 3:
                                renderer.drawImage(g, 60, ballX, ballY, 2);
                                renderer.drawImage(g, 65, currentTarget.x - 6, rowYMid - 16, 2);
                                renderer.drawImageClipped(g, 66, currentTarget.x - 8, rowYMid, 36 * hitStep, 0, 36, 34, 2);
                                break;

                            case 4:
                            case 5:
                                renderer.drawImage(g, 60, ballX, ballY, 2);
                                renderer.drawImage(g, 65, currentTarget.x - 4, rowYBottom - 15, 2);
                                renderer.drawImageClipped(g, 66, currentTarget.x - 9, rowYBottom, 36 * hitStep, 0, 36, 34, 2);
                                break;
                        }
                        hitStep++;
                        if (hitStep > 3)
                        {
                            hitStep = 0;
                            currentTarget.phase = 0;
                            targetCooldowns[i] = renderer.randomInt(0, 10);
                            currentTarget.alive = true;
                        }
                    }
                }
                // A hidden target's cooldown counts up from its randomInt(0, 10) start and reseeds
                // at exactly 15.
                if (currentTarget.phase != 1)
                {
                    targetCooldowns[i]++;
                    if (targetCooldowns[i] == 15)
                        reseedTarget(i);
                }
                // Time-out is checked inside the loop, so only during play with no popup; a win
                // needs score of at least targetScore.
                if (timeLeft == 0 && !finished)
                {
                    finished = true;
                    resultCode = 0;
                    if (targetScore <= score)
                        won = true;
                    else
                        won = false;
                }
            }

        renderer.drawImage(g, 68, -6, 81, 2);
        renderer.drawImage(g, 68, 221, 81, 2);
        renderer.drawImage(g, 69, 219, 91, 2);
        renderer.drawImage(g, 55, 211, 78, 2);
        renderer.drawImage(g, 67, -4, 117, 2);
        renderer.drawImage(g, 67, 217, 117, 2);
        renderer.drawImage(g, 68, -4, 139, 2);
        renderer.drawImage(g, 68, 224, 139, 2);
        renderer.drawImage(g, 54, 212, 118, 2);
        renderer.drawImage(g, 68, -6, 170, 2);
        renderer.drawImage(g, 68, 221, 170, 2);
        renderer.drawImage(g, 71, 219, 187, 2);
        renderer.drawImage(g, 53, 215, 164, 2);
        drawCursor(g);
        drawPlayer(g);
    }

    /**
     * Moves, then draws the target-scene player; only poses 0 and 1 have a sprite here.
     */
    public void drawPlayer(Graphics g)
    {
        movePlayerKeys();
        renderer.drawImage(g, 4, game.anchorX + 6, game.anchorY + 26, 0);
        switch (playerPose)
        {
            case 0:
                renderer.drawImageClipped(g, playerPose, game.anchorX, game.anchorY, 25 * idleFrames[walkTick], 30 * moveDir, 25, 30, 0);
                canMove = false;
                break;

            case 1:
                renderer.drawImageClipped(g, playerPose, game.anchorX, game.anchorY, 25 * swingFrames[walkTick], 30 * moveDir, 25, 30, 0);
                canMove = true;
                break;
        }
        walkTick++;
        if (walkTick > 3)
            walkTick = 0;
    }

    /**
     * The shot rises 14 pixels a frame while its y is above 20. From anchorY 215 it reaches 19 on
     * its fifteenth frame and ends on the sixteenth, when dogTicks passes 15. With no shot in
     * flight it stays parked at the player.
     */
    public void drawCursor(Graphics g)
    {
        if (shotReady && !finished && !game.dialogOpen && started && !game.menuOpen)
        {
            dogTicks++;
            if (dogTicks > 15)
            {
                dogTicks = 0;
                playerY = game.anchorY;
                playerX = game.anchorX + 8;
                shotReady = false;
            }
            renderer.drawImageClipped(g, 59, playerX, playerY, 8 * frameOrder[dogFrame], 0, 8, 16, 2);
            renderer.drawImage(g, 61, playerX + 1, playerY + 20, 2);
            if (playerY > 20)
                playerY -= 14;
            dogFrame++;
            if (dogFrame > 4)
                dogFrame = 0;
        } else
        {
            dogTicks = 0;
            playerY = game.anchorY;
            playerX = game.anchorX + 8;
        }
    }

    /**
     * Only left and right move the target-scene player, 10 pixels per frame between x 40 and
     * screenWidth - 60.
     */
    public void movePlayerKeys()
    {
        switch (playerPose)
        {
            case 1:
                switch (moveDir)
                {
                    case 2:
                        if (game.anchorX < game.screenWidth - 60)
                            game.anchorX += 10;
                        return;

                    case 3:
                        if (game.anchorX > 40)
                            game.anchorX -= 10;
                        return;
                }
                break;
        }
    }

    public void handleShotKey(int key)
    {
        // Stage 1 is the prompt; otherwise the soft keys open the dialog or menu in stage-100
        // rounds, FIRE shoots and left or right walk.
        if (game.stage == 1)
        {
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    game.stage = 3;
                    break;

                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                    if (menuChoice == 0)
                        game.stage = 2;
                    else
                        game.stage = 3;
                    break;

                case KEY_RIGHT:
                case KEY_LEFT:
                case KEY_DOWN:
                case KEY_UP:
                case KEY_2:
                case KEY_4:
                case KEY_6:
                case KEY_8:
                    menuChoice = ++menuChoice % 2;
                    break;
            }
        } else
        {
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    if (started && !game.menuOpen && !game.dialogOpen && !game.inScript && game.stage == 100)
                    {
                        dialogChoice = 1;
                        game.dialogOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                case KEY_SOFT_LEFT:
                    if (started && !game.dialogOpen && game.stage == 100)
                    {
                        game.menuOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                case KEY_FIRE:
                case KEY_5:
                    // One shot at a time. Each costs 3 points clamped at zero, so a shot fired at
                    // 0 points costs nothing.
                    if (!shotReady && !finished && !game.menuOpen && started && !game.dialogOpen)
                    {
                        shotReady = true;
                        moveDir = 1;
                        playerPose = 0;
                        playerY = game.anchorY;
                        playerX = game.anchorX + 8;
                        score -= 3;
                        if (score < 0)
                            score = 0;
                    }
                    break;

                case KEY_RIGHT:
                case KEY_6:
                    playerPose = 1;
                    moveDir = 2;
                    canMove = true;
                    break;

                case KEY_LEFT:
                case KEY_4:
                    playerPose = 1;
                    moveDir = 3;
                    canMove = true;
                    break;
            }
        }
    }

    /**
     * Starts the track scene with progress at 47 and scores and streak cleared, then sets up the
     * first round.
     */
    public void initHammerScene()
    {
        sheepFrame = 0;
        cloudX = 0;
        sheepStage = 0;
        groundOffset = 0;
        sheepX = 0;
        sheepStep = 4;
        wolfFrame = 0;
        progress = 47;
        elapsedSeconds = 0;
        hammering = false;
        hitPending = false;
        finished = false;
        won = false;
        goodHits = 0;
        okHits = 0;
        missHits = 0;
        streak = 0;
        score = 0;
        setupHammerRound();
        soundPlayed = 0;
    }

    public void setupHammerRound()
    {
        stepIndex = 0;
        attackIndex = 0;
        // A streak above 2 starts the sheep at -28, so at step 4 it stays off screen for 7 frames
        // (-28 to -4) instead of 5; a streak above 10 also doubles the step.
        if (streak > 2)
            sheepX = -28;
        else
            sheepX = -20;
        if (streak > 10)
            sheepStep = 8;
        appleCount = 0;
        timeLeft = 105;
        attackLane = 0;
        sheepCounter = 0;
        // rowCounts get randomInt(1, 10) to compare with the pressed digit 1 to 9; rowStates 3
        // marks each mark pending.
        trackIndex = renderer.randomInt(0, 7);
        for (int i = 0; i < trackLayouts[trackIndex].length; i++)
        {
            rowCounts[i] = renderer.randomInt(1, 10);
            rowStates[i] = 3;
        }
    }

    public void drawHammerScene(Graphics g)
    {
        for (int i = 0; i < 5; i++)
            renderer.drawImage(g, 103, 59 * i, 0, 2);

        renderer.drawImage(g, 102, 0, 77, 2);
        renderer.drawImage(g, 78, 26, 49, 2);
        renderer.drawImage(g, 78, 8, 61, 2);
        renderer.drawImage(g, 82, 0, 84, 2);
        renderer.drawImage(g, 80, 14, 100, 2);
        renderer.drawImage(g, 78, 226, 55, 2);
        renderer.drawImage(g, 79, 235, 60, 2);
        renderer.drawImage(g, 81, 174, 38, 2);
        renderer.drawImage(g, 78, 209, 73, 2);
        renderer.drawImage(g, 79, 218, 78, 2);
        renderer.drawImage(g, 74, 63, wolfOffsetX[game.sideIndex], 2);
        renderer.drawImage(g, 27, 61, 108, 2);
        renderer.drawImage(g, 75, 61, 77 + wolfOffsetY[game.sideIndex], 2);
        renderer.drawImageClipped(g, 76, 97, 69, 45 * game.farmerFrame, 0, 45, 48, 2);
        renderer.drawImageClipped(g, 77, 91, 0, 62 * game.spinFrame, 0, 62, 13, 2);
        renderer.drawImage(g, 83, 64, 146 + groundOffset, 2);
        renderer.drawImage(g, 84, 83, 159 + groundOffset, 2);
        renderer.drawImage(g, 99, 10, 44, 2);
        // Clip from y = progress with height 155 over the bar drawn at y 47; as progress grows the
        // clip's top moves down, and 202 is 47 + 155.
        g.setClip(13, progress, 13, 155);
        renderer.drawImage(g, 100, 13, 47, 2);
        renderer.drawImageClipped(g, 101, 4, 33, 30 * sheepFrame, 0, 30, 11, 2);
        renderer.drawImage(g, 78, 37, 77, 2);
        renderer.drawImage(g, 79, 46, 82, 2);
        renderer.drawImage(g, 87, 0, 236, 2);
        renderer.drawImage(g, 85, 0, 249, 2);
        renderer.drawImage(g, 86, 0, 279, 2);
        // The track scene ends only here, and always as a win; performance shows in score, which
        // the result adds to hammerBonus.
        if (progress >= 202)
        {
            finished = true;
            resultCode = 0;
            if (score < 0)
                score = 0;
            won = true;
        }
        sheepFrame++;
        if (sheepFrame > 2)
            sheepFrame = 0;
    }

    public void drawHammerTargets(Graphics g)
    {
        if (!finished && !game.menuOpen && started && !game.dialogOpen)
            for (int i = 0; i < trackLayouts[trackIndex].length; i++)
            {
                renderer.drawImage(g, 96, trackLayouts[trackIndex][i], 251, 2);
                // With a streak of 3 or more the labels show only while sheepX < 0: 7 frames at
                // step 4 from -28, or 4 frames at step 8.
                if ((streak < 3) || (sheepX < 0))
                    renderer.drawImageClipped(g, 30, trackLayouts[trackIndex][i] + 6, 256, 11 * rowCounts[i], 0, 11, 14, 0);
                // The press is judged against the current mark (stepIndex), not the loop's mark;
                // checkHammerHit clears hitPending on its first call, so it runs once per press.
                if (hitPending)
                    checkHammerHit(trackLayouts[trackIndex][stepIndex], rowCounts[stepIndex]);
            }

    }

    /**
     * Swing animation: stage 0 for two frames with the ground images nudged, stage 1 for two
     * frames, then stage 2 until the swing ends; with no swing the resting image shows.
     */
    public void drawHammerMissile(Graphics g)
    {
        if (!hammering)
        {
            renderer.drawImage(g, 90, 135, 111, 2);
        } else
        {
            switch (sheepStage)
            {
                case 0:
                    renderer.drawImage(g, 91, 99, 126, 2);
                    renderer.drawImage(g, 93, 107, 112, 2);
                    renderer.drawImageClipped(g, 94, 76, 131, 44 * sheepAnim, 0, 44, 75, 2);
                    sheepAnim++;
                    groundOffset++;
                    if (sheepAnim > 1)
                    {
                        sheepAnim = 0;
                        groundOffset = 0;
                        sheepStage = 1;
                    }
                    break;

                case 1:
                    renderer.drawImage(g, 89, 111, 111, 2);
                    renderer.drawImageClipped(g, 92, 92, 120, 58 * sheepAnim, 0, 58, 51, 2);
                    sheepAnim++;
                    if (sheepAnim > 1)
                    {
                        sheepAnim = 0;
                        sheepStage = 2;
                    }
                    break;

                case 2:
                    renderer.drawImage(g, 89, 111, 111, 2);
                    break;
            }
        }
    }

    /**
     * Moves the sheep, plays swing and miss feedback, advances stepIndex and scores the round once
     * the sheep leaves the screen.
     */
    public void drawHammerHit(Graphics g)
    {
        if (!finished && !game.menuOpen && started && !game.dialogOpen)
        {
            for (int i = 0; i < attackIndex; i++)
                renderer.drawImage(g, 97, attackPositions[i], 251, 2);

            // During a swing the sheep stands still and the current mark's feedback strip rises 5
            // pixels a frame for four frames; then keys are accepted again and stepIndex moves on.
            if (hammering)
            {
                renderer.drawImageClipped(g, 95, sheepX - 15, 230, 62 * wolfFrame, 0, 62, 63, 2);
                renderer.drawImageClipped(g, 98, 76, 150 - 5 * wolfTicks, 90 * rowStates[stepIndex], 0, 90, 25, 2);
                wolfFrame++;
                if (wolfFrame > 3)
                    wolfFrame = 0;
                wolfTicks++;
                if (wolfTicks > 3)
                {
                    wolfTicks = 0;
                    hammering = false;
                    stepIndex++;
                }
            } else
            {
                // The sheep moves only while no swing plays. The check below fires once the sheep
                // is past trackX + 23 and no miss flash plays. With trackX 42 and step 4, a sheep
                // starting at -20 fires at 68, after 22 steps.
                sheepX += sheepStep;
                renderer.drawImageClipped(g, 88, sheepX, 249, 29 * game.spinFrame, 0, 29, 29, 2);
                // the current mark, once the sheep is past it
                if (!hitFlash && sheepX > trackLayouts[trackIndex][stepIndex] + 23)
                    if (rowStates[stepIndex] == 3)
                    {
                        hitFlash = true;
                        progress += 3;
                    } else
                    {
                        stepIndex++;
                    }
                // The passed mark is recorded as missed, and after four flash frames it counts as
                // a miss and stepIndex moves on.
                if (hitFlash)
                {
                    rowStates[stepIndex] = 0;
                    renderer.drawImageClipped(g, 98, 76, 150 - 5 * wolfTicks, 90 * rowStates[stepIndex], 0, 90, 25, 2);
                    wolfTicks++;
                    if (wolfTicks > 3)
                    {
                        wolfTicks = 0;
                        hitFlash = false;
                        missHits++;
                        stepIndex++;
                    }
                }
            }
            // After the last mark stepIndex stays on it, so later presses or passes in the same
            // round test the last mark again.
            if (stepIndex >= trackLayouts[trackIndex].length)
                stepIndex = trackLayouts[trackIndex].length - 1;
            if (sheepX >= game.screenWidth)
                scorePending = true;
            if (scorePending)
            {
                // Scans all six rowStates entries: the first miss adds one to sheepMissed and
                // stops the scan; each entry before it adds to sheepCounter, and sheepLost rises
                // when sheepCounter is exactly 5.
                for (int i = 0; i < rowStates.length; i++)
                    if (rowStates[i] == 0)
                    {
                        sheepMissed++;
                        break;
                    } else
                    {
                        sheepCounter++;
                        if (sheepCounter == 5)
                            sheepLost++;
                    }

                scorePending = false;
                // rating = 50 per good + 30 per ok - 20 per miss. With four marks, 3 good and 1 ok
                // give 180 and a bonus of 300; 2 good, 1 ok and 1 miss give 110, below 120, so
                // nothing.
                int rating = goodHits * 50 + okHits * 30 - missHits * 20;
                switch (trackLayouts[trackIndex].length)
                {
                    case 3:
                        if (rating < 90)
                            score += 0;
                        else
                        if (rating < 110)
                            score += 200;
                        else
                            score += 250;
                        break;

                    case 4:
                        if (rating < 120)
                            score += 0;
                        else
                        if (rating < 160)
                            score += 250;
                        else
                            score += 300;
                        break;

                    case 5:
                        if (rating < 150)
                            score += 0;
                        else
                        if (rating < 200)
                            score += 300;
                        else
                            score += 400;
                        break;
                }
                goodHits = 0;
                okHits = 0;
                missHits = 0;
                setupHammerRound();
            }
        }
    }

    /**
     * Judges a press against the mark at trackX needing digit trackRow. hitDistance is 23 minus
     * the gap between sheepX + 2 and trackX: a gap of 0 to 2 is good (2), 3 to 9 ok (1), 10 or
     * more a miss (0). With mark 108 and sheepX 100 the gap is 6, giving 17, ok.
     */
    public void checkHammerHit(int trackX, int trackRow)
    {
        hitPending = false;
        if (hammering && !finished && !game.menuOpen && started && !game.dialogOpen)
        {
            if (trackX < sheepX + 2)
                hitDistance = 23 - (sheepX + 2 - trackX);
            else
                hitDistance = 23 - (trackX - (sheepX + 2));
            // A wrong digit or an already judged mark counts as a miss and adds 3 to progress; for
            // a wrong digit the check below adds another 3, so a wrong key costs 6.
            if (trackRow == attackLane && rowStates[stepIndex] == 3)
            {
                if (hitDistance < 14)
                {
                    progress += 3;
                    rowStates[stepIndex] = 0;
                } else
                if (hitDistance < 21 && hitDistance >= 14)
                    rowStates[stepIndex] = 1;
                else
                if (hitDistance <= 23)
                {
                    rowStates[stepIndex] = 2;
                } else
                {
                    rowStates[stepIndex] = 0;
                    progress += 3;
                }
            } else
            {
                progress += 3;
                rowStates[stepIndex] = 0;
            }
            if (trackRow != attackLane)
            {
                rowStates[stepIndex] = 0;
                progress += 3;
            }
            // A miss clears the streak and sets the sheep back to 4 pixels a frame; ok and good
            // extend the streak.
            switch (rowStates[stepIndex])
            {
                case 0:
                    missHits++;
                    streak = 0;
                    sheepStep = 4;
                    break;

                case 1:
                    okHits++;
                    streak++;
                    break;

                case 2:
                    goodHits++;
                    streak++;
                    break;
            }
        }
    }

    public void handleHammerKey(int key)
    {
        // Keys are ignored during a swing, after the end, before the start and with a popup open;
        // the soft keys also need storeState 101.
        if (!hammering && !finished && !game.menuOpen && started && !game.dialogOpen)
            switch (key)
            {
                case KEY_SOFT_RIGHT:
                    if (started && !game.menuOpen && !game.dialogOpen && !game.inScript && game.storeState == 101)
                    {
                        dialogChoice = 1;
                        game.dialogOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                case KEY_SOFT_LEFT:
                    if (started && !game.dialogOpen && game.storeState == 101)
                    {
                        game.menuOpen = true;
                        game.textPanel.clearImages();
                        game.textPanel.markDirty();
                    }
                    break;

                // Each digit 1 to 9 sets attackLane to its own value and starts a swing that the
                // next paint judges.
                case KEY_1:
                    attackLane = 1;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_2:
                    attackLane = 2;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_3:
                    attackLane = 3;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_4:
                    attackLane = 4;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_5:
                    attackLane = 5;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_6:
                    attackLane = 6;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_7:
                    attackLane = 7;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_8:
                    attackLane = 8;
                    startHammer();
                    hammering = true;
                    break;

                case KEY_9:
                    attackLane = 9;
                    startHammer();
                    hammering = true;
                    break;
            }
    }

    /**
     * Records the press: the marker x sheepX + 2 goes into attackPositions, and the swing
     * animation restarts at stage 0.
     */
    void startHammer()
    {
        hitPending = true;
        hitDistance = 0;
        sheepStage = 0;
        attackPositions[attackIndex] = sheepX + 2;
        attackIndex++;
        renderer.playMusic("hammering", false);
    }

    public void drawCountdown(Graphics g)
    {
        // Phase 0 bobs the first image through three four-frame cycles, 12 frames, playing the
        // start sound on the first; phase 1 shows the second image for four frames and then starts
        // play.
        switch (countdownPhase)
        {
            case 0:
                if (countdownTick == 0 && blinkIndex == 0)
                    renderer.playMusic("minig_start", false);
                renderer.drawImage(g, 40, game.centerX - 50, game.centerY - 11 - blinkOffsets[blinkIndex], 0);
                if (++blinkIndex > 3)
                {
                    blinkIndex = 0;
                    countdownTick++;
                    if (countdownTick > 2)
                    {
                        countdownTick = 0;
                        countdownPhase = 1;
                    }
                }
                break;

            case 1:
                renderer.drawImage(g, 41, game.centerX - 50, game.centerY - 11, 0);
                if (++blinkIndex > 3)
                {
                    blinkIndex = 0;
                    started = true;
                    // Resetting lastTickMillis here keeps the countdown's time from being charged
                    // as the first second of play.
                    lastTickMillis = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Plays the win or loss sound once, shows the shaking banner until the first confirm press,
     * then shows a summary panel in stage-100 rounds only.
     */
    public void drawResult(Graphics g)
    {
        if (soundPlayed == 0)
        {
            if (won)
                renderer.playMusic("minig_clear", false);
            else
                renderer.playMusic("minig_gameover", false);
            soundPlayed = 1;
        }
        if (pauseCount == 0)
        {
            if (resultCode == 0)
                renderer.drawImage(g, 104, game.centerX - 47 + pressOffsets[blinkPose][0], game.centerY - 48 + pressOffsets[blinkPose][1], 2);
            else
                renderer.drawImage(g, 105, game.centerX - 47 + pressOffsets[blinkPose][0], game.centerY - 48 + pressOffsets[blinkPose][1], 2);
            if (++blinkPose > 3)
                blinkPose = 0;
        } else
        if ((game.stage == 100 && game.sceneId != 4) || (game.storeState >= 100 && game.sceneId == 4))
        {
            // A won panel picks the scene icon at column (sceneId - 1) * 34 and, for scenes 1 to
            // 3, the multiplier image at multipliers[1] * 22; scene 4 draws the score instead.
            game.drawPopupFrame(g, 0, 0, 0);
            if (won)
            {
                renderer.drawImage(g, 106, game.centerX - 41, (game.centerY - 57) - 30, 2);
                renderer.drawImageClipped(g, 108, game.centerX - 28, game.centerY - 15, (game.sceneId - 1) * 34, 0, 34, 12, 2);
                if (game.sceneId != 4)
                    renderer.drawImageClipped(g, 109, game.centerX + 13, game.centerY - 13, 0 + game.multipliers[1] * 22, 0, 11, 7, 2);
                else
                {
                    renderer.drawImageClipped(g, 109, game.centerX + 13, game.centerY - 13, 0, 0, 5, 7, 2);
                    renderer.drawNumber(g, 18, score, game.centerX + 19, game.centerY - 12, 1, 0, 4, 6, true);
                }
                renderer.drawImage(g, 110, game.centerX - 32, game.centerY + 8, 2);
            } else
            {
                renderer.drawImage(g, 107, game.centerX - 41, (game.centerY - 57) - 30, 2);
                renderer.drawImage(g, 111, game.centerX - 49, game.centerY - 7, 2);
            }
            renderer.drawImage(g, 15, game.centerX - 20, game.centerY + 26, 1);
        }
    }
}
