/*
 * Collects the app's request paths as public static strings, each starting with a slash and
 * carrying no host. The fields are not final, so assigning one anywhere changes the path every
 * later reader gets. The prefix casing varies between entries (/api, /Api, /japi), and a few paths
 * sit outside those prefixes.
 */
package com.qk365.qkpay.api;

public class ApiPaths {
    public static String tokenPath = "/api/token";
    public static String setPaymentPasswordPath = "/api/user/SetupPaymentPassword";
    public static String accountInfoPath = "/api/account/GetAccountInfo";
    public static String uploadSignaturePath = "/api/user/UploadSignatureForRegister";
    public static String userInfoPath = "/api/user/GetUserInfo";
    public static String registerPath = "/api/user/Register";
    public static String sendRegisterVerifyCodePath = "/api/user/SendVerifyCodeForRegister";//发送注册验证码
    public static String checkMobileForRegisterPath = "/api/user/CheckUserMobileForRegister";//检查手机号码是否未注册
    public static String sendResetLoginPasswordCodePath = "/api/user/SendVerifyCodeForResetLoginPassword";
    public static String sendResetPaymentPasswordCodePath = "/api/user/SendVerifyCodeForResetPaymentPassword";
    public static String resetPaymentPasswordPath = "/api/user/ResetPaymentPassword";//重置交易密码
    public static String resetLoginPasswordPath = "/api/user/ResetLoginPassword";//重置登录密码
    public static String depositHistoryPath = "/api/depositHistory";//充值历史
    public static String withdrawHistoryPath = "/Api/Withdraw/History";//提现历史
    public static String tradingHistoryPath = "/api/account/TradingHistory";//交易历史
    public static String myOrderListPath = "/Api/Order/MyOrderList";//我的订单列表
    /**
     * Uses the lower-case /api/order prefix while myOrderListPath and paymentPath use /Api/Order;
     * each field keeps its own spelling.
     */
    public static String payingOrderPath = "/api/order/PayingOrder";
    public static String paymentPath = "/Api/Order/Payment";//支付订单
    /**
     * The only path under the /Api/paycenter segment.
     */
    public static String placeOrderInnerPath = "/Api/paycenter/PlaceOrderInner";
    public static String depositingPath = "/api/depositing";//充值申请接口
    public static String withdrawCashPath = "/Api/Withdraw/WithdrawCash";//提现申请
    public static String withdrawAccountPath = "/Api/Withdraw/Account";//提现账户
    public static String signInBaiduPath = "/api/apppush/SignInBaidu";//签到百度
    public static String signInJiguangPath= "/api/apppush/SignInJiguang";//极光推送注册
    public static String consumeHistoryPath = "/Api/Consume/ConsumeHistory";//消费记录
    public static String consumeDetailPath = "/Api/Consume/ConsumeDetail";//消费 明细
    public static String receiptHistoryPath = "/Api/Receipt/History";//收款记录
    public static String syncNoticeNumPath = "/Api/AppPush/SyncNoticeNum";//同步公告数量
    /**
     * The only entry that names a file rather than an endpoint; like sslVersionsPath, it sits at
     * the root.
     */
    public static String configPath = "/config.json";
    public static String accountPointsHistoryPath = "/api/Point/getaccountpointshistory";//积分历史
    public static String accountPointsPath = "/api/Point/getaccountpoints";//会员积分
    public static String recentIncomePath = "/api/Point/getrecentincome";//最近积分
    public static String redeemItemsPath = "/api/Point/GetRedeemItems";//可兑换项目
    public static String availableItemsPath = "/api/Point/getavailableitems";
    public static String redeemPath = "/api/Point/Redeem";//积分兑换
    /**
     * Like huaruiDownloadPath, this sits under a non-API prefix, /Payment here and /Home there.
     */
    public static String depositExplainPath = "/Payment/DepositExplain";//充值说明
    public static String validatePaymentPasswordPath="/api/user/ValidatePaymentPassword";//验证交易密码是否正确
    public static String sendChangeMobileCodePath="/api/user/SendVerifyCodeForChangeMobile";//发送变更手机号码验证码
    public static String checkChangeMobileCodePath="/api/user/CheckVerifyCodeForChangeMobile";//验证变更手机号码验证码
    public static String huaruiDownloadPath="/Home/HuaruiDownload";
    public static String fundsTransferContactsPath="/Api/Company/GetFundsTransferContacts";//获取转账常用联系人列表
    public static String userInfoByMobilePath = "/api/user/getuserinfobymobile";//根据手机号查询用户
    public static String fundsTransferPath = "/Api/Company/FundsTransfer"; //公司转账
    public static String delFundsTransferContactPath = "/Api/Company/DelFundsTransferContact";//删除转账联系人
    public static String addFundsTransferContactPath= "/Api/Company/AddFundsTransferContact";//新增转账联系人
    public static String sesameCreditParametersPath= "/Api/Company/GetSesameCreditParameters";//获取芝麻授权参数
    public static String zhimaQueryPath= "/Api/Company/GetZhimaQuery";//芝麻授权查询
    public static String sesameCreditScorePath= "/Api/Company/GetSesameCreditScore";//获取芝麻信用分数
    public static String accountComponentPath= "/Api/User/GetAccountComponent";
    public static String changeHistoryPath= "/api/account/ChangeHistory";//获取账户历史
    public static String refundableAmountPath= "/Api/Withdraw/GetRefundableAmount";//获取提现金额
    /**
     * Bank card binding appears in two forms: /api/bank/bind and rebind with /Api/Bank/Unbind, and
     * a separate /japi/user pair for binding and unbinding. The /japi prefix occurs only in that
     * pair.
     */
    public static String bankBindPath= "/api/bank/bind";
    public static String bindBankCardPath= "/japi/user/bindBankCard";//绑定银行卡
    public static String bankUnbindPath= "/Api/Bank/Unbind";//解除绑定
    public static String unBindBankCardPath= "/japi/user/unBindBankCard";//解除绑定（银行卡）
    public static String bankRebindPath= "/api/bank/rebind";//重新绑定
    public static String sslVersionsPath= "/getsslvers";
    public static String visitPageInsertPath= "/api/visitpage/insert";
}
