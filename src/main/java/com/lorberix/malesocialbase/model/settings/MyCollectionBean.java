/*
 * One entry of the user's collection list: the two ids recorded when collecting, the collected
 * article and its author, each held through plain accessors.
 */
package com.lorberix.malesocialbase.model.settings;

import com.lorberix.malesocialbase.model.main.ArticleBean;

public class MyCollectionBean {
    /**
     * The collected article id (sent as cId when collecting).
     */
    private int cid;
    private int ctype; // 收藏时的 cType，即分类 id
    /**
     * Full article object nested in the entry, beside the bare id in cid.
     */
    private ArticleBean article;
    /**
     * Author of that article; see MyCollectionAuthorBean for how its id travels.
     */
    private MyCollectionAuthorBean user;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public ArticleBean getArticle() {
        return article;
    }

    public void setArticle(ArticleBean article) {
        this.article = article;
    }

    public MyCollectionAuthorBean getUser() {
        return user;
    }

    public void setUser(MyCollectionAuthorBean user) {
        this.user = user;
    }
}
