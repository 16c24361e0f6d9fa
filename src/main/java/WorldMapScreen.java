/*
 * Runs the overworld map and the four building screens, with game.location choosing which one
 * paint and handleKey serve: 0 is the scrolling map, and 1 to 4 are the store, tower, academy and
 * guild menus. enterState sets up the chosen screen. On the map, each paint call moves the walking
 * player one cell over the mapData grid, scrolls the view, and calls enterBuilding, which switches
 * location when the player's cell is a building tile. Inside a building, handleMenuKey moves
 * menuIndex and opens a popup. The popup's key handler and draw method then step through option,
 * confirm and result boxes using flags shared on GameCore: popupOpen, optionOpen, confirmShown and
 * resultShown. enterMap puts the player back outside the building and charges the seconds counted
 * by paint against game.timeLeft.
 */
import javax.microedition.lcdui.Graphics;

// 地图界面
public class WorldMapScreen implements GameConstants {
  /**
   * Shared game state. Location, money, inventory, per-item counts, popup flags and the time
   * budget are all read and written directly through this reference, so every handler here changes
   * state that other screens also see.
   */
  GameCore game;
  /**
   * Drawing, music, dialog text and resource loading. The dialogLines it fills through loadDialog
   * are the source of the menu description text shown by drawMenu.
   */
  GameRenderer resources;

  // 地图滚动偏移
  int offsetX;
  /**
   * Both offsets change in steps of 10 pixels, one map cell. movePlayer keeps offsetX between -160
   * and 0 and offsetY between -20 and 0, and it scrolls only while the offset can still move in
   * that direction.
   */
  int offsetY;

  // 地图数据[y][x]
  // 2不可通行 3商店 4公会 5酒馆 6魔法屋 7以上为事件区域
  byte[][] mapData = new byte[32][40];
  /**
   * Frame indices for the animated sprite drawn at a fixed map spot (image 3, 20 pixels per
   * frame). animFrame walks through these six entries, giving the order 0,1,2,1,0,3.
   */
  int[] animCycle = {0, 1, 2, 1, 0, 3};
  /**
   * Index into animCycle. drawWorldMapUi advances it once per frame and wraps it after 5, matching
   * the six entries of animCycle.
   */
  int animFrame;

  // 0向下 1向上 2向右 3向左
  int facing;
  // 1站立 2走动
  int playerPose;
  /**
   * Column of the player sprite sheet to draw. Each frame is 25 pixels wide, so frame 2 starts at
   * source x 50.
   */
  int playerFrame;
  // 站立与走动用帧序列
  int[] idleFrames = {0, 1, 0, 2};
  /**
   * Used while playerPose is 2 (walking). drawPlayer reads walkFrames[walkStep] every frame, and
   * walkStep cycles 0 to 3.
   */
  int[] walkFrames = {0, 1, 2, 0};
  /**
   * Player's column in mapData. This differs from game.playerCol, which is the on-screen cell (10
   * pixels each); the two move together only while the map is not scrolling.
   */
  int mapCol;
  /**
   * Player's row in mapData. movePlayer and drawPlayer index mapRow±1, so the player must stay at
   * least one cell inside the grid border.
   */
  int mapRow;
  /**
   * Shared step counter for the walk animation. drawPlayer advances it every paint call and wraps
   * it to 0 after 3.
   */
  int walkStep;
  // 绘制坐标限制
  int lockCol;
  /**
   * Screen row at which vertical movement scrolls the map instead of moving the sprite, as long as
   * offsetY still has room. lockCol plays the same role for horizontal movement.
   */
  int lockRow;
  int lastStep;

  // 菜单项数量
  int menuCount;
  // 标题图片坐标
  int iconX;
  /**
   * Set in drawMenu to screenHeight - 173 for every building.
   */
  int iconY;
  // 标题图片编号
  int iconId;
  // 提示图片编号
  int itemIconId;
  /**
   * The store menu entry chosen when its popup opened. handleItemKey uses it to route popup keys:
   * 0 goes to the buy list, 1 to selling and 2 to the handleGuildKey yes/no box.
   */
  int savedMenuMode;
  /**
   * Tens digit of the held count of the item under the sell cursor, set by drawItemDetail.
   * handleSlotKey uses it as the upper wrap bound of the tens digit when entering a sell quantity.
   */
  int stockTens;
  /**
   * Ones digit of that held count, for example 7 when 37 are held. It bounds the ones digit the
   * same way stockTens bounds the tens digit.
   */
  int stockOnes;
  int spareCounterB;
  int spareCounterA;
  /**
   * Yes/no choice (0 yes, 1 no) for the two-button prompts of the academy tutorial, the tower and
   * the guild. The handlers toggle it with (++dialogChoice) % 2 and reset it to 0 after a confirm.
   */
  int dialogChoice = 0;
  /**
   * Cursor in the building menu. It is also passed as the step argument to drawStore, drawTower,
   * drawEvent and drawGuild, so it decides which popup gets drawn.
   */
  int menuIndex = 0;
  /**
   * Tens digit of the two-digit entry used for buy quantities, sell quantities and tower floors.
   * drawDigitPanel turns tensDigit and onesDigit into game.quantity.
   */
  int tensDigit = 0;
  /**
   * Ones digit of the same entry. It starts at 1, so a freshly opened entry reads 01.
   */
  int onesDigit = 1;
  // 0十位 1个位
  int digitCursor = 1;
  /**
   * Total price of the pending purchase. drawItemList writes it every frame while the result box
   * is shown, and the result-confirm key in handleItemMenuKey charges it. That charge is correct
   * only if a paint has run since resultShown was set.
   */
  int pendingCost;
  /**
   * Number of filled progress dots in the guild rating display. drawGuild advances it each frame
   * and keeps it between 0 and 10.
   */
  int spinFrame;
  int queueCount;
  /**
   * Whole seconds counted by paint since the screen was constructed. enterMap, handleGuildKey,
   * handleAcademyKey, handleTowerKey and drawStore subtract it from game.timeLeft when time is
   * charged.
   */
  int elapsedSeconds = 0;
  // 时间显示变量
  long lastTickMillis = 0L;
  // 显示菜单标志
  boolean showMenu;
  // 显示菜单项标志
  boolean hasMenuItems;
  // 走动标志
  boolean walking;
  boolean moveLocked = false;
  // 时间耗尽标志
  boolean timeUp = false;
  /**
   * Cleared when a buy is attempted with no empty inventory slot. While it is false, drawStore
   * shows the "bag full" box, and the next confirm in handleItemMenuKey closes the menu and sets
   * it back to true.
   */
  boolean actionDone;
  /**
   * Last key pressed in the tower. drawTower reads it during paint to step the floor digits, so
   * the digit change happens when the frame is drawn, not in the key handler.
   */
  int lastKey;
  /**
   * The game.inScript value saved when # opens the end-tutorial box. Choosing No restores it so
   * the interrupted script resumes.
   */
  boolean savedSpecial;
  /**
   * Vertical bob, in pixels, for the marker drawn over a nearby building. It is indexed by
   * bobCounter % 4.
   */
  int[] bobOffsets = {0, 1, 2, 1};
  /**
   * Increases by one per map frame in drawWorldMapUi. Only its value mod 4 is used, by drawPlayer.
   */
  int bobCounter = 0;
  // 事件区域类型
  int encounterType = 0;
  // 道具种类
  int itemKind = 6;
  // 是/否选择位置
  int cursorRow;
  // 结束教学模式确认框
  boolean confirmOpen;
  // 道具选择框坐标
  int panelX;
  int panelY;
  /**
   * Set by initAcademy when any inventory slot holds item 33, which the comments call the
   * recommendation letter. handleAcademyKey uses it to decide whether to ask about the letter
   * before charging for a course.
   */
  boolean hasItem = false;
  int pendingAction;
  /**
   * X of the result icon in the academy item result box. drawEvent sets it just before drawing.
   */
  int posX;
  int posY;
  /**
   * True while the academy shows its "already in use" box. handleSlotSelect sets it when the
   * chosen slot's skill level is above 2, and the next confirm key clears it.
   */
  boolean inUse = false;
  /**
   * Course fee. drawEvent recomputes it every frame while a course box (steps 0 to 2) is open, and
   * handleAcademyKey compares it with money, so the fee shown is the fee charged.
   */
  int payCost = 0;
  // 错误提示 1钱不够 2今天不能再行动
  int errorState = 0;
  // 推荐信判定阶段 0普通 1询问是否使用
  int letterStage = 0;
  // 领取奖励阶段
  int rewardState;
  // 获得金额
  int rewardAmount = 0;

  public WorldMapScreen(GameCore game, GameRenderer resources) {
    this.game = game;
    this.resources = resources;
    // Sets up the screen for whatever game.location already holds. Location 0 loads the map, and
    // locations 1 to 4 start the matching building.
    enterState();

    game.textPanel.clearImages();
    game.textPanel.clearDirty();
    // Maps the remaining time onto the time bar drawn in paint: timeLeft 300 gives 120 - 100 = 20,
    // and timeLeft 0 gives 120. The same formula follows every time charge, except in the tower
    // handler, which uses 60 - timeLeft / 6.
    game.timeBarOffset = 120 - game.timeLeft / 3;
  }

  // 进入画面处理
  public void enterState() {
    // Any end-tutorial box left open from an earlier visit is dropped before the new screen is set
    // up.
    confirmOpen = false;
    switch (game.location) {
      case 0:
        initWorldMap();
        resources.playMusic("worldmapbg", true);
        break;
      // Each building case restarts the one-second timer at entry and stops the map music. It then
      // calls resetMenu, which also runs initWorldMap, so mapData is reloaded and the map position
      // reset before the building's own setup runs.
      case 1:
        // 进入商店复位处理
        lastTickMillis = System.currentTimeMillis();
        resources.stopMusic();
        resetMenu();
        initStore();
        break;
      case 2:
        lastTickMillis = System.currentTimeMillis();
        resources.stopMusic();
        resetMenu();
        // 调用酒馆初始化方法
        initTower();
        // Replaces the showMenu value that initTower just set: the menu description is shown only
        // when progress is above 10. For example, progress 10 hides it and progress 11 shows it.
        if (game.progress > 10) {
          showMenu = true;
        } else {
          showMenu = false;
        }
        break;
      case 3:
        lastTickMillis = System.currentTimeMillis();
        resources.stopMusic();
        resetMenu();
        // 调用魔法屋初始化方法
        initAcademy();
        break;
      case 4:
        lastTickMillis = System.currentTimeMillis();
        resources.stopMusic();
        resetMenu();
        // 调用公会初始化方法
        initGuild();
        break;
    }
  }

  // 绘制方法
  public void paint(Graphics g) {
    // 统计经过秒数
    if (System.currentTimeMillis() - lastTickMillis > 1000) {
      // Counts at most one second per paint call and restarts the interval from the current time,
      // so elapsedSeconds tracks real time only while frames arrive more often than once a second.
      lastTickMillis = System.currentTimeMillis();
      elapsedSeconds++;
    }

    switch (game.location) {
      case 0:
        // The order matters. movePlayer updates the cell before drawing, drawPlayer sets
        // encounterType for the key handler and may draw the time-up box, and enterBuilding then
        // reads the tile under the player.
        game.updateWorldMap();
        movePlayer();
        drawWorldMapUi(g);
        drawPlayer(g);
        // 判断走到建筑物情况
        enterBuilding(mapData[mapRow][mapCol]);
        // Time bar: image 48 is the frame, and image 49 is drawn shifted right by timeBarOffset,
        // so less time left moves it further right.
        resources.drawImage(g, 48, game.centerX - 86, game.centerY + 120, 1);
        resources.drawImage(g, 49, game.centerX - 66 + game.timeBarOffset, game.centerY + 127, 1);
        // A pending suspend switches to screen 9 only when no script text is running, so dialog is
        // never cut off mid-line.
        if (game.suspendRequested && !game.inScript) {
          game.changeScreen(9);
        }
        break;
      case 1:
        drawMenu(g, game.location);
        drawStore(g, menuIndex);
        break;
      case 2:
        drawMenu(g, game.location);
        drawTower(g, menuIndex);
        break;
      case 3:
        drawMenu(g, game.location);
        drawEvent(g, menuIndex);
        break;
      case 4:
        drawMenu(g, game.location);
        drawGuild(g, menuIndex);
        break;
      default:
        break;
    }
    // The system menu is drawn after the location's own drawing so it overlays the map or
    // building.
    if (game.menuOpen) {
      game.drawMenu(g);
    }

  }

  // 按键处理
  public void handleKey(int keyCode) {
    // Key priority: running script text takes every key, then the open system menu, and only then
    // the location's own handler. Within a building, popupOpen decides between the menu cursor and
    // the popup's handler.
    if (game.inScript) {
      game.scriptKey(keyCode);
    } else {
      if (game.menuOpen) {
        game.menuKey(keyCode);
        // The inventory is compacted after every key handled by the system menu, so any item
        // removed there leaves no gap in the 3 by 7 grid.
        game.compactInventory();
      } else {
        switch (game.location) {
          case 0:
            handleWorldMapKey(keyCode);
            break;
          // 商店
          case 1:
            if (!game.popupOpen) {
              handleMenuKey(keyCode);
            } else {
              handleItemKey(keyCode);
            }
            break;
          case 2:
            // Stored so drawTower can apply the tower floor-digit change on the next paint.
            lastKey = keyCode;
            // 状态标志判断
            if (!game.popupOpen) {
              handleMenuKey(keyCode);
            } else {
              handleTowerKey(keyCode);
            }
            break;
          case 3:
            // 状态标志判断
            if (!game.popupOpen) {
              handleMenuKey(keyCode);
            } else {
              // 调出道具选择画面
              if (!game.itemSelecting) {
                // 剧情选择菜单
                handleAcademyKey(keyCode, menuIndex);
              } else {
                // 道具选择菜单
                handleSlotSelect(keyCode);
              }
            }
            break;
          case 4:
            if (!game.popupOpen) {
              handleMenuKey(keyCode);
            } else {
              handleGuildMenuKey(keyCode);
            }
            break;
        }
      }
    }
    // 教学模式中按#键询问是否结束
    if (keyCode == KEY_POUND && confirmOpen == false) {
      // 魔法屋中断
      if (game.location == 3 && game.tutorialMode && game.stage != 11) {
        // # opens the end-tutorial box only while the academy is in tutorial mode below stage 11,
        // or the tower is in tutorial mode at a progress other than 1 or 4. Saving inScript and
        // then clearing it routes later keys to the popup handler, which holds the matching code.
        savedSpecial = game.inScript;
        game.inScript = false;
        game.popupOpen = true;
        confirmOpen = true;
      } else if (game.location == 2 &&
          game.tutorialMode &&
          game.progress != 4 &&
          game.progress != 1) {
        // 酒馆中断
        savedSpecial = game.inScript;
        game.inScript = false;
        game.popupOpen = true;
        confirmOpen = true;
      }
    }
  }

