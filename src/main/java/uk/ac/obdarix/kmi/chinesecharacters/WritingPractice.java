/*
 * Runs a tracing exercise where the user draws a lesson's character one stroke at a time.
 * setActiveCharacterData reads the character's plist from the assets, which supplies the stroke
 * images and their offsets, and sets up its audio and title. MyView then draws every stroke and
 * checks the user's finger against the active one. A trace has to start near the stroke's start
 * point and stay close to the stroke's pixels, and active_stroke advances when the trace reaches
 * the end point. After the last stroke the next and listen buttons appear; nextCharacter loads the
 * following character, or closes the activity when the lesson runs out.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * The outer fields are shared with the inner MyView: setActiveCharacterData fills the group_*
 * fields that onDraw reads, and touch handling advances active_stroke.
 */
public class WritingPractice extends Activity implements View.OnClickListener {

	private Button btn_listen;
	private Button btn_next;
	private Button btn_reset;
	private MediaPlayer char_audio;

	private int act_char = 0; // currently active character
	private int active_stroke = 0; // currently active stroke
	private int bottom_bar = 50; // height of the bottom bar in dp
	/**
	 * Recomputed from group_images on every onDraw; touch_move compares active_stroke to it to
	 * detect that the character is finished.
	 */
	private int num_strokes = 0;

	private String difficulty;
	private Paint mPaint;
	/**
	 * Once onCreate has run this holds pixels; it is the half-width of the square accepted around
	 * a stroke's start and end points.
	 */
	private float tolerance = 50;
	/**
	 * While true, touches are ignored and characterDone will not play the audio again; a reset or
	 * a newly loaded character clears it.
	 */
	private boolean char_done = false;

	private int group_width; // character group width
	private int group_height; // character group height
	private String group_name; // character folder name
	/**
	 * Each map supplies the keys image, image_x, image_y, start_x, start_y, end_x, end_y and
	 * start_angle, all read in onDraw.
	 */
	private ArrayList<Map<String, String>> group_images; // character stroke
															// images with
															// coordinates.
	private int lesson;
	private int win_height; // window height (in px)
	private int win_width; // window width (in px)
	private float win_density; // window pixel density scale

