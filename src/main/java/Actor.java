import javax.microedition.lcdui.Graphics;

/**
 * Animated object: a sprite, the animation playing on it and a position. World entities (the
 * ball, and the players through Unit) keep a fixed-point world position that updateScreenPos
 * projects to map pixels; UI actors set screenX/screenY directly.
 */
class Actor {

    /** Sprite sheet this actor is drawn from. */
    public Sprite sprite;
    /** Current animation, frame index within it, and the sprite frame that index resolves to. */
    public int anim;
    public int aframe;
    public int frame;
    /** Time spent on the current animation frame, in ms. */
    public int timer;
    /** When not 0, replaces every frame duration of the animation (in the file's 10 ms units). */
    public int delay;
    /** A looping animation wraps round; otherwise it stops on its last frame and sets finished. */
    public boolean looping = true;
    public boolean finished;
    public boolean visible = true;
    /** Drawn mirrored horizontally. */
    public boolean flipped;
    /** Palette passed to the sprite; -1 uses the sprite's own palette field. */
    public int palette = -1;
    /** Map-pixel position; the camera is subtracted when drawing. */
    public int screenX;
    public int screenY;
    /** Fixed-point world position (goal lines at x = +-0x21000) and velocity. */
    public int worldX;
    public int worldY;
    public int worldZ;
    public int velX;
    public int velY;
    public int velZ;
    /** 0 player, 2 ball, 3 goal/shadow; other values belong to the match logic. */
    public int kind;
    /** 2 = drawn at once under the sorted actors, 3 = neither drawn nor advanced. */
    public int renderMode;
    /** 0 = active: step() runs every logic frame. */
    public int state;
    /** Camera focus point. */
    public int focusX;
    public int focusY;

    /** Milliseconds elapsed since the previous frame (capped at 100 by the caller). */
    static int elapsed;

    /** Actors drawn from Sprite.sprites[k]; [1], [3] and [4] are re-inited after their sprite loads. */
    public static Actor[] instances;
    /** World entities and their count. */
    public static Actor[] actors;
    public static int actorCount;
    /** Draw list sorted by screen y, and its size. */
    public static Actor[] sortList;
    public static int sortCount;
    /** Sorting position of the ball while it is inserted in sortList. */
    public static int overrideX;
    public static int overrideY;
    /** Actor left out of the draw loop (none unless the match logic sets one). */
    public static Actor excludedActor;
    /** The ball, under the two names the code uses: ballActor (match logic) and drawnBall (draw order). */
    public static Actor ballActor;
    public static Actor drawnBall;
    /** Holder of the camera focus points. */
    public static Actor camera;
    public static Actor markerActor;
    public static Actor effectActor;
    public static Actor bonusActor;
    public static Actor kitFigure;
    public static Actor menuItemActor;
    public static Actor softKey;
    public static Actor firstMarker;
    public static Actor secondMarker;
    public static Actor thirdMarker;
    public static Actor repeatMarker;
    /** Indicators drawn over a unit by drawOnUnit(). */
    public static Actor controlCursor;
    public static Actor secondCursor;
    /** Interface actor; the other names are used by different screens. */
    public static Actor ui;
    public static Actor shared;
    public static Actor titleBar;
    public static Actor scoreBoard;
    public static Actor interfaceActor;
    /** Set-piece marker. */
    public static int markerType;
    public static int markerX;
    public static int markerY;
    public static boolean markerHidden;
    /** Ball re-projection control. */
    public static boolean trackingEnabled;
    public static boolean redrawing;
    /** Camera pan increment (/256). */
    public static int panStep;

    /**
     * Creates an actor with a new empty sprite; the caller loads the sprite.
     */
    static Actor create() {
        Actor actor = new Actor();
        actor.sprite = new Sprite();
        return actor;
    }

    private static Actor createWithSprite(Sprite sprite) {
        Actor actor = new Actor();
        actor.sprite = sprite;
        return actor;
    }

