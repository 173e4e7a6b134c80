/*
 * Shows a list of attachment entries, parsed from a JSON array string passed in the fragment
 * arguments, and opens an entry in MuPDFActivity when its file name contains "pdf". newInstance
 * packs the token and the JSON string into the arguments bundle. onCreateView parses them once,
 * hands the array to FileAdapter and registers the fragment as the list's click listener.
 * onItemClick reads the clicked JSONObject and forwards its ID, path and the token as intent
 * extras.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.FileAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujianFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Cached root view: inflation, parsing and adapter setup happen only on the first
     * onCreateView, and later calls return the same view.
     */
    View rootView;
    ListView listview;
    JSONArray jsonArray;
    String TOKEN;
    FileAdapter fileAdapter;
    JSONObject jsonObject;
    public FujianFragment() { }

    public static FujianFragment newInstance(String TOKEN,
                                             String DDJD,String QIANZI_QIANPI) {
        FujianFragment fragment = new FujianFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", TOKEN);
        args.putString("QIANZI_QIANPI",QIANZI_QIANPI);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fj, container, false);
            listview = (ListView) rootView.findViewById(R.id.listview);

            Bundle mBundle = getArguments();
            try {
                // If the string is not a valid JSON array, the catch only logs it, so TOKEN, the
                // adapter and the click listener are never set and the list stays empty.
                jsonArray = new JSONArray(mBundle.getString("QIANZI_QIANPI"));
                TOKEN = mBundle.getString("TOKEN");
                fileAdapter = new FileAdapter(getActivity());
                fileAdapter.setMap(jsonArray);
                listview.setAdapter(fileAdapter);
                listview.setOnItemClickListener(this);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires FileAdapter.getItem to return the JSONObject for that row.
        jsonObject = (JSONObject)fileAdapter.getItem(position);
        try {
            // Case-insensitive substring match: "Report.PDF" lowercases to "report.pdf" and
            // matches, while other files do nothing on click. A missing FILENAME, ID or path key
            // throws JSONException, which is logged, and no activity starts.
            if (jsonObject.getString("FILENAME").toLowerCase().contains("pdf")){
                Intent intent = new Intent();
                intent.setClass(getActivity(), MuPDFActivity.class);
                intent.putExtra("STATUS","04");
                intent.putExtra("ID",jsonObject.getString("ID"));
                intent.putExtra("PATH",jsonObject.getString("path"));
                intent.putExtra("TOKEN",TOKEN);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
