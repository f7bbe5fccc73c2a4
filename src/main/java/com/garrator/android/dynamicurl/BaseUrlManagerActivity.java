/*
 * Builds its whole layout in code, a text field with an add button above a list, and fills the
 * list from one newline-joined string kept in private SharedPreferences. The urls field is the
 * single store: the ArrayAdapter shows it directly, and each add or delete edits it first. save()
 * then writes the list back and tells the adapter to redraw. Choosing an entry wraps it in a
 * UrlInfo and finishes with that result.
 */
package com.garrator.android.dynamicurl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrator.android.dynamicurl.bean.UrlInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A developer screen that keeps a list of backend base URLs: add one (it must start with http:// or
 * https:// and end with "/"), long-press one to delete it, tap one to choose it. The choice goes back
 * to the caller with {@code RESULT_OK} and the {@link UrlInfo} extra {@link #KEY_URL_INFO}.
 */
public class BaseUrlManagerActivity extends Activity {

    public static final String KEY_URL_INFO = "key_url_info";

    /**
     * Preference file and key that hold the list; SEPARATOR joins the entries into one string on
     * save and splits them apart again on load.
     */
    private static final String PREFS = "dynamic_url";
    private static final String KEY_URLS = "urls";
    private static final String SEPARATOR = "\n";

    /**
     * Backs the adapter directly, so it is changed in place and each change is followed by save()
     * for the list to show it.
     */
    private final List<String> urls = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("BaseUrl");
        // 12dp in pixels, used as the root's padding on every side: at density 2.0 this is 24px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        final EditText input = new EditText(this);
        input.setHint("http://host:port/");
        input.setSingleLine(true);
        Button add = new Button(this);
        add.setText("添加");
        LinearLayout bar = new LinearLayout(this);
        // Width 0 with weight 1 lets the field take all the width the button leaves.
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(add);

        ListView list = new ListView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(bar);
        // Height 0 with weight 1 gives the list all the height below the bar.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Arrays.asList gives a fixed-size list, so it is copied into urls, which the add and
        // delete handlers must be able to grow and shrink.
        urls.addAll(load());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, urls);
        list.setAdapter(adapter);

        // Trimmed input that fails isBaseUrl gets an error on the field. A duplicate is ignored
        // and stays in the field. A new URL goes to the top (index 0), is saved, and the field is
        // cleared.
        add.setOnClickListener(v -> {
            String url = input.getText().toString().trim();
            if (!isBaseUrl(url)) {
                input.setError("以 http:// 或 https:// 开头，以 / 结尾");
            } else if (!urls.contains(url)) {
                urls.add(0, url);
                save();
                input.setText("");
            }
        });
        // position indexes urls directly because the adapter shows that list in order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent().putExtra(KEY_URL_INFO, new UrlInfo(urls.get(position)));
            setResult(RESULT_OK, data);
            finish();
        });
        // Returning true consumes the long press, so no item click follows it.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            new AlertDialog.Builder(this)
                    .setMessage("删除 " + urls.get(position) + " ？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Uses the position captured at the long press; the delete happens only
                        // when OK is pressed.
                        urls.remove(position);
                        save();
                    })
                    .show();
            return true;
        });
    }

    private static boolean isBaseUrl(String url) {
        return (url.startsWith("http://") || url.startsWith("https://")) && url.endsWith("/") && url.length() > 9;
    }

    private List<String> load() {
        // A missing key reads as empty and yields a new empty list; otherwise splitting on
        // SEPARATOR restores the saved order.
        String saved = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_URLS, "");
        return TextUtils.isEmpty(saved) ? new ArrayList<>() : Arrays.asList(saved.split(SEPARATOR));
    }

    private void save() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        // apply() writes in the background; the adapter is notified here because the caller has
        // already changed urls.
        editor.putString(KEY_URLS, TextUtils.join(SEPARATOR, urls)).apply();
        adapter.notifyDataSetChanged();
    }
}
