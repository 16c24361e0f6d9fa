/*
 * Loads a bitmap font from a ".dmf" resource into one lazily created shared instance, then
 * measures text and draws it on a MIDP Graphics by plotting a one-pixel line for each set glyph
 * bit. load must run before drawing or measuring, because the widths and glyph data are filled
 * only there. Spacing is fixed: characters below 127 advance by asciiWidth and all others by
 * widths[0], while the height is widths[1].
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
  private static BitmapFont instance;

  /**
   * Number of glyph bytes in the file, read first as a big-endian int; glyphData is sized from it.
   */
  private int dataSize;
  private int glyphRows;
  private int rowBytes;
  private int charCount;
  private String charset;
  private int asciiWidth;
  private int[] widths;
  private int[] glyphData;
  boolean loaded;

  private BitmapFont()
  {
    charset = "";
  }

  public static BitmapFont getInstance()
  {
    if (instance == null)
    {
      instance = new BitmapFont();
    }
    return instance;
  }

  // big-endian 32-bit value from four bytes
  private int bytesToInt(int[] data)
  {
    return ((data[0] << 24) | (data[1] << 16) | (data[2] << 8) | data[3]);
  }

  public void load(String path)
  {
    try
    {
      // The path comes without a leading slash or extension, so "font" opens "/font.dmf"; if the
      // resource is missing or a read throws, the exception is printed and the fields keep
      // whatever was read up to then.
      InputStream in = getClass().getResourceAsStream("/" + path + ".dmf");
      // Both objects read the same stream, so each readChar consumes two big-endian bytes between
      // the single-byte reads taken directly from in.
      DataInputStream input = new DataInputStream(in);
      int[] bytes = new int[4];

      for (int x = 0; x < 4; x++)
        bytes[x] = in.read();

      dataSize = bytesToInt(bytes);
      glyphRows = in.read();
      rowBytes = in.read();

      for (int x = 0; x < 4; x++)
        bytes[x] = in.read();

      charCount = bytesToInt(bytes);

      for (int x = 0; x < charCount; x++)
      {
        char character = input.readChar();
        charset += character;
      }

      asciiWidth = in.read();
      // width of non-ASCII characters, then line height
      widths = new int[2];

      for (int x = 0; x < 2; x++)
        widths[x] = in.read();

      glyphData = new int[dataSize];

      for (int x = 0; x < dataSize; x++)
        glyphData[x] = in.read();

      in.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void drawString(Graphics g, String str, int x, int y, int anchor)
  {
    // Glyphs are drawn two pixels lower than the given y, before any anchor adjustment.
    y += 2;
    int newX = 0;
    int length = str.length();
    int width = stringWidth(str);

    if ((anchor & Graphics.RIGHT) != 0)
      x -= width;

    if ((anchor & Graphics.BOTTOM) != 0)
      y -= getHeight();

    if ((anchor & Graphics.HCENTER) != 0)
      x -= width / 2;

    // BASELINE is handled like VCENTER, so a height of 12 moves y up by 6.
    if (((anchor & Graphics.VCENTER) != 0) || ((anchor & Graphics.BASELINE) != 0))
      y -= (getHeight() / 2);

    for (int i = 0; i < length; i++)
    {
      char ch = str.charAt(i);
      int[] glyph = getGlyph(ch);

      // Both branches draw the glyph the same way; only the advance width differs.
      if (ch < 127) // ASCII
      {
        drawGlyph(g, glyph, x + newX, y, anchor);
        newX += asciiWidth;
      }
      else
      {
        drawGlyph(g, glyph, x + newX, y, anchor);
        newX += widths[0];
      }
    }
  }

  private void drawGlyph(Graphics g, int[] glyph, int x, int y, int anchor)
  {
    // Bits are read most significant first, so column b*8+p of row l is set when bit p of byte
    // l*rowBytes+b is set; a row byte of 0x81 lights columns 0 and 7.
    for (int l = 0; l < glyphRows; l++)
      for (int b = 0; b < rowBytes; b++)
        for (int p = 0; p < 8; p++)
          if (((glyph[l * rowBytes + b]) & (0x0080 >> p)) != 0)
            g.drawLine(x + b * 8 + p, y + l, x + b * 8 + p, y + l);
  }

  private int[] getGlyph(char character)
  {
    int size = glyphRows * rowBytes;
    int[] buff = new int[size];
    int index = charset.indexOf(character);

    // Characters missing from charset are drawn with the last glyph in the data.
    if (index == -1) // char not in font set
    {
      System.arraycopy(glyphData, (charCount - 1) * size, buff, 0, size);
      return buff;
    }
    System.arraycopy(glyphData, index * size, buff, 0, size);
    return buff;
  }

  public int stringWidth(String str)
  {
    if (str == null) return 0;
    int width = 0;
    int length = str.length();

    for (int i = 0; i < length; i++)
    {
      if (str.charAt(i) < 127)
        width += asciiWidth;
      else
        width += widths[0];
    }
    return width;
  }

  public int charsWidth(char[] data, int offset, int length)
  {
    if (data == null) return 0;
    int width = 0;
    int size = data.length;

    // An offset equal to data.length is accepted, and with length 0 the result is 0.
    if (offset < 0 || offset > size) throw new IllegalArgumentException();

    for (int i = offset; i < offset + length; i++)
    {
      if (data[i] < 127)
        width += asciiWidth;
      else
        width += widths[0];
    }
    return width;
  }

  public int charWidth(char character)
  {
    if (character < 127)
      return asciiWidth;

    return widths[0];
  }

  public int getHeight()
  {
    // The height is read from the file and is not derived from glyphRows.
    return widths[1];
  }
}
