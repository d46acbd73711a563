package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

/**
 * Timed multiple-choice test that shows a character image and four labels, one of them right, for
 * QUESTION_MAX rounds. A background thread counts down and opens ReadingResult when time runs out
 * or all rounds are answered.
 */
public class ReadingTest extends Activity implements View.OnClickListener, Animation.AnimationListener {

	private int NUM_CHARACTERS;
	// Both flags are read by the countdown thread.
	private volatile boolean _ACTIVE = true;
	private volatile boolean _DONE = false;
	private boolean _COLOURFLAG = false;
	private int question_count = 0;
	private int questions_right = 0;
	private int test_duration = 60000;
	private boolean timer = true;
	private String act_language = "EN";
	private int act_right_button = R.id.b_option1;
	private int lesson;
	
	private LinearLayout buttonBlock;
	private Animation animationToLeft;
	private Animation animationFromRight;
	private int randomCharacter;
	
	/**
	 * Grows by one per question, so each character is asked at most once per test.
	 */
	private int[] test_chars = new int[0];    // will contain character IDs that where asked already (so no character is asked twice in one test)
	/**
	 * Index i holds the character shown on button b_option(i+1).
	 */
	private int[] buttonSequence = new int[4]; // will contain sequence of character IDs of answers on the four buttons - first ID from the array is on first button and so on
	
	Random generator = new Random();
	
	/**
	 * Gets at most one entry per question, since every click moves on to the next one.
	 */
	private int[] wrong_chars = new int[0]; // array of characters that where asked when user made a mistake
	
	// Time storing permitting run of background process
	final Handler mHandler = new Handler();
	/**
	 * Seconds left, written by the countdown thread and read on the main thread. mLastClick stores
	 * its value at the last answer.
	 */
	private Double mTimeLeft = 0.0;
	private Double mLastClick = 0.0;
	private long animation_duration = 100;
	// Time-out limit for change of colour after bad answer
	protected static final double COLOUR_INTERVAL = 0.15;
	// Timer and display refresh interval
	protected static final int INTERVAL = 100;
	// Hardwired 10 rounds
	protected static final int QUESTION_MAX = 10;
	
