/**
 * One class serves every kind of object. Each constructor sets only its own subset of fields and
 * the rest keep 0 or false, so a field's meaning depends on which constructor built the instance.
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
	int tileX, tileY, dir, state, counter, nextDir, lastAction, skill, image, mp, knockDir, pattern, attack;
	boolean attacking;
	int defense, axis, alertMode, shakeX, shakeY, idleFrame, waitTimer, moveTimer, hurtTimer, offsetX, offsetY, magic, resist, x, y, points, tick, roll, hitFrame;
	boolean hit, alive;
	int side, threshold, spriteId, dx, dy;

	/**
	 * Overloads differ only in parameter count and order. Swapping two int arguments still
	 * compiles, so check the order against the constructor actually chosen.
	 */
	public Sprite(int type, int posX, int posY, int width, int height, int flip, int speed, int tileIndex) {
		this.tileX = posX;
		this.tileY = posY;
		this.frame = flip;
		this.duration = speed;
		this.width = width;
		this.height = height;
		this.type = type;
		this.dir = tileIndex;
	}

	/**
	 * This takes level before type, while the 17-argument constructor below takes type before
	 * level.
	 */
	public Sprite(int level, int type, int posX, int posY, int lifetime, int kindIndex, int width, int height, int flip, int colorIndex, int tileIndex, int xOffset) {
		this.tileX = posX;
		this.tileY = posY;
		this.frame = flip;
		this.width = width;
		this.height = height;
		this.type = type;
		this.image = level;
		this.dir = tileIndex;
		this.attack = colorIndex;
		this.posX = lifetime;
		this.posY = kindIndex;
		this.xOffset = xOffset;
	}

	public Sprite(int type, int originX, int posX, int posY, int flip, int speed) {
		this.type = type;
		this.value = originX;
		this.tileX = posX;
		this.tileY = posY;
		this.flip = flip;
		this.duration = speed;
	}

	/**
	 * Only posX, originX and zOrder are set; every other field stays 0 or false.
	 */
	public Sprite(int posX, int originX, int zOrder) {
		this.posX = posX;
		this.originX = originX;
		this.zOrder = zOrder;
	}

	public Sprite(int posX, int posY, int originX, int range, int flip, int speed, int power, int armor, int duration, int mode) {
		this.x = posX;
		this.y = posY;
		this.spriteId = originX;
		this.range = range;
		this.flip = flip;
		this.threshold = speed;
		this.power = power;
		this.armor = armor;
		this.duration = duration;
		this.mode = mode;
	}

	/**
	 * frameW and frameH are set only by this constructor.
	 */
	public Sprite(int posX, int posY, int originX, int originY, int flip, int frameW, int frameH) {
		this.x = posX;
		this.y = posY;
		this.spriteId = originX;
		this.speed = originY;
		this.tick = flip;
		this.dx = frameW;
		this.dy = frameH;
	}

	/**
	 * visible is set only by this constructor.
	 */
	public Sprite(int posX, int posY, int originY, int value, int tileIndex, int frame, boolean visible, int interval, int width, int height) {
		this.x = posX;
		this.y = posY;
		this.speed = originY;
		this.variant = value;
		this.side = tileIndex;
		this.phase = frame;
		this.alive = visible;
		this.points = interval;
		this.width = width;
		this.height = height;
	}

	/**
	 * type is never set here, so these instances keep type 0.
	 */
	public Sprite(int posX, int posY, int lane, int group, int colorIndex, int hp, int ammo, int radius, int dirIndex, int mana, int fireRate, int cost, int id, int delay, int tries, int rank, int count, int variant) {
		this.tileX = posX;
		this.tileY = posY;
		this.hp = lane;
		this.mp = group;
		this.attack = colorIndex;
		this.defense = hp;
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

	/**
	 * This is the only constructor that sets active; all others leave it false.
	 */
	public Sprite(int type, int posX, int posY, int width, int height, int lane, int colorIndex, int hp, int ammo, int radius, int range, int index, int weight, int order, int tileIndex, int flip, int jump, int phase, int yOffset, int xOffset, int id, int level, int gap, int unit, int limit, int extra, boolean active) {
		this.type = type;
		this.tileX = posX;
		this.tileY = posY;
		this.width = width;
		this.height = height;
		this.hp = lane;
		this.attack = colorIndex;
		this.defense = hp;
		this.ammo = ammo;
		this.radius = radius;
		this.range = range;
		this.index = index;
		this.weight = weight;
		this.order = order;
		this.dir = tileIndex;
		this.flip = flip;
		this.axis = jump;
		this.nextDir = phase;
		this.yOffset = yOffset;
		this.counter = xOffset;
		this.hurtTimer = id;
		this.level = level;
		this.alertMode = gap;
		this.unit = unit;
		this.limit = limit;
		this.extra = extra;
		this.active = active;
	}

	public Sprite(int type, int level, int posX, int posY, int lifetime, int kindIndex, int width, int height, int lane, int colorIndex, int hp, int range, int weight, int tileIndex, int flip, int xOffset, int timer) {
		this.type = type;
		this.image = level;
		this.tileX = posX;
		this.tileY = posY;
		this.hp = lane;
		this.attack = colorIndex;
		this.defense = hp;
		this.range = range;
		this.weight = weight;
		this.dir = tileIndex;
		this.frame = flip;
		this.counter = xOffset;
		this.timer = weight;
		this.level = level;
		this.width = width;
		this.height = height;
		this.posX = lifetime;
		this.posY = kindIndex;
	}
}
