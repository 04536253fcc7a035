/*
 * Shows one question post and its replies inside QuestionDetailActivity, reading the article id
 * from the host's intent and fetching the article before anything else. A successful article load
 * fills the header and body, loads page 1 of the replies, and asks the server whether the current
 * user has already praised and collected the post, so the host's buttons start in the right state.
 * Further reply pages load when the scroll view reaches its bottom, and each loaded reply gets its
 * own follow check. Thumbs-up, collect and follow actions first ask the server for the current
 * state and then send the opposite request, updating counts and flags locally on success.
 * mQuestionReplyList is shared with the adapter, and every cast of getActivity() means the host
 * must be a QuestionDetailActivity or a ClassCastException is thrown.
 */
package com.lorberix.malesocialbase.view.questions.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.main.manager.CollectManager;
import com.lorberix.malesocialbase.controller.main.manager.FollowManager;
import com.lorberix.malesocialbase.controller.main.manager.ReplyManager;
import com.lorberix.malesocialbase.controller.main.manager.ThumbsUpManager;
import com.lorberix.malesocialbase.controller.questions.adapter.QuestionDetailListViewAdapter;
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
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.UiUtils;
import com.lorberix.malesocialbase.view.login.activity.LoginActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionDetailActivity;
import com.lorberix.malesocialbase.view.questions.activity.QuestionReplyActivity;
import com.lorberix.malesocialbase.view.settings.activity.MainPageActivity;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.scroll.ObservedScrollView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情Fragment
 */
