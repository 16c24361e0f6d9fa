import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. It holds the state every screen shares, runs the frame loop (the screens
 * update inside paint, so each tick paints once), sends keys to the current screen and draws what
 * the screens leave to it: talks, the system menu, popup frames, item windows and the tower HUD.
 * Screen ids: 1 title, 3 intro, 5 town map or building (WorldMapScreen), 6 training or blacksmith
 * round (MiniGame), 7 tower floor (StageScreen), 9 end of day, 10 end of a tower run.
 */
public class GameCore extends Canvas implements Runnable, GameConstants {
	static final String RECORD = "kakosave";
	/** A full day; both time bar formulas (120 - t / 3 and 60 - t / 6) give 0 at this value. */
	static final int DAY_TIME = 360;
	static final int BASE_HP = 100;
	static final int BASE_MP = 60;
	static final int BASE_STRENGTH = 45;
	static final int BASE_VITALITY = 40;
	static final int BASE_DEXTERITY = 10;
	static final int BASE_AGILITY = 10;
	/** The stat names of the item effect texts: attack, defense, HP, MP, accuracy. */
	static final String[] STAT_NAMES = {"攻击", "防御", "生命", "法力", "命中"};
	static final String[] MENU_ENTRIES = {"道具", "声音", "帮助", "存储", "退出"};
	static final String[] TAB_NAMES = {"装备", "饰品", "道具"};

	Kako midlet;
	GameRenderer imagePainter;
	TextRenderer textPanel;
	WorldMapScreen world;
	MiniGame mini;
	StageScreen tower;
	boolean running = true;

	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;
	int textLineWidth;
	int helpCount;
	/** [0] music on (above 0) or off, [1] the volume step handed to GameRenderer.playSound. */
	int[] settings = {1, 2};

	int scene;
	int location;
	int sceneId;
	int storeState;
	int stage;
	int guildState;
	int ratingState;
	int progress;
	int tutorialStep;
	int tutorialMap;
	int towerFloor;
	int maxFloor;
	int towerScore;
	int floorsCleared;
	int level;
	int pendingReward;
	int hammerBonus;
	int money;
	int hp;
	int maxHp;
	int mp;
	int maxMp;
	int strength;
	int vitality;
	int intellect = 10;
	int spirit = 10;
	int agility;
	int dexterity;
	int luck = 5;
	int playerType;
	int playerVariant;
	int scarecrowBonus;
	int appleBonus;
	int targetBonus;
	int difficulty;
	int timeLeft;
	int timeBarOffset;
	int day;
	boolean slowDay;
	boolean boostHp;
	boolean boostMp;

	int dayPhase;
	int flagFrameA;
	int flagFrameB;
	int bannerFrame;
	int sideIndex;
	int farmerFrame;
	int spinFrame;
	int frameTick;
	int tickCount;
	int fadeTimer;
	long clockMillis;

	boolean inScript;
	int scriptLine;
	int scriptLast;
	boolean popupOpen;
	boolean dialogOpen;
	boolean helpRequested;
	boolean menuOpen;
	boolean hudVisible = true;
	boolean tutorialMode;
	boolean stageCleared;
	boolean suspendRequested;
	boolean mapActive;
	boolean showFamiliar;

	int playerCol;
	int playerRow;
	int anchorX;
	int anchorY;

	int[][] inventory = new int[3][7];
	int[] itemCounts = new int[100];
	int[] familiarIds = new int[4];
	int[] skillLevels = new int[3];
	int[] multipliers = new int[2];
	int[] quickItems = new int[8];
	int quickItemCount;
	int quickIndex;
	int[] stageExp = new int[101];
	int[] deathFrames = {0, 1, 0, 1, 0, 1, 2, 2, 3, 3, 3};
	/** 0-3 equipment by slot (weapon, armour, gloves, ring), 4 consumable, 5 special. */
	int[] itemTypes = {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3,
			4, 4, 4, 4, 4, 4, 4, 4, 5, 4, 5, 4, 4, 5, 5, 5};
	/** Buying costs the price times 100 and selling pays it times 50; 36-38 are the skills. */
	int[] itemPrices = {5, 10, 20, 40, 70, 100, 5, 10, 20, 40, 70, 3, 6, 10, 20, 40, 70, 10, 20, 30, 40, 60, 100,
			1, 2, 4, 1, 2, 4, 3, 6, 10, 5, 10, 8, 8, 20, 40, 60};
	int[][] tabItems0 = {{0, 1, 2, 3, 4, 5, 99}, {6, 7, 8, 9, 10, 99, 99}, {99, 99, 99, 99, 99, 99, 99}};
	int[][] tabItems1 = {{11, 12, 13, 14, 15, 16, 99}, {17, 18, 19, 20, 21, 22, 99}, {99, 99, 99, 99, 99, 99, 99}};
	int[][] tabItems2 = {{23, 24, 25, 26, 27, 28, 29}, {30, 31, 32, 33, 34, 35, 99}, {99, 99, 99, 99, 99, 99, 99}};
	int selectedItem = 99;
	int pickedItem;
	int quantity;
	int itemCol;
	int itemRow;
	int shopTab;
	boolean itemSelecting;
	boolean optionOpen;
	int optionIndex;
	int optionMax = 1;
	boolean confirmShown;
	boolean resultShown;

