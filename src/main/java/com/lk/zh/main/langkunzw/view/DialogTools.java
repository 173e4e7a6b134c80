/*
 * Builds the app's AlertDialogs from inflated layouts and returns them unshown, so the caller must
 * call show() and also dismiss them. Most confirmation builders write fixed prompt and title text
 * into the layout's alert_message and title TextViews. They hand one caller listener to both
 * delbtn and qurtn, so the caller decides by view id what each button does. The contact card from
 * viewTel2 also keeps a recent-contacts list in the static zui_jin field. That list is read from
 * shared preferences under the key "zui_jin" as JSON and written back each time the user dials,
 * texts or opens a chat. The two popup-menu helpers retitle fixed menu items, show the menu at
 * once and forward clicks to the caller's listener.
 */
package com.lk.zh.main.langkunzw.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.lk.zh.main.langkunzw.Nim.session.SessionHelper;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.utils.SharedPreferenceUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.longsh.optionframelibrary.OptionCenterDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogTools {

    /**
     * Holds the layout most recently inflated by viewTitle on this instance; the static builders
     * use their own local views and never touch it.
     */
    private View view;
    /**
     * Recent-contacts list shared by every viewTel2 dialog. Each viewTel2 call replaces it with
     * the list read from preferences, so the listeners of any still-open earlier card then work on
     * the newest copy.
     */
    private static List<ListDataBean> zui_jin;

    public DialogTools() {

    }

    /**
     * Inflates resId, which must contain a psnbtn view, and wires only that button to click. The
     * dialog is not cancelable, so back presses and outside touches leave it open; only the click
     * listener or onKey can close it.
     */
    public AlertDialog viewTitle(Context context, int resId, View.OnClickListener click,
                                 DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        view = LayoutInflater.from(context).inflate(resId, null);
        view.findViewById(R.id.psnbtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        dialog.setCancelable(false);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * Wraps a view the caller has already built and wired. Unlike viewTitle, the dialog keeps the
     * builder's default cancelable setting, so the back key closes it.
     */
    public static AlertDialog viewReply(Context my, View view, View.OnClickListener click,
                                        DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * The same click listener serves delbtn and qurtn, so it must branch on v.getId(). The
     * layout's own texts are left as inflated.
     */
    public static AlertDialog viewTitleDelete(Context my, int resId, View.OnClickListener click,
                                              DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    //不参加会议弹框
    public static AlertDialog viewTitleQueren(Context my, int resId, View.OnClickListener click,
                                              DialogInterface.OnKeyListener onKey) {
        // resId must hold alert_message and title TextViews; otherwise findViewById returns null
        // and the setText calls throw. Here the prompt asks the user to confirm not attending the
        // meeting.
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText("是否确认不参加会议");
        ((TextView) view.findViewById(R.id.title)).setText("请确认");
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * Same layout contract and shared button listener as viewTitleQueren; here the prompt asks the
     * user to confirm saving and submitting.
     */
    public static AlertDialog viewTitleupload(Context my, int resId, View.OnClickListener click,
                                              DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText("确认保存并提交?");
        ((TextView) view.findViewById(R.id.title)).setText("请确认");
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * Same contract, used as the logout confirmation with the title set to the exit heading.
     */
    public static AlertDialog viewTitleLayout(Context my, int resId, View.OnClickListener click,
                                              DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText("是否确认退出登录");
        ((TextView) view.findViewById(R.id.title)).setText("退出");
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * index picks the wording: 1 asks whether to submit the note, and any other value, say 0 or 2,
     * asks whether to delete it. Both buttons share click either way.
     */
    public static AlertDialog dialogNote(Context my, int resId, int index, View.OnClickListener click,
                                         DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        if (index == 1) {
            ((TextView) view.findViewById(R.id.alert_message)).setText("是否提交笔记内容");
            ((TextView) view.findViewById(R.id.title)).setText("笔记");
        } else {
            ((TextView) view.findViewById(R.id.alert_message)).setText("是否删除此条笔记");
            ((TextView) view.findViewById(R.id.title)).setText("删除");
        }
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    //分享汇报
    public static AlertDialog ShareLayout(Context my, int resId, View.OnClickListener click,
                                          DialogInterface.OnKeyListener onKey) {
        // Confirmation for sharing a report, with the same alert_message/title layout contract and
        // one listener for both buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText("确认分享此条汇报？");
        ((TextView) view.findViewById(R.id.title)).setText("汇报分享:");
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    //在别处被退出登录
    public static AlertDialog LoginAgain(Activity my,
                                         DialogInterface.OnKeyListener onKey) {
        // Uses the fixed dialog_tuichu layout and wires only delbtn itself, so acknowledging the
        // notice that the account signed in on another device is handled entirely here. onKey is
        // the caller's only other hook.
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(R.layout.dialog_tuichu, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText("账号在其他设备登录！");
        ((TextView) view.findViewById(R.id.title)).setText("下线通知:");
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        // Wired after create() so the listener can capture dialogView and close it before
        // Tools.logout() runs and the activities tracked by ActivityUtils are finished.
        view.findViewById(R.id.delbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁弹出框

                dialogView.dismiss();
                Tools.logout();
                // The dialog is dismissed and Tools.logout() has already run before this check, so
                // a null activity only skips finishing activities.
                if (my != null) {
                    ActivityUtils.finishAllActivities();
                }

            }
        });
        return dialogView;
    }

    //版本升级
    public static AlertDialog viewUpdateApp(Context my, int resId, String UpdataMessage, View.OnClickListener click, DialogInterface.OnKeyListener onKey) {
        // UpdataMessage is shown as the body exactly as passed, the title is fixed to the
        // app-upgrade heading, and both buttons share click.
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(resId, null);
        ((TextView) view.findViewById(R.id.alert_message)).setText(UpdataMessage);
        ((TextView) view.findViewById(R.id.title)).setText("应用升级");
        view.findViewById(R.id.delbtn).setOnClickListener(click);
        view.findViewById(R.id.qurtn).setOnClickListener(click);
        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        AlertDialog dialogView = dialog.create();
        return dialogView;
    }

    /**
     * Builds the contact card for bean from the fixed expandable_dialog layout. The landline
     * (getPHONE) and mobile (getCELLPHONE) rows show only when their number is non-empty. Dialing,
     * texting and chatting each first move bean to the end of the recent list, then leave the
     * card.
     */
    public static AlertDialog viewTel2(final Context my, int resId, ListDataBean bean,
                                       DialogInterface.OnKeyListener onKey) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(my);
        View view = LayoutInflater.from(my).inflate(R.layout.expandable_dialog, null);//弹出框的布局
        String phone = bean.getPHONE();
        TextView phoneTxt = view.findViewById(R.id.phone);
        LinearLayout ll_tel = view.findViewById(R.id.ll_tel);
        // Hides the landline row when the number is empty; the label below is still filled in but
        // stays out of view.
        if (TextUtils.isEmpty(bean.getPHONE())) {
            ll_tel.setVisibility(View.GONE);
        } else {
            ll_tel.setVisibility(View.VISIBLE);
        }
        phoneTxt.setText("座机  " + phone);
        TextView telTxt = view.findViewById(R.id.tel);

        dialog.setView(view);
        dialog.setOnKeyListener(onKey);
        final AlertDialog dialogView = dialog.create();
        // Reloads the recent list from preferences on every call; a missing or empty stored value
        // starts a new empty list.
        if(!TextUtils.isEmpty(SharedPreferenceUtils.getFromSharedPreference(my,"zui_jin"))) {
            zui_jin = JSON.parseArray(SharedPreferenceUtils.getFromSharedPreference(my, "zui_jin"), ListDataBean.class);
        }else {
            zui_jin = new ArrayList<>();
        }
        // Stamps the contact with the time the card was built, using the yyyy-MM-dd HH:mm:ss
        // pattern. This stamp is what gets saved, even if the user acts minutes later.
        bean.setTIME(Tools.getSimpleTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Without a mobile number the whole mobile row is hidden, and its dial and SMS buttons get
        // no listeners.
        if (TextUtils.isEmpty(bean.getCELLPHONE())) {
            view.findViewById(R.id.shoujilinea).setVisibility(View.GONE);
        } else {
            telTxt.setText("手机  " + bean.getCELLPHONE());
            view.findViewById(R.id.bohao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves bean to the end: a stored entry whose ID matches is removed while
                    // scanning, then bean is appended. With [A, B], picking A gives [B, A] and
                    // picking B leaves [A, B].
                    for (int i = 0; i < zui_jin.size(); i++) {
                        ListDataBean recent = zui_jin.get(i);
                        if (recent.getID().equals(bean.getID())) {
                            zui_jin.remove(i);
                        }
                    }
                    zui_jin.add(bean);
                    // The whole list is rewritten as JSON under "zui_jin" so the next viewTel2
                    // call loads it.
                    SharedPreferenceUtils.saveToSharedPreference(my,"zui_jin", JSON.toJSONString(zui_jin));
                    // ACTION_DIAL only opens the dialer with the number filled in, which needs no
                    // call permission. NEW_TASK lets the activity start even when my is not an
                    // Activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getCELLPHONE()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    my.startActivity(intent);
                }
            });
            view.findViewById(R.id.duanxin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same move-to-end update as the mobile dial button, done before the messaging
                    // app opens.
                    for (int i = 0; i < zui_jin.size(); i++) {
                        ListDataBean recent = zui_jin.get(i);
                        if (recent.getID().equals(bean.getID())) {
                            zui_jin.remove(i);
                        }
                    }
                    zui_jin.add(bean);
                    SharedPreferenceUtils.saveToSharedPreference(my,"zui_jin", JSON.toJSONString(zui_jin));

                    // The smsto: scheme opens a messaging app addressed to the mobile number.
                    Uri smsToUri = Uri.parse("smsto:" + bean.getCELLPHONE());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    my.startActivity(intent);
                }
            });
        }
        // The landline dial button appears only when there is a landline number, matching the row
        // visibility set above.
        if (!TextUtils.isEmpty(phone)) {
            view.findViewById(R.id.zuojibohao).setVisibility(View.VISIBLE);
            view.findViewById(R.id.zuojibohao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < zui_jin.size(); i++) {
                        ListDataBean recent = zui_jin.get(i);
                        if (recent.getID().equals(bean.getID())) {
                            zui_jin.remove(i);
                        }
                    }
                    zui_jin.add(bean);
                    SharedPreferenceUtils.saveToSharedPreference(my,"zui_jin", JSON.toJSONString(zui_jin));

                    // Dials the landline from getPHONE, not the mobile number.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPHONE()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    my.startActivity(intent);
                }
            });
        } else {
            view.findViewById(R.id.zuojibohao).setVisibility(View.GONE);
        }
        TextView dialog_jl = view.findViewById(R.id.dialog_jl);
        ImageView img_jl = view.findViewById(R.id.img_jl);
        // ISLOGIN "0" greys the chat label (0xffC9C9C9) and swaps its icon. Any other value, null
        // included, uses 54% black (0x8a000000). Only the look changes; the chat button is wired
        // either way.
        if ("0".equals(bean.getISLOGIN())) {
            dialog_jl.setTextColor(0xffC9C9C9);
            img_jl.setImageResource(R.mipmap.tongxun_jliu);
        } else {
            dialog_jl.setTextColor(0x8a000000);
            img_jl.setImageResource(R.mipmap.tongxun_jiaoliu);
        }
        view.findViewById(R.id.jiaoliu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < zui_jin.size(); i++) {
                    ListDataBean recent = zui_jin.get(i);
                    if (recent.getID().equals(bean.getID())) {
                        zui_jin.remove(i);
                    }
                }
                zui_jin.add(bean);
                SharedPreferenceUtils.saveToSharedPreference(my,"zui_jin", JSON.toJSONString(zui_jin));
                // Opens a one-to-one chat keyed by the contact's ID, after recording the contact
                // as recent.
                SessionHelper.startP2PSession(my, bean.getID());
            }
        });

        view.findViewById(R.id.add_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to the phone book needs a mobile number; without one the tap does
                // nothing. The contact card is dismissed before the two-option list is shown.
                if (!TextUtils.isEmpty(bean.getCELLPHONE())) {
                    dialogView.dismiss();
                    ArrayList<String> list = new ArrayList<>();
                    list.add("创建新的联系人");
                    list.add("添加到已有联系人");
                    OptionCenterDialog optionCenterDialog = new OptionCenterDialog();
                    optionCenterDialog.show(my, list);
                    optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 creates a new contact prefilled with name and mobile
                            // number. Position 1 hands the same data to the contacts app to insert
                            // it or add it to an existing entry.
                            switch (position) {
                                case 0:
                                    optionCenterDialog.dismiss();
                                    Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
                                    Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
                                    intent.putExtra(ContactsContract.Intents.Insert.NAME, bean.getNAME());
                                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, bean.getCELLPHONE());
                                    intent.putExtra(ContactsContract.Intents.Insert.POSTAL,"");
                                    my.startActivity(intent);
                                    break;
                                case 1:
                                    optionCenterDialog.dismiss();
                                    Intent intent_add = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                                    // Each setType replaces the previous type, so only the
                                    // raw_contact item type reaches the intent.
                                    intent_add.setType("vnd.android.cursor.item/person");
                                    intent_add.setType("vnd.android.cursor.item/contact");
                                    intent_add.setType("vnd.android.cursor.item/raw_contact");
                                    intent_add.putExtra(ContactsContract.Intents.Insert.NAME, bean.getNAME());
                                    intent_add.putExtra(ContactsContract.Intents.Insert.PHONE, bean.getCELLPHONE());
                                    // Marks the added number as a work phone.
                                    intent_add.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract
                                            .CommonDataKinds.Phone
                                            .TYPE_WORK);
                                    my.startActivity(intent_add);
                                    break;
                            }
                        }
                    });
                }
            }
        });
        // Returned unshown; the listeners above refer to dialogView, which is why it is final.
        return dialogView;
    }

    /**
     * Shows at once, anchored to view, the R.menu.main menu. Its publics item is retitled "not
     * attend" and its selectes item "attend", each passed through Tools.Textformat with
     * colorGray2. click receives the chosen item and must tell the two apart by id.
     */
    public static void showPopupMenu(View view, Context context, PopupMenu.OnMenuItemClickListener click) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.publics).setTitle(Tools.Textformat(context, "不参加", R.color.colorGray2));
        popupMenu.getMenu().findItem(R.id.selectes).setTitle(Tools.Textformat(context, "参加", R.color.colorGray2));
        popupMenu.setOnMenuItemClickListener(click);
        //关闭PopupMenu的监听
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }

    /**
     * Same pattern for the R.menu.qunzu_del menu, retitling its publics item to delete.
     */
    public static void showGroupPopupMenu(View view, Context context, PopupMenu.OnMenuItemClickListener click) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.qunzu_del, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.publics).setTitle(Tools.Textformat(context, "删除", R.color.colorGray2));
        popupMenu.setOnMenuItemClickListener(click);
        //关闭PopupMenu的监听
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }
}
