/*
 * Binary AND operator of the match language, written as '+'.
 */
package com.veldania.common.expr;

import java.util.Stack;

public class AND extends Operator{
	/**
	 * ISP 5 > ICP 4 makes ANDs associate left to right; ICP 4 > OR's ISP 3, so AND binds tighter
	 * than OR.
	 */
	public AND(){ISP = 5;ICP=4;}
	public String toString() { return "+";}
	public void run(Stack stack,Object text){
		Value n2 = (Value)stack.pop();
		Value n1 = (Value)stack.pop();
		// The right operand was popped first and is evaluated only when the left one is true.
		if (n1.getValue(text)==false){
			stack.push(Value.False);
		}else if (n2.getValue(text)==false){
			stack.push(Value.False);
		}else{
			stack.push(Value.True);
		}
	}	
	public boolean check(Stack stack){
		if (stack.empty()) return false;
		Token t1 = (Token)stack.pop();
		if (stack.empty()) return false;
		Token t2 = (Token)stack.pop();
		if (!(t1 instanceof Value)) return false;
		if (!(t2 instanceof Value)) return false;
		stack.push(new Value());
		return true;
	}	
}
