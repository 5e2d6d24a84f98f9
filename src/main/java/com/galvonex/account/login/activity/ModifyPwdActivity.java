/*
 * Lets the signed-in user change the login password, or set a new one without the old password
 * when the stored reset flag is on, after confirming with an SMS code. onCreate reads that flag,
 * sets up a presenter that sends and resends codes and reports back through onSendCodeResult, then
 * finds views and binds listeners. Typing in the new-password field is debounced into a strength
 * bar. The next button runs validateInputs, which stores the encrypted old password and code and
 * the plain new password in fields; submitPasswordChange then sends them. A Handler carries
 * countdown ticks and code-sent events to the views.
 */
package com.galvonex.account.login.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hszy.yzj.R;
import com.kdweibo.android.data.prefs.UserPrefs;
import com.kdweibo.android.data.prefs.account.LoginPrefs;
import com.kdweibo.android.ui.SwipeBackActivity;
import com.galvonex.common.util.KeyboardUtils;
import com.kdweibo.android.util.ResourceUtils;
import com.kdweibo.android.util.StringUtils;
import com.kingdee.eas.eclite.ui.utils.ToastUtils;
import com.kingdee.emp.common.EncryptUtils;
import com.kingdee.emp.common.prefs.GlobalConfig;
import com.galvonex.account.login.PwdChangePresenter;
import com.galvonex.account.login.PwdChangeView;
import com.galvonex.account.login.contract.PwdStrengthView;
import com.galvonex.account.login.util.PwdStrengthChecker;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangePwdByVerifyCodeRequest;
import com.galvonex.search.util.DebounceTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 设置登录密码页面
 */

public class ModifyPwdActivity extends SwipeBackActivity implements PwdChangeView.PwdChangeListener, PwdStrengthView, DebounceTextWatcher.DebounceListener {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;
    private Button nextButton;
    private TextView phoneNumberText;
    private TextView pwdStrengthTag;
    private View pwdStrengthDash;
    private View pwdStrengthDashLine1;
    private View pwdStrengthDashLine2;
    private View pwdStrengthDashLine3;
    private LinearLayout oldPasswordLayout;
    /**
     * True when the stored reset flag is set; it hides the old-password row, switches the title,
     * hints and toasts, and skips the old-password checks.
     */
    private boolean resetMode;
    private PwdChangePresenter presenter;

    private CountDownTimer countDownTimer = null;
    private String userName = "";
    /**
     * Filled by validateInputs only when resetMode is false; in reset mode it keeps its initial
     * empty value and is sent that way.
     */
    private String encryptedOldPassword = "";
    /**
     * Plain new password, kept so onSuccess can store it once the server accepts; it is encrypted
     * only when the request is built.
     */
    private String newPassword = "";
    /**
     * Holds the encrypted code after validation; the local variable of the same name inside
     * validateInputs is the raw typed text.
     */
    private String verifyCode = "";

