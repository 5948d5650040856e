/*
 * Runs the registration step that collects nickname, gender and birthday into the RegistInfoBean
 * passed in the "registinfo" extra. The nickname and gender are prefilled from that bean.
 * checkNext is the single gate: it writes the three values into the bean only once all are valid,
 * and it enables the next button. On next, the nickname is checked through
 * RegisterConfirmPresenter.cheackNikName, and on success the same bean is passed on to
 * RegistHeadChoiceActivity. The birthday comes from a CustomDatePicker whose callback stores the
 * date part and refreshes the gate.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.moudle.login.view.GenderSelectView;
import com.evnotec.xiaomaiquan.moudle.login.view.NextTextBtView;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.DateUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.StringLengthUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.LoginFinic;
import com.evnotec.xiaomaiquan.widget.datapicker.CustomDatePicker;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;

import java.util.Calendar;

public class RegistInformationActivity extends XMLBaseActivity implements View.OnClickListener {
    private View root_view;
    private GenderSelectView boy_view;
    private GenderSelectView girl_view;
    private EditText et_nickname;
    private ImageView name_image;
    private ImageView birth_image;
    private TextView birth_text;
    private RoundLinearLayout birth_layout;
    public CustomDatePicker mCustomDatePicker; //时间选择（年月日时分）
    private NextTextBtView btn_next;
    /**
     * Date part "yyyy-MM-dd" of the picked time; it is null until the picker returns, and it is
     * not restored from the bean.
     */
    private String birthday;
    /**
     * 0 means none chosen, 1 is the boy view and 2 is the girl view; checkNext needs a value above
     * 0.
     */
    private int gender;
    private ScrollView mScrollView;
    private RegistInfoBean registInfoBean;

    public static void start(Context context, RegistInfoBean registInfoBean) {
        Intent starter = new Intent(context, RegistInformationActivity.class);
        starter.putExtra("registinfo", registInfoBean);
        context.startActivity(starter);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login_information);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        boy_view = getView(R.id.boy_view);
        girl_view = getView(R.id.girl_view);
        et_nickname = getView(R.id.et_nickname);
        name_image = getView(R.id.name_image);
        birth_layout = getView(R.id.birth_layout);
        birth_text = getView(R.id.birth_text);
        btn_next = getView(R.id.btn_next);
        birth_image = getView(R.id.birth_image);
        mScrollView = getView(R.id.mScrollView);
        root_view = getView(R.id.root_view);
    }

    @Override
    protected void initLinstener() {
        boy_view.setOnClickListener(this);
        girl_view.setOnClickListener(this);
        birth_layout.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is measured by StringLengthUtil.getCharLength on the trimmed text; below
                // 2 the icon is grey, and every change re-runs checkNext.
                if (StringLengthUtil.getCharLength(s.toString().trim()) < 2) {
                    name_image.setImageResource(R.mipmap.icon_regit_nickname_gray);
                } else {
                    name_image.setImageResource(R.mipmap.icon_regit_nickname);
                }
                checkNext();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Caps the nickname at 32 by the filter's length rule; the override keeps the base
        // overflow behaviour and then adds a toast.
        et_nickname.setFilters(new InputFilter[]{new StringLengthInputFilter(32, true){
            @Override
            protected void onInputOverflow() {
                super.onInputOverflow();
                ToastUtils.showShortToast("昵称不超过32个字符");
            }
        }});
        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.closeKeyboard(RegistInformationActivity.this);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LoginFinic.add(this);
        registInfoBean = (RegistInfoBean) getIntent().getSerializableExtra("registinfo");
        // Without a bean, the birthday watcher and the prefill are skipped, and checkNext can
        // never enable the button because it requires the bean.
        if (registInfoBean == null) return;
        birth_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    birth_image.setImageResource(R.mipmap.icon_calendar_gray);
                } else {
                    birth_image.setImageResource(R.mipmap.icon_calendar_black);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting the text fires the nickname watcher, which updates the icon and runs checkNext.
        if (!TextUtils.isEmpty(registInfoBean.getNick_name()))
            et_nickname.setText(registInfoBean.getNick_name());
        // Only positive genders are restored; setGenerView ignores values other than 1 and 2.
        if (registInfoBean.getGender() > 0)
            setGenerView(registInfoBean.getGender());


    }


    @Override
    public void onClick(View v) {
        // Clicks rejected by AntiShakeUtils are dropped before any action.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.boy_view:
                setGenerView(1);
                break;
            case R.id.girl_view:
                setGenerView(2);
                break;
            case R.id.birth_layout:
                showDateOfBirthDialog();
                break;
            case R.id.btn_next:
                if (!btn_next.getCanNext()) {
                    showTips();
                } else {
                    // A new presenter is created per press; its onError is empty, so a rejected
                    // nickname leaves the user on this screen.
                    RegisterConfirmPresenter registerConfirmPresenter = new RegisterConfirmPresenter(getContext());
                    registerConfirmPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener() {
                        @Override
                        public void onSuccess(Object o) {
                            RegistHeadChoiceActivity.start(getContext(), registInfoBean);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                    // Sends the nickname that checkNext last stored in the bean, which is the
                    // trimmed text from the last time all fields were valid.
                    registerConfirmPresenter.cheackNikName(registInfoBean.getNick_name());
                }
                break;
        }
    }

    /**
     * Only a short nickname gets a message; a missing gender or birthday shows nothing.
     */
    private void showTips() {
        if (StringLengthUtil.getCharLength(et_nickname.getText().toString().trim()) < 2) {
            ToastUtils.showLongToast("昵称不能少于2个字符");
        }
    }

    /**
     * Selects exactly one of the two views, records the gender and re-runs checkNext; other values
     * change nothing.
     */
    private void setGenerView(int gender) {
        switch (gender) {
            case 1:
                boy_view.setSelected(true);
                girl_view.setSelected(false);
                this.gender = 1;
                checkNext();
                break;
            case 2:
                boy_view.setSelected(false);
                girl_view.setSelected(true);
                this.gender = 2;
                checkNext();
                break;
        }
    }

    /**
     * 直接传入日期
     */
    private void showDateOfBirthDialog() {
        // 初始化自定义选择时间插件
        mCustomDatePicker = new CustomDatePicker(getContext(), timestamp -> {
            // The picker reports "yyyy-MM-dd HH:mm"; splitting on the space keeps the date, which
            // is shown as "yyyy / MM / dd".
            birthday = timestamp.split(" ")[0];
            String date = birthday.replace("-", " / ");
            birth_text.setText(date);
            checkNext();
        }, DateUtils.stampToDate(0, "yyyy-MM-dd HH:mm"),
                DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"));
        // 不显示时和分
        mCustomDatePicker.showSpecificTime(false);
        // The picker opens on today's date moved back 18 years; if the current year is Y, it
        // starts at year Y-18 with the same month and day. Its selectable range runs from
        // timestamp 0 to the current time.
        Calendar calendar= Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR)-18;
        calendar.set(Calendar.YEAR,year);
        long yearTime=calendar.getTimeInMillis();
        mCustomDatePicker.show(DateUtils.stampToDate(yearTime, "yyyy-MM-dd"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * All three values must be valid and the bean present before anything is written to it. If a
     * field later becomes invalid, the bean keeps its earlier values but the button is disabled.
     * This method only ever shows the button and never hides it.
     */
    public void checkNext() {
        if (StringLengthUtil.getCharLength(et_nickname.getText().toString().trim()) >= 2
                && gender > 0
                && !TextUtils.isEmpty(birthday)
                && registInfoBean != null) {
            registInfoBean.setNick_name(et_nickname.getText().toString().trim());
            registInfoBean.setGender(gender);
            registInfoBean.setBirthday(birthday);
            btn_next.setCanNext(true);
            ViewUtils.showView(btn_next);
        } else {
            btn_next.setCanNext(false);
        }
    }


}
