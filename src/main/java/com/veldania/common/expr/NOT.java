package com.veldania.common.expr;

import java.util.Stack;

public class NOT extends Operator {
	
	/**
	 * ISP 6 < ICP 7 keeps a stacked NOT when another arrives, so consecutive NOTs evaluate right to
	 * left.
	 */
	public NOT(){ISP = 6;ICP=7;}
	
	public boolean canIgnoreOnPrepare() {
		return true;
	}	
 
	public String toString() { return "!";}

	public void run(Stack stack,Object text) {
		// Unary, so it pops a single operand.
		Value n1 = (Value)stack.pop();
		if (n1.getValue(text)==true){
			stack.push(Value.False);
		}else{
			stack.push(Value.True);
		}
	}
	
	/**
	 * Needs one Value and replaces it with a placeholder.
	 */
	public boolean check(Stack stack){
		if (stack.empty()) return false;
		
		Token t1 = (Token)stack.pop();
	
		if (!(t1 instanceof Value)) return false;
		stack.push(new Value());
        return true;		
	}
	

}
