package stub.wallet;

import com.google.common.io.ByteStreams;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.function.Function;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.okhttp.SslSocketFactoryServerCredentials;
import io.grpc.stub.ServerCalls;
import trading.grpc.ReceiptHistoryProto.ChangeHistoryRequest;
import trading.grpc.ReceiptHistoryProto.ChangeHistoryResponse;
import trading.grpc.ReceiptHistoryProto.CompanyDepositHistoryRequest;
import trading.grpc.ReceiptHistoryProto.CompanyDepositHistoryResponse;
import trading.grpc.ReceiptHistoryProto.ConsumeHistoryRequest;
import trading.grpc.ReceiptHistoryProto.ConsumeHistoryResponse;
import trading.grpc.ReceiptHistoryProto.DepositHistoryRequest;
import trading.grpc.ReceiptHistoryProto.DepositHistoryResponse;
import trading.grpc.ReceiptHistoryProto.FundsTransferHistoryRequest;
import trading.grpc.ReceiptHistoryProto.FundsTransferHistoryResponse;
import trading.grpc.ReceiptHistoryProto.ReceiptHistoryRequest;
import trading.grpc.ReceiptHistoryProto.ReceiptHistoryResponse;
import trading.grpc.ReceiptHistoryProto.TradingHistoryRequest;
import trading.grpc.ReceiptHistoryProto.TradingHistoryResponse;
import trading.grpc.ReceiptHistoryProto.WithdrawHistoryRequest;
import trading.grpc.ReceiptHistoryProto.WithdrawHistoryResponse;
import trading.grpc.TradingServiceGrpc;

/**
 * The stand-in's gRPC side: TradingService on rpc.wallet.example:10098 over TLS with the https key,
 * its eight methods answering from the same records as {@link HistoryApi}'s lists. A call whose
 * "Authorization" token is missing, forged or expired answers UNAUTHENTICATED.
 *
 * The port is bound once per JVM. Each Robolectric sandbox loads its own copy of these classes, so
 * the listener hands each call, as bytes through JDK types, to the answerer of the class loader that
 * called {@link #start} last, which answers from that loader's store.
 */
final class TradingRpc {

