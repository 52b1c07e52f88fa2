/*
 * Draws the right-hand fighter by picking, from that fighter's frame number, which leg and body
 * images to draw and where. drawState is the entry point: it reads game.rightFighter.frame and
 * either calls one of the pose methods or draws inline. Every position is an offset from
 * game.rightFighterX. Legs sit with their bottom at y 328 and bodies at y 262, so the body rests
 * on top of the legs. All images live on the BoxingCanvas passed in; three of them are loaded from
 * the /p<secondIndex>/ folder on first use and cached back on that canvas.
 */
import javax.microedition.lcdui.Graphics;

final class BoxerRenderer {

	/**
	 * Canvas holding the image arrays, fighter position and animation counter; this class reads
	 * and updates those and keeps no other fields.
	 */
	private BoxingCanvas game;


	BoxerRenderer(BoxingCanvas master) {
		game = master;
	}

	/**
	 * Frame 0 advances the shared counter before drawing, so each call moves the cycle on.
	 * Dividing by 4 holds each leg image for four calls, and %4 picks one of four. For example,
	 * counter 9 gives 9/4=2 and 2%4=2, so legsImagesP2[2] is drawn at rightFighterX-8.
	 */
	final void drawIdle(Graphics g) {
		game.rightAnimMode++;
		if ((game.rightAnimMode / 4) % 4 == 0) {
			g.drawImage(game.legsImagesP2[0], game.rightFighterX + 1, 328, Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((game.rightAnimMode / 4) % 4 == 1) {
			g.drawImage(game.legsImagesP2[1], (game.rightFighterX + 6) -9, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((game.rightAnimMode / 4) % 4 == 2) {
			g.drawImage(game.legsImagesP2[2], game.rightFighterX -8 , 328, Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((game.rightAnimMode / 4) % 4 == 3) {
			g.drawImage(game.legsImagesP2[3], (game.rightFighterX + 6) - 6, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		// The idle body is loaded on first use; later calls reuse the copy cached in
		// bodyImagesP2[0].
		if (game.bodyImagesP2[0] == null) {
			game.bodyImagesP2[0] = BoxingCanvas.loadImage(new StringBuffer().append("/p").append(Fighter.secondIndex)
					.append("/body0.png").toString());
		}
		// The RIGHT anchor makes rightFighterX+11 the body's right edge, while the legs are
		// centred on their x.
		g.drawImage(game.bodyImagesP2[0], game.rightFighterX + 11, 262, Graphics.BOTTOM | Graphics.RIGHT);

	}

	/**
	 * Pose methods draw a fixed pair of images and leave the counter alone, so the frame number
	 * alone decides what is shown.
	 */
	final void drawPose3(Graphics g) {
		
		g.drawImage(game.legsImagesP2[1], game.rightFighterX - 27, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[3], game.rightFighterX - 15, 262, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	final void drawPose4(Graphics g) {
		g.drawImage(game.legsImagesP2[1], game.rightFighterX, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[4], game.rightFighterX + 11, 262, Graphics.BOTTOM
				| Graphics.RIGHT);

	}

	final void drawPose5(Graphics g) {
		g.drawImage(game.legsImagesP2[1], game.rightFighterX, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[5], game.rightFighterX - 7, 262, Graphics.BOTTOM
				| Graphics.HCENTER);
	}

	/**
	 * Draws the body only, with no legs, and its bottom on the leg baseline 328 instead of 262.
	 */
	final void drawPose6(Graphics g) {
		g.drawImage(game.bodyImagesP2[6], game.rightFighterX + 13, 328, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	final void drawPose8(Graphics g) {
		g.drawImage(game.legsImagesP2[1], game.rightFighterX - 27, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[7], game.rightFighterX - 17, 262, Graphics.BOTTOM
				| Graphics.RIGHT);

	}

	final void drawPose12(Graphics g) {
		g.drawImage(game.legsImagesP2[1], game.rightFighterX, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[10], game.rightFighterX + 13, 262, Graphics.BOTTOM
				| Graphics.RIGHT);

	}

	final void drawPose14(Graphics g) {
		g.drawImage(game.legsImagesP2[1], game.rightFighterX, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(game.bodyImagesP2[12], game.rightFighterX + 10, 262, Graphics.BOTTOM
				| Graphics.RIGHT);

	}

	final void drawPose15(Graphics g) {
		g.drawImage(game.bodyImagesP2[14], game.rightFighterX + 15, 328, Graphics.BOTTOM
				| Graphics.HCENTER);

	}

	/**
	 * Unlike the poses, the position comes from the caller and the image is anchored by its
	 * bottom-left corner.
	 */
	final void drawShadow(Graphics g, int x, int y) {
		g.drawImage(game.bodyImagesP2[13], x, y, Graphics.BOTTOM
				| Graphics.LEFT);

	}

	/**
	 * Frame 1 uses the same four-step leg cycle and shares drawIdle's counter, so moving between
	 * frames 0 and 1 continues the cycle rather than restarting it. bodyImagesP2[1] must already
	 * be loaded, because nothing here loads it.
	 */
	final void drawStance(Graphics g) {
		Graphics g2 = g;
		BoxerRenderer renderer = this;
		renderer.game.rightAnimMode++;
		if ((renderer.game.rightAnimMode / 4) % 4 == 0) {
			g2.drawImage(renderer.game.legsImagesP2[0], renderer.game.rightFighterX + 2, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((renderer.game.rightAnimMode / 4) % 4 == 1) {
			g2.drawImage(renderer.game.legsImagesP2[1], renderer.game.rightFighterX - 1, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((renderer.game.rightAnimMode / 4) % 4 == 2) {
			g2.drawImage(renderer.game.legsImagesP2[2], renderer.game.rightFighterX - 7, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		} else if ((renderer.game.rightAnimMode / 4) % 4 == 3) {
			g2.drawImage(renderer.game.legsImagesP2[3], (renderer.game.rightFighterX + 6) - 6, 328,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		g2.drawImage(renderer.game.bodyImagesP2[1], renderer.game.rightFighterX + 13, 261, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	final void drawPose11(Graphics g) {
		Graphics g2 = g;
		BoxerRenderer renderer = this;
		g2.drawImage(renderer.game.legsImagesP2[1], renderer.game.rightFighterX, 328, Graphics.BOTTOM
				| Graphics.HCENTER);
		g2.drawImage(renderer.game.bodyImagesP2[9], renderer.game.rightFighterX + 16, 262, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	final void drawPose13(Graphics g) {
		int halfHeight = 328;
		Graphics g2 = g;
		BoxerRenderer renderer = this;
		g2.drawImage(renderer.game.legsImagesP2[1], renderer.game.rightFighterX, halfHeight, Graphics.BOTTOM
				| Graphics.HCENTER);
		g2.drawImage(renderer.game.bodyImagesP2[11], renderer.game.rightFighterX + 10, 262, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	/**
	 * Frame values 0 to 14 each have a case; any other value draws nothing.
	 */
	final void drawState(Graphics g) {
		int i = game.rightFighter.frame;
		int halfHeight = 328;
		switch (i) {
		case 0: {
			drawIdle(g);
			break;
		}
		case 1: {
			drawStance(g);
			break;
		}
		// Frames 2 and 7 draw inline with a RIGHT-anchored leg image at rightFighterX-3, which
		// shifts the whole figure left.
		case 2: {
			Graphics g2 = g;
			BoxerRenderer renderer = this;
			g2.drawImage(renderer.game.legsImagesP2[0], renderer.game.rightFighterX - 3, 328, Graphics.BOTTOM
					| Graphics.RIGHT);
			g2.drawImage(renderer.game.bodyImagesP2[2], renderer.game.rightFighterX - 18, 262, Graphics.BOTTOM
					| Graphics.RIGHT);

			break;
		}
		case 3: {
			drawPose3(g);
			break;
		}
		case 4: {
			drawPose4(g);
			break;
		}
		case 5: {
			drawPose5(g);
			break;
		}
		case 6: {
			drawPose6(g);
			break;
		}
		case 7: {
			Graphics g2 = g;
			BoxerRenderer renderer = this;
			g2.drawImage(renderer.game.legsImagesP2[0], renderer.game.rightFighterX - 3, 328, Graphics.BOTTOM
					| Graphics.RIGHT);
			g2.drawImage(renderer.game.bodyImagesP2[8], renderer.game.rightFighterX - 18, 262, Graphics.BOTTOM
					| Graphics.RIGHT);

			break;
		}
		case 8: {
			drawPose8(g);
			break;
		}
		case 9: {
			Graphics g2 = g;
			BoxerRenderer renderer = this;
			// Frames 9 and 10 show a single full-figure image centred on rightFighterX, loaded on
			// first use and cached on the canvas.
			if (game.cachedImage4 == null) {
				renderer.game.cachedImage4 = BoxingCanvas.loadImage(new StringBuffer().append("/p")
						.append(Fighter.secondIndex).append("/body90.png")
						.toString());
			}

			g2.drawImage(renderer.game.cachedImage4, renderer.game.rightFighterX, halfHeight, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;
		}
		case 10: {
			Graphics g2 = g;
			BoxerRenderer renderer = this;
			if (game.cachedImage3 == null) {
				renderer.game.cachedImage3 = BoxingCanvas.loadImage(new StringBuffer().append("/p")
						.append(Fighter.secondIndex).append("/body70.png")
						.toString());
			}

			g2.drawImage(renderer.game.cachedImage3, renderer.game.rightFighterX, halfHeight, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;
		}
		case 11: {
			drawPose11(g);
			break;
		}
		case 12: {
			drawPose12(g);
			break;
		}
		case 13: {
			drawPose13(g);
			break;
		}
		case 14: {
			drawPose14(g);
			break;
		}
		}
	}
}
