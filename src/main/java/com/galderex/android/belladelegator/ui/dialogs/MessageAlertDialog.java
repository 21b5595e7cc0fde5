/*
 * Shows a title-less dialog with a message and one submit button. Callers build it with
 * newInstance, which stores the text and an optional Sender in the fragment arguments.
 * onViewCreated reads them back, fills the text view and routes the button's clicks to this
 * fragment. onClick then passes the stored Sender to the listener from setOnSubmitClick and closes
 * the dialog. Only the arguments are kept when the fragment is recreated, so a recreated dialog
 * has no listener until setOnSubmitClick is called again.
 */
package com.galderex.android.belladelegator.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galderex.android.belladelegator.R;
import com.galderex.android.belladelegator.model.Sender;

public class MessageAlertDialog
        extends DialogFragment
        implements View.OnClickListener
{
  private OnSubmitClick mOnSubmitClick;
  /**
   * Null when the one-argument newInstance was used, because no value was stored under its key;
   * onAction receives it unchanged.
   */
  private Sender        sender;

  public interface OnSubmitClick
  {
    void onAction(Sender sender);
  }

  public static MessageAlertDialog newInstance(String msg)
  {
    Bundle args = new Bundle();
    MessageAlertDialog fragment = new MessageAlertDialog();
    args.putString("MESSAGE", msg);
    fragment.setArguments(args);
    return fragment;
  }

  public static MessageAlertDialog newInstance(String msg, Sender sender)
  {
    Bundle args = new Bundle();
    MessageAlertDialog fragment = new MessageAlertDialog();
    args.putString("MESSAGE", msg);
    args.putSerializable("TAG", sender);
    fragment.setArguments(args);
    return fragment;
  }

  public void setOnSubmitClick(OnSubmitClick onSubmitClick)
  {
    this.mOnSubmitClick = onSubmitClick;
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
  {
    Bundle bundle = getArguments();
    String msg = bundle.getString("MESSAGE");
    sender = (Sender) bundle.getSerializable("TAG");

    TextView tvShowMsg = view.findViewById(R.id.tvShowMsg);
    tvShowMsg.setText(msg);

    view.findViewById(R.id.btnSubmit).setOnClickListener(this);
  }

  @Nullable
  @Override
  public View onCreateView(
          LayoutInflater inflater,
          @Nullable ViewGroup container,
          @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.dialog_message_alert, container, false);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // The no-title feature is requested here, before the inflated layout is set as the dialog's
    // content, because requestFeature fails once content has been added.
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    Window window = dialog.getWindow();
    if (window != null)
      window.requestFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  @Override
  public void onClick(View view)
  {
    // The listener is optional, and the dialog closes whether or not one is set.
    if (mOnSubmitClick != null)
      mOnSubmitClick.onAction(sender);

    dismiss();
  }
}
