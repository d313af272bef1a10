/*
 * Binary OR operator, written as a space; getTokens also inserts it between ")(" and before a '!'
 * that follows a term.
 */
package com.veldania.common.expr;

import java.util.Stack;

public class OR extends Operator
{
	/**
	 * ISP 3 > ICP 2 makes ORs associate left to right; ICP 2 is below AND's ISP 5, so a stacked
	 * AND is output first.
	 */
	public OR(){ISP = 3;ICP=2;}
 
	public String toString() { return " ";}

	public void run(Stack stack,Object text){
		Value n2 = (Value)stack.pop();
		Value n1 = (Value)stack.pop();
		// The right operand is evaluated only when the left one is false.
		if (n1.getValue(text)==true){
			stack.push(Value.True);
		}else if (n2.getValue(text)==true){
			stack.push(Value.True);
		}else{
			stack.push(Value.False);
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
