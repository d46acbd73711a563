/*
 * Holds one wordsearch word: its start and end cells in the grid, plus its Chinese, English and
 * pinyin text and an audio resource id.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

/**
 * Contains data about each word for the wordsearch.
 */

public class WordsearchAnswer {
	public int startCol, startRow, endCol, endRow;
	public String answerChinese, answerEnglish, answerPinyin;
	public int answerAudioResId;

	public WordsearchAnswer(int start, int end, int cols, 
			String chinese, String english, String pinyin, int audio) {
		  // Cells arrive as row-major indices; with cols 8, index 19 gives column 3, row 2.
		  startCol = start % cols;
		  startRow = (int)Math.floor((float)start/cols);		  
		  endCol = end % cols;
		  endRow = (int)Math.floor((float)end/cols);
		  answerChinese = chinese;
		  answerEnglish = english;
		  answerPinyin = pinyin;
		  answerAudioResId = audio;
	}
}