	/** GameCore's own screens and the system menu. */
	int menuIndex;
	int menuPage;
	int menuCol;
	int menuRow;
	int helpTopic;
	int helpScroll;
	boolean hasRecord;
	boolean ending;

	public GameCore(Kako midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		imagePainter = new GameRenderer(this);
		textLineWidth = 170;
		textPanel = new TextRenderer(this);
		BitmapFont.getInstance().load("font");
		imagePainter.loadItems("item", 0);
		imagePainter.playSound(settings[1]);
		newGame();
		changeScreen(1);
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The values of a new game. */
	void newGame() {
		location = 0;
		storeState = stage = guildState = ratingState = progress = 0;
		tutorialStep = tutorialMap = towerFloor = towerScore = floorsCleared = level = 0;
		maxFloor = 1;
		pendingReward = hammerBonus = 0;
		money = 1000;
		scarecrowBonus = appleBonus = targetBonus = 10;
		multipliers = new int[2];
		skillLevels = new int[] {0, 1, 2};
		for (int i = 0; i < 4; i++) {
			familiarIds[i] = 99;
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				inventory[i][j] = 99;
			}
		}
		itemCounts = new int[100];
		for (int i = 1; i < 100; i++) {
			stageExp[i] = 100 + 20 * i;
		}
		timeLeft = DAY_TIME;
		day = 1;
		slowDay = boostHp = boostMp = false;
		updateStats();
		hp = maxHp;
		mp = maxMp;
		compactInventory();
	}

	/**
	 * Sets the screen id and builds that screen at once, since callers start a talk right after.
	 */
	public void changeScreen(int screenId) {
		scene = screenId;
		world = null;
		mini = null;
		tower = null;
		clockMillis = System.currentTimeMillis();
		switch (screenId) {
			case 1:
				menuIndex = 0;
				hasRecord = imagePainter.readRecord(RECORD) != null;
				imagePainter.playMusic("title", true);
				break;
			case 3:
				imagePainter.playMusic("intro", true);
				imagePainter.loadDialog("intro", 0);
				showText(0, imagePainter.dialogLines.length - 1);
				break;
			case 5:
				world = new WorldMapScreen(this, imagePainter);
				break;
			case 6:
				mini = new MiniGame(this, imagePainter);
				break;
			case 7:
				// the floor offers the potions in the bag as it is now
				compactInventory();
				tower = new StageScreen(this, imagePainter, towerFloor);
				break;
			case 9:
				suspendRequested = false;
				menuOpen = popupOpen = false;
				imagePainter.playMusic("day_change", false);
				imagePainter.loadDialog("game", 0);
				showText(12, 14);
				break;
			case 10:
				menuOpen = popupOpen = false;
				ending = towerFloor >= 100;
				if (ending) {
					imagePainter.playMusic("ending", true);
					imagePainter.loadDialog("ending", 0);
					showText(0, imagePainter.dialogLines.length - 1);
				} else {
					imagePainter.loadDialog("game", 0);
					showText(10, 11);
				}
				break;
		}
	}

	/** Screen 9 after its talk: the next day starts in town. */
	void nextDay() {
		day++;
		timeLeft = DAY_TIME;
		if (progress == 10) {
			progress = 11;
		}
		slowDay = boostHp = boostMp = false;
		updateStats();
		hp = maxHp;
		mp = maxMp;
		location = 0;
		saveRecord(1);
		changeScreen(5);
	}

	protected void paint(Graphics g) {
		tickCount++;
		flagFrameA = tickCount / 2 % 4;
		flagFrameB = (tickCount / 2 + 2) % 4;
		dayPhase = tickCount % 4;
		bannerFrame = tickCount / 3 % 2;
		sideIndex = tickCount / 2 % 3;
		farmerFrame = tickCount / 4 % 2;
		spinFrame = tickCount / 2 % 4;
		frameTick = tickCount / 2 % 4;
		if (!menuOpen) {
			// the screens open the menu by its flag alone: it opens on its list
			menuPage = 0;
		}
		imagePainter.drawBackground(g);
		switch (scene) {
			case 5:
				world.paint(g);
				break;
			case 6:
				mini.paint(g);
				break;
			case 7:
				if (!tutorialMode && tower.state == 1 && !menuOpen && !popupOpen && !inScript) {
					runClock();
					timeBarOffset = 60 - timeLeft / 6;
				} else {
					clockMillis = System.currentTimeMillis();
				}
				tower.paint(g);
				break;
			default:
				paintOwnScreen(g);
				break;
		}
		if (inScript && !helpRequested) {
			drawTalk(g);
		}
	}

