import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a level from 16-pixel tiles cut out of one sheet image. tiles is static, so all instances
 * share the last map loaded.
 */
public class TileMap 
{
	int offsetX;
	int offsetY;
	static int TILE_SIZE =16;
	/** Images used in the TileMap */
	Image[] tileImages = null;

	
	byte mapColumns ;
	int rows,cols;
	byte level;
	boolean loaded=false;
	boolean drawing=false;
	boolean ready=false;
	long lastUpdate=0;
	// number of tile columns drawn for the level
	int visibleColumns;

	/** The GameScreen listening to this Tilemap */
	GameScreen listener = null;

	/** Holds the current state of the Tilemap */
		
	static byte[][] tiles = null;
	

	/** Basic constructor */
	public TileMap(byte level, int xoffset, int yoffset) 
	{
		
		this.level=level;
		this.offsetX = xoffset;
		this.offsetY = yoffset;		
		
		initImages();
		if(tiles != null) 
			tiles= null;
		loadMap(level);
					
		
	}

	/** Recreates the tile image array and loads the tile image */
	public void initImages() 
	{		
		if(tileImages !=null) 
		{
			tileImages =null;
		}
		tileImages = new Image[1];
		
		loadTileImage(0);
		
	}

	/** Sets the GameScreen listener for this TileMap */
	public void setListener(GameScreen listener) 
	{
		this.listener = listener;
	}

	/** Draws the visible tiles */
	
		public void paint(Graphics g) 
		{
			
			
			int x;
			int y;
			// The first visible column is taken from offsetX and the first row from offsetY. For
			// example, offsetX -32 gives column 2.
			int firstColumn = -offsetX / TILE_SIZE;
			int firstRow = -offsetY / TILE_SIZE;
					
			// Levels above 3 keep the last visibleColumns, which starts at 0; with 0, no columns
			// are drawn.
			if(level < 3)
			{
				visibleColumns = 32;
			}
			else if(level == 3 )
			{
				visibleColumns=16;
			}			
			
			// At most 21 rows by 16 columns, limited further to 24 rows and visibleColumns.
			for (int row = firstRow; row < firstRow + 21; row++) 
			{			
				if(row>=24)
					break;
				
				for (int col = firstColumn; col < firstColumn+16; col++) 
				{	
					if(col>=visibleColumns)
						break;
			
				x=offsetX+col * TILE_SIZE ;
				y=offsetY+row * TILE_SIZE ;
				
			    // Tile values are 1-based indexes into a sheet six tiles wide. Tile 8 is cut from
			    // source (16, 16).
			    drawTile(g, x, y ,tileImages[0], TILE_SIZE*((tiles[row][col]-1)%6),TILE_SIZE*((tiles[row][col]-1)/6),TILE_SIZE,TILE_SIZE,Anchor.TOP_LEFT);
			
				
			}	//end of inner for
		}	//end of outer for
	
	} //end of method


		/** 
		 * 
		 * @param x the x coordinate of the target rectangle
		 * @param y the y coordinate of the target rectangle
		 * @param img This holds the Image that has the source tile
		 * @param tileX The x position of the tile image to draw
		 * @param tileY The y position of the tile image to draw
		 * @param width width of the tile to draw
		 * @param height height of the tile to draw
		 * @param anchor The anchor passed to drawImage
		 */
		public void drawTile(Graphics g, int x, int y, Image img, int tileX, int tileY, int width, int height, int anchor) 
		{
			// The clip limits drawing to the target cell, and the sheet is shifted so that only
			// the chosen tile shows in it. Afterwards the clip is reset to the full screen.
			g.setClip(x, y, width, height);		
		    g.drawImage(img, x-tileX, y-tileY, (anchor));
		    g.setClip(0, 0, Anchor.SCREEN_WIDTH, Anchor.SCREEN_HEIGHT);
		}

	/**
	 * Map file: two digits for the row count, two digits for the number of
	 * tile characters per row, then per row two skipped bytes followed by
	 * two digit characters per tile.
	 */
	public void loadMap(int level)
	{
		
		DataInputStream mapStream = null;
		
   
			try 
			{
				mapStream = new DataInputStream(getClass().getResourceAsStream
						("/map/" + level + ".map" ));
				
				byte[] mapInfo = new byte[4];
				mapStream.read(mapInfo);
				
				// Each count is two ASCII digits. "2432" gives 24 rows and 32 characters, which is
				// 16 tiles per row.
				int rows = (mapInfo[0]-48)*10 + (mapInfo[1]-48);
				
				int cols = (mapInfo[2]-48)*10 + (mapInfo[3]-48);
				
				byte[] temp = new byte[cols];
				tiles = null;
				tiles = new byte[rows][cols/2];
				int i = 0;		
				
				for(int row=0; row<rows; row++) 
				{	
					mapStream.read(); 
					mapStream.read();			
					i = 0 ;
					mapStream.read(temp);
					
					byte val=0,ten=0;
					
				    for(int j=0;j<cols;j=j+2)
				    {				
				    	// "07" gives 7 and "12" gives 12. ten is reset to 0 after every tile.
				    	if(((byte)(temp[j]-48)) !=0)
						{
				    		ten = (byte) (10* (temp[j]-48));
						}
				    	
				    	val  = (byte)(ten+temp[j+1]-48);				    	
				    	tiles[row][i]= val;
				    	i++;
				    	ten= 0;				   				    			    	
				    }//end of inner for 
				    
				}//end of outer for
				    
				    
				mapStream.close();
				mapStream=null;
				
				
			} //end of try
			catch (Exception e) 
			{
				e.printStackTrace();
			}
						
	}
	    
		public void loadTileImage(int imgId)
	    {
	    	// Each slot loads only once. A failed load leaves the slot null, so a later call tries
	    	// again.
	    	if(tileImages[imgId] == null)
	    	{
	    		try
	    		{
	    			tileImages[imgId] = Image.createImage( "/images/map"+imgId+".png" );
	    		}
	    		  catch( IOException e )
	    		{
	    			System.out.println("Error!!!!!!!"+imgId );
	    		}
	    	}
	    }
	}
