/*
 * Holds two things the rest of the app reads statically: the user's preferences and the fixed
 * lesson content. The activity only inflates the preference screen from XML and reports a screen
 * view. The static getters read the same default shared preferences and fall back to defaults when
 * nothing is stored. Lesson content sits in parallel tables indexed first by lesson minus one and
 * then by character, so entry [l][c] of the Chinese, pinyin, image and audio tables, and of the
 * lesson's English string array, all describe one character. The writing list and the word search
 * icons and answers are smaller tables layered over those.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The Settings screen (timer, difficulty, stroke tolerance and sound), the getters that read back
 * what it stored, and the content of every lesson. Lessons are 1-based, characters 0-based.
 */
public class Settings extends PreferenceActivity {

	/**
	 * Returned by getCourseUrl; the course links on the lesson list and About screens are expected
	 * to carry exactly this value.
	 */
	private static final String COURSE_URL = "http://www.example.org/chinese-course";

	// Keys and defaults of res/xml/preferences.xml
	private static final String TIMER = "timer";
	private static final String DIFFICULTY = "difficulty";
	private static final String TOLERANCE = "tolerance";
	private static final String SOUND = "sound";
	/**
	 * Used only while no tolerance has been stored; the other settings take their defaults inside
	 * their getters.
	 */
	private static final int TOLERANCE_DEFAULT = 25;

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression; the
	 * screen it builds persists into the default shared preferences that the static getters below
	 * read.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	// Google Analytics START SESSION
	@Override
	protected void onStart() {
		super.onStart();
		Tracker t = ((ChineseCharacters) getApplication()).getTracker(ChineseCharacters.TrackerName.APP_TRACKER);
		t.setScreenName("Settings");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public static String getCourseUrl() {
		return COURSE_URL;
	}

	public static String[] getLessonList(Context context) {
		return context.getResources().getStringArray(R.array.lesson_names);
	}

	/**
	 * Every getter goes through this default store, the one the preference screen writes, so the
	 * keys above must match the XML keys exactly or a getter only ever sees its default.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Timer and sound both default to on when the user has never changed them.
	 */
	public static boolean getTimerSetting(Context context) {
		return getPreferences(context).getBoolean(TIMER, true);
	}

	public static String getDifficultySetting(Context context) {
		// The default is the string resource of the easy option, so callers compare against the
		// same resource values rather than fixed text.
		return getPreferences(context).getString(DIFFICULTY, context.getString(R.string.difficulty_easy_value));
	}

	public static int getToleranceSetting(Context context) {
		// Read as an int, so the stored value must have been written as an int under this key; 25
		// is returned until then.
		return getPreferences(context).getInt(TOLERANCE, TOLERANCE_DEFAULT);
	}

	public static boolean getSoundSetting(Context context) {
		return getPreferences(context).getBoolean(SOUND, true);
	}

	// Lesson content ==========================================================

	private static final int[] ENGLISH = { R.array.lesson1_english, R.array.lesson2_english,
			R.array.lesson3_english, R.array.lesson4_english, R.array.lesson5_english,
			R.array.lesson6_english };
	/**
	 * Row l - 1 holds lesson l's ten characters. Each row's order must be the same in PINYIN,
	 * IMAGES, AUDIO and the lesson's English array, since a character is identified only by its
	 * position.
	 */
	private static final String[][] CHINESE = {
			{ "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" },
			{ "人", "大", "小", "女", "子", "父", "母", "我", "你", "他" },
			{ "山", "水", "火", "木", "日", "月", "土", "天", "雨", "风" },
			{ "口", "眼", "耳", "手", "足", "心", "头", "牙", "力", "身" },
			{ "上", "下", "中", "左", "右", "东", "西", "南", "北", "门" },
			{ "工", "王", "田", "马", "牛", "羊", "鱼", "鸟", "米", "车" },
	};
	/**
	 * Pinyin with tone marks, position for position with CHINESE.
	 */
	private static final String[][] PINYIN = {
			{ "yī", "èr", "sān", "sì", "wǔ", "liù", "qī", "bā", "jiǔ", "shí" },
			{ "rén", "dà", "xiǎo", "nǚ", "zǐ", "fù", "mǔ", "wǒ", "nǐ", "tā" },
			{ "shān", "shuǐ", "huǒ", "mù", "rì", "yuè", "tǔ", "tiān", "yǔ", "fēng" },
			{ "kǒu", "yǎn", "ěr", "shǒu", "zú", "xīn", "tóu", "yá", "lì", "shēn" },
			{ "shàng", "xià", "zhōng", "zuǒ", "yòu", "dōng", "xī", "nán", "běi", "mén" },
			{ "gōng", "wáng", "tián", "mǎ", "niú", "yáng", "yú", "niǎo", "mǐ", "chē" },
	};
	/**
	 * Drawable ids in the same order. The reading test finds the shown character by searching this
	 * row for the displayed image id, so only the first of any duplicate id could ever be matched.
	 */
	private static final int[][] IMAGES = {
			{ R.drawable.yi1, R.drawable.er4, R.drawable.san1, R.drawable.si4, R.drawable.wu3, R.drawable.liu4, R.drawable.qi1, R.drawable.ba1, R.drawable.jiu3, R.drawable.shi2 },
			{ R.drawable.ren2, R.drawable.da4, R.drawable.xiao3, R.drawable.nv3, R.drawable.zi3, R.drawable.fu4, R.drawable.mu3, R.drawable.wo3, R.drawable.ni3, R.drawable.ta1 },
			{ R.drawable.shan1, R.drawable.shui3, R.drawable.huo3, R.drawable.mu4, R.drawable.ri4, R.drawable.yue4, R.drawable.tu3, R.drawable.tian1, R.drawable.yu3, R.drawable.feng1 },
			{ R.drawable.kou3, R.drawable.yan3, R.drawable.er3, R.drawable.shou3, R.drawable.zu2, R.drawable.xin1, R.drawable.tou2, R.drawable.ya2, R.drawable.li4, R.drawable.shen1 },
			{ R.drawable.shang4, R.drawable.xia4, R.drawable.zhong1, R.drawable.zuo3, R.drawable.you4, R.drawable.dong1, R.drawable.xi1, R.drawable.nan2, R.drawable.bei3, R.drawable.men2 },
			{ R.drawable.gong1, R.drawable.wang2, R.drawable.tian2, R.drawable.ma3, R.drawable.niu2, R.drawable.yang2, R.drawable.yu2, R.drawable.niao3, R.drawable.mi3, R.drawable.che1 },
	};
	/**
	 * Audio ids in the same order; the listening test identifies the asked character by searching
	 * this row for the playing player's source id.
	 */
	private static final int[][] AUDIO = {
			{ R.raw.yi1, R.raw.er4, R.raw.san1, R.raw.si4, R.raw.wu3, R.raw.liu4, R.raw.qi1, R.raw.ba1, R.raw.jiu3, R.raw.shi2 },
			{ R.raw.ren2, R.raw.da4, R.raw.xiao3, R.raw.nv3, R.raw.zi3, R.raw.fu4, R.raw.mu3, R.raw.wo3, R.raw.ni3, R.raw.ta1 },
			{ R.raw.shan1, R.raw.shui3, R.raw.huo3, R.raw.mu4, R.raw.ri4, R.raw.yue4, R.raw.tu3, R.raw.tian1, R.raw.yu3, R.raw.feng1 },
			{ R.raw.kou3, R.raw.yan3, R.raw.er3, R.raw.shou3, R.raw.zu2, R.raw.xin1, R.raw.tou2, R.raw.ya2, R.raw.li4, R.raw.shen1 },
			{ R.raw.shang4, R.raw.xia4, R.raw.zhong1, R.raw.zuo3, R.raw.you4, R.raw.dong1, R.raw.xi1, R.raw.nan2, R.raw.bei3, R.raw.men2 },
			{ R.raw.gong1, R.raw.wang2, R.raw.tian2, R.raw.ma3, R.raw.niu2, R.raw.yang2, R.raw.yu2, R.raw.niao3, R.raw.mi3, R.raw.che1 },
	};
	// Folders of the writing characters and their indexes in the arrays above
	private static final String[][] FOLDERS = {
			{ "yi1", "er4" },
			{ "ren2", "da4" },
			{ "mu4", "tu3" },
			{ "shou3", "tou2" },
			{ "shang4", "xia4" },
			{ "gong1", "wang2" },
	};
	/**
	 * Maps each writing-list position to a character index in the tables above, entry for entry
	 * with FOLDERS. Lesson 3's row {3, 6} picks 木 (mù) and 土 (tǔ), matching the folders mu4 and
	 * tu3.
	 */
	private static final int[][] WRITING = {
			{ 0, 1 },
			{ 0, 1 },
			{ 3, 6 },
			{ 3, 6 },
			{ 0, 1 },
			{ 0, 1 },
	};


	/**
	 * A lesson of 0 or below, or past 6, indexes outside ENGLISH and throws
	 * ArrayIndexOutOfBoundsException; the same holds for every lesson-indexed getter here.
	 */
	public static String[] getCharacterNamesEnglish(Context context, int lesson) {
		return context.getResources().getStringArray(ENGLISH[lesson - 1]);
	}

	/**
	 * Loads the whole string array on each call and then picks one entry; a character index past
	 * the array's end throws.
	 */
	public static String getCharacterNameEnglish(Context context, int lesson, int character) {
		return getCharacterNamesEnglish(context, lesson)[character];
	}

	/**
	 * Needs no Context, because the Chinese text and pinyin are compiled into the tables rather
	 * than taken from resources.
	 */
	public static String getCharacterNameChinese(int lesson, int character) {
		return CHINESE[lesson - 1][character];
	}

	public static String getCharacterNamePinyin(int lesson, int character) {
		return PINYIN[lesson - 1][character];
	}

	/**
	 * Returns a raw resource id, not a player; opening and releasing the sound is up to the
	 * caller.
	 */
	public static int getCharacterAudioRes(int lesson, int character) {
		return AUDIO[lesson - 1][character];
	}

	public static int getCharacterImgRes(int lesson, int character) {
		return IMAGES[lesson - 1][character];
	}

	// The writing list: the characters of a lesson that have stroke data in assets/<folder>/

	public static String[] getFolderNames(int lesson) {
		// Returns the table row itself rather than a copy, so a caller that writes into it changes
		// the folder list for every later call.
		return FOLDERS[lesson - 1];
	}

	/**
	 * Here character is the writing-list position (0 or 1), not the lesson's character index:
	 * getFolderName(3, 1) gives tu3.
	 */
	public static String getFolderName(int lesson, int character) {
		return FOLDERS[lesson - 1][character];
	}

	/**
	 * Builds a fresh array as long as the lesson's WRITING row and fills it position by position
	 * through the list getter; for lesson 3 that yields { mù, tǔ }.
	 */
	public static String[] getCharacterNamesPinyinList(int lesson) {
		String[] names = new String[WRITING[lesson - 1].length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getCharacterNamePinyinList(lesson, i);
		}
		return names;
	}

	/**
	 * Same pattern as the pinyin list, but each name comes through the Context, so the lesson's
	 * English array is loaded again for every entry.
	 */
	public static String[] getCharacterNamesEnglishList(Context context, int lesson) {
		String[] names = new String[WRITING[lesson - 1].length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getCharacterNameEnglishList(context, lesson, i);
		}
		return names;
	}

	/**
	 * Maps each writing position through WRITING to its image: lesson 4 gives the images at
	 * indexes 3 and 6, the shou3 and tou2 drawables.
	 */
	public static int[] getCharacterIconResourcesList(int lesson) {
		int[] icons = new int[WRITING[lesson - 1].length];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = getCharacterImgRes(lesson, WRITING[lesson - 1][i]);
		}
		return icons;
	}

