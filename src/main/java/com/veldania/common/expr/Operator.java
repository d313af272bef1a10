/*
 * Compilor pops a stacked operator while its ISP exceeds the incoming operator's ICP.
 */
package com.veldania.common.expr;

import java.util.Stack;

public abstract class Operator extends Token {
	public int ISP;// in stack priority
	public int ICP;//incoming priority
	
	public abstract void run(Stack stack,Object text);
	
	public abstract boolean check(Stack stack);
}
