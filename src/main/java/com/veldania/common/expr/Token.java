/*
 * Base token; here LEFT, RIGHT and NOT return true from canIgnoreOnPrepare, which getTokens checks
 * when merging operators.
 */
package com.veldania.common.expr;

public class Token {
	public boolean canIgnoreOnPrepare() {  
		return false;
	}  
}
