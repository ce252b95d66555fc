/*
 * Drives phone-number activation in one of three modes read from the launching intent's
 * validationType: smsIn (a code typed in or read from an incoming SMS, then submitted), smsOut
 * (the user sends an SMS, then checks) and callOut (an instruction text is shown, then checks).
 * onCreate saves the intent data to the ELTERO preferences, shows the controls for the mode and
 * starts an ActivationCountDownTimer. That timer's ticks and finish write back into fields here
 * such as countDownSeconds, retryDelay and dialog. The remaining time survives recreation through
 * the intent extras or the saved-state bundle, minus the seconds elapsed. Package-private fields
 * and static helpers give this package's receivers, listeners and tasks access to the screen.
 */
package com.eltero.eltero.ui.activity.register;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.MessageTypes;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

public class ActivateActivity extends SherlockActivity
  implements View.OnClickListener
{
  Button activateButton;
  Button checkButton;
  Button dialogButton;
  EditText codeInput;
  String phoneNumber;
  String validationType;
  String destinationNo;
  String messageCompose;
  TextView logoView;
  private TextView titleView;
  TextView memoView;
  TextView resendView;
  TextView countDownView;
  TextView dialogText;
  CountDownTimer timer;
  /**
   * Remaining whole seconds as last written by the timer's onTick, and 0 after onFinish;
   * onSaveInstanceState saves it as M_COUNT_DOWN so onCreate can resume.
   */
  long countDownSeconds;
  /**
   * Seconds after the start of an 1800-second countdown at which onTick runs the next automatic
   * check; startCountDown resets it to 5 and each check doubles it.
   */
  long retryDelay = 5L;
  /**
   * Written by onTick: seconds holds the whole seconds left and minutes that value divided by 60.
   */
  long minutes;
  long seconds;
  /**
   * The confirm or info dialog shown last; each opener replaces it, and onSaveInstanceState
   * dismisses it before recreation.
   */
  Dialog dialog;
  /**
   * Set when the header logo opens the cancel dialog, so a code read from an SMS meanwhile is
   * filled in but not submitted; resetCancelRequested clears it.
   */
  boolean cancelRequested = false;

  /**
   * Registered in onCreate only in smsIn mode, and removed through unregisterSmsReceiver.
   */
  BroadcastReceiver smsReceiver = new SmsReceiver(this);
  private BroadcastReceiver connectivityReceiver;

  public ActivateActivity()
  {
    this.countDownSeconds = 0L;
    this.retryDelay = 5L;
    // Registered in onResume and removed in onPause, so it only listens while the screen is in
    // front.
    this.connectivityReceiver = new ActivateNetworkReceiver(this);
  }

  /**
   * Unregisters only in smsIn mode, because only that mode registers the SMS receiver. This can
   * run more than once (timer finish, destroy); the catch absorbs the exception for a
   * receiver that is already gone.
   */
  final void unregisterSmsReceiver()
  {
    try
    {
      if (this.validationType.equalsIgnoreCase(MessageTypes.smsIn))
        unregisterReceiver(this.smsReceiver);
    }
    catch (Exception exception)
    {
      String str = "unregisterReceiver Exception: " + exception.getMessage();
      DebugLog.logError();
    }
  }

  /**
   * Starts a fresh countdown and cancels any running one, so two timers never write to the same
   * view; the automatic checks count from its start again. A value of 0 still starts a timer,
   * which finishes at once and runs the mode's end-of-countdown action.
   */
  final void startCountDown(long millis)
  {
    // Shows 00:00 until the first tick replaces it.
    this.countDownView.setVisibility(View.VISIBLE);
    this.countDownView.setText("00:00");
    if (this.timer != null)
      this.timer.cancel();
    // Restarting the countdown also restarts the check schedule in onTick.
    this.retryDelay = 5L;
    // The argument counts seconds: startCountDown(300) gives a 300000 ms timer that ticks once a
    // second.
    this.timer = new ActivationCountDownTimer(this, 1000L * millis).start();
  }

  /**
   * Lets other classes of this package start ActivateRequestTask with one string argument.
   */
  static void startRequestTask(ActivateActivity activity, String s)
  {
    new ActivateRequestTask(activity).execute(new String[]{s});
  }

  /**
   * Puts the back arrow on the left and the online icon on the right of the header logo; no
   * offline variant is set here.
   */
  static void showOnlineLogo(ActivateActivity activity)
  {
    activity.logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0,
        R.drawable.ic_hyppme_online, 0);
  }

  /**
   * Clears the flag set by the header-logo click, so codes read from an SMS are submitted
   * automatically again.
   */
  static void resetCancelRequested(ActivateActivity activity)
  {
    activity.cancelRequested = false;
  }

  @Override
  public void onBackPressed()
  {
    // Moves the whole task to the background instead of finishing, so back does not end this
    // activity or its countdown.
    moveTaskToBack(true);
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.btn_check:
      // The timer's onTick also fires this through performClick for the automatic checks in smsOut
      // and callOut modes.
      new ActivateCheckTask(this).execute(new String[]{this.phoneNumber});
      break;
    case R.id.btn_activate:
    {
      String str = this.codeInput.getText().toString();
      // Any non-empty code is sent with the phone number; an empty field only shows a toast.
      if (str.length() > 0)
      {
        new ActivateSendTask(this).execute(new String[]{this.phoneNumber, str});
        break;
      }
      PopupWidget.showToast(this, getResources().getString(R.string.not_enough_activate_code));
      break;
    }
    // The resend link only becomes visible after the smsIn countdown finishes; Yes is handled by
    // ResendClickListener.
    case R.id.txt_resend_code_u:
      dialog = new Dialog(ActivateActivity.this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_confirm);

      dialogText = (TextView) dialog.findViewById(R.id.txt_title);
      dialogText.setText(phoneNumber);

      dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
      dialogText.setText(getResources().getString(R.string.activate_resend_code_msg));

      dialogButton = (Button) dialog.findViewById(R.id.btn_no);
      dialogButton.setOnClickListener(new ActivateDismissClickListener(this));
      dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
      dialogButton.setOnClickListener(new ResendClickListener(this));
      dialog.show();
      break;
    case R.id.header_logo:
      // Set before the dialog opens, so SmsReceiver stops submitting codes by itself while the
      // user decides.
      cancelRequested = true;

      dialog = new Dialog(ActivateActivity.this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_confirm);

      dialogText = (TextView) dialog.findViewById(R.id.txt_title);
      dialogText.setText(phoneNumber);

      dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
      dialogText.setText(getResources().getString(R.string.activate_cancellation_msg));

      dialogButton = (Button) dialog.findViewById(R.id.btn_no);
      dialogButton.setOnClickListener(new ActivateCancelClickListener(this));
      dialogButton = (Button) dialog.findViewById(R.id.btn_yes);
      dialogButton.setOnClickListener(new RestartRegisterClickListener(this));
      dialog.show();
      break;
    default:
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activate);

    this.logoView = (TextView)findViewById(R.id.header_logo);
    this.logoView.setOnClickListener(this);

    this.titleView = ((TextView)findViewById(R.id.headerTitle));
    this.titleView.setText(getResources().getString(R.string.title_activation));

    this.memoView = ((TextView)findViewById(R.id.txt_activate_memo));
    this.codeInput = ((EditText)findViewById(R.id.txt_activation_code));
    this.activateButton = ((Button)findViewById(R.id.btn_activate));
    this.resendView = ((TextView)findViewById(R.id.txt_resend_code_u));
    this.checkButton = ((Button)findViewById(R.id.btn_check));
    TextView instructionView = (TextView)findViewById(R.id.txt_instruction_u);
    this.countDownView = ((TextView)findViewById(R.id.txt_count_down));

    // validationType must be present, because every mode check below calls equalsIgnoreCase on it.
    this.phoneNumber = getIntent().getStringExtra("phoneNumber");
    this.validationType = getIntent().getStringExtra("validationType");
    this.destinationNo = getIntent().getStringExtra("destinationNo");
    this.messageCompose = getIntent().getStringExtra("messageCompose");

    // Stores the activation data in the ELTERO preferences, together with a splash marker that is
    // 1 for smsIn and 0 for the other modes.
    SharedPreferences.Editor editor = getSharedPreferences("ELTERO", 0).edit();

    if (this.validationType.equalsIgnoreCase(MessageTypes.smsIn))
      editor.putInt("SPLASH_CURRENT_ACTIVITY_KEY", 1);
    else {
      editor.putInt("SPLASH_CURRENT_ACTIVITY_KEY", 0);
    }
    editor.putString("dataPhoneNumber", this.phoneNumber);
    editor.putString("dataValidationType", this.validationType);
    editor.putString("dataMsgCompose", this.messageCompose);
    editor.putString("dataDestinationNo", this.destinationNo);
    editor.apply();

    // Both default to 0; a dataTimeSeconds of 0 means the intent carries no resume point.
    long dataCountDown = getIntent().getLongExtra("validationCountDown", 0L);
    long dataTimeSeconds = getIntent().getLongExtra("validationTimeSeconds", 0L);

    // The remaining countdown is resumed from the intent extras or the saved state, minus the time elapsed since
    if (this.validationType.equalsIgnoreCase(MessageTypes.smsIn))
    {
      this.memoView.setText(getResources().getString(R.string.txt_activate_sms_in));

      this.codeInput.setVisibility(View.VISIBLE);
      this.codeInput.setOnEditorActionListener(new ActivateEditorActionListener(this));
      this.activateButton.setVisibility(View.VISIBLE);
      this.activateButton.setOnClickListener(this);
      this.resendView.setVisibility(View.GONE);
      this.resendView.setOnClickListener(this);
      this.checkButton.setVisibility(View.GONE);
      instructionView.setVisibility(View.GONE);

      IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
      // Integer.MAX_VALUE is the highest priority, so this receiver gets the SMS broadcast early
      // and may abort it.
      intentFilter.setPriority(2147483647);
      registerReceiver(this.smsReceiver, intentFilter);

      if (dataTimeSeconds != 0L)
      {
        // Example: saved at 1000 s with 120 s left and reopened at 1050 s gives 50 s elapsed and
        // 70 s remaining. A result of 0 or less still starts a 0 s timer, so the end-of-countdown
        // action runs.
        long interval = System.currentTimeMillis() / 1000L - dataTimeSeconds;
        long countDownRem = dataCountDown - interval;

        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else
          startCountDown(0L);
      }
      else if (savedInstanceState != null)
      {
        // Keys missing from the bundle read as 0 here.
        long interval = System.currentTimeMillis() / 1000L - savedInstanceState.getLong("M_TIME_SECONDS");
        long countDownRem = savedInstanceState.getLong("M_COUNT_DOWN") - interval;

        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else {
          startCountDown(0L);
        }
        // Reopens the loading dialog that onSaveInstanceState dismissed.
        if (savedInstanceState.getBoolean("M_LOADING_DIALOG", false))
          PopupWidget.showLoadingDialog(this);
      }
      else
      {
        // A fresh smsIn visit waits 300 seconds.
        startCountDown(300L);
      }
    }
    else if (this.validationType.equalsIgnoreCase(MessageTypes.smsOut))
    {
      this.memoView.setText(getResources().getString(R.string.activate_server_response));

      this.codeInput.setVisibility(View.GONE);
      this.activateButton.setVisibility(View.GONE);
      this.resendView.setVisibility(View.GONE);
      this.checkButton.setVisibility(View.VISIBLE);
      this.checkButton.setOnClickListener(this);
      instructionView.setVisibility(View.VISIBLE);
      instructionView.setText(getResources().getString(R.string.activate_sms_out_instruction));
      instructionView.setOnClickListener(new SendSmsClickListener(this));

      if (dataTimeSeconds != 0L)
      {
        long interval = System.currentTimeMillis() / 1000L - dataTimeSeconds;
        long countDownRem = dataCountDown - interval;
        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else
          startCountDown(0L);
      }
      else if (savedInstanceState != null)
      {
        long interval = System.currentTimeMillis() / 1000L - savedInstanceState.getLong("M_TIME_SECONDS");
        long countDownRem = savedInstanceState.getLong("M_COUNT_DOWN") - interval;

        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else {
          startCountDown(0L);
        }
        if (savedInstanceState.getBoolean("M_LOADING_DIALOG", false))
          PopupWidget.showLoadingDialog(this);
      }
      else
      {
        // A fresh smsOut visit starts no countdown here; instead it posts SendSmsRunnable to run
        // one second later.
        new Handler().postDelayed(new SendSmsRunnable(this), 1000L);
      }
    }
    else if (this.validationType.equalsIgnoreCase(MessageTypes.callOut))
    {
      this.memoView.setText(getResources().getString(R.string.activate_server_response));

      this.codeInput.setVisibility(View.GONE);
      this.activateButton.setVisibility(View.GONE);
      this.resendView.setVisibility(View.GONE);
      this.checkButton.setVisibility(View.VISIBLE);
      this.checkButton.setOnClickListener(this);
      instructionView.setVisibility(View.VISIBLE);
      // In callOut mode the composed message from the intent becomes the instruction.
      instructionView.setText(this.messageCompose);

      if (dataTimeSeconds != 0L)
      {
        long interval = System.currentTimeMillis() / 1000L - dataTimeSeconds;
        long countDownRem = dataCountDown - interval;

        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else {
          startCountDown(0L);
        }
      }
      else if (savedInstanceState != null)
      {
        long interval = System.currentTimeMillis() / 1000L - savedInstanceState.getLong("M_TIME_SECONDS");
        long countDownRem = savedInstanceState.getLong("M_COUNT_DOWN") - interval;

        if (countDownRem > 0L)
          startCountDown(countDownRem);
        else {
          startCountDown(0L);
        }
        if (savedInstanceState.getBoolean("M_LOADING_DIALOG", false))
          PopupWidget.showLoadingDialog(this);
      }
      else
      {
        // A fresh callOut visit waits 1800 seconds, the length that the automatic-check schedule
        // in onTick assumes.
        startCountDown(1800L);
      }
    }
  }

  @Override
  protected void onDestroy()
  {
    // Stops the timer first, so no tick or finish touches this activity's views after destruction.
    if (this.timer != null)
      this.timer.cancel();
    unregisterSmsReceiver();
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    // Pairs with the registration in onResume.
    unregisterReceiver(this.connectivityReceiver);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // The loading dialog is dismissed before recreation and only its state is saved; onCreate
    // reopens it from M_LOADING_DIALOG.
    if (PopupWidget.loadingDialog != null)
    {
      PopupWidget.loadingDialog.dismiss();
      outState.putBoolean("M_LOADING_DIALOG", true);
    }
    else
    {
      outState.putBoolean("M_LOADING_DIALOG", false);
    }

    if (dialog != null)
      dialog.dismiss();

    // Saving the time alongside the remaining seconds lets onCreate subtract the seconds spent
    // away.
    outState.putLong("M_TIME_SECONDS", System.currentTimeMillis() / 1000L);
    outState.putLong("M_COUNT_DOWN", this.countDownSeconds);

    super.onSaveInstanceState(outState);
  }
}
