package BrateNo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A tile layer of the world: a map or a curtain, painted relative to a view origin.
 */
public class TileSheet extends TiledLayer {

    public TileSheet(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        super(columns, rows, image, tileWidth, tileHeight);
    }

    /**
     * Paints the layer as seen from a view whose origin is at x, y in layer coordinates.
     */
    public void paint(Graphics g, int x, int y) {
        // Moving the layer by minus the origin puts layer point x, y at the screen's top left.
        setPosition(-x, -y);
        paint(g);
    }
}
