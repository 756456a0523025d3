/*
 * Holds the server endpoint addresses as string constants, each formed by appending an .htm path
 * to the shared base address in URL.URL. Paths fall under three prefixes: /app/ directly, /app/v1/
 * for exactly three constants (INDEX_INFO, INDEX_GOODS_LIST_NO_CABINETS and VI_GOODS_LIST), and
 * /app/buyer/ for most of the rest.
 */
package com.renlenor.winemall.common;

/**
 * Every field is a static final String built only from literals, so each is a compile-time
 * constant that the compiler copies into the classes using it; after changing a value, those
 * classes must be recompiled too, or they keep the old string.
 */
public class URL {
    /**
     * Every other constant concatenates a path starting with a slash onto this base, which has no
     * trailing slash, so the result has exactly one slash at the joint; for example INDEX_INFO
     * becomes this string followed by /app/v1/index_info.htm. Inside this class a bare URL means
     * this field, and outside it is reached as URL.URL.
     */
    public static final String URL = "https://app.shop.example";
    /**
     * 获取初始化菜单栏
     */
    public static final String INDEX_INFO = URL + "/app/v1/index_info.htm";
    /**
     * 获取版本号 版本描述
     */
    public static final String VERSION = URL + "/app/version.htm";
    /**
     * 注册账号
     */
    public static final String REGIST_FINISH = URL + "/app/register_finish.htm";
    /**
     * 获取商品信息
     */
    public static final String GOODS_DETAIL = URL + "/app/goods_detail.htm";
    //登录获取用户信息
    public static final String USER_LOGIN = URL + "/app/user_login.htm";
    /**
     * Like the next four constants, this path sits directly under /app/ rather than /app/buyer/,
     * sharing its prefix with REGIST_FINISH and USER_LOGIN above.
     */
    public static final String CHECK_AUTHENTICATION_CODE = URL + "/app/check_authentication_code.htm";
    public static final String SEND_AUTHENTICATION_CODE = URL + "/app/send_authentication_code.htm";
    public static final String SET_LOG_PSW = URL + "/app/set_log_pwd.htm";
    /**
     * Concatenation without spaces builds the string the same way as the spaced form used
     * elsewhere.
     */
    public static final String HASREGIST = URL+"/app/check_user.htm";
public static final String THREE_PARTY_LOGIN = URL+"/app/three_party_login.htm";
    /**
     * 获取运费
     */
    public static final String GET_FREIGHT = URL + "/app/buyer/get_freight.htm";

    /**
     * 获取指定经销商的所有商品,按品类再品牌分组 全部品类
     */
    public static final String GOODS_LINE_LIST = URL + "/app/goods_line_list.htm";
    /**
     * Unlike GOODS_LINE_LIST and GOODS_LIST_BY_STORE beside it, this path is under /app/buyer/;
     * GET_ADDRESS further down points to a different file, so the two are separate endpoints.
     */
    public static final String ADDRESS_LIST = URL + "/app/buyer/address_list.htm";
    /**
     * 获取指定品类的品牌，按品牌分组
     */
    public static final String GOODS_LIST_BY_STORE = URL + "/app/goods_list_by_store.htm";
    /**
     * 获取全部品牌
     */
    public static final String GOODS_LIST_CABINETS = URL + "/app/goods_list_cabinets.htm";
    /**
     * Versioned under /app/v1/, while GOODS_LIST_NO_CABINETS below uses the unversioned /app/
     * prefix and a shorter file name, so the two constants are not interchangeable.
     */
    public static final String INDEX_GOODS_LIST_NO_CABINETS = URL + "/app/v1/index_goods_list_no_cabinets.htm";

