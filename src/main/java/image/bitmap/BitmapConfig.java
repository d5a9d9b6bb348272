/*
 * Holds a bitmap setting built from an int lruCache argument, which the constructor does not
 * store.
 */
package image.bitmap;

public class BitmapConfig {

    public BitmapConfig(int lruCache) {
    }
}
