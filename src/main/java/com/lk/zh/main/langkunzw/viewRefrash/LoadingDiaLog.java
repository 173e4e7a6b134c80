/*
 * Shows a non-cancellable loading dialog pinned to the top of the window at full width, with a
 * message taken from a string resource. shows inflates fresh content and raises the flag that
 * dissmiss checks.
 */
package com.lk.zh.main.langkunzw.viewRefrash;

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

public class LoadingDiaLog extends Dialog {
   private Context context;
   /**
    * Set by shows and cleared by dissmiss. It is volatile so a change made on one thread is seen
    * on another.
    */
   private      volatile   boolean isRun = false;
   private LayoutInflater inflater;
   public LoadingDiaLog(Context context, int theme) {
      super(context, theme); //不带终止对话框事件的父类构造器
      this.context = context;
         inflater = LayoutInflater.from(context);
   }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // onCreate runs before the dialog first appears, so the gravity, padding, width and cancel
      // settings apply to every show.
      super.onCreate(savedInstanceState);
      Window win = getWindow();
      win.setGravity(Gravity.TOP); //让对话框显示在顶部
      win.getDecorView().setPadding(20, 20, 20, 0); //设置对话框的边距
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.width = WindowManager.LayoutParams.MATCH_PARENT ; //设置对话框的宽度为充满全屏
      win.setAttributes(params); //获取window的属性并将其设置回去令其生效
      setCancelable(false); //让对话框不可被用户按返回键取消
   }
   public void shows(int hintMeaasge) {
      // Each call inflates a new view and replaces the content, so only the latest message is
      // displayed.
      View progressView = inflater.inflate(R.layout.view_dialog_loading, null);

      ((TextView) progressView.findViewById(R.id.msg)).setText(hintMeaasge);
       setContentView(progressView);
      isRun = true;
      show();
   }
   public void dissmiss() {
      // Does nothing unless shows was called since the last dissmiss.
      if (isRun) {
         dismiss();
         isRun = false;
      }
   }
}