  // 光标坐标复位
  public void resetCursor(int page) {
    // Only the map reacts: walking stops and the sprite returns to the standing pose and frame.
    // lastKey is cleared at every location, so drawTower stops stepping the floor digits.
    switch (game.location) {
      case 0:
        walking = false;
        playerFrame = idleFrames[0];
        playerPose = 1;
        break;
    }
    lastKey = 0;
  }

  // 初始化世界地图画面
  public void initWorldMap() {
    // Puts the player at map cell (20, 19) and screen cell (12, 12) with the view offset at (-90,
    // -10), facing down. Any earlier map position is discarded, so enterMap or the time-up handler
    // must set the exit spot afterwards.
    playerFrame = idleFrames[0];
    playerPose = 1;
    facing = 0;
    offsetX = -90;
    offsetY = -10;
    animFrame = 0;

    game.playerCol = 12;
    game.playerRow = 12;
    lockCol = 12;
    lockRow = 13;
    mapCol = 20;
    mapRow = 19;
    menuIndex = 0;

    // 地图数据读取
    mapData = resources.readResourceBytes("worlddata.dat", 32, 40);
    // Marks the map as active again.
    game.mapActive = true;
  }

  // 世界地图用户界面绘制
  public void drawWorldMapUi(Graphics g) {
    // 地图背景
    resources.drawImage(g, 0, offsetX, offsetY, 1);
    // Four animated flags share image 1, each 13 by 27 pixels. The top pair takes its frame from
    // flagFrameA and the lower pair from flagFrameB, and all four are placed relative to the
    // scroll offset so they move with the map.
    resources.drawImageClipped(g, 1, 63 + offsetX + 33, 34 + offsetY, 13 * game.flagFrameA, 0, 13, 27, 1);
    resources.drawImageClipped(g, 1, 187 + offsetX + 33, 34 + offsetY, 13 * game.flagFrameA, 0, 13, 27, 1);
    resources.drawImageClipped(g, 1, 96 + offsetX + 33, 104 + offsetY, 13 * game.flagFrameB, 0, 13, 27, 1);
    resources.drawImageClipped(g, 1, 155 + offsetX + 33, 104 + offsetY, 13 * game.flagFrameB, 0, 13, 27,
        1);
    resources.drawImage(g, 60, 106 + offsetX, 210 + offsetY, 1);
    resources.drawImage(g, 61, 276 + offsetX, 200 + offsetY, 1);
    resources.drawImage(g, 62, 190 + offsetX, 140 + offsetY, 1);

    resources.drawImage(g, 63, 21, 15, 1);
    // HP bar width is hp * 60 / maxHp: hp 30 of 60 gives 30 pixels. The MP bar below uses the same
    // 60-pixel scale, and both divide by the maximum, so a maximum of 0 cannot be drawn.
    resources.fillRect(g, 16741465, 24, 18, game.hp * 60 / game.maxHp, 6);
    resources.fillRect(g, 4178417, 24, 25, game.mp * 60 / game.maxMp, 6);

    resources.drawImageClipped(g, 66, 75, 19, 0, 0, 7, 5, 1);
    resources.drawImageClipped(g, 66, 75, 26, 0, 5, 7, 5, 1);
    resources.drawImage(g, 65, 5, 5, 1);

    // 显示资金
    resources.drawImage(g, 63, game.screenWidth - 87, 15, 1);
    resources.drawImage(g, 55, game.screenWidth - 82, 19, 0);
    // Money is drawn right-aligned near the top right, inside the frame image drawn just before
    // it.
    resources.drawNumberCentered(g, 21, game.money, game.screenWidth - 35, 21, 0, 0, 5, 7);
    resources.drawImage(g, 64, game.screenWidth - 32, 5, 1);

    // 计数器更新
    animFrame++;
    // Wraps animFrame to stay within the six entries of animCycle.
    if (animFrame > 5) {
      animFrame = 0;
    }
    // Read by drawPlayer (mod 4) to bob the building marker.
    bobCounter++;
  }

  // 世界地图人物绘制
  public void drawPlayer(Graphics g) {
    // 角色影子
    resources.drawImage(g, 4, 10 * game.playerCol - 9, 56 + 10 * game.playerRow + 26, 0);
    // 人物
    resources.drawImageClipped(g, playerPose, 10 * game.playerCol - 15, 56 + 10 * game.playerRow, 25 * playerFrame,
        30 * facing, 25, 30, 0);
    // 如果队友在，绘制队友
    if (game.showFamiliar && game.familiarIds[0] != 99 && facing > 1) {
      // The companion is drawn only when facing right (2) or left (3) and familiarIds[0] is not
      // 99. Source x adds (facing - 2) * 75, so the left-facing frames start one 3-frame strip (75
      // pixels) after the right-facing ones.
      resources.drawImageClipped(g, 99 + game.familiarIds[0], 10 * game.playerCol - 15, 56 + 10 * game.playerRow + 20,
          25 * playerFrame + (facing - 2) * 75, 0, 25, 15, 0);
    }
    // Scans the 3 by 3 cells around the player in row order and stops at the first building tile
    // (3 to 6) or event tile (7 and above) by forcing m and n to 3. encounterType is cleared at
    // each cell scanned, so it keeps only the stopping cell's value, or 0 when no such tile is
    // near.
    for (int m = 0; m < 3; m++) {
      for (int n = 0; n < 3; n++) {
        byte mapType = mapData[mapRow - 1 + m][mapCol - 1 + n];
        encounterType = 0;
        // 是否为建筑物标识
        if (mapType > 2 && mapType < 7) {
          // A building is adjacent, so a name plate (image 52) is drawn above the player. The
          // switch below cuts the matching label from image 53 and bobs the marker over that
          // building on the map.
          resources.drawImage(g, 52, 10 * game.playerCol - 20, 10 * game.playerRow + 32, 1);
          // 显示建筑物
          switch (mapType) {
            case 3:
              // 商店
              resources.drawImageClipped(g, 53, 10 * game.playerCol - 12, 10 * game.playerRow + 37,
                  (mapType - 3) * 19, 0, 20, 12, 1);
              // 绘制动画
              resources.drawImage(g, 51, 332 + offsetX, 120 + bobOffsets[bobCounter % 4] + offsetY, 1);
              break;
            case 4:
              // 公会
              resources.drawImageClipped(g, 53, 10 * game.playerCol - 12 - 1, 10 * game.playerRow + 37, 21, 0, 21,
                  12, 1);
              // 绘制动画
              resources.drawImage(g, 51, 276 + offsetX, 78 + bobOffsets[bobCounter % 4] + offsetY, 1);
              break;
            case 5:
              // 酒馆
              resources.drawImageClipped(g, 53, 10 * game.playerCol - 12 + 4, 10 * game.playerRow + 37, 43, 0, 11,
                  12, 1);
              // 绘制动画
              resources.drawImage(g, 51, 166 + offsetX, 60 + bobOffsets[bobCounter % 4] + offsetY, 1);
              break;
            case 6:
              // 魔法屋
              resources.drawImageClipped(g, 53, 10 * game.playerCol - 12 - 1, 10 * game.playerRow + 37, 55, 0, 21,
                  12, 1);
              // 绘制动画
              resources.drawImage(g, 51, 72 + offsetX, 146 + bobOffsets[bobCounter % 4] + offsetY, 1);
              break;
            default:
              break;
          }
          // Setting both counters to 3 ends both loops after this cell, so only one building label
          // is drawn.
          m = 3;
          n = 3;
        } else if (mapType > 6) {
          // Event tiles map to types 1, 2, 3 and so on, so tile 8 gives encounterType 2.
          // handleWorldMapKey reads this value when the confirm key is pressed.
          encounterType = mapType - 6;
          m = 3;
          n = 3;
        }
      }
    }

    // 角色帧切换
    switch (playerPose) {
      case 0:
        playerFrame = idleFrames[walkStep];
        break;
      // While walking, the frame follows walkFrames[walkStep]. walkStep advances on every paint
      // call whatever the pose.
      case 2:
        playerFrame = walkFrames[walkStep];
        break;
    }
    walkStep++;
    if (walkStep > 3) {
      walkStep = 0;
    }
    // The animated sprite, the clock frame and the day-phase picture are placed relative to the
    // scroll offset. The day-phase picture is cut from image 2 at 37 * dayPhase.
    resources.drawImageClipped(g, 3, 95 + offsetX, 166 + offsetY, 20 * animCycle[animFrame], 0, 20, 27, 1);
    resources.drawImage(g, 47, 142 + offsetX + 40, 244 + offsetY, 1);
    resources.drawImageClipped(g, 2, 140 + offsetX + 40, 246 + offsetY, 37 * game.dayPhase, 0, 37, 33, 1);
    // 时间已晚，不能进入建筑
    if (timeUp) {
      // While timeUp is set, the map is flagged inactive and the "too late" box is drawn each
      // frame until handleWorldMapKey dismisses it.
      game.mapActive = false;
      game.drawPopupFrame(g, 0, 0, 0);
      g.setColor(0);
      game.textPanel.drawTextCentered(g, "时间已晚，不能出入。", game.centerX - 55, game.centerY - 30, 100, 0);
      resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
    }
  }

  // 人物移动
  public void movePlayer() {
    // 按帧移动
    if (walking) {
      // Moves one cell per paint call while walking is set. A target cell of 2 or 7 and above
      // blocks the move and clears walking, so building tiles 3 to 6 can be entered but event
      // tiles can only be stood next to. After a successful step walking stays set, and only a
      // blocked cell clears it here.
      switch (facing) {
        case 0:
          // 下移
          if (mapData[mapRow + 1][mapCol] != 2 && mapData[mapRow + 1][mapCol] < 7) {
            // 判断是否需要滚动地图
            if (game.playerRow == lockRow && offsetY > -20) {
              // Scroll case: the screen row stays at lockRow and the map moves up 10 pixels. From
              // offsetY -10 on row 13, one step down leaves offsetY -20, so the next step moves
              // the sprite to row 14 instead.
              game.playerRow = lockRow;
              mapRow++;
              offsetY -= 10;
            } else {
              mapRow++;
              game.playerRow++;
            }
          } else {
            walking = false;
          }
          break;
        // 上移
        case 1:
          // Moving up scrolls only while offsetY is below 0, mirroring the downward limit of -20.
          if (mapData[mapRow - 1][mapCol] != 2 && mapData[mapRow - 1][mapCol] < 7) {
            // 判断是否需要滚动地图
            if (game.playerRow == lockRow && offsetY != 0) {
              game.playerRow = lockRow;
              offsetY += 10;
              mapRow--;
            } else {
              game.playerRow--;
              mapRow--;
            }
          } else {
            walking = false;
          }
          break;
        // 右移
        case 2:
          // Moving right scrolls while offsetX is above -160. Once it reaches -160, the sprite
          // moves right on screen instead.
          if (mapData[mapRow][mapCol + 1] != 2 && mapData[mapRow][mapCol + 1] < 7) {
            // 判断是否需要滚动地图
            if (game.playerCol == lockCol && offsetX > -160) {
              mapCol++;
              offsetX -= 10;
              game.playerCol = lockCol;
            } else {
              mapCol++;
              game.playerCol++;
            }
          } else {
            walking = false;
          }
          break;
        // 左移
        case 3:
          // Moving left scrolls while offsetX is below 0. At 0 the sprite walks toward the left
          // edge instead.
          if (mapData[mapRow][mapCol - 1] != 2 && mapData[mapRow][mapCol - 1] < 7) {
            // 判断是否需要滚动地图
            if (game.playerCol == lockCol && offsetX < 0) {
              mapCol--;
              offsetX += 10;
              game.playerCol = lockCol;
            } else {
              mapCol--;
              game.playerCol--;
            }
          } else {
            walking = false;
          }
          break;
      }
    }
  }

  // 进入建筑物
  public void enterBuilding(int buildingId) {
    // Called every map frame with the tile under the player. Tiles 3 to 6 open locations 1
    // (store), 4 (guild), 2 (tower) and 3 (academy) via screen 5. With under 10 units of time
    // left, entry is refused: timeUp is set and the player is stopped on the tile.
    switch (buildingId) {
      case 3:
        if (game.timeLeft < 10) {
          timeUp = true;
          walking = false;
          playerFrame = idleFrames[0];
          playerPose = 1;
        } else {
          // Setting location before changeScreen lets enterState, run when this screen is built
          // again, pick the building setup.
          game.location = 1;
          game.changeScreen(5);
        }
        break;
      case 4:
        if (game.timeLeft < 10) {
          timeUp = true;
          walking = false;
          playerFrame = idleFrames[0];
          playerPose = 1;
        } else {
          game.location = 4;
          game.changeScreen(5);
          rewardState = 0;
        }
        break;
      case 5:
        if (game.timeLeft < 10) {
          timeUp = true;
          walking = false;
          playerFrame = idleFrames[0];
          playerPose = 1;
        } else {
          game.location = 2;
          game.changeScreen(5);
        }
        break;
      case 6:
        if (game.timeLeft < 10) {
          timeUp = true;
          walking = false;
          playerFrame = idleFrames[0];
          playerPose = 1;
        } else {
          game.location = 3;
          game.changeScreen(5);
        }
        break;
    }
  }

