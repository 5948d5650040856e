/*
 * Shows a ReportDialog for the object named by the type and id that start() puts into the
 * launching Intent. onCreate reads both back, with 0 when an extra is absent, and shows the
 * dialog.
 */
package com.evnotec.xiaomaiquan.moudle.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evnotec.xiaomaiquan.base.BaseActivity;
import com.evnotec.xiaomaiquan.common.report.ReportDialog;

// 用来展示用户举报弹窗
public class ReportActivity extends BaseActivity {
    public static void start(Context context, int objectType, long objectId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("object_type_20190822", objectType);
        intent.putExtra("object_id_20190822", objectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int objectType = getIntent().getIntExtra("object_type_20190822", 0);
        long objectId = getIntent().getLongExtra("object_id_20190822", 0);

        new ReportDialog(this, true, objectType, objectId) {

            @Override
            protected void onHide(ReportDialog dialog) {
                super.onHide(dialog);
                // Closing the dialog also finishes this activity, so the screen never stays open
                // without its dialog.
                ReportActivity.this.finish();
            }

        }.show();
    }
}
