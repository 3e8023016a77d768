/*
 * Central table of backend endpoint URLs, response code strings and the label and icon arrays
 * behind the app's menu grids. Each endpoint is SERVER_IP plus a fixed path, joined once when the
 * class is initialised, so assigning a new SERVER_IP at runtime does not update URLs already
 * built. Label and icon arrays come in pairs that must keep the same length and order, since entry
 * i of one belongs with entry i of the other. For example, MAIN_MY_TEXT[3] is shown with
 * MAIN_MY_IMG[3].
 */
package com.eltetro.tianzun.app.lhdjapplication.base;

import com.eltetro.tianzun.app.lhdjapplication.R;

public class MConstants {




    /**
     * Page size is held as text, not a number, so any caller needing arithmetic must parse it
     * first.
     */
    public static String PAGE_SIZE = "10";

    /**
     * The base ends with a slash and every path below starts without one, so each joined URL has
     * exactly one slash at the seam.
     */
    public static String SERVER_IP = "http://www.app-server.example:1420/";
    /**
     * A second base on another port; none of the endpoints in this class are built from it.
     */
    public static String SHARE_SERVER_IP = "http://www.app-server.example:1421/";

    //获取验证码
    public static String QUERY_VERIFY = SERVER_IP + "api/Users/RegisterSMSVerify";

    //新增用户
    public static String ADD_USER = SERVER_IP + "api/Users/Register";

    //登录
    public static String LOGIN = SERVER_IP + "api/Users/Login";

    //获取菜单栏
    public static String GET_TITLEBAR = SERVER_IP + "api/Navbar/PostAllNavbar";

    //修改个人信息
    public static String UPDATE_INFO = SERVER_IP + "api/Users/UpdateUserInfo";

    //找回密码
    public static String FIND_PWD = SERVER_IP + "api/Users/FindPwd";

    //找回密码验证码
    public static String FIND_VERIFY = SERVER_IP + "api/Users/SMSVerify";

    //修改密码
    public static String UPDATE_PWD = SERVER_IP + "api/Users/UpdatePwd";

    //更换手机号
    public static String UPDATE_PHONE = SERVER_IP + "api/Users/UpdatePhone";

    //意见反馈
    public static String FEEDBACK = SERVER_IP + "api/Feedback/InsertFeedback";

    //发布党圈动态
    public static String INSERT_DQ = SERVER_IP + "api/Dynamics/InsertDynamics";

    //党圈动态图片上传
    public static String INSERT_DQ_IMG = SERVER_IP + "api/Files/FileUpload";

    //获取党圈动态
    public static String QUERY_DQ = SERVER_IP + "api/Dynamics/PostAllDynamics";

    //点赞
    public static String ADD_LIKE = SERVER_IP + "api/Likes/InsertLikes";

    //取消点赞
    public static String DEL_LIKE = SERVER_IP + "api/Likes/DeleteLikes";

    //评论
    public static String ADD_COMMENT = SERVER_IP + "api/Comment/InsertComment";

    //获取文章列表
    public static String GET_NEWS_LIST = SERVER_IP + "api/Article/PostAllArticle";

    //获取评论回复列表
    public static String GET_COMMENT_LIST = SERVER_IP + "api/Comment/PostCommentByID";

    //增加点击量
    public static String ADD_DJL = SERVER_IP + "api/Article/InsertArticlePageViews";

    //新增人员认证信息
    public static String ADD_RZINFO = SERVER_IP + "api/Users/UploadPartyInfo";

    //查询人员信息
    public static String QUERY_RZINFO = SERVER_IP + "api/Users/PostPartyInfo";

    //上传认证信息图片
    public static String ADD_RZ_IMG = SERVER_IP + "api/Files/PartyInfoUpload";

    //获取轮播图
    public static String QUERY_LBT = SERVER_IP + "api/Carousel/PostCarousel";

    //新增线上投稿
    public static String ADD_TOUGAO = SERVER_IP + "api/OnlineSubmission/InsertOnlineSubmission";

    //收藏
    public static String ADD_COLLECT = SERVER_IP + "api/Collecting/InsertCollecting";

    //取消收藏
    public static String DEL_COLLECT = SERVER_IP + "api/Collecting/DeleteCollecting";

    //获取收藏
    public static String GET_COLLECT = SERVER_IP + "api/Collecting/PostAllCollecting";

