package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that loads the table, runs the frame loop in run() while dirty is set, and
 * draws entities in three layers.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static BitmapFont app;

    public Vector sprites;

    public PhysicsWorld board;

    public Ball board2;

    public Vector effects = new Vector();

    public Vector pendingEvents = new Vector();

    public Hashtable configTable;

    public Hashtable actionTable;

    public Hashtable fieldTable;

    public Hashtable effectTable;

    public Hashtable imageTable;

    public Hashtable pathPointsC;

    public Hashtable imageTable2;

    public Hashtable animTable;

    public Hashtable animationTable;

    public Vector moveQueue = new Vector();

    public Hashtable resourceTable;

    public Hashtable layoutTable;

    public Hashtable levelTable;

    public Hashtable conditionTable;

    public Hashtable objectTable;

    public Hashtable actionMap;

    public Hashtable items;

    /**
     * The divisor applied to every shape coordinate read from the table.
     */
    public static final int KEY_ID = FixedMath.parse("1");

    public byte screenState = 0x0;

    public byte level2;

    public long frameTime;

    public int scrollX;

    public int elapsed;

    public int margin = 12;

    public int layoutY;

    public int loadStage;

    public long codeStartTime = 0;

    public String hintText;

    public Sprite cursorWidget;

    public Sprite playerWidget;

    public int chainCount;

    public Sprite rightTile;

    public Sprite[] buttons;

    public int bonusTimer;

    public Sprite[] discardPile;

    public int insuranceBet;

    public byte lastCommand;

    public boolean dirty;

    public boolean cheatActive;

    public int cheatX;

    public int cheatY;

    public boolean isCancelled;

    public boolean isDoubleDown;

    public boolean isInsurance;

    public boolean isSurrendered;

    public boolean codeTiming;

    public boolean flipActive;

    public boolean isFlipping;

    public boolean drainFlag;

    public int flipTicks;

    public boolean soundOn = true;

    public boolean isLocked;

    public ScoreListener bumperHandler;

    public ScoreListener buttonDeal;

    public Vector history;

    public int menuPosition;

    private void loadTables() {
        try {
            discardPile = null;
            sprites = null;
            // Each table is replaced, so a reload starts empty. The final-initialised vectors are
            // cleared instead of replaced.
            sprites = new Vector();
            history = null;
            history = new Vector();
            board = null;
            board = new PhysicsWorld();
            layoutTable = null;
            layoutTable = new Hashtable();
            levelTable = null;
            conditionTable = null;
            levelTable = new Hashtable();
            conditionTable = new Hashtable();
            objectTable = null;
            objectTable = new Hashtable();
            actionMap = null;
            actionMap = new Hashtable();
            items = null;
            items = new Hashtable();
            actionTable = null;
            actionTable = new Hashtable();
            fieldTable = null;
            fieldTable = new Hashtable();
            effectTable = null;
            effectTable = new Hashtable();
            moveQueue.removeAllElements();
            resourceTable = null;
            resourceTable = new Hashtable();
            PhysicsWorld.setGravity(
                    FixedMath.toFixed(0),
                    FixedMath.toFixed(100),
                    FixedMath.toFixed(0));
            PhysicsWorld.setStepCount(FixedMath.toFixed(33));
            PhysicsWorld.setIterations(6);
            pendingEvents.removeAllElements();
            effects.removeAllElements();
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/table.cdb"));
            loadStage = 3;
            // The first int of the file sizes this array. Each body read below fills the next
            // slot, so a file with more bodies than this count throws, and the catch at the end
            // stops loading.
            discardPile = new Sprite[stream.readInt()];
            int spriteIndex = 0;
            byte[] imageTypes = new byte[stream.readShort()];
            String[] imageNames = new String[imageTypes.length];
            Hashtable images = new Hashtable();
            for (int n = 0; n < imageTypes.length; ++n) {
                imageTypes[n] = stream.readByte();
                imageNames[n] = stream.readUTF();
                // An image named 2.png is loaded from 1.png instead.
                if (imageNames[n].equals("2.png")) {
                    imageNames[n] = "1.png";
                }
                // Images are cached by name, so entities that name the same file share one Image.
                if (!images.containsKey(imageNames[n])) {
                    images.put(imageNames[n], Image.createImage("/res/" + imageNames[n]));
                }
            }
            System.gc();
            Thread.yield();
            loadStage = 4;
            short entityCount = stream.readShort();
            for (int n = 0; n < entityCount; ++n) {
                int entityId = stream.readInt();
                byte imageIndex = stream.readByte();
                Entity entity = new Entity(entityId, imageTypes[imageIndex], (Image) images.get(imageNames[imageIndex]));
                if (n == 0) {
                    // elapsed takes the height and scrollX the width of the first entity's image.
                    elapsed = entity.image.getHeight();
                    scrollX = entity.image.getWidth();

                    // the first entity gets its own mutable copy of the image
                    Image copy = Image.createImage(scrollX, elapsed);
                    Graphics copyGraphics = copy.getGraphics();
                    copyGraphics.drawImage(entity.image, 0, 0, 0);
                    entity.image = null;
                    entity.image = copy;
                }
                // The layer is stored as a shift, so the bytes 0, 1 and 2 become 1, 2 and 4. These
                // are the only values the three drawLayer methods match.
                entity.layer = (1 << stream.readByte());
                short x = stream.readShort();
                int y = stream.readShort();
                if (n == 0) {
                    // Only the first entity is moved down by 66.
                    y += 66;
                }
                entity.place(x, y, entity.layer);
                byte bodyCount = stream.readByte();
                for (int b = 0; b < bodyCount; b++) {
                    int spriteId = stream.readInt();
                    byte shapeType = stream.readByte();
                    Sprite sprite = new Sprite(spriteId, this);
                    ((PhysicsBody) sprite).layerMask = (byte) entity.layer;
                    // Only shape types 0 and 1 read shape data. Any other value reads nothing here
                    // and sets no shape.
                    switch (shapeType) {
                        case 0: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            int v3 = stream.readShort();
                            int v4 = stream.readShort();
                            sprite.setShape((byte) 1,
                                    new Vec2(FixedMath.div(FixedMath.toFixed(v1), KEY_ID), FixedMath.div(FixedMath.toFixed(v2), KEY_ID)),
                                    new Vec2(FixedMath.div(FixedMath.toFixed(v3), KEY_ID), FixedMath.div(FixedMath.toFixed(v4), KEY_ID)), 0);
                            break;
                        }

                        case 1: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            // The third value is halved before use; for example, 20 becomes 10.
                            int v3 = stream.readShort() >> 1;
                            sprite.setShape((byte) 3,
                                    new Vec2(FixedMath.div(FixedMath.toFixed(v1), KEY_ID), FixedMath.div(FixedMath.toFixed(v2), KEY_ID)),
                                    new Vec2(0, 0),
                                    FixedMath.div(FixedMath.toFixed(v3), KEY_ID));
                            break;
                        }
                    }
                    sprite.kind = stream.readByte();
                    // Extra data per kind: kind 0 reads two numbers and a flag, 1 reads a group
                    // byte, and 2 reads a link id as text. Other kinds read nothing more.
                    switch (sprite.kind) {
                        case 0: {
                            sprite.minValue = FixedMath.parse(stream.readUTF());
                            sprite.maxValue = FixedMath.parse(stream.readUTF());
                            if (stream.readByte() == 0) {
                                ((PhysicsBody) sprite).layerMask = 3;
                            }
                            break;
                        }

                        case 1: {
                            sprite.minValue = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            sprite.group = stream.readByte();
                            ((PhysicsBody) sprite).layerMask = 3;
                            // Kind 1 and kind 2 sprites are indexed by id as a string. Kind 0
                            // sprites are found only through their entity and discardPile.
                            layoutTable.put(sprite.id + "", sprite);
                            break;
                        }

                        case 2: {
                            sprite.linkId = Integer.parseInt(stream.readUTF());
                            sprite.minValue = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            ((PhysicsBody) sprite).layerMask = 2;
                            if (sprite.id == 1709364487) {
                                ((PhysicsBody) sprite).layerMask = 1;
                            }
                            objectTable.put(sprite.id + "", sprite);
                            break;
                        }
                    }
                    readSection(sprite, stream);
                    entity.addSprite(sprite);
                    board.addBody(sprite);
                    // Each sprite's starting minValue is recorded as text, keyed by its id.
                    resourceTable.put(sprite.id + "", sprite.minValue + "");
                    discardPile[spriteIndex] = sprite;
                    ++spriteIndex;
                }
                // Types 0, 8, 9 and 10 are kept only in their own tables and never enter sprites,
                // so the layer loops never draw them. All other types, including 4 and 5, are
                // drawn.
                switch (entity.type) {
                    case 0: {
                        entity.mode = 2;
                        items.put(entity.id + "", entity);
                        break;
                    }

                    case 8: {
                        entity.mode = 2;
                        fieldTable.put(entity.id + "", entity);
                        break;
                    }

                    case 9:
                        entity.mode = 2;
                        actionTable.put(entity.id + "", entity);
                        break;

                    case 10:
                        entity.mode = 2;
                        effectTable.put(entity.id + "", entity);
                        break;
                    default:
                        addSprite(entity);
                        break;
                }
                // Types 4 and 5 are also listed here so that buildTrajectories can find their
                // sprites.
                if (entity.type == 4) {
                    pendingEvents.addElement(entity);
                }
                if (entity.type == 5) {
                    effects.addElement(entity);
                }
            }
            loadStage = 5;
            System.gc();
            Thread.yield();
            final Runtime runtime = Runtime.getRuntime();
            runtime.freeMemory();
            short pathCount = stream.readShort();
            // per path: [0] = id, link flag and up to 8 linked path ids; [1] = point coordinates
            int[][][] paths = new int[pathCount][2][];
            for (int n = 0; n < pathCount; n++) {
                paths[n][0] = new int[10];
                int pathId = stream.readInt();
                paths[n][0][0] = pathId;
                stream.readByte();
                byte linkFlag = stream.readByte();
                // Only a flag byte of 0 is kept as 0; anything else becomes -1. Later steps test
                // for 0 to decide whether this path owns links.
                paths[n][0][1] = (linkFlag == 0) ? linkFlag : -1;
                // All eight link strings are always read so the stream stays aligned. They are
                // parsed as ids only when the flag is 0.
                for (int link = 0; link < 8; ++link) {
                    if (paths[n][0][1] == 0) {
                        paths[n][0][link + 2] = Integer.parseInt(stream.readUTF());
                    } else {
                        paths[n][0][link + 2] = -1;
                        stream.readUTF();
                    }
                }
                readSection(null, stream);
                int pointCount = stream.readInt();
                // long point lists keep only every fifth point
                paths[n][1] = new int[(pointCount > 20 ? pointCount / 5 : pointCount) * 2];
                int coordIndex = 0;
                for (int point = 0; point < pointCount; ++point) {
                    // Point 45 of a 47-point list is a multiple of five but finds the array full,
                    // so the bound check skips it. Skipped points are still read so the stream
                    // stays aligned.
                    if (pointCount > 20 && (point % 5 != 0 || coordIndex + 1 >= paths[n][1].length)) {
                        stream.readShort();
                        stream.readShort();
                    } else {
                        paths[n][1][coordIndex++] = FixedMath.toFixed(stream.readShort());
                        paths[n][1][coordIndex++] = FixedMath.toFixed(stream.readShort());
                    }
                }
            }
            loadStage = 6;
            for (int n = 0; n < paths.length; ++n) {
                int count = 0;
                // Holds at most 100 ints (50 points) for a path plus all its links. A larger total
                // throws, and the catch at the end stops loading.
                final int[] merged = new int[100];
                for (int k = 0; k < merged.length; ++k) {
                    merged[k] = -1;
                }
                // Only paths with a zero flag become Effects. Paths with other flags exist only to
                // be appended to the paths that link them.
                if (paths[n][0][1] == 0) {
                    for (int k = 0; k < paths[n][1].length; ++k) {
                        merged[count++] = paths[n][1][k];
                    }
                    // append the points of every linked path
                    for (int link = 0; link < 8; ++link) {
                        if (paths[n][0][link + 2] != -1) {
                            // Every path with a matching id is appended, so a duplicated id adds
                            // its points twice.
                            for (int other = 0; other < paths.length; ++other) {
                                if (paths[other][0][0] == paths[n][0][link + 2]) {
                                    for (int k = 0; k < paths[other][1].length; ++k) {
                                        merged[count++] = paths[other][1][k];
                                    }
                                }
                            }
                        }
                    }
                    Effect effect = new Effect(paths[n][0][0]);
                    int used = 0;
                    // -1 marks unused slots, so the count of other entries gives the length of the
                    // trimmed point array.
                    for (int k = 0; k < merged.length; ++k) {
                        if (merged[k] != -1) {
                            ++used;
                        }
                    }
                    final int[] points = new int[used];
                    for (int k = 0; k < points.length; ++k) {
                        points[k] = merged[k];
                    }
                    effect.setPoints(points);
                    board.addEffect(effect);
                    actionMap.put(effect.id + "", effect);
                }
            }
            stream.close();
            // These sprites are looked up from the loaded tables, so this must run after the reads
            // above.
            playerWidget = findWidget(-1267346286);
            cursorWidget = findWidget(414998363);
            rightTile = findWidget(-960183416);
            buttons = new Sprite[4];
            final int[] buttonIds = new int[]{-1669908746, -1263613789, -1981960918, -1698465452};
            for (int n = 0; n < buttons.length; ++n) {
                buttons[n] = findWidget(buttonIds[n]);
            }
        } catch (Exception e) {
            logMessage("initTable error");
            e.printStackTrace();
            e.getMessage();
        }
        System.gc();
        Thread.yield();
    }

    private void spawnBall() {
        board2 = new Ball(-1, -1, (byte) 7, this);
        sprites.addElement(board2);
    }

    private void buildTrajectories() {
        imageTable = null;
        configTable = null;
        pathPointsC = null;
        imageTable2 = null;
        animTable = null;
        animationTable = null;
        imageTable = new Hashtable();
        configTable = new Hashtable();
        pathPointsC = new Hashtable();
        imageTable2 = new Hashtable();
        animTable = new Hashtable();
        animationTable = new Hashtable();
        if (pendingEvents != null) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                Entity entity;
                if ((entity = (Entity) pendingEvents.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {

                            imageTable.put(sprite.getKey() + "", "0");

                            // Every sprite of a type 4 or 5 entity must have a MotionModel shape.
                            // Otherwise this cast throws, and nothing here catches it.
                            Vec2 start = ((MotionModel) sprite.shape).getStart();
                            Vec2 end = ((MotionModel) sprite.shape).getEnd();

                            // 24 samples rotated step by step around the segment start
                            Vec2[] points = new Vec2[24];
                            Vec2[] normals = new Vec2[24];

                            for (int n = 0; n < points.length; ++n) {
                                points[n] = new Vec2();
                                normals[n] = new Vec2();
                            }

                            // Sample 0 is the segment midpoint. The offset from the start to the
                            // midpoint is then rotated around the start by n * 2 for n = 1..23, so
                            // sample 23 uses toFixed(46).
                            points[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);

                            normals[0].assign(sprite.shape.normal);

                            Vec2 offset = new Vec2(points[0]);
                            offset.subtract(start);
                            Vec2 point = new Vec2();
                            Vec2 normal = new Vec2();
                            for (int n = 1; n < points.length; ++n) {
                                point.assign(offset);
                                point.rotate(FixedMath.toFixed(n * 0x2));
                                point.add(start);
                                points[n].assign(point);

                                // Each normal is rotated by the same amount as its point, so
                                // normals[n] pairs with points[n].
                                normal.assign(normals[0]);
                                normal.rotate(FixedMath.toFixed(n * 0x2));
                                normals[n].assign(normal);
                            }
                            // Points go to configTable and normals to imageTable2, both keyed by
                            // the sprite key.
                            configTable.put(sprite.getKey() + "", points);
                            imageTable2.put(sprite.getKey() + "", normals);
                        }
                    }
                }
            }
        }

        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                Entity entity;
                if ((entity = (Entity) effects.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {
                            animTable.put(sprite.getKey() + "", "0");

                            Vec2 start = ((MotionModel) sprite.shape).getStart();
                            Vec2 end = ((MotionModel) sprite.shape).getEnd();

                            // same as above, rotated the other way
                            Vec2[] points = new Vec2[24];
                            Vec2[] normals = new Vec2[24];

                            for (int n = 0; n < points.length; ++n) {
                                points[n] = new Vec2();
                                normals[n] = new Vec2();
                            }
                            points[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);
                            normals[0].assign(sprite.shape.normal);
                            Vec2 offset = new Vec2(points[0]);
                            offset.subtract(start);
                            Vec2 point = new Vec2();
                            Vec2 normal = new Vec2();
                            for (int n = 1; n < points.length; ++n) {
                                point.assign(offset);
                                point.rotate(-FixedMath.toFixed(n * 0x2));
                                point.add(start);
                                points[n].assign(point);
                                normal.assign(normals[0]);
                                normal.rotate(-FixedMath.toFixed(n * 0x2));
                                normals[n].assign(normal);
                            }
                            // In this block the points go to animationTable and the normals to
                            // pathPointsC.
                            animationTable.put(sprite.getKey() + "", points);
                            pathPointsC.put(sprite.getKey() + "", normals);
                        }
                    }
                }
            }
        }
    }

    private void stepBoard() {
        // Physics advances only while the ball has not been launched.
        if (!board2.launched) {
            board.step(UiConstants.SCALE);
        }
    }

    private void addSprite(Entity entity) {
        if (entity != null) {
            sprites.addElement(entity);
        }
    }

    private void drawLayerBase(Graphics graphics, int x, int y) {
        // Clears the 240 x 320 area to black, so this layer must be drawn before the other two.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, 240, 320);

        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            // Entities with id -1 are skipped in every layer.
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x1) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerMiddle(Graphics graphics, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x2) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerTop(Graphics graphics, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x4) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    public final void run() {
        try {
            while (dirty) {
                long timeUpdate = System.currentTimeMillis();
                switch (screenState) {
                    case 0x0:
                        // Only one direction applies per frame, checked in this order, and each
                        // moves 6 pixels.
                        if (cheatActive) {
                            if (isCancelled) {
                                cheatY -= 0x6;
                            } else if (isDoubleDown) {
                                cheatY += 0x6;
                            } else if (isInsurance) {
                                cheatX -= 0x6;
                            } else if (isSurrendered) {
                                cheatX += 0x6;
                            }
                        }
                        break;
                    case 0x4:
                        updateStateFour();
                        break;
                }
                repaint();
                // The 50 ms sleep is included in frameTime, so each frame measures at least about
                // 50 ms.
                Thread.sleep(0x32);
                frameTime = System.currentTimeMillis() - timeUpdate;
                if (codeTiming) {
                    // Code timing switches itself off 5000 ms after codeStartTime.
                    if ((System.currentTimeMillis() - codeStartTime) > 0x1388) {
                        codeTiming = false;
                    }
                }
            }
        } catch (Exception e) {
            logMessage("run error!!!");
            e.printStackTrace();
        }
    }

    private void updateGame() {
        if (board2 != null) {
            if (isFlipping) {
                // flipTicks counts 0 to 4 over five calls. The sixth call resets it and sets the
                // three widgets' minValue back to 1; bonusTimer follows the same count below.
                if (flipTicks < 0x5) {
                    ++flipTicks;
                } else {
                    flipTicks = 0x0;
                    isFlipping = false;
                    if (playerWidget != null) {
                        playerWidget.minValue = FixedMath.parse("1");
                    }
                    if (cursorWidget != null) {
                        cursorWidget.minValue = FixedMath.parse("1");
                    }
                    if (rightTile != null) {
                        rightTile.minValue = FixedMath.parse("1");
                    }
                }
            }

            if (drainFlag) {
                if (bonusTimer < 0x5) {
                    ++bonusTimer;
                } else {
                    bonusTimer = 0x0;
                    drainFlag = false;
                    if (buttons != null) {
                        for (int n = 0x0; n < buttons.length; ++n) {
                            // Each button is used without a null check, so all four lookups must
                            // have succeeded.
                            buttons[n].state = 0x0;
                        }
                    }
                }
            }

            if (cheatActive) {
                board2.setPosition(cheatX, cheatY);
            }

            stepBoard();
            board2.update();
            clampCamera();

            updateItems();
            resetWidgets();

            // board2 is checked again because the calls above run with it in use.
            if (board2 != null && !board2.launched) {
                tickTimer();
            }

            if (board2 != null) {
                hintText = FixedMath.format(((PhysicsBody) board2.sprite).velocity.length());
                // The speed text is logged only when the speed exceeds toFixed(33).
                if (((PhysicsBody) board2.sprite).velocity.length() > FixedMath.toFixed(33)) {
                    logMessage(hintText);
                }
            }
        }

        // chainCount stops growing at 8.
        if (flipActive && chainCount < 0x8) {
            ++chainCount;
        }

        tickScript();
        updateTutorial();
    }

    public final void hideNotify() {
        // Leaving the screen during state 0 locks the game and switches to mode 1.
        if (screenState == 0x0) {
            isLocked = true;
            setMode((byte) 1);
        }
        if (soundOn) {
            if (buttonDeal != null) {
                if (buttonDeal.player != null) {
                    // The sound is paused only when the player reports state 400.
                    if (buttonDeal.player.getState() == 400) {
                        buttonDeal.pause();
                    }
                }
            }
        }
    }

    public final void showNotify() {
        // Because && binds tighter than ||, state 3 resumes sound only when lastCommand is 2.
        if (soundOn && (screenState == 0x2 || screenState == 0x6 || screenState == 0x8 || screenState == 0x7 || screenState == 0xA || screenState == 0x3 && lastCommand == 0x2) && bumperHandler != null) {
            bumperHandler.play(-0x1);
        }
    }

    public final int getGameAction(int keyCode) {
        // The low codes and the digit key codes 50, 56, 52, 54 and 53 ('2', '8', '4', '6', '5')
        // give 1, 6, 2, 5 and 8. These equal Canvas UP, DOWN, LEFT, RIGHT and FIRE.
        switch (keyCode) {
            case 1:
            case 50:
                return 1;

            case 2:
            case 56:
                return 6;

            case 3:
            case 52:
                return 2;

            case 4:
            case 54:
                return 5;

            case 5:
            case 6:
            case 53:
                return 8;

            case 7:
            case 11:
                return 7;

            default:
                // Unmapped keys return 10000, which matches none of the action values above.
                return 10000;
        }
    }
}
