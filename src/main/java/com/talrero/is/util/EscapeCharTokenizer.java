package com.talrero.is.util;

import java.util.ArrayList;

/**
 * The <CODE> EscapeCharTokenizer </CODE> class is used to break a string into
 * tokens. A token is separated from the other tokens using a separator/
 * delimiter.
 * <P>
 * <FONT SIZE=2 COLOR='#000000'>The specialty of this tokenizer class is that it
 * supports escape characters and a string can be tokenized on basis of both an
 * escape character and a delimiter string. It also gives the caller ability to
 * trim each token and/or to add null or a specified string in place of a token
 * when two consecutive delimiters are encountered.
 * 
 */

public class EscapeCharTokenizer {

	/**
	 * The tokens of the last call to getTokens.
	 */
	private final ArrayList<String> list; // list of tokens will be maintained
	// in this
	private final String inputString;
	// escValue and escapeChar stand for the actual escape character as same in
	// different forms ie,
	// escValue is an integer value and escapeChar is a character.
	private char escapeChar;
	/**
	 * -1 means no escape character. A char widened to int is never negative, so setting one always
	 * selects the escaped path.
	 */
	private int escValue = -1;
	private boolean trimTokens = false;
	private boolean allowNulls = false;
	private String nullReplacement;
	private final String delimiter;

	/**
	 * @param i_inputString
	 *            the string with specific delimiters which is to be chopped
	 *            into tokens
	 * @param i_delimiter
	 *            the separator which we want to eliminate or to find the tokens
	 *            between 'em
	 */

	public EscapeCharTokenizer(String i_inputString, String i_delimiter) {
		inputString = i_inputString;
		delimiter = i_delimiter;
		list = new ArrayList<>(1);
	}

	/**
	 * @param i_inputString
	 *            Input String
	 * @param i_delimiter
	 *            the separator which we want to eliminate or to find the tokens
	 *            between 'em
	 * @param i_escapeChar
	 *            the escape character which indicates that the next character
	 *            should be a part of the substring which is under formation at
	 *            that point of time and should not be treated as a delimiter
	 */
	public EscapeCharTokenizer(String i_inputString, String i_delimiter,
			char i_escapeChar) {
		this(i_inputString, i_delimiter);
		escapeChar = i_escapeChar;
		escValue = i_escapeChar;
	}

	/**
	 * This method tokenizes the inputString on basis of the given delimiter.
	 * 
	 * @return the tokens created as a result of tokenization stored in String
	 *         array.
	 */
	public String[] getTokens() {
		list.clear();
		if (inputString == null) {
			return new String[0];
		}
		int length = inputString.length();
		// An empty input gives one empty token, which addToken keeps only when nulls are allowed:
		// the result is [] or [nullReplacement].
		if (length == 0)// In case the string is of 0 length.
		{
			addToken(inputString);
			return getArray();
		}
		// If there is no escape characters the logic is different thats why two
		// different functions are used.
		if (escValue == -1) {
			tokenizeNoEscapeChar(length);
			return getArray();
		}
		else {
			tokenizeWithEscapeChar(length);
			return getArray();
		}
	}

/**__________________SETTER METHODS__________________**/
	
	/**
	 * This method is used to set whether or not trailing and leading white
	 * spaces of each individual token should be trimmed. The default setting is
	 * false.
	 * 
	 * @param bool
	 *            a boolean value true or false. whether or not to trim.
	 */
	public void setTrimTokens(boolean bool) {
		trimTokens = bool;
	}

	/**
	 * This method is used to set whether or not a token which could not be
	 * found in the inputString should be substituted by the given string or by
	 * a null value. The default setting is false.
	 * 
	 * @param bool
	 *            - a boolean value true or false. Setting it to true would mean
	 *            that substitution should take place and vice versa.
	 */
	public void setAllowNulls(boolean bool) {
		allowNulls = bool;
	}

	/**
	 * This method is used to set the null replacement token to be something
	 * other than a null value.
	 * 
	 * @param nullReplacement
	 *            - String token which is to be used to replace missing string
	 *            in the inputString. setAllowNull is implicitly set to true
	 *            after this has been set.
	 */
	public void setNullReplacement(String nullReplacement) {
		allowNulls = true;
		this.nullReplacement = nullReplacement;
	}

	/**__________________PRIVATE UTILITIES__________________**/
	
	/**
	 * Method to add a new token to the complete collection of the tokens from the given String
	 * 
	 * @param token An additional token to the collection not necesarily unique.
	 */
	private void addToken(String token) {
		// Trimming runs before the emptiness test, so a blank token counts as missing when
		// trimming is on. Missing tokens are dropped unless allowNulls is set, and nullReplacement
		// defaults to null.
		if (trimTokens)
			token = token.trim();
		if (token.length() > 0)
			list.add(token);
		else if (allowNulls)
			list.add(nullReplacement);
	}
	
