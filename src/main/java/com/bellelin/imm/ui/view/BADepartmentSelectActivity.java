/*
 * Shows a list of organizations handed in by the caller and lets the user pick one. The caller
 * supplies the list as a parcelable array list extra together with the currently chosen index, and
 * the adapter draws each name with a check icon on the row at that index. Tapping a row returns
 * that organization and its position with RESULT_OK and closes the screen.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.basdk.data.BAOrganize;
import com.bellelin.imm.R;

import java.util.ArrayList;
import java.util.List;

public class BADepartmentSelectActivity extends BABaseActivity {

    /**
     * Extra keys shared with the caller: the index travels both ways, the list comes in, and the
     * chosen organization goes out.
     */
    public static final String INTENT_INDEX = "index";
    public static final String INTENTE_ORG = "org";
    public static final String INTENT_ORGS = "orgs";

    private List<BAOrganize> organizations;
    private ListView listView;
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_select_department);
        initTitleBar(findViewById(R.id.view_user_infos_title));
        organizations = new ArrayList<>();
        // The list from the intent replaces the empty list created just above; the adapter and
        // click listener read this field for the count and the rows.
        organizations = getIntent().getParcelableArrayListExtra(INTENT_ORGS);
        // Position of the row that gets the check icon; defaults to 0, the first row.
        selectedIndex = getIntent().getIntExtra(INTENT_INDEX, 0);
        listView = findViewById(R.id.lv_select_dep);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return organizations.size();
            }

            @Override
            public Object getItem(int position) {
                return organizations.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Rows carry no stable IDs; the click listener relies on the position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // A recycled row reuses the holder stored in its tag, so the icon view is looked
                // up once per inflated row.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(BADepartmentSelectActivity.this).inflate(R.layout.im_simple_item, null);
                    convertView.setBackgroundColor(Color.WHITE);
                    holder.nameView = convertView.findViewById(R.id.tv_item_name);
                    holder.iconView = convertView.findViewById(R.id.iv_item_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.nameView = convertView.findViewById(R.id.tv_item_name);
                holder.nameView.setText(organizations.get(position).getName());
                // Both branches set the icon's visibility because a recycled row may still show
                // the icon from the position it held before.
                if (selectedIndex == position) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.im_item_selected);
                }else{
                    holder.iconView.setVisibility(View.GONE);
                }
                return convertView;
            }

            class ViewHolder {
                TextView nameView;
                ImageView iconView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast picks the Parcelable overload of putExtra for the organization.
                intent.putExtra(INTENTE_ORG, (Parcelable) organizations.get(position));
                intent.putExtra(INTENT_INDEX, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
