/*
 * Draws and measures game text by two routes. drawText, drawTextCentered and drawTextWrapped pass
 * strings to the BitmapFont singleton, the last one breaking lines greedily against maxWidth.
 * drawChars instead builds each character from vertically stacked glyph strips in the image
 * fields, which the caller assigns and clearImages drops: digits and Latin letters come from
 * symbolGlyphs, other symbols from punctGlyphs via glyphIndex, and each Hangul syllable from up to
 * four pieces found by decomposing its code point. measureText adds up the same per-character
 * advances drawChars uses, and lineWidth sets where drawChars wraps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
	public final int cellWidth = 9;
	public final int cellHeight = 11;
	public final int hangulAdvance = 10;
	public final int latinAdvance = 6;
	/**
	 * Vertical step drawChars takes when it wraps past lineWidth or meets a carriage return.
	 */
	public final int lineHeight = 15;
	/**
	 * Each glyph strip stacks glyphs vertically, so a glyph's source y is its row times the glyph
	 * height; digit '3' in symbolGlyphs starts at 3 * 9 = 27.
	 */
	public final int symbolWidth = 5;
	public final int symbolHeight = 9;
	public final int punctWidth = 7;
	public final int punctHeight = 9;
	public final int topWidth = 5;
	public final int topHeight = 10;
	public final int topSmallWidth = 5;
	public final int topSmallHeight = 6;
	/**
	 * Compact variants are read further down the same strip at offset + row * small height; a
	 * compact initial with index 2 in glyphsTop starts at 190 + 2 * 6 = 202.
	 */
	public final int topSmallOffset = 190;
	public final int middleWidth = 7;
	public final int middleHeight = 6;
	public final int middleSmallWidth = 7;
	public final int middleSmallHeight = 5;
	public final int middleSmallOffset = 114;
	public final int bottomWidth = 5;
	public final int bottomHeight = 6;
	public final int bottomSmallWidth = 5;
	public final int bottomSmallHeight = 5;
	public final int bottomSmallOffset = 12;
	public final int vowelWidth = 9;
	public final int vowelHeight = 11;
	public final int vowelSmallWidth = 9;
	public final int vowelSmallHeight = 3;
	public final int vowelSmallOffset = 231;
	public final int jongWidth = 4;
	public final int jongHeight = 7;
	public final int finalWidth = 9;
	public final int finalHeight = 5;
	public GameCore game;
	public Image glyphsTop;
	public Image glyphsMiddle;
	public Image glyphsBottom;
	public Image vowelGlyphs;
	public Image jongGlyphs;
	public Image finalGlyphs;
	public Image symbolGlyphs;
	public Image punctGlyphs;
	public int lineWidth;
	private byte[] buffer;
	private char[] chars;
	boolean dirty;

	/**
	 * lineWidth is copied once; later changes to game.textLineWidth take effect here only through
	 * setLineWidth.
	 */
	public TextRenderer(GameCore game) {
		this.game = game;
		this.lineWidth = game.textLineWidth;
	}

	public void markDirty() {
		this.dirty = true;
	}

	public void clearImages() {
		this.glyphsTop = null;
		this.glyphsMiddle = null;
		this.glyphsBottom = null;
		this.vowelGlyphs = null;
		this.jongGlyphs = null;
		this.symbolGlyphs = null;
		this.punctGlyphs = null;
		this.finalGlyphs = null;
	}

	public void clearDirty() {
		this.dirty = false;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Greedy wrapping with BitmapFont widths: each line is the longest run from start whose width
	 * stays within maxWidth, but at least one character, and lines are spaced by the font height.
	 * For "abcd" where only "abc" fits, the inner loop measures "a" through "abcd", length is
	 * wound back from 5 to 3 and "abc" is drawn, leaving "d" for the next line. Empty text draws
	 * nothing.
	 */
	void drawTextWrapped(Graphics graphics, String text, int x, int y, int maxWidth, int anchor) {
		int length = 1;
		int start = 0;
		int limit = maxWidth;
		int width = 0;
		int total = text.length();
		int line = 0;
		int fontHeight = BitmapFont.getInstance().getHeight();

		// grow each line one character at a time until it no longer fits
		while (start < total) {
			while (width <= limit) {
				width = BitmapFont.getInstance().stringWidth(text.substring(start, start + length));
				++length;
				if (start + length > total) {
					break;
				}
			}

			--length;
			// the character that overflowed starts the next line
			if (width > limit && length > 1) {
				--length;
			}
			BitmapFont.getInstance().drawString(graphics, text.substring(start, start + length), x, y + line * fontHeight, anchor);
			start += length;
			length = 1;
			width = 0;
			++line;
		}

	}

	/**
	 * Anchor 17 is Graphics.TOP | Graphics.HCENTER and is passed on; any other value becomes 0.
	 */
	public void drawTextCentered(Graphics graphics, String text, int x, int y, int maxWidth, int anchor) {
		if (anchor == 17) {
			this.drawTextWrapped(graphics, text, x, y, maxWidth, 17);
		} else {
			this.drawTextWrapped(graphics, text, x, y, maxWidth, 0);
		}

	}

	public void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		if (anchor == 17) {
			BitmapFont.getInstance().drawString(graphics, text, x, y, 17);
		} else {
			BitmapFont.getInstance().drawString(graphics, text, x, y, 0);
		}

	}

	/**
	 * Width of text.substring(start, start + length): 10 for each character from '가' to '힣' and 6
	 * for any other, so "가A" measures 16.
	 */
	public int measureText(String text, int start, int length) {
		int width = 0;
		String part = text.substring(start, start + length);
		// toChars copies every char of part, so the byte count passed as its length has no effect
		// on the result.
		this.chars = this.toChars(part, 0, part.getBytes().length);

		for(int index = 0; index < this.chars.length; ++index) {
			if (this.chars[index] >= '가' && this.chars[index] <= '힣') {
				width += this.hangulAdvance;
			} else {
				width += this.latinAdvance;
			}
		}

		return width;
	}

	/**
	 * Walks text from index 0 through count - 1, drawing each character through imagePainter and
	 * then advancing x. A wrap happens before drawing once x has gone past startX + lineWidth, so
	 * a character starting exactly at that limit stays on the current line.
	 */
	public void drawChars(Graphics graphics, char[] text, int offset, int count, int x, int y) {
		int syllable = 0;
		int jongIndex = 0;
		int vowelIndex = 0;
		int initialIndex = 0;
		int lowVowel = 0;
		int startX = x;

		for(int index = 0; index < count; ++index) {
			boolean wide = false;
			if (x > startX + this.lineWidth) {
				y += this.lineHeight;
				x = startX;
			}

			if ('0' <= text[index] && '9' >= text[index]) {
				// Digits use symbolGlyphs rows 0-9, uppercase rows 10-35 and lowercase rows 36-61;
				// '7' reads from y = 7 * 9 = 63.
				this.game.imagePainter.drawImageRegion(graphics, this.symbolGlyphs, x, y + 1, this.symbolWidth, this.symbolHeight, 0, (text[index] - '0') * this.symbolHeight);
			} else if ('A' <= text[index] && 'Z' >= text[index]) {
				this.game.imagePainter.drawImageRegion(graphics, this.symbolGlyphs, x, y + 1, this.symbolWidth, this.symbolHeight, 0, (text[index] - 'A' + 10) * this.symbolHeight);
			} else if ('a' <= text[index] && 'z' >= text[index]) {
				// letters with descenders sit one pixel lower
				int drop = 1;
				// The descender cases fall through into default, so every lowercase letter is
				// drawn once, with drop 2 for g, p, q and y and 1 otherwise.
				switch(text[index]) {
				case 'g':
				case 'p':
				case 'q':
				case 'y':
					drop = 2;
				default:
					this.game.imagePainter.drawImageRegion(graphics, this.symbolGlyphs, x, y + drop, this.symbolWidth, this.symbolHeight, 0, (text[index] - 'a' + 36) * this.symbolHeight);
				}
			} else if ('가' <= text[index] && '힣' >= text[index]) {
				if (text[index] < '가' || text[index] > '힣') {
					continue;
				}

				wide = true;
				// split the syllable into initial, vowel and final jamo indices
				syllable = text[index] - '가';
				// Precomposed syllables are ordered as (initial * 21 + vowel) * 28 + final; '각' is
				// one past '가', giving jongIndex 1, vowelIndex 0 and initialIndex 0.
				jongIndex = syllable % 28;
				syllable /= 28;
				vowelIndex = syllable % 21;
				initialIndex = syllable / 21;
				int shape;
				// shape is 1 for vowel indices 0-7 and 20, 2 for 8, 12, 13, 17 and 18, and -1 for
				// the rest; it decides which initial glyph set is drawn.
				switch(vowelIndex) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 20:
					shape = 1;
					break;
				case 8:
				case 12:
				case 13:
				case 17:
				case 18:
					shape = 2;
					break;
				default:
					shape = -1;
				}

				if (jongIndex == 0) {
					if (shape == 1) {
						this.game.imagePainter.drawImageRegion(graphics, this.glyphsTop, x, y, this.topWidth, this.topHeight, 0, initialIndex * this.topHeight);
					} else if (shape == 2) {
						this.game.imagePainter.drawImageRegion(graphics, this.glyphsMiddle, x + 1, y, this.middleWidth, this.middleHeight, 0, initialIndex * this.middleHeight);
					} else if (initialIndex != 0 && initialIndex != 15) {
						this.game.imagePainter.drawImageRegion(graphics, this.glyphsTop, x, y, this.topSmallWidth, this.topSmallHeight, 0, initialIndex * this.topSmallHeight + this.topSmallOffset);
					} else {
						if (initialIndex == 15) {
							initialIndex = 1;
						}

						switch(vowelIndex) {
						default:
							this.game.imagePainter.drawImageRegion(graphics, this.glyphsBottom, x, y, this.bottomWidth, this.bottomHeight, 0, initialIndex * this.bottomHeight);
						}
					}

					this.game.imagePainter.drawImageRegion(graphics, this.vowelGlyphs, x, y, this.vowelWidth, this.vowelHeight, 0, vowelIndex * this.vowelHeight);
				} else {
					// With a final, lowVowel maps vowel indices 8-19 to compact rows 0-7 and stays
					// -1 for 0-7 and 20, which then draw no compact vowel.
					lowVowel = -1;
					switch(vowelIndex) {
					case 8:
						lowVowel = 0;
						break;
					case 9:
					case 10:
					case 11:
						lowVowel = 1;
						break;
					case 12:
						lowVowel = 2;
						break;
					case 13:
						lowVowel = 3;
						break;
					case 14:
					case 15:
					case 16:
						lowVowel = 4;
						break;
					case 17:
						lowVowel = 5;
						break;
					case 18:
						lowVowel = 6;
						break;
					case 19:
						lowVowel = 7;
					}

					// Rows 1 and 4 (vowel indices 9-11 and 14-16) take the compact glyphsBottom
					// initial; the rest use compact glyphsMiddle when shape is 2 and compact
					// glyphsTop otherwise.
					if (lowVowel != 1 && lowVowel != 4) {
						if (shape == 2) {
							this.game.imagePainter.drawImageRegion(graphics, this.glyphsMiddle, x + 1, y, this.middleSmallWidth, this.middleSmallHeight, 0, initialIndex * this.middleSmallHeight + this.middleSmallOffset);
						} else {
							this.game.imagePainter.drawImageRegion(graphics, this.glyphsTop, x, y, this.topSmallWidth, this.topSmallHeight, 0, initialIndex * this.topSmallHeight + this.topSmallOffset);
						}
					} else {
						this.game.imagePainter.drawImageRegion(graphics, this.glyphsBottom, x, y, this.bottomSmallWidth, this.bottomSmallHeight, 0, initialIndex * this.bottomSmallHeight + this.bottomSmallOffset);
					}

					if (lowVowel >= 0) {
						// lowVowel 4 reads y = 231 + 4 * 3 = 243 and is drawn 5 pixels below the
						// cell top.
						this.game.imagePainter.drawImageRegion(graphics, this.vowelGlyphs, x, y + 5, this.vowelSmallWidth, this.vowelSmallHeight, 0, lowVowel * this.vowelSmallHeight + this.vowelSmallOffset);
					}

					this.game.imagePainter.drawImageRegion(graphics, this.jongGlyphs, x + 5, y, this.jongWidth, this.jongHeight, 0, vowelIndex * this.jongHeight);
					int shift = 0;
					// Vowel indices 1, 5, 6, 10 and 15 fall through with shift 1; jongIndex is at
					// least 1 in this branch, so jongIndex 4 reads y = 3 * 5 = 15, drawn 8 pixels
					// below the cell top.
					switch(vowelIndex) {
					case 1:
					case 5:
					case 6:
					case 10:
					case 15:
						shift = 1;
					default:
						this.game.imagePainter.drawImageRegion(graphics, this.finalGlyphs, x + shift, y + 6 + 2, this.finalWidth, this.finalHeight, 0, (jongIndex - 1) * this.finalHeight);
					}
				}
			} else {
				if (text[index] == '\r') {
					// line break; the following character is skipped
					y += this.lineHeight;
					// the advance below adds latinAdvance, so the next line starts at startX
					x = startX - this.latinAdvance;
					++index;
				} else if (text[index] != ' ') {
					// Any other non-space character is looked up through glyphIndex; a space draws
					// nothing but still advances.
					this.game.imagePainter.drawImageRegion(graphics, this.punctGlyphs, x, y + 1, this.punctWidth, this.punctHeight, 0, this.punctHeight * this.glyphIndex(text[index]));
				}
			}

			if (wide) {
				x += this.hangulAdvance;
			} else {
				x += this.latinAdvance;
			}
		}

	}

	/**
	 * Maps ASCII punctuation codes to punctGlyphs rows: 33 to 47 map to code - 33 except 39, which
	 * shares row 27 with 96; 58 to 64 give rows 15-21, 91 to 96 rows 22-27, 123 to 126 rows 28-31,
	 * and any other code row 32.
	 */
	private int glyphIndex(int character) {
		int glyph = 32;
		switch(character) {
		case 33:
			glyph = 0;
			break;
		case 34:
			glyph = 1;
			break;
		case 35:
			glyph = 2;
			break;
		case 36:
			glyph = 3;
			break;
		case 37:
			glyph = 4;
			break;
		case 38:
			glyph = 5;
			break;
		case 39:
			glyph = 27;
			break;
		case 40:
			glyph = 7;
			break;
		case 41:
			glyph = 8;
			break;
		case 42:
			glyph = 9;
			break;
		case 43:
			glyph = 10;
			break;
		case 44:
			glyph = 11;
			break;
		case 45:
			glyph = 12;
			break;
		case 46:
			glyph = 13;
			break;
		case 47:
			glyph = 14;
			break;
		case 58:
			glyph = 15;
			break;
		case 59:
			glyph = 16;
			break;
		case 60:
			glyph = 17;
			break;
		case 61:
			glyph = 18;
			break;
		case 62:
			glyph = 19;
			break;
		case 63:
			glyph = 20;
			break;
		case 64:
			glyph = 21;
			break;
		case 91:
			glyph = 22;
			break;
		case 92:
			glyph = 23;
			break;
		case 93:
			glyph = 24;
			break;
		case 94:
			glyph = 25;
			break;
		case 95:
			glyph = 26;
			break;
		case 96:
			glyph = 27;
			break;
		case 123:
			glyph = 28;
			break;
		case 124:
			glyph = 29;
			break;
		case 125:
			glyph = 30;
			break;
		case 126:
			glyph = 31;
		}

		return glyph;
	}

	public char[] toChars(String text, int start, int length) {
		char[] result = new char[text.length()];

		for(int index = 0; index < result.length; ++index) {
			result[index] = text.charAt(index);
		}

		return result;
	}
}
