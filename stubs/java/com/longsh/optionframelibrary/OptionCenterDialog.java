/* Stand-in for OptionFrame (com.longsh.optionframelibrary), which the registry lacks: a centred dialog
 * listing the given options; a tap goes to the item click listener (which dismisses it if it wants). */
package com.longsh.optionframelibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionCenterDialog {
    private Dialog dialog;
    private AdapterView.OnItemClickListener itemClickListener;

    public void show(Context context, ArrayList<String> list) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, list));
        // The listener may be set after show, so it is looked up at tap time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(listView);
        dialog.show();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
