import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
 	public static Graphics canvasGraphics;
 	public static int animPhase;
 	public static boolean confirmed;
 	public static boolean recordOpen;
 	public static boolean hasWon;
 	public static final byte[] rgbMask = {-1, 0, 0};
 	static Graphics bufferGraphics;
 	public static boolean paused = false;
 	public static int enemyIndex;
 	public static int enemyState;
 	public static int enemyFrame;
 	public static int enemyHp;
 	public static int enemyTimer;
 	public static int enemyDelay;
 	public static boolean enemyDead;
 	public static boolean enemyHit;
 	public static int hitCount;
 	public static int hitMax;
 	protected static int clipX;
 	protected static int clipY;
 	public static final int maxKeys;
 	public static final int maxActions;
 	public static int pointTotal;
 	public static boolean pointHit;
 	public static Actor pointSprite;
 	public static boolean pointCollected;
 	public static int fireCount;
 	public static int fireMax;
 	public static int fireTimer;
 	public static int fireSpeed;
 	public static int fireDamage;
 	public static int splashTimer;
 	public static int splashMax;
 	public static int bombCount;
 	public static boolean pointDone;
 	public static short hudScore;
 	public static short hudIcon;
 	public static int hudIndex;
 	public static int[] hudValues;
 	static byte[][] fontData;
 	static int mapCols;
 	static int mapRows;
 	static int hudState;
 	static Graphics barGraphics;
 	public static Image backImage;
 	public static Image bgImage;
 	public static Image coinImage;
 	public static Image cachedImage;
 	public static Image frameImage;
 	static Image[] hudImages;
 	static int[] hudPosX;
 	public static short[] hudIcons;
 	static short decodeShorts[];
 	static int alphaTable[];
 	static String currentMessage;
 	static Graphics frameGraphics;
 	public static int connectState;
 	static byte colorBufferA[];
 	static byte baselineOffsets[];
 	static int cursorRow;
 	static int cursorCol;
 	public static int levelCount = 1;
 	private static int keyHelp = 1;
 	private static int effectTimerB;
 	private static int clockSecond;
 	static int clockDay;
 	private static int clockSnooze;
 	private static int clockMonth;
 	private static byte codeA;
 	private static byte codeB;
 	private static int[] channelVolumes;
 	private static long[] channelTimes;
 	public static long currentTime;
 	public static long endTime;
 	public static byte[] boardData;
 	public static Actor currentMap;
 	public static int screenState;
 	static BitmapFont menuScreen;
 	public static int clockHour;
 	public static int clockMinute;
 	private static int clockAlarm;
 	public static String fullNames[];
 	public static String[] unitNames;
	private static StringBuffer logBuffer;

	private static int keyBack = 1;

	public static int counter = 15;

	public static int[] keyTable;

	public static int optionA;
	public static int optionB;

	public static int endState;

	public static String[] menuLabels = new String[2];

	public static long heroSpeedA;
	  public static final int moveOrder[];

	  public static void startPeriod()
	  {
	    endState = endState + 1;
	    heroSpeedA = 0L;
	    enemyIndex = 0;
	    if (endState == 2) {
	      enemyIndex = 45;
	    } else if (endState == 4) {
	      enemyIndex = 15;
	    }
	    enemyState = 0;
	    enemyDead = false;
	    enemyHit = false;
	    enemyDelay = 0;
	    enemyHp = Utils.randomRange(2, endState == 1 ? 3 : 5);
	    enemyTimer = 0;
	    enemyFrame = (endState <= 2 ? 45 + enemyHp : 15);
	  }
  
  public static void setIdle(boolean paramBoolean)  {
    pointTotal = 0;
    pointHit = true;
  }
  
  public static void setTargetUnit(boolean paramBoolean, Actor paramSelectionInfo, int paramInt1, int paramInt2, int paramInt3, int paramInt4)  {
    pointSprite = paramSelectionInfo;
    bombCount = paramInt4;
    moveTo(false, paramInt1, paramInt2, 3, -1);
    pointDone = true;
  }

  public static void setTargetEntity(boolean paramBoolean1, Actor paramSelectionInfo, boolean paramBoolean2)  {
    pointTotal = 1;
    pointHit = paramBoolean1;
    pointSprite = paramSelectionInfo;
    pointCollected = false;
  }

  /**
   * Moves the target one step in direction paramInt4, recomputes the per-frame step only when the
   * target cell changes, and marks the point as pending with pointTotal 2.
   */
  public static void moveTo(boolean paramInt, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // shift the target by one step in the given direction (0..7), -1 keeps it
    switch (paramInt4) {
    // Directions run clockwise from up-left: 0 up-left, 1 up, 2 up-right, 3 right, 4 down-right, 5
    // down, 6 down-left, 7 left. Any other value leaves the target unchanged.
    case 0:
      paramInt1 -= maxKeys;
      paramInt2 -= maxActions;
      break;
    case 1: 
      paramInt2 -= maxActions;
      break;
    case 2: 
      paramInt1 += maxKeys;
      paramInt2 -= maxActions;
      break;
    case 3: 
      paramInt1 += maxKeys;
      break;
    case 4: 
      paramInt1 += maxKeys;
      paramInt2 += maxActions;
      break;
    case 5: 
      paramInt2 += maxActions;
      break;
    case 6: 
      paramInt1 -= maxKeys;
      paramInt2 += maxActions;
      break;
    case 7: 
      paramInt1 -= maxKeys;
    }

    pointTotal = 2;
    pointHit = paramInt;
    pointDone = false;
    if ((fireCount != paramInt1 - 88) || (fireMax != paramInt2 - 110)) {
      fireCount = (paramInt1 - 88);
      fireMax = (paramInt2 - 110);
      // The target is kept within 0..hitCount and 0..hitMax before distances are taken.
      fireCount = clamp(fireCount, 0, hitCount);
      fireMax = clamp(fireMax, 0, hitMax);
      int i = Math.abs(fireCount - clipX);
      int j = Math.abs(fireMax - clipY);
      // Steps are 8.8 fixed point. The longer axis moves paramInt3 (capped at its distance) and
      // the shorter axis is scaled to keep a straight line. For example, distances 40 and 10 at
      // speed 3 give 768 and 192, or 3 px and 0.75 px.
      if ((i != 0) && (j != 0)) {
        if (i > j) {
          fireTimer = (clamp(paramInt3, 0, i) << 8);
          fireSpeed = (fireTimer * j / i);
        } else {
          fireSpeed = (clamp(paramInt3, 0, j) << 8);
          fireTimer = (fireSpeed * i / j);
        }
      } else {
        fireTimer = (clamp(paramInt3, 0, i) << 8);
        fireSpeed = (clamp(paramInt3, 0, j) << 8);
      }
      // Magnitudes are computed first and signs applied afterwards, so the division above never
      // sees a negative distance.
      if (fireCount < clipX) {
        fireTimer = -fireTimer;
      }
      if (fireMax < clipY) {
        fireSpeed = -fireSpeed;
      }
      fireDamage = 1;

      // The interpolated position starts at the current clip origin.
      splashTimer = clipX;
      splashMax = clipY;
    }
  }

  /**
   * Only when |paramInt1| > |paramInt2| is the result sign(paramInt1) * (bucket + |paramInt2|),
   * where the bucket is 1 below 16, 2 up to 50 and 4 above 50. For example, (30, -5) gives 7 and
   * (-60, 3) gives -7. Otherwise paramInt1 comes back unchanged.
   */
  public static int adjustDirection(int paramInt1, int paramInt2)
  {
    if (Math.abs(paramInt1) > Math.abs(paramInt2)) {
      if (paramInt1 > 0) {
        paramInt1 = paramInt2 > 0 ? (paramInt1 < 16 ? 1 : paramInt1 > 50 ? 4 : 2) + paramInt2 : (paramInt1 < 16 ? 1 : paramInt1 > 50 ? 4 : 2) - paramInt2;
      } else {
        paramInt1 = paramInt2 < 0 ? (paramInt1 > -16 ? -1 : paramInt1 < -50 ? -4 : -2) + paramInt2 : (paramInt1 > -16 ? -1 : paramInt1 < -50 ? -4 : -2) - paramInt2;
      }
    }

    return paramInt1;
  }

  /**
   * The entry count is the gap between this offset and the next one, or hudScore for the last
   * entry, plus one. For example, offsets 10 and 14 read 5 values, which is 20 bytes.
   */
  public static void loadHudValues()
  {
    int i;
    if (hudIndex == hudIcon - 1)
      i = hudScore - hudIcons[hudIndex];
    else
      i = hudIcons[(hudIndex + 1)] - hudIcons[hudIndex];
    hudValues = new int[i + 1];
    for (int j = 0; j < i + 1; j++) {
      // little-endian 32-bit value
      hudValues[j] = Resources.readByte() & 0xff | (Resources.readByte() & 0xff) << 8 | ((Resources.readByte() & 0xff) << 16 | (Resources.readByte() & 0xff) << 24);
    }

  }

  /**
   * Output keeps the three-int trailer: doubled width, doubled height, then the source's last
   * value. For example, a 3x2 map becomes a 6x4 map in 27 ints.
   */
  static int[] scaleMap(int source[], int type)
  {
    int ai[] = null;
    readMapSize(source);
    int width = mapCols << 1;
    int height = mapRows << 1;
    ai = new int[width * height + 3];
    ai[width * height] = width;
    ai[width * height + 1] = height;
    ai[width * height + 2] = source[source.length - 1];
    // every tile becomes a 2x2 block
    for(int x = 0; x < mapRows; x++)
    {
      for(int y = 0; y < mapCols; y++)
      {
        int tile = source[y + x * mapCols];
        int dstX = y << 1;
        int dstY = x << 1;
        for(int oy = 0; oy < 2; oy++)
        {
          for(int ox = 0; ox < 2; ox++)
            ai[dstX + ox + (dstY + oy) * width] = tile;

        }

      }
    }
    return ai;
  }

  /**
   * Gives each opaque tile value (nonzero top byte) a palette index in fontData, and -1 for the
   * rest. At most 20 distinct values get their own index. A cell with a later new value keeps the
   * array's default 0.
   */
  static void loadTileSets(int mapData[][])
  {
    int tileTypes[] = new int[20];
    int count = 0;
    for(int index = 0; index < 4; index++)
    {
      if(mapData[index] != null)
      {
        readMapSize(mapData[index]);
        fontData[index] = new byte[mapCols * mapRows + 3];
        fontData[index][mapCols * mapRows] = (byte)mapCols;
        fontData[index][mapCols * mapRows + 1] = (byte)mapRows;
        fontData[index][mapCols * mapRows + 2] = (byte)mapData[index][mapData[index].length - 1];
        for(int y = 0; y < mapRows; y++)
        {
          for(int x = 0; x < mapCols; x++)
          {
            int tile = mapData[index][x + y * mapCols];
            if((tile & 0xff000000) != 0)
            {
              if(count == 0)
              {
                tileTypes[count] = tile;
                fontData[index][x + y * mapCols] = (byte)count;
                count++;
              } else
              {
                int match;
                for(match = 0; match < count && tileTypes[match] != tile; match++);
                if(match < tileTypes.length)
                {
                  if(match >= count)
                  {
                    tileTypes[match] = tile;
                    count++;
                  }
                  fontData[index][x + y * mapCols] = (byte)match;
                }
              }
            } else
            {
              fontData[index][x + y * mapCols] = -1;
            }
          }

        }

      }
    }

    // The row buffer is hudPosX.length wide and is read as an 18x4 RGB image, so hudPosX needs at
    // least 72 entries.
    int[] tileStarts =new int[hudPosX.length];

    hudImages = new Image[count << 1];
    for(int k2 = 0; k2 < count; k2++)
    {
      int color = tileTypes[k2];
      int rowBuffer[] = tileStarts;
      for(int x = 0; x < rowBuffer.length; x++)
      {
        // A table value of -1 gives a transparent pixel. Otherwise each channel is scaled by
        // value/256. For example, 0xff8040 at 128 gives 0xff7f4020.
        int alpha = alphaTable[hudPosX[x]];
        // scale the colour by the table value, fully opaque
        if(alpha != -1)
          rowBuffer[x] = 0xff000000 | (color & 0xff00ff) * alpha >> 8 & 0xff00ff | (color & 0xff00) * alpha >> 8 & 0xff00;
        else
          rowBuffer[x] = 0;
      }

      Image tileImage = Image.createRGBImage(tileStarts, 18, 4, true);
      // Each palette colour fills two adjacent slots, 2k and 2k+1, with the same 9x4 crop.
      hudImages[(k2 << 1) + 1] = hudImages[k2 << 1] = Image.createImage(tileImage, 0, 0, 9, 4, 0);
    }

    // Both tables are dropped here, so they must be filled again before another call.
    hudPosX = null;
    alphaTable = null;
  }

	private static void readMapSize(int data[])
	{
	mapCols = data[data.length - 3];
	mapRows = data[data.length - 2];
	}

	/**
	 * hudState and decodeShorts are rebuilt only when the current layer has a tile set. They use
	 * the larger of the two layers' sizes. For example, with width 10, index 23 becomes 0x0302.
	 */
	static void readLayerSize(byte data[])
	{
	mapCols = data[data.length - 3];
	mapRows = data[data.length - 2];
	byte tmp[];
	if((tmp = fontData[Level.currentLayer()]) != null)
	{
	int width = tmp[tmp.length - 3];
	int height = tmp[tmp.length - 2];
	if(width < mapCols)
	width = mapCols;
	if(height < mapRows)
	height = mapRows;
	hudState = width * height;
	// column in the high byte, row in the low byte
	for(int index = 0; index < hudState; index++)
	decodeShorts[index] = (short)((index % width) << 8 | (index / width) & 0xff);

	}
	}

	public static void updateScoreText()
	{
	barGraphics.setClip(0, 0, 60, 9);
	barGraphics.setColor(0xcc0000);
	barGraphics.fillRect(0, 0, 60, 9);
	// The turn player's name and score always come first, whichever side they are.
	if(GameState.turnPlayer == 0)
		drawTextLine(barGraphics, (new StringBuffer()).append(fullNames[GameState.turnPlayer]).append(" ").append(GameState.playerA.score).append(Resources.loadString(407)).append(GameState.playerB.score).append(" ").append(fullNames[GameState.otherPlayer]).toString(), 30, keyHelp, 1, 1, 0);
	else
	drawTextLine(barGraphics, (new StringBuffer()).append(fullNames[GameState.turnPlayer]).append(" ").append(GameState.playerB.score).append(Resources.loadString(407)).append(GameState.playerA.score).append(" ").append(fullNames[GameState.otherPlayer]).toString(), 30, keyHelp, 1, 1, 0);
	updateTimerText();
	}

	public static void updateTimerText()
	{
	bufferGraphics.setClip(0, 0, 33, 18);
	bufferGraphics.setColor(0);
	bufferGraphics.fillRect(0, 0, 33, 9);
	// While enemyHit is set, a second line at y 10 shows "0" + max(enemyHp - 1, 0) + ":" + the
	// two-digit enemyTimer.
	if(enemyHit)
	{
	bufferGraphics.setColor(0);
	bufferGraphics.fillRect(0, 0, 33, 18);
	logBuffer.delete(0, logBuffer.length());
	logBuffer.append((new StringBuffer()).append('0').append(String.valueOf(enemyHp - 1 >= 0 ? enemyHp - 1 : 0)).append(':').toString());
	if(enemyTimer < 10)
	logBuffer.append('0');
	logBuffer.append(enemyTimer);
	drawTextLine(bufferGraphics, logBuffer.toString(), 14, 10, 1, 1, 0);
	}
	logBuffer.delete(0, logBuffer.length());
	  // The clock shows mm:ss from enemyIndex and enemyState. It stops at 45:00 in the first
	  // period and at 90:00 after that.
	  if (enemyIndex >= (endState == 1 ? 45 : 90)) {
	    logBuffer.append(String.valueOf(endState == 1 ? 45 : 90) + ':' + String.valueOf(0) + String.valueOf(0));
 	  } 
	else {
	    if (enemyIndex < 10) {
	      logBuffer.append('0');
 	    }
	    logBuffer.append(enemyIndex);
	    logBuffer.append(':');
	    if (enemyState < 10) {
	      logBuffer.append('0');
 	    }
	    logBuffer.append(enemyState);
	  }
	drawTextLine(bufferGraphics, logBuffer.toString(), 14, keyBack, 1, 1, 0);
	}

	public static void drawHudImage()
	{
	// Nothing is drawn in connect state 3. State 6 raises the frame by 10 px.
	if(connectState == 3)
	return;
	int i = 0;
	if(connectState == 6)
	i = 10;
	canvasGraphics.setClip(14, 200 - i + 8, 66, 11);
	canvasGraphics.drawImage(frameImage, 14, 200 - i + 8, 20);
	}

	public static void setMessage(String message)
	{
	currentMessage = message;
	frameGraphics.setClip(0, 0, 66, 11);
	frameGraphics.setColor(0xffff);
	frameGraphics.fillRect(0, 0, 66, 11);
	frameGraphics.setColor(0);
	frameGraphics.drawRect(0, 0, 65, 10);
	Unit unit;
	int noMove = 0;
	if ((unit = Unit.selectedUnit) != null && unitNames[unit.nameIndex].equals(message))
	{
	noMove = unit.pending > 0 ? 1 : 0;
	}
	   String label = currentMessage;
	   // In round mode 1 before round 4, the text is replaced by a formatted amount. The total is
	   // capped at 99, so boardData is read at most at index 596.
	   if ((GameState.roundMode == 1) && (GameState.roundCount < 4) && (connectState != 6) && (connectState != 2)) {
	     int paramInt = GameState.playerA.score + GameState.playerB.score - 1;
	     if (paramInt > 99) {
	       paramInt = 99;
 	     }
	     label = NumberText.formatAmount(paramInt, boardData[(6 * paramInt + 2)]);
 	   }
	drawTextLine(frameGraphics, label, 33, 2, 1, 1, 0);

	}

	private static void drawSelector(int count, int x, int type)
	{
	canvasGraphics.setClip(x - 1, 46, 15, 12);
	canvasGraphics.setColor(0);
	canvasGraphics.drawRect(x - 1, 46, 14, 11);
	canvasGraphics.setClip(x, 47, 13, 10);
	canvasGraphics.drawImage(backImage, x, 47 - count * 10, 0);
	}

	/**
	 * Icon sheets are vertical strips of h-high cells. A selected icon shows cell i and an
	 * unselected one shows cell i+1. For example, h 10 and i 2 selected draws the sheet 20 px
	 * higher.
	 */
	public static void drawIcon(Graphics g, int i, int x, int y, int type, boolean selected, boolean flip)
	{
	int w = 0;
	int h = 0;
	Image icon = null;
	switch(type)
	{
	case 0:
	w = 13;
	h = 10;
	icon = selected ? backImage : bgImage;
	break;

	case 1:
	w = 9;
	h = 7;
	icon = selected ? coinImage : cachedImage;
	break;
	}
	if(flip)
	{
	g.setClip(x - 1, y - 1, w + 2, h + 2);
	g.setColor(0);
	g.fillRect(x - 1, y - 1, w + 2, h + 2);
	}
	g.setClip(x, y, w, h);
	g.drawImage(icon, x, y - (selected ? i : i + 1) * h, 0);
	}

	public static int drawLocalized(Graphics g, int idx, int x, int y, int col, int align, int style)

	{
	return drawTextLine(g, Resources.loadString(idx), x, y, col, align, style);
	}

	/**
	 * arg6 align bits: 2 right-aligns, 1 centres horizontally, 8 centres vertically. Returns the
	 * measured width minus the last glyph's extra spacing.
	 */
	public static int drawTextLine(Graphics graphics, String text, int arg3, int arg4, int arg5, int arg6,
	int arg7)
	{
	if(text == null)
	{
	return 0;
	}
	  int len = text.length();
	  int style = arg5;
	  int col = arg7;
	  int align = arg6;
	int height;
	int width;
	int savedClipX;
	int x = arg3;
	int y = arg4;
 	int count ;
	char c;
	String data = text;
	Graphics gg = graphics;
	if(data == null)
	  return 0;
	  count = len;
	gg.setClip(0, 0, 176, 220);
	BitmapFont img = BitmapFont.glyphs[style + 8];
	img.select(col);
	height = colorBufferA[style] - baselineOffsets[style];
	width = Utils.measureText(data, style);
	  int space = style == 1 ? -1 : 0;
	effectTimerB = width;
	if((align & 2) != 0)
	x -= width;
	else
	if((align & 1) != 0)
	x -= width >> 1;
	if((align & 8) != 0)
	y -= height >> 1;
	for(int index = 0; index < count; index++)
	{
	c = data.charAt(index);
	// '~', '$' and '|' draw icons instead of glyphs. The clip is saved and restored around them.
	if(c == '~' || c == '$' || c == '|')
	{
	savedClipX = gg.getClipX();
	int savedClipY = gg.getClipY();
	int savedClipWidth = gg.getClipWidth();
	int savedClipHeight = gg.getClipHeight();
	if(c == '|')
	{
	// When confirmed, only items fully between cursorRow and cursorCol are drawn, but x still
	// advances.
	if(!confirmed || x - 3 > cursorRow && x - 3 + 6 < cursorCol)
	{
	int x1 = x;
	int y1 = y + 2;
	int x2 = 3;
	int y2 = 3;
	int color1 = 0xff8400;
	int color2 = 0xffa200;
	int deltaX = x1;
	int deltaY = y1;
	canvasGraphics.setColor(color2);
	canvasGraphics.fillRect(deltaX, deltaY, x2, y2);
	canvasGraphics.setColor(color1);
	canvasGraphics.drawLine(deltaX - 1, deltaY, deltaX - 1, deltaY + y2 - 1);
	canvasGraphics.drawLine(deltaX + x2, deltaY, deltaX + x2, deltaY + y2 - 1);
	canvasGraphics.drawLine(deltaX, deltaY - 1, deltaX + x2 - 1, deltaY - 1);
	canvasGraphics.drawLine(deltaX, deltaY + y2, deltaX + x2 - 1, deltaY + y2);
	}
	} else
	{
	  gg.setClip(0, 0, 176, 220);
	  if (c == '~')
	    gg.translate(0, 7);
	  Actor.shared.glyphSheet.draw(gg, c == '~' ? 13 : 33, 0, x + (c == '~' ? 3 : 9), y, 0, 0, 0);
	  if (c == '~')
	    gg.translate(0, -7);
	}
	gg.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	} else
	{
	   // glyph index of the character, -1 if the font has none
	   int charIndex = Utils.charToGlyph(c);
	   if (charIndex == -1)
	   {	           
		   // A character the font lacks still takes 4 px plus spacing.
		   x += space + 4;
	   } else
	   {
	           int sz = Utils.getGlyphWidth(img, charIndex);
	           if (!confirmed || x > cursorRow && x + sz < cursorCol)
	           {
	               img.drawGlyph(graphics, charIndex, x, y, 0, 0, 0);
	           }
	           // rgbMask adds -1 px per glyph for style 0 and nothing for styles 1 and 2. Style 1
	           // also subtracts 1 through space.
	           x += sz + rgbMask[style] + space;
	         }
	       }
	     }

	   return effectTimerB - rgbMask[style];
	 }

	  /**
	   * With hasWon, optionA and optionB are added to the scores. Outside endState 99, a tie is
	   * broken by optionA against B's score when recordOpen, and by A's score against optionB
	   * otherwise. Without hasWon only a strictly higher A score counts.
	   */
	  public static boolean isPlayerAhead()
	  {
	    if (endState == 99)
	    {
	      if (hasWon) {
	        if (GameState.playerA.score + optionA > GameState.playerB.score + optionB) {
	          return true;
	        }
	        return false;
	      }
	      if (GameState.playerA.score > GameState.playerB.score) {
	        return true;
	      }
	      return false;
	    }
	    if (((hasWon) || (GameState.playerA.score <= GameState.playerB.score)) && ((!hasWon) || ((GameState.playerA.score + optionA <= GameState.playerB.score + optionB) && ((GameState.playerA.score + optionA != GameState.playerB.score + optionB) || ((!recordOpen) || (optionA <= GameState.playerB.score)) && ((recordOpen) || (GameState.playerA.score <= optionB)))))) 		{
	      return false;
 	    }
	    return true;
	  }

	/**
	 * Also empties the channel queue, since equal head and tail mean empty.
	 */
	static void resetChannels()
	{
	clockHour = 0;
	  clockMinute = 0;
	  clockSecond = 0;
	  clockDay = 0;
	  clockSnooze = 0;
	  clockAlarm = 0;
	  clockMonth = 0;

	for(int index = 0; index < 6; index++)
	{
	channelVolumes[index] = 0;
	channelTimes[index] = 0L;
	}

	codeB = 0;
	codeA = 0;
	}

	static void resetClockFields()
	{
	clockHour = 0;
	clockMinute = 0;
	clockSecond = 0;
	clockDay = 0;
	clockSnooze = 0;
	clockAlarm = 0;
	clockMonth = 0;
	}

	// ring buffer of six entries; false when full
	private static boolean enqueueChannel(int value)
	{
	// One slot always stays free to tell full from empty, so at most five values are queued.
	if((codeA + 1) % 6 == codeB)
	return false;
	channelVolumes[codeA] = value;
	codeA = (byte)((codeA + 1) % 6);
	return true;
	}

	static boolean hasFlag(int flag)
	{
	// In screen state 2 at phase 50, bits 1, 4, 0x10 and 0x40 also match 0x4000, 0x8000, 0x10000
	// and 0x20000.
	if(screenState == 2 && animPhase == 50)
	{
	if((flag & 1) != 0)
	flag |= 0x4000;
	if((flag & 4) != 0)
	flag |= 0x8000;
	if((flag & 0x10) != 0)
	flag |= 0x10000;
	if((flag & 0x40) != 0)
	flag |= 0x20000;
	}
	if((clockHour & flag) != 0)
	return true;
	return false;
	}

	static boolean hasPending()
	{
	if(clockMinute != 0)
	return true;
	return false;
	}

	static boolean isDaySet(int day)
	{
	if((clockDay & day) != 0)
	return true;
	return false;
	}

			}
