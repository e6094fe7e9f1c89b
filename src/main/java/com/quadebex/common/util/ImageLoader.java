package com.quadebex.common.util;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.net.URL;

import image.BmpDecoder;
import image.TiffDecoder;
import image.WmfImageSource;

public class ImageLoader {
  /**
   * Every releaseImage call adds to this one tracker under ID 0, so a wait also covers images
   * other callers added.
   */
  public static final MediaTracker mediaTracker = new MediaTracker(new
      NullComponent());

  public static final Image loadImage(String sURL) {
    try {
      Image image = null;
      WmfImageSource wis = null;

      try {
        if ( (sURL.length() >= 7 && sURL.substring(0, 7).equalsIgnoreCase(
            "HTTP://")) ||
            (sURL.length() >= 8 && sURL.substring(0, 8).equalsIgnoreCase(
            "HTTPS://"))) {
          if (WmfImageSource.detectFormat(sURL).equals("WMF")) {
            DataInputStream dis = new DataInputStream(new URL(sURL).
                openStream());
            wis = new WmfImageSource(dis);
            image = Toolkit.getDefaultToolkit().createImage(wis);
            wis = null;
          }
          else if (BmpDecoder.detectFormat(sURL).equals("BMP")) {
            BmpDecoder dec = new BmpDecoder();
            image = dec.decode(new URL(sURL).openStream());
          }
          else if (TiffDecoder.detectFormat(sURL).equals("TIF") ||
                   TiffDecoder.detectFormat(sURL).equals("TIFF")) {
            TiffDecoder dec = new TiffDecoder();
            image = dec.decode(new URL(sURL));
          }
          else {
            // Unmatched formats go to the toolkit, which loads lazily; the tracker wait below
            // forces loading to finish.
            image = Toolkit.getDefaultToolkit().getImage(new URL(sURL));
          }
        }
        else {
          if (WmfImageSource.detectFormat(sURL).equals("WMF")) {
            wis = new WmfImageSource(sURL);
            image = Toolkit.getDefaultToolkit().createImage(wis);
            wis = null;
          }
          else if (BmpDecoder.detectFormat(sURL).equals("BMP")) {
            BmpDecoder dec = new BmpDecoder();
            image = dec.decode(sURL);
          }
          else if (TiffDecoder.detectFormat(sURL).equals("TIF") ||
                   TiffDecoder.detectFormat(sURL).equals("TIFF")) {
            TiffDecoder dec = new TiffDecoder();
            image = dec.decode(sURL);
          }
          else {
            image = Toolkit.getDefaultToolkit().createImage(sURL);
          }
        }

        if (image == null) {
          throw new Exception("Image is null [" + sURL + "]");
        }

        final MediaTracker mediaTracker = new MediaTracker(new Canvas());
        mediaTracker.addImage(image, 0);

        try {
          mediaTracker.waitForAll();
        }
        catch (InterruptedException e) {
          throw new Exception("Error waiting for image !" + e.getMessage());
        }

        // A width or height of -1 after the wait means the image never produced its size.
        if (image.getWidth(null) == -1 || image.getHeight(null) == -1) {
          throw new Exception("Image is null [" + sURL + "]");
        }
        return image;
      }
      catch (Exception e) {
        throw e;
      }
    }
    catch (Exception e) {
      throw rethrowUnchecked(e);
    }
  }

  /**
   * Blocks until the image finishes loading through the shared tracker, then stops tracking it; an
   * interrupt only prints the stack trace.
   */
  public static final void releaseImage(final Image image) {
    try {
      mediaTracker.addImage(image, 0);
      mediaTracker.waitForID(0);
      mediaTracker.removeImage(image, 0);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
