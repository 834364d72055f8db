/*
 * Registration screen. The code button and the register button share onClick, which checks the
 * phone first for both. Results come back through the command callbacks, which show toasts,
 * dismiss the loading dialog and finish the screen after a successful registration.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.Intent;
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
 * Registration: asks the server for a register code, then registers the phone with it. A
 * registration logs the new account in and ends with result code 1, which closes login too.
 */
public class RegActivity extends BaseHeaderActivity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private Button codeButton;
    private Button regButton;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, RegActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the inherited headerTitle is used only
        // after that call.
        setContentView(R.layout.activity_reg);
        super.onCreate(savedInstanceState);
        headerTitle.setText(R.string.reg);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        codeEditText = (EditText) findViewById(R.id.et_checkCode);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        codeButton = (Button) findViewById(R.id.btn_checkCode);
        regButton = (Button) findViewById(R.id.btn_reg);
        codeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEditText.getText().toString();
        // Checked before either action, so neither the code request nor registration goes out with
        // a bad number.
        if (!Validator.isMobile(phone)) {
            ToastUtil.showHint(this, R.string.mobile_error);
            return;
        }
        if (v == codeButton) {
            // No loading dialog here; the toast in onCommandSuccess reports that the code was
            // sent.
            controller.requestRegisterAuthCode(phone);
            return;
        }
        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Checks run in order: code present, then the password rule. The first failure shows a
        // toast and stops.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showHint(this, R.string.auth_code_hint);
            return;
        }
        if (!Validator.isPassword(password)) {
            ToastUtil.showHint(this, R.string.password_error);
            return;
        }
        // Shown only for registration; the command callbacks dismiss it.
        loadingDialog.show();
        // The request reads its second argument as the password and its third as the code.
        controller.register(phone, password, code, null);
    }

    @Override
    public void onCommandSuccess(Command cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        switch (cmd.action) {
            case AUTH_CODE_REG:
                ToastUtil.showHint(this, R.string.request_auth_code_success);
                break;
            case REG:
                // Dismissed here as well as in onCommandEnd, so the dialog is gone before the
                // screen finishes.
                loadingDialog.dismiss();
                ToastUtil.showHint(this, R.string.reg_success);
                setResult(1);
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
            case AUTH_CODE_REG:
            case REG:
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
