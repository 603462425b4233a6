/*
 * Constants for the SDK's action messaging. The nested Argument interface holds string keys for
 * data that travels with an action, and the outer int constants name the actions. The int codes
 * share the type of the actionCode parameter of IPresenter.dispatchEvent, which also takes a
 * Bundle, so a caller picks a code here and fills the Bundle using Argument keys. By their names,
 * the codes group by hundreds: 1xx show dialogs or run account actions, 2xx are server requests,
 * 3xx concern payment, and 401, 402, 501 and 601 stand alone. Every code here is distinct, and a
 * new one must not reuse a value.
 */
package com.fenmevel.core.base;

public interface ActionCode {

    /**
     * A key is matched by its string value, so the code that stores a value and the code that
     * reads it must use the same constant. All values here are distinct, and all but
     * AGREEMENT_SUFFIX share the ActionCode.Argument prefix.
     */
    interface Argument {
        String AGREEMENT_SUFFIX = "Agreement.suffix";
        String ARGUMENT_KEY_FROM_BROADCAST_ACTION = "ActionCode.Argument.fromBroadcastAction";
        String ARGUMENT_KEY_BROADCAST_ACTION_SENDER = "ActionCode.Argument.BroadcastReceiver.sender";
        String ARGUMENT_KEY_SEND_ACTION_NAME = "ActionCode.Argument.ActionBroadcastReceiver.sendAction";
        String ARGUMENT_KEY_ACTION_CODE = "ActionCode.Argument.ActionBroadcastReceiver.actionCode";
        String ARGUMENT_KEY_CANCELABLE = "ActionCode.Argument.cancelable";
        String ARGUMENT_KEY_REG_PATTERN = "ActionCode.Argument.regPattern";
        String ARGUMENT_KEY_DATA = "ActionCode.Argument.data";
        String ARGUMENT_KEY_RESULT = "ActionCode.Argument.result";
        String ARGUMENT_KEY_CODE = "ActionCode.Argument.code";
        String ARGUMENT_KEY_BUTTON = "ActionCode.Argument.button";
        String ARGUMENT_KEY_ACCOUNT = "ActionCode.Argument.account";
        String ARGUMENT_KEY_PASSWORD = "ActionCode.Argument.password";
        /**
         * The old and new password keys are separate from ARGUMENT_KEY_PASSWORD, so one Bundle can
         * carry both values without one overwriting the other.
         */
        String ARGUMENT_KEY_OLD_PASS = "ActionCode.Argument.oldPassword";
        String ARGUMENT_KEY_NEW_PASS = "ActionCode.Argument.newPassword";
        String ARGUMENT_KEY_REAL_NAME = "ActionCode.Argument.realName";
        String ARGUMENT_KEY_ID_CARD = "ActionCode.Argument.idCard";
        String ARGUMENT_KEY_PHONE = "ActionCode.Argument.phone";
        String ARGUMENT_KEY_PAY_TYPE = "ActionCode.Argument.payType";
        String ARGUMENT_KEY_PERMISSION_NAME = "ActionCode.Argument.permissionName";
        String ARGUMENT_KEY_PERMISSION_KEY = "ActionCode.Argument.permissionKey";
        String ARGUMENT_KEY_MSG_ID = "ActionCode.Argument.msgId";
        /**
         * The stored key ends in order rather than payOrderId, so readers must go through this
         * constant instead of spelling the key from the field name; the same holds for
         * ARGUMENT_KEY_PAY_EXT, whose key ends in ext.
         */
        String ARGUMENT_KEY_PAY_ORDER_ID = "ActionCode.Argument.order";
        String ARGUMENT_KEY_PAY_COUNT = "ActionCode.Argument.payCount";
        String ARGUMENT_KEY_PAY_EXT = "ActionCode.Argument.ext";
        String ARGUMENT_KEY_ROLE_ID = "ActionCode.Argument.roleId";
        String ARGUMENT_KEY_SERVER_ID = "ActionCode.Argument.serverId";
        String ARGUMENT_KEY_GIFT_CODE = "ActionCode.Argument.giftCode";
        /**
         * The name and value keys form a pair, so one payload can carry a single named cache
         * entry.
         */
        String ARGUMENT_KEY_CACHE_NAME = "ActionCode.Argument.cacheName";
        String ARGUMENT_KEY_CACHE_VALUE = "ActionCode.Argument.cacheValue";
    }

    /**
     * Declared ahead of 100, so declaration order does not follow numeric order; scan the values,
     * not the positions, before adding a code.
     */
    public static final int ACTION_SHOW_BIND_PHONE = 101;
    public static final int ACTION_SHOW_REALNAME_VERIFY = 100;
    /*
    修改密码
     */
    public static final int ACTION_SHOW_MODIFY_PASSWORD = 102;

    public static final int ACTION_LOGOUT = 103;

