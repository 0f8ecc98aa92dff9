package BrateNo;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The static world: a fixed pool of sprites, the level read from the archive, and what each
 * mini-game adds to its sprites per frame. The level's mode picks the mini-game: 1 timing, 2 power,
 * 3 runner, 4 rhythm, 5 field, 6 gallery, 8 dance, 9 shooter.
 */
public final class GameWorld {

    /**
     * The pool is filled once; sprites are reused, never created during play.
     */
    public static Sprite[]      sprites = new Sprite[64];
    public static int           spriteCount;
    public static Archive       archive;
    public static int           mode;
    public static int           tick;
    public static int           score;
    public static int           lives;
    // 0 while playing, 1 won, 2 lost; finished once the end effect is over
    public static int           result;
    public static boolean       finished;
    public static int           cameraX;
    public static int           cameraY;
    // shooter rows: top row y, spacing, count
    public static int           topRowY;
    public static int           tileSize;
    public static int           rowCount;
    public static int           enemyCount;
    // dance: steps added each round, the step sequence and its start, the key of a step, failures
    public static int           stepsPerRound;
    public static byte[]        seqBytes;
    public static int           seqBase;
    public static int           lastKey;
    public static int           mistakes;
    // animation positions of the level's start and end effect
    public static int           scriptStart;
    public static int           scriptEnd;
    // the conveyor: 7 words a lane, two words an entry and rowWidth entries a lane, tileStride
    // words an item type
    public static short[]       lanes;
    public static int           laneCount;
    public static short[]       cells;
    public static int           rowWidth;
    public static short[]       tileInfo;
    public static int           tileStride;
    public static int           nearDist;
    public static int           phase;
    public static TileSheet[]   sheets;
    public static Image[]       bitmaps;
    public static Image         hudImage;
    public static int           selected;
    static short[]              header;
    static int                  headerPos;
    // header position of the words that only this level's mode reads
    static int                  modeWords;
    // header position of the end effect's script id and its x, y relative to the camera
    static int                  effectWords;
    // per bitmap its frames' draw offsets, as x/y pairs
    static short[][]            frames;
    // (frame, script id, x, y relative to the camera, facing, flags) records
    static short[]              spawns;
    static int                  spawnPos;
    // rounds (wait, speed) or conveyor items (wait, lane, item type); a wait counts down in place
    static short[]              feed;
    static int                  feedPos;
    static short[]              tileFlags;
    static int                  alert;
    static int                  alertTimer;
    static int                  endSlot;
    static boolean              partnerTurn;
    static int                  picture;
    static final String[]       ALERTS = {"OUT OF LIVES", "NEXT TURN", "HIT!"};
    static final Random         RANDOM = new Random();

    static {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite();
            sprites[i].index = i;
        }
        try {
            // A missing archive fails class initialisation, so no level can load.
            archive = new Archive("/data.txt");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Loads the level whose header is block n of the archive; see data.txt for its layout.
     */
    public static void load(int level) {
        // Each readShort takes the next header word, so the reads below must keep the header's
        // order.
        header = archive.readBlock((short) level);
        headerPos = 0;
        mode = readShort();
        lives = readShort();
        Sprite.loadScripts();
        bitmaps = new Image[readShort()];
        frames = new short[bitmaps.length][];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = ImageLoader.load(readShort());
            frames[i] = archive.readBlock(readShort());
        }
        sheets = new TileSheet[readShort()];
        for (int i = 0; i < sheets.length; i++) {
            Image image = bitmaps[readShort()];
            int tileWidth = readShort();
            int tileHeight = readShort();
            int cols = readShort();
            // Arguments are read left to right: the word after the column count is the row count.
            sheets[i] = new TileSheet(cols, readShort(), image, tileWidth, tileHeight);
            short[] map = archive.readBlock(readShort());
            for (int c = 0; c < map.length; c++) {
                // Map words fill row by row: with 10 columns, word 23 is column 3, row 2.
                sheets[i].setCell(c % cols, c / cols, map[c]);
            }
        }
        spawns = archive.readBlock(readShort());
        // The three effect words are skipped here and read in place by end().
        effectWords = headerPos;
        headerPos += 3;
        scriptStart = readShort();
        scriptEnd = readShort();
        switch (mode) {
            case 9:
                topRowY = readShort();
                tileSize = readShort();
                rowCount = readShort();
                break;
            case 8: {
                stepsPerRound = readShort();
                short[] steps = archive.readBlock(readShort());
                seqBytes = new byte[steps.length];
                for (int i = 0; i < steps.length; i++) {
                    seqBytes[i] = (byte) steps[i];
                }
                seqBase = readShort();
                break;
            }
            case 3:
            case 4:
                lanes = archive.readBlock(readShort());
                // Seven words per lane; a partial last lane is ignored.
                laneCount = lanes.length / 7;
                rowWidth = readShort();
                // Two words per entry: the item type and its position down the lane in eighths.
                cells = new short[laneCount * rowWidth * 2];
                tileInfo = archive.readBlock(readShort());
                tileStride = readShort();
                // Falls through: the items come in a list like the rounds.
            case 1:
            case 2:
                feed = archive.readBlock(readShort());
                break;
            case 5:
                tileFlags = archive.readBlock(readShort());
                break;
            case 6:
                hudImage = ImageLoader.load(readShort());
                break;
            default:
                break;
        }
        // Words from here on are read in place by update(), not by readShort.
        modeWords = headerPos;
        // Dropping the count frees every sprite of the last level without clearing it.
        spriteCount = 0;
        tick = 0;
        score = 0;
        result = 0;
        finished = false;
        cameraX = 0;
        cameraY = 0;
        enemyCount = 0;
        lastKey = -1;
        mistakes = 0;
        spawnPos = 0;
        feedPos = 0;
        alertTimer = 0;
        partnerTurn = false;
        picture = 0;
    }

