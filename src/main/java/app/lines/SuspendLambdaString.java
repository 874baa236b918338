package app.lines;

public final class SuspendLambdaString extends P3.h implements W3.c_2 {
    public Object input;

    public SuspendLambdaString(int arity, N3.d_2 completion) {
        super(arity, completion);
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        SuspendLambdaString lambda = new SuspendLambdaString(2, completion);
        lambda.input = obj;
        return lambda;
    }

    @Override
    public final Object h(Object obj) {
        J3.a_2.d(obj);
        return (String) this.input;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        return ((SuspendLambdaString) e((N3.d_2) obj2, str)).h(J3.x_2.a);
    }
}