	protected void keyPressed(int keyCode) {
		switch (scene) {
			case 5:
				world.handleKey(keyCode);
				break;
			case 6:
				mini.handleHammerKeyEvent(keyCode);
				break;
			case 7:
				tower.onKey(keyCode);
				break;
			default:
				ownScreenKey(keyCode);
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		switch (scene) {
			case 5:
				world.resetCursor(keyCode);
				break;
			case 6:
				mini.releaseKey(keyCode);
				break;
			case 7:
				tower.onKeyRelease(keyCode);
				break;
		}
	}

	static boolean isConfirm(int keyCode) {
		return keyCode == KEY_FIRE || keyCode == KEY_5 || keyCode == KEY_SOFT_LEFT;
	}

	static boolean isUp(int keyCode) {
		return keyCode == KEY_UP || keyCode == KEY_2;
	}

	static boolean isDown(int keyCode) {
		return keyCode == KEY_DOWN || keyCode == KEY_8;
	}

	static boolean isLeft(int keyCode) {
		return keyCode == KEY_LEFT || keyCode == KEY_4;
	}

	static boolean isRight(int keyCode) {
		return keyCode == KEY_RIGHT || keyCode == KEY_6;
	}

	/** Title, intro, end of day and end of a run: black screens with white text. */
	void paintOwnScreen(Graphics g) {
		imagePainter.fillRect(g, 0, 0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		switch (scene) {
			case 1:
				String[] entries = titleEntries();
				for (int i = 0; i < entries.length; i++) {
					if (i == menuIndex) {
						imagePainter.drawRect(g, 0xffffff, centerX - 45, centerY - 2 + 24 * i, 90, 18);
					}
					g.setColor(0xffffff);
					textPanel.drawText(g, entries[i], centerX, centerY + 24 * i, ANCHOR_HCENTER_TOP);
				}
				break;
			case 9:
				textPanel.drawText(g, "第" + day + "天", centerX, centerY - 60, ANCHOR_HCENTER_TOP);
				if (!inScript) {
					nextDay();
				}
				break;
			case 3:
			case 10:
				if (!inScript) {
					if (scene == 10 && ending) {
						changeScreen(1);
					} else {
						location = 0;
						changeScreen(5);
					}
				}
				break;
		}
	}

	String[] titleEntries() {
		return hasRecord ? new String[] {"新游戏", "继续游戏", "退出"} : new String[] {"新游戏", "退出"};
	}

	void ownScreenKey(int keyCode) {
		if (inScript) {
			scriptKey(keyCode);
		} else if (scene == 1) {
			String[] entries = titleEntries();
			if (isUp(keyCode)) {
				menuIndex = (menuIndex + entries.length - 1) % entries.length;
			} else if (isDown(keyCode)) {
				menuIndex = (menuIndex + 1) % entries.length;
			} else if (isConfirm(keyCode)) {
				String entry = entries[menuIndex];
				if (entry.equals("新游戏")) {
					newGame();
					changeScreen(3);
				} else if (entry.equals("继续游戏")) {
					loadRecord();
					location = 0;
					changeScreen(5);
				} else {
					quit();
				}
			}
		}
	}

	void quit() {
		running = false;
		midlet.exitApp();
	}

	// ---- talks ----

	/**
	 * Starts a talk over the inclusive lines firstLine..lastLine of GameRenderer.dialogLines. It
	 * only sets state: callers often load the dialog set right after.
	 */
	public void showText(int firstLine, int lastLine) {
		inScript = true;
		scriptLine = firstLine;
		scriptLast = lastLine;
		imagePainter.flags[2] = firstLine;
		imagePainter.textPos = 0;
		imagePainter.remainingText = null;
	}

	void drawTalk(Graphics g) {
		GameRenderer r = imagePainter;
		String line = r.dialogLines[r.flags[2]];
		int length = Math.min(Math.max(1, r.textPos), line.length());
		drawBox(g, centerX - 117, screenHeight - 59, 234, 59);
		r.drawWrappedText(g, line, 15, screenHeight - 46, 170, screenHeight - 18, 16, 0, length, ANCHOR_LEFT_TOP, true);
	}

	/**
	 * A confirm key shows the whole line while it is still typing, then the rest of an overlong
	 * line, then the next line; after the last line the talk ends.
	 */
	public void scriptKey(int keyCode) {
		if (!isConfirm(keyCode)) {
			return;
		}
		GameRenderer r = imagePainter;
		if (r.textPos < r.dialogLines[r.flags[2]].length()) {
			r.textPos = r.dialogLines[r.flags[2]].length();
		} else if (r.remainingText != null) {
			r.dialogLines[r.flags[2]] = r.remainingText;
			r.remainingText = null;
			r.textPos = 0;
		} else {
			r.textPos = 0;
			scriptLine = ++r.flags[2];
			if (scriptLine > scriptLast) {
				inScript = false;
			}
		}
	}

	// ---- time ----

	/** One unit of the day passes each second, or each two seconds after the hourglass. */
	void runClock() {
		long now = System.currentTimeMillis();
		if (now - clockMillis >= (slowDay ? 2000 : 1000)) {
			clockMillis = now;
			if (timeLeft > 0) {
				timeLeft--;
			}
			if (timeLeft <= 0) {
				suspendRequested = true;
			}
		}
	}

	/** Called by the town map every frame. */
	public void updateWorldMap() {
		if (mapActive) {
			runClock();
		} else {
			clockMillis = System.currentTimeMillis();
		}
		timeBarOffset = 120 - timeLeft / 3;
	}

	// ---- saving ----

	/**
	 * Writes every persistent value into the one record. A save that follows the first clear of a
	 * floor also raises the highest floor and, on floors 10, 20 ... 90 and 95, the title level.
	 */
	public void saveRecord(int mode) {
		if (scene == 7 && towerFloor == maxFloor + 1) {
			int cleared = maxFloor;
			maxFloor = Math.min(towerFloor, 99);
			if ((cleared >= 10 && cleared % 10 == 0 || cleared == 95) && level < 10) {
				level++;
			}
		}
		GameRenderer r = imagePainter;
		byte[] buffer = new byte[1024];
		r.bufferPos = 0;
		int[] values = {money, storeState, stage, guildState, progress, towerFloor, maxFloor, floorsCleared, towerScore,
				level, pendingReward, hammerBonus, hp, mp, scarecrowBonus, appleBonus, targetBonus, multipliers[1], timeLeft,
				day, settings[0], settings[1], slowDay ? 1 : 0, boostHp ? 1 : 0, boostMp ? 1 : 0};
		for (int i = 0; i < values.length; i++) {
			r.writeInt(buffer, values[i]);
		}
		for (int i = 0; i < 3; i++) {
			r.writeIntArray(buffer, inventory[i], 7);
		}
		r.writeIntArray(buffer, familiarIds, 4);
		r.writeIntArray(buffer, skillLevels, 3);
		r.writeShorts(buffer, itemCounts, 100);
		r.writeShorts(buffer, stageExp, 101);
		byte[] data = new byte[r.bufferPos];
		System.arraycopy(buffer, 0, data, 0, data.length);
		r.writeRecord(data, RECORD);
	}

	/** Reads the record back; false when there is none. */
	boolean loadRecord() {
		GameRenderer r = imagePainter;
		byte[] data = r.readRecord(RECORD);
		if (data == null) {
			return false;
		}
		money = r.readInt(data);
		storeState = r.readInt(data);
		stage = r.readInt(data);
		guildState = r.readInt(data);
		progress = r.readInt(data);
		towerFloor = r.readInt(data);
		maxFloor = r.readInt(data);
		floorsCleared = r.readInt(data);
		towerScore = r.readInt(data);
		level = r.readInt(data);
		pendingReward = r.readInt(data);
		hammerBonus = r.readInt(data);
		hp = r.readInt(data);
		mp = r.readInt(data);
		scarecrowBonus = r.readInt(data);
		appleBonus = r.readInt(data);
		targetBonus = r.readInt(data);
		multipliers[1] = r.readInt(data);
		timeLeft = r.readInt(data);
		day = r.readInt(data);
		settings[0] = r.readInt(data);
		settings[1] = r.readInt(data);
		slowDay = r.readInt(data) == 1;
		boostHp = r.readInt(data) == 1;
		boostMp = r.readInt(data) == 1;
		for (int i = 0; i < 3; i++) {
			r.readInts(inventory[i], data, 7);
		}
		r.readInts(familiarIds, data, 4);
		r.readInts(skillLevels, data, 3);
		r.readShorts(itemCounts, data, 100);
		r.readShorts(stageExp, data, 101);
		r.playSound(settings[1]);
		updateStats();
		compactInventory();
		return true;
	}

	/** Ends a tower run by going back to the last save, so what the floor gave is lost. */
	public void leaveDungeon(int mode) {
		loadRecord();
	}

	// ---- items and stats ----

	/**
	 * Adds up an item's effect text: [0..4] flat attack, defense, HP, MP and accuracy, [5..9] the
	 * same in percent. "生命,法力+10" counts for both names.
	 */
	int[] itemEffect(int itemId) {
		int[] sum = new int[10];
		String text = imagePainter.itemEffects[itemId];
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('/', start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			int sign = part.indexOf('+');
			if (sign < 0) {
				sign = part.indexOf('-');
			}
			if (sign > 0) {
				boolean percent = part.endsWith("%");
				int value = Integer.parseInt(part.substring(sign + 1, part.length() - (percent ? 1 : 0)));
				if (part.charAt(sign) == '-') {
					value = -value;
				}
				for (int k = 0; k < STAT_NAMES.length; k++) {
					if (part.substring(0, sign).indexOf(STAT_NAMES[k]) >= 0) {
						sum[k + (percent ? 5 : 0)] += value;
					}
				}
			}
			start = end + 1;
		}
		return sum;
	}

	/** Stats from the base values, the training gains, the equipment and the one-day items. */
	void updateStats() {
		int[] sum = new int[10];
		for (int i = 0; i < 4; i++) {
			if (familiarIds[i] != 99) {
				int[] effect = itemEffect(familiarIds[i]);
				for (int k = 0; k < 10; k++) {
					sum[k] += effect[k];
				}
			}
		}
		strength = (BASE_STRENGTH + scarecrowBonus - 10 + sum[0]) * (100 + sum[5]) / 100;
		vitality = (BASE_VITALITY + sum[1]) * (100 + sum[6]) / 100;
		maxHp = (BASE_HP + sum[2]) * (100 + sum[7]) / 100;
		maxMp = (BASE_MP + sum[3]) * (100 + sum[8]) / 100;
		if (boostHp) {
			maxHp = maxHp * 5 / 2;
		}
		if (boostMp) {
			maxMp = maxMp * 5 / 2;
		}
		dexterity = (BASE_DEXTERITY + targetBonus - 10 + sum[4]) * (100 + sum[9]) / 100;
		agility = BASE_AGILITY + appleBonus - 10;
		showFamiliar = familiarIds[0] != 99;
		hp = Math.min(hp, maxHp);
		mp = Math.min(mp, maxMp);
	}

	/** A consumable's effect; the caller lowers the count. */
	public void useItem(int itemId) {
		if (itemId == 32) {
			slowDay = true;
		} else if (itemId == 34) {
			boostHp = true;
			updateStats();
		} else if (itemId == 35) {
			boostMp = true;
			updateStats();
		} else {
			int[] effect = itemEffect(itemId);
			hp = Math.min(hp + effect[2], maxHp);
			mp = Math.min(mp + effect[3], maxMp);
		}
	}

	/** Puts an equipment piece on in its slot, or takes it off when it is on already. */
	void equipItem(int itemId) {
		int slot = itemTypes[itemId];
		familiarIds[slot] = familiarIds[slot] == itemId ? 99 : itemId;
		updateStats();
	}

	/**
	 * Closes the gaps in the bag, drops the items whose count reached 0 and rebuilds the quick
	 * potions (ids 23 to 30) that the tower offers on '#' and '0'.
	 */
	public void compactInventory() {
		int[] ids = new int[21];
		int count = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				int id = inventory[i][j];
				if (id != 99 && itemCounts[id] > 0) {
					ids[count++] = id;
				}
			}
		}
		quickItemCount = 0;
		for (int k = 0; k < 21; k++) {
			inventory[k / 7][k % 7] = k < count ? ids[k] : 99;
			if (k < count && ids[k] >= 23 && ids[k] <= 30 && quickItemCount < quickItems.length) {
				quickItems[quickItemCount++] = ids[k];
			}
		}
		for (int k = quickItemCount; k < quickItems.length; k++) {
			quickItems[k] = 99;
		}
		if (quickIndex >= quickItemCount) {
			quickIndex = 0;
		}
		for (int i = 0; i < 4; i++) {
			if (familiarIds[i] != 99 && itemCounts[familiarIds[i]] <= 0) {
				familiarIds[i] = 99;
				updateStats();
			}
		}
	}

