/*
 * Provides the drawing, text, image-cache, save-data and music helpers for one GameCore, whose
 * screen size, script flags, settings and text panel it reads and whose helpCount it sets. Images
 * are loaded lazily into four fixed-size caches, chosen by a type from 0 to 3, and drawImage loads
 * a missing image on first use, so callers only pass an index and a type. Dialog, item and help
 * strings are loaded into arrays by key and then laid out by the wrapping and paging methods,
 * which share line buffers, slot counters and scroll state. Save data goes through a single-record
 * RecordStore and a byte buffer whose cursor bufferPos is shared by every read and write helper,
 * so values must be read back in the same order and widths they were written.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements GameConstants for its constants: ANCHOR_LEFT_TOP and ANCHOR_HCENTER_TOP are used
 * below without qualification. Several instance fields double as scratch space carried between
 * calls, such as the digit counters, the scroll state and bufferPos.
 */
public class GameRenderer implements GameConstants {
   /**
    * Shared game state. It supplies screenWidth, screenHeight, centerX, inScript, tutorialMode,
    * location, scene, progress, stage, settings and textPanel, and it receives helpCount from
    * loadHelpText.
    */
   GameCore game;
   /**
    * Source for randomInt only. The value from nextInt is shifted right by one bit, unsigned, so
    * it is never negative.
    */
   Random random;
   /**
    * Music player created in the constructor. playMusic, stopMusic and playSound are the only
    * methods here that use it.
    */
   SoundPlayer music;
   /**
    * Image cache for type 0, filled from /img/<index>.png, with 200 slots and so indexes 0 to 199.
    * The number drawers take their digit strips from here, and releaseSprites empties some of its
    * slots.
    */
   Image[] sprites;
   /**
    * Image cache for type 1, filled from /map/<index>.png, with 70 slots. The dialog portraits and
    * drawHud's image are drawn from this cache.
    */
   Image[] mapImages;
   /**
    * Image cache for type 2, filled from /mini/<index>.png, with 130 slots.
    */
   Image[] miniImages;
   /**
    * Image cache for type 3, filled from /main/<index>.png, with 300 slots.
    */
   Image[] mainImages;
   /**
    * Right and bottom screen edges of the last clipped draw. The clipped draw methods use them to
    * skip a window that lies wholly left of or above the screen. drawWidth and drawHeight keep the
    * requested size from before any trimming.
    */
   int drawRight;
   int drawBottom;
   int drawWidth;
   int drawHeight;
   /**
    * Scratch counters for the number drawers. digitCount and digitSpacing belong to drawNumber and
    * drawNumberOffset, while digitIndex and digitShift belong to drawNumberCentered. All of them
    * are overwritten at the start of each call.
    */
   int digitCount;
   int digitSpacing;
   int digitIndex;
   int digitShift;
   /**
    * Shared integer flags, 100 entries. In this class only flags[2] is read, as the index of the
    * current dialog entry.
    */
   int[] flags;
   /**
    * Tail of the text that did not fit above maxY in the last wrapped draw, with a leading space
    * dropped. Both wrapped-text methods write it, and only when they overflow.
    */
   String remainingText;
   /**
    * Dialog text for the script chosen by loadDialog, or null for an unknown key. The wrapped-text
    * methods may cut the current entry short in place when it overflows; reloading the script
    * restores the full lines.
    */
   String[] dialogLines;
   /**
    * Speaker tag for each dialog entry, matched by position with dialogLines. drawWrappedText
    * picks the portrait from the first two characters of the tag.
    */
   String[] dialogSpeakers;
   /**
    * Typewriter position in the current dialog entry. Each drawWrappedText call in script mode
    * moves it forward by two characters and clamps it to the entry's length; no method here resets
    * it.
    */
   int textPos;
   /**
    * Length of the last text passed to drawWrappedText.
    */
   int textLength;
   boolean flag;
   /**
    * Item names and their effect texts, filled by loadItems and loadItemEffects. Both arrays hold
    * 39 entries and pair by index.
    */
   String[] itemNames;
   String[] itemEffects;
   /**
    * Lines per page for paged text. It starts at 8 and is replaced by setText and initPaging.
    */
   int columns;
   /**
    * Index of the first line on the current page. scrollPage keeps it equal to scrollIndex *
    * columns.
    */
   int scrollOffset;
   /**
    * Zero-based page number. scrollPage keeps it between 0 and pageCount - 1.
    */
   int scrollIndex;
   /**
    * Per-slot line counter filled by setText. After setText a slot holds lineCounts + 1 lines,
    * because the final segment is stored without incrementing the count. The paged view reads
    * entries 1 to lineCounts and leaves entry 0 for the title.
    */
   int[] lineCounts;
   /**
    * Help strings from loadHelpText. setText replaces the whole array with a single entry when it
    * is given explicit text.
    */
   String[] helpTexts;
   /**
    * Wrapped lines per slot: 40 slots of up to 100 lines each. setText places paged text in slot
    * index, unpaged help text in slot index + 10 and explicit text in slot 9.
    */
   String[][] lines;
   /**
    * Lines for paged slots. After a paged setText the row is the same array as lines[slot], not a
    * copy. There are six rows, so only paged indexes 0 to 5 fit.
    */
   String[][] pageLines;
   /**
    * Extra pixels added to the scrollbar thumb position for each page, rebuilt by layoutPage.
    * setText and initPaging allocate a fresh zeroed array before the layout, and layoutPage leaves
    * entries 0 and 1 as allocated.
    */
   int[] lineOffsets;
   /**
    * Number of lines drawn on the current page: columns, or fewer on a short last page.
    */
   int visibleCount;
   /**
    * Height of the scrollbar track: columns * 15, which matches the 15-pixel row step in
    * scrollPage.
    */
   int pageHeight;
   /**
    * Scrollbar thumb height and the distance the thumb moves per page: (pageHeight - 2) /
    * pageCount.
    */
   int lineSpacing;
   /**
    * Top of the scrollbar thumb before the lineOffsets correction is added.
    */
   int cursorY;
   /**
    * Page count from layoutPage, rounded up. For example, 17 lines at 8 per page give 3 pages.
    */
   int pageCount;
   /**
    * Scratch remainder reused by layoutPage. It first holds the line count modulo columns, then
    * the pixels left over after the track is divided among the pages.
    */
   int remainder;
   /**
    * Cursor into the save buffer, shared by all read and write helpers; each helper advances it by
    * the bytes it handles. readRecord resets it to 0 and the write helpers do not, so a caller
    * filling a new buffer sets it to 0 first.
    */
   int bufferPos;
   /**
    * Holds the loop argument of the last playMusic call; stopMusic clears it.
    */
   boolean musicLoop;
   /**
    * Set to 0 by playMusic and stopMusic; no method here advances it.
    */
   int musicTimer;
   /**
    * 1 when the last track started was stagebg, otherwise 0.
    */
   int musicTrack;

   /**
    * Allocates every cache and buffer up front, so the fixed array sizes set the valid index
    * ranges for images, text slots and flags. No image is loaded until it is first drawn.
    */
   public GameRenderer(GameCore game) {
      this.random = new Random();
      this.sprites = new Image[200];
      this.mapImages = new Image[70];
      this.miniImages = new Image[130];
      this.mainImages = new Image[300];
      this.columns = 8;
      this.scrollOffset = 0;
      this.scrollIndex = 0;
      this.lineCounts = new int[40];
      this.helpTexts = null;
      this.lines = new String[40][100];
      this.pageLines = new String[6][100];
      this.bufferPos = 0;
      this.game = game;
      this.music = new SoundPlayer();
      this.flags = new int[100];
   }

   /**
    * Returns a value in [min, max). The unsigned shift clears the sign bit, so the modulo is never
    * negative. For example, min 3, max 7 and a shifted value of 10 give 10 % 4 + 3 = 5. max must
    * be greater than min, because equal values divide by zero.
    */
   public int randomInt(int min, int max) {
      return (this.random.nextInt() >>> 1) % (max - min) + min;
   }

   /**
    * Loads an image into the cache chosen by type, unless that slot is already filled. The index
    * becomes part of the path: index 12 with type 1 reads /map/12.png. A failed load is swallowed
    * and leaves the slot null, and a type outside 0 to 3 does nothing.
    */
   public void loadImage(int index, int type) {
      try {
         switch(type) {
         case 0:
            if (this.sprites[index] == null) {
               this.sprites[index] = Image.createImage("/img/" + index + ".png");
            }
            break;
         case 1:
            if (this.mapImages[index] == null) {
               this.mapImages[index] = Image.createImage("/map/" + index + ".png");
            }
            break;
         case 2:
            if (this.miniImages[index] == null) {
               this.miniImages[index] = Image.createImage("/mini/" + index + ".png");
            }
            break;
         case 3:
            if (this.mainImages[index] == null) {
               this.mainImages[index] = Image.createImage("/main/" + index + ".png");
            }
         }
      } catch (Exception e) {
      }

   }

   public void drawBackground(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
   }

   /**
    * Draws a cached image with its top-left corner at (x, y), loading it first on a cache miss, so
    * callers need no separate load step. A type outside 0 to 3 draws nothing.
    */
   public void drawImage(Graphics g, int index, int x, int y, int type) {
      switch(type) {
      case 0:
         if (this.sprites[index] == null) {
            this.loadImage(index, type);
         }

         // (x, y) is the image's top-left corner.
         g.drawImage(this.sprites[index], x, y, ANCHOR_LEFT_TOP);
         break;
      case 1:
         if (this.mapImages[index] == null) {
            this.loadImage(index, type);
         }

         g.drawImage(this.mapImages[index], x, y, ANCHOR_LEFT_TOP);
         break;
      case 2:
         if (this.miniImages[index] == null) {
            this.loadImage(index, type);
         }

         g.drawImage(this.miniImages[index], x, y, ANCHOR_LEFT_TOP);
         break;
      case 3:
         if (this.mainImages[index] == null) {
            this.loadImage(index, type);
         }

         g.drawImage(this.mainImages[index], x, y, ANCHOR_LEFT_TOP);
      }

   }

   /**
    * Draws the width x height window that starts at (srcX, srcY) inside an image and places that
    * window at (x, y). It clips to the window and draws the whole image shifted by (-srcX, -srcY).
    * The clip is then reset to the full screen, so any clip the caller had set is lost.
    */
   public void drawImageClipped(Graphics g, int index, int x, int y, int srcX, int srcY, int width, int height, int type) {
      this.drawRight = x + width;
      this.drawBottom = y + height;
      this.drawWidth = width;
      this.drawHeight = height;
      // Skips the draw when the window ends left of or above the screen, that is, when its right
      // or bottom edge is negative.
      if (this.drawRight >= 0 && this.drawBottom >= 0) {
         // Trimming a negative x leaves the image where it was, because x - srcX does not change.
         // For example, x -5, srcX 20 and width 16 become x 0, srcX 25 and width 11, and the image
         // still lands at -25.
         if (x < 0) {
            width += x;
            srcX -= x;
            x = 0;
         }

         if (y < 0) {
            height += y;
            srcY -= y;
            y = 0;
         }

         // The clip covers only the trimmed window, so the shifted full-image draw paints just
         // that part of the image.
         g.setClip(x, y, width, height);
         this.drawImage(g, index, x - srcX, y - srcY, type);
         g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      }
   }

   /**
    * Works like drawImageClipped except that the clip is clipHeight rows tall rather than the
    * window height, so the visible part of each cell can be cut shorter.
    */
   public void drawImageClippedHeight(Graphics g, int index, int x, int y, int srcX, int srcY, int width, int height, int type, int clipHeight) {
      this.drawRight = x + width;
      this.drawBottom = y + height;
      this.drawWidth = width;
      this.drawHeight = height;
      if (this.drawRight >= 0 && this.drawBottom >= 0) {
         if (x < 0) {
            width += x;
            srcX -= x;
            x = 0;
         }

         // When y is negative only the source offset moves; the clip still starts at row 0 and
         // keeps clipHeight rows.
         if (y < 0) {
            srcY -= y;
            y = 0;
         }

         g.setClip(x, y, width, clipHeight);
         this.drawImage(g, index, x - srcX, y - srcY, type);
         g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
      }
   }

   public void fillRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   public void fillRoundRect(Graphics g, int color, int x, int y, int width, int height, int arc) {
      g.setColor(color);
      g.fillRoundRect(x, y, width, height, arc, arc);
   }

