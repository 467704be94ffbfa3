package com.pelronix.storyofredfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Plays frames from one horizontal strip: frame N is read from x = N * frameWidth, at full frame
 * height.
 */
public class SpriteAnimation 
{
	//  bitmap with animation frames.
	private Bitmap bitmap;
	//  source sprite frame dimensions.
	protected int frameHeight, frameWidth;
	//  sprite identifier.
	private int id;
	//  current source sprite frame.
	private Rect sourceRect;
	
	public int getPositionX()
	{
		return positionX;
	}
	
	//  sprite blit position, independent of sprite frame dimensions.
	private int positionX, positionY;
	//  delay between sprite animation frames in ms.
	private int frameDelay;
	//  holds timestamp of last animation frame draw (use to calculate second per frame).
	private long lastFrameTime;
	//  pointer to current animation frame.
	private int frameIndex;
	//  number of frames in the sprite animation.
	private int frameCount;
	//  switch loop/no loop.
	private boolean looping;
	//  switch finished/playing.
	public boolean finished, stopped;
	
	private boolean holdLastFrame;
	
	//  actual draw dimensions on canvas.
	private int drawWidth, drawHeight;
	
	private int extraX, extraY, extraZ;
	
	private int tileCountX;
	private int tileCountY;
	
	public int getTileCountX()
	{
		return tileCountX;
	}
	
	/**
	 * Tile counts default to 1, so drawTiled draws a single tile with no offset.
	 */
	public SpriteAnimation()
	{
		//  initial sprite id.
		id = 0;
		sourceRect = new Rect(0, 0, 0, 0);
		// With lastFrameTime at 0, the first update whose gameTime exceeds frameDelay advances
		// straight away.
		lastFrameTime = 0;
		//  initial animation frame.
		frameIndex = 0;
		//  initial sprite blit position.
		positionX = 0;
		positionY = 0;
		
		finished = false;
		stopped = false;
		
		holdLastFrame = true;
		
		tileCountX = 1;
		tileCountY = 1;
	}
	
