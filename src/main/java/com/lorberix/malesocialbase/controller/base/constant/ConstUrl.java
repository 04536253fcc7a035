/*
 * Holds the backend endpoint addresses. Each full URL is built once, at class initialization, by
 * getUrl joining a base, a module path and a file name. Every built URL uses HTTP_BASE, so
 * changing that one constant moves every endpoint together.
 */
package com.lorberix.malesocialbase.controller.base.constant;

public class ConstUrl {
    public static final String HTTP_BASE = "http://api.qa-service.example/tls";
    public static final String HTTP_BASE_ST = "http://203.0.113.10:8080/tls";
    public static final String HTTP_BASE_SHARE = "http://203.0.113.20/tls";

    /**
     * Module paths. Each starts with a slash and has none at the end, because getUrl adds no
     * separator between the pieces it joins.
     */
    public static final String ACCOUNT = "/account";
    public static final String ARTICLE = "/article";
    public static final String REPLY = "/articlecomment";
    public static final String CHANNEL = "/cate";
    public static final String BANNER = "/banner";
    public static final String THUMBSUP = "/praise";
    public static final String COLLECTION = "/collection";
    public static final String FOLLOW = "/userAttention";
    public static final String PROFILE = "/profile";
    public static final String WEB = "/H5";


    /**
     * These initializers run in declaration order during class initialization. They can call
     * getUrl, which is declared below them, because methods need no initialization and the bases
     * are compile-time constants. For example, REGISTER is HTTP_BASE followed by "/account" and
     * then "/register.do", joined as is.
     */
    public static final String REGISTER = getUrl(HTTP_BASE,ACCOUNT,"/register.do");
    public static final String LOGIN = getUrl(HTTP_BASE,ACCOUNT,"/login.do");
    public static final String THIRDLOGIN = getUrl(HTTP_BASE,ACCOUNT,"/thirdLogin.do");
    public static final String GETPASSWORD = getUrl(HTTP_BASE,ACCOUNT,"/getPassword.do");
    public static final String CHECKACCOUNT = getUrl(HTTP_BASE,ACCOUNT,"/checkAccount.do");

    public static final String REQUESTARTICLE = getUrl(HTTP_BASE,ARTICLE,"/selectArticlesList.do");
    public static final String GETARTICLECONTENT = getUrl(HTTP_BASE,ARTICLE,"/getArticle.do");

    public static final String POSTREPLY = getUrl(HTTP_BASE,REPLY,"/insertcomment.do");
    public static final String GETREPLY = getUrl(HTTP_BASE,REPLY,"/getcomment.do");
    public static final String GETHOSTREPLY = getUrl(HTTP_BASE,REPLY,"/getLandlordComment.do");
    public static final String DELETECOMMENT = getUrl(HTTP_BASE,ARTICLE,"/deletecomment.do");

    public static final String GETMYCHANNELS = getUrl(HTTP_BASE,CHANNEL,"/selectMyCategory.do");
    public static final String GETALLCHANNELS = getUrl(HTTP_BASE,CHANNEL,"/selectAllCategory.do");
    public static final String UPDATEMYCHANNELS = getUrl(HTTP_BASE,CHANNEL,"/updateMyCategory.do");
    public static final String HOTCHANNELS = getUrl(HTTP_BASE,CHANNEL,"/selectHotCategory.do");
    public static final String GETBANNER = getUrl(HTTP_BASE,BANNER,"/getBanner.do");

    public static final String CANCELTHUMBSUP = getUrl(HTTP_BASE,THUMBSUP,"/cancelpraise.do");
    public static final String GIVETHUMBSUP = getUrl(HTTP_BASE,THUMBSUP,"/praise.do");
    public static final String CHECKTHUMBSUP = getUrl(HTTP_BASE,THUMBSUP,"/isPraised.do");

    public static final String GETCOLLECTION = getUrl(HTTP_BASE,COLLECTION,"/getcollection.do");
    public static final String DOCOLLECT = getUrl(HTTP_BASE,COLLECTION,"/insertcollection.do");
    public static final String CANCELCOLLECTION = getUrl(HTTP_BASE,COLLECTION,"/deletecollection.do");
    public static final String CHECKCOLLECTION = getUrl(HTTP_BASE,COLLECTION,"/isCollected.do");

    public static final String GETMYFOLLOWINGLIST = getUrl(HTTP_BASE,FOLLOW,"/myattentionlist.do");
    public static final String DOFOLLOW = getUrl(HTTP_BASE,FOLLOW,"/attendOperation.do");
    public static final String CHECKFOLLOWING = getUrl(HTTP_BASE,FOLLOW,"/isAttented.do");

    /**
     * Endpoints for the user's own content. GETMYANSWERLIST and GETMYCOLLECTIONLIST resolve to
     * exactly the same strings as GETREPLY and GETCOLLECTION.
     */
    public static final String POSTQUESTIONS = getUrl(HTTP_BASE,ARTICLE,"/insertQestionArticle.do");
    public static final String GETMYASKLIST = getUrl(HTTP_BASE,ARTICLE,"/selectMyActicleList.do");
    public static final String GETMYANSWERLIST = getUrl(HTTP_BASE,REPLY,"/getcomment.do");
    public static final String GETMYCOLLECTIONLIST = getUrl(HTTP_BASE,COLLECTION,"/getcollection.do");
    public static final String GETMYUSERINFO = getUrl(HTTP_BASE,PROFILE,"/myprofile.do");
    public static final String UPDATEUSERINFO = getUrl(HTTP_BASE,PROFILE,"/updateMyProfile.do");
    public static final String UPLOADPHOTO = getUrl(HTTP_BASE,PROFILE,"/updateHeadImag.do");
    public static final String GETMYFOLLOWERS = getUrl(HTTP_BASE,FOLLOW,"/attentminelist.do");

    /**
     * SHARE points to a page under the "/H5" module rather than to a ".do" action, and it is built
     * from HTTP_BASE like the rest.
     */
    public static final String SHARE = getUrl(HTTP_BASE,WEB,"/articleShow.html");


    /**
     * Plain string concatenation with no checks. A null argument becomes the text "null" in the
     * result, and missing or doubled slashes pass through unchanged.
     */
    public static final String getUrl(String base,String child,String url) {
        return base+child+url;
    }
}
