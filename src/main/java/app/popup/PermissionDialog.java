package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mx.brirarix.R;

/**
 * Explains why a permission is needed before the system asks for it. Confirm calls the
 * listener and closes the dialog; cancel only closes it.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    public OnPermissionConfirmListener listener;
    public TextView messageText;

    public PermissionDialog(Context context, OnPermissionConfirmListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_permission);
        messageText = findViewById(R.id.tv_message);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            listener.onConfirm(this);
        }
        dismiss();
    }

    public interface OnPermissionConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
