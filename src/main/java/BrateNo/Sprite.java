/*
 * Runs one game object whose behaviour depends on its type: setup reads a record from the shared
 * script table, update advances a state machine for that type once per frame, and paint draws the
 * object. The static script array is filled once by loadScripts. The entry at scriptId holds the
 * start of a record; a record begins with the type, then header entries for that type, then
 * animation frame indices that updateAnimation walks from scriptPos. Sprites act on each other
 * through GameWorld.sprites, mostly on slot 0, via separationFrom, pushApart, acceptHit and
 * takeDamage, and they change score and charges through GameWorld. update returns -1 when the
 * sprite should be removed, and pauseTimer, counted down at the end of every update, blinks the
 * sprite by toggling bit 0 of flags, which paint checks.
 */
package BrateNo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are plain mutable records; most int fields mean different things per type, so read
 * each field's use inside the matching case of setup, update and paint before changing it.
 */
public final class Sprite {

    /**
     * Record kind from the first record entry; it picks the branch in setup, update and paint.
     */
    public int           type;
    /**
     * Step of the per-type state machine; setup seeds it from its last argument, and states 4, 5
     * and 9 make acceptHit refuse a hit.
     */
    public int           state;
    /**
     * Bit 0 makes paint draw the sprite and is toggled while pauseTimer runs; bit 1, OR-ed in from
     * the record for types 1 and 6, lets FIRE act.
     */
    public int           flags = 0;
    /**
     * Index into script whose entry is the start offset of this sprite's record; every record
     * lookup goes through scriptAt(scriptId).
     */
    public int           scriptId;
    public int           imageIndex;
    /**
     * X of the first frame in the bitmap strip; frame n is drawn from frameOffset + n * width.
     */
    public int           frameOffset;
    public int           posX;
    public int           posY;
    public int           velX;
    public int           velY;
    /**
     * Type 6: frames left in a one-cell move; types 0 and 18: the move kind the player entered, 0,
     * 1 or 2.
     */
    public int           stepCount;
    public int           speed;
    public int           baseSpeed;
    public int           width;
    public int           height;
    /**
     * Horizontal collision size; separationFrom uses half the sum of two radii, and setup mostly
     * makes it three quarters of width.
     */
    public int           radius;
    public int           animFrame;
    /**
     * Calls left before updateAnimation reads the next frame; setScriptPos zeroes it so a new pose
     * shows on the next call.
     */
    public int           timer;
    /**
     * Reload value for timer, so each animation frame lasts delay + 1 calls.
     */
    public int           delay;
    /**
     * Position of the next animation entry, counted from the record start.
     */
    public int           scriptPos;
    /**
     * 0 faces right; the code uses 8192 for left and passes the value on to drawSprite.
     */
    public int           facing;
    /**
     * Reused per type and state as a countdown, a goal coordinate, a score, a color or an image
     * slot; takeDamage also copies it into pauseTimer.
     */
    public int           target;
    /**
     * Reused per type, for example as the shooter's index in a sprite spawned by type 1, which
     * findNeighbor then skips.
     */
    public int           counter;
    public int           value;
    public int           offset;
    /**
     * Frames of blinking left; while it is nonzero acceptHit refuses hits, and several death
     * states wait for it to reach 0.
     */
    public int           pauseTimer;
    /**
     * Compared with GameWorld.sprites indices in findNeighbor to skip this sprite; copyFrom leaves
     * it unchanged.
     */
    public int           index;
    /**
     * Upper bound checked by scriptAt; offsets at or past it give -1.
     */
    public static short           scriptLength;
    /**
     * Four slots shared by all type 15 sprites; each uses the slot in its target, loads an image
     * into it when on screen and nulls it when leaving.
     */
    public static Image[] images = new Image[4];
    /**
     * Next slot handed to a type 15 sprite, cycling 0 to 3, so a fifth such sprite gets the same
     * slot as the first.
     */
    public static int            slotCounter = 0;
    /**
     * All records and animation data, shared by every sprite; null until loadScripts runs.
     */
    public static short[] script;
    /**
     * Tile value from the most recent type 11 scan; being static it is shared by all sprites, and
     * type 11 state 5 charges its negation.
     */
    public static int            itemValue = 0;
    /**
     * Hit points for takeDamage; setup starts it at 1 unless the record supplies one.
     */
    public int           health;
    /**
     * Vertical reach below posY used by separationFrom; when both sprites have 0, they must have
     * exactly equal posY to touch.
     */
    public int           hitHeight;
    /**
     * Cost stored by acceptHit and charged by type 1 in state 5, which then resets it to 0.
     */
    public int           pendingCost;

    // x/y draw offsets of the overlay frame for each animation frame, as pairs
    static int[]   frameOffsets = {
            -1000, -1000, -1000,
            -1000, -1000, -1000,
            -18,   -30,   -6,
            -45,   -4,    -51,
            -1000, -1000, -1000,
            -1000, -18,   -30,
            -30,   -45,   -33,
            -51};

    /**
     * Copies every instance field except index, so the target keeps its own identity for
     * findNeighbor; the static fields are shared anyway.
     */
    public void copyFrom(Sprite other) {
        type = other.type;
        state = other.state;
        flags = other.flags;
        scriptId = other.scriptId;
        imageIndex = other.imageIndex;
        frameOffset = other.frameOffset;
        posX = other.posX;
        posY = other.posY;
        velX = other.velX;
        velY = other.velY;
        stepCount = other.stepCount;
        speed = other.speed;
        baseSpeed = other.baseSpeed;
        width = other.width;
        height = other.height;
        radius = other.radius;
        animFrame = other.animFrame;
        timer = other.timer;
        delay = other.delay;
        scriptPos = other.scriptPos;
        facing = other.facing;
        target = other.target;
        counter = other.counter;
        value = other.value;
        offset = other.offset;
        pauseTimer = other.pauseTimer;
        pendingCost = other.pendingCost;
        health = other.health;
        hitHeight = other.hitHeight;
    }

    /**
     * Returns -1 both when no script is loaded and when offset is at or past scriptLength; setup
     * checks for -1 before reading a record.
     */
    public int scriptAt(int offset) {
        if (null != Sprite.script) {
            if (offset < Sprite.scriptLength) {
                return Sprite.script[offset];
            }
        }
        return -1;
    }

    /**
     * Advances only when timer was 0 or below before the decrement, then reloads it from delay, so
     * with delay 2 a frame shows for 3 calls. A negative entry -n read at position p continues at
     * p + 1 - n, so -3 at position 12 continues at 10, and the loop follows jumps until it reads a
     * nonnegative frame. Several update cases compare the next entry with 127 to detect the end of
     * a one-shot clip.
     */
    public void updateAnimation() {
        if (0 >= (timer--)) {
            int scriptStart = scriptAt(scriptId);
            // negative entries jump back in the animation script
            while (0 > (animFrame = Sprite.script[scriptStart + (scriptPos++)])) {
                scriptPos += animFrame;
            }
            timer = delay;
        }
    }

    /**
     * Zeroing timer makes the next updateAnimation call read the entry at offset at once instead
     * of finishing the current frame.
     */
    public void setScriptPos(int offset) {
        timer = 0;
        scriptPos = offset;
    }

