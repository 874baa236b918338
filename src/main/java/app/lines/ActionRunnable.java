package app.lines;

/**
 * Wraps a block as a Runnable. Both switch branches invoke it, so kind never changes what run
 * does.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final W3.a_2 block;

    public ActionRunnable(W3.a_2 block, int kind) {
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
