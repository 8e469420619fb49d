package com.lantalio.atom.gloryhome.utils;

import com.lantalio.tools.EnumUtils;

/**
 *
 * 功能描述：home页面跳转目标等常量
 */
public class HomeMainConstants {

    /**
     * Codes derive from declaration order, so add new values at the end; inserting or reordering
     * shifts every later code.
     */
    public static enum INTENT_TO implements EnumUtils.ITypeCode {
        QUITAPP,
        GROUPBUY_ORDER_LIST,     // 团购我的团购列表页面
        FLIGHT_ORDER_LIST,       // 机票我的机票列表页面
        FLIGHT_ORDER_DETAIL,     // 机票订单详情
        GROUPBUY_LIST,           // 团购
        HOTEL_ORDER_LIST,        //酒店订单列表
        HOTEL_ORDER_DETAIL,      // 酒店订单列表详情
        CAR_ROOT,                // 电召 总入口
        CHAUF_MAIN,              // 代驾的蒙版
        TAXI_ORDER_DETAIL,       // 电召订单详情
        CHAUF_ORDER_DETAIL,      // 代驾订单详情
        TAXI_ORDER_LIST,         // 电召，预约车订单列表
        SIGHT_ORDER_LIST,        // 门票订单列表
        SIGHT_ORDER_DETAIL,      // 门票订单详情
        RAILWAY_ORDER_LIST,      // 火车票订单列表
        RAILWAY_ORDER_DETAIL,    // 火车票订单详情
        HOME,                    // 返回首页
        USER_CENTER,             // 跳转个人中心
        FAVOR,                   // 收藏
        ORDER,                   // 订单管理
        MESSAGE_BOX,             // 消息盒子
        UT_ORDER_LIST,           // utjson 订单列表
        UC_BANK_LIST,            // UC用户卡包
        HOTEL_LIST,              // 酒店套壳列表
		FLIGHT_LIST,             // 机票列表
		FLIGHT_HOME,             // 机票首页
		LOCAL_LIFE_HOME,         // 本地生活首页
		VOICE,                   // 语音首页
		HOTEL_SEARCH,			 // 查空房套壳列表
		WEIXIN_PAY;				// 通过微信支付
        
        @Override
        public int getCode() {
            // Code is ordinal plus 1000: QUITAPP is 1000, GROUPBUY_ORDER_LIST 1001,
            // WEIXIN_PAY 1029.
            return ordinal() + 1000;
        }
    }
    
    /** 
     * push 消息数目
     * */
    public static final String PUSH_MSG_NOT_READ_COUNT = "push_msg_not_read_count";
    
    public static final String INTENT_TO_ACTIVITY = "intent_to";
    
}
