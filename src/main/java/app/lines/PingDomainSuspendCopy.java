package app.lines;

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Same body as PingDomainSuspend. Both call pingDomain, which blocks until the HEAD request
 * completes or fails.
 */
public final class PingDomainSuspendCopy extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String domain;

    public PingDomainSuspendCopy(String domain, Continuation completion) {
        super(2, completion);
        this.domain = domain;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new PingDomainSuspendCopy(this.domain, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Lazy clientLazy = PingChecker.clientLazy;
        return PingChecker.pingDomain(this.domain);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((PingDomainSuspendCopy) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
