/*
 * Drives a settings screen. It binds the item views, shows either the login button or the
 * signed-in avatar and nickname, and turns taps into commands, dialogs or other activities. Work
 * goes through the inherited commandManager, and its answers arrive in onCommandSuccess and
 * onCommandEnd, which update the cache-size text, show update results or toast failures. Clearing
 * the cache, logging out and opening an update link take two steps: a dialog is shown for an item
 * view, and dialogConfirm then acts on that item's id. refreshLoginState re-reads AppConfig on
 * view creation, on resume, on unhide and after some confirmations.
 */
package com.galledex.iball.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.AbountActivity;
import com.galledex.iball.activity.LockSetupActivity;
import com.galledex.iball.activity.LoginActivity;
import com.galledex.iball.activity.MyInfoActivity;
import com.galledex.iball.activity.WebWrapActivity;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.entity.VersionInfo;
import com.galledex.iball.view.LoadingDialog;
import com.galledex.iball.view.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

public class SettingFragment extends BaseFragment implements View.OnClickListener, LoadingDialog.DialogListener,ToggleButton.OnToggleChanged{
    private View quitItem;
    private View servicePhoneItem;
    private View aboutItem;
    private View checkUpdateItem;
    private View buyItem;
    private View clearCacheItem;
    private View loginButton;
    private View avatarItem;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView cacheSizeText;
    private TextView versionText;
    private LoadingDialog messageDialog;
    private LoadingDialog updateDialog;
    private View loginRowFirst;
    private View loginRowSecond;
    private ToggleButton gestureToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs are built once per fragment and reused. Both report to this fragment, so
        // dialogConfirm serves clear-cache, logout and update.
        messageDialog = new LoadingDialog(getActivity(), R.layout.dialog_layout, 4);
        updateDialog = new LoadingDialog(getActivity(), R.layout.dialog_update_layout, 6);
        messageDialog.setDialogListener(this);
        updateDialog.setDialogListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quitItem = view.findViewById(R.id.item_quit);
        quitItem.setOnClickListener(this);

        servicePhoneItem = view.findViewById(R.id.item_service_phone);
        servicePhoneItem.setOnClickListener(this);

        view.findViewById(R.id.item_lock).setOnClickListener(this);

        aboutItem = view.findViewById(R.id.item_about);
        aboutItem.setOnClickListener(this);
        checkUpdateItem = view.findViewById(R.id.item_check_new_version);
        checkUpdateItem.setOnClickListener(this);
        buyItem = view.findViewById(R.id.item_buy_iball);
        buyItem.setOnClickListener(this);
        clearCacheItem = view.findViewById(R.id.item_clear_cache);
        clearCacheItem.setOnClickListener(this);

        loginRowFirst = view.findViewById(R.id.rl_login1);
        loginRowSecond = view.findViewById(R.id.rl_login2);

