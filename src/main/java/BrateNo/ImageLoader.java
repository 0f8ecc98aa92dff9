package BrateNo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's image resources, "/<id>.png".
 */
public class ImageLoader {

    /**
     * Returns image resource id, or null when it cannot be read.
     */
    public static Image load(int id) {
        try {
            // A missing image gives null instead of failing the level load.
            return Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
