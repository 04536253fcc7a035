/*
 * Shows centered toasts built from custom layouts. showMessage shows plain text, while
 * showSuccessMsg and showFailureMsg show a short text with a success or failure icon. Both paths
 * return without showing anything when the context is null.
 */
package com.lorberix.uikit.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberix.uikit.R;

public class MaleToast {
    public static void showMessage(Context context, CharSequence message) {
        if (context == null) {
            return;
        }

        // Only messages over 20 characters get LENGTH_LONG, so a null message stays short.
        int duration = Toast.LENGTH_SHORT;
        if (message != null && message.length() > 20) {
            duration = Toast.LENGTH_LONG;
        }

        // The empty text never appears, because setView below replaces the default view with the
        // inflated message layout.
        final Toast toast = Toast.makeText(context, "", duration);
        final View toastRoot = View.inflate(context, R.layout.male_base_toast_message, null);

        TextView messageText = (TextView) toastRoot.findViewById(R.id.toast_message_text);
        messageText.setText(message);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        toast.show();
    }

    public static void showSuccessMsg(Context context, CharSequence text) {
        showResultMsg(true, context, text);
    }

    public static void showFailureMsg(Context context, CharSequence text) {
        showResultMsg(false, context, text);
    }

    /**
     * Texts longer than 15 characters fall back to showMessage and lose the icon. For example, a
     * 16-character text shows as a plain message with LENGTH_SHORT, since only lengths over 20 get
     * LENGTH_LONG.
     */
    private static void showResultMsg(boolean status, Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        if (text != null && text.length() > 15) {
            showMessage(context, text);
        } else {
            // A null text also lands here, because the length check requires a non-null text.
            final View toastRoot = View.inflate(context, R.layout.male_base_toast_result, null);

            TextView txt = (TextView) toastRoot.findViewById(R.id.toast_result_text);
            txt.setText(text);

            ImageView img = (ImageView) toastRoot.findViewById(R.id.toast_result_image);
            if (status) {
                img.setImageResource(R.mipmap.male_base_toast_result_success);
            } else {
                img.setImageResource(R.mipmap.male_base_toast_result_failed);
            }

            final Toast toast = new Toast(context);
            // The result toast is always short, since its text is at most 15 characters or null
            // here.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastRoot);
            toast.show();
        }
    }
}