  // 世界地图按键处理
  public void handleWorldMapKey(int keyCode) {
    // While the time-up box shows, only the confirm keys act. They close the box and move the
    // player to the outside spot of the building tile underfoot, using the same coordinates as
    // enterMap, so the two tables must stay in step. Unlike enterMap, no time is charged here.
    if (timeUp) {
      switch (keyCode) {
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
        case KEY_5:
          timeUp = false;
          game.mapActive = true;
          switch (mapData[mapRow][mapCol]) {
            case 3:
              mapCol = 30;
              mapRow = 21;
              game.playerCol = 15;
              game.playerRow = 13;
              offsetX = -160;
              offsetY = -20;
              game.location = 0;
              break;
            case 4:
              mapCol = 26;
              mapRow = 15;
              game.playerCol = 12;
              game.playerRow = 9;
              offsetX = -150;
              offsetY = 0;
              game.location = 0;
              break;
            case 5:
              mapCol = 16;
              mapRow = 14;
              game.playerCol = 12;
              game.playerRow = 8;
              offsetX = -50;
              offsetY = 0;
              game.location = 0;
              break;
            case 6:
              mapCol = 7;
              mapRow = 22;
              game.playerCol = 8;
              game.playerRow = 14;
              offsetX = 0;
              offsetY = -20;
              game.location = 0;
              break;
          }
          break;
      }
    } else {
      // Normal map keys. The left soft key opens the system menu, confirm triggers an adjacent
      // event, and the arrow and number keys start walking in a direction.
      switch (keyCode) {
        case KEY_SOFT_LEFT:
          // Opening the system menu clears the text panel images and stops the map music.
          // handleKey then sends keys to game.menuKey until the menu closes.
          game.menuOpen = true;
          // 打开系统菜单
          game.textPanel.clearImages();
          game.textPanel.markDirty();
          resources.stopMusic();
          break;
        case KEY_FIRE:
        case KEY_5:
          // 在事件区域触发事件
          if (encounterType > 0) {
            // Picks a random text index by event type: type 1 calls randomInt(0, 6), type 2
            // randomInt(6, 13), and type 3 randomInt(13, 22). That index is shown as a single line
            // from the "worldmap" dialog. Types above 3 leave the index at 0.
            int testInitFlag = 0;
            if (encounterType == 1) {
              testInitFlag = resources.randomInt(encounterType - 1, encounterType + 5);
            } else if (encounterType == 2) {
              testInitFlag = resources.randomInt(encounterType + 4, encounterType + 11);
            } else if (encounterType == 3) {
              testInitFlag = resources.randomInt(encounterType + 10, encounterType + 19);
            }

            game.showText(testInitFlag, testInitFlag);
            resources.loadDialog("worldmap", 0);
          }
          break;
        // 右移
        case KEY_RIGHT:
        case KEY_6:
          walking = true;
          facing = 2;
          playerPose = 2;
          break;
        // 左移
        case KEY_LEFT:
        case KEY_4:
          walking = true;
          facing = 3;
          playerPose = 2;
          break;
        // 下移
        case KEY_DOWN:
        case KEY_8:
          walking = true;
          facing = 0;
          playerPose = 2;
          break;
        // 上移
        case KEY_UP:
        case KEY_2:
          walking = true;
          facing = 1;
          playerPose = 2;
          break;
      }
    }
  }

  // 复位菜单
  public void resetMenu() {
    // Besides resetting the menu cursor and closing any popup, this reloads the map through
    // initWorldMap.
    menuIndex = 0;
    game.popupOpen = false;
    initWorldMap();
  }

  // 进入对应的菜单画面绘制
  public void drawMenu(Graphics g, int buildingType) {
    // 菜单小窗口
    int menuIconCount = 0;
    // Sets, per building, the title icon, the number of selectable entries (menuCount) and how
    // many middle frame rows to draw (menuIconCount). The store has 4 entries only when storeState
    // is 101 and 3 otherwise. The frame height and the wrap limits in handleMenuKey follow from
    // these values.
    switch (buildingType) {
      case 1:
        iconId = 16;
        menuCount = 4;
        menuIconCount = 4;
        if (game.storeState != 101) {
          menuCount = 3;
          menuIconCount = 3;
        }
        iconX = game.screenWidth - 115;
        break;
      case 2:
        iconId = 17;
        menuCount = 2;
        menuIconCount = 1;
        iconX = game.screenWidth - 128;
        break;
      case 3:
        iconId = 18;
        menuCount = 5;
        menuIconCount = 5;
        iconX = game.screenWidth - 134;
        break;
      case 4:
        iconId = 19;
        menuCount = 2;
        menuIconCount = 2;
        iconX = game.screenWidth - 81;
        break;
    }
    // All buildings put the description icon at the same height.
    iconY = game.screenHeight - 173;
    // 绘制背景图片
    resources.drawImage(g, 3 + game.location, -40, 0, 1);
    // 绘制标题图片
    resources.drawImage(g, 8, game.centerX + 43, 5, 1);
    resources.drawImage(g, 59, game.centerX + 58, 5, 1);
    // 显示资金
    resources.drawNumberCentered(g, 18, game.money, game.screenWidth - 23, 9, 1, 0, 4, 6);
    // 如果不是空的菜单
    if (hasMenuItems) {
      // 绘制菜单背景
      resources.drawImageClipped(g, 10, game.centerX - 110, game.centerY - 103, 0, 0, 86, 25, 1);
      // 最下方
      resources.drawImageClipped(g, 10, game.centerX - 110, game.centerY - 93 + 24 * (menuCount - 1), 0, 26, 85, 25,
          1);
      // The menu frame is built from image 10: a top cap, menuIconCount middle rows 17 pixels
      // apart, and a bottom cap placed at 24 * (menuCount - 1).
      for (int i = 0; i < menuIconCount; i++) {
        resources.drawImageClipped(g, 10, game.centerX - 110, game.centerY - 103 + 25 + i * 17, 0, 17, 86, 17, 1);
      }
      for (int i = 0; i < menuCount; i++) {
        resources.drawImageClipped(g, 63, game.centerX - 104, game.centerY - 98 + 24 * i, 0, 0, 73, 24, 0);
      }
      // 商店页面
      if (buildingType == 1 && menuCount == 3) {

        // In the 3-entry store layout menuIndex takes only 0, 1 and 3, because handleMenuKey skips
        // 2. Index 3 is therefore highlighted on the third row: menuIndex 3 gives y = centerY - 98
        // + 48. The three labels come from label columns 0, 1 and 3.
        if (menuIndex == 3) {
          resources.drawImageClipped(g, 63, game.centerX - 104, game.centerY - 98 + 24 * (menuIndex - 1), 73, 0, 73,
              24, 0);
          // 光标
          resources.drawImage(g, 14, game.centerX - 46, game.centerY - 103 + 24 * (menuIndex - 1), 1);
        } else {
          resources.drawImageClipped(g, 63, game.centerX - 104, game.centerY - 98 + 24 * menuIndex, 73, 0, 73, 24,
              0);
          // 光标
          resources.drawImage(g, 14, game.centerX - 46, game.centerY - 103 + 24 * menuIndex, 1);
        }

        // 绘制三个选项
        resources.drawImageClipped(g, 26 + game.location, game.centerX - 101, game.centerY - 95 + 0, 0, 0, 67, 18, 1);
        resources.drawImageClipped(g, 26 + game.location, game.centerX - 101, game.centerY - 95 + 24, 1 * 67, 0, 67,
            18, 1);
        resources.drawImageClipped(g, 26 + game.location, game.centerX - 101, game.centerY - 95 + 48, 3 * 67, 0, 67,
            18, 1);
      } else {
        // General layout: row i shows label column i of image 26 + location, and the highlight
        // sits on row menuIndex.
        resources.drawImageClipped(g, 63, game.centerX - 104, game.centerY - 98 + 24 * menuIndex, 73, 0, 73, 24, 0);
        // 绘制各选项
        for (int i = 0; i < menuCount; i++) {
          resources.drawImageClipped(g, 26 + game.location, game.centerX - 101, game.centerY - 95 + 24 * i, 67 * i,
              0, 67, 18, 1);
        }
        // 光标绘制
        resources.drawImage(g, 14, game.centerX - 46, game.centerY - 103 + 24 * menuIndex, 1);
      }
    }
    // 说明菜单图标
    if (!game.inScript && showMenu) {
      resources.drawImage(g, iconId, iconX, iconY, 1);
    }
    // 说明板背景
    if (showMenu) {
      resources.drawImage(g, 9, game.centerX - 117, game.screenHeight - 59, 1);
    }
    // 菜单说明
    if (!game.inScript && showMenu) {
      resources.drawWrappedText(g, resources.dialogLines[menuIndex + 1], 15, game.screenHeight - 46, 170,
          game.screenHeight - 18, 16, 0, resources.dialogLines[menuIndex + 1].length(), ANCHOR_LEFT_TOP, true);
    }
  }

  // 建筑菜单按键处理
  public void handleMenuKey(int keyCode) {
    // Keys for the building menu itself. Both menu layouts put the exit entry last, and every
    // other entry opens the popup drawn by the building's draw method.
    switch (keyCode) {
      case KEY_SOFT_RIGHT:
        // The right soft key closes an open popup first. With no popup, it leaves the building
        // through enterMap.
        if (game.popupOpen) {
          game.popupOpen = false;
        } else {
          // 返回世界地图
          enterMap(game.location);
        }
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5:
        // In the 3-entry store, the exit is menuIndex 3 (equal to menuCount), because index 2 is
        // skipped. For example, menuIndex 1 opens the popup and records 1 as savedMenuMode.
        if (game.location == 1 && game.storeState != 101) {
          if (menuIndex == menuCount) {
            // 返回世界地图
            enterMap(game.location);
          } else {
            game.popupOpen = true;
            resources.playMusic("popwinndow_open", false);
            savedMenuMode = menuIndex;
          }
        } else {
          // Otherwise, the last entry leaves. With the tower's menuCount of 2, index 0 opens the
          // floor entry and index 1 exits.
          if (menuIndex == menuCount - 1) {
            enterMap(game.location);
          } else {
            game.popupOpen = true;
            resources.playMusic("popwinndow_open", false);
            if (game.location == 1) {
              savedMenuMode = menuIndex;
            }
          }
        }
        // Opening the store's buy (0) or sell (1) popup clears the text panel so the item window
        // starts clean.
        if (game.location == 1 && menuIndex < 2) {
          // 复位框
          game.textPanel.clearImages();
          game.textPanel.markDirty();
        }

        if (game.location == 4 && menuIndex == 1) {
          dialogChoice = 1;
        }
        // Runs after every confirm, including an exit. It resets actionDone so no "bag full" box
        // is left over, clears lastKey, and hides the description while the popup is open.
        actionDone = true;
        lastKey = 0;
        // 隐藏说明
        showMenu = false;
        break;
      case KEY_DOWN:
      case KEY_8:
        // Moving down in the 3-entry store goes 0, 1, 3, then wraps to 0. Other menus wrap from
        // menuCount - 1 to 0.
        menuIndex++;
        if (game.location == 1 && game.storeState != 101) {
          if (menuIndex == menuCount + 1) {
            menuIndex = 0;
          }
          if (menuIndex == 2) {
            menuIndex = 3;
          }
        } else {
          if (menuIndex == menuCount) {
            menuIndex = 0;
          }
        }
        resources.playMusic("interior_menu_corsor", false);
        break;
      case KEY_UP:
      case KEY_2:
        // 光标上移
        menuIndex--;
        // Moving up in the 3-entry store goes 0, 3, 1, then 0: going below 0 lands on menuCount
        // (3), and landing on 2 jumps to 1.
        if (game.location == 1 && game.storeState != 101) {
          if (menuIndex < 0) {
            menuIndex = menuCount;
          }
          if (menuIndex == 2) {
            menuIndex = 1;
          }
        } else {
          if (menuIndex < 0) {
            menuIndex = menuCount - 1;
          }

        }
        resources.playMusic("interior_menu_corsor", false);
        break;
    }
  }

  // 确认选择框绘制（横向）
  public void drawMenuBox(Graphics g, int startIndex, int x, int y) {
    // Shared yes/no box: a popup frame, a title image at (x, y), two buttons at x 72 and 132, the
    // highlighted button, and a pointer selected by cursorRow (0 yes, 1 no).
    game.drawPopupFrame(g, 0, 0, 0);
    resources.drawImage(g, startIndex, x, y, 1);
    for (int i = 0; i < 2; i++) {
      resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
    }

    resources.drawImageClipped(g, 24, 72 + cursorRow * 60, 170, 38, 0, 38, 17, 1);
    resources.drawImage(g, 25, 100 + 60 * cursorRow, 164, 1);

    for (int i = 0; i < 2; i++) {
      resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
    }
  }

  // 两位数字输入框绘制
  public void drawDigitPanel(Graphics g, int baseY) {
    // 数字框背景
    for (int i = 0; i < 2; i++) {
      // Two digit cells at x 104 and 124, with each digit cut from a 6-pixel-wide strip of image
      // 19.
      resources.drawImage(g, 32, 104 + 20 * i, baseY - 3, 1);
    }
    // 绘制数字
    resources.drawImageClipped(g, 19, 106 + 1, baseY, 6 * tensDigit, 0, 6, 8, 0);
    resources.drawImageClipped(g, 19, 126 + 1, baseY, 6 * onesDigit, 0, 6, 8, 0);
    // In the tower, the digit-cursor arrows are drawn 10 pixels further left than elsewhere.
    int panelShift = 0;
    if (game.location == 2) {
      panelShift = 10;
    }

    // 数字选择游标
    for (int i = 0; i < 2; i++) {
      // Two arrows are drawn above and below the selected digit: one 8 pixels above baseY and one
      // 13 pixels below it, at x 108 + 20 * digitCursor.
      resources.drawImageClipped(g, 33, 108 + 20 * digitCursor - panelShift, baseY - 8 + 21 * i, 4 * i, 0, 4, 3, 1);
    }

    // Drawing the panel also writes the quantity, for example tens 2 and ones 5 give 25.
    // game.quantity follows the digits only on frames when this panel is drawn.
    game.quantity = tensDigit * 10 + onesDigit;
  }