	/**
	 * Translates the list position to the character index first, so getCharacterNamePinyinList(1,
	 * 1) reads PINYIN[0][1], èr.
	 */
	public static String getCharacterNamePinyinList(int lesson, int character) {
		return getCharacterNamePinyin(lesson, WRITING[lesson - 1][character]);
	}

	public static String getCharacterNameEnglishList(Context context, int lesson, int character) {
		return getCharacterNameEnglish(context, lesson, WRITING[lesson - 1][character]);
	}

	/**
	 * Audio for a writing-list position, using the same WRITING translation as the name getters.
	 */
	public static int getCharacterAudioResList(int lesson, int character) {
		return getCharacterAudioRes(lesson, WRITING[lesson - 1][character]);
	}

	// The word search: two 4x4 puzzles a lesson, their cell icons row-major

	public static WordsearchAnswer[][] getWordsearchAnswers(int lesson) {
		// Returns the lesson's two sides, each holding two answers; like the icons, the tables are
		// indexed by lesson and then side, and the shared array itself is returned.
		return WORDSEARCH_ANSWERS[lesson - 1];
	}

	/**
	 * side is 0 or 1. The sixteen returned ids fill a 4x4 grid row by row, so the cell at row r,
	 * column k is entry 4r + k; for example, row 2, column 1 is entry 9.
	 */
	public static int[] getWordsearchCharacterIconResourcesList(int lesson, int side) {
		return WORDSEARCH_ICONS[lesson - 1][side];
	}

