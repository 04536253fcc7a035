/*
 * Shows a home screen where a horizontal bar of channel tags and a ViewPager of article lists stay
 * in step. Each entry of mTagName gets one TextView in mFocusBannerLayout and one page, whose
 * MainListHolder sits at the same index in mMainListList. Channels come from the "Channel" cache,
 * from the server (a default list for guests, the user's own list otherwise) or, after a failed
 * request, from built-in names, and invalidateTagBar rebuilds tags and pages together. Articles
 * load page by page through getArticleList, page 1 of each index is cached under "Main" plus that
 * index, and a non-null answer also requests the banner header. Most handlers index both lists by
 * mCurrentTagPosition, so the lists must match in size and order.
 */
package com.lorberix.malesocialbase.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.controller.main.adapter.MainListViewAdapter;
import com.lorberix.malesocialbase.controller.main.adapter.MainViewPagerAdapter;
import com.lorberix.malesocialbase.controller.main.manager.ArticleManager;
import com.lorberix.malesocialbase.controller.main.manager.BannerManager;
import com.lorberix.malesocialbase.controller.main.manager.ChannelManager;
import com.lorberix.malesocialbase.controller.main.manager.UrlManager;
import com.lorberix.malesocialbase.controller.user.observer.User;
import com.lorberix.malesocialbase.controller.user.observer.UserInfoObserver;
import com.lorberix.malesocialbase.model.main.ArticleBean;
import com.lorberix.malesocialbase.model.main.ArticleListBean;
import com.lorberix.malesocialbase.model.main.BannerBean;
import com.lorberix.malesocialbase.model.main.BannerListBean;
import com.lorberix.malesocialbase.model.main.ChannelBean;
import com.lorberix.malesocialbase.model.user.UserBean;
import com.lorberix.malesocialbase.view.base.activity.BaseActivity;
import com.lorberix.malesocialbase.view.base.activity.BaseWebViewActivity;
import com.lorberix.malesocialbase.view.base.fragment.BaseFragment;
import com.lorberix.malesocialbase.view.base.utils.HttpUiCallBack;
import com.lorberix.malesocialbase.view.base.utils.RefreshFrameLayout;
import com.lorberix.malesocialbase.view.main.activity.ChannelConfigureActivity;
import com.lorberix.malesocialbase.view.main.activity.DetailActivity;
import com.lorberix.storage.StorageManager;
import com.lorberix.uikit.adboard.AdPagesManager;
import com.lorberix.uikit.refresh.LoadMoreListView;
import com.lorberix.uikit.toast.MaleToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Request code passed with the intent that opens ChannelConfigureActivity from onClick.
     */
    public static int CHANNEL_CONFIGURE_REQUEST = 100;
    public static int CHANNEL_CONFIGURE_RESULT = 200;
    /**
     * Works out to 300 (200 + 100), so it differs from CHANNEL_CONFIGURE_RESULT.
     */
    public static int CHANNEL_CONFIGURE_WITH_SET_RESULT = CHANNEL_CONFIGURE_RESULT + 100;
    /* needed to update UI */
    private TextView mSelectedTagView;
    /**
     * Child i of this layout is the tag for ViewPager page i, because addFocusTag2Banner adds a
     * tag and its page together.
     */
    private ViewGroup mFocusBannerLayout;
    /**
     * refreshTagView scrolls this view so that the selected tag's slot comes into sight.
     */
    private HorizontalScrollView mFocusBannerScroll;
    private ImageView mAddFocusButton;

    private ViewPager mMainViewPager;
    private ImageView mScrollToIcon;
    private MainViewPagerAdapter mViewPagerAdapter;
    /**
     * Holds the first visible row from the last handleScrollView call and is compared with the
     * next one to tell scroll direction. It is one value shared by all pages.
     */
    private int mOldVisibleItem;

    //no need to update UI
    private List<MainListHolder> mMainListList = new ArrayList<>();
    /**
     * Current channels in bar order, where index i is page i and the holder at mMainListList index
     * i.
     */
    private List<ChannelBean> mTagName = new ArrayList<>();
    /**
     * Full channel catalog filled by getAllChannelList and handed to the configure screen next to
     * mTagName.
     */
    private List<ChannelBean> mAllTagName = new ArrayList<>();
    /**
     * Counter that gives each added tag a 1-based index, set back to 0 whenever the bar is
     * rebuilt.
     */
    private int mTagIndex;
    /**
     * Index of the page on screen. Load-more, refresh, banner, item-click and scroll handlers all
     * read the page at this index.
     */
    private int mCurrentTagPosition = 0;
    /**
     * Left margin in pixels of every tag, also added once per tag in getTagDistance so the scroll
     * offsets match the layout.
     */
    private static int TAG_MARGIN = 70;
    /**
     * Last user passed to mObserver, kept so the next call can tell whether a different user has
     * arrived.
     */
    private UserBean mUser;
    private BannerListBean mBannerListBean;

    /**
     * Fetches the user's channels when nothing is cached under "Channel", or when another user
     * than the one before comes (a login or a logout).
     */
    private UserInfoObserver mObserver = new UserInfoObserver() {
        @Override
        public void updateInfo(UserBean user) {
            // On the first call mUser is still null, so only a missing or empty "Channel" cache
            // can lead to a fetch.
            boolean isOtherUser = mUser != null && mUser.getUserId() != user.getUserId();
            mUser = user;
            List<ChannelBean> channelBeanList = StorageManager.getInstance(getActivity()).getBean("Channel", new TypeToken<List<ChannelBean>>() {
            }.getType());
            if (channelBeanList == null || channelBeanList.isEmpty() || isOtherUser) {
                // getMyChannelList caches the answer under "Channel" and rebuilds the bar, which
                // replaces whatever was shown for the previous user.
                getMyChannelList(mUser.getUserId() + "");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        initView(v);
        // Paired with the unregister in onDestroy, so the observer stays registered across view
        // recreation until the fragment itself is destroyed.
        registerUserInfoObserver(mObserver);
        // A guest with no tags yet asks the server for defaults. With tags kept in mTagName from
        // an earlier view, the bar is rebuilt from them and page 0 is reloaded with the waiting
        // dialog.
        if (User.getInstance().isGuest()) {
            if (mTagName.size() == 0) {
                getDefaultChannelList(User.getInstance().getUser().getUserId() + "");
            } else {
                invalidateTagBar();
                getArticleList(mTagName.get(0).getCateId(), 1, User.getInstance().getUser().getUserId() + "", 0, true);
            }
        } else {
            // A signed-in user sees the cached channels at once. Whether a fresh fetch follows is
            // left to mObserver.
            List<ChannelBean> channelBeanList = StorageManager.getInstance(getActivity()).getBean("Channel", new TypeToken<List<ChannelBean>>() {
            }.getType());
            if (channelBeanList != null && !channelBeanList.isEmpty()) {
                invalidateChannels(channelBeanList);
            }
        }
        // Each of the catalog request's three outcomes calls User.getInstance().notify with the
        // current user.
        getAllChannelList();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only here, not when the view goes away.
        unregisterUserInfoObserver(mObserver);
    }

    /**
     * Finds the bar, pager and icons, sets an empty pager adapter, and wires page changes to the
     * tag highlight and to loading of pages not loaded yet.
     */
    private void initView(View v) {
        mFocusBannerLayout = (ViewGroup) v.findViewById(R.id.main_focus_bar_layout);
        mFocusBannerScroll = (HorizontalScrollView) v.findViewById(R.id.main_focus_bar);
        mAddFocusButton = (ImageView) v.findViewById(R.id.main_add_focus);
        mMainViewPager = (ViewPager) v.findViewById(R.id.main_view_pager);
        mScrollToIcon = (ImageView) v.findViewById(R.id.main_scroll_2_top_icon);
        // Stays hidden until handleScrollView sees an upward scroll.
        mScrollToIcon.setVisibility(View.GONE);
        mScrollToIcon.setOnClickListener(this);
        mViewPagerAdapter = new MainViewPagerAdapter();
        mMainViewPager.setAdapter(mViewPagerAdapter);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The tag view is found by position alone, which relies on tags and pages being
                // added in the same order.
                TextView tagView = (TextView) mFocusBannerLayout.getChildAt(position);
                int length = getTagDistance(position);
                refreshTagView(tagView, length);
                mCurrentTagPosition = position;
                // A page whose adapter has not been marked auto-loaded by a successful answer gets
                // page 1 requested with the waiting dialog.
                if (!mMainListList.get(position).mAdapter.isAutoLoaded()) {
                    mMainListList.get(position).mPageCount = 1;
                    getArticleList(mTagName.get(position).getCateId(), mMainListList.get(position).mPageCount, User.getInstance().getUser().getUserId() + "", position, true);
                }
                // mPageCount is still 1 until a network answer for this page succeeds, so the
                // cached page 1 is shown while the request is in flight. A successful page-1
                // answer then clears and replaces it.
                if (mMainListList.get(position).mPageCount == 1) {
                    //load from storage
                    loadArticleFromStorage(position);
                }
                mMainListList.get(position).mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAddFocusButton.setOnClickListener(this);
    }

    /**
     * Builds one page: the list, its empty view with a retry button, load-more and pull-to-refresh
     * hooks, and an adapter. The holder is appended last, so the page gets index
     * mMainListList.size() and must be added in tag order.
     */
    private void addListView() {
        View listView = View.inflate(getContext(), R.layout.layout_main_list, null);
        LoadMoreListView mainList = (LoadMoreListView) listView.findViewById(R.id.main_list);
        View emptyView = View.inflate(getActivity(), R.layout.layout_empty_list, null);
        ((ViewGroup) mainList.getParent()).addView(emptyView);
        Button tryButton = (Button) emptyView.findViewById(R.id.main_try_again_button);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLoadData();
            }
        });
        mainList.setEmptyView(emptyView);
        // Load-more reads mCurrentTagPosition instead of this page's own index, which relies on
        // only the visible list being scrolled.
        mainList.setOnDataLoadingListener(new LoadMoreListView.OnDataLoadingListener() {
            @Override
            public void loading() {
                getArticleList(mTagName.get(mCurrentTagPosition).getCateId(), mMainListList.get(mCurrentTagPosition).mPageCount, User.getInstance().getUser().getUserId() + "", mCurrentTagPosition, false);
            }
        });
        RefreshFrameLayout refreshFrameLayout = (RefreshFrameLayout) listView.findViewById(R.id.main_fresh_layout);
        // Resetting both the page count and isListLoaded is needed, or getArticleList would drop
        // the page-1 request.
        refreshFrameLayout.setRefreshBeginListener(new RefreshFrameLayout.RefreshBeginListener() {
            @Override
            public void onRefreshBegin() {
                mMainListList.get(mCurrentTagPosition).mPageCount = 1;
                mMainListList.get(mCurrentTagPosition).isListLoaded = false;
                getArticleList(mTagName.get(mCurrentTagPosition).getCateId(), mMainListList.get(mCurrentTagPosition).mPageCount, User.getInstance().getUser().getUserId() + "", mCurrentTagPosition, false);
            }
        });
        refreshFrameLayout.setCheckRefreshListView(mainList);
        MainListViewAdapter listViewAdapter = new MainListViewAdapter(getActivity());
        // Prefills the new page from its own cache, keyed by the index the page gets.
        ArticleListBean bean = StorageManager.getInstance(getActivity()).getBean("Main" + mMainListList.size(), ArticleListBean.class);
        if (bean != null && bean.getCatlist() != null && !bean.getCatlist().isEmpty()) {
            listViewAdapter.getArticleList().addAll(bean.getCatlist());
        }
        mainList.setAdapter(listViewAdapter);
        mainList.setOnItemClickListener(this);
        mainList.setOnScrollListener(this);
        // The page view is added to the pager adapter before its holder joins mMainListList, and
        // the adapter is notified only once both are in place.
        mViewPagerAdapter.addView(listView);
        MainListHolder holder = new MainListHolder();
        holder.mAdapter = listViewAdapter;
        holder.mMainListView = mainList;
        holder.mEmptyView = emptyView.findViewById(R.id.empty_list);
        mMainListList.add(holder);
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Retry path for the empty view. It resets the current page's count to 1, then repeats the
     * startup fetches, except that a signed-in user always refetches their own channels instead of
     * reading the cache.
     */
    private void tryToLoadData() {
        if (User.getInstance().isGuest()) {
            mMainListList.get(mCurrentTagPosition).mPageCount = 1;
            if (mTagName.size() == 0) {
                getDefaultChannelList(User.getInstance().getUser().getUserId() + "");
            } else {
                invalidateTagBar();
                getArticleList(mTagName.get(0).getCateId(), 1, User.getInstance().getUser().getUserId() + "", 0, true);
            }
        } else {
            mMainListList.get(mCurrentTagPosition).mPageCount = 1;
            getMyChannelList(User.getInstance().getUser().getUserId() + "");
        }
        getAllChannelList();
    }

    /**
     * ListView headers count as list rows, so onItemClick shifts positions by one whenever this
     * page has banners.
     */
    private void initBanner(ListView list, BannerListBean listBean) {
        // replaces the banner header of the current tag's list
        View pager = View.inflate(getContext(), R.layout.item_view_pager, null);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.ad_pager);
        ViewGroup group = (ViewGroup) pager.findViewById(R.id.view_group);
        // The previous banner view of the same page is removed first, so repeated banner answers
        // do not stack headers.
        list.removeHeaderView(mMainListList.get(mCurrentTagPosition).mBannerView);
        list.addHeaderView(pager);
        AdPagesManager manager = new AdPagesManager(viewPager, group, getContext());
        // The banners are copied into the holder so that the click listener and onItemClick read
        // them from the page rather than from the response.
        mMainListList.get(mCurrentTagPosition).mBannerList.clear();
        mMainListList.get(mCurrentTagPosition).mBannerList.addAll(listBean.getBannerlist());
        mMainListList.get(mCurrentTagPosition).mBannerView = pager;
        for (BannerBean bean : listBean.getBannerlist()) {
            manager.addImageViewByUrl(bean.getBannerPicUrl());
        }
        manager.setOnImageClickListener(new AdPagesManager.ImageClickListener() {
            @Override
            public void onClick(View v, int position) {
                String clickUrl = mMainListList.get(mCurrentTagPosition).mBannerList.get(position).getClickUrl();
                // The URL opens in BaseWebViewActivity, under the extra "ClickUrl", only when
                // UrlManager.parseUrl returns true.
                if (UrlManager.parseUrl(getActivity(), clickUrl)) {
                    Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                    intent.putExtra("ClickUrl", clickUrl);
                    startActivity(intent);
                }
            }
        });
        // Called after all images and the click listener are added.
        manager.manage();
    }

    /**
     * Appends a full-width spacer row, 30 pixels high, in the background colour as a list footer.
     */
    private void addFooter(ListView list) {

        View v = new View(ContextHolder.getApplicationContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 30);
        v.setLayoutParams(params);
        v.setBackgroundColor(getResources().getColor(R.color.background));
        list.addFooterView(v);
    }

    /**
     * Rebuilds tags and pages from mTagName and selects the first one. Clearing mMainListList
     * drops every holder, so page counts and isListLoaded flags restart and the new adapters are
     * prefilled from cache. An empty mTagName leaves both the bar and the pager empty.
     */
    private void invalidateTagBar() {
        Iterator<ChannelBean> i = mTagName.iterator();
        mFocusBannerLayout.removeAllViews();
        mTagIndex = 0;
        mMainListList.clear();
        mViewPagerAdapter.refreshViews();
        // The first tag is added as selected, which sets mSelectedTagView before the later
        // additions read it.
        if (i.hasNext()) {
            addFocusTag2Banner(i.next().getCateName(), true);
        }
        while (i.hasNext()) {
            addFocusTag2Banner(i.next().getCateName(), false);
        }
    }

    private void addFocusTag2Banner(String tagName, boolean isSelected) {
        final TextView tagView = new TextView(ContextHolder.getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(TAG_MARGIN, 0, 0, 0);
        tagView.setGravity(Gravity.CENTER);
        tagView.setLayoutParams(params);
        tagView.setText(tagName);
        tagView.setTextColor(getResources().getColor(R.color.simple_content_grey));
        tagView.setTextSize(15);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == tagView) {
                    // mIndex is 1-based, so the tagged page is mIndex - 1. For example, the third
                    // tag gives page 2.
                    TagHolder holder = (TagHolder) view.getTag();
                    if (holder != null) {
                        // When the page changes, setCurrentItem also fires onPageSelected, which
                        // updates mCurrentTagPosition and may start a load.
                        mMainViewPager.setCurrentItem(holder.mIndex - 1);
                        int width = getTagDistance(holder.mIndex - 1);
                        refreshTagView((TextView) mFocusBannerLayout.getChildAt(holder.mIndex - 1), width);
                    }
                }
            }
        });
        if (isSelected) {
            tagView.setTextColor(getResources().getColor(R.color.main_color));
            tagView.setTextSize(19);
            mSelectedTagView = tagView;
        }
        TagHolder tagHolder = new TagHolder();
        // Pre-increment makes the first tag 1, matching the reset to 0 in invalidateTagBar and
        // clearPreviousData.
        tagHolder.mIndex = ++mTagIndex;
        tagHolder.mTag = tagName;
        tagView.setTag(tagHolder);
        mFocusBannerLayout.addView(tagView);//add a tag.
        // Each tag gets exactly one page, so tag i and page i stay paired.
        addListView();
        // The selected tag is re-applied after each addition. mSelectedTagView must already be
        // set, which holds because invalidateTagBar adds the selected tag first.
        int index = ((TagHolder) mSelectedTagView.getTag()).mIndex - 1;
        if (index < 0) {
            index = 0;
        }
        // For example, with the selected tag third in the bar, index is 2, the pager moves to page
        // 2 and the bar scrolls to that tag's offset.
        int width = getTagDistance(index);
        mMainViewPager.setCurrentItem(index);
        refreshTagView(mSelectedTagView, width);
    }

    /**
     * Returns the x offset where tag index's slot begins. For example, with tags measuring 60 and
     * 90 pixels, index 2 gives (60 + 70) + (90 + 70) = 290, and index 0 gives 0.
     */
    private int getTagDistance(int index) {
        int distance = 0;
        for (int i = 0; i < index; i++) {
            int heightSpec;
            int widthSpec;
            {
                // UNSPECIFIED specs measure each tag at its natural width, which works before any
                // layout pass. The width depends on the text size, 19 when selected and 15
                // otherwise.
                heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
            View v = mFocusBannerLayout.getChildAt(i);
            v.measure(widthSpec, heightSpec);
            distance += v.getMeasuredWidth() + TAG_MARGIN;
        }
        return distance;
    }

    /**
     * Returns the old selection to grey at size 15, scrolls the bar to length, and highlights
     * tagView at size 19.
     */
    private void refreshTagView(TextView tagView, int length) {
        if (mSelectedTagView != null) {
            mSelectedTagView.setTextColor(getResources().getColor(R.color.simple_content_grey));
            mSelectedTagView.setTextSize(15);
            // The scroll and the change of selection happen only when a previous selection exists.
            // Otherwise tagView is highlighted but not recorded.
            mFocusBannerScroll.smoothScrollTo(length, 0);
            mSelectedTagView = tagView;
        }
        tagView.setTextColor(getResources().getColor(R.color.main_color));
        tagView.setTextSize(19);
    }

    @Override
    public void onClick(View view) {
        // Sends both the bar's channels and the full catalog. The casts hold because both fields
        // are ArrayLists.
        if (view == mAddFocusButton) {
            Intent intent = new Intent(getActivity(), ChannelConfigureActivity.class);
            intent.putParcelableArrayListExtra("TagBarList", (ArrayList<? extends Parcelable>) mTagName);
            intent.putParcelableArrayListExtra("AllTagList", (ArrayList<? extends Parcelable>) mAllTagName);
            // The activity's startActivityForResult is used, so the result is delivered to the
            // host activity with request code 100.
            getActivity().startActivityForResult(intent, CHANNEL_CONFIGURE_REQUEST);
        } else if (mScrollToIcon == view) {
            mMainListList.get(mCurrentTagPosition).mMainListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Passing -1 means no target page: the current page is loaded and the pager is not moved.
     */
    public void addTagName(List<ChannelBean> tagList) {
        addTagNameWithSetConfig(tagList, -1);
    }

    /**
     * Replaces the channel set. It sends the ids to the server, caches the list under "Channel",
     * rebuilds the bar, saves each channel, loads the current page when it is the target (or no
     * target is given), then switches to index.
     */
    public void addTagNameWithSetConfig(List<ChannelBean> tagList, int index) {
        Iterator<ChannelBean> i = tagList.iterator();
        // Builds a comma-separated list of ids. For example, ids 3, 7 and 12 give "3,7,12", and an
        // empty list gives "".
        StringBuilder channels = new StringBuilder();
        while (i.hasNext()) {
            ChannelBean bean = i.next();
            channels.append(bean.getCateId());
            if (i.hasNext()) {
                channels.append(",");
            }
        }
        updateChannelList(User.getInstance().getUser().getUserId() + "", channels.toString());
        // Clearing first makes the addAll below replace the tags instead of appending to them.
        clearPreviousData();
        StorageManager.getInstance(getActivity()).putBean("Channel", tagList);
        mTagName.addAll(tagList);
        invalidateTagBar();
        saveChannelList(mTagName);
        // mCurrentTagPosition keeps its value across the rebuild, so it must be below the new tag
        // count for these lookups.
        if ((mCurrentTagPosition == index || -1 == index) && !mMainListList.get(mCurrentTagPosition).mAdapter.isAutoLoaded()) {
            mMainListList.get(mCurrentTagPosition).mPageCount = 1;
            getArticleList(mTagName.get(mCurrentTagPosition).getCateId(), mMainListList.get(mCurrentTagPosition).mPageCount, User.getInstance().getUser().getUserId() + "", mCurrentTagPosition, true);
        }
        if (index != -1) {
            // Runs after the load, so the load above used the position that was current before the
            // switch.
            setChannelTo(index);
        }
    }

    /**
     * mCurrentTagPosition is also set here directly, because onPageSelected does not fire when
     * index is already the current page.
     */
    public void setChannelTo(int index) {
        mMainViewPager.setCurrentItem(index);
        mCurrentTagPosition = index;
    }

    /**
     * Clears only the tags and the pager views. The holders in mMainListList are dropped later by
     * invalidateTagBar.
     */
    private void clearPreviousData() {
        mTagName.clear();
        mViewPagerAdapter.refreshViews();
        mTagIndex = 0;
    }

    /**
     * Opens DetailActivity with the tapped article's id, after mapping the list position to an
     * article index.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<ArticleBean> articleList = mMainListList.get(mCurrentTagPosition).mAdapter.getArticleList();
        // header
        if (mMainListList.get(mCurrentTagPosition).mBannerList.size() != 0) {
            // With a banner header, tapping row 3 opens article 2, and tapping the header gives
            // -1.
            position--;
        }
        // Ignores the banner header (-1) and positions past the articles, such as footer rows.
        if (position >= 0 && position < articleList.size()) {
            ArticleBean bean = articleList.get(position);
            if (bean != null) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("ArticleId", bean.getArticleId());
                startActivity(intent);
            }
        }
    }

    /**
     * Used for guests. The answer goes through invalidateChannels but, unlike getMyChannelList, is
     * not written to the "Channel" cache.
     */
    private void getDefaultChannelList(String uid) {
        ChannelManager.getDefaultChannels((BaseActivity) getActivity(), uid, new HttpUiCallBack<List<ChannelBean>>() {
            @Override
            public void onSuccess(BaseActivity activity, List<ChannelBean> result) {
                invalidateChannels(result);
            }

            // A failure or an exception falls back to the built-in tag names, so the pages and
            // their retry buttons still exist.
            @Override
            public void onFailure(BaseActivity activity, String tip) {
                addDefaultTagBar();
                invalidateTagBar();
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                addDefaultTagBar();
                invalidateTagBar();
            }
        });
    }

    /**
     * Sends the comma-separated channel ids. All three callbacks are empty, so the outcome changes
     * nothing on screen.
     */
    private void updateChannelList(String uid, String channels) {
        ChannelManager.updateMyChannel((BaseActivity) getActivity(), uid, channels, new HttpUiCallBack<List<ChannelBean>>() {
            @Override
            public void onSuccess(BaseActivity activity, List<ChannelBean> result) {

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
     * A successful answer is cached under "Channel" before the rebuild, which is the cache
     * onCreateView and mObserver read.
     */
    private void getMyChannelList(String userId) {
        ChannelManager.getMyChannels((BaseActivity) getActivity(), userId, new HttpUiCallBack<List<ChannelBean>>() {
            @Override
            public void onSuccess(BaseActivity activity, List<ChannelBean> result) {
                StorageManager.getInstance(getActivity()).putBean("Channel", result);
                invalidateChannels(result);
            }

            // With no tags yet, the built-in tag names are used, as for a guest, so the pages and
            // their retry button exist.
            @Override
            public void onFailure(BaseActivity activity, String tip) {
                if (mTagName.isEmpty()) {
                    addDefaultTagBar();
                    invalidateTagBar();
                }
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                if (mTagName.isEmpty()) {
                    addDefaultTagBar();
                    invalidateTagBar();
                }
            }
        });
    }

    /**
     * A null result leaves the tags and pages as they were. Otherwise the tags are replaced, the
     * pages rebuilt, the current page loaded without the dialog, and each channel saved to
     * storage.
     */
    private void invalidateChannels(List<ChannelBean> result) {
        if (result != null) {
            mTagName.clear();
            mTagName.addAll(result);
            invalidateTagBar();
            // After the rebuild the holder is new, so mPageCount is 1 and this is a page-1
            // request. It needs a non-empty result so that the index exists.
            getArticleList(mTagName.get(mCurrentTagPosition).getCateId(), mMainListList.get(mCurrentTagPosition).mPageCount, User.getInstance().getUser().getUserId() + "", mCurrentTagPosition, false);
            saveChannelList(mTagName);
        }
    }

    /**
     * Page 1 is requested only while isListLoaded is false, and later pages are always requested.
     * The flag is set before the request goes out, so a second page-1 call made while the first is
     * in flight is dropped. Pull-to-refresh and a failed request clear it to allow a reload. An
     * answer fills the page that asked for it, also when the pages were rebuilt in the meantime.
     */
    private void getArticleList(int catId, int pageNow, String userId, final int position, boolean shouldShowWaitingDialog) {
        // The failure callbacks still look up the holder at position again, while the success
        // callback writes only to the captured holder.
        final MainListHolder holder = mMainListList.get(position);
        if (!mMainListList.get(position).isListLoaded || 1 != pageNow) {
            mMainListList.get(position).isListLoaded = true;
            ArticleManager.getArticleList((BaseActivity) getActivity(), catId + "", "2", pageNow + "", userId, shouldShowWaitingDialog, new HttpUiCallBack<ArticleListBean>() {
                @Override
                public void onSuccess(BaseActivity activity, ArticleListBean result) {
                    if (result == null) {
                        holder.mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        // Page-1 handling is chosen by holder.mPageCount at answer time rather
                        // than by pageNow.
                        if (result.getCatlist().size() == 0 && 1 == holder.mPageCount) {
                            holder.mEmptyView.setVisibility(View.VISIBLE);
                        }
                        // On page 1 the list is replaced and the answer is cached under "Main"
                        // plus position. Later pages are appended and not cached.
                        if (1 == holder.mPageCount) {
                            holder.mAdapter.getArticleList().clear();
                            StorageManager.getInstance(getActivity()).putBean("Main" + position, result);
                        }
                        holder.mAdapter.getArticleList().addAll(result.getCatlist());
                        holder.mAdapter.setAutoLoaded(true);
                        holder.mAdapter.notifyDataSetChanged();
                        // Any successful answer requests banners, and getBanners attaches them to
                        // whichever page is current when they arrive.
                        getBanners();
                        // An answer with three or fewer items is treated as the last page and
                        // stops the load-more footer.
                        if (result.getCatlist().size() <= 3) {
                            holder.mMainListView.onNoDataLoaded();
                        }
                        // Moves to the next page to request. For example, after page 1 succeeds
                        // the count is 2, which the load-more hook sends next.
                        holder.mPageCount++;
                    }
                }

                @Override
                public void onFailure(BaseActivity activity, String tip) {
                    // Clearing the flag lets a later page-1 request through. The cached page 1, if
                    // any, is shown together with the empty view.
                    holder.isListLoaded = false;
                    mMainListList.get(position).mMainListView.onNoDataLoaded();
                    loadArticleFromStorage(position);
                    mMainListList.get(position).mAdapter.notifyDataSetChanged();
                    mMainListList.get(position).mEmptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onException(BaseActivity activity, Throwable e) {
                    holder.isListLoaded = false;
                    mMainListList.get(position).mMainListView.onNoDataLoaded();
                    loadArticleFromStorage(position);
                    mMainListList.get(position).mAdapter.notifyDataSetChanged();
                    mMainListList.get(position).mEmptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Replaces the page's items with its cached page 1 and sets its count to 1, so the next
     * successful page-1 answer overwrites them. A missing or empty cache leaves the page
     * unchanged. Callers must notify the adapter.
     */
    private void loadArticleFromStorage(int position) {
        ArticleListBean bean = StorageManager.getInstance(getActivity()).getBean("Main" + position, ArticleListBean.class);
        if (bean != null && bean.getCatlist() != null && !bean.getCatlist().isEmpty()) {
            mMainListList.get(position).mPageCount = 1;
            mMainListList.get(position).mAdapter.getArticleList().clear();
            mMainListList.get(position).mAdapter.getArticleList().addAll(bean.getCatlist());
        }
    }

    /**
     * Fetches banners and, on success, puts them at the top of the current page. Failures only
     * write an empty log line.
     */
    private void getBanners() {
        BannerManager.getBanners((BaseActivity) getActivity(), new HttpUiCallBack<BannerListBean>() {
            @Override
            public void onSuccess(BaseActivity activity, BannerListBean result) {
                mBannerListBean = result;
                // Uses the current page at answer time, which can differ from the page whose
                // article load started this request.
                initBanner(mMainListList.get(mCurrentTagPosition).mMainListView, mBannerListBean);
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                Log.d("", "");
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                Log.d("", "");
            }
        });
    }

    /**
     * Results replace what mAllTagName held.
     */
    private void getAllChannelList() {
        ChannelManager.getAllChannels((BaseActivity) getActivity(), new HttpUiCallBack<List<ChannelBean>>() {
            @Override
            public void onSuccess(BaseActivity activity, List<ChannelBean> result) {
                mAllTagName.clear();
                mAllTagName.addAll(result);
                // This notify runs on all three outcomes, so it follows the catalog request
                // whether or not it succeeded.
                User.getInstance().notify(User.getInstance().getUser());
            }

            @Override
            public void onFailure(BaseActivity activity, String tip) {
                MaleToast.showMessage(activity, tip);
                User.getInstance().notify(User.getInstance().getUser());
            }

            @Override
            public void onException(BaseActivity activity, Throwable e) {
                MaleToast.showMessage(activity, "无法获取到所有栏目");
                User.getInstance().notify(User.getInstance().getUser());
            }
        });
    }

    /**
     * Appends seven built-in tags to mTagName rather than replacing it. Callers rebuild the bar
     * afterwards.
     */
    private void addDefaultTagBar() {
        initTag("热帖");
        initTag("入门");
        initTag("形象建立");
        initTag("关系升级");
        initTag("挽回");
        initTag("男男");
        initTag("拉拉");
    }

    /**
     * The id is the list size at the time of adding, so built-in tags get ids 0 to 6 in order.
     * These ids are what getArticleList sends as the category.
     */
    private void initTag(String name) {
        ChannelBean bean = new ChannelBean();
        bean.setCateId(mTagName.size());
        bean.setCateName(name);
        bean.setCateSort(0);
        bean.setIsHot(1);
        mTagName.add(bean);
    }

    /**
     * Attached to each tag view. mIndex is the tag's 1-based place in the bar, and mTag its name.
     */
    class TagHolder {
        int mIndex;
        String mTag;
    }

    /**
     * State of one page, at the same index as its tag.
     */
    class MainListHolder {
        MainListViewAdapter mAdapter;
        LoadMoreListView mMainListView;
        /**
         * Set by onScrollStateChanged during touch scrolling or flinging. Only then can onScroll
         * start a load-more.
         */
        boolean isScrolling;
        /**
         * Total row count at the last load-more trigger, so a list of a given size triggers only
         * once.
         */
        int mCurrentItem;
        /**
         * Gate for page-1 requests in getArticleList.
         */
        boolean isListLoaded;
        View mEmptyView;
        View mBannerView;
        List<BannerBean> mBannerList = new ArrayList<>();
        /**
         * Next page number to request. It starts at 1 and is reset to 1 by refresh, retry, page
         * selection or cache loading.
         */
        int mPageCount = 1;
    }

    /**
     * Records scrolling on the current page's holder, not on the list that sent the event.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // 视图迅速滚动或被触屏
            mMainListList.get(mCurrentTagPosition).isScrolling = true;
        } else {
            //其他
            mMainListList.get(mCurrentTagPosition).isScrolling = false;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (absListView instanceof LoadMoreListView) {
            handleScrollView(firstVisibleItem);
            LoadMoreListView mainListView = (LoadMoreListView) absListView;
            // The last visible position exceeds totalItemCount - 2 only when the final row is
            // showing. For example, with 22 rows, last visible 21 triggers a load. The count check
            // blocks a second trigger until new rows arrive.
            if (mainListView.getLastVisiblePosition() > totalItemCount - 2
                    && mMainListList.get(mCurrentTagPosition).mCurrentItem != totalItemCount
                    && mMainListList.get(mCurrentTagPosition).isScrolling) {//when we've reach the bottom of the page.
                mainListView.onDataLoading();//start loading, show footer.
                // Remembers the size that triggered, so the next trigger waits until loaded rows
                // change the total.
                mMainListList.get(mCurrentTagPosition).mCurrentItem = totalItemCount;
            } else {
                // Any scroll event that does not start a load stops the footer.
                mainListView.onNoDataLoaded();//stop loading anyway.
            }
        }
    }

    /**
     * Shows the scroll-to-top icon while the user scrolls up and hides it when scrolling down or
     * at the top. For example, first visible 8 then 5 shows it, and 5 then 9 hides it. At the top,
     * mOldVisibleItem is not updated.
     */
    private void handleScrollView(int firstVisibleItem) {
        if (firstVisibleItem <= 0) {
            mScrollToIcon.setVisibility(View.GONE);
        } else {
            if (mOldVisibleItem > firstVisibleItem) {
                mScrollToIcon.setVisibility(View.VISIBLE);
            } else if (mOldVisibleItem < firstVisibleItem) {
                mScrollToIcon.setVisibility(View.GONE);
            }
            mOldVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Saves the count, then each channel as JSON under "ChannelList_" plus its index. Entries past
     * a smaller new count stay in storage, but the reader stops at the saved count.
     */
    private void saveChannelList(List<ChannelBean> tagList) {
        StorageManager.getInstance(getActivity()).getStorage("LorbeRixBase").putInt("ChannelListSize", tagList.size());
        for (int i = 0; i < tagList.size(); i++) {
            ChannelBean bean = tagList.get(i);
            Gson gson = new Gson();
            String jsonString = gson.toJson(bean);
            StorageManager.getInstance(getActivity()).putString("ChannelList_" + i, jsonString);
        }
    }

    /**
     * Reads the saved count and parses that many JSON entries in index order. A count of 0 gives
     * an empty list.
     */
    private List<ChannelBean> getChannelListFromStorage() {
        int size = StorageManager.getInstance(getActivity()).getStorage("LorbeRixBase").getInt("ChannelListSize");
        List<ChannelBean> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String jsonString = StorageManager.getInstance(getActivity()).getString("ChannelList_" + i);
            Gson gson = new Gson();
            ChannelBean bean = gson.fromJson(jsonString, ChannelBean.class);
            list.add(bean);
        }
        return list;
    }
}
