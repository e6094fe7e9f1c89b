/*
 * Builds a lookup from lowercase color names to red, green and blue components held as decimal
 * strings. The constructor pairs each entry of names with the row at the same position in
 * colorValues and stores the pairs in the static colorMap. The two arrays must therefore stay the
 * same length and in the same order. Each construction assigns a fresh table to the static field,
 * replacing the one any earlier instance built.
 */
package report.html;

import java.util.Hashtable;

public class ColorNames {
	/**
	 * Keys are names such as "red"; values are three-element String arrays in red, green, blue
	 * order. Stays null until a ColorNames is constructed.
	 */
	public static Hashtable colorMap;
	
	private final String[] names = {
	  "white", "black", "orange","magenta",
		"lightgray", "darkgray", "silver", "gray",
		"maroon", "red", "purple", "fuchsia",
		"pink", "green", "lime", "olive",
		"yellow", "navy", "blue", "teal",
		"aqua", "ivory", "cyan", "gold", "darkslategray", "lightslategray",
		"darkblue", "mediumblue", "lightblue", "darkcyan", "darkgreen", 
		"lightyellow", "darkorange", "darkred", "brown", "lightpink",
		"chocolate", "tan", "violet", "tomato"
		};
		
	/**
	 * Row i belongs to names[i]; for example names[9] is "red" and row 9 is {"255","0","0"}.
	 * Several names share a triple, such as magenta and fuchsia.
	 */
	private final String[][] colorValues = {
	  { "255","255","255" }, // white
	  {   "0",  "0",  "0" }, // black
	  { "255","200",  "0" }, // orange
	  { "255",  "0","255" }, // magenta
	  { "211","211","211" }, // lightgray
	  {  "64", "64", "64" }, // darkgray
	  { "192","192","192" }, // silver
	  {  "80", "80", "80" }, // gray
	  {  "80",  "0",  "0" }, // maroon
	  { "255",  "0",  "0" }, // red
	  {  "80",  "0", "80" }, // purple
	  { "255",  "0","255" }, // fuchsia
	  { "255","192","203" }, // pink
	  {  "0",  "80",  "0" }, // green
	  {  "0","255",   "0" }, // lime
	  { "80", "80",  "0" }, // olive
	  {"255","255",  "0" }, // yellow
	  {  "0",  "0", "80" }, // navy
	  {  "0",  "0","255" }, // blue
	  {  "0", "80", "80" }, // teal
	  {  "0","255","255" }, // aqua
	  {"255","255","240" }, // ivory
	  {  "0","255","255" }, // cyan
	  {"255","215",  "0" }, // gold
	  { "47", "79", "79" },   // darkslategray
	  { "77", "88", "99" },   // lightslategray
	  {  "0",  "0","139" }, // darkblue
	  {  "0",  "0","205" }, // mediumblue
	  {"173","216","230" }, // lightblue   
	  {  "0","139","139" }, // darkcyan
	  {  "0", "64",  "0" }, // darkgreen    
	  {"255","255","224" }, // lightyellow
	  {"255","140",  "0" }, // darkorange  
	  {"139",  "0",  "0" }, // darkred
	  {"165","42","42"  }, // brown  
	  {"255","182","193" }, // lightpink
	  {"210","105","30" },  // chocolate
	  {"210","180","140"},  // tan
	  {"238","130","238" }, // violet  
	  {"255", "99", "71" }  // tomato
	};
	

	public ColorNames() {
		colorMap = new Hashtable();
		// Iterates over names, so a colorValues array shorter than names would throw
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<names.length; i++) { colorMap.put(names[i], colorValues[i]); }
	}

}
