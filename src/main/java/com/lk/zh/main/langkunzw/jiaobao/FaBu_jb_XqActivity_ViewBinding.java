/*
 * Looks up an activity's views by id under a root view and stores them in the activity's fields,
 * then undoes that in unbind. The constructor fills eleven fields and adds three debounced click
 * listeners. All three listeners call target.Chengsong with the clicked view, so that method must
 * tell the buttons apart by id. unbind should be called once, after binding, to drop the fields
 * and listeners so that nothing here still points at the activity.
 */
package com.lk.zh.main.langkunzw.jiaobao;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lk.zh.main.langkunzw.R;

public class FaBu_jb_XqActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null means the bindings were cleared, so a second unbind
   * throws.
   */
  private FaBu_jb_XqActivity target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View examineListView;

  private View saveListView;

  private View uploadJianbaoView;

  @UiThread
  public FaBu_jb_XqActivity_ViewBinding(FaBu_jb_XqActivity target) {
    // The window's decor view is the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaBu_jb_XqActivity_ViewBinding(final FaBu_jb_XqActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.maintitle = Utils.findRequiredViewAsType(source, R.id.maintitle, "field 'maintitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.context = Utils.findRequiredViewAsType(source, R.id.context, "field 'context'", EditText.class);
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    // findRequiredView throws if the id is missing, and the message string is used to name the
    // field and method in that error; this one view both fills a field and takes a click listener.
    view = Utils.findRequiredView(source, R.id.examine_list, "field 'examine_list' and method 'Chengsong'");
    target.examine_list = Utils.castView(view, R.id.examine_list, "field 'examine_list'", TextView.class);
    examineListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Chengsong(p0);
      }
    });
    target.examine = Utils.findRequiredViewAsType(source, R.id.examine, "field 'examine'", GridView.class);
    target.chengsong = Utils.findRequiredViewAsType(source, R.id.chengsong, "field 'chengsong'", GridView.class);
    target.sh_Person = Utils.findRequiredViewAsType(source, R.id.sh_Person, "field 'sh_Person'", TextView.class);
    target.sh_Opinion = Utils.findRequiredViewAsType(source, R.id.sh_Opinion, "field 'sh_Opinion'", TextView.class);
    target.bumen = Utils.findRequiredViewAsType(source, R.id.bumen, "field 'bumen'", Spinner.class);
    // save_list and upload_jianbao are bound only for clicks and have no field on the target.
    view = Utils.findRequiredView(source, R.id.save_list, "method 'Chengsong'");
    saveListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Chengsong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_jianbao, "method 'Chengsong'");
    uploadJianbaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Chengsong(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaBu_jb_XqActivity target = this.target;
    // Guards against a second unbind, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.maintitle = null;
    target.title = null;
    target.context = null;
    target.recycler_view = null;
    target.examine_list = null;
    target.examine = null;
    target.chengsong = null;
    target.sh_Person = null;
    target.sh_Opinion = null;
    target.bumen = null;

    // The listeners are removed through the held views because two of these views have no target
    // field to reach them by.
    examineListView.setOnClickListener(null);
    examineListView = null;
    saveListView.setOnClickListener(null);
    saveListView = null;
    uploadJianbaoView.setOnClickListener(null);
    uploadJianbaoView = null;
  }
}
