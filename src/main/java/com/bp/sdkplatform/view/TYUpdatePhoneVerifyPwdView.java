/*
 * A RelativeLayout screen in the account-manager flow that checks a user against an SMS code
 * before a new phone is bound. The user types a phone number and taps for a code. The number is
 * validated, DES-encrypted and posted on a worker thread, and the reply comes back through
 * mHandler as BIND_REQUEST_CALLBACK, which starts a 90-second countdown on the button. Confirming
 * then posts uid, token and code. On result 0 the returned key is stored and VERIFY_SUCCEDD
 * switches the helper to child 4 and passes it the key. The shared params map is rebuilt before
 * each request and copied before the worker thread starts, while mCountFlag blocks repeat code
 * requests until the countdown ends.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.util.DES;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换绑手机验证密码
 *
 */
public class TYUpdatePhoneVerifyPwdView extends RelativeLayout {
    private final static String TAG = TYUpdatePhoneVerifyPwdView.class
            .getSimpleName();

    /**
     * Message codes for mHandler: SEND_VERIFY_CODE builds and sends the code request,
     * BIND_REQUEST_CALLBACK carries a raw code-request response, and VERIFY_SUCCEDD moves to the
     * new-phone screen.
     */
    private static final int SEND_VERIFY_CODE = 0;
    private static final int BIND_REQUEST_CALLBACK = 1;
    private static final int VERIFY_SUCCEDD = 2;
    private TimeCount time = null;
    /**
     * Set true when a code send returns result 0 and cleared in TimeCount.onFinish; while true,
     * the get-code button only shows the too-frequent message.
     */
    private boolean mCountFlag;
    /** 请求时的map参数 */
    private Map<String, String> params = new HashMap<String, String>();
    /** 验证成功后传给换绑新手机界面的key */
    private String key;
    private EditText mUsernameEdtTxt, mVerifyCodeEdtTxt;

    private Button mGetVerifyCodeBtn, mVerifyOldPhoneBtn;
    private ImageView mBack;
    private TextView mForgetPwdTxtView;
    private RelativeLayout mView;

    private Context mContext;

    private String username;
    private String phone;
    private String verifyCode;
    private boolean isHiden = true;// 密码是否显示的标示

    /**
     * Bound to the main looper so worker threads can hand results here and every view change in
     * these cases runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_VERIFY_CODE:

                    // Checks the number again before sending: it must be exactly 11 characters and
                    // also pass VerifyPhone.
                    if (phone.length() == 11
                            && BPCommonUtil.VerifyPhone(phone)) {
                        try {
                            // phone is overwritten with its encrypted form; if encryptDES throws,
                            // the trace is printed and phone keeps the value it had.
                            phone = DES.encryptDES(phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing first keeps uid, token and vcode from an earlier checkOldPhone
                        // request out of this sendVcode request.
                        params.clear();
                        params.put("action", "user");
                        params.put("operation", "sendVcode");
                        params.put("type", "4");
                        params.put("phone", phone);

                        getVerifyCode();
                    } else {

                        BPToast.makeText(mContext, MResource
                                .findString(mContext,
                                        "bp_password_bind_phone_wrong_phone_number"));
                    }
                    break;
                case BIND_REQUEST_CALLBACK:
                    // obj is the raw response text that getVerifyCode read from the server.
                    String ret = msg.obj.toString();
                    // Stays -1 when the text is not JSON or has no "result", so none of the listed
                    // codes match: the send branch then shows nothing and the other branch shows
                    // the generic failure toast.
                    int resultcode = -1;
                    try {
                        resultcode = new JSONObject(ret).getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The operation name travels in the message's data bundle, copied by
                    // getVerifyCode from its request map; it selects between the send-code branch
                    // and the old-phone branch.
                    if (msg.getData().getString("operation").equals("sendVcode")) {
                        if (resultcode == 0) {
                            // A new countdown starts only if none is running. 90000 ms with 1000
                            // ms ticks gives about 90 per-second label updates before onFinish.
                            if (!mCountFlag) {
                                mCountFlag = true;
                                time = null;
                                time = new TimeCount(90000, 1000);
                                time.start();
                            }
                            mVerifyCodeEdtTxt.requestFocus();
                            BPToast.makeText(
                                    mContext,
                                    MResource
                                            .findString(
                                                    mContext,
                                                    "bp_password_bind_phone_send_code_success"));
                        } else {
                            // Each known nonzero code maps to one string resource; a nonzero code
                            // not listed here shows no toast at all.
                            if (10001 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_err_param_can_not_empty"));
                            } else if (10004 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_find_pwd_network_error"));
                            } else if (20007 == resultcode) {
                                mVerifyCodeEdtTxt.requestFocus();
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_password_bind_phone_wrong_phone_number"));
                            } else if (20005 == resultcode) {
                                mVerifyCodeEdtTxt.requestFocus();
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_password_bind_phone_been_bind"));
                            } else if (10008 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_err_frequent_submit"));
                            } else if (20016 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource
                                                .findString(
                                                        mContext,
                                                        "bp_err_invalid_phone"));
                            } else if (20010 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_user_frozen"));
                            } else if (10003 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_mac_frozen"));
                            }
                        }
                    } else {// 验证旧手机
                        // Result 0 triggers the same VERIFY_SUCCEDD step that requestHttp uses,
                        // which reads whatever key currently holds.
                        if (resultcode == 0) {
                            // 跳转
                            mHandler.sendEmptyMessage(VERIFY_SUCCEDD);
                        } else if (10002 == resultcode) {
                            BPToast.makeText(
                                    mContext,
                                    MResource
                                            .findString(
                                                    mContext,
                                                    "bp_password_bind_phone_verify_code_error"));
                        } else {
                            BPToast.makeText(
                                    mContext,
                                    MResource
                                            .findString(
                                                    mContext,
                                                    "bp_password_bind_phone_failed"));
                        }
                    }
                    break;
                case VERIFY_SUCCEDD:

                    // Shows child index 4 of the account-manager helper before the key is handed
                    // to that view.
                    TYAccManagerViewsHelper.setDisplayedChild(4, true);

                    // 给key赋值
                    TYUpdatePhoneVerifyPhoneView view = (TYUpdatePhoneVerifyPhoneView) TYAccManagerViewsHelper
                            .getView(4);
                    // key was assigned by requestHttp before it sent VERIFY_SUCCEDD, so the
                    // new-phone view receives the key from the latest successful check.
                    view.initKey(key);

                    BPToast.makeText(mContext, "验证成功，请绑定新手机");
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every instance; it counts 20002 results and is reset to 0
     * whenever any instance runs init.
     */
    private static int count = 0;
    /**
     * Created lazily by showLoading and set back to null by HideLoading, so each loading cycle
     * gets a fresh dialog.
     */
    private BPProgressDialog mProgressDialog = null;// 中间转圈提示

