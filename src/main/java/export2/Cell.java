/*
 * Holds one text value with the integer position and size that CsvGraphics.addCell gave it; the
 * writer reads back only the value.
 */
package export2;

public class Cell
{
	public int x;
	public int y;
	public int width;
	public int height;
    public String value;
	
    public Cell(int x, int y, int width, int height, String value)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
        this.value = value;
	}
    
    public final String getValue()
    {
        return value;
    }
}
