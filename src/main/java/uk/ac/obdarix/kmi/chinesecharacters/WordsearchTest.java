/*
 * Runs the wordsearch for one lesson: a flipper holds up to two puzzle sides, each with a
 * character grid and a pager of answer cards whose pinyin and Chinese stay hidden until found.
 * onCreate builds each side from Settings.getWordsearchAnswers and drops a side with no answers,
 * along with the flip button. Each grid reports back through onAnswerFound, which pages to that
 * answer and reveals it, and onReset, which hides every answer again; both act on whichever side
 * the flipper currently shows.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import uk.ac.obdarix.kmi.chinesecharacters.view.CharacterGridView;

/**
 * Wordsearch Test activity
 */
public class WordsearchTest extends Activity
        implements CharacterGridView.Listener, View.OnClickListener {
    /**
     * Child indices in the flipper and also indices into the per-lesson answer array.
     */
    private final static int FRONT = 0;
    private final static int BACK = 1;
    private ViewFlipper mViewFlipper;
    private Button mFlipButton;
    private int mLesson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordsearch_test);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mFlipButton = (Button) findViewById(R.id.flipButton);
        mFlipButton.setOnClickListener(this);

        // Get the lesson number
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            // Falls back to lesson 1 when no lesson extra is sent.
            mLesson = intent.getExtras().getInt("lesson", 1);
        } else {
            mLesson = 1;
        }

        // The back side is set up first: if it is removed, the front stays at child 0, whereas
        // removing the front first would shift the back to index 0 and leave getChildAt(BACK)
        // empty.
        initSide(BACK);
        initSide(FRONT);
        // showPrevious wraps to the last child, then the posted showNext returns to the first once
        // the main thread reaches the runnable.
        mViewFlipper.showPrevious();
        mViewFlipper.post(new Runnable() {
            @Override
            public void run() {
                mViewFlipper.showNext();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((ChineseCharacters) this.getApplication()).getTracker(
                ChineseCharacters.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Lesson " + mLesson + " - Word Search");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void initSide(int side) {
        View view = mViewFlipper.getChildAt(side);

        WordsearchAnswer[][] answersForSides = Settings.getWordsearchAnswers(mLesson);
        WordsearchAnswer[] answers = answersForSides[side];
        // An empty side leaves a single puzzle, so flipping has no use and the title becomes the
        // plain puzzle name.
        if (answers.length == 0) {
            mFlipButton.setVisibility(View.GONE);
            mViewFlipper.removeView(view);
            ((TextView) findViewById(R.id.title_bar_text)).setText(R.string.wordsearch_puzzle);
        } else {
            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            pager.setAdapter(new AnswersPagerAdapter(answers));

            // This allows all the pages to be kept loaded so that they can be animated
            pager.setOffscreenPageLimit(100);

            CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            indicator.setViewPager(pager);

            CharacterGridView characterGridView = (CharacterGridView) view
                    .findViewById(R.id.characterGridView);
            // The grid receives the lesson, side and answers, and through setListener reports
            // finds and resets to this activity.
            characterGridView.setLesson(mLesson, side, answers, this);
            characterGridView.setListener(this);
        }
    }

    private void flip() {
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        // Toggles the title: puzzle 1 becomes puzzle 2, and any other text, including the starting
        // title, becomes puzzle 1.
        if (getString(R.string.wordsearch_puzzle_1).equals(title.getText().toString())) {
            title.setText(R.string.wordsearch_puzzle_2);
        } else {
            title.setText(R.string.wordsearch_puzzle_1);
        }
        // showNext wraps around, so with two children each call swaps sides.
        mViewFlipper.showNext();
        // Mark the view as dirty so that it is redrawn
        mViewFlipper.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flipButton:
                flip();
                break;
        }
    }

    @Override
    public void onReset() {
        // The getChildAt calls rely on every page being loaded and on pager child i being the card
        // for answer i.
        ViewPager pager = (ViewPager) mViewFlipper.getCurrentView().findViewById(R.id.pager);

        // Hide all the pinyin and chinese
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            TextView answerPinyin = (TextView) v.findViewById(R.id.answer_pinyin);
            answerPinyin.setVisibility(View.GONE);
            TextView answerChinese = (TextView) v.findViewById(R.id.answer_chinese);
            answerChinese.setVisibility(View.GONE);
        }

        pager.setCurrentItem(0);
    }

    @Override
    public void onAnswerFound(final WordsearchAnswer answer, int index) {
        ViewPager pager = (ViewPager) mViewFlipper.getCurrentView().findViewById(R.id.pager);
        // index is the answer's position in this side's answer array, which is also its page
        // position.
        pager.setCurrentItem(index);

        // Show the pinyin and chinese
        View v = pager.getChildAt(index);
        TextView answerPinyin = (TextView) v.findViewById(R.id.answer_pinyin);
        answerPinyin.setVisibility(View.VISIBLE);
        TextView answerChinese = (TextView) v.findViewById(R.id.answer_chinese);
        answerChinese.setVisibility(View.VISIBLE);

        // Scroll to the found answer's page with animation
        pager.setCurrentItem(index, true);
    }

    private class AnswersPagerAdapter extends PagerAdapter {
        WordsearchAnswer[] mAnswers;

        public AnswersPagerAdapter(WordsearchAnswer[] answers) {
            mAnswers = answers;
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is added to the container by hand below and also
            // returned as the page key.
            final View v = LayoutInflater.from(WordsearchTest.this).inflate(
                    R.layout.wordsearch_answer, null);

            TextView answerEnglish = (TextView) v.findViewById(R.id.answer_english);
            answerEnglish.setText(mAnswers[position].answerEnglish);

            TextView answerPinyin = (TextView) v.findViewById(R.id.answer_pinyin);
            // Pinyin and Chinese start hidden; onAnswerFound shows them and onReset hides them
            // again.
            answerPinyin.setVisibility(View.GONE);
            answerPinyin.setText(mAnswers[position].answerPinyin);

            TextView answerChinese = (TextView) v.findViewById(R.id.answer_chinese);
            answerChinese.setVisibility(View.GONE);
            answerChinese.setText(mAnswers[position].answerChinese);

            container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object item) {
            // The page view itself is the key returned by instantiateItem, so identity is the
            // match.
            return (view == item);
        }

        @Override
        public int getCount() {
            return mAnswers.length;
        }
    }
}
