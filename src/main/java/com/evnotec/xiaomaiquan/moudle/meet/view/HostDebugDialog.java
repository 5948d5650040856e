/*
 * Shows a full-screen dialog to edit the HTTP and TCP host and port held in NetConfig's static
 * fields, prefilled with their current values. On confirm, both ports are parsed first; only if
 * both succeed does the dialog close, the four values get written back, the session is cleared,
 * and the meet page refreshes when the current activity is MainActivity. All views are built in
 * code by initView from the constructor, so every field is set before the dialog can show.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.ActivityHandler;
import com.evnotec.xiaomaiquan.base.BaseActivity;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.net.NetConfig;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

public class HostDebugDialog extends Dialog {

    /**
     * Read by the confirm handler; assigned in initView before any click can reach it.
     */
    private EditText mHttpHost;
    private EditText mHttpPort;
    private EditText mTcpHost;
    private EditText mTcpPort;

    public HostDebugDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        initView();
    }

    private void initView() {
        // ADJUST_PAN pans the window so the focused field stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // -1 is MATCH_PARENT, so the window covers the screen and the centered content column sits
        // at its top.
        attributes.width = -1;
        attributes.height = -1;
        getWindow().setAttributes(attributes);

        // Tapping outside just closes the dialog; NetConfig is left unchanged.
        setCanceledOnTouchOutside(true);

        LinearLayout contenView = new LinearLayout(getContext());
        contenView.setOrientation(LinearLayout.VERTICAL);
        setContentView(contenView, new ViewGroup.LayoutParams(-1, -2));

        // HTTP row: label, host field that grows, then a 60dp port field.
        final LinearLayout httpHost = new LinearLayout(getContext());
        httpHost.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams httpHostParams = new LinearLayout.LayoutParams(-1, -2);
        httpHostParams.topMargin = DensityUtils.dp2px(16);
        httpHostParams.leftMargin = DensityUtils.dp2px(16);
        httpHostParams.rightMargin = DensityUtils.dp2px(16);
        contenView.addView(httpHost, httpHostParams);

        TextView httpText = new TextView(getContext());
        httpText.setText("HTTP");
        httpText.setTextSize(16);
        httpText.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams httpTextParams = new LinearLayout.LayoutParams(-2, -2);
        httpTextParams.gravity = Gravity.CENTER_VERTICAL;
        httpTextParams.rightMargin = DensityUtils.dp2px(8);
        httpHost.addView(httpText, httpTextParams);

        mHttpHost = new EditText(getContext());
        mHttpHost.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(-1, -2);
        // Weight 1 lets the host field take whatever width remains after the label and the 60dp
        // port field.
        editParams.weight = 1;
        mHttpHost.setText(NetConfig.HTTP_HOST);
        mHttpHost.setTextColor(Color.BLACK);
        mHttpHost.setTextSize(16);
        httpHost.addView(mHttpHost, editParams);

        mHttpPort = new EditText(getContext());
        mHttpPort.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams portParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(60), -2);
        // The int port is shown as text here and parsed back with Integer.valueOf on confirm.
        mHttpPort.setText(String.valueOf(NetConfig.HTTP_PORT));
        mHttpPort.setTextColor(Color.BLACK);
        mHttpPort.setTextSize(16);
        httpHost.addView(mHttpPort, portParams);

        // TCP row, built the same way as the HTTP row but from NetConfig's TCP values.
        final LinearLayout tcpHost = new LinearLayout(getContext());
        tcpHost.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tcpHostParams = new LinearLayout.LayoutParams(-1, -2);
        tcpHostParams.topMargin = DensityUtils.dp2px(16);
        tcpHostParams.leftMargin = DensityUtils.dp2px(16);
        tcpHostParams.rightMargin = DensityUtils.dp2px(16);
        contenView.addView(tcpHost, tcpHostParams);

        TextView tcpText = new TextView(getContext());
        tcpText.setText("TCP");
        tcpText.setTextSize(16);
        tcpText.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams tcpTextParams = new LinearLayout.LayoutParams(-2, -2);
        tcpTextParams.gravity = Gravity.CENTER_VERTICAL;
        tcpTextParams.rightMargin = DensityUtils.dp2px(8);
        tcpHost.addView(tcpText, tcpTextParams);

        mTcpHost = new EditText(getContext());
        mTcpHost.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tcpEditParams = new LinearLayout.LayoutParams(-1, -2);
        tcpEditParams.weight = 1;
        mTcpHost.setText(NetConfig.TCP_HOST);
        mTcpHost.setTextColor(Color.BLACK);
        mTcpHost.setTextSize(16);
        tcpHost.addView(mTcpHost, tcpEditParams);

        mTcpPort = new EditText(getContext());
        mTcpPort.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tcpPortParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(60), -2);
        mTcpPort.setText(String.valueOf(NetConfig.TCP_PORT));
        mTcpPort.setTextColor(Color.BLACK);
        mTcpPort.setTextSize(16);
        tcpHost.addView(mTcpPort, tcpPortParams);

        // Full-width FrameLayout so the button can be centered horizontally in its row.
        FrameLayout buttonLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        buttonLayoutParams.topMargin = DensityUtils.dp2px(16);
        buttonLayoutParams.leftMargin = DensityUtils.dp2px(16);
        buttonLayoutParams.rightMargin = DensityUtils.dp2px(16);
        contenView.addView(buttonLayout, buttonLayoutParams);

        TextView button = new TextView(getContext());
        int padding = DensityUtils.dp2px(8);
        button.setPadding(padding, padding, padding, padding);
        button.setText("确认");
        button.setTextSize(16);
        button.setTextColor(Color.BLACK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ports are parsed before anything is changed; empty or non-numeric text keeps the
                // dialog open and leaves NetConfig as it was.
                final int httpPort;
                final int tcpPort;
                try {
                    // Integer.valueOf accepts an optional sign and digits that fit an int: "8080"
                    // and "-1" parse, while "", " 8080" or "99999999999" throw and end the
                    // handler.
                    httpPort = Integer.valueOf(mHttpPort.getText().toString());
                    tcpPort = Integer.valueOf(mTcpPort.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Closing happens only after both ports parsed; host text is taken as typed,
                // without checks.
                HostDebugDialog.this.dismiss();
                //更改debugger的值
                NetConfig.HTTP_HOST = mHttpHost.getText().toString();
                // Both ports were parsed above, so all four values are written together.
                NetConfig.HTTP_PORT = httpPort;
                NetConfig.TCP_HOST = mTcpHost.getText().toString();
                NetConfig.TCP_PORT = tcpPort;
                // Runs only after all four NetConfig fields hold the new values.
                SessionManager.getInstance().clearSession();
                BaseActivity baseActivity = ActivityHandler.getInstance().getCurrentActivity();
                // The instanceof test also rejects null; with any other current activity nothing
                // is refreshed.
                if (baseActivity != null && baseActivity instanceof MainActivity) {
                    ((MainActivity) baseActivity).refreshMeetPage();
                }
            }
        });
        // Wraps its text and sits centered in the full-width row.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, -2);
        buttonParams.gravity = Gravity.CENTER;
        buttonLayout.addView(button, buttonParams);
    }
}
