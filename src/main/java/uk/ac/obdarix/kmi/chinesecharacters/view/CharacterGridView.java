/*
 * Shows a square 4x4 word-search grid of character images and lets the user mark answers by
 * dragging across cells. setLesson supplies the icon resource ids and answers. onDraw lazily
 * scales the 16 bitmaps to the cell size, then draws the lines, images, live drag bar and a bar
 * over each found answer. onTouchEvent tracks the start and end cells of a gesture and, on
 * release, hands an exact match to answerFound. answerFound records the match, plays its audio and
 * informs the listener, and once every answer is found it logs an analytics event and offers a
 * reset.
 */
package uk.ac.obdarix.kmi.chinesecharacters.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashSet;

import uk.ac.obdarix.kmi.chinesecharacters.ChineseCharacters;
import uk.ac.obdarix.kmi.chinesecharacters.R;
import uk.ac.obdarix.kmi.chinesecharacters.Settings;
import uk.ac.obdarix.kmi.chinesecharacters.WordsearchAnswer;
import uk.ac.obdarix.kmi.chinesecharacters.util.DensityUtil;

public class CharacterGridView extends View {
	
	private static final String TAG = "CharacterGridView"; 
	
	/**
	 * -1 means no lesson is set, and onDraw then draws nothing.
	 */
	private int mLesson = -1;
	private int[] mCharacterIcons;
	private Paint mGridPaint;
	private Paint mStrokePaint;
	private Rect mRect;
	private int mRectCornerRadius;
	private int mInset;
	
	/**
	 * Scaled images for the 16 cells in row-major order; null means the next draw rebuilds them.
	 */
	private ArrayList<Bitmap> mCharacterBitmaps;
	
	private WordsearchAnswer[] mAnswers;
	/**
	 * Filled by answerFound, drawn by onDraw and emptied by reset.
	 */
	private HashSet<WordsearchAnswer> mFoundAnswers;
	
	/* Touch state */
	private boolean mIsTouching;
	private float mStartTouchX;
	private float mStartTouchY;
	private int mStartTouchCol;
	private int mStartTouchRow;
	private int mEndTouchCol;
	private int mEndTouchRow;
	/**
	 * Degrees from atan2 with y growing downward, so 0 is rightward and 90 is downward.
	 */
	private float mAngle;
	
	private Listener mListener;
	
	private Activity mActivity;

	public CharacterGridView(Context context) {
		super(context, null, 0);
		init();
	}
	
	public CharacterGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	public CharacterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mInset = DensityUtil.dipsToPx(1, getContext());
		
		mGridPaint = new Paint();
		// With the border inset by mInset, a stroke twice that wide keeps the outer lines inside
		// the view.
		mGridPaint.setStrokeWidth(mInset*2);
		mGridPaint.setColor(Color.BLACK);
		mGridPaint.setStyle(Paint.Style.STROKE);
		
		mStrokePaint = new Paint();
		mStrokePaint.setStrokeWidth(DensityUtil.dipsToPx(1, getContext()));
		mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mStrokePaint.setColor(getResources().getColor(R.color.maroon));
		mStrokePaint.setAntiAlias(true);
		
		mRect = new Rect();
		mRectCornerRadius = DensityUtil.dipsToPx(20, getContext());
		
		mFoundAnswers = new HashSet<WordsearchAnswer>();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/* Draw the background grid and character bitmaps */
		if(mLesson != -1) {
			if(mCharacterBitmaps == null) {
				generateCharacterBitmaps();
			}
			
			/* Draw grid lines */
			mRect.set(mInset, mInset, getWidth()-mInset, getHeight()-mInset);
			canvas.drawRect(mRect, mGridPaint);
			
			// onMeasure keeps the view square, so one cell size serves both axes.
			int cellSize = getWidth()/4;
			for(int i=1;i<5;i++) {
				canvas.drawLine(i*cellSize, 0, i*cellSize, getHeight(), mGridPaint);
			}
			for(int i=1;i<5;i++) {
				canvas.drawLine(0, i*cellSize, getWidth(), i*cellSize, mGridPaint);
			}
			
			/* Draw bitmaps */
			for(int i=0;i<16;i++) {
				// Cell i is row i/4 and column i%4, e.g. i=6 is row 1, column 2; images are
				// centred horizontally and top-aligned.
				int row = (int) Math.floor(i/4.0f);
				int col = i%4;
				Bitmap bmp = mCharacterBitmaps.get(i);
				float offsetx = (cellSize - bmp.getWidth())/2.0f;
				canvas.drawBitmap(bmp, (col*cellSize) + offsetx, row*cellSize, mGridPaint);
			}
			
			/* Draw current touch square (if any) */
			if(mIsTouching) {
				canvas.save();
				// mStrokeRect starts at the origin, so translating to the start cell centre minus
				// half the thickness makes the bar grow right or down from that cell.
				float deltaX = (mStartTouchCol*cellSize) + cellSize/2.0f - mStrokeRectThickness/2.0f;
				float deltaY = (mStartTouchRow*cellSize) + cellSize/2.0f - mStrokeRectThickness/2.0f;
				canvas.translate(deltaX, deltaY);
				canvas.drawRoundRect(mStrokeRect, mRectCornerRadius, mRectCornerRadius, mStrokePaint);
				canvas.restore();
			}
			
			/* Draw found answers */
			for(WordsearchAnswer answer : mFoundAnswers) {
				RectF rect = new RectF();
				// A found bar spans start to end cell centres, padded by half the thickness, e.g.
				// cellSize 200, thickness 80, columns 0 to 3 give left 60 and right 740.
				float top = answer.startRow*cellSize + cellSize/2 - mStrokeRectThickness/2;
				float left = answer.startCol*cellSize + cellSize/2 - mStrokeRectThickness/2;
				float right = answer.endCol*cellSize + cellSize/2 + mStrokeRectThickness/2;
				float bottom = answer.endRow*cellSize + cellSize/2 + mStrokeRectThickness/2;
				rect.set(left, top, right, bottom);
				canvas.drawRoundRect(rect, mRectCornerRadius, mRectCornerRadius, mStrokePaint);
			}
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached bitmaps were scaled for the old width, so the next onDraw rebuilds them.
		mCharacterBitmaps = null;
	}

