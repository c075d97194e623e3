/*
 * Compiles a regular expression with the Jakarta ORO Perl5Compiler and wraps the result in a
 * PerlPattern. The static factory picks compile flags from its two booleans and turns ORO's
 * MalformedPatternException into the project's PatternException.
 */
package com.wm.util.regex.is;

import com.wm.util.regex.PatternException;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

public class PerlPattern {

	Pattern	pattern;

	public PerlPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public static PerlPattern getPattern(String regex, boolean readOnlyMask, boolean isCaseInsensitive) throws com.wm.util.regex.PatternException {
		PatternCompiler compiler = new Perl5Compiler();
		Pattern pattern;

		try{
			// The two booleans choose among four flag sets. When both are true, the masks are
			// combined with bitwise OR; when both are false, the compile call without flags is
			// used.
			if (readOnlyMask) {
		          if(isCaseInsensitive)
		          {
		            pattern = compiler.compile(regex,Perl5Compiler.READ_ONLY_MASK | Perl5Compiler.CASE_INSENSITIVE_MASK);
		          }
		          else
		          {
		            pattern = compiler.compile(regex,Perl5Compiler.READ_ONLY_MASK);
		          }

		        } else {
		          if(isCaseInsensitive)
		          {
		            pattern = compiler.compile(regex,Perl5Compiler.CASE_INSENSITIVE_MASK);
		          }
		          else
		          {
		            pattern = compiler.compile(regex);
		          }
		        }
		}
		catch (MalformedPatternException e) {
			throw new com.wm.util.regex.PatternException(e);
		}
		
	    return new PerlPattern(pattern);
	}

	public String toString(){
		return pattern.toString();
	}
}