    /**
     * Rejects a whole inserted chunk if any character falls outside letters, digits and the listed
     * punctuation; returning an empty string drops the chunk and null keeps it. Pasting "ab c"
     * inserts nothing, because the space matches the negated class.
     */
    private InputFilter passwordFilter = new InputFilter() {
        private Pattern mPattern = Pattern.compile("[^A-Za-z0-9!?,.:;'`*+\\-=/|_$@#%&^~{}\\[\\]()<>]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher m = mPattern.matcher(source.toString());
            if (m.find()) {
                return "";
            }
            return null;
        }
    };
    /**
     * Created during field initialisation on the activity's thread, so timer callbacks and
     * presenter results reach the views through messages posted to that thread's looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String countStr;
            switch (msg.what) {
                case 16:// 倒数计数
                    // Carries whole seconds left as the Long boxed by obtainMessage, formatted
                    // into the code button's label.
                    long val = (Long) msg.obj;
                    countStr = ResourceUtils.getFormattedString(R.string.reg_heavy_texting, val);
                    phoneNumberText.setText(countStr);
                    break;

                // Sets the exact resend label that the click listener compares against before it
                // resends.
                case 17:
                    phoneNumberText.setText(R.string.login_resend_sms);
                    break;
                case 20:
                    String message = (String) msg.obj;
                    ToastUtils.showToast(ModifyPwdActivity.this, message);
                    break;

                // Posted after a code was sent: shows the button and restarts the countdown.
                case 19:
                    phoneNumberText.setVisibility(View.VISIBLE);
                    startCountDown();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the timer once and reuses it across requests; it runs 61 seconds with a tick every
     * second.
     */
    private void createCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(61 * 1000, 1000) {

                /**倒计时结束*/
                @Override
                public void onFinish() {
                    handler.obtainMessage(17).sendToTarget();
                }

                /**
                 * @param millisUntilFinished 倒计时时间
                 */
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 60500 ms remaining shows as 60.
                    handler.obtainMessage(16, millisUntilFinished / 1000).sendToTarget();
                }

            };
        }
    }

    /**
     * Cancelling before start makes a new request restart from the full 61 seconds even while a
     * count is running.
     */
    public void startCountDown() {
        createCountDownTimer();
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(ResourceUtils.getString(resetMode ? R.string.act_accountandsafe_rl_set_pwd_left_text : R.string.account_36));
        titleBar.setLeftBtnText(getString(R.string.user_info_cancle_operation));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_edit_pwd);
        // Read before initViews, which hides the old-password row and changes hints based on it.
        resetMode = UserPrefs.isNeedResetPwd();
        presenter = new PwdChangePresenter(this);
        presenter.setPwdStrengthView(this);
        presenter.start();
        // The presenter is configured and started before the views exist; the listener that
        // receives onSendCodeResult is attached last.
        presenter.setNeedVerify(true);
        presenter.prepare();
        presenter.setPwdChangeListener(this);
        initActionBar(this);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would keep ticking into the closed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void bindListeners() {
        // Posted with a 100 ms delay rather than called now, so it runs after the current setup
        // pass, which has just requested focus on an input.
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(ModifyPwdActivity.this);
            }
        }, 100);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    submitPasswordChange();
                }
            }
        });
        // Strength updates wait until typing pauses for 200 ms and then arrive in
        // onDebounceTextChanged.
        newPasswordInput.addTextChangedListener(new DebounceTextWatcher(200, this));
        // Caps both new fields at 18 characters, the same upper bound validateInputs checks; the
        // old-password field gets no filter.
        newPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), passwordFilter});
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), passwordFilter});
        phoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current label chooses the action: the resend label resends, the
                // initial get-code label requests a code, and countdown text matches neither, so
                // taps during the countdown do nothing.
                String btnText = phoneNumberText.getText().toString();
                if (getResources().getString(R.string.login_resend_sms).equals(btnText)) {
                    codeInput.setText("");
                    codeInput.requestFocus();
                    presenter.resendVerifyCode("0", userName);
                } else if (getResources().getString(R.string.login_register_get_code).equals(btnText)) {
                    codeInput.setText("");

                    presenter.requestVerifyCode(userName, "");
                }
            }
        });
    }

    @Override
    public void handleResult(Object object) {
        onResult((com.kdweibo.android.base.BaseResult) object);
    }

    public void onResult(com.kdweibo.android.base.BaseResult response) {
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish() {
    }

    @Override
    public void onSendCodeResult(boolean success) {
        // Only a successful send starts the countdown; on failure the label stays unchanged, so
        // the user can tap again.
        if (success) {
            handler.obtainMessage(19).sendToTarget();
            codeInput.requestFocus();
        }
    }

    /**
     * Must follow a true validateInputs, since the request reads the fields it fills. userName
     * fills the first two arguments; the new password is encrypted here with userName, while the
     * code and old password were encrypted during validation.
     */
    private void submitPasswordChange() {
        ChangePwdByVerifyCodeRequest request = new ChangePwdByVerifyCodeRequest(userName
                , userName, verifyCode, encryptedOldPassword,
                EncryptUtils.encrypt(userName, newPassword),
                new Response.Listener<Void>() {
                    @Override
                    protected void onFail(NetworkException exception) {
                        ToastUtils.showToast(ModifyPwdActivity.this, exception.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Void response) {
                        // Stores the plain password kept by validateInputs; clearing the reset
                        // flag makes onCreate open this page in change mode next time.
                        LoginPrefs.setPassword(newPassword);
                        if (resetMode) {
                            UserPrefs.setNeedResetPwd(false);
                        }
                        ToastUtils.showToastRes(ModifyPwdActivity.this, R.string.account_14);
                        finish();
                    }
                });
        NetManager.getInstance().sendRequest(request);
    }

    /**
     * Checks inputs in order and stops at the first failure, showing a toast and usually focusing
     * that field: old password 6 to 18 characters (skipped in reset mode), new password 8 to 18, a
     * confirmation equal to it, then a non-empty code. Values are trimmed first, so "  abcdefgh  "
     * counts as 8 characters. On success it fills the three fields that submitPasswordChange
     * sends.
     */
    private boolean validateInputs() {
        String oldPwd = oldPasswordInput.getText().toString().trim();
        String newPwd = newPasswordInput.getText().toString().trim();
        String confirmPwd = confirmPasswordInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();

        if (!resetMode) {
            if (StringUtils.isEmpty(oldPwd)) {
                ToastUtils.showToastRes(this, R.string.account_15);
                oldPasswordInput.requestFocus();
                return false;
            }

            if (oldPwd.length() > 18 || oldPwd.length() < 6) {
                ToastUtils.showToastRes(this, R.string.account_16);
                oldPasswordInput.requestFocus();
                return false;
            }
        }

        if (StringUtils.isEmpty(newPwd)) {
            ToastUtils.showToastRes(this, resetMode ? R.string.account_65 : R.string.account_17);
            newPasswordInput.requestFocus();
            return false;
        }

        if (newPwd.length() > 18 || newPwd.length() < 8) {
            ToastUtils.showToastRes(this, resetMode ? R.string.account_66 : R.string.account_18);
            newPasswordInput.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToastRes(this, R.string.account_19);
            confirmPasswordInput.requestFocus();
            return false;
        }

        // A mismatch shows a toast but moves focus nowhere.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showToastRes(this, R.string.account_21);
            return false;
        }

        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(ModifyPwdActivity.this, ResourceUtils.getString(R.string.account_35));
            codeInput.requestFocus();
            return false;
        }

        if (!resetMode) {
            encryptedOldPassword = EncryptUtils.encrypt(userName, oldPwd);
        }
        // The new password is kept in plain form here; only the code and old password are
        // encrypted at this step.
        newPassword = newPwd;
        this.verifyCode = EncryptUtils.encrypt(userName, verifyCode);

        return true;
    }

    /**
     * Ids of zero or below leave the current drawable as it is. Bounds are set by hand because
     * setCompoundDrawables draws nothing without them.
     */
    private void setEndDrawable(TextView textView, int resId) {
        if (resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);

        TextView resetPwdMessage = (TextView) findViewById(R.id.reset_pwd_message);
        // Shows the bound phone when one is stored, otherwise the login name. The userName read
        // here is used for every code request and as the encryption input.
        String partialPhoneNumber = UserPrefs.getBindPhone().trim();
        userName = GlobalConfig.getInstance().getString("login_user_name");
        resetPwdMessage.setText(StringUtils.isBlank(partialPhoneNumber) ? userName : partialPhoneNumber);

        pwdStrengthTag = (TextView) findViewById(R.id.pwd_strength_tag);
        pwdStrengthDash = findViewById(R.id.pwd_strength_dash);
        pwdStrengthDashLine1 = findViewById(R.id.pwd_strength_dash_line1);
        pwdStrengthDashLine2 = findViewById(R.id.pwd_strength_dash_line2);
        pwdStrengthDashLine3 = findViewById(R.id.pwd_strength_dash_line3);

        oldPasswordLayout = (LinearLayout) findViewById(R.id.ll_old_password);
        oldPasswordInput = (EditText) findViewById(R.id.inputPassword);
        newPasswordInput = (EditText) findViewById(R.id.inputPassword2);
        confirmPasswordInput = (EditText) findViewById(R.id.inputPassword3);

        // Focus starts on the old password, or on the new password in reset mode, where the
        // old-password row is gone.
        EditText initialFocusView = oldPasswordInput;

        if (resetMode) {
            oldPasswordLayout.setVisibility(View.GONE);
            newPasswordInput.setHint(R.string.act_xt_edit_pwd_inputPassword2_hint_reset);
            confirmPasswordInput.setHint(R.string.act_xt_edit_pwd_inputPassword3_hint_reset);
            initialFocusView = newPasswordInput;
        }
        initialFocusView.requestFocus();

        codeInput = (EditText) findViewById(R.id.et_code);
        phoneNumberText = (TextView) findViewById(R.id.reg_phone_number_txt);
        // This starting label matches the get-code branch of the click listener.
        phoneNumberText.setText(R.string.login_register_get_code);
    }

    @Override
    public void onErrorMessage(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void onHintMessage(String message) {

    }

    @Override
    public void onStatusMessage(String message) {

    }

    @Override
    public void onDebounceTextChanged(String text) {
        // An empty field hides the label and bar instead of rating an empty string.
        if (text.length() <= 0) {
            pwdStrengthTag.setVisibility(View.GONE);
            pwdStrengthDash.setVisibility(View.GONE);
            return;
        }
        updatePwdStrength(PwdStrengthChecker.getStrength(text));
    }

    /**
     * Maps the checker's level to a text, colour and icon and lights one, two or three dash
     * segments for weak, normal and strong; segment 1 is never hidden here. For any other level
     * the ids stay 0, getColor(0) throws, and the catch skips the remaining updates, so the
     * previous display stays.
     */
    private void updatePwdStrength(int strength) {

        try {

            int strId = 0;
            int colorId = 0;
            int iconId = 0;

            switch (strength) {
                case PwdStrengthChecker.WEAK:
                    strId = R.string.account_pwd_weak;
                    colorId = R.color.pwd_weak_color;
                    iconId = R.drawable.icon_password_weak;
                    pwdStrengthDashLine2.setVisibility(View.INVISIBLE);
                    pwdStrengthDashLine3.setVisibility(View.INVISIBLE);
                    break;

                case PwdStrengthChecker.NORMAL:
                    strId = R.string.account_pwd_normal;
                    colorId = R.color.fc11;
                    iconId = R.drawable.icon_password_medium;
                    pwdStrengthDashLine2.setVisibility(View.VISIBLE);
                    pwdStrengthDashLine3.setVisibility(View.INVISIBLE);
                    break;

                case PwdStrengthChecker.STRONG:
                    strId = R.string.account_pwd_strong;
                    colorId = R.color.fc8;
                    iconId = R.drawable.icon_password_strength;
                    pwdStrengthDashLine2.setVisibility(View.VISIBLE);
                    pwdStrengthDashLine3.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            pwdStrengthDashLine1.setBackgroundColor(getResources().getColor(colorId));
            pwdStrengthDashLine2.setBackgroundColor(getResources().getColor(colorId));
            pwdStrengthDashLine3.setBackgroundColor(getResources().getColor(colorId));

            pwdStrengthDash.setVisibility(View.VISIBLE);
            pwdStrengthTag.setText(strId);
            pwdStrengthTag.setTextColor(getResources().getColor(colorId));

            setEndDrawable(pwdStrengthTag, iconId);

            pwdStrengthTag.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
