/*
 * Runs one gRPC call off the UI thread and hands the outcome back on it. Construction makes sure a
 * shared static channel exists, built once over TLS that trusts the CA certificates in the ca.crt
 * asset. The channel is re-wrapped with a header interceptor whenever a task is created with
 * headers. doInBackground passes the channel to the callback's invoke and packs its value or gRPC
 * status code into a GrpcResult. onPostExecute then dismisses the progress dialog, broadcasts a
 * logout action on UNAUTHENTICATED and passes the result to onResult.
 */
package com.qk365.qkpay.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.ManagedChannel;
import io.grpc.Status.Code;
import io.grpc.StatusRuntimeException;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GrpcAsyncTask extends AsyncTask {
    private Context context;
    private GrpcCallback callback;
    private GrpcResult result;
    private boolean showProgress=false;
    /**
     * Static, so one dialog is shared by all tasks and is dismissed by whichever task finishes
     * first.
     */
    private static ProgressDialog progressDialog;
    /**
     * channel is the interceptor-wrapped view that calls use, and managedChannel is the underlying
     * connection it wraps; both are shared by every task.
     */
    private static Channel channel;
    private static ManagedChannel managedChannel;

    private HashMap<String,Object> headers;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.callServer();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleResult((GrpcResult)result);
    }


    public GrpcAsyncTask(Context context, HashMap<String,Object> headers, GrpcCallback callback) {
        synchronized(this){
            this.context = context;
            this.callback = callback;
            this.headers=headers;
            this.result = new GrpcResult();

            // a new channel is built whenever headers are given, so the interceptor carries them
            if(channel ==null || headers!=null){
                this.connect("rpc.wallet.example", 10098);
            }
        }
    }

    public static GrpcAsyncTask create(Context context, HashMap<String,Object> headers, GrpcCallback callback){
        return new GrpcAsyncTask(context, headers, callback);
    }

    /**
     * Replaces the shared channel for all later calls, including calls from tasks already created.
     * The connection is built by the first call and kept: later calls only give it new headers.
     */
    public void connect(String host, int port){
         if(managedChannel == null){
             managedChannel = OkHttpChannelBuilder.forAddress(host, port)
                    .sslSocketFactory(this.createSocketFactory(context))
                    .build();
         }
         channel = ClientInterceptors.intercept(managedChannel, new HeaderInterceptor(headers));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Nothing is shown unless showProgress is true; when it is, a dialog is shown only if none
        // is currently showing.
        if(!showProgress){
            return;
        }
        if(null==progressDialog ||  (null!=progressDialog && !progressDialog.isShowing())){
            progressDialog = ProgressDialog.show(this.context,
                "",
                "服务正在玩命加载中");
        }

    }

    protected GrpcResult callServer(String... params) {
        if(this.callback!= null){
            // A new result replaces the constructor's. Code is set to OK before invoke, so a
            // normal return keeps OK with the returned data, while a StatusRuntimeException leaves
            // data null and records the status code. Any other exception from invoke is not caught
            // here.
            result = new GrpcResult();
            try {
                result.code = Code.OK;
                result.data = this.callback.invoke(channel);
            } catch (StatusRuntimeException ex) {
                LogUtil.writeToFile("[---------grpc-----error----]:"+ex.getStatus().toString(),AppPaths.Logs.logDir,"qk_api_log.txt");
                result.code = ex.getStatus().getCode();
                ex.printStackTrace();
            }
        }
        // With no callback, this returns the constructor's empty result, whose code is null, so
        // handleResult takes none of its branches.
        return result;
    }

    protected void handleResult(GrpcResult result) {
        super.onPostExecute(result);
        if(null!=progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // On UNAUTHENTICATED, a toast is shown and an intent with action LogoutReceiver is
        // broadcast; the callback's onResult still runs afterwards.
        if(result.code == Code.UNAUTHENTICATED){
            //登陆超时

            CommonUtil.showToast(context,"登录超时请重新登录");
            Intent intent = new Intent();
            intent.setAction("LogoutReceiver");
            context.sendBroadcast(intent);
        }else if(result.code ==Code.UNKNOWN || result.code==Code.INTERNAL){
        }else if(result.code == Code.OK){
        }
        if(this.callback!=null && result!=null)
        {
            this.callback.onResult(result);
        }

    }


    private SSLSocketFactory createSocketFactory(Context context) {
        // try-with-resources closes the asset stream once the context is built; any failure,
        // including a missing asset, is printed and yields null.
        try (final InputStream caCert = context.getAssets().open("ca.crt")) {
            SSLContext sslContext = createSslContext(caCert);
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }


    private SSLContext createSslContext(InputStream caCert)
            throws GeneralSecurityException, IOException {
        // Server side certificate. In our case, it is the CA certificate
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Reads every X.509 certificate in the stream; an empty stream fails here instead of
        // producing a context that trusts nothing.
        final Collection<? extends Certificate> caCerts = cf.generateCertificates(caCert);
        if (caCerts.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Key store for server side certificate
        final char[] PASSWORD = "<keystore-password>".toCharArray();
        KeyStore caKeyStore = loadKeyStore(PASSWORD);

        int index = 0;
        // Each certificate gets its running index as alias, so two certificates are stored as "0"
        // and "1".
        for (Certificate cert : caCerts) {
            String certAlias = Integer.toString(index++);
            caKeyStore.setCertificateEntry(certAlias, cert);
        }

        // Key manager backed by the same key store
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key store holds only certificate entries and no private keys, so these key managers
        // have no client key to offer.
        kmf.init(caKeyStore, null);

        // Trust manager that knows about server's certificate
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()
        );
        tmf.init(caKeyStore);

        // Create secure connection context based on key store and trust manager.
        TrustManager[] trustManagers = tmf.getTrustManagers();
        // Exactly one X509TrustManager is required from the factory; any other result throws.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:"
                    + Arrays.toString(trustManagers));
        }
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // A null SecureRandom makes the context use the default source.
        sslContext.init(kmf.getKeyManagers(), trustManagers, null);

        return sslContext;
    }

    private KeyStore loadKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty key store instead of reading one, which
            // is why no IOException is expected.
            keystore.load(null, password);
            return keystore;
        } catch (IOException ex) {
            // Should never happen
            throw new AssertionError(ex);
        }
    }


    /**
     * Inner and not static, so each result keeps a reference to the task that made it; code is
     * null only when no callback was set.
     */
    public class GrpcResult implements Serializable{
        public Code code;
        public Object data;
    }


    /**
     * invoke runs on the background thread with the shared channel, and its return value becomes
     * GrpcResult.data. onResult runs on the UI thread after the dialog is dismissed and after any
     * logout broadcast.
     */
    public interface GrpcCallback{
        Object invoke(Channel channel);
        void onResult(GrpcResult result);
    }

}
