import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Palettes of ARGB colours, frames of palette indices (one width and height for the whole set),
 * and the image built of each frame in each palette.
 */
final class SpriteSet {
	int[][] palettes;
	byte[][] frames;
	int width;
	int height;
	Image[][] images;

	// Entry layout: palette count, colours per palette, the ARGB ints, frame count, width,
	// height, then one byte per pixel.
	SpriteSet(DataInputStream in) throws IOException {
		palettes = new int[in.readInt()][in.readInt()];
		for (int p = 0; p < palettes.length; p++) {
			for (int c = 0; c < palettes[p].length; c++) {
				palettes[p][c] = in.readInt();
			}
		}
		frames = new byte[in.readInt()][];
		width = in.readInt();
		height = in.readInt();
		for (int f = 0; f < frames.length; f++) {
			frames[f] = new byte[width * height];
			in.readFully(frames[f]);
		}
		images = new Image[palettes.length][frames.length];
	}

	/** Every colour of the palette takes the RGB value and keeps its alpha. */
	final void setColor(int pal, int rgb) {
		int[] colors = palettes[pal];
		for (int c = 0; c < colors.length; c++) {
			colors[c] = (colors[c] & 0xFF000000) | (rgb & 0xFFFFFF);
		}
	}

	/** Every colour of the palette that is not fully transparent takes the alpha. */
	final void setAlpha(int pal, int alpha) {
		int[] colors = palettes[pal];
		for (int c = 0; c < colors.length; c++) {
			if ((colors[c] >>> 24) != 0) {
				colors[c] = (alpha << 24) | (colors[c] & 0xFFFFFF);
			}
		}
	}

	/** Builds frames first..last (-1: the last frame) in the palette; trans is a Sprite TRANS_ value or -1. */
	final void setFrameRange(int pal, int first, int last, int trans) {
		if (last == -1) {
			last = frames.length - 1;
		}
		int[] rgb = new int[width * height];
		for (int f = first; f <= last; f++) {
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = palettes[pal][frames[f][i] & 0xFF];
			}
			Image img = Image.createRGBImage(rgb, width, height, true);
			if (trans != -1) {
				img = Image.createImage(img, 0, 0, width, height, trans);
			}
			images[pal][f] = img;
		}
	}

	/** Drops the frames' pixel data; the built images stay. */
	final void update() {
		frames = null;
	}
}