    private static final String LISTENER = "stub.wallet.rpc", ANSWERER = "stub.wallet.rpc.answerer";
    private static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> TOKEN = Context.key("Authorization");
    private static final MethodDescriptor.Marshaller<byte[]> BYTES = new MethodDescriptor.Marshaller<byte[]>() {
        @Override
        public InputStream stream(byte[] value) {
            return new ByteArrayInputStream(value);
        }

        @Override
        public byte[] parse(InputStream in) {
            try {
                return ByteStreams.toByteArray(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    private TradingRpc() {
    }

    /** Binds the port once per JVM (under the caller's lock) and routes it to this class loader's store. */
    static void start(InetAddress here, Properties jvm) throws Exception {
        if (jvm.get(LISTENER) == null) {
            jvm.put(LISTENER, listen(here));
            WalletServer.log("listening on " + here.getHostAddress() + ":10098 (gRPC)");
        }
        jvm.put(ANSWERER, (Function<Object[], byte[]>) TradingRpc::answer);
    }

    private static io.grpc.Server listen(InetAddress here) throws Exception {
        ServerServiceDefinition.Builder service = ServerServiceDefinition.builder(TradingServiceGrpc.SERVICE_NAME);
        for (MethodDescriptor<?, ?> m : new MethodDescriptor<?, ?>[]{TradingServiceGrpc.getDepositHistoryMethod(),
                TradingServiceGrpc.getReceiptHistoryMethod(), TradingServiceGrpc.getTradingHistoryMethod(),
                TradingServiceGrpc.getWithdrawHistoryMethod(), TradingServiceGrpc.getConsumeHistoryMethod(),
                TradingServiceGrpc.getFundsTransferHistoryMethod(), TradingServiceGrpc.getCompanyDepositHistoryMethod(),
                TradingServiceGrpc.getChangeHistoryMethod()}) {
            service.addMethod(m.toBuilder(BYTES, BYTES).build(), ServerCalls.asyncUnaryCall((request, reply) -> {
                @SuppressWarnings("unchecked")
                Function<Object[], byte[]> answerer = (Function<Object[], byte[]>) System.getProperties().get(ANSWERER);
                byte[] answer = answerer.apply(new Object[]{m.getBareMethodName(), TOKEN.get(), request});
                if (answer == null) {
                    reply.onError(Status.UNAUTHENTICATED.withDescription("token missing, forged or expired")
                            .asRuntimeException());
                } else {
                    reply.onNext(answer);
                    reply.onCompleted();
                }
            }));
        }
        ServerInterceptor token = new ServerInterceptor() {
            @Override
            public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                                                              ServerCallHandler<Q, A> next) {
                return Contexts.interceptCall(Context.current().withValue(TOKEN, headers.get(AUTHORIZATION)), call,
                        headers, next);
            }
        };
        return OkHttpServerBuilder.forPort(new InetSocketAddress(here, 10098),
                        SslSocketFactoryServerCredentials.create(WalletServer.sslContext().getSocketFactory()))
                .addService(ServerInterceptors.intercept(service.build(), token)).build().start();
    }

    /** {method, Authorization, request bytes} to the answer's bytes, or null for an unknown token. */
    private static byte[] answer(Object[] call) {
        Store store = WalletServer.store();
        synchronized (store) {
            Store.User u = store.authenticate((String) call[1]);
            WalletServer.log("gRPC " + call[0] + " -> " + (u == null ? "UNAUTHENTICATED" : "OK"));
            try {
                return u == null ? null : answer(store, u, (String) call[0], (byte[]) call[2]).toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static MessageLite answer(Store s, Store.User u, String method, byte[] request) throws IOException {
        switch (method) {
            case "GetTradingHistory": {
                TradingHistoryRequest q = TradingHistoryRequest.parseFrom(request);
                TradingHistoryResponse.Builder a = TradingHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.ALL,
                        q.getPageIndex(), q.getStartTime(), q.getEndTime(), null)) {
                    a.addRecords(TradingHistoryResponse.TradingRecord.newBuilder().setTransactionType(r.type)
                            .setAmount(HistoryApi.amount(r)).setCTime(HistoryApi.time(r)).setCurrentBalance(r.balance)
                            .setMemo(r.memo).setStatus(HistoryApi.statusText(r)));
                }
                return a.build();
            }
            case "GetDepositHistory": {
                DepositHistoryRequest q = DepositHistoryRequest.parseFrom(request);
                DepositHistoryResponse.Builder a = DepositHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.DEPOSITS,
                        q.getPageIndex(), q.getStartTime(), q.getEndTime(), null)) {
                    a.addItems(DepositHistoryResponse.DepositItem.newBuilder().setAmount(HistoryApi.amount(r))
                            .setCTime(HistoryApi.time(r)).setMemo(r.memo));
                }
                return a.build();
            }
            case "GetCompanyDepositHistory": {
                CompanyDepositHistoryRequest q = CompanyDepositHistoryRequest.parseFrom(request);
                CompanyDepositHistoryResponse.Builder a = CompanyDepositHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.COMPANY_DEPOSITS,
                        q.getPageIndex(), q.getStartTime(),
                        q.getEndTime(), null)) {
                    a.addItems(CompanyDepositHistoryResponse.CompanyDepositItem.newBuilder()
                            .setAmount(HistoryApi.amount(r)).setCTime(HistoryApi.time(r)).setMemo(r.memo));
                }
                return a.build();
            }
            case "GetWithdrawHistory": {
                WithdrawHistoryRequest q = WithdrawHistoryRequest.parseFrom(request);
                WithdrawHistoryResponse.Builder a = WithdrawHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.WITHDRAWALS, q.getPageIndex(), q.getStartTime(),
                        q.getEndTime(), null)) {
                    a.addItems(WithdrawHistoryResponse.WithdrawItem.newBuilder().setAmount(HistoryApi.amount(r))
                            .setCTime(HistoryApi.time(r)).setMemo(r.memo).setStatus(HistoryApi.statusText(r)));
                }
                return a.build();
            }
            case "GetConsumeHistory": {
                ConsumeHistoryRequest q = ConsumeHistoryRequest.parseFrom(request);
                ConsumeHistoryResponse.Builder a = ConsumeHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.SPENDING, q.getPageIndex(), q.getStartTime(),
                        q.getEndTime(), q.getKeyWord())) {
                    a.addItems(ConsumeHistoryResponse.Item.newBuilder().setOrderType(HistoryApi.orderType(r))
                            .setAmount(HistoryApi.amount(r)).setConsumeId(r.id).setCTime(HistoryApi.time(r))
                            .setMemo(r.memo).setStatus(String.valueOf(r.status)));
                }
                return a.build();
            }
            case "GetReceiptHistory": {
                ReceiptHistoryRequest q = ReceiptHistoryRequest.parseFrom(request);
                ReceiptHistoryResponse.Builder a = ReceiptHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.RECEIPTS, q.getPageIndex(), q.getStartTime(),
                        q.getEndTime(), q.getKeyWord())) {
                    a.addRecords(ReceiptHistoryResponse.Record.newBuilder().setAmount(HistoryApi.amount(r))
                            .setCTime(HistoryApi.time(r)).setMemo(r.memo).setAmountType(HistoryApi.amountType(r)));
                }
                return a.build();
            }
            case "GetFundsTransferHistory": {
                FundsTransferHistoryRequest q = FundsTransferHistoryRequest.parseFrom(request);
                FundsTransferHistoryResponse.Builder a = FundsTransferHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, HistoryApi.TRANSFERS, q.getPageIndex(), q.getStartTime(),
                        q.getEndTime(), null)) {
                    a.addItems(FundsTransferHistoryResponse.FundsTransferItem.newBuilder()
                            .setAmount(HistoryApi.amount(r)).setCTime(HistoryApi.time(r))
                            .setStatus(String.valueOf(r.status)).setTransferType(HistoryApi.transferType(r))
                            .setUsername(r.counterpart).setRemark(r.remark));
                }
                return a.build();
            }
            default: {
                ChangeHistoryRequest q = ChangeHistoryRequest.parseFrom(request);
                ChangeHistoryResponse.Builder a = ChangeHistoryResponse.newBuilder();
                for (Store.Record r : HistoryApi.page(s, u, q.getIsCredit() == 1 ? HistoryApi.INCOME : HistoryApi.EXPENDITURE,
                        q.getPageIndex(), 0, 0, null)) {
                    a.addItems(ChangeHistoryResponse.ChangeHistoryItem.newBuilder().setAmount(HistoryApi.amount(r))
                            .setTransactionType(r.type).setCurrentBalance(r.balance).setCTime(HistoryApi.time(r))
                            .setMemo(r.memo).setStatus(HistoryApi.statusText(r)));
                }
                return a.build();
            }
        }
    }
}