	/**
	 * Method to convert the entire list of tokens to a string array
	 * @return String[] to tokens
	 */
	private String[] getArray() {
		String[] s = new String[list.size()];
		return list.toArray(s);
	}

	private String processEscapeChar(String input) {

		// स्ट्रिंग के अंदर
		// मौजूद escape characters  हटाने के लिए , जिनके बाद delimiter या escape character हैं।
		
		StringBuilder temp = new StringBuilder(input);
		int end;
		// Input with no escape character is returned unchanged.
		end = temp.toString().indexOf(escapeChar);
		if (end == -1) {
			return temp.toString();
		}

		// if the char after escapeChar is escapeChar or delimiter then remove it 
		while (end != -1 && end + 1 < temp.toString().length()){
            if(temp.toString().charAt(end+1)==escapeChar || temp.toString().startsWith(delimiter, end+1)){
            	temp = temp.deleteCharAt(end);
            	end = end - delimiter.length(); // deleting escape char doesn't take into account delimiter length, hence decrementing end
            }
            
            end = temp.toString().indexOf(escapeChar,end+2);
           
		}

		return temp.toString();
	}

	/**
	 * "a;;b;" with ";" yields "a", "", "b", "". The empty ones are then dropped or replaced by
	 * addToken.
	 */
	private void tokenizeNoEscapeChar(int length) {

		// विभाजक के अनुसार मूल स्ट्रिंग को तोड़ें और टोकन जोड़ें
		// escape character के बिना।

		int start = 0, end;
		do {
			end = inputString.indexOf(delimiter, start);
			if (end == -1) {
				addToken(inputString.substring(start, length));
				break;
			} else {
				addToken(inputString.substring(start, end));
			}
			// After a trailing delimiter, start equals length. The loop runs once more so that the
			// trailing empty token reaches addToken.
			start = end + delimiter.length();

		} while (start <= length);

	}

	/**
	 * Method for tokenizing if this is a case like
	 * aaa\;bbb. In this case \; should not be treated as delimiter and when adding tokens,
	 * \; must get converted to ;.
	 * 
	 * @param length the length of input String
	 */
	private void tokenizeWithEscapeChar(int length) {

		
		// विभाजक के अनुसार मूल स्ट्रिंग को तोड़ें और escape character के साथ टोकन जोड़ें


		int startTemp = 0;
		// start marks where the current token begins. startTemp is where the next delimiter search
		// begins, and it moves past escaped delimiters without ending the token.
		int start = 0;
		int escapeCharCount; // will take the count of number of escape chars
		// so as to determine if the delimiter is a part of the token, or it just indicates the token boundary
		int end;
		int endTemp;
		do {
			escapeCharCount = 0;
			end = inputString.indexOf(delimiter, startTemp);
			if (end == -1) {
				addToken(processEscapeChar(inputString
						.substring(start, length)));
				break;
			}
			endTemp = end;
			// finding the no. of consecutive escape characters before delimeter
			while (endTemp - 1 != -1 && inputString.charAt(endTemp - 1) == escapeChar) {
				endTemp--;
				escapeCharCount++;
			}
			// In "a\;b;c" the first ";" has one escape before it, so the tokens are "a;b" and "c".
			// In "a\\;b" the two escapes pair up and the ";" splits.
			if (escapeCharCount % 2 != 0) {
				// case where number of escape characters in a sequence before delimiter are ODD, implies delimiter is a part of token
				startTemp = end + delimiter.length();
			} else {

				if (end == -1) {
					addToken(processEscapeChar(inputString.substring(start, length)));
					break;
				}
				// removing escape character present in the middle of token  in another function
				addToken(processEscapeChar(inputString.substring(start, end)));
				start = end + delimiter.length();
				startTemp = end + delimiter.length();

			}
		} while (start <= length);
	}

	/**
	 * @param args
	 *            none really needed
	 */
	public static void main(String[] args) {

		String str = "C1_SM\\\\\\ALLINT:C\\\\\\;\\;1_SM\\; ALLI\\;N\\;T\\;;C2_TINYINT:C2_T\\:INY\\;IN\\;T";
		String delim = ";";
		char escape = '\\';
		EscapeCharTokenizer t = new EscapeCharTokenizer(str, delim,escape);
		String[] tokens = t.getTokens();
		for (int i = 0; i < tokens.length; i++) {
			System.out.println(" token["+(i+1)+"] = "+tokens[i]);
		}
		
	}

}