	/** Books a won round: the training gains enter the stats, the blacksmith's pay the money. */
	public void commitScore() {
		money += hammerBonus;
		hammerBonus = 0;
		updateStats();
	}

	// ---- the system menu ----

	public void menuKey(int keyCode) {
		switch (menuPage) {
			case 0:
				if (isUp(keyCode)) {
					menuIndex = (menuIndex + MENU_ENTRIES.length - 1) % MENU_ENTRIES.length;
				} else if (isDown(keyCode)) {
					menuIndex = (menuIndex + 1) % MENU_ENTRIES.length;
				} else if (keyCode == KEY_SOFT_RIGHT) {
					closeMenu();
				} else if (isConfirm(keyCode)) {
					menuPage = menuIndex + 1;
					menuCol = menuRow = helpScroll = 0;
					if (menuPage == 3) {
						openHelp(0);
					} else if (menuPage == 4) {
						saveRecord(1);
					} else if (menuPage == 5) {
						quit();
					}
				}
				break;
			case 1:
				if (isLeft(keyCode)) {
					menuCol = (menuCol + 6) % 7;
				} else if (isRight(keyCode)) {
					menuCol = (menuCol + 1) % 7;
				} else if (isUp(keyCode)) {
					menuRow = (menuRow + 2) % 3;
				} else if (isDown(keyCode)) {
					menuRow = (menuRow + 1) % 3;
				} else if (keyCode == KEY_SOFT_RIGHT) {
					menuPage = 0;
				} else if (isConfirm(keyCode)) {
					int id = inventory[menuRow][menuCol];
					if (id != 99 && itemTypes[id] <= 3) {
						equipItem(id);
					} else if (id != 99 && itemTypes[id] == 4) {
						useItem(id);
						itemCounts[id]--;
					}
				}
				break;
			case 2:
				if (isUp(keyCode) || isDown(keyCode)) {
					menuRow = 1 - menuRow;
				} else if (keyCode == KEY_SOFT_RIGHT) {
					menuPage = 0;
				} else if (isConfirm(keyCode) || isLeft(keyCode) || isRight(keyCode)) {
					if (menuRow == 0) {
						settings[0] = settings[0] > 0 ? 0 : 1;
					} else {
						settings[1] = settings[1] % 3 + 1;
						imagePainter.playSound(settings[1]);
					}
					if (settings[0] > 0) {
						resumeMusic();
					} else {
						imagePainter.stopMusic();
					}
				}
				break;
			case 3:
				if (isLeft(keyCode) || isRight(keyCode)) {
					openHelp((helpTopic + (isLeft(keyCode) ? 3 : 1)) % 4);
				} else if (isUp(keyCode)) {
					helpScroll = -1;
				} else if (isDown(keyCode)) {
					helpScroll = 1;
				} else if (keyCode == KEY_SOFT_RIGHT) {
					menuPage = 0;
				}
				break;
			default:
				if (keyCode == KEY_SOFT_RIGHT || isConfirm(keyCode)) {
					menuPage = 0;
				}
				break;
		}
	}