    public static short readShort() {
        // Reading past the header throws ArrayIndexOutOfBoundsException.
        return header[headerPos++];
    }

    /**
     * Sets up the next free sprite from script record scriptId; returns its slot, or -1 when the
     * pool is full.
     */
    public static int spawn(int scriptId, int x, int y, int facing, int flags) {
        // With a full pool the sprite is dropped; a caller storing the -1 must check it.
        if (spriteCount == sprites.length) {
            return -1;
        }
        Sprite sprite = sprites[spriteCount++];
        sprite.setup(scriptId, x, y, facing, flags);
        return sprite.index;
    }

    /**
     * Frees slot i: the last live sprite moves into it.
     */
    static void remove(int i) {
        // Removal does not keep sprite order; the old last slot keeps a stale copy outside the
        // live range.
        if (i != --spriteCount) {
            sprites[i].copyFrom(sprites[spriteCount]);
        }
    }

    /**
     * One frame: spawns what is due, updates every live sprite once, then runs the mode's part.
     * Once the level is over only its end effect plays on.
     */
    public static void update() {
        // First, so every reader this frame, the end effect included, sees the same action.
        Display.nextFrame();
        if (0 != result) {
            // A pool too full for the effect gives endSlot -1, which finishes the level at once.
            finished = -1 == endSlot || -1 == sprites[endSlot].update();
            return;
        }
        tick++;
        // Records must be sorted by frame: the loop stops at the first one not yet due. Positions
        // are relative to the camera at spawn time.
        while (spawnPos < spawns.length && spawns[spawnPos] <= tick) {
            spawn(spawns[spawnPos + 1], cameraX + spawns[spawnPos + 2], cameraY + spawns[spawnPos + 3],
                    spawns[spawnPos + 4], spawns[spawnPos + 5]);
            spawnPos += 6;
        }
        for (int i = 0; i < spriteCount; i++) {
            // the sprite moved into a freed slot has not been updated yet this frame
            while (i < spriteCount && -1 == sprites[i].update()) {
                remove(i);
            }
        }
        switch (mode) {
            case 9: {
                // The camera keeps sprite 0 30 units from the left edge.
                cameraX = sprites[0].posX - 30;
                // won once the spawn list is done and no enemy on it is left
                int left = spawns.length - spawnPos;
                for (int i = 1; i < spriteCount; i++) {
                    if (2 == sprites[i].type || 14 == sprites[i].type) {
                        left++;
                    }
                }
                if (0 == left) {
                    win();
                }
                break;
            }
            case 8:
                // A turn starts once the last one's banner is gone and both dancers stand idle:
                // the partner shows the next round, unless it would run past the sequence, then
                // the player repeats it.
                if (0 == alertTimer && 0 == sprites[0].state && 0 == sprites[1].state) {
                    partnerTurn = !partnerTurn;
                    if (!partnerTurn) {
                        sprites[0].state = 8;
                    } else if (sprites[1].value > seqBytes.length - seqBase) {
                        win();
                    } else {
                        sprites[1].state = 5;
                    }
                }
                break;
            case 1:
            case 2:
                // A round starts its wait once the last one is over: the timer (slot 1) gets the
                // round's speed and state 14, or the meters (slots 1 and 2) start in turn.
                if (0 == sprites[1].state && (1 == mode || 0 == sprites[2].state)) {
                    if (feedPos == feed.length) {
                        win();
                    } else if (0 >= feed[feedPos]--) {
                        // Power alternates the meters by round: rounds 0, 1, 2 go to slots 1, 2,
                        // 1.
                        Sprite sprite = sprites[1 == mode ? 1 : 1 + ((feedPos >> 1) & 1)];
                        sprite.speed = feed[feedPos + 1];
                        sprite.state = 1 == mode ? 14 : 1;
                        feedPos += 2;
                    }
                }
                break;
            case 3:
            case 4:
                updateConveyor();
                break;
            case 5:
                // walkers come in from alternate sides every interval while fewer than the limit
                if (enemyCount < header[modeWords + 2] && 0 == tick % header[modeWords + 3]) {
                    spawn(header[modeWords], 0, header[modeWords + 1],
                            0 == ((tick / header[modeWords + 3]) & 1) ? 0 : 8192, 0);
                }
                break;
            case 6: {
                int action = Display.getAction();
                if (Canvas.LEFT == action && 0 < picture) {
                    picture--;
                } else if (Canvas.RIGHT == action && picture < header[modeWords] - 1) {
                    picture++;
                }
                // frames for the picked picture and its neighbours, in image slots that neighbours
                // never share
                for (int n = picture - 1; n <= picture + 1; n++) {
                    // Pictures outside 0 to count - 1 count as present, so none is spawned for
                    // them.
                    boolean live = 0 > n || n >= header[modeWords];
                    for (int i = 0; i < spriteCount; i++) {
                        live |= 15 == sprites[i].type && n == sprites[i].counter;
                    }
                    if (!live) {
                        // Three neighbouring pictures always differ mod 4: pictures 3, 4, 5 use
                        // slots 3, 0, 1.
                        Sprite.slotCounter = n & 3;
                        spawn(header[modeWords + 1], 0, header[modeWords + 2], 0, n);
                    }
                }
                // The camera eases toward picture × (screen width + 33), at most 24 units a frame:
                // on a 176 wide screen picture 2 sits at 418, about 18 frames away.
                cameraX += Math.max(-24, Math.min(24, (33 + Display.screenWidth) * picture - cameraX));
                break;
            }
            default:
                break;
        }
        if (0 < alertTimer) {
            alertTimer--;
        }
    }