	/**
	 * Set on each ACTION_DOWN: thickness is 40% of a cell, and the rect starts as a square of that
	 * side.
	 */
	private int mStrokeRectThickness;
	private RectF mStrokeRect;
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int cellSize = getWidth()/4;
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			mStartTouchX = event.getX();
			mStartTouchY = event.getY();
			// The touch as a fraction of the view times 4 gives the cell, e.g. x 450 in an
			// 800-pixel view is column 2.
			mStartTouchCol = (int) Math.floor(mStartTouchX / getWidth() * 4);
			mStartTouchRow = (int) Math.floor(mStartTouchY / getHeight() * 4);
			// Until a move, the drag ends where it starts.
			mEndTouchCol = mStartTouchCol;
			mEndTouchRow = mStartTouchRow;
			mStrokeRectThickness = (int) (cellSize*0.4f);
			mStrokeRect = new RectF(0, 0, mStrokeRectThickness, mStrokeRectThickness);
			mIsTouching = true;
			invalidate();
			// Returning true claims the gesture so that later MOVE and UP events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if(!mIsTouching) {
				return false;
			}
			
			float x = event.getX();
			float y = event.getY();
			float dx = x - mStartTouchX;
			float dy = y - mStartTouchY;
			int endTouchCol = (int) Math.floor(x / getWidth() * 4);
			int endTouchRow = (int) Math.floor(y / getHeight() * 4);
			mAngle = (float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
			
			/* Get the length of the touch */
            float dragDistance = (float) Math.sqrt(dx*dx + dy*dy);
            
            // Movement within the touch slop leaves the bar and the end cell unchanged.
            if(dragDistance < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            	return false;
            }
            
            // e.g. thickness 80 and cellSize 200: a 50-pixel drag becomes 80, then 180.
            if(dragDistance < mStrokeRectThickness) {
            	dragDistance = mStrokeRectThickness;
            }
            
            dragDistance += cellSize/2;
            
            // Angles strictly between -90 and 45 count as horizontal and those strictly between 45
            // and 180 as vertical; any other angle, including exactly 45, ends the drag.
            if((mAngle > -90 && mAngle < 45)) {
            	/* Check if user has dragged outside of the original row */
            	if(endTouchRow != mStartTouchRow) {
            		mIsTouching = false;
            		invalidate();
            		return false;
            	}
            	
            	// A finger beyond the right edge gives column 4 or more, so the end is clamped to
            	// the last column.
            	if(endTouchCol > 3) {
            		endTouchCol = 3;
            	}
            	mEndTouchCol = endTouchCol;
            	mEndTouchRow = endTouchRow;
            	
        		/* Going horizontally */
        		float maxLength = ((3 - mStartTouchCol)*cellSize) + cellSize/2;
        		float length = (maxLength > dragDistance) ? dragDistance : maxLength;
        		mStrokeRect.right = length;
        		mStrokeRect.bottom = mStrokeRectThickness;
            }
            else if(mAngle > 45 && mAngle < 180) {
            	// A vertical drag must stay in its starting column.
            	if(endTouchCol != mStartTouchCol) {
            		mIsTouching = false;
            		invalidate();
            		return false;
            	}
            	
            	mEndTouchCol = endTouchCol;
            	if(endTouchRow > 3) {
            		endTouchRow = 3;
            	}
            	mEndTouchRow = endTouchRow;
            	
            	/* Going vertically */
        		float maxLength = ((3 - mStartTouchRow)*cellSize) + cellSize/2;
        		float length = (maxLength > dragDistance) ? dragDistance : maxLength;
        		mStrokeRect.bottom = length;
        		mStrokeRect.right = mStrokeRectThickness;
            }
            else {
            	// No invalidate is issued here, so the old bar stays until the next redraw.
            	mIsTouching = false;
            	return false;
            }

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			invalidate();
			// A drag already ended during ACTION_MOVE matches nothing.
			if(!mIsTouching) {
				return false;
			}
			mIsTouching = false;
						
			/* Check to determine if it's a found answer */
			for(int i=0;i<mAnswers.length;i++) {
				WordsearchAnswer answer = mAnswers[i];
				if(mStartTouchCol == answer.startCol &&
				   mStartTouchRow == answer.startRow &&
				   mEndTouchCol == answer.endCol &&
				   mEndTouchRow == answer.endRow) {
					answerFound(mAnswers[i]);
					break;
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			invalidate();
			mIsTouching = false;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void answerFound(WordsearchAnswer answer) {
		// A repeat match skips the sound and completion check but still reaches the listener.
		if(!mFoundAnswers.contains(answer)) {
			mFoundAnswers.add(answer);
			MediaPlayer player = MediaPlayer.create(getContext(), answer.answerAudioResId);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
			// The counts compare directly because the set holds each matched answer once.
			if(mFoundAnswers.size() == mAnswers.length) {
				/* Send an event to Google Analytics */
				Tracker t = ((ChineseCharacters) mActivity.getApplication()).getTracker(
			    	    ChineseCharacters.TrackerName.APP_TRACKER);
				t.setScreenName("Lesson " + mLesson + " - Word Search Results");
				t.send(new HitBuilders.EventBuilder()
				    .setCategory("Test Complete")
				    .setAction("Word Search")
				    .setLabel(null)
				    .build());
				
				/* 3 second delay */
				postDelayed(new Runnable() {
					@Override
					public void run() {
						/* All found! */
						AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
						bld.setMessage(R.string.wordsearch_complete_message);
						bld.setTitle(R.string.wordsearch_complete_title);
						bld.setPositiveButton(
								getResources().getString(R.string.wordsearch_complete_positive),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										reset();
									}
						});
						bld.setNegativeButton(
								getResources().getString(R.string.wordsearch_complete_negative),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
						});
						AlertDialog dialog = bld.create();
						dialog.show();
					}
				}, 3000);
			}
		}
		if(mListener != null) {
			// The answer is found by reference, the last match is kept, and the index stays -1 if
			// the answer is absent.
			int answerIndex = -1;
			for(int i=0;i<mAnswers.length;i++) {
				if(mAnswers[i] == answer) {
					answerIndex = i;
				}
			}
			mListener.onAnswerFound(answer, answerIndex);
		}
	}
	
	protected void reset() {
		// The listener hears of the reset before the found answers are cleared.
		if(mListener != null) {
			mListener.onReset();
		}
		mFoundAnswers.clear();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is made square at the smaller offered size, whatever the modes, e.g. 720 by
		// 1000 gives 720 by 720.
		int widthSize =  MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int measureSize = widthSize;
		if(widthSize > heightSize) {
			measureSize = heightSize;
		}
		
		setMeasuredDimension(measureSize, measureSize);
	}

	public void setLesson(int lesson, int side, WordsearchAnswer[] answers, Activity activity) {
		mActivity = activity;
		mLesson = lesson;
		mCharacterIcons = Settings.getWordsearchCharacterIconResourcesList(mLesson, side);
		mAnswers = answers;
		// Dropping the bitmaps makes the next onDraw build them from the new icons.
		mCharacterBitmaps = null;
		invalidate();
	}	
	
	public int getLesson() {
		return mLesson;
	}
	
	/**
	 * Needs 16 icon ids and a laid-out width; with no icons, the list is left unchanged.
	 */
	public void generateCharacterBitmaps() {
		if(mCharacterIcons != null) {
			mCharacterBitmaps = new ArrayList<Bitmap>();
			for(int i=0;i<16;i++) {
				int characterIconResId = mCharacterIcons[i];
				BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(characterIconResId);
				Bitmap bmp = d.getBitmap();
				float cellSize = getWidth()/4;
				float aspectRatio = (float)bmp.getWidth()/bmp.getHeight();
				// Each image is scaled to the cell height with its aspect ratio kept, e.g.
				// cellSize 200 and a 100x150 source give 133x200.
				bmp = Bitmap.createScaledBitmap(bmp, (int)(cellSize*aspectRatio), (int)cellSize, true);
				mCharacterBitmaps.add(bmp);
			}
		}
	}
	
	public void setListener(Listener listener) {
		mListener = listener;
	}
	
	/**
	 * onAnswerFound receives each match with its index in the answer array; onReset is called from
	 * reset.
	 */
	public static interface Listener {
		public void onAnswerFound(WordsearchAnswer answer, int answerIndex);
		public void onReset();
	}

}
