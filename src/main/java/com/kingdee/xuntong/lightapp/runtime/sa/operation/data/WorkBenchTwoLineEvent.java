/*
 * Holds the line value BizOperation read with optInt, which is 0 when the page sent no number.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.data;

/** A page switches the workbench's common apps to one line (1) or two lines. */
public class WorkBenchTwoLineEvent {
    private final int line;

    public WorkBenchTwoLineEvent(int line) {
        this.line = line;
    }

    public int getLine() {
        return line;
    }
}
