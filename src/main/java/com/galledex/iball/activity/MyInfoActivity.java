/*
 * Shows and edits the user's profile: avatar, nickname, age, whether there is a baby, the birth
 * date and the birth way. Values arrive in the intent from start, are copied into working fields
 * and drawn by refreshViews. Row taps, the list dialogs, the date picker and the avatar upload
 * each change a field and then redraw. Nothing reaches the server until the header-right button,
 * shown after any row tap, runs onHeaderRightClick, which validates the edits and sends
 * modifyUserInfo. On success the filled userInfo is stored in AppConfig and the screen closes; on
 * failure the button comes back as a retry.
 */
package com.galledex.iball.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.thirdparty.upyun.UploadCallback;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.util.KeyboardUtil;
import com.galledex.iball.util.Validator;
import com.galledex.iball.view.CircleImageView;
import com.galledex.iball.view.LoadingDialog;
import com.galledex.iball.view.ToastUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyInfoActivity extends BaseHeaderActivity implements TextWatcher, View.OnClickListener, UploadCallback,
		LoadingDialog.ListDialogListener, DatePickerDialog.OnDateSetListener {
	/** 传入的用户信息 */
	private static final String EXTRA_USER_INFO = "uinfo";

	// ======== 弹框类型===========
	private final static int DEFAULT_OPTION = 1;
	// ========================

	// 选择图片
	private static final int REQUEST_PICK_IMAGE = 0;
	/**
	 * Request codes passed to startActivityForResult by openGallery and openCamera.
	 * onActivityResult uses them to tell a gallery result, whose Uri is in the data intent, from a
	 * camera result, which is read back from cameraTempPath.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 1;

	/**
	 * Working copies of the profile values. refreshViews draws from them and onHeaderRightClick
	 * sends them, though it reads nickname and age fresh from the edit boxes.
	 */
	private String nickName;
	private String age;
	/**
	 * "1" means there is a baby and shows the birth date and birth way rows; "0" or any other
	 * value hides both rows.
	 */
	private String isBirth;
	/**
	 * Milliseconds, as used by dateFormat and Calendar; it is converted to seconds only when sent.
	 */
	private long birthTime;
	private String birthWay;

	private RelativeLayout avatarLayout;
	private RelativeLayout nickNameLayout;
	private RelativeLayout ageLayout;
	private RelativeLayout bearLayout;
	private RelativeLayout bearTimeLayout;
	private RelativeLayout bearWayLayout;

	private EditText nickNameEdit;
	private EditText ageEdit;
	private EditText bearEdit;
	private EditText bearTimeEdit;
	private EditText bearWayEdit;

	private CircleImageView avatarView;

	/**
	 * bearDialog serves both the baby question and the birth-way question. setType before show
	 * chooses which one, and onOptionSelected uses that type to pick the field to fill.
	 */
	private LoadingDialog bearDialog;
	private LoadingDialog avatarDialog;

	private DatePickerDialog datePicker;
	private String pendingValue;
	private String avatarUrl;

	private String DATE_PATTERN = "yyyy-MM-dd";
	private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
	private Calendar calendar;
	/**
	 * Stays a fresh UserInfo until onHeaderRightClick fills it, and it is what onCommandSuccess
	 * stores after a successful save. The local of the same name in onCreate only seeds the
	 * working fields.
	 */
	private UserInfo userInfo = new UserInfo();

	// 拍照相片存储的临时路径
	private String cameraTempPath = Forum.getInstance().getAttachDir() + "cameraTemp.jpg";

	/**
	 * Opens the screen for the given profile; if no info arrives, onCreate finishes at once.
	 */
	public static void start(Context context, UserInfo info) {
		Intent intent = new Intent(context, MyInfoActivity.class);
		intent.putExtra(EXTRA_USER_INFO, info);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with this
		// content view in place, and headerTitle and headerRight are used straight after.
		setContentView(R.layout.activity_my_info);
		super.onCreate(savedInstanceState);

		headerTitle.setText(R.string.user_info);
		headerRight.setText(R.string.finish);
		// Hidden until a row is tapped, so there is nothing to save before an edit.
		headerRight.setVisibility(View.GONE);

		calendar = Calendar.getInstance();

		// ===弹框区=======
		avatarDialog = new LoadingDialog(this, R.layout.dialog_list, 5);
		// The avatar dialog is built with type 5, which onOptionSelected maps to a camera choice
		// ("0") or a gallery choice ("1").
		avatarDialog.setListDialogListener(this);

		avatarLayout = (RelativeLayout) findViewById(R.id.avatar);
		nickNameLayout = (RelativeLayout) findViewById(R.id.nick_name);
		ageLayout = (RelativeLayout) findViewById(R.id.age);
		bearLayout = (RelativeLayout) findViewById(R.id.bear);
		bearTimeLayout = (RelativeLayout) findViewById(R.id.bear_time);
		bearWayLayout = (RelativeLayout) findViewById(R.id.bear_way);

		avatarLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		bearLayout.setOnClickListener(this);
		bearTimeLayout.setOnClickListener(this);
		bearWayLayout.setOnClickListener(this);

		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		nickNameEdit = (EditText) findViewById(R.id.et_nickName);
		ageEdit = (EditText) findViewById(R.id.et_age);
		bearEdit = (EditText) findViewById(R.id.et_bear);
		// Only the nickname and age boxes are watched; afterTextChanged copies their text into the
		// fields.
		nickNameEdit.addTextChangedListener(this);
		ageEdit.addTextChangedListener(this);
		bearTimeEdit = (EditText) findViewById(R.id.et_bearTime);
		bearWayEdit = (EditText) findViewById(R.id.et_bearWay);

		bearDialog = new LoadingDialog(this, R.layout.dialog_list, 2);
		bearDialog.setListDialogListener(this);

		// The picker opens on today's date, and onDateSet receives the chosen day.
		datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), true);

		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
		if (userInfo != null) {
			this.avatarUrl = userInfo.getAvatar();
			this.nickName = userInfo.getNickname();
			this.age = userInfo.getAge();
			this.isBirth = userInfo.getIsbirth();
			this.birthTime = userInfo.getBirthtime();
			this.birthWay = userInfo.getBirthway();
			refreshViews();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		bearDialog.dismiss();
		avatarDialog.dismiss();
	}

	@Override
	public void onCommandSuccess(Command cmd, Object retObj) {
		super.onCommandSuccess(cmd, retObj);

		switch (cmd.action) {
		case MODIFY_USER_INFO:
			// The server accepted the values, so the copy built in onHeaderRightClick becomes the
			// stored user info.
			AppConfig.getInstance().setUserInfo(this.userInfo);

			ToastUtil.show(this, getString(R.string.save_success));
			loadingDialog.dismiss();
			headerRight.setVisibility(View.GONE);

			finish();
			break;
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException e) {
		super.onCommandEnd(cmd, e);

		// Runs after success or failure. The loading dialog from onHeaderRightClick closes either
		// way, and only a failure brings back the header button, relabelled to try again, which
		// reruns onHeaderRightClick.
		if (cmd.action == Action.MODIFY_USER_INFO) {
			loadingDialog.dismiss();
			if (e != null) {
				e.toastException(this, cmd.action);

				headerRight.setText(R.string.try_again);
				headerRight.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri = null;
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}
			break;
		case REQUEST_CAPTURE_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to cameraTempPath because openCamera passed that file as
				// EXTRA_OUTPUT, so the image is read back from there.
				uri = Uri.fromFile(new File(cameraTempPath));
			}
			break;
		}
		// A uri is set only for RESULT_OK from one of the two request codes. It is turned into a
		// file path and uploaded as the avatar, and onSuccess later takes the returned URL. The
		// avatar dialog is closed here rather than in onOptionSelected, so it stays open while the
		// camera or picker runs.
		if (uri != null) {
			String path = AppInfo.getPath(this, uri);
			if (path != null) {
				controller.uploadImageFile(UpYunUploader.ImageType.AVATAR, path, null, this);
			} else {
				ToastUtil.show(this, getString(R.string.pic_error));
			}
			avatarDialog.dismiss();
		}
	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		
		// The boxes are read directly, so a cleared box, which afterTextChanged does not copy, is
		// still seen here.
		String nickName = nickNameEdit.getText().toString();
		String age = ageEdit.getText().toString();
		switch (Validator.checkString(nickName)) {
		case 1:
			ToastUtil.show(this, R.string.nick_name_max_error);
			return;
		case 2:
			ToastUtil.show(this, R.string.nick_name_max_error);
			return;
		}
		int ageValue;
		// An empty or non-numeric age such as "" or "12a" fails to parse and stops the save here.
		try {
			ageValue = Integer.parseInt(age);
		} catch (NumberFormatException e) {
			ToastUtil.show(this, R.string.age_error);
			return;
		}
		// A Validator.checkInt result of 1 or 2 rejects the age; any other result goes on.
		switch (Validator.checkInt(ageValue)) {
		case 1:
		case 2:
			ToastUtil.show(this, R.string.age_error);
			return;
		}
		loadingDialog.show();

		// The same values go into userInfo so onCommandSuccess can store them once the server
		// accepts. The age string is kept and sent, not ageValue.
		this.userInfo.setAge(age);
		this.userInfo.setBirthtimeDirect(this.birthTime);
		this.userInfo.setNickname(nickName);
		this.userInfo.setAvatar(this.avatarUrl);
		this.userInfo.setBirthway(this.birthWay);
		this.userInfo.setIsbirth(this.isBirth);

		// birthTime is kept in milliseconds but sent in seconds: for example, 1,500,000,000,000
		// becomes 1,500,000,000.
		controller.modifyUserInfo(avatarUrl, nickName, age, isBirth, birthTime / 1000, birthWay);

		// Hidden while the request runs; onCommandEnd shows it again on failure.
		headerRight.setVisibility(View.GONE);
	}

	/**
	 * Any row tap shows the header button. The nickname and age rows enable their box, put the
	 * cursor at the end and raise the keyboard. The baby and birth-way rows reuse bearDialog with
	 * types 2 and 3, and the date row opens the picker limited to the years 1965 to 2020.
	 */
	@Override
	public void onClick(View view) {
		// 切换右标题显示，让用户可以选择完成
		this.headerRight.setVisibility(View.VISIBLE);

		if (view == avatarLayout) {
			avatarDialog.show();
		} else if (view == nickNameLayout) {
			nickNameEdit.setEnabled(true);
			nickNameEdit.requestFocus();
			nickNameEdit.setSelection(nickNameEdit.getText().length());
			KeyboardUtil.showSoftInput(this);
		} else if (view == ageLayout) {
			ageEdit.setEnabled(true);
			ageEdit.requestFocus();
			ageEdit.setSelection(ageEdit.getText().length());
			KeyboardUtil.showSoftInput(this);
		} else if (view == bearLayout) {
			bearDialog.setType(2);
			bearDialog.show();
		} else if (view == bearTimeLayout) {
			datePicker.setVibrate(true);
			datePicker.setYearRange(1965, 2020);
			datePicker.setCloseOnSingleTapDay(false);
			datePicker.show(getSupportFragmentManager(), "datepicker");
		} else if (view == bearWayLayout) {
			bearDialog.setType(3);
			bearDialog.show();
		}
	}

	/**
	 * type is the one the dialog was shown with: 2 sets isBirth, 3 sets birthWay and 5 opens the
	 * camera or gallery. refreshViews then redraws, so choosing "0" for type 2 also hides the date
	 * and birth-way rows.
	 */
	@Override
	public void onOptionSelected(int type, String value) {
		if (2 == type) {
			isBirth = value;
			bearDialog.dismiss();
		} else if (3 == type) {
			birthWay = value;
			bearDialog.dismiss();
		} else if (5 == type) {
			if ("0".equals(value)) {
				openCamera();
			} else if ("1".equals(value)) {
				// select picture from local
				openGallery();
			}
		}
		refreshViews();
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		// A fresh Calendar keeps the current time of day and takes only the picked date, so the
		// stored millis carry that time.
		Calendar calendarSelect = Calendar.getInstance();
		calendarSelect.set(year, monthOfYear, dayOfMonth);
		long time = calendarSelect.getTimeInMillis();
		// Only a nonzero time earlier than the value from AppConfig's getStime is kept. Any other
		// date leaves birthTime unchanged and shows an error toast.
		if (time != 0 && time < AppConfig.getInstance().getStime()) {
			birthTime = time;
			String date = dateFormat.format(time);
			bearTimeEdit.setText(date);
			refreshViews();
		} else {
			ToastUtil.show(this, getString(R.string.bear_time_error), //
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onStart(Object obj) {

	}

	@Override
	public void onProgress(Object obj, int progress) {

	}

	@Override
	public void onSuccess(Object obj, String imageUrl) {
		// A null URL leaves the old avatar. Otherwise the new one is shown at once, but it reaches
		// the profile only through onHeaderRightClick.
		if (imageUrl != null) {
			this.avatarUrl = imageUrl;
			refreshViews();
		}
	}

	@Override
	public void onFailure(Object obj, MException e) {

	}

	private void refreshViews() {
		// Redraws every field from the working values, loading the avatar with display options
		// built from the default avatar drawable.
		ImageLoader.getInstance().displayImage(avatarUrl, avatarView,
				Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));

		if ("1".equals(this.isBirth)) {
			// 有婴儿
			bearEdit.setText(R.string.yes);

			bearWayLayout.setVisibility(View.VISIBLE);
			bearTimeLayout.setVisibility(View.VISIBLE);
		} else if ("0".equals(this.isBirth)) {
			// 没有婴儿
			bearEdit.setText(R.string.no);

			bearWayLayout.setVisibility(View.GONE);
			bearTimeLayout.setVisibility(View.GONE);
		} else {
			// 为空
			bearEdit.setText("");

			bearWayLayout.setVisibility(View.GONE);
			bearTimeLayout.setVisibility(View.GONE);
		}
		
		if ("0".equals(this.birthWay)) {
			bearWayEdit.setText(R.string.bear_way0);
		} else if ("1".equals(this.birthWay)) {
			bearWayEdit.setText(R.string.bear_way1);
		} else {
			// 为空
			bearWayEdit.setText("");
		}
		// A null age or an empty nickname leaves the box's current text. setText here also fires
		// afterTextChanged, which copies the text back into the fields.
		if (this.age != null) {
			ageEdit.setText(this.age);
		}
		if (!TextUtils.isEmpty(this.nickName)) {
			nickNameEdit.setText(this.nickName);
		}
		// The birth date box is always rewritten from birthTime, even while its row is hidden.
		String date = dateFormat.format(this.birthTime);
		bearTimeEdit.setText(date);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to cameraTempPath, which
		// onActivityResult reads back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraTempPath)));
		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}

	private void openGallery() {
		// use the FileManager
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// filter to show only images, using the image MIME data type.
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			// The chooser lists apps that can return an openable image; if none is installed, a
			// toast is shown instead.
			startActivityForResult(Intent.createChooser(intent, getString(R.string.eelect_file)),
					REQUEST_PICK_IMAGE);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both boxes are checked whichever one changed. Only non-empty text is copied, so clearing
		// a box keeps the last value in the field.
		if (!TextUtils.isEmpty(ageEdit.getText())) {
			age = ageEdit.getText().toString();
		}
		if (!TextUtils.isEmpty(nickNameEdit.getText())) {
			nickName = nickNameEdit.getText().toString();
		}
	}
}