    /**
     * Creates the sprite table and the fonts, the colour ramps, the empty sprites that the loader
     * fills later, and the interface and world actors. Called once the "/o" strings are read.
     * Frames are not resolved here; the sprites are still empty until their load step.
     */
    static void initTables() {
        Sprite.sprites = new Sprite[11];
        for (int i = 1; i < 11; i++) {
            if (i < 5 || i > 7) {
                Sprite.sprites[i] = new Sprite();
                Sprite.sprites[i].slot = i;
            }
        }
        // Fonts for text styles 0..2.
        for (int i = 0; i < 3; i++) {
            Sprite.sprites[8 + i].load("/font" + i);
        }
        Sprite.loadColors("/k");
        // The interface sprite is needed from the sound question on, and the players for the kit
        // preview, both before any match loads.
        Sprite.sprites[2].load(ResourceReader.loadString(472));
        Sprite.sprites[1].load(ResourceReader.loadString(471));
        GameCanvas.textBoxIcon = new Sprite();
        GameCanvas.goalBanner = new Sprite();
        GameCanvas.bannerIcon = new Sprite();
        GameCanvas.tileSprites = new Sprite[2];
        GameCanvas.tileSprites[0] = new Sprite();
        GameCanvas.tileSprites[1] = new Sprite();

        instances = new Actor[5];
        for (int i = 1; i < 5; i++) {
            instances[i] = createWithSprite(Sprite.sprites[i]);
        }
        // sprites[1] players, [2] interface, [3] ball, [4] effects.
        kitFigure = instances[1];
        ui = shared = titleBar = scoreBoard = interfaceActor = instances[2];
        ballActor = drawnBall = instances[3];
        ballActor.kind = 2;
        effectActor = instances[4];
        effectActor.looping = false;
        bonusActor = createWithSprite(Sprite.sprites[4]);
        bonusActor.looping = false;
        markerActor = createWithSprite(Sprite.sprites[2]);
        menuItemActor = createWithSprite(Sprite.sprites[2]);
        softKey = createWithSprite(Sprite.sprites[2]);
        firstMarker = createWithSprite(Sprite.sprites[2]);
        secondMarker = createWithSprite(Sprite.sprites[2]);
        thirdMarker = createWithSprite(Sprite.sprites[2]);
        repeatMarker = createWithSprite(Sprite.sprites[2]);
        controlCursor = createWithSprite(Sprite.sprites[2]);
        secondCursor = createWithSprite(Sprite.sprites[2]);
        Sprite.main = createWithSprite(Sprite.sprites[2]);
        camera = new Actor();

        actors = new Actor[32];
        sortList = new Actor[32];
        actors[0] = ballActor;
        actorCount = 1;
    }

    /**
     * Per-frame clock: stores the elapsed milliseconds used by advance().
     */
    static void tickClock(int ms) {
        elapsed = ms;
    }

    /**
     * Starts animation newAnim from its first frame, unless it is already playing and restart is
     * false. Either way the sprite frame is resolved again.
     */
    public void setAnimation(int newAnim, boolean restart) {
        if (restart || newAnim != anim) {
            anim = newAnim;
            aframe = 0;
            timer = 0;
            finished = false;
        }
        frame = sprite.animFrame(anim, aframe);
    }

    /**
     * Restarts the current animation.
     */
    public void restartAnimation() {
        setAnimation(anim, true);
    }

    /**
     * Advances the animation by the elapsed time, at most one frame per call.
     */
    public void advance() {
        if (finished) {
            return;
        }
        timer += elapsed;
        int duration = (delay != 0 ? delay : sprite.animDuration(anim, aframe)) * 10;
        if (timer >= duration) {
            timer = 0;
            if (aframe + 1 < sprite.animLength(anim)) {
                aframe++;
            } else if (looping) {
                aframe = 0;
            } else {
                finished = true;
            }
            frame = sprite.animFrame(anim, aframe);
        }
    }

    /**
     * Draws the current frame at its map position minus the camera, when visible.
     */
    public void draw(Graphics g, int camX, int camY) {
        if (visible) {
            sprite.draw(g, screenX - camX, screenY - camY, flipped, false, frame, palette < 0 ? sprite.palette : palette);
        }
    }

    /**
     * Projects the world position to map pixels and marks the actor visible when it is on or
     * near the 176x220 view.
     */
    public void updateScreenPos(int camX, int camY) {
        GameCanvas.project(worldX, worldY, worldZ);
        screenX = GameCanvas.projectedX;
        screenY = GameCanvas.projectedY;
        int x = screenX - camX;
        int y = screenY - camY;
        visible = x > -32 && x < 208 && y > -32 && y < 252;
    }

    /**
     * Per-frame logic. A plain actor just moves by its velocity; Unit adds the player logic.
     */
    public void step() {
        worldX += velX;
        worldY += velY;
        worldZ += velZ;
    }

    /**
     * Indicator: sits on target (nothing happens when there is none), then draws and advances.
     */
    public void drawOnUnit(Graphics g, int camX, int camY, Unit target) {
        if (target == null) {
            return;
        }
        screenX = target.screenX;
        screenY = target.screenY;
        draw(g, camX, camY);
        advance();
    }

    /**
     * Ends a logic frame: each world actor keeps the map position its step has reached in
     * focusX/focusY, which the camera measures its pan against.
     */
    static void recordFocusPositions() {
        for (int i = 0; i < actorCount; i++) {
            GameCanvas.project(actors[i].worldX, actors[i].worldY, actors[i].worldZ);
            actors[i].focusX = GameCanvas.projectedX;
            actors[i].focusY = GameCanvas.projectedY;
        }
    }

    /**
     * Past the goal line: whether the ball is drawn after the goal/shadow entry. It is while the
     * ball is in the air, and it is behind it (in the net) while on the ground.
     */
    static boolean isBallInAir() {
        return drawnBall.worldZ > 0;
    }
}
