/*
 * Client-side gRPC binding for one service with eight unary calls, all using request and response
 * types nested in ReceiptHistoryProto. Each call has a MethodDescriptor, built on first request
 * and then kept in a volatile static field behind a double-checked lock. The descriptor sets the
 * full method name and protobuf-lite marshallers. Callers get a stub from newStub with a Channel.
 * Each stub method hands the channel, the matching descriptor, the stub's call options and the
 * request to ClientCalls.blockingUnaryCall, which holds the calling thread until a response or an
 * error comes back. No setup order is needed beyond having a channel.
 */
package trading.grpc;

import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;

/**
 * Holds only static members and the nested stub type, so nothing here keeps per-connection state
 * apart from what the stub carries.
 */
public final class TradingServiceGrpc {

  /**
   * The private constructor stops instantiation; everything is reached statically.
   */
  private TradingServiceGrpc() {}

  /**
   * Every full method name is built as this value, a slash, then the method name, for example
   * "qkpay.webapi.grpc.TradingService/GetDepositHistory". The server routes calls by that exact
   * string, so changing this value or a method name string below changes which remote method is
   * called.
   */
  public static final String SERVICE_NAME = "qkpay.webapi.grpc.TradingService";

  /**
   * Cache for the descriptor, null until getDepositHistoryMethod first runs. It is volatile so a
   * thread that reads it without the lock sees either null or a fully built descriptor, never a
   * partly built one. The seven fields below follow the same rule, each written only by its own
   * getter.
   */
  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.DepositHistoryRequest,
      ReceiptHistoryProto.DepositHistoryResponse> depositHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.ReceiptHistoryRequest,
      ReceiptHistoryProto.ReceiptHistoryResponse> receiptHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.TradingHistoryRequest,
      ReceiptHistoryProto.TradingHistoryResponse> tradingHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.WithdrawHistoryRequest,
      ReceiptHistoryProto.WithdrawHistoryResponse> withdrawHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.ConsumeHistoryRequest,
      ReceiptHistoryProto.ConsumeHistoryResponse> consumeHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.FundsTransferHistoryRequest,
      ReceiptHistoryProto.FundsTransferHistoryResponse> fundsTransferHistoryMethod;

  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.CompanyDepositHistoryRequest,
      ReceiptHistoryProto.CompanyDepositHistoryResponse> companyDepositHistoryMethod;

  /**
   * Last of the eight caches. Adding a call means adding a field like these, a getter and a stub
   * method, all sharing the same name string.
   */
  private static volatile io.grpc.MethodDescriptor<ReceiptHistoryProto.ChangeHistoryRequest,
      ReceiptHistoryProto.ChangeHistoryResponse> changeHistoryMethod;

  /**
   * Creates a new blocking stub for the service.
   */
  public static TradingServiceStub newStub(io.grpc.Channel channel) {
    // The stub starts with the default call options. A deadline or other option is added through
    // AbstractStub's with... methods, which go through build in the stub and return a new stub,
    // leaving this one unchanged.
    return new TradingServiceStub(channel);
  }