    /**
     * Feeds the due items into their lanes, moves every item down and drops those past the lane's
     * bottom; sets phase and nearDist for the curtain and ends the level once all are gone.
     */
    static void updateConveyor() {
        // Every due item enters this frame; the first one not due has its wait counted down once
        // per frame.
        while (feedPos < feed.length && 0 >= feed[feedPos]--) {
            int lane = feed[feedPos + 1];
            // Word 5 is the lane's oldest entry and word 6 the next free one; equal words mean an
            // empty lane.
            int newest = lanes[7 * lane + 6];
            int cell = (lane * rowWidth + newest) * 2;
            cells[cell] = feed[feedPos + 2];
            // New items start at the lane's top.
            cells[cell + 1] = 0;
            lanes[7 * lane + 6] = (short) nextEntry(newest);
            feedPos += 3;
        }
        // Phase 1 once every item has been fed; nearDist then counts the items still on the lanes.
        phase = feedPos < feed.length ? 0 : 1;
        nearDist = 0 == phase ? feed[0] : 0;
        for (int lane = 0; lane < laneCount; lane++) {
            for (int e = lanes[7 * lane + 5]; e != lanes[7 * lane + 6]; e = nextEntry(e)) {
                int cell = (lane * rowWidth + e) * 2;
                // Word 3 is the lane's speed in eighths of a unit per frame.
                cells[cell + 1] += lanes[7 * lane + 3];
                // the oldest entry is the lowest: it leaves first
                if (e == lanes[7 * lane + 5] && (cells[cell + 1] >> 3) > lanes[7 * lane + 2]) {
                    lanes[7 * lane + 5] = (short) nextEntry(e);
                } else if (1 == phase) {
                    nearDist++;
                }
            }
        }
        // Won when nothing is left to feed and every lane is empty.
        if (1 == phase && 0 == nearDist) {
            win();
        }
    }

    /**
     * The entry after e in a lane's ring, wrapping at rowWidth.
     */
    static int nextEntry(int e) {
        // e must be below rowWidth.
        return e + 1 == rowWidth ? 0 : e + 1;
    }

