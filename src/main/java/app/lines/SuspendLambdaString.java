/*
 * A suspend lambda that hands back its input string unchanged.
 */
package app.lines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SuspendLambdaString extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object input;

    public SuspendLambdaString(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        SuspendLambdaString lambda = new SuspendLambdaString(2, completion);
        lambda.input = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the lambda was resumed with a failure rather than returning the input.
        ResultKt.throwOnFailure(obj);
        return (String) this.input;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        return ((SuspendLambdaString) create(str, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