    /**
     * Reads the record for scriptId and resets motion, animation and timing; if scriptAt gives -1
     * the sprite is left untouched. The last argument becomes state, while this.flags starts at 1
     * so the sprite is drawn. dataOffset walks the record in order, so each case's reads and skips
     * must match the record layout, and scriptPos is mostly set to the first entry after the
     * header.
     */
    public void setup(int scriptId, int x, int y, int facing, int flags) {
        int dataOffset = scriptAt(scriptId);
        if (0 <= dataOffset) {
            // Entry 0 of every record is the type; dataOffset now points at the first header entry
            // for that type.
            type = Sprite.script[dataOffset++];
            this.scriptId = scriptId;
            posX = x;
            posY = y;
            this.facing = facing;
            state = flags;
            timer = 0;
            scriptPos = 0;
            baseSpeed = 0;
            speed = 0;
            velY = 0;
            velX = 0;
            animFrame = 0;
            this.flags = 1;
            pauseTimer = 0;
            health = 1;
            hitHeight = 0;
            switch (type) {
                case 0:
                case 18: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    // Width is the low byte and height the high byte of one entry: 0x1810 gives
                    // width 16 and height 24, here before Display.scale.
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width = Display.scale((short) width);
                    height = Display.scale((short) height);
                    frameOffset = Display.scale((short) frameOffset);
                    // Only in mode 8 are the spawn coordinates scaled as well.
                    if (GameWorld.mode == 8) {
                        posX = Display.scale((short) posX);
                        posY = Display.scale((short) posY);
                    }
                    target = Sprite.script[dataOffset++];
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    // The header fills entries 0 to 6, so animation frames start at entry 7;
                    // update reads entry 4 again as the score per repeated step.
                    scriptPos = 7;
                    break;
                }
                case 1: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    // Sizes grow by half: width 20 becomes 30, and radius then becomes 30 - 7 =
                    // 23.
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    // Low byte is the run speed and high byte the row-change speed, both passed
                    // through Display.scale.
                    int lowByte2 = Sprite.script[dataOffset++];
                    speed = Display.scale((short) (lowByte2 & 0xFF));
                    baseSpeed = Display.scale((short) (lowByte2 >> 8));
                    // Record bits are OR-ed onto the visible bit; bit 1 enables firing in update.
                    this.flags |= Sprite.script[dataOffset++];
                    // value is the stun length in frames for state 5; entry 7, skipped here, is
                    // read later as the blink length after the stun.
                    value = Sprite.script[dataOffset++];
                    dataOffset++;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 10;
                    // Starts moving at speed; counter is incremented every update and must be
                    // above 0 to fire.
                    velX = speed;
                    counter = 4;
                    break;
                }
                case 2: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    int lowByte2 = Sprite.script[dataOffset++];
                    speed = Display.scale((short) (lowByte2 & 0xFF));
                    baseSpeed = Display.scale((short) (lowByte2 >> 8));
                    // Moves at +speed when facing is 0, otherwise at -speed.
                    velX = 0 == this.facing ? speed : -speed;
                    target = Sprite.script[dataOffset++];
                    // health comes from entry 6; entry 7, skipped, is the cost passed to acceptHit
                    // in update, and entry 9, also skipped, the score.
                    health = Sprite.script[dataOffset++];
                    dataOffset++;
                    // Rows covered below posY: entry value 2 with tileSize 16 gives 32, so sprite
                    // 0 touches it with posY from this posY to posY + 32.
                    hitHeight = Sprite.script[dataOffset++] * GameWorld.tileSize;
                    dataOffset++;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 12;
                    // Starts just past the right edge of the view.
                    posX = GameWorld.cameraX + Display.screenWidth + width;
                    break;
                }
                case 3: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    // target is the score paid when sprite 0 touches it.
                    target = Sprite.script[dataOffset++];
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 7;
                    radius = width - (width >> 2);
                    posX = GameWorld.cameraX + Display.screenWidth + width;
                    break;
                }
                case 4: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    int lowByte2 = Sprite.script[dataOffset++];
                    speed = Display.scale((short) (lowByte2 & 0xFF));
                    baseSpeed = Display.scale((short) (lowByte2 >> 8));
                    // value is how many frames it stops after touching sprite 0.
                    value = Sprite.script[dataOffset++];
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    velX = speed;
                    // Frames until it next changes row: with random() giving 17 this is 6 + 2 = 8.
                    counter = 6 + (GameWorld.random() % 15);
                    // Starting in state 5 with velX nonzero makes the first update stop it for
                    // value frames before it moves.
                    state = 5;
                    break;
                }
                case 5: {
                    // Entries 1 and 2 are scaled here but replaced below by the packed size; their
                    // raw values stay in the record, where paint and the hit window read them.
                    width = Display.scale(Sprite.script[dataOffset++]);
                    height = Display.scale(Sprite.script[dataOffset++]);
                    posX = Display.scale(Sprite.script[dataOffset++]);
                    posY = Display.scale(Sprite.script[dataOffset++]);
                    // counter widens the hit window above and below posY in update.
                    counter = Sprite.script[dataOffset++];
                    // Two entries form one color, the low half from entry 6 and the high half from
                    // entry 7, so 0x3456 and 0x0012 give 0x123456.
                    target = GameWorld.unsigned(Sprite.script[dataOffset++]);
                    target |= (GameWorld.unsigned(Sprite.script[dataOffset++]) << 16);
                    value = 0;
                    // Entries 8 to 12 are skipped here; update reads 8 to 10 as points per hit
                    // quality, and paint reads 11 and 12 as a drawing position.
                    dataOffset += 5;
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = 0;
                    int lowByte = Sprite.script[dataOffset++];
                    width = Display.scale((short) (lowByte & 0xFF));
                    height = Display.scale((short) (lowByte >> 8));
                    dataOffset++;
                    scriptPos = 19;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    break;
                }
                case 6: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    short lowByte2 = Sprite.script[dataOffset++];
                    // Speed grows by half without Display.scale: 4 becomes 6.
                    baseSpeed = (short) (lowByte2 + (lowByte2 >> 1));
                    speed = baseSpeed;
                    this.flags |= Sprite.script[dataOffset++];
                    // Entries 6 to 9 are skipped here; update reads entry 6 for stun and blink
                    // lengths and entry 7 for the speed-boost length.
                    dataOffset += 4;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 11;
                    counter = 0;
                    break;
                }
                case 7: {
                    // Counts live type 7 sprites; update decreases it whenever such a sprite
                    // returns -1.
                    GameWorld.enemyCount++;
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    int lowByte2 = Sprite.script[dataOffset++];
                    speed = Display.scale((short) (lowByte2 & 0xFF));
                    baseSpeed = Display.scale((short) (lowByte2 >> 8));
                    velX = 0 == this.facing ? speed : -speed;
                    dataOffset++;
                    // target is the frame count between decisions in state 0; update reloads it
                    // from entry 6.
                    target = Sprite.script[dataOffset++];
                    dataOffset++;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 10;
                    radius = width - (width >> 2);
                    // Enters from the side it walks from: just left of the view when facing right,
                    // just right of it otherwise.
                    posX = this.facing == 0 ? GameWorld.cameraX - width
                            : (GameWorld.cameraX + Display.screenWidth + width);
                    break;
                }
                case 8: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    dataOffset++;
                    // health comes from entry 5; entry 4, skipped here, is read by update as the
                    // score.
                    health = Sprite.script[dataOffset++];
                    // Writes entry 6 into layer 0 at this sprite's cell, so the tile grid sees the
                    // block.
                    setTile(0, Sprite.script[dataOffset++]);
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 9;
                    // Blink length that takeDamage copies into pauseTimer on each hit.
                    target = 8;
                    break;
                }
                case 10:
                    value = Sprite.script[dataOffset++];
                    target = Sprite.script[dataOffset++];
                    counter = Sprite.script[dataOffset++];
                    // Position comes from entries 2 and 3; x and target grow by half, while
                    // counter keeps the unscaled y as the resting height that update returns to.
                    posX = target;
                    posY = counter;
                    posX += posX >> 1;
                    target += target >> 1;
                    // velY is the per-frame speed used by update to rise and fall.
                    velY = Sprite.script[dataOffset++];
                    break;
                case 11: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    int lowByte = Sprite.script[dataOffset++];
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    width += width >> 1;
                    height += height >> 1;
                    frameOffset += frameOffset >> 1;
                    radius = width - (width >> 2);
                    int lowByte2 = Sprite.script[dataOffset++];
                    // Speeds stay unscaled here, unlike types 1, 2, 4 and 7.
                    speed = lowByte2 & 0xFF;
                    baseSpeed = lowByte2 >> 8;
                    dataOffset++;
                    dataOffset++;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 8;
                    // Starts on the first lane's x, with y derived from lane table entries 1 and
                    // 2.
                    posX = GameWorld.lanes[0];
                    posY = GameWorld.lanes[1] + GameWorld.lanes[2] - 6 + 21;
                    break;
                }
                case 13: {
                    width = Display.scale(Sprite.script[dataOffset++]);
                    height = Display.scale(Sprite.script[dataOffset++]);
                    // speed is taken raw, and its sign in velX follows facing.
                    speed = Sprite.script[dataOffset++];
                    velX = this.facing == 0 ? speed : -speed;
                    dataOffset++;
                    dataOffset += 2;
                    break;
                }
                case 14: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Display.scale(Sprite.script[dataOffset++]);
                    int lowByte = Sprite.script[dataOffset++];
                    width = Display.scale((short) (lowByte & 0xFF));
                    height = Display.scale((short) (lowByte >> 8));
                    radius = width - (width >> 2);
                    int lowByte2 = Sprite.script[dataOffset++];
                    speed = lowByte2 & 0xFF;
                    baseSpeed = lowByte2 >> 8;
                    velX = -speed;
                    target = Sprite.script[dataOffset++];
                    dataOffset++;
                    // Entry 7 is kept in animFrame, which type 14 never advances because its
                    // update does not call updateAnimation; 0 marks a sprite that spawns two more.
                    animFrame = Sprite.script[dataOffset++];
                    if (0 == animFrame) {
                        posX = GameWorld.cameraX + Display.screenWidth + width;
                        // Spawns the records named by entries 8 and 9 one tile above and one tile
                        // below, at the same x and facing.
                        GameWorld.spawn(Sprite.script[dataOffset++], posX, posY - GameWorld.tileSize, this.facing,
                                0);
                        GameWorld.spawn(Sprite.script[dataOffset++], posX, posY + GameWorld.tileSize, this.facing,
                                0);
                    } else {
                        // Skips entries 8 and 9 so that health is still read from entry 10.
                        dataOffset += 2;
                    }
                    health = Sprite.script[dataOffset++];
                    break;
                }
                case 15:
                    target = slotCounter;
                    // (slotCounter + 1) & 3 cycles 0, 1, 2, 3, 0, since + binds before &.
                    slotCounter = slotCounter + 1 & 3;
                    // The state argument becomes the image number: update loads image 110 +
                    // counter.
                    counter = state;
                    state = 0;
                    // Places sprites one screen width plus 33 apart: with screenWidth 176 and
                    // counter 2, posX is 88 + 209 * 2 = 506.
                    posX = (Display.screenWidth >> 1) + ((33 + Display.screenWidth) * counter);
                    GameWorld.selected = index;
                    break;
                case 16: {
                    state = 0;
                    // The packed size is scaled as one value before being split into width and
                    // height.
                    short lowByte = Display.scale(Sprite.script[dataOffset++]);
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    // Moves posY down by half the meter's full height, height plus the 6-pixel
                    // cap, so the meter paint draws is centred on the spawn y.
                    posY += (height + 6) >> 1;
                    offset = 0;
                    speed = 1;
                    // value picks the side: 0 on the left half of the screen, where LEFT stops the
                    // meter, 1 on the right, where RIGHT does.
                    value = posX < (Display.screenWidth >> 1) ? 0 : 1;
                    break;
                }
                case 17: {
                    imageIndex = Sprite.script[dataOffset++];
                    frameOffset = Sprite.script[dataOffset++];
                    short lowByte = Display.scale(Sprite.script[dataOffset++]);
                    width = lowByte & 0xFF;
                    height = lowByte >> 8;
                    dataOffset++;
                    delay = Sprite.script[dataOffset++];
                    scriptPos = 7;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Reads the block offset and then the length from the GameWorld stream, in that order; it must
     * run before any setup, since scriptAt returns -1 while script is null.
     */
    public static void loadScripts() {
        short scriptOffset = GameWorld.readShort();
        Sprite.scriptLength = GameWorld.readShort();
        Sprite.script = GameWorld.archive.readBlock(scriptOffset);
    }

    /**
     * Returns 0 when apart, otherwise posX minus the other's posX, or 1 when both x values are
     * equal, so a contact is never 0 and its sign tells the side. The spans from posY to posY +
     * hitHeight must overlap vertically, and the x distance must be below half the summed radii,
     * since + binds before >>. Radii 12 and 8 give a limit of 10, so a gap of 9 touches and a gap
     * of 10 does not.
     */
    public int separationFrom(int spriteIndex) {
        int result = 0;
        Sprite other = GameWorld.sprites[spriteIndex];
        if (posY <= other.posY + other.hitHeight && posY + hitHeight >= other.posY) {
            int dist;
            int diff = dist = posX - other.posX;
            if (dist < 0) {
                dist = -dist;
            }
            if (dist < radius + other.radius >> 1) {
                result = 0 != diff ? diff : 1;
            }
        }
        return result;
    }

    /**
     * Moves the other sprite, not this one, to one pixel inside the contact distance on the side
     * it is already on, so the pair still counts as touching next frame. Radii 12 and 8, this at
     * 100 and the other at 95: sep is 5, so the other moves to 100 - 10 + 1 = 91, a gap of 9.
     * Returns sep so callers know the side.
     */
    public int pushApart(int otherIndex) {
        Sprite other = GameWorld.sprites[otherIndex];
        int sep;
        if (0 != (sep = separationFrom(otherIndex))) {
            other.posX = -1 < sep ? posX - (radius + other.radius >> 1) + 1
                    : posX + (radius + other.radius >> 1) - 1;
        }
        return sep;
    }

    /**
     * Returns the lowest index below GameWorld.spriteCount that touches this sprite, skipping
     * itself, the sprite whose index is in counter and any sprite of type filterType, or -1 if
     * there is none.
     */
    public int findNeighbor(int filterType) {
        for (int i = 0; i < GameWorld.spriteCount; i++) {
            if (i != index && i != counter) {
                if (filterType != GameWorld.sprites[i].type) {
                    if (0 != separationFrom(i)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Only a type 4 sprite has an effect: it charges 1 through GameWorld.spend and puts this
     * sprite in state 5 on success, otherwise in state 9. Unlike acceptHit it does not look at
     * pauseTimer or the current state.
     */
    public void reactTo(Sprite other) {
        switch (other.type) {
            case 4:
                if (!GameWorld.spend(1)) {
                    state = 9;
                } else {
                    state = 5;
                }
            default:
                break;
        }
    }

    /**
     * Runs one frame for this sprite's type and returns -1 when the caller should remove it,
     * otherwise 0. Cases that loop on stateSet re-run their switch in the same frame after a state
     * change, so the new state acts without a frame's delay. The blink step at the end runs for
     * every type.
     */
    public int update() {
        int result = 0;
        switch (type) {
            case 0:
            case 18: {
                switch (state) {
                    // States 1 and 2 play the clips at GameWorld.scriptStart or scriptEnd, and
                    // state 3 removes the sprite once the clip reaches its end.
                    case 1:
                        setScriptPos(GameWorld.scriptStart);
                        state = 3;
                        break;
                    case 2:
                        setScriptPos(GameWorld.scriptEnd);
                        state = 3;
                        break;
                    case 3:
                        // 127 as the next animation entry marks the end of a clip.
                        if (127 == Sprite.script[scriptAt(scriptId) + scriptPos]) {
                            result = -1;
                        }
                        break;
                    case 4:
                        // value is the number of steps in the current round; it grows by
                        // stepsPerRound as rounds go on.
                        value = GameWorld.stepsPerRound;
                        state = 0;
                        setScriptPos(13);
                        break;
                    // State 5 resets playback to the first step and falls into state 6.
                    case 5:
                        target = 0;
                        counter = 0;
                        state++;
                    case 6:
                        // plays the sequence back before the player repeats it
                        if (0 >= target--) {
                            if (counter < value) {
                                // Each sequence byte holds a length in its low 5 bits and a move
                                // kind above them: 0x45 gives length 5, so target 8, and kind 2,
                                // so pose 7 + 4 = 11.
                                byte stepByte = GameWorld.seqBytes[GameWorld.seqBase + counter];
                                target = 3 + (stepByte & 0x1F);
                                setScriptPos(7 + ((stepByte >> 5) * 2));
                                counter++;
                            } else {
                                // After value steps have been shown, value grows by stepsPerRound,
                                // alert 1 is raised and the sprite idles in pose 13.
                                value += GameWorld.stepsPerRound;
                                GameWorld.setAlert(1);
                                setScriptPos(13);
                                state = 0;
                            }
                        } else if (3 >= target) {
                            setScriptPos(13);
                        }
                        break;
                    case 7:
                        value = GameWorld.stepsPerRound;
                        setScriptPos(13);
                        state = 0;
                        break;
                    // State 8 starts the input phase at the first step and falls into state 9.
                    case 8:
                        target = 0;
                        counter = 0;
                        state++;
                    case 9: {
                        int nextKey;
                        // Only LEFT, GAME_A and KEY_NUM1 start a move, as kinds 1, 0 and 2 with
                        // poses 9, 7 and 11, matching the 7 + 2 * kind poses of playback; any key
                        // press leaves through the break below without counting toward the
                        // timeout.
                        if (-1 != (nextKey = Display.getKey())) {
                            switch (nextKey) {
                                case Canvas.LEFT:
                                    GameWorld.lastKey = nextKey;
                                    target = 0;
                                    stepCount = 1;
                                    setScriptPos(9);
                                    state = 10;
                                    break;
                                case Canvas.GAME_A:
                                    GameWorld.lastKey = nextKey;
                                    target = 0;
                                    stepCount = 0;
                                    setScriptPos(7);
                                    state = 10;
                                    break;
                                case Canvas.KEY_NUM1:
                                    GameWorld.lastKey = nextKey;
                                    target = 0;
                                    stepCount = 2;
                                    setScriptPos(11);
                                    state = 10;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Ten frames with no key make the step a miss.
                        if (10 <= ++target) {
                            state = 11;
                        }
                        break;
                    }
                    // target counts the frames the key is held; the step is judged on release,
                    // when getKey no longer returns lastKey.
                    case 10: {
                        byte seqValue = GameWorld.seqBytes[GameWorld.seqBase + counter];
                        if (GameWorld.lastKey != Display.getKey()) {
                            // The hold may differ from the stored length by up to 3: stored 5 and
                            // held 7 passes with distance 2, and the kind must match too.
                            int distance = (seqValue & 0x1F) - target;
                            if (0 > distance) {
                                distance = -distance;
                            }
                            if ((seqValue >> 5) == stepCount && distance <= 3) {
                                counter++;
                                // velX here holds the most steps already scored in this round, so
                                // steps repeated after a miss do not score again; entry 4 is paid
                                // per new step and an exact hold adds 7.
                                if (counter > velX) {
                                    GameWorld.score += Sprite.script[scriptAt(scriptId) + 4];
                                    if (0 == distance) {
                                        GameWorld.score += 7;
                                    }
                                    velX = counter;
                                }
                                if (counter < value) {
                                    target = 0;
                                    state = 9;
                                    setScriptPos(13);
                                    break;
                                }
                                // All value steps repeated: wait 10 frames in state 13, reset the
                                // scored count and set sprite 1 to pose 20.
                                setScriptPos(13);
                                target = 10;
                                state = 13;
                                velX = 0;
                                GameWorld.sprites[1].setScriptPos(20);
                                break;
                            }
                            state = 11;
                            break;
                        }
                        // Holding past the stored length plus 3 is a miss without waiting for
                        // release.
                        if (++target > (seqValue & 0x1F) + 3) {
                            state = 11;
                        }
                        break;
                    }
                    // A miss shows pose 15 and charges 1; if the charge fails, alert 0 is raised
                    // and the sprite idles, otherwise it waits 10 frames in state 12.
                    case 11:
                        setScriptPos(15);
                        if (!GameWorld.spend(1)) {
                            GameWorld.setAlert(0);
                            state = 0;
                            break;
                        }
                        target = 10;
                        state++;
                    case 12:
                        if (0 >= --target) {
                            // After the wait the mistake is counted and sprite 1's value drops by
                            // stepsPerRound.
                            GameWorld.mistakes++;
                            GameWorld.sprites[1].value -= GameWorld.stepsPerRound;
                            GameWorld.setAlert(1);
                            setScriptPos(13);
                            state = 0;
                        }
                        break;
                    case 13:
                        // After the 10-frame wait the round grows by stepsPerRound steps.
                        if (0 >= --target) {
                            value += GameWorld.stepsPerRound;
                            GameWorld.setAlert(1);
                            setScriptPos(13);
                            state = 0;
                        }
                        break;
                    // State 14 starts a timed clip with delay twice speed, pose 9, and falls into
                    // state 15.
                    case 14:
                        delay = speed << 1;
                        setScriptPos(9);
                        state++;
                    case 15:
                        // Reaching the clip's end before FIRE costs 1 and sets sprite 0 to pose
                        // 18; pressing FIRE first sets sprite 0 to pose 15.
                        if (127 == Sprite.script[scriptAt(scriptId) + scriptPos]) {
                            GameWorld.spend(1);
                            GameWorld.playSound(0);
                            GameWorld.sprites[0].setScriptPos(18);
                            setScriptPos(7);
                            state = 0;
                        } else if (Display.getAction() == Canvas.FIRE) {
                            GameWorld.sprites[0].setScriptPos(15);
                            setScriptPos(7);
                            state = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Runs after the state step so a pose chosen by setScriptPos shows in this same
                // frame.
                updateAnimation();
                break;
            }
            case 1: {
                // Record start, read in state 5 for entry 7.
                int scriptStart = scriptAt(scriptId);
                int inputCode = Display.getKey();
                // counter counts frames since the last shot; firing needs it above 0.
                counter++;
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0: {
                            // Rows start at topRowY; movement is one tile per step.
                            if ((Canvas.UP == inputCode) && (posY > GameWorld.topRowY)) {
                                target = posY - GameWorld.tileSize;
                                velY = -baseSpeed;
                                state = 2;
                                // State change to climb up -- must re-process immediately this frame.
                                stateSet = true;
                                break;
                            }
                            // The lowest row is topRowY + tileSize * (rowCount - 1): with topRowY
                            // 40, tileSize 16 and 3 rows, DOWN works from 40 and 56 but not from
                            // 72.
                            if ((Canvas.DOWN == inputCode)
                                    && (posY < GameWorld.topRowY + GameWorld.tileSize * (GameWorld.rowCount - 1))) {
                                target = posY + GameWorld.tileSize;
                                velY = baseSpeed;
                                state = 3;
                                // State change to climb down -- must re-process immediately this frame.
                                stateSet = true;
                                break;
                            }
                            // Firing also needs bit 1 of flags.
                            if ((Canvas.FIRE == inputCode) && (2 == (flags & 2)) && (counter > 0)) {
                                int i;
                                // The shot gets this sprite's index in counter, which findNeighbor
                                // skips, so the shot does not hit its owner.
                                if (-1 != (i = GameWorld.spawn(1, posX + 7, posY, 0, 1))) {
                                    GameWorld.sprites[i].counter = index;
                                }
                                counter = 0;
                                // x keeps advancing on the firing frame too.
                                posX += velX;
                                break;
                            }
                            posX += velX;
                            break;
                        }
                        case 2: {
                            posY += velY;
                            // Clamps to the target row and returns to state 0; x keeps moving
                            // during the row change.
                            if (posY <= target) {
                                posY = target;
                                state = 0;
                            }
                            posX += velX;
                            break;
                        }
                        case 3: {
                            posY += velY;
                            if (posY >= target) {
                                posY = target;
                                state = 0;
                            }
                            posX += velX;
                            break;
                        }
                        // Entered through acceptHit. On the first frame velX is still nonzero, so
                        // the sprite takes one last step, stops, starts a stun of value frames and
                        // charges pendingCost; later frames count target down, then resume at
                        // speed with a blink of entry 7 frames.
                        case 5: {
                            if (0 == velX) {
                                if (0 >= target--) {
                                    velX = speed;
                                    state = 0;
                                    pauseTimer = Sprite.script[scriptStart + 7];
                                    GameWorld.endStun();
                                    setScriptPos(10);
                                }
                            } else {
                                posX += velX;
                                velX = 0;
                                target = value;
                                GameWorld.setAlert(2);
                                setScriptPos(15);
                                // pendingCost, set by acceptHit, is the amount charged for the
                                // hit.
                                if (!GameWorld.spend(pendingCost)) {
                                    // State 9 also makes acceptHit refuse further hits.
                                    state = 9;
                                }
                                pendingCost = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                updateAnimation();
                break;
            }
            // Types 2 and 14 share a flow: moving on, taking damage when sprite 0 accepts a hit,
            // and removal after the death blink.
            case 2: {
                switch (state) {
                    case 0: {
                        int scriptStart = scriptAt(scriptId);
                        // With no contact, or when sprite 0 refuses the hit, it just moves on; a
                        // hit that sprite 0 accepts falls through to damage this sprite too.
                        if ((0 == separationFrom(0))
                                || (!GameWorld.sprites[0].acceptHit(Sprite.script[scriptStart + 7]))) {
                            posX += velX;
                            break;
                        }
                    }
                    case 5:
                        // takeDamage returns true while health remains, and the sprite goes back
                        // to state 0; on a kill it has already set state 4, and the case falls
                        // into removal.
                        if (takeDamage(1)) {
                            state = 0;
                            break;
                        }
                    case 4:
                        // Removal waits for the blink set by takeDamage to end, then pays entry 9;
                        // in mode 9 a sprite of record 8 is spawned 12 pixels plus the frame's y
                        // offset below it.
                        if (0 == pauseTimer) {
                            GameWorld.score += Sprite.script[scriptAt(scriptId) + 9];
                            if (9 == GameWorld.mode) {
                                GameWorld.spawn(8, posX, posY + (12 + getOffsetY()), 0, 1);
                            }
                            result = -1;
                        }
                        break;
                    default:
                        break;
                }
                // Leaving past the left edge of the view removes it in any state.
                if (posX + (width >> 1) < GameWorld.cameraX) {
                    result = -1;
                }
                updateAnimation();
                break;
            }
            case 3: {
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0: {
                            // On contact it pays target and switches to state 1, which the re-run
                            // moves 24 pixels in the same frame.
                            if (0 != separationFrom(0)) {
                                GameWorld.score += target;
                                state = 1;
                                stateSet = true;
                            }
                            if (posX + (width >> 1) < GameWorld.cameraX) {
                                result = -1;
                            }
                            break;
                        }
                        case 1: {
                            // Slides right 24 pixels a frame and is removed once its left edge
                            // passes the right edge of the view.
                            posX += 24;
                            if (posX - (width >> 1) > GameWorld.cameraX + Display.screenWidth) {
                                result = -1;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                updateAnimation();
                break;
            }
            case 4: {
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0:
                            // Contact hands the effect to sprite 0's reactTo and pauses this
                            // sprite in state 5.
                            if (0 != separationFrom(0)) {
                                GameWorld.sprites[0].reactTo(this);
                                state = 5;
                                stateSet = true;
                                break;
                            }
                            // When counter runs out it moves one row toward sprite 0's row, stays
                            // put when both share a row, and draws a new counter.
                            if (0 >= --counter) {
                                if (GameWorld.sprites[0].posY < posY) {
                                    target = posY - GameWorld.tileSize;
                                    velY = -baseSpeed;
                                    state = 2;
                                    stateSet = true;
                                } else if (GameWorld.sprites[0].posY > posY) {
                                    target = posY + GameWorld.tileSize;
                                    velY = baseSpeed;
                                    state = 3;
                                    stateSet = true;
                                }
                                // Frames until the next decision: 6 + random() % 15, so a random
                                // value of 17 gives 8.
                                counter = 6 + (GameWorld.random() % 15);
                            }
                            break;
                        case 2:
                            posY += velY;
                            if (posY <= target) {
                                posY = target;
                                state = 0;
                            }
                            break;
                        case 3:
                            posY += velY;
                            if (posY >= target) {
                                posY = target;
                                state = 0;
                            }
                            break;
                        case 5: {
                            // The first frame of the pause stops it for value frames with pose 13;
                            // afterwards it resumes at speed with pose 8.
                            if (0 != velX) {
                                velX = 0;
                                target = value;
                                setScriptPos(13);
                            } else if (0 >= target--) {
                                velX = speed;
                                state = 0;
                                setScriptPos(8);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                // x advances after the state step in every state, so the sprite keeps moving while
                // changing rows but stands still during the pause.
                posX += velX;
                updateAnimation();
                break;
            }
            case 5: {
                switch (state) {
                    case 0: {
                        int nextKey;
                        // An action key equal to entry 4 of a lane's 7-entry block is judged
                        // against that lane's conveyor; a key with no lane does nothing.
                        if (-1 != (nextKey = Display.getAction())) {
                            for (int i = 0; i < GameWorld.laneCount; i++) {
                                // each lane takes 7 entries in the lane table
                                int laneOffset = 7 * i;
                                if (nextKey == GameWorld.lanes[laneOffset + 4]) {
                                    // hitZone is raw record entry 2, the unscaled height.
                                    short hitZone = Sprite.script[scriptAt(scriptId) + 2];
                                    int ringEnd = GameWorld.lanes[laneOffset + 6];
                                    int conveyorIndex = GameWorld.lanes[laneOffset + 5];
                                    // cells holds two entries per slot, the type and then an
                                    // offset from the lane base in eighths of a pixel, with
                                    // rowWidth slots per lane; conveyorPos is slot conveyorIndex
                                    // of lane i.
                                    int conveyorPos = i * 2 * GameWorld.rowWidth + (conveyorIndex * 2);
                                    int laneStartIndex = i * 2 * GameWorld.rowWidth;
                                    int hitPos = 0;
                                    int conveyorBase = GameWorld.lanes[laneOffset + 1];
                                    // The window runs from hitZone plus counter above posY down to
                                    // counter below it.
                                    int windowStart = posY - hitZone - counter;
                                    int windowEnd = posY + counter;
                                    short itemHeight = 0;
                                    int dist = 0;
                                    int hitRecord = -1;
                                    short points = -1;
                                    value = 0;
                                    // Walks the ring from the lane's start slot to its end slot,
                                    // wrapping at rowWidth, and takes the first unhandled item
                                    // that reaches into the window; an item whose bottom lies
                                    // above the window ends the search with no hit.
                                    while (conveyorIndex != ringEnd) {
                                        int itemType = GameWorld.cells[conveyorPos];
                                        if (0 == (itemType & 0x100)) { // 0x100 marks an item already handled
                                            int itemInfo = itemType * GameWorld.tileStride;
                                            short tileHeight = GameWorld.tileInfo[itemInfo + 4];
                                            // Item bottom in pixels: entry 400 with base 20 gives
                                            // 20 + 50 = 70.
                                            int itemBottom = conveyorBase + (GameWorld.cells[conveyorPos + 1] >> 3);
                                            if (itemBottom < windowStart) {
                                                break;
                                            }
                                            if ((itemBottom - tileHeight) <= windowEnd) {
                                                itemHeight = tileHeight;
                                                dist = posY - itemBottom;
                                                hitRecord = scriptAt(scriptId);
                                                hitPos = conveyorPos;
                                                break;
                                            }
                                        }
                                        if ((conveyorIndex + 1) == GameWorld.rowWidth) {
                                            conveyorIndex = 0;
                                        } else {
                                            conveyorIndex++;
                                        }
                                        conveyorPos = laneStartIndex + (conveyorIndex * 2);
                                    }
                                    // Marks the item handled so the same item cannot be judged
                                    // twice.
                                    if (-1 != hitRecord) {
                                        GameWorld.cells[hitPos] |= 0x100;
                                        // dist is how far the item bottom lies above posY: with
                                        // hitZone 10, dist 5 pays entry 9, dist 10 pays entry 10
                                        // and dist 15 pays entry 8.
                                        if (0 <= dist) {
                                            if (dist > hitZone) {
                                                points = Sprite.script[hitRecord + 8];
                                                GameWorld.playSound(4 == GameWorld.mode ? 13 : 7);
                                            } else if (dist == hitZone) {
                                                points = Sprite.script[hitRecord + 10];
                                                GameWorld.playSound(4 == GameWorld.mode ? 15 : 11);
                                            } else {
                                                points = Sprite.script[hitRecord + 9];
                                                GameWorld.playSound(4 == GameWorld.mode ? 14 : 8);
                                            }
                                        } else if (0 <= dist + itemHeight) {
                                            points = Sprite.script[hitRecord + 9];
                                            GameWorld.playSound(4 == GameWorld.mode ? 14 : 8);
                                        } else {
                                            points = Sprite.script[hitRecord + 8];
                                            GameWorld.playSound(4 == GameWorld.mode ? 13 : 7);
                                        }
                                    }
                                    // Any nonnegative points advance the pose by 2, wrapping from
                                    // past 27 back to 21; no item, or negative points, shows pose
                                    // 29 and charges 1. Each break here leaves the lane loop, so
                                    // one key judges one lane.
                                    if (-1 < points) {
                                        int nextPose = scriptPos + 2;
                                        GameWorld.score += points;
                                        if (nextPose > 27) {
                                            setScriptPos(21);
                                            break;
                                        }
                                        setScriptPos(nextPose);
                                        break;
                                    }
                                    setScriptPos(29);
                                    GameWorld.spend(1);
                                    GameWorld.playSound(4 == GameWorld.mode ? 12 : 6);
                                    break;
                                }
                            }
                        }
                        // value counts frames since the last key that matched a lane; when it
                        // reaches entry 16 the pose becomes 19.
                        if (++value == Sprite.script[scriptAt(scriptId) + 16]) {
                            setScriptPos(19);
                        }
                        break;
                    }
                    default:
                        break;
                }
                updateAnimation();
                break;
            }
            case 6: {
                int inputCode;
                // With no key the last direction repeats, so movement continues cell after cell
                // until code clears lastKey; getInput forces a direction back into view when the
                // sprite is off screen.
                if (-1 == (inputCode = getInput())) {
                    inputCode = GameWorld.lastKey;
                } else {
                    GameWorld.lastKey = inputCode;
                }
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0: {
                            if (Canvas.UP == inputCode) {
                                // The move proceeds only when nothing blocks the next tile.
                                if (!isBlocked(0, -1, 0)) {
                                    // Speed doubles while counter, a tick deadline set by the
                                    // boost tile, is not below GameWorld.tick.
                                    int stepSpeed = counter < GameWorld.tick ? baseSpeed : baseSpeed << 1;
                                    velY = -stepSpeed;
                                    state = 1;
                                    // Steps to cross one cell: a cell height of 16 at speed 4
                                    // takes 4 steps.
                                    stepCount = GameWorld.sheets[0].getCellHeight() / stepSpeed;
                                    setScriptPos(11);
                                    stateSet = true;
                                }
                                break;
                            }
                            if (Canvas.DOWN == inputCode) {
                                if (!isBlocked(0, 1, 0)) {
                                    int stepSpeed = counter < GameWorld.tick ? baseSpeed : baseSpeed << 1;
                                    velY = stepSpeed;
                                    state = 1;
                                    stepCount = GameWorld.sheets[0].getCellHeight() / stepSpeed;
                                    setScriptPos(11);
                                    stateSet = true;
                                }
                                break;
                            }
                            if (Canvas.RIGHT == inputCode) {
                                if (!isBlocked(1, 0, 0)) {
                                    int stepSpeed = counter < GameWorld.tick ? speed : speed << 1;
                                    velX = stepSpeed;
                                    state = 1;
                                    stepCount = GameWorld.sheets[0].getCellWidth() / stepSpeed;
                                    setScriptPos(14);
                                    // Only the horizontal moves change facing: 0 for right, 8192
                                    // for left.
                                    facing = 0;
                                    stateSet = true;
                                }
                                break;
                            }
                            if (Canvas.LEFT == inputCode) {
                                if (!isBlocked(-1, 0, 0)) {
                                    int stepSpeed = counter < GameWorld.tick ? speed : speed << 1;
                                    velX = -stepSpeed;
                                    state = 1;
                                    stepCount = GameWorld.sheets[0].getCellWidth() / stepSpeed;
                                    setScriptPos(14);
                                    facing = 8192;
                                    stateSet = true;
                                }
                                break;
                            }
                            // FIRE with flag bit 1 starts a 3-frame attack in state 8, which type
                            // 7 and type 8 sprites check for.
                            if ((Canvas.FIRE == inputCode) && (2 == (flags & 2))) {
                                state = 8;
                                setScriptPos(17);
                                target = 2;
                                stateSet = true;
                            }
                            break;
                        }
                        case 1: {
                            posX += velX;
                            posY += velY;
                            // At the end of a cell the tile under posX, posY picks the next state;
                            // values other than those listed leave state 1, so with zero velocity
                            // the tile is probed again next frame.
                            if (0 >= --stepCount) {
                                velY = 0;
                                velX = 0;
                                switch (probeTile(0)) {
                                    // 0 stops movement, 2 calls GameWorld.win and holds state 7,
                                    // and 4 keeps going in the held direction.
                                    case 0: {
                                        GameWorld.lastKey = -1;
                                        setScriptPos(19);
                                        state = 0;
                                        break;
                                    }
                                    case 2: {
                                        GameWorld.lastKey = -1;
                                        GameWorld.win();
                                        state = 7;
                                        break;
                                    }
                                    case 4: {
                                        state = 0;
                                        break;
                                    }
                                    // Value 8 hurts unless blinking: it collects, charges 1 and
                                    // stuns for the low byte of entry 6, or goes to state 9 if the
                                    // charge fails.
                                    case 8: {
                                        GameWorld.lastKey = -1;
                                        if (0 == pauseTimer) {
                                            GameWorld.collect(0);
                                            if (GameWorld.spend(1)) {
                                                target = (Sprite.script[scriptAt(scriptId) + 6] & 255);
                                                state = 5;
                                            } else {
                                                state = 9;
                                            }
                                        } else {
                                            state = 0;
                                        }
                                        break;
                                    }
                                    case 16: {
                                        // Value 16 starts the speed boost for entry 7 ticks and
                                        // clears the tile to 1; values 32 and 64 pay 20 and 50
                                        // points in the same way.
                                        counter = GameWorld.tick + Sprite.script[scriptAt(scriptId) + 7];
                                        setTile(0, 1);
                                        GameWorld.lastKey = -1;
                                        setScriptPos(19);
                                        state = 0;
                                        break;
                                    }
                                    case 32: {
                                        setTile(0, 1);
                                        GameWorld.score += 20;
                                        GameWorld.lastKey = -1;
                                        setScriptPos(19);
                                        state = 0;
                                        break;
                                    }
                                    case 64: {
                                        setTile(0, 1);
                                        GameWorld.score += 50;
                                        GameWorld.lastKey = -1;
                                        setScriptPos(19);
                                        state = 0;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        case 5: {
                            setScriptPos(17);
                            if (0 >= target--) {
                                GameWorld.endStun();
                                setScriptPos(11);
                                // After the stun the high byte of entry 6 sets the blink length,
                                // while the low byte set the stun length.
                                pauseTimer = (Sprite.script[scriptAt(scriptId) + 6] >> 8);
                                state = 0;
                            }
                            break;
                        }
                        case 8: {
                            GameWorld.lastKey = -1;
                            // target 2 is checked at 2, 1 and 0, so the attack lasts 3 frames
                            // before returning to pose 19 and state 0.
                            if (0 >= target--) {
                                setScriptPos(19);
                                state = 0;
                                stateSet = true;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                updateAnimation();
                break;
            }
            case 7: {
                int scriptStart = scriptAt(scriptId);
                int contactSide;
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0: {
                            // Pushes sprite 0 out to the contact edge every frame and keeps the
                            // side, positive when this sprite is to the right.
                            contactSide = pushApart(0);
                            // Every target frames it decides again, reloading target from entry 6:
                            // when touching it turns toward sprite 0 and attacks, otherwise it
                            // walks on facing its velX.
                            if (0 >= target--) {
                                target = Sprite.script[scriptStart + 6];
                                if (0 != contactSide) {
                                    // contactSide above 0 means sprite 0 is to the left, so it
                                    // faces 8192.
                                    facing = contactSide > 0 ? 8192 : 0;
                                    setScriptPos(17);
                                    state = 8;
                                    stateSet = true;
                                    break;
                                }
                                facing = velX < 0 ? 8192 : 0;
                                setScriptPos(10);
                                state = 1;
                                break;
                            }
                            // Sprite 0 attacking in state 8 while facing this sprite, 8192 when
                            // this sprite is on its left, kills it: state 4 with a blink of entry
                            // 7 frames.
                            if ((0 != contactSide)
                                    && (8 == GameWorld.sprites[0].state)
                                    && GameWorld.sprites[0].facing == (contactSide < 0 ? 8192 : 0)) {
                                state = 4;
                                setScriptPos(20);
                                pauseTimer = Sprite.script[scriptStart + 7];
                            }
                            break;
                        }
                        case 1: {
                            // While walking, sprite 0 pushes this sprite aside, and contact stops
                            // the walk in pose 15.
                            if (0 != GameWorld.sprites[0].pushApart(index)) {
                                setScriptPos(15);
                                state = 0;
                                break;
                            }
                            posX += velX;
                            break;
                        }
                        case 4: {
                            if (0 == pauseTimer) {
                                // Pays entry 5 once the death blink ends.
                                GameWorld.score += Sprite.script[scriptStart + 5];
                                result = -1;
                            }
                            break;
                        }
                        case 8: {
                            contactSide = pushApart(0);
                            // When the attack clip reaches its end, sprite 0 takes a hit at no
                            // cost if still touching.
                            if (127 == Sprite.script[scriptStart + scriptPos]) {
                                if (0 != contactSide) {
                                    GameWorld.sprites[0].acceptHit(0);
                                }
                                setScriptPos(15);
                                state = 0;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                // Removed only past the edge it moves toward; every removal undoes the enemyCount
                // increment from setup.
                if (0 <= velX) {
                    if (posX - (width >> 1) > GameWorld.cameraX + Display.screenWidth) {
                        result = -1;
                    }
                } else {
                    if (posX + (width >> 1) < GameWorld.cameraX) {
                        result = -1;
                    }
                }
                if (-1 == result) {
                    GameWorld.enemyCount--;
                }
                updateAnimation();
                break;
            }
            case 8: {
                switch (state) {
                    case 0:
                        // Takes damage only while sprite 0 attacks in state 8 from an orthogonally
                        // adjacent cell; division truncates, so a gap of 20 with width 16 counts
                        // as one cell.
                        if (8 == GameWorld.sprites[0].state) {
                            int cellsAcross;
                            if ((cellsAcross = (posX - GameWorld.sprites[0].posX) / width) < 0) {
                                cellsAcross = -cellsAcross;
                            }
                            int cellsDown;
                            if ((cellsDown = (posY - GameWorld.sprites[0].posY) / height) < 0) {
                                cellsDown = -cellsDown;
                            }
                            if ((1 == cellsAcross && 0 == cellsDown)
                                    || (0 == cellsAcross && 1 == cellsDown)) {
                                // Sprite 0's counter above tick means its speed boost is active,
                                // which doubles the damage.
                                int damage = GameWorld.sprites[0].counter > GameWorld.tick ? 2 : 1;
                                setScriptPos(14);
                                // Surviving a hit pauses it in state 5; a kill leaves takeDamage's
                                // state 4.
                                if (takeDamage(damage)) {
                                    counter = 4;
                                    state = 5;
                                }
                            }
                        }
                        break;
                    case 5:
                        // counter 4 lasts 5 frames; until then the case falls into state 4, which
                        // removes only at pauseTimer 0, and the 8-frame blink from takeDamage
                        // outlasts the pause.
                        if (0 >= counter--) {
                            setScriptPos(9);
                            state = 0;
                            break;
                        }
                    case 4: {
                        if (0 == pauseTimer) {
                            // On removal it pays entry 4 and writes 1 into its layer 0 cell.
                            GameWorld.score += Sprite.script[scriptAt(scriptId) + 4];
                            setTile(0, 1);
                            result = -1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                updateAnimation();
                break;
            }
            case 10: {
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0:
                            // Rises to 60 above counter when nearDist is 0 or less in phase 0, and
                            // returns down to counter when nearDist is 3 or less in phase 1; state
                            // 0 rechecks every frame, and this type has no animation step.
                            if ((GameWorld.nearDist <= 0) && (0 == GameWorld.phase)) {
                                state = 2;
                                stateSet = true;
                                break;
                            }
                            if ((GameWorld.nearDist <= 3) && (1 == GameWorld.phase)) {
                                state = 3;
                                stateSet = true;
                            }
                            break;
                        case 2:
                            posY -= velY;
                            if (posY < counter - 60) {
                                posY = counter - 60;
                                state = 0;
                            }
                            break;
                        case 3:
                            posY += velY;
                            if (posY >= counter) {
                                posY = counter;
                                state = 0;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateSet);
                break;
            }
            case 11: {
                int scriptStart = scriptAt(scriptId);
                int direction = GameWorld.getDirection();
                boolean stateSet;
                do {
                    stateSet = false;
                    switch (state) {
                        case 0:
                            // Items are scanned only while no blink is running.
                            if (0 == pauseTimer) {
                                // Items count when their bottom lies within the 50 pixels above
                                // posY.
                                int scanTop = posY - 50;
                                itemValue = 0;
                                // Lane index from x, with the spacing taken from lanes 0 and 1: an
                                // x offset of 80 with spacing 40 is lane 2.
                                int lane = (posX - GameWorld.lanes[0]) / (GameWorld.lanes[7] - GameWorld.lanes[0]);
                                int pushed;
                                // a hazard may push the scan to the neighbouring lane
                                do {
                                    int laneOffset = 7 * lane;
                                    int ringEnd = GameWorld.lanes[laneOffset + 6];
                                    int conveyorIndex = GameWorld.lanes[laneOffset + 5];
                                    int conveyorPos = lane * 2 * GameWorld.rowWidth + (conveyorIndex * 2);
                                    int laneStartIndex = lane * 2 * GameWorld.rowWidth;
                                    int conveyorBase = GameWorld.lanes[laneOffset + 1];
                                    pushed = 0;
                                    while (conveyorIndex != ringEnd) {
                                        int itemType = GameWorld.cells[conveyorPos];
                                        if (0 == (itemType & 0x100)) { // 0x100 marks a cell already handled
                                            int itemInfo = itemType * GameWorld.tileStride;
                                            int itemBottom = conveyorBase + (GameWorld.cells[conveyorPos + 1] >> 3);
                                            if (itemBottom < scanTop) {
                                                break;
                                            }
                                            if (itemBottom < posY) {
                                                // Every item in range is marked handled and
                                                // overwrites itemValue, so only the last one found
                                                // is scored.
                                                GameWorld.cells[conveyorPos] |= 0x100;
                                                itemValue = GameWorld.tileInfo[itemInfo + 6];
                                                // A negative tile value is a hazard; type 1 shifts
                                                // the scan one lane right, type 2 one lane left,
                                                // while no blink is running and that lane exists.
                                                if (0 > itemValue) {
                                                    if (0 == pauseTimer) {
                                                        if ((1 == GameWorld.tileInfo[itemInfo])
                                                                && (lane + 1 < GameWorld.laneCount)) {
                                                            pushed = 1;
                                                            lane++;
                                                            break;
                                                        }
                                                        if ((2 == GameWorld.tileInfo[itemInfo]) && (lane > 0)) {
                                                            pushed = 1;
                                                            lane--;
                                                        }
                                                        break;
                                                    }
                                                    itemValue = 0;
                                                }
                                            }
                                        }
                                        if ((conveyorIndex + 1) == GameWorld.rowWidth) {
                                            conveyorIndex = 0;
                                        } else {
                                            conveyorIndex++;
                                        }
                                        conveyorPos = laneStartIndex + (conveyorIndex * 2);
                                    }
                                } while (1 == pushed);
                                // A positive last value scores, and a negative one starts the
                                // state 5 penalty.
                                if (0 < itemValue) {
                                    GameWorld.score += itemValue;
                                } else if (0 > itemValue) {
                                    value = 0;
                                    state = 5;
                                    stateSet = true;
                                    break;
                                }
                            }
                            // LEFT and RIGHT glide one lane spacing when a lane exists on that
                            // side; otherwise the pose is 14.
                            if ((Canvas.LEFT == direction) && (posX > GameWorld.lanes[0])) {
                                target = posX - (GameWorld.lanes[7] - GameWorld.lanes[0]);
                                velX = -speed;
                                state = 2;
                                setScriptPos(9);
                                stateSet = true;
                                break;
                            }
                            if ((Canvas.RIGHT == direction)
                                    && (posX < GameWorld.lanes[(GameWorld.laneCount - 1) * 7])) {
                                target = posX + (GameWorld.lanes[7] - GameWorld.lanes[0]);
                                velX = speed;
                                state = 3;
                                setScriptPos(9);
                                stateSet = true;
                                break;
                            }
                            setScriptPos(14);
                            break;
                        case 2:
                            posX += velX;
                            if (posX <= target) {
                                posX = target;
                                state = 0;
                            }
                            break;
                        case 3:
                            posX += velX;
                            if (posX >= target) {
                                posX = target;
                                state = 0;
                            }
                            break;
                        case 5: {
                            // Shows pose 17 for entry 5 frames, then charges the negated
                            // itemValue; success blinks for entry 6 frames, and failure goes to
                            // state 9.
                            if (value++ <  Sprite.script[scriptStart + 5]) {
                                setScriptPos(17);
                                break;
                            }
                            if (GameWorld.spend(-itemValue)) {
                                value = 0;
                                pauseTimer = Sprite.script[scriptStart + 6];
                                state = 0;
                                stateSet = true;
                                break;
                            }
                            state = 9;
                            break;
                        }
                        default:
                            break;
                    }
                } while (stateSet);
                updateAnimation();
                break;
            }
            // State 1 flies until fully past the view edge it heads for; state 9, set by paint
            // after a hit, removes it.
            case 13: {
                switch (state) {
                    case 1: {
                        posX += velX;
                        if (0 <= velX) {
                            if (posX - (width >> 1) > GameWorld.cameraX + Display.screenWidth) {
                                result = -1;
                            }
                            break;
                        }
                        if (posX + (width >> 1) < GameWorld.cameraX) {
                            result = -1;
                        }
                        break;
                    }
                    case 9: {
                        result = -1;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 14: {
                switch (state) {
                    case 0: {
                        int scriptStart = scriptAt(scriptId);
                        // Same hit flow as type 2 but with cost entry 11 and score entry 6, and it
                        // always spawns record 8 at its position on removal; with no animation
                        // step here, animFrame keeps its setup flag.
                        if ((0 == separationFrom(0))
                                || (!GameWorld.sprites[0].acceptHit(Sprite.script[scriptStart + 11]))) {
                            posX += velX;
                            break;
                        }
                    }
                    case 5:
                        if (takeDamage(1)) {
                            state = 0;
                            break;
                        }
                    case 4:
                        if (0 == pauseTimer) {
                            GameWorld.spawn(8, posX, posY, 0, 1);
                            GameWorld.score += Sprite.script[scriptAt(scriptId) + 6];
                            result = -1;
                        }
                        break;
                    default:
                        break;
                }
                if (posX + (width >> 1) < GameWorld.cameraX) {
                    result = -1;
                }
                break;
            }
            case 15: {
                switch (state) {
                    case 0: {
                        // Loads its image once the 66-pixel box around posX overlaps the view.
                        int frameLeft = posX - 33;
                        if (frameLeft < GameWorld.cameraX + Display.screenWidth) {
                            if (frameLeft + 66 > GameWorld.cameraX) {
                                // The image number is 110 plus counter, stored in the slot held by
                                // target.
                                images[target] = ImageLoader.load(110 + counter);
                                state = 1;
                            }
                        }
                        break;
                    }
                    case 1:
                        // Frees the slot and is removed once it lies a quarter of the image width
                        // past either edge.
                        if (posX + (images[target].getWidth() >> 2) < GameWorld.cameraX) {
                            images[target] = null;
                            result = -1;
                            break;
                        }
                        if (posX - (images[target].getWidth() >> 2) > GameWorld.cameraX + Display.screenWidth) {
                            images[target] = null;
                            result = -1;
                            break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 16: {
                int scriptStart = scriptAt(scriptId);
                switch (state) {
                    // State 1 empties the meter and falls into state 2.
                    case 1:
                        offset = 0;
                        state = 2;
                    case 2: {
                        short margin = Sprite.script[scriptStart + 2];
                        // Fills 2 pixels per frame at speed 1.
                        offset = offset + (speed << 1);
                        // Keeps filling while offset stays within height plus margin and the
                        // side's key is not pressed.
                        if (height >= offset - margin) {
                            if (Display.getAction() != (0 == value ? Canvas.LEFT : Canvas.RIGHT)) {
                                break;
                            }
                        }
                        int pose = 0 == value ? 12 : 9;
                        // The result depends on where the fill stopped: a low, middle or high
                        // band, or a miss outside 48 to height plus margin.
                        if ((offset >= 48) && (offset <= height + margin)) {
                            // With height 60 and margin 4: stopping at 50 pays entry 3, at 54
                            // entry 4, at 58 entry 5; past 64, or below 48, is a miss that charges
                            // 1.
                            if (offset < 54) {
                                GameWorld.score += Sprite.script[scriptStart + 3];
                                GameWorld.playSound(7);
                            } else if (offset < height - margin) {
                                GameWorld.score += Sprite.script[scriptStart + 4];
                                GameWorld.playSound(9);
                            } else {
                                GameWorld.score += Sprite.script[scriptStart + 5];
                                GameWorld.playSound(11);
                            }
                        } else {
                            pose = 18;
                            GameWorld.spend(1);
                            GameWorld.playSound(0);
                        }
                        // Sprite 0 shows the side's pose, 12 on the left or 9 on the right, or 18
                        // after a miss.
                        GameWorld.sprites[0].setScriptPos(pose);
                        state = 0;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 17:
                // Removed when the next entry is the end marker, so it plays its clip once.
                if (127 == Sprite.script[scriptAt(scriptId) + scriptPos]) {
                    result = -1;
                }
                updateAnimation();
                break;
            default:
                break;
        }
        // Bit 0 of flags takes the lowest bit of pauseTimer, hiding the sprite on even counts; the
        // last pass sees 1, so it always ends visible.
        if (0 < pauseTimer) {
            // blink while paused
            flags &= -2;
            flags |= pauseTimer & 1;
            pauseTimer--;
        }
        return result;
    }

    /**
     * Off-screen positions override the key with a direction back into view; the vertical check
     * runs last, so it wins when both axes are out.
     */
    public int getInput() {
        int key = Display.getKey();
        if (posX < GameWorld.cameraX) {
            key = Canvas.RIGHT;
        } else if (posX >= GameWorld.cameraX + Display.screenWidth) {
            key = Canvas.LEFT;
        }
        if (posY < GameWorld.cameraY) {
            key = Canvas.DOWN;
        } else if (posY >= GameWorld.cameraY + Display.screenHeight) {
            key = Canvas.UP;
        }
        return key;
    }

    /**
     * Cell under posX, posY in the given layer: x 40 with cell width 16 is column 2.
     */
    public int probeTile(int layer) {
        return GameWorld.probe(
                posX / GameWorld.sheets[layer].getCellWidth(), posY / GameWorld.sheets[layer].getCellHeight(),
                layer);
    }

    /**
     * Writes tileValue into the cell under posX, posY in the given layer.
     */
    public void setTile(int layer, int tileValue) {
        GameWorld.placeTile(
                posX / GameWorld.sheets[layer].getCellWidth(), posY / GameWorld.sheets[layer].getCellHeight(),
                layer, tileValue);
    }

    /**
     * Refuses while blinking or when already in state 4, 5 or 9; otherwise it enters state 5 and
     * records the cost, which this sprite's update charges later. The result tells callers such as
     * types 2 and 14 whether to damage themselves.
     */
    public boolean acceptHit(int cost) {
        if (0 != pauseTimer) {
            return false;
        }
        if ((state == 9) || (state == 5) || (state == 4)) {
            return false;
        }
        state = 5;
        pendingCost = cost;
        return true;
    }

    /**
     * Counts the neighbouring cell as blocked when its pixel point lies outside the view, so a
     * move cannot leave the screen; only on-screen cells go to GameWorld.isBlocked.
     */
    public boolean isBlocked(int dx, int dy, int layer) {
        boolean blocked = true;
        int nx = posX + dx * GameWorld.sheets[layer].getCellWidth();
        int ny = posY + dy * GameWorld.sheets[layer].getCellHeight();
        if ((nx >= GameWorld.cameraX) && (nx < GameWorld.cameraX + Display.screenWidth)) {
            if ((ny >= GameWorld.cameraY) && (ny < GameWorld.cameraY + Display.screenHeight)) {
                blocked = GameWorld.isBlocked(posX / GameWorld.sheets[layer].getCellWidth() + dx,
                        posY / GameWorld.sheets[layer].getCellHeight() + dy, layer);
            }
        }
        return blocked;
    }

    /**
     * X draw offset of the current frame for this bitmap, taken from GameWorld.frameX.
     */
    public int getOffsetX() {
        return GameWorld.frameX(imageIndex, animFrame);
    }

    /**
     * Y draw offset of the current frame for this bitmap, taken from GameWorld.frameY.
     */
    public int getOffsetY() {
        return GameWorld.frameY(imageIndex, animFrame);
    }

    /**
     * Returns true while the sprite survives, and also when health is already 0 or less, which
     * changes nothing; each hit sets pauseTimer to target. Health 1 hit for 2 ends at 0 with state
     * 4 and returns false.
     */
    public boolean takeDamage(int damage) {
        if (0 < health) {
            health -= damage;
            pauseTimer = target;
            if (health <= 0) {
                state = 4;
                health = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Draws only while bit 0 of flags is set; xOffset and yOffset are the view origin subtracted
     * from world positions, and most types use the default strip drawing.
     */
    public void paint(Graphics graphics, int xOffset, int yOffset) {
        if ((flags & 1) == 1) {
            int scriptStart;
            switch (type) {
                case 5:
                    scriptStart = scriptAt(scriptId);
                    // Draws entry 2 lines in the record's color, stacked upward one pixel apart
                    // and each entry 1 plus 11 pixels long, then the frame at entries 11 and 12
                    // offset by 25.
                    for (int j = 0; j < Sprite.script[scriptStart + 2]; j++) {
                        graphics.setColor(target);
                        graphics.drawLine(posX - xOffset,
                                posY - yOffset - j,
                                posX + Sprite.script[scriptStart + 1] - xOffset + 11,
                                posY - yOffset - j);
                    }
                    GameWorld.drawSprite(graphics, GameWorld.bitmaps[imageIndex],
                            Sprite.script[scriptStart + 11] - xOffset + 25,
                            Sprite.script[scriptStart + 12] - yOffset + 25,
                            frameOffset + animFrame * width, 0, width,
                            height, facing);
                    break;
                case 10:
                    // Draws tile sheet number value shifted by the sprite position, then sets the
                    // clip back to the whole screen for later drawing.
                    GameWorld.sheets[value].paint(graphics, xOffset - posX, yOffset - posY);
                    graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
                    break;
                case 11: {
                    GameWorld.drawSprite(graphics, GameWorld.bitmaps[imageIndex],
                            posX - xOffset + (0 == facing ? getOffsetX() : -(width + getOffsetX())),
                            posY - yOffset + getOffsetY(), frameOffset + animFrame * width,
                            0, width, height, facing);
                    break;
                }
                case 13: {
                    int distance = width;
                    // The beam's hit test runs here: the first touching sprite of another type,
                    // other than the shooter, that accepts a hit ends the beam, which then reaches
                    // only to that sprite, and update removes it in state 9.
                    int hitIndex = findNeighbor(13);
                    if ((-1 < hitIndex) && (GameWorld.sprites[hitIndex].acceptHit(1))) {
                        state = 9;
                        if ((distance =
                                (GameWorld.sprites[hitIndex].posX - posX)) < 0) {
                            distance = -distance;
                        }
                    }

                    // height red lines stacked upward form the beam.
                    for (int i = 0; i < height; i++) {
                        graphics.setColor(0xFFFF0000);
                        graphics.drawLine(posX - xOffset, (posY - yOffset) - i - 1, posX + distance - xOffset,
                                (posY - yOffset) - i - 1);
                    }

                    break;
                }
                case 14:
                    // A leader, with animFrame 0, also shows a 9 by 9 marker that alternates
                    // between two frames with the parity of tick.
                    if (0 == animFrame) {
                        GameWorld.drawSprite(graphics, GameWorld.bitmaps[imageIndex],
                                posX - xOffset + 30, posY - yOffset - 10,
                                9 * (GameWorld.tick & 1), 0, 9, 9,
                                facing);
                    }

                    GameWorld.drawSprite(graphics, GameWorld.bitmaps[imageIndex],
                            posX - xOffset + (0 == facing ? getOffsetX() : -(width + getOffsetX())),
                            posY - yOffset + getOffsetY(), frameOffset, 0, width,
                            height, facing);
                    break;
                case 15:
                    // Draws the image centred on posX with its bottom at posY, a black frame one
                    // pixel outside it, a 32 by 11 label strip and the caption for counter.
                    if (1 == state) {
                        GameWorld.drawSprite(graphics, images[target],
                                posX - xOffset - (images[target].getWidth() >> 1),
                                posY - yOffset - images[target].getHeight(), 0, 0, images[target].getWidth(),
                                images[target].getHeight(), 0);
                        graphics.setColor(0xFF000000);
                        graphics.drawRect(posX - xOffset - (images[target].getWidth() >> 1) - 1,
                                posY - yOffset - images[target].getHeight() - 1, images[target].getWidth() + 1,
                                images[target].getHeight() + 1);
                        GameWorld.drawSprite(graphics, GameWorld.hudImage, posX - xOffset - 36, posY - yOffset - 11, 66, 0,
                                32, 11, 0);
                        GameWorld.drawLabel(graphics, GameWorld.caption(counter), 5, posX - xOffset, posY - yOffset - 11);
                    }
                    break;
                case 16: {
                    // power meter, filled up to the current offset
                    int fill = height + 6 >= offset ? offset : height + 6;
                    graphics.setColor(0xFF000000);
                    graphics.fillRect(posX - 1, posY - height - 1 - 6, width + 2, height + 2 + 6);
                    graphics.setColor(0xFFFFFFFF);
                    graphics.drawRect(posX - 2, posY - height - 2 - 6, width + 3, height + 3 + 6);
                    graphics.fillRect(posX, posY - fill, width, fill);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(posX - 2, posY - height - 1, posX + width + 1, posY - height - 1);
                    break;
                }
                case 18:
                    // The overlay frame is the strip index of frameOffset plus animFrame and must
                    // stay below 11, the number of pairs in frameOffsets; there is no break, so
                    // the default case draws the body over the overlay.
                    int overlayFrame = frameOffset / width + animFrame;
                    int offsetX = frameOffsets[overlayFrame << 1];
                    int offsetY = frameOffsets[(overlayFrame << 1) + 1];
                    GameWorld.drawSprite(graphics, GameWorld.bitmaps[2],
                            posX - xOffset + offsetX, posY - yOffset + offsetY,
                            0, 0, 36,
                            36, facing);
                default:
                    // Frames sit side by side in the bitmap: frameOffset 0, width 24 and animFrame
                    // 3 read from x 72; when facing is not 0 the x offset is mirrored around posX.
                    GameWorld.drawSprite(graphics, GameWorld.bitmaps[imageIndex],
                            posX - xOffset + (0 == facing ? getOffsetX() : -(width + getOffsetX())),
                            posY - yOffset + getOffsetY(), frameOffset + animFrame * width, 0, width,
                            height, facing);
                    break;
            }
        }
    }


}
