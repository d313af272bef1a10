/*
 * Closing parenthesis; Compilor unwinds to the matching '(' on it instead of stacking it.
 */
package com.veldania.common.expr;

import java.util.Stack;

public class RIGHT extends Operator {
	
	public RIGHT(){ISP = 8;ICP=1;}
 
	public boolean canIgnoreOnPrepare() {
		return true;
	}	
	
	public String toString() { return ")";}

	public void run(Stack stack,Object text) {
	}
	public boolean check(Stack stack){
		return  false;
	}	
}
