/*
 * Groups string constants, most of them key names, for tokens, user and organization data, URLs,
 * versions, login and upgrade flags, and page pairs. The fields are public static but not final,
 * so a reassignment anywhere changes the value every later reader sees. Callers should use these
 * constants rather than retyped strings, since several values differ from their field names.
 */
package com.meltatec.red.utlis;

/**
 * @ClassName CommonVar
 * @Description 共通参数
 */
public class CommonVar {

    /**
     * These three values match the parameter names of an OAuth 2.0 token response, while
     * expire_time below is a separate key.
     */
    public static String ACCESS_TOKEN = "access_token";//令牌
    public static String EXPIRES_IN = "expires_in";//过期时间
    public static String REFRESH_TOKEN = "refresh_token";//刷新令牌
    public static String EXPIRE_TIME = "expire_time";//令牌失效时间
    public static String VERSION_NAME = "now_version_name";//版本名称
    public static String NEW_VERSION = "newVersion";//新的版本号
    public static String CALL_BACK = "callback";//回调js地址，手机端h5用
    public static String IS_AGREE_AGREEMENT = "is_agree_agreement";//是否阅读《用户隐私保护协议》

    public static String IS_LOGIN = "isLogin";//用户是否登录
    /**
     * The field name differs from its value "isUserPasswordCheck"; lookups depend only on the
     * value.
     */
    public static String IS_USERP_PASSWORD = "isUserPasswordCheck";//前端是否校验用户密码强度
    public static String IS_FIRM_USERP_PASSWORD = "isFirmUserPasswordCheck";//是否校验机构密码强度
    public static String MEMBER_ID = "memberId";//用户id
    public static String MEMBER_NAME = "memberName";//用户名称
    public static String MEMBER_NO = "memberNo";//用户电话
    public static String USER_NAME = "userName";//用户昵称
    public static String USER_PASSWORD = "userPassword";//用户密码
    public static String ORG_ID = "orgid_view";//机构id
    public static String FIRM_USER_CODE = "firmUserCode";//保存厂商工号
    public static String FIRM_USER_PASSWORD = "firmUserPassword";//保存厂商密码
    public static String FIRM_USER_NAME = "firmUserName";//保存厂商真实姓名

    /**
     * The value contains a double underscore, so a retyped single-underscore string would not
     * match.
     */
    public static String MOBILE_CODE_COUNTRY = "country__code";//国家标识
    //选择账号登录标识，节点号为键，节点号+"_"+档号为值
    public static String MOBILE_NUMBER_SELECTION = "MOBILE_NUMBER_SELECTION";

    public static String API_HOST = "apiHost";//服务器ip
    public static String WEB_URL = "webUrl";//web端h5页面地址
    public static String WAP_URL = "wapUrl";//手机端h5页面地址
    public static String BASE_URL = "baseUrl";
    public static String H5_IS_NEED_LOGIN = "H5_is_need_login";//标识h5界面是否需要登录
    public static String SAVE_URL_CACHE = "save_url_cache";//保存 h5 的 url 缓存
    public static String SAVE_URL_CACHE_VALUE = "save_url_cache_value";//true:保存缓存; false: 不保存缓存;

    public static String START_ISFIRST = "startIsFirst";//第一次登录
    public static String H5_VERSION_CODE = "h5_version_code";//h5当前版本号
    public static String MINI_VERSION = "miniVersion";//版本信息

    /**
     * Unlike its neighbours, this value is the app's code itself rather than a key name.
     */
    public static String APP_CODE = "AND_MPM_RED";//App编码
    public static String QRCODE_PODTFIX = "qrcode_postfix";//二维码解析
    public static String APP_BUGLY_KEY = "appBuglyKey";// bugly id
    public static String APP_GAODE_KEY = "appGaodeKey";// 高德key
    public static String LOCATIONMODEL = "locationModel";//定位类型
    /**
     * This key is a different string from upgradeCheck below, so the two never collide.
     */
    public static String CHECK_IS_UPGRADE = "checkIsUpgrade";//是否检测升级
    public static String IS_PERMISSION = "isPermission";//是否允许
    public static String DOWN_TIME_ENV = "downTimeEnv";//downTime
    /**
     * "user_id" and "memberId" are separate keys, even though both describe a user id.
     */
    public static String USER_ID = "user_id";//用户ID

    public static String ORG_TYPE_VALUE = "orgTypeValue";//机构分类
    public static String LOGINMOEL = "loginMoel";//登录方式
    public static String LOGIN_TYPE = "login_type";//本地登录方式
    /**
     * This key and "orgid_view" are different strings despite the same description, and likewise
     * unitNames and organizationName.
     */
    public static String UNIT_IDS = "unitIds";//机构id
    public static String UNIT_NAMES = "unitNames";//机构名称
    public static String ORG_NAME = "organizationName";//机构名称
    public static String SUM_KEY = "SumKey";//本地认证登录校验 key

    public static String UPGRADE_CHECK = "upgradeCheck";//是否检测更新
    public static String UPGRADE_LATER = "upgradeLater";//是否稍后检测更新
    public static String UPGRADE_CHECK_NOTIF = "upgradeCheckNotif";//是否需要通知用户更新

    public static String IS_TITLE_VISIBLE = "isTitleVisible";//是否显示首页标题

    public static String WHAT_EN = "whatEnvironmentone";

    /**
     * 页面跳转集合
     */
    public static String Title_HOME = "hometitle";//首页集合
    /**
     * Each page has a pair of constants: a Title_ key for its title and a WAP_ key, both built on
     * the same page word (home, message, my).
     */
    public static String WAP_HOME = "wap_home";

    public static String Title_MESSAGE = "messagetitle";//消息集合
    public static String WAP_MESSAGE = "wap_message";

    public static String Title_MY = "mytitle";//我的集合
    public static String WAP_MY = "wap_my";
}