   public void drawRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setColor(color);
      g.drawRect(x, y, width, height);
   }

   public void drawLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
      g.setColor(color);
      g.drawLine(x1, y1, x2, y2);
   }

   /**
    * Draws a non-negative number from a digit strip in sprite cache 0. Digit d is taken from
    * column d * digitWidth of strip row `row`, and digits are drawn from the units digit
    * leftwards, each digitWidth + gap apart. With rightAlign the leading digit starts at x;
    * without it the units digit ends near x and the number grows leftwards.
    */
   public void drawNumber(Graphics g, int index, int value, int x, int y, int gap, int row, int digitWidth, int digitHeight, boolean rightAlign) {
      this.digitCount = 1;
      this.digitSpacing = 1;
      if (rightAlign) {
         // Counts the digits by dividing until one digit remains: 352 goes 352, 35, 3, giving
         // digitCount 3.
         for(int rest = value; rest > 9; ++this.digitCount) {
            rest /= 10;
         }

         // Example: 352 with digitWidth 8 and gap 1 gives a spacing of 27, so the digits 3, 5 and
         // 2 land at x, x + 9 and x + 18. Without rightAlign the spacing stays 1, and they land at
         // x - 26, x - 17 and x - 8.
         this.digitSpacing = this.digitCount * (digitWidth + gap);
      }

      // Reset so that digitCount now counts the digits already drawn, starting at 1 for the units
      // digit.
      this.digitCount = 1;

      // A do-while loop, so the value 0 still draws one digit.
      do {
         this.drawImageClipped(g, index, x + this.digitSpacing - this.digitCount * (digitWidth + gap), y, value % 10 * digitWidth, digitHeight * row, digitWidth, digitHeight, 0);
         value /= 10;
         ++this.digitCount;
      } while(value > 0);

   }

   /**
    * Places digits exactly as drawNumber does, but each digit goes through drawImageClippedHeight,
    * so only clipHeight rows of every cell show.
    */
   public void drawNumberOffset(Graphics g, int index, int value, int x, int y, int gap, int row, int digitWidth, int digitHeight, boolean rightAlign, int clipHeight) {
      this.digitCount = 1;
      this.digitSpacing = 1;
      if (rightAlign) {
         for(int rest = value; rest > 9; ++this.digitCount) {
            rest /= 10;
         }

         this.digitSpacing = this.digitCount * (digitWidth + gap);
      }

      this.digitCount = 1;

      do {
         this.drawImageClippedHeight(g, index, x + this.digitSpacing - this.digitCount * (digitWidth + gap), y, value % 10 * digitWidth, digitHeight * row, digitWidth, digitHeight, 0, clipHeight);
         value /= 10;
         ++this.digitCount;
      } while(value > 0);

   }

   /**
    * Draws a number from the same kind of digit strip and shifts the start by magnitude. Five or
    * more digits use offset 1 and shift 1, four digits use offset 0 and shift 2, and fewer digits
    * use offset -1 and shift 3. With digitWidth 8 and gap 1, the leading digit of 12345, 1234 and
    * 123 lands at x - 36, x - 34 and x - 32, and the units digit at x, x - 7 and x - 14.
    */
   public void drawNumberCentered(Graphics g, int index, int value, int x, int y, int gap, int row, int digitWidth, int digitHeight) {
      int offset = 1;
      this.digitIndex = 1;
      this.digitShift = 1;
      if (value < 10000 && value >= 1000) {
         offset = 0;
         this.digitShift = 2;
      } else if (value < 1000) {
         offset = -1;
         this.digitShift = 3;
      }

      do {
         this.drawImageClipped(g, index, x + offset * digitWidth + this.digitShift - this.digitIndex * (digitWidth + gap), y, value % 10 * digitWidth, digitHeight * row, digitWidth, digitHeight, 0);
         value /= 10;
         ++this.digitIndex;
      } while(value > 0);

   }

   /**
    * Reads /data/<name> into a rows x cols table, row by row. With 2 rows of 3, bytes 0 to 2 fill
    * row 0 and bytes 3 to 5 fill row 1. The file must hold at least rows * cols bytes; any extra
    * bytes are ignored.
    */
   public byte[][] readResourceBytes(String name, int rows, int cols) {
      int pos = 0;
      byte[][] result = new byte[rows][cols];
      byte[] data = null;

      try {
         InputStream in = this.getClass().getResourceAsStream("/data/" + name);
         // The whole resource is read into memory before any byte is copied into the table.
         data = new byte[in.available()];
         in.read(data, 0, data.length);
         in.close();
         in = null;
      } catch (Exception e) {
         e.printStackTrace();
      }

      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < cols; ++col) {
            result[row][col] = data[pos];
            ++pos;
         }
      }

      data = null;
      return result;
   }

   /**
    * Draws three nested rounded rectangles: a 2-pixel outer band, a 1-pixel middle band and the
    * inner fill. A 100 x 40 panel gives fills of 100 x 40, 96 x 36 and 94 x 34, each centred on
    * the one before.
    */
   public void drawPanel(Graphics g, int outerColor, int middleColor, int innerColor, int x, int y, int width, int height, int arc) {
      this.fillRoundRect(g, outerColor, x, y, width, height, arc);
      this.fillRoundRect(g, middleColor, x + 2, y + 2, width - 4, height - 4, arc);
      this.fillRoundRect(g, innerColor, x + 3, y + 3, width - 6, height - 6, arc);
   }

   /**
    * Draws map image 9 at a fixed offset from the bottom centre of the screen: 117 pixels left of
    * centerX and 59 pixels above the bottom edge.
    */
   public void drawHud(Graphics g, boolean highlighted) {
      this.drawImage(g, 9, this.game.centerX - 117, this.game.screenHeight - 59, 1);
   }

   /**
    * Loads one dialog script into dialogLines and dialogSpeakers. Both arrays are set to null
    * first, so an unknown key leaves them null, and drawWrappedText must not run in script mode
    * until a known key has been loaded.
    */
   public void loadDialog(String name, int index) {
      this.dialogLines = null;
      this.dialogSpeakers = null;
      // Appending the index turns ("store", 1) into store1. The keys below are compared as whole
      // strings, so store0 and store1 are separate scripts.
      name = name + index;
      if (name.equals("game0")) {
         this.dialogLines = new String[]{"\u8fd9\u5c42\u53c8\u4f1a\u51fa\u73b0\u4ec0\u4e48\u6837\u7684\u9b54\u6cd5\u9635\u5462\uff1f",
               "\u8981\u722c\u5230\u4ec0\u4e48\u65f6\u5019\u554a\uff1f", "\u5feb\u70b9\u5f00\u59cb\u5427\uff01",
               "\u8fd9\u5c42\u597d\u50cf\u7b80\u5355\u4e00\u4e9b\u2026\u2026",
               "\u547c~\u592a\u7b80\u5355\u4e86\uff0c\u54c8\u54c8\u54c8\uff01\u6211\u662f\u4e0d\u662f\u5929\u624d\uff1f\u6311\u6218\u4e0b\u4e00\u5c42\u5427\u3002",
               "\u6bd4\u60f3\u8c61\u4e2d\u7684\u5bb9\u6613\uff0c\u54c8\u54c8\u54c8~",
               "\u7ee7\u7eed\u6311\u6218\uff01", "\u597d\u671f\u5f85\u4e0b\u4e00\u5c42\u554a\uff01\uff01",
               "\u6bd4\u60f3\u8c61\u7684\u96be\uff01\u5148\u56de\u5230\u57ce\u91cc\u5427~",
               "\u600e\u4e48\u4f1a\u8fd9\u6837\uff01\u8fd8\u662f\u56de\u57ce\u91cc\u5427",
               "\u4e0d\u884c\uff01\uff01\u600e\u4e48\u4f1a\u8fd9\u6837\uff1f",
               "\u4e3a\u4ec0\u4e48\u4f1a\u5931\u8d25\u5462\uff1f\u5148\u56de\u57ce\u91cc\u5427~",
               "\u65f6\u95f4\u8fc7\u5f97\u8fd9\u4e48\u5feb\uff1f", "\u4f53\u529b\u4e0d\u652f\u4e86\u2026\u2026",
               "\u7d2f\u4e86\u3002\u8981\u4f11\u606f\u4e00\u4f1a\u513f\uff01\uff01",
               "\u4e0d\u662f\u7761\u89c9\u7684\u65f6\u5019\u5440\uff01"};
         // Every line of this script uses the tag le, so each one gets the left-hand portrait.
         this.dialogSpeakers = new String[]{"le", "le", "le", "le", "le", "le", "le", "le", "le", "le", "le", "le", "le", "le", "le",
               "le"};
      } else if (name.equals("intro0")) {
         this.dialogLines = new String[]{"\u6709\u4e00\u4e2a\u53e4\u8001\u7684\u4f20\u8bf4\uff01",
               "\u4f20\u8bf4\u4e2d\u6709\u4e00\u5ea7\u795e\u79d8\u7684\u9ad8\u5854\u3002",
               "\u80fd\u591f\u767b\u4e0a\u5854\u9876\u7684\u4eba\u5c06\u53d7\u5230\u795e\u7684\u7737\u987e\u3002",
               "\u795e\u660e\u5c06\u4f1a\u5b9e\u73b0\u4ed6\u7684\u4e00\u4e2a\u613f\u671b\u3002"};
         // The tag aa matches none of the portrait cases in drawWrappedText, so these lines show
         // no portrait.
         this.dialogSpeakers = new String[]{"aa", "aa", "aa", "aa"};
      } else if (name.equals("ending0")) {
         this.dialogLines = new String[]{"\u54c7\uff01\u7741\u4e0d\u5f00\u773c\u775b\uff01\u56de\u5230\u539f\u6765\u7684\u4e16\u754c\u4e86\uff1f",
               "\u592a\u60ca\u9669\u4e86\uff01\u54c8\u54c8\uff01"};
         this.dialogSpeakers = new String[]{"aa", "aa"};
      } else if (name.equals("tuto0")) {
         this.dialogLines = new String[]{"\u5728\u6311\u6218\u901a\u5929\u5854\u4e4b\u524d\u4f60\u9700\u8981\u77e5\u9053\u201c\u901a\u5929\u5854\u6cd5\u5219\u201d\uff0c\u4f60\u53ef\u8981\u542c\u4ed4\u7ec6\u4e86\u3002",
               "\u201c\u901a\u5929\u5854\u6cd5\u5219\u201d\u5f88\u795e\u79d8\u7684\u6837\u5b50\u3002",
               "\u5c31\u662f\u5982\u4f55\u901a\u8fc7\u4e00\u5c42\u53bb\u5230\u4e0b\u4e00\u5c42\u7684\u89c4\u5219\u3002",
               "\u901a\u5929\u5854\u6bcf\u4e00\u5c42\u90fd\u6709\u4e00\u4e2a\u7531\u8ff7\u5bab\u677f\u7ec4\u6210\u7684\u9b54\u6cd5\u9635\u3002\u4f60\u9700\u8981\u8e29\u904d\u6240\u6709\u5e26\u6709\u82b1\u7eb9\u7684\u8ff7\u5bab\u677f\u624d\u80fd\u5f00\u542f\u901a\u5f80\u4e0b\u4e00\u5c42\u7684\u95e8\u3002",
               "\u4f46\u662f\u90a3\u4e9b\u5e26\u6709\u82b1\u7eb9\u7684\u8ff7\u5bab\u677f\u53ea\u80fd\u8e29\u4e00\u6b21\uff0c\u8e29\u8fc7\u7684\u5730\u65b9\u4f1a\u53d8\u6210\u65e0\u6cd5\u884c\u8d70\u7684\u533a\u57df\u963b\u788d\u4f60\u524d\u8fdb\u3002",
               "\u5929\u554a\uff01\u8fd9\u4e48\u590d\u6742\uff01", "\u5148\u542c\u6211\u8bf4\u5b8c\u3002",
               "\u5728\u9b54\u6cd5\u9635\u91cc\u4f60\u53ea\u80fd\u6309\u4e00\u4e2a\u65b9\u5411\u76f4\u8d70\uff0c\u76f4\u5230\u6709\u4e1c\u897f\u963b\u788d\u4f60\u524d\u8fdb\u7684\u65f6\u5019\u624d\u53ef\u4ee5\u6539\u53d8\u65b9\u5411\u3002",
               "\u6700\u91cd\u8981\u7684\u662f\u8d70\u8fc7\u7684\u5730\u65b9\u662f\u4e0d\u80fd\u518d\u8d70\u7684\uff0c\u4e0d\u8981\u88ab\u81ea\u5df1\u8d70\u8fc7\u7684\u5730\u65b9\u5361\u4f4f\uff0c\u6362\u53e5\u8bdd\u8bf4\u4f60\u6700\u540e\u4e00\u5b9a\u8981\u8d70\u51fa\u9b54\u6cd5\u9635\u3002",
               "\u5939\u5728\u5e26\u82b1\u7eb9\u7684\u5730\u57df\u4e4b\u95f4\u6216\u8005\u4e0d\u80fd\u518d\u524d\u8fdb\u7684\u65f6\u5019\uff0c\u8fd9\u4e00\u5c42\u7684\u6311\u6218\u5c31\u5931\u8d25\u4e86\u3002\u5bf9\u4e86\u8fd8\u6709\u88ab\u9b54\u6cd5\u9635\u5185\u7684\u654c\u4eba\u6253\u8d25\u4e5f\u7b97\u5931\u8d25\u3002",
               "\u770b\u6765\u901a\u5929\u5854\u771f\u662f\u4e2a\u5371\u9669\u7684\u5730\u65b9\u554a\uff01",
               "\u77e5\u9053\u5371\u9669\u4e86\uff0c\u5feb\u56de\u5bb6\u53bb\u5427\u3002",
               "\u5f00\u73a9\u7b11\uff0c\u6211\u624d\u4e0d\u6015\u5462\u3002",
               "\u4e0d\u8fc7\u5927\u53d4\uff0c\u6211\u8fd8\u662f\u6ca1\u5f04\u660e\u767d\u3002\u80fd\u4e0d\u80fd\u7ed9\u6211\u793a\u8303\u4e00\u6b21\u3002",
               "\u770b\u597d\u4e86\u3002", "\u600e\u4e48\u6837\uff1f\u77e5\u9053\u4e86\u5427\uff1f",
               "\u4f60\u8bd5\u4e00\u8bd5\u3002",
               "\u54c8\u54c8\u54c8\u54c8\uff01\uff01\u592a\u7b80\u5355\u4e86\u3002", "\u770b\u597d\u4e86\u3002",
               "\u54c7~\u8fd9\u4e48\u5389\u5bb3\u3002",
               "\u518d\u8bd5\u4e00\u6b21\u540e\u8ba9\u4f60\u8fdb\u5165\u901a\u5929\u5854\u3002",
               "\u5509~\u600e\u4e48\u8fd9\u4e48\u7b28\u3002\u5728\u8ddf\u6211\u505a\u4e00\u6b21\u3002",
               "\u8fd9\u91cc\u4f60\u81ea\u5df1\u8bd5\u4e00\u8bd5\u3002", "\u54c7~\u592a\u597d\u4e86\u3002",
               "\u5148\u8fd4\u56de\u5427\u3002", "\u6069\u2026\u6162\u6162\u5728\u505a\u4e00\u6b21\u3002",
               "\u4e0d\u662f\u5f88\u96be\u7684\u3002",
               "\u8fbe\u5230\u4e00\u5b9a\u7684\u5c42\u6570\u540e\u51fa\u73b0\u602a\u7269\uff0c\u56de\u907f\u6216\u653b\u51fb\u602a\u7269\u5427\u3002",
               "\u5c31\u8fd9\u4e48\u7b80\u5355\uff01", "\u600e\u4e48\u4e86\uff1f\u5bb3\u6015\u4e86\uff1f",
               "\u6211\u624d\u4e0d\u6015\u5462\uff01", "\u90a3\u5c31\u597d\u3002",
               "\u4eca\u5929\u5c31\u5230\u6b64\u4e3a\u6b62~\u4e0b\u6b21\u518d\u6765\u5427~",
               "\u660e\u5929\u5f00\u59cb\u6311\u6218\u901a\u5929\u5854\u5427\u3002",
               "\u5df2\u7ecf\u6ca1\u6709\u65f6\u95f4\u4e86\uff01",
               "\u51e1\u4e8b\u4e0d\u80fd\u592a\u7740\u6025\u3002",
               "\u554a\uff01\uff01\u5929\u9ed1\u4ee5\u540e\u57ce\u91cc\u7981\u6b62\u4e00\u5207\u6d3b\u52a8\uff0c\u5feb\u56de\u5bb6\u5427\u3002\u901a\u5929\u5854\u4e5f\u8981\u5173\u95ed\u4e86\u3002"};
         // Speaker tags vary from line to line here; each tag belongs to the dialog line at the
         // same position.
         this.dialogSpeakers = new String[]{"ka", "le", "ka", "ka", "ka", "le", "ka", "ka", "ka", "ka", "le", "ka", "le", "le", "ka",
               "ka", "ka", "le", "le", "ka", "ka", "ka", "ka", "ka", "ka", "ka", "ka", "ka", "le", "ka", "le",
               "ka", "ka", "ka", "le", "ka", "ka"};
      } else if (name.equals("tower1")) {
         this.dialogLines = new String[]{"\u7ad9\u4f4f\uff01\u5c0f\u9b3c\uff0c\u4f60\u6765\u8fd9\u91cc\u505a\u4ec0\u4e48\uff1f\u5feb\u56de\u53bb\uff01",
               "\u6211\u4e0d\u662f\u5c0f\u9b3c\uff01\u6211\u53eb\u9c81\u8fea\uff01\u6211\u662f\u6765\u6311\u6218\u901a\u5929\u5854\u7684\uff01",
               "\u4ec0\u4e48\uff1f\u6765\u6311\u6218\u901a\u5929\u5854\uff1f\u8fd9\u91cc\u53ef\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff0c\u7b49\u4f60\u957f\u5927\u4e86\u518d\u6765\u5427\uff01",
               "\u6211\u53ef\u4e0d\u662f\u4ec0\u4e48\u5c0f\u9b3c\uff0c\u6211\u662f\u8981\u6210\u4e3a\u52c7\u8005\u7684\u7537\u4eba\uff01",
               "\u54c8\u54c8\u54c8\u54c8\uff0c\u5fd7\u5411\u5012\u633a\u5927\uff01",
               "\u5feb\u95ea\u5f00\uff0c\u8ba9\u6211\u8fdb\u53bb\uff01",
               "\u54c8\u54c8\u54c8\u54c8\uff0c\u5c0f\u9b3c\u5934\uff0c\u6211\u5e74\u8f7b\u7684\u65f6\u5019\u548c\u4f60\u4e00\u6837\u6709\u5fd7\u6c14\u3002",
               "\u4e0d\u9519\uff01\u6211\u5f88\u559c\u6b22\u4f60\uff01",
               "\u6211\u8981\u6500\u767b\u901a\u5929\u5854\uff0c\u6210\u4e3a\u4e00\u540d\u767b\u5854\u8005\uff0c\u771f\u6b63\u7684\u52c7\u8005\uff01",
               "\u5475\u5475\uff0c\u6bcf\u5e74\u90fd\u6709\u5927\u91cf\u7684\u5c11\u5e74\u6765\u6311\u6218\u901a\u5929\u5854\u3002",
               "\u4e0d\u8fc7\uff0c\u50cf\u4f60\u8fd9\u4e48\u5c0f\u7684\u767b\u5854\u8005\u5012\u662f\u7b2c\u4e00\u4e2a\u554a\u3002",
               "\u4f60\u77e5\u9053\u8fd9\u4e2a\u5854\u6709\u591a\u5371\u9669\u5417\uff1f", "\u5371\u9669\uff1f",
               "\u5c0f\u5b69\u6500\u767b\u8fd9\u4e2a\u5854\u592a\u5371\u9669\u4e86\uff0c\u91cc\u9762\u6570\u4e0d\u5c3d\u7684\u602a\u7269\u548c\u9677\u9631\u3002",
               "\u771f\u6b63\u7684\u767b\u5854\u8005\u90fd\u662f\u667a\u52c7\u53cc\u5168\u7684\u52c7\u8005\u3002",
               "\u6211\u5c31\u662f\u4e3a\u4e86\u8981\u6210\u4e3a\u52c7\u8005\u624d\u6765\u5230\u8fd9\u7684\u3002",
               "\u65e9\u5c31\u505a\u597d\u51c6\u5907\uff0c\u8d85\u8d8a\u4e00\u5207\uff0c\u8d70\u5411\u52c7\u8005\u4e4b\u8def\uff01",
               "\u4f60\u771f\u7684\u8981\u767b\u5854\u5417\uff1f", "\u5f53\u7136\u4e86\uff01\uff01\uff01",
               "\u770b\u6765\u6211\u662f\u65e0\u6cd5\u963b\u6321\u4f60\u7684\u9053\u8def\u4e86\uff0c\u90a3\u6211\u5c31\u544a\u8bc9\u4f60\u4e00\u4e9b\u6ce8\u610f\u4e8b\u9879\u5427\u3002",
               "\u4e0d\u7528\u4e86\uff0c\u90a3\u4e9b\u4e8b\u9879\u6211\u65e9\u5c31\u4e86\u89e3\u8fc7\u4e86\u3002",
               "\u597d\u5427\uff0c\u660e\u5929\u5c06\u4f1a\u5f00\u542f\u767b\u5854\u7684\u5927\u95e8\uff0c\u5728\u90a3\u4e4b\u524d\u4f60\u5148\u53bb\u505a\u4e00\u4e9b\u51c6\u5907\u5427\u3002",
               "\u554a\uff0c\u5bf9\u4e86\uff0c\u6709\u65f6\u95f4\u53bb\u5de5\u4f1a\u770b\u770b\u3002",
               "\u8fd8\u597d\u5417\uff1f\u90a3\u91cc\u4f1a\u6709\u5f88\u591a\u602a\u7269\uff01",
               "\u6211\u4f1a\u4fdd\u62a4\u597d\u81ea\u5df1\u7684\u3002", "\u662f\u6211\u591a\u5fc3\u4e86\u3002",
               "\u4ece\u8fd9\u91cc\u5f00\u59cb\uff0c\u4f60\u4f1a\u9047\u5230\u5404\u79cd\u5404\u6837\u7684\u602a\u7269\uff0c\u4f60\u5c06\u6210\u4e3a\u4ed6\u4eec\u7684\u730e\u7269\uff0c\u8981\u5c0f\u5fc3\u554a\u3002",
               "\u4f60\u600e\u4e48\u77e5\u9053\u7684\u8fd9\u4e48\u591a\uff1f",
               "\u4f60\u4e5f\u662f\u767b\u5854\u8005\uff1f\u4f60\u53bb\u8fc7\u5854\u9876\u5417\uff1f",
               "\u6ca1\u6709\uff0c\u6211\u6ca1\u6709\u5230\u8fc7\u6700\u540e\u4e00\u5c42",
               "\u90a3\u4e5f\u5f88\u4e86\u4e0d\u8d77\u554a\u3002",
               "\u6211\u4ee5\u524d\u53ef\u662f\u4e00\u4e2a\u4f20\u5947\u4eba\u7269\u3002",
               "\u4f20\u5947\u4eba\u7269\uff01\u771f\u4e0d\u6562\u76f8\u4fe1\uff01",
               "\u5475\u5475\u2026\u5e74\u8f7b\u7684\u52c7\u8005\u4e0d\u8981\u592a\u9a84\u50b2\u554a\uff01\uff01",
               "\u6211\u77e5\u9053\u4e86\uff01\uff1f",
               "\u4f60\u6311\u6218\u4e4b\u524d\u5148\u542c\u6211\u8bb2\u3002",
               "\u7ed9\u6211\u8bb2\u4ec0\u4e48\uff1f\u771f\u662f\u4e2a\u7f57\u91cc\u5570\u55e6\u7684\u8001\u5934\u5b50\u3002\u522b\u7ed9\u6211\u8bb2\u4f60\u4ee5\u524d\u7684\u6545\u4e8b\u3002",
               "\u600e\u4e48\u4e0d\u7231\u542c\u5417\uff1f", "\u6ca1\u6709\u5174\u8da3\uff01",
               "\u597d\u5427\uff01\u6709\u8bdd\u5feb\u8bf4\u3002",
               "\u4e5f\u4e0d\u662f\u7279\u522b\u91cd\u8981\u7684\u4e8b\u60c5\uff01",
               "\u4e0a\u6b21\u4e00\u4f4d\u6311\u6218\u8005\u544a\u8bc9\u6211\u4ed6\u88ab\u5f88\u591a\u4e0d\u540c\u7684\u602a\u7269\u653b\u51fb\u4e86\u3002",
               "\u6069\uff01\u662f\u8fd9\u6837\u554a\uff0c\u6211\u660e\u767d\u4e86\u8c22\u8c22\u4f60\uff01",
               "\u6211\u8981\u8d70\u4e86\u3002", "\u5e74\u8f7b\u7684\u52c7\u8005\u795d\u4f60\u597d\u8fd0~"};
         this.dialogSpeakers = new String[]{"ka", "le", "ka", "le", "ka", "le", "ka", "ka", "le", "ka", "ka", "ka", "le", "ka", "ka",
               "le", "le", "ka", "le", "ka", "le", "ka", "ka", "ka", "le", "ka", "ka", "le", "le", "ka", "le",
               "ka", "le", "ka", "le", "ka", "le", "ka", "le", "le", "ka", "ka", "le", "le", "ka"};
      } else if (name.equals("worldmap0")) {
         this.dialogLines = new String[]{"\u5f00\u59cb\u8bad\u7ec3\u5427\uff01\u4f60\u4f1a\u53d8\u5f97\u66f4\u52a0\u5f3a\u5927\uff01",
               "\u4e3a\u4f60\u8bad\u7ec3\u6536\u53d6\u62a5\u916c\uff0c\u4f60\u89c9\u5f97\u5947\u602a\u5417\uff1f",
               "\u8ba9\u6240\u6709\u4eba\u6210\u4e3a\u52c7\u58eb~\uff01\uff01",
               "\u8fd9\u91cc\u6709\u975e\u5e38\u5f3a\u5927\u7684\u6280\u80fd\u54e6\uff01",
               "\u8ddf\u6211\u5bf9\u8bdd\u7684\u65f6\u5019\u65f6\u95f4\u4e5f\u5728\u6d41\u901d\u3002",
               "\u767d\u5929\u5b66\u4e60\u665a\u4e0a\u5f53\u7136\u8981\u4f11\u606f\u5427\uff1f",
               "\u6709\u9700\u8981\u7684\u4e1c\u897f\u5feb\u8fdb\u53bb\u4e70\uff01",
               "\u4f60\u7684\u5200\u592a\u65e7\u4e86\uff0c\u60f3\u4e0d\u60f3\u6362\u4e00\u4e2a\uff1f",
               "\u4f60\u7a7f\u7684\u592a\u65e7\u4e86\uff0c\u60f3\u4e0d\u60f3\u6362\u4e00\u4e2a\uff1f",
               "\u6211\u8fd9\u91cc\u6709\u597d\u836f\uff01",
               "\u6211\u8fd9\u91cc\u6709\u5f88\u591a\u597d\u4e1c\u897f\u3002",
               "\u6211\u4e0d\u8ddf\u7a77\u4eba\u6253\u4ea4\u9053\uff01\uff01\u5305\u62ec\u4f60\uff01",
               "\u5446\u7740\u5e72\u4ec0\u4e48\uff1f\u6253\u96f6\u5de5\u8d5a\u70b9\u94b1\u5427\uff01",
               "\u5728\u6751\u5b50\u91cc\u5e72\u4ec0\u4e48\uff0c\u5feb\u53bb\u6311\u6218\u901a\u5929\u5854\u5427\u3002",
               "\u60f3\u53d8\u6210\u50cf\u6211\u4e00\u6837\u5f3a\u58ee\u5427\u3002\u54c8\u54c8\u54c8",
               "\u5982\u679c\u5728\u5854\u91cc\u611f\u89c9\u4e0d\u9002\u7684\u8bdd\u5c31\u5148\u56de\u6751\u5b50\u540e\u518d\u6765\u6311\u6218\u5427\uff0c\u8fd9\u6837\u66f4\u7701\u65f6\u95f4\u3002",
               "\u665a\u4e0a\u4e0d\u80fd\u5728\u901a\u5929\u5854\u91cc\u9017\u7559\uff01",
               "\u5148\u53bb\u8bad\u7ec3\u4e00\u4e0b\u5427\u3002",
               "\u8ddf\u6211\u5bf9\u8bdd\u7684\u65f6\u5019\u65f6\u95f4\u4e5f\u5728\u6d41\u901d\u3002",
               "\u5230\u5854\u9876\u540e\u4f60\u8981\u8bb8\u4ec0\u4e48\u613f\uff1f\u4e0d\u7528\u544a\u8bc9\u6211\u3002",
               "\u5076\u5c14\u5230\u5546\u5e97\u6362\u4e00\u4e0b\u88c5\u5907\u5427\uff01",
               "\u8981\u662f\u5728\u5e74\u8f7b10\u5c81\u6211\u4f1a\u4e00\u53e3\u6c14\u767b\u4e0a\u53bb\u7684\uff01"};
         this.dialogSpeakers = new String[]{"me", "me", "me", "me", "me", "me", "he", "he", "he", "he", "he", "he", "he", "ka", "ka",
               "ka", "ka", "ka", "ka", "ka", "ka", "ka"};
      } else if (name.equals("store0")) {
         this.dialogLines = new String[]{"\u5feb\u8fc7\u6765~\u9700\u8981\u4ec0\u4e48\u4e1c\u897f\u5417\uff1f",
               "\u9700\u8981\u4ec0\u4e48\u4e1c\u897f\u5c3d\u7ba1\u5f00\u53e3\uff0c\u6211\u8fd9\u91cc\u9664\u4e86\u6ca1\u6709\u7684\u90fd\u6709\u3002",
               "\u8fd9\u91cc\u90fd\u662f\u4e8c\u624b\u7684\u5f88\u4fbf\u5b9c\u3002",
               "\u6ca1\u6709\u94b1\uff1f\u90a3\u7ed9\u6211\u5e72\u70b9\u6d3b\u5427\u3002",
               "\u4ec0\u4e48\uff1f\u8981\u8d70\u4e86\uff1f\u4e1c\u897f\u6311\u597d\u4e86\u5417\uff1f"};
         this.dialogSpeakers = new String[]{"he", "he", "he", "he", "he"};
      } else if (name.equals("store1")) {
         this.dialogLines = new String[]{"\u6b22\u8fce\u5149\u4e34\u3002",
               "\u4f60\u597d\u3002\u6211\u771f\u7684\u53ef\u4ee5\u6210\u4e3a\u52c7\u58eb\u5417\uff1f",
               "\u6069\uff1f\u4ece\u6765\u6ca1\u89c1\u8fc7\u7684\u4eba\u3002",
               "\u6709\u4ec0\u4e48\u4e8b\u5417\uff1f",
               "\u6211\u5728\u6751\u5b50\u91cc\u901b\u7684\u65f6\u5019\u4e0d\u5c0f\u5fc3\u5c31\u8fdb\u6765\u4e86\uff0c\u8fd9\u91cc\u662f\u2026\u94c1\u5320\u94fa\uff1f",
               "\u54c8\u54c8~\u6ca1\u6709\u4e8b\u60c5\uff0c\u6765\u8fd9\u91cc\u5e72\u4ec0\u4e48\uff1f",
               "\u662f\u4e0d\u662f\u9017\u6211\u73a9\uff1f", "\u9017\u4f60\u73a9\uff1f",
               "\u5feb\u7ed9\u6211\u51fa\u53bb\u3002",
               "\u662f\u4e0d\u662f\u5bf9\u5ba2\u4eba\u6ca1\u793c\u8c8c\u5440\uff1f",
               "\u6ca1\u793c\u8c8c\uff1f\u6559\u6559\u4f60\u4ec0\u4e48\u53eb\u793c\u8c8c\uff1f",
               "\u90a3\u628a\u5200\u592a\u597d\u770b\u4e86\uff01", "\u54c7~\u773c\u5149\u4e0d\u9519\u3002",
               "\u6211\u505a\u7684\u5200\u662f\u57ce\u91cc\u6700\u68d2\u7684\u3002",
               "\uff08\u5e78\u4e8f\u8f6c\u79fb\u8bdd\u9898\u4e86\uff0c\u4e0d\u7136\u6211\u4f1a\u53d8\u6210\u8089\u997c\u7684\uff01\uff09",
               "\u5ba2\u4eba!!\u90a3\u4f60\u4e70\u8fd8\u662f\u4e0d\u4e70\uff1f",
               "\u60f3\u4e70\uff01\u4f46\u662f\uff01\u591a\u5c11\u94b1\uff1f",
               "\u5f88\u4fbf\u5b9c\u7684\uff0c29900\u91d1\u3002",
               "\u54fc\uff01\uff08\u4e00\u70b9\u90fd\u4e0d\u4fbf\u5b9c\u3002\u4f46\u4e0d\u4e70\u5979\u4e0d\u4f1a\u653e\u8fc7\u6211\u7684\uff01\uff09",
               "\u662f\u76f4\u63a5\u62ff\u8d70\u8fd8\u662f\u9700\u8981\u5305\u88c5\uff1f",
               "\u90a3...\u90a3\u4e2a\u3002", "\u5ba2\u4eba\uff1f",
               "\u6211\u4eca\u5929\u6ca1\u5e26\u94b1\uff01\u4ee5\u540e\u7ed9\u4f60\u4e0d\u884c\u5417\uff1f",
               "\u51fa\u53bb\uff01\u9a6c\u4e0a\u6eda\u51fa\u53bb\uff01\uff01\uff01", "\u662f\uff01\uff01\uff01",
               "\u6b22\u8fce\u5149\u4e34\u3002", "\u90a3...\u90a3\u4e2a\u3002",
               "\u5ba2\u4eba\uff1f\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
               "\u54c7\uff01\u4eca\u5929\u600e\u4e48\u4e0d\u751f\u6c14\u4e86\uff1f",
               "\u6211\u4ec0\u4e48\u65f6\u5019\u53d1\u706b\u4e86\uff1f",
               "\u4e0a\u6b21\u6765\u7684\u65f6\u5019\u4e0d\u662f\uff1f",
               "\u6211\u62ff\u7740\u9524\u5b50\u6253\u94c1\u7684\u65f6\u5019\u6765\u7684\uff1f",
               "\u662f\u7684\u3002",
               "\u6211\u5de5\u4f5c\u7684\u65f6\u5019\u6027\u683c\u6709\u70b9\u66b4\u8e81\u3002\u54c8\u54c8\u54c8",
               "\uff08\u5178\u578b\u7684\u53cc\u91cd\u6027\u683c\uff01\uff09",
               "\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
               "\u554a~\u6211\u6765\u770b\u770b\u6500\u767b\u5854\u4e4b\u524d\u6709\u6ca1\u6709\u9700\u8981\u7684\u3002",
               "\u6311\u6218\u901a\u5929\u5854\uff1f\u4f60\u592a\u5e74\u8f7b\u4e86\uff01",
               "\u5929\u624d\u90fd\u662f\u4ece\u5c11\u5e74\u5f00\u59cb\u7684\uff01",
               "\u5475\u5475\uff0c\u90a3\u4f60\u6162\u6162\u770b\u5427\uff0c\u5929\u624d\u3002",
               "\u600e\u4e48\u4e00\u4e2a\u4eba\u90fd\u6ca1\u6709\u5440\uff1f",
               "\u53c8\u662f\u8c01\uff1f\u6ca1\u770b\u89c1\u6211\u6b63\u5728\u5fd9\u5417\uff1f",
               "\uff08\u53c8\u66b4\u8e81\u4e86\uff01\u9003\u8dd1\u5427\u3002\uff09",
               "\u563f\uff01\u53bb\u54ea\u91cc\uff1f", "\u6211\uff1f\u662f\u8ddf\u6211\u8bf4\u8bdd\u5417\uff1f",
               "\u8fd9\u91cc\u9664\u4e86\u4f60\u8fd8\u6709\u8c01\uff1f",
               "\u662f\u5440\u3002\u53ef\u662f\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
               "\u4f60\u6709\u65f6\u95f4\u5427\uff1f", "\u6069\uff0c\u6709\u65f6\u95f4\u3002",
               "\u8fc7\u6765\u5e2e\u5e2e\u6211\uff01\uff01\uff01",
               "\u6551\u6551\u6211...\u4e0d...\u4e0d\uff0c\u9700\u8981\u6211\u505a\u4ec0\u4e48\u3002",
               "\u770b\u6211\u600e\u4e48\u505a\uff01\uff01",
               "\u77e5\u9053\u8981\u505a\u4ec0\u4e48\u4e86\u5427\uff1f", "\u6069\uff1f",
               "\u542c\u597d\u4e86\uff01\uff01\u73b0\u5728\u5f00\u59cb\u4f60\u8981\u5b66\u4f1a\u7528\u9524\u5b50\uff01",
               "\u6211\u4ece\u5c0f\u5230\u5927\u6ca1\u505a\u8fc7\u4f53\u529b\u6d3b\u3002",
               "\u4e0b\u9762\u8868\u793a\u6570\u5b57\u952e\uff0c\u5de6\u9762\u8868\u793a\u4e0b\u9524\u7684\u8282\u594f\u3002",
               "\uff08\u4e0d\u542c\u6211\u7684\u8bdd\u3002\uff09", "\u5e94\u8be5\u600e\u4e48\u505a\uff1f",
               "\u5f53\u7136\u662f\u5bf9\u51c6\u8282\u594f\u6309\u9002\u5408\u7684\u6570\u5b57\u952e\u5427\uff1f",
               "\u662f\u5417\uff1f", "\u5feb\u70b9\u5f00\u59cb\uff01\uff01\uff01",
               "\u54e6\uff0c\u4e0d\u9519\uff01\u4e0d\u9519\uff01\u4ee5\u540e\u6bcf\u5929\u90fd\u8fc7\u6765\uff01",
               "\u6211\u4f1a\u6559\u4f60\u4ec0\u4e48\u662f\u771f\u6b63\u7684\u94c1\u5320\uff01",
               "\u554a\uff01\u6765\u8fd9\u91cc\u6709\u4ec0\u4e48\u4e8b\uff1f",
               "\u5f53\u7136\u662f\u6765\u4e70\u4e1c\u897f\uff01",
               "\u662f\u5417\uff1f\u6211\u5b9e\u5728\u662f\u592a\u5fd9\u4e86\u3002",
               "\u4eca\u5929\u771f\u662f\u8c22\u8c22\u4f60\uff01",
               "\u4e0b\u6b21\u8fd8\u4f1a\u627e\u4f60\u5e2e\u5fd9\u7684\u3002\u5475\u5475",
               "\u6076\u9b54\uff01\u5206\u660e\u662f\u6076\u9b54!",
               "\u4e0d\u7528\u62c5\u5fc3\uff0c\u4f1a\u7ed9\u4f60\u62a5\u916c\u7684\uff01",
               "\u6211\u4ec0\u4e48\u6d3b\u90fd\u4e0d\u60f3\u505a\uff01\uff01",
               "\u6311\u4f60\u9700\u8981\u7684\u4e1c\u897f\u5427\uff01"};
         this.dialogSpeakers = new String[]{"he", "le", "he", "he", "le", "he", "he", "le", "he", "le", "he", "le", "he", "he", "le",
               "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le",
               "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le", "he", "le",
               "he", "le", "he", "le", "he", "he", "le", "he", "le", "he", "le", "he", "he", "le", "he", "he",
               "he", "he", "le", "he", "he", "he", "le", "he", "le", "he"};
      } else if (name.equals("tower0")) {
         this.dialogLines = new String[]{"\u5c0f\u5b69\u600e\u4e48\u95ef\u5230\u8fd9\u91cc\u6765\u4e86\uff1f",
               "\u4eca\u5929\u8981\u6500\u767b\u5230\u7b2c\u51e0\u5c42\uff1f",
               "\u8981\u56de\u53bb\u5417\uff1f\u5feb\u70b9\u6d88\u5931\u5427\u3002",
               "\u73b0\u5728\u7981\u6b62\u51fa\u5165\uff01\u660e\u5929\u518d\u6765\u5427\uff01"};
         this.dialogSpeakers = new String[]{"ka", "ka", "ka", "ka"};
      } else if (name.equals("academy0")) {
         this.dialogLines = new String[]{"\u4f60\u662f\u767b\u5854\u8005\uff1f\u9700\u8981\u5e2e\u52a9\u5417\uff1f",
               "\u53ef\u4ee5\u63d0\u9ad8\u653b\u51fb\u529b\u7684\u5251\u9053\u573a\u3002",
               "\u53ef\u4ee5\u63d0\u9ad8\u56de\u907f\u529b\u7684\u83dc\u5e02\u573a\u3002",
               "\u53ef\u4ee5\u63d0\u9ad8\u547d\u4e2d\u7387\u7684\u9776\u573a\u3002",
               "\u8981\u5b66\u4e60\u6280\u80fd\u5417\uff1f",
               "\u8981\u56de\u53bb\u5417\uff1f\u7ec3\u4e60\u7684\u600e\u4e48\u6837\uff1f"};
         this.dialogSpeakers = new String[]{"me", "me", "me", "me", "me", "me"};
      } else if (name.equals("guild0")) {
         this.dialogLines = new String[]{"\u6b22\u8fce\u5149\u4e34\u3002\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
               "\u5230\u7b2c\u51e0\u5c42\u4e86\uff1f", "...", "  "};
         this.dialogSpeakers = new String[]{"gi", "gi", "gi", "gi"};
      } else if (name.equals("guild1")) {
         this.dialogLines = new String[]{"\u662f\u8c01\uff1f\u8fd9\u91cc\u53ef\u4e0d\u662f\u4f60\u8fd9\u79cd\u5c0f\u9b3c\u53ef\u4ee5\u968f\u4fbf\u6765\u7684\u5730\u65b9\uff01",
               "\u6211\u662f\u6765\u6311\u6218\u901a\u5929\u5854\u7684\uff0c\u6211\u662f\u767b\u5854\u8005\uff01\uff01\uff01",
               "\u539f\u6765\u662f\u767b\u5854\u8005\u3002", "\u662f\u7684\u3002",
               "\u770b\u6765\u4f60\u9047\u5230\u56f0\u96be\u4e86\uff01",
               "\u5c0f\u610f\u601d\uff0c\u6ca1\u4ec0\u4e48\u80fd\u96be\u5012\u6211\u7684\u3002",
               "\u6765\u62ff\u5956\u52b1\u5417\uff1f", "\u4ec0\u4e48\uff1f\u5956\u52b1\uff1f",
               "\u4f60\u4e0d\u77e5\u9053\uff1f",
               "\u597d\u50cf\u542c\u8bf4\u8fc7\uff0c\u53c8\u597d\u50cf\u6ca1\u542c\u8bf4\u8fc7\u3002",
               "\u90a3\u6211\u544a\u8bc9\u4f60\u5427\u3002",
               "\u80fd\u591f\u6311\u6218\u901a\u5929\u5854\u7684\u90fd\u662f\u667a\u52c7\u53cc\u5168\u771f\u6b63\u7684\u52c7\u8005\uff0c\u6211\u4eec\u5de5\u4f1a\u4e3a\u767b\u5854\u8005\u51c6\u5907\u4e86\u4e30\u539a\u7684\u8d4f\u91d1\uff0c\u6211\u4eec\u4f1a\u6309\u7167\u52c7\u8005\u6311\u6218\u7684\u5c42\u6570\u7ed9\u4e88\u76f8\u5e94\u7684\u8d4f\u91d1\u3002",
               "\u662f\u5417\uff1f",
               "\u4f46\u662f\uff0c\u5728\u540c\u4e00\u5c42\u4e0d\u80fd\u91cd\u590d\u83b7\u5f97\u8d4f\u91d1\u3002",
               "\u8c22\u8c22\u4f60\u544a\u8bc9\u6211\uff0c\u6211\u6709\u65b0\u7684\u7a81\u7834\u7684\u65f6\u5019\u4f1a\u6765\u9886\u53d6\u8d4f\u91d1\u7684\u3002",
               "\u671f\u5f85\u4e0b\u4e00\u6b21\u89c1\u5230\u4f60\u3002"};
         this.dialogSpeakers = new String[]{"gi", "le", "gi", "le", "gi", "le", "gi", "le", "gi", "le", "gi", "gi", "le", "gi", "le",
               "gi"};
      } else if (name.equals("academy1")) {
         this.dialogLines = new String[]{"\u6b22\u8fce\u5149\u4e34\u3002\u8fd9\u91cc\u662f\u52c7\u58eb\u7684\u6447\u7bee\uff0c\u5168\u57ce\u6700\u597d\u7684\u52c7\u58eb\u8bad\u7ec3\u5b66\u6821\u3002\u5305\u6559\u5305\u4f1a\uff0c\u521d\u5b66\u514d\u8d39\u3002",
               "\u52c7\u58eb\u8bad\u7ec3\u5b66\u6821\uff0c\u600e\u4e48\u8fd8\u6709\u8fd9\u79cd\u5730\u65b9\uff1f\u901a\u8fc7\u8bad\u7ec3\u771f\u7684\u80fd\u591f\u6210\u4e3a\u52c7\u8005\u5417\uff1f",
               "\u5f53\u7136\u4e86\uff01\uff01\u4f46\u662f\u6709\u4e2a\u6761\u4ef6\u3002",
               "\u4ec0\u4e48\u6761\u4ef6\uff1f\u662f\u575a\u5f3a\u7684\u610f\u5fd7\u8fd8\u662f\u5353\u8d8a\u7684\u667a\u6167\uff1f",
               "\u90fd\u4e0d\u662f\uff01\u6210\u4e3a\u52c7\u8005\u8fd8\u6709\u66f4\u91cd\u8981\u7684\u6761\u4ef6\uff0c\u90a3\u5c31\u662f\u94b1\uff01\uff01\uff01\u5b66\u4e60\u5f53\u7136\u8981\u4ed8\u94b1\uff1f",
               "\u4e16\u4e0a\u53ef\u6ca1\u6709\u767d\u5403\u7684\u5348\u996d\u554a\uff1f",
               "\u771f\u662f\u72ec\u5230\u7684\u89c1\u89e3\u554a\u3002",
               "\u8bf7\u60a8\u653e\u5fc3\uff01\uff01\u60a8\u7684\u94b1\u7edd\u5bf9\u4e0d\u4f1a\u767d\u82b1\u7684~",
               "\u6211\u4eec\u901a\u8fc7\u7cfb\u7edf\u7684\u7ba1\u7406\u6559\u80b2\u80fd\u591f\u5168\u9762\u63d0\u9ad8\u60a8\u7684\u5404\u9879\u5c5e\u6027\uff0c\u53ef\u4ee5\u628a\u50cf\u60a8\u8fd9\u6837\u50bb\u4e4e\u4e4e\u7684\u4eba\u53d8\u6210\u771f\u6b63\u7684\u52c7\u8005\u3002",
               "\u542c\u8d77\u6765\u6ee1\u4e0d\u9519\u7684\u554a\uff01",
               "\u4e0d\u77e5\u9053\u5177\u4f53\u5185\u5bb9\uff0c\u4f46\u611f\u89c9\u50cf\u4e2a\u597d\u5730\u65b9\uff01",
               "\uff08\u54c8\u54c8\u54c8\uff0c\u4eca\u5929\u53c8\u9493\u4e0a\u4e00\u4e2a\u4e86\u3002\uff09",
               "\u521a\u624d\u4f60\u8bf4\u4ec0\u4e48\uff1f", "\u5475\u5475\uff0c\u6ca1\u4ec0\u4e48\u3002",
               "\u6211\u4eec\u8fd9\u91cc\u521d\u5b66\u662f\u514d\u8d39\u7684\uff0c\u4eca\u5929\u5c31\u719f\u6089\u4e0b\u8fd9\u91cc\u7684\u73af\u5883\u5427\u3002",
               "\u597d\u68d2\u554a\uff01\u6211\u4eec\u8fd9\u5c31\u5f00\u59cb\u5427\uff01",
               "\u8ddf\u6211\u6765\u5427\uff01\uff01",
               "\u6211\u5df2\u7ecf\u770b\u5230\u4e00\u4e2a\u52c7\u8005\u8bde\u751f\u55bd\u3002",
               "\u8fd9\u91cc\u662f\u5251\u9053\u573a\u3002", "\u54c7~\u8fd9\u4e48\u591a\u6728\u5934\u4eba\u3002",
               "\u5728\u8fd9\u91cc\u7ec3\u4e60\u53ef\u4ee5\u589e\u52a0\u4f60\u7684\u653b\u51fb\u529b\uff0c\u73b0\u5728\u6211\u5c31\u544a\u8bc9\u4f60\u7ec3\u4e60\u7684\u65b9\u6cd5\uff0c\u542c\u597d\u4e86\u3002",
               "\u662f\u3002",
               "\u5f53\u6728\u5934\u4eba\u7ad9\u8d77\u6765\u7684\u65f6\u5019\u6309\u76f8\u5e94\u4f4d\u7f6e\u7684\u6570\u5b57\u952e\u79fb\u52a8\u5230\u6728\u5934\u4eba\u9762\u524d\u3002",
               "\u7136\u540e\u518d\u6309\u4e00\u6b21\u6570\u5b57\u952e\u5f00\u59cb\u96c6\u4e2d\u5251\u6c14",
               "\u5f53\u5251\u6c14\u6512\u591f\u7684\u65f6\u5019\u677e\u5f00\u6570\u5b57\u952e\u91ca\u653e\u5251\u6c14\u653b\u51fb\u6728\u5934\u4eba\u3002",
               "\u90a3\u8981\u6536\u96c6\u591a\u5c11\u5251\u6c14\u5462\uff1f",
               "\u6069\uff0c\u95ee\u7684\u597d\u3002",
               "\u5f53\u4f60\u805a\u96c6\u5251\u6c14\u7684\u65f6\u5019\u753b\u9762\u4e0b\u65b9\u7684\u5251\u6c14\u503c\u4f1a\u51fa\u73b0\u4e00\u4e2a\u6807\u8bb0\uff0c\u5728\u5251\u6c14\u503c\u5230\u8fbe\u6807\u8bb0\u65f6\u8fc5\u901f\u653e\u5f00\u6309\u952e\u3002",
               "\u5982\u679c\u5728\u805a\u6c14\u7684\u65f6\u5019\u6728\u5934\u4eba\u7f29\u56de\u5730\u4e0b\u5c31\u4e0d\u80fd\u653b\u51fb\u4e86\uff0c\u8fd9\u65f6\u5fc5\u987b\u5feb\u901f\u5bfb\u627e\u4e0b\u4e00\u4e2a\u76ee\u6807\u3002",
               "\u5982\u679c\u51fa\u73b0\u6b6a\u5200\u5c31\u4f1a\u53d7\u5230\u5c0f\u5c0f\u60e9\u7f5a\uff0c\u8981\u5c0f\u5fc3\u5440\u3002",
               "\u60e9\u7f5a~",
               "\u5c11\u5e74\uff0c\u542c\u61c2\u4e86\u5417\uff1f\u8981\u4e0d\u8981\u518d\u8bf4\u4e00\u6b21\uff1f",
               "\u4e0d\u7528\u4e86\uff0c\u6211\u60f3\u81ea\u5df1\u8bd5\u4e00\u8bd5\uff01",
               "\u90a3\u5c31\u8bd5\u8bd5\u5427\u3002",
               "\u54c7~\u505a\u7684\u592a\u597d\u4e86\u3002\u6709\u4e00\u70b9\u52c7\u58eb\u7684\u6837\u5b50\u55bd\uff01\uff01",
               "\u6211\u76f8\u4fe1\u4f60\u4e00\u5b9a\u4f1a\u6210\u4e3a\u4e00\u4e2a\u4e86\u4e0d\u8d77\u7684\u52c7\u8005\u7684\u3002\u8bf4\u4e0d\u5b9a\u53ef\u4ee5\u8fbe\u5230\u901a\u5929\u5854\u7684\u9876\u7aef\u54e6\uff01",
               "\u597d\uff0c\u53bb\u4e0b\u4e00\u4e2a\u5730\u65b9\u5427\u3002", "\u597d\u8036\uff01\uff01\uff01",
               "\u8fd9\u91cc\u662f\u7ec3\u4e60\u8eb2\u95ea\u7684\u5730\u65b9\u3002",
               "\u8fd9\u91cc\u4e0d\u662f\u83dc\u5e02\u573a\u5417\uff1f",
               "\u8fd9\u91cc\u53ef\u4e0d\u5355\u5355\u662f\u83dc\u5e02\u573a\uff0c\u662f\u953b\u9020\u51fa\u52c7\u58eb\u7684\u5730\u65b9\uff01\uff01\uff01",
               "\u8bad\u7ec3\u5f00\u59cb\u540e\u83dc\u5e02\u573a\u7684\u5927\u5988\u4eec\u4f1a\u4ece\u56db\u9762\u516b\u65b9\u98de\u6254\u51fa\u6c34\u679c\u6765\u653b\u51fb\u4f60\u3002",
               "\u4f60\u8981\u505a\u7684\u5c31\u662f\u5c3d\u53ef\u80fd\u7684\u8eb2\u907f\u8fd9\u4e9b\u6c34\u679c\u3002",
               "\u542c\u8d77\u6765\u633a\u7b80\u5355\u7684\u5417\uff0c\u5475\u5475\u3002",
               "\u8fd9\u53ef\u4e0d\u662f\u4f60\u60f3\u8c61\u4e2d\u7684\u90a3\u4e48\u5bb9\u6613\u54e6\uff0c\u662f\u52c7\u58eb\u7684\u8bdd\u5c31\u575a\u630150\u79d2\uff01\u8fd9\u53ef\u662f\u975e\u5e38\u8270\u82e6\u7684\u8bad\u7ec3\uff01",
               "\u5982\u679c\u611f\u89c9\u5230\u5371\u9669\u7684\u8bdd\u5c31\u6309\u786e\u8ba4\u952e\u8df3\u8d77\u6765\uff0c\u4f46\u8df3\u8dc3\u7684\u65f6\u5019\u662f\u4e0d\u80fd\u79fb\u52a8\u7684\u3002",
               "\u542c\u660e\u767d\u4e86\uff1f\u7528\u4e0d\u7528\u518d\u8bf4\u4e00\u6b21\uff1f",
               "\u6ca1\u95ee\u9898\u4e86\uff0c\u8ba9\u6211\u4eec\u5f00\u59cb\u5427\uff01\uff01\uff01",
               "\u8fd9\u91cc\u662f\u9776\u573a\uff0c\u662f\u7ec3\u4e60\u7cbe\u51c6\u5ea6\u7684\u5730\u65b9\u3002",
               "\u8fd9\u91cc\u600e\u4e48\u7a7a\u8361\u8361\u7684\uff1f",
               "\u6ce8\u610f\u542c\u54e6\uff0c\u672a\u6765\u7684\u52c7\u8005\u3002", "\u662f\uff01\uff01\uff01",
               "\u597d\uff01\u8bad\u7ec3\u5f00\u59cb\u540e\u8349\u4e1b\u91cc\u4f1a\u5192\u51fa\u5de6\u53f3\u79fb\u52a8\u7684\u9776\u5b50\u3002",
               "\u6309\u786e\u8ba4\u952e\u5c06\u98de\u5200\u6254\u5411\u9776\u5b50\u3002",
               "\u8fd9\u4e2a\u5f88\u7b80\u5355\u3002",
               "\u9776\u5b50\u7684\u79fb\u52a8\u901f\u5ea6\u90fd\u4e0d\u4e00\u6837\uff0c\u79bb\u4f60\u8d8a\u8fdc\u7684\u9776\u5b50\u51fb\u4e2d\u540e\u5206\u6570\u8d8a\u9ad8\uff0c\u8981\u638c\u63e1\u597d\u65f6\u673a\u54e6\u3002",
               "\u51fb\u4e2d\u5e26\u6709\u7ea2\u53c9\u7684\u9776\u5b50\u5206\u6570\u662f\u4f1a\u51cf\u5c11\u7684\uff0c\u8981\u6ce8\u610f\u5440\u3002",
               "\u4e00\u5b9a\u8981\u5bf9\u51c6\u5e26\u6709\u84dd\u8272\u5708\u5708\u7684\u9776\u5b50\u624d\u884c\u3002",
               "\u660e\u767d\u4e86\u5417\uff1f\u7528\u4e0d\u7528\u518d\u8bf4\u4e00\u6b21\uff1f",
               "\u5f00\u59cb\u5427\uff01\uff01\uff01",
               "\u597d\uff0c\u4eca\u5929\u53ef\u4ee5\u56de\u53bb\u4e86\u3002",
               "\u8fd9\u4e48\u65e9\u5c31\u56de\u53bb\uff1f",
               "\u60f3\u6210\u4e3a\u52c7\u8005\u53ef\u4e0d\u662f\u4e00\u4e24\u5929\u7684\u4e8b\u54e6\uff01\uff01",
               "\u611f\u89c9\u600e\u4e48\u6837\uff1f",
               "\u6211\u2026\u6211\u4e00\u5b9a\u8981\u6210\u4e3a\u52c7\u8005\uff01",
               "\u597d\u6837\u7684\uff01\u5c11\u5e74\uff0c\u53ea\u8981\u4f60\u575a\u6301\u5230\u8fd9\u91cc\u8bad\u7ec3\u603b\u6709\u4e00\u5929\u4f60\u4f1a\u6210\u4e3a\u4e00\u540d\u771f\u6b63\u7684\u52c7\u58eb\uff01",
               "\u8fd8\u6709\uff0c\u4e0b\u6b21\u53ef\u8981\u6536\u8d39\u4e86\uff01\uff01\uff01",
               "\u662f\uff0c\u771f\u5570\u55e6\uff01", "\u4f60\u8bf4\u4ec0\u4e48\uff1f",
               "\u6ca1\u4ec0\u4e48\u3002\u4ec0\u4e48\u90fd\u6ca1\u6709\u8bf4\u3002",
               "\u554a\uff0c\u8fd8\u6ca1\u6559\u4f60\u6280\u80fd\u5462\u3002", "\u4ec0\u4e48\u6280\u80fd\uff1f",
               "\u8fde\u6280\u80fd\u90fd\u4e0d\u77e5\u9053\u5417\uff1f",
               "\u6280\u80fd\u53ef\u662f\u6bcf\u4e00\u52c7\u8005\u5fc5\u5907\u7684\u6cd5\u5b9d\u554a\uff01\u4f7f\u7528\u6280\u80fd\u65f6\u5019\u5168\u8eab\u90fd\u653e\u51fa\u738b\u8005\u7684\u5149\u8292\uff0c\u773c\u524d\u7684\u602a\u7269\u4e00\u4e2a\u4e2a\u5012\u4e0b\uff01",
               "\u4ee5\u4e0b\u7701\u7565\u4e94\u5343\u5b57...",
               "\u542c\u8d77\u6765\u662f\u4e2a\u5f88\u5389\u5bb3\u7684\u4e1c\u897f\u554a\uff1f",
               "\u4f55\u6b62\u5389\u5bb3\u5440\uff01\uff01\uff01\u662f\u8d85\u7ea7\u5f3a\u5927\u7684\u8bf4\uff01",
               "\u90a3\u8981\u600e\u6837\u624d\u80fd\u5b66\u5230\u6280\u80fd\u5462\uff1f",
               "\u6211\u8fd9\u91cc\u6709\u4e09\u672c\u6280\u80fd\u8bad\u7ec3\u4e66\u3002\u8d2d\u4e70\u540e\u767b\u5f55\u5230\u6280\u80fd\u5feb\u6377\u680f\u5c31\u53ef\u4ee5\u4f7f\u7528\u4e86\u3002",
               "\u53c8\u662f\u94b1...",
               "\u4eca\u5929\u5c31\u5230\u6b64\u4e3a\u6b62~\u4e0b\u6b21\u518d\u6765\u5427~",
               "\u4e0d\u60f3\u542c\u6211\u7684\u8bb2\u89e3\u4ee5\u540e\u4e0d\u7528\u6765\u4e86\u3002",
               "\u600e\u4e48\u53ef\u80fd\u5462\uff1f", "\u4f60\u5df2\u7ecf\u8ba9\u6211\u5931\u671b\u4e86\u3002",
               "\u4e0d\u4f1a\u5427\uff1f",
               "\u6211\u5df2\u7ecf\u5bf9\u4f60\u5931\u53bb\u5174\u8da3\u4e86\uff0c\u4e0b\u6b21\u518d\u6765\u5427\u3002"};
         this.dialogSpeakers = new String[]{"me", "le", "me", "le", "me", "me", "le", "me", "me", "le", "le", "me", "le", "me", "me",
               "le", "me", "me", "me", "le", "me", "le", "me", "me", "me", "le", "me", "me", "me", "me", "le",
               "me", "le", "me", "me", "me", "me", "le", "me", "le", "me", "me", "me", "le", "me", "me", "me",
               "le", "me", "le", "me", "le", "me", "me", "le", "me", "me", "me", "me", "le", "me", "le", "me",
               "me", "le", "me", "me", "le", "me", "le", "me", "le", "me", "me", "me", "le", "me", "le", "me",
               "le", "me", "me", "le", "me", "le", "me"};
      }

   }

   /**
    * Draws text wrapped to maxWidth from (x, y), one line per lineHeight, using only the first
    * length characters, and stops starting new lines once y reaches maxY. In script mode it first
    * draws the current speaker's portrait and afterwards advances textPos. With showHud it draws
    * drawHud's image and, in tutorial mode, a marker. On overflow the current dialog entry is cut
    * to the part drawn, and the rest goes to remainingText.
    */
   public void drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, int maxY, int lineHeight, int color, int length, int anchor, boolean showHud) {
      int start = 0;
      this.textLength = text.length();
      if (this.game.inScript) {
         // flags[2] is the index of the current entry in both dialogLines and dialogSpeakers.
         // dialogSpeakers must be loaded whenever game.inScript is set. Tag "le" draws on the
         // left; the other tags draw at right-aligned positions.
         if (this.dialogSpeakers[this.flags[2]].substring(0, 2).equals("le")) {
            // All portraits share the top edge screenHeight - 173 and come from the map cache;
            // only the image index and x differ. The right-hand x values are measured back from
            // screenWidth.
            this.drawImage(g, 50, 0, this.game.screenHeight - 173, 1);
         } else if (this.dialogSpeakers[this.flags[2]].substring(0, 2).equals("ka")) {
            this.drawImage(g, 17, this.game.screenWidth - 128, this.game.screenHeight - 173, 1);
         } else if (this.dialogSpeakers[this.flags[2]].substring(0, 2).equals("me")) {
            this.drawImage(g, 18, this.game.screenWidth - 134, this.game.screenHeight - 173, 1);
         } else if (this.dialogSpeakers[this.flags[2]].substring(0, 2).equals("he")) {
            this.drawImage(g, 16, this.game.screenWidth - 115, this.game.screenHeight - 173, 1);
         } else if (this.dialogSpeakers[this.flags[2]].substring(0, 2).equals("gi")) {
            this.drawImage(g, 19, this.game.screenWidth - 81, this.game.screenHeight - 173, 1);
         }
      }

      if (showHud) {
         this.drawHud(g, false);
         // Marker sprite 107 appears near the bottom-right corner in two cases: location 2 or
         // scene 7 while progress is not 4, and location 3 or scene 6 while stage is not 11. When
         // both hold, it is drawn twice in the same place.
         if (this.game.tutorialMode) {
            if ((this.game.location == 2 || this.game.scene == 7) && this.game.progress != 4) {
               this.drawImage(g, 107, this.game.screenWidth - 70, this.game.screenHeight - 77, 0);
            }

            if ((this.game.location == 3 || this.game.scene == 6) && this.game.stage != 11) {
               this.drawImage(g, 107, this.game.screenWidth - 70, this.game.screenHeight - 77, 0);
            }
         }
      }

      int end;
      // Grows the candidate line one character at a time. When text[start, end) first measures
      // wider than maxWidth, that whole substring is drawn, so a drawn line can exceed maxWidth by
      // its last character; the next line then starts at end.
      for(end = 1; end < length; ++end) {
         if (maxWidth < BitmapFont.getInstance().stringWidth(text.substring(start, start + (end - start))) && y < maxY) {
            g.setColor(color);
            // A single leading space is dropped from each new line.
            if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
               ++start;
            }

            BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start)), x, y, anchor);
            y += lineHeight;
            start = end;
         }
      }

      // Draws whatever follows the last break. After the loop, end equals length, or 1 when length
      // is 1 or less.
      if (y < maxY) {
         g.setColor(color);
         if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
            ++start;
         }

         BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start)), x, y, anchor);
      }

      // Overflow case: lines past maxY were not drawn, so start marks the first undrawn character.
      // For example, y 70, lineHeight 15 and maxY 100 draw lines at 70 and 85; y is then 100 and
      // later breaks are skipped. The entry keeps text[0, start) and remainingText gets the rest.
      // This writes dialogLines[flags[2]] even outside script mode.
      if (y >= maxY) {
         this.dialogLines[this.flags[2]] = text.substring(0, start);
         if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
            ++start;
         }

         this.remainingText = text.substring(start, text.length());
      }

      // Typewriter step: textPos grows by 2 per call and is clamped to the entry's length, so a
      // 5-character entry goes 0, 2, 4, 5. The length used is that of the entry after any overflow
      // cut.
      if (this.game.inScript) {
         if (this.textPos < this.dialogLines[this.flags[2]].length()) {
            this.textPos += 2;
         }

         if (this.textPos > this.dialogLines[this.flags[2]].length()) {
            this.textPos = this.dialogLines[this.flags[2]].length();
         }
      }

   }

   /**
    * Fills itemNames, then calls loadItemEffects with the same arguments, so the two lists are
    * always loaded together.
    */
   public void loadItems(String name, int index) {
      this.itemNames = null;
      this.itemNames = new String[]{"\u77ed\u5251", "\u94c1\u5251", "\u957f\u5251", "\u52c7\u8005\u4e4b\u5251",
            "\u7687\u5bb6\u5229\u5203", "\u5965\u4e01\u4e4b\u5251", "\u76ae\u8863", "\u8f6f\u76ae\u7532",
            "\u94a2\u5236\u76d4\u7532", "\u70c8\u98ce\u7684\u5b88\u62a4", "\u7687\u5bb6\u5723\u76d4",
            "\u5e03\u624b\u5957", "\u76ae\u624b\u5957", "\u94c1\u63e1", "\u8fc5\u6377\u4e4b\u624b",
            "\u6076\u9b54\u7684\u63a2\u7d22", "\u795e\u5723\u4e4b\u63e1", "\u529b\u4e4b\u6212",
            "\u7075\u52a8\u4e4b\u94fe", "\u9632\u5fa1\u94bb\u6212", "\u5973\u795e\u795d\u798f",
            "\u9b54\u738b\u8bf1\u60d1", "\u81f3\u5c0a\u738b\u8005", "\u751f\u547d\u836f\u6c34\uff08\u5c0f\uff09",
            "\u751f\u547d\u836f\u6c34\uff08\u4e2d\uff09", "\u751f\u547d\u836f\u6c34\uff08\u5927\uff09",
            "\u9b54\u529b\u836f\u6c34\uff08\u5c0f\uff09", "\u9b54\u529b\u836f\u6c34\uff08\u4e2d\uff09",
            "\u9b54\u529b\u836f\u6c34\uff08\u5927\uff09", "\u7d2b\u8272\u836f\u6c34\uff08\u5c0f\uff09",
            "\u7d2b\u8272\u836f\u6c34\uff08\u5927\uff09", "\u91cd\u751f\u5341\u5b57", "\u6c99\u6f0f",
            "\u63a8\u8350\u4fe1", "\u7279\u7ea7\u751f\u547d\u836f\u6c34", "\u7279\u7ea7\u9b54\u529b\u836f\u6c34",
            "\u987a\u5288", "\u4e00\u95ea", "\u65a9\u5203"};
      this.loadItemEffects(name, index);
   }

   /**
    * Fills itemEffects in the same order as itemNames, so itemEffects[i] is the effect text for
    * itemNames[i].
    */
   public void loadItemEffects(String name, int index) {
      this.itemEffects = null;
      this.itemEffects = new String[]{"\u653b\u51fb+20", "\u653b\u51fb+30", "\u653b\u51fb+40", "\u653b\u51fb+50/\u751f\u547d+10",
            "\u653b\u51fb+60/\u6cd5\u529b+10", "\u653b\u51fb+70/\u751f\u547d+20/\u6cd5\u529b+20", "\u9632\u5fa1+10",
            "\u9632\u5fa1+20", "\u9632\u5fa1+30/\u751f\u547d+10/\u547d\u4e2d+10%",
            "\u9632\u5fa1+40/\u751f\u547d-10/\u6cd5\u529b+30", "\u9632\u5fa1+50/\u751f\u547d+20/\u6cd5\u529b+20",
            "\u547d\u4e2d+5", "\u547d\u4e2d+10", "\u547d\u4e2d+15", "\u547d\u4e2d+20/\u653b\u51fb+5%",
            "\u547d\u4e2d+25/\u653b\u51fb+10%/\u751f\u547d-10", "\u547d\u4e2d+30/\u751f\u547d+10/\u6cd5\u529b+10",
            "\u653b\u51fb+10%", "\u547d\u4e2d+10%", "\u9632\u5fa1+10%", "\u751f\u547d+20",
            "\u653b\u51fb+5%/\u9632\u5fa1+5%/\u751f\u547d+10",
            "\u653b\u51fb+5%/\u9632\u5fa1+5%/\u751f\u547d,\u6cd5\u529b+10/\u547d\u4e2d+5%", "\u751f\u547d+20",
            "\u751f\u547d+40", "\u751f\u547d+60", "\u6cd5\u529b+20", "\u6cd5\u529b+40", "\u6cd5\u529b+60",
            "\u751f\u547d+30/\u6cd5\u529b+20", "\u751f\u547d+50/\u6cd5\u529b+30",
            "\u8ba9\u5012\u4e0b\u7684\u52c7\u58eb\u590d\u6d3b\u3002",
            "\u4f7f\u7528\u540e\u4e00\u5929\u7684\u65f6\u95f4\u8fc7\u5f97\u6162\u3002",
            "\u8bad\u7ec3\u7684\u6548\u679c\u589e\u52a03\u500d\u3002",
            "\u4e00\u5929\u4e4b\u5185\u6700\u5927\u751f\u547d\u503c\u63d0\u9ad8150%\u3002",
            "\u4e00\u5929\u4e4b\u5185\u6700\u5927\u9b54\u6cd5\u503c\u63d0\u9ad8150%\u3002",
            "\u628a\u529b\u91cf\u96c6\u4e2d\u5230\u5251\u4e2d\u5f3a\u51fb\u3002",
            "\u53d1\u5c04\u51fa\u95ea\u7535\u822c\u7684\u5251\u6c14\u653b\u51fb\u8fdc\u5904\u7684\u654c\u4eba\u3002",
            "\u653b\u51fb\u654c\u4eba\u7684\u8981\u5bb3\u90e8\u5206\uff0c\u9020\u6210\u5de8\u5927\u7684\u4f24\u5bb3\u3002"};
   }

   // ']' ends a centered heading line, '^' forces a line break
   public void drawWrappedTextMarkup(Graphics g, String text, int x, int y, int maxWidth, int maxY, int lineHeight, int color, int length, int anchor) {
      // Wraps text the same way as drawWrappedText but draws no portrait, HUD or marker and does
      // not move textPos. It also checks for a marker at each position end where the width test
      // does not break the line.
      int start = 0;

      int end;
      for(end = 1; end < length; ++end) {
         // Width is measured with game.textPanel, while drawing uses the BitmapFont instance.
         if (maxWidth < this.game.textPanel.measureText(text, start, end - start) && y < maxY) {
            g.setColor(color);
            if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
               ++start;
            }

            BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start)), x, y, anchor);
            y += lineHeight;
            start = end;
         } else if (text.substring(end, end + 1).equals("]")) {
            // Heading case: text[start, end] is drawn with the ']' itself included, centred on
            // centerX whatever x and anchor are, and followed by 4 extra pixels of spacing.
            // Neither marker branch checks maxY or drops a leading space.
            g.setColor(color);
            BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start + 1)), this.game.centerX, y, ANCHOR_HCENTER_TOP);
            y += lineHeight + 4;
            start = end + 1;
         } else if (text.substring(end, end + 1).equals("^")) {
            g.setColor(color);
            // Forced break: the '^' is left out of the drawn line and skipped when the next line
            // starts.
            BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start)), x, y, anchor);
            y += lineHeight;
            start = end + 1;
         }
      }

      // The tail and overflow handling match drawWrappedText, including the in-place cut of
      // dialogLines[flags[2]], so dialogLines must be loaded whenever this text can overflow.
      if (y < maxY) {
         g.setColor(color);
         if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
            ++start;
         }

         BitmapFont.getInstance().drawString(g, text.substring(start, start + (end - start)), x, y, anchor);
      }

      if (y >= maxY) {
         this.dialogLines[this.flags[2]] = text.substring(0, start);
         if (start < text.length() && text.substring(start, start + 1).equals(" ")) {
            ++start;
         }

         this.remainingText = text.substring(start, text.length());
      }

   }

   /**
    * Loads help strings by kind and ignores spaces around the type. "explain" gives six entries in
    * which '$' ends the title and '|' breaks a line for setText; "tip" gives entries with no
    * markers. helpTexts is set to null first, and game.helpCount is then set to the number of
    * entries loaded.
    */
   public void loadHelpText(String type) {
      this.helpTexts = null;
      if (type.trim().equals("explain")) {
         // In these entries '<' and '>' get no special handling in setText and are drawn as
         // ordinary characters, while '||' produces an empty line between sections.
         this.helpTexts = new String[]{"\u6e38\u620f\u4ecb\u7ecd$\u57ce\u9547\u91cc\u6709\u4e00\u5ea7\u53e4\u8001\u7684\u9b54\u6cd5\u5854\uff0c\u56e0\u4e3a\u592a\u9ad8\u4e86\u4eba\u4eec\u90fd\u53eb\u5b83\u4e3a\u901a\u5929\u5854\u3002\u4f20\u8bf4\u5854\u9876\u6709\u4e00\u79cd\u795e\u5947\u7684\u529b\u91cf\u80fd\u591f\u5b9e\u73b0\u4eba\u7684\u4e00\u4e2a\u613f\u671b\u3002\u4e3b\u4eba\u516c\u9c81\u8fea\u4e3a\u4e86\u80fd\u591f\u53bb\u5f80\u68a6\u60f3\u7684\u4e16\u754c\u5f00\u59cb\u4e86\u6311\u6218\u901a\u5929\u5854\u7684\u65c5\u7a0b\u3002",
               "\u6e38\u620f\u8bf4\u660e$<\u901a\u5929\u5854>|\u79fb\u52a8\u4eba\u7269\u8e29\u904d\u6240\u6709\u5e26\u6709\u82b1\u7eb9\u7684\u8ff7\u5bab\u677f\uff0c\u5728\u8ff7\u5bab\u5185\u4eba\u7269\u4f1a\u81ea\u52a8\u79fb\u52a8\u5e76\u4e14\u4e0d\u80fd\u5411\u540e\u79fb\u52a8\u3002\u8e29\u8fc7\u4e00\u6b21\u7684\u8ff7\u5bab\u677f\u4f1a\u53d8\u6210\u969c\u788d\u7269\u4e0d\u80fd\u518d\u8e29\uff0c\u6240\u4ee5\u614e\u91cd\u8003\u8651\u540e\u5728\u79fb\u52a8\u3002\u4eba\u7269\u88ab\u56f0\u5728\u8ff7\u5bab\u5185\u6311\u6218\u5931\u8d25\u81ea\u52a8\u8fd4\u56de\u57ce\u5185\u3002\u8e29\u904d\u6240\u6709\u5e26\u6709\u82b1\u7eb9\u7684\u8ff7\u5bab\u677f\u540e\u79fb\u52a8\u5230\u53f3\u4e0a\u89d2\u7684\u4f20\u9001\u95e8\u4f20\u9001\u5230\u4e0b\u4e00\u5c42\u3002||<\u5251\u9053\u573a>|\u5229\u7528\u6570\u5b57\u952e\u653b\u51fb\u7ad9\u7740\u7684\u6728\u5934\u4eba\u3002\u6210\u529f\u65f6\u9c81\u8fea\u7684\u653b\u51fb\u529b\u4e0a\u5347\u3002||<\u83dc\u5e02\u573a>|\u8eb2\u907f\u83dc\u5e02\u573a\u5185\u4ece\u56db\u9762\u516b\u65b9\u98de\u6765\u7684\u6c34\u679c\u3002\u5371\u9669\u7684\u65f6\u5019\u6309\u786e\u8ba4\u952e\u8eb2\u907f\uff0c\u4f46\u8df3\u8dc3\u7684\u65f6\u5019\u4e0d\u80fd\u79fb\u52a8\u3002||<\u9776\u573a>|\u5de6\u53f3\u79fb\u52a8\u540e\u6254\u98de\u5200\u6253\u5012\u9776\u5b50\u3002\u9776\u5b50\u5206\u4e3a\u7eff\u8272\u548c\u7ea2\u8272\uff0c\u6253\u5230\u7eff\u8272\u52a0\u5206\u6253\u5230\u7ea2\u8272\u6263\u5206\u3002||<\u94c1\u5320\u94fa>|\u5bf9\u51c6\u8282\u594f\u6309\u6570\u5b57\u952e\u6253\u9524\u5b50\u3002\u8282\u594f\u4e0d\u5bf9\u6216\u8005\u6309\u9519\u6570\u5b57\u952e\u65f6\u4e22\u5931\u3002",
               "\u64cd\u4f5c\u65b9\u6cd5$<\u57fa\u672c\u64cd\u4f5c>|\u4e0a\uff1a2\u952e|\u4e0b\uff1a8\u952e|\u5de6\uff1a4\u952e|\u53f3\uff1a6\u952e|\u786e\u8ba4\uff1a\u786e\u8ba4\u952e|\u8fd4\u56de\uff1a\u53f3\u952e|\u8df3\u8fc7\uff1a#||<\u7ec3\u4e60\u5251\u672f>|\u4eba\u7269\u79fb\u52a8\uff1a1.2.3.4.5.6.7.8.9|\u653b\u51fb:1.2.3.4.5.6.7.8.9||<\u7ec3\u4e60\u654f\u6377>|\u4eba\u7269\u79fb\u52a8:2.4.6.8|\u8df3\u8dc3\uff1a5||<\u7ec3\u4e60\u96c6\u4e2d\u529b>|\u4eba\u7269\u79fb\u52a84.6|\u6254\u5200\uff1a5||<\u94c1\u5320\u94fa\u4e34\u65f6\u5de5>\u6253\u9524\u5b50\uff1a1.2.3.4.5.6.7.8.9",
               "\u6e38\u620f\u89c4\u5219$<\u5efa\u7b51>|\u901a\u5929\u5854\uff1a\u8e0f\u677f\u8ff7\u5bab\u6e38\u620f\u3002|\u7ec3\u4e60\uff1a\u5b8c\u6210\u5c0f\u6e38\u620f\u63d0\u9ad8\u4eba\u7269\u5c5e\u6027\u3002|\u5546\u5e97\uff1a\u8d2d\u4e70\u6216\u5356\u51fa\u88c5\u5907\u3002|\uff08\u5b8c\u6210\u94c1\u5320\u94fa\u5c0f\u6e38\u620f\u83b7\u5f97\u91d1\u5e01\uff09|\u5de5\u4f1a\uff1a\u6839\u636e\u6311\u6218\u901a\u5929\u5854\u7684\u5c42\u6570\u7ed9\u4e88\u4e00\u5b9a\u7684\u5956\u52b1\u3002||<\u65f6\u95f4>|\u5854\u548c\u5730\u56fe\u7684\u5efa\u7b51\u7269\u4e0a\u65f6\u95f4\u6d41\u901d\u3002\u6e38\u620f\u4e2d\u4e00\u5929\u80fd\u8fdb\u884c\u7684\u65f6\u95f4\u662f\u9650\u5b9a\u7684\u3002||<\u88c5\u5907>|\u6839\u636e\u88c5\u5907\u7684\u6b66\u5668\u53ef\u4ee5\u6539\u53d8\u4eba\u7269\u7684\u5c5e\u6027\u548c\u5916\u8868\u3002||<\u4eba\u7269\u6210\u957f>|\u53ef\u4ee5\u901a\u8fc7\u8bad\u7ec3\u5173\u5361\u548c\u8d2d\u4e70\u88c5\u5907\u6765\u63d0\u9ad8\u4eba\u7269\u7684\u5404\u9879\u5c5e\u6027\u3002||<\u5956\u52b1>|\u6839\u636e\u8fdb\u884c\u7684\u5854\u7684\u5c42\u6570\u83b7\u5f97\u5956\u52b1\u3002|\uff08\u4f46\uff0c\u5df2\u7ecf\u8fdb\u884c\u7684\u5173\u5361\u4e0d\u4f1a\u91cd\u590d\u5956\u52b1\uff09||<\u79f0\u53f7>|\u6839\u636e\u73a9\u5bb6\u8fdb\u884c\u7684\u5173\u5361\uff0c\u5728\u5de5\u4f1a\u83b7\u5f97\u79f0\u53f7\u3002\u6709\u4e86\u79f0\u53f7\u53ef\u4ee5\u83b7\u5f97\u8ffd\u52a0\u91d1\u5e01\u3002",
               "\u6309\u843d\u7f51\u4ffa\u7684$\u6c99\u53d1\u6253\u53d1\u6253\u53d1",
               "\u6309\u843d\u7f51\u4ffa$\u7684\u6c99\u53d1\u6253\u53d1\u6253\u53d1"};
      } else if (type.trim().equals("tip")) {
         this.helpTexts = new String[]{"\u8be5\u6e38\u620f\u8bb2\u8ff0\u4e86\u9c81\u8fea\u4e3a\u4e86\u53bb\u5f80\u68a6\u60f3\u7684\u4e16\u754c\u52c7\u6562\u6500\u767b\u5854\u7684\u6545\u4e8b\u3002",
               "\u57ce\u91cc\u7684\u5de5\u4f1a\u53ef\u4ee5\u6839\u636e\u6500\u767b\u901a\u5929\u5854\u7684\u9ad8\u5ea6\u4f1a\u7ed9\u4e88\u9c81\u8fea\u4e00\u5b9a\u7684\u5956\u52b1\u3002",
               "\u5728\u8bad\u7ec3\u5b66\u6821\u53ef\u4ee5\u901a\u8fc7\u5b8c\u6210\u5404\u79cd\u8bad\u7ec3\u6765\u63d0\u9ad8\u9c81\u8fea\u7684\u5404\u9879\u5c5e\u6027\u3002",
               "\u5546\u5e97\u662f\u8d2d\u4e70\u9053\u5177\u548c\u88c5\u5907\u7684\u5730\u65b9\u3002",
               "\u88c5\u5907\u4e0d\u540c\u7684\u6b66\u5668\u9c81\u8fea\u7684\u5916\u8868\u4f1a\u6709\u6240\u53d8\u5316\u54e6~~",
               "\u6500\u767b\u5230\u4e00\u5b9a\u7684\u9ad8\u5ea6\u901a\u5929\u5854\u5185\u4f1a\u51fa\u9879\u5404\u79cd\u5404\u6837\u7684\u654c\u4eba\u3002\u8981\u5c0f\u5fc3\uff01",
               "\u5728\u8bad\u7ec3\u5b66\u6821\u53ef\u4ee5\u8d2d\u4e70\u52303\u79cd\u6280\u80fd\u3002",
               "\u901a\u5929\u5854\u5185\u4f1a\u6709\u5404\u79cd\u9677\u9631\u653b\u51fb\u9c81\u8fea\u3002",
               "\u53ef\u4ee5\u7c89\u788e\u9677\u9631\u3002",
               "\u4f1a\u6709\u4e00\u4e9b\u602a\u7269\u4f2a\u88c5\u6210\u5b9d\u7bb1\u653b\u51fb\u4f60\uff0c\u6ce8\u610f\u533a\u5206\u771f\u6b63\u7684\u5b9d\u7bb1\u548c\u602a\u7269\u3002",
               "\u6709\u65f6\u94c1\u5320\u94fa\u4f1a\u62db\u6536\u4e34\u65f6\u5de5\uff0c\u5728\u90a3\u91cc\u6253\u5de5\u53ef\u4ee5\u8d5a\u53d6\u4e00\u5b9a\u7684\u91d1\u94b1\u3002",
               "\u5f53\u591c\u5e55\u964d\u4e34\u7684\u65f6\u5019\u9c81\u8fea\u5c31\u8981\u4f11\u606f\u4e86\u3002",
               "\u8bad\u7ec3\u3001\u6253\u5de5\u3001\u6500\u767b\u901a\u5929\u5854\u4e0a\u90fd\u4f1a\u6d88\u8017\u65f6\u95f4\u3002",
               "\u901a\u8fc7\u5de5\u4f1a\u53ef\u4ee5\u9886\u53d6\u5956\u52b1\u3002",
               "\u53ef\u4ee5\u53bb\u5de5\u4f1a\u9886\u53d6\u5956\u52b1\u3002",
               "\u8fbe\u5230\u4e00\u5b9a\u6761\u4ef6\u53bb\u5de5\u4f1a\u624d\u80fd\u9886\u53d6\u5956\u52b1",
               "\u8e29\u904d\u6240\u6709\u5e26\u6709\u82b1\u7eb9\u7684\u8ff7\u5bab\u677f\u540e\u8d70\u51fa\u8ff7\u5bab\u5e76\u79fb\u52a8\u5230\u4e0b\u4e00\u5c42\u3002",
               "\u5728\u9776\u573a\u4e2d\u6253\u5230\u7ea2\u8272\u7684\u9776\u5b50\u662f\u4f1a\u6263\u5206\u7684\uff0c\u8981\u6ce8\u610f\u3002",
               "\u5728\u5251\u9053\u573a\u4e2d\u51fa\u73b0\u6b6a\u5200\u4f1a\u6682\u65f6\u4e0d\u80fd\u52a8\u3002",
               "\u5728\u83dc\u5e02\u573a\u4e2d\u8df3\u8dc3\u7684\u65f6\u5019\u662f\u4e0d\u80fd\u79fb\u52a8\uff0c\u8981\u6ce8\u610f\u3002",
               "\u5728\u94c1\u5320\u94fa\u505a\u4e34\u65f6\u5de5\u7684\u65f6\u5019\u505c\u6b62\u4e0b\u9524\u4f1a\u51cf\u5c11\u6e38\u620f\u65f6\u95f4\u3002",
               "\u6500\u767b\u5230\u4e00\u5b9a\u7684\u9ad8\u5ea6\u53ef\u4ee5\u83b7\u5f97\u79f0\u53f7\u3002",
               "\u6839\u636e\u79f0\u53f7\u83b7\u5f97\u4e0d\u540c\u5956\u52b1\u4e5f\u4f1a\u53d8\u5f97\u66f4\u597d\u3002",
               "\u653b\u51fb\u53ef\u4ee5\u63d0\u9ad8\u9c81\u8fea\u5bf9\u602a\u7269\u7684\u4f24\u5bb3\u3002",
               "\u9632\u5fa1\u53ef\u4ee5\u51cf\u5c11\u9c81\u8fea\u53d7\u5230\u7684\u4f24\u5bb3\u3002",
               "\u95ea\u907f\u53ef\u4ee5\u4f7f\u9c81\u8fea\u514d\u53d7\u654c\u4eba\u653b\u51fb\u3002",
               "\u547d\u4e2d\u53ef\u4ee5\u8ba9\u9c81\u8fea\u66f4\u52a0\u6709\u6548\u7684\u653b\u51fb\u654c\u4eba\u3002",
               "\u751f\u547d\u503c\u4e3a0\u65f6\u6e38\u620f\u5931\u8d25\u3002",
               "\u9b54\u6cd5\u503c\u4e3a0\u65f6\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\u3002"};
      }

      // game.helpCount follows the length of whichever list was just loaded.
      this.game.helpCount = this.helpTexts.length;
   }

   // Splits a help text into lines: wraps at the given width, '$' ends the title, '|' ends a line
   public void setText(int width, int index, String text, int columns, boolean paged) {
      // Splits helpTexts[index], or the given text, into lines stored in lines[slot] and counted
      // in lineCounts[slot]. Unlike drawWrappedText, it backs off one character when a prefix
      // grows too wide, so each stored line fits within width.
      int start = 0;
      int slot = index;
      // Unpaged help text goes to slot index + 10, which is why drawOptions reads its lines back
      // from index + 10.
      if (!paged) {
         slot = index + 10;
      }

      // Explicit text replaces helpTexts with a one-entry array and always uses slot 9. index must
      // therefore be 0 here, and any help list loaded earlier has to be loaded again before it is
      // used.
      if (text != null) {
         this.helpTexts = new String[1];
         this.helpTexts[0] = text;
         slot = 9;
      }

      this.scrollOffset = 0;
      this.scrollIndex = 0;
      this.columns = columns;
      // Resetting the count makes new lines overwrite the slot from the start; entries beyond the
      // new count keep their old values.
      this.lineCounts[slot] = 0;

      int pos;
      // Each position is checked three ways in turn: width overflow, then a '$' that ends the
      // title, then a '|' that ends a line. Position 0 is never checked for markers.
      for(pos = 1; pos < this.helpTexts[index].length(); ++pos) {
         String part = this.helpTexts[index].substring(start, pos);
         // When the prefix is too wide, the prefix minus its last character is stored and the next
         // line restarts at that character. For example, if text[start, pos) measures 104 against
         // a width of 100, text[start, pos - 1) is stored and the next line begins at pos - 1.
         if (width < BitmapFont.getInstance().stringWidth(part)) {
            this.lines[slot][this.lineCounts[slot]] = part.substring(0, part.length() - 1);
            start = pos - 1;
            ++this.lineCounts[slot];
         }

         String title = this.helpTexts[index].substring(start, pos);
         // A '$' closes the title line. pos moves past it, so the '$' lands in no line, and the
         // '|' check below then looks at the character after it.
         if (this.helpTexts[index].charAt(pos) == '$') {
            ++pos;
            start = pos;
            this.lines[slot][this.lineCounts[slot]] = title;
            ++this.lineCounts[slot];
         }

         String line = this.helpTexts[index].substring(start, pos);
         // A '|' closes a line and is skipped. Two in a row store an empty line: "A||B" stores A,
         // then an empty line, then B as the tail.
         if (this.helpTexts[index].charAt(pos) == '|') {
            start = pos + 1;
            this.lines[slot][this.lineCounts[slot]] = line;
            ++this.lineCounts[slot];
         }
      }

      // The tail is stored at index lineCounts[slot] without incrementing the count, which is why
      // readers loop to lineCounts + 1.
      this.lines[slot][this.lineCounts[slot]] = this.helpTexts[index].substring(start, pos);
      if (paged) {
         // The page row becomes the same array as lines[slot], so a later setText into that slot
         // also changes what scrollPage shows. lineOffsets is replaced with a zeroed array before
         // layoutPage rebuilds it.
         this.pageLines[slot] = this.lines[slot];
         this.lineOffsets = new int[20];
         this.layoutPage(index);
      }

      // Passes the wrap width on to the game's text panel.
      this.game.textPanel.setLineWidth(width);
   }

   /**
    * Lays out an already split slot again with a new page size, without splitting the text again.
    */
   public void initPaging(int columns, int index) {
      this.columns = columns;
      this.lineOffsets = new int[20];
      this.layoutPage(index);
   }

   /**
    * Computes the paging for slot index: the page count, the scrollbar thumb size and the per-page
    * pixel corrections. It also moves back to the first page.
    */
   public void layoutPage(int index) {
      this.scrollOffset = 0;
      this.scrollIndex = 0;
      this.pageHeight = this.columns * 15;
      // Rounds lineCounts / columns up: 17 lines at 8 per page give 17 / 8 + 1 = 3 pages, while 16
      // lines give 3 minus 1 = 2 pages. Zero lines give zero pages, and the thumb values are then
      // left unchanged.
      this.pageCount = this.lineCounts[index] / this.columns + 1;
      this.remainder = this.lineCounts[index] % this.columns;
      if (this.remainder == 0) {
         --this.pageCount;
      }

      if (this.pageCount != 0) {
         // The track minus 2 pixels is split evenly among the pages, and lineOffsets spreads the
         // leftover pixels. For example, columns 8 gives a 118-pixel track, and 5 pages give a
         // thumb height of 23 with a remainder of 3.
         this.lineSpacing = (this.pageHeight - 2) / this.pageCount;
         this.remainder = (this.pageHeight - 2) % this.pageCount;

         int offset;
         // Builds lineOffsets as 0, 0, 1, 2 and so on, reaching remainder - 1 at entry remainder,
         // then holds that value through entry 19. For a remainder of 3 this gives 0, 0, 1, 2, 2,
         // 2, so the thumb on later pages moves up to 2 extra pixels.
         for(offset = 1; offset < this.remainder; ++offset) {
            this.lineOffsets[offset + 1] = this.lineOffsets[offset] + 1;
         }

         for(offset = this.remainder; offset < 19; ++offset) {
            this.lineOffsets[offset + 1] = this.lineOffsets[offset];
         }

      }
   }

   /**
    * Moves by direction pages, clamps the page number, then draws the scrollbar and the visible
    * lines of pageLines[index]. A direction of 0 just redraws the current page.
    */
   public void scrollPage(Graphics g, int x, int y, int color, int direction, int index) {
      this.visibleCount = this.columns;
      this.scrollIndex += direction;
      this.scrollOffset += direction * this.columns;
      // Going below page 0 snaps back to the first page; going past the last page steps back one
      // page.
      if (this.scrollIndex < 0) {
         this.scrollOffset = 0;
         this.scrollIndex = 0;
      } else if (this.scrollIndex >= this.pageCount) {
         this.scrollOffset -= this.columns;
         --this.scrollIndex;
      }

      this.cursorY = y + this.scrollIndex * this.lineSpacing + 1;
      // A short last page shows only the lines that remain: 17 lines at 8 per page leave 1 line on
      // page 2.
      if (this.lineCounts[index] - this.scrollOffset < this.columns) {
         this.visibleCount = this.lineCounts[index] - this.scrollOffset;
      }

      // The scrollbar appears only when the lines do not fit on one page. It is a white 6-pixel
      // track at centerX + 60 with a cyan 4-pixel thumb inside it, lineSpacing pixels tall.
      if (this.lineCounts[index] > this.columns) {
         this.fillRect(g, 16777215, this.game.centerX + 60, y, 6, this.pageHeight);
         this.fillRect(g, 65535, this.game.centerX + 61, this.cursorY + this.lineOffsets[this.scrollIndex], 4, this.lineSpacing);
      }

      g.setColor(color);

      for(int line = 0; line < this.visibleCount; ++line) {
         // The + 1 skips entry 0, the title split off by '$', so page 0 shows entries 1 to
         // columns. Rows are 15 pixels apart, which matches pageHeight.
         this.game.textPanel.drawText(g, this.pageLines[index][line + this.scrollOffset + 1], x, y + line * 15, 0);
      }

   }

   /**
    * Wraps any string through setText into slot 9 and draws every line, title included, 14 pixels
    * apart. Because setText replaces helpTexts, help loaded by loadHelpText has to be loaded again
    * afterwards.
    */
   public void drawTitledText(Graphics g, String text, int x, int y, int width, int color, int anchor) {
      this.setText(width, 0, text, 8, false);
      g.setColor(color);

      for(int line = 0; line < this.lineCounts[9] + 1; ++line) {
         this.game.textPanel.drawText(g, this.lines[9][line], x, y + line * 14, anchor);
      }

   }

   public void drawOptions(Graphics g, int index, int x, int y, int width, int color, int anchor) {
      this.setText(width, index, null, 8, false);
      g.setColor(color);

      for(int line = 0; line < this.lineCounts[index + 10] + 1; ++line) {
         this.game.textPanel.drawText(g, this.lines[index + 10][line], x, y + line * 14, anchor);
      }

   }

   /**
    * Returns record 1 of the named store, or null when the store has no records or the read fails.
    * It resets bufferPos to 0, so the read helpers then walk the returned bytes from the start, in
    * the order they were written.
    */
   public byte[] readRecord(String name) {
      // recordExists opens the store with create enabled, so asking for a missing name creates an
      // empty store and this method returns null.
      if (!this.recordExists(name)) {
         return null;
      } else {
         this.bufferPos = 0;
         byte[] data = null;

         try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            data = store.getRecord(1);
            store.closeRecordStore();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return data;
      }
   }

   /**
    * Saves data as record 1. The first save into an empty store adds the record, which gets ID 1
    * in a new store, and later saves overwrite it. Failures are printed and otherwise ignored.
    */
   public void writeRecord(byte[] data, String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Copies count bytes into buffer starting at bufferPos and returns the new position.
    */
   public int writeBytes(byte[] buffer, byte[] src, int count) {
      for(int i = 0; i < count; ++i) {
         buffer[this.bufferPos++] = src[i];
      }

      return this.bufferPos;
   }

   /**
    * Stores each int as its low 8 bits, so 300 becomes 44 and 200 becomes -56. readInts reads them
    * back sign-extended, so only values from -128 to 127 survive the round trip.
    */
   public int writeIntArray(byte[] buffer, int[] src, int count) {
      for(int i = 0; i < count; ++i) {
         buffer[this.bufferPos++] = (byte)src[i];
      }

      return this.bufferPos;
   }

   /**
    * Stores the low 8 bits of value at bufferPos.
    */
   public int writeByte(byte[] buffer, int value) {
      buffer[this.bufferPos++] = (byte)value;
      return this.bufferPos;
   }

   /**
    * Stores each int as two bytes, high byte first, and drops any bits above 16. Read them back
    * with readShorts.
    */
   public int writeShorts(byte[] buffer, int[] src, int count) {
      for(int i = 0; i < count; ++i) {
         buffer[this.bufferPos++] = (byte)(src[i] >> 8 & 255);
         buffer[this.bufferPos++] = (byte)(src[i] & 255);
      }

      return this.bufferPos;
   }

   /**
    * Copies count bytes from buffer, starting at bufferPos, into dest.
    */
   public int readBytes(byte[] dest, byte[] buffer, int count) {
      for(int i = 0; i < count; ++i) {
         dest[i] = buffer[this.bufferPos++];
      }

      return this.bufferPos;
   }

   /**
    * Reads count bytes as signed ints, so byte 0xC8 becomes -56.
    */
   public int readInts(int[] dest, byte[] buffer, int count) {
      for(int i = 0; i < count; ++i) {
         dest[i] = buffer[this.bufferPos++];
      }

      return this.bufferPos;
   }

   /**
    * Returns the next byte sign-extended, in the range -128 to 127.
    */
   public int readByte(byte[] buffer) {
      return buffer[this.bufferPos++];
   }

   /**
    * Reads count two-byte values through readShort, each in the range 0 to 65535.
    */
   public int readShorts(int[] dest, byte[] buffer, int count) {
      for(int i = 0; i < count; ++i) {
         dest[i] = this.readShort(buffer);
      }

      return this.bufferPos;
   }

   /**
    * Stores value as four bytes, most significant first: 0x12345678 is written as the bytes 0x12,
    * 0x34, 0x56, 0x78.
    */
   public int writeInt(byte[] buffer, int value) {
      buffer[this.bufferPos++] = (byte)(value >> 24 & 255);
      buffer[this.bufferPos++] = (byte)(value >> 16 & 255);
      buffer[this.bufferPos++] = (byte)(value >> 8 & 255);
      buffer[this.bufferPos++] = (byte)(value & 255);
      return this.bufferPos;
   }

   /**
    * Stores the low 16 bits of value, high byte first.
    */
   public int writeShort(byte[] buffer, int value) {
      buffer[this.bufferPos++] = (byte)(value >> 8 & 255);
      buffer[this.bufferPos++] = (byte)(value & 255);
      return this.bufferPos;
   }

   /**
    * Rebuilds a 32-bit int from four big-endian bytes. Java evaluates the operands left to right,
    * so the four bufferPos++ reads happen in order. Each mask removes the sign extension a
    * negative byte would add, and the top byte carries the sign of the result.
    */
   public int readInt(byte[] buffer) {
      return buffer[this.bufferPos++] << 24 & -16777216 | buffer[this.bufferPos++] << 16 & 16711680 | buffer[this.bufferPos++] << 8 & 65280 | buffer[this.bufferPos++] & 255;
   }

   /**
    * Rebuilds an unsigned 16-bit value. For example, bytes 0x12 and 0xF0 give 0x1200 | 240 = 4848;
    * without the 255 mask, 0xF0 would sign-extend to -16 and set every upper bit. A value written
    * as -1 reads back as 65535.
    */
   public int readShort(byte[] buffer) {
      return buffer[this.bufferPos++] << 8 & 65280 | buffer[this.bufferPos++] & 255;
   }

   /**
    * Loads an image from a resource path, printing the error and returning null when the image
    * cannot be created. It does not use or fill the caches.
    */
   public Image loadImageFile(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Creates a blank mutable image of the given size.
    */
   public Image createBlankImage(int width, int height) {
      return Image.createImage(width, height);
   }

   /**
    * Decodes length bytes of encoded image data, starting at offset.
    */
   public Image createImageFromBytes(byte[] data, int offset, int length) {
      return Image.createImage(data, offset, length);
   }

   /**
    * Starts a track only when game.settings[0] is positive; otherwise it returns without stopping
    * whatever is already playing. The previous track is stopped before the new one starts, and
    * musicTrack, musicLoop and musicTimer are updated to match.
    */
   public void playMusic(String name, boolean loop) {
      if (this.game.settings[0] > 0) {
         if (name.equals("stagebg")) {
            this.musicTrack = 1;
         } else {
            this.musicTrack = 0;
         }

         this.music.stop();
         this.music.play(name, loop);
         if (loop) {
            this.musicLoop = true;
         } else {
            this.musicLoop = false;
         }

         this.musicTimer = 0;
      }

   }

   /**
    * Stops playback and clears the loop flag and timer, whatever game.settings holds.
    */
   public void stopMusic() {
      this.musicTimer = 0;
      this.musicLoop = false;
      this.music.stop();
   }

   /**
    * Passes value to the player's setVolumeScale; it does not start any playback.
    */
   public void playSound(int value) {
      this.music.setVolumeScale(value);
   }

   /**
    * Replaces the sprite cache with an empty array, so every type 0 image is loaded again on its
    * next draw.
    */
   public void resetSprites() {
      this.sprites = null;
      this.sprites = new Image[200];
   }

   /**
    * Replaces the map cache with an empty array, so type 1 images reload on their next draw.
    */
   public void resetMapImages() {
      this.mapImages = null;
      this.mapImages = new Image[70];
   }

   /**
    * Replaces the mini cache with an empty array, so type 2 images reload on their next draw.
    */
   public void resetMiniImages() {
      this.miniImages = null;
      this.miniImages = new Image[130];
   }

   /**
    * Replaces the main cache with an empty array, so type 3 images reload on their next draw.
    */
   public void resetMainImages() {
      this.mainImages = null;
      this.mainImages = new Image[300];
   }

   /**
    * Clears only sprite slots 50 to 75, 79 and 80. All other cached sprites stay, and the cleared
    * ones reload on their next draw.
    */
   public void releaseSprites() {
      for(int i = 50; i < 76; ++i) {
         this.sprites[i] = null;
      }

      this.sprites[79] = null;
      this.sprites[80] = null;
   }

   /**
    * Draws the width x height region of image that starts at (srcX, srcY) and places it at (x, y).
    * clipRect intersects with the current clip instead of replacing it, so a clip the caller set
    * still limits the draw. The clip is then reset to the full screen. In MIDP, anchor 0 is
    * treated as top-left.
    */
   public void drawImageRegion(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
      g.clipRect(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 0);
      g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
   }

   /**
    * Reports whether the named store holds any record. The store is opened with create enabled, so
    * a missing name is created empty and reports false. If opening or counting throws, the initial
    * value true is returned.
    */
   public boolean recordExists(String name) {
      boolean exists = true;

      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store.getNumRecords() != 0) {
            exists = true;
         } else {
            exists = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return exists;
   }

   /**
    * Deletes the whole named store. It returns false when deleteRecordStore throws, for example
    * when no store has that name.
    */
   public boolean deleteRecord(String name) {
      try {
         RecordStore.deleteRecordStore(name);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }
}
