package app.lines;

/**
 * Same body as PingDomainSuspend. Both call pingDomain, which blocks until the HEAD request
 * completes or fails.
 */
public final class PingDomainSuspendCopy extends P3.h implements W3.c_2 {
    public final String domain;

    public PingDomainSuspendCopy(String domain, N3.d_2 completion) {
        super(2, completion);
        this.domain = domain;
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        return new PingDomainSuspendCopy(this.domain, completion);
    }

    @Override
    public final Object h(Object obj) {
        J3.a_2.d(obj);
        J3.m_2 clientLazy = PingChecker.clientLazy;
        return PingChecker.pingDomain(this.domain);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        p5.w_2 scope = (p5.w_2) obj;
        return ((PingDomainSuspendCopy) e((N3.d_2) completion, scope)).h(J3.x_2.a);
    }
}
