/*
 * A suspend lambda over a CoroutineScope delegates to LineFetchCoroutine with the candidate list
 * and returns its result. invoke creates a fresh copy bound to the caller's continuation and
 * starts it at label 0. If LineFetchCoroutine suspends, its result later re-enters invokeSuspend
 * with label 1 and is returned as is; a failed result is rethrown by throwOnFailure.
 */
package app.lines;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that races the candidate lines; gives the first that answers, or null.
 */
public final class FastestLineFinder extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List candidates;
    public int label;

    public FastestLineFinder(List candidates, Continuation completion) {
        super(2, completion);
        this.candidates = candidates;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new FastestLineFinder(this.candidates, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // label 1: resumed with the race's result
        if (label == 1) {
            return obj;
        }
        // The label is set before the call so that a resumption takes the label 1 branch.
        label = 1;
        return LineFetchCoroutineKt.LineFetchCoroutine(this.candidates, this);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((FastestLineFinder) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
