/*
 * Shows a dialog fragment with two buttons. Copy puts a fixed text on the system clipboard under
 * the label "kefu", then closes the dialog; cancel only closes it. Closing happens only while the
 * dialog is showing and the fragment is resumed.
 */
package com.calvenor.basemvvm.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvenor.basemvvm.R;

public class KefuDialog extends DialogFragment implements View.OnClickListener {

    public static KefuDialog newInstance(){
        KefuDialog kefuDialog = new KefuDialog();
        return kefuDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is created, for the dialog theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_kefu, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.copy_kefu).setOnClickListener(this);
        view.findViewById(R.id.kefu_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler. The copy step runs only for copy_kefu, but the dismiss
        // check below runs for either button. The isResumed guard keeps dismiss from being called
        // while the fragment is not resumed, for example after its state has been saved.
        if (view.getId()==R.id.copy_kefu){
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("kefu", "10000000000");
            cm.setPrimaryClip(mClipData);
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }
}
