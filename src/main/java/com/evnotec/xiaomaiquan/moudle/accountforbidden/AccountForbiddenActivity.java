package com.evnotec.xiaomaiquan.moudle.accountforbidden;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnotec.xiaomaiquan.base.BaseActivity;
import com.evnotec.xiaomaiquan.common.accountforbidden.AccountForbiddenDialog;

public class AccountForbiddenActivity extends BaseActivity {

    public static void start(Context context, String title, String message, long userId, String token) {
        Intent intent = new Intent(context, AccountForbiddenActivity.class);
        intent.putExtra("title_20190828", title);
        intent.putExtra("message_20190828", message);
        intent.putExtra("user_id_20190619", userId);
        intent.putExtra("token_20190828", token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title_20190828");
        String message = intent.getStringExtra("message_20190828");
        long userId = intent.getLongExtra("user_id_20190619", 0L);
        String token = intent.getStringExtra("token_20190828");

        AccountForbiddenDialog accountForbiddenDialog = new AccountForbiddenDialog(this, title, message, userId, token);
        accountForbiddenDialog.show();
    }
}
