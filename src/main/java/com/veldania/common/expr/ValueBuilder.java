/*
 * Default factory that turns each non-operator word into a plain Value, which always evaluates to
 * false.
 */
package com.veldania.common.expr;

public class ValueBuilder {
	public Token build(String v){
		return new Value(v);
	}
}