	/**
	 * Declared below the methods that read it; static fields are initialised when the class loads,
	 * before any of these methods can run.
	 */
	private static final int[][][] WORDSEARCH_ICONS = {
			{ // lesson 1
				{
					R.drawable.shi2, R.drawable.yi1, R.drawable.san1, R.drawable.si4,
					R.drawable.wu3, R.drawable.liu4, R.drawable.er4, R.drawable.qi1,
					R.drawable.ba1, R.drawable.jiu3, R.drawable.shi2, R.drawable.san1,
					R.drawable.si4, R.drawable.wu3, R.drawable.liu4, R.drawable.qi1,
				},
				{
					R.drawable.yi1, R.drawable.er4, R.drawable.si4, R.drawable.wu3,
					R.drawable.san1, R.drawable.liu4, R.drawable.qi1, R.drawable.jiu3,
					R.drawable.shi2, R.drawable.yi1, R.drawable.er4, R.drawable.si4,
					R.drawable.wu3, R.drawable.shi2, R.drawable.ba1, R.drawable.liu4,
				},
			},
			{ // lesson 2
				{
					R.drawable.da4, R.drawable.ren2, R.drawable.xiao3, R.drawable.fu4,
					R.drawable.mu3, R.drawable.wo3, R.drawable.nv3, R.drawable.ni3,
					R.drawable.ta1, R.drawable.xiao3, R.drawable.zi3, R.drawable.fu4,
					R.drawable.mu3, R.drawable.wo3, R.drawable.ni3, R.drawable.ta1,
				},
				{
					R.drawable.da4, R.drawable.xiao3, R.drawable.nv3, R.drawable.zi3,
					R.drawable.fu4, R.drawable.wo3, R.drawable.ni3, R.drawable.da4,
					R.drawable.mu3, R.drawable.xiao3, R.drawable.nv3, R.drawable.zi3,
					R.drawable.wo3, R.drawable.ta1, R.drawable.ren2, R.drawable.ni3,
				},
			},
			{ // lesson 3
				{
					R.drawable.shan1, R.drawable.shui3, R.drawable.mu4, R.drawable.ri4,
					R.drawable.yue4, R.drawable.tu3, R.drawable.huo3, R.drawable.tian1,
					R.drawable.yu3, R.drawable.feng1, R.drawable.shan1, R.drawable.mu4,
					R.drawable.ri4, R.drawable.yue4, R.drawable.tu3, R.drawable.tian1,
				},
				{
					R.drawable.shan1, R.drawable.shui3, R.drawable.huo3, R.drawable.mu4,
					R.drawable.feng1, R.drawable.tu3, R.drawable.tian1, R.drawable.shan1,
					R.drawable.yu3, R.drawable.shui3, R.drawable.huo3, R.drawable.mu4,
					R.drawable.tu3, R.drawable.ri4, R.drawable.yue4, R.drawable.tian1,
				},
			},
			{ // lesson 4
				{
					R.drawable.kou3, R.drawable.tou2, R.drawable.yan3, R.drawable.er3,
					R.drawable.zu2, R.drawable.ya2, R.drawable.shou3, R.drawable.li4,
					R.drawable.shen1, R.drawable.yan3, R.drawable.xin1, R.drawable.er3,
					R.drawable.zu2, R.drawable.ya2, R.drawable.li4, R.drawable.shen1,
				},
				{
					R.drawable.kou3, R.drawable.er3, R.drawable.shou3, R.drawable.zu2,
					R.drawable.shen1, R.drawable.tou2, R.drawable.ya2, R.drawable.kou3,
					R.drawable.xin1, R.drawable.er3, R.drawable.shou3, R.drawable.zu2,
					R.drawable.tou2, R.drawable.yan3, R.drawable.li4, R.drawable.ya2,
				},
			},
			{ // lesson 5
				{
					R.drawable.shang4, R.drawable.xia4, R.drawable.zhong1, R.drawable.dong1,
					R.drawable.xi1, R.drawable.nan2, R.drawable.zuo3, R.drawable.bei3,
					R.drawable.men2, R.drawable.zhong1, R.drawable.you4, R.drawable.dong1,
					R.drawable.xi1, R.drawable.nan2, R.drawable.bei3, R.drawable.men2,
				},
				{
					R.drawable.shang4, R.drawable.xia4, R.drawable.zhong1, R.drawable.zuo3,
					R.drawable.dong1, R.drawable.you4, R.drawable.men2, R.drawable.shang4,
					R.drawable.xi1, R.drawable.xia4, R.drawable.zhong1, R.drawable.zuo3,
					R.drawable.you4, R.drawable.nan2, R.drawable.bei3, R.drawable.men2,
				},
			},
			{ // lesson 6
				{
					R.drawable.gong1, R.drawable.ren2, R.drawable.wang2, R.drawable.tian2,
					R.drawable.niu2, R.drawable.yang2, R.drawable.ma3, R.drawable.yu2,
					R.drawable.niao3, R.drawable.mi3, R.drawable.che1, R.drawable.wang2,
					R.drawable.tian2, R.drawable.niu2, R.drawable.yang2, R.drawable.yu2,
				},
				{
					R.drawable.gong1, R.drawable.tian2, R.drawable.ma3, R.drawable.yang2,
					R.drawable.wang2, R.drawable.yu2, R.drawable.niao3, R.drawable.mi3,
					R.drawable.zi3, R.drawable.gong1, R.drawable.tian2, R.drawable.ma3,
					R.drawable.yang2, R.drawable.niu2, R.drawable.che1, R.drawable.yu2,
				},
			},
	};

