/*
 * Builds a new post or a reply as an ordered list of text and image items that can be dragged to
 * reorder and clicked to remove. The intent extras pick the mode: a board id means a new post with
 * a title; otherwise the screen replies to a post, or to a reply when a reply id is given. Gallery
 * and camera images are added and uploaded at once, with each item's state kept in pendingUploads.
 * The header's right button checks login, lengths and image count; submitPost then sends the post,
 * or restarts waiting uploads, whose results come back through onSuccess and onFailure.
 */
package com.galledex.iball.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.adapter.RichEditAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.thirdparty.upyun.UploadCallback;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.util.KeyboardUtil;
import com.galledex.iball.view.ToastUtil;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PostAndReplyActivity extends BaseHeaderActivity implements
		TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		UploadCallback, DragSortListView.DragSortListener {

	/**
	 * Length limits are counted in characters; the content limits apply to the trimmed
	 * concatenation of all text items, not to the title.
	 */
	private final static int MIN_TITLE_LENGTH = 2;
	private final static int MIN_CONTENT_LENGTH = 1;
	private final static int MAX_POST_LENGTH = 1000;
	private final static int MIN_REPLY_LENGTH = 1;
	private final static int MAX_REPLY_LENGTH = 500;
	private final static int MAX_PIC_COUNT = 5;

	/**
	 * Values stored in pendingUploads for each image item; any other value is ignored by
	 * submitPost.
	 */
	static final int UPLOADING = 1;
	static final int UPLOADED = 2;
	static final int UPLOAD_PENDING = 3;
	/**
	 * Request codes that onActivityResult uses to tell gallery results from camera results.
	 */
	private static final int REQUEST_PICK_IMAGE = 0;
	private static final int REQUEST_CAPTURE_IMAGE = 1;

	private String boardId, postId, replyId;
	private View titleLayout;
	private EmojiconEditText titleInput, contentInput,focusedInput;
	private DragSortListView itemListView;
	private ImageButton picButton, photoButton, editButton;
	RichEditAdapter itemAdapter;
	private RichItem currentTextItem;
    private PostClickListener clickListener;
	/**
	 * Read once, when the activity is constructed; openCamera appends the file name directly to
	 * it.
	 */
	private String cacheDir = Forum.getInstance().getAttachDir();
	private String capturePath;

	/**
	 * Set just before submitPost and reset in submit and after a post or reply command ends; the
	 * field is package-visible, as are pendingUploads and submitPost.
	 */
	boolean submitting = false;
	private DragSortController dragController;

	// upload state of each image item
	Map<Object, Integer> pendingUploads = new HashMap<Object, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_post);
		super.onCreate(savedInstanceState);
		titleLayout = findViewById(R.id.layout_title);
		final Intent intent = getIntent();
		this.boardId = intent.getStringExtra("bid");
		this.postId = intent.getStringExtra("postId");
		this.replyId = intent.getStringExtra("replyId");
		// Restores the camera output path saved in onSaveInstanceState, so a capture result can
		// still be found after recreation.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
		clickListener = new PostClickListener();
		titleInput = (EmojiconEditText) findViewById(R.id.et_title);
		titleInput.setOnFocusChangeListener(this);
		itemListView = (DragSortListView) findViewById(R.id.lv_postAct_articleDragSortListView);
		itemAdapter = new RichEditAdapter(this, true);
		dragController = new DragSortController(itemListView);
		// A drag starts on touch-down on the handle view, and a click on the remove view deletes
		// the row through remove().
		dragController.setDragInitMode(DragSortController.ON_DOWN);
		dragController.setSortEnabled(true);
		dragController.setBackgroundColor(Color.WHITE);
		dragController.setDragHandleId(R.id.iv_move_handle);
		dragController.setClickRemoveId(R.id.iv_remove);
		dragController.setRemoveMode(DragSortController.CLICK_REMOVE);
		dragController.setRemoveEnabled(true);
		itemListView.setDragEnabled(true);
		itemListView.setRemoveListener(this);
		itemListView.setFloatViewManager(dragController);
		itemListView.setOnTouchListener(dragController);
		itemListView.setDragSortListener(this);
		contentInput = (EmojiconEditText) findViewById(R.id.et_layout_input);
		contentInput.setEnabled(true);
		contentInput.setOnFocusChangeListener(this);
		titleInput.setOnClickListener(clickListener);
		itemListView.setOnItemClickListener(this);
		itemListView.setAdapter(itemAdapter);
		picButton = (ImageButton) findViewById(R.id.btn_postAct_pic);
		photoButton = (ImageButton) findViewById(R.id.btn_postAct_photo);
		editButton = (ImageButton) findViewById(R.id.btn_postAct_edit);
		picButton.setOnClickListener(clickListener);
		photoButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		headerRight.setText(R.string.release);
		// A board id means a new post; otherwise the title row is hidden and the header says
		// whether the reply goes to the main post or to a reply.
		if (this.boardId != null) {
			// 发帖
			headerTitle.setText(R.string.publish_post);
		} else {
			titleLayout.setVisibility(View.GONE);
			contentInput.setHint(R.string.reply_content_hint);
			if (this.replyId != null) {
				headerTitle.setText(R.string.reply_comment);
			} else {
				headerTitle.setText(R.string.reply_main_post);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this instance; the path comes back in onCreate.
		outState.putString("capturePath", capturePath);
	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		// Without login, only the login screen is opened and nothing is checked or sent.
		if (!AppConfig.getInstance().isLoggedIn()){
			openActivity(LoginActivity.class);
		} else {
			Editable contentEditable = contentInput.getText();
			// Text still in the input becomes a text item before validation, so it counts toward
			// the length; it stays in the list even when a check below fails.
			if (contentEditable.length() > 0) {
				appendText(contentEditable.toString());
			}
			// The title minimum applies only to new posts.
			if (boardId != null
					&& titleInput.getText().length() < MIN_TITLE_LENGTH) {
				ToastUtil.show(this,
						getText(R.string.post_title_length_min) + ""
								+ MIN_TITLE_LENGTH
								+ getText(R.string.word_count));
			} else {
				List<RichItem> items = itemAdapter.getItems();
				StringBuffer content = new StringBuffer();
				int imageCount = 0;
				for (RichItem item : items) {
					if (item.getType() == RichItem.Type.TEXT) {
						content.append(item.getData());
					} else if (item.getType() == RichItem.Type.IMAGE) {
						imageCount++;
					}
				}
				// For example text items "a " and " b" join to "a  b", which trims to length 4;
				// image items add nothing to the length.
				int length = content.toString().trim().length();
				if (boardId != null) {
					if (length < MIN_CONTENT_LENGTH) {
						ToastUtil.show(
								this,
								getText(R.string.post_content_length_min) + ""
										+ MIN_CONTENT_LENGTH
										+ getText(R.string.word_count));
						return;
					} else if (length > MAX_POST_LENGTH) {
						ToastUtil.show(this,
								getText(R.string.post_content_length_max) + ""
										+ MAX_POST_LENGTH
										+ getText(R.string.word_count));
						return;
					}
				} else {
					if (length < MIN_REPLY_LENGTH) {
						ToastUtil.show(
								this,
								getText(R.string.reply_content_length_min) + ""
										+ MIN_REPLY_LENGTH
										+ getText(R.string.word_count));
						return;
					} else if (length > MAX_REPLY_LENGTH) {
						ToastUtil.show(
								this,
								getText(R.string.reply_content_length_max) + ""
										+ MAX_REPLY_LENGTH
										+ getText(R.string.word_count));
						return;
					}
				}

				// Exactly MAX_PIC_COUNT images is allowed; only more are refused.
				if (imageCount > MAX_PIC_COUNT) {
					ToastUtil.show(this,
							getText(R.string.pic_max_count) + ""
									+ MAX_PIC_COUNT + getText(R.string.pieces));
				} else {
					submitting = true;
					submitPost();
				}
			}
		}
	}

	final void submitPost() {
		loadingDialog.show();
		// With no images the map is empty, allUploaded stays true and the content is sent at once.
		boolean allUploaded = true;
		Iterator<Map.Entry<Object, Integer>> iter = pendingUploads.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Object, Integer> entry = iter.next();
			switch (entry.getValue()) {
			case UPLOADED:
				break;
			case UPLOADING:
				allUploaded = false;
				break;

			case UPLOAD_PENDING:
				allUploaded = false;
				break;
			}
		}

		// When some uploads are unfinished, submit is not called here and the loading dialog stays
		// visible.
		if (allUploaded)
			submit();
		else {
			// restart the uploads that are still waiting
			for (Map.Entry<Object, Integer> entry : pendingUploads.entrySet()) {
				// Only waiting uploads are restarted; those already uploading are left alone. put
				// only changes the value of a key already in the map, so no entry is added during
				// the loop.
				if (entry.getValue() == UPLOAD_PENDING) {
					RichItem item = (RichItem) entry.getKey();
					// The item keeps its content URI as a string, so the file path is derived from
					// it again.
					String path = AppInfo.getImagePath(this,
							Uri.parse(item.getData()));
					pendingUploads.put(item, UPLOADING);
					controller.uploadImageFile(UpYunUploader.ImageType.POST_IMAGE, path,
							item, this);
				}

			}
		}
	}

	private void submit() {
		submitting = false;
		List<RichItem> items = itemAdapter.getItems();
		if (boardId != null) {
			String title = titleInput.getText().toString();
			controller.newPost(boardId, title, items);
		} else {
			// A reply passes the same item list, with a null reply id when answering the main
			// post.
			titleLayout.setVisibility(View.GONE);
			if (this.replyId == null) {
				controller.replyPost(postId, null, items);
			} else {
				controller.replyPost(postId, replyId, items);
			}
		}
	}

	@Override
	public void onCommandSuccess(Command cmd, Object obj) {
		super.onCommandSuccess(cmd, obj);
		switch (cmd.action) {
			// A new post refreshes its board and returns RESULT_OK to the caller; a reply just
			// closes the screen.
			case NEW_POST:
				ToastUtil.show(this, getText(R.string.post_success));
				loadingDialog.dismiss();
				controller.refreshBoard(boardId);
				this.setResult(RESULT_OK);
				finish();
				break;
				
			case REPLY_POST:
				loadingDialog.dismiss();
				finish();
				break;
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException exception) {
		super.onCommandEnd(cmd, exception);
		switch (cmd.action) {
			case NEW_POST:
			case REPLY_POST:
				// Whether or not the command failed, the dialog goes, the upload map is emptied
				// and submitting is reset before any error toast.
				this.loadingDialog.dismiss();
				pendingUploads.clear();
				submitting = false;
				if (exception != null) {
					exception.toastException(this, cmd.action);
				}
				break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		// Only gaining focus is handled; focusedInput keeps the last of the two inputs that had
		// focus.
		if (hasfocus) {
			if (view == titleInput) {
				focusedInput = (EmojiconEditText) view;
			} else if (view == contentInput) {
				focusedInput =  (EmojiconEditText) view;
			}
		}
	}

	@Override
	public void drag(int from, int to) {
	}

	@Override
	public void drop(int from, int to) {
		// Moves the item to its new index: [A,B,C] with drop(0,2) removes A to give [B,C], then
		// inserts it at 2 to give [B,C,A], and selects the moved row.
		RichItem item = itemAdapter.getItems().get(from);
		itemAdapter.getItems().remove(from);
		itemAdapter.getItems().add(to, item);
		itemAdapter.selectItem(to);
		itemAdapter.notifyDataSetChanged();
	}

	@Override
	public void remove(int position) {
		// A removed image is no longer uploaded or waited for.
		pendingUploads.remove(itemAdapter.getItems().remove(position));
		itemAdapter.clearSelection();
	}

	@Override
	public void onStart(Object key) {
	}

	@Override
	public void onProgress(Object key, int progress) {
	}

	@Override
	public void onSuccess(Object key, String response) {
		// Upload results are posted with runOnUiThread, so the tasks that update items and views
		// run on the UI thread whichever thread calls back.
		runOnUiThread(new UpdateRichItemTask(this, key, response));
	}

	@Override
	public void onFailure(Object key, MException exception) {
		runOnUiThread(new PostFailureTask(this, key));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Copies the whole input into the text item that appendText created last, if any, and
		// redraws the list.
		if (currentTextItem != null) {
			currentTextItem.setData(contentInput.getText().toString());
			itemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		itemAdapter.selectItem(position);
	}

	private void appendText(String content) {
		// An empty string adds nothing; otherwise each call appends a new text item at the end and
		// clears the input.
		if (content.length() != 0) {
			currentTextItem = new RichItem();
			currentTextItem.setType(RichItem.Type.TEXT);
			currentTextItem.setData(content);
			itemAdapter.getItems().add(currentTextItem);
			itemAdapter.notifyDataSetChanged();
			contentInput.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		switch (requestCode) {
			// A cancelled pick or capture leaves uri null, so nothing is added.
			case REQUEST_PICK_IMAGE: {
				// 调用相册
				if (resultCode == RESULT_OK) {
					uri = data.getData();
				}
				break;
			}
			case REQUEST_CAPTURE_IMAGE: {
				// 调用相机
				if (resultCode == RESULT_OK) {
					// The camera wrote to capturePath, which openCamera set before launching it and
					// onCreate restores when the screen was recreated meanwhile.
					uri = Uri.fromFile(new File(capturePath));
				}
				break;
			}
		}
		if (uri != null) {
			String path = AppInfo.getImagePath(this, uri);
			// When no file path can be found for the URI, only an error toast is shown and nothing
			// is uploaded.
			if (path != null) {
				RichItem item = new RichItem();
				item.setType(RichItem.Type.IMAGE);
				item.setData(uri.toString());
				itemAdapter.getItems().add(item);
				itemAdapter.notifyDataSetChanged();
				// The item itself is the upload key, so the callbacks can tell which list entry
				// finished.
				pendingUploads.put(item, UPLOADING);
				controller.uploadImageFile(UpYunUploader.ImageType.POST_IMAGE, path,
						item, this);
			} else {
				ToastUtil.show(this, getString(R.string.pic_error));
			}
		}
	}

	private class PostClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Any of the three buttons clears the selection and turns sorting back on before
			// acting.
			itemAdapter.clearSelection();
			dragController.setSortEnabled(true);
			String content = contentInput.getText().toString();
			if (view == picButton) {
				// Typed text is committed first, so the chosen image lands after it in the list.
				appendText(content);
				openGallery();
			} else if (view == photoButton) {
				appendText(content);
				openCamera();
			} else if (view == editButton) {
				contentInput.requestFocus();
				KeyboardUtil.showKeyboard(PostAndReplyActivity.this);
			}
		}
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name comes from the current time, for example cacheDir + "c_t_" + millis +
		// ".jpg", and is stored before launching so onActivityResult can open it.
		capturePath = cacheDir + "c_t_" + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(capturePath)));
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			Intent intentChooser = Intent.createChooser(intent,
					getString(R.string.eelect_file));
			startActivityForResult(intentChooser, REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(),
					"Please install a File Manager.", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
