/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit), which the registry lacks: the recent-sessions list,
 * built in code from NimStandIn's sessions (latest first, unread count in brackets, last message below). A tap opens
 * the session; a long press offers 转发, which asks the host (UnreadCountChange.selectZhuanFa) for the accounts and
 * sends them the session's last message. A host implementing UnreadCountChange gets the unread total on resume and
 * whenever the sessions change. */
package com.netease.nim.uikit.business.recent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.CallbackInterface;
import com.netease.nimlib.sdk.NimStandIn;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {

    /** Implemented by the hosting activity. */
    public interface UnreadCountChange {
        void onUnreadCountChange(int unreadCount);

        /** Lets the user pick the accounts to forward to; the answer goes to callback.call. */
        void selectZhuanFa(CallbackInterface callback);
    }

    private final List<NimStandIn.Session> sessions = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NimStandIn.Session s = sessions.get(position);
                if (s.team) {
                    NimUIKit.startTeamSession(getActivity(), s.id);
                } else {
                    NimUIKit.startP2PSession(getActivity(), s.id);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final NimStandIn.Message last = sessions.get(position).last();
                if (last == null || !(getActivity() instanceof UnreadCountChange)) {
                    return false;
                }
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"转发"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                forward(last.text);
                            }
                        })
                        .show();
                return true;
            }
        });
        return listView;
    }

    private void forward(final String text) {
        ((UnreadCountChange) getActivity()).selectZhuanFa(new CallbackInterface() {
            @Override
            public void call(ArrayList<String> accounts) {
                if (accounts == null) {
                    return;
                }
                for (String account : accounts) {
                    NimStandIn.send(account, false, text);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        NimStandIn.watch(refresh, true);
        show();
    }

    @Override
    public void onPause() {
        NimStandIn.watch(refresh, false);
        super.onPause();
    }

    private void show() {
        sessions.clear();
        sessions.addAll(NimStandIn.sessions());
        lines.clear();
        for (NimStandIn.Session s : sessions) {
            NimStandIn.Message last = s.last();
            lines.add(s.name() + (s.unread() > 0 ? " (" + s.unread() + ")" : "")
                    + "\n" + (last == null ? "" : last.text));
        }
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof UnreadCountChange) {
            ((UnreadCountChange) getActivity()).onUnreadCountChange(NimStandIn.unreadTotal());
        }
    }
}
