/*
 * Shows one article with its author, body and reply lists, and handles the like, collect, follow
 * and reply actions for it. onCreateView binds the views and builds the hot and normal reply
 * adapters, then asks for the article. Only when the article arrives does the page get filled, the
 * first reply pages requested and the follow state checked, so later methods that read
 * mArticleContent rely on it being set. The hot and normal lists share page counters: scrolling to
 * the bottom and the load-more footer move them forward, and posting a reply resets them to 1.
 * Like, collect and follow each ask the server for the current state first and then send the
 * opposite action, updating counts held in the article bean and shown through DetailActivity.
 */
package com.lorberix.malesocialbase.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.base.adapter.SelectiveDialogAdapter;
import com.lorberix.malesocialbase.controller.main.adapter.ReplyAdapter;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.main.manager.CollectManager;
import com.lorberix.malesocialbase.controller.main.manager.FollowManager;
import com.lorberix.malesocialbase.controller.main.manager.ReplyManager;
import com.lorberix.malesocialbase.controller.main.manager.ThumbsUpManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.model.main.ArticleContentBean;
import com.lorberix.malesocialbase.model.main.ArticleContentListBean;
import com.lorberix.malesocialbase.model.main.AuthorBean;
import com.lorberix.malesocialbase.model.main.CollectBean;
import com.lorberix.malesocialbase.model.main.CollectionCheckingBean;
import com.lorberix.malesocialbase.model.main.ContentBean;
import com.lorberix.malesocialbase.model.main.PraiseCheckingBean;
import com.lorberix.malesocialbase.model.main.ReplyBean;
import com.lorberix.malesocialbase.model.main.ReplyListBean;
import com.lorberix.malesocialbase.model.main.ThumbsUpBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.uikit.dialog.SelectiveDialog;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.scroll.ObservedScrollView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by a DetailActivity, since initView and many callbacks cast getActivity() to it.
 * The host intent supplies the article id.
 */