	public SpriteAnimation(int _id)
	{
		//  initial sprite id.
		id = _id;
		sourceRect = new Rect(0, 0, 0, 0);
		lastFrameTime = 0;
		//  initial animation frame.
		frameIndex = 0;
		//  initial sprite blit position.
		positionX = 0;
		positionY = 0;
		
		finished = false;
		stopped = false;
		
		holdLastFrame = true;
		
		tileCountX = 1;
		tileCountY = 1;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public void setPositionX(int x)
	{
		// Stores the left edge, not the centre, so setup must run first for frameWidth to be set.
		// Example: frameWidth 32, x 100 gives 84.
		positionX = x - (frameWidth/2);
	}
	
	//  sprite setup method.
	public void setup(int _id, Bitmap _bitmap, int _frameWidth, int _frameHeight, 
			int _fps, int frameCount, boolean looping) 
	{
		id = _id;
		bitmap = _bitmap;

		frameHeight = _frameHeight;
		frameWidth = _frameWidth;
		
		//  initialize source frame.
		sourceRect.top = 0;
		sourceRect.bottom = frameHeight;
		sourceRect.left = 0;
		sourceRect.right = frameWidth;
		
		//  calculate frame delay in ms.
		frameDelay = 1000 / _fps;
		
		this.frameCount = frameCount;
		this.looping = looping;
		
		//  initialize draw frame (same as source frame).
		drawWidth = frameWidth;
		drawHeight = frameHeight;
	}
	
	public void setupTiled(int _id, Bitmap _bitmap, int _frameWidth, int _frameHeight, 
			int _fps, int frameCount, boolean looping, int tileCountX, int tileCountY) 
	{
		id = _id;
		bitmap = _bitmap;

		frameHeight = _frameHeight;
		frameWidth = _frameWidth;
		
		//  initialize source frame.
		sourceRect.top = 0;
		sourceRect.bottom = frameHeight;
		sourceRect.left = 0;
		sourceRect.right = frameWidth;
		
		//  calculate frame delay in ms.
		frameDelay = 1000 / _fps;
		
		this.frameCount = frameCount;
		this.looping = looping;
		
		//  initialize draw frame (same as source frame).
		drawWidth = frameWidth;
		drawHeight = frameHeight;
		
		this.tileCountX = tileCountX;
		this.tileCountY = tileCountY;
	}
	
	//  sprite frame animation update method.
	//  positional update to be handled separately.
	public void update(long gameTime) 
	{
		//  check whether sufficient time has passed for next animation frame,
		if (gameTime > lastFrameTime + frameDelay) 
		{
			//  check if next frame pointer is beyond loop limit,
			//  and sprite animation is set to loop.
			if (frameIndex >= frameCount && looping) 
			{
				//  reset sprite animation frame pointer back to initial frame.
				frameIndex = 0;
			} 
			//  check if next frame pointer is beyond loop limit,
			//  and sprite is not set to loop.
			//  stay on final animation frame, or mark as finished if not holding it.
			else if (frameIndex >= frameCount && !looping)
			{
				
				if (holdLastFrame == false)
				{
					finished = true;
					stopped = true;
				}
				else
				{
					
					// This is set one below frameCount because the increment below brings it back
					// to frameCount, so every later tick shows the last frame again.
					frameIndex = frameCount-1;
				}
			}
			
			//  calculate new source frame position.
			sourceRect.left = frameIndex * frameWidth;
			sourceRect.right = sourceRect.left + frameWidth;
			//  update timestamp of animation frame change.
			lastFrameTime = gameTime;
			//  increment sprite animation frame.
			frameIndex++;
		}
	}
	
	
	//  draws the current frame repeated as a grid of 32px tiles centred on the sprite position.
	public void drawTiled(Canvas canvas) {
		for (int poy = 0; poy < tileCountY; poy++ )
		{
			for (int pox = 0; pox < tileCountX; pox++ )
			{
				// Steps are a fixed 32 px whatever the frame size. The grid is shifted by
				// (count-1)*16 to centre it. Example: tileCountX 3 puts tiles at -32, 0 and +32.
				Rect destRect = new Rect(getPositionX() + (pox * 32)  - ((tileCountX-1)*16), 
						getPositionY() + (poy * 32) - ((tileCountY-1)*16), 
						getPositionX() + frameWidth + (pox * 32) - ((tileCountX-1)*16), 
						getPositionY() + frameHeight + (poy * 32) - ((tileCountY-1)*16));
				canvas.drawBitmap(bitmap, sourceRect, destRect, null);
			}
		}
	}
	
	public void setHoldLastFrame(boolean hold)
	{
		holdLastFrame = hold;
	}
	
	public void setPositionY(int y)
	{
		positionY = y - (frameHeight/2);
	}
	
	public void draw(Canvas canvas) 
	{
		//  calculate destination frame.
		Rect destRect = new Rect(getPositionX() - (drawWidth/2), getPositionY() -  (drawHeight/2), 
				getPositionX() + (drawWidth/2), getPositionY() + (drawHeight/2));
		//  use destination frame size to scale source sprite frame
		//  and draw onto canvas.
		canvas.drawBitmap(bitmap, sourceRect, destRect, null);
	}
	
	
	public int getPositionY()
	{
		return positionY;
	}
	
	public void setDrawHeight(int newHeight)
	{
		drawHeight = newHeight;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setDrawWidth(int newWidth)
	{
		drawWidth = newWidth;
	}
	
	public int getFrameHeight()
	{
		return frameHeight;
	}
	
	public void setExtraX(int ex)
	{
		extraX = ex;
	}
	
	public int getFrameWidth()
	{
		return frameWidth;
	}
	
	public void setExtraY(int ey)
	{
		extraY = ey;
	}
	
	public int getDrawHeight()
	{
		return drawHeight;
	}
	
	public void setExtraZ(int ez)
	{
		extraZ = ez;
	}
	
	public int getExtraX()
	{
		return extraX;
	}
	
	public int getExtraY()
	{
		return extraY;
	}
	
	public int getExtraZ()
	{
		return extraZ;
	}
	
	public Bitmap getFrameBitmap()
	{
		Rect destRect = new Rect(0, 0, frameWidth, frameHeight);
		
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		    // A new bitmap is allocated on every call.
		    Bitmap bmp = Bitmap.createBitmap(frameWidth, frameHeight, conf); // this creates a MUTABLE bitmap
		    Canvas canvas = new Canvas(bmp);
		    canvas.drawBitmap(bitmap, sourceRect, destRect, null);
		return bmp;
	}
}
