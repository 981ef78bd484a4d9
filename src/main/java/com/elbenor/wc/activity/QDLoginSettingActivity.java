/*
 * Edits the login server settings. The three fields are filled from the QDLoginInfo singleton, and
 * the save button writes the trimmed values back, persists them and closes the screen.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDStringUtil;
import com.elbenor.wc.R;

/**
 * The server the client logs in to: domain, address and port, kept in QDLoginInfo for
 * applyLoginOption.
 */
public class QDLoginSettingActivity extends QDBaseActivity {
    public EditText domainEdit;
    public EditText serverEdit;
    public EditText portEdit;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting);
        initTitleBar();
        titleBackText.setText(R.string.login_setting);
        domainEdit = findViewById(R.id.et_domain);
        serverEdit = findViewById(R.id.et_server);
        portEdit = findViewById(R.id.et_port);
        saveButton = findViewById(R.id.btn_save);
        domainEdit.setText(QDLoginInfo.getInstance().getDomain());
        serverEdit.setText(QDLoginInfo.getInstance().getLoginServer());
        int port = QDLoginInfo.getInstance().getLoginPort();
        // A stored port of 0 shows as an empty field rather than "0", so an unset port reads as
        // blank.
        portEdit.setText(port == 0 ? "" : String.valueOf(port));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QDLoginInfo.getInstance().setDomain(domainEdit.getText().toString().trim());
                QDLoginInfo.getInstance().setLoginServer(serverEdit.getText().toString().trim());
                QDLoginInfo.getInstance().setLoginPort(QDStringUtil.strToInt(portEdit.getText().toString().trim()));
                // Save runs after all three setters, so the three values are stored together.
                // Finish then closes the screen without returning a result.
                QDLoginInfo.getInstance().save();
                finish();
            }
        });
    }
}
