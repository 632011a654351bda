/*
 * Screen for editing a list of names. onCreate reads the String array extra "name" and shows one
 * numbered, editable row per entry in a vertical list that scrolls. The Save menu item collects
 * the row texts in order, returns them as the "name" result extra, and then finishes the activity.
 * Leaving any other way sets no result here, so the caller sees the default canceled result.
 */
package com.landario.ruvie.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landario.ruvie.base.BaseActivity;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.R;

import java.util.ArrayList;

public class NameActivity extends BaseActivity {

    private Context context;
    private String[] names = null;

    private LinearLayout listLayout;

    /**
     * Labels are 1-based: index 0 shows "1". It is only called from the onCreate loop, where names
     * is known to be non-null.
     */
    private View createItemView(int num) {
        final ListItem item = new ListItem(context);
        item.setText(Integer.toString(num + 1));
        item.setEditText(names[num]);
        return item;
    }

    /**
     * Every child is cast to ListItem because onCreate adds nothing else to listLayout. The
     * ArrayList is stored as a Serializable extra, while the input arrived as a String array.
     */
    private void saveNames() {
        final ArrayList<String> editedNames = new ArrayList<>();
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            final ListItem item = (ListItem) listLayout.getChildAt(i);
            editedNames.add(item.getEditText());
        }
        Intent intent = new Intent().putExtra("name", editedNames);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rows and layouts are created with the action bar's themed context so that they match its
        // styling.
        context = getSupportActionBar().getThemedContext();

        setTitle(R.string.edit_name);

        final Bundle extra = getIntent().getExtras();
        // Without extras or the "name" key, names stays null, no rows are added, and saving
        // returns an empty list.
        if (extra != null) {
            names = extra.getStringArray("name");
        }

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        listLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listLayout);
        setContentView(scrollView);

        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                listLayout.addView(createItemView(i));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the id that onOptionsItemSelected matches for saving.
        menu.add(0, 0, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The result must be set before finish(), or the caller would not receive it.
                saveNames();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