  // 商店初始化方法
  public void initStore() {
    // Compacts the inventory and resets every store cursor, tab, quantity and popup flag, so a
    // visit never resumes an earlier half-finished purchase.
    game.compactInventory();
    menuCount = 4;
    menuIndex = 0;
    cursorRow = 0;
    game.shopTab = 0;
    game.optionIndex = 0;
    game.quantity = 0;
    stockTens = 0;
    stockOnes = 0;
    queueCount = 0;
    game.itemCol = 0;
    game.itemRow = 0;
    game.optionMax = 1;

    game.resultShown = false;
    // 0x63 is the empty marker used throughout for item ids and inventory slots.
    game.selectedItem = 0x63;
    game.popupOpen = false;
    switch (game.storeState) {
      case 0:
        // 商店第1次对话
        game.showText(0, 24);
        resources.loadDialog("store", 1);
        showMenu = false;
        hasMenuItems = false;
        break;
      case 1:
        // 商店第2次对话
        game.showText(25, 39);
        resources.loadDialog("store", 1);

        showMenu = false;
        hasMenuItems = false;
        break;
      case 100:
      case 101:
        if (game.storeState == 100 && game.towerFloor >= 15) {
          game.storeState = 2;
          game.showText(40, 51);
          resources.loadDialog("store", 1);
          showMenu = false;
          hasMenuItems = false;
        } else {
          resources.loadDialog("store", 0);

          // 开启绘制菜单标志位
          showMenu = true;
          hasMenuItems = true;

        }
        break;
    }
  }

  // 商店绘制方法
  public void drawStore(Graphics g, int step) {
    // 普通步骤绘制
    if (game.popupOpen && game.storeState >= 100) {
      // Popups appear only once the store menu is active (storeState 100 or above). Step 0 draws
      // the buy list for the current tab, step 1 the sell screen, and step 2 the yes/no box.
      switch (step) {
        case 0:
          drawItemList(g, game.shopTab);
          break;
        case 1:
          drawItemDetail(g);
          break;
        case 2:
          drawMenuBox(g, 23, 75, 128);
          break;
      }
    }

    // Runs each frame once no script text is running, and advances the store's story state after a
    // talk ends. Each case changes storeState, so each one runs only once.
    if (!game.inScript) {
      switch (game.storeState) {
        case 0:
          // 第1次对话结束
          game.storeState++;
          // After the first talk, the state moves to 1, is saved, and the player is sent back to
          // the map. The second talk therefore happens on a later visit.
          game.saveRecord(1);
          enterMap(game.location);
          break;
        case 1:
          // After the second talk, the menu opens in the 3-entry layout (state 100) and is saved.
          game.storeState = 100;
          resources.loadDialog("store", 0);
          // 开启绘制菜单标志位
          showMenu = true;
          hasMenuItems = true;
          game.saveRecord(1);
          break;
        case 2:
          // After the talk for state 2, the state moves to 3 and scene 4 starts on screen 6. Time
          // spent in the store is charged, with timeLeft clamped at 0.
          game.storeState++;
          game.sceneId = 4;
          game.changeScreen(6);
          game.showText(52, 61);

          // 时间流动
          game.timeLeft -= elapsedSeconds;
          if (game.timeLeft < 0) {
            game.timeLeft = 0;
          }
          game.timeBarOffset = 120 - game.timeLeft / 3;
          break;
        case 5:
          // State 5 becomes 101, the 4-entry menu layout, and is saved.
          game.storeState = 101;
          resources.loadDialog("store", 0);
          showMenu = true;
          hasMenuItems = true;
          game.saveRecord(1);
          break;
      }
    }
  }

  // 商店按键处理
  public void handleItemKey(int keyCode) {
    // Routes popup keys by the store entry that opened the popup, not by the current menuIndex.
    switch (savedMenuMode) {
      case 0:
        // With an item selected, keys go to the option menu if it is open; otherwise they move the
        // grid cursor. Keys 1 and 3 also switch tabs.
        if (game.itemSelecting) {
          if (game.optionOpen) {
            handleItemMenuKey(keyCode);
          } else {
            game.moveItemCursor(keyCode, 6, 2);
          }
          switch (keyCode) {
            case KEY_1:
              // 上一页
              game.shopTab--;
              // Tabs wrap within 0 to 2. Switching tab closes the option menu, ends selection and
              // puts the cursor back at the top left.
              if (game.shopTab < 0) {
                game.shopTab = 2;
              }
              game.optionOpen = false;
              game.itemSelecting = false;
              game.itemCol = 0;
              game.itemRow = 0;
              break;
            case KEY_3:
              // 下一页
              game.shopTab++;
              // Arriving on tab 2 compacts the inventory first.
              if (game.shopTab > 2) {
                game.shopTab = 0;
              }
              if (game.shopTab == 2) {
                // 重排道具栏
                game.compactInventory();
              }
              game.optionOpen = false;
              game.itemSelecting = false;
              game.itemCol = 0;
              game.itemRow = 0;
              break;
          }
        } else {
          // Before an item is selected, keys go to the shared item-view handler. The buy list
          // passes mode 2 and the sell screen mode 3.
          game.handleItemViewKey(keyCode, 2);
        }
        break;
      case 1:
        if (game.itemSelecting) {
          if (game.optionOpen) {
            handleSlotKey(keyCode);
          } else {
            game.moveItemCursor(keyCode, 6, 2);
          }
        } else {
          game.handleItemViewKey(keyCode, 3);
        }
        break;
      case 2:
        handleGuildKey(keyCode);
        break;
    }
  }

  // 商品列表
  public void drawItemList(Graphics g, int mode) {
    // Draws the buy list for one tab. It also sets game.selectedItem from the cursor each frame,
    // which the key handlers and the price calculation below then use.
    game.drawPopupFrame(g, 2, 20, mode);
    if (game.itemSelecting && game.selectedItem != 0x63 && !game.confirmShown) {
      // 绘制说明框
      game.drawItemInfo(g, game.selectedItem);
    }
    // 绘制基值
    int baseY = 11;
    // Each tab reads its own 3 by 7 item table. Only the table, and the result image offset on tab
    // 2, differ between the cases.
    switch (mode) {
      case 0:
        game.selectedItem = game.tabItems0[game.itemRow][game.itemCol];
        // Draws column by column. Within a column, the first empty entry stops that column, so
        // entries below a gap are not drawn. Icons are 16 pixels, placed 19 pixels apart.
        for (int n = 0; n < 7; n++) {
          for (int i = 0; i < 3; i++) {
            if (game.tabItems0[i][n] != 0x63) {
              // 绘制道具
              resources.drawImageClipped(g, 21, 56 + 19 * n, 96 + 19 * i + baseY, 16 * game.tabItems0[i][n], 0, 16,
                  16, 1);
            } else {
              break;
            }
          }
        }
        // The option menu is drawn only when the cursor is on a real item.
        if (game.optionOpen && game.tabItems0[game.itemRow][game.itemCol] != 0x63) {
          // 道具选项菜单
          game.drawOptionMenu(g, 0, 2, 0);
        }
        // The purchase confirmation shows a dark title bar with the item's icon. The item's name
        // is drawn over it further down.
        if (game.confirmShown && !game.resultShown) {
          game.drawPopupFrame(g, 1, 0, 0);

          resources.fillRect(g, 2958883, game.centerX - 65, game.centerY - 40, 130, 16);
          // 标题条
          resources.drawImageClipped(g, 21, game.centerX - 60, game.centerY - 40,
              16 * game.tabItems0[game.itemRow][game.itemCol], 0, 16, 16, 1);
          resources.drawImage(g, 41, game.centerX - 39, game.centerY + 8, 1);
        }
        break;
      case 1:
        game.selectedItem = game.tabItems1[game.itemRow][game.itemCol];
        // 绘制道具
        for (int n = 0; n < 7; n++) {
          for (int i = 0; i < 3; i++) {
            if (game.tabItems1[i][n] != 0x63) {
              // 绘制道具
              resources.drawImageClipped(g, 21, 56 + 19 * n, 96 + 19 * i + baseY, 16 * game.tabItems1[i][n], 0, 16,
                  16, 1);
            } else {
              break;
            }
          }
        }
        if (game.optionOpen && game.tabItems1[game.itemRow][game.itemCol] != 0x63) {
          // 道具选项菜单
          game.drawOptionMenu(g, 0, 2, 0);
        }
        if (game.confirmShown && !game.resultShown) {
          game.drawPopupFrame(g, 1, 0, 0);

          resources.fillRect(g, 2958883, game.centerX - 65, game.centerY - 40, 130, 16);

          // 标题条
          resources.drawImageClipped(g, 21, game.centerX - 60, game.centerY - 40,
              16 * game.tabItems1[game.itemRow][game.itemCol], 0, 16, 16, 1);
          resources.drawImage(g, 41, game.centerX - 39, game.centerY + 8, 1);
        }
        break;
      case 2:
        game.selectedItem = game.tabItems2[game.itemRow][game.itemCol];
        for (int n = 0; n < 7; n++) {
          for (int i = 0; i < 3; i++) {
            if (game.tabItems2[i][n] != 0x63) {
              // 绘制道具
              resources.drawImageClipped(g, 21, 56 + 19 * n, 96 + 19 * i + baseY, 16 * game.tabItems2[i][n], 0, 16,
                  16, 1);
            } else {
              break;
            }
          }
        }

        if (game.optionOpen && game.tabItems2[game.itemRow][game.itemCol] != 0x63) {
          // 道具选项菜单
          game.drawOptionMenu(g, 0, 2, 0);
        }
        if (game.confirmShown && !game.resultShown) {
          game.drawPopupFrame(g, 1, 0, 0);
          resources.fillRect(g, 2958883, game.centerX - 65, game.centerY - 40, 130, 16);
          // 标题条
          resources.drawImageClipped(g, 21, game.centerX - 60, game.centerY - 40,
              16 * game.tabItems2[game.itemRow][game.itemCol], 0, 16, 16, 1);
          resources.drawImage(g, 41, game.centerX - 39, game.centerY + 8 + 20, 1);
        }
        break;
    }
    // 道具选择游标
    if (game.itemSelecting && game.selectedItem != 0x63 && !game.confirmShown) {
      // Price tag above the cursor. Buy prices are itemPrices * 100, so a price value of 3 shows
      // 300. The sell screen uses * 50.
      resources.drawImage(g, 49, game.centerX - 67 + 19 * game.itemCol - 4, game.centerY - 53 + 19 * game.itemRow - 10,
          0);
      resources.drawNumberCentered(g, 22, game.itemPrices[game.selectedItem] * 100,
          game.centerX - 67 + 19 * game.itemCol + 16, game.centerY - 53 + 19 * game.itemRow - 6, 1, 0, 3, 5);
    }
    // 购买确认
    if (game.confirmShown && !game.resultShown && game.selectedItem != 0x63) {
      // 道具名称
      g.setColor(255, 255, 255);
      // Item name in white on the confirmation's title bar.
      game.textPanel.drawText(g, resources.itemNames[game.selectedItem], game.centerX - 39, game.centerY - 37 - 2,
          ANCHOR_LEFT_TOP);

      // Tabs 0 and 1 buy exactly one unit, with a yes/no pair at y 190. Tab 2 shows the digit
      // panel and a total of price * 100 * quantity.
      switch (mode) {
        case 0:
        case 1:
          // 按一个为单位的话
          resources.drawNumber(g, 19, game.itemPrices[game.selectedItem] * 100, game.centerX + 20, game.centerY + 10,
              2, 0, 6, 8, false);
          resources.drawImage(g, 42, game.centerX - 57, game.centerY - 10, 1);
          for (int i = 0; i < 2; i++) {
            resources.drawImageClipped(g, 24, 72 + i * 60, 190, 0, 0, 38, 17, 1);
          }
          resources.drawImageClipped(g, 24, 72 + cursorRow * 60, 190, 38, 0, 38, 17, 1);
          resources.drawImage(g, 25, 100 + 60 * cursorRow, 184, 1);
          for (int i = 0; i < 2; i++) {
            resources.drawImageClipped(g, 26, 82 + i * 60, 192, 17 * i, 0, 17, 13, 1);
          }
          // quantity is forced to 1 every frame for tabs 0 and 1, so the buy result charges a
          // single unit.
          game.quantity = 1;
          break;
        case 2:
          // 按多个为单位的话
          resources.drawNumber(g, 19, game.itemPrices[game.selectedItem] * 100 * game.quantity, game.centerX + 20,
              game.centerY + 30, 2, 0, 6, 8, false);
          resources.drawImage(g, 37, game.centerX - 57, game.centerY - 18, 1);
          // 数量输入
          drawDigitPanel(g, 135 + 28);
          // 是/否
          resources.drawImage(g, 15, game.centerX - 20, game.centerY + 45, 1);
          break;
        case 3:
          g.setColor(0);
          game.textPanel.drawTextCentered(g, "评定中不能使用", game.centerX, game.centerY - 4, 90, ANCHOR_HCENTER_TOP);
          resources.drawImage(g, 15, game.centerX - 19, game.centerY + 37, 1);
          break;
      }
    }
    // 购买结果
    if (game.resultShown && game.selectedItem != 0x63) {
      // The charge for the result step: price * 100 * quantity. For example, price value 4 and
      // quantity 12 give 4800, which handleItemMenuKey later subtracts.
      pendingCost = game.itemPrices[game.selectedItem] * 100 * game.quantity;
      switch (mode) {
        case 0:
        case 1:
        case 2:
          game.drawPopupFrame(g, 0, 0, 0);

          // Result image: 39 when money covers the cost and is above 0, otherwise 38.
          if (game.money >= pendingCost && game.money > 0) {
            // 如果钱够的话
            itemIconId = 39;
          } else {
            itemIconId = 38;
          }

          // 已持有的装备类道具
          for (int i = 0; i < 3; i++) {
            // Image 68 replaces the result when the inventory already holds this item and its type
            // is 0 to 3. handleItemMenuKey then skips the purchase for that case.
            for (int n = 0; n < 7; n++) {
              if (game.inventory[i][n] == game.selectedItem) {
                if (game.itemTypes[game.selectedItem] >= 0 && game.itemTypes[game.selectedItem] <= 3) {
                  itemIconId = 68;
                }
              }
            }
          }

          // 结果提示
          resources.drawImage(g, itemIconId, game.centerX - 47, game.centerY - 10, 1);
          // 是否
          resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
          break;
      }
    }
    // 背包已满
    if (!actionDone) {
      // Shown while actionDone is false, after a buy attempt found no empty slot.
      game.drawPopupFrame(g, 0, 0, 0);
      g.setColor(0);
      game.textPanel.drawTextCentered(g, "包已满。", game.centerX - 55, game.centerY - 20, 100, 0);
      resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
    }
  }

