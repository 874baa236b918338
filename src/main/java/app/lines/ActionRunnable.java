/*
 * Adapts a Kotlin no-argument function to Runnable: run invokes block once and drops its result.
 * Both switch branches on kind make that same call.
 */
package app.lines;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Function0 block;

    public ActionRunnable(Function0 block, int kind) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.block.invoke();
                return;
            default:
                this.block.invoke();
                return;
        }
    }
}
