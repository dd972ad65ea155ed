import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
  public int frameCounter;
  public int bgOffset;
  public int bonusTimer;
  public int stackHeight;
  public int laserTimer;
  public boolean ringActive;
  public boolean fxActive;
  public int level;
  public int fxStep;
  public int loadProgress;
  public int[] _baseWX;
  public int[] _baseWY;
  public int curIndex;// shared loop index, also read by the per-sprite drawing helpers
  public int stackCounter;
  public boolean is_freezy;
  public boolean is_bottom;
  public boolean deathFinished;
  public GameSprite player;
  public GameSprite[] enemies;
  public GameSprite[] items;
  public GameSprite[] bullets;
  public int _nLoadingStep;///< Loading step
  public int cntvg;
  public boolean is_one;
  public int baseX;
  public int baseY;
  public boolean flipped;
  public GameSprite[] effects;
  Player BGM;
  public int n;
  private Image[] layerImages;
  private Graphics[] layerGraphics;
  protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
  protected Image[] images;
  protected int param;
  protected int value;
  protected int result;
  public int[] score_sum;
  protected static final String[] PASS_NAME = { "菜单", "第一关", "第二关", "第三关" };
  private byte layerIndex;
  private int ringFrame;

  /**
   * Draws the text four times in the border color, offset by one pixel in each direction, then
   * once in the body color on top. The body pass must come last or the outline covers it.
   */
  private void drawOutlinedString(Graphics g, int x, int y, String text, int bodyColor, int borderColor) {
    g.setColor(borderColor);// set border color
    g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
    g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
    g.setColor(bodyColor);// set font color
    g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);

  }

  /**
   * Draws up to 7 digits right to left, with x as the position of the last digit and each earlier
   * digit 8 px further left. For example, 305 puts 5 at x, 0 at x-8 and 3 at x-16. There are no
   * leading zeros, and only the lowest 7 digits show. This overwrites the shared curIndex.
   */
  private void drawNumber(Graphics g, int x, int y, int number) {
    int n;
    n = number;
    for( curIndex = 0; curIndex < 7; curIndex++ ) {
      if( n == 0 ) {
        // A value of 0 still draws a single "0" digit. Any other value stops as soon as its digits
        // run out.
        if( curIndex == 0 ) {
          drawClippedImage(g, x,
              y, images[ 60 ],
              72, 0, 8,
              10);
        }

        return;
      }
      // In the strip, digits 1 to 9 sit at source x (d-1)*8 and 0 sits last at x 72, so 0 needs
      // its own case.
      if( n % 10 == 0 ) {
        drawClippedImage(g, x - 8 * curIndex,
            y, images[ 60 ],
            72, 0, 8,
            10);
      }
      else {
        drawClippedImage(g, x - 8 * curIndex,
            y, images[ 60 ],
            n % 10 * 8 - 8, 0,
            8, 10);
      }
      n /= 10;
    }


  }

  private void drawLoadingScreen(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, 176, 220);

    g.setColor(255, 0, 0);
    g.drawString("示例工作室", 88, 40, Graphics.HCENTER | Graphics.TOP);

    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("加载中...", 15, 180, Graphics.LEFT | Graphics.TOP);

    if( _nLoadingStep == 0 ) {
      g.setColor(0x000000);
      g.drawRect(38, 134, 101, 10);
      g.setColor(0xff0000);
      g.fillRect(39, 135, loadProgress, 9);

    }
  }

  private void drawLogo(Graphics g) {
    g.drawImage(images[ 71 ], 4, 37, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Fills one 176x48 layer (3 rows of 11 tiles, 16 px each). tileType % 3 picks the tile table and
   * sheet, and group g = (tileType-1)/3 picks the layer g % 6. Any exception, such as an index
   * past a table, is swallowed and leaves the layer partly drawn.
   */
  private void drawStageTiles(int tileType) {
    MapData mapData = new MapData();
    try {

      if( (tileType) % 3 == 1 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int block1 = 2;
        while( block1 >= 0 ) {
          int block2 = 10;
          while( block2 >= 0 ) {
            // Each table row holds 11 tiles, and later groups read earlier rows. tileType 1 reads
            // rows 98 to 100 and tileType 4 reads rows 95 to 97. The sheet is 12 tiles wide.
            byte i = MapData.tilesA[ (block1 + (98 - 3 * (((tileType) - 1) / 3))) * 11 + block2 ];
            drawClippedImage(layerGraphics[ layerIndex ],
                16 * block2,
                16 * block1,
                images[ 87 ],

                16 * (i % 12), 16 * (i / 12),
                16, 16);
            block2--;
          }
          block1--;
        }
      }

      else if( (tileType) % 3 == 2 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int block1 = 2;
        while( block1 >= 0 ) {
          for( int block2 = 10; block2 >= 0; block2-- ) {
            // For these tile types (tileType-2)/3 equals g, so the base row is 105-3g. The sheet
            // is 8 tiles wide.
            byte i = MapData.tilesB[ (block1 + ((3 * 35) - 3 * (((tileType) - 2) / 3))) * 11 + block2 ];

            drawClippedImage(layerGraphics[ layerIndex ],
                16 * block2,
                16 * block1,
                images[ 103 ],


                16 * (i % 8), 16 * (i / 8),
                16, 16);
          }
          block1--;
        }

      }

      else if( (tileType) % 3 == 0 ) {

        layerIndex = (byte) (((tileType) - 1) / 3 % 6);
        int block1 = 2;
        while( block1 >= 0 ) {
          int block2 = 10;
          while( block2 >= 0 ) {
            // (tileType-3)/3 equals g here, so the base row is 108-3g. The sheet is 18 tiles wide.
            byte i = MapData.tilesC[ (block1 + ((3 * 36) - 3 * (((tileType) - 3) / 3))) * 11 + block2 ];
            drawClippedImage(layerGraphics[ layerIndex ],
                16 * block2,
                16 * block1,
                images[ 120 ],


                16 * (i % 18), 16 * (i / 18),
                16, 16);
            block2--;
          }
          block1--;
        }


      }
    }
    catch( Exception e ) {
    }
    mapData = null;
  }

  /**
   * Clears the 176x220 screen to black, then stacks the six 48 px layers.
   */
  private void drawBackground(Graphics g) {
    g.setColor(0x000000);
    g.setClip(0, 0, 176, 220);
    g.fillRect(0, 0, 176, 220);


    // A ring can only flash while the player is active.
    if( player.active == false ) {
      ringActive = false;
    }
    if( ringActive ) {

      // While the ring runs, 8 of every 16 laserTimer values leave only the black fill, which
      // makes the background flash.
      if( (laserTimer % 16 == 0 ||
          laserTimer % 16 == 1 ||
          laserTimer % 16 == 4 ||
          laserTimer % 16 == 5 ||
          laserTimer % 16 == 6 ||
          laserTimer % 16 == 7 ||
          laserTimer % 16 == 10 ||
          laserTimer % 16 == 11) )
        return;
    }

    // The layer last filled (layerIndex) lands in slot 0 at the top, and older layers follow
    // downward. For example, with layerIndex 2, layer 2 sits at bgOffset-80, layer 1 at +48 and
    // layer 0 at +96. Raising bgOffset scrolls all six down together.
    curIndex = 5;
    while( curIndex >= 0 ) {
      g.drawImage(layerImages[ curIndex ],
          0,
          (6 - curIndex + layerIndex) % 6 * 48 + bgOffset - 80,
          Graphics.LEFT | Graphics.TOP);
      curIndex--;
    }

  }

  /**
   * Runs once per frame and advances every player timer it checks, so calling it twice in a frame
   * doubles their speed.
   */
  private void drawPlayerEffects(Graphics g) {
    frameCounter++;
    // Because the reset happens before the checks, frameCounter stays in 0..11. The aura shows
    // image 1+3k for frames 0-3, 2+3k for 4-5, 3+3k for 6-10 and 2+3k for 11, where k =
    // player.kind/3.
    if( frameCounter >= 12 ) {
      frameCounter = 0;
    }
    if( frameCounter < 4 && canAttack() ) {
      g.drawImage(images[ 1 + 3 * (player.kind / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( frameCounter < 6 && canAttack() ) {
      g.drawImage(images[ 2 + 3 * (player.kind / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( frameCounter < 11 && canAttack() ) {
      g.drawImage(images[ 3 + 3 * (player.kind / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }
    else if( frameCounter <= 12 && canAttack() ) {
      g.drawImage(images[ 2 + 3 * (player.kind / 3) ],
          player.x - 16,
          player.y - 16,
          Graphics.LEFT | Graphics.TOP);

    }

    if( is_one ) {
      // cntvg goes from -1 back to 0 after the increment, so the next run starts counting from
      // zero.
      if( cntvg > 22 ) {
        is_one = false;
        cntvg = -1;
      }
      cntvg++;
    }


    if( is_freezy && player.is_hito ) {
      // player.delay runs 0..14, showing three images for 5 frames each (for example, delay 7
      // shows image 33).
      if( player.delay < 15 ) {
        g.drawImage(images[ 32 + (player.delay / 5) ],
            player.x - 20,
            player.y - 20,
            Graphics.LEFT | Graphics.TOP);
      }
      else {
        player.is_hito = false;
        is_freezy = false;
      }
      player.delay++;
    }
    else if( player.is_hito ) {
      if( player.delay < 15 ) {
        g.drawImage(images[ 35 + (player.delay / 5) ],
            player.x - 20,
            player.y - 20,
            Graphics.LEFT | Graphics.TOP);
      }
      else {
        is_freezy = false;
      }
      player.delay++;
    }

    if( player.is_die ) {
      player.cnt_attz++;
      // The death sequence lasts 35 frames before the player goes inactive and deathFinished is
      // set.
      if( player.cnt_attz >= 35 ) {
        player.active = false;
        deathFinished = true;
      }
    }


    // The effect shows steadily up to 81, then blinks with 3-frame gaps at 82-84, 88-90 and 94-96,
    // and ends after 100. bonusTimer is never reset here, so it must be zeroed before is_bottom is
    // set.
    if( is_bottom ) {
      if( bonusTimer < 82 ) {
        g.drawImage(images[ 31 ],
            player.x - 24,
            player.y - 24,
            Graphics.LEFT | Graphics.TOP);

      }
      else if( bonusTimer >= 85 ) {
        if( bonusTimer < 88 ) {
          g.drawImage(images[ 31 ],
              player.x - 24,
              player.y - 24,
              Graphics.LEFT | Graphics.TOP);

        }
        else if( bonusTimer >= 91 ) {
          if( bonusTimer < 94 ) {
            g.drawImage(images[ 31 ],
                player.x - 24,
                player.y - 24,
                Graphics.LEFT | Graphics.TOP);

          }
          else if( bonusTimer >= 97 ) {
            g.drawImage(images[ 31 ],
                player.x - 24,
                player.y - 24,
                Graphics.LEFT | Graphics.TOP);
          }
        }
      }
      if( bonusTimer >= 100 ) {
        is_bottom = false;
      }
      bonusTimer++;
    }

    if( player.is_act ) {


      g.drawImage(images[ 65 + player.counter / 2 ],
          player.x + player.offsetX - 8,
          player.y + player.offsetY - 8,
          Graphics.LEFT | Graphics.TOP);


      player.counter++;
      // counter 0..7 shows images 65 to 68 for two frames each, then the flag clears and the
      // counter resets for the next use.
      if( player.counter > 7 ) {
        player.is_act = false;
        player.counter = 0;
      }
    }
  }

  private void drawFxEffect(Graphics g) {

    // Above 15, fxStep is clamped to 13, 14 or 15 with the same remainder mod 3, so the rung
    // pattern keeps its phase. The loop draws pairs at fxStep, fxStep-3 and so on down to 0. For
    // example, level 7 draws rungs 7, 4 and 1, each pair mirrored and 6 px higher per step.
    fxStep = level;
    if( fxStep > 15 && (fxStep % 3 == 0) ) {
      fxStep = 15;
    }
    if( fxStep > 15 && (fxStep % 3 == 1) ) {
      fxStep = 13;
    }
    if( fxStep > 15 && (fxStep % 3 == 2) ) {
      fxStep = 14;
    }
    while( fxStep >= 0 ) {
      g.drawImage(images[ getCharImageIndex(fxStep) ],
          player.x - 7 - fxStep - 16,
          player.y - 31 - fxStep * 6,
          Graphics.LEFT | Graphics.TOP);
      g.drawImage(images[ getCharImageIndex(fxStep) ],
          player.x + 7 + fxStep - 16,
          player.y - 31 - fxStep * 6,
          Graphics.LEFT | Graphics.TOP);
      fxStep -= 3;
    }

    level++;
    // The effect lasts 51 frames and then resets level for the next trigger.
    if( level > 50 ) {
      fxActive = false;
      level = 0;
    }
  }

  private int getCharImageIndex(int h) {
    if( h <= 2 ) {
      return 19;
    }
    else if( h <= 7 ) {
      return 20;
    }
    else if( h <= 12 ) {
      return 21;
    }
    return h > 15 ? 0 : 22;
  }

  private int getFrameIndex(int num) {
    if( num <= 3 ) {
      return 78;
    }
    else if( num <= 8 ) {
      return 79;
    }
    else if( num <= 13 ) {
      return 80;
    }
    return num > 18 ? 0 : 81;
  }

  /**
   * There are 25 item slots. kind % 3 selects an 8, 16 or 32 px sprite set, centered on the item
   * position. This overwrites curIndex.
   */
  private void drawItems(Graphics g) {
    curIndex = 0;
    while( curIndex < 25 ) {
      if( items[ curIndex ].active ) {
        switch( items[ curIndex ].kind % 3 ) {
          case 0:
            drawStateImage(10, items[ curIndex ].type,
                items[ curIndex ].x - 4,
                items[ curIndex ].y - 4, g);

            break;
          case 1:
            drawStateImage(13, items[ curIndex ].type,
                items[ curIndex ].x - 8,
                items[ curIndex ].y - 8, g);

            break;
          case 2:
            drawStateImage(16, items[ curIndex ].type,
                items[ curIndex ].x - 16,
                items[ curIndex ].y - 16, g);

            break;
        }

      }
      curIndex++;
    }

  }

  /**
   * stackHeight is counted in 8 px units above the player. For example, with stackHeight 10, image
   * 23 is clipped to 80 px at y-88, then a full image 24 goes at y-56, then image 24 is clipped to
   * 16 px at y-24.
   */
  private void drawStack(Graphics g) {
    stackCounter = stackHeight;
    drawClippedImage(g,
        player.x - 16,
        player.y - stackCounter * 8 - 8,
        images[ 23 ],

        0, 0,
        32, stackCounter * 8);
    if( stackCounter <= 4 ) {
      return;
    }
    stackCounter -= 4;
    while( stackCounter > 4 ) {
      g.drawImage(images[ 24 ],
          player.x - 16,
          player.y - stackCounter * 8 - 8,
          Graphics.LEFT | Graphics.TOP);
      stackCounter -= 4;
    }
    drawClippedImage(g,
        player.x - 16,
        player.y - stackCounter * 8 - 8,
        images[ 24 ],


        0, 0,
        32, stackCounter * 8);
  }

  /**
   * Draws six 32 px copies of image 24 upward from baseY, raised by stackHeight*8. This overwrites
   * stackCounter.
   */
  private void drawStackBase(Graphics g) {

    stackCounter = 0;
    while( stackCounter < 6 ) {
      g.drawImage(images[ 24 ],
          baseX - 16,
          baseY - stackCounter * 32 - 32 - stackHeight * 8,

          Graphics.LEFT | Graphics.TOP);

      stackCounter++;
    }
  }

  /**
   * The ring lasts 36 laserTimer frames, and ringFrame = laserTimer % 3 cycles through images
   * 25-27 for the straight arms and 28-30 for the diagonals. laserTimer is not reset here, so it
   * must be zeroed before ringActive is set or the ring ends at once. The pic_len - pic_len terms
   * cancel, and each ring sits 2*pic_len or 2*pic_len2 further out than the previous one.
   */
  private void drawRingEffect(Graphics g) {
    int pic_len = 36;
    final int pic_len2 = 28;

    if( laserTimer >= 36 ) {
      ringActive = false;
      return;
    }

    // This must be set before the drawFlippedImage calls below, which add ringFrame to their
    // index.
    ringFrame = laserTimer % 3;
    drawFlippedImage(25, player.x - 12,
        player.y + 20 + pic_len - pic_len,
        g);

    drawFlippedImage(25, player.x - 12,
        player.y - 20 - pic_len - pic_len,
        g);

    g.drawImage(images[ 25 + ringFrame ],
        player.x + 24 + pic_len - pic_len,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 25 + ringFrame ],
        player.x - 24 - pic_len - pic_len,
        player.y - 12,

        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + pic_len2 - pic_len2,
        player.y + 12 + pic_len2 - pic_len2,
        Graphics.LEFT | Graphics.TOP);

    drawFlippedImage(28, player.x - 16 - pic_len2 - pic_len2,
        player.y + 12 + pic_len2 - pic_len2,
        g);

    drawFlippedImage(28, player.x + 16 + pic_len2 - pic_len2,
        player.y - 12 - pic_len2 - pic_len2,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - pic_len2 - pic_len2,
        player.y - 12 - pic_len2 - pic_len2,
        Graphics.LEFT | Graphics.TOP);

    drawFlippedImage(25, player.x - 12,
        player.y + 20 + pic_len - pic_len + 2 * pic_len,
        g);

    drawFlippedImage(25, player.x - 12,
        player.y - 20 - pic_len - pic_len - 2 * pic_len,
        g);

    g.drawImage(images[ 25 + ringFrame ],
        player.x + 24 + pic_len - pic_len + 2 * pic_len,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 25 + ringFrame ],
        player.x - 24 - pic_len - pic_len - 2 * pic_len,
        player.y - 12,
        Graphics.LEFT | Graphics.TOP);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + pic_len2 - pic_len2 + 2 * pic_len2,
        player.y + 12 + pic_len2 - pic_len2 + 2 * pic_len2,
        Graphics.LEFT | Graphics.TOP);

    drawFlippedImage(28, player.x - 16 - pic_len2 - pic_len2 - 2 * pic_len2,
        player.y + 12 + pic_len2 - pic_len2 + 2 * pic_len2,
        g);

    drawFlippedImage(28, player.x + 16 + pic_len2 - pic_len2 + 2 * pic_len2,
        player.y - 12 - pic_len2 - pic_len2 - 2 * pic_len2,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - pic_len2 - pic_len2 - 2 * pic_len2,
        player.y - 12 - pic_len2 - pic_len2 - 2 * pic_len2,
        Graphics.LEFT | Graphics.TOP);

    drawFlippedImage(25, player.x - 12,
        player.y + 20 + pic_len - pic_len + 2 * pic_len + 2 * pic_len,
        g);

    drawFlippedImage(25, player.x - 12,
        player.y - 20 - pic_len - pic_len - 2 * pic_len - 2 * pic_len,
        g);


    g.drawImage(images[ 28 + ringFrame ],
        player.x + 16 + pic_len2 - pic_len2 + 2 * pic_len2 + 2 * pic_len2,
        player.y + 12 + pic_len2 - pic_len2 + 2 * pic_len2 + 2 * pic_len2,
        Graphics.LEFT | Graphics.TOP);

    drawFlippedImage(28, player.x - 16 - pic_len2 - pic_len2 - 2 * pic_len2 - 2 * pic_len2,
        player.y + 12 + pic_len2 - pic_len2 + 2 * pic_len2 + 2 * pic_len2,
        g);

    drawFlippedImage(28, player.x + 16 + pic_len2 - pic_len2 + 2 * pic_len2 + 2 * pic_len2,
        player.y - 12 - pic_len2 - pic_len2 - 2 * pic_len2 - 2 * pic_len2,
        g);

    g.drawImage(images[ 28 + ringFrame ],
        player.x - 16 - pic_len2 - pic_len2 - 2 * pic_len2 - 2 * pic_len2,
        player.y - 12 - pic_len2 - pic_len2 - 2 * pic_len2 - 2 * pic_len2,
        Graphics.LEFT | Graphics.TOP);

    laserTimer++;
  }

  /**
   * Draws enemies[curIndex] with cnt_attz 0..12 across images 38-40. At 4 and 8 both adjacent
   * ranges match, so two frames are drawn. When flipped, the sprite moves down 1 px per count.
   */
  private void drawEnemyWalk(Graphics g, int x, int y) {

    if( 0 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 4 ) {
      g.drawImage(images[ 38 ],

          enemies[ curIndex ].x - 8 + x,
          flipped ? enemies[ curIndex ].y - 8 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 8 + y,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 4 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 8 ) {
      g.drawImage(images[ 39 ],

          enemies[ curIndex ].x - 8 + x,
          flipped ? enemies[ curIndex ].y - 8 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 8 + y,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 8 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 12 ) {
      g.drawImage(images[ 40 ],
          enemies[ curIndex ].x - 8 + x,
          flipped ? enemies[ curIndex ].y - 8 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 8 + y,
          Graphics.LEFT | Graphics.TOP);

    }
  }

  /**
   * Same as drawEnemyWalk for the 32 px set 41-44, with shared boundaries at 4, 6 and 9.
   */
  private void drawEnemyFrames(Graphics g, int x, int y) {

    if( 0 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 4 ) {
      g.drawImage(images[ 41 ],
          enemies[ curIndex ].x - 16 + x,
          flipped ? enemies[ curIndex ].y - 16 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 16 + y,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 4 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 6 ) {
      g.drawImage(images[ 42 ],
          enemies[ curIndex ].x - 16 + x,
          flipped ? enemies[ curIndex ].y - 16 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 16 + y,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 6 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 9 ) {
      g.drawImage(images[ 43 ],
          enemies[ curIndex ].x - 16 + x,
          flipped ? enemies[ curIndex ].y - 16 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 16 + y,
          Graphics.LEFT | Graphics.TOP);

    }
    if( 9 <= enemies[ curIndex ].cnt_attz && enemies[ curIndex ].cnt_attz <= 12 ) {
      g.drawImage(images[ 44 ],
          enemies[ curIndex ].x - 16 + x,
          flipped ? enemies[ curIndex ].y - 16 + y + enemies[ curIndex ].cnt_attz : enemies[ curIndex ].y - 16 + y,
          Graphics.LEFT | Graphics.TOP);

    }
  }

  /**
   * Takes the first inactive slot of 30, and when all are active, nothing is spawned. A negative
   * start count delays the effect by timerOffset frames. The position comes from
   * enemies[curIndex].
   */
  private void spawnEnemyEffect(int xOffset, int yOffset, int timerOffset, int type) {
    int i = 0;
    while( i < 30 ) {
      if( effects[ i ].active ) {
        i++;
        continue;
      }

      effects[ i ].x = enemies[ curIndex ].x + xOffset;
      effects[ i ].y = enemies[ curIndex ].y + yOffset;
      effects[ i ].active = true;
      effects[ i ].cnt_attz = 0 - timerOffset;
      effects[ i ].misc = type;
      break;
    }

  }

  private void spawnPlayerEffect(int xOffset, int yOffset, int timerOffset, int type) {
    int i = 0;
    while( i < 30 ) {
      if( effects[ i ].active ) {
        i++;
        continue;
      }

      effects[ i ].x = player.x + xOffset;
      effects[ i ].y = player.y + yOffset;
      effects[ i ].active = true;
      effects[ i ].cnt_attz = 0 - timerOffset;
      effects[ i ].misc = type;
      break;
    }

  }

  /**
   * Each effect lives 13 visible frames (0..12) after any delay, then frees its slot. Types 1 and
   * 3 use the 16 px set, and all others use the 32 px set. This overwrites curIndex.
   */
  private void updateEffects(Graphics g) {
    curIndex = 0;
    while( curIndex < 30 ) {
      if( effects[ curIndex ].active ) {
        // Types below 3 drift down 1 px per frame while flipped, even during their delay.
        if( flipped ) {
          if( effects[ curIndex ].misc < 3 ) {
            effects[ curIndex ].y++;
          }
        }
        if( effects[ curIndex ].cnt_attz < 0 ) {
          effects[ curIndex ].cnt_attz++;
        }
        else {

          if( effects[ curIndex ].misc == 1 ||
              effects[ curIndex ].misc == 3 ) {
            if( 0 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 4 ) {
              g.drawImage(images[ 38 ],
                  effects[ curIndex ].x - 8,
                  effects[ curIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 4 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 8 ) {
              g.drawImage(images[ 39 ],
                  effects[ curIndex ].x - 8,
                  effects[ curIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 8 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 12 ) {
              g.drawImage(images[ 40 ],
                  effects[ curIndex ].x - 8,
                  effects[ curIndex ].y - 8,
                  Graphics.LEFT | Graphics.TOP);

            }
          }
          else {
            if( 0 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 4 ) {
              g.drawImage(images[ 41 ],
                  effects[ curIndex ].x - 16,
                  effects[ curIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 4 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 6 ) {
              g.drawImage(images[ 42 ],
                  effects[ curIndex ].x - 16,
                  effects[ curIndex ].y - 16,

                  Graphics.LEFT | Graphics.TOP);
            }
            if( 6 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 9 ) {
              g.drawImage(images[ 43 ],
                  effects[ curIndex ].x - 16,
                  effects[ curIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
            if( 9 <= effects[ curIndex ].cnt_attz && effects[ curIndex ].cnt_attz <= 12 ) {
              g.drawImage(images[ 44 ],
                  effects[ curIndex ].x - 16,
                  effects[ curIndex ].y - 16,
                  Graphics.LEFT | Graphics.TOP);

            }
          }
          effects[ curIndex ].cnt_attz++;

          if( effects[ curIndex ].cnt_attz > 12 ) {
            effects[ curIndex ].active = false;
          }

        }
      }
      curIndex++;
    }

  }

  /**
   * Draws the image, then a mirrored copy shadowOffset px to the right. A new Image is created on
   * every call.
   */
  private void drawShadowedImage(int imageIndex, int xOffset, int yOffset, int shadowOffset, Graphics g) {

    g.drawImage(images[ imageIndex ],
        xOffset,
        yOffset,

        Graphics.LEFT | Graphics.TOP);


    Image mirroredImage = Image.createImage(images[ imageIndex ],
        0, 0,
        images[ imageIndex ].getWidth(), images[ imageIndex ].getHeight(),
        Sprite.TRANS_MIRROR);
    g.drawImage(mirroredImage,
        xOffset + shadowOffset,
        yOffset,
        Graphics.LEFT | Graphics.TOP);

    mirroredImage = null;

  }

  /**
   * Rotates images[imageIndex + ringFrame] by 90 degrees, so the result depends on the last
   * ringFrame set. A new Image is built on every call.
   */
  private void drawFlippedImage(int imageIndex, int x, int y, Graphics g) {

    Image image = Image.createImage(images[ imageIndex + ringFrame ],
        0, 0,
        images[ imageIndex + ringFrame ].getWidth(), images[ imageIndex + ringFrame ].getHeight(),
        Sprite.TRANS_ROT90);
    g.drawImage(image,
        x, y,
        Graphics.LEFT | Graphics.TOP);

    image = null;
  }

  private void drawFlippedImageAt(int imageIndex, int x, int y, Graphics g) {

    Image image = Image.createImage(images[ imageIndex ],
        0, 0,
        images[ imageIndex ].getWidth(), images[ imageIndex ].getHeight(),
        Sprite.TRANS_ROT90);
    g.drawImage(image,
        x, y,
        Graphics.LEFT | Graphics.TOP);

    image = null;
  }

  /**
   * Even frames 0..6 show imgId and odd frames 1..7 show imgId+1. Any other value draws nothing.
   */
  private void drawSwitchFrame(int imgId, int frameNo, int xPos, int yPos, Graphics g) {

    switch( frameNo ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,
            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 3:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 5:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 6:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 7:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * frameNo 0..11 cycles imgId, +1, +2 at bullets[curIndex], and any other value draws nothing.
   */
  private void drawAnimatedFrame(int imgId, int offset, int frameNo, Graphics g) {
    switch( frameNo ) {
      case 0:
        g.drawImage(images[ imgId ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 2:
        g.drawImage(images[ imgId + 2 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 3:
        g.drawImage(images[ imgId ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 4:
        g.drawImage(images[ imgId + 1 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 5:
        g.drawImage(images[ imgId + 2 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 6:
        g.drawImage(images[ imgId ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 7:
        g.drawImage(images[ imgId + 1 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);
        break;
      case 8:
        g.drawImage(images[ imgId + 2 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 9:
        g.drawImage(images[ imgId ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 10:
        g.drawImage(images[ imgId + 1 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 11:
        g.drawImage(images[ imgId + 2 ],
            bullets[ curIndex ].x - offset,
            bullets[ curIndex ].y - offset,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * State 0 shows +0, states 1 and 2 show +1, and states 3 and 4 show +2. Any other state draws
   * nothing.
   */
  private void drawStateImage(int imgId, int state, int xPos, int yPos, Graphics g) {

    switch( state ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
        g.drawImage(images[ imgId + 1 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 3:
        g.drawImage(images[ imgId + 2 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
        g.drawImage(images[ imgId + 2 ],
            xPos,
            yPos,

            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }

  /**
   * Types 0 and 5 show +0, types 1, 4, 6 and 9 show +1, and types 2, 3, 7 and 8 show +2. Any other
   * type draws nothing.
   */
  private void drawTypedImage(int imgId, int offset, int type, int xPos, int yPos, Graphics g) {

    switch( type ) {
      case 0:
        g.drawImage(images[ imgId ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 1:
      case 9:
        g.drawImage(images[ imgId + 1 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 2:
      case 3:
      case 7:
      case 8:
        g.drawImage(images[ imgId + 2 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 4:
      case 6:
        g.drawImage(images[ imgId + 1 ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;
      case 5:
        g.drawImage(images[ imgId ],
            xPos - offset,
            yPos - offset,


            Graphics.LEFT | Graphics.TOP);

        break;

    }
  }
}
