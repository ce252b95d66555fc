/*
 * Collects the user's country and phone number and confirms them before registration. The region
 * code lives in the AppSettings singleton: it defaults to MY, is restored from the saved state,
 * and is replaced by the CountryActivity result. Both the displayed dialing prefix and the number
 * parsing follow it. Continue parses the typed number with libphonenumber, and a valid one is
 * shown in E.164 form in a confirm dialog whose Yes listener receives that string. The options
 * menu repeats the screen's buttons, and a connectivity receiver switches the header icon through
 * setConnectionIcon.
 */
package com.eltero.eltero.ui.activity.register;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.WebActivity;
import com.eltero.eltero.ui.activity.country.CountryActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

import java.util.Locale;

public class RegisterActivity extends SherlockActivity
  implements View.OnClickListener
{
  private Button countryButton;
  private EditText phoneInput;
  private TextView titleView;
  TextView logoView;
  private TextView countryCodeView;
  Button continueButton;
  Button confirmButton;
  TextView dialogText;
  Dialog dialog;
  /**
   * Registered in onResume and removed in onPause.
   */
  private BroadcastReceiver connectivityReceiver;

  public RegisterActivity()
  {
    this.connectivityReceiver = new RegisterNetworkReceiver(this);
  }

  /**
   * Lets other classes of this package start RegisterTask with two string arguments.
   */
  static void startRegisterTask(RegisterActivity activity, String s, String s1)
  {
    new RegisterTask(activity).execute(new String[]{s, s1});
  }

  /**
   * Only the right-hand drawable of the header logo changes, switching between the online and
   * offline icons.
   */
  static void setConnectionIcon(RegisterActivity activity, boolean online)
  {
    if (online)
      activity.logoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_online, 0);
    else
      activity.logoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hyppme_offline, 0);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode)
    {
    case 1:
      // Any result code other than -1 leaves the country labels and the region unchanged.
      if (resultCode != -1)
        break;
      String countryName = intent.getStringExtra("countryName");
      String countryCode = intent.getStringExtra("countryCode");

      com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
      // Example: region US gives dialing code 1, shown as +1.
      this.countryCodeView.setText("+" + phoneUtil.getCountryCodeForRegion(countryCode));
      this.countryButton.setText(countryName);
      // Kept in the singleton, so Continue parses against the new country and onSaveInstanceState
      // saves it.
      AppSettings.getInstance().regionCode = countryCode;

      this.phoneInput.requestFocus();

      getWindow().setSoftInputMode(5);
    }
  }

  @Override
  public void onClick(View v)
  {
    AppSettings appSettings = AppSettings.getInstance();

    // Displayed prefix plus typed digits; for example, "+1" and "5551234" give "+15551234". Used
    // in error toasts; a valid number is replaced by its international form for the dialog.
    String str = this.countryCodeView.getText().toString() + this.phoneInput.getText().toString();

    Intent startIntent;
    switch (v.getId())
    {
    default:
      return;
    case R.id.txt_terms_and_conditions_u:
      startIntent = new Intent(this, WebActivity.class);
      startIntent.putExtra("WEB_KEY", 1);
      startActivity(startIntent);
      return;
    case R.id.btn_country:
      startActivityForResult(new Intent(this, CountryActivity.class), 1);
      return;
    // Continue falls out of the switch into the validation below, while every other case has
    // already returned.
    case R.id.btn_continue:
    }
    try
    {
      String phoneNo = this.phoneInput.getText().toString();
      // At least two characters are needed; a single digit only shows the not-enough toast.
      if (phoneNo.length() > 1)
      {
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();

        // A number without a leading plus is read in the stored region, while one with a plus
        // carries its own country code.
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNo, appSettings.regionCode);
        if (phoneUtil.isValidNumber(number)) {
          // E.164 is a plus, the country code and the national number with no spaces or
          // separators.
          str = phoneUtil.format(number, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164);
          dialog = new Dialog(RegisterActivity.this);
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.dialog_confirm);

          dialogText = (TextView) dialog.findViewById(R.id.txt_title);
          dialogText.setText(str);

          dialogText = (TextView) dialog.findViewById(R.id.txt_msg);
          dialogText.setText(getResources().getString(R.string.reg_confirmation_msg));

          confirmButton = (Button) dialog.findViewById(R.id.btn_no);
          confirmButton.setOnClickListener(new CancelDialogListener2(this));

          confirmButton = (Button) dialog.findViewById(R.id.btn_yes);
          // The Yes listener receives the E.164 string, not the raw input.
          confirmButton.setOnClickListener(new DeviceIdClickListener(this, str));
          dialog.show();
          return;
        }
        // For an invalid number, str still holds the displayed prefix followed by the typed
        // digits.
        PopupWidget.showToast(this, getResources().getString(R.string.invalid_phone_number) + str);
        return;
      }
      PopupWidget.showToast(this, getResources().getString(R.string.not_enough_phone_number));
      return;
    }
    catch (com.google.i18n.phonenumbers.NumberParseException exception)
    {
      String errorMsg = "onClick btn_continue Exception: " + exception.getMessage();
      DebugLog.logError();
      PopupWidget.showToast(this, getResources().getString(R.string.error_exception) + str);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);

    this.logoView = (TextView)findViewById(R.id.header_logo);

    this.titleView = ((TextView)findViewById(R.id.headerTitle));
    this.titleView.setText(getResources().getString(R.string.title_registration));

    this.countryButton = ((Button)findViewById(R.id.btn_country));
    this.countryButton.setOnClickListener(this);
    this.countryCodeView = ((TextView)findViewById(R.id.txt_country_code));
    this.phoneInput = ((EditText)findViewById(R.id.txt_number));
    this.phoneInput.setOnEditorActionListener(new SubmitEditorActionListener(this));

    this.continueButton = ((Button)findViewById(R.id.btn_continue));
    this.continueButton.setOnClickListener(this);
    TextView tncView = (TextView)findViewById(R.id.txt_terms_and_conditions_u);
    tncView.setOnClickListener(this);

    // A first start defaults to MY; a recreated screen takes the code saved in
    // onSaveInstanceState.
    String regionCode = "MY";
    if (savedInstanceState != null)
    {
      regionCode = savedInstanceState.getString("M_REGION_CODE");

      if (savedInstanceState.getBoolean("M_LOADING_DIALOG", false))
        PopupWidget.showLoadingDialog(this);
    }
    // A locale with only a region gives the country's name in the device language, for example
    // Malaysia for MY in English.
    Locale countryLocale = new Locale("", regionCode);
    this.countryButton.setText(countryLocale.getDisplayCountry());

    com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
    this.countryCodeView.setText("+" + phoneUtil.getCountryCodeForRegion(regionCode));
    // Resets the shared region on every create, so parsing matches the country shown.
    AppSettings.getInstance().regionCode = regionCode;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    menu.add("Continue").setShowAsAction(0);
    menu.add("Select Country").setShowAsAction(0);
    menu.add("Terms & Conditions").setShowAsAction(0);
    menu.add("Exit").setShowAsAction(0);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The menu repeats the screen's own controls, matched by the titles added above.
    String title = item.getTitle().toString();
    if (title.equals("Continue"))
      this.continueButton.performClick();
    else if (title.equals("Select Country"))
      this.countryButton.performClick();
    else if (title.equals("Terms & Conditions"))
      findViewById(R.id.txt_terms_and_conditions_u).performClick();
    else if (title.equals("Exit"))
      finish();
    // Every item counts as handled, including any title not matched above.
    return true;
  }

  @Override
  public void onPause()
  {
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
    // The loading dialog is closed before recreation and only its state is saved; onCreate reopens
    // it.
    if (PopupWidget.loadingDialog != null)
    {
      PopupWidget.loadingDialog.dismiss();
      outState.putBoolean("M_LOADING_DIALOG", true);
    }
    else
    {
      outState.putBoolean("M_LOADING_DIALOG", false);
    }

    // The confirm dialog is closed and not reopened, so the user taps Continue again.
    if (dialog != null)
      dialog.dismiss();

    outState.putString("M_REGION_CODE", AppSettings.getInstance().regionCode);
    super.onSaveInstanceState(outState);
  }
}
