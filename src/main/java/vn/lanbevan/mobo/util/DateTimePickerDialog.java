/*
 * Shows a date picker in a dialog. Tapping the confirm button formats the chosen date as
 * zero-padded day/month/year, passes it to the listener's onSuccess and closes the dialog.
 */
package vn.lanbevan.mobo.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.lib.ResultListener;

public class DateTimePickerDialog extends Dialog implements View.OnClickListener {
  private Button confirmButton;
  private DatePicker datePicker;
  private ResultListener<String> listener;

  public DateTimePickerDialog(Context context, ResultListener<String> listener) {
    super(context);
    this.listener = listener;
    setContentView(R.layout.sdk_mobo_updateuserinfo_datetime);
    setTitle(context.getString(R.string.LayerUpdateUserInfo_dialog_title));

    confirmButton = (Button) findViewById(R.id.button1);
    confirmButton.setOnClickListener(this);
    datePicker = (DatePicker) findViewById(R.id.datePicker1);
  }

  @Override
  public void onClick(View v) {
    if (v == confirmButton) {
      // Clearing focus first makes the picker commit a value still being typed into one of its
      // fields, so the getters below read the final date.
      datePicker.clearFocus();
      String year = "" + datePicker.getYear();
      String dayOfMonth = "" + datePicker.getDayOfMonth();
      if (datePicker.getDayOfMonth() < 10) {
        dayOfMonth = "0" + dayOfMonth;
      }
      // DatePicker months are zero-based, so one is added before padding: month index 2 becomes
      // "03".
      String month = "" + (datePicker.getMonth() + 1);
      if (datePicker.getMonth() + 1 < 10) {
        month = "0" + month;
      }
      // Day 5 with month index 2 in year Y gives "05/03/Y".
      String date = dayOfMonth + "/" + month + "/" + year;
      Log.w("ngay", date);
      listener.onSuccess(date);
      dismiss();
    }
  }

}
