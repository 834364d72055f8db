/*
 * Base class for the app's fragments. It ties each fragment to its BaseActivity host, registers it
 * with the shared CommandController for command callbacks, and owns a loading dialog. Registration
 * in onCreate is paired with removal in onDestroy. The command callbacks are empty, so subclasses
 * override only the ones they need.
 */
package com.galledex.iball.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.galledex.iball.R;
import com.galledex.iball.activity.BaseActivity;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.control.CommandListener;
import com.galledex.iball.control.MException;
import com.galledex.iball.view.LoadingDialog;

/**
 * Description：V4包Fragment基类
 */
public class BaseFragment extends Fragment implements CommandListener {

	public CommandController commandManager;
	protected LoadingDialog loadingDialog;

	public BaseActivity activity;
	public LayoutInflater layoutInflater;
	public View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means every activity hosting these fragments must be a BaseActivity.
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity stored in onAttach, which the lifecycle always runs before onCreate.
		layoutInflater = LayoutInflater.from(activity);
		commandManager = CommandController.getInstance();
		// The controller keeps calling this listener until onDestroy removes it.
		commandManager.addListener(this);
		loadingDialog = new LoadingDialog(getActivity(), R.layout.dialog_loading, 0, R.style.custom_loading_dialog);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Keeps the view built by onCreateView for subclasses that need it after creation.
		rootView = getView();
	}

	/**
	 * Left empty so subclasses react only to the stages they care about.
	 */
	@Override
	public void onCommandStart(Command command) {

	}

	@Override
	public void onCommandSuccess(Command command, Object result) {

	}

	@Override
	public void onCommandEnd(Command command, MException ex) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this removal the shared controller would keep calling back into a destroyed
		// fragment.
		commandManager.removeListener(this);
		//手动销毁加载框
		loadingDialog.dismiss();
	}

	/**
	 * 普通Activity启动
	 *
	 * @param cls 目标类
	 */
	public void openActivity(Class<?> cls) {
		ComponentName componentName = new ComponentName(getActivity(), cls);
		Intent intent = new Intent();
		intent.setComponent(componentName);
		startActivity(intent);
	}
}
