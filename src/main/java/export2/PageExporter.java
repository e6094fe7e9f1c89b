package export2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PageExporter
{
	FileOutputStream output;
    Image image = null;
	String label = "";
	String format = "";
	
	public PageExporter(String pagingFilePath, Image image, String label, String format) throws FileNotFoundException
	{
		this(new FileOutputStream(pagingFilePath), image, label, format);
	}
	
	
	public PageExporter(FileOutputStream stream, Image vImage, String label, String format)
	{
		output = stream;
		image = vImage;
		this.label = label;
		this.format = format;
	}

    
	/**
	 * Each call returns a new CsvGraphics over the shared stream, and every one of them writes to
	 * that same output.
	 */
	public final Graphics2D createGraphics()
	{
		 return new CsvGraphics (output, image, format);
	}
	

	/**
	 * The argument must be a CsvGraphics, or the cast throws ClassCastException. Calling this
	 * writes the page's collected cells.
	 */
	public final void flushPage(Graphics2D gObj)
	{
		((CsvGraphics)gObj).drawPage();
	}
	

	/**
	 * Reset the page from the given Graphics object
	 *
	 * @param gObj is the Graphics object
	 */
	public final void resetPage(Graphics2D gObj)
	{
		((CsvGraphics)gObj).reset(0);
	}


    /**
	 * Close the output stream; the given Graphics object is not used.
	 *
	 * @param gObj the Graphics object
	 */
	public final void close(Graphics gObj)
	{
		try
		{
			// The stream is closed once here, and any page that has not been flushed is lost.
			output.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
