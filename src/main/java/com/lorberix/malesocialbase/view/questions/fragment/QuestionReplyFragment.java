/*
 * Shows one reply, taken from the hosting activity's intent, with its author, content, time and
 * counts. Below it are two paged lists of replies to that reply: a "hot" list and a normal list,
 * both filled by one request. getReply requests the pages held in mHotPageNow and mNormalPageNow,
 * and callers advance both counters together. The fragment calls into QuestionReplyActivity to
 * focus or clear the bottom editor and to update the host's thumbs-up count and state. A thumbs-up
 * first asks the server whether the user already praised the reply, then cancels or gives the
 * praise. Posting a reply clears both lists and reloads from page 1.
 */
package com.lorberix.malesocialbase.view.questions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.base.adapter.SelectiveDialogAdapter;
import com.lorberix.malesocialbase.controller.main.manager.ReplyManager;
import com.lorberix.malesocialbase.controller.main.manager.ThumbsUpManager;
import com.lorberix.malesocialbase.controller.questions.adapter.QuestionDetailReplyListViewAdapter;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.main.PraiseCheckingBean;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.model.main.ReplyListBean;
import com.lorberix.malesocialbase.model.main.ThumbsUpBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.UiUtils;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionReplyActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.uikit.dialog.SelectiveDialog;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.scroll.ObservedScrollView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 回复的回复页
public class QuestionReplyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Circular avatar of the host reply's author; showQuestionInfo makes it clickable so it opens
     * that author's main page.
     */
    private SimpleDraweeView mHeadPhoto;

    /**
     * Rebuilt on every startSelectiveDialog call, so these three fields always refer to the most
     * recently opened dialog.
     */
    private SelectiveDialog mSelectiveDialog;
    private SelectiveDialogAdapter mSelectiveDialogAdapter;
    private ListView mSelectiveList;

    private TextView mNameText;
    private TextView mSigningText;
    private TextView mTitleLogo;
    private TextView mContent;
    private TextView mTimeText;
    /**
     * Set once from the host reply's praise count; later thumbs-up changes are reported to the
     * activity through setUpCount instead of this text.
     */
    private TextView mUpCountText;
    /**
     * Starts as the host reply's comment count, then after each successful load shows how many
     * normal replies have been loaded.
     */
    private TextView mReplyCountText;

    /**
     * Both lists have their heights recomputed by UiUtils after every load so that all loaded rows
     * are laid out.
     */
    private LoadMoreListView mHotReplyList;
    private LoadMoreListView mNormalReplyList;
    private View mHotTitle;
    private View mNormalTitle;

    private QuestionDetailReplyListViewAdapter mHotReplyAdapter;
    private QuestionDetailReplyListViewAdapter mNormalReplyAdapter;

    /**
     * Backing data handed to the adapters in startHotReplyList and startNormalReplyList; each
     * loaded page is appended, and the lists are cleared only after a successful post.
     */
    private List<ReplyBean> mHotReplyBeanList = new ArrayList<>();
    private List<ReplyBean> mNormalReplyBeanList = new ArrayList<>();

    private View mBottomEdit;

    /**
     * The host reply from the "questionReplyBean" extra; nearly every method dereferences it or
     * its user, so the extra must be present.
     */
    private ReplyBean mReplyInfo;
    /**
     * Target for a reply to a listed reply, set from the dialog's 评论 entry or an adapter reply
     * callback; sendPost reads it for any type other than TYPE_POST_REPLY_HOST.
     */
    private ReplyBean mWouldReplyBean;

    private ObservedScrollView mScrollView;
    private ImageView mScrollIcon;

    /**
     * Counts consecutive scroll callbacks at the bottom, so only the first one starts a load;
     * leaving the bottom resets it to 0.
     */
    private int mCalCount = 0;

    private OnFragmentClickedListener mListener;

    /**
     * Article id from the "ArticleId" extra, 0 when absent; sent with every load and post.
     */
    private int mArticleId;


    /**
     * Next page to request: both start at 1 and become 2 once the first load has been issued.
     */
    private int mNormalPageNow = 1;
    private int mHotPageNow = 1;

    // 滚动位移系数
    public static int SCROLL_LIMIT = 3;

    /**
     * Reply types for sendPost: TYPE_POST_REPLY_HOST answers the displayed reply, and any other
     * value answers mWouldReplyBean.
     */
    public static int TYPE_POST_REPLY_HOST = 0;
    public static int TYPE_POST_REPLY_COMMENT = 1;

    /**
     * Load-more footer of the hot list, created in startHotReplyList; getReply hides it when the
     * server returns no result.
     */
    private View mLoadMore;

    /**
     * Mirrors the activity's editor state through OnEditorChangeListener; while true, tapping a
     * list row only clears the editor focus.
     */
    private boolean isOnEditType = false;

    /**
     * Reads the intent extras before anything else, then builds the views. initView must come
     * before showQuestionInfo, because showQuestionInfo fills the found views and issues the first
     * load. The final check only sets the activity's thumbs-up indicator for the host reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_detail_reply, container, false);

        // 获取数据
        mReplyInfo = getActivity().getIntent().getExtras().getParcelable("questionReplyBean");
        mArticleId = getActivity().getIntent().getIntExtra("ArticleId", 0);

        // 初始化控件
        initView(v);

        // 展示数据
        showQuestionInfo();

        // 检查是否已点赞
        checkThumbsUp("1", mReplyInfo, "" + User.getInstance().getUser().getUserId(), true);

        return v;
    }

    @Override
    public void onResume() {
        // Scrolling to y = 20 stays under the 30-pixel threshold of the scroll listener, so the
        // back-to-top icon remains hidden.
        super.onResume();

        // 滚动到接近顶部的位置
        mScrollView.smoothScrollTo(0, 20);

    }

    /**
     * Looks up the views and wires the scroll, list-click and editor-state listeners. The cast of
     * getActivity() requires this fragment to be hosted by QuestionReplyActivity.
     */
    private void initView(View v) {
        mHeadPhoto = (SimpleDraweeView) v.findViewById(R.id.detail_tutor_header_photo);
        mHotTitle = v.findViewById(R.id.question_detail_reply_hot_title);
        mNormalTitle = v.findViewById(R.id.question_detail_reply_normal_title);
        mNameText = (TextView) v.findViewById(R.id.detail_tutor_header_name);
        mSigningText = (TextView) v.findViewById(R.id.detail_tutor_header_title);
        mTitleLogo = (TextView) v.findViewById(R.id.question_title);
        mContent = (TextView) v.findViewById(R.id.question_detail_reply_in_reply_content);
        // The shared layout's review-reply and follow controls are not used on this page.
        v.findViewById(R.id.question_detail_reply_review_reply).setVisibility(View.GONE);
        v.findViewById(R.id.detail_tutor_header_focus).setVisibility(View.GONE);
        mTimeText = (TextView) v.findViewById(R.id.question_time);
        mUpCountText = (TextView) v.findViewById(R.id.question_social_bar_up_count);
        mReplyCountText = (TextView) v.findViewById(R.id.question_social_bar_discuss_count);

        mHotReplyList = (LoadMoreListView) v.findViewById(R.id.question_detail_reply_in_reply_hot_list);
        mNormalReplyList = (LoadMoreListView) v.findViewById(R.id.question_detail_reply_in_reply_normal_list);

        mScrollView = (ObservedScrollView) v.findViewById(R.id.question_detail_reply_scrollview);
        mScrollIcon = (ImageView) v.findViewById(R.id.question_detail_reply_scroll_2_top_icon);

        // 设置图片
        RoundingParams roundingParams = RoundingParams.asCircle();
        // Draws the avatar as a circle with a 2-pixel ring in main_color.
        roundingParams.setBorderWidth(2f);
        roundingParams.setBorderColor(getResources().getColor(R.color.main_color));
        mHeadPhoto.getHierarchy().setRoundingParams(roundingParams);

        // 点击监听
        mScrollIcon.setOnClickListener(this);
        // The back-to-top icon starts hidden and appears only when the scroll listener sees an
        // upward scroll.
        mScrollIcon.setVisibility(View.GONE);

        // 设置空列表视图
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_reply, null);
        ((ViewGroup) mNormalReplyList.getParent()).addView(emptyView);
        mNormalReplyList.setEmptyView(emptyView);

        // 设置scrollView的滑动监听
        mScrollView.setScrollViewListener(new ObservedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                // Near the top (y ≤ 30) the icon is always hidden. Further down, a move of more
                // than SCROLL_LIMIT toggles it: y going from 200 to 190 (upward) shows it, 190 to
                // 200 hides it, and a 2-pixel change leaves it as it was.
                if (y <= 30) {
                    mScrollIcon.setVisibility(View.GONE);
                } else {
                    if (oldy > y && Math.abs(oldy - y) > SCROLL_LIMIT) {
                        mScrollIcon.setVisibility(View.VISIBLE);
                    } else if (oldy < y && Math.abs(oldy - y) > SCROLL_LIMIT) {
                        mScrollIcon.setVisibility(View.GONE);
                    }
                    // The bottom is reached when viewport height plus scroll offset equals the
                    // content height, e.g. 800 + 1200 == 2000.
                    View self = mScrollView.getChildAt(0);

                    if (mScrollView.getHeight() + mScrollView.getScrollY() == self.getHeight()) {
                        // Repeated callbacks while resting at the bottom raise mCalCount past 1,
                        // so only the first starts a load; scrolling away resets it.
                        mCalCount++;
                        if (1 == mCalCount) {
                            // Puts the normal list into its loading state; getReply's callbacks
                            // end it with onDataReady or onNoDataLoaded.
                            mNormalReplyList.onDataLoading();
                            // getReply reads the page counters when it is called, so this request
                            // uses the current pages and the counters advance only afterwards.
                            // For example, after the first load both are 2, so reaching the
                            // bottom requests page 2 of each list and leaves them at 3.
                            getReply("" + mArticleId, "" + mReplyInfo.getCommentId(), "" + User.getInstance().getUser().getUserId());
                            mNormalPageNow++;
                            mHotPageNow++;
                        }
                    } else {
                        mCalCount = 0;
                    }
                }
            }
        });

        mHotReplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last loaded bean are ignored, so only real reply rows open
                // the dialog.
                if (position <= mHotReplyBeanList.size() - 1) {
                    if (isOnEditType) {
                        ((QuestionReplyActivity) getActivity()).clearBottomEditFocus();
                    } else {
                        startSelectiveDialog(mHotReplyBeanList.get(position));
                    }
                }
            }
        });

        mNormalReplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= mNormalReplyBeanList.size() - 1) {
                    // While the editor is active, a tap only leaves edit mode instead of opening
                    // the action dialog.
                    if (isOnEditType) {
                        ((QuestionReplyActivity) getActivity()).clearBottomEditFocus();
                    } else {
                        startSelectiveDialog(mNormalReplyBeanList.get(position));
                    }
                }

            }
        });

        ((QuestionReplyActivity) getActivity()).setOnEditorChangeListener(new QuestionReplyActivity.OnEditorChangeListener() {
            @Override
            public void changedToNormal() {
                isOnEditType = false;
            }

            @Override
            public void changedToEditType() {
                isOnEditType = true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The icon scrolls back to y = 20; the avatar opens MainPageActivity with the host
        // author's id passed as a string "UserId".
        if (mScrollIcon == view) {
            mScrollView.smoothScrollTo(0, 20);
        } else if (mHeadPhoto == view) {
            // 进入主页
            Intent toMain = new Intent(getActivity(), MainPageActivity.class);
            toMain.putExtra("UserId", "" + mReplyInfo.getUser().getUserId());
            startActivity(toMain);
        }
    }

    public void setOnFragmentClickedListener(OnFragmentClickedListener listener) {
        mListener = listener;
    }

    public interface OnFragmentClickedListener {
        void onClicked(View view);
    }

    /**
     * Creates a fresh dialog with three actions for the given reply. Clicks are dispatched by
     * comparing the row title, so the strings passed to addTitle and the comparisons below must
     * match exactly.
     */
    public void startSelectiveDialog(final ReplyBean bean) {
        mSelectiveDialog = new SelectiveDialog(getActivity(), R.style.PostDialog);
        mSelectiveList = mSelectiveDialog.getListView();

        mSelectiveDialogAdapter = new SelectiveDialogAdapter();
        mSelectiveDialogAdapter.addTitle("评论");
        mSelectiveDialogAdapter.addTitle("点赞");
        mSelectiveDialogAdapter.addTitle("个人主页");
        mSelectiveList.setAdapter(mSelectiveDialogAdapter);

        mSelectiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("评论".equals(mSelectiveDialogAdapter.getTitle(position))) {
                    // 评论
                    // 获取内容 点击后 当前bean就是回复对象
                    mWouldReplyBean = bean;
                    // The target is stored even when the reply has no user, but the editor is
                    // focused with the "回复<nickname>://" prefix only when a user exists.
                    if (mWouldReplyBean.getUser() != null) {
                        ((QuestionReplyActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyBean.getUser().getNickName() + "://");
                    }
                    mSelectiveDialog.dismiss();
                } else if ("点赞".equals(mSelectiveDialogAdapter.getTitle(position))) {
                    // 点赞
                    if (!isLogin()) {
                        // Guests are sent to the login screen by isLogin, and the dialog closes
                        // without any request.
                        mSelectiveDialog.dismiss();
                        return;
                    }
                    // isHost is false, so on success the counts of the matching beans in both
                    // lists change, not the host reply's.
                    checkThumbsUpForReply("1", bean, "" + User.getInstance().getUser().getUserId(), false);
                    mSelectiveDialog.dismiss();

                } else if ("个人主页".equals(mSelectiveDialogAdapter.getTitle(position))) {
                    // 进入个人主页
                    if (bean.getUser() != null) {
                        Intent toMain = new Intent(getActivity(), MainPageActivity.class);
                        toMain.putExtra("UserId", "" + bean.getUser().getUserId());
                        startActivity(toMain);
                    }
                    mSelectiveDialog.dismiss();
                }
            }
        });

        mSelectiveDialog.show();
    }

    /**
     * Fills the header from mReplyInfo, whose user must be non-null. The adapters and load-more
     * footer are created before the first getReply, because its callback uses them.
     */
    private void showQuestionInfo() {
        AuthorBean author = mReplyInfo.getUser();

        mHeadPhoto.setImageURI(author.getHeadImage());
        mNameText.setText(author.getNickName());
        mSigningText.setText(author.getUserTitle());
        mContent.setText(mReplyInfo.getCommentContent());
        mTimeText.setText(mReplyInfo.getCommentTime());
        mUpCountText.setText(mReplyInfo.getPraiseCount() + "");
        mReplyCountText.setText(mReplyInfo.getCommentCount() + "");

        startHotReplyList();
        startNormalReplyList();

        // 设置头像监听
        mHeadPhoto.setOnClickListener(this);

        // First load requests page 1 of both lists; the counters then become 2, so the next load
        // asks for page 2.
        getReply("" + mArticleId, "" + mReplyInfo.getCommentId(), "" + User.getInstance().getUser().getUserId());
        mNormalPageNow++;
        mHotPageNow++;

        ((QuestionReplyActivity) getActivity()).setUpCount(mReplyInfo.getPraiseCount());

        // 使用接口回调实现当 adapter中绑定的VIEW点击后的相关 "要在外部实现的"事件
        mHotReplyAdapter.setOnReplyListener(new QuestionDetailReplyListViewAdapter.ReplyListener() {
            @Override
            public void onClick2ReplyListener(View v, int position) {
                mWouldReplyBean = mHotReplyBeanList.get(position);
                if (mWouldReplyBean.getUser() != null) {
                    ((QuestionReplyActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyBean.getUser().getNickName() + "://");
                }
            }
        });

        // 使用接口回调实现当 adapter中绑定的VIEW点击后的相关 "要在外部实现的"事件
        mHotReplyAdapter.setOnThumbsUpListener(new QuestionDetailReplyListViewAdapter.ThumbsUpListener() {
            @Override
            public void onThumbsUpMe(View v, int position) {
                // Guests are redirected to login; otherwise the praise is checked and then toggled
                // for that reply.
                if (!isLogin()) {
                    return;
                }
                checkThumbsUpForReply("1", mHotReplyBeanList.get(position), "" + User.getInstance().getUser().getUserId(), false);
            }
        });

        mNormalReplyAdapter.setOnReplyListener(new QuestionDetailReplyListViewAdapter.ReplyListener() {
            @Override
            public void onClick2ReplyListener(View v, int position) {
                // Same as the hot-list callback, but the position indexes the normal list.
                mWouldReplyBean = mNormalReplyBeanList.get(position);
                if (mWouldReplyBean.getUser() != null) {
                    ((QuestionReplyActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyBean.getUser().getNickName() + "://");
                }
            }
        });

        mNormalReplyAdapter.setOnThumbsUpListener(new QuestionDetailReplyListViewAdapter.ThumbsUpListener() {
            @Override
            public void onThumbsUpMe(View v, int position) {
                if (!isLogin()) {
                    return;
                }
                checkThumbsUpForReply("1", mNormalReplyBeanList.get(position), "" + User.getInstance().getUser().getUserId(), false);
            }
        });
    }

    /**
     * The hot list starts hidden with a load-more footer; getReply reveals it once a response
     * carries hot items.
     */
    private void startHotReplyList() {
        mLoadMore = View.inflate(getActivity(), R.layout.item_detail_loadmore, null);
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the hot list's load-more row asks for the next page of both lists.
                getReply("" + mArticleId, "" + mReplyInfo.getCommentId(), "" + User.getInstance().getUser().getUserId());
                mHotPageNow++;
                mNormalPageNow++;
            }
        });

        // The footer is attached before the adapter is set.
        mHotReplyList.addLoadMoreView(mLoadMore);

        mHotReplyAdapter = new QuestionDetailReplyListViewAdapter(getActivity());
        mHotReplyAdapter.setReplyList(mHotReplyBeanList);
        mHotReplyList.setAdapter(mHotReplyAdapter);
        mHotReplyList.setVisibility(View.GONE);
    }

    private void startNormalReplyList() {
        mNormalReplyAdapter = new QuestionDetailReplyListViewAdapter(getActivity());
        mNormalReplyAdapter.setReplyList(mNormalReplyBeanList);
        mNormalReplyList.setAdapter(mNormalReplyAdapter);
    }

    /**
     * Loads the next hot and normal pages in one request. The host reply's comment id is sent
     * alongside the commentId parameter, and every caller passes that same id. Success appends the
     * new beans and refreshes both adapters and list heights.
     */
    private void getReply(String articleId, String commentId, String userId) {
        ReplyManager.getReplyForReplyInQuestion((BaseActivity) getActivity(),
                articleId, userId, mReplyInfo.getCommentId() + "", commentId,
                mHotPageNow + "", mNormalPageNow + "", new HttpUiCallBack<ReplyListBean>() {

                    @Override
                    public void onSuccess(BaseActivity activity, ReplyListBean result) {
                        // A null result is treated as no more data: the footer hides and the
                        // normal list shows its no-data state.
                        if (result == null) {
                            mLoadMore.setVisibility(View.GONE);
                            mNormalReplyList.onNoDataLoaded();
                        } else {
                            // An empty hot page hides the footer; the hot list and its title
                            // become visible only when a page carries hot items.
                            if (result.getHotlist().isEmpty()) {
                                mHotReplyList.getLoadMoreView().setVisibility(View.GONE);
                            } else {
                                mHotTitle.setVisibility(View.VISIBLE);
                                mHotReplyList.setVisibility(View.VISIBLE);
                            }

                            if (!result.getCatlist().isEmpty()) {
                                mNormalTitle.setVisibility(View.VISIBLE);
                            }

                            // New beans are appended after those already loaded, so pages
                            // accumulate in request order.
                            mHotReplyBeanList.addAll(result.getHotlist());
                            mHotReplyAdapter.notifyDataSetChanged();

                            mNormalReplyBeanList.addAll(result.getCatlist());
                            mNormalReplyAdapter.notifyDataSetChanged();

                            // Heights are recomputed after the adapters change, so the new rows
                            // are included.
                            UiUtils.setListViewHeightBasedOnChildren(mHotReplyList);
                            UiUtils.setListViewHeightBasedOnChildren(mNormalReplyList);
                            // The count shown is the total held in mNormalReplyBeanList, over all
                            // pages loaded so far.
                            mReplyCountText.setText(mNormalReplyBeanList.size() + "");
                            mNormalReplyList.onDataReady();
                        }
                    }

                    // Every caller moves both counters on after the request, so a failed request
                    // moves them back and the same pages are asked for next time.
                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        MaleToast.showFailureMsg(getActivity(), tip);
                        mNormalReplyList.onDataReady();
                        mHotPageNow--;
                        mNormalPageNow--;
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        MaleToast.showFailureMsg(getActivity(), "发生网络错误！请重试。");
                        mNormalReplyList.onDataReady();
                        mHotPageNow--;
                        mNormalPageNow--;
                    }
                });
    }


    /**
     * Posts content as a reply to the reply whose id is commentId. On success both lists are
     * cleared and reloaded from page 1, leaving the counters at 2. Failures only show a toast and
     * keep the loaded lists.
     */
    private void postReplyForReply(String content, String commentId) {
        ReplyManager.postReplyForReplyInQuestion((BaseActivity) getActivity(),
                mArticleId + "", content, User.getInstance().getUser().getUserId() + "", mReplyInfo.getCommentId() + "",
                commentId, new HttpUiCallBack<ReplyBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, ReplyBean result) {
                        mHotPageNow = 1;
                        mNormalPageNow = 1;
                        mHotReplyBeanList.clear();
                        mNormalReplyBeanList.clear();

                        getReply("" + mArticleId, "" + mReplyInfo.getCommentId(), "" + User.getInstance().getUser().getUserId());
                        mHotPageNow++;
                        mNormalPageNow++;
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {
                        MaleToast.showFailureMsg(getActivity(), tip);
                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {
                        MaleToast.showMessage(getActivity(), "发送失败");
                    }
                });
    }


    public void setBottomEdit(View v) {
        mBottomEdit = v;
    }

    // 点赞
    private void thumbsUpTheReply(final String id, String userId, final boolean isHost) {
        // Gives a praise to the reply with this id. For the host reply the local count goes up by
        // one and the activity updates its counter and indicator. For a listed reply every bean
        // with this id in both lists is bumped, then both adapters refresh. Failures change
        // nothing.
        ThumbsUpManager.giveTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId,
                new HttpUiCallBack<ThumbsUpBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, ThumbsUpBean result) {
                        if (isHost) {
                            int count = mReplyInfo.getPraiseCount();
                            mReplyInfo.setPraiseCount(++count);

                            // 通知父类修改UI
                            ((QuestionReplyActivity) getActivity()).setUpCount(count);
                            ((QuestionReplyActivity) getActivity()).hasThumbsUp();
                        } else {
                            countOneForReply(id, mHotReplyBeanList);
                            countOneForReply(id, mNormalReplyBeanList);

                            // 通知改UI
                            mHotReplyAdapter.notifyDataSetChanged();
                            mNormalReplyAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {

                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {

                    }
                });
    }

    /**
     * Returns false for guests and launches LoginActivity as a side effect; callers only need to
     * stop.
     */
    private boolean isLogin() {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Toggles the praise on the displayed host reply, after the same guest check as the list
     * actions.
     */
    public void doThumbsUp() {
        if (!isLogin()) {
            return;
        }

        checkThumbsUpForReply("1", mReplyInfo, "" + User.getInstance().getUser().getUserId(), true);
    }

    /**
     * Matches beans by comparing the numeric comment id with the parsed string id. Every match is
     * bumped and marked as praised, e.g. a count of 4 becomes 5. The id always comes from
     * getCommentId() + "", so it parses.
     */
    private void countOneForReply(String id, List list) {
        int idInt = Integer.parseInt(id);
        Iterator<ReplyBean> i = list.iterator();
        ReplyBean bean;
        int count;

        while (i.hasNext()) {
            bean = i.next();
            if (bean.getCommentId() == idInt) {
                count = bean.getPraiseCount();
                bean.setPraiseCount(++count);
                bean.setPraised(true);
            }
        }

    }

    /**
     * Mirror of thumbsUpTheReply: on success the host count, or each matching listed bean's count,
     * drops by one and the praised mark is cleared.
     */
    private void cancelThumbsup2Reply(final String id, String userId, final boolean isHost) {
        ThumbsUpManager.cancelTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId,
                new HttpUiCallBack<String>() {
                    @Override
                    public void onSuccess(BaseActivity activity, String result) {
                        if (isHost) {
                            int count = mReplyInfo.getPraiseCount();
                            mReplyInfo.setPraiseCount(--count);

                            // 通知父类修改UI
                            ((QuestionReplyActivity) getActivity()).setUpCount(count);
                            ((QuestionReplyActivity) getActivity()).cancelThumbsUp();
                        } else {
                            cancelThumbsUpForReply(id, mNormalReplyBeanList);
                            cancelThumbsUpForReply(id, mHotReplyBeanList);

                            // 通知改UI
                            mNormalReplyAdapter.notifyDataSetChanged();
                            mHotReplyAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {

                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {

                    }
                });
    }

    /**
     * Same matching as countOneForReply, but each matching bean loses one praise, e.g. 5 becomes
     * 4, and is marked as not praised.
     */
    private void cancelThumbsUpForReply(String id, List list) {
        int idInt = Integer.parseInt(id);
        Iterator<ReplyBean> i = list.iterator();
        ReplyBean bean;
        int count;

        while (i.hasNext()) {
            bean = i.next();
            if (bean.getCommentId() == idInt) {
                count = bean.getPraiseCount();
                bean.setPraiseCount(--count);
                bean.setPraised(false);
            }
        }
    }

    /**
     * Toggles a praise: the server reports whether this user already praised the reply, "Y" leads
     * to a cancel and any other value to a new praise. Type "1" is what every caller passes.
     * Failures do nothing, so a failed check changes no counts.
     */
    private void checkThumbsUpForReply(String type, final ReplyBean bean, String userId, final boolean isHost) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(),
                type, bean.getCommentId() + "", userId, new HttpUiCallBack<PraiseCheckingBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                        // 已被点赞
                        if ("Y".equals(result.getIsPraised())) {
                            cancelThumbsup2Reply(bean.getCommentId() + "", "" + User.getInstance().getUser().getUserId(), isHost);
                        } else {
                            thumbsUpTheReply(bean.getCommentId() + "", "" + User.getInstance().getUser().getUserId(), isHost);
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {

                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {

                    }
                });
    }

    /**
     * Only sets the activity's thumbs-up indicator from the server's answer and changes no counts;
     * used once when the view is created.
     */
    private void checkThumbsUp(String type, final ReplyBean bean, String userId, boolean isHost) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(),
                type, bean.getCommentId() + "", userId, new HttpUiCallBack<PraiseCheckingBean>() {
                    @Override
                    public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                        // 已被点赞
                        if ("Y".equals(result.getIsPraised())) {
                            ((QuestionReplyActivity) getActivity()).hasThumbsUp();
                        } else {
                            ((QuestionReplyActivity) getActivity()).cancelThumbsUp();
                        }
                    }

                    @Override
                    public void onFailure(BaseActivity activity, String tip) {

                    }

                    @Override
                    public void onException(BaseActivity activity, Throwable e) {

                    }
                });
    }

    /**
     * Rejects guests (opens login) and empty content before posting. A non-host type requires
     * mWouldReplyBean to have been chosen earlier through the dialog or an adapter reply callback,
     * because its comment id is read here.
     */
    public void sendPost(int type, String content) {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return;
        }

        if (TextUtils.isEmpty(content)) {
            MaleToast.showMessage(getActivity(), "请输入回复内容");
            return;
        }

        if (TYPE_POST_REPLY_HOST == type) {
            postReplyForReply(content, mReplyInfo.getCommentId() + "");
        } else {
            postReplyForReply(content, mWouldReplyBean.getCommentId() + "");
        }
    }
}
