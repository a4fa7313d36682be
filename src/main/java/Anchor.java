/*
 * Gives drawing code one set of names for the 240 by 320 screen size and the Graphics anchor
 * flags, so implementing classes can use them unqualified.
 */
import javax.microedition.lcdui.Graphics;

public interface Anchor 
{
	/**
	 * Drawing code resets the clip to this full-screen size after each clipped region or tile
	 * draw.
	 */
	static final int SCREEN_WIDTH = 240;
	static final int SCREEN_HEIGHT = 320;
	
	static final int TOP = Graphics.TOP;
	static final int BOTTOM = Graphics.BOTTOM;
	static final int LEFT = Graphics.LEFT;
	static final int RIGHT = Graphics.RIGHT;
	static final int HCENTER = Graphics.HCENTER;
	static final int VCENTER = Graphics.VCENTER;
	/**
	 * Each combined anchor ORs one vertical flag with one horizontal flag, as drawImage expects.
	 */
	static final int TOP_LEFT = TOP | LEFT;
	static final int TOP_HCENTER = TOP | HCENTER;
	static final int TOP_RIGHT = TOP | RIGHT;
	static final int HCENTER_VCENTER = HCENTER | VCENTER;
	static final int BOTTOM_HCENTER = BOTTOM | HCENTER;
	static final int BOTTOM_LEFT = BOTTOM | LEFT;
	static final int BOTTOM_RIGHT = BOTTOM | RIGHT;

}