  /**
   * The annotation records the same name, types and call kind that the builder below sets, for
   * tools that scan it. The two must be kept in step by hand.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetDepositHistory",
      requestType = ReceiptHistoryProto.DepositHistoryRequest.class,
      responseType = ReceiptHistoryProto.DepositHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.DepositHistoryRequest,
      ReceiptHistoryProto.DepositHistoryResponse> getDepositHistoryMethod() {
    // The local copy lets the fast path read the volatile field only once and return that value.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.DepositHistoryRequest, ReceiptHistoryProto.DepositHistoryResponse> getDepositHistoryMethod;
    // First check, without the lock. Once the descriptor exists, every later call returns here
    // with no synchronisation.
    if ((getDepositHistoryMethod = TradingServiceGrpc.depositHistoryMethod) == null) {
      // The lock is the class object, shared by all eight getters, so a first-time build of one
      // descriptor briefly delays the first-time build of another.
      synchronized (TradingServiceGrpc.class) {
        // Second check under the lock. Another thread may have built the descriptor while this one
        // waited, and without this recheck two descriptors could be created with the field
        // overwritten.
        if ((getDepositHistoryMethod = TradingServiceGrpc.depositHistoryMethod) == null) {
          // The descriptor is fully built before the assignment, so the volatile write publishes a
          // complete object. The marshallers take the default instances as prototypes to parse
          // responses and serialise requests. setSampledToLocalTracing(true) marks the call for
          // local trace sampling.
          TradingServiceGrpc.depositHistoryMethod = getDepositHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.DepositHistoryRequest, ReceiptHistoryProto.DepositHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetDepositHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.DepositHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.DepositHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the local copy rather than reading the field again, which saves a second volatile
    // read.
    return getDepositHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetReceiptHistory",
      requestType = ReceiptHistoryProto.ReceiptHistoryRequest.class,
      responseType = ReceiptHistoryProto.ReceiptHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.ReceiptHistoryRequest,
      ReceiptHistoryProto.ReceiptHistoryResponse> getReceiptHistoryMethod() {
    // The same double-checked build as above, for GetReceiptHistory and its request and response
    // types.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.ReceiptHistoryRequest, ReceiptHistoryProto.ReceiptHistoryResponse> getReceiptHistoryMethod;
    if ((getReceiptHistoryMethod = TradingServiceGrpc.receiptHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getReceiptHistoryMethod = TradingServiceGrpc.receiptHistoryMethod) == null) {
          TradingServiceGrpc.receiptHistoryMethod = getReceiptHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.ReceiptHistoryRequest, ReceiptHistoryProto.ReceiptHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetReceiptHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ReceiptHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ReceiptHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    // After the first call, the value returned here is always the same cached instance.
    return getReceiptHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetTradingHistory",
      requestType = ReceiptHistoryProto.TradingHistoryRequest.class,
      responseType = ReceiptHistoryProto.TradingHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.TradingHistoryRequest,
      ReceiptHistoryProto.TradingHistoryResponse> getTradingHistoryMethod() {
    // The same lazy pattern, guarded by the shared class lock, for GetTradingHistory.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.TradingHistoryRequest, ReceiptHistoryProto.TradingHistoryResponse> getTradingHistoryMethod;
    if ((getTradingHistoryMethod = TradingServiceGrpc.tradingHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getTradingHistoryMethod = TradingServiceGrpc.tradingHistoryMethod) == null) {
          TradingServiceGrpc.tradingHistoryMethod = getTradingHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.TradingHistoryRequest, ReceiptHistoryProto.TradingHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetTradingHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.TradingHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.TradingHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the cached or newly built trading-history descriptor.
    return getTradingHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetWithdrawHistory",
      requestType = ReceiptHistoryProto.WithdrawHistoryRequest.class,
      responseType = ReceiptHistoryProto.WithdrawHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.WithdrawHistoryRequest,
      ReceiptHistoryProto.WithdrawHistoryResponse> getWithdrawHistoryMethod() {
    // The same lazy pattern for GetWithdrawHistory. Its name string must match the one in the
    // annotation above.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.WithdrawHistoryRequest, ReceiptHistoryProto.WithdrawHistoryResponse> getWithdrawHistoryMethod;
    if ((getWithdrawHistoryMethod = TradingServiceGrpc.withdrawHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getWithdrawHistoryMethod = TradingServiceGrpc.withdrawHistoryMethod) == null) {
          TradingServiceGrpc.withdrawHistoryMethod = getWithdrawHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.WithdrawHistoryRequest, ReceiptHistoryProto.WithdrawHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetWithdrawHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.WithdrawHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.WithdrawHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getWithdrawHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetConsumeHistory",
      requestType = ReceiptHistoryProto.ConsumeHistoryRequest.class,
      responseType = ReceiptHistoryProto.ConsumeHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.ConsumeHistoryRequest,
      ReceiptHistoryProto.ConsumeHistoryResponse> getConsumeHistoryMethod() {
    // The same lazy pattern for GetConsumeHistory.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.ConsumeHistoryRequest, ReceiptHistoryProto.ConsumeHistoryResponse> getConsumeHistoryMethod;
    if ((getConsumeHistoryMethod = TradingServiceGrpc.consumeHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getConsumeHistoryMethod = TradingServiceGrpc.consumeHistoryMethod) == null) {
          TradingServiceGrpc.consumeHistoryMethod = getConsumeHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.ConsumeHistoryRequest, ReceiptHistoryProto.ConsumeHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetConsumeHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ConsumeHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ConsumeHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getConsumeHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetFundsTransferHistory",
      requestType = ReceiptHistoryProto.FundsTransferHistoryRequest.class,
      responseType = ReceiptHistoryProto.FundsTransferHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.FundsTransferHistoryRequest,
      ReceiptHistoryProto.FundsTransferHistoryResponse> getFundsTransferHistoryMethod() {
    // The same lazy pattern for GetFundsTransferHistory.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.FundsTransferHistoryRequest, ReceiptHistoryProto.FundsTransferHistoryResponse> getFundsTransferHistoryMethod;
    if ((getFundsTransferHistoryMethod = TradingServiceGrpc.fundsTransferHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getFundsTransferHistoryMethod = TradingServiceGrpc.fundsTransferHistoryMethod) == null) {
          TradingServiceGrpc.fundsTransferHistoryMethod = getFundsTransferHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.FundsTransferHistoryRequest, ReceiptHistoryProto.FundsTransferHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetFundsTransferHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.FundsTransferHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.FundsTransferHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getFundsTransferHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetCompanyDepositHistory",
      requestType = ReceiptHistoryProto.CompanyDepositHistoryRequest.class,
      responseType = ReceiptHistoryProto.CompanyDepositHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.CompanyDepositHistoryRequest,
      ReceiptHistoryProto.CompanyDepositHistoryResponse> getCompanyDepositHistoryMethod() {
    // The same lazy pattern for GetCompanyDepositHistory.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.CompanyDepositHistoryRequest, ReceiptHistoryProto.CompanyDepositHistoryResponse> getCompanyDepositHistoryMethod;
    if ((getCompanyDepositHistoryMethod = TradingServiceGrpc.companyDepositHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getCompanyDepositHistoryMethod = TradingServiceGrpc.companyDepositHistoryMethod) == null) {
          TradingServiceGrpc.companyDepositHistoryMethod = getCompanyDepositHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.CompanyDepositHistoryRequest, ReceiptHistoryProto.CompanyDepositHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetCompanyDepositHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.CompanyDepositHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.CompanyDepositHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getCompanyDepositHistoryMethod;
  }

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "GetChangeHistory",
      requestType = ReceiptHistoryProto.ChangeHistoryRequest.class,
      responseType = ReceiptHistoryProto.ChangeHistoryResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ReceiptHistoryProto.ChangeHistoryRequest,
      ReceiptHistoryProto.ChangeHistoryResponse> getChangeHistoryMethod() {
    // The same lazy pattern for GetChangeHistory, the last of the eight getters.
    io.grpc.MethodDescriptor<ReceiptHistoryProto.ChangeHistoryRequest, ReceiptHistoryProto.ChangeHistoryResponse> getChangeHistoryMethod;
    if ((getChangeHistoryMethod = TradingServiceGrpc.changeHistoryMethod) == null) {
      synchronized (TradingServiceGrpc.class) {
        if ((getChangeHistoryMethod = TradingServiceGrpc.changeHistoryMethod) == null) {
          TradingServiceGrpc.changeHistoryMethod = getChangeHistoryMethod =
              io.grpc.MethodDescriptor.<ReceiptHistoryProto.ChangeHistoryRequest, ReceiptHistoryProto.ChangeHistoryResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetChangeHistory"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ChangeHistoryRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  ReceiptHistoryProto.ChangeHistoryResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getChangeHistoryMethod;
  }

  /**
   * The stub pairs a channel with call options. Each with... call on AbstractStub makes a new
   * instance through build, so one stub can be shared by threads while each derives its own
   * variant.
   */
  public static final class TradingServiceStub extends AbstractStub<TradingServiceStub> {
    /**
     * Private, so callers obtain stubs only through newStub or AbstractStub's copy methods.
     */
    private TradingServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    /**
     * Used only by build to carry changed call options into the copy.
     */
    private TradingServiceStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when deriving a stub. Returning this subclass keeps the typed call
     * methods available on the copy.
     */
    @Override
    protected TradingServiceStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TradingServiceStub(channel, callOptions);
    }