    /**
     * All three constructors keep the context and then run the same init, so inflation and
     * listeners do not depend on which constructor is used.
     */
    public TYUpdatePhoneVerifyPwdView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TYUpdatePhoneVerifyPwdView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Building a new instance restarts the 20002 counter from zero.
        count = 0;
        initView();
        initLisener();
    }

    // 初始化View
    private void initView() {
        // Inflating with this as the root attaches the layout to this view, and the returned root
        // is this view, so mView and this are the same object.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                MResource.findLayout(mContext, "ty_view_updatephone_verify_pwd"),
                this);
        // 获取返回按钮、输入框和按钮
        mBack = mView.findViewById(MResource.findViewId(mContext,
                "ty_iv_left_btn"));

        mUsernameEdtTxt = mView.findViewById(MResource.findViewId(
                mContext, "et_ty_updatephone_username"));
        mVerifyCodeEdtTxt = mView.findViewById(MResource
                .findViewId(mContext, "et_verifyoldphone_verifycode_input"));
        mGetVerifyCodeBtn = mView.findViewById(MResource.findViewId(
                mContext, "btn_verifyoldphone_get_verifycode"));
        mVerifyOldPhoneBtn = mView.findViewById(MResource
                .findViewId(mContext, "btn_updatephone_verify_oldphone"));

        mForgetPwdTxtView = mView.findViewById(MResource.findViewId(
                mContext, "tv_ty_updatephone_forgetpwd"));
    }

    /**
     * Public entry for callers to prefill the number field and give it focus.
     */
    public void initUserNameEdtTxt(String username) {
        mUsernameEdtTxt.setText(username);
        mUsernameEdtTxt.requestFocus();
    }

    /**
     * 初始化监听
     */
    private void initLisener() {
        mGetVerifyCodeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the countdown runs, taps are rejected with a message and no request is
                // made.
                if (!mCountFlag) {
                    // The value is trimmed here; okVerifyOldPhoneClick reads the same field
                    // without trimming.
                    phone = mUsernameEdtTxt.getText().toString().trim();
                    if ("".equals(phone)) {
                        mUsernameEdtTxt.requestFocus();
                        BPToast.makeText(mContext, MResource.findString(
                                mContext,
                                "bp_password_bind_phone_input"));
                    } else if (!BPCommonUtil.VerifyPhone(phone)) {
                        mUsernameEdtTxt.requestFocus();
                        BPToast.makeText(mContext,MResource.findString(
                                mContext,
                                "bp_password_bind_phone_wrong_phone_number"));
                    } else {
                        // Routed through the handler; the SEND_VERIFY_CODE case builds params and
                        // calls getVerifyCode, which does the network work off the main thread.
                        mHandler.sendEmptyMessage(SEND_VERIFY_CODE);
                    }
                } else {
                    BPToast.makeText(mContext,MResource.findString(
                            mContext,
                            "password_bind_phone_layout_click_frequent"));
                }
            }
        });
        // 确认验证旧手机按钮
        mVerifyOldPhoneBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                okVerifyOldPhoneClick();
            }
        });
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the helper returns to the previous screen.
                hideKeyBorad();
                TYAccManagerViewsHelper.showPrevious();
            }
        });
    }

    /**
     * 确定验证旧手机点击事件
     */
    private void okVerifyOldPhoneClick() {
        // Only an exactly empty code is rejected here; any other text, including spaces, is sent
        // as vcode.
        verifyCode = mVerifyCodeEdtTxt.getText().toString();
        phone = mUsernameEdtTxt.getText().toString();
        // The phone field must pass VerifyPhone before the code is checked at all.
        if (BPCommonUtil.VerifyPhone(phone)) {
            if ("".equals(verifyCode)) {
                mVerifyCodeEdtTxt.requestFocus();
                BPToast.makeText(mContext, MResource.findString(mContext,
                        "password_bind_phone_layout_string_verify_code"));
            } else {
                verifyOldPhone();
            }
        } else {
            mVerifyCodeEdtTxt.requestFocus();
            BPToast.makeText(mContext, MResource.findString(mContext,
                    "bp_password_bind_phone_wrong_phone_number"));
        }
    }

    /**
     * 验证旧手机
     */
    private void verifyOldPhone() {
        // The dialog is shown before the request; requestHttp dismisses it on every path,
        // including the no-network path.
        showLoading();
        params.clear();
        params.put("action", "user");
        params.put("operation", "checkOldPhone");
        // The request carries uid and token from the BPUserInfo singleton with the entered code;
        // the phone number itself is not included.
        params.put("uid", BPUserInfo.getInstance().getUid());
        params.put("token", BPUserInfo.getInstance().getToken());
        params.put("vcode", verifyCode);
        requestHttp();
    }

    /**
     * 请求验证旧手机
     */
    private void requestHttp() {
        // With no network, a toast is shown and the loading dialog is dismissed at once without
        // starting a thread.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_public_net_unuse"));

            HideLoading();
        } else {
            // The worker thread gets its own copy, so later params.clear() calls on the main
            // thread cannot change a request already in flight.
            final Map<String, String> requestParams = new HashMap<String, String>(params);
            new Thread() {
                @Override
                public void run() {
                    // Gives this worker thread a Looper; the quit and loop calls at the end of run
                    // are paired with it.
                    Looper.prepare();
                    try {
                        // Posted to the BP_PATH_LOGIN endpoint using sendPostRequestMixed, unlike
                        // the send-code request, which uses sendPostRequest.
                        HttpURLConnection conn = HttpUtil
                                .sendPostRequestMixed(BPConstant.BP_PATH_LOGIN,
                                        requestParams, null);
                        // 读取返回结果并解析
                        String ret = HttpUtil.read2String(
                                conn.getInputStream());
                        Log.d("updatephone", "ret = " + ret);
                        int resultcode = -1;
                        try {
                            // A parse failure leaves resultcode at -1, which falls to the generic
                            // failure toast at the end of the chain.
                            resultcode = new JSONObject(ret).getInt("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (resultcode == 0) {
                            // 获取到key值，跳到输入新手机号界面
                            key = new JSONObject(ret).getString("key");
                            // key is assigned before this message is queued, so the VERIFY_SUCCEDD
                            // case reads the new value.
                            mHandler.sendEmptyMessage(VERIFY_SUCCEDD);

                        } else {

                            // Example: with count at 0, the first two 20002 replies raise it to 1
                            // and then 2 and show bp_err_pwd_incorrect; the third raises it to 3
                            // and shows the forgot-password hint, as does every later one until
                            // init resets it.
                            if (20002 == resultcode) {
                                count++;
                                if (count < 3) {
                                    BPToast.makeText(mContext, MResource
                                            .findString(mContext,
                                                    "bp_err_pwd_incorrect"));
                                } else {
                                    BPToast.makeText(mContext, "密码错误，可通过忘记密码功能找回您的账号");
                                }
                            } else if (10002 == resultcode) {
                                BPToast.makeText(mContext, MResource
                                        .findString(mContext,
                                                "bp_register_result_err_verifyCode"));
                                // The focus change is posted to the main-looper handler because
                                // the EditText must be touched on the UI thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVerifyCodeEdtTxt.requestFocus();
                                    }
                                });
                            } else if (10006 == resultcode) {
                                BPToast.makeText(mContext, MResource
                                        .findString(mContext,
                                                "bp_err_invaild_param_value"));
                            } else if (10007 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_unknown_error"));
                            } else if (10008 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_frequent_submit"));
                            } else if (20003 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_user_not_login"));
                            } else if (20015 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_invalid_password"));
                            } else if (10004 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_find_pwd_network_error"));
                            } else if (10003 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_mac_frozen"));
                            } else if (20009 == resultcode) {
                                BPToast.makeText(
                                        mContext,
                                        MResource.findString(mContext,
                                                "bp_err_not_exits"));
                            } else {
                                // Any nonzero code not listed above gets this fixed failure text.
                                BPToast.makeText(
                                        mContext,
                                        "验证旧手机失败.");
                            }
                        }

                        // Reached after both success and error toasts, so the dialog closes
                        // whatever the result code was.
                        HideLoading();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            BPToast.makeText(mContext, MResource.findString(mContext,
                                    "bp_find_pwd_network_error"));
                            HideLoading();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            HideLoading();
                        }
                    }
                    // quit is requested before loop starts, so loop returns without waiting for
                    // messages and the thread ends.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Same no-network handling as requestHttp; no dialog is shown for code requests, so
        // HideLoading here only matters if one is already open.
        if (!HttpUtil.checkNetWorkStatus(mContext)) {
            BPToast.makeText(mContext.getApplicationContext(), MResource
                    .findString(mContext, "bp_public_net_unuse"));

            HideLoading();
        } else {
            // Snapshot of the sendVcode params so the worker is unaffected by later changes to the
            // shared map.
            final Map<String, String> requestParams = new HashMap<String, String>(params);
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        HttpURLConnection conn = HttpUtil
                                .sendPostRequest(
                                        BPConstant.BP_PATH_SEND_CODE, requestParams,
                                        null);
                        // 读取返回结果并交给handler处理
                        String ret = HttpUtil.read2String(
                                conn.getInputStream());
                        Log.d("sam", "ret = " + ret);
                        // The reply is not parsed here; it goes to the main-thread handler with
                        // the operation name, and the BIND_REQUEST_CALLBACK case decides on the
                        // toast and the countdown.
                        Message msg = mHandler.obtainMessage(BIND_REQUEST_CALLBACK, ret);
                        msg.getData().putString("operation", requestParams.get("operation"));
                        msg.sendToTarget();
                        HideLoading();
                    } catch (Exception e) {
                        // On failure no message is sent, so the countdown does not start,
                        // mCountFlag stays false and the user can tap again.
                        e.printStackTrace();
                        BPToast.makeText(mContext, MResource.findString(mContext,
                                "bp_find_pwd_network_error"));
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }

            }.start();
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard() {
        // Runs on a Timer thread after 600 ms. toggleSoftInput flips the keyboard's state, so it
        // hides the keyboard if it is already showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 600);
    }

    /** 隐藏键盘 */
    private void hideKeyBorad() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so it only works while the view is attached to a window.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    private void showLoading() {
        // Reuses an open dialog if there is one; otherwise builds a new one with the fixed loading
        // text.
        if (mProgressDialog == null) {

            mProgressDialog = new BPProgressDialog(mContext)
                    .setMessage("验证中...");
        }

        mProgressDialog.show();

    }

    private void HideLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Dropping the reference makes the next showLoading create a new dialog instead of
            // reshowing a dismissed one.
            mProgressDialog = null;
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the get-code button send again, and the label goes back to
            // its resource text.
            mCountFlag = false;
            mGetVerifyCodeBtn
                    .setText(MResource.findString(mContext,
                            "password_bind_phone_layout_string_get_verify_code"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left plus a resource suffix; for example, 45300 ms remaining gives
            // "45" followed by the get-again text. findString returns a resource id that getString
            // turns into the text.
            String ts = millisUntilFinished / 1000 + "";
            ts += mContext.getResources()
                    .getString(
                            MResource
                                    .findString(
                                            mContext,
                                            "password_bind_phone_layout_string_get_verify_code_again"));
            mGetVerifyCodeBtn.setText(ts);
        }
    }
}
