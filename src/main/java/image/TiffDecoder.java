package image;

/**
 * Decodes TIFF images (the first page) through ImageIO.
 */
public class TiffDecoder extends ImageDecoder {
}
