/*
 * Signs a user in by phone number and password, and links to registration and password recovery. A
 * tap on the login button checks both fields, shows the loading dialog and asks the controller to
 * log in. The answer comes back through onCommandSuccess, which toasts and closes the screen, and
 * through onCommandEnd, which hides the dialog and toasts any error. Registration is opened for a
 * result so that a finished registration closes this screen too.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galledex.iball.R;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.Validator;
import com.galledex.iball.view.ToastUtil;

public class LoginActivity extends BaseHeaderActivity {

    private EditText phoneEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private Button forgotPasswordButton;
    private LoginClickListener clickListener;
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startNewTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or the
        // application, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already in place; headerTitle and headerRight are used only after that call.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        headerTitle.setText(getText(R.string.login));
        headerRight.setText(getResources().getText(R.string.reg));
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_Login);
        forgotPasswordButton = (Button) findViewById(R.id.btn_forgotPassword);
        clickListener = new LoginClickListener();
        loginButton.setOnClickListener(clickListener);
        forgotPasswordButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(new Intent(this, RegActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from registration closes login; any other result, such as a cancelled
        // registration, leaves the user on this screen.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCommandSuccess(Command cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        switch (cmd.action) {
            case LOGIN:
                ToastUtil.showHint(this, R.string.login_success);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandEnd(Command cmd, MException e) {
        super.onCommandEnd(cmd, e);
        switch (cmd.action) {
            case LOGIN:
                // A null and a non-null e both reach this dismiss, so the dialog shown in onClick
                // is closed whether login failed or not.
                loadingDialog.dismiss();
                if (e != null) {
                    e.toastException(this, cmd.action);
                }
                break;
            default:
                break;
        }
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == loginButton) {
                String phoneNum = phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Phone is checked before password; each failed check toasts and returns before
                // the loading dialog is shown, so no login request is sent.
                if (!Validator.isMobile(phoneNum)) {
                    ToastUtil.showHint(LoginActivity.this, R.string.mobile_error);
                    return;
                }
                if (!Validator.isPassword(password)) {
                    ToastUtil.showHint(LoginActivity.this, R.string.password_error);
                    return;
                }
                loadingDialog.show();
                controller.login(phoneNum, password);
            } else if (v == forgotPasswordButton) {
                openActivity(RequestPasswordActivity.class);
            }
        }
    }
}
