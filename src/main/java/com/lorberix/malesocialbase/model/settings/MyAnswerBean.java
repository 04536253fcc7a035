/*
 * Holds one row of the user's own answers: which question was answered, the answer text, its time
 * and its praise and comment counts, all kept in plain accessors.
 */
package com.lorberix.malesocialbase.model.settings;

public class MyAnswerBean {
    private int articleId; // 所回答问题的 id
    private String mainTitle; // 所回答问题的标题
    /**
     * The answer's own text, as opposed to mainTitle, which belongs to the question.
     */
    private String commentContent;
    private String timeStr;
    private int praiseCount;
    /**
     * Held as text while praiseCount is an int, so any arithmetic on it needs a parse first.
     */
    private String commentCount;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }
}
