/*
 * Runs a timed multiple-choice listening quiz: each question plays a character's audio and labels
 * four buttons with that character and three other distinct ones. onCreate reads the lesson,
 * duration, language and timer flag from the intent, builds the first question through setViewData
 * and starts a background thread that ticks every INTERVAL ms and posts mUpdateResults to the UI
 * thread. Taps go through onClick to updateTest, which scores the answer, slides the button block
 * out and in, and builds the next question until QUESTION_MAX answers set _DONE. The thread then
 * opens the results screen, or, if onPause or onStop cleared _ACTIVE first, just finishes.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class ListeningTest extends Activity implements View.OnClickListener,
Animation.AnimationListener {

	/**
	 * Count of characters in the lesson; setViewData draws indices from 0 to NUM_CHARACTERS-1, so
	 * its loops can only finish when this is at least QUESTION_MAX and at least four.
	 */
	private int NUM_CHARACTERS ;
	//Flag for running, read by the timer thread
	private volatile boolean _ACTIVE = true;
	//Flag for ending, read by the timer thread
	private volatile boolean _DONE = false;
	//Flag for resetting the background colour after a click
	private boolean _COLOURFLAG = false;
	//Counter for question
	private int question_count = 0;
	//Counter for correct answers
	private int questions_right = 0;
	//Maximum questions
	protected static final int QUESTION_MAX = 10;
	//Test duration
	private int test_duration = 60000;
	//Flag for timer
	private boolean timer = true;
	//Variable for language
	private String act_language = "EN";
	//Variable for correct button
	private int act_right_button = R.id.b_option1;
	//Time between timer thread updates
	protected static final int INTERVAL = 100;
	//Character ids already used in test run
	private int[] test_chars = {};
	//Sequence of buttons
	private int[] buttonSequence = new int[4];
	/**
	 * Index of the character whose audio is playing; updateTest records it in wrong_chars on a
	 * wrong answer.
	 */
	private int randomCharacter ;
	Random generator = new Random();
	/**
	 * Indices of wrongly answered characters, one entry per wrong answer in answer order, passed
	 * to the results screen.
	 */
	private int[] wrong_chars = {};
	private int lesson;
	/**
	 * Option button text size in scaled pixels, measured once in onCreate so setButtonStrings can
	 * reset it or add 4 for Chinese labels.
	 */
	private float btn_txt_size;
	
	//Stuff for thread
	final Handler mHandler = new Handler();
	/**
	 * Seconds left, written by the timer thread before each post and read on the UI thread by
	 * mUpdateResults and updateTest.
	 */
	private Double mTimeLeft=0.0;
	/**
	 * mTimeLeft at the last answer; since mTimeLeft keeps falling, mLastClick - mTimeLeft is the
	 * seconds elapsed since that answer.
	 */
	private Double mLastClick=0.0; 
	
	//Animation etc stuff
	private Animation animationToLeft, animationFromRight;
	/**
	 * Layout holding the four option buttons; the slide animations move it as a whole.
	 */
	private LinearLayout buttonBlock;
	/**
	 * Player for the current question's audio; setViewData replaces it each question and the
	 * repeat button replays it.
	 */
	private MediaPlayer char_audio;
	
	/**
	 * Seconds the wrong-answer background stays red. With 0.1 s ticks, a click at 59.9 gives a
	 * difference of 0.1 at 59.8, which keeps it red, and 0.2 at 59.7, so white returns on the
	 * second tick.
	 */
	protected static final double COLOUR_INTERVAL = 0.15;
	private long animation_duration = 100;
	
	//Timer thread update
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the UI thread through mHandler; the countdown shows only when timer is on, but
		// the colour reset runs either way because mTimeLeft keeps falling.
		public void run() {
			if (timer) {
				TextView tv = (TextView) findViewById(R.id.listening_test_time);
				tv.setText(mTimeLeft.toString());
			}
			if (_COLOURFLAG) {
				Double diff;
				diff = mLastClick - mTimeLeft; 
				if (diff>= COLOUR_INTERVAL) {
				RelativeLayout rlayout =
						(RelativeLayout) findViewById(R.id.listening_layout);
				// Once the interval has passed, white is set again on every later tick, since
				// _COLOURFLAG stays true after the first answer.
				rlayout.setBackgroundResource(R.color.white);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listening_test);
		
		//Get excercise id
		Intent intent = getIntent();
		// Both getExtras calls read the same intent; the lesson selects which names and audio
		// Settings returns.
		lesson = intent.getExtras().getInt("lesson");
		//Get number of characters
		String[] words = Settings.getCharacterNamesEnglish(getBaseContext(), lesson);
		// Only the count of names is kept here; labels are looked up again for each button.
		NUM_CHARACTERS = words.length;
		
		//Have to caclulate from pixels to density for Textsize settings
		DisplayMetrics metrics = new DisplayMetrics();
	    // getTextSize returns pixels while setTextSize(float) takes scaled pixels, so dividing by
	    // density gives a value that can be set back; at the default font scale, 32 px at density
	    // 2.0 gives 16, which setTextSize turns back into 32 px.
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    float win_density = metrics.density;
	    Button btn = (Button) findViewById(R.id.b_option1);
	    btn_txt_size = btn.getTextSize() / win_density;
	    
	    Button btnCh = (Button) findViewById(R.id.b_language_ch);
	    float btnCh_size = btnCh.getTextSize() / win_density;
	    // Enlarges the Chinese language button's label by 2 over its layout size.
	    btnCh.setTextSize(btnCh_size + 2);
		
		//Get passed arguments
		Bundle bun = getIntent().getExtras();
		// getInt gives 0 for a missing duration; with timer on, the thread's loop then ends at
		// once and the results open.
		test_duration = bun.getInt("duration");
		act_language = bun.getString("language");
		timer = bun.getBoolean("timer");

		TextView tv1 = (TextView) findViewById(R.id.listening_test_points);
		tv1.setText(questions_right +"/"+QUESTION_MAX);

		// Milliseconds to seconds, e.g. 60000 shows as 60.0.
		Double time = (double) test_duration / 1000;
		if (timer) {
			TextView tv2 = (TextView) findViewById(R.id.listening_test_time);
			tv2.setText(time.toString());
		}

		//Set the data (character + text) for the test
		setViewData();
		
		//OnClick listener
		View listenButtonOpt1 = this.findViewById(R.id.b_option1);
		// All seven buttons share this activity's onClick, which dispatches on the view id.
		listenButtonOpt1.setOnClickListener(this);
		
		//OnClick listener
		View listenButtonOpt2 = this.findViewById(R.id.b_option2);
		listenButtonOpt2.setOnClickListener(this);
		
		//OnClick listener
		View listenButtonOpt3 = this.findViewById(R.id.b_option3);
		listenButtonOpt3.setOnClickListener(this);
				
		//OnClick listener
		View listenButtonOpt4 = this.findViewById(R.id.b_option4);
		listenButtonOpt4.setOnClickListener(this);
		
		//OnClick listener
		View repeatButton = this.findViewById(R.id.b_repeat);
		repeatButton.setOnClickListener(this);
		
		//OnClick listener
		View languageChButton = this.findViewById(R.id.b_language_ch);
		languageChButton.setOnClickListener(this);

		//OnClick listener
		View languageEnButton = this.findViewById(R.id.b_language_en);
		languageEnButton.setOnClickListener(this);

		//Set language button
		if (act_language.equalsIgnoreCase("EN")) {
			Button ch_button = (Button) findViewById(R.id.b_language_ch);
			ch_button.setBackgroundResource(R.drawable.button_right_normal);
			Button en_button = (Button) findViewById(R.id.b_language_en);
			en_button.setBackgroundResource(R.drawable.button_left_highlighted);
		} else {
			Button ch_button = (Button) findViewById(R.id.b_language_ch);
			ch_button.setBackgroundResource(R.drawable.button_right_highlighted);
			Button en_button = (Button) findViewById(R.id.b_language_en);
			en_button.setBackgroundResource(R.drawable.button_left_normal);
		}
		
		//Animation
		animationToLeft = 
				new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);	
		
		// animationToLeft moves the block from its place to one own width left and
		// animationFromRight from one width right back to its place; setFillAfter keeps each end
		// position so the block does not jump back between the two.
		animationFromRight = 
				new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);	
		
		animationToLeft.setInterpolator(new AccelerateInterpolator());
		animationFromRight.setInterpolator(new AccelerateInterpolator());
		
		animationToLeft.setDuration(animation_duration);
		animationFromRight.setDuration(animation_duration);
		
		animationToLeft.setFillAfter(true);
		animationFromRight.setFillAfter(true);
		
		// onAnimationEnd chains the two, so each answer gives a 100 ms slide out followed by a 100
		// ms slide in.
		animationToLeft.setAnimationListener(this);
		animationFromRight.setAnimationListener(this);
		buttonBlock = (LinearLayout) findViewById(R.id.button_block_layout);
		
		
		//Timer thread
		Thread t = new Thread() {
			@Override
			public void run() {
				int slept = 0;
				Double time_left = (double) (test_duration - slept) / 1000;
				try {
					// Ends when the activity is paused or stopped, when the last answer set _DONE,
					// or, with timer on, once test_duration ms have been counted; with timer off
					// only the first two end it.
					while (_ACTIVE && !_DONE && (slept < test_duration || !timer)) {
						sleep(INTERVAL);
						if (_ACTIVE) {
							// Each tick adds INTERVAL, e.g. with 60000 ms the first tick gives
							// (60000 - 100) / 1000 = 59.9 s and the loop ends after 600 ticks at
							// 0.0.
							slept += INTERVAL;
							time_left = (double) (test_duration - slept) / 1000;
							mTimeLeft = time_left;
							// Views are only touched inside mUpdateResults, which the handler runs
							// on the main thread.
							mHandler.post(mUpdateResults);
						}
					}
				} catch (InterruptedException e) {
					// Do nothing
				} finally {
					// Results open when the test ended by time or by the last answer; if _ACTIVE
					// was cleared and _DONE is not set, the activity just finishes. An interrupt
					// also lands here.
					if (_ACTIVE || _DONE) {

						// Seconds actually counted, e.g. the last answer after 234 ticks gives
						// 23.4.
						Double duration = (double) (slept) / 1000;
						Intent i = new Intent(
						                      "uk.ac.obdarix.kmi.chinesecharacters.ListeningResult");
						i.putExtra("q_total", QUESTION_MAX);
						i.putExtra("q_awnsered", question_count);
						i.putExtra("q_right", questions_right);
						i.putExtra("t_left", time_left.toString());
						i.putExtra("duration", duration.toString());
						i.putExtra("timer", timer);
						i.putExtra("wrong_chars", wrong_chars);
						i.putExtra("lesson", lesson);
						startActivity(i);
					}
					// The activity is closed on every exit path of the thread, with results or
					// without.
					finish();

				}
			}
		};
		t.start();
	}
	
	protected void onStart() {
		super.onStart();
		// Sends one analytics screen view per start, named after the lesson, e.g. "Lesson 3 -
		// Listening Test".
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(
				ChineseCharacters.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("Lesson "+lesson+" - Listening Test");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of the slide-out starts the slide-in; the end of the slide-in starts
		// nothing, so the pair runs once per answer.
		if (animation==animationToLeft) {
			buttonBlock.startAnimation(animationFromRight);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.b_language_en:
			// Only an actual change redraws; labels are rebuilt from buttonSequence, so the
			// question itself stays the same.
			if (act_language.equalsIgnoreCase("CH")) {
				act_language = "EN";
				Button ch_button = (Button) findViewById(R.id.b_language_ch);
				ch_button.setBackgroundResource(R.drawable.button_right_normal);
				Button en_button = (Button) findViewById(R.id.b_language_en);
				en_button.setBackgroundResource(R.drawable.button_left_highlighted);
				setButtonStrings();
			}
			break;
			
		case R.id.b_language_ch:
			if (act_language.equalsIgnoreCase("EN")) {
				act_language = "CH";
				Button ch_button = (Button) findViewById(R.id.b_language_ch);
				ch_button.setBackgroundResource(R.drawable.button_right_highlighted);
				Button en_button = (Button) findViewById(R.id.b_language_en);
				en_button.setBackgroundResource(R.drawable.button_left_normal);
				setButtonStrings();
			}
			break;
			
		// Repeat button
		case R.id.b_repeat: 
			// Rewinding first makes a replay begin at the start whether the clip is still playing
			// or has finished.
			char_audio.seekTo(0);
			char_audio.start();
			break;

		// Button one
		case R.id.b_option1:
			updateTest(R.id.b_option1);
			break;
			
		// Button three
		case R.id.b_option3:
			updateTest(R.id.b_option3);
			break;
			
		// Button two
		case R.id.b_option2:
			updateTest(R.id.b_option2);
			break;
			
		// Button four
		case R.id.b_option4:
			updateTest(R.id.b_option4);
			break;
			
		default:
			break;
		}

	}
	
	private void updateTest(int clickedButton) {
		// Taps after the last answer count no more; the timer thread opens the results.
		if (_DONE) {
			return;
		}
		question_count++;
		// Stamps the answer time so mUpdateResults can repaint white COLOUR_INTERVAL seconds
		// later; a right answer sets the flag too, and there the reset just repaints white.
		mLastClick = mTimeLeft;
		_COLOURFLAG = true;
		
		TextView tv = (TextView) findViewById(R.id.listening_test_points);
		// The label shows answered questions, e.g. 3/10 after the third tap.
		tv.setText(question_count+"/"+QUESTION_MAX);

		if (act_right_button != clickedButton) {
			//If wrong, turn the background red until mUpdateResults resets it
			findViewById(R.id.listening_layout).setBackgroundResource(R.color.red);
			//If wrong, add wrong char to array
			int[] old_wrong_chars = wrong_chars;
			// Grows the array by one and copies the old entries, keeping them in answer order.
			wrong_chars = new int[old_wrong_chars.length + 1];
				
			for (int i = 0; i < old_wrong_chars.length; i++) {
				wrong_chars[i] = old_wrong_chars[i];
			}
				
			wrong_chars[old_wrong_chars.length] = randomCharacter;
		} else {
			//If right, increase points
			questions_right++;
		}
					
		// The tenth answer only sets _DONE; the timer thread notices within one INTERVAL and opens
		// the results, so no new question is built.
		if (question_count >= QUESTION_MAX) {
			_DONE = true;
		}   else {
			// setViewData sets the new labels and audio right away, while the block is still
			// sliding out.
			buttonBlock.startAnimation(animationToLeft);
				
			setViewData();
		}
	}
	
	/**
	 * Linear search of test_chars, which holds at most QUESTION_MAX entries.
	 */
	private boolean wasAlreadyPlayed (int charId) {
		boolean wasPlayed = false;
		
		for (int i = 0; i < test_chars.length; i++) {
			if (charId == test_chars[i]) {
				wasPlayed = true;
				break;
			}
		}
		
		return wasPlayed;
	}
	
	/**
	 * Appends newChar by copying into an array one longer, e.g. {4, 7} plus 2 gives {4, 7, 2}.
	 */
	@SuppressWarnings("boxing")
	private void addCharacterToArray (int newChar) {
		int[] old_test_chars = test_chars;
		test_chars = new int[old_test_chars.length + 1];
		for (int i = 0; i < old_test_chars.length; i++) {
			test_chars[i] = old_test_chars[i];
		}
		test_chars[old_test_chars.length] = newChar;
	}
	
	private void setButtonStrings() {
		// Any language other than CH shows English names; buttonSequence[i] is the character index
		// for option button i+1.
		if (!act_language.equalsIgnoreCase("CH")) {
			Button bv = (Button)findViewById(R.id.b_option1);
			bv.setTextSize(btn_txt_size);
			bv.setText(Settings.getCharacterNameEnglish(getBaseContext(),lesson,buttonSequence[0]));
			bv = (Button)findViewById(R.id.b_option2);
			bv.setTextSize(btn_txt_size);
			bv.setText(Settings.getCharacterNameEnglish(getBaseContext(),lesson,buttonSequence[1]));
			bv = (Button)findViewById(R.id.b_option3);
			bv.setTextSize(btn_txt_size);
			bv.setText(Settings.getCharacterNameEnglish(getBaseContext(),lesson,buttonSequence[2]));
			bv = (Button)findViewById(R.id.b_option4);
			bv.setTextSize(btn_txt_size);
			bv.setText(Settings.getCharacterNameEnglish(getBaseContext(),lesson,buttonSequence[3]));
			
		} else {
			Button bv = (Button)findViewById(R.id.b_option1);
			// Chinese labels are drawn 4 scaled pixels larger than the measured size.
			bv.setTextSize(btn_txt_size + 4);
			bv.setText(Settings.getCharacterNameChinese(lesson,buttonSequence[0]));
			bv = (Button)findViewById(R.id.b_option2);
			bv.setTextSize(btn_txt_size + 4);
			bv.setText(Settings.getCharacterNameChinese(lesson,buttonSequence[1]));
			bv = (Button)findViewById(R.id.b_option3);
			bv.setTextSize(btn_txt_size + 4);
			bv.setText(Settings.getCharacterNameChinese(lesson,buttonSequence[2]));
			bv = (Button)findViewById(R.id.b_option4);
			bv.setTextSize(btn_txt_size + 4);
			bv.setText(Settings.getCharacterNameChinese(lesson,buttonSequence[3]));
		}
	}
	
	private void setViewData () {
		//Get random character
		randomCharacter = generator.nextInt(NUM_CHARACTERS);
		boolean flag = wasAlreadyPlayed(randomCharacter);
		
		while (flag) {
			randomCharacter = generator.nextInt(NUM_CHARACTERS);
			flag = wasAlreadyPlayed(randomCharacter);
		}
		
		// Recorded at once so later questions skip it.
		addCharacterToArray(randomCharacter);
		
		//Set the audio, releasing the last question's
		if (char_audio != null) {
			// The previous player is released before the reference is replaced, so only one player
			// is held at a time.
			char_audio.release();
		}
		char_audio = MediaPlayer.create(this, Settings.getCharacterAudioRes(lesson,randomCharacter));
		
		//Get random alternative
		int randomAlt1 = generator.nextInt(NUM_CHARACTERS);
		
		// Each alternative is redrawn until it differs from the answer and every earlier
		// alternative, giving four distinct indices; alternatives may be characters already asked.
		while (randomCharacter == randomAlt1) {
			randomAlt1 = generator.nextInt(NUM_CHARACTERS);
		}
		
		//Get random alternative
		int randomAlt2 = generator.nextInt(NUM_CHARACTERS);
				
		while ((randomCharacter == randomAlt2) || (randomAlt1 == randomAlt2)) {
			randomAlt2 = generator.nextInt(NUM_CHARACTERS);
		}
		
		//Get random alternative
		int randomAlt3 = generator.nextInt(NUM_CHARACTERS);
		
		while ((randomCharacter == randomAlt3) || (randomAlt1 == randomAlt3) || (randomAlt2 == randomAlt3)) {
			randomAlt3 = generator.nextInt(NUM_CHARACTERS);
		}	

		//Get array id for right button field
		int randomButton = generator.nextInt(4);
	
		// randomButton picks the slot for the right answer and the alternatives fill the other
		// slots in order, e.g. 2 gives buttonSequence {alt1, alt2, answer, alt3} and
		// act_right_button b_option3.
		switch (randomButton) {
		case 0:	act_right_button = R.id.b_option1;
				buttonSequence[0] = randomCharacter;
				buttonSequence[1] = randomAlt1;
				buttonSequence[2] = randomAlt2;
				buttonSequence[3] = randomAlt3;
				break;
				
		case 1:	act_right_button = R.id.b_option2;
				buttonSequence[0] = randomAlt1;
				buttonSequence[1] = randomCharacter;
				buttonSequence[2] = randomAlt2;
				buttonSequence[3] = randomAlt3;
				break;
				
		case 2:	act_right_button = R.id.b_option3;
				buttonSequence[0] = randomAlt1;
				buttonSequence[1] = randomAlt2;
				buttonSequence[2] = randomCharacter;
				buttonSequence[3] = randomAlt3;
				break;
				
		case 3:	act_right_button = R.id.b_option4;
				buttonSequence[0] = randomAlt1;
				buttonSequence[1] = randomAlt2;
				buttonSequence[2] = randomAlt3;
				buttonSequence[3] = randomCharacter;
				break;
				
			default: break;
		}
		
		//Set button texts
		setButtonStrings();
		
		//Play audio
		char_audio.seekTo(0);
		char_audio.start();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the test: the timer thread sees _ACTIVE false, leaves its loop
		// and finishes without results unless the last answer already set _DONE.
		this._ACTIVE = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this._ACTIVE = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player created by the last setViewData.
		char_audio.release();
	}
	
}
