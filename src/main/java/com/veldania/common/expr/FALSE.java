/*
 * Constant false that ignores the text; used as Value.False for operator results.
 */
package com.veldania.common.expr;

public class FALSE extends Value {
    public boolean getValue(Object text) {
        return false;
    }
}
