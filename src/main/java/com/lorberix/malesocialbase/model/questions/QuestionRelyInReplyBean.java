/*
 * Holds one reply in a question thread as plain mutable fields: who wrote it, the post's own time,
 * counts and text, and the comment it answers along with that comment's author. There is no logic
 * beyond getters and setters, so every String starts null and isTutor starts false until a caller
 * sets them.
 */
package com.lorberix.malesocialbase.model.questions;

public class QuestionRelyInReplyBean {
    /*
    *author
    * */
    private String headPhoto;//":"头像",
    private String name;//":"昵称",
    private String signing;//":"签名",
    /**
     * The accessors are isTutor() and setTutor(), so JavaBeans introspection sees a boolean
     * property named "tutor", not "isTutor". FansFocusesBean stores the same idea as an int.
     */
    private boolean isTutor; //是否为导师
    /*
    * question info
    * */
    private String postTime;//":"发布时间",
    /**
     * Like-count and reply-count are kept as String, so callers must parse them before doing
     * arithmetic, and an unset count is null rather than 0.
     */
    private String upNumber;//":"点赞数量",
    private String replyNumber;//":"回复数",
    private String content;//":"内容",

    /*
    * reply info
    * */
    private String replyCommentContent;//":"回复评论内容",
    private String replyNickName;//":"被回复昵称",
    /**
     * Unlike FansFocusesBean's int userId, this id is a String, so ids from the two beans cannot
     * be compared directly.
     */
    private String replyUserId;

    //====================================================getter and setter=========================================

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSigning() {
        return signing;
    }

    public void setSigning(String signing) {
        this.signing = signing;
    }

    public boolean isTutor() {
        return isTutor;
    }

    public void setTutor(boolean tutor) {
        isTutor = tutor;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getUpNumber() {
        return upNumber;
    }

    public void setUpNumber(String upNumber) {
        this.upNumber = upNumber;
    }

    public String getReplyNumber() {
        return replyNumber;
    }

    public void setReplyNumber(String replyNumber) {
        this.replyNumber = replyNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyCommentContent() {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent) {
        this.replyCommentContent = replyCommentContent;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }
}
