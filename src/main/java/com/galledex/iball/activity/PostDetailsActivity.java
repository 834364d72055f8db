/*
 * Shows one forum post with its paged comment list and lets the user reply, like, favorite, report
 * and share it. onCreate wires the views and, when an id arrives in the intent, asks the
 * controller for the post detail and for the first comment page. Results come back through
 * onCommandSuccess and onCommandEnd, which bind the header, append or replace comment pages and
 * update the counters. The TextWatcher methods and onClick share replyTarget to keep a quoted
 * nickname at the end of the input highlighted and to stop the cursor from landing inside it.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.adapter.PostReplyAdapter;
import com.galledex.iball.adapter.RichEditAdapter;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.ReportType;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.AnimationUtil;
import com.galledex.iball.view.CircleImageView;
import com.galledex.iball.view.LoadingDialog;
import com.galledex.iball.view.ScrollToLastLoadingListView;
import com.galledex.iball.view.ToastUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情
 */
@SuppressWarnings("unchecked")
public class PostDetailsActivity extends BaseHeaderActivity implements TextWatcher, View.OnClickListener, PostReplyAdapter.OnItemActionListener,
        ScrollToLastLoadingListView.OnScrollToLastListener, LoadingDialog.OnDialogListener,in.srain.cube.views.ptr.PtrHandler {

    // 评论列表样式
    ScrollToLastLoadingListView commentList;

    // 评论列表
    private PostReplyAdapter commentAdapter;

    /**
     * Inflated in initHeaderViews and added as the first list header, so the post body scrolls
     * together with the comments below it.
     */
    private View headerView;

    /**
     * Made visible only when the adapter holds no comments and the list is not in owner-only mode.
     */
    private View sofaLayout;

    // 帖子内容所属用户头像
    private CircleImageView avatarView;

    // 帖子内容所属用户昵称
    private TextView nicknameView, titleView, timeView, clicksView, favoriteView, supportView, reviewsView, supportBadge,
            reviewsBadge, favoriteBadge;


    // 点击举报
    private TextView informView;

    // 帖子内容内容列表
    private DragSortListView contentList;

    // 帖子内容适配器
    private RichEditAdapter contentAdapter;

    // 查看楼主
    private TextView ownerButton;

    static int pageSize = 10;

    // 当前加载的帖子页码
    private int pageNumber = 1;

    // 评论输入框
    EmojiconEditText inputEdit;

    // 发表回复
    private Button replyButton;

    // 转到回复页面
    Button advancedButton;

    // 帖子id
    private String postId;

    // 帖子回复目标ID
    private String replyId;

    // 当前回复目标, 在文本监听中使用
    PostDetailsActivity.ReplyInfo replyTarget;

    // 原始帖子详情
    private PostInfo postInfo;

    /**
     * Chooses between the owner-only loader and the full loader in onClick, onRefreshBegin and
     * onScrollToLast; the owner button flips it.
     */
    private boolean ownerOnly;

    /**
     * A trimmed reply shorter than this is refused with a toast before any request is sent.
     */
    private static int minReplyLength = 1;

    /**
     * Request code for PostAndReplyActivity; onActivityResult checks it together with RESULT_OK
     * before clearing the input and refreshing.
     */
    private static int replyRequestCode = 0x00;

    /**
     * Rebuilt from the current text on each handled change, so spans from an earlier pass are not
     * reused.
     */
    private SpannableString highlightText;


    //下拉刷新
    private PtrClassicFrameLayout refreshLayout;

    // 默认对话框初始状态为帖子举报列表
    private LoadingDialog reportDialog = null;

    //分享有关
    private String shareTitle;
    /**
     * The share fields are filled in bindPostInfo and read by prepareShareContent, so sharing
     * carries post data only after the detail has loaded.
     */
    private String shareText;
    private UMImage shareImage;
    private String shareUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so this activity's views already exist
        // while the base class initializes.
        setContentView(R.layout.activity_post_details);
        super.onCreate(savedInstanceState);
        super.initShareSdk();
        // Default image until bindPostInfo replaces it with an image from the post content.
        shareImage = new UMImage(this, "http://static.forum.example/img/share/app_banner1.jpg");

        ownerButton = (TextView) findViewById(R.id.tv_header_owner);
        ownerButton.setOnClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_refresh);
        //添加刷新监听事件
        refreshLayout.setPtrHandler(this);

        // Must run before addHeaderView below, because headerView is created there.
        initHeaderViews();

        commentList = (ScrollToLastLoadingListView) this.findViewById(R.id.lv_replyPosts);
        commentAdapter = new PostReplyAdapter(this, this);
        commentAdapter.setActionListener(this);
        // The header is added before setAdapter; on older Android releases ListView accepts
        // headers only before an adapter is set.
        commentList.addHeaderView(headerView);
        commentList.init(this);
        commentList.registerListener(this);
        commentList.setAdapter(commentAdapter);

        inputEdit = (EmojiconEditText) this.findViewById(R.id.et_input);
        inputEdit.setOnFocusChangeListener(new PostFocusListener(this));
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnClickListener(this);

        replyButton = (Button) this.findViewById(R.id.btn_reply);
        replyButton.setOnClickListener(this);
        advancedButton = (Button) this.findViewById(R.id.btn_advanced);
        advancedButton.setOnClickListener(this);

        // 有些地址会传递页码, 没有传递为1
        String page = getIntent().getStringExtra("page");
        // A replyId in the intent is passed to the detail request and later used to scroll to that
        // comment after a reply.
        replyId = getIntent().getStringExtra("replyId");
        // Integer.parseInt throws NumberFormatException if the extra is not a plain integer.
        if (page != null) {
            pageNumber = Integer.parseInt(page);
        }

        postId = getIntent().getStringExtra("id");

        // Without a post id no request is made, and the loading dialog is not shown.
        if (postId != null) {
            // 显示阴影对话框
            loadingDialog.show();

            // 1.加载帖子内容 2.加载评论内容
            if(replyId == null){
                // An empty string is sent when there is no reply id, so the second argument is
                // never null.
                controller.loadPostDetail(postId,"");
            }else{
                controller.loadPostDetail(postId,replyId);
            }
            // The comment request goes out next to the detail request; each result is handled on
            // its own in onCommandSuccess.
            controller.loadPostComments(postId, pageNumber, Command.Type.SYNC);
        }
        // Created once and reused; its items are set each time report types arrive.
        reportDialog = new LoadingDialog(this, R.layout.dialog_list, 1);
        reportDialog.setOnDialogListener(this);
    }


    /**
     * Inflates the post header, looks up its child views and sets click listeners on the report
     * link and the three counters. The content list gets a drag controller with sorting and
     * dragging turned off, so the rich items stay in place.
     */
    private void initHeaderViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_post_details_header, null);
        sofaLayout = headerView.findViewById(R.id.layout_sofa);

        avatarView = (CircleImageView) headerView.findViewById(R.id.iv_userPhoto);
        informView = (TextView) headerView.findViewById(R.id.tv_inform);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_nickname);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        clicksView = (TextView) headerView.findViewById(R.id.tv_clicks);
        favoriteView = (TextView) headerView.findViewById(R.id.tv_favorite);
        supportView = (TextView) headerView.findViewById(R.id.tv_support);
        reviewsView = (TextView) headerView.findViewById(R.id.tv_reviews);
        favoriteBadge = (TextView) headerView.findViewById(R.id.tv_favorite_1);
        supportBadge = (TextView) headerView.findViewById(R.id.tv_support_1);
        reviewsBadge = (TextView) headerView.findViewById(R.id.tv_reviews_1);

        informView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        supportView.setOnClickListener(this);
        reviewsView.setOnClickListener(this);

        contentList = (DragSortListView) headerView.findViewById(R.id.lv_content);
        contentList.setDivider(null);

        // The drag controller is also the float view manager and touch listener; with sorting and
        // dragging off, touches do not move items.
        DragSortController dragController = new DragSortController(contentList);
        dragController.setSortEnabled(false);

        contentList.setFloatViewManager(dragController);
        contentList.setOnTouchListener(dragController);
        contentList.setDragEnabled(false);

        contentAdapter = new RichEditAdapter(this, false);
        contentList.setAdapter(contentAdapter);
    }

    @Override
    public void onSupportClick(View view, String commentId) {
        AnimationUtil.show(this, view, new SendAnimationListener(this, commentId));
    }

    @Override
    public void onReplyClick(View view, PostInfo post) {
        // The quoted post goes to the animation listener, which handles the reply step after the
        // animation.
        AnimationUtil.show(this, view, new ReplyQuoteAnimationListener(this, post));
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        if(postInfo != null && !TextUtils.isEmpty(postInfo.getUrl()))
            shareService.openShare(this, false);
    }


    //集中设置所有的分享到其他平台的内容
    private void prepareShareContent() {
        // Registers one content object for each share target, all built from the same title, text,
        // URL and image. It must run after those fields are set, which bindPostInfo does just
        // before calling it.
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(shareText);
        weiXinShareContent.setTitle(shareTitle);
        weiXinShareContent.setTargetUrl(shareUrl);
        weiXinShareContent.setShareMedia(shareImage);
        shareService.setShareMedia(weiXinShareContent);

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareText);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareMedia(shareImage);
        circleMedia.setTargetUrl(shareUrl);
        shareService.setShareMedia(circleMedia);


        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareText);
        qzone.setTargetUrl(shareUrl);
        qzone.setTitle(shareTitle);
        // The same UMImage instance is passed to every target, so its target URL is set on that
        // shared object here.
        shareImage.setTargetUrl(shareUrl);
        qzone.setShareMedia(shareImage);
        shareService.setShareMedia(qzone);


        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareText);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareMedia(shareImage);
        qqShareContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(qqShareContent);


        SinaShareContent sinaContent = new SinaShareContent();
        sinaContent.setShareImage(shareImage);
        sinaContent.setShareContent(shareText);
        sinaContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(sinaContent);

        TencentWbShareContent tencentContent = new TencentWbShareContent();
        tencentContent.setShareContent(shareText);
        tencentContent.setShareImage(shareImage);
        tencentContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(tencentContent);

        // The mail content gets the image through its constructor and carries no target URL.
        MailShareContent mailMedia = new MailShareContent(shareImage);
        mailMedia.setTitle(shareTitle);
        mailMedia.setShareContent(shareText);
        shareService.setShareMedia(mailMedia);


        SmsShareContent smsMedia = new SmsShareContent();
        // SMS has no title field, so the title and text are joined by a newline.
        smsMedia.setShareContent(shareTitle + "\n" + shareText);
        shareService.setShareMedia(smsMedia);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 设置对应分享事件回调
        UMSsoHandler handler = shareService.getConfig().getSsoHandler(
                requestCode);
        // A handler exists only when this request code belongs to a share-login flow; otherwise
        // this step is skipped.
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }

        // The reply page returned successfully, so the quick input is cleared and the list
        // refreshes from page one.
        if (requestCode == replyRequestCode && resultCode == Activity.RESULT_OK) {
            inputEdit.setText("");
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps the cursor out of the quoted nickname. Example: startIndex 4, mention 6 and suffix
        // 3 give nickLen 9 and nickIndex 8; a tap at 6 moves the cursor to 4, a tap at 10 moves it
        // to 13.
        if (v == inputEdit) {
            if (replyTarget != null && replyTarget.mentionText != null) {
                // 光标如果在锁定位置, 解锁
                int nickLen = replyTarget.suffixText.length() + replyTarget.mentionText.length();

                // 点击昵称位置
                int nickIndex = replyTarget.startIndex + nickLen / 2;

                // 光标点击位置
                int position = inputEdit.getSelectionStart();

                if (position > replyTarget.startIndex && position <= nickIndex) {
                    // 当发生这种情况光标指当昵称前端
                    inputEdit.setSelection(replyTarget.startIndex);
                } else if (position > nickIndex && position <= replyTarget.startIndex + nickLen) {
                    inputEdit.setSelection(replyTarget.startIndex + nickLen);
                }
            }
        } else if (v == replyButton | v == advancedButton) {
            // The text is trimmed before the length check, so input made only of spaces counts as
            // empty.
            String text = inputEdit.getText().toString().trim();

            List<RichItem> replyItems = new ArrayList<RichItem>();

            // The quick reply posts from here; the advanced button opens the full editor instead.
            if (v == replyButton) {
                if (text.length() < minReplyLength) {
                    ToastUtil.showRes(this, R.string.post_details_reply_error);
                } else {
                    loadingDialog.show();
                    // With no reply target the whole text is sent as one TEXT item with a null
                    // reply id.
                    if (replyTarget == null) {
                        replyItems.add(new RichItem(RichItem.Type.TEXT, text));
                        controller.replyPost(postId, null, replyItems);
                    } else {
                        // Keeps only the part before the first "//@", so the quoted nickname and
                        // what follows it are not sent.
                        String replyText = text.substring(0,text.indexOf("//@"));
                        replyItems.add(new RichItem(RichItem.Type.TEXT, replyText));
                        controller.replyPost(postId, replyTarget.replyId, replyItems);
                    }

                }
            } else {

                // The full editor receives the post id and the current target's reply id, or null
                // if there is no target, and reports back through onActivityResult.
                Intent intent = new Intent(this, PostAndReplyActivity.class);
                String targetReplyId = replyTarget != null ? replyTarget.replyId : null;
                intent.putExtra("postId", postId);
                intent.putExtra("replyId", targetReplyId);
                startActivityForResult(intent, replyRequestCode);
            }
        } else if (v == favoriteView) {
            // The counter and icon change in onCommandSuccess when FAV succeeds; here only the
            // pulse animation runs.
            controller.fav(postId);
            AnimationUtil.pulse(this, favoriteView);
        } else if (v == supportView) {
            controller.praiseTopic(postId);
            AnimationUtil.pulse(this, supportView);
        } else if (v == reviewsView) {
            AnimationUtil.show(this, reviewsView, new FocusAnimationListener(this));
        } else if (v == informView) {
            // Only starts the request; the dialog opens when the REPORT_TYPE result arrives with
            // at least one type.
            controller.loadReportTypes();
        } else if (v == ownerButton) {
            // Switching modes starts again at page one, and that first page replaces the list.
            pageNumber = 1;

            if (!ownerOnly) {
                ownerButton.setText(getString(R.string.all));
                controller.loadPostOwnerComments(postId, pageNumber, Command.Type.SYNC);
            } else {
                ownerButton.setText(getString(R.string.owner));
                controller.loadPostComments(postId, pageNumber, Command.Type.SYNC);
            }

            // Flipped after the request, so the branch above reads the old mode; the label then
            // names the mode the next tap switches to.
            ownerOnly = !ownerOnly;
        }
    }


    @Override
    public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when the content is scrolled to its top.
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        // A refresh always reloads page one of the current mode; page one replaces the adapter
        // items.
        pageNumber = 1;
        if (!ownerOnly) {
            controller.loadPostComments(postId, pageNumber, Command.Type.SYNC);
        } else {
            controller.loadPostOwnerComments(postId, pageNumber, Command.Type.SYNC);
        }
    }

    /**
     * No work is needed when the loading state changes.
     */
    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onScrollToLast() {
        if (!ownerOnly) {
            controller.loadPostComments(postId, pageNumber, Command.Type.SYNC);
        } else {
            controller.loadPostOwnerComments(postId, pageNumber, Command.Type.SYNC);
        }
    }

    @Override
    public void onItemSelected(String message) {
        // The message is the report type name chosen in the dialog, and it is sent with the post
        // id.
        controller.report(postId, message);
    }

    @Override
    public void onCommandSuccess(final Command command, Object result) {
        super.onCommandSuccess(command, result);
        switch (command.action) {
            case POST_DETAIL:
                // A null detail is shown as an unknown error and closes the screen.
                postInfo = (PostInfo) result;
                if (postInfo != null) {
                    bindPostInfo(postInfo);
                } else {
                    ToastUtil.showText(this, getString(R.string.error_unknow), 0);
                    finish();
                }
                break;
            case POST_OWNER_COMMENTS:
            case POST_COMMENTS:
                List<PostInfo> comments = (List<PostInfo>) result;
                if (comments != null) {
                    // Each comment's rcontent is added to its content: appended to the last item
                    // if that item is text, otherwise added as a new TEXT item.
                    for(PostInfo comment : comments){
                        RichItem lastItem = comment.getContentList().get(comment.getContentList().size()-1);
                        if(lastItem.getType() == RichItem.Type.TEXT){
                            if(lastItem.getData() != null && comment.getRcontent() != null)
                                lastItem.setData(lastItem.getData() + comment.getRcontent());
                        }else{
                            if(!TextUtils.isEmpty(comment.getRcontent()))
                                comment.getContentList().add(new RichItem(RichItem.Type.TEXT, comment.getRcontent()));
                        }
                    }

                    // args[1] is the page number that was given to the comment loader.
                    int page = (Integer) command.args[1];
                    // Page one replaces the list, as after a refresh or a mode switch.
                    if (page == 1) {
                        commentAdapter.replaceItems(comments);
                    } else {
                        // A later page is added only if it matches the current mode, so a page
                        // from the other mode that arrives late is dropped.
                        if (!ownerOnly && command.action == Action.POST_COMMENTS)
                            commentAdapter.addPage(page, comments);
                        if (ownerOnly && command.action == Action.POST_OWNER_COMMENTS)
                            commentAdapter.addPage(page, comments);
                    }

                    //还有下一页,修改标记
                    if (comments.size() == 5) {
                        // Exactly five comments turn on loading at the bottom and advance
                        // pageNumber; any other count ends paging. Example: page 2 with five items
                        // sets pageNumber to 3.
                        commentList.setBeyondEnable(true);
                        pageNumber = page + 1;
                    } else {
                        commentList.setBeyondEnable(false);
                    }

                    // The empty placeholder shows only for an empty full list; an empty owner-only
                    // list just hides it.
                    if (commentAdapter.getCount() == 0 && !ownerOnly) {
                        sofaLayout.setVisibility(View.VISIBLE);
                    } else {
                        sofaLayout.setVisibility(View.GONE);
                    }
                    loadingDialog.dismiss();
                    refreshLayout.refreshComplete();
                }
                break;

            case FAV:
                setLeftDrawable(favoriteView, R.drawable.ic_favorite_select);
                AnimationUtil.bounce(this, favoriteBadge);
                // The counter is read back from the view's text, so this throws
                // NumberFormatException if that text is not a plain integer.
                int favorite = Integer.parseInt(favoriteView.getText().toString()) + 1;
                favoriteView.setText(String.valueOf(favorite));
                break;

            case PRAISE_TOPIC:
                AnimationUtil.bounce(this, supportBadge);
                int support = Integer.parseInt(supportView.getText().toString()) + 1;
                supportView.setText(String.valueOf(support));
                setLeftDrawable(supportView, R.drawable.ic_support_select);
                break;

            case PRAISE_COMMENT:
                // 在线刷新回复列表
                onRefreshBegin(null);
                break;

            case REPLY_POST:
                ToastUtil.showRes(this, R.string.reply_success);
                // Raises the shown reply count by one, then clears the input and reloads the
                // comments.
                int reviews = Integer.parseInt(reviewsView.getText().toString()) + 1;
                reviewsView.setText(String.valueOf(reviews));
                AnimationUtil.bounce(this, reviewsBadge);
                loadingDialog.dismiss();
                inputEdit.setText("");
                refreshLayout.autoRefresh();
                break;

            case REPORT_TYPE:
                List<ReportType> types = (List<ReportType>) result;
                // A null or empty type list leaves the dialog closed.
                if (types != null && types.size() > 0) {
                    List<String> items = new ArrayList<String>();
                    for (ReportType type : types) {
                        items.add(type.getName());
                    }
                    reportDialog.setItems(items);
                    reportDialog.show();
                }
                break;

            case REPORT:
                ToastUtil.showRes(this, R.string.post_details_report_success);
                reportDialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCommandEnd(Command command, MException exception) {
        super.onCommandEnd(command, exception);

        switch (command.action) {
            case POST_COMMENTS:
            case POST_OWNER_COMMENTS:
            case REPLY_POST:
                loadingDialog.dismiss();
                refreshLayout.refreshComplete();
            // POST_DETAIL, FAV, PRAISE_TOPIC and PRAISE_COMMENT share the error handling below,
            // together with the fall-through cases above.
            case POST_DETAIL:
            case FAV:
            case PRAISE_TOPIC:
            case PRAISE_COMMENT:

            case REPORT_TYPE:
            case REPORT:
                if (exception != null) {
                    exception.toastException(this, command.action);

                    // If the detail fails to load, the header's right button is hidden, so sharing
                    // cannot start without post data.
                    if (command.action == Action.POST_DETAIL)
                        headerRight.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        // After a reply, the list scrolls to the comment whose id equals replyId, if it is in the
        // adapter; only the first match counts.
        if (command.action == Action.REPLY_POST) {
            // 定位到被回复的评论
            List<PostInfo> items = commentAdapter.getItems();

            if (replyId != null) {
                for (int i = 0; i < items.size(); i++) {
                    PostInfo info = items.get(i);

                    if (replyId.equals(info.getId())) {
                        Runnable task = new ScrollToPositionRunnable(this, i);
                        commentList.postDelayed(task, 100);
                        break;
                    }
                }
            }
        }
    }

    // ---------- TextWatcher begin ---------- //

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // When the last character is being deleted while a reply target is set, the text is put
        // back and everything from the nickname to the end is selected.
        if (replyTarget != null && after == 0 && start == s.length() - 1) {
            inputEdit.setText(s);
            inputEdit.setSelection(replyTarget.startIndex, inputEdit.getText()
                    .length());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 如果为被回复状态且没有改变文本状态或被修改过, 这里什么都不做

        if (replyTarget == null || s.toString().indexOf(replyTarget.mentionText) == -1
                || replyTarget.updating) {
            // Nothing is done when there is no target, when the nickname is no longer in the text,
            // or when a highlight pass is already running.
            return;
        }

        // 修正文本高光显示

        try {
            // setText below makes this watcher fire again; the flag stops that call at the guard
            // above and is cleared in afterTextChanged.
            replyTarget.updating = true;

            // 更新当前位置
            replyTarget.startIndex = s.toString().indexOf(replyTarget.mentionText);

            // 重置内容高光
            highlightText = new SpannableString(s);

            // The nickname is colored and the suffix after it gets a second color, both over
            // ranges measured from the current startIndex.
            ForegroundColorSpan mentionSpan = new ForegroundColorSpan(getResources().getColor(R.color.magenta_light));
            highlightText.setSpan(mentionSpan, replyTarget.startIndex,
                    replyTarget.startIndex + replyTarget.mentionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan suffixSpan = new ForegroundColorSpan(getResources().getColor(R.color.dimGray));
            highlightText.setSpan(suffixSpan, replyTarget.startIndex + replyTarget.mentionText.length(),
                    replyTarget.startIndex + replyTarget.mentionText.length() + replyTarget.suffixText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Replacing the text resets the cursor, so it is placed again on the next line.
            inputEdit.setText(highlightText);
            // The cursor goes just before the nickname. Example: a 16-character text with mention
            // 6 and suffix 3 puts it at 7.
            inputEdit.setSelection(s.length() - replyTarget.mentionText.length() - replyTarget.suffixText.length());
        } catch (IndexOutOfBoundsException e) {
            // A range that does not fit the text is logged, and the text keeps its state from
            // before this pass.
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 如果属于被回复状态, 修正文本内容或回复状态

        if (replyTarget != null) {

            // Example: startIndex 4, mention 6 and suffix 3 give maxLength 13. A 16-character text
            // is cut back to characters 0 to 13, so the reply before the mention stays.
            int maxLength = replyTarget.startIndex + replyTarget.mentionText.length() + replyTarget.suffixText.length();
            if (s.length() > maxLength) {
                inputEdit.setText(s.subSequence(0, maxLength));
            } else if (replyTarget.mentionText != null
                    && s.toString().indexOf(replyTarget.mentionText) == -1) {
                // 被回复的昵称已被删除, 取消回复状态
                replyTarget = null;
            } else {
                // The text is within bounds and still holds the nickname, so the guard set in
                // onTextChanged is released for the next edit.
                replyTarget.updating = false;
            }
        }
    }

    /**
     * 绑定帖子详情
     */
    private void bindPostInfo(PostInfo postInfo) {
        // 绑定头像
        String avatar = postInfo.getAvatar();

        // A null or empty avatar address shows the default avatar and skips the image loader.
        if (avatar != null && avatar.length() != 0) {
            ImageLoader.getInstance().displayImage(avatar, avatarView, Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }

        List<RichItem> contentList = postInfo.getContentList();
        StringBuffer text = new StringBuffer();
        // Text items are joined into the share text; if there are several images, the last one
        // becomes the share image.
        for(RichItem richItem : contentList){
            if(RichItem.Type.IMAGE == richItem.getType()){
                shareImage = new UMImage(this, richItem.getData().toString());
            }else{
                text.append(richItem.getData());
            }
        }
        //准备分享数据
        shareTitle = postInfo.getTitle();
        shareText = text.toString();
        shareUrl = postInfo.getUrl();
        // The fallback image is used only when no share image has been set.
        if(shareImage == null){
            shareImage = new UMImage(this, "http://static.forum.example/img/share/app_img3.jpg");
        }

        prepareShareContent();

        nicknameView.setText(postInfo.getNickname());
        titleView.setText(postInfo.getTitle());
        timeView.setText(AppInfo.formatTime(postInfo.getTime()));

        // The counters are shown as given; later increments parse this text back into numbers.
        clicksView.setText(postInfo.getBrowse());

        favoriteView.setText(postInfo.getCollect());
        supportView.setText(postInfo.getPraise());
        reviewsView.setText(postInfo.getRposts());

        // The post body goes into the header's content list; the comment list is filled
        // separately.
        contentAdapter.replaceItems(postInfo.getContentList());

        // 已点赞时显示选中图标
        if ("1".equals(postInfo.getIspraise())) {
            // The selected icon appears only when the praise flag equals "1"; other values keep
            // the layout's icon.
            setLeftDrawable(supportView, R.drawable.ic_support_select);
        }

        // A favorited post shows the selected icon from the start.
        if (postInfo.isFav()) {
            setLeftDrawable(favoriteView, R.drawable.ic_favorite_select);
        }
    }

    /**
     * 为文本设置左侧图标
     */
    private void setLeftDrawable(TextView view, int id) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without that the icon would not show at its size.
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 回复信息实体
     *
     */
    public class ReplyInfo {
        /**
         * Set while onTextChanged rewrites the text and cleared in afterTextChanged, so the
         * rewrite does not trigger itself.
         */
        boolean updating;

        // 当前回复的目标
        String replyId;

        // 被回复的对象昵称
        String mentionText;

        /**
         * Index of the nickname in the input; onTextChanged updates it after each handled edit,
         * and the cursor rules measure from it.
         */
        int startIndex = 0;

        // 独立追加的昵称
        String suffixText;
    }
}