    /**
     * 查询招商加盟列表(区域招商)
     */
    public static final String BUSINESS_LIST = URL + "/app/business_list.htm";
    /**
     * 查询招商加盟指定经销商列表(经销商招商)
     */
    public static final String GOODS_LIST_NO_CABINETS = URL + "/app/goods_list_no_cabinets.htm";
    /**
     * 招商加盟申请
     */
    public static final String APPLICATION_FOR_ADMISSION = URL + "/app/buyer/application_for_admission.htm";
    /**
     * 代客下单
     */
    public static final String ORDER_BUY = URL + "/app/buyer/order_buy.htm";
    /**
     * 百亿商品 条件查询
     */
    public static final String VI_GOODS_LIST = URL + "/app/v1/goods_list.htm";
    /**
     * 体验店提价申请
     */
    public static final String EXPERIENCE_STORE_LIST = URL + "/app/experience_store_list.htm";
    /**
     * 视频学习
     */
    public static final String VIDEO_DATA_LIST = URL + "/app/video_data_list.htm";
    /**
     * 视频上传+详情
     */

    public static final String VIDEO_DATA_READ = URL + "/app/video_data_read.htm";
    /**
     * 身份证文件上传
     */
    public static final String UPLOAD = URL + "/app/buyer/upload.htm";
    /**
     * 加入购物车
     */
    public static final String ADD_CAR = URL + "/app/buyer/add_cart.htm";
    /**
     * 查询购物车
     */
    public static final String CAR_LIST = URL + "/app/buyer/cart_list.htm";
    /**
     * 修改购物车
     */
    public static final String UPDATE_CART = URL + "/app/buyer/update_cart.htm";
    /**
     * 删除商品
     */
    public static final String DEL_GOODS = URL + "/app/buyer/del_goods.htm";
    /**
     * 删除购物车
     */
    public static final String DEL_CART = URL + "/app/buyer/del_cart.htm";
    /**
     * 设置设置支付密码
     */
    public static final String SET_PAY_PWD = URL + "/app/buyer/set_pay_pwd.htm";
    /**
     * 修改支付密码
     */
    public static final String UPDATE_PAY_PWD = URL + "/app/buyer/update_pay_pwd.htm";
    /**
     * 忘记支付密码
     */
    public static final String FORGET_PAY_PWD = URL + "/app/buyer/forget_pay_pwd.htm";
    /**
     * /设置手机号
     */
    public static final String SET_MOBILE = URL + "/app/buyer/set_mobile.htm";
    /**
     * 修改商品信息
     */
    public static final String UPDATE_GOODS = URL + "/app/buyer/update_goods.htm";
    /**
     * 商品喜加一
     */
    public static final String GOODS_LIKE = URL + "/app/buyer/goods_like.htm";
    /**
     * 提交订单 查询订单编号
     */
    public static final String GET_NUMBER = URL + "/app/buyer/get_number.htm";
    /**
     * 提交订单 修改上一个接口申请的订单编号
     */
    public static final String GET_ORDER_NUMBER = URL + "/app/buyer/get_order_number.htm";
    /**
     * 查询用户的银行卡列表
     */
    public static final String GET_BANK = URL + "/app/buyer/get_bank.htm";
    /**
     * 添加银行卡
     */
    public static final String ADD_BANK = URL + "/app/buyer/add_bank.htm";
    /**
     * 删除用户的银行卡
     */
    public static final String DEL_BANK = URL + "/app/buyer/del_bank.htm";
    /**
     * 查询用户是否设置提现信息
     */
    public static final String GET_IS_SET_DATA = URL + "/app/buyer/get_is_set_data.htm";
    /**
     * 获取提现记录
     */
    public static final String CASH_LIST = URL + "/app/buyer/cash_list.htm";
    /**
     * 申请提现
     */
    public static final String CASH_SAVE = URL + "/app/buyer/cash_save.htm";
    /**
     * 获取首页信息
     */
    public static final String MAIN = URL + "/app/buyer/main.htm";
    /**
     * 修改头像
     */
    public static final String UPLOAD_AVATAR = URL + "/app/buyer/upload_avatar.htm";

    /*******
     * 订单模块*
     ***********/
//查询代下单  查询自提 查询待支付 配送中 已完成 已取消 退款列表
    public static final String USER_ORDER_LIST = URL + "/app/buyer/user_order_list.htm";

