/*
 * Draws the left fighter from body and leg images held on BoxingCanvas, choosing a pose from
 * leftFighter.frame and placing it relative to leftFighterX. The walking and idle poses advance
 * the canvas's leftAnimMode counter on each draw, so they animate only while draw is called every
 * frame. Some body images are loaded from /p<Fighter.firstIndex>/ on first use and cached on the
 * canvas. Anchors 33, 36 and 40 are HCENTER|BOTTOM, LEFT|BOTTOM and RIGHT|BOTTOM, so the y values
 * 328 and 262 are bottom edges.
 */
import javax.microedition.lcdui.Graphics;

final class PlayerSprite {

  PlayerSprite(BoxingCanvas gameCanvas) {
    game = gameCanvas;
  }



  /**
   * Frame values with no case, such as 15, draw nothing.
   */
  public final void draw(Graphics g) {
    switch (game.leftFighter.frame) {
      case 0:
        drawIdle(g);
        return;

      case 1:
        // leftAnimMode / 4 % 4 shows each leg image for four draws in a sixteen-draw cycle: counts
        // 0 to 3 pick legs 0, counts 4 to 7 pick legs 1, and count 16 wraps back to legs 0. The
        // per-image x shifts line the legs up under the body.
        game.leftAnimMode++;
        if (game.leftAnimMode / 4 % 4 == 0) {
          g.drawImage(game.legsImagesP1[0], game.leftFighterX - 1, 328, 33);
        } else if (game.leftAnimMode / 4 % 4 == 1) {
          g.drawImage(game.legsImagesP1[1], game.leftFighterX + 6, 328, 33);
        } else if (game.leftAnimMode / 4 % 4 == 2) {
          g.drawImage(game.legsImagesP1[2], game.leftFighterX - 1, 328, 33);
        } else if (game.leftAnimMode / 4 % 4 == 3) {
          g.drawImage(game.legsImagesP1[3], game.leftFighterX + 5, 328, 33);
        }
        g.drawImage(game.bodyImagesP1[1], game.leftFighterX - 13, 261, 36);
        return;

      case 3:
        drawPose3(g);
        return;

      case 4:
        drawPose4(g);
        return;

      case 5:
        drawPose5(g);
        return;

      case 6:
        drawPose6(g);
        return;

      case 8:
        drawPose8(g);
        return;

      case 2:
        // In this and most poses the body is bottom-anchored at 262 above legs at 328, and each x
        // offset aligns that pair of images.
        g.drawImage(game.legsImagesP1[0], game.leftFighterX - 11, 328, 36);
        g.drawImage(game.bodyImagesP1[2], game.leftFighterX + 3, 262, 36);
        return;

      case 9:
        // The image is loaded on first use and cached on the canvas. The path depends on
        // Fighter.firstIndex, so a cached image stays from whichever index was active when it
        // was first drawn.
        if (game.cachedImage2 == null) {
          game.cachedImage2 = BoxingCanvas.loadImage((new StringBuffer("/p")).append(Fighter.firstIndex).append("/body90.png").toString());
        }
        g.drawImage(game.cachedImage2, game.leftFighterX, 328, 33);
        return;

      case 10:
        // Same first-use load as case 9, here for body70.png into cachedImage1.
        if (game.cachedImage1 == null) {
          game.cachedImage1 = BoxingCanvas.loadImage((new StringBuffer("/p")).append(Fighter.firstIndex).append("/body70.png").toString());
        }
        g.drawImage(game.cachedImage1, game.leftFighterX, 328, 33);
        return;

      case 11:
        g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
        g.drawImage(game.bodyImagesP1[9], game.leftFighterX - 18, 262, 36);
        return;

      case 12:
        drawPose12(g);
        return;

      case 13:
        g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
        g.drawImage(game.bodyImagesP1[11], game.leftFighterX - 14, 262, 36);
        return;

      case 14:
        drawPose14(g);
        return;

      case 7:
        drawPose7(g);
        return;
    }
  }



  final void drawIdle(Graphics g) {
    // Idle uses the same four-step leg cycle as case 1, but with its own x shifts.
    game.leftAnimMode++;
    if (game.leftAnimMode / 4 % 4 == 0)
      g.drawImage(game.legsImagesP1[0], game.leftFighterX + 1, 328, 33);
    else if (game.leftAnimMode / 4 % 4 == 1)
      g.drawImage(game.legsImagesP1[1], game.leftFighterX + 8, 328, 33);
    else if (game.leftAnimMode / 4 % 4 == 2)
      g.drawImage(game.legsImagesP1[2], game.leftFighterX + 1, 328, 33);
    else if (game.leftAnimMode / 4 % 4 == 3)
      g.drawImage(game.legsImagesP1[3], game.leftFighterX + 6, 328, 33);
    // Only this body image is loaded here when missing; the other poses draw their entries
    // directly.
    if (game.bodyImagesP1[0] == null)
      game.bodyImagesP1[0] = BoxingCanvas.loadImage((new StringBuffer("/p")).append(Fighter.firstIndex).append("/body0.png").toString());
    g.drawImage(game.bodyImagesP1[0], game.leftFighterX - 10, 262, 36);
  }



  final void drawPose3(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX + 27, 328, 33);
    g.drawImage(game.bodyImagesP1[3], game.leftFighterX + 11, 262, 36);
  }



  final void drawPose4(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
    g.drawImage(game.bodyImagesP1[4], game.leftFighterX - 15, 262, 36);
  }



  final void drawPose5(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
    g.drawImage(game.bodyImagesP1[5], game.leftFighterX - 1, 262, 33);
  }



  final void drawPose6(Graphics g) {
    g.drawImage(game.bodyImagesP1[6], game.leftFighterX - 24, 328, 36);
  }



  final void drawPose7(Graphics g) {
    g.drawImage(game.legsImagesP1[0], game.leftFighterX - 11, 328, 36);
    g.drawImage(game.bodyImagesP1[8], game.leftFighterX, 262, 36);
  }



  final void drawPose8(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX + 27, 328, 33);
    g.drawImage(game.bodyImagesP1[7], game.leftFighterX + 13, 262, 36);
  }



  final void drawPose12(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
    g.drawImage(game.bodyImagesP1[10], game.leftFighterX - 20, 262, 36);
  }



  final void drawPose14(Graphics g) {
    g.drawImage(game.legsImagesP1[1], game.leftFighterX, 328, 33);
    g.drawImage(game.bodyImagesP1[12], game.leftFighterX - 14, 262, 36);
  }



  final void drawPose15(Graphics g) {
    g.drawImage(game.bodyImagesP1[14], game.leftFighterX - 15, 328, 33);
  }



  final void drawShadow(Graphics g, int x, int y) {
    // Draws bodyImagesP1[13] with its bottom-right corner at x, 312.
    g.drawImage(game.bodyImagesP1[13], x, 312, 40);
  }

  private BoxingCanvas game;
}
