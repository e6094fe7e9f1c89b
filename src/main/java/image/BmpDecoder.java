package image;

/**
 * Decodes Windows bitmaps (BMP) through ImageIO.
 */
public class BmpDecoder extends ImageDecoder {
}