    public static final int ACTION_GET_ACCOUNT = 104;

    public static final int ACTION_SHOW_REGISTER_AGREEMENT = 105;

    public static final int ACTION_SHOW_SET_PASSWORD = 106;

    public static final int ACTION_SHOW_REGISTER_DIALOG = 107;

    public static final int ACTION_SHOW_FORGET_DIALOG = 108;

    public static final int ACTION_LOGIN = 109;

    public static final int ACTION_SWITCH_ACCOUNT = 110;

    public static final int ACTION_REQUEST_PERMISSION = 111;

    public static final int ACTION_SHOW_ACCOUNT_DIALOG = 112;

    public static final int ACTION_SHOW_FIND_PASSWORD_DIALOG = 113;

    public static final int ACTION_SHOW_BOUND_ACCOUNT_LIST_DIALOG = 114;

    public static final int ACTION_GUEST_LOGIN = 115;

    public static final int ACTION_SHOW_HOME_DIALOG = 116;

    public static final int ACTION_SHOW_MAIL_DIALOG = 117;

    public static final int ACTION_SHOW_GIFT_DIALOG = 118;

    public static final int ACTION_SHOW_CUSTOMER_DIALOG = 119;

    public static final int ACTION_GOTO_ONLINE_CUSTOMER_SERVICE = 120;

                     //====================userInfo===================
    public static final int ACTION_REQUEST_REALNAME_VERIFY = 200;
    /**
     * The 2xx block runs on through the userInfo, messageInfo, gift and user sections without
     * restarting, so each section starts one past the previous section's last value.
     */
    public static final int ACTION_GET_PHONE_VERIFICATION_CODE = 201;
    public static final int ACTION_REQUEST_BIND_PHONE = 202;
    public static final int ACTION_REQUEST_MODIFY_PASSWORD = 203;


                     //======================messageInfo==================
    public static final int ACTION_REQUEST_MESSAGE_INFO = 204;
    public static final int ACTION_REQUEST_UPDATE_MESSAGE_STATE = 205;

                                       //=======================gift=================
    public static final int ACTION_REQUEST_GIFT_INFO = 206;
    public static final int ACTION_REQUEST_GIFT_CODE = 207;

                                        //=========================user==================
    public static final int ACTION_GET_FIND_PWD_VERIFICATION_CODE = 208;
    public static final int ACTION_VERIFY_FIND_PWD_VERIFICATION_CODE = 209;
    public static final int ACTION_FIND_PASSWORD = 210;

    public static final int ACTION_GET_REGISTER_VERIFICATION_CODE = 211;
    public static final int ACTION_REQUEST_REGISTER_BY_PHONE = 212;
    public static final int ACTION_REQUEST_REGISTER_BY_ACCOUNT = 213;

    public static final int ACTION_GET_BBS = 214;

    public static final int ACTION_REQUEST_CUSTOMER = 215;

    /**
     * 217 is declared before 216. Both are taken, and after ACTION_REQUEST_BY_WECHAT at 224 the
     * next free value in this block is 225.
     */
    public static final int ACTION_GET_BOUND_ACCOUNT_LIST = 217;

    public static final int ACTION_GET_PHONE_CODE = 216;

    public static final int ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER = 218;

    public static final int ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER_CODE = 219;

    public static final int ACTION_RESET_PASSWORD_BY_OLDPASSWORD = 220;

    public static final int ACTION_VERIFY_BIND_PHONE_VERIFICATION_CODE = 221;

    public static final int ACTION_VERIFY_UN_BIND_PHONE_VERIFICATION_CODE = 222;

    public static final int ACTION_REQUEST_UN_BIND_PHONE = 223;
    public static final int ACTION_REQUEST_BY_WECHAT = 224;

    //====================pay=======================
    public static final int ACTION_UPLOAD_WXPAY_INFO = 300;
    /**
     * Payment codes count up from 300, one per channel upload, followed by the pay-state query at
     * 303 and the dialog at 304.
     */
    public static final int ACTION_UPLOAD_ALIPAY_INFO = 301;
    public static final int ACTION_UPLOAD_UPMPPAY_INFO = 302;


    public static final int ACTION_REQUEST_PAY_STATE = 303;

    public static final int ACTION_SHOW_WXGZH_DIALOG = 304;



    /**
     * Codes 401, 402, 501 and 601 each sit alone in their hundred, so this interface uses no other
     * value in those ranges.
     */
    public static final int ACTION_PLATFORM_PAYMENT = 401;
    /**
     * Its value differs from ACTION_SHOW_BIND_PHONE (101), so a receiver that switches on codes
     * treats the two as separate actions.
     */
    public static final int ACTION_SHOW_BIND_PHONE_DIALOG = 402;

    public static final int ACTION_SHOW_IDENTPHONE =  501;

    public static final int ACTION_UPDATE_CACHE =  601;


}
