/*
 * Turns a MatchExpr's infix text into the postfix list expr.processes. getTokens splits the text
 * and normalizes the operators, then compile runs an operator-stack pass driven by each Operator's
 * ISP and ICP. Values go straight to the output, ')' unwinds to its '(', and leftover operators
 * are flushed at the end. For "a b+(c d) e+f" the output is a b c d OR AND OR e f AND OR.
 */
package com.veldania.common.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

public class Compilor {
	public static boolean compile(MatchExpr expr){
		
		// Empty input leaves processes empty, which MatchExpr.check then rejects.
		if (expr.expression == null) return true;
		if (expr.expression.length() == 0) return true;
		
		List tokens = getTokens(expr);
		if (tokens == null) return false;
		
		Stack stack = new Stack();
		stack.push(new BEGIN());
		for (int i = 0; i < tokens.size(); i++)
		{
			Token t = (Token)tokens.get(i);
			if (t instanceof Value){
				expr.processes.add(t);
				continue;
			}
			if (t instanceof RIGHT)
			{
				if (stack.empty()) return false;
				Token t1  = (Token)stack.pop();
				// An unmatched ')' pops past BEGIN, empties the stack and returns false.
				while ((t1 instanceof LEFT) == false)
				{					
					expr.processes.add(t1);
					if (stack.empty()) return false;
					t1 = (Token)stack.pop();
				}
				continue;
			}
			if (stack.empty()) return false;
			
			Operator t1  = (Operator)stack.pop();
			while (t1.ISP > ((Operator)t).ICP)
			{					
				expr.processes.add(t1);
				if (stack.empty()) return false;
				t1 = (Operator)stack.pop();
			}
			stack.push(t1);
			stack.push(t);			 
		}
		// Size > 1 keeps the BEGIN sentinel; an unmatched '(' is flushed here and later fails
		// LEFT.check.
		while (stack.size() > 1)
		{
			expr.processes.add(stack.pop());
		}
		return true;
	}
	private static List getTokens(MatchExpr expr){

		String exprStr = expr.expression;
		// Delimiters come back as tokens, so each space, '!', '+', '(' and ')' becomes its own
		// token.
		StringTokenizer st = new StringTokenizer(exprStr.trim(), " !+()", true);
		ArrayList l = new ArrayList(32);
		Token last = null;
		Token cur  = null;
		while(st.hasMoreTokens()) {
			String word = st.nextToken();
			cur = expr.buildToken(word);
			if (last == null){
				last = cur;
				continue;
			}
			if (cur instanceof Value){	 
				l.add(last);
				last = cur;
				continue;
			}
			
			//上一个可能为值 括号和操作符
			if (cur instanceof NOT){
				 if (last instanceof Value){
					 l.add(last);					 
					 l.add(new OR());					
				 }else if (last instanceof RIGHT){
					 l.add(last);
					 l.add(new OR());						 
				 }else{
					 l.add(last);
				 }
				 last = cur;
				 continue;
			}
			if (cur instanceof LEFT){
				if (last instanceof RIGHT){
					 l.add(last);					
					 l.add(new OR());					
				}else{
					 l.add(last);
					
				}
				last = cur;
				continue;
			}
			if (cur instanceof RIGHT){
				if (last instanceof NOT) return null;
				l.add(last);
				last = cur;
				continue;
			}	
			if (last instanceof NOT) return null;
			if (last instanceof Value || last.canIgnoreOnPrepare()){
				l.add(last);
				last = cur;				
			}else{
				//连续的操作符：跳过后来的空格，其它操作符替换前一个
				if (!(cur instanceof OR)){
					last = cur;
				}
			}
		}
		// Trimming means the last token read is never a skipped space, so this flushes the pending
		// token.
		if (cur != null) l.add(cur);
		return l;		
	}
}
