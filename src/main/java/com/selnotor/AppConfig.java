/*
 * Builds the server endpoint URLs the app calls. SERVER_ROOT is read once at class load from the
 * selnotor.server system property, falling back to a built-in default. The private prefix appends
 * a fixed API path to it, and it depends on SERVER_ROOT already being set, which their declaration
 * order ensures. Each constructor call fills the public instance fields by joining that prefix
 * with a controller/action path. The fields are mutable public strings, so any holder of an
 * instance can overwrite them after construction.
 */
package com.selnotor;

public class AppConfig {

    /**
     * 家属登陆url
     */
    public String FAMILY_LOGIN_URL;
    /**
     * 家属注册
     */
    public String FAMILY_REGISTER_URL;
    /**
     * 首次设置密码
     */
    public String FAMILY_FIRST_SET_PWD_URL;
    /**
     * 获得验证码
     */
    public String FAMILY_GET_VERIFY_CODE_URL;

    /**
     * 服务器地址, 可由系统属性 selnotor.server 指定
     */
    public static final String SERVER_ROOT = System.getProperty("selnotor.server", "http://203.0.113.7");

    /**
     * 服务请求URL前缀
     */
    private static final String mReqUrlPrefix = SERVER_ROOT + "/prs/api/";

    /**
     * 获取服刑在教信息
     */
    public String PRISONER_DATA_URL;

    /**
     * 获取服刑信息概要
     */
    public String PRISONER_DATA_OUTLINE;

    /**
     * 获取栏目
     */
    public String GET_ARTICLE_COLUMNS;

    /**
     * 获取首页信息
     */
    public String GET_HOME_PAGE_INFO;

    /**
     * 获取栏目的文章列表
     */
    public String GET_ARTICLE_LIST;

    /**
     * 获取指定文章
     */
    public String GET_ARTICLE;

    /**
     * App检查版本
     */
    public String CHECK_VERSION;

    /**
     * 提交反馈
     */
    public String SUBMIT_FEEDBACK;

    /**
     * 查看历史反馈
     */
    public String GET_FEEDBACK_LIST;

    /**
     * 重置密码
     */
    public String RESET_PASSWORD;

    /**
     * 关于信息
     */
    public String GET_APP_ABOUT;

    /**
     * 获得注册 前的协议
     */
    public String GET_AGREEMENT_BEFORE_REGISTER;

    /**
     * Every instance ends up with identical URLs, because they depend only on static values fixed
     * at class load.
     */
    public AppConfig() {

        initApiUrl();
    }

    /**
     * Paths fall under the Family, PrisonerData, Article and App controllers. For example,
     * FAMILY_LOGIN_URL becomes the prefix followed by Family/Login.
     */
    private void initApiUrl() {
        FAMILY_LOGIN_URL = mReqUrlPrefix + "Family/Login";

        FAMILY_REGISTER_URL = mReqUrlPrefix + "Family/Register";

        FAMILY_FIRST_SET_PWD_URL = mReqUrlPrefix + "Family/FirstSetPassword";

        FAMILY_GET_VERIFY_CODE_URL = mReqUrlPrefix + "Family/GetVerifyCode";

        PRISONER_DATA_URL = mReqUrlPrefix + "PrisonerData/GetPrisonerData";

        PRISONER_DATA_OUTLINE = mReqUrlPrefix + "PrisonerData/GetPrisonerDataOutline";

        GET_ARTICLE_COLUMNS = mReqUrlPrefix + "Article/GetColumns";

        GET_HOME_PAGE_INFO = mReqUrlPrefix + "Article/GetHomepageInfo";

        GET_ARTICLE_LIST = mReqUrlPrefix + "Article/GetArticleList";

        GET_ARTICLE = mReqUrlPrefix + "Article/GetArticle";
        CHECK_VERSION = mReqUrlPrefix + "App/CheckVersion";
        SUBMIT_FEEDBACK = mReqUrlPrefix + "App/SubmitFeedback";
        GET_FEEDBACK_LIST = mReqUrlPrefix + "App/GetFeedbackList";
        // RESET_PASSWORD uses the Family controller even though it is assigned among the App
        // entries.
        RESET_PASSWORD = mReqUrlPrefix + "Family/ResetPassword";
        GET_APP_ABOUT = mReqUrlPrefix + "App/GetAppAbout";
        GET_AGREEMENT_BEFORE_REGISTER = mReqUrlPrefix + "Family/GetAgreementBeforeRegister";


    }
}