    /**
     * 查询销售订单列表 销售订单管理
     */
    public static final String SELL_ORDER_LIST = URL + "/app/buyer/sell_order_list.htm";
    /**
     * 查询用户各个状态订单的数量
     */
    public static final String GET_ORDER_TYPES = URL + "/app/get_order_types.htm";
    /**
     * 查询地址列表
     */
    //地址管理
    public static final String GET_ADDRESS = URL + "/app/buyer/get_address.htm";
    /**
     * Under /app/buyer/ like the address constants around it, with its own file name.
     */
    public static final String GET_DEFAULT_INFORMATION = URL + "/app/buyer/get_default_information.htm";
    /**
     * 新增收货人信息
     */
    public static final String ADD_ADDRESS = URL + "/app/buyer/add_address.htm";
    /**
     * 修改收货人信息
     */
    public static final String UPDATE_ADDRESS = URL + "/app/buyer/update_address.htm";
    /**
     * 删除收货人地址
     */
    public static final String DEL_ADDRESS = URL + "/app/buyer/del_address.htm";
    /**
     * 设置是否是在默认地址
     */
    public static final String SET_DEFAULT_ADDRESS = URL + "/app/buyer/set_default_address.htm";
    /**
     * 余额支付
     */
    public static final String ORDER_PAY_BALANCE = URL + "/app/buyer/order_pay_balance.htm";
    /**
     * 支付宝支付
     */
    public static final String ORDER_PAY_ALIPAY = URL + "/app/buyer/order_pay_alipay.htm";
    /**
     * 微信支付
     */


    /*******
     * 配送员模块*
     ***********/
    public static final String ORDER_PAY_WEIXIN = URL + "/app/buyer/order_pay_weixin.htm";
    /**
     * ORDER_PAY is a separate path from ORDER_PAY_BALANCE, ORDER_PAY_ALIPAY and ORDER_PAY_WEIXIN
     * above, each of which names its own .htm file.
     */
    public static final String ORDER_PAY = URL + "/app/buyer/order_pay.htm";
    //获取分销商
    public static final String ADD_DISTRIBUTION = URL + "/app/buyer/add_distribution.htm";
    /**
     * 申请退款
     * 订单的详情接口
     * 订单退货
     * 取消退货
     * 取消订单
     */
    public static final String ORDER_REFUND = URL + "/app/buyer/order_refund.htm";
    /**
     * With ORDER_REFUND above it and the three below, this constant shares the /app/buyer/order_
     * prefix and differs only in the file name after it.
     */
    public static final String ORDER_DETAIL = URL + "/app/buyer/order_detail.htm";
    public static final String ORDER_RETURN = URL + "/app/buyer/order_return.htm";
    /**
     * This path extends order_return, as ORDER_RETURN_DETAIL and ORDER_RETURN_REVOKE below also
     * do, so a prefix match on order_return would catch all four.
     */
    public static final String ORDER_RETURN_DELIVER = URL + "/app/buyer/order_return_deliver.htm";
    public static final String ORDER_CANCEL = URL + "/app/buyer/order_cancel.htm";
    //确认收货
    public static final String ORDER_DOWN = URL + "/app/buyer/order_down.htm";
    //退货之后 程序方再次发货
    public static final String ORDER_DELIVER = URL + "/app/buyer/order_deliver.htm";
    /**
     * 退货之后选择相应的退货订单实体
     */
    public static final String ORDER_RETURN_DETAIL = URL + "/app/buyer/order_return_detail.htm";

    /*******
     * 订单拣货*
     *****/
    public static final String ORDER_RETURN_REVOKE = URL + "/app/buyer/order_return_revoke.htm";
    //将订单进行 拣货操作  将订单状态改为 派送中
    public static final String ORDER_COLLECT = URL + "/app/buyer/order_collect.htm";
    /**
     * 记录用户的收益情况
     */
    public static final String BUSINESS_CUSTOMER_STATISTICS = URL + "/app/buyer/business_customer_statistics.htm";
    /**
     * 用户交易记录
     */
    public static final String CAPITAL_STATISTICS = URL+"/app/buyer/capital_statistics.htm";
    /**
     * Shares the /app/buyer/capital_ prefix with CAPITAL_STATISTICS above and ends in
     * capital_list.htm.
     */
    public static final String CAPITAL_LIST = URL+"/app/buyer/capital_list.htm";

}