    //获取文件列表
    public static String GET_FILE = SERVER_IP + "api/FaqFile/PostAllFaqFile";

    //删除个人认证
    public static String DEL_RZ = SERVER_IP + "api/Users/DeletePartyInfo";

    //查询好友方法
    public static String FIND_FRIEND = SERVER_IP + "api/Contacts/InquiryContact";

    //发送好友请求方法
    public static String SEND_ADD_FRIEND = SERVER_IP + "api/Contacts/AddContact";

    //添加好友方法
    public static String ADD_FRIEND = SERVER_IP + "api/Contacts/DealWithContact";

    //查询通讯录方法
    public static String QUERY_CONTACT = SERVER_IP + "api/Contacts/PostAllContact";

    //查询通讯录请求
    public static String QUERY_REQUEST_CONTACT = SERVER_IP + "api/Contacts/PostAllRequest";

    //上传头像
    public static String ADD_PICTURE = SERVER_IP + "api/Files/IconUpload";



    /**
     * The response codes are Strings, so matching a value against them needs equals, not ==, which
     * compares references.
     */
    public static String SUCCESS_CODE = "200";

    /**
     * Kept as text like SUCCESS_CODE, so a reply code of another type will not match without
     * conversion.
     */
    public static String FAILED_CODE = "10002";

    public static String PHONE_CODE = "10003";


    //我的
    public static String[] MAIN_MY_TEXT = {"个人信息","个人账户","党员认证","我的收藏","设置"};
    /**
     * Five icons, one for each MAIN_MY_TEXT label in the same order; adding a label without an
     * icon here leaves the last label with no icon at its index.
     */
    public static int[] MAIN_MY_IMG = {R.mipmap.my_my,R.mipmap.my_account,R.mipmap.my_renzheng,R.mipmap.my_collect,R.mipmap.my_setting};
    //党员风采

    public static String[] DYFW_TEXT = {
            "中央精神",
            "先进事迹",
            "制度作风",
            "反腐倡廉",
            "活动党课",
            "基层党建",
            "莲湖党史",
            "党委规章"
    };
    /**
     * Eight icons matched position by position with the eight DYFW_TEXT labels.
     */
    public static int[] DYFW_IMG = {
            R.mipmap.dyfw_zyjs,
            R.mipmap.xjsj,
            R.mipmap.dyfw_zdzf,
            R.mipmap.dyfw_ffcl,
            R.mipmap.dyfw_hddk,
            R.mipmap.dyfw_jcdj,
            R.mipmap.lhds,
            R.mipmap.dyfw_dwgz
    };
    //组织风采
    public static String[] ZS_TEXT = {"党费缴纳",
            "组织关系",
            "党龄管理",
            "非公党建",
            "精准扶贫",
            "在线调查",
            "党建专题",
            "我要投稿"
    };
    /**
     * Eight icons paired by index with the eight ZS_TEXT labels; reordering one array without the
     * other swaps the icon shown for a label.
     */
    public static int[] ZS_IMG = {R.mipmap.zs_dfjn,
            R.mipmap.zs_zzgx,
            R.mipmap.zs_dl,
            R.mipmap.zs_fg,
            R.mipmap.zs_jzfp,
            R.mipmap.zs_zxdc,
            R.mipmap.zs_djzt,
            R.mipmap.zs_wytg
    };
    //党员活动
    public static String[] DYHD_TEXT = {"党圈","即时信息","通讯录"};
    /**
     * Three icons, in the same order as the three DYHD_TEXT labels.
     */
    public static int[] DYHD_IMG = {R.mipmap.dq,R.mipmap.msg,R.mipmap.txl};

    //便民服务
    public static String[] BMFW_TEXT = {"充值中心",
            "生活缴费",
            "城市服务",
            "医疗健康",
            "快递查询",
            "外卖",
            "地铁购票",
            "订购机票"};
    /**
     * Eight icons aligned by index with the eight BMFW_TEXT labels.
     */
    public static int[] BMFW_IMG = {R.mipmap.bmfw_czzx,
            R.mipmap.bmfw_shjf,
            R.mipmap.bmfw_csfw,
            R.mipmap.bmfw_yljk,
            R.mipmap.bmfw_kdcx,
            R.mipmap.bmfw_wm,
            R.mipmap.bmfw_dtgp,
            R.mipmap.bmfw_dgjp
    };


}
