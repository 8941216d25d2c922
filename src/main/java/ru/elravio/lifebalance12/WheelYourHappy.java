/*
 * Draws and edits a twelve-spoke radial chart with values from 0 to 10 per spoke, for three pages
 * read from WheelPageAdapter: base values (0), changes over the base (1) and mood values with a
 * chosen colour (2). A RenderThread loops, and whenever the shared static reDraw flag is set, or
 * WheelPageAdapter.animationPaused asks for an interpolated frame, it locks the surface and calls
 * drawWheel, which lays out the dial and then calls the draw method for the current page and mode.
 * Each spoke keeps an editable bar in unrotated coordinates. A touch is rotated back into that
 * frame and drags the bar's right edge, which snaps to a whole step on release. The next frame
 * reads the edge back as a whole value and writes it to MoodDataStore. Handler runnables toggle
 * static flags to drive blink animations, and static setters let other screens change the style or
 * request a redraw.
 */
package ru.elravio.lifebalance12;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import app.wheel.WheelPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Static fields are shared by every instance and are written from other classes and from Handler
 * runnables; the constructor resets the blink and selection flags, not the style flags.
 */
public class WheelYourHappy extends SurfaceView implements SurfaceHolder.Callback {
	MainActivity activity;
	MoodDataStore wheelModel;
	/**
	 * Null while no surface exists; startRenderThread and stopRenderThread keep at most one thread
	 * referenced here.
	 */
	public RenderThread renderThread;
	public SurfaceHolder holder;
	private Canvas currentCanvas;
	/**
	 * Multiplier applied to every stroke width, text size and offset; the constructor derives it
	 * from MainActivity.screenDensity.
	 */
	float scale;
	public boolean surfaceReady;

	private Paint textPaint;
	private Paint labelPaint;
	float canvasWidth;
	float canvasHeight;
	float centerX;
	float centerY;
	float radius;
	/**
	 * Two-element {x, y} buffer that layoutLabel overwrites and returns on every call, so a caller
	 * must read it before the next layoutLabel call.
	 */
	float[] textPos;
	boolean labelOnTop;
	boolean labelOnRight;
	float textWidth;
	float textHeight;
	String[] labelParts;
	String currentLabel;
	/**
	 * Tasks keyed by id, refreshed by drawChangiesPath; a task's getTitle() is compared with a
	 * spoke index to choose how that spoke's marker is drawn.
	 */
	Map<Integer,MoodDataStore.TaskRecord> targetsById;


	//WheelParameters

	RectF baseRect;
	RectF changiesRect;
	RectF hitRect;
	Paint strokePaint;
	Paint fillPaint;
	PathEffect dashEffect;
	static int idTarget;
	float lastTouchX;
	int selectedSegment = 1000; //1000 - попал мимо
	float[] touchPoint = new float[2];
	/**
	 * Thirteen bars in the unrotated frame, each running from centerX to centerX + value *
	 * segmentStep and reaching 55*scale above and below centerY, so the right edge encodes the
	 * value. drawWheel rebuilds them from the model only while needRedrawWheel is set; touch drags
	 * change them in between, and drawBaseWheel or drawMoodWheel read them back.
	 */
	ArrayList<RectF> baseRects;
	/**
	 * Same layout for base plus change on page 1, built only for the owner; drawChangiesPath turns
	 * the gap between this right edge and the base bar's edge into the change value.
	 */
	ArrayList<RectF> changiesRects;
	/**
	 * Each entry holds one rotation step, not the spoke's total angle: identity for index 0 and
	 * -30 degrees about the centre for every other index. segmentInverses holds the matching +30
	 * degree steps, so reaching spoke i's frame means applying an inverse i times.
	 */
	ArrayList<Matrix> segmentMatrices;
	ArrayList<Matrix> segmentInverses;
	/**
	 * Screen positions of the twelve polygon vertices for the base or mood wheel; the same PointF
	 * objects are set again each frame.
	 */
	ArrayList<PointF> basePoints;
	ArrayList<PointF> changiesPoints;
	/**
	 * Same vertices as changiesPoints, but pulled 5*scale toward the centre along each spoke in
	 * stroke style (offset 0 in fill style); used for stretches where neither neighbouring spoke
	 * changed.
	 */
	ArrayList<PointF> changiesOffsetPoints;
	/**
	 * Twenty palette cells that setRectColors lays out in a 5 by 4 grid with index = column * 4 +
	 * row. drawPatternStroke uses the same order for its preset index, and findSegmentAt hit-tests
	 * against these cells.
	 */
	ArrayList<RectF> segmentRects;
	Path basePath;
	Path tickPath;
	RectF dragRect;
	Matrix rotateMatrix;
	Matrix savedMatrix;
	int[] pointValues;
	int[] pointDeltas;
	/**
	 * Array from getMoodIntValues: entries 0 to 11 are spoke values and entry 13 is the preset
	 * colour index. onTouchEvent writes entry 13 in colour mode, so drawMoodWheel must have filled
	 * this field first.
	 */
	int[] moodValues;
	static boolean notifyRV2Item;
	/**
	 * Ids of tasks whose markers alternate with targetsFlagA; assigned from activity.shownItemIds
	 * in drawChangiesPath, and read by startTargetsBlink to decide whether to keep alternating.
	 */
	static List<Integer> blinkTargetIds;
	static int indexUserMoodColor;
	float segmentStep;
	Matrix inverseMatrix;
	PointF tempPoint;
	PointF tempPointB;
	static boolean choseColorMode;

	static List<String> listTypeShort;
	private static  boolean adultTextTrue = true;
	/**
	 * When true, the next drawWheel reloads every bar and rotation matrix from the model and then
	 * clears the flag; while false, touch edits to the bars survive between frames.
	 */
	static boolean needRedrawWheel;
	static boolean baseStyleStroke = true;
	static boolean changiesStyleStroke = true;
	static boolean middleOn = true;
	static boolean drawBaseFlag = true;
	static boolean drawChangiesFlag = true;
	static boolean drawMoodFlag = true;
	/**
	 * Dirty flag polled by RenderThread; the static setters and Handler runnables set it, and the
	 * render thread clears it after each posted frame.
	 */
	private static boolean reDraw;
	/**
	 * While true, onTouchEvent ignores every event but still reports it as consumed.
	 */
	private static boolean touchLocked;
	/**
	 * Blink state shared with the Handler runnables. blinkPhaseBase and blinkPhaseMood hide the
	 * base or mood wheel while true. targetsBlinkRed hides the change outline and its labels.
	 * flagTargetsBlinkRed hides change labels and markers. targetsFlagA alternates highlighted
	 * markers, and the *Blinking flags mark a running animation. blinkFinished is set when an
	 * animation ends and cleared by the render thread after its next posted frame.
	 */
	static boolean blinkPhaseBase;
	static boolean blinkPhaseMood;
	static boolean targetsBlinkRed;
	static boolean redBlinkDone;
	static boolean blinkFinished;
	static boolean targetsChoseAnim;
	static boolean baseBlinking;
	static boolean moodBlinking;
	static boolean changiesBlinking;
	static boolean flagTargetsBlinkRed;
	static boolean flagTargetsChose;
	static boolean targetsFlagA;

	ArgbEvaluator colorEvaluator;



	/**
	 * Must be inflated with a MainActivity context, since the context is cast to it. The per-spoke
	 * lists are filled with 13 empty objects, so later get(i) and set(i) calls for i up to 12 find
	 * an element.
	 */
	public WheelYourHappy(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
		scale = MainActivity.screenDensity;
		// Example: density 1.5 gives (int)15 <= 15, so scale = 1.0; density 3.0 gives 30, so scale
		// = 3.0 / 1.15, about 2.61.
		scale = (((int)(10*scale))<=15)? scale/1.5f :scale/1.15f;
		initHolder();
		needRedrawWheel = true;

		if(wheelModel == null){
			wheelModel = MoodDataStore.getInstance();

		}
		rotateMatrix = new Matrix();
		new RectF();
		new Paint();
		textPaint = new Paint();
		baseRect = new RectF();
		changiesRect = new RectF();
		hitRect = new RectF();
		int le = 13;
		baseRects = new ArrayList<RectF>(le);
		changiesRects = new ArrayList<RectF>(le);

		// Dashes of 20*scale drawn and 5*scale skipped, with a phase of 50; used for the change
		// outline.
		dashEffect = new DashPathEffect(new float[] {20*scale,5*scale}, 50);
		segmentInverses = new ArrayList<Matrix>(le);
		segmentMatrices = new ArrayList<Matrix>(le);
		basePoints = new ArrayList<PointF>(le);
		changiesPoints = new ArrayList<PointF>(le);
		changiesOffsetPoints = new ArrayList<PointF>(le);
		segmentRects = new ArrayList<RectF>(20);
		for (int i=0;i<le;i++) {
			baseRects.add(new RectF());
			changiesRects.add(new RectF());
			segmentMatrices.add(new Matrix());
			segmentInverses.add(new Matrix());
			basePoints.add(new PointF());
			changiesPoints.add(new PointF());
			changiesOffsetPoints.add(new PointF());
		}

		for (int i=0;i<20;i++) {
			segmentRects.add(new RectF());
		}
		basePath = new Path();
		tickPath = new Path();
		tempPoint = new PointF();
		tempPointB = new PointF();
		blinkPhaseBase = false;
		blinkPhaseMood = false;
		targetsBlinkRed = false;
		redBlinkDone = false;
		blinkFinished = false;
		baseBlinking = false;
		moodBlinking = false;
		changiesBlinking = false;
		targetsChoseAnim = false;
		flagTargetsBlinkRed = false;
		targetsFlagA = false;
		flagTargetsChose = false;
		// 100 means no spoke is chosen as a target; onTouchEvent stores a spoke index here only
		// for a spoke with a non-zero change.
		idTarget = 100;
		notifyRV2Item = false;
		indexUserMoodColor = 20;
		choseColorMode = false;

        colorEvaluator = new ArgbEvaluator();
	}