	/**
	 * Two answers per side. Each answer carries its word's Chinese, English, pinyin and audio id,
	 * plus three numbers that WordsearchAnswer interprets. The same three numbers recur at each
	 * answer slot in every lesson; only the words and icons change.
	 */
	private static final WordsearchAnswer[][][] WORDSEARCH_ANSWERS = {
			{ // lesson 1
				{
					new WordsearchAnswer(0, 1, 4, "十一", "eleven", "shíyī", R.raw.shi2yi1),
					new WordsearchAnswer(6, 10, 4, "二十", "twenty", "èrshí", R.raw.er4shi2),
				},
				{
					new WordsearchAnswer(4, 8, 4, "三十", "thirty", "sānshí", R.raw.san1shi2),
					new WordsearchAnswer(13, 14, 4, "十八", "eighteen", "shíbā", R.raw.shi2ba1),
				},
			},
			{ // lesson 2
				{
					new WordsearchAnswer(0, 1, 4, "大人", "adult", "dàrén", R.raw.da4ren2),
					new WordsearchAnswer(6, 10, 4, "女子", "woman", "nǚzǐ", R.raw.nv3zi3),
				},
				{
					new WordsearchAnswer(4, 8, 4, "父母", "parents", "fùmǔ", R.raw.fu4mu3),
					new WordsearchAnswer(13, 14, 4, "他人", "other people", "tārén", R.raw.ta1ren2),
				},
			},
			{ // lesson 3
				{
					new WordsearchAnswer(0, 1, 4, "山水", "landscape", "shānshuǐ", R.raw.shan1shui3),
					new WordsearchAnswer(6, 10, 4, "火山", "volcano", "huǒshān", R.raw.huo3shan1),
				},
				{
					new WordsearchAnswer(4, 8, 4, "风雨", "wind and rain", "fēngyǔ", R.raw.feng1yu3),
					new WordsearchAnswer(13, 14, 4, "日月", "sun and moon", "rìyuè", R.raw.ri4yue4),
				},
			},
			{ // lesson 4
				{
					new WordsearchAnswer(0, 1, 4, "口头", "spoken", "kǒutóu", R.raw.kou3tou2),
					new WordsearchAnswer(6, 10, 4, "手心", "palm of the hand", "shǒuxīn", R.raw.shou3xin1),
				},
				{
					new WordsearchAnswer(4, 8, 4, "身心", "body and mind", "shēnxīn", R.raw.shen1xin1),
					new WordsearchAnswer(13, 14, 4, "眼力", "eyesight", "yǎnlì", R.raw.yan3li4),
				},
			},
			{ // lesson 5
				{
					new WordsearchAnswer(0, 1, 4, "上下", "up and down", "shàngxià", R.raw.shang4xia4),
					new WordsearchAnswer(6, 10, 4, "左右", "left and right", "zuǒyòu", R.raw.zuo3you4),
				},
				{
					new WordsearchAnswer(4, 8, 4, "东西", "thing", "dōngxi", R.raw.dong1xi5),
					new WordsearchAnswer(13, 14, 4, "南北", "north and south", "nánběi", R.raw.nan2bei3),
				},
			},
			{ // lesson 6
				{
					new WordsearchAnswer(0, 1, 4, "工人", "worker", "gōngrén", R.raw.gong1ren2),
					new WordsearchAnswer(6, 10, 4, "马车", "horse cart", "mǎchē", R.raw.ma3che1),
				},
				{
					new WordsearchAnswer(4, 8, 4, "王子", "prince", "wángzǐ", R.raw.wang2zi3),
					new WordsearchAnswer(13, 14, 4, "牛车", "ox cart", "niúchē", R.raw.niu2che1),
				},
			},
	};
}