    public ReceiptHistoryProto.DepositHistoryResponse getDepositHistory(
        ReceiptHistoryProto.DepositHistoryRequest request) {
      // Blocks until the server replies. The descriptor getter builds on the first call and then
      // returns the cached object. A non-OK status from the call surfaces as a
      // StatusRuntimeException rather than a null response, so callers must catch it, or set a
      // deadline to bound how long the thread waits.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getDepositHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.ReceiptHistoryResponse getReceiptHistory(
        ReceiptHistoryProto.ReceiptHistoryRequest request) {
      // The same blocking call on the receipt-history descriptor. It uses this stub's own channel
      // and options, so a deadline set on a derived stub applies here as well.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getReceiptHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.TradingHistoryResponse getTradingHistory(
        ReceiptHistoryProto.TradingHistoryRequest request) {
      // The same blocking call for trading history. Calling it on a UI thread holds that thread
      // for the full round trip.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getTradingHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.WithdrawHistoryResponse getWithdrawHistory(
        ReceiptHistoryProto.WithdrawHistoryRequest request) {
      // The same blocking call for withdraw history.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getWithdrawHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.ConsumeHistoryResponse getConsumeHistory(
        ReceiptHistoryProto.ConsumeHistoryRequest request) {
      // The same blocking call for consume history.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getConsumeHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.FundsTransferHistoryResponse getFundsTransferHistory(
        ReceiptHistoryProto.FundsTransferHistoryRequest request) {
      // The same blocking call for funds-transfer history.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getFundsTransferHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.CompanyDepositHistoryResponse getCompanyDepositHistory(
        ReceiptHistoryProto.CompanyDepositHistoryRequest request) {
      // The same blocking call for company-deposit history.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getCompanyDepositHistoryMethod(), getCallOptions(), request);
    }

    public ReceiptHistoryProto.ChangeHistoryResponse getChangeHistory(
        ReceiptHistoryProto.ChangeHistoryRequest request) {
      // The same blocking call for change history, the last of the eight stub methods, each tied
      // to exactly one descriptor getter.
      return ClientCalls.blockingUnaryCall(
          getChannel(), getChangeHistoryMethod(), getCallOptions(), request);
    }
  }
}