public class DetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Category id of the loaded article, sent with collection checks and collect requests. It
     * stays 0 until initArticleContent copies it from the article.
     */
    private int mChannelId;
    private WebView mDetailWebView;
    private View mTutorHeadFocusView;
    private SimpleDraweeView mTutorHeaderPhoto;
    private SimpleDraweeView mAuthorIntroPhoto;
    private TextView mTutorHeaderName;
    private TextView mAuthorIntroName;
    private TextView mTutorHeaderTitle;
    private TextView mAuthorIntroTitle;
    private View mAuthorFocusView;
    private View mTutorHeaderFocusLogo;
    private View mAuthorIntroFocusLogo;
    private TextView mTutorHeaderFocusText;
    private TextView mAuthorIntroFocusText;
    private TextView mAuthorIntro;
    private TextView mWritingTime;
    private TextView mFocusNumberView;
    private TextView mReplyNumberView;
    private TextView mWritingTitle;
    private ListView mSelectiveList;
    private LinearLayout mContextLayout;
    private ImageView mScrollTopIcon;
    private TextView mAllText;
    private TextView mWriterText;
    private TextView mWriterName;
    private View mAllBar;
    private View mWriterReviewBar;
    private View mAllReview;
    private View mWriterReview;
    private View mDetailView;
    private ObservedScrollView mScrollView;
    /**
     * Null until getArticleContent succeeds; until then the public getters below return empty
     * strings.
     */
    private ArticleContentListBean mArticleContent;
    /**
     * Receives only taps on the inner detail layout; see onClick.
     */
    private OnFragmentClickedListener mListener;
    private View mHotReplyHeaderView;
    private LoadMoreListView mHotReplyListView;
    private LoadMoreListView mNormalReplyListView;
    private ReplyAdapter mHotReplyAdapter;
    private ReplyAdapter mNormalReplyAdapter;
    /**
     * Values for sendPost's type argument: 0 replies to the article itself, 1 replies to the reply
     * held in mWouldReplyReplyBean.
     */
    public static final int TYPE_POST_ARTICLE_REPLY = 0;
    public static final int TYPE_POST_REPLY_REPLY = 1;
    private View mLoadMore;
    private View mHotReplyLoadMoreView;
    /**
     * True while the all-replies tab is selected and false while the author tab shows. It decides
     * which request bottom scrolling and a successful reply post make.
     */
    private boolean isAllReviewShown;
    /**
     * Mirrors the host activity's editor state through the listener registered in initView. While
     * it is true, a tap on a reply row only clears the editor's focus.
     */
    private boolean isOnEditType;

    /**
     * Reply that the next TYPE_POST_REPLY_REPLY post answers. It is set from the action dialog or
     * from a row's reply button, and sendPost reads its comment id.
     */
    private ReplyBean mWouldReplyReplyBean;
    /**
     * Most recently built action dialog. Each row tap builds a new one, and onDestroy dismisses
     * only this one.
     */
    private SelectiveDialog mSelectiveDialog;
    private SelectiveDialogAdapter mSelectiveDialogAdapter;
    /**
     * List the normal adapter draws. It holds whichever set the selected tab shows and is changed
     * in place, followed by notifyDataSetChanged.
     */
    private List<ReplyBean> mCommonReplyList = new ArrayList<>();
    /**
     * Every normal reply loaded through getReply so far, kept so the all tab can be rebuilt after
     * the author tab has replaced mCommonReplyList.
     */
    private List<ReplyBean> mAllTheCommonReplyList = new ArrayList<>();
    /**
     * Replies loaded through getReplyFromHost, paged by mHostPageNow.
     */
    private List<ReplyBean> mReplyFromMeList = new ArrayList<>();
    /**
     * Hot replies the hot adapter draws; page 1 clears it and later pages append to it.
     */
    private List<ReplyBean> mHotReplyList = new ArrayList<>();
    /**
     * Next hot and normal page numbers for getReply, both starting at 1. They move together on
     * load-more and on bottom scrolling, and drop back by one when a request yields no result.
     */
    private int mHotPageNow = 1;
    private int mNormalPageNow = 1;
    /**
     * Smallest scroll step, in pixels per callback, that changes the scroll-to-top icon; steps of
     * this size or less leave the icon as it is.
     */
    public static int SCROLL_LIMIT = 3;
    /**
     * Next page for getReplyFromHost. It moves forward after each successful load and goes back to
     * 1 after a reply is posted.
     */
    private int mHostPageNow = 1;
    /**
     * Counts consecutive scroll callbacks that report the bottom edge, so only the first of them
     * starts a load. Any position off the bottom sets it back to 0.
     */
    private int mCalCount = 0;
    /**
     * Set once a getReply page returns no normal replies; after that, reaching the bottom in the
     * all tab requests nothing more. No code in this class sets it back to false.
     */
    private boolean isNormalListEmpty;

    /**
     * Lets the host react to taps on the article body area.
     */
    public interface OnFragmentClickedListener {
        void onClicked(View v);
    }

    /**
     * Returns the loaded article's title, or an empty string before the article has arrived or
     * when it has no title.
     */
    public String getTitle() {
        String title = "";
        if (null != mArticleContent && null != mArticleContent.getTitle()) {
            title = mArticleContent.getTitle();
        }
        return title;
    }

    /**
     * Returns the article id, or an empty string before the article has arrived. The guard tests
     * the title, so an article with a null title also gives an empty string.
     */
    public String getArticleId() {
        String title = "";
        if (null != mArticleContent && null != mArticleContent.getTitle()) {
            title = mArticleContent.getArticleId();
        }
        return title;
    }

    /**
     * Builds nickname, full-width colon, title: nickname N and title T give "N：T". Returns an
     * empty string until both the title and the author are present.
     */
    public String getArticleDesc() {
        if (null != mArticleContent && null != mArticleContent.getTitle() && null != mArticleContent.getAuthor()) {
            return mArticleContent.getAuthor().getNickName() + "：" + mArticleContent.getTitle();
        }
        return "";
    }

    /**
     * The article id comes from the host intent's ArticleId extra, or 0 if it is absent. Views are
     * bound before the adapters are built, and both adapters exist before the article request goes
     * out, so the reply request made in its success callback has adapters to notify.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);
        int articleId = getActivity().getIntent().getIntExtra("ArticleId", 0);
        initView(v);
        startHotReviewList();
        startNormalReviewList();
        getArticleContent(articleId);
        return v;
    }

    /**
     * Dismisses an action dialog that is still open, because a dialog left showing after its
     * activity ends leaks its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mSelectiveDialog && mSelectiveDialog.isShowing()) {
            mSelectiveDialog.dismiss();
        }
    }

    /**
     * Binds every view field, routes clicks to this fragment's onClick, and installs the scroll,
     * row-tap and editor-state listeners. It must run before startHotReviewList and
     * startNormalReviewList, which use the list and tab views bound here.
     */
    private void initView(View v) {
        mTutorHeaderPhoto = (SimpleDraweeView) v.findViewById(R.id.detail_tutor_header_photo);
        mTutorHeaderName = (TextView) v.findViewById(R.id.detail_tutor_header_name);
        mTutorHeaderTitle = (TextView) v.findViewById(R.id.detail_tutor_header_title);
        mTutorHeadFocusView = v.findViewById(R.id.detail_tutor_header_focus);
        mTutorHeaderFocusText = (TextView) v.findViewById(R.id.detail_tutor_header_focus_text);
        mTutorHeaderFocusLogo = v.findViewById(R.id.detail_tutor_header_focus_logo);
        mWritingTitle = (TextView) v.findViewById(R.id.detail_title_title);
        mWritingTime = (TextView) v.findViewById(R.id.detail_title_time);
        mFocusNumberView = (TextView) v.findViewById(R.id.detail_title_observed_count);
        mReplyNumberView = (TextView) v.findViewById(R.id.detail_title_discussing_count);
        mContextLayout = (LinearLayout) v.findViewById(R.id.detail_content);
        mAuthorIntroPhoto = (SimpleDraweeView) v.findViewById(R.id.detail_author_intro_photo);
        mAuthorIntroName = (TextView) v.findViewById(R.id.detail_author_intro_name);
        mAuthorIntroTitle = (TextView) v.findViewById(R.id.detail_author_intro_title);
        mAuthorFocusView = v.findViewById(R.id.detail_author_intro_focus);
        mAuthorIntroFocusText = (TextView) v.findViewById(R.id.detail_author_intro_focus_text);
        mAuthorIntroFocusLogo = v.findViewById(R.id.detail_author_intro_focus_logo);
        mAuthorIntro = (TextView) v.findViewById(R.id.detail_author_intro_intro);
        mHotReplyHeaderView = View.inflate(getActivity(), R.layout.item_detail_review_header, null);
        mHotReplyListView = (LoadMoreListView) v.findViewById(R.id.detail_hot_review_listview);
        mHotReplyLoadMoreView = View.inflate(getActivity(), R.layout.item_detail_loadmore, null);
        mNormalReplyListView = (LoadMoreListView) v.findViewById(R.id.detail_normal_review);
        mDetailWebView = (WebView) v.findViewById(R.id.detail_content_web_view);
        mAllText = (TextView) v.findViewById(R.id.detail_normal_review_header_all_review);
        mWriterText = (TextView) v.findViewById(R.id.detail_normal_review_header_writer_review);
        mAllBar = v.findViewById(R.id.detail_normal_review_header_all_bar);
        mWriterReviewBar = v.findViewById(R.id.detail_normal_review_header_writer_bar);
        mWriterName = (TextView) v.findViewById(R.id.detail_end_writer);
        mScrollView = (ObservedScrollView) v.findViewById(R.id.detail_scroll_view);
        mAllReview = v.findViewById(R.id.detail_normal_review_header_all);
        mScrollTopIcon = (ImageView) v.findViewById(R.id.detail_scroll_2_top_icon);
        // Starts hidden because the page opens at the top; handleScrollIcon shows it later.
        mScrollTopIcon.setVisibility(View.GONE);
        mWriterReview = v.findViewById(R.id.detail_normal_review_header_writer);
        mDetailView = v.findViewById(R.id.detail_inner_layout);
        mDetailView.setOnClickListener(this);
        mAllReview.setOnClickListener(this);
        mWriterReview.setOnClickListener(this);
        mTutorHeadFocusView.setOnClickListener(this);
        mAuthorFocusView.setOnClickListener(this);
        mTutorHeaderPhoto.setOnClickListener(this);
        mAuthorIntroPhoto.setOnClickListener(this);
        mScrollTopIcon.setOnClickListener(this);

        // ListView shows an empty view only if that view is in the layout, so it is added to the
        // list's parent before being set. It then appears whenever the normal adapter has no rows.
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_reply, null);
        ((ViewGroup) mNormalReplyListView.getParent()).addView(emptyView);
        mNormalReplyListView.setEmptyView(emptyView);

        // Each scroll step updates the scroll-to-top icon and checks whether the bottom of the
        // content has been reached; reaching the bottom is how more replies get loaded.
        mScrollView.setScrollViewListener(new ObservedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
                handleScrollIcon(y, oldy);
                //检测是否滑到底部
                View insideScrollView = mScrollView.getChildAt(0);
                // The bottom is reached when the visible height plus the scroll offset equals the
                // child's height, for example 1600 + 2400 = 4000. Only exact equality counts.
                if ((mScrollView.getHeight() + mScrollView.getScrollY()) == insideScrollView.getHeight()) {
                    mCalCount++;
                    if (isAllReviewShown) {
                        // In the all tab, the first bottom callback loads the next pages unless an
                        // earlier page came back with no normal replies.
                        if (1 == mCalCount && !isNormalListEmpty) {
                            // Both page numbers move forward before the request, so the hot
                            // page asked for is a new one as well. invalidateReplyList moves them
                            // back by one when the request returns a null result.
                            mNormalPageNow++;
                            mHotPageNow++;
                            mNormalReplyListView.onDataLoading();
                            getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                        }
                    } else {
                        // In the author tab, the first bottom callback requests the next host
                        // page. mHostPageNow moves forward in that request's success callback, not
                        // here.
                        if (1 == mCalCount) {
                            mNormalReplyListView.onDataLoading();
                            getReplyFromHost(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());

                        }
                    }
                } else {
                    // Leaving the bottom rearms loading for the next time it is reached.
                    mCalCount = 0;
                }
            }
        });
        // Position 0 is the header added in addHotReviewHeader, so position i maps to list index i
        // - 1. With three hot replies, positions 1 to 3 open the dialog for indices 0 to 2, and
        // any other position is ignored.
        mHotReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i <= mHotReplyList.size() && i != 0) {
                    // While the bottom editor is active, a tap only clears its focus instead of
                    // opening the dialog.
                    if (isOnEditType) {
                        ((DetailActivity) getActivity()).clearBottomEditFocus();
                    } else {
                        startSelectiveDialog(mHotReplyList.get(i - 1));
                    }
                }
            }
        });
        // The normal list has no header, so positions map straight to indices in mCommonReplyList;
        // positions at or past its size are ignored.
        mNormalReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < mCommonReplyList.size()) {
                    if (isOnEditType) {
                        ((DetailActivity) getActivity()).clearBottomEditFocus();
                    } else {
                        startSelectiveDialog(mCommonReplyList.get(i));
                    }
                }
            }
        });
        ((DetailActivity) getActivity()).setOnEditorChangeListener(new DetailActivity.OnEditorChangeListener() {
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

    /**
     * Within 30 pixels of the top the icon is hidden. Further down, scrolling up by more than
     * SCROLL_LIMIT shows it and scrolling down by more hides it. Going from 200 to 190 is up by 10
     * and shows it; 200 to 202 changes nothing.
     */
    private void handleScrollIcon(int t, int oldt) {
        if (t <= 30) {
            mScrollTopIcon.setVisibility(View.GONE);
        } else if (oldt > t && Math.abs(oldt - t) > SCROLL_LIMIT) {
            mScrollTopIcon.setVisibility(View.VISIBLE);
        } else if (oldt < t && Math.abs(oldt - t) > SCROLL_LIMIT) {
            mScrollTopIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Opens a three-item action list for one reply: comment, like and profile page. Items are told
     * apart by their titles, so the strings passed to addTitle and the strings compared in the
     * click handler must stay identical.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Comment: stores the target for sendPost and puts a reply prefix with the
                // replier's nickname into the bottom editor. When the reply has no user, the
                // editor is left as it is but the target is still set.
                if ("评论".equals(mSelectiveDialogAdapter.getTitle(i))) {
                    mWouldReplyReplyBean = bean;
                    if (null != mWouldReplyReplyBean.getUser()) {
                        ((DetailActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyReplyBean.getUser().getNickName() + "://");
                    }
                    mSelectiveDialog.dismiss();
                } else if ("点赞".equals(mSelectiveDialogAdapter.getTitle(i))) {
                    if (!isLogin()) {
                        mSelectiveDialog.dismiss();
                    } else {
                        checkThumbsUpForReply("1", bean, "" + User.getInstance().getUser().getUserId());
                        mSelectiveDialog.dismiss();
                    }
                } else if ("个人主页".equals(mSelectiveDialogAdapter.getTitle(i))) {
                    if (null != bean.getUser()) {
                        Intent intent = new Intent(getActivity(), MainPageActivity.class);
                        intent.putExtra("UserId", "" + bean.getUser().getUserId());
                        startActivity(intent);
                    }
                    mSelectiveDialog.dismiss();
                }
            }
        });
        mSelectiveDialog.show();
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnFragmentClickedListener(OnFragmentClickedListener listener) {
        mListener = listener;
    }

    /**
     * Flips the tab state by passing the current flag to changeReviewType and storing what it
     * returns.
     */
    private void addNormalReviewHeader() {
        isAllReviewShown = changeReviewType(isAllReviewShown);
    }

    /**
     * Builds the normal reply adapter over mCommonReplyList. Later code changes that list in place
     * and calls notifyDataSetChanged on this adapter rather than giving it a new list.
     */
    private void startNormalReviewList() {
        mNormalReplyAdapter = new ReplyAdapter(getActivity());
        // The flag starts false, so this first call takes the branch that shows the full list and
        // returns true. That branch does not read mArticleContent, which is still null here
        // because the article request is sent later in onCreateView.
        addNormalReviewHeader();
        mNormalReplyAdapter.setReplyListener(new ReplyAdapter.ReplyListener() {
            @Override
            public void onClick2ReplyListener(View v, int position) {
                // The adapter reports positions within its data, so they index mCommonReplyList
                // directly.
                mWouldReplyReplyBean = mCommonReplyList.get(position);
                if (null != mWouldReplyReplyBean.getUser()) {
                    ((DetailActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyReplyBean.getUser().getNickName() + "://");
                }
            }
        });
        mNormalReplyAdapter.setThumbsUpListener(new ReplyAdapter.ThumbsUpListener() {
            @Override
            public void onThumbsUpMe(View v, int position) {
                // Guests are sent to login and nothing is liked.
                if (isLogin()) {
                    checkThumbsUpForReply("1", mCommonReplyList.get(position), "" + User.getInstance().getUser().getUserId());
                }
            }
        });
        mNormalReplyAdapter.setReviewContent(mCommonReplyList);
        mNormalReplyListView.setAdapter(mNormalReplyAdapter);
    }

    /**
     * Sets up the hot replies the same way as the normal list, adding the header and the load-more
     * footer. Its row callbacks index mHotReplyList directly, whereas the list's item clicks
     * subtract one for the header.
     */
    private void startHotReviewList() {
        mHotReplyAdapter = new ReplyAdapter(getActivity());
        addHotReviewHeader();
        mHotReplyAdapter.setReplyListener(new ReplyAdapter.ReplyListener() {
            @Override
            public void onClick2ReplyListener(View v, int position) {
                mWouldReplyReplyBean = mHotReplyList.get(position);
                if (null != mWouldReplyReplyBean.getUser()) {
                    ((DetailActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyReplyBean.getUser().getNickName() + "://");
                }
            }
        });
        mHotReplyAdapter.setThumbsUpListener(new ReplyAdapter.ThumbsUpListener() {
            @Override
            public void onThumbsUpMe(View v, int position) {
                if (isLogin()) {
                    checkThumbsUpForReply("1", mHotReplyList.get(position), "" + User.getInstance().getUser().getUserId());
                }
            }
        });
        mHotReplyAdapter.setReviewContent(mHotReplyList);
        mHotReplyListView.setAdapter(mHotReplyAdapter);
    }

    /**
     * Adds a newly inflated header, which makes hot row positions start at 1, and then adds the
     * footer.
     */
    private void addHotReviewHeader() {
        View header = View.inflate(getActivity(), R.layout.item_detail_review_header, null);
        mHotReplyListView.addHeaderView(header);
        addHotLoadMore();
    }


    /**
     * The footer is kept in mLoadMore so that getReply can reset its label and dismissLoadMore can
     * remove it.
     */
    private void addHotLoadMore() {
        mLoadMore = View.inflate(getActivity(), R.layout.item_detail_loadmore, null);
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap asks for the next hot page and the next normal page, so no normal page
                // is appended twice. The footer label shows a loading message until the response
                // arrives.
                mHotPageNow++;
                mNormalPageNow++;
                ((TextView) mLoadMore.findViewById(R.id.detail_load_more_text)).setText("正在加载更多内容");
                getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
            }
        });
        mHotReplyListView.addLoadMoreView(mLoadMore);
    }

    private void addNormalLoadMore() {
    }

    /**
     * Removes the hot footer once a page comes back with no hot replies; nothing in this class
     * adds it back.
     */
    private void dismissLoadMore() {
        mHotReplyListView.removeFooterView(mLoadMore);
    }

    //说课老师 start
    private void setTutorPhoto(String url) {
        //加载老师头像
        mTutorHeaderPhoto.setImageURI(url);
        // The same author photo shows in both author blocks.
        mAuthorIntroPhoto.setImageURI(url);
    }

    /**
     * Also writes the closing byline: name N gives "文 | N".
     */
    private void setTutorName(String name) {
        //老师名字
        mTutorHeaderName.setText(name);
        mAuthorIntroName.setText(name);
        mWriterName.setText("文 | " + name);
    }

    private void setTutorTitle(String title) {
        //老师头衔
        mTutorHeaderTitle.setText(title);
        mAuthorIntroTitle.setText(title);
    }

    private void setFocusListener() {
        //关注老师绑定单击事件
        mTutorHeadFocusView.setOnClickListener(this);
        mAuthorFocusView.setOnClickListener(this);
    }
//说课老师 end

    private void setAuthorIntro(String authorIntro) {
        //老师的简介
        mAuthorIntro.setText(authorIntro);
    }

    /**
     * The third value goes to the observed-count view; initArticleContent passes the read count
     * here.
     */
    private void setArticleInfo(String title, String time, String reviewCount) {
        mWritingTitle.setText(title);
        mWritingTime.setText(time);
        //关注数赋值
        mFocusNumberView.setText(reviewCount);
    }

    /**
     * Renders the body as native views appended to mContextLayout in segment order, after anything
     * already there. Segments whose type is neither text nor img are skipped.
     */
    private void setContent(String content) {
        //文章内容拼装，包括文章段落和配图
        List<ContentBean> paragraphList = new ArrayList<>();
        parseImageAndParagraph(paragraphList, content);
        //每一段落要独立生成一个View对象，便于单独控制每一段落的字体大小和行间距
        //对应的图片也要单独生成View
        for (int i = 0; i < paragraphList.size(); i++) {
            //如果是文字内容
            if ("text".equals(paragraphList.get(i).getType())) {
                //往文章中添加段落
                addContent2Article(paragraphList.get(i));
            } else if ("img".equals(paragraphList.get(i).getType())) {
                addImage2Article(paragraphList.get(i));
            }
        }
    }

    /**
     * Scales the image box to full width while keeping the segment's aspect ratio: height = screen
     * width * image height / image width, for example 1080 * 400 / 600 = 720. If either size is
     * not a number, the layout's own height stays and the image still loads.
     */
    private void addImage2Article(ContentBean content) {
        View v = View.inflate(getActivity(), R.layout.item_detail_image, null);
        //内容图
        SimpleDraweeView image = (SimpleDraweeView) v.findViewById(R.id.detail_image);
        try {
            //获取屏幕宽度
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = Integer.parseInt(content.getWidth());
            int height = Integer.parseInt(content.getHeight());
            //设置控件高度等于屏幕宽度/真实宽度*高度
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = wm.getDefaultDisplay().getWidth() * height / width;
            image.setLayoutParams(params);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //加载内容图
        image.setImageURI(content.getUrl());
        mContextLayout.addView(v);
    }

    /**
     * The font value is read as a number and passed to setTextSize, which takes sp units. A value
     * that is not a number keeps the layout's size.
     */
    private void addContent2Article(ContentBean content) {
        View v = View.inflate(getActivity(), R.layout.item_detail_content, null);
        //文章段落
        TextView articleText = (TextView) v.findViewById(R.id.detail_content);
        try {
            //设置字体大小
            float textSize = Float.parseFloat(content.getFont());
            articleText.setTextSize(textSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //加载字体信息
        articleText.setText(content.getContent());
        mContextLayout.addView(v);
    }

    /**
     * Handles every view registered in initView. A tap on the detail layout goes to mListener and
     * then falls through to the branches below, which test the follow buttons, the tab headers,
     * the photos and the scroll-to-top icon in that order.
     */
    @Override
    public void onClick(View view) {
        if (null != mDetailView && mDetailView == view && null != mListener) {
            mListener.onClicked(view);
        }
        if (null != mTutorHeadFocusView && null != mAuthorFocusView && mTutorHeadFocusView == view || mAuthorFocusView == view) {
            // Guests go to login; for other users the author's follow state is checked and then
            // toggled.
            if (isLogin()) {
                checkFollowing("" + mArticleContent.getAuthor().getUserId(), "" + User.getInstance().getUser().getUserId());
            }
        } else if (null != mWriterReview && null != mAllReview && mWriterReview == view || mAllReview == view) {
            // Only a tap on the tab not shown switches; the flag is true while all replies show.
            if ((mAllReview == view) != isAllReviewShown) {
                isAllReviewShown = changeReviewType(isAllReviewShown);
            }
        } else if (null != mTutorHeaderPhoto && null != mAuthorIntroPhoto && mTutorHeaderPhoto == view || mAuthorIntroPhoto == view) {
            //如果点击头像
            Intent intent = new Intent(getActivity(), MainPageActivity.class);
            intent.putExtra("UserId", "" + mArticleContent.getAuthor().getUserId());
            startActivity(intent);
        } else if (null != mScrollTopIcon && mScrollTopIcon == view) {
            // Scrolls to 20, which is inside the 30-pixel top zone, so handleScrollIcon hides the
            // icon when the scroll arrives.
            mScrollView.smoothScrollTo(0, 20);
        }

    }

    /**
     * Switches tabs and returns the new value for isAllReviewShown: passing true selects the
     * author tab and returns false, passing false selects the all tab and returns true. The author
     * tab requests host replies only while mReplyFromMeList is empty; later switches reuse what it
     * holds.
     */
    private boolean changeReviewType(boolean isWriter) {
        boolean flag;
        if (isWriter) {
            flag = false;
            mAllText.setTextColor(getResources().getColor(R.color.hint_color_black));
            mAllBar.setVisibility(View.INVISIBLE);
            mWriterText.setTextColor(getResources().getColor(R.color.main_color));
            mWriterReviewBar.setVisibility(View.VISIBLE);
            if (mReplyFromMeList.isEmpty()) {
                // Requests with the author's user id and the current mHostPageNow.
                getReplyFromHost(mArticleContent.getArticleId(), "" + mArticleContent.getAuthor().getUserId());
            } else {
                mCommonReplyList.clear();
                mCommonReplyList.addAll(mReplyFromMeList);
                mNormalReplyAdapter.notifyDataSetChanged();
            }
        } else {
            flag = true;
            mWriterText.setTextColor(getResources().getColor(R.color.hint_color_black));
            mWriterReviewBar.setVisibility(View.INVISIBLE);
            mAllText.setTextColor(getResources().getColor(R.color.main_color));
            mAllBar.setVisibility(View.VISIBLE);
            // The all tab is rebuilt from the cached full list, so no request is needed.
            mCommonReplyList.clear();
            mCommonReplyList.addAll(mAllTheCommonReplyList);
            mNormalReplyAdapter.notifyDataSetChanged();
        }
        return flag;
    }

    /**
     * This is not a pure check: for a guest it also opens LoginActivity before returning false, so
     * callers simply stop when it returns false.
     */
    private boolean isLogin() {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called with the editor text. Guests go to login, empty text shows a prompt asking for reply
     * content, and an unknown type does nothing. TYPE_POST_REPLY_REPLY needs mWouldReplyReplyBean
     * to have been set first.
     */
    public void sendPost(int type, String content) {
        if (isLogin()) {
            if (TextUtils.isEmpty(content)) {
                MaleToast.showMessage(getActivity(), "请输入回复内容");
            } else {
                if (type == TYPE_POST_ARTICLE_REPLY) {
                    postReplyForArticle(mArticleContent.getArticleId(), content, "" + User.getInstance().getUser().getUserId());
                } else if (type == TYPE_POST_REPLY_REPLY) {
                    postReplyForReply(mArticleContent.getArticleId(), "" + mWouldReplyReplyBean.getCommentId(), content, "" + User.getInstance().getUser().getUserId());
                }
            }
        }
    }

    /**
     * Splits the body on the literal "<br>" and reads each piece as a JSON object after wrapping
     * it in braces, so each piece must be a comma-separated list of JSON members. A body without
     * "<br>" gives one piece; results are appended to the list passed in.
     */
    private void parseImageAndParagraph(List<ContentBean> paragraphList, String content) {
        String[] contentGroup = content.split("<br>");
        Gson gson = new Gson();
        for (int i = 0; i < contentGroup.length; i++) {
            // A piece that is not valid JSON after wrapping makes Gson throw, and this method does
            // not catch the exception.
            ContentBean bean = gson.fromJson("{" + contentGroup[i] + "}", ContentBean.class);
            paragraphList.add(bean);
        }
    }

    /**
     * Runs once the article has arrived. It fills both author blocks, the title line and the web
     * body, hands the collect and like counts to DetailActivity, and asks the server whether the
     * current user has already liked and collected the article so the activity shows the right
     * state.
     */
    private void initArticleContent() {
        String content = mArticleContent.getContent();
        AuthorBean author = mArticleContent.getAuthor();
        setTutorPhoto(author.getHeadImage());
        setTutorName(author.getNickName());
        setTutorTitle(author.getUserTitle());
        setAuthorIntro(author.getUserBrief());
        //头信息设置
        setArticleInfo(mArticleContent.getTitle(), mArticleContent.getAddTime(), "" + mArticleContent.getReadCount());
        //内容设置
        setContentInWebView(content);
        //点赞设置
        //收藏
        ((DetailActivity) getActivity()).setCollectionCount(mArticleContent.getCollectCount());
        ((DetailActivity) getActivity()).setUpCount(mArticleContent.getPraiseCount());
        // Type 0 marks the article, as opposed to 1 for a reply.
        checkThumbsUpForReady("0", mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
        checkCollectionForReady(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
        mChannelId = mArticleContent.getCategoryId();
    }

    /**
     * Wraps the body HTML in a page whose style makes every image as wide as the view with a
     * proportional height. It loads the page with no base URL and UTF-8 text, with both scroll
     * bars off.
     */
    private void setContentInWebView(String html) {
        String webDetail =
                "<html><head><style type=\"text/css\">\n" +
                        "   img{width: 100%; height: auto;max-width: 100%; display: block; }\n" +
                        "</style> </head><body>" +
                        html + "</body></html>";
        mDetailWebView.loadDataWithBaseURL(null, webDetail, "text/html", "utf-8", null);
        mDetailWebView.getSettings().setJavaScriptEnabled(true);
        mDetailWebView.setWebChromeClient(new WebChromeClient());
        mDetailWebView.setHorizontalScrollBarEnabled(false);
        mDetailWebView.setVerticalScrollBarEnabled(false);
    }

    /**
     * On success the bean is stored before initArticleContent and the reply and follow requests
     * run, because all of them read it. On a failure or a network error a toast is shown and the
     * host activity finishes, since the page has nothing to show.
     */
    private void getArticleContent(int articleId) {
        ArticleManager.getArticleContent((BaseActivity) getActivity(), "" + articleId, new HttpUiCallBack<ArticleContentBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ArticleContentBean result) {
                mArticleContent = result.getCatlist();
                initArticleContent();
                getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                checkFollowingForReady("" + mArticleContent.getAuthor().getUserId(), "" + User.getInstance().getUser().getUserId());
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(getContext(), tip);
                getActivity().finish();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(getContext(), "发生网络错误！请重试。");
                getActivity().finish();
            }
        });
    }

    /**
     * Merges one getReply response. hotPageNow and normalPageNow are the pages that request asked
     * for: page 1 clears the matching lists first, and later pages append. A null result rolls
     * both counters back one page with a floor of 1, so pages 3 and 3 become 2 and 2 and the next
     * load repeats them.
     */
    private void invalidateReplyList(ReplyListBean result, int hotPageNow, int normalPageNow) {
        mReplyNumberView.setText(mArticleContent.getCommentCount());
        if (null != result) {
            if (1 == hotPageNow) {
                mHotReplyList.clear();
            }
            if (1 == normalPageNow) {
                mCommonReplyList.clear();
                mAllTheCommonReplyList.clear();
            }
            mCommonReplyList.addAll(result.getCatlist());
            // A page with no hot replies ends hot paging by removing the footer.
            if (0 == result.getHotlist().size()) {
                dismissLoadMore();
            }
            // A page with no normal replies stops further loads from bottom scrolling in the all
            // tab.
            if (0 == result.getCatlist().size()) {
                isNormalListEmpty = true;
            }
            mHotReplyList.addAll(result.getHotlist());
            mAllTheCommonReplyList.addAll(result.getCatlist());
            // Numbers are recomputed over the whole lists so they stay continuous across pages.
            indexList(mHotReplyList);
            indexList(mAllTheCommonReplyList);
        } else {
            mHotPageNow = Math.max(1, hotPageNow - 1);
            mNormalPageNow = Math.max(1, normalPageNow - 1);
        }
        mNormalReplyAdapter.notifyDataSetChanged();
        mHotReplyAdapter.notifyDataSetChanged();
        // The hot section is hidden while no hot reply has come. An empty later page keeps the
        // entries already shown.
        if (0 == mHotReplyList.size()) {
            mHotReplyListView.setVisibility(View.GONE);
            mHotReplyHeaderView.setVisibility(View.GONE);
        } else {
            mHotReplyListView.setVisibility(View.VISIBLE);
            mHotReplyHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Numbers entries from the list size down to 1, so three entries get 3, 2, 1. A null list is
     * left alone.
     */
    private void indexList(List<ReplyBean> list) {
        if (null != list) {
            int count = 1;
            for (ReplyBean bean : list) {
                bean.setIndex(list.size() - (count++) + 1);
            }
        }
    }

    /**
     * Appends each reply whose user id equals the article author's id. Replies without a user are
     * skipped, and the target list is not cleared first, so a second call over the same list adds
     * the entries again.
     */
    private void findReplyFromMe(List<ReplyBean> list) {
        for (ReplyBean bean : list) {
            int authorId = mArticleContent.getAuthor().getUserId();
            if (null != bean.getUser() && bean.getUser().getUserId() == authorId) {
                mReplyFromMeList.add(bean);
            }
        }
    }

    /**
     * The page numbers are copied before the request so the callback merges the response against
     * the pages actually asked for, even if the fields change while the request is in flight.
     */
    private void getReply(String articleId, String userId) {
        int hotPageNow = mHotPageNow;
        int normalPageNow = mNormalPageNow;
        ReplyManager.getReply((BaseActivity) getActivity(), articleId, userId, String.valueOf(hotPageNow), String.valueOf(normalPageNow), false, new HttpUiCallBack<ReplyListBean>() {
            // Resets the footer label, merges the result, and then tells the normal list whether
            // data came. A null result or an empty normal page counts as no data.
            @Override
            public void onSuccess(BaseActivity activity, ReplyListBean result) {
                ((TextView) mLoadMore.findViewById(R.id.detail_load_more_text)).setText("更多热评");
                invalidateReplyList(result, hotPageNow, normalPageNow);
                if (null == result || (null != result && result.getCatlist().isEmpty())) {
                    mNormalReplyListView.onNoDataLoaded();
                } else {
                    mNormalReplyListView.onDataReady();
                }
            }

            // A failed request counts as a null result: the pages are asked for again next time
            // and the labels leave their loading state.
            @Override
            public void onFailure(BaseActivity activity, String tip) {
                onSuccess(activity, null);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                onSuccess(activity, null);
            }
        });
    }

    /**
     * Loads one page of author-tab replies using mHostPageNow. Page 1 clears earlier host replies;
     * each page's replies are appended, and then the whole set replaces mCommonReplyList. The
     * counter moves forward only on success, so a failed page is requested again next time.
     */
    private void getReplyFromHost(String articleId, String userId) {
        ReplyManager.getReplyFromHost((BaseActivity) getActivity(), articleId, userId, "" + mHostPageNow, new HttpUiCallBack<ReplyListBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyListBean result) {
                if (result.getCatlist().isEmpty()) {
                    mNormalReplyListView.onNoDataLoaded();
                } else {
                    mNormalReplyListView.onDataReady();
                }
                if (1 == mHostPageNow) {
                    mReplyFromMeList.clear();
                }
                mReplyFromMeList.addAll(result.getCatlist());
                mCommonReplyList.clear();
                mCommonReplyList.addAll(mReplyFromMeList);
                mNormalReplyAdapter.notifyDataSetChanged();
                mHostPageNow++;
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                mNormalReplyListView.onDataReady();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                mNormalReplyListView.onDataReady();
            }
        });
    }

    /**
     * After a successful post, all three page counters go back to 1 and the current tab reloads
     * from its first page, which clears and refills its lists. A failed post changes nothing on
     * screen.
     */
    private void postReplyForArticle(String articleId, String content, String userId) {
        ReplyManager.postReplyForArticle((BaseActivity) getActivity(), articleId, content, userId, new HttpUiCallBack<ReplyBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyBean result) {
                mHotPageNow = 1;
                mNormalPageNow = 1;
                mHostPageNow = 1;
                if (isAllReviewShown) {
                    getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                } else {
                    getReplyFromHost(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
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
     * Works like postReplyForArticle, with the target comment id sent along.
     */
    private void postReplyForReply(String articleId, String commentId, String content, String userId) {
        ReplyManager.postReplyForReply((BaseActivity) getActivity(), articleId, content, userId, commentId, new HttpUiCallBack<ReplyBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyBean result) {
                mHotPageNow = 1;
                mNormalPageNow = 1;
                mHostPageNow = 1;
                if (isAllReviewShown) {
                    getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                } else {
                    getReplyFromHost(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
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
     * Adds one to the collect count held in the article bean and shows the new count and the
     * collected state in DetailActivity.
     */
    private void collect(String articleId, String catId, String title, String userId) {
        CollectManager.collect((BaseActivity) getActivity(), articleId, catId, title, userId, new HttpUiCallBack<CollectBean>() {
            @Override
            public void onSuccess(BaseActivity activity, CollectBean result) {
                int count = mArticleContent.getCollectCount();
                mArticleContent.setCollectCount(++count);
                ((DetailActivity) getActivity()).setCollectionCount(count);
                ((DetailActivity) getActivity()).hasCollected();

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
     * id is the collection record id taken from the check response, not the article id. The count
     * drops by one but not below zero, so 0 stays 0.
     */
    private void cancelCollect(String id) {
        CollectManager.cancel((BaseActivity) getActivity(), id, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                int count = mArticleContent.getCollectCount();
                if (count > 0) {
                    mArticleContent.setCollectCount(--count);
                }
                ((DetailActivity) getActivity()).setCollectionCount(count);
                ((DetailActivity) getActivity()).cancelCollection();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {

            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                Log.e("", "");
            }
        });
    }

    /**
     * Entry point for the collect control: after the login check, checkCollection decides between
     * collecting and cancelling.
     */
    public void doCollect() {
        if (isLogin()) {
            checkCollection(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
        }
    }

    /**
     * Adds one to the article's like count and marks the article as liked in DetailActivity.
     */
    private void thumbsUpTheArticle(String id, String userId) {
        ThumbsUpManager.giveTheThumbsUp2Article((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<ThumbsUpBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ThumbsUpBean result) {
                int count = mArticleContent.getPraiseCount();
                mArticleContent.setPraiseCount(++count);
                ((DetailActivity) getActivity()).setUpCount(count);
                ((DetailActivity) getActivity()).hasThumbsUp();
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
     * Adds one to each entry with this comment id in both the hot and the normal list, since one
     * reply can appear in both, and then redraws both lists.
     */
    private void thumbsUpTheReply(final String id, String userId) {
        ThumbsUpManager.giveTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<ThumbsUpBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ThumbsUpBean result) {
                countOneThumbsUpForHotReply(id);
                countOneThumbsUpForNormalReply(id);
                mHotReplyAdapter.notifyDataSetChanged();
                mNormalReplyAdapter.notifyDataSetChanged();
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
     * Subtracts one from the like count, with no lower bound, and clears the liked state in
     * DetailActivity.
     */
    private void cancelThumbsup2Article(String id, String userId) {
        ThumbsUpManager.cancelTheThumbsUp2Article((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                int count = mArticleContent.getPraiseCount();
                mArticleContent.setPraiseCount(--count);
                ((DetailActivity) getActivity()).setUpCount(count);
                ((DetailActivity) getActivity()).cancelThumbsUp();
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
     * id is a comment id in decimal text, built from getCommentId(); each matching hot entry gains
     * one.
     */
    private void countOneThumbsUpForHotReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mHotReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                bean.setPraiseCount(++count);
            }
        }
    }

    private void countOneThumbsUpForNormalReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mCommonReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                bean.setPraiseCount(++count);
            }
        }
    }

    /**
     * Mirrors thumbsUpTheReply: on success each entry with this comment id in both lists loses
     * one, and then both lists redraw.
     */
    private void cancelThumbsup2Reply(final String id, String userId) {
        ThumbsUpManager.cancelTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                cancelThumbsUpForHotReply(id);
                cancelThumbsUpForNormalReply(id);
                mHotReplyAdapter.notifyDataSetChanged();
                mNormalReplyAdapter.notifyDataSetChanged();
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
     * Each matching entry loses one; there is no lower bound.
     */
    private void cancelThumbsUpForHotReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mHotReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                bean.setPraiseCount(--count);
            }
        }
    }

    private void cancelThumbsUpForNormalReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mCommonReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                bean.setPraiseCount(--count);
            }
        }
    }

    /**
     * Toggles a like, where type 0 is the article and 1 a reply. An isPraised value of "Y" means
     * already liked, so the like is cancelled; any other value adds one. Failures do nothing.
     */
    private void checkThumbsUp(final String type, final String id, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, id, userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("0".equals(type)) {
                    if ("Y".equals(result.getIsPraised())) {
                        cancelThumbsup2Article(id, "" + User.getInstance().getUser().getUserId());
                    } else {
                        thumbsUpTheArticle(id, "" + User.getInstance().getUser().getUserId());
                    }
                } else if ("1".equals(type)) {
                    if ("Y".equals(result.getIsPraised())) {
                        cancelThumbsup2Reply(id, "" + User.getInstance().getUser().getUserId());
                    } else {
                        thumbsUpTheReply(id, "" + User.getInstance().getUser().getUserId());
                    }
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
     * Only reads the like state for display; no like or cancel request is sent.
     */
    private void checkThumbsUpForReady(String type, final String id, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, id, userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("Y".equals(result.getIsPraised())) {
                    ((DetailActivity) getActivity()).hasThumbsUp();
                } else {
                    ((DetailActivity) getActivity()).cancelThumbsUp();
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
     * Toggles the like on one reply and sets the bean's praised flag at once, before the like or
     * cancel request has answered.
     */
    private void checkThumbsUpForReply(String type, final ReplyBean replyBean, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, replyBean.getCommentId() + "", userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("Y".equals(result.getIsPraised())) {
                    cancelThumbsup2Reply(replyBean.getCommentId() + "", "" + User.getInstance().getUser().getUserId());
                    replyBean.setPraised(false);
                } else {
                    thumbsUpTheReply(replyBean.getCommentId() + "", "" + User.getInstance().getUser().getUserId());
                    replyBean.setPraised(true);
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
     * "Y" means already collected, so the record id from the answer is used to cancel. Otherwise
     * the article is collected with its id, category and title.
     */
    private void checkCollection(final String id, String userId) {
        CollectManager.checkCollectOrNot((BaseActivity) getActivity(), id, userId, "" + mChannelId, new HttpUiCallBack<CollectionCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, CollectionCheckingBean result) {
                if ("Y".equals(result.getIsCollected())) {
                    cancelCollect("" + result.getId());
                } else {
                    collect(mArticleContent.getArticleId(), "" + mChannelId, mArticleContent.getTitle(), "" + User.getInstance().getUser().getUserId());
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
     * Only reads the collected state for display; no collect or cancel request is sent.
     */
    private void checkCollectionForReady(String id, String userId) {
        CollectManager.checkCollectOrNot((BaseActivity) getActivity(), id, userId, "" + mChannelId, new HttpUiCallBack<CollectionCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, CollectionCheckingBean result) {
                if ("Y".equals(result.getIsCollected())) {
                    ((DetailActivity) getActivity()).hasCollected();
                } else {
                    ((DetailActivity) getActivity()).cancelCollection();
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
     * Entry point for the article like control: after the login check, checkThumbsUp with type 0
     * decides between liking and cancelling.
     */
    public void doThumbsUpTheArticle() {
        if (isLogin()) {
            checkThumbsUp("0", mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
        }
    }

    /**
     * Shows the followed look whether the request succeeds or fails; an exception leaves the
     * buttons unchanged.
     */
    private void follow(final String followUserId, final String userId) {
        FollowManager.follow((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                afterFollowing();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                afterFollowing();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * Shows the not-followed look whether the request succeeds or fails; an exception leaves the
     * buttons unchanged.
     */
    private void cancelFollowing(String followUserId, String userId) {
        FollowManager.cancel((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                readyForFollowing();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                readyForFollowing();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * The check's outcome carries the state: success means the user already follows the author, so
     * the follow is cancelled; failure means not following, so a follow is sent.
     */
    private void checkFollowing(final String followUserId, final String userId) {
        FollowManager.checking((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                cancelFollowing(followUserId, userId);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                follow(followUserId, userId);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * Sets the button look using the same success/failure meaning as checkFollowing, without
     * sending a follow or cancel.
     */
    private void checkFollowingForReady(final String followUserId, final String userId) {
        FollowManager.checking((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                // followUserId is the author's id, so equality means the reader wrote this
                // article, and both follow buttons are hidden.
                if (followUserId.equals("" + User.getInstance().getUser().getUserId())) {
                    mTutorHeadFocusView.setVisibility(View.GONE);
                    mAuthorFocusView.setVisibility(View.GONE);
                }
                afterFollowing();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                if (followUserId.equals("" + User.getInstance().getUser().getUserId())) {
                    mTutorHeadFocusView.setVisibility(View.GONE);
                    mAuthorFocusView.setVisibility(View.GONE);
                }
                readyForFollowing();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * Applies the followed look to both follow buttons: the followed background, white "已关注"
     * (followed) text at 15 sp, and no icon.
     */
    private void afterFollowing() {
        mTutorHeadFocusView.setBackgroundResource(R.drawable.shape_has_followed_button);
        mAuthorFocusView.setBackgroundResource(R.drawable.shape_has_followed_button);
        mTutorHeaderFocusText.setTextColor(getResources().getColor(R.color.white));
        mAuthorIntroFocusText.setTextColor(getResources().getColor(R.color.white));
        mTutorHeaderFocusText.setText("已关注");
        mAuthorIntroFocusText.setText("已关注");
        mTutorHeaderFocusText.setTextSize(15);
        mAuthorIntroFocusText.setTextSize(15);
        mTutorHeaderFocusLogo.setVisibility(View.GONE);
        mAuthorIntroFocusLogo.setVisibility(View.GONE);
    }

    /**
     * Applies the not-followed look to both follow buttons: "关注" (follow) in the main color at 15
     * sp, with the icon shown.
     */
    private void readyForFollowing() {
        mTutorHeadFocusView.setBackgroundResource(R.drawable.shape_channel_conf_finish_button);
        mAuthorFocusView.setBackgroundResource(R.drawable.shape_channel_conf_finish_button);
        mTutorHeaderFocusText.setTextColor(getResources().getColor(R.color.main_color));
        mAuthorIntroFocusText.setTextColor(getResources().getColor(R.color.main_color));
        mTutorHeaderFocusText.setText("关注");
        mAuthorIntroFocusText.setText("关注");
        mTutorHeaderFocusText.setTextSize(15);
        mAuthorIntroFocusText.setTextSize(15);
        mTutorHeaderFocusLogo.setVisibility(View.VISIBLE);
        mAuthorIntroFocusLogo.setVisibility(View.VISIBLE);
    }
}
