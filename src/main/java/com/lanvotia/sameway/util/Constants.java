/*
 * Gathers shared constants: server base addresses and ports, a geocoding request template, storage
 * key names for user and login data, server result codes, regular expressions that match bracketed
 * emoticon tokens, and numeric message types. Every field is static and all are final except
 * emojiALL, which can be reassigned at run time.
 */
package com.lanvotia.sameway.util;

/**
 * 常量
 */
public class Constants {

    /**
     * Ends with a slash, so an endpoint name can be appended directly.
     */
    public static final String COMMON_URL = "http://api.app.example:5006/tutong/app/";
    public static final String COMMON_URL_SHARE = "http://admin.app.example:5009/tutong/app/";
    public static final String COMMON_URL_SHARE_PLAN = "http://admin.app.example:5009/tutong/app/";
    /**
     * The three image bases differ only in the file name prefix (narrow_, none, middle_), so one
     * image name can be joined to each of them.
     */
    public static final String IMAGE_URL = "http://res.app.example:5007/tt/img/narrow_";
    public static final String IMAGE_URL_BIG = "http://res.app.example:5007/tt/img/";
    public static final String IMAGE_URL_MIDDLE = "http://res.app.example:5007/tt/img/middle_";
    public static final String IM_VOICE = "http://chatres.app.example:5010/voice/";
    public static final String IM_IMG_SMALL = "http://chatres.app.example:5010/img/";
    /**
     * Same path as IM_IMG_SMALL with a raw_ prefix added to the file name.
     */
    public static final String IM_IMG_ORIGIN = "http://chatres.app.example:5010/img/raw_";

    // Google 逆地理编码
    public static final String GEOCODER_GOOGLE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&language=zh-CN&key=YOUR_GOOGLE_API_KEY&result_type=";
    /**
     * Pipe-separated types meant to follow the result_type= at the end of GEOCODER_GOOGLE; that
     * template needs String.format with latitude, then longitude, for its two %f.
     */
    public static final String GEOCODER_GOOGLE_RESULT_TYPE = "country|administrative_area_level_1|administrative_area_level_3|locality|sublocality|sublocality_level_2|sublocality_level_3|sublocality_level_4|sublocality_level_5|postal_code";
    //URL相关
    public static final String WANZHUAN_TUTONG_URL = "http://admin.app.example:5009/tutong/";
    /**
     * Relative pages to join to WANZHUAN_TUTONG_URL; indices run 0 to 8, so code that picks by
     * position depends on this order.
     */
    public static final String[] wzttUrl = {"playTutong/playHairDynamic.html", "playTutong/playTutongPeople.html"
            , "playTutong/playSayHello.html", "playTutong/playFlightService.html",
            "playTutong/playInvite.html", "playTutong/playCarpooling.html",
            "playTutong/playFate.html", "playTutong/playFingerprint.html",
            "playTutong/playOther.html"};
    /**
     * im 服务器相关
     */
    public static final String IM_COMMON_IP = "msg.app.example";//IM服务器域名
    /**
     * Both ports are used with the IM_COMMON_IP domain.
     */
    public static final int IM_COMMON_HOST = 6000;
    public static final int IM_PUSH_HOST = 6001;
    public final static String DESCRIPTOR = "com.umeng.share";
    //定义用户标签
    public static final String USER_ID = "user_id";// 用户id
    /**
     * Key names from here on are storage keys; the value stored under each key is kept elsewhere.
     */
    public static final String USER_TOKEN = "user_token";
    public static final String USER_SECRETKEY = "user_secret_key";//用户登录后推送的密钥
    /**
     * Unlike the neighbouring keys, ID_POLICE and ID_SYSTEM hold account id values to compare
     * against, not key names.
     */
    public static final String ID_POLICE = "29110";// 官方系统id
    public static final String USER_HOMETOWN = "user_hometown";// 家乡
    public static final String USER_LEV = "user_lev";// 用户等级
    public static final String USER_MEDAL_NAME = "user_medal_name";// 用户头衔
    public static final String USER_BAND_PHONE = "user_band_phone";// 绑定电话
    public static final String USER_ISSYSTEM = "user_issystem";// 是否系统号
    public static final String LOGIN_PHONE = "login_phone";// 登录用户电话
    public static final String LOGIN_PASSWORD = "login_password";// 登录密码
    public static final String LOGIN_TYPE = "login_type";// 登录类型
    public static final String USER_BRITHDAY = "user_brithday";// 用户生日
    public static final String USER_AGE = "user_age";// 用户年龄
    public static final String USER_IsBindPhone = "user_isbindphone"; //更换手机号
    public static final String USER_VERSION = "user_version";     //版本
    public static final String USER_TARGETAREA = "user_targetarea"; //城市编号
    public static final String USER_MODEL = "user_model";// 模式
    public static final String USER_CAJIAN = "user_cajian";
    public static final String ID_SYSTEM = "1";//官方系统号
    public static final String USER_BAND_VOCATIONAL = "user_band_vocational";// 绑定职业
    public static final String USER_BAND_COMPANY_NAME = "user_band_company_name";// 绑定公司
    public static final String USER_BAND_IDENTITY = "user_band_identity";// 绑定身份证
    public static final String USER_BAND_IDENTITY_STATUS = "user_band_identity_status";// 绑定身份证状态
    public static final String USER_BAND_CELEBRITY_DETAILS = "user_band_celebrity_details";// 绑定名人堂
    public static final String USER_BAND_CELEBRITY_STATUS = "user_band_celebrity_status";// 绑定名人堂状态
    public static final String USER_THIRD_BIND_STATUS = "user_third_band_status";// 第三方绑定
    // 通用接口api使用
    public static final String RESULT_SUCCESS = "10000";
    public static final String RESULT_FAIL = "9999";
    public static final String RESULT_CODE1 = "10001";
    public static final String RESULT_CODE2 = "10002";
    public static final String RESULT_CODE3 = "10003";
    public static final String RESULT_CODE4 = "10004";
    public static final String USER_LATITUDE = "user_latitude";// 纬度
    public static final String USER_LONGITUDE = "user_longitude";// 经度
    /**
     * A negative int, so it cannot collide with a non-negative count.
     */
    public static final int ERROR_ZERO_RESULT = -1000;// 位置错误信息
    public static final String CURRENT_ADDRESS = "current_address";// 当前地址
    // 定位地址key
    public static final String USER_LOCATION = "user_location";

