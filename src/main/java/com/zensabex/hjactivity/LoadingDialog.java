package com.zensabex.hjactivity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 加载中对话框，通过 new LoadingDialog(ctx).new Builder(ctx) 构建
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_loading);
    }

    public class Builder {
        private CharSequence message = "";
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            ((TextView) findViewById(R.id.tipTextView)).setText(message);
            LoadingDialog.this.setCancelable(cancelable);
            setCanceledOnTouchOutside(cancelOutside);
            return LoadingDialog.this;
        }
    }
}