	/**
     * Runnable that will be executed on the main thread
     */
    final Runnable mUpdateResults = new Runnable() {
        
        @Override
        public void run() {
        	if (timer) {
	        	TextView tv = (TextView) findViewById(R.id.reading_test_time);
	            // mTimeLeft keeps being updated when the timer is off; only its display is
	            // skipped.
	            tv.setText(mTimeLeft.toString());
        	}
            // If wrong-answer colour change triggered then reset colour change
            // after a defined interval
            if (_COLOURFLAG) {
            	// Time left counts down, so this difference is the seconds since the last answer.
            	// With 0.1 s ticks it reaches 0.15 on the second tick, so the white background
            	// returns about 200 ms after a click.
            	if ((mLastClick - mTimeLeft) >= COLOUR_INTERVAL) {
            		RelativeLayout rl = (RelativeLayout) findViewById(R.id.reading_layout);
                    rl.setBackgroundResource(R.color.white);
            	}
            }
        }
    };
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_test);
		
		// Collect data from the intent and use the information
	    Intent intent = getIntent();
	    lesson = intent.getExtras().getInt("lesson");
	    
	    String[] words = Settings.getCharacterNamesEnglish(getBaseContext(), lesson);
		NUM_CHARACTERS = words.length;
		
		// Collect data from incoming intent
	    Bundle bun = getIntent().getExtras();
	    test_duration = bun.getInt("duration");
	    act_language = bun.getString("language");
	    timer = bun.getBoolean("timer");
	    
	    // Initially show 0 out of QUESTION_MAX questions correct
	    TextView tv1 = (TextView) findViewById(R.id.reading_test_points);
	    // Starts at 0. After each answer it shows the number of answers given.
	    tv1.setText(questions_right + "/" + QUESTION_MAX);
	    
	    // Calculate time left
	    Double time = test_duration/1000.0;
	    
	    if (timer) {
	    	// Display time left
	    	TextView tv2 = (TextView) findViewById(R.id.reading_test_time);
	    	tv2.setText(time.toString());
	    }
	    
	    // Set View data
	    setViewData();
	    
		// Enable OnClickListeners for the 4 main buttons
        View readButtonOpt1 = findViewById(R.id.b_option1);
        readButtonOpt1.setOnClickListener(this);
        View readButtonOpt2 = findViewById(R.id.b_option2);
        readButtonOpt2.setOnClickListener(this);
        View readButtonOpt3 = findViewById(R.id.b_option3);
        readButtonOpt3.setOnClickListener(this);
        View readButtonOpt4 = findViewById(R.id.b_option4);
        readButtonOpt4.setOnClickListener(this);
        
        // Enable OnClickListeners for the language buttons
        View languagePinButton = findViewById(R.id.b_language_pin);
        languagePinButton.setOnClickListener(this);
        
        View languageEnButton = findViewById(R.id.b_language_en);
        languageEnButton.setOnClickListener(this);
        
    	// Show correct highlighted language button, default is EN
    	if (act_language.equalsIgnoreCase("EN")) {
    		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_normal);
    		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
    	} else {
    		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_highlighted);
    		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
    	}
    	
    	/*
    	 * SLIDING BUTTONS ANIMATION
    	 */
        animationToLeft = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        // The block slides out to the left, then in from the right, 100 ms each. fillAfter keeps
        // it at its end position between the two.
        animationFromRight = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        
        animationToLeft.setInterpolator(new AccelerateInterpolator());
        animationFromRight.setInterpolator(new AccelerateInterpolator());
        
        animationToLeft.setDuration(animation_duration);
        animationFromRight.setDuration(animation_duration);
        
        animationToLeft.setFillAfter(true);
        animationFromRight.setFillAfter(true);
        
        animationToLeft.setAnimationListener(this);
        animationFromRight.setAnimationListener(this);
        
        buttonBlock = (LinearLayout) findViewById(R.id.button_block_layout);
		
		// Run background process that counts down timer
		new Thread () {
			public void run () {
				int slept = 0;
				// If the loop ends before the first tick, the results report the full duration as
				// time left.
				Double time_left = (test_duration - slept) / 1000.0;
				try {
					// For the full time of the test or until all QUESTION_MAX questions are answered
					while (_ACTIVE && !_DONE && (slept < test_duration || !timer)) {
						// Update test time left
						sleep(INTERVAL);
						// Update time and refresh display
						if (_ACTIVE) {
							// A tick is counted only if the screen is still active after the
							// sleep.
							slept += INTERVAL;
							time_left = (test_duration - slept) / 1000.0;
							mTimeLeft = time_left;
							// Views may only be touched on the main thread, so the display update
							// is posted there.
							mHandler.post(mUpdateResults);
						}
					}
				} catch (InterruptedException e) {
					return;
				} finally {
					// This block is also reached after an interrupt, since finally runs before the
					// return. Results open only when the test ended while on screen or all rounds
					// were answered. After onPause the test just closes.
					if (_ACTIVE || _DONE) {
						// Get duration of test
						Double duration = slept / 1000.0;
						// Prepare for transition to results screen by passing on variables through intent
						Intent i = new Intent("uk.ac.obdarix.kmi.chinesecharacters.ReadingResult");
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
			        // Destroy current instance of reading test
					finish();
				}
			}
		}.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ChineseCharacters application = (ChineseCharacters) getApplication();
		Tracker t = application.getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Lesson " + lesson + " - Reading Test");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/*
	 * LISTENERS FOR ANIMATION OF BUTTON BLOCK
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of the slide-out starts the slide-in. The end of the slide-in starts
		// nothing.
		if (animation == animationToLeft) {
			buttonBlock.startAnimation(animationFromRight);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.b_language_en: {
            	// Relabels the current question only, without drawing a new one.
            	if (act_language.equalsIgnoreCase("PIN")) {
            		
            		// Set language
            		act_language = "EN";
            		
            		// Change background of 'PINYIN' button
            		((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_normal);
            		// Change background of 'EN' button
            		((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_highlighted);
            		
            		// Change labels of buttons in reading test button block
            		setButtonStrings();
            	}
            	break;
			} case R.id.b_option1: {
				updateTest(R.id.b_option1);
				break;
			} case R.id.b_option3: {
				updateTest(R.id.b_option3);
				break;
			} case R.id.b_option2: {
				updateTest(R.id.b_option2);
				break;
			} case R.id.b_option4: {
				updateTest(R.id.b_option4);
				break;
			} case R.id.b_language_pin: {
				if (act_language.equalsIgnoreCase("EN")) {
					
					// Set language
					act_language = "PIN";
					
					// Change background of 'PINYIN' button
					((Button)findViewById(R.id.b_language_pin)).setBackgroundResource(R.drawable.button_right_highlighted);
					// Change background of 'EN' button
					((Button)findViewById(R.id.b_language_en)).setBackgroundResource(R.drawable.button_left_normal);
					
					// Change labels of buttons in reading test button block
            		setButtonStrings();
				}
				break;
			}
		}
	}
	
	/*
	 * HANDLING OF BUTTON CLICKS
	 */
	private void updateTest(int clickedButton) {
		// Taps after the last answer count no more; the countdown thread opens the results.
		if (_DONE) {
			return;
		}
		// Counts every answer, right or wrong, so the test ends after QUESTION_MAX answers
		// whatever the score.
		question_count++;
		mLastClick = mTimeLeft;
		_COLOURFLAG = true;
		// Show number of questions answered
	    TextView tv = (TextView) findViewById(R.id.reading_test_points);
	    tv.setText(question_count + "/" + QUESTION_MAX);
	    
	    // This check must run before setViewData, which replaces randomCharacter and
	    // act_right_button with the next question's values.
	    if (act_right_button != clickedButton) {
	    	// User clicked the wrong button: red background until mUpdateResults resets it
	    	findViewById(R.id.reading_layout).setBackgroundResource(R.color.red);
	    	// make array bigger to avoid array index out of bounds exceptions
			int[] old_wrong_chars = wrong_chars;
	    	wrong_chars = new int[old_wrong_chars.length+1];
			for (int i = 0 ; i < old_wrong_chars.length ; i++) {
				wrong_chars[i] = old_wrong_chars[i];
			}
			wrong_chars[old_wrong_chars.length] = randomCharacter;
	    } else {
	    	// User clicked the right button
	    	questions_right++;
	    }
		
		if (question_count >= QUESTION_MAX) {
			// end test and show results
			_DONE = true;
		} else {
		    // Show next group of options
		    buttonBlock.startAnimation(animationToLeft);
		    // The new labels are set as the old block starts sliding out.
		    setViewData();
		}
	}
	
	/*
	 * CHECKS IF CHARACTER WAS ALREADY PLAYED IN CURRENT TEST
	 */
	private boolean wasAlreadyPlayed(int charId) {
		for (int i = 0 ; i < test_chars.length ; i++) {
			if (charId == test_chars[i]) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * ADD CHARACTER ID TO ARRAY OF CHARACTERS THAT WERE ALREADY ASKED AS QUESTION IN CURRENT TEST
	 */
	private void addCharacterToArray(int newChar) {
		int[] old_test_chars = test_chars;
		test_chars = new int[old_test_chars.length+1];
		for (int i = 0 ; i < old_test_chars.length ; i++) {
			test_chars[i] = old_test_chars[i];
		}
		test_chars[old_test_chars.length] = newChar;
	}
	
	/*
	 * HANDLE LABELS OF BUTTONS IN READING TEST BUTTON BLOCK
	 */
	private void setButtonStrings() {
		// Any value other than "PIN" shows English labels.
		if (!act_language.equalsIgnoreCase("PIN")) {
			Button bv = (Button) findViewById(R.id.b_option1);
	    	bv.setText(Settings.getCharacterNameEnglish(getBaseContext(), lesson, buttonSequence[0]));

	    	Button bv1 = (Button) findViewById(R.id.b_option2);
	    	bv1.setText(Settings.getCharacterNameEnglish(getBaseContext(), lesson, buttonSequence[1]));
	    	
	    	Button bv2 = (Button) findViewById(R.id.b_option3);
	    	bv2.setText(Settings.getCharacterNameEnglish(getBaseContext(), lesson, buttonSequence[2]));
	    	
	    	Button bv3 = (Button) findViewById(R.id.b_option4);
	    	bv3.setText(Settings.getCharacterNameEnglish(getBaseContext(), lesson, buttonSequence[3]));
		} else {
			Button bv = (Button) findViewById(R.id.b_option1);
	    	bv.setText(Settings.getCharacterNamePinyin(lesson, buttonSequence[0]));

	    	Button bv1 = (Button) findViewById(R.id.b_option2);
	    	bv1.setText(Settings.getCharacterNamePinyin(lesson, buttonSequence[1]));
	    	
	    	Button bv2 = (Button) findViewById(R.id.b_option3);
	    	bv2.setText(Settings.getCharacterNamePinyin(lesson, buttonSequence[2]));
	    	
	    	Button bv3 = (Button) findViewById(R.id.b_option4);
	    	bv3.setText(Settings.getCharacterNamePinyin(lesson, buttonSequence[3]));
		}
	}
	
	/*
	 * SET VIEW DATA FOR LAUNCH AND NEXT QUESTION IN READING TEST
	 */
	private void setViewData() {
		// Image
		randomCharacter = generator.nextInt(NUM_CHARACTERS);
		// Redraws until it finds a character not yet asked. The lesson needs at least QUESTION_MAX
		// characters, otherwise this loop never ends in the last rounds.
		boolean flag = wasAlreadyPlayed(randomCharacter);
		while (flag) {
			randomCharacter = generator.nextInt(NUM_CHARACTERS);
			flag = wasAlreadyPlayed(randomCharacter);
		}
		addCharacterToArray(randomCharacter);
		ImageView iv = (ImageView) findViewById(R.id.reading_image);
        iv.setImageResource(Settings.getCharacterImgRes(lesson, randomCharacter));
        
        // Three randomly chosen other options
        int randomAlt1 = generator.nextInt(NUM_CHARACTERS);
        // The three alternatives differ from the asked character and from each other, but they may
        // be characters asked earlier. This needs at least 4 characters in the lesson.
        while (randomCharacter == randomAlt1) {
        	randomAlt1 = generator.nextInt(NUM_CHARACTERS);
        }
        int randomAlt2 = generator.nextInt(NUM_CHARACTERS);
        while (randomCharacter == randomAlt2 || randomAlt1 == randomAlt2) {
        	randomAlt2 = generator.nextInt(NUM_CHARACTERS);
        }
        int randomAlt3 = generator.nextInt(NUM_CHARACTERS);
        while (randomCharacter == randomAlt3 || randomAlt1 == randomAlt3 || randomAlt2 == randomAlt3) {
        	randomAlt3 = generator.nextInt(NUM_CHARACTERS);
        }
        
        // Determine which button is right and set button labels accordingly
        int randomButton = generator.nextInt(4);
    	// The right answer lands on any of the four buttons with equal chance, and the
    	// alternatives keep their order around it.
    	switch (randomButton) {
    		case 0:
    			act_right_button = R.id.b_option1;
    			buttonSequence[0] = randomCharacter;
    			buttonSequence[1] = randomAlt1;
    			buttonSequence[2] = randomAlt2;
    			buttonSequence[3] = randomAlt3;
    			break;
    		case 1:
    			act_right_button = R.id.b_option2;
    			buttonSequence[0] = randomAlt1;
    			buttonSequence[1] = randomCharacter;
    			buttonSequence[2] = randomAlt2;
    			buttonSequence[3] = randomAlt3;
    			break;
    		case 2:
    			act_right_button = R.id.b_option3;
    			buttonSequence[0] = randomAlt1;
    			buttonSequence[1] = randomAlt2;
    			buttonSequence[2] = randomCharacter;
    			buttonSequence[3] = randomAlt3;
    			break;
    		case 3:
    			act_right_button = R.id.b_option4;
    			buttonSequence[0] = randomAlt1;
    			buttonSequence[1] = randomAlt2;
    			buttonSequence[2] = randomAlt3;
    			buttonSequence[3] = randomCharacter;
    			break;
    	}
    	
    	// Set button labels according to current user-selected language
    	setButtonStrings();
	}
	
	/*
	 * ACTIVITY LIFE CYCLE METHODS
	 */
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown for good, since nothing here restarts it, and the thread then closes
		// the test without results.
		_ACTIVE = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		_ACTIVE = false;
	}
}
