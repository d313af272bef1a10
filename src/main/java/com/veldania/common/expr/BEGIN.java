/*
 * Sentinel at the bottom of the operator stack; priority 0 stops every incoming operator from
 * popping it.
 */
package com.veldania.common.expr;

import java.util.Stack;

public class BEGIN extends Operator {
	
	public BEGIN(){ISP = 0;ICP=0;}
 
	public String toString() { return "#";}

	public void run(Stack stack,Object text) {
	}
	
	public boolean check(Stack stack){
		return false;
	}
}
