package app.lines;

import java.util.ArrayList;

public final class SuspendInvokeState extends P3.c_2 {
    public ArrayList domains;
    public Object result;
    public int label;

    public SuspendInvokeState(N3.d_2 completion) {
        super(completion);
    }

    @Override
    public final Object h(Object obj) {
        result = obj;
        this.label |= Integer.MIN_VALUE;
        u5.c_2 channel = LineRepository.channel;
        return LineRepository.fetchAllDomains(null, this);
    }
}
