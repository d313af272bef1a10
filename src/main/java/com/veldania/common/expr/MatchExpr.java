/*
 * Evaluates a boolean expression of words joined by space (OR), '+' (AND), '!' (NOT) and
 * parentheses. compile must run before run or getKeyWords: it fills processes with the postfix
 * form through Compilor, then type-checks it on a simulated stack and clears processes on failure.
 * run evaluates the postfix list against a text, and each word's Value from the ValueBuilder
 * decides its own match. For example, "(a)!((b + c))" compiles to a b c AND NOT OR, meaning a OR
 * NOT (b AND c).
 */
package com.veldania.common.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MatchExpr
{
	String expression;
	ValueBuilder valuebuilder;
	List processes;
	
	public MatchExpr(String e,ValueBuilder vb)
	{
		this.expression = e;
		this.valuebuilder = vb;
	}

	public boolean compile()
	{
		this.processes = new ArrayList(32);
		boolean ok = Compilor.compile(this);
		if (ok) {
			ok = check();
		}
		if (!ok)
		{
			this.processes.clear();
		}
		return ok;
	}
	
	private boolean check(){
		Stack stack = new Stack();
		
		for (int i = 0; i < processes.size(); i++)
		{
			Token t = (Token)processes.get(i);
			
			if (t instanceof Value) {
				stack.push(t);
			}
			else if (!(((Operator)t).check(stack))) {
				return false;
			}
		}
		// Exactly one value must remain, so a null or empty expression, which leaves processes
		// empty, makes compile return false.
		if (stack.size() != 1) {
			return false;
		}
		Token t = (Token)stack.pop();
		return (t instanceof Value);
	}

	public boolean run(Object text)
	{
		if (text == null) return false;
		if ((this.processes == null) || (this.processes.size() == 0)) return false;
		
		Stack stack = new Stack();

		for (int i = 0; i < this.processes.size(); i++)
		{
			Token t = (Token)this.processes.get(i);

			if ((t instanceof Value)) {
				stack.push(t);
			}else {
				((Operator)t).run(stack, text);
			}

		}

		Value v = (Value)stack.pop();
		return v.getValue(text); 
	}
	
	public List getKeyWords()
	{
		// Operand words come back in their original order with duplicates kept, or null if nothing
		// compiled.
		if ((this.processes == null) || (this.processes.size() == 0)) return null;
		
		ArrayList l = new ArrayList(this.processes.size());
		for (int i = 0; i < this.processes.size(); i++)
		{
			Token t = (Token)this.processes.get(i);

			if ((t instanceof Value)) {
				l.add(t.toString());
			} 
		}
		return l;
	}
	
	public Token buildToken(String v)
	{
		// Only one-character operator symbols become operators; any other word goes to the
		// builder.
		if (v.length() == 1)
		{
			char c = v.charAt(0);
			switch(c){
			case '+': return new AND();
			case '(': return new LEFT();
			case ')': return new RIGHT();
			case '!': return new NOT();
			case ' ': return new OR();
			}			
		}
		return valuebuilder.build(v);
	}
	
	public String toString()
	{
		return String.valueOf(processes);
	}
	
	static public void test(String ex){
		
		ValueBuilder vb = new ValueBuilder();
		MatchExpr me = new MatchExpr(ex,vb);
		System.out.println(me.compile());
		System.out.println(me.processes);
		System.out.println(me.run(""));
		System.out.println("getKeyWords()=" + me.getKeyWords());
	}

	public static void main(String[] argv)
	{
		test("(a)!((b + c))"); 
		test("a b+(c d) e+f");
		test("+f"); 		
	}
}