  // 买入
  public void addItemToInventory() {
    // Scans the inventory row by row. A stackable item (type 4 or 5) already held gets quantity
    // added to its count. Otherwise the first empty slot receives the item and its count is set to
    // quantity. Counts are stored per item id in itemCounts, not per slot.
    for (int i = 0; i < 3; i++) {
      for (int n = 0; n < 7; n++) {
        if (game.selectedItem != 0x63) {
          // 已持有的装备类道具不再买入
          if ((game.inventory[i][n] == game.selectedItem) &&
              (game.itemTypes[game.selectedItem] >= 0) &&
              (game.itemTypes[game.selectedItem] <= 3)) {
            break;
          } else {
            // 可叠加的道具增加数量
            if ((game.inventory[i][n] == game.selectedItem) &&
                (game.itemTypes[game.selectedItem] == 4 || game.itemTypes[game.selectedItem] == 5)) {
              // Example: 5 held and a purchase of 12 gives a count of 17.
              game.itemCounts[game.selectedItem] += game.quantity;
              return;
            }
            // 放入空位
            if (game.inventory[i][n] == 0x63) {
              // The count is assigned rather than added, because the item was not found in an
              // earlier slot.
              game.itemCounts[game.selectedItem] = game.quantity;
              game.inventory[i][n] = game.selectedItem;
              return;
            }
          }
        }
      }
    }
  }

  // 商品列表按键处理
  public void handleItemMenuKey(int keyCode) {
    // Buy-list keys. Tabs 0 and 1 handle single-unit buys and tabs 2 and 3 handle quantity buys.
    // Each tab passes through the option menu, then confirmation (confirmShown), then the result
    // box (resultShown).
    switch (game.shopTab) {
      case 0:
      case 1:
        if (!game.confirmShown) {
          switch (keyCode) {
            case KEY_SOFT_RIGHT:
              game.optionOpen = false;
              cursorRow = 0;
              game.optionIndex = 0;
              break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
              // Option 0 (buy) first looks for an empty slot. If none is found, actionDone stays
              // false, and the "bag full" box shows until the next confirm, which restores
              // actionDone.
              if (actionDone) {
                if (game.optionIndex == 0) {
                  // 查找空位
                  actionDone = false;
                  for (int i = 0; i < 3; i++) {
                    if (actionDone) {
                      break;
                    }
                    for (int n = 0; n < 7; n++) {
                      if (actionDone) {
                        break;
                      }
                      if (game.inventory[i][n] == 0x63) {
                        actionDone = true;
                        i = 3;
                        n = 7;
                      }
                    }
                  }
                  if (actionDone) {
                    // 如果没有钱的话
                    if (game.money == 0) {
                      // With no money at all, the confirmation is skipped and the result box,
                      // which then reads "not enough money", opens directly.
                      game.resultShown = true;
                    }
                    game.confirmShown = true;
                  }
                } else {
                  game.optionOpen = false;
                  cursorRow = 0;
                  game.optionIndex = 0;
                }
              } else {
                game.optionOpen = false;
                cursorRow = 0;
                game.optionIndex = 0;
                actionDone = true;
              }
              break;
            case KEY_DOWN:
            case KEY_8:
              game.optionIndex++;
              if (game.optionIndex > game.optionMax) {
                game.optionIndex = 0;
              }
              break;
            case KEY_UP:
            case KEY_2:
              game.optionIndex--;
              if (game.optionIndex < 0) {
                game.optionIndex = game.optionMax;
              }
              break;
          }
        } else {
          if (!game.resultShown) {
            // 确认购买中
            switch (keyCode) {
              case KEY_SOFT_RIGHT:
                game.confirmShown = false;
                cursorRow = 0;
                game.optionIndex = 0;
                break;
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                // Yes moves to the result box. The actual purchase happens only when the result
                // box is confirmed.
                if (cursorRow == 0) {
                  // 是
                  game.resultShown = true;
                } else {
                  // 否
                  game.confirmShown = false;
                  cursorRow = 0;
                  game.optionIndex = 0;
                }
                break;
              case KEY_RIGHT:
              case KEY_6:
                cursorRow++;
                if (cursorRow == 2) {
                  cursorRow = 0;
                }
                break;
              case KEY_LEFT:
              case KEY_4:
                cursorRow--;
                if (cursorRow < 0) {
                  cursorRow = 1;
                }
                break;
            }
          } else {
            // 确认结果中
            switch (keyCode) {
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                game.resultShown = false;
                game.confirmShown = false;
                game.optionOpen = false;
                // Confirming the result buys nothing if an equipment item of type 0 to 3 with this
                // id is already held. pendingCost is cleared and the handler returns.
                for (int i = 0; i < 3; i++) {
                  for (int n = 0; n < 7; n++) {
                    if (game.inventory[i][n] == game.selectedItem) {
                      if (game.itemTypes[game.selectedItem] >= 0 &&
                          game.itemTypes[game.selectedItem] <= 3) {
                        // 已持有的装备类道具
                        pendingCost = 0;
                        return;
                      }
                    }
                  }
                }
                // 钱够的话买入
                if (game.money >= pendingCost && game.money > 0) {
                  // The item is added and paid for only when money covers the pendingCost computed
                  // by drawItemList, and is above 0. The record is saved right after.
                  addItemToInventory();
                  game.money -= pendingCost;
                  game.saveRecord(1);
                }
                pendingCost = 0;
                break;
            }
          }
        }
        break;
      case 2:
      case 3:
        // Same option and slot search as tabs 0 and 1. Tab 3 also starts the confirmation with No
        // preselected.
        if (!game.confirmShown) {
          switch (keyCode) {
            case KEY_SOFT_RIGHT:
              game.optionOpen = false;
              cursorRow = 0;
              game.optionIndex = 0;
              break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
              if (actionDone) {
                if (game.optionIndex == 0) {
                  // 查找空位
                  actionDone = false;
                  for (int i = 0; i < 3; i++) {
                    if (actionDone) {
                      break;
                    }
                    for (int n = 0; n < 7; n++) {
                      if (actionDone) {
                        break;
                      }

                      if (game.inventory[i][n] == 0x63) {
                        actionDone = true;
                        i = 3;
                        n = 7;
                      }
                    }
                  }
                  if (actionDone) {
                    // 如果没有钱的话
                    if (game.money == 0) {
                      game.resultShown = true;
                    }
                    game.confirmShown = true;
                    if (game.shopTab == 3) {
                      // 否
                      cursorRow = 1;
                    }
                  }
                } else {
                  game.optionOpen = false;
                  cursorRow = 0;
                  game.optionIndex = 0;
                }
              } else {
                game.optionOpen = false;
                cursorRow = 0;
                game.optionIndex = 0;
                actionDone = true;
              }
              break;
            case KEY_DOWN:
            case KEY_8:
              game.optionIndex++;
              if (game.optionIndex > game.optionMax) {
                game.optionIndex = 0;
              }
              break;
            case KEY_UP:
            case KEY_2:
              game.optionIndex--;
              if (game.optionIndex < 0) {
                game.optionIndex = game.optionMax;
              }
              break;
          }
        } else {
          if (!game.resultShown) {
            // 数量输入
            if (game.shopTab == 2) {
              // Tab 2 confirmation is the quantity entry. Each digit wraps 0 to 9 on its own, so
              // any amount from 01 to 99 can be set. Confirming 00 closes the box without a
              // result.
              switch (keyCode) {
                case KEY_SOFT_RIGHT:
                  game.optionOpen = false;
                  game.confirmShown = false;
                  break;
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                  // 是
                  game.resultShown = true;
                  // Confirming 00 closes the confirmation without buying anything. Any other
                  // amount moves on to the result box and saves the record.
                  if (tensDigit == 0 && onesDigit == 0) {
                    game.resultShown = false;
                    // 不进行处理
                    game.confirmShown = false;
                    game.confirmShown = false;
                  } else {
                    game.saveRecord(1);
                  }
                  break;
                case KEY_RIGHT:
                case KEY_6:
                  // Left and right switch between the two digits, and up and down change the
                  // selected one.
                  digitCursor++;
                  if (digitCursor > 1) {
                    digitCursor = 0;
                  }
                  break;
                case KEY_LEFT:
                case KEY_4:
                  digitCursor--;
                  if (digitCursor < 0) {
                    digitCursor = 1;
                  }
                  break;
                case KEY_DOWN:
                case KEY_8:
                  if (digitCursor == 0) {
                    tensDigit--;
                    if (tensDigit < 0) {
                      tensDigit = 9;
                    }
                  } else {
                    onesDigit--;
                    if (onesDigit < 0) {
                      onesDigit = 9;
                    }
                  }
                  break;
                case KEY_UP:
                case KEY_2:
                  if (digitCursor == 0) {
                    tensDigit++;
                    if (tensDigit > 9) {
                      tensDigit = 0;
                    }
                  } else {
                    onesDigit++;
                    if (onesDigit > 9) {
                      onesDigit = 0;
                    }
                  }
                  break;
              }
            } else {
              // Tab 3 confirmation: every confirm or cancel just closes the popup layers.
              switch (keyCode) {
                case KEY_SOFT_RIGHT:
                  game.resultShown = false;
                  game.optionOpen = false;
                  game.confirmShown = false;
                  break;
                case KEY_SOFT_LEFT:
                case KEY_FIRE:
                case KEY_5:
                  if (cursorRow == 0) {
                  }
                  game.resultShown = false;
                  game.optionOpen = false;
                  game.confirmShown = false;
                  break;
                case KEY_RIGHT:
                case KEY_6:
                  cursorRow++;
                  if (cursorRow == 2) {
                    cursorRow = 0;
                  }
                  break;
                case KEY_LEFT:
                case KEY_4:
                  cursorRow--;
                  if (cursorRow < 0) {
                    cursorRow = 1;
                  }
                  break;
              }
            }
          } else {
            // 确认结果中
            switch (keyCode) {
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                game.resultShown = false;
                game.confirmShown = false;
                game.optionOpen = false;
                // 钱够的话买入
                if (game.money >= pendingCost && game.money > 0) {
                  // Pays for the quantity the digit panel set, using the pendingCost from
                  // drawItemList. The record is saved whether or not the purchase went through.
                  addItemToInventory();
                  game.money -= pendingCost;
                }
                pendingCost = 0;
                game.saveRecord(1);
                break;
            }
          }
        }
        break;
    }
  }

  // 道具确认画面
  public void drawItemDetail(Graphics g) {
    // Sell screen. The item under the cursor comes from the player's own inventory, and its type
    // and held count are cached for handleSlotKey. A count of 37 gives stockTens 3 and stockOnes
    // 7.
    game.selectedItem = game.inventory[game.itemRow][game.itemCol];
    if (game.selectedItem != 0x63) {
      // 获取该进行处理的道具
      itemKind = game.itemTypes[game.selectedItem];
      stockTens = game.itemCounts[game.selectedItem] / 10;
      stockOnes = game.itemCounts[game.selectedItem] % 10;
    }
    // The item window and inventory grid are drawn by GameCore. This method adds the price tag and
    // the sell-confirmation boxes.
    game.drawItemWindow(g, 51, 2, 0);
    game.drawInventory(g);

    game.drawItemCursor(g, 1);
    // 道具选择
    if (game.itemSelecting && game.selectedItem != 0x63 && !game.confirmShown) {
      game.drawItemInfo(g, game.selectedItem);
      resources.drawImage(g, 49, game.centerX - 67 + 19 * game.itemCol - 4, game.centerY - 53 + 19 * game.itemRow - 10,
          0);
      // Sell prices are itemPrices * 50, half the buy price, so a price value of 4 shows 200.
      resources.drawNumberCentered(g, 22, game.itemPrices[game.selectedItem] * 50,
          game.centerX - 67 + 19 * game.itemCol + 16, game.centerY - 53 + 19 * game.itemRow - 6, 1, 0, 3, 5);
    }

    if (game.confirmShown) {
      // The confirmation depends on the item type. Types 0 to 3 get a yes/no box for one unit,
      // type 4 gets the quantity panel, and type 5 gets image 46, which handleSlotKey only lets
      // the player close.
      switch (itemKind) {
        case 0:
        case 1:
        case 2:
        case 3:
          drawMenuBox(g, 45, 63, 130);
          break;
        case 4:
          game.drawPopupFrame(g, 1, 0, 0);
          // 数量输入
          drawDigitPanel(g, 135 + 27);
          resources.drawImage(g, 44, game.centerX - 57, game.centerY - 18, 1);
          // 是/否
          resources.drawImage(g, 15, game.centerX - 20, game.centerY + 45, 1);
          break;
        case 5:
          game.drawPopupFrame(g, 0, 0, 0);
          resources.drawImage(g, 46, game.centerX - 45, game.centerY - 28, 1);
          // 是/否
          resources.drawImage(g, 15, game.centerX - 20, game.centerY + 20, 1);
          break;
      }
    }
    // After a sale, a result box with image 22 is drawn over everything.
    if (game.resultShown) {
      game.drawPopupFrame(g, 0, 0, 0);
      resources.drawImage(g, 22, game.centerX - 45, game.centerY - 18, 1);
      // 是/否
      resources.drawImage(g, 15, game.centerX - 20, game.centerY + 20, 1);
    }
  }

  // 道具卖出
  public void sellItem() {
    // 卖出道具剩下0个的话
    if (game.itemCounts[game.selectedItem] <= 0) {
      // When a sale brings the count to 0 or below, the slot is emptied and the inventory
      // compacted, so the cursor may now point at a different item.
      game.inventory[game.itemRow][game.itemCol] = 0x63;
      game.optionOpen = false;
      game.compactInventory();
      game.confirmShown = false;
    } else {
      game.optionOpen = false;
      game.confirmShown = false;
    }
  }

