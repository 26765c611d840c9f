/*
 * Network interceptor that opens a new exchange for the request through the chain's transmitter
 * and proceeds with it. It passes true to newExchange for any method other than GET.
 */
package app.core;

import java.io.IOException;

public final class HeaderInterceptor implements Interceptor {

    public final OkHttpClient config;

    public HeaderInterceptor(OkHttpClient config) {
        this.config = config;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        // Throws ClassCastException if the chain is not a RealInterceptorChain.
        RealInterceptorChain interceptor = (RealInterceptorChain) chain;
        Request request = interceptor.request();
        Transmitter exchange = interceptor.transmitter();
        // noinspection UnnecessaryLocalVariable
        Response output = interceptor.proceed(request, exchange, exchange.newExchange(chain, !request.method().equals("GET")));
        return output;
    }
}
