/*
 * Constant true that ignores the text; used as Value.True for operator results.
 */
package com.veldania.common.expr;

public class TRUE extends Value {
	public boolean getValue(Object text){
		return true;
	} 
}
