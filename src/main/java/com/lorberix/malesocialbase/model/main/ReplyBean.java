/*
 * Carries one reply with its content, time, author, praise data and the content it replies to, and
 * can travel between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed sequence, and CREATOR.createFromParcel reads them back in that same sequence, so the two
 * must be changed together. The boolean fields travel as ints, 1 for true and 0 for false.
 * getCommentTime formats the raw time through UiUtils.parseTime, while the parcel carries the raw
 * field, so a round trip keeps the original string.
 */
package com.lorberix.malesocialbase.model.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorberix.malesocialbase.view.base.utils.UiUtils;

public class ReplyBean implements Parcelable
{

    private int index;
    private String commentContent;
    private String commentTime;
    /**
     * Independent of isPraised; setting one never changes the other.
     */
    private String praise; // 点赞状况
    private int praiseCount; // 点赞数量
    private AuthorBean user;
    private int commentId;
    private boolean isPraised;
    private String commentCount; // 单个回复的回复量
    private boolean isFollowed; // 关注
    private String replyCommentContent; // 回复者的回复
    private String replyNickName;  // 回复者的昵称
    private String replyUserId;  // 回复者的 id
    private boolean isArticleAuthor; // 作者回复
    private int floor;



    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getCommentContent()
    {
        return commentContent;
    }

    public void setCommentContent(String commentContent)
    {
        this.commentContent = commentContent;
    }

    /**
     * Returns the formatted time, not the stored value, so passing this result back into
     * setCommentTime would format it a second time.
     */
    public String getCommentTime()
    {
        return UiUtils.parseTime(commentTime);
    }

    public void setCommentTime(String commentTime)
    {
        this.commentTime = commentTime;
    }

    public String getPraise()
    {
        return praise;
    }

    public void setPraise(String praise)
    {
        this.praise = praise;
    }

    public int getPraiseCount()
    {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount)
    {
        this.praiseCount = praiseCount;
    }

    public AuthorBean getUser()
    {
        return user;
    }

    public void setUser(AuthorBean user)
    {
        this.user = user;
    }

    public int getCommentId()
    {
        return commentId;
    }

    public void setCommentId(int commentId)
    {
        this.commentId = commentId;
    }


    public boolean isPraised()
    {
        return isPraised;
    }

    public void setPraised(boolean praised)
    {
        isPraised = praised;
    }

    public String getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(String commentCount)
    {
        this.commentCount = commentCount;
    }

    public boolean isFollowed()
    {
        return isFollowed;
    }

    public void setFollowed(boolean followed)
    {
        isFollowed = followed;
    }

    public boolean isArticleAuthor()
    {
        return isArticleAuthor;
    }

    public void setArticleAuthor(boolean articleAuthor)
    {
        isArticleAuthor = articleAuthor;
    }

    public String getReplyCommentContent()
    {
        return replyCommentContent;
    }

    public void setReplyCommentContent(String replyCommentContent)
    {
        this.replyCommentContent = replyCommentContent;
    }

    public String getReplyNickName()
    {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName)
    {
        this.replyNickName = replyNickName;
    }

    public String getReplyUserId()
    {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId)
    {
        this.replyUserId = replyUserId;
    }

    public int getFloor()
    {
        return floor;
    }

    public void setFloor(int floor)
    {
        this.floor = floor;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }


    /*
      Parcelable 的序列化/反序列化机制实现
     */
    public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>()
    {
        @Override
        public ReplyBean createFromParcel(Parcel source)
        {
            // Reads must follow writeToParcel exactly: index, content, time, comment id, comment
            // count, user, praise count, praise, the three reply strings, the three flags and then
            // floor. Any mismatch shifts every later value into the wrong field.
            ReplyBean replyBean = new ReplyBean();
            replyBean.setIndex(source.readInt());
            replyBean.setCommentContent(source.readString());
            replyBean.setCommentTime(source.readString());
            replyBean.setCommentId(source.readInt());
            replyBean.setCommentCount(source.readString());
            // A null user written with writeParcelable reads back as null, so user may be null
            // after unparceling.
            replyBean.setUser(source.readParcelable(AuthorBean.class.getClassLoader()));
            replyBean.setPraiseCount(source.readInt());
            replyBean.setPraise(source.readString());

            replyBean.setReplyCommentContent(source.readString());
            replyBean.setReplyNickName(source.readString());
            replyBean.setReplyUserId(source.readString());

            // Only a stored 1 reads as true; 0 or any other int reads as false.
            replyBean.setPraised(source.readInt() == 1 ? true : false);
            replyBean.setFollowed(source.readInt() == 1 ? true : false);
            replyBean.setArticleAuthor(source.readInt() == 1 ? true : false);
            replyBean.setFloor(source.readInt());
            return replyBean;
        }

        @Override
        public ReplyBean[] newArray(int size)
        {
            return new ReplyBean[size];
        }
    };

    /**
     * The write sequence here defines the parcel layout that createFromParcel depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(index);
        dest.writeString(commentContent);
        dest.writeString(commentTime);
        dest.writeInt(commentId);
        dest.writeString(commentCount);
        dest.writeParcelable(user, flags);
        dest.writeInt(praiseCount);
        dest.writeString(praise);

        dest.writeString(replyCommentContent);
        dest.writeString(replyNickName);
        dest.writeString(replyUserId);

        // Booleans are written as ints 1 or 0 and must stay in the same position as the matching
        // reads.
        dest.writeInt(isPraised ? 1 : 0);
        dest.writeInt(isFollowed ? 1 : 0);
        dest.writeInt(isArticleAuthor ? 1 : 0);
        // To add a field, append it after floor in both this method and createFromParcel.
        dest.writeInt(floor);

    }

}
