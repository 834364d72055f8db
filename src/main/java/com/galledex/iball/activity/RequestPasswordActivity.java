/*
 * Password reset screen. The code button and the confirm button share onClick, which checks the
 * phone before either request. Replies arrive through the command callbacks; a successful reset
 * shows a toast and finishes with no result set, so the user returns to the previous screen.
 */
package com.galledex.iball.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galledex.iball.R;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.Validator;
import com.galledex.iball.view.ToastUtil;

/**
 * Forgotten password: asks the server for a code, then sets a new password with it.
 */
public class RequestPasswordActivity extends BaseHeaderActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private Button codeButton;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the inherited headerTitle is used only
        // after that call.
        setContentView(R.layout.activity_request_password);
        super.onCreate(savedInstanceState);
        headerTitle.setText(R.string.reset_password);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        codeEditText = (EditText) findViewById(R.id.et_checkCode);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        passwordConfirmEditText = (EditText) findViewById(R.id.et_password2);
        codeButton = (Button) findViewById(R.id.btn_checkCode);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEditText.getText().toString();
        // Checked before either action, so no request goes out with a bad number.
        if (!Validator.isMobile(phone)) {
            ToastUtil.showHint(this, R.string.mobile_error);
            return;
        }
        if (v == codeButton) {
            // No loading dialog here; onCommandSuccess shows a toast when the code was sent.
            controller.requestPasswordAuthCode(phone);
            return;
        }
        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Checks run in order: code present, password rule, then the two password fields equal.
        // The first failure shows a toast and stops, so a mismatch is reported only once the
        // password itself is valid.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showHint(this, R.string.auth_code_hint);
            return;
        }
        if (!Validator.isPassword(password)) {
            ToastUtil.showHint(this, R.string.password_error);
            return;
        }
        if (!password.equals(passwordConfirmEditText.getText().toString())) {
            ToastUtil.showHint(this, R.string.password_confirm_error);
            return;
        }
        // Shown only for the reset request; the command callbacks dismiss it.
        loadingDialog.show();
        // The request reads its second argument as the password and its third as the code.
        controller.resetPassword(phone, password, code);
    }

    @Override
    public void onCommandSuccess(Command cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        switch (cmd.action) {
            case AUTH_CODE_PASSWORD:
                ToastUtil.showHint(this, R.string.request_auth_code_success);
                break;
            case RESET_PASSWORD:
                // Dismissed here as well as in onCommandEnd, so the dialog is gone before the
                // screen finishes.
                loadingDialog.dismiss();
                ToastUtil.showHint(this, R.string.reset_password_success);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandEnd(Command cmd, MException e) {
        super.onCommandEnd(cmd, e);
        switch (cmd.action) {
            case AUTH_CODE_PASSWORD:
            case RESET_PASSWORD:
                // Dismissing after a code request is harmless even though no dialog was shown for
                // it.
                loadingDialog.dismiss();
                // A null e means success, so only failures are toasted.
                if (e != null) {
                    e.toastException(this, cmd.action);
                }
                break;
            default:
                break;
        }
    }
}