    //是否开启定位
    public static final String IS_OPEN_GPS = "is_open_gps";
    /*******是否提示过更新***********/
    public static final String UPDATESTATE = "updatestate";
    /**
     * DYNAMIC_LEAD and PEOPLE_LEAD are key names, each standing for a once-per-user flag.
     */
    public static final String DYNAMIC_LEAD = "dynamic_lead";
    public static final String PEOPLE_LEAD = "people_lead";
    // 花名标签
    public static final String USER_NICKNAME = "user_nickname";// 用户昵称
    // 性别标签
    public static final String USER_SEX = "user_sex";// 用户性别
    //密聊最后一次访问目标
    public static final String USER_CHATOBJECT = "user_chatobject";
    /**
     * User profile and unread-count keys; the count keys (USER_SYSTEMACCOUNT to USER_ISPRAISE)
     * name stored numbers.
     */
    public static final String USER_PHOTO = "user_photo";// 用户头像
    public static final String TARGET_BACK_IMG = "targetBackImg";
    public static final String USER_SIGN = "user_sign"; //签名
    public static final String USER_SYSTEMACCOUNT = "user_systemaccount";// 系统消息数
    public static final String USER_ISFRIENDRECOMMEND = "user_isfriendcommend";// 好友推荐消息数
    public static final String USER_ISFRIENDAPPLY = "user_isfriendapply";// 好友申请消息数
    public static final String USER_ISCOMMENT = "user_iscomment";// 未读评论数
    public static final String USER_ISPRAISE = "user_ispraise";// 未读赞数
    /**
     * The double literal is cast to float, so only about seven significant digits survive.
     */
    public static final float MAP_ZOOM_LEVEL = (float) 13.5163670;
    public static final String ISREACHTOP = "IsReachTop"; //是否到顶部
    /**
     * Passed where a friend id is expected; its negative value marks an add-friend request from
     * the message screen.
     */
    public static final String FROM_MESSAGE_ADD_FRIEND_ID = "-9999"; // 从消息界面点击成加好友身份
    /**
     * Holds the same string as CURRENT_ADDRESS, so when both are used as keys they read and write
     * the same stored entry.
     */
    public static final String MENGBAN_PROFESSIONAPPROVE = "current_address";
    public static final String CELEBRITYMEDAL = "celebrityMedal";
    // emoji表情正则表达式
    public static final String emotionRegex = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";

    // 动态表情
    public static final String emotionDynamicRegex = "\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]";
    // 大眼仔
    public static final String emotionStaticRegex = "\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]";

    /**
     * The three emoticon expressions joined by "|" in the same order, with brackets escaped so
     * "[微笑]" matches literally; if an expression above changes, this copy must be changed with it.
     */
    public static String emojiALL = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]|\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]|\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]";

    //消息类型
    public static final int MESSAGT_TYPE_TEXT = 0;
    /**
     * Message types run from 0 (text) through 3 (voice); a new type needs the next unused int.
     */
    public static final int MESSAGT_TYPE_IMAGE = 1;
    public static final int MESSAGT_TYPE_GEO = 2;
    public static final int MESSAGT_TYPE_VOICE = 3;

}
