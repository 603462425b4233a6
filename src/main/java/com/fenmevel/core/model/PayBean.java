/*
 * Payment order record with identifiers, money as a string, timestamps and a channel_data block.
 * Neither PayBean nor ChannelData has a setter, so this code never changes its values. ChannelData
 * gathers fields for several payment formats in one class; a given order fills only the keys its
 * format uses, and the rest stay null or 0.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * 描述：支付信息
 */
public class PayBean implements Serializable {
    private static final long serialVersionUID = 4830935099751061666L;
    private int id;
    private String uid;
    private String dtorid;
    private String referer;
    /**
     * Kept as a string here, unlike the float money in PayResultBean, so any arithmetic needs
     * parsing first.
     */
    private String money;
    private String pkgbnd;
    private String ip;
    private String versioncode;
    private long instime;
    private long updtime;
    private int pay_status;
    private String qzfUrl;
    private String out_trade_no;
    private ChannelData channel_data;

    public String getUid() {
        return uid;
    }


    public String getMoney() {
        return money;
    }

    public String getPkgbnd() {
        return pkgbnd;
    }

    public String getIp() {
        return ip;
    }

    public String getDtorid() {
        return dtorid;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public long getInstime() {
        return instime;
    }

    public long getUpdtime() {
        return updtime;
    }

    public int getId() {
        return id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getQzfUrl() {
        return qzfUrl;
    }

    public int getPay_status() {
        return pay_status;
    }

    public String getReferer() {
        return referer;
    }

    public ChannelData getChannel_data() {
        // Never returns null: a missing channel_data gives a fresh empty ChannelData whose getters
        // return null or 0. That instance is not stored, so each such call builds a new one.
        return channel_data == null ? new ChannelData() : channel_data;
    }

    /**
     * Non-static inner class, so every instance holds a reference to its PayBean, and serialising
     * a ChannelData also writes that enclosing PayBean.
     */
    public class ChannelData implements Serializable{
        private String token;
        private String url_params;

        /*H5ChannelData*/
        private String game_money;
        /**
         * money and out_trade_no also exist on PayBean itself; these are separate copies nested
         * under channel_data.
         */
        private String money;
        private String notify_url;
        private String callback_url;
        private String out_trade_no;
        /**
         * Read through getSdkParam, whose name does not follow the field's underscore spelling.
         */
        private String sdk_param;

        public String getCallback_url() {
            return callback_url;
        }
        /*小米*/
        private String signType;
        private String cpOrderId;
        private String accountId;
        private String notifyUrl;
        private String amount;
        private String sign;


        public String getProductId() {
            return productId;
        }

        /**
         * This camel-case productId and the product_id further down are separate fields with
         * separate getters.
         */
        private String productId;

        public String getAccountId() {
            return accountId;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public String getCpOrderId() {
            return cpOrderId;
        }

        public String getAmount() {
            return amount;
        }

        public String getSignType() {
            return signType;
        }

        public String getSign() {
            return sign;
        }

        public String getToken() {
            return token;
        }

        public String getUrl_params() {
            return url_params;
        }

        /*H5ChannelData getter*/
        public String getGame_money() {
            return game_money;
        }

        public String getMoney() {
            return money;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
        public String getSdkParam() {
            return sdk_param;
        }
        /**
         * The fields from here on cover further formats, and several repeat earlier ones under
         * another spelling, such as sign_type beside signType and product_name beside productName;
         * each getter reads only its own field.
         */
        private String attach;
        private String appId;
        private String cpOrderNumber;
        private String productName;
        private String productDesc;
        /**
         * orderAmount, total_price and number are ints that read 0 when absent, while most other
         * amounts in this class are strings that read null.
         */
        private int orderAmount;
        private String vivoSignature;
        /**
         * The only long field in ChannelData; it reads 0 when absent.
         */
        private long create_time;
        private String pay_type;
        private String buy_amount;
        private String product_body;
        private String product_per_price;
        private String product_subject;
        private String product_unit;
        private int total_price;
        private String sign_type;
        private String user_info;
        private String product_id;
        private int number;
        private String product_name;
        private String data_timestamp;
        private String product_des;
        private String cp_order_sign;

        public String getAttach() {
            return attach;
        }

        public String getAppId() {
            return appId;
        }

        public String getCpOrderNumber() {
            return cpOrderNumber;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public String getVivoSignature() {
            return vivoSignature;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getBuy_amount() {
            return buy_amount;
        }

        public String getProduct_body() {
            return product_body;
        }

        public String getProduct_per_price() {
            return product_per_price;
        }

        public String getProduct_subject() {
            return product_subject;
        }

        public String getProduct_unit() {
            return product_unit;
        }

        public int getTotal_price() {
            return total_price;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getUser_info() {
            return user_info;
        }

        public String getProduct_id() {
            return product_id;
        }

        public int getNumber() {
            return number;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getData_timestamp() {
            return data_timestamp;
        }

        public String getProduct_des() {
            return product_des;
        }

        public String getCp_order_sign() {
            return cp_order_sign;
        }
    }
}