	/**
	 * nextCharacter closes the activity once act_char reaches this count.
	 */
	private int num_of_chars = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writing_practice);

		Intent intent = getIntent();
		lesson = intent.getExtras().getInt("lesson");

		// increase the bottom bar height on extra large screen devices
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			bottom_bar = 150;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window size and density set the size of MyView and its bitmaps, and the density
		// scales the dp coordinates from the assets into pixels.
		win_height = metrics.heightPixels;
		win_width = metrics.widthPixels;
		win_density = metrics.density;

		difficulty = Settings.getDifficultySetting(getBaseContext());
		// Tolerance is converted from dp to px. Read before MyView is built, which copies it.
		tolerance = (Settings.getToleranceSetting(getBaseContext()))
				* win_density;

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_view);
		myView = new MyView(this);
		// With a density of 2 and the 50 dp bar, the view is 100 px shorter than the window.
		layout.addView(myView, win_width,
				win_height - (int) (win_density * bottom_bar)); // minus the
																// bottom bar
																// height

		btn_listen = (Button) findViewById(R.id.b_listen);
		btn_next = (Button) findViewById(R.id.b_next);
		btn_reset = (Button) findViewById(R.id.b_reset);

		// Assigning the handlers.
		btn_listen.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_reset.setOnClickListener(this);

		// This paint draws the user's ink; onDraw gives it a transfer mode so the ink only shows
		// over the active stroke.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(50 * win_density);

		// This runs after myView is created because setActiveCharacterData calls invalidate on it.
		act_char = getIntent().getExtras().getInt("character");

		num_of_chars = Settings.getFolderNames(lesson).length;
		setActiveCharacterData();
	}

	private MyView myView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		char_audio.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_reset:
			resetCharacter();
			break;
		case R.id.b_listen:
			playTheAudio();
			break;
		case R.id.b_next:
			nextCharacter();
			break;
		}

	}

	// create a Path with a circle and line to visualize the start position and
	// direction of a character stroke
	private Path createCirclePath(float x, float y, float r, double a) {
		float end_x;
		float end_y;
		Path myPath = new Path();
		float sin_a = (float) Math.sin(Math.toRadians(a));
		float cos_a = (float) Math.cos(Math.toRadians(a));
		myPath.addCircle(x, y, r, Path.Direction.CCW);

		// starting point in the circle
		end_x = (r * (cos_a)) + x;
		end_y = (r * (sin_a)) + y;
		myPath.moveTo(end_x, end_y);

		// end point outside the circle
		end_x = (2 * r * (cos_a)) + x;
		end_y = (2 * r * (sin_a)) + y;
		myPath.lineTo(end_x, end_y);

		return myPath;
	}

	// create a Path with an arrow to visualize the start position and direction
	// of a character stroke
	private Path createArrowPath(float x, float y, float r, double a) {
		float end_x;
		float end_y;
		Path myPath = new Path();
		float sin_a = (float) Math.sin(Math.toRadians(a));
		float cos_a = (float) Math.cos(Math.toRadians(a));

		float sin_a1 = (float) Math.sin(Math
				.toRadians(a - 20));
		float cos_a1 = (float) Math.cos(Math
				.toRadians(a - 20));
		float sin_a2 = (float) Math.sin(Math
				.toRadians(a + 20));
		float cos_a2 = (float) Math.cos(Math
				.toRadians(a + 20));

		// calculate the arrow parts x,y
		end_x = (2 * r * (cos_a2)) + x;
		end_y = (2 * r * (sin_a2)) + y;
		myPath.moveTo(end_x, end_y);

		end_x = (3 * r * (cos_a)) + x;
		end_y = (3 * r * (sin_a)) + y;
		myPath.lineTo(end_x, end_y);

		end_x = (2 * r * (cos_a1)) + x;
		end_y = (2 * r * (sin_a1)) + y;
		myPath.lineTo(end_x, end_y);

		end_x = (2 * r * (cos_a2)) + x;
		end_y = (2 * r * (sin_a2)) + y;
		myPath.lineTo(end_x, end_y);

		return myPath;
	}

	/**
	 * The plist is read from "<folder>/<folder>.plist". The previous audio is released and a new
	 * player is created, and the title and a screen-view hit are set. This method leaves
	 * active_stroke alone, so callers reset it themselves.
	 */
	private void setActiveCharacterData() {
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		String foldername = Settings.getFolderName(lesson, act_char);
		String filepath = foldername + "/" + foldername + ".plist";

		try {
			inputStream = assetManager.open(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String plistfile = readTextFile(inputStream);
		// PlistParser receives the plist text with all tabs and newlines stripped out.
		plistfile = plistfile.replaceAll("[\\n\\t]", ""); // remove tabs and
															// newlines
		PlistParser char_data = new PlistParser(plistfile);

		// The last character's audio is released before the next one's is made.
		if (char_audio != null) {
			char_audio.release();
		}
		char_audio = MediaPlayer.create(this,
				Settings.getCharacterAudioResList(lesson, act_char));
		group_images = char_data.getStrokes();
		group_width = char_data.getWidth();
		group_height = char_data.getHeight();
		group_name = foldername;

		TextView tv = (TextView) findViewById(R.id.title_bar_text);
		String title = Settings.getCharacterNamePinyinList(lesson, act_char)
				+ " (" + Settings.getCharacterNameEnglishList(getBaseContext(),
						lesson, act_char) + ")";
		tv.setText(title);

		// [START screen_view_hit]
		Tracker t = ((ChineseCharacters) getApplication())
				.getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName(title + " - Writing Test");
		t.send(new HitBuilders.AppViewBuilder().build());
		// [END screen_view_hit]

		char_done = false;
		// The redraw makes onDraw use the new group_images and recompute the start and end
		// targets.
		myView.invalidate();

	}

	/**
	 * Reads the stream in chunks of up to 2000 chars using the platform default charset and joins
	 * them. It returns an empty string if an IOException occurs.
	 */
	private String readTextFile(InputStream inputStream) {
		try {
			String text = "";
			final int BUFFER_SIZE = 2000;
			InputStreamReader isr = new InputStreamReader(inputStream);
			char[] inputBuffer = new char[BUFFER_SIZE];
			int charRead;

			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String.copyValueOf(inputBuffer, 0,
						charRead);
				text += readString;
				inputBuffer = new char[BUFFER_SIZE];

			}
			isr.close();
			return text;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return "";
	}

	// load the next character
	private void nextCharacter() {
		// act_char is incremented before the check. With 5 characters, index 4 becomes 5 and the
		// activity finishes.
		act_char++;
		if (act_char < num_of_chars) {
			// reset the active stroke and load the next character's data
			active_stroke = 0;
			setActiveCharacterData();
		} else {
			// End of the lesson
			finish();
		}
	}

	// reset character
	private void resetCharacter() {

		// Only the trace progress is cleared here; the character data stays loaded. The buttons
		// that characterDone showed are hidden again.
		active_stroke = 0;
		char_done = false;
		btn_next.setVisibility(View.INVISIBLE);
		btn_listen.setVisibility(View.INVISIBLE);
		myView.invalidate();
	}

	// play the audio
	private void playTheAudio() {
		// Rewinding first means every press plays the clip from its start.
		char_audio.seekTo(0);
		char_audio.start();
	}

	/**
	 * Draws the character with the active stroke layered in an offscreen bitmap. That bitmap works
	 * both as the mask for the user's ink and as the hit area for touches.
	 */
	public class MyView extends View {

		/**
		 * Copied once when MyView is built, after onCreate has read the density-scaled tolerance
		 * setting.
		 */
		private final float TOUCH_TOLERANCE = tolerance;
		/**
		 * onDraw rebuilds this bitmap at canvas size holding the active stroke. isInTolerance
		 * reads its pixels, and touch_move draws ink into it.
		 */
		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;
		/**
		 * These hold the last point added to mPath and are used for movement thresholds and quad
		 * smoothing.
		 */
		private float mX, mY;

		private Bitmap cBitmap;
		private Canvas cCanvas;
		private Paint cPaint;

		private Paint circle_paint;
		private Paint arrow_paint;
		/**
		 * True while a valid trace is under way. During that time onDraw keeps the start and end
		 * targets fixed and hides the easy-mode hint.
		 */
		private boolean _touch = false;

		/**
		 * These are target points in pixels. They stay at -1 until onDraw first computes them for
		 * the active stroke.
		 */
		private float end_dx = -1;
		private float end_dy = -1;
		private float start_dx = -1;
		private float start_dy = -1;
		private double start_angle = 0;
		private Paint paint;

		public MyView(Context c) {
			super(c);

			paint = new Paint(Paint.DITHER_FLAG);

			// These are only initial bitmaps the size of the view; onDraw replaces them.
			mBitmap = Bitmap.createBitmap(win_width, win_height
					- (int) (win_density * bottom_bar), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);

			cBitmap = Bitmap.createBitmap(win_width, win_height
					- (int) (win_density * bottom_bar), Bitmap.Config.ARGB_8888);
			cCanvas = new Canvas(cBitmap);
			cPaint = new Paint(Color.BLACK);

			circle_paint = new Paint();
			circle_paint.setColor(Color.RED);
			circle_paint.setStyle(Paint.Style.STROKE);
			circle_paint.setStrokeWidth(2 * win_density);
			circle_paint.setAntiAlias(true);

			arrow_paint = new Paint();
			arrow_paint.setColor(Color.RED);
			arrow_paint.setStyle(Paint.Style.FILL);
			arrow_paint.setStrokeWidth(2 * win_density);
			arrow_paint.setAntiAlias(true);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

		}

		/**
		 * Strokes are drawn from last to first, so earlier strokes end up on top. Each stroke
		 * image is loaded from the assets, scaled by density, and placed so that the group's box
		 * is centred. Example: canvas width 1080, group_width 300 and density 2 give (1080-600)/2
		 * = 240, plus image_x*2.
		 */
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.TRANSPARENT);
			int c_width = canvas.getWidth();
			int c_height = canvas.getHeight();
			Map<String, String> stroke_data;

			AssetManager assetManager = getAssets();

			num_strokes = group_images.size();
			for (int i = num_strokes - 1; i >= 0; i--) {

				// Completed strokes are black, and so is every stroke once all are done. The
				// active stroke is mid-gray unless the difficulty is hard, and the rest are light
				// gray.
				if ((i < active_stroke) || (active_stroke >= num_strokes)) {
					paint.setColor(Color.BLACK);
				} else if (!difficulty.equals(getString(R.string.difficulty_hard_value))
						&& (i == active_stroke)) {
					paint.setColor(0xff999999);
				} else {
					paint.setColor(0xffDDDDDD);
				}

				Bitmap trans_stroke;
				float dx;
				float dy;
				stroke_data = group_images.get(i);

				dx = (c_width - group_width * win_density) / 2
						+ Float.valueOf(stroke_data.get("image_x"))
						* win_density;
				dy = (c_height - group_height * win_density) / 2
						+ Float.valueOf(stroke_data.get("image_y"))
						* win_density;
				String imagepath = group_name + "/" + stroke_data.get("image");
				InputStream stroke_image = null;
				try {
					stroke_image = assetManager.open(imagepath);
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap stroke = BitmapFactory.decodeStream(stroke_image);
				try {
					stroke_image.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Bitmap stroke_scaled = Bitmap
						.createScaledBitmap(
								stroke,
								(int) (stroke.getWidth() * win_density),
								(int) (stroke.getHeight() * win_density), false);

				// The alpha-only bitmap takes its colour from the paint it is drawn with, which
				// lets one image be drawn in each of the three shades.
				trans_stroke = stroke_scaled.extractAlpha(); // convert the
																// bitmap to
																// alpha
																// channel

				if (i != active_stroke) {
					canvas.drawBitmap(trans_stroke, dx, dy, paint);
				} else {
					// Recreating mBitmap throws away ink that touch_move drew into it, so the ink
					// is redrawn from mPath below.
					mBitmap = Bitmap.createBitmap(c_width, c_height,
							Bitmap.Config.ARGB_8888);
					mCanvas = new Canvas(mBitmap);
					mCanvas.drawBitmap(trans_stroke, dx, dy, paint);

					cBitmap = Bitmap.createBitmap(c_width, c_height,
							Bitmap.Config.ARGB_8888);
					cCanvas = new Canvas(cBitmap);
					cCanvas.drawBitmap(trans_stroke, dx, dy, cPaint);

					// The targets are refreshed only between traces, so an ongoing trace keeps the
					// same end point.
					if (!_touch) {
						dx = (c_width - group_width * win_density) / 2
								+ Float.valueOf(stroke_data
										.get("start_x")) * win_density;
						dy = (c_height - group_height * win_density) / 2
								+ Float.valueOf(stroke_data
										.get("start_y")) * win_density;

						end_dx = (c_width - group_width * win_density) / 2
								+ Float.valueOf(stroke_data
										.get("end_x")) * win_density;
						end_dy = (c_height - group_height * win_density) / 2
								+ Float.valueOf(stroke_data
										.get("end_y")) * win_density;

						start_dx = dx;
						start_dy = dy;
						start_angle = Double.valueOf(stroke_data
								.get("start_angle"));

					}
					// With SRC_ATOP the ink only lands where mBitmap already has stroke pixels,
					// which clips it to the stroke's shape.
					mPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_ATOP));

					mCanvas.drawPath(mPath, mPaint);
					canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				}
			}

			// The start circle and direction arrow appear only between traces, only while strokes
			// remain, and only on easy difficulty.
			if (!_touch && (active_stroke < num_strokes)) {
				// Show the arrow and circle on easy difficulty
				if (difficulty.equals(getString(R.string.difficulty_easy_value))) {
					// Both shapes use a radius of 5 dp.
					Path arrowPath = createArrowPath(start_dx, start_dy,
							5 * win_density, 360 - start_angle);
					Path circlePath = createCirclePath(start_dx, start_dy,
							5 * win_density, 360 - start_angle);
					canvas.drawPath(circlePath, circle_paint);
					canvas.drawPath(arrowPath, arrow_paint);
				}
			}
		}

		// Checks is the position of the user finger is within the tolerance
		// level
		private boolean isInTolerance(float x, float y) {

			int pos_x = (int) x;
			int pos_y = (int) y;
			int bmp_width = mBitmap.getWidth();
			int bmp_height = mBitmap.getHeight();

			if (pos_x >= bmp_width || pos_x < 0 || pos_y >= bmp_height
					|| pos_y < 0 || mBitmap.getPixel(pos_x, pos_y) == 0) {
				// Scan the surrounding area with the center of pos_x, pos_y
				// test points: i to the right and to the left, j from above to below
				for (int i = 0; i < TOUCH_TOLERANCE; i++) {
					for (int j = (int) -TOUCH_TOLERANCE; j < TOUCH_TOLERANCE; j++) {
						if ((pos_x + i < bmp_width && pos_x + i >= 0
								&& pos_y + j < bmp_height && pos_y + j >= 0 && mBitmap
								.getPixel(pos_x + i, pos_y + j) != 0)
								|| (pos_x - i < bmp_width && pos_x - i >= 0
										&& pos_y - j < bmp_height
										&& pos_y - j >= 0 && mBitmap
										.getPixel(pos_x - i, pos_y - j) != 0)) {
							return true;
						}
					}
				}
				// Paint outside the tolerance level
				return false;
			}
			// Over the mask
			return true;
		}

		/**
		 * A trace begins only if the touch is within tolerance of the start point on both axes.
		 * Example: with tolerance 100 and start (300,400), a touch at (380,330) is accepted.
		 */
		private void touch_start(float x, float y) {

			if (start_dx <= (tolerance + x)
					&& start_dx >= (x - tolerance)
					&& start_dy <= (tolerance + y)
					&& start_dy >= (y - tolerance)) {
				_touch = true;
				mPath.reset();
				mPath.moveTo(x, y);
				mX = x;
				mY = y;
			}
		}

		/**
		 * A trace continues while the finger stays near the stroke's pixels. Leaving that area
		 * cancels it, and the user has to start again from the start point.
		 */
		private void touch_move(float x, float y) {
			if (_touch && isInTolerance(x, y)) {
				float dx = Math.abs(x - mX);
				float dy = Math.abs(y - mY);
				// Segments are added only after moving at least the tolerance on one axis. Each
				// quad curves toward the midpoint to smooth the line.
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
					mCanvas.drawPath(mPath, mPaint);
					mX = x;
					mY = y;
				}

				// Reaching the end square finishes this stroke, clears the ink path, and moves on
				// to the next stroke.
				if (end_dx <= (tolerance + x)
						&& end_dx >= (x - tolerance)
						&& end_dy <= (tolerance + y)
						&& end_dy >= (y - tolerance)) {
					_touch = false;
					mPath.reset();
					active_stroke++;
				}

				// Check if the character is done
				if (active_stroke >= num_strokes) {
					// next Character
					characterDone();
				}
			} else {

				_touch = false;
				mPath.reset();

			}

		}

		/**
		 * Lifting the finger throws away a partial trace; active_stroke is unchanged, so the same
		 * stroke has to be traced again.
		 */
		private void touch_up() {
			mPath.reset();
			_touch = false;

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Once the character is done, touches are still consumed but change nothing.
			if (!char_done) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touch_start(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touch_move(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					invalidate();
					break;
				}
			}
			// Returning true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}

		/**
		 * The audio plays only if the sound setting is on and the character was not already marked
		 * done. Setting char_done afterwards blocks further input.
		 */
		private void characterDone() {
			btn_next.setVisibility(View.VISIBLE);
			btn_listen.setVisibility(View.VISIBLE);
			if (Settings.getSoundSetting(getBaseContext()) && !char_done) {
				playTheAudio();
			}
			char_done = true;
		}

	}
}
