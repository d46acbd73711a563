/*
 * Parses a property-list XML string describing a drawn character into its total width, its height
 * and one key-to-text map per stroke. All work happens in the constructor, and the getters return
 * what was stored. Parsing expects the root's first child to be a dict whose children alternate
 * key and value, with strokes held as an array of such dicts. Any exception is printed and ends
 * parsing, leaving whatever was stored up to that point.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The Class PlistParser
 */
public class PlistParser {

	protected static final String TAG = "ChineseChars";

	// Members ============================================================
	
	private String thePlist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict><key>width</key><integer>300</integer><key>height</key><integer>280</integer><key>strokes</key><array><dict><key>image</key><string>stroke01.png</string><key>image_x</key><integer>58</integer><key>image_y</key><integer>0</integer><key>start_x</key><integer>73</integer><key>start_y</key><integer>32</integer><key>end_x</key><integer>234</integer><key>end_y</key><integer>10</integer><key>start_angle</key><integer>9</integer></dict><dict><key>image</key><string>stroke02.png</string><key>image_x</key><integer>79</integer><key>image_y</key><integer>73</integer><key>start_x</key><integer>92</integer><key>start_y</key><integer>81</integer><key>end_x</key><integer>91</integer><key>end_y</key><integer>253</integer><key>start_angle</key><integer>280</integer></dict><dict><key>image</key><string>stroke03.png</string><key>image_x</key><integer>89</integer><key>image_y</key><integer>59</integer><key>start_x</key><integer>98</integer><key>start_y</key><integer>81</integer><key>end_x</key><integer>177</integer><key>end_y</key><integer>242</integer><key>start_angle</key><integer>7</integer></dict><dict><key>image</key><string>stroke04.png</string><key>image_x</key><integer>138</integer><key>image_y</key><integer>29</integer><key>start_x</key><integer>146</integer><key>start_y</key><integer>36</integer><key>end_x</key><integer>147</integer><key>end_y</key><integer>164</integer><key>start_angle</key><integer>270</integer></dict><dict><key>image</key><string>stroke05.png</string><key>image_x</key><integer>111</integer><key>image_y</key><integer>107</integer><key>start_x</key><integer>121</integer><key>start_y</key><integer>122</integer><key>end_x</key><integer>181</integer><key>end_y</key><integer>113</integer><key>start_angle</key><integer>11</integer></dict><dict><key>image</key><string>stroke06.png</string><key>image_x</key><integer>0</integer><key>image_y</key><integer>148</integer><key>start_x</key><integer>13</integer><key>start_y</key><integer>187</integer><key>end_x</key><integer>281</integer><key>end_y</key><integer>160</integer><key>start_angle</key><integer>9</integer></dict></array></dict></plist>";
	// One map of stroke data per stroke in the plist file.
	private ArrayList<Map<String,String>> strokes = new ArrayList<Map<String,String>>();
	
	private Integer total_width;
	private Integer total_height;
	
	// Constructor ============================================================
	
	public PlistParser(String s) {
		
		this.thePlist = s;
		
		try {
			// Empty input skips parsing, leaving no strokes and null sizes.
			if (!"".equals(this.thePlist)) {
			
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Entity references stay as reference nodes in the tree instead of being replaced
				// by their text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
		        // Whitespace between tags is dropped, so every child below is an element.
		        is.setCharacterStream(new StringReader(thePlist.replaceAll(">\\s+<", "><")));
		 
		        Document doc = db.parse(is); 
		        // Takes the first child of plist as the dict.
		        Element gen_dict = (Element) doc.getDocumentElement().getFirstChild();

		        Element myelementvalue;
		        Element myelementkey;
		        
		        NodeList dict_entries = gen_dict.getChildNodes();

		        // Entries alternate between key and value elements
		        for (int i=0; i < dict_entries.getLength(); i+=2) {
		        	// The key sits at i and its value at i+1; a trailing key leaves item(i+1)
		        	// null, which throws only if that key's value is read.
		        	myelementkey = (Element)dict_entries.item(i);
		        	myelementvalue = (Element)dict_entries.item(i+1);
		        	
		        	String mykey = getCharacterDataFromElement(myelementkey);
		        	// Keys are matched case-insensitively and unknown keys are skipped.
		        	if (mykey.equalsIgnoreCase("width")) {
		        		// Integer.valueOf throws NumberFormatException on non-numeric text,
		        		// including the fallback text from getCharacterDataFromElement, which
		        		// stops the parse.
		        		total_width = Integer.valueOf(getCharacterDataFromElement(myelementvalue));
		        	} else if (mykey.equalsIgnoreCase("height")) {
		        		total_height = Integer.valueOf(getCharacterDataFromElement(myelementvalue));
		        	} else if (mykey.equalsIgnoreCase("strokes")) {
		        		// Each child of the strokes array is read as a dict of alternating key and
		        		// value elements.
		        		NodeList mystrokes = myelementvalue.getChildNodes();
		        		
		        		for (int j=0; j < mystrokes.getLength() ; j++) {
		        			Map<String, String> stroke_data = new HashMap<String, String>();
		        			Element stroke_element_value;
		        			Element stroke_element_key;
		        			
		        			NodeList mystroke_entries = mystrokes.item(j).getChildNodes();

							for(int k=0; k < mystroke_entries.getLength(); k+=2) {
								String mystrokekey;
								stroke_element_key = (Element)mystroke_entries.item(k);
								stroke_element_value = (Element)mystroke_entries.item(k+1);
		        				mystrokekey = getCharacterDataFromElement(stroke_element_key);
		        				String mystrokevalue = getCharacterDataFromElement(stroke_element_value);
		        				// Values are kept as text, so callers convert numeric stroke
		        				// fields themselves; a repeated key keeps its last value.
		        				stroke_data.put(mystrokekey, mystrokevalue);
		        			}	
		        			// Strokes are stored in array order, so j here is the index
		        			// getStrokeData takes.
		        			this.strokes.add(stroke_data);
		        		}
		        	}
		        } 
			}
		} catch (Exception e) {
			// Errors are only printed; the object is still built with whatever was parsed.
			e.printStackTrace();
		}
	}
	
	// Public Methods ==========================================================
	
	// Helper method for parsing XML returns it as a string.
	public static String getCharacterDataFromElement(Element e) {
		
		String data;
	    // Only the first child is read, e.g. <integer>12</integer> gives "12", while an empty
	    // element such as <string/> has no child and gets the fallback text.
	    Node child = e.getFirstChild();
	    
	    if (child instanceof CharacterData) {
	    	CharacterData cd = (CharacterData) child;
	    	data = cd.getData();
	    } else {
	    	data = "No character data for this tag";
	    }
	    
	    return data;
	  }
	
	// Returns total width of the character.
	public int getWidth() {
		
		// Unboxing throws NullPointerException when no width key was parsed.
		return this.total_width;
	}

	// Returns total height of the character.
	public int getHeight() {
		
		// Throws NullPointerException the same way when no height key was parsed.
		return this.total_height;
	}
	
	// Returns the whole array of strokes
	public ArrayList<Map<String,String>> getStrokes() {
		
		// Returns the parser's own list, so changes by the caller show in later getStrokeData
		// calls.
		return this.strokes;
	}
	
	// Returns a single map with all data for the stroke.
	@SuppressWarnings("boxing")
	public Map<String,String> getStrokeData(int which) {
		// which must run from 0 to the number of strokes minus one, or get throws
		// IndexOutOfBoundsException.
		return this.strokes.get(which);
	}

}
