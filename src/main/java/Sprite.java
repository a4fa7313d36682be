import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image split into a grid of equal frames, columns by rows. If loading fails, each draw tries
 * to load it again.
 */
public class Sprite implements Anchor
{
	public Image image;
	//number of columns of the sprite frames
	public int columns = 1;
	public int rows = 1;
	public int width = 0;
	public int height = 0;
	public int frameWidth = 1;
	public int frameHeight = 1;
	
	//image path without the .png suffix
	private String path;
	private boolean loaded;
	
	
	public Sprite(String path, int c, int r)
	{
		this.path = path;
		columns = c;
		rows = r;
		image = null;
		loaded = false;
		load();
		
	}
	
	public boolean load()
	{
		try
		{
			image = Image.createImage(path + ".png");
			width = image.getWidth();
			height = image.getHeight();
			// Integer division: a 100-pixel image in 3 columns gives 33-pixel frames, and the last
			// pixel is never shown.
			frameWidth = width / columns;
			frameHeight = height / rows;
			loaded = true;
		}
		catch (Exception ex)
		{
			loaded = false;
		}
		return loaded;
	}
	
	//Draws image, doesn't check for frame size
	void draw(Graphics g, int x, int y, int anchor) 
	{
		if (!loaded) load();
		
			if (image != null)
			{
				g.drawImage(image, x, y, anchor);
			}
	}
	
	//Draws a subregion, shifting (x,y) by the frame size according to the anchor
	void drawAligned(Graphics g, int x, int y, int sx, int sy, int width, int height, int anchor)
	{
		// The offsets use the frame size, not the region width and height passed in.
		if((anchor & HCENTER) != 0) x -= frameWidth / 2;
		if((anchor & VCENTER) != 0) y -= frameHeight / 2;
		if((anchor & BOTTOM) != 0) y -= frameHeight;
		if((anchor & RIGHT) != 0) x -= frameWidth;
		
		drawRegion(g, x, y, sx, sy, width, height);
	}
	
	//Draw a subregion of a sprite at location (x,y) with width w and height h
	void drawRegion(Graphics g, int x, int y, int srcX, int srcY, int w, int h)
	{
		if (!loaded) load();
		
		if (image != null)
		{
			g.setClip(x, y, w, h);
			
			g.drawImage(image, x - srcX, y - srcY, TOP | LEFT);
			
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}
	
	void drawFrameAligned(Graphics g, int x, int y, int frame, int anchor)
	{
		if((anchor & HCENTER) != 0) x -= frameWidth / 2;
		if((anchor & VCENTER) != 0) y -= frameHeight / 2;
		if((anchor & BOTTOM) != 0) y -= frameHeight;
		if((anchor & RIGHT) != 0) x -= frameWidth;

		drawFrame(g, x, y, frame);

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Leaves the frame clip set. Callers other than drawFrameAligned must reset the clip
	 * themselves.
	 */
	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		if (!loaded) load();
		
		if (image != null)
		{
			g.setClip(x, y, frameWidth, frameHeight);
			int fx, fy;
			// Frames are numbered row by row. Frame 5 with 4 columns is column 1, row 1.
			fx = frame % columns;
			fy = frame / columns;
			
			if (fx < 0) fx = -fx;
			
			int drwx = x - fx * (frameWidth);
			int drwy = y - fy * (frameHeight);
			
			g.drawImage(image, drwx, drwy, TOP | LEFT);
		}
	}
	
	public void unload()
	{
		image = null;
		loaded = false;
	}	
}
