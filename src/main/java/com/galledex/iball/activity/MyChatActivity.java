/*
 * Runs a feedback conversation: pages of FeedbackMessage are loaded from the controller into
 * ChatListAdapter, and new text or image messages are added to the list at once and then sent.
 * Images come from the camera or a picker chosen in photoDialog; onActivityResult adds a message
 * holding the local uri and a timestamp tag, then starts the upload. The UploadCallback methods
 * find that message again by its tag, either to send it as feedback or to mark it failed. Failed
 * sends are flagged on the message, and tapping it retries. The page counter is shared by the load
 * callback and pull-to-refresh, and photoPath links takePhoto to onActivityResult.
 */
package com.galledex.iball.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.adapter.ChatListAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.FeedbackMessage;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.thirdparty.upyun.UploadCallback;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.LoadingDialog;
import com.galledex.iball.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.List;

public class MyChatActivity extends BaseHeaderActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UploadCallback, LoadingDialog.ListDialogListener,
        PtrHandler {

    /**
     * Request codes that onActivityResult uses to tell the file picker from the camera.
     */
    private static final int REQUEST_PICK_FILE = 0;
    private static final int REQUEST_CAPTURE = 1;
    private PtrClassicFrameLayout refreshLayout;
    private ListView chatList;
    private ChatListAdapter chatAdapter;

    private Button sendButton;
    private Button photoButton;
    private EditText inputEditText;

    /**
     * Next page to request; starts at 1, is moved only by onCommandSuccess, and onRefreshBegin
     * reuses it on each pull.
     */
    private int page = 1;
    /**
     * Avatar URL from the "avatar" extra, set on each message this screen creates; when it is
     * null, no avatar is set.
     */
    private String avatarUrl;

    private LoadingDialog photoDialog;
    /**
     * Target file for the camera, set by takePhoto and read back in onActivityResult.
     */
    private String photoPath;
    /**
     * Read from the Forum singleton when the activity is constructed; takePhoto appends the file
     * name to it with no separator in between.
     */
    private String attachDir= Forum.getInstance().getAttachDir();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_chat);
        super.onCreate(savedInstanceState);
        // Restores the camera target when Android recreated the activity while the camera was
        // open.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_refresh);
        refreshLayout.setPtrHandler(this);

        headerTitle.setText(R.string.title_activity_my_chat);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        photoButton = (Button) findViewById(R.id.btn_photo);
        photoButton.setOnClickListener(this);
        inputEditText = (EditText) findViewById(R.id.et_input);
        inputEditText.setOnClickListener(this);
        chatList = (ListView) findViewById(R.id.lv_chat);
        chatList.setOnItemClickListener(this);
        chatAdapter = new ChatListAdapter(this);
        chatList.setAdapter(chatAdapter);
        // The first load requests page 1, which onCommandSuccess treats as a full replace.
        controller.loadFeedbackList(page);

        avatarUrl = getIntent().getStringExtra("avatar");

        //初始化
        photoDialog = new LoadingDialog(this, R.layout.dialog_list, 5);
        // Code 5 given to the dialog is the code onOptionSelected checks.
        photoDialog.setListDialogListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this instance; the path comes back in onCreate.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the picker dialog from outliving its activity window.
        photoDialog.dismiss();
    }

    @Override
    public void onCommandSuccess(Command cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        switch (cmd.action) {
            case FEEDBACK_LIST:
                // The page number is read from cmd.args[0], the number this command asked for, not
                // from the current field, so each answer is filed under the page it was requested
                // for.
                refreshLayout.refreshComplete();
                List<FeedbackMessage> list = (List<FeedbackMessage>) result;
                int requestedPage = (Integer) cmd.args[0];
                // A null or empty list changes nothing. Example: page 1 returns 5 messages and
                // page becomes 2; if page 2 then returns 3, page stays 2 and the next pull asks
                // for page 2 again.
                if (list != null && list.size() > 0) {
                    if (requestedPage == 1) {
                        chatAdapter.replaceItems(list);
                    } else {
                        // Later pages are filed under their own number.
                        chatAdapter.addPage(requestedPage, list);
                    }
                    //只有一页的时候，就不让往下翻页
                    if (list.size() == 5) {
                        // Only a full page moves the counter on: loading page 2 leaves page at 3.
                        page = requestedPage + 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandEnd(Command cmd, MException e) {
        super.onCommandEnd(cmd, e);
        if (e != null) {
            switch (cmd.action) {
                case FEEDBACK://发送失败
                    // extra holds the list index passed to feedback, which identifies the
                    // message to mark as failed.
                    int position = (Integer) cmd.extra;
                    FeedbackMessage msg = chatAdapter.getItems().get(position);
                    msg.setSendSuccess(false);
                    chatAdapter.notifyDataSetChanged();
                    e.toastException(this, cmd.action);
                    break;
            }
        }
        // Ends the pull-to-refresh animation for every FEEDBACK_LIST end, error or not, so a
        // failed load does not leave the spinner running.
        switch (cmd.action) {
            case FEEDBACK_LIST:
                refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            Editable editable = inputEditText.getText();
            inputEditText.setText("");
            // Empty input sends nothing and only shows a toast.
            if (editable.length() < 1) {
                ToastUtil.showMessage(this, R.string.my_chat_mess_error);
                return;
            }
            FeedbackMessage feedbackMessage = new FeedbackMessage();
            //解析
            feedbackMessage.setContent(editable.toString());
            // Taken before addItem: with 4 messages listed, the new one is sent with index 4,
            // which comes back as cmd.extra if sending fails.
            int position = chatAdapter.getItems().size();
            if (avatarUrl != null) {
                feedbackMessage.setAvatar(avatarUrl);
            }
            // Time is stored in seconds, not milliseconds.
            feedbackMessage.setTime(System.currentTimeMillis() / 1000L);
            chatAdapter.addItem(feedbackMessage);
            // Only the first content item goes to the controller, together with the list index.
            controller.feedback(feedbackMessage.getContentList().get(0), position);
            chatList.setSelection(chatList.getBottom());
        } else if (v == inputEditText) {
            chatList.setSelection(chatList.getBottom());
        } else if (v == photoButton) {
            photoDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uri stays null for a cancelled pick or capture, or for an unknown request code, and then
        // nothing below runs.
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_PICK_FILE:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen content uri in data.
                    uri = data.getData();
                }
                break;
            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // photoPath was set in takePhoto just before the camera was launched,
                    // and onCreate restores it when the screen was recreated meanwhile.
                    uri = Uri.fromFile(new File(photoPath));
                }
                break;
        }
        if (uri != null) {
            //获取文件中的path
            String path = AppInfo.getPath(this, uri);
            List<FeedbackMessage> list = chatAdapter.getItems();

            //查询原始数据，避免文件重复发送
            for (int i = 0; i < list.size(); i++) {
                FeedbackMessage msg = list.get(i);
                // Only unsent messages whose first item is an image with the same uri string
                // match; a match returns without adding or uploading anything.
                if (!msg.isSendSuccess() && msg.getContentList() != null &&
                        msg.getContentList().size() > 0) {
                    RichItem richItem = msg.getContentList().get(0);
                    if (richItem.getType() == RichItem.Type.IMAGE &&
                            uri.toString().equals(richItem.getData())) {
                        return;
                    }
                }
            }
            if (path != null) {
                FeedbackMessage feedbackMessage = new FeedbackMessage();
                // The millisecond timestamp becomes the upload tag; onSuccess and onFailure find
                // this message again by comparing it with the first item's tag.
                Long tag = System.currentTimeMillis();
                // The local uri is stored as data until onSuccess replaces it with the uploaded
                // URL.
                feedbackMessage.getContentList().add(new RichItem(RichItem.Type.IMAGE, uri.toString(), tag));
                feedbackMessage.setTime(System.currentTimeMillis() / 1000L);
                if (avatarUrl != null) {
                    feedbackMessage.setAvatar(avatarUrl);
                }
                chatAdapter.addItem(feedbackMessage);
                controller.uploadImageFile(UpYunUploader.ImageType.FEEDBACK, path, tag, this);
                chatList.setSelection(chatList.getBottom());
                // The dialog is closed only here; on the error path below it stays open.
                photoDialog.dismiss();
            } else {
                ToastUtil.showText(this, getString(R.string.pic_error));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedbackMessage feedbackMessage = this.chatAdapter.getItems().get(position);
        RichItem item = feedbackMessage.getContentList().get(0);
        // Messages marked as sent are not resent; only failed ones react to a tap.
        if (feedbackMessage.isSendSuccess()) {
            return;
        }
        if (item.getType() == RichItem.Type.IMAGE) {
            RichItem richItem = feedbackMessage.getContentList().get(0);
            String data = richItem.getData();
            // already uploaded: only the feedback itself has to be sent again
            if (data != null && data.indexOf("http") != -1) {
                controller.feedback(item, position);
            } else if (data != null) {
                // The stored data is still the local uri, so the file is uploaded again under its
                // original tag, which lets onSuccess match it.
                String path = AppInfo.getPath(MyChatActivity.this, Uri.parse(data));
                controller.uploadImageFile(UpYunUploader.ImageType.FEEDBACK, path, richItem.getTag(),
                        this);
                // Marked as sent right away so the list redraws and another tap does nothing;
                // onFailure sets it back to false if the upload fails.
                feedbackMessage.setSendSuccess(true);
                chatAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Text messages are resent with their list index and marked as sent; a failure is flagged
        // again in onCommandEnd, as for a new send.
        controller.feedback(item, position);
        feedbackMessage.setSendSuccess(true);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart(Object tag) {

    }

    @Override
    public void onProgress(Object tag, int progress) {

    }

    @Override
    public void onSuccess(Object tag, String url) {
        // The first message whose first item carries the same tag gets the URL as its data and is
        // then sent as feedback with its index; a null or unmatched tag does nothing.
        List<FeedbackMessage> list = chatAdapter.getItems();
        if (tag != null) {
            for (int i = 0; i < list.size(); i++) {
                FeedbackMessage feedbackMessage = list.get(i);
                if (tag.equals(feedbackMessage.getContentList().get(0).getTag())) {
                    feedbackMessage.getContentList().get(0).setData(url);
                    controller.feedback(feedbackMessage.getContentList().get(0), i);
                    return;
                }
            }
        }
    }

    @Override
    public void onFailure(Object tag, MException e) {
        // Only image items with a matching tag are flagged unsent, which lets the user tap the
        // message to retry; a null tag changes nothing.
        if (tag != null) {
            List<FeedbackMessage> list = chatAdapter.getItems();
            for (int i = 0; i < list.size(); i++) {
                FeedbackMessage feedbackMessage = list.get(i);
                RichItem richItem = feedbackMessage.getContentList().get(0);
                if (richItem.getType() == RichItem.Type.IMAGE) {
                    if (tag.equals(richItem.getTag())) {
                        feedbackMessage.setSendSuccess(false);
                        chatAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Each pull requests the page stored in page, which after full pages is no longer 1.
        controller.loadFeedbackList(page);
    }

    @Override
    public void onOptionSelected(int code, String msg) {
        // 5 is the code the dialog was built with; msg "0" opens the camera, "1" the picker, and
        // any other msg does nothing.
        if (5 == code) {
            if ("0".equals(msg)) {
                takePhoto();
            } else if ("1".equals(msg)) {
                pickImage();
            }
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is built from a millisecond timestamp: attachDir + "c_t_<millis>.jpg".
        photoPath = attachDir + "c_t_" + System.currentTimeMillis() + ".jpg";
        // With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
        // reads it from photoPath rather than from the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.eelect_file)), REQUEST_PICK_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
