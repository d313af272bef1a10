/*
 * Opening parenthesis: ISP 1 keeps later operators stacked above it until ')' unwinds; check fails
 * on an unmatched '('.
 */
package com.veldania.common.expr;

import java.util.Stack;

public class LEFT extends Operator{
	public LEFT(){ISP = 1;ICP=8;}
 
	public boolean canIgnoreOnPrepare() {
		return true;
	}	
	public String toString() { return "(";}

	public void run(Stack stack,Object text) {
	}	
	public boolean check(Stack stack){
		return false;
	}	
}
