/*
 * Draws text from a glyph strip image by clipping to one glyph cell at a time and shifting the
 * strip so the wanted glyph lands inside the clip. drawText and measureText share the static
 * metrics set by reset and the charWidths and charOffsets tables, and drawText centers its text on
 * startX using the width from measureText. drawSmallText works on its own, with fixed 6 by 5 cells
 * and hard-coded strip offsets. reset must run before drawing or measuring, since the metrics
 * start at 0, and each draw method ends by widening the clip back to 240 by 320.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

  public BitmapFont() {}



  /**
   * Sets the metrics shared by drawText and measureText; until it runs they are 0, so glyphs would
   * touch and any non-letter would take no width.
   */
  static void reset() {
    spaceWidth = 6;
    charHeight = 7;
    letterSpacing = 1;
  }



  static void drawText(Graphics g, String text, int startX, int startY, int anchor, int color, Image fontImage) {
    int currentX = startX - measureText(text) / 2;
    int spacing = spaceWidth;
    int height = charHeight;

    // Lowercase letters are folded so they pick the same glyphs as uppercase.
    String upperText = text.toUpperCase();

    for (int i = 0; i < upperText.length(); i++) {
      char ch;
      // Letters use indices 0 to 25 ('A' is 65) on the strip's top row; anchor 20 is TOP|LEFT.
      if ((ch = upperText.charAt(i)) >= 'A' && ch <= 'Z') {
        int idx = ch - 65;
        g.setClip(currentX, startY, charWidths[idx], height);
        g.drawImage(fontImage, currentX - charOffsets[idx], startY, 20);
        currentX += charWidths[idx] + letterSpacing;
      } else if (ch > '/' && ch < ':') {
        // '0' (48) through '9' map to indices 26 to 35 and come from the strip row 8 pixels lower,
        // hence startY - 8; '1', for example, gives index 27, width 1 and offset 5.
        int digitIndex = ch - 22;
        g.setClip(currentX, startY, charWidths[digitIndex], height);
        g.drawImage(fontImage, currentX - charOffsets[digitIndex], startY - 8, 20);
        currentX += charWidths[digitIndex] + letterSpacing;
      } else if (ch == '%') {
        // The remaining symbols use fixed slots 36 and 38 to 42, all on the top row.
        g.setClip(currentX, startY, charWidths[36], height);
        g.drawImage(fontImage, currentX - charOffsets[36], startY, 20);
        currentX += charWidths[36] + letterSpacing;
      } else if (ch == '.') {
        g.setClip(currentX, startY, charWidths[38], height);
        g.drawImage(fontImage, currentX - charOffsets[38], startY, 20);
        currentX += charWidths[38] + letterSpacing;
      } else if (ch == '+') {
        g.setClip(currentX, startY, charWidths[39], height);
        g.drawImage(fontImage, currentX - charOffsets[39], startY, 20);
        currentX += charWidths[39] + letterSpacing;
      } else if (ch == '-') {
        g.setClip(currentX, startY, charWidths[40], height);
        g.drawImage(fontImage, currentX - charOffsets[40], startY, 20);
        currentX += charWidths[40] + letterSpacing;
      } else if (ch == '?') {
        g.setClip(currentX, startY, charWidths[41], height);
        g.drawImage(fontImage, currentX - charOffsets[41], startY, 20);
        currentX += charWidths[41] + letterSpacing;
      } else if (ch == '!') {
        g.setClip(currentX, startY, charWidths[42], height);
        g.drawImage(fontImage, currentX - charOffsets[42], startY, 20);
        currentX += charWidths[42] + letterSpacing;
      } else {
        // Any other character only advances the pen by a space plus letter spacing.
        currentX += spacing + letterSpacing;
      }
    }

    // Widens the clip again, since the last glyph's clip would otherwise confine whatever the
    // caller draws next.
    g.setClip(0, 0, 240, 320);
  }



  /**
   * Only A to Z add their charWidths entries, while every other character, digits and symbols
   * included, counts as spaceWidth. One letterSpacing goes between each pair of characters, so
   * "HI" is 6 + 5 + 1 = 12, and an empty string gives -letterSpacing.
   */
  static int measureText(String text) {
    int totalWidth = 0;
    String upperText = text.toUpperCase();

    for (int i = 0; i < upperText.length(); i++) {
      char ch = upperText.charAt(i);
      int idx;
      if (ch >= 'A' && ch <= 'Z') {
        idx = upperText.charAt(i) - 65;
        totalWidth += charWidths[idx];
      } else {
        totalWidth += spaceWidth;
      }
    }

    totalWidth += (upperText.length() - 1) * letterSpacing;
    return totalWidth;
  }



  /**
   * Centers on startX by assuming every character is 6 wide, with startY as the top edge. Letters
   * come from the strip's first row, digits from the row 5 pixels down and symbols from the row 10
   * down, and anchor 0 acts as TOP|LEFT. For "AB" at startX 50, the pen starts at 44 and B clips
   * 44..49 with the strip drawn at 38, while a digit such as '3' uses offset 18.
   */
  static void drawSmallText(Graphics g, String text, int startX, int startY, int anchor, Image fontImage) {
    String upperText = text.toUpperCase();
    int currentX = startX - (upperText.length() * 6) / 2;

    for (int i = 0; i < upperText.length(); i++) {
      char ch = upperText.charAt(i);
      if (ch < ':' && ch > '/') {
        g.setClip(currentX, startY, 6, 5);
        g.drawImage(fontImage, currentX - 6 * (ch - 48), startY - 5, 0);
        currentX += 6;
      } else if (ch > '@' && ch < '[') {
        g.setClip(currentX, startY, 6, 5);
        g.drawImage(fontImage, currentX - (ch - 65) * 6, startY, 0);
        currentX += 6;
      } else {
        // Symbols have hand-set strip offsets. ''' and '.' advance only 2 and unlisted characters
        // advance 5, so text containing them ends narrower than the 6 per character used for
        // centering.
        switch (ch) {
          default:
            currentX += 5;
            break;

          case 33: // '!'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 18, startY - 10, 0);
            currentX += 6;
            break;

          case 35: // '#'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 96, startY - 10, 0);
            currentX += 6;
            break;

          case 36: // '$'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 132, startY - 10, 0);
            currentX += 6;
            break;

          case 37: // '%'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 84, startY - 10, 0);
            currentX += 6;
            break;

          case 38: // '&'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 138, startY - 10, 0);
            currentX += 6;
            break;

          case 39: // '\''
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 36, startY - 10, 0);
            currentX += 2;
            break;

          case 40: // '('
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 53, startY - 10, 0);
            currentX += 6;
            break;

          case 41: // ')'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 58, startY - 10, 0);
            currentX += 6;
            break;

          case 42: // '*'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 90, startY - 10, 0);
            currentX += 6;
            break;

          case 43: // '+'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 102, startY - 10, 0);
            currentX += 6;
            break;

          case 44: // ','
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 6, startY - 10, 0);
            currentX += 6;
            break;

          case 45: // '-'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 42, startY - 10, 0);
            currentX += 6;
            break;

          case 46: // '.'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX, startY - 10, 0);
            currentX += 2;
            break;

          case 47: // '/'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 78, startY - 10, 0);
            currentX += 6;
            break;

          case 58: // ':'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 66, startY - 10, 0);
            currentX += 6;
            break;

          case 59: // ';'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 72, startY - 10, 0);
            currentX += 6;
            break;

          case 60: // '<'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 108, startY - 10, 0);
            currentX += 6;
            break;

          case 61: // '='
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 114, startY - 10, 0);
            currentX += 6;
            break;

          case 62: // '>'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 120, startY - 10, 0);
            currentX += 6;
            break;

          case 63: // '?'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 12, startY - 10, 0);
            currentX += 6;
            break;

          case 64: // '@'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 24, startY - 10, 0);
            currentX += 6;
            break;

          case 95: // '_'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 42, startY - 10, 0);
            currentX += 6;
            break;

          case 124: // '|'
            g.setClip(currentX, startY, 6, 5);
            g.drawImage(fontImage, currentX - 144, startY - 10, 0);
            currentX += 6;
            break;

          case 123: // '{'
            // '{' and '}' share strip column 149 on different rows and are clipped 8 wide, yet
            // still advance 6.
            g.setClip(currentX, startY, 8, 5);
            g.drawImage(fontImage, currentX - 149, startY - 10, 0);
            currentX += 6;
            break;

          case 125: // '}'
            g.setClip(currentX, startY, 8, 5);
            g.drawImage(fontImage, currentX - 149, startY - 5, 0);
            currentX += 6;
            break;
        }
      }
    }

    g.setClip(0, 0, 240, 320);
  }



  private static int spaceWidth;
  private static int charHeight;
  private static int letterSpacing;
  /**
   * Glyph widths by drawText index: 0 to 25 for letters, 26 to 35 for digits, and higher slots for
   * symbols.
   */
  private static int charWidths[] = { 6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6,
      6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5, 
      5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
  /**
   * Left edge of each glyph within its strip row, parallel to charWidths; the digit offsets
   * restart at 0 because digits sit on their own row.
   */
  private static int charOffsets[] = {
      0, 6, 12, 18, 24, 30, 36, 42, 48, 53, 56, 61, 66, 73, 78, 84, 
      90, 96, 102, 108, 113, 119, 125, 132, 139, 146, 0, 5, 6, 11, 
      16, 21, 26, 31, 36, 41, 84, 78, 89, 94, 99, 104, 109
  };
}