        // Under an English locale, found by a substring match on AppInfo.getLanguage, the
        // service-phone, about, buy, clear-cache and logout rows are hidden and the two login rows
        // swap visibility.
        if(AppInfo.getLanguage(Forum.getInstance()).contains("English")){
            servicePhoneItem.setVisibility(View.GONE);
            aboutItem.setVisibility(View.GONE);
            buyItem.setVisibility(View.GONE);
            clearCacheItem.setVisibility(View.GONE);
            loginRowFirst.setVisibility(View.VISIBLE);
            loginRowSecond.setVisibility(View.GONE);
            quitItem.setVisibility(View.GONE);
        }
        avatarItem = view.findViewById(R.id.item_avatar);
        avatarItem.setOnClickListener(this);
        avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        versionText = (TextView) view.findViewById(R.id.tv_version_name);
        // The version line is the localized prefix joined to the version name.
        versionText.setText(activity.getString(R.string.current_version) + AppInfo.getVersionName(Forum.getInstance()));
        loginButton = view.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        cacheSizeText = (TextView) view.findViewById(R.id.tv_cache_size);
        gestureToggle = (ToggleButton) view.findViewById(R.id.tb_gestureLock);
        gestureToggle.setOnToggleChanged(this);
        // Must run after every view is bound, since it writes to quitItem, loginButton, avatarItem
        // and gestureToggle.
        refreshLoginState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not resume it, so the state is also refreshed here
        // whenever it becomes visible again.
        if (!hidden) {
            refreshLoginState();
        }
    }

    @Override
    public void dialogCancel(View v) {

    }

    @Override
    public void dialogConfirm(View v) {
        switch (v.getId()) {
            // Confirmation from the update dialog, which was shown with checkUpdateItem; that
            // item's tag holds the download URL set in onCommandSuccess.
            case R.id.item_check_new_version:
                // The English locale only shows a toast instead of opening the link.
                if(AppInfo.getLanguage(Forum.getInstance()).contains("English")){
                    Toast.makeText(Forum.getInstance(),"New update version of iball",Toast.LENGTH_SHORT).show();
                }else {
                    String url = (String) v.getTag();
                    // A missing tag means no URL was recorded, so nothing opens. A failure to
                    // start a viewer, such as no app handling the URI, is caught and printed.
                    if (url != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.item_clear_cache:
                // The refresh afterwards makes loadCacheSize report the new size.
                commandManager.clearCache();
                refreshLoginState();
                break;
            case R.id.item_quit:
                // Logout sets the token to an empty string. The success toast and the UI refresh
                // happen only if AppConfig then reports that the user is not logged in.
                AppConfig.getInstance().setToken("");
                if (!AppConfig.getInstance().isLoggedIn()) {
                    ToastUtil.show(getActivity(), activity.getString(R.string.logout_success));
                    refreshLoginState();
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                openActivity(LoginActivity.class);
                break;
            case R.id.item_avatar:
                MyInfoActivity.start(getActivity(),AppConfig.getInstance().getUserInfo());
                break;
            case R.id.item_check_new_version:
                // The result comes back through onCommandSuccess as a VersionInfo, or as an error
                // in onCommandEnd.
                commandManager.checkUpdate();
                break;
            case R.id.item_buy_iball:
                WebWrapActivity.launchBuyIball(getActivity());
                break;
            case R.id.item_about:
                startActivity(new Intent(getActivity(), AbountActivity.class));
                break;
            case R.id.item_service_phone:
                // ACTION_DIAL only fills the dialer with the number and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "4001234567"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.item_clear_cache:
                messageDialog.setMessage(activity.getString(R.string.message_cache));
                // The item view itself is passed to show, and dialogConfirm switches on that same
                // item id.
                messageDialog.show(v);
                break;
            case R.id.item_quit:
                messageDialog.setMessage(activity.getString(R.string.message_login_out));
                messageDialog.show(v);
                break;
        }
    }

    private void refreshLoginState() {
        // The cache size is requested on every refresh; the number arrives later in
        // onCommandSuccess under LOCAL_CACHE_SIZE.
        commandManager.loadCacheSize();
        if (AppConfig.getInstance().isLoggedIn()) {
            quitItem.setVisibility(View.VISIBLE);
            // Logout stays hidden under the English locale even when the user is signed in.
            if(AppInfo.getLanguage(Forum.getInstance()).contains("English")){
                quitItem.setVisibility(View.GONE);
            }
            loginButton.setVisibility(View.GONE);
            avatarItem.setVisibility(View.VISIBLE);
            final UserInfo user = AppConfig.getInstance().getUserInfo();
            // Without cached user info, the avatar and name keep whatever they showed before.
            if (user != null) {
                ImageLoader.getInstance().displayImage(user.getAvatar(), avatarImage, Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
                userNameText.setText(user.getNickname());
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            avatarItem.setVisibility(View.GONE);
            quitItem.setVisibility(View.GONE);
        }

        // The toggle mirrors whether a lock password is stored.
        if (AppConfig.getInstance().hasLockPsw()) {
            gestureToggle.setToggleOn();
        } else {
            gestureToggle.setToggleOff();
        }
    }

    @Override
    public void onResume() {
        // Refreshing here means a login or profile change made elsewhere shows when the user
        // returns.
        refreshLoginState();
        super.onResume();
    }

    @Override
    public void onCommandSuccess(Command command, Object result) {
        // Only these three actions update the UI; other successes are ignored.
        switch (command.action) {
            case USER_INFO:
                refreshLoginState();
                break;
            case LOCAL_CACHE_SIZE:
                // result must be a Long byte count. The first division by 1024 is integer division
                // and the second is by 1024f, so 5,767,168 bytes gives 5632 and then 5.5, while
                // 1,500 bytes gives 1 and then about 0.00098.
                float cacheSize = (long) result / 1024 / 1024f;
                cacheSizeText.setText(String.format(getString(R.string.cache_size), cacheSize));
                break;
            case CHECK_UPDATE:
                VersionInfo info = (VersionInfo) result;
                if (info != null) {
                    // stat 0 means no update and stat 2 means failure. stat 1 opens the dialog
                    // only if the reported version code is higher than the installed one, so an
                    // equal or older version shows nothing.
                    if (info.getStat() == 0) {
                        ToastUtil.show(getActivity(), activity.getString(R.string.no_update_hint));
                    } else if (info.getStat() == 2) { //failed
                        ToastUtil.show(getActivity(), activity.getString(R.string.update_failed));
                    } else if (info.getStat() == 1 && info.getVersion_code() > AppInfo.getVersionCode(getActivity())) {
                        updateDialog.setUpdateMessage(activity.getString(R.string.new_version) + info.getVersion_name());
                        // The URL is stored as the item's tag for dialogConfirm to read.
                        checkUpdateItem.setTag(info.getDownload_url());
                        updateDialog.show(checkUpdateItem);
                    }
                }
                break;
        }
    }

    @Override
    public void onCommandEnd(Command command, MException e) {
        // A null exception means success, which onCommandSuccess has already handled.
        if (e == null)
            return;
        // Only clear-cache and update failures are toasted; errors from other commands stay
        // silent.
        if (command.action == Action.LOCAL_CLEAR_CACHE ||
                command.action == Action.CHECK_UPDATE) {
            e.toastException(getActivity(), command.action);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs were created in onCreate, so they are closed here as the fragment goes
        // away.
        messageDialog.dismiss();
        updateDialog.dismiss();
    }

    @Override
    public void onToggle(ToggleButton button, boolean state) {
        switch (button.getId()) {
            case R.id.tb_gestureLock:
                // Switching on opens the lock setup screen. Switching off stores an empty lock
                // password, which refreshLoginState later reads back through hasLockPsw.
                if (state) {
                    openActivity(LockSetupActivity.class);
                } else {
                    AppConfig.getInstance().setLockPsw("");
                }
                break;
        }
    }
}