  // 道具确认画面处理
  public void handleSlotKey(int keyCode) {
    // Sell-screen keys. The option menu comes first, then the type-specific confirmation, then the
    // result box, whose confirm calls sellItem.
    if (!game.confirmShown) {
      switch (keyCode) {
        case KEY_SOFT_RIGHT:
          game.optionOpen = false;
          game.optionIndex = 0;
          break;
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
        case KEY_5:
          // 是否有被使用的道具
          if (game.optionIndex == 0) {
            // An item whose id matches any of familiarIds[0] to familiarIds[3] cannot be chosen
            // for sale, and the key is ignored.
            for (int i = 0; i < 4; i++) {
              if (game.inventory[game.itemRow][game.itemCol] == game.familiarIds[i]) {
                // 有被使用的道具,无效处理
                return;
              }
            }
            // The quantity entry starts at 01 for each new sale.
            tensDigit = 0;
            onesDigit = 1;
            game.confirmShown = true;
          } else {
            game.optionOpen = false;
          }
          game.optionIndex = 0;
          break;
        case KEY_DOWN:
        case KEY_8:
          game.optionIndex++;
          if (game.optionIndex > game.optionMax) {
            game.optionIndex = 0;
          }
          break;
        case KEY_UP:
        case KEY_2:
          game.optionIndex--;
          if (game.optionIndex < 0) {
            game.optionIndex = game.optionMax;
          }
          break;
      }
    } else {
      if (!game.resultShown) {
        switch (itemKind) {
          case 0:
          case 1:
          case 2:
          case 3:
            switch (keyCode) {
              case KEY_SOFT_RIGHT:
                game.confirmShown = false;
                cursorRow = 0;
                break;
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                // Selling one unit of type 0 to 3: yes pays price * 50, lowers the count by one
                // and saves, before the result box shows.
                if (cursorRow == 0) {
                  // 是
                  game.resultShown = true;
                  game.money += game.itemPrices[game.selectedItem] * 50;
                  game.itemCounts[game.selectedItem]--;
                  game.saveRecord(1);
                } else {
                  // 否
                  game.confirmShown = false;
                  cursorRow = 0;
                }
                break;
              case KEY_RIGHT:
              case KEY_6:
                cursorRow++;
                if (cursorRow == 2) {
                  cursorRow = 0;
                }
                break;
              case KEY_LEFT:
              case KEY_4:
                cursorRow--;
                if (cursorRow < 0) {
                  cursorRow = 1;
                }
                break;
            }
            break;
          case 4:
            switch (keyCode) {
              case KEY_SOFT_RIGHT:
                game.optionOpen = false;
                game.confirmShown = false;
                break;
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                // 数量为0时不处理
                if (tensDigit == 0 && onesDigit == 0) {
                  // 不进行处理
                  game.resultShown = false;
                  game.confirmShown = false;
                  game.confirmShown = false;
                } else {
                  // 金钱增加
                  game.money += (tensDigit * 10 + onesDigit) * game.itemPrices[game.selectedItem] * 50;
                  // 道具卖出
                  game.itemCounts[game.selectedItem] -= tensDigit * 10 + onesDigit;
                  // The amount n = tensDigit * 10 + onesDigit is paid as n * price * 50 and
                  // removed from the count. For example, 12 units at a price value of 3 give 1800.
                  game.resultShown = true;
                  game.saveRecord(1);
                }
                break;
              case KEY_RIGHT:
              case KEY_6:
                digitCursor++;
                if (digitCursor > 1) {
                  digitCursor = 0;
                }
                break;
              case KEY_LEFT:
              case KEY_4:
                digitCursor--;
                if (digitCursor < 0) {
                  digitCursor = 1;
                }
                break;
              case KEY_DOWN:
              case KEY_8:
                // The digits wrap against the held count's digits, not 9. With 37 held, tens
                // cycles 0 to 3 and ones 0 to 7, so 29 cannot be entered.
                if (digitCursor == 0) {
                  tensDigit--;
                  if (tensDigit < 0) {
                    tensDigit = stockTens;
                  }
                } else {
                  onesDigit--;
                  if (onesDigit < 0) {
                    onesDigit = stockOnes;
                  }
                }
                break;
              case KEY_UP:
              case KEY_2:
                if (digitCursor == 0) {
                  tensDigit++;
                  if (tensDigit > stockTens) {
                    tensDigit = 0;
                  }
                } else {
                  onesDigit++;
                  if (onesDigit > stockOnes) {
                    onesDigit = 0;
                  }
                }
                break;
            }
            break;
          case 5:
            switch (keyCode) {
              case KEY_SOFT_LEFT:
              case KEY_FIRE:
              case KEY_5:
                // 确认后返回
                game.optionOpen = false;
                game.confirmShown = false;
                break;
            }
            break;
        }
      } else {
        // Confirming the result applies sellItem, which empties the slot if nothing is left, then
        // closes all popup layers.
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // 道具卖出
            sellItem();
            game.optionOpen = false;
            game.confirmShown = false;
            game.resultShown = false;
            break;
        }
      }
    }
  }

  // 材料采集确认按键处理
  public void handleGuildKey(int keyCode) {
    // Yes/no box for the store's third entry. The right soft key and No return to the store menu
    // with its description shown.
    switch (keyCode) {
      case KEY_SOFT_RIGHT:
        game.popupOpen = false;
        showMenu = true;
        break;
      case KEY_SOFT_LEFT:
      case KEY_FIRE:
      case KEY_5:
        // 是否采集素材
        if (cursorRow == 0) {
          // Yes starts scene 4 on screen 6 and charges the time spent. timeLeft 150 with 40
          // seconds elapsed leaves 110, and the bar offset becomes 120 - 36 = 84.
          game.sceneId = 4;
          game.changeScreen(6);
          // 时间流动
          game.timeLeft -= elapsedSeconds;
          if (game.timeLeft < 0) {
            game.timeLeft = 0;
          }
          game.timeBarOffset = 120 - game.timeLeft / 3;
        } else {
          // 否
          game.popupOpen = false;
          // 显示菜单图标
          showMenu = true;
        }
        break;
      case KEY_RIGHT:
      case KEY_6:
        cursorRow++;
        if (cursorRow == 2) {
          cursorRow = 0;
        }
        break;
      case KEY_LEFT:
      case KEY_4:
        cursorRow--;
        if (cursorRow < 0) {
          cursorRow = 1;
        }
        break;
    }
  }

  // 酒馆初始化
  public void initTower() {
    // Chooses the tower opening by progress. Below 2 plays the intro, 4 plays the tutorial script,
    // and 10 shows one line. Any other value shows the floor menu. Only progress below 2 and 4
    // leave tutorialMode on.
    menuCount = 2;
    menuIndex = 0;
    digitCursor = 1;
    game.popupOpen = false;
    game.tutorialMode = true;
    showMenu = false;
    hasMenuItems = false;
    if (game.progress < 2) {
      game.showText(0, 19);
      resources.loadDialog("tower", 1);
    } else if (game.progress == 4) {
      game.showText(27, 36);
      resources.loadDialog("tuto", 0);
    } else if (game.progress == 10) {
      game.tutorialMode = false;
      game.showText(3, 3);
      resources.loadDialog("tower", 0);
    } else {
      // Menu case: the floor entry starts at the current floor.
      game.tutorialMode = false;
      resources.loadDialog("tower", 0);
      showMenu = true;
      hasMenuItems = true;
      // 输入框初始值为当前层数
      tensDigit = game.towerFloor / 10;
      // towerFloor 23 gives tens 2 and ones 3.
      onesDigit = game.towerFloor % 10;
      // Floors above 99 cannot fit in two digits, so the entry is capped at 99.
      if (game.towerFloor > 99) {
        onesDigit = 9;
        tensDigit = 9;
      }
    }
  }

  // 魔法屋初始化
  public void initAcademy() {
    // 设置菜单数量
    menuCount = 5;
    // Resets the academy cursor, yes/no choice, popups and in-use box, and places the item panel
    // relative to the screen centre.
    menuIndex = 0;
    // 是/否选择复位
    cursorRow = 0;
    game.popupOpen = false;
    inUse = false;
    // 是否在剧情中
    game.tutorialMode = false;
    // 确认框
    confirmOpen = false;
    // 道具选择框位置
    panelX = game.centerX - 41;
    // Stage 0 plays the intro with the tutorial prompt. Stage 100 shows the normal 5-entry menu.
    // Other stages change neither the dialog nor the flags here.
    panelY = game.centerY - 38;

    if (game.stage == 0) {
      game.showText(0, 17);
      resources.loadDialog("academy", 1);
      // 设置为剧情中模式
      game.tutorialMode = true;
      // 关闭绘制菜单图标
      showMenu = false;
      hasMenuItems = false;
    } else if (game.stage == 100) {
      resources.loadDialog("academy", 0);
      // 开启绘制菜单图标
      showMenu = true;
      hasMenuItems = true;
      // 普通模式
      game.tutorialMode = false;
    }
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 7; j++) {
        // 拥有推荐信
        if (game.inventory[i][j] == 33) {
          // Looks for item 33 in the 3 by 7 inventory and stops both loops at the first match.
          hasItem = true;
          break;
        }
      }
      if (hasItem) {
        break;
      }
    }
  }

  // 魔法屋页面
  public void handleAcademyKey(int keyCode, int step) {
    // Stage 100 handles the course boxes (steps 0 to 2), the item slots (step 3) and the error
    // boxes. Stage 0 handles the tutorial prompt and the end-tutorial confirmation.
    if (game.stage == 100) {
      switch (keyCode) {
        case KEY_SOFT_RIGHT:
          // The right soft key always closes the popup. Outside an error it also clears the text
          // panel and resets errorState and the letter question.
          if (errorState != 1 && errorState != 2) {
            cursorRow = 0;
            game.popupOpen = false;
            game.textPanel.clearImages();
            game.textPanel.clearDirty();
            errorState = 0;
            letterStage = 0;
          } else {
            cursorRow = 0;
            errorState = 0;
            game.popupOpen = false;
          }
          break;
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
        case KEY_5:
          // While an error box shows, confirm only dismisses it and closes the popup (the branch
          // further down).
          if (errorState != 1 && errorState != 2) {
            if (step < 3) {
              if (cursorRow == 0) {
                // A course needs at least 90 units of time left. Below that, error 2 ("no more
                // actions today") shows and nothing is charged.
                if (game.timeLeft < 90) {
                  // 今天不能再行动了
                  errorState = 2;
                  break;
                }
                // 钱够不够确认
                if (game.money >= payCost) {
                  // The course is paid for at once when there is no letter, when the letter
                  // question is already showing (Yes means use it), or when flags[1] is already 1.
                  // A letter holder is asked first (letterStage 1) and nothing is taken yet.
                  if (letterStage == 0 && !hasItem || letterStage == 1 || game.multipliers[1] == 1) {
                    // 金钱减少
                    game.money -= payCost;
                    // Courses start scenes 1, 2 and 3 for steps 0, 1 and 2. The charge and the
                    // time deduction happen before the scene runs.
                    game.sceneId = 1 + step;
                    game.changeScreen(6);

                    // 时间流动
                    game.timeLeft -= elapsedSeconds;
                    if (game.timeLeft < 0) {
                      game.timeLeft = 0;
                    }
                    game.timeBarOffset = 120 - game.timeLeft / 3;

                    if (letterStage == 1) {
                      // 使用推荐信
                      game.multipliers[1] = 1;
                      // Using the letter sets multipliers[1] to 1 and consumes one item 33. The
                      // inventory slot is cleared only once the count reaches 0.
                      game.itemCounts[33]--;
                      if (game.itemCounts[33] == 0) {
                        for (int i = 0; i < 3; i++) {
                          for (int j = 0; j < 7; j++) {
                            if (game.inventory[i][j] == 33) {
                              // 物品消失
                              game.inventory[i][j] = 0x63;
                              break;
                            }
                          }
                        }
                      }
                    }

                    // 复位阶段值
                    letterStage = 0;
                    break;
                  }

                  // 持有推荐信时询问是否使用
                  if (letterStage == 0 && hasItem) {
                    // Asking about the letter changes no money. The question box drawn by
                    // drawEvent takes the next confirm.
                    letterStage = 1;
                  }
                  break;
                } else {
                  // 钱不足
                  errorState = 1;
                  break;
                }
              } else {
                // No while the letter question shows still pays for the course, but without the
                // letter, and flags[1] is cleared. No at letterStage 0 just closes the box.
                if (letterStage == 1) {
                  // 钱减少
                  game.money -= payCost;
                  // Same charge and scene start as the Yes path, but multipliers[1] is set to 0
                  // instead of consuming the letter.
                  game.sceneId = 1 + step;
                  game.changeScreen(6);

                  // 时间流动
                  game.timeLeft -= elapsedSeconds;
                  if (game.timeLeft < 0) {
                    game.timeLeft = 0;
                  }
                  game.timeBarOffset = 120 - game.timeLeft / 3;

                  // 不使用推荐信
                  game.multipliers[1] = 0;
                  // 复位阶段值
                  letterStage = 0;
                }
                // Both No paths close the popup and reset the yes/no cursor.
                cursorRow = 0;
                game.popupOpen = false;
                break;
              }
            } else {
              // Step 3 switches to the item-slot picker. Later keys go to handleSlotSelect because
              // game.itemSelecting is now true.
              cursorRow = 0;
              game.itemSelecting = true;
              resources.loadItems("item", 0);
              // 复位框
              game.textPanel.clearImages();
              game.textPanel.markDirty();
            }
          } else {
            // Dismisses error 1 or 2 and closes the popup.
            errorState = 0;
            game.popupOpen = false;
          }
          break;
        case KEY_RIGHT:
        case KEY_6:
          // Left and right toggle the yes/no cursor between 0 and 1.
          cursorRow++;
          if (cursorRow > 1) {
            cursorRow = 0;
          }
          break;
        case KEY_LEFT:
        case KEY_4:
          cursorRow--;
          if (cursorRow < 0) {
            cursorRow = 1;
          }
          break;
      }
      // 如果菜单结束的话
      if (!game.popupOpen) {
        // 显示菜单图标
        showMenu = true;
      }

    } else if (game.stage == 0) {
      // Stage 0 keys. The right soft key skips the tutorial straight to stage 11, or, with the
      // end-tutorial box open, closes it and resumes the saved script.
      switch (keyCode) {
        case KEY_SOFT_RIGHT:
          if (!confirmOpen) {
            // 跳过教学
            game.showText(81, 85);
            game.stage = 11;
            game.popupOpen = false;
          } else {
            // 结束确认框
            game.popupOpen = false;
            game.inScript = savedSpecial;
            confirmOpen = false;
          }
          break;
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
        case KEY_5:
          if (!confirmOpen) {
            if (dialogChoice == 0) {
              // 进行教学模式
              if (!game.inScript) {
                game.stage = 1;
                game.sceneId = 1;
                game.changeScreen(6);
                game.showText(18, 31);
              }
              game.popupOpen = false;
            } else {
              // 跳过教学
              game.showText(81, 85);
              game.stage = 11;
              game.popupOpen = false;
            }
          } else {
            // In the end-tutorial box, Yes ends the tutorial (stage 11). No closes the box and
            // restores the saved inScript.
            if (dialogChoice == 0) {
              // 结束教学
              game.showText(81, 85);
              game.stage = 11;
              game.popupOpen = false;
              confirmOpen = false;
            } else {
              game.popupOpen = false;
              game.inScript = savedSpecial;
              confirmOpen = false;
            }
          }
          // Every confirm resets the choice to Yes for the next prompt.
          dialogChoice = 0;
          break;
        case KEY_RIGHT:
        case KEY_LEFT:
        case KEY_4:
        case KEY_6:
          dialogChoice = (++dialogChoice) % 2;
          break;
      }
    }
  }

  // 魔法屋绘制
  public void drawEvent(Graphics g, int step) {
    // Draws the academy popups only at stage 100 and only while no letter question is pending.
    // step is menuIndex.
    if (game.popupOpen && game.stage == 100) {
      // 普通步骤
      if (letterStage == 0) {
        // Steps 0 to 2 are courses. Each fee is a bonus times 50, and any result below 1 becomes
        // 500: scarecrowBonus 0 gives 500 and scarecrowBonus 12 gives 600.
        switch (step) {
          case 0:
            drawMenuBox(g, 34, 75, 125);

            // 绘制费用
            payCost = game.scarecrowBonus * 50;
            if (payCost < 1) {
              payCost = 500;
            }

            game.textPanel.drawText(g, "消耗" + payCost + "金", game.centerX, game.centerY - 3 + 31, ANCHOR_HCENTER_TOP);
            break;
          case 1:
            drawMenuBox(g, 35, 75, 125);
            // 绘制费用
            payCost = game.appleBonus * 50;
            if (payCost < 1) {
              payCost = 500;
            }

            game.textPanel.drawText(g, "消耗" + payCost + "金", game.centerX, game.centerY - 3 + 31, ANCHOR_HCENTER_TOP);
            break;
          case 2:
            drawMenuBox(g, 36, 75, 125);
            // 绘制费用
            payCost = game.targetBonus * 50;
            if (payCost < 1) {
              payCost = 500;
            }
            game.textPanel.drawText(g, "消耗" + payCost + "金", game.centerX, game.centerY - 3 + 31, ANCHOR_HCENTER_TOP);
            break;
          case 3:
            // Step 3: the item-slot list with its option menu, confirmation, in-use box and result
            // box, all placed by game.itemCol (33 pixels per slot).
            game.drawItemWindow(g, 51, 3, 0);
            game.drawSlotList(g);
            // The option menu is two 20 by 13 entries on a white box, with the entry at
            // optionIndex highlighted.
            if (game.optionOpen) {
              resources.fillRect(g, 0, panelX + 8 + 33 * game.itemCol, panelY + 8, 24, 31);
              // 确认区域背景
              resources.fillRect(g, 16777215, panelX + 9 + 33 * game.itemCol, panelY + 9, 22, 29
                  );
              // 游标
              for (int i = 0; i < 2; i++) {
                resources.drawImageClipped(g, 74, panelX + 10 + 33 * game.itemCol, panelY + 10 + 14 * i,
                    0, 0, 20, 13, 0);
                resources.drawImageClipped(g, 74, panelX + 10 + 33 * game.itemCol,
                    panelY + 10 + 14 * game.optionIndex, 20, 0, 20, 13, 0);
              }
              resources
                  .drawImageClipped(g, 78, panelX + 10 + 33 * game.itemCol, panelY + 10, 0, 0, 20, 13, 0);
              resources.drawImageClipped(g, 78, panelX + 10 + 33 * game.itemCol, panelY + 24, 60, 0, 20, 13, 0);
            }
            // The confirmation shows the price of slot itemCol, read from itemPrices[itemCol + 36]
            // * 100, so slots 0 to 2 use price entries 36 to 38.
            if (game.confirmShown) {
              drawMenuBox(g, 42, 65, 128);
              // 费用背景
              resources.drawImage(g, 41, game.centerX - 39, game.centerY - 13, 1);
              // 费用
              resources
                  .drawNumber(g, 19, game.itemPrices[game.itemCol + 36] * 100, game.centerX - 10,
                      game.centerY + 1 - 13, 2, 0, 6, 8, true);
            }
            // The in-use box takes priority over the result box.
            if (inUse) {
              game.drawPopupFrame(g, 0, 0, 0);
              resources.drawImage(g, 40, game.centerX - 30, game.centerY - 20, 1);
              // 是／否
              resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
            } else if (game.resultShown) {
              // 钱够的话
              if (game.money >= game.itemPrices[game.itemCol + 36] * 100) {
                // Affordable: the result box shows image 39, and skillLevels[itemCol] is set to 3
                // + itemCol during this draw. The money is taken later, when handleSlotSelect
                // confirms the result.
                itemIconId = 39;
                // 设置坐标
                posX = game.centerX - 47;
                posY = game.centerY - 10;
                // 设置使用中
                game.skillLevels[game.itemCol] = 3 + game.itemCol;
              } else {
                itemIconId = 38;
                // 设置坐标
                posX = game.centerX - 47;
                posY = game.centerY - 10;
              }
              game.drawPopupFrame(g, 0, 0, 0);
              // 道具／钱够不够
              resources.drawImage(g, itemIconId, posX, posY, 1);
              // 是
              resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
            }
            break;
        }
        // 错误显示
        if (errorState == 1) {
          // Error 1 shows the not-enough-money image and error 2 the no-more-actions text, each
          // drawn over the course box.
          game.drawPopupFrame(g, 0, 0, 0);
          // 钱不够
          resources.drawImage(g, 38, game.centerX - 47, game.centerY - 10, 1);
          // 是
          resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
        } else if (errorState == 2) {
          game.drawPopupFrame(g, 0, 0, 0);
          resources.drawTitledText(g, "今天不能在进行游戏了。", game.centerX - 50, game.centerY - 25, 110, 0, 0
              );
          // 是
          resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
        }
      }
    }

    // 保有推荐信的情况
    if (letterStage == 1 && hasItem) {
      // While the letter question is pending, the popup is forced open each frame so keys keep
      // going to handleAcademyKey.
      game.popupOpen = true;
      game.drawPopupFrame(g, 0, 0, 0);
      // 保有推荐信
      resources.drawTitledText(g, "保有推荐信。要使用吗？", game.centerX - 50, game.centerY - 30, 110, 0, 0);

      for (int i = 0; i < 2; i++) {
        resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
      }

      resources.drawImageClipped(g, 24, 72 + cursorRow * 60, 170, 38, 0, 38, 17, 1);
      resources.drawImage(g, 25, 100 + 60 * cursorRow, 162, 1);

      for (int i = 0; i < 2; i++) {
        resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
      }
    }

    // Once no script is running, the end-tutorial box takes priority. Otherwise stage 0 shows the
    // tutorial prompt, and stage 11 finishes the tutorial.
    if (!game.inScript) {
      if (confirmOpen) {
        game.popupOpen = true;
        game.drawPopupFrame(g, 0, 0, 0);
        resources.drawTitledText(g, "要结束教学模式吗？", game.centerX - 50, game.centerY - 30, 110, 0, 0);

        for (int i = 0; i < 2; i++) {
          resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
        }
        resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
        resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

        for (int i = 0; i < 2; i++) {
          resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
        }
      } else {
        // Stage 11 moves to 100, saves and returns to the map. This runs once, because the stage
        // changes.
        switch (game.stage) {
          case 0:
            game.popupOpen = true;
            game.drawPopupFrame(g, 0, 0, 0);
            resources.drawTitledText(g, "要进行教学模式吗？", game.centerX - 50, game.centerY - 30, 110, 0, 0);

            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
            }

            resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
            resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
            }
            break;
          case 11:
            // This is the only place in this class that sets stage 100.
            game.stage = 100;
            game.saveRecord(1);
            // 设置地图位置
            enterMap(game.location);
            break;
        }
      }

    }
  }

  // 道具选择页面
  public void handleSlotSelect(int keyCode) {
    // Item-slot keys. With no option menu open, left and right move among slots 0 to 2 and confirm
    // opens the option menu or the in-use box. Inside the option menu, the same confirmation and
    // result steps as the store follow.
    if (!game.optionOpen) {
      // Outside the in-use box, the right soft key closes the picker, shows the menu description
      // again and saves the record.
      if (!inUse) {
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            // 关闭选择框
            game.itemSelecting = false;
            game.popupOpen = false;
            game.itemCol = 0;
            // 显示菜单图标
            showMenu = true;

            game.textPanel.clearImages();
            game.textPanel.clearDirty();

            game.saveRecord(1);
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // A skill level above 2 marks the slot as already in use, set by drawEvent on an
            // affordable result, so the in-use box shows instead of the option menu.
            if (game.skillLevels[game.itemCol] > 2) {
              // 已在使用中
              inUse = true;
            } else {
              // 道具选择
              game.optionOpen = true;
            }
            break;
          case KEY_RIGHT:
          case KEY_6:
            // itemCol wraps within 0 to 2, the three slots drawn by drawEvent.
            game.itemCol++;
            if (game.itemCol > 2) {
              game.itemCol = 0;
            }
            break;
          case KEY_LEFT:
          case KEY_4:
            // 往左
            game.itemCol--;
            if (game.itemCol < 0) {
              game.itemCol = 2;
            }
            break;
        }
      } else {
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            game.resultShown = false;
            inUse = false;
            break;
        }
      }
    } else {
      if (!game.confirmShown) {
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            game.optionOpen = false;
            game.optionIndex = 0;
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // 是否使用道具
            if (game.optionIndex == 0) {
              // Option 0 opens the confirmation. Any other option closes the option menu.
              game.confirmShown = true;
            } else {
              game.optionOpen = false;
            }
            game.optionIndex = 0;
            break;
          case KEY_DOWN:
          case KEY_8: {
            game.optionIndex++;
            if (game.optionIndex > 1) {
              game.optionIndex = 0;
            }
            break;
          }
          case KEY_UP:
          case KEY_2: {
            game.optionIndex--;
            if (game.optionIndex < 0) {
              game.optionIndex = 1;
            }
            break;
          }
        }
      } else {
        if (!game.resultShown) {
          switch (keyCode) {
            case KEY_SOFT_RIGHT:
              game.optionOpen = false;
              game.confirmShown = false;
              cursorRow = 0;
              game.optionIndex = 0;
              break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
              // Yes saves the record and shows the result box, which applies the skill level while
              // it is drawn.
              if (cursorRow == 0) {
                // 如果选择为是的话
                game.resultShown = true;
                game.saveRecord(1);
              } else {
                // 否
                game.optionOpen = false;
                game.confirmShown = false;
                cursorRow = 0;
                game.optionIndex = 0;
              }
              break;
            case KEY_RIGHT:
            case KEY_6:
              cursorRow++;
              if (cursorRow == 2) {
                cursorRow = 0;
              }
              break;
            case KEY_LEFT:
            case KEY_4:
              cursorRow--;
              if (cursorRow < 0) {
                cursorRow = 1;
              }
              break;
          }
        } else {
          switch (keyCode) {
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
              game.resultShown = false;
              game.confirmShown = false;
              game.optionOpen = false;
              cursorRow = 0;
              game.optionIndex = 0;

              // 金钱减少
              if (game.money >= game.itemPrices[game.itemCol + 36] * 100) {
                // Money is deducted only when it covers the price, which is the same check
                // drawEvent used to choose the result image.
                game.money -= game.itemPrices[game.itemCol + 36] * 100;
              }
              break;
          }
        }
      }
    }
  }

  // 公会初始化
  public void initGuild() {
    // Guild state 0 plays the first talk with the menu hidden, and state 100 shows the menu. Other
    // values leave the dialog unloaded and the flags off.
    menuIndex = 0;
    menuCount = 3;
    game.popupOpen = false;
    // 关闭绘制菜单标志位
    showMenu = false;

    hasMenuItems = false;
    switch (game.guildState) {
      case 0:
        // 公会说明初次
        game.showText(0, 15);
        resources.loadDialog("guild", 1);
        showMenu = false;
        hasMenuItems = false;
        break;
      case 100:
        // 开启绘制菜单标志位
        resources.loadDialog("guild", 0);
        showMenu = true;
        hasMenuItems = true;
        break;
    }
  }

  // 公会绘制
  public void drawGuild(Graphics g, int step) {
    // 绘制普通菜单
    if (game.popupOpen) {
      switch (step) {
        case 0:
          // 显示奖励金额
          if (rewardState == 0) {
            // Reward step, first box: the pending reward and a yes/no prompt. handleGuildMenuKey
            // toggles dialogChoice for it.
            game.drawPopupFrame(g, 0, 0, 0);
            game.textPanel.drawText(g, "奖励金额: ", game.centerX - 50, game.centerY - 34, 0);
            resources.drawNumber(g, 19, game.pendingReward, game.centerX + 10, game.centerY - 32, 1, 0, 6, 8, true);
            resources.drawTitledText(g, "现在领取奖励吗？", game.centerX - 50, game.centerY - 12, 110, 0, 0);
            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
            }

            resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
            resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
            }
          } else if (rewardState == 1) {
            game.drawPopupFrame(g, 0, 0, 0);
            // After collecting, the message is centred by subtracting half of its width, as
            // measured by BitmapFont.
            String message = "获得奖励" + rewardAmount + "元";
            resources.drawTitledText(g, message, game.centerX - BitmapFont.getInstance().stringWidth(message) / 2,
                game.centerY - 20, 100, 0, 0);
            // 是
            resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
          }
          break;
        // Rating step. The branch for ratingState 1 draws ten empty dots 9 pixels apart and fills
        // the first spinFrame of them, cycling 0 to 10.
        case 1:
          game.drawPopupFrame(g, 0, 0, 0);
          // 是否在评定中
          game.ratingState = -1;
          if (game.ratingState == -1) {
            game.drawPopupFrame(g, 0, 0, 0);
            g.setColor(0);
            game.textPanel.drawTextCentered(g, "评定中不能使用", game.centerX, game.centerY - 24, 90, ANCHOR_HCENTER_TOP);
            // 是
            resources.drawImage(g, 15, game.centerX - 19, game.centerY + 17, 1);
          } else if (game.ratingState == 0) {
            resources.drawImage(g, 43, 67, 120, 1);

            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
            }

            resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
            resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

            for (int i = 0; i < 2; i++) {
              resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
            }
          } else if (game.ratingState == 1) {
            // 进度显示
            resources.drawImage(g, 93, game.centerX - 37, game.centerY - 18, 0);

            for (int i = 0; i < 10; i++) {
              resources.drawImageClipped(g, 94, game.centerX - 43 + i * 9, game.centerY + 10, 0, 0, 4, 4, 0
                  );
            }
            for (int i = 0; i < spinFrame; i++) {
              resources.drawImageClipped(g, 94, game.centerX - 43 + i * 9, game.centerY + 10, 4, 0, 4, 4, 0
                  );
            }
            spinFrame++;
            spinFrame = spinFrame % 11;
          }
          break;
      }
    }
    // 初次对话结束
    if (!game.inScript && game.guildState == 0) {
      // When the first talk ends, the guild moves to state 100, loads the menu dialog and saves.
      // This runs once.
      game.guildState = 100;
      resources.loadDialog("guild", 0);
      game.saveRecord(1);
      // 开启绘制菜单标志位
      showMenu = true;
      hasMenuItems = true;
    }
  }

  // 公会菜单用按键处理
  public void handleGuildMenuKey(int keyCode) {
    // Popup keys for the menu entry that opened it. Entry 0 collects the reward and entry 1 is the
    // rating prompt.
    switch (menuIndex) {
      case 0:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            game.popupOpen = false;
            showMenu = true;
            dialogChoice = 0;
            rewardState = 0;
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            if (rewardState == 0) {
              // Yes moves pendingReward into money, keeps the amount for the message box, zeroes
              // it and saves. A second confirm closes the box and clears the amount.
              if (dialogChoice == 0) {
                game.money += game.pendingReward;
                rewardAmount = game.pendingReward;
                game.pendingReward = 0;
                game.saveRecord(1);
                rewardState = 1;
              } else {
                game.popupOpen = false;
                showMenu = true;
                dialogChoice = 0;
              }
            } else if (rewardState == 1) {
              game.popupOpen = false;
              showMenu = true;
              dialogChoice = 0;
              rewardState = 0;
              rewardAmount = 0;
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
            // Any direction key toggles the yes/no choice.
            dialogChoice = (++dialogChoice) % 2;
            break;
        }
        break;
      case 1:
        // During a rating (ratingState -1), only the confirm keys act, and they just close the
        // box.
        if (game.ratingState == -1) {
          // 确认(评定中)
          if (keyCode == KEY_FIRE || keyCode == KEY_5 || keyCode == KEY_SOFT_LEFT) {
            game.popupOpen = false;
            showMenu = true;
            dialogChoice = 0;
          }
        } else {
          switch (keyCode) {
            case KEY_SOFT_RIGHT:
              game.popupOpen = false;
              showMenu = true;
              dialogChoice = 0;
              break;
            case KEY_SOFT_LEFT:
            case KEY_FIRE:
            case KEY_5:
              // 是
              if (dialogChoice == 0) {
                // With Yes chosen, state 0 starts the rating (state 1), and a confirm in state 1
                // ends it and returns to the menu.
                if (game.ratingState == 0) {
                  game.ratingState = 1;
                } else if (game.ratingState == 1) {
                  game.popupOpen = false;
                  game.ratingState = 0;
                  showMenu = true;
                }
              } else {
                // 否
                game.popupOpen = false;
                showMenu = true;
              }
              dialogChoice = 0;
              break;
            case KEY_RIGHT:
            case KEY_LEFT:
            case KEY_DOWN:
            case KEY_UP:
            case KEY_2:
            case KEY_4:
            case KEY_6:
            case KEY_8:
              dialogChoice = (++dialogChoice) % 2;
              break;
          }
        }
        break;
    }
  }

  // 菜单中退出
  public void enterMap(int mapType) {
    // 设置地图位置
    switch (mapType) {
      // Leaving a building puts the player at a fixed cell outside it, with matching screen cell
      // and scroll offsets, and sets location to 0. Values of mapType other than 1 to 4 leave the
      // position as it was.
      case 1:
        mapCol = 30;
        mapRow = 21;
        game.playerCol = 15;
        game.playerRow = 13;
        offsetX = -160;
        offsetY = -20;
        game.location = 0;
        break;
      case 2:
        mapCol = 16;
        mapRow = 14;
        game.playerCol = 12;
        game.playerRow = 8;
        offsetX = -50;
        offsetY = 0;
        game.location = 0;
        break;
      case 3:
        mapCol = 7;
        mapRow = 22;
        game.playerCol = 8;
        game.playerRow = 14;
        offsetX = 0;
        offsetY = -20;
        game.location = 0;
        break;
      case 4:
        mapCol = 26;
        mapRow = 15;
        game.playerCol = 12;
        game.playerRow = 9;
        offsetX = -150;
        offsetY = 0;
        game.location = 0;
        break;
    }

    // 时间计算
    game.timeLeft -= elapsedSeconds;
    // Charges the time spent inside. A negative result becomes 20 here: timeLeft 15 with 30
    // seconds elapsed gives 20, and a bar offset of 120 - 6 = 114.
    if (game.timeLeft < 0) {
      game.timeLeft = 20;
    }
    game.timeBarOffset = 120 - game.timeLeft / 3;

    // Resets the item cursor row, then the cached images and sprites, before the map music
    // restarts.
    game.itemRow = 0;
    // 读取世界地图图片
    resources.resetMiniImages();
    resources.resetMapImages();
    resources.resetMainImages();
    resources.resetSprites();
    // 播放世界地图音乐
    resources.playMusic("worldmapbg", true);
  }

  // 酒馆页面绘制用
  public void drawTower(Graphics g, int step) {
    // Tower popup from progress 10 on. Step 0 draws the floor-entry box, and the digit changes
    // below come from lastKey during paint, not from handleTowerKey.
    if (game.popupOpen && game.progress >= 10) {
      // 普通步骤处理
      switch (step) {
        case 0:
          // 确认框
          game.drawPopupFrame(g, 0, 0, 0);
          resources.drawImage(g, 31, 77, 127, 1);
          // 是／否
          resources.drawImage(g, 15, 101, 190, 1);
          // 层数输入
          drawDigitPanel(g, 135 + 32);
          break;
      }
      // 层数选择处理
      switch (game.progress) {
        // Floor stepping works only at progress 11 or 100 and when dayPhase is 0. It keeps the
        // floor between 1 and game.maxFloor.
        case 11:
        case 100:
          if (game.dayPhase == 0) {
            switch (lastKey) {
              case KEY_DOWN:
              case KEY_8:
                // 光标下移
                onesDigit--;
                // Moving down borrows from the tens digit (10 becomes 09). Going below 01 wraps to
                // maxFloor: with maxFloor 35, 01 goes to 35.
                if (onesDigit < 0) {
                  tensDigit--;
                  onesDigit = 9;
                }

                if (tensDigit < 0 ||
                    (tensDigit <= 0 && onesDigit <= 0)) {
                  tensDigit = game.maxFloor / 10;
                  onesDigit = game.maxFloor % 10;
                }

                // 超过最高层时回到1
                if (tensDigit * 10 + onesDigit > game.maxFloor) {
                  tensDigit = 0;
                  onesDigit = 1;
                }
                break;
              case KEY_UP:
              case KEY_2:
                // Moving up carries into the tens digit (09 becomes 10). Passing maxFloor wraps to
                // 01: with maxFloor 35, 35 goes to 01.
                onesDigit++;
                if (onesDigit == 10) {
                  tensDigit++;
                  onesDigit = 0;
                }
                // 超过最高层时回到1
                if (tensDigit * 10 + onesDigit > game.maxFloor) {
                  tensDigit = 0;
                  onesDigit = 1;
                }
                break;
            }
          }
          break;
      }
    }
    // The end-tutorial box replaces the tower's progress-driven prompts while it is open.
    if (confirmOpen) {
      game.drawPopupFrame(g, 0, 0, 0);
      resources.drawTitledText(g, "要结束教学模式吗？", game.centerX - 50, game.centerY - 30, 110, 0, 0);

      for (int i = 0; i < 2; i++) {
        resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
      }

      resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
      resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

      for (int i = 0; i < 2; i++) {
        resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
      }
    } else {
      // 酒馆说明
      switch (game.progress) {
        case 0:
          if (!game.inScript) {
            game.popupOpen = true;
            game.progress = 1;
            resources.drawWrappedText(g, resources.dialogLines[19], 12, game.screenHeight - 46, 205,
                game.screenHeight - 18, 16, 0, resources.dialogLines[19].length(), ANCHOR_LEFT_TOP, true);
          }
          break;
        // Progress 1 shows the "start tutorial?" yes/no box, which handleTowerKey answers.
        case 1:
          game.drawPopupFrame(g, 0, 0, 0);
          resources.drawTitledText(g, "要进行教学模式吗？", game.centerX - 50, game.centerY - 30, 110, 0, 0);

          for (int i = 0; i < 2; i++) {
            resources.drawImageClipped(g, 24, 72 + i * 60, 170, 0, 0, 38, 17, 1);
          }
          resources.drawImageClipped(g, 24, 72 + dialogChoice * 60, 170, 38, 0, 38, 17, 1);
          resources.drawImage(g, 25, 100 + 60 * dialogChoice, 162, 1);

          for (int i = 0; i < 2; i++) {
            resources.drawImageClipped(g, 26, 82 + i * 60, 172, 17 * i, 0, 17, 13, 1);
          }
          break;
        // After the tutorial script (progress 4), the floor is set to 1, progress becomes 10, the
        // record is saved and the player returns to the map.
        case 4:
          if (!game.inScript) {
            game.towerFloor = 1;
            game.progress = 10;
            game.saveRecord(1);
            // 设置地图位置
            enterMap(game.location);
          }
          break;
        case 10:
          if (!game.inScript) {
            // 设置地图位置
            enterMap(game.location);
          }
          break;
        // Progress 11 moves to 100, is saved and opens screen 7, once no script is running and
        // towerFloor is 60.
        case 11:
          if (!game.inScript && game.towerFloor == 60) {
            game.progress = 100;
            game.saveRecord(1);
            game.changeScreen(7);
          }
          break;
      }
    }
  }

  // 酒馆页面
  public void handleTowerKey(int keyCode) {
    // Tower popup keys by progress. At 1, Yes starts the tutorial run at floor 0 and No goes to
    // progress 4. At 11 and 100, confirm starts the floor shown in the digits.
    switch (game.progress) {
      case 1:
        switch (keyCode) {
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // 是
            if (dialogChoice == 0) {
              // Starting the tutorial run resets the floor and score, opens screen 7 and charges
              // time. A negative result becomes 20, and the bar uses 60 - timeLeft / 6, so 120
              // units gives 40.
              game.progress = 2;
              game.towerFloor = 0;
              game.towerScore = 0;
              game.changeScreen(7);

              // 时间流动
              game.timeLeft -= elapsedSeconds;
              if (game.timeLeft < 0) {
                game.timeLeft = 20;
              }
              game.timeBarOffset = 60 - game.timeLeft / 6;
              game.popupOpen = false;
            } else {
              game.popupOpen = false;
              game.progress = 4;
              game.showText(20, 22);
            }
            dialogChoice = 0;
            break;
          case KEY_RIGHT:
          case KEY_LEFT:
          case KEY_DOWN:
          case KEY_UP:
          case KEY_2:
          case KEY_4:
          case KEY_6:
          case KEY_8:
            dialogChoice = (++dialogChoice) % 2;
            break;
        }
        break;

      case 11:
      case 100:
        switch (keyCode) {
          case KEY_SOFT_RIGHT:
            game.popupOpen = false;
            showMenu = true;
            break;
          case KEY_SOFT_LEFT:
          case KEY_FIRE:
          case KEY_5:
            // Only floors from 1 to maxFloor are accepted. An entry of 00, or one above maxFloor,
            // is ignored.
            if (tensDigit * 10 + onesDigit > 0 &&
                tensDigit * 10 + onesDigit <= game.maxFloor) {
              game.towerFloor = tensDigit * 10 + onesDigit;
              game.changeScreen(7);
              // 时间流动
              game.timeLeft -= elapsedSeconds;
              if (game.timeLeft < 0) {
                game.timeLeft = 10;
              }
              game.timeBarOffset = 60 - game.timeLeft / 6;
              game.popupOpen = false;
            }
            break;
        }
        break;
    }

    // Checked after the progress switch for the same key, so one key press can act on both the
    // progress prompt and the end-tutorial box when both apply.
    if (confirmOpen) {
      switch (keyCode) {
        case KEY_SOFT_RIGHT:
          confirmOpen = false;
          game.popupOpen = false;
          game.inScript = savedSpecial;
          dialogChoice = 0;
          break;
        case KEY_SOFT_LEFT:
        case KEY_FIRE:
        case KEY_5:
          // 是
          if (dialogChoice == 0) {
            confirmOpen = false;
            game.popupOpen = false;
            game.progress = 4;
            game.showText(20, 22);
          } else {
            confirmOpen = false;
            game.popupOpen = false;
            game.inScript = savedSpecial;
          }
          dialogChoice = 0;
          break;
        case KEY_RIGHT:
        case KEY_LEFT:
        case KEY_4:
        case KEY_6:
          dialogChoice = (++dialogChoice) % 2;
          break;
      }
    }
  }
}
