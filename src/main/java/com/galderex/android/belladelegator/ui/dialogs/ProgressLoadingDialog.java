/*
 * Shows a blocking progress dialog with a message, built through newInstance, which stores the
 * text in the arguments. Neither the back key nor a touch outside closes it, so only code calling
 * dismiss removes it. That dismiss always allows state loss.
 */
package com.galderex.android.belladelegator.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galderex.android.belladelegator.R;

import org.jetbrains.annotations.NotNull;

public class ProgressLoadingDialog extends DialogFragment
{
  public static ProgressLoadingDialog newInstance(String msg)
  {
    Bundle args = new Bundle();
    ProgressLoadingDialog fragment = new ProgressLoadingDialog();
    args.putString("PROGRESS_LOADING_MESSAGE", msg);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    setCancelable(false);

    Bundle arguments = getArguments();
    // The fallback text is used when the key is missing or holds null, as happens when null is
    // passed to newInstance.
    String msg = arguments.getString("PROGRESS_LOADING_MESSAGE",
            getString(R.string.progress_msg));

    TextView pbMessage = view.findViewById(R.id.pbMessage);
    // An empty string also falls back to the default text, so the label is never blank.
    pbMessage.setText(msg.isEmpty() ? getString(R.string.progress_msg) : msg);
  }

  // Every screen closes its progress through here, also once it is stopped and its state saved,
  // when a plain dismiss would throw.
  @Override
  public void dismiss()
  {
    dismissAllowingStateLoss();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.dialog_progress_loading, container, false);
  }

  @Override
  public @NotNull Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    Window window = dialog.getWindow();
    if (window != null)
    {
      window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    // Together with setCancelable(false), this leaves dismiss as the only way to close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }
}
