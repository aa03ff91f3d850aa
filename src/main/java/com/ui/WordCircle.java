/*
 * Models a circle with a word drawn around its rim, moving inside a fixed area and bouncing
 * elastically off the borders and off other circles. A caller advances each circle with update,
 * tests pairs with collide and paints with draw. Each circle keeps a set of the circles it
 * currently overlaps, and collide updates both sides symmetrically so each contact exchanges
 * velocities once. The state picks the behaviour: normal circles drift and age, fixed ones can
 * still be moved by move but not by update, and exploding ones draw a shrinking shared bitmap over
 * five frames before turning invisible.
 */
package com.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.HashSet;
import java.util.Set;

public class WordCircle {
	/**
	 * Number of draw calls an explosion lasts; each draw consumes one frame.
	 */
	private static final int EXPLOSION_STEPS_COUNT = 5;
	public static final int STATE_NORMAL = 0;
	public static final int SPEED = 2;
	public static final int STATE_FIX = 1;
	public static final int STATE_EXPLOSIONING = 2;
	public static final int STATE_INVISIBLE = 3;
	private double vX;
	private double vY;
	private int age;
	/**
	 * Set from the text size as 2.5 times that size, e.g. size 20 gives 50.
	 */
	private float radious;
	private Paint textPaint;
	private String text;
	private double centerX;
	private double centerY;
	private int state;
	private int width;
	private int height;
	private int gravity;
	private float dpiFactor;
	private double mass;
	private int mFgColor = Color.BLACK;
	private int mBgColor = 0x7f7f7f7f;
	/**
	 * Static, so one image serves every circle and must be set through setExplotionBitmap before
	 * explosions are visible.
	 */
	private static Bitmap explotionImage;
	/**
	 * Reset to EXPLOSION_STEPS_COUNT by setState and counted down once per draw.
	 */
	private int explotionSetpRemaining;
	
	/**
	 * Uses mass 1, so collisions between circles built this way are equal-mass.
	 */
	WordCircle(String text, Typeface typeFace, float textSize, int gravity, float dpiFactor, int bgColor, int width, int height, int x, int y) {
		this(text, typeFace, textSize, gravity, dpiFactor, bgColor, width, height, x, y, 1);
	}

	/**
	 * Circles currently overlapping this one, kept in step with the other circle's set by collide.
	 */
	private Set<WordCircle> collisions = new HashSet<WordCircle>();
	
