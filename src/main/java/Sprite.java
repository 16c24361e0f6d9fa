/**
 * A plain data record shared by many kinds of game object: it has only fields and constructors,
 * and code elsewhere reads and writes the package-visible fields directly. Each constructor fills
 * just the subset its caller needs and leaves every other field at Java's default of 0 or false,
 * so which fields mean anything depends on which constructor built the object. Overloads are told
 * apart by argument count and types; the two ten-argument forms differ only in that one takes a
 * boolean seventh argument.
 */
public class Sprite {
	int posX;
	int posY;
	int originX;
	int originY;
	int flip;
	int frameW;
	int frameH;
	int anchor;
	/**
	 * No constructor sets mirrored, visible, done, attacking or hit, so every new Sprite starts
	 * with them false.
	 */
	boolean mirrored;
	int lane;
	int group;
	int colorIndex;
	int hp;
	int ammo;
	int radius;
	int dirIndex;
	int mana;
	int fireRate;
	int cost;
	int value;
	int tileIndex;
	int frame;
	int interval;
	int alpha;
	int offset;
	boolean visible;
	int zOrder;
	int power;
	int duration;
	int armor;
	int mode;
	int type;
	int range;
	int index;
	int weight;
	int order;
	int jump;
	int phase;
	int yOffset;
	int xOffset;
	int id;
	int level;
	int gap;
	int unit;
	int limit;
	int extra;
	boolean active;
	int count;
	int variant;
	int timer;
	int speed;
	int width;
	int height;
	int delay;
	int tries;
	int rank;
	boolean done;
	int lifetime;
	int kindIndex;
	/**
	 * tileX and tileY are set by six of the ten constructors and x and y by three others; the
	 * three-argument constructor sets neither pair.
	 */
	int tileX, tileY, dir, state, counter, nextDir, lastAction, skill, image, mp, knockDir, pattern, attack;
	boolean attacking;
	int defense, axis, alertMode, shakeX, shakeY, idleFrame, waitTimer, moveTimer, hurtTimer, offsetX, offsetY, magic, resist, x, y, points, tick, roll, hitFrame;
	boolean hit, alive;
	int side, threshold, spriteId, dx, dy;

	/**
	 * Leaves posX and posY at 0; the twelve- and seventeen-argument forms set them.
	 */
	public Sprite(int type, int tileX, int tileY, int width, int height, int frame, int duration, int dir) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.frame = frame;
		this.duration = duration;
		this.width = width;
		this.height = height;
		this.type = type;
		this.dir = dir;
	}

	/**
	 * This takes image before type, while the 17-argument constructor below takes type before
	 * level.
	 */
	public Sprite(int image, int type, int tileX, int tileY, int posX, int posY, int width, int height, int frame, int attack, int dir, int xOffset) {
		// Unlike the eight-argument form, this sets image, attack, posX, posY and xOffset but
		// leaves duration at 0.
		this.tileX = tileX;
		this.tileY = tileY;
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.type = type;
		this.image = image;
		this.dir = dir;
		this.attack = attack;
		this.posX = posX;
		this.posY = posY;
		this.xOffset = xOffset;
	}

	public Sprite(int type, int value, int tileX, int tileY, int flip, int duration) {
		// value is set only by this constructor.
		this.type = type;
		this.value = value;
		this.tileX = tileX;
		this.tileY = tileY;
		this.flip = flip;
		this.duration = duration;
	}

	public Sprite(int posX, int originX, int zOrder) {
		// originX and zOrder are set only here; every other field stays at its default.
		this.posX = posX;
		this.originX = originX;
		this.zOrder = zOrder;
	}

	public Sprite(int x, int y, int spriteId, int range, int flip, int threshold, int power, int armor, int duration, int mode) {
		// threshold, power, armor and mode are set only by this constructor.
		this.x = x;
		this.y = y;
		this.spriteId = spriteId;
		this.range = range;
		this.flip = flip;
		this.threshold = threshold;
		this.power = power;
		this.armor = armor;
		this.duration = duration;
		this.mode = mode;
	}

	/**
	 * dx and dy are set only by this constructor.
	 */
	public Sprite(int x, int y, int spriteId, int speed, int tick, int dx, int dy) {
		// tick is likewise set only here.
		this.x = x;
		this.y = y;
		this.spriteId = spriteId;
		this.speed = speed;
		this.tick = tick;
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * alive is set only by this constructor.
	 */
	public Sprite(int x, int y, int speed, int variant, int side, int phase, boolean alive, int points, int width, int height) {
		// side and points are set only by this constructor.
		this.x = x;
		this.y = y;
		this.speed = speed;
		this.variant = variant;
		this.side = side;
		this.phase = phase;
		this.alive = alive;
		this.points = points;
		this.width = width;
		this.height = height;
	}

	public Sprite(int tileX, int tileY, int hp, int mp, int attack, int defense, int ammo, int radius, int dirIndex, int mana, int fireRate, int cost, int id, int delay, int tries, int rank, int count, int variant) {
		// mp, dirIndex, mana, fireRate, cost, id, delay, tries, rank and count are set only here;
		// type stays 0.
		this.tileX = tileX;
		this.tileY = tileY;
		this.hp = hp;
		this.mp = mp;
		this.attack = attack;
		this.defense = defense;
		this.ammo = ammo;
		this.radius = radius;
		this.dirIndex = dirIndex;
		this.mana = mana;
		this.fireRate = fireRate;
		this.cost = cost;
		this.id = id;
		this.delay = delay;
		this.tries = tries;
		this.rank = rank;
		this.count = count;
		this.variant = variant;
	}

	public Sprite(int type, int tileX, int tileY, int width, int height, int hp, int attack, int defense, int ammo, int radius, int range, int index, int weight, int order, int dir, int flip, int axis, int nextDir, int yOffset, int counter, int hurtTimer, int level, int alertMode, int unit, int limit, int extra, boolean active) {
		// index, order, axis, nextDir, yOffset, hurtTimer, alertMode, unit, limit, extra and
		// active are set only by this constructor; frame and posX stay 0.
		this.type = type;
		this.tileX = tileX;
		this.tileY = tileY;
		this.width = width;
		this.height = height;
		this.hp = hp;
		this.attack = attack;
		this.defense = defense;
		this.ammo = ammo;
		this.radius = radius;
		this.range = range;
		this.index = index;
		this.weight = weight;
		this.order = order;
		this.dir = dir;
		this.flip = flip;
		this.axis = axis;
		this.nextDir = nextDir;
		this.yOffset = yOffset;
		this.counter = counter;
		this.hurtTimer = hurtTimer;
		this.level = level;
		this.alertMode = alertMode;
		this.unit = unit;
		this.limit = limit;
		this.extra = extra;
		this.active = active;
	}

	public Sprite(int type, int level, int tileX, int tileY, int posX, int posY, int width, int height, int hp, int attack, int defense, int range, int weight, int dir, int frame, int counter, int timer) {
		this.type = type;
		// The level argument is stored in both image and level.
		this.image = level;
		this.tileX = tileX;
		this.tileY = tileY;
		this.hp = hp;
		this.attack = attack;
		this.defense = defense;
		this.range = range;
		this.weight = weight;
		this.dir = dir;
		this.frame = frame;
		this.counter = counter;
		this.timer = weight;
		this.level = level;
		this.width = width;
		this.height = height;
		this.posX = posX;
		this.posY = posY;
	}
}