    public static void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        // The whole screen is cleared each frame.
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        if (5 == mode) {
            sheets[0].paint(g, cameraX, cameraY);
        } else if (3 == mode || 4 == mode) {
            for (int lane = 0; lane < laneCount; lane++) {
                for (int e = lanes[7 * lane + 5]; e != lanes[7 * lane + 6]; e = nextEntry(e)) {
                    int cell = (lane * rowWidth + e) * 2;
                    // Bit 0x100 marks an item already dealt with: it stays in its lane but is not
                    // drawn.
                    if (0 == (cells[cell] & 0x100)) {
                        // item words 1 to 3: its bitmap, x in it and width
                        int info = cells[cell] * tileStride;
                        drawSprite(g, bitmaps[tileInfo[info + 1]], lanes[7 * lane] - (tileInfo[info + 3] >> 1) - cameraX,
                                lanes[7 * lane + 1] + (cells[cell + 1] >> 3) - tileInfo[info + 4] - cameraY,
                                tileInfo[info + 2], 0, tileInfo[info + 3], tileInfo[info + 4], 0);
                    }
                }
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].paint(g, cameraX, cameraY);
        }
        g.setColor(0);
        g.drawString("" + score, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + lives, Display.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
        if (0 < alertTimer || 0 != result) {
            // An ended level's result replaces any banner.
            g.drawString(0 != result ? (1 == result ? "WON" : "LOST") : ALERTS[alert], Display.screenWidth >> 1,
                    Display.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Non-negative random number.
     */
    public static int random() {
        // Clearing the sign bit gives 0 to 2147483647.
        return RANDOM.nextInt() & 0x7FFFFFFF;
    }

    /**
     * Pays n from the lives; false when they cannot pay it, which ends the level as lost.
     */
    public static boolean spend(int n) {
        // Lives equal to n can pay, leaving 0.
        if (lives < n) {
            end(2);
            return false;
        }
        lives -= n;
        return true;
    }

    /**
     * Ends the level, won (1) or lost (2), and plays its end effect.
     */
    static void end(int outcome) {
        // Only the first end counts; later calls change nothing.
        if (0 == result) {
            result = outcome;
            endSlot = spawn(header[effectWords], cameraX + header[effectWords + 1],
                    cameraY + header[effectWords + 2], 0, 2);
        }
    }

    public static void setAlert(int id) {
        alert = id;
        // 20 frames, about 1.3 seconds at 15 frames a second.
        alertTimer = 20;
    }

    public static void playSound(int id) {
        try {
            // Note 60 is middle C and id adds semitones; 80 ms at volume 60.
            Manager.playTone(60 + id, 80, 60);
        } catch (MediaException e) {
            // no tone player: silent
        }
    }

    /**
     * The player's stun is over: the hit banner goes.
     */
    public static void endStun() {
        alertTimer = 0;
    }

    /**
     * A left/right press, Canvas.LEFT or Canvas.RIGHT.
     */
    public static int getDirection() {
        return Display.getAction();
    }

    public static int probe(int col, int row, int layer) {
        // tileFlags is indexed by tile number; an empty cell reads entry 0.
        return tileFlags[sheets[layer].getCell(col, row)];
    }

    public static void placeTile(int col, int row, int layer, int tile) {
        sheets[layer].setCell(col, row, tile);
    }

    /**
     * True when the cell is blocked: a wall, or the tile a block stands on.
     */
    public static boolean isBlocked(int col, int row, int layer) {
        return 0 != (probe(col, row, layer) & 1);
    }

    /**
     * The hazard under sprite 0 is used up: plain floor is left.
     */
    public static void collect(int layer) {
        sprites[0].setTile(layer, 1);
    }

    /**
     * The level is won.
     */
    public static void win() {
        end(1);
    }

    /**
     * An unsigned word.
     */
    public static int unsigned(short v) {
        // -1 becomes 65535.
        return v & 0xFFFF;
    }

    public static int frameX(int image, int frame) {
        // Two words a frame: frame 3 reads words 6 and 7.
        return frames[image][frame << 1];
    }

    public static int frameY(int image, int frame) {
        return frames[image][(frame << 1) + 1];
    }

    /**
     * Draws a region of img with its top left at x, y, mirrored when facing is 8192.
     */
    public static void drawSprite(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int facing) {
        // Only a facing of exactly 8192 mirrors.
        g.drawRegion(img, srcX, srcY, w, h, 8192 == facing ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                : javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The caption of picture n.
     */
    public static String caption(int n) {
        // Pictures count from 0, captions from 1.
        return String.valueOf(n + 1);
    }

    /**
     * Draws a label centred on x, one character every spacing units.
     */
    public static void drawLabel(Graphics g, String label, int spacing, int x, int y) {
        g.setColor(0);
        // Centres the run: 3 characters at spacing 8 start 12 left of x.
        x -= (label.length() * spacing) >> 1;
        for (int i = 0; i < label.length(); i++) {
            g.drawChar(label.charAt(i), x + i * spacing, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
