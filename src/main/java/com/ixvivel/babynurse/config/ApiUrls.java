/*
 * Builds the address of each server endpoint and page the app uses by appending a fixed path to
 * one host string held per instance. Every method reads host at call time, so after a setHost call
 * every address that instance produces uses the new host, while addresses already returned keep
 * the old one. Nothing is checked or encoded: each result is plain concatenation, and no query
 * string is added here.
 */
package com.ixvivel.babynurse.config;

/**
 * 各个模块的接口路径管理类
 * 
 */
public class ApiUrls {

    // 域名、ip端口
    private String host = "https://api-host.example";

    // 通用设置
    public String url_common_setting() {
        // Each path begins with a slash, so host must not end with one: a host ending in a slash
        // yields a double slash before api.
        return host + "/api/common/setting";
    }

    // 服务协议
    public String web_clause() {
        // This path, like the about, tools and order addresses, sits outside /api; every other
        // method here returns a path under /api.
        return host + "/statement/agreement";
    }

    // 上传图片
    public String url_image_upload() {
        return host + "/api/common/upload";

    }

    /**
     * Replaces the base used by every method of this instance from the next call on; a null host
     * makes each result begin with the text null, since string concatenation prints null that way.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Shares /api/common with the setting, upload and menu addresses; the four differ only in
     * their last segment.
     */
    public String url_check_version() {
        return host + "/api/common/check_version";

    }

    /**
     * “我的”模块API
     */
    // 我的模块菜单接口
    public String url_menu_setting() {
        return host + "/api/common/menu";
    }

    // 意见反馈提交接口
    public String url_feedback() {
        return host + "/api/feedback/save";
    }

    // 关于我们web页
    public String url_about_us() {
        return host + "/statement/about";
    }

    // 我的小工具web页
    public String url_my_tools() {
        return host + "/tool/calc";

    }

    // 我的订单
    public String url_my_order() {
        return host + "/mall/order/my_order";

    }

    /**
     * 用户账号
     */
    // 验证码获取
    public String url_user_get_code() {
        return host + "/api/user/get_code";
    }

    // 检查账号是否已注册
    public String url_user_check_reg() {
        return host + "/api/user/check_reg";
    }

    // 注册
    public String url_user_register() {
        return host + "/api/user/regist";
    }

    // 用户修改密码
    public String url_user_reset_pwd() {
        return host + "/api/user/reset_pwd";
    }

    // 用户手机号登录
    public String url_user_login() {
        return host + "/api/user/login";

    }

    // 微信登录接口
    public String url_bind_wx_account() {
        return host + "/api/user/wechat_login";
    }

    // 第三方授权登录
    public String url_user_auth_login() {
        return host + "/api/user/third_login";

    }

    // 第三方授权登录绑定手机号
    public String url_user_auth_login_bind_phone() {
        return host + "/api/user/bind_third";

    }

    // 设置或修改昵称
    public String url_set_nickname() {
        return host + "/api/user/set_nickname";
    }

    // 修改头像
    public String url_set_avatar() {
        return host + "/api/user/set_avatar";
    }

    // 绑定个推id
    public String url_bind_getui_account() {
        return host + "/api/user/bind_equ";
    }

    /**
     * “我的”--- 》 ”圈子“模块
     */

    // 我的发帖
    public String url_my_posts() {
        return host + "/api/ucenter/topic";
    }

    // 我的回复
    public String url_my_comment() {
        return host + "/api/ucenter/reply";
    }

    // 我的收藏（知识）
    public String url_my_collection_knowhow() {
        return host + "/api/ucenter/collect_article";
    }

    // 我的收藏（帖子）
    public String url_my_collection_posts() {
        return host + "/api/ucenter/collect_topic";
    }

    // 我的提问
    public String url_my_ask_list() {
        return host + "/api/ask/myask";
    }

    // 我的圈子
    public String url_my_circle() {
        return host + "/api/topic/my_topic_type";
    }

    // 删除帖子
    public String url_delete_posts() {
        // Both delete addresses sit under /api/ucenter beside the my-posts and my-replies lists,
        // not under /api/topic where posts are published.
        return host + "/api/ucenter/del_topic";
    }

    // 删除评论
    public String url_delete_comment() {
        return host + "/api/ucenter/del_reply";
    }

    /**
     * 首页模块
     */
    // 首页数据接口
    public String home() {
        return host + "/api/home";
    }

    // 查看更多推荐社区
    public String homeMoreCommunity() {
        return host + "/api/home/get_focus_community";
    }

    // 用户默认显示的感兴趣的标签
    public String url_user_interest_tags() {
        return host + "/api/tags";
    }

    // 用户修改标签
    public String url_user_set_tags() {
        return host + "/api/user/set_type";
    }

    /**
     * 圈子模块
     */

    // 置顶圈子
    public String url_top_circle() {
        return host + "/api/topic/top_topic_type";
    }

    // 推荐社区
    public String url_recommend_circle() {
        return host + "/api/topic/recommend_topic_type";
    }

    // 所有分类
    public String url_all_circle() {
        return host + "/api/topic/all_topic_type";
    }

    // 帖子列表
    public String url_circle_posts() {
        return host + "/api/topic/topic_list";
    }

    // 加入圈子
    public String url_join_circle() {
        return host + "/api/topic/join_topic_type";
    }

    /**
     * 资讯模块
     */

    // 知识分类列表接口
    public String infoKnowledgeClass() {
        return host + "/api/article/class_list";
    }

    // 热门帖子接口
    public String url_circle_hot() {
        return host + "/api/topic/hot_topic";
    }

    // 圈子详情接口
    public String url_circle_info() {
        return host + "/api/topic/topic_type_info";
    }

    // 帖子置顶
    public String url_circle_stick_top() {
        return host + "/api/topic/topic_top_list";
    }

    // 发帖
    public String url_publish_posts() {
        return host + "/api/topic/topic";
    }

    // 收藏
    public String url_collection() {
        // Returns exactly the same address as url_collect, so both methods reach one endpoint.
        return host + "/api/ucenter/collect";
    }

    // 退出圈子
    public String url_circle_exit() {
        return host + "/api/topic/cancel_topic_type";
    }

    /**
     * 知识模块
     */

    // 知识列表
    public String infoKnowledgeList() {
        // The bare /api/article address is used for the list, while categories come from
        // /api/article/class_list and search from /api/search/article.
        return host + "/api/article";
    }

    /**
     * 提问模块
     */

    // 提问
    public String url_commit_ask() {
        return host + "/api/ask/questions";
    }

    /**
     * 收藏模块
     */
    public String url_collect() {
        // Same path as url_collection; if the server path changes, both methods must change
        // together.
        return host + "/api/ucenter/collect";
    }

    /**
     * 搜索模块
     */

    // 全局搜索
    public String keywords() {
        // The three search addresses share /api/search and differ only in the last segment:
        // keywords, ask or article.
        return host + "/api/search/keywords";
    }

    // 搜索提问
    public String searchAsk() {
        return host + "/api/search/ask";
    }

    // 搜索知识
    public String searchKnowledge() {
        return host + "/api/search/article";
    }
}