	/**
	 * Runs on the calling thread's Looper through a Handler. Ticks 0 to 3, 170 ms apart, flip
	 * flagTargetsBlinkRed (tick 0 forces it on when it is off), which flashes the change labels
	 * and markers. From tick 4, while flagTargetsChose stays true, it flips targetsFlagA every 200
	 * ms when blinkTargetIds is non-empty, or keeps it off and re-checks every 170 ms. The loop
	 * ends only when flagTargetsChose turns false, for example when a touch picks a target.
	 */
	public static void startTargetsBlink(){
		flagTargetsChose = true;
		targetsChoseAnim = true;
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			int step = 0;
			@Override
			public void run() {
				if (flagTargetsChose) {
					if (step < 4) {
						if (step == 0 && !flagTargetsBlinkRed){
							flagTargetsBlinkRed = true;
						}  else {
							flagTargetsBlinkRed = !flagTargetsBlinkRed;
						}
						reDraw = true;
						step++;
						Log.d("FFFFFFFFFFFFFFFFF", "Base Targets");
						handler.postDelayed(this, 170);
					} else {
					    // blinkTargetIds must already be assigned; drawChangiesPath does that on
					    // the owner's frames outside history mode.
					    if (blinkTargetIds.size()>0) {
							targetsBlinkRed = false;
							flagTargetsBlinkRed = false;
							if (step==4 && !targetsFlagA){
								targetsFlagA = true;
							}else{
								targetsFlagA = !targetsFlagA;
							}
							reDraw = true;
							step++;
							Log.d("FFFFFFFFFFFFFFFFF", "TARGETS_Time_Down_YES");
							handler.postDelayed(this, 200);
						} else {
							step++;
							targetsBlinkRed = false;
							flagTargetsBlinkRed = false;
							targetsFlagA = false;
							reDraw = true;
							Log.d("FFFFFFFFFFFFFFFFF", "TARGETS_Time_Down_NO");
							handler.postDelayed(this, 170);
						}
				    }
			    } else {
					// Cleanup after the choice ends; blinkFinished lets getFlagBlinkState report
					// completion until the render thread posts the next frame.
					targetsBlinkRed = false;
					targetsFlagA = false;
					targetsChoseAnim = false;
					blinkFinished = true;
					reDraw = true;
				}
			}
		});
	}

	public static void resetIdTarget(){
		idTarget = 100;
	}

	/**
	 * Unlike markDirty, this also makes the next frame rebuild every bar from the model values.
	 */
	public static void requestRedraw(){
		needRedrawWheel = true;
		reDraw = true;
	}

	public static void unlockTouch() {
		touchLocked = false;
	}

	public static void lockTouch(){
		touchLocked = true;
	}

	public static void clearNotifyRV2Item(){
		notifyRV2Item = false;
	}

	public static void markDirty() {
		reDraw = true;
	}


	/**
	 * Returns a label colour for an interpolated frame, where ratio is the progress from 0 to 1.
	 * action -1 keeps color1, 0 gives 0 (fully transparent), 1 fades color1 in from transparent, 2
	 * fades it out, and 3 crossfades color1 to color2. From Lollipop on, fades use ArgbEvaluator
	 * between color1 and the same colour with alpha 0. On older versions the alpha is scaled
	 * directly: opaque white with action 1 and ratio 0.25 gives alpha (int)63.75 = 63. Other
	 * action codes return -100.
	 */
	private int blendColor(int color1, int color2, int action, float ratio) {
		Paint paint = new Paint();
		paint.setColor(color1);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			float alpha;
			if(action == 2) {
				alpha = (paint.getAlpha() * (1 - ratio));
				paint.setAlpha((int) alpha);
			} else if(action == 1){
				alpha = (paint.getAlpha() * ratio);
				paint.setAlpha((int) alpha);
			} else {
				paint.setAlpha(0);
			}
			int color0 = paint.getColor();
			if(action == -1){
				return color1;
			} else if(action == 0){
				return 0;
			} else if(action == 1){
				return color0;
			} else if(action == 2){
				return color0;
			} else if(action == 3){
				if(color1!=color2) {
					return (int)colorEvaluator.evaluate(ratio, color1, color2);
				} else {
					return color1;
				}
			}
		} else {
			paint.setAlpha(0);
			int color0 = paint.getColor();
			if(action == -1){
				return color1;
			} else if(action == 0){
				return 0;
			} else if(action == 1){
				return (int)colorEvaluator.evaluate(ratio, color0, color1);
			} else if(action == 2){
				return (int)colorEvaluator.evaluate(ratio, color1, color0);
			} else if(action == 3){
				if(color1!=color2) {
					return (int)colorEvaluator.evaluate(ratio, color1, color2);
				} else {
					return color1;
				}
			}
		}
		return -100;
	}
	private int interpolateColor(int colorFrom, int colorTo, float ratio) {
		return (int) colorEvaluator.evaluate(ratio, colorFrom, colorTo);
	}

	/**
	 * Breaks a label into two lines at spaces. One word gives {label, null}, two words give one
	 * word per line, and three or more keep the first two words together. Example: "a b c d"
	 * becomes {"a b", "c d"}, because split with limit 3 leaves the remaining spaces in the last
	 * part.
	 */
	public static String[] splitLabel(String label) {
		String[] parts = label.split(" ", 3);

		if (parts.length == 1) {
			return new String[]{label, null};
		} else if (parts.length == 2) {
			return new String[]{parts[0], parts[1]};
		} else if (parts.length == 3){
			return new String[]{parts[0] + " " + parts[1], parts[2]};
		} else {
			return new String[]{parts[0], parts[1]};
		}
	}

	/**
	 * Same split, except that a single word goes into the second slot when after0 is true:
	 * ("word", true) gives {null, "word"}. drawWheel uses this for the vertical pair, so a
	 * one-word label is drawn in the bottom position.
	 */
	public static String[] splitLabelAt(String label, boolean after0) {
		String[] parts = label.split(" ", 3);

		if (parts.length == 1 && after0 == true) {
			return new String[]{null, label};
		} else if (parts.length == 1 && after0 == false){
			return new String[]{label, null};
		} else if (parts.length == 2) {
			return new String[]{parts[0], parts[1]};
		} else if (parts.length == 3){
			return new String[]{parts[0] + " " + parts[1], parts[2]};
		} else {
			return new String[]{parts[0], parts[1]};
		}
	}

	public static boolean getAdultTextTrue() { return adultTextTrue; }
	public static boolean getBaseStyleStroke(){
		return baseStyleStroke;
	}
	public static boolean getChangiesStyleStroke(){
		return changiesStyleStroke;
	}
	public static boolean getChoseColorMode(){
		return choseColorMode;
	}
	/**
	 * True while all four animations run at once; otherwise it reports blinkFinished, which stays
	 * true only until the render thread posts the next frame.
	 */
	public static boolean getFlagBlinkState() {
		Log.d("FFFFFFFFFFFFFFFFF", ""+ (!baseBlinking)+"  "+(!moodBlinking)+"  "+(!changiesBlinking)+"  "+(!targetsChoseAnim)+"  "+blinkFinished);
		if ((baseBlinking)&&(moodBlinking)&&(changiesBlinking)&&(targetsChoseAnim)) {
			return true;
		} else {
			return blinkFinished;
		}
	}
	public static boolean getFlagTargetsBlinkRed(){
		return flagTargetsBlinkRed;
	}
	public static boolean getFlagTargetsChose(){
		return flagTargetsChose;
	}
	public static int getIdTarget(){
		return idTarget;
	}
	public static int getIndexUserMoodColor() {
		return indexUserMoodColor;
	}
	public static boolean getMiddleOn() {
		return middleOn;
	}
	public static boolean getNotifyRV2Item(){
		return notifyRV2Item;
	}
	public static boolean getReDraw(){
		return reDraw;
	}

	/**
	 * Draws the given wheel polygon 20 times at 0.17 scale in a 5 by 4 grid. Each copy is stroked
	 * in the second preset colour of index k, with k running down each column first, the same
	 * order as segmentRects. The stroke width is divided by 0.17 so it still appears 5*scale wide
	 * on screen.
	 */
	private void drawPatternStroke(
			Canvas canvas,
			Path path,
			Paint paint
	) {

		// Grid step in scaled units; after canvas.scale(0.17) it becomes width/5 on screen.
		// Example: width 1000 gives about 1176.5 units, that is 200 pixels, the same pitch as the
		// cells in setRectColors.
		float st = (canvas.getWidth() / 5f) * 1f / 0.17f; //размер узора вокруг центра Path path
		paint.setStrokeWidth(scale*(5/0.17f));
		float x = 50;
		int k = 0;
		for (int i = 0; i < 5; i++) {
			float y = 50;
			for (int b = 0; b < 4; b++) {
				canvas.save();
				canvas.scale(0.17f, 0.17f);
				// translate runs after scale, so the 50-unit start offset is 8.5 screen pixels.
				canvas.translate(x, y);
				paint.setColor(MoodDataStore.getPresetValues(k)[1]);
				canvas.drawPath(path, paint);
				canvas.restore();
				y += st;
				k++;
			}
			x += st;
		}
	}

	/**
	 * Strokes the outline of each of the 20 palette cells with a 3*scale paint whose colour is
	 * Color.TRANSPARENT.
	 */
	private void drawSegmentBorders(Canvas canvas) {
		for (int i = 0; i < 20; i++) {
			Paint paint2 = new Paint();
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setStrokeWidth(3 * scale);
			paint2.setColor(Color.TRANSPARENT);
			canvas.drawRect(segmentRects.get(i), paint2);
		}
	}

	/**
	 * Returns the index of the first palette cell that contains the point, in segmentRects order,
	 * or -1 when the touch falls in the gaps between cells or outside them.
	 */
	private int findSegmentAt(float touchX, float touchY) {
		for (int i = 0; i < segmentRects.size(); i++) {
			if (segmentRects.get(i).contains(touchX, touchY)) {
				return i;
			}
		}
		return -1; // не попали
	}

	/**
	 * Converts a screen point into the unrotated frame of spoke index and returns its x. Every
	 * stored inverse is the same +30 degree step, so applying segmentInverses.get(index) index
	 * times undoes the spoke's total rotation of -30*index degrees. For index 3 that is three
	 * steps, 90 degrees in all; index 0 returns the raw x. Uses the shared touchPoint buffer.
	 */
	private float mapTouchX(float x, float y, int index) {
		touchPoint[0] = x;
		touchPoint[1] = y;

		for (int i = 0; i < index; i++) {
			segmentInverses.get(index).mapPoints(touchPoint);
		}
		return touchPoint[0];
	}

	/**
	 * Finds the spoke whose bar area contains the touch. touchPoint is not reset between
	 * iterations, so each pass adds one more +30 degree inverse step, and at iteration i the point
	 * is in spoke i's frame. The hit box runs from the centre to the rim plus the width of "+9",
	 * and 55*scale above and below the axis. Among hits, the one nearest the axis wins, but only
	 * if it is under 55 pixels away. Only spokes 0 to 11 are tested, and 1000 is returned when
	 * none qualifies.
	 */
	private int findNearestTarget(float x, float y) {
		touchPoint[0] = x;
		touchPoint[1] = y;

		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.getTextBounds("+9", 0, 2, bounds);
		float f = (paint.measureText("+9") + 3) * scale;
        Log.d("FFFFFFFFFFFFFFFFF", "f "+f+" 20 "+scale*20);
		float taskRadius = 55;
		int bestIdx = 1000;
		float bestDistance = taskRadius;
		for (int i = 0; i < baseRects.size() - 1; i++) {
			segmentInverses.get(i).mapPoints(touchPoint);
			hitRect.set(
					centerX,
					centerY - scale * taskRadius,
					radius + centerX + f,
					centerY + scale * taskRadius
			);

			if (hitRect.contains(touchPoint[0], touchPoint[1])) {
				float distance =
						Math.abs(hitRect.centerY() - touchPoint[1]);

				if (distance < bestDistance) {
					bestDistance = distance;
					bestIdx = i;
				}
			}
		}
		return bestIdx;
	}

	/**
	 * The style setters request a redraw only while WheelPageAdapter.slideshowActive is false;
	 * otherwise the new style shows on the next frame that something else requests.
	 */
	public static void setBaseStyleStroke(boolean b){

		baseStyleStroke = b;

		if(!WheelPageAdapter.slideshowActive) {
			reDraw = true;
		}
	}

	public static void setChangiesStyleStroke(boolean b){
		changiesStyleStroke = b;
		if(!WheelPageAdapter.slideshowActive) {
			reDraw = true;
		}
	}

	public static void setChoseColorMode(boolean chose){
		choseColorMode = chose;
	}

	/**
	 * Turning drawing on applies at once. Turning it off waits 700 ms, then re-checks every 10 ms
	 * until no base blink runs and a posted frame has cleared blinkFinished. The flag reaches
	 * drawBaseWheel as its permission argument, so while it is false the wheel is still drawn but
	 * dragged bars are not read back into the model.
	 */
	public static void setDrawBaseWheelTrue(final boolean b){
		if(b == false) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!baseBlinking && !blinkFinished) {
						drawBaseFlag = b;
					} else {
						handler.postDelayed(this, 10);
					}
				}
			}, 700);
		} else {
			drawBaseFlag = b;
		}
	}

	/**
	 * Same delayed switch-off rule as setDrawBaseWheelTrue, applied to the change outline and its
	 * permission argument.
	 */
	public static void setDrawChangiesWheelTrue(final boolean b){
		if(b == false) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!changiesBlinking && !blinkFinished) {
						drawChangiesFlag = b;
					} else {
						handler.postDelayed(this, 10);
					}
				}
			}, 700);
		} else {
			drawChangiesFlag = b;
		}
	}

	/**
	 * Same delayed switch-off rule, applied to the mood wheel and its permission argument.
	 */
	public static void setDrawMoodWheelTrue(final boolean b){
		if(b == false) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!moodBlinking && !blinkFinished) {
						drawMoodFlag = b;
					} else {
						handler.postDelayed(this, 10);
					}
				}
			}, 700);
		} else {
			drawMoodFlag = b;
		}
	}

	/**
	 * With true, blinks the change outline. The first tick sets targetsBlinkRed and redBlinkDone,
	 * and later ticks 170 ms apart flip targetsBlinkRed. After four ticks, about 510 ms, it clears
	 * both flags, sets blinkFinished and requests a full redraw. While targetsBlinkRed is true,
	 * drawChangiesPath builds an empty path and skips its labels. With false, it only clears
	 * targetsBlinkRed.
	 */
	public static void setFlagBlinkRed(boolean b){
		targetsBlinkRed = b;
		if(b) {
			changiesBlinking = true;
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				int i = 4;
				@Override
				public void run() {
					if ((i==4)&&(!targetsBlinkRed || !redBlinkDone)) {
						targetsBlinkRed = true;
						redBlinkDone = true;
					} else {
						targetsBlinkRed = !targetsBlinkRed;
					}
					reDraw = true;
					i--;
					if (i > 0) {
						handler.postDelayed(this, 170);
					} else {
						redBlinkDone=false;
						targetsBlinkRed = false;
						blinkFinished = true;
						changiesBlinking = false;
						requestRedraw();
					}
				}
			});
		}
	}

	public static void setFlagTargetsChose(boolean b){
		flagTargetsChose = b;
		reDraw = true;
	}
	public static void setIndexUserMoodColor(int moodColor) {
		indexUserMoodColor = moodColor;
	}
	/**
	 * Copies the labels drawn around the dial; drawWheel reads entries 0 to 11, so at least twelve
	 * are needed before the first frame.
	 */
	public static void setListTypeShort(List list){
		listTypeShort = new ArrayList<>(list);
		reDraw = true;
	}
	public static void setMiddleOn(boolean b) {
		middleOn = b;
		if(!WheelPageAdapter.slideshowActive) {
			reDraw = true;
		}
	}
	public static void setReDraw(boolean b) {
		reDraw = b;
	}

	/**
	 * Lays out the 20 palette cells in columns of four. The pitch is k = width/5, each cell is
	 * k-10 wide and tall, and the grid starts at x 6 and y 7. Width 1000 gives k = 200, cell 0 =
	 * (6, 7, 196, 197), cell 1 = (6, 207, 196, 397) and cell 4 = (206, 7, 396, 197). Each cell is
	 * a new RectF.
	 */
	private void setRectColors(final Canvas canvas) {
		int segWidth = (canvas.getWidth()/5);
		float x2 = 6, k = segWidth;
		int t = 0;
		RectF rectF = new RectF();
		for (int j = 0; j < 5; j++){
			float x1 = 7;
			for (int i = 0; i < 4; i++){
				rectF.left = x2;
				rectF.top = x1;
				rectF.right = x2 + k - 10;
				rectF.bottom = x1 + k - 10;
				segmentRects.set(t, new RectF(rectF));
				x1 = x1 + k;
				t++;
			}
			x2 = x2 + k;
		}
	}

	/**
	 * Places a label along the unrotated axis, writes its x and y into textPos, and updates
	 * textWidth and textHeight. top puts the baseline 11*scale above the axis; otherwise it sits
	 * one text height plus 6*scale below. right starts the text 7*scale inside the left rim;
	 * otherwise the text ends 4*scale inside the right rim. Example: centerX 500, radius 400,
	 * scale 1 and width 80 give x 107 or 816.
	 */
	private float[] layoutLabel(String label, boolean top, boolean right) {
		Rect bounds = new Rect();
		textPaint.getTextBounds(label, 0, label.length(), bounds);
		textWidth = textPaint.measureText(label);
		textHeight = bounds.height();
		if (top) {
			textPos[1] = centerY - scale * 11;
		} else {
			textPos[1] = centerY + textHeight + scale * 6;
		}
		if (right) {
			textPos[0] = centerX - radius + scale * 7;
		} else {
			textPos[0] = centerX + (radius - textWidth) - scale * 4;
		}
		return textPos;
	}

	/**
	 * Registers this view for the surface callbacks that start and stop the render thread.
	 */
	private void initHolder() {
		holder = this.getHolder();
		holder.addCallback(this);
		surfaceReady = false;
	}

	public static void enableAdultText(){
		adultTextTrue = true;
		reDraw = true;
	}

	/**
	 * Hides and shows the base wheel. Ticks 170 ms apart set blinkPhaseBase on, off and on, and
	 * the fourth tick ends with it off, blinkFinished set and a full redraw requested. drawWheel
	 * skips drawBaseWheel while the phase is true.
	 */
	public static void startBaseBlink() {
		baseBlinking = true;
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			int i = 4;

			@Override
			public void run() {
				if ((i==4)&&!blinkPhaseBase) {
					blinkPhaseBase = true;
				} else {
					blinkPhaseBase = !blinkPhaseBase;
				}
				reDraw = true;
				i--;
				if (i > 0) {
					handler.postDelayed(this, 170);
				} else {
					blinkPhaseBase = false;
					blinkFinished = true;
					baseBlinking = false;
					requestRedraw();
				}
			}
		});
	}

	/**
	 * Same tick sequence for the mood wheel, using blinkPhaseMood and moodBlinking.
	 */
	public static void startMoodBlink() {
		moodBlinking = true;
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			int i = 4;

			@Override
			public void run() {
				if ((i==4)&&!blinkPhaseMood) {
					blinkPhaseMood = true;
				} else {
					blinkPhaseMood = !blinkPhaseMood;
				}
				reDraw = true;
				i--;
				if (i > 0) {
					handler.postDelayed(this, 170);
				} else {
					blinkPhaseMood = false;
					blinkFinished = true;
					moodBlinking = false;
					requestRedraw();
				}
			}
		});
	}

	/**
	 * Draws one full frame in this order: white background, dial, labels, spokes, then the data
	 * layers for the current page and mode. Layout is recomputed from the canvas size on every
	 * frame. Bars and rotation matrices are rebuilt from the model only when needRedrawWheel is
	 * set, and the flag is cleared at the end.
	 */
	protected void drawWheel(Canvas canvas) {
		setRectColors(canvas);
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		centerX = canvasWidth / 2;
		centerY = canvasHeight / 2;
		// radius is half the shorter side minus a 20*scale margin, and segmentStep = radius/10, so
		// value 10 lands on the outer circle. Example: a 1080 by 1600 canvas at scale 2 gives
		// radius 500 and step 50.
		if( canvasWidth < canvasHeight) {
			radius = canvasWidth / 2f - 20 * scale;
		} else {
			radius = canvasHeight / 2f - 20 * scale;
		}

		segmentStep = radius / 10f;
		basePath.reset();
		// basePath is one tick 6*scale tall, one step from the origin. The loop copies it ten
		// times, moving it one step outward each time, and the result is shifted to the centre,
		// giving ticks at values 1 to 10 on each spoke.
		basePath.moveTo(radius / 10f, -3 * scale);
		basePath.lineTo(radius / 10f, 3 * scale);

		tickPath.reset();
		for (int i = 0; i < 10; i++) {
			tickPath.addPath(basePath);
			basePath.offset(radius / 10f, 0);
		}
		tickPath.offset(centerX, centerY);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setStrokeWidth(3 * scale);
		labelPaint.setColor(Color.DKGRAY);

		textPos = new float[2];
		labelOnTop = true;
		labelOnRight = true;

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		// drawPaint with a white fill covers the whole canvas and wipes the previous frame before
		// anything else is drawn.
		canvas.drawPaint(textPaint);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setStrokeWidth(3 * scale);
		textPaint.setPathEffect(null);
		canvas.drawCircle(centerX, centerY, radius, textPaint);//общий круг

		textPaint.setColor(Color.RED);
		canvas.drawCircle(centerX, centerY, 4 * scale, textPaint);//точка центра

		textPaint.setPathEffect(null);
		textPaint.setColor(Color.LTGRAY);
		textPaint.setStrokeWidth(1 * scale);

		float r2 = segmentStep;

		// Nine inner rings at values 1 to 9; ring 5 (i == 4) is drawn in translucent red to mark
		// the middle.
		for(int i = 0; i < 9; i++) {
			if (i == 4) {
				textPaint.setStrokeWidth(1.2f * scale);
				textPaint.setColor(Color.RED);
				textPaint.setAlpha(50);
				canvas.drawCircle(centerX, centerY, r2, textPaint);
			} else {
				textPaint.setStrokeWidth(1 * scale);
				textPaint.setColor(Color.LTGRAY);
			}
			canvas.drawCircle(centerX, centerY, r2, textPaint);
			r2 = r2 + segmentStep;
		}
		textPaint.setPathEffect(null);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setStrokeWidth(3 * scale);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(MainActivity.proEnabled ? 25 *scale : 16 *scale);
		textPaint.setStrokeWidth(0.4f*scale);
		canvas.save();
		// -360 / 12 is integer division and gives -30. Each pass rotates the canvas about the
		// centre and draws the labels of two opposite spokes, s1 (0 to 5) and s2 (6 to 11), at the
		// two ends of the rotated axis.
		float angle = -360 / 12;

		int s1 = 0, s2 = 6;
		float rotation = 0;
		float totalAngle = 0;
		boolean see = false;
		for (int i = 0; i < 6; i++) {
			if (i == 0) {
				rotation = 0;
			} else if ((int) totalAngle >= -90 && totalAngle < 0 || totalAngle < -90 && see !=  false) {
				rotation = angle;
			} else {
				// Trace: passes 0 to 3 rotate by 0, -30, -30 and -30, reaching -90 with spoke s1
				// at the axis's right end. At pass 4, totalAngle is -120 and see is false, so
				// rotation = 120 + 30 = 150 and the canvas stands at +60. The axis's left end now
				// points along spoke 4 and its right end along spoke 10, keeping text upright. see
				// then makes pass 5 rotate by -30 again, to +30.
				rotation = (rotation < 90 && i < 5) ? - totalAngle - angle : - totalAngle;
				see = true;
			}
			if (i != 0) {
				canvas.rotate(rotation, centerX, centerY);
			}
			// At exactly -90 the axis is vertical, and splitLabelAt puts a one-word label in the
			// bottom slot.
			if ((int) totalAngle == -90){
				 labelParts = splitLabelAt(listTypeShort.get(s1), true);
				 drawLabels(canvas, labelParts[0], labelParts[1], null, null);
				 labelParts = splitLabelAt(listTypeShort.get(s2), true);
                 drawLabels(canvas, null, null, labelParts[0], labelParts[1]);
			} else {
				 labelParts = splitLabel(listTypeShort.get(s1));
				 // Before the flip, s1 is drawn near the right rim and s2 at the left end; once
				 // see is true, the ends are swapped.
				 if (see == false) {
				 	drawLabels(canvas, labelParts[0], labelParts[1], null, null);
				 	labelParts = splitLabel(listTypeShort.get(s2));
                    drawLabels(canvas, null, null, labelParts[0], labelParts[1]);
				 } else {
				 	drawLabels(canvas, null, null, labelParts[0], labelParts[1]);
				 	labelParts = splitLabel(listTypeShort.get(s2));
                    drawLabels(canvas, labelParts[0], labelParts[1], null, null);
				 }
			}
			Log.d("FFFFFFFFFFFFFFFFF", "шаг = "+i
					+ " текущий угол поворота = "+rotation
					+ " сумма углов = "
					+ totalAngle + " сферы =  " + s1 + " "+s2);
			totalAngle += angle;
			s1++;
			s2++;
		}

		textPaint.setShadowLayer(0f, 0f, 0f, 0);
		canvas.restore();
		textPaint.setStrokeWidth(3 * scale);
		rotateMatrix.reset();
		canvas.save();

		// Only index 0 uses a zero rotation; each later index gets the same single -30 degree
		// step. canvas.concat accumulates these steps, so spoke i is drawn at -30*i degrees,
		// counterclockwise from the right. Index 12 gets its bar and matrices but no spoke.
		for(int i = 0; i < 13; i++) { // все 13 sections
			if (i == 0) {
				rotateMatrix.setRotate(0, centerX, centerY);
			}
			if (i != 0) {
				rotateMatrix.setRotate(-30, centerX, centerY);
			}

			if (needRedrawWheel) {
				// Pages 0 and 1 take base values from getDataIntValuesOffset, and page 2 takes
				// them from getMoodIntValues; the arrays must hold at least 13 entries.
				if(WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 1) {
					baseRect = baseRects.get(i);
					baseRect.set(
							centerX,
							centerY - 55 * scale,
							centerX + wheelModel.getDataIntValuesOffset()[i] * segmentStep,
							centerY + 55 * scale
					);
					baseRects.set(i, baseRect);
					// Change bars are built only for the owner. When isDataDateEmpty() is true
					// they end at the base value; otherwise they end at base plus change. Example:
					// base 5 and change 2 put the right edge 7 steps from the centre.
					if (activity.getOwnerId().equals(activity.getCurrentUserId())) {
						changiesRect = changiesRects.get(i);
						if (wheelModel.isDataDateEmpty()) {
							changiesRect.set(
									centerX,
									centerY - 55 * scale,
									centerX + wheelModel.getDataIntValuesOffset()[i] * segmentStep,
									centerY + 55 * scale
							);
						} else {
							changiesRect.set(
									centerX,
									centerY - 55 * scale,
									centerX + (wheelModel.getDataIntValues()[i] + wheelModel.getDataIntValuesOffset()[i]) * segmentStep,
									centerY + 55 * scale
							);
						}
						changiesRects.set(i, changiesRect);
					}
				} else if (WheelPageAdapter.getCurrentPage() == 2) {
					baseRect = baseRects.get(i);
					baseRect.set(
							centerX,
							centerY - 55 * scale,
							centerX + wheelModel.getMoodIntValues()[i] * segmentStep,
							centerY + 55 * scale
					);
					baseRects.set(i, baseRect);
				}

				// Copies are stored because rotateMatrix is reset and reused for the next index.
				savedMatrix = new Matrix(rotateMatrix);
				segmentMatrices.set(i, savedMatrix);
				inverseMatrix = new Matrix(rotateMatrix);
				inverseMatrix.invert(inverseMatrix);
				segmentInverses.set(i, inverseMatrix);
			}

			if (i < 12) {
				canvas.concat(rotateMatrix);
				canvas.drawPath(tickPath, labelPaint);
				textPaint.setStrokeWidth(1 * scale);
				textPaint.setColor(Color.DKGRAY);
				canvas.drawLine(centerX, centerY, centerX + radius, centerY, textPaint);
			}
		}
		canvas.restore();

		// In live mode, the mood page draws only the mood wheel, hidden during its blink phase.
		// Other pages draw the change outline first and the base wheel over it, with the base
		// hidden during its blink phase.
		if (!WheelPageAdapter.historyMode) {
			if (WheelPageAdapter.getCurrentPage() == 2) {
				if (!blinkPhaseMood) {
					canvas.save();
					drawMoodWheel(canvas, drawMoodFlag);
					canvas.restore();
				}
			} else {
				// The outline is drawn for the owner unless isDataDateEmpty() is true while
				// targetsBlinkRed, flagTargetsBlinkRed and targetsFlagA are all on and
				// redBlinkDone is off.
				if (!(wheelModel.isDataDateEmpty() && targetsBlinkRed && flagTargetsBlinkRed && !redBlinkDone && targetsFlagA) && activity.getCurrentUserId().equals(activity.getOwnerId())) {
					canvas.save();
					drawChangiesPath(canvas, drawChangiesFlag);
					canvas.restore();
				}
				if (!blinkPhaseBase) {
					canvas.save();
					drawBaseWheel(canvas, drawBaseFlag);
					canvas.restore();
				}
			}
		} else {
			// In history mode, when animationPaused requests an interpolated frame, the blended
			// methods draw WheelPageAdapter's values at animProgress, plus labels for both
			// snapshots that fade according to their per-spoke marks. Without that request, the
			// regular methods draw the stored values.
			if (WheelPageAdapter.historyMode) {
				if (WheelPageAdapter.getCurrentPage() == 2) {
					if (WheelPageAdapter.getCurrentPage() == 2) {
						if(!WheelPageAdapter.animationPaused) {
							canvas.save();
							drawMoodWheel(canvas, drawMoodFlag);
							canvas.restore();

						} else if (WheelPageAdapter.animationPaused) {
							canvas.save();
							drawBlendedMood(canvas,
									WheelPageAdapter.animMoodValues,
									WheelPageAdapter.animProgress);
							canvas.restore();

							for (int f = 0; f < 2; f++) {

								canvas.save();
								drawBlendedValueLabels(
										canvas,
										WheelPageAdapter.moodSnapshots.get(f),
										WheelPageAdapter.moodChangeMarks.get(f),
										WheelPageAdapter.animProgress
								);
								canvas.restore();
							}
						}
					}
				} else {
					if (activity.getCurrentUserId().equals(activity.getOwnerId()) && !WheelPageAdapter.animationPaused) {
						canvas.save();
						drawChangiesPath(canvas, drawChangiesFlag);
						canvas.restore();

					} else if (activity.getCurrentUserId().equals(activity.getOwnerId()) && WheelPageAdapter.animationPaused) {
						canvas.save();
						drawChangiesValues(canvas, WheelPageAdapter.animChangeValues);
						canvas.restore();
					}
					if (WheelPageAdapter.animationPaused) {
						if (WheelPageAdapter.animationPaused) {
							canvas.save();
							drawMoodPath(canvas,
									WheelPageAdapter.animWheelValues);
							canvas.restore();

							for (int f = 0; f < 2; f++) {
								canvas.save();
								drawBlendedValues(
										canvas,
										WheelPageAdapter.wheelSnapshots.get(f),
										WheelPageAdapter.changeMarks.get(f),
										WheelPageAdapter.animProgress
								);
								canvas.restore();
							}
						}

					} else {
						canvas.save();
						drawBaseWheel(canvas, drawBaseFlag);
						canvas.restore();
					}
				}
			}
		}

		// Cleared only after every draw method has read the freshly built bars.
		if (needRedrawWheel) {
			needRedrawWheel = false;
		}
	}

	/**
	 * Computes the twelve base vertices, then draws the polygon, an optional average circle and
	 * the value labels. When editing is allowed (isDataDateEmpty(), permission, and not history
	 * mode), each value is read back from its dragged bar and written to the model. Otherwise the
	 * model's values are drawn unchanged.
	 */
	public void drawBaseWheel(Canvas canvas, boolean permission) {
		Path pathBase = new Path();
		fillPaint = new Paint();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();

		boolean[] flags;
		int[] flagValues = new int[13];
		// Only the owner's change values and flags take part; for other users, all changes and
		// flags are zero.
		if(activity.getCurrentUserId().equals(activity.getOwnerId())) {
			flags = wheelModel.getFlags();
			if(!wheelModel.isLastValueEmpty()){flagValues = wheelModel.getDataIntValues();}
		} else {
			flags = new boolean[13];
			for (int o = 0; o < 13; o++){
				flags[o] = false;
			}
			flagValues = new int[13];
			for (int o = 0; o < 13; o++){
				flagValues[o] = 0;
			}
		}

		pointValues = wheelModel.getDataIntValuesOffset();

		// pointValues0 starts as a copy of the old base values and becomes the change values
		// adjusted to the new base.
		int[] pointValues0 = pointValues.clone();
		for (int i = 0; i < 12; i++) {

			if (i != 0) {
				// postRotate accumulates, so vertex i is rotated by -30*i degrees, matching spoke
				// i.
				updateRectMap.postRotate(-30, centerX, centerY);
			}

			if(wheelModel.isDataDateEmpty() && permission && !WheelPageAdapter.historyMode) {
				// The bar edge is rounded to whole steps. When a change is already stored, it is
				// adjusted so base plus change stays the same: old base 5, change 2 and new base 6
				// give change 2 + 5 - 6 = 1, still a total of 7. With no change but a set flag,
				// the change becomes old minus new, so 5 to 6 gives -1; otherwise it is 0.
				pointValues[i] = Math.round((baseRects.get(i).right - centerX) / segmentStep);
				if (flagValues[i] != 0){
					pointValues0[i] = flagValues[i] + pointValues0[i] - pointValues[i];
				} else if (flagValues[i] == 0 && flags[i]){
					pointValues0[i] = pointValues0[i] - pointValues[i];
				} else {
					pointValues0[i] = 0;
				}
				values[0] = baseRects.get(i).right;
				values[1] = centerY;
			} else {
				values[0] = centerX + pointValues[i] * segmentStep;
				values[1] = centerY;
			}

			updateRectMap.mapPoints(values);
			tempPoint = basePoints.get(i);
			tempPoint.set(values[0], values[1]);
			basePoints.set(i,tempPoint);
		}

		// notifyRV2Item is raised only outside the base blink, and pending changes are stored only
		// for the owner when isLastValueEmpty() is false.
		if(wheelModel.isDataDateEmpty() && permission && !WheelPageAdapter.historyMode) {
			wheelModel.updateDataValues(pointValues);
			if(!baseBlinking) {
				notifyRV2Item = true;
			}

			if(activity.getCurrentUserId().equals(activity.getOwnerId())) {
				if(!wheelModel.isLastValueEmpty()){
					wheelModel.setPendingIntValues(pointValues0);
					wheelModel.saveLastDataId();
				}
			}
		}


		for (int i = 0; i < 12; i++) {
			float x = basePoints.get(i).x;
			float y = basePoints.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		float f = 0;
		float radFlag = 0;
		// radFlag averages every entry but the last, so a 13-entry array averages spokes 0 to 11;
		// values all equal to 5 give a circle 5 steps out. The circle is skipped when the average
		// truncates to 10, the outer ring.
		for (int i = 0; i < pointValues.length - 1; i++) {
			f = f + pointValues[i];
		}

		radFlag = f / (pointValues.length - 1);

		// Stroke style draws a translucent green outline; fill style draws the same outline plus a
		// 20% green fill.
		if (baseStyleStroke) {
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setColor(0xFF689F38);
			fillPaint.setStrokeWidth(5 * scale);
			fillPaint.setAntiAlias(true);
			fillPaint.setAlpha(Math.round(255 * 0.55f));
		} else {
			Paint paint = new Paint(fillPaint);
			paint.setStyle (Paint.Style.STROKE);
			paint.setColor(0xFF689F38);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(5 * scale);
			paint.setAlpha(Math.round(255 * 0.55f));
			canvas.drawPath(pathBase, paint);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			fillPaint.setColor(Color.GREEN);
			fillPaint.setAntiAlias(true);
			fillPaint.setAlpha(Math.round(255 * 0.2f));
		}
		canvas.drawPath(pathBase, fillPaint);

		if (middleOn) {

			Paint paint = new Paint(fillPaint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFF57C00);
			paint.setAlpha(110);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4 * scale);
			if ((int) radFlag != 10) {
				canvas.drawCircle(centerX, centerY, radFlag * segmentStep, paint);
			}
		}

		Rect rect = new Rect();
		Paint paint1 = new Paint(fillPaint);
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint1.setAlpha(200);
		paint1.setStrokeWidth(2 * scale);
		paint1.setColor(0xFF387002);
		paint1.setAntiAlias(true);
		// paint2 is a thicker white copy, drawn first as a halo under the green digits.
		Paint paint2 = new Paint(paint1);
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint2.setStrokeWidth(6 * scale);
		paint2.setColor(Color.WHITE);
		paint2.setAntiAlias(true);

		for(int i = 0; i < 12; i++) {
			// Digits are formatted with the system locale and centred on their vertex by half the
			// measured width and height.
			String text = String.format(Resources.getSystem().getConfiguration().locale,
					"%d", pointValues[i]);
			paint1.getTextBounds(text, 0, text.length(), rect);
			float textWidth = paint1.measureText(text);
			float textHight = rect.height();

			if (pointValues[i] == 10) {
				canvas.drawText(text, basePoints.get(i).x - textWidth / 2 + 0,
						basePoints.get(i).y+textHight/2+0, paint2);
				canvas.drawText(text, basePoints.get(i).x - textWidth / 2 + 0,
						basePoints.get(i).y+textHight/2+0, paint1);
			} else {
				canvas.drawText(text, basePoints.get(i).x - textWidth / 2,
						basePoints.get(i).y + textHight / 2, paint2);
				canvas.drawText(text, basePoints.get(i).x - textWidth / 2,
						basePoints.get(i).y + textHight / 2, paint1);
			}
		}

	}

	/**
	 * Draws a closed polygon and an optional average circle from fractional values, for
	 * interpolated history frames. It reads only newDate and does not touch the model or the bars.
	 * The average covers all entries but the last.
	 */
	public void drawMoodPath(Canvas canvas, float[] newDate) {
		Path pathBase = new Path();
		fillPaint = new Paint();
		PointF currentPointF = new PointF();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();


		ArrayList<PointF> moodPoints = new ArrayList<PointF>(13);
		for (int u = 0; u < 13; u++) {
			moodPoints.add(new PointF());
		}

		for (int i = 0; i < 12; i++) {

			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}


			values[0] = centerX + newDate[i] * segmentStep;
			values[1] = centerY;


			updateRectMap.mapPoints(values);
			PointF tempPoint = moodPoints.get(i);
			tempPoint.set(values[0], values[1]);
			moodPoints.set(i, tempPoint);


		}

		for (int i = 0; i < 12; i++) {
			float x = moodPoints.get(i).x;
			float y = moodPoints.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		float f = 0;
		float radFlag = 0;

		for (int i = 0; i < newDate.length - 1; i++) {
			f = f + newDate[i];
		}

		radFlag = f / (newDate.length - 1);


		if (baseStyleStroke) {

			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setColor(0xFF689F38);
			fillPaint.setStrokeWidth(5 * scale);
			fillPaint.setAntiAlias(true);
			fillPaint.setAlpha(Math.round(255 * 0.55f));

		} else {

			Paint paint = new Paint(fillPaint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFF689F38);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(5 * scale);
			paint.setAlpha(Math.round(255 * 0.55f));

			canvas.drawPath(pathBase, paint);

			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			fillPaint.setColor(Color.GREEN);
			fillPaint.setAntiAlias(true);
			fillPaint.setAlpha(Math.round(255 * 0.2f));

		}
		canvas.drawPath(pathBase, fillPaint);


		if (middleOn) {

			Paint paint = new Paint(fillPaint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFF57C00);
			paint.setAlpha(110);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4 * scale);
			if ((int) radFlag != 10) {
				canvas.drawCircle(centerX, centerY, radFlag * segmentStep, paint);
			}

		}
	}

	/**
	 * Draws the value labels of one snapshot at the vertices of its polygon. Each label gets its
	 * colour from blendColor, so a spoke's label fades in, fades out or stays, according to
	 * action[i] at progress ratio.
	 */
	public void drawBlendedValues(Canvas canvas, int[] newValuesInt, int[] action, float ratio) {
		Path pathBase = new Path();
		fillPaint = new Paint();
		PointF currentPointF = new PointF();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();


		ArrayList<PointF> changiesPointsAnim = new ArrayList<PointF>(13);
		for (int u = 0; u < 13; u++) {
			changiesPointsAnim.add(new PointF());
		}

		for(int i = 0; i < baseRects.size()-1; i++) {


			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
            }
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

				values[0] = centerX + newValuesInt[i] * segmentStep;
				// The y is each bar's vertical middle, which equals centerY because drags only
				// move the right edge.
				values[1] = baseRects.get(i).top + (baseRects.get(i).bottom-baseRects.get(i).top)/2;

				updateRectMap.mapPoints(values);
				PointF tempPoint = changiesPointsAnim.get(i);
				tempPoint.set(values[0], values[1]);
				changiesPointsAnim.set(i, tempPoint);
        }

		for (int i = 0; i < baseRects.size() - 1; i++) {
			float x = changiesPointsAnim.get(i).x;
			float y = changiesPointsAnim.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		Rect rect = new Rect();
		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint1.setAlpha(200);
		paint1.setStrokeWidth(2 * scale);
		paint1.setColor(0xFF387002);
		paint1.setAntiAlias(true);
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint2.setAlpha(200);
		paint2.setStrokeWidth(6 * scale);
		paint2.setColor(Color.WHITE);
		paint2.setAntiAlias(true);

		int v2 = paint2.getColor();
		int v1 = paint1.getColor();

		for(int i = 0; i < baseRects.size()-1; i++) {
			paint2.setColor(blendColor(v2, 0, action[i], ratio));
			paint1.setColor(blendColor(v1, 0, action[i], ratio));
			String text0 = String.format(Resources.getSystem().getConfiguration().locale,
					"%d", newValuesInt[i]);
			paint1.getTextBounds(text0, 0, text0.length(), rect);
			float textWidth0 = paint1.measureText(text0);
			float textHight0 = rect.height();
			if (newValuesInt[i] == 10){
				canvas.drawText(text0, changiesPointsAnim.get(i).x - textWidth0/2 + 0,
						changiesPointsAnim.get(i).y+textHight0/2+0, paint2);
				canvas.drawText(text0, changiesPointsAnim.get(i).x - textWidth0/2 + 0,
						changiesPointsAnim.get(i).y+textHight0/2+0, paint1);
			}else {
				canvas.drawText(text0, changiesPointsAnim.get(i).x - textWidth0 / 2,
						changiesPointsAnim.get(i).y + textHight0 / 2, paint2);
				canvas.drawText(text0, changiesPointsAnim.get(i).x - textWidth0 / 2,
						changiesPointsAnim.get(i).y + textHight0 / 2, paint1);
			}

		}


	}

	/**
	 * Computes base-plus-change vertices, then draws the dashed change outline and signed change
	 * labels, with target markers while targets are being chosen. In live editing (not history
	 * mode, isDataDateEmpty() false, permission set), each change is read from the gap between the
	 * dragged change bar and the base bar and stored as pending values. In every other case the
	 * model's changes are drawn.
	 */
	public  void drawChangiesPath(Canvas canvas, boolean permission) {
		Path pathBase = new Path();
		strokePaint = new Paint();
		float[] newValues = new float[2];
		float[] offsetValues = new float[2];
		float offset = 5 * scale;
		Matrix updateRectMap = new Matrix();

		if (!changiesStyleStroke) {
			offset = 0;
		}
		// pointDeltas holds the array returned by getDataIntValues; it is written per spoke below
		// and then passed to setPendingIntValues.
		int[] dataOffset = wheelModel.getDataIntValuesOffset();
		pointDeltas = wheelModel.getDataIntValues();
		if (!WheelPageAdapter.historyMode) {
			// For the owner, this also refreshes blinkTargetIds and the task map used for markers:
			// getTasksByType(100, 0) outside activity history mode and (200, 2) inside it.
			if (activity.getCurrentUserId().equals(activity.getOwnerId()) && !activity.isHistoryMode()) {
				blinkTargetIds = activity.shownItemIds;
				targetsById = wheelModel.getTasksByType(100, 0);
			} else if (activity.getCurrentUserId().equals(activity.getOwnerId()) && activity.isHistoryMode()){
				blinkTargetIds.clear();
				targetsById = wheelModel.getTasksByType(200, 2);
			}
		}

		for (int i = 0; i < 12; i++) {

			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

			if (!WheelPageAdapter.historyMode) {
				if (!wheelModel.isDataDateEmpty() && permission) {
					// Example: a base edge at 5 steps and a dragged change edge at 7.4 steps give
					// round(7.4 - 5) = 2.
					pointDeltas[i] = Math.round((changiesRects.get(i).right - centerX) / segmentStep - (baseRects.get(i).right - centerX) / segmentStep);

					newValues[0] = changiesRects.get(i).right;
					offsetValues[0] = newValues[0] - offset;
				} else {
					// An unchanged spoke without a flag sits on the base bar's current edge, so it
					// follows a base drag in the same frame.
					if (pointDeltas[i] == 0 && !wheelModel.getFlags()[i]) {
						newValues[0] = baseRects.get(i).right;
						offsetValues[0] = newValues[0] - offset;
					} else {
						newValues[0] = centerX + (dataOffset[i] + pointDeltas[i]) * segmentStep;
						offsetValues[0] = newValues[0] - offset;
					}
					if(!wheelModel.isLastValueEmpty() && permission) {
						wheelModel.saveLastDataId();
					}

				}

			} else {
				// In history mode every branch places the vertex at base plus change, so a zero
				// change lands on the base value.
				if (!wheelModel.isDataDateEmpty() && permission) {
					newValues[0] = centerX + (dataOffset[i] + pointDeltas[i]) * segmentStep;
					offsetValues[0] = newValues[0] - offset;
				} else {
					if (pointDeltas[i] == 0) {
						newValues[0] = centerX + dataOffset[i] * segmentStep;
						offsetValues[0] = newValues[0] - offset;
					} else {
						newValues[0] = centerX + (dataOffset[i] + pointDeltas[i]) * segmentStep;
						offsetValues[0] = newValues[0] - offset;
					}
				}
			}

			newValues[1] = centerY;
			offsetValues[1] = newValues[1];

			updateRectMap.mapPoints(newValues);
			tempPointB = changiesPoints.get(i);
			tempPointB.set(newValues[0], newValues[1]);
			changiesPoints.set(i, tempPointB);

			updateRectMap.mapPoints(offsetValues);
			tempPointB = changiesOffsetPoints.get(i);
			tempPointB.set(offsetValues[0], offsetValues[1]);
			changiesOffsetPoints.set(i, tempPointB);
		}

		if (!WheelPageAdapter.historyMode && !activity.isHistoryMode()) {
			if(!wheelModel.isDataDateEmpty() && permission) {
				wheelModel.setPendingIntValues(pointDeltas);
				if(!changiesBlinking && !targetsChoseAnim) {
					notifyRV2Item = true;
				}
			}
			if(!wheelModel.isLastValueEmpty() && permission) {
				wheelModel.saveLastDataId();
			}
		}

		// Stroke style draws an edge between neighbours only where at least one end changed,
		// including the wrap from spoke 11 back to 0; edges with no change at either end are
		// skipped with moveTo.
		if (changiesStyleStroke && !targetsBlinkRed) {

			for (int i = 0; i < 12; i++) {
				if (i!=0) {
					if (!(pointDeltas[i-1]==0&&pointDeltas[i]==0)) {
						pathBase.lineTo(changiesPoints.get(i).x, changiesPoints.get(i).y);
					} else {
						pathBase.moveTo(changiesPoints.get(i).x, changiesPoints.get(i).y);
					}
				} else {
					pathBase.moveTo(changiesPoints.get(i).x, changiesPoints.get(i).y);
				}

				if (i == 11) {
					if(!(pointDeltas[11]==0&&pointDeltas[0]==0)) {
						pathBase.lineTo(changiesPoints.get(0).x, changiesPoints.get(0).y);
					} else {

						pathBase.moveTo(changiesPoints.get(0).x, changiesPoints.get(0).y);
					}
				}
			}
		}
		// h is the total absolute change. With no change, the second pass runs only on page 1 for
		// the owner, or after a red blink has begun.
		int h = 0;
		for(int i : pointDeltas) {
			h = h + Math.abs(i);
		}
		if (targetsBlinkRed){redBlinkDone=true;}
		if ((WheelPageAdapter.getCurrentPage() == 1 && activity.getCurrentUserId().equals(activity.getOwnerId())) || h != 0 || redBlinkDone) {
			// This pass is the complement of the first: edges whose ends both have zero change are
			// drawn through the offset points, which lie 5*scale inside the vertices.
			if (changiesStyleStroke && !targetsBlinkRed) {

				for (int i = 0; i < 12; i++) {
					if(i!=0) {
						if (pointDeltas[i-1]==0&&pointDeltas[i]==0) {
							pathBase.lineTo(changiesOffsetPoints.get(i).x, changiesOffsetPoints.get(i).y);
						} else {
							pathBase.moveTo(changiesOffsetPoints.get(i).x, changiesOffsetPoints.get(i).y);
						}
					} else {
						pathBase.moveTo(changiesOffsetPoints.get(i).x, changiesOffsetPoints.get(i).y);
					}
					if (i == 11) {
						if(pointDeltas[11]==0&&pointDeltas[0]==0) {
							pathBase.lineTo(changiesOffsetPoints.get(0).x, changiesOffsetPoints.get(0).y);
						} else {
							pathBase.moveTo(changiesOffsetPoints.get(0).x, changiesOffsetPoints.get(0).y);
						}
					}
				}
			}

			// Fill style instead closes a polygon through every offset point, and these equal the
			// vertices because offset is 0 in that style.
			if (!changiesStyleStroke && !targetsBlinkRed) {

				for (int i = 0; i < 12; i++) {
					float x = changiesOffsetPoints.get(i).x;
					float y = changiesOffsetPoints.get(i).y;

					if (i == 0) {
						pathBase.moveTo(x, y);
					} else {
						pathBase.lineTo(x, y);
					}
					if (i == 11) {
						pathBase.lineTo(changiesOffsetPoints.get(0).x, changiesOffsetPoints.get(0).y);
					}
				}
				pathBase.close();
			}
		}

		if (changiesStyleStroke) {
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(0xFFC2185B);
			strokePaint.setStrokeWidth(5 * scale);
			strokePaint.setAntiAlias(true);
			strokePaint.setPathEffect(dashEffect);
			strokePaint.setAlpha(Math.round(255 * 0.55f));
		} else {
			Paint paint = new Paint(strokePaint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFC2185B);
			paint.setStrokeWidth(5 * scale);
			paint.setAntiAlias(true);
			paint.setPathEffect(dashEffect);
			paint.setAlpha(Math.round(255 * 0.55f));
			canvas.drawPath(pathBase, paint);
			strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			strokePaint.setColor(Color.RED);
			strokePaint.setAntiAlias(true);
			strokePaint.setPathEffect(dashEffect);
			strokePaint.setAlpha(Math.round(255 * 0.2f));

		}
		canvas.drawPath(pathBase, strokePaint);

		// Labels and markers appear only for spokes with a non-zero change, and only while no red
		// blink phase is active.
		if (!targetsBlinkRed) {

			Rect rect = new Rect();
			strokePaint.setPathEffect(null);
			Paint paint1 = new Paint(strokePaint);
			Paint paint2 = new Paint(paint1);
			paint1.setStyle(Paint.Style.FILL_AND_STROKE);
			paint1.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
			paint1.setStrokeWidth(2 * scale);
			paint1.setAlpha(200);
			paint1.setColor(0xFFB71C1C);
			paint1.setAntiAlias(true);

			int e = 6;
			int s = 0;
			float r = 0;
			for (int i = 0; i < 12; i++) {
				String text, text00, text0;
				// Without pro the sign leads ("+2", "-2"); with pro it trails ("2+", "2-").
				if (!MainActivity.proEnabled) {
					if (pointDeltas[i] > 0) {
						text00 = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", pointDeltas[i]);
						text0 = "+" + text00;
						text = text0;
					} else if (pointDeltas[i] < 0) {
						text = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", pointDeltas[i]);
					} else {
						text = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", dataOffset[i]);
					}
				} else {
					if (pointDeltas[i] > 0) {
						text = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", pointDeltas[i])+"+";
					} else if (pointDeltas[i] < 0) {
						text = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", - pointDeltas[i])+"-";
					} else {
						text = String.format(Resources.getSystem().getConfiguration().locale,
								"%d", dataOffset[i]);
					}
				}

				paint1.getTextBounds(text, 0, text.length(), rect);
				float textWidth = paint1.measureText(text);
				float textLong = paint1.measureText("+9");
				float textHight = rect.height();
				float offsetXcanvas = 0;
				float offsetYcanvas = 0;

				paint2.setStyle(Paint.Style.FILL);
				paint2.setColor(Color.WHITE);
				paint2.setAlpha(90);
				paint2.setAntiAlias(true);
				// a label whose value returns to zero is moved off the centre so it does not cover the centre point
				if (i == 0) {
					if (i == s && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetXcanvas = segmentStep * 1.7f;
					}
					if (i == e && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetXcanvas = 1.7f * -segmentStep;
					}
				} else if ((i == 6)) {
					if (i == s && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetXcanvas = -segmentStep * 1.7f;
					}
					if (i == e && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetXcanvas = 1.7f * -segmentStep;
					}
				} else if ((int) r == 90) {
					if (i == s && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetYcanvas = -segmentStep * 1.7f;
					}
					if (i == e && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetYcanvas = segmentStep * 1.7f;
					}
				} else {
					if (i == s && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						// r is 30*i, and (cos r, -sin r) points along spoke i in screen
						// coordinates, where y grows downward. For i = 2, r = 60 gives a shift of
						// about (0.85, -1.47) steps outward along the spoke.
						offsetXcanvas = (float) (Math.cos(Math.toRadians(r)) * segmentStep * 1.7f);
						offsetYcanvas = -(float) (Math.sin(Math.toRadians(r)) * segmentStep * 1.7f);
					}

					if (i == e && pointDeltas[i] != 0 && pointDeltas[i]+dataOffset[i] == 0) {
						offsetXcanvas = (float) (Math.cos(Math.toRadians(r + 180.0)) * segmentStep * 1.7f);
						offsetYcanvas = -(float) (Math.sin(Math.toRadians(r + 180.0)) * segmentStep * 1.7f);
					}
				}
				e++;
				s++;
				r = r + 30;
				if (pointDeltas[i] != 0 && !flagTargetsBlinkRed) {
					// Markers are a white disc, then a red circle styled by the first task whose
					// getTitle() equals the spoke index. State 0 gives an outlined ring. State 1
					// gives a faint fill unless the task is in blinkTargetIds and targetsFlagA is
					// on, in which case the fill stays opaque red. In history mode, states 1 and 2
					// both give the faint fill, and with no matching task the disc stays opaque
					// red.
					if (flagTargetsChose && !WheelPageAdapter.historyMode) {
						paint2.setColor(Color.WHITE);
						paint2.setAlpha(180);
						paint2.setAntiAlias(true);
						canvas.drawCircle(changiesPoints.get(i).x + offsetXcanvas,
								changiesPoints.get(i).y + offsetYcanvas,
								textLong / 2 + 7 * scale,
								paint2);
						Paint paint10 = new Paint(paint2);
						paint10.setColor(Color.RED);
						paint10.setAntiAlias(true);

						if (activity.getCurrentUserId().equals(activity.getOwnerId()) && !activity.isHistoryMode()) {
							for (int bGetTitle : targetsById.keySet()) {
								if (targetsById.get(bGetTitle).getTitle() == i) {
									if (targetsById.get(bGetTitle).getStateReady() == 0) {
										paint10.setAlpha(140);
										paint10.setStyle(Paint.Style.STROKE);
										paint10.setStrokeWidth(3 * scale);
									} else if (targetsById.get(bGetTitle).getStateReady() == 1) {
										if ((!blinkTargetIds.contains(bGetTitle))||!targetsFlagA) {
											paint10.setAlpha(80);
											paint10.setStyle(Paint.Style.FILL);
										}
									}
									break;
								}
							}
						} else if (activity.getCurrentUserId().equals(activity.getOwnerId()) && activity.isHistoryMode()) {
							for (int bGetTitle : targetsById.keySet()) {
								if (targetsById.get(bGetTitle).getTitle() == i) {
									if (targetsById.get(bGetTitle).getStateReady() == 0) {
										paint10.setAlpha(140);
										paint10.setStyle(Paint.Style.STROKE);
										paint10.setStrokeWidth(3 * scale);
									} else if (targetsById.get(bGetTitle).getStateReady() == 1
											|| targetsById.get(bGetTitle).getStateReady() == 2) {
										paint10.setAlpha(80);
										paint10.setStyle(Paint.Style.FILL);
									}
									break;
								}
							}
						}
						canvas.drawCircle(changiesPoints.get(i).x + offsetXcanvas,
								changiesPoints.get(i).y + offsetYcanvas,
								textLong / 2 + 3 * scale,
								paint10);
					}
					// White halo first, then the dark red text on top.
					paint2.setStyle(Paint.Style.FILL_AND_STROKE);
					paint2.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
					paint2.setStrokeWidth(6 * scale);
					paint2.setColor(Color.WHITE);
					paint2.setAntiAlias(true);
					canvas.drawText(text, changiesPoints.get(i).x - textWidth / 2 + offsetXcanvas,
							changiesPoints.get(i).y + textHight / 2 + offsetYcanvas, paint2);
					canvas.drawText(text, changiesPoints.get(i).x - textWidth / 2 + offsetXcanvas,
							changiesPoints.get(i).y + textHight / 2 + offsetYcanvas, paint1);
				}
			}
		}
	}

	/**
	 * Interpolated-frame version of the change outline. Vertices come from the fractional values,
	 * and edges with zero at both ends are skipped. Nothing is drawn unless the first twelve
	 * entries of WheelPageAdapter.eventLists 0 and 1, parsed as integers, have a non-zero absolute
	 * sum. This method draws no labels and writes nothing to the model.
	 */
	public void drawChangiesValues(Canvas canvas, float[] newValuesFloat) {
		Path pathBase = new Path();
		strokePaint = new Paint();
		float[] newValues = new float[2];
		float[] offsetValues = new float[2];
		float offset = 5 * scale;
		Matrix updateRectMap = new Matrix();

		if (!changiesStyleStroke) {
			offset = 0;
		}


		for(int i = 0; i < 12; i++) {


			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

				newValues[0] = centerX + newValuesFloat[i] * segmentStep;
				offsetValues[0] = centerX + newValuesFloat[i] * segmentStep - offset;
				newValues[1] = centerY;
				offsetValues[1] = newValues[1];

				updateRectMap.mapPoints(newValues);
				tempPointB = changiesPoints.get(i);
				tempPointB.set(newValues[0], newValues[1]);
				changiesPoints.set(i, tempPointB);

				updateRectMap.mapPoints(offsetValues);
				tempPointB = changiesOffsetPoints.get(i);
				tempPointB.set(offsetValues[0], offsetValues[1]);
				changiesOffsetPoints.set(i, tempPointB);

		}

		for (int i = 0; i < 12; i++) {

			if (i == 0 || (newValuesFloat[i-1] == 0 && newValuesFloat[i] == 0)){
				pathBase.moveTo(changiesPoints.get(i).x, changiesPoints.get(i).y);
			} else {
				pathBase.lineTo(changiesPoints.get(i).x, changiesPoints.get(i).y);
			}

			if (i == 11) {
				if (newValuesFloat[11] == 0 && newValuesFloat[0] == 0) {
					pathBase.moveTo(changiesPoints.get(0).x, changiesPoints.get(0).y);
				} else {
					pathBase.lineTo(changiesPoints.get(0).x, changiesPoints.get(0).y);
				}
			}
		}
		int h = 0;
		int p = 0;
		int q = 0;
		for (String s : WheelPageAdapter.eventLists.get(0)) {
			if (p<12) {
				h = h + Math.abs(Integer.parseInt(s));
			}
			p++;
		}
		for (String s : WheelPageAdapter.eventLists.get(1)) {
			if (q<12) {
				h = h + Math.abs(Integer.parseInt(s));
			}
			q++;
		}
		if(h != 0) {

			if (changiesStyleStroke) {

				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setColor(0xFFC2185B);
				strokePaint.setStrokeWidth(5 * scale);
				strokePaint.setAntiAlias(true);
				strokePaint.setPathEffect(dashEffect);
				strokePaint.setAlpha(Math.round(255 * 0.55f));

			} else {

				Paint paint = new Paint(strokePaint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFFC2185B);
				paint.setStrokeWidth(5 * scale);
				paint.setAntiAlias(true);
				paint.setPathEffect(dashEffect);
				paint.setAlpha(Math.round(255 * 0.55f));
				canvas.drawPath(pathBase, paint);
				strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
				strokePaint.setColor(Color.RED);
				strokePaint.setAntiAlias(true);
				strokePaint.setPathEffect(dashEffect);
				strokePaint.setAlpha(Math.round(255 * 0.2f));

			}
			canvas.drawPath(pathBase, strokePaint);
		}
	}

	/**
	 * Draws the mood polygon in the preset colours of the index stored in moodValues[13]; in
	 * colour mode it instead draws a white screen with 20 small previews of the polygon. When
	 * isMoodDateEmpty(), permission and not history mode all hold, values are read back from the
	 * dragged bars. They are written to the model unless colour mode is on.
	 */
	public void drawMoodWheel(Canvas canvas, boolean permission) {
		Path pathBase = new Path();
		fillPaint = new Paint();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();


		moodValues = wheelModel.getMoodIntValues();
		// The colour index lives in entry 13, so the mood array needs at least 14 entries.
		indexUserMoodColor = moodValues[13];

		for (int i = 0; i < 12; i++) {

			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

			if(wheelModel.isMoodDateEmpty() && permission && !WheelPageAdapter.historyMode) {
				moodValues[i] = Math.round((baseRects.get(i).right - centerX) / segmentStep);
				values[0] = baseRects.get(i).right;
				values[1] = centerY;
			} else {
				values[0] = centerX + moodValues[i] * segmentStep;
				values[1] = centerY;
			}

			updateRectMap.mapPoints(values);
			tempPoint = basePoints.get(i);
			tempPoint.set(values[0], values[1]);
			basePoints.set(i,tempPoint);

		}

		if(wheelModel.isMoodDateEmpty() && permission && !choseColorMode && !WheelPageAdapter.historyMode) {
			wheelModel.updateMoodValues(moodValues);
			if(!moodBlinking) {
				notifyRV2Item = true;
			}
		}

		for (int i = 0; i < 12; i++) {
			float x = basePoints.get(i).x;
			float y = basePoints.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		float f = 0;
		float radFlag = 0;
		// Averages all entries but the last two; 14 entries give the mean of spokes 0 to 11.
		for (int i = 0; i < moodValues.length - 2; i++) {
			f = f + moodValues[i];
		}

		radFlag = f / (moodValues.length - 2);


		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFF57C00);
		paint.setAlpha(110);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4 * scale);
		if (middleOn && (int) radFlag != 10) {
			canvas.drawCircle(centerX, centerY, radFlag * segmentStep, paint);
		}

		if (baseStyleStroke) {
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setColor(MoodDataStore.getPresetValues(indexUserMoodColor)[1]);
			fillPaint.setStrokeWidth(5 * scale);
			fillPaint.setAlpha(Math.round(255 * 0.55f));
			fillPaint.setAntiAlias(true);
			boolean flag = choseColorMode;
			// Every branch below leaves exactly one save open, which the restore after the if
			// closes.
			canvas.save();
			if(flag) {
				// A white fill covers the dial drawn earlier, leaving only the palette previews.
				canvas.drawColor(Color.WHITE);
				canvas.restore();
				canvas.save();
				drawSegmentBorders(canvas);
				canvas.restore();
				canvas.save();
				drawPatternStroke(canvas, pathBase, fillPaint);
			} else {
				canvas.drawPath(pathBase, fillPaint);
			}

		} else {

			Paint paint1 = new Paint(fillPaint);
			paint1.setStyle(Paint.Style.STROKE);
			paint1.setColor(MoodDataStore.getPresetValues(indexUserMoodColor)[1]);
			paint1.setStrokeWidth(5 * scale);
			paint1.setAntiAlias(true);
			paint1.setAlpha(Math.round(255 * 0.55f));

			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			fillPaint.setColor(MoodDataStore.getPresetValues(indexUserMoodColor)[0]);
			fillPaint.setAlpha(Math.round(255 * 0.2f));

			fillPaint.setAntiAlias(true);

			boolean flag = choseColorMode;
			canvas.save();
			if (flag) {
				canvas.drawColor(Color.WHITE);
				canvas.restore();
				canvas.save();
				drawSegmentBorders(canvas);
				canvas.restore();
				canvas.save();
				drawPatternStroke(canvas, pathBase, paint1);
				canvas.restore();
                canvas.save();
				drawPatternStroke(canvas, pathBase, fillPaint);
			} else {
                canvas.drawPath(pathBase, paint1);
				canvas.restore();
				canvas.save();
                canvas.drawPath(pathBase, fillPaint);
			}
		}
		canvas.restore();


		// Value labels use the preset's third colour and are skipped in colour mode.
		if (!choseColorMode) {

			Rect rect = new Rect();
			Paint paint1 = new Paint(fillPaint);
			paint1.setStyle(Paint.Style.FILL_AND_STROKE);
			paint1.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
			paint1.setAlpha(200);
			paint1.setStrokeWidth(2 * scale);
			paint1.setColor(MoodDataStore.getPresetValues(indexUserMoodColor)[2]);
			paint1.setAntiAlias(true);
			Paint paint2 = new Paint(paint1);
			paint2.setStyle(Paint.Style.FILL_AND_STROKE);
			paint2.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
			paint2.setStrokeWidth(6 * scale);
			paint2.setColor(Color.WHITE);
			paint2.setAntiAlias(true);

			for(int i = 0; i < 12; i++) {
				String text = String.format(Resources.getSystem().getConfiguration().locale,
						"%d", moodValues[i]);
				paint1.getTextBounds(text, 0, text.length(), rect);
				float textWidth = paint1.measureText(text);
				float textHight = rect.height();

				if (moodValues[i] == 10) {
					canvas.drawText(text, basePoints.get(i).x - textWidth / 2 + 0,
							basePoints.get(i).y + textHight / 2 + 0, paint2);
					canvas.drawText(text, basePoints.get(i).x - textWidth / 2 + 0,
							basePoints.get(i).y + textHight / 2 + 0, paint1);
				} else {
					canvas.drawText(text, basePoints.get(i).x - textWidth / 2,
							basePoints.get(i).y + textHight / 2, paint2);
					canvas.drawText(text, basePoints.get(i).x - textWidth / 2,
							basePoints.get(i).y + textHight / 2, paint1);
				}
			}
		}
	}

	/**
	 * Draws the interpolated mood polygon, with colours moving from the preset of snapshot 0's
	 * colour index to that of snapshot 1 as ratio runs from 0 to 1. The outline uses the second
	 * preset colour and the fill the first. The average circle uses all values but the last two.
	 */
	public void drawBlendedMood(Canvas canvas, float[] newValuesFloat, float ratio) {
		Path pathBase = new Path();
		Paint paint1 = new Paint();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();
		int color1 = WheelPageAdapter.moodSnapshots.get(0)[13];
		int color2 = WheelPageAdapter.moodSnapshots.get(1)[13];

		ArrayList<PointF> moodPointsAnim = new ArrayList<PointF>(13);
		for (int u = 0; u < 13; u++) {
			moodPointsAnim.add(new PointF());
		}

		for (int i = 0; i < 12; i++) {

			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

			values[0] = centerX + newValuesFloat[i] * segmentStep;
			values[1] = centerY;

			updateRectMap.mapPoints(values);
			PointF tempPointB = moodPointsAnim.get(i);
			tempPointB.set(values[0], values[1]);
			moodPointsAnim.set(i, tempPointB);
		}


		for (int i = 0; i < 12; i++) {
			float x = moodPointsAnim.get(i).x;
			float y = moodPointsAnim.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		float f = 0;
		float radFlag = 0;
		for (int i = 0; i < newValuesFloat.length - 2; i++) {
			f = f + newValuesFloat[i];
		}

		radFlag = f / (newValuesFloat.length - 2);

		if (baseStyleStroke) {

			paint1.setStyle(Paint.Style.STROKE);
			paint1.setStrokeWidth(5 * scale);
			paint1.setAntiAlias(true);
			paint1.setColor(interpolateColor(MoodDataStore.getPresetValues(color1)[1], MoodDataStore.getPresetValues(color2)[1], ratio));


		} else {

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(5 * scale);
			paint.setColor(interpolateColor(MoodDataStore.getPresetValues(color1)[1], MoodDataStore.getPresetValues(color2)[1], ratio));
			canvas.drawPath(pathBase, paint);
			paint1 = new Paint();
			paint1.setStyle(Paint.Style.FILL_AND_STROKE);
			paint1.setAntiAlias(true);
			paint1.setColor(interpolateColor(MoodDataStore.getPresetValues(color1)[0], MoodDataStore.getPresetValues(color2)[0], ratio));
		}
		canvas.drawPath(pathBase, paint1);


		if (middleOn) {

			Paint paint = new Paint(fillPaint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFF57C00);
			paint.setAlpha(110);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4 * scale);
			if ((int) radFlag != 10) {
				canvas.drawCircle(centerX, centerY, radFlag * segmentStep, paint);
			}
		}
	}

	/**
	 * Draws labels for one mood snapshot during an interpolated frame. Its own colour index is
	 * entry 13, and the other index comes from whichever snapshot the array does not equal. A
	 * crossfade (action 3) therefore moves from this snapshot's text colour toward the other's.
	 */
	public void drawBlendedValueLabels(Canvas canvas, int[] newValuesInt, int[] action, float ratio) {
		Path pathBase = new Path();
		fillPaint = new Paint();
		PointF currentPointF = new PointF();
		float[] values = new float[2];
		Matrix updateRectMap = new Matrix();
		int color1 = newValuesInt[13];
		int color2 = 0;
		if (Arrays.equals(newValuesInt, WheelPageAdapter.moodSnapshots.get(0))){
			color2 = WheelPageAdapter.moodSnapshots.get(1)[13];
		} else {
			color2 = WheelPageAdapter.moodSnapshots.get(0)[13];
		}


		ArrayList<PointF> moodPointsAnim = new ArrayList<PointF>(13);
		for (int u = 0; u < 13; u++) {
			moodPointsAnim.add(new PointF());
		}

		for(int i = 0; i < baseRects.size()-1; i++) {

			if (i == 0) {
				updateRectMap.postRotate(0, centerX, centerY);
			}
			if (i != 0) {
				updateRectMap.postRotate(-30, centerX, centerY);
			}

			values[0] = centerX + newValuesInt[i] * segmentStep;
			values[1] = centerY;


			updateRectMap.mapPoints(values);
			PointF tempPoint = moodPointsAnim.get(i);
			tempPoint.set(values[0], values[1]);
			moodPointsAnim.set(i, tempPoint);

		}

		for (int i = 0; i < baseRects.size() - 1; i++) {
			float x = moodPointsAnim.get(i).x;
			float y = moodPointsAnim.get(i).y;

			if (i == 0) {
				pathBase.moveTo(x, y);
			} else {
				pathBase.lineTo(x, y);
			}
		}
		pathBase.close();

		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.FILL_AND_STROKE);
		paint1.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint1.setStrokeWidth(2 * scale);
		paint1.setAntiAlias(true);
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setTextSize(MainActivity.proEnabled ? 39 * scale : 28 * scale);
		paint2.setStrokeWidth(6 * scale);
		paint2.setColor(Color.WHITE);
		paint2.setAlpha(200);
		paint2.setAntiAlias(true);

		int v2 = paint2.getColor();

		for(int i = 0; i < baseRects.size()-1; i++) {
			// The halo blends white with itself, so it stays white for action 3 and fades for the
			// other actions.
			paint2.setColor(blendColor(v2,v2, action[i], ratio));
			paint1.setColor(blendColor(MoodDataStore.getPresetValues(color1)[2],MoodDataStore.getPresetValues(color2)[2], action[i], ratio));

			Rect rect = new Rect();

			String text = String.format(Resources.getSystem().getConfiguration().locale,
					"%d", newValuesInt[i]);
			paint1.getTextBounds(text, 0, text.length(), rect);


			float textWidth = paint1.measureText(text);
			float textHight = rect.height();
			if (newValuesInt[i] == 10) {
				canvas.drawText(text, moodPointsAnim.get(i).x - textWidth / 2 + 0,
						moodPointsAnim.get(i).y + textHight / 2 + 0, paint2);
				canvas.drawText(text, moodPointsAnim.get(i).x - textWidth / 2 + 0,
						moodPointsAnim.get(i).y + textHight / 2 + 0, paint1);
			} else {
				canvas.drawText(text, moodPointsAnim.get(i).x - textWidth / 2,
						moodPointsAnim.get(i).y + textHight / 2, paint2);
				canvas.drawText(text, moodPointsAnim.get(i).x - textWidth / 2,
						moodPointsAnim.get(i).y + textHight / 2, paint1);
			}
		}
	}

	/**
	 * Every event is consumed, even while touch is locked. DOWN chooses what the gesture acts on,
	 * MOVE drags the chosen bar's edge, and UP snaps it to a whole step. Drag results reach the
	 * model through the next frame's draw pass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d("FFFFFFFFFFFFFFFFF", "reDraw333  "+reDraw+"  ButtonRowType.evaluateDraw333  "+WheelPageAdapter.animationPaused);

        if (!touchLocked) {
			int action = event.getAction();
			switch (action) {

				case MotionEvent.ACTION_DOWN:
                    activity.dismissSnack();
					dragRect = null;
					if (choseColorMode){
						if (wheelModel.isMoodDateEmpty()) {
							// In colour mode, a touch picks the palette cell under the finger (-1
							// in the gaps) and stores it as the mood colour, but only while
							// isMoodDateEmpty(); colour mode ends either way.
							indexUserMoodColor = findSegmentAt(event.getX(), event.getY());
							moodValues[13] = indexUserMoodColor;
							wheelModel.updateMoodValues(moodValues);
						}
						activity.highlightWheel(1);
						choseColorMode = false;
						if(!reDraw) {
							reDraw = true;
						}
					} else {
						selectedSegment = findNearestTarget(event.getX(), event.getY());
						if (selectedSegment != 1000) {
							if (flagTargetsChose) {
								// While targets are being chosen, a spoke with zero change resets
								// the choice to 100. Any other spoke becomes the target and ends
								// choosing, which also ends the startTargetsBlink loop.
								if (wheelModel.getDataIntValues()[selectedSegment] == 0 || selectedSegment >= 12) {
									idTarget = 100;
								} else {
									idTarget = selectedSegment;
									flagTargetsChose = false;
								}

							} else if (WheelPageAdapter.animationPaused) {
								// A touch during an interpolated history frame asks
								// WheelPageAdapter to stop instead of starting a drag.
								WheelPageAdapter.stopRequested = true;
							} else {
								if (WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 2) {
									// dragRect is the list's own RectF, so the next draw reads
									// back whatever is changed here.
									dragRect = baseRects.get(selectedSegment);
								} else if (WheelPageAdapter.getCurrentPage() == 1) {
									dragRect = changiesRects.get(selectedSegment);
								}
							}
							// 0 marks that this gesture has no previous x yet; the first MOVE
							// replaces it.
							lastTouchX = 0;
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:

					if (dragRect != null && selectedSegment != 1000 && !flagTargetsChose
							&& !activity.isHistoryMode() && !choseColorMode
							&& WheelPageAdapter.isEditMode() && !WheelPageAdapter.animationPaused
							&& !WheelPageAdapter.historyMode) {
						if(!reDraw) {
							reDraw = true;
						}

						// u is the touch x in the selected spoke's unrotated frame, so only
						// movement along the spoke changes the value.
						float u = mapTouchX(
								event.getX(),
								event.getY(),
								selectedSegment
						);

						if ((int) lastTouchX == 0) {
							lastTouchX = u;
						}

						dragRect.right +=(u - lastTouchX);

						lastTouchX = mapTouchX(
								event.getX(),
								event.getY(),
								selectedSegment
						);

						// Clamped between value 0 at the centre and value 10 at the rim.
						if (dragRect.right < centerX) {
							dragRect.right = centerX;
						}

						if (dragRect.right > centerX + radius) {
							dragRect.right = centerX + radius;
						}

						dragRect.set(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);

						if(WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 2) {
							baseRects.set(selectedSegment, dragRect);
						} else if (WheelPageAdapter.getCurrentPage() == 1) {
							changiesRects.set(selectedSegment, dragRect);
						} else {
							break;
						}
					}
					break;


				case MotionEvent.ACTION_UP:
					if (dragRect != null && selectedSegment != 1000 && !flagTargetsChose
							&& !choseColorMode && WheelPageAdapter.isEditMode() && !WheelPageAdapter.animationPaused
							&& !WheelPageAdapter.historyMode) {
						if(!reDraw) {
							reDraw = true;
						}

						// Snaps the edge to the nearest whole step, with halves rounding up: with
						// step 30, an offset of 100 snaps down to 90 and 110 snaps up to 120. An
						// edge that is not below the tenth step stays at the clamped rim.
						float d = 0;
						for (int i = 0; i < 10; i++) {
							d = d + segmentStep;
							if (dragRect.right - centerX < d) {
								if (dragRect.right - centerX >= d - segmentStep / 2) {
									dragRect.right = centerX + d;
								} else {
									dragRect.right = centerX + d - segmentStep;
								}
								break;
							}
						}

						dragRect.set(dragRect.left, dragRect.top, dragRect.right, dragRect.bottom);

						if(WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 2) {
							baseRects.set(selectedSegment, dragRect);
						} else if (WheelPageAdapter.getCurrentPage() == 1 && !flagTargetsChose) {
							changiesRects.set(selectedSegment, dragRect);
						}

						dragRect = null;
					}
					break;

				default:
					break;
			}

		}
		return true;
	}

	/**
	 * Draws up to four lines in the current rotated frame, and a null skips a slot. drawWheel
	 * keeps labelOnTop and labelOnRight true, so the first pair goes near the right rim, above and
	 * below the axis, and the A pair at the left end. layoutLabel runs twice per label, once for x
	 * and once for y.
	 */
	public void drawLabels(Canvas canvas,
	                       String labelTop, String labelBottom, String labelTopA, String labelBottomA ) {

		if (labelTop != null) {
			currentLabel = labelTop;
			canvas.drawText(currentLabel,
					layoutLabel(currentLabel, labelOnTop, !labelOnRight)[0],
					layoutLabel(currentLabel, labelOnTop, !labelOnRight)[1],
					textPaint
			);
		}

		if (labelBottom != null) {
			currentLabel = labelBottom;
			canvas.drawText(currentLabel,
					layoutLabel(currentLabel, !labelOnTop, !labelOnRight)[0],
					layoutLabel(currentLabel, !labelOnTop, !labelOnRight)[1],
					textPaint
			);
		}

		if (labelTopA != null) {
			currentLabel = labelTopA;
			canvas.drawText(currentLabel,
					layoutLabel(currentLabel, labelOnTop, labelOnRight)[0],
					layoutLabel(currentLabel, labelOnTop, labelOnRight)[1],
					textPaint
			);
		}

		if (labelBottomA != null) {
			currentLabel = labelBottomA;
			canvas.drawText(currentLabel,
					layoutLabel(currentLabel, !labelOnTop, labelOnRight)[0],
					layoutLabel(currentLabel, !labelOnTop, labelOnRight)[1],
					textPaint
			);
		}
	}

	/**
	 * Forwards the new size to the render thread, whose resize does nothing; drawWheel reads the
	 * canvas size on every frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("FFFFFFFFFFFFFFFFF", "SURFACE CHANGED");
		renderThread.resize(width, height);
	}

	/**
	 * Marks the surface ready before starting the thread, because startRenderThread starts a
	 * thread only when surfaceReady is true.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("FFFFFFFFFFFFFFFFF", "SURFACE CREATED");
		surfaceReady = true;
		startRenderThread();
	}

	/**
	 * The render thread is stopped and joined before this returns, so no frame is drawn after the
	 * surface is released.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopRenderThread();
		Log.d("FFFFFFFFFFFFFFFFF", "SURFACE DESTROYED");
	}

	/**
	 * stopThread must run before the field is set to null, because it joins the thread through
	 * this field.
	 */
	public void stopRenderThread() {
		if (renderThread != null) {
			renderThread.stopThread();
			renderThread = null;
		}
	}
	/**
	 * Keeps at most one thread, and starts it only when the surface is ready.
	 */
	public void startRenderThread() {
		if (renderThread == null) {
			renderThread = new RenderThread();
			if (surfaceReady) {
				renderThread.start();
			}
		}
	}

	public class RenderThread extends Thread {

		private long lastFrameTime;
		private volatile boolean stopped = false;

		private RenderThread() {
			// Marks the view dirty so the first loop pass draws a frame.
			reDraw = true;
		}

		/**
		 * Sets the stop flag, then waits for the loop to exit, retrying the join after each
		 * interrupt.
		 */
		private void stopThread() {
			boolean retry = true;
			stopped = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		public long nowMillis() {
			return System.nanoTime() / 1000000;
		}

		@Override
		public void run() {
			long now = nowMillis();
			while (!stopped) {
				now = nowMillis();
				// Skips the pass without sleeping in three cases: a frame was drawn under 10 ms
				// ago while both edit and confirm modes are on, the activity reports the wheel
				// busy, or neither reDraw nor animationPaused asks for a frame. && binds tighter
				// than ||, so the 10 ms limit applies only when both modes are on.
				if ((now - lastFrameTime < 10) && WheelPageAdapter.isEditMode() && WheelPageAdapter.isConfirmMode() || activity.isWheelBusy() || (!reDraw && !WheelPageAdapter.animationPaused)) continue;

				currentCanvas = null;
				try {
					// If lockCanvas yields null, drawWheel throws on the null canvas and the catch
					// swallows the exception. Nothing is then posted or cleared, so the request
					// stays pending.
					currentCanvas = holder.lockCanvas();
					drawWheel(currentCanvas);
				} catch (Exception e) {
				} finally {
					if (currentCanvas != null) {
						holder.unlockCanvasAndPost(currentCanvas);
						lastFrameTime = now;
						// Flags are cleared only after posting: reDraw, the one-frame
						// animationPaused request, and blinkFinished, which the setDraw*WheelTrue
						// pollers wait on.
						reDraw = false;

						if (WheelPageAdapter.animationPaused) {
							WheelPageAdapter.animationPaused = false;
						}
						if (blinkFinished) {
							blinkFinished = false;

						}
					}
				}
			}
		}

		private void resize(int canvasWidth, int canvasHeight) {
		}
	}
}
