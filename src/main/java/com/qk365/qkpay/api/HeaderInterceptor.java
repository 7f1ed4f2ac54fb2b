/*
 * Adds a set of string headers to every gRPC call made through a channel it wraps. Each new call
 * is wrapped so that, when it starts, every map entry is written into the outgoing metadata as an
 * ASCII header before the call goes on. The response listener only passes response headers through
 * unchanged.
 */
package com.qk365.qkpay.api;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.ForwardingClientCallListener;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import java.util.HashMap;

public class HeaderInterceptor implements ClientInterceptor{

    /**
     * Held by reference and read each time a call starts, so later changes to the map reach later
     * calls; null means no headers are added.
     */
    private HashMap<String,Object> headers ;

    public HeaderInterceptor(HashMap<String,Object> headers) {
        this.headers=headers;
    }



    @Override
    public <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions, Channel next) {
        ClientCall<ReqT, RespT> call= next.newCall(method, callOptions);
        call = new ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(call) {
            @Override
            public void start( ClientCall.Listener<RespT> responseListener,  Metadata headers) {
                // copy every configured header into the outgoing request metadata
                if(HeaderInterceptor.this.headers!=null){
                    for (String s : HeaderInterceptor.this.headers.keySet()) {
                        Metadata.Key<String> key = Metadata.Key.of(s, Metadata.ASCII_STRING_MARSHALLER);
                        // Each value becomes text through toString, so a null value throws here;
                        // Metadata.Key.of also rejects names that are not valid header keys.
                        String v= HeaderInterceptor.this.headers.get(s).toString();
                        headers.put(key,v);
                    }
                }
                super.start(new ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(responseListener) {
                    @Override
                    public void onHeaders( Metadata headers) {
                        super.onHeaders(headers);
                    }
                }, headers);
            }
        };
        return call;
    }
}