	void closeMenu() {
		menuOpen = false;
		menuPage = menuIndex = 0;
		textPanel.clearImages();
		textPanel.clearDirty();
		resumeMusic();
	}

	/** Plays the music of the screen underneath, as its own code starts it. */
	void resumeMusic() {
		if (scene == 5 && location == 0) {
			imagePainter.playMusic("worldmapbg", true);
		} else if (scene == 7) {
			imagePainter.playMusic("stagebg", true);
		} else if (scene == 1) {
			imagePainter.playMusic("title", true);
		}
	}

	void openHelp(int topic) {
		helpTopic = topic;
		imagePainter.loadHelpText("explain");
		imagePainter.setText(148, topic, null, 8, true);
	}

	public void drawMenu(Graphics g) {
		GameRenderer r = imagePainter;
		drawBox(g, centerX - 110, 20, 220, 270);
		g.setColor(0);
		switch (menuPage) {
			case 0:
				for (int i = 0; i < MENU_ENTRIES.length; i++) {
					if (i == menuIndex) {
						r.fillRect(g, 0xe0c890, centerX - 40, 58 + 30 * i, 80, 20);
					}
					g.setColor(0);
					textPanel.drawText(g, MENU_ENTRIES[i], centerX, 60 + 30 * i, ANCHOR_HCENTER_TOP);
				}
				textPanel.drawText(g, "生命 " + hp + "/" + maxHp + "  法力 " + mp + "/" + maxMp, centerX, 215, ANCHOR_HCENTER_TOP);
				textPanel.drawText(g, "攻击 " + strength + "  防御 " + vitality, centerX, 233, ANCHOR_HCENTER_TOP);
				textPanel.drawText(g, "命中 " + dexterity + "  闪避 " + agility, centerX, 251, ANCHOR_HCENTER_TOP);
				break;
			case 1:
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 7; j++) {
						int x = centerX - 67 + 19 * j;
						int y = 40 + 19 * i;
						r.drawRect(g, i == menuRow && j == menuCol ? 0xff0000 : 0x808080, x - 2, y - 2, 19, 19);
						if (inventory[i][j] != 99) {
							r.drawImageClipped(g, 21, x, y, 16 * inventory[i][j], 0, 16, 16, 1);
							for (int k = 0; k < 4; k++) {
								if (familiarIds[k] == inventory[i][j]) {
									r.fillRect(g, 0x2060ff, x + 11, y + 11, 5, 5);
								}
							}
						}
					}
				}
				int id = inventory[menuRow][menuCol];
				if (id != 99) {
					g.setColor(0);
					textPanel.drawText(g, r.itemNames[id] + " x" + itemCounts[id], centerX - 95, 110, 0);
					textPanel.drawTextCentered(g, r.itemEffects[id], centerX - 95, 128, 190, 0);
				}
				g.setColor(0);
				textPanel.drawText(g, "生命 " + hp + "/" + maxHp + "  法力 " + mp + "/" + maxMp, centerX, 215, ANCHOR_HCENTER_TOP);
				textPanel.drawText(g, "攻击 " + strength + "  防御 " + vitality, centerX, 233, ANCHOR_HCENTER_TOP);
				break;
			case 2:
				r.fillRect(g, 0xe0c890, centerX - 70, 78 + 30 * menuRow, 140, 20);
				g.setColor(0);
				textPanel.drawText(g, "音乐 " + (settings[0] > 0 ? "开" : "关"), centerX, 80, ANCHOR_HCENTER_TOP);
				textPanel.drawText(g, "音量 " + settings[1], centerX, 110, ANCHOR_HCENTER_TOP);
				break;
			case 3:
				textPanel.drawText(g, r.lines[helpTopic][0], centerX, 30, ANCHOR_HCENTER_TOP);
				r.scrollPage(g, centerX - 90, 55, 0, helpScroll, helpTopic);
				helpScroll = 0;
				break;
			case 4:
				textPanel.drawText(g, "已保存。", centerX, centerY - 20, ANCHOR_HCENTER_TOP);
				break;
		}
	}

	// ---- popups and item windows ----

	/** The light framed box that popups, windows and the talk are drawn on. */
	void drawBox(Graphics g, int x, int y, int width, int height) {
		imagePainter.drawPanel(g, 0x3a2410, 0xe0c890, 0xfff6e0, x, y, width, height, 8);
	}

	/**
	 * Style 0 is the small yes/no box, 1 the larger confirm box and 2 the store's list window with
	 * its tabs on top and tab highlighted.
	 */
	public void drawPopupFrame(Graphics g, int style, int a, int tab) {
		GameRenderer r = imagePainter;
		switch (style) {
			case 0:
				drawBox(g, centerX - 65, centerY - 45, 130, 90);
				break;
			case 1:
				drawBox(g, centerX - 70, centerY - 50, 140, 125);
				break;
			case 2:
				drawBox(g, centerX - 75, centerY - 130, 150, 205);
				for (int i = 0; i < 3; i++) {
					r.fillRect(g, i == tab ? 0xe0c890 : 0xa08060, centerX - 72 + 48 * i, centerY - 75, 46, 16);
					g.setColor(0);
					textPanel.drawText(g, TAB_NAMES[i], centerX - 49 + 48 * i, centerY - 75, ANCHOR_HCENTER_TOP);
				}
				int[][] items = tab == 0 ? tabItems0 : tab == 1 ? tabItems1 : tabItems2;
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 7; j++) {
						if (items[i][j] != 99) {
							r.drawRect(g, 0x808080, 54 + 19 * j, 105 + 19 * i, 19, 19);
						}
					}
				}
				if (itemSelecting) {
					r.drawRect(g, 0xff0000, 54 + 19 * itemCol, 105 + 19 * itemRow, 19, 19);
				}
				break;
		}
		// the screens draw their text over the frame without setting a colour
		g.setColor(0);
	}

	/** The sell window (view 2) over the bag, or the academy's skill window (view 3). */
	public void drawItemWindow(Graphics g, int image, int view, int c) {
		if (view == 2) {
			drawBox(g, centerX - 75, centerY - 130, 150, 205);
			imagePainter.drawImage(g, image, centerX - 75, centerY - 130, 1);
		} else {
			drawBox(g, centerX - 45, centerY - 42, 110, 56);
			imagePainter.drawImage(g, image, centerX - 45, centerY - 42, 1);
		}
	}

	public void drawInventory(Graphics g) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 7; j++) {
				int id = inventory[i][j];
				imagePainter.drawRect(g, 0x808080, 54 + 19 * j, 105 + 19 * i, 19, 19);
				if (id != 99) {
					imagePainter.drawImageClipped(g, 21, 56 + 19 * j, 107 + 19 * i, 16 * id, 0, 16, 16, 1);
					for (int k = 0; k < 4; k++) {
						if (familiarIds[k] == id) {
							imagePainter.fillRect(g, 0x2060ff, 67 + 19 * j, 118 + 19 * i, 5, 5);
						}
					}
				}
			}
		}
	}

	public void drawItemCursor(Graphics g, int style) {
		if (itemSelecting) {
			imagePainter.drawRect(g, 0xff0000, 54 + 19 * itemCol, 105 + 19 * itemRow, 19, 19);
		}
		if (optionOpen) {
			drawOptionMenu(g, style, 2, 0);
		}
	}

	/** The name, the count held and the effect of an item, above the list. */
	public void drawItemInfo(Graphics g, int itemId) {
		imagePainter.drawPanel(g, 0x3a2410, 0x808080, 0x302010, centerX - 100, 10, 200, 58, 6);
		g.setColor(0xffffff);
		textPanel.drawText(g, imagePainter.itemNames[itemId] + "  x" + itemCounts[itemId], centerX - 92, 16, 0);
		textPanel.drawTextCentered(g, imagePainter.itemEffects[itemId], centerX - 92, 34, 184, 0);
	}

	/** The academy's three skills; a learned one is marked. */
	public void drawSlotList(Graphics g) {
		for (int i = 0; i < 3; i++) {
			int x = centerX - 33 + 33 * i;
			int y = centerY - 30;
			imagePainter.drawRect(g, itemSelecting && !optionOpen && i == itemCol ? 0xff0000 : 0x808080, x, y, 24, 31);
			imagePainter.drawImageClipped(g, 21, x + 4, y + 2, 16 * (36 + i), 0, 16, 16, 1);
			if (skillLevels[i] > 2) {
				imagePainter.fillRect(g, 0x20a040, x + 2, y + 24, 20, 5);
			}
		}
		if (itemSelecting) {
			drawItemInfo(g, 36 + itemCol);
			g.setColor(0);
			textPanel.drawText(g, itemPrices[36 + itemCol] * 100 + "金", centerX, centerY + 18, ANCHOR_HCENTER_TOP);
		}
	}

	/** The buy (style 0) or sell (style 1) / cancel choice beside the cursor. */
	public void drawOptionMenu(Graphics g, int style, int b, int c) {
		int x = 54 + 19 * itemCol + 20;
		if (x > screenWidth - 60) {
			x = 54 + 19 * itemCol - 52;
		}
		int y = 105 + 19 * itemRow;
		drawBox(g, x, y, 50, 40);
		imagePainter.fillRect(g, 0xe0c890, x + 4, y + 4 + 16 * optionIndex, 42, 16);
		g.setColor(0);
		textPanel.drawText(g, style == 1 ? "卖出" : "购买", x + 25, y + 4, ANCHOR_HCENTER_TOP);
		textPanel.drawText(g, "取消", x + 25, y + 20, ANCHOR_HCENTER_TOP);
	}

	/** Cursor keys over the list; confirm on a filled cell opens the options, back ends it. */
	public void moveItemCursor(int keyCode, int maxCol, int maxRow) {
		if (isLeft(keyCode)) {
			itemCol = itemCol > 0 ? itemCol - 1 : maxCol;
		} else if (isRight(keyCode)) {
			itemCol = itemCol < maxCol ? itemCol + 1 : 0;
		} else if (isUp(keyCode)) {
			itemRow = itemRow > 0 ? itemRow - 1 : maxRow;
		} else if (isDown(keyCode)) {
			itemRow = itemRow < maxRow ? itemRow + 1 : 0;
		} else if (isConfirm(keyCode) && selectedItem != 99) {
			optionOpen = true;
			optionIndex = 0;
		} else if (keyCode == KEY_SOFT_RIGHT) {
			itemSelecting = false;
		}
	}

	/** Before a selection: confirm starts selecting, back closes the window. */
	public void handleItemViewKey(int keyCode, int view) {
		if (isConfirm(keyCode)) {
			itemSelecting = true;
			itemCol = itemRow = 0;
		} else if (keyCode == KEY_SOFT_RIGHT) {
			popupOpen = false;
			world.showMenu = true;
			textPanel.clearImages();
			textPanel.clearDirty();
		}
	}

	// ---- the tower ----

	/** HP, MP, the time bar and the quick potion during a floor. */
	public void drawHud(Graphics g) {
		if (!hudVisible) {
			return;
		}
		GameRenderer r = imagePainter;
		int y = screenHeight - 34;
		r.fillRect(g, 0x302018, 16, y, screenWidth - 32, 34);
		g.setColor(0xffffff);
		textPanel.drawText(g, "HP", 22, y, 0);
		textPanel.drawText(g, "MP", 22, y + 11, 0);
		r.fillRect(g, 0x606060, 42, y + 5, 60, 6);
		r.fillRect(g, 16741465, 42, y + 5, hp * 60 / maxHp, 6);
		r.fillRect(g, 0x606060, 42, y + 16, 60, 6);
		r.fillRect(g, 4178417, 42, y + 16, mp * 60 / maxMp, 6);
		r.fillRect(g, 0x606060, 42, y + 26, 60, 4);
		r.fillRect(g, 0xf0d040, 42, y + 26, 60 - timeBarOffset, 4);
		if (quickItemCount > 0) {
			int id = quickItems[quickIndex];
			r.drawImageClipped(g, 21, screenWidth - 132, y + 9, 16 * id, 0, 16, 16, 1);
			g.setColor(0xffffff);
			textPanel.drawText(g, r.itemNames[id], screenWidth - 66, y + 3, ANCHOR_HCENTER_TOP);
			textPanel.drawText(g, "x" + itemCounts[id], screenWidth - 66, y + 18, ANCHOR_HCENTER_TOP);
		}
	}

	/** A tip from loadHelpText("tip") on the loading screens. */
	public void drawTip(Graphics g, int tipId) {
		imagePainter.fillRect(g, 0, 0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		textPanel.drawText(g, "提示", centerX, centerY - 50, ANCHOR_HCENTER_TOP);
		String[] tips = imagePainter.helpTexts;
		textPanel.drawTextCentered(g, tips[tipId % tips.length], centerX, centerY - 20, 180, ANCHOR_HCENTER_TOP);
	}
}
