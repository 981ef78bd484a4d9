/*
 * Confirms a sign-in started from a scanned code. On opening, it reports the scan for the "guid"
 * extra at once. The login button then asks QDClient to log in with the same guid, and the cancel
 * text simply goes back. Every outcome closes the screen: success finishes it directly, and an
 * error shows a toast first.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

public class QDCodeLoginActivity extends QDBaseActivity implements View.OnClickListener
{
    public String guid;

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_login)
        {
            QDClient.getInstance().autoLogin(guid, new QDResultCallBack()
            {
                @Override
                public void onSuccess(Object data)
                {
                    finish();
                }

                @Override
                public void onError(final String errMsg)
                {
                    // Error handling is posted to the UI thread because the toasts and finish run
                    // there.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // An error text of "34" shows the code-timeout toast; any other text
                            // shows the general scan-login error.
                            if (errMsg.equalsIgnoreCase("34"))
                            {
                                QDUtil.showToast(context, R.string.qr_code_timeout);
                            }
                            else
                            {
                                QDUtil.showToast(context, R.string.sweep_login_error);
                            }
                            finish();
                        }
                    });
                }
            });
        }
        else
        {
            // Only tv_cancel is registered besides the login button, so this branch handles
            // cancel.
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);
        initTitleBar();
        titleBackText.setText(R.string.code_login);

        guid = getIntent().getStringExtra("guid");

        // The scan is reported as soon as the screen opens, before the user confirms or cancels.
        QDClient.getInstance().scanCodeSuccess(guid);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }
}