public class QuestionDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values for the type argument of sendPost: 0 posts a reply to the question itself, and 1
     * posts a reply to the reply stored in mWouldReplyReplyBean. sendPost ignores any other value.
     */
    public static final int TYPE_POST_ARTICLE_REPLY = 0;
    public static final int TYPE_POST_REPLY_REPLY = 1;
    private TextView mNameText, mSigningText;
    private SimpleDraweeView mHeadPhoto;
    private LoadMoreListView mListView;
    private QuestionDetailListViewAdapter mAdapter;
    /**
     * The adapter is handed this same list object, so changes made here appear after
     * notifyDataSetChanged. The position values passed to the adapter callbacks and the item click
     * listener are used as indexes into this list.
     */
    private List<ReplyBean> mQuestionReplyList = new ArrayList<ReplyBean>();
    /**
     * Counts scroll events in a row that report the bottom of the scroll view, so that only the
     * first of them starts a page load. It goes back to 0 as soon as an event is not at the
     * bottom.
     */
    private int mCalCount;
    /**
     * The page number sent with the next reply request. It starts at 1, goes up by one after each
     * non-null load, and is set back to 1 after a reply is posted so that the list reloads from
     * the start.
     */
    private int mPageNow = 1;
    private LinearLayout mContentText;
    private TextView mTitleText,mViewedNumberText,mComfortNumberText,mReplyNumberText, mTimeText;
    private OnFragmentClickedListener mListener;
    private ArticleContentListBean mArticleContent;
    private int mArticleId, mChannelId;
    private int mOldVisibleItem ;
    /**
     * Smallest change in scroll offset between two events that lets handleScrollIcon show or hide
     * the top icon. This filters out small jitter. It is public, static and not final, so other
     * code can change it for every instance.
     */
    public static int SCROLL_LIMIT = 3;
    private ObservedScrollView mScrollView;
    private ImageView mScrollTopIcon;
    /**
     * Kept in step with the host's bottom editor through the listener set in initView. While it is
     * true, tapping a reply only clears the editor's focus and does not open the reply.
     */
    private boolean isOnEditType;
    /**
     * The reply picked with a reply's reply button. sendPost with TYPE_POST_REPLY_REPLY reads its
     * comment id, so a reply must have been picked first.
     */
    private ReplyBean mWouldReplyReplyBean;

    @Override
    public void onClick(View v) {
        // Both branches rely on views set up in initView. The header-photo branch also reads
        // mArticleContent, so it needs the article to have loaded.
        if (mScrollTopIcon == v) {
            mListView.smoothScrollToPosition(0);
        } else if (mHeadPhoto == v) {
            // An author with the fixed nickname 匿名 has no page to open, so the tap does nothing.
            // Any other author's id is sent as a string extra named UserId.
            if (!mArticleContent.getAuthor().getNickName().equals("匿名")) {
                Intent intent = new Intent(getActivity(), MainPageActivity.class);
                intent.putExtra("UserId", "" + mArticleContent.getAuthor().getUserId());
                startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_detail, container,
                false);
        initView(v);
        // A missing ArticleId extra gives 0, and that 0 is still sent to the server. initView must
        // run first, because the callback of the request writes into the views it finds.
        mArticleId = getActivity().getIntent().getIntExtra("ArticleId", 0);
        getArticleContent(mArticleId);
        return v;
    }

    /**
     * Finds and sets up every view this fragment uses. It hides the header's focus button and the
     * up-count layout, adds an empty-state view, registers the adapter's reply, thumbs-up and
     * focus callbacks, sets up item clicks and the scroll listener, and subscribes to the host's
     * editor state.
     */
    private void initView(View v) {
        mScrollView = (ObservedScrollView) v.findViewById(R.id.question_detail_scroll_view);
        mHeadPhoto = (SimpleDraweeView) v.findViewById(R.id.detail_tutor_header_photo);
        mNameText = (TextView) v.findViewById(R.id.detail_tutor_header_name);
        mSigningText = (TextView) v.findViewById(R.id.detail_tutor_header_title);
        v.findViewById(R.id.detail_tutor_header_focus).setVisibility(View.GONE);
        mTitleText = (TextView) v.findViewById(R.id.no_image_title);
        mContentText = (LinearLayout) v.findViewById(R.id.no_image_content);
        mTimeText = (TextView) v.findViewById(R.id.question_time);
        mReplyNumberText = (TextView) v.findViewById(R.id.question_social_bar_discuss_count);
        v.findViewById(R.id.question_social_bar_up_layout).setVisibility(View.GONE);
        mViewedNumberText = (TextView) v.findViewById(R.id.question_tool_bar_view_count);
        mComfortNumberText = (TextView) v.findViewById(R.id.question_tool_bar_comfort_count);
        mListView = (LoadMoreListView) v.findViewById(R.id.question_detail_reply_list_view);
        mScrollTopIcon = (ImageView) v.findViewById(R.id.question_detail_scroll_2_top_icon);
        mScrollTopIcon.setVisibility(View.GONE);
        // The empty view is added to the list's parent first. setEmptyView only switches
        // visibility, so the empty view must already be in the layout to be seen.
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_reply, null);
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        mAdapter = new QuestionDetailListViewAdapter(getActivity());
        mAdapter.setOnReplyListener(new QuestionDetailListViewAdapter.ReplyListener() {
            @Override
            public void onClick2ReplyListener(View view, int position) {
                // Remembers the reply so that a later sendPost with TYPE_POST_REPLY_REPLY knows
                // which comment to answer. The host's editor is then focused with a prefix made of
                // 回复, the nickname and "://".
                mWouldReplyReplyBean = mQuestionReplyList.get(position);
                ((QuestionDetailActivity) getActivity()).focusBottomEdit("回复" + mWouldReplyReplyBean.getUser().getNickName() + "://");
            }
        });
        mAdapter.setOnThumbsUpListener(new QuestionDetailListViewAdapter.ThumbsUpListener() {
            @Override
            public void onThumbsUpMe(View view, int position) {
                // Guests are sent to login and nothing else happens. The check passes type "1" for
                // a reply, while the article checks pass "0". The check's answer then decides
                // between giving and cancelling the thumbs-up.
                if (isLogin())
                    checkThumbsUpForReply("1", mQuestionReplyList.get(position), "" + User.getInstance().getUser().getUserId());
            }
        });
        mAdapter.setOnFocusListener(new QuestionDetailListViewAdapter.FocusListener() {
            @Override
            public void onFocus(View v, int position) {
                if (isLogin()) {
                    // Follows or unfollows the author of the tapped reply for the logged-in user.
                    // checkFollowing asks the server first and then does the opposite of the
                    // current state.
                    QuestionDetailFragment.this.checkFollowing("" + mQuestionReplyList.get(position).getUser().getUserId(),
                            "" + User.getInstance().getUser().getUserId(), position);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last reply are ignored, so taps on rows that are not replies
                // do nothing.
                if (position <= mQuestionReplyList.size() - 1) {
                    if (isOnEditType) {
                        ((QuestionDetailActivity) getActivity()).clearBottomEditFocus();
                    } else {
                        // The chosen ReplyBean goes in as a Parcelable and the article id as an
                        // int. This lets QuestionReplyActivity show the thread without looking the
                        // reply up again.
                        Intent intent = new Intent(getActivity(), QuestionReplyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("questionReplyBean", mQuestionReplyList.get(position));
                        intent.putExtras(bundle);
                        intent.putExtra("ArticleId", mArticleId);
                        startActivity(intent);
                    }
                }
            }
        });
        mScrollView.setScrollViewListener(new ObservedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
                handleScrollIcon(t, oldt);
            }
        });
        mScrollTopIcon.setOnClickListener(this);
        mHeadPhoto.setOnClickListener(this);
        mScrollView.setScrollViewListener(new ObservedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
                // This listener replaces the one above, so it runs the top icon's check too.
                handleScrollIcon(t, oldt);
                View view = mScrollView.getChildAt(0);
                // The bottom is reached when the visible height plus the scroll offset equals the
                // height of the content child exactly. For example, a height of 800, scrollY of
                // 1200 and a child of 2000 pixels counts as the bottom, while a scrollY of 1199
                // does not.
                if (mScrollView.getHeight() + mScrollView.getScrollY() == view.getHeight()) {
                    mCalCount++;
                    // This runs only on the first event after reaching the bottom. It reads
                    // mArticleContent, so it assumes the article has already loaded.
                    if (1 == mCalCount) {
                        mListView.onDataLoading();
                        getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                    }
                } else {
                    // Leaving the bottom resets the counter, so the next time the bottom is
                    // reached another page is requested.
                    mCalCount = 0;
                }
            }
        });
        ((QuestionDetailActivity)getActivity()).setOnEditorChangeListener(new QuestionDetailActivity.OnEditorChangeListener() {
            // The host reports when its bottom editor switches between normal and edit mode. The
            // item click listener reads the flag set here.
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
     * Hides the icon within 30 pixels of the top. Further down, it shows the icon on an upward
     * move larger than SCROLL_LIMIT and hides it on a downward move that is larger. For example,
     * oldt 500 and t 490 is an upward move of 10, so the icon shows. oldt 500 and t 502 is a move
     * of 2, so nothing changes. t 20 always hides it.
     */
    private void handleScrollIcon(int t, int oldt) {
        if (t <= 30) {
            mScrollTopIcon.setVisibility(View.GONE);
        } else if (oldt > t && Math.abs(oldt - t) > SCROLL_LIMIT) { // up
            mScrollTopIcon.setVisibility(View.VISIBLE);
        } else if (oldt < t && Math.abs(oldt - t) > SCROLL_LIMIT) { //down
            mScrollTopIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The body is a series of JSON object bodies without braces, separated by "<br>". Each piece
     * is wrapped in braces and parsed by Gson into a ContentBean, and the beans are appended in
     * order. For example, a piece "a":1 becomes {"a":1}. An empty body gives one empty piece,
     * which parses as {} into a bean whose type is null.
     */
    private void parseImageAndParagraph(List<ContentBean> paragraphList, String content) {
        String[] contentGroup = content.split("<br>");
        Gson gson = new Gson();
        for (int i = 0; i < contentGroup.length; i++) {
            ContentBean bean = gson.fromJson("{" + contentGroup[i] + "}", ContentBean.class);
            paragraphList.add(bean);
        }
    }

    /**
     * Builds the article body in reading order. Pieces of type "text" become text views, pieces of
     * type "img" become image views, and any other type, including null, is skipped.
     */
    private void setContent(String content) {
        List<ContentBean> paragraphList = new ArrayList<ContentBean>();
        parseImageAndParagraph(paragraphList, content);
        for (int i = 0; i < paragraphList.size(); i ++) {
            if ("text".equals(paragraphList.get(i).getType())) {
                addContent2Article(paragraphList.get(i));
            } else if ("img".equals(paragraphList.get(i).getType())) {
                addImage2Article(paragraphList.get(i));
            }
        }
    }

    /**
     * Makes the image fill the width and scales its height to the screen width so that the aspect
     * ratio is kept. If the width or height string is not a number, the layout's own size is kept
     * and the image still loads.
     */
    private void addImage2Article(ContentBean content) {
        View v = View.inflate(getActivity(), R.layout.item_detail_image, null);
        SimpleDraweeView image = (SimpleDraweeView) v.findViewById(R.id.detail_image);
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = Integer.parseInt(content.getWidth());
            int height = Integer.parseInt(content.getHeight());
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Multiplying before dividing keeps integer precision. For example, a 1080-pixel
            // screen with an image of width 600 and height 400 gives 1080 * 400 / 600 = 720.
            params.height = wm.getDefaultDisplay().getWidth() * height / width;
            image.setLayoutParams(params);
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        image.setImageURI(content.getUrl());
        mContentText.addView(v);
    }

    /**
     * Appends one text paragraph to the body. The font field is a float size passed to
     * setTextSize, which reads it as scaled pixels. If the font is not a number, the layout's
     * default size is kept.
     */
    private void addContent2Article(ContentBean content) {
        View v = View.inflate(getActivity(), R.layout.item_detail_content, null);
        TextView textView = (TextView) v.findViewById(R.id.detail_content);
        try {
            float textSize = Float.parseFloat(content.getFont());
            textView.setTextSize(textSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        textView.setText(content.getContent());
        mContentText.addView(v);
    }

    public void setOnFragmentClickedListener(OnFragmentClickedListener listener) {
        mListener = listener;
    }

    /**
     * Loads the article that every other request depends on. On failure or a network exception, a
     * toast is shown and the host activity is finished, so the screen is never left open without
     * an article.
     */
    private void getArticleContent(int articleId) {
        ArticleManager.getArticleContent((BaseActivity) getActivity(), "" + articleId, new HttpUiCallBack<ArticleContentBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ArticleContentBean result) {
                // mArticleContent must be set before the calls below, because each of them reads
                // the article id from it. doCollect, doThumbsUpTheArticle and sendPost also need
                // it, so they only work after this success.
                mArticleContent = result.getCatlist();
                initArticleContent();
                getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                checkThumbsUpForReady("0", mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                checkCollectionForReady(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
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
     * Fills the header, title, body, time and counters from mArticleContent. For the anonymous
     * nickname it hides the signing line and asks the host to remove the collection button. The
     * category id is kept in mChannelId for later collect requests.
     */
    private void initArticleContent() {
        AuthorBean author = mArticleContent.getAuthor();
        mHeadPhoto.setImageURI(author.getHeadImage());
        if (!mArticleContent.getAuthor().getNickName().equals("匿名")) {
            mSigningText.setVisibility(View.VISIBLE);
        } else {
            mSigningText.setVisibility(View.GONE);
            ((QuestionDetailActivity) getActivity()).dismissCollectionButton();
        }
        mNameText.setText(author.getNickName());
        mSigningText.setText(author.getUserTitle());
        mTitleText.setText(mArticleContent.getTitle());
        setContent(mArticleContent.getContent());
        mTimeText.setText(mArticleContent.getAddTime());
        mViewedNumberText.setText("" + mArticleContent.getReadCount());
        // Counts are turned into strings here. Passing an int straight to setText would be read as
        // a resource id.
        mComfortNumberText.setText("" + mArticleContent.getPraiseCount());
        ((QuestionDetailActivity) getActivity()).setCollectionCount(mArticleContent.getCollectCount());
        ((QuestionDetailActivity) getActivity()).setUpCount(mArticleContent.getPraiseCount());
        mChannelId = mArticleContent.getCategoryId();
    }

    /**
     * Requests the page given by mPageNow. A null result tells the list that no more data exists
     * and leaves the page unchanged. On a failure or an exception the page also stays, and the
     * list leaves its loading state, so the next time the bottom is reached the same page is tried
     * again.
     */
    private void getReply(String articleId, final String userId) {
        ReplyManager.getReply((BaseActivity) getActivity(), articleId, userId, "1", "" + mPageNow, true, new HttpUiCallBack<ReplyListBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyListBean result) {
                if (result == null) {
                    mListView.onNoDataLoaded();
                } else {
                    // Page 1 replaces the whole list. Later pages are appended to it.
                    if (1 == mPageNow)
                        mQuestionReplyList.clear();
                    // Only replies kept by filterReply are added, so a page can add fewer rows
                    // than the server returned.
                    mQuestionReplyList.addAll(filterReply(result.getCatlist()));
                    mAdapter.setReplyList(mQuestionReplyList);
                    mAdapter.notifyDataSetChanged();
                    UiUtils.setListViewHeightBasedOnChildren(mListView);
                    for (ReplyBean bean: mQuestionReplyList) {
                        // The follow state is fetched once for each reply. The index is looked up
                        // again here, and the callback updates the reply found at it now.
                        checkFollowingForReady("" + bean.getUser().getUserId(), userId, mQuestionReplyList.indexOf(bean));
                    }
                    // This shows the number of replies loaded so far, over all pages.
                    mReplyNumberText.setText("" + mQuestionReplyList.size());
                    // The page advances only after a non-null result has been merged.
                    mPageNow++;
                    mListView.onDataReady();
                }
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(getContext(), tip);
                mListView.onDataReady();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showFailureMsg(getContext(), "发生网络错误！请重试。");
                mListView.onDataReady();
            }
        });
    }

    /**
     * Returns true for a logged-in user. For a guest it opens LoginActivity as a side effect and
     * returns false, so callers simply skip their action.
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
     * Drops any reply whose reply-target user id, nickname or comment content is set. Only replies
     * with all three null are kept. An empty input gives an empty list, and the order of the kept
     * items is unchanged.
     */
    private List<ReplyBean> filterReply(List<ReplyBean> list ) {
        List<ReplyBean> result = new ArrayList<ReplyBean>();
        for (ReplyBean bean : list) {
            if (bean.getReplyUserId() == null && bean.getReplyNickName() == null && bean.getReplyCommentContent() == null) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * After a successful post the page is set back to 1 and replies are reloaded. getReply clears
     * the list on page 1, so the new reply shows with a fresh list. Failures only show a toast.
     */
    private void postReplyForArticle(String articleId, String content, String userId) {
        ReplyManager.postReplyForArticle((BaseActivity) getActivity(), articleId, content, userId, new HttpUiCallBack<ReplyBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyBean result) {
                mPageNow = 1;
                getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(getContext(), tip);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(getContext(), "发送失败");
            }
        });
    }

    private void postReplyForReply(String articleId, String commentId, String content, String userId) {
        // The target comment id is passed twice, filling two separate parameters of the manager
        // call. As with a reply to the question, success reloads from page 1.
        ReplyManager.postReplyForReplyInQuestion((BaseActivity) getActivity(), articleId, content, userId, commentId, commentId, new HttpUiCallBack<ReplyBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ReplyBean result) {
                mPageNow = 1;
                getReply(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showFailureMsg(getContext(), tip);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(getContext(), "发送失败");
            }
        });
    }

    /**
     * Adds a collection. On success the local count goes up by one instead of being fetched again,
     * and the host updates both its count and its button state.
     */
    private void collect(String articleId, String catId, String title, String userId) {
        CollectManager.collect((BaseActivity) getActivity(), articleId, catId, title, userId, new HttpUiCallBack<CollectBean>() {
            @Override
            public void onSuccess(BaseActivity activity, CollectBean result) {
                int count = mArticleContent.getCollectCount() + 1;
                mArticleContent.setCollectCount(count);
                ((QuestionDetailActivity) getActivity()).setCollectionCount(count);
                ((QuestionDetailActivity) getActivity()).hasCollected();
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
     * Removes the collection record with the given id. The local count drops by one but stops at
     * zero, so a count of 0 stays 0. The host still shows the count and the uncollected state.
     */
    private void cancelCollect(String collectId) {
        CollectManager.cancel((BaseActivity) getActivity(), collectId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                int count = mArticleContent.getCollectCount();
                if (count > 0) {
                    count--;
                    mArticleContent.setCollectCount(count);
                }
                ((QuestionDetailActivity) getActivity()).setCollectionCount(count);
                ((QuestionDetailActivity) getActivity()).cancelCollection();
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
     * Called by the host's collect button. For a logged-in user it asks the server whether the
     * post is already collected, then collects or uncollects. It needs mArticleContent to be
     * loaded.
     */
    public void doCollect() {
        if (isLogin())
            checkCollection(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
    }

    /**
     * Gives the post a thumbs-up. On success the praise count goes up by one locally, and the host
     * shows the new count and the praised state.
     */
    private void thumbsUpTheArticle(String id, String userId) {
        ThumbsUpManager.giveTheThumbsUp2Article((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<ThumbsUpBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ThumbsUpBean result) {
                int count = mArticleContent.getPraiseCount() + 1;
                mArticleContent.setPraiseCount(count);
                ((QuestionDetailActivity) getActivity()).setUpCount(count);
                ((QuestionDetailActivity) getActivity()).hasThumbsUp();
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
     * id is final so the callback can use it to find the reply to update. The adapter is refreshed
     * after the local change.
     */
    private void thumbsUpTheReply(final String id, String userId) {
        ThumbsUpManager.giveTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<ThumbsUpBean>() {
            @Override
            public void onSuccess(BaseActivity activity, ThumbsUpBean result) {
                countOneForReply(id);
                mAdapter.notifyDataSetChanged();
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
     * Turns the string id back into an int and adds one praise to every reply with that comment
     * id, marking it as praised. The id always comes from "" + getCommentId(), so the parse
     * round-trips. Any duplicates of the id are all updated.
     */
    private void countOneForReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mQuestionReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                count ++;
                bean.setPraiseCount(count);
                bean.setPraised(true);
            }
        }
    }

    /**
     * Removes the user's thumbs-up from the post. On success the local praise count goes down by
     * one, and the host shows the new count and the not-praised state.
     */
    private void cancelThumbsup2Article(String id, String userId) {
        ThumbsUpManager.cancelTheThumbsUp2Article((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                int count = mArticleContent.getPraiseCount() - 1;
                mArticleContent.setPraiseCount(count);
                ((QuestionDetailActivity) getActivity()).setUpCount(count);
                ((QuestionDetailActivity) getActivity()).cancelThumbsUp();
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
     * Removes a thumbs-up from a reply. On success the matching replies are updated through
     * cancelThumbsUpForReply and the adapter is refreshed.
     */
    private void cancelThumbsup2Reply(final String id, String userId) {
        ThumbsUpManager.cancelTheThumbsUp2Reply((BaseActivity) getActivity(), id, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                cancelThumbsUpForReply(id);
                mAdapter.notifyDataSetChanged();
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
     * Mirrors countOneForReply. Every reply with the matching comment id loses one praise and is
     * marked as not praised.
     */
    private void cancelThumbsUpForReply(String id) {
        int idInt = Integer.parseInt(id);
        for (ReplyBean bean : mQuestionReplyList) {
            if (bean.getCommentId() == idInt) {
                int count = bean.getPraiseCount();
                count --;
                bean.setPraiseCount(count);
                bean.setPraised(false);
            }
        }
    }

    /**
     * Toggles the post's thumbs-up. An "Y" answer leads to a cancel, and any other answer leads to
     * a thumbs-up. Both follow-up calls use mArticleContent's id rather than the id argument.
     */
    private void checkThumbsUp(String type, String id, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, id, userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("Y".equals(result.getIsPraised())) {
                    cancelThumbsup2Article(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
                } else {
                    thumbsUpTheArticle(mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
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
     * Toggles a reply's thumbs-up. The bean is final so the callback can read its comment id. An
     * "Y" answer leads to a cancel, and anything else leads to a thumbs-up.
     */
    private void checkThumbsUpForReply(String type, final ReplyBean bean, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, "" + bean.getCommentId(), userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("Y".equals(result.getIsPraised())) {
                    cancelThumbsup2Reply("" + bean.getCommentId(), "" + User.getInstance().getUser().getUserId());
                } else {
                    thumbsUpTheReply("" + bean.getCommentId(), "" + User.getInstance().getUser().getUserId());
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
     * Toggles the collection. When the post is collected, the answer also carries the collection
     * record id, which is the id cancelCollect needs. Otherwise a new collection is made with the
     * saved channel id and title.
     */
    private void checkCollection(String id, String userId) {
        CollectManager.checkCollectOrNot((BaseActivity) getActivity(), id, userId, "0", new HttpUiCallBack<CollectionCheckingBean>( ) {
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
     * Called by the host's thumbs-up button. Guests are sent to login. Otherwise the post is
     * toggled with type "0", after the server reports its current state.
     */
    public void doThumbsUpTheArticle() {
        if (isLogin())
            checkThumbsUp("0", mArticleContent.getArticleId(), "" + User.getInstance().getUser().getUserId());
    }


    /**
     * Entry point for the host's send button. Guests are sent to login. Null or empty content only
     * shows a toast. Type 1 needs mWouldReplyReplyBean to have been set by a reply button, and
     * both types need the article to be loaded.
     */
    public void sendPost(int type, String content) {
        if (User.getInstance().isGuest()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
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
     * Both success and failure mark every reply by followUserId as followed and refresh the
     * adapter. An exception changes nothing. position is passed along but not used here.
     */
    private void follow(final String followUserId, final String userId, final int position) {
        FollowManager.follow((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                checkFollowingFlag(true, followUserId);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                checkFollowingFlag(true, followUserId);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * Both success and failure mark every reply by followUserId as not followed and refresh the
     * adapter.
     */
    private void cancelFollowing(final String followUserId, final String userId, final int position) {
        FollowManager.cancel((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<Void>() {
            @Override
            public void onSuccess(BaseActivity activity, Void result) {
                checkFollowingFlag(false, followUserId);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                checkFollowingFlag(false, followUserId);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * One user can write several replies, so every reply whose author id, as a string, equals
     * targetId gets the same flag.
     */
    private void checkFollowingFlag(boolean isFollowed, String targetId) {
        for (ReplyBean bean : mQuestionReplyList) {
            if (("" + bean.getUser().getUserId()).equals(targetId)) {
                bean.setFollowed(isFollowed);
            }
        }
    }

    /**
     * A success answer is taken to mean the user is already followed, so it unfollows. A failure
     * answer leads to a follow. A network exception does nothing.
     */
    private void checkFollowing(final String followUserId, final String userId, final int position) {
        FollowManager.checking((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                cancelFollowing(followUserId, userId, position);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                follow(followUserId, userId, position);
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    private void checkFollowingForReady(final String followUserId, String userId, final int position) {
        // The reply is taken now, because the list may be reloaded before the answer arrives.
        final ReplyBean bean = mQuestionReplyList.get(position);
        FollowManager.checking((BaseActivity) getActivity(), followUserId, userId, new HttpUiCallBack<String>() {
            @Override
            public void onSuccess(BaseActivity activity, String result) {
                // A reply written by the logged-in user is flagged with setArticleAuthor(true)
                // whatever the follow answer is.
                if (followUserId.equals("" + User.getInstance().getUser().getUserId())) {
                    bean.setArticleAuthor(true);
                    mAdapter.notifyDataSetChanged();
                }
                bean.setFollowed(true);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                if (followUserId.equals("" + User.getInstance().getUser().getUserId())) {
                    bean.setArticleAuthor(true);
                    mAdapter.notifyDataSetChanged();
                }
                bean.setFollowed(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {

            }
        });
    }

    /**
     * Only brings the host's thumbs-up button in line with the server and changes no count. Any
     * answer other than "Y" shows the not-praised state, and errors leave the button as it is.
     */
    private void checkThumbsUpForReady(String type, String id, String userId) {
        ThumbsUpManager.checkTheThumbsOrNot((BaseActivity) getActivity(), type, id, userId, new HttpUiCallBack<PraiseCheckingBean>() {
            @Override
            public void onSuccess(BaseActivity activity, PraiseCheckingBean result) {
                if ("Y".equals(result.getIsPraised())) {
                    ((QuestionDetailActivity) getActivity()).hasThumbsUp();
                } else {
                    ((QuestionDetailActivity) getActivity()).cancelThumbsUp();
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
     * Only brings the host's collection button in line with the server. An "Y" answer shows the
     * collected state, anything else shows the uncollected state, and errors leave it unchanged.
     */
    private void checkCollectionForReady(String id, String userId) {
        CollectManager.checkCollectOrNot((BaseActivity) getActivity(), id, userId, "0", new HttpUiCallBack<CollectionCheckingBean>( ) {
            @Override
            public void onSuccess(BaseActivity activity, CollectionCheckingBean result) {
                if ("Y".equals(result.getIsCollected())) {
                    ((QuestionDetailActivity) getActivity()).hasCollected();
                } else {
                    ((QuestionDetailActivity) getActivity()).cancelCollection();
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
     * Callback type kept by setOnFragmentClickedListener. Its single method receives the clicked
     * view.
     */
    public interface OnFragmentClickedListener {
        public void onClicked(View v);
    }
}
