/*
 * Loading dialog pinned to the top that the user cannot cancel, with its message set when it is
 * shown. shows() inflates dialog_loading, puts the message in its msg view, displays it and sets
 * isRun. dissmiss() closes it only while isRun is set and drops the text view, so setText does
 * nothing before the first shows() and after dissmiss().
 */
package com.lk.zh.main.langkunzw.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

public class LoadingWindow extends Dialog {
    /**
     * Set by shows and cleared by dissmiss, so each shows() is matched by at most one dismiss.
     */
    private volatile boolean isRun = false;
    private Context context;
    private LayoutInflater inflater;
    TextView textView;
    public LoadingWindow(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setGravity(Gravity.TOP);
        win.getDecorView().setPadding(20, 20, 20, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        setCancelable(false);
    }

    public void shows(int resId){
        // A fresh layout is inflated on every call, replacing the previous content and the text
        // view that setText writes to.
        View view = inflater.inflate(R.layout.dialog_loading, null);
        textView=(TextView)view.findViewById(R.id.msg);
        textView.setText(resId);
        setContentView(view);
        isRun = true;
        show();
    }
    public void shows(String msg){
        View view = inflater.inflate(R.layout.dialog_loading, null);
        textView=(TextView)view.findViewById(R.id.msg);
        textView.setText(msg);
        setContentView(view);
        isRun = true;
        show();
    }

    public void setText(String msg){
        if (textView !=null){
            textView.setText(msg);
        }
    }

    public void dissmiss(){
        if (isRun){
            dismiss();
            isRun = false;
            textView= null;
        }
    }

}
