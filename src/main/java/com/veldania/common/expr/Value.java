/*
 * Operand token wrapping one word, whose getValue decides whether it matches the text. True and
 * False are the shared constants that operators push as results.
 */
package com.veldania.common.expr;

public class Value extends Token{
	
	Object value;
	
	public Value() {
		
	}
	
	public Value(String v){
		value = v;
	}
	
	public String toString(){return String.valueOf(value);}
	//默认实现只打印值，不做匹配，子类覆盖
	public boolean getValue(Object text){
		
		System.out.println(("---compute " + value));
		return false;
	}
	public static Value True = new TRUE();
	public static Value False = new FALSE();

}