	public WordCircle(String text, Typeface typeFace, float textSize, int gravity, float dpiFactor, int bgColor, int width, int height, int x, int y, int mass) {
		textPaint = new Paint();	
		this.width = width;
		this.height = height;
		this.gravity = gravity;
		state = STATE_NORMAL;
		this.dpiFactor = dpiFactor;
		this.mBgColor = bgColor;
		
		vX = 0;
		vY = 0;
		
		centerX = x;
		centerY = y;
		
		this.mass = mass;
		
		age = 0;
		
		final float txtR = (float) getRadiouds(textSize);
		radious = txtR;
		
		this.text = text;
		
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeFace);
	}	

	public final static boolean isFitable(String text, Typeface typeFace, float textSize, float PADDING){
		final Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(typeFace);
		float textLen = textPaint.measureText(text);
		double rad = getRadiouds(textSize);
		// The text must fit along the circumference of a circle shrunk by the font descent, e.g.
		// size 20 gives radius 50; with PADDING 1 and descent 5 that allows about 2π·45 ≈ 282.7
		// px.
		float circleLen  = (float) (2*Math.PI*(rad*PADDING - textPaint.descent()));
		
		boolean ret = textLen <= circleLen;
		
		return ret;
	}
	
	public final static void setExplotionBitmap(Bitmap image){
		WordCircle.explotionImage = image;
	}

	public void setFgColor(int color) {
		mFgColor = color;
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}
	
	public void setState(int state) {
		// Entering the exploding state restarts the countdown; other states leave it untouched.
		if(state ==  WordCircle.STATE_EXPLOSIONING){
			explotionSetpRemaining = EXPLOSION_STEPS_COUNT;
		}
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
	
	public void setV(double vX, double vY){
		this.vX  = vX;
		this.vY = vY;
	}



	public int getAge() {
		return age;
	}



	public double getVX() {
		return vX;
	}



	public double getVY() {
		return vY;
	}



	public double getR() {
		return radious;
	}
	
	public double getMass() {
		return mass;
	}

	public static float getRadiouds(float textSize){
		return (float) (textSize*2.5);
	}
	
	/**
	 * Returns START_COLLISION on the first overlap of a pair, IN_COLLISION while they stay
	 * overlapped, and NO_COLLISION otherwise.
	 */
	public int collide(WordCircle wCircle){
		int ret = NO_COLLISION;
		final double dx = (centerX-wCircle.centerX);
		final double dy = (centerY-wCircle.centerY);
		final double wcr = wCircle.getR();
		// Squared distances avoid a square root; circles that just touch count as colliding.
		if((dx*dx+dy*dy)<=(getR()+wcr)*(getR()+wcr)){
			// add fails when the pair is already in contact, which keeps velocities from being
			// exchanged again on every frame of one overlap.
			if(collisions.add(wCircle)){
				wCircle.addCollision(this);			
				final double wcVX = wCircle.getVX();
				final double wcVY = wCircle.getVY();
				final double wcMas = wCircle.getMass();
				// velocities before this collision, used for both circles
				final double oldVX = vX;
				final double oldVY = vY;
				
				// One-dimensional elastic formula per axis, e.g. equal masses with vX 3 and -1
				// simply swap to -1 and 3.
				double x = ((getMass()-wcMas)*oldVX+2*wcMas*wcVX)/(getMass()+wcMas);
				double y = ((getMass()-wcMas)*oldVY+2*wcMas*wcVY)/(getMass()+wcMas);			
				setV(x,y);
				
				x = ((wcMas-getMass())*wcVX+2*getMass()*oldVX)/(wcMas+getMass());	
				y = ((wcMas-getMass())*wcVY+2*getMass()*oldVY)/(wcMas+getMass());			
				wCircle.setV(x, y);
				
				ret = START_COLLISION;
			}else{
				ret = IN_COLLISION;
			}
		}else{
			// Separation clears the pair on both sides, so the next overlap counts as a new
			// collision.
			collisions.remove(wCircle);
			wCircle.removeCollision(this);
		}
		
		return ret;
	}
	
	public static final int NO_COLLISION = 0;
	public static final int START_COLLISION = 1;
	public static final int IN_COLLISION = 2;
	
	public boolean isInCircle(float x, float y){
		boolean ret = false;
		if(state == STATE_NORMAL || state == STATE_FIX){
			// Strict inequality, so points on the rim are outside; exploding and invisible circles
			// never report a hit.
			ret = (x -  centerX)*(x -  centerX)
					+(y-centerY)*(y-centerY) < getR()*getR();
		}
		
		return ret;
	}
	
	public void move(float x, float y){
		if(state == STATE_NORMAL || state == STATE_FIX){
			centerX+=x;
			centerY+=y;
			// Clamps the moved circle to the stored bounds, which may also flip its velocity.
			collide(width, height);
		}
	}

	// keeps the circle inside the given bounds, bouncing off the borders
	public boolean collide(int width, int height) {
		// The x and y axes are checked independently, so a corner hit flips both velocity
		// components. Position is clamped to exactly touch the border, so the circle cannot stay
		// outside and flip again on the next frame.
		boolean ret = false;
		if(centerX + getR() >= width){			
			centerX = width - getR();
			setV(-vX, vY);
			ret  = true;
		}else if(centerX - getR() <= 0){
			centerX = getR();
			setV(-vX, vY);
			ret  = true;
		}
		if(centerY + getR() >= height){
			centerY = height - getR();
			setV(vX,-vY);
			ret  = true;
		}else if(centerY - getR() <= 0){
			centerY = getR();
			setV(vX,-vY);
			ret  = true;
		}
		return ret;
	}

	public void draw(Canvas canvas) {
		if(state == STATE_NORMAL){
			// The outer circle in the background colour, with a filled circle 2 px smaller on top,
			// leaves a 2 px coloured ring.
			int i = (int)getR();
			textPaint.setColor(mBgColor);
			canvas.drawCircle((int)centerX, (int)centerY, i, textPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawCircle((int)centerX, (int)centerY, i-2, textPaint);
			textPaint.setColor(mFgColor);
			Path path = new Path();
			// The text rotation grows with age and wraps every 360 ticks, e.g. age 100 moving
			// right gives 30 degrees; its sign follows the horizontal direction.
			final int arr= (int) ((age%360)*(vX>0?0.3:-0.3));	
			if(gravity == Gravity.RIGHT){
				path.addCircle((int)centerX, (int)centerY, i, Path.Direction.CCW);
				canvas.rotate((int)(arr-180), (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0.0f,-10.0f*dpiFactor, textPaint);
				// Applies the exact integer inverse of the earlier rotation, so later drawing on
				// the shared canvas is not left rotated.
				canvas.rotate((int)(180-arr), (int)centerX, (int)centerY);
			}else{
				path.addCircle((int)centerX, (int)centerY, i, Path.Direction.CW);
				canvas.rotate((int)(arr+180), (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0.0f,textPaint.getTextSize(), textPaint);
				canvas.rotate((int)(-180-arr), (int)centerX, (int)centerY);
			}
		}else if(state == STATE_FIX){
			// Same ring as the normal state but on light grey; age does not advance in this state,
			// so the text stays still.
			int i = (int)getR();
			textPaint.setColor(mBgColor);
			canvas.drawCircle((int)centerX, (int)centerY, i, textPaint);
			textPaint.setColor(Color.LTGRAY);
			canvas.drawCircle((int)centerX, (int)centerY, i-2, textPaint);
			textPaint.setColor(mFgColor);
			Path path = new Path();
			final int arr= (int) ((age%360)*(vX>0?0.3:-0.3));	
			if(gravity == Gravity.RIGHT){
				path.addCircle((int)centerX, (int)centerY, i, Path.Direction.CCW);
				canvas.rotate((int)(arr-180), (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0.0f,-10.0f*dpiFactor, textPaint);
				canvas.rotate((int)(180-arr), (int)centerX, (int)centerY);
			}else{
				path.addCircle((int)centerX, (int)centerY, i, Path.Direction.CW);
				canvas.rotate((int)(arr+180), (int)centerX, (int)centerY);
				canvas.drawTextOnPath(text, path, 0.0f,textPaint.getTextSize(), textPaint);
				canvas.rotate((int)(-180-arr), (int)centerX, (int)centerY);
			}
		}else if(state ==  WordCircle.STATE_EXPLOSIONING){
			if(explotionSetpRemaining > 0 && explotionImage!=null){
				// The bitmap fills a square of half-size remaining×R/5, e.g. with R 50 this gives
				// 50, 40, 30, 20, 10, and the next draw makes the circle invisible. Without an
				// image it turns invisible on the first draw.
				double d = explotionSetpRemaining*getR()/EXPLOSION_STEPS_COUNT;
				canvas.drawBitmap(
						explotionImage,
						new Rect(0, 0, explotionImage.getWidth(), explotionImage.getHeight()), 
						new RectF((float)(centerX-d), (float)(centerY-d), (float)(centerX+d), (float)(centerY+d)), 
						textPaint);
				explotionSetpRemaining--;
			}else{
				state = STATE_INVISIBLE;
			}
		}
	}
	

	public boolean addCollision(WordCircle wCircle){
		return collisions.add(wCircle);
	}

	/**
	 * True while collide has recorded this pair as touching.
	 */
	public boolean collidesWith(WordCircle wCircle){
		return collisions.contains(wCircle);
	}
	
	public boolean collideWith(WordCircle wCircle){
		final double dx = (wCircle.centerX-centerX);
		final double dy = (wCircle.centerY-centerY);
		// Uses only this circle's radius plus 2, doubled, e.g. R 50 reports true within a distance
		// of 104.
		final double r = getR()+2;
		return (dx*dx+dy*dy)<=(2*r)*(2*r);
	}
		
	public boolean removeCollision(WordCircle wCircle){
		return collisions.remove(wCircle);
	}

	/**
	 * Squared distance, useful for comparisons without taking a square root.
	 */
	public double centerSqDistance(WordCircle wCircle){
		final double dx = (centerX-wCircle.getCenterX());
		final double dy = (centerY-wCircle.getCenterY());
		return (dx*dx+dy*dy);
	}
	
	public void update() {
		// Only normal circles age and drift; velocity is added once per call, and then the circle
		// is bounced off the bounds.
		if(state == STATE_NORMAL){
			age++;
			centerX+=vX;
			centerY+=vY;	
			collide(width, height);
		}
	}

	public double getCenterY() {
		return centerY;
	}
	
	public double getCenterX() {
		return centerX;
	}
}
