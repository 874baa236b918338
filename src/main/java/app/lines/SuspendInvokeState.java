/*
 * Holds the suspended state of LineRepository.fetchAllDomains. On resume it stores the result,
 * sets the top bit of label to mark a resumption, and calls back into fetchAllDomains with itself.
 */
package app.lines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;

public final class SuspendInvokeState extends ContinuationImpl {
    public ArrayList domains;
    public Object result;
    public int label;

    public SuspendInvokeState(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        this.label |= Integer.MIN_VALUE;
        return LineRepository.fetchAllDomains(domains, this);
    }
}
