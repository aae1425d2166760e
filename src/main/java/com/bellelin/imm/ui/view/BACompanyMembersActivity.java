/*
 * Lists companies fetched from an HTTP service and opens BACompanyContentActivity for the one the
 * user taps. onCreate starts a background thread that GETs a JSON array. The thread turns each
 * object's entname, orgCode, taxCode and licenceCode into a BACompany and appends it to the shared
 * `companies` list. Then, on the UI thread, it attaches the adapter and refreshes it. The adapter
 * reads `companies` directly for its count and rows.
 */
package com.bellelin.imm.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.data.BACompany;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.holder.ContactItemHolder;
import com.bellelin.imm.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BACompanyMembersActivity extends BABaseChatActivity {

    /**
     * Shared between the fetch thread, which appends to it, and the adapter, which reads it. It is
     * created empty in onCreate before the thread starts.
     */
    List<BACompany> companies = null;
    private RecyclerView memberList;
    private CompanyMemberAdapter adapter;

    public BACompanyMembersActivity() {
        // The adapter is built here but attached to the RecyclerView only after a successful
        // fetch; until then the list has no adapter.
        adapter = new CompanyMemberAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_group_members);

        initTitleBar(findViewById(R.id.view_group_member_title));

        memberList = findViewById(R.id.rv_member_list);

        titleName.setText(getString(R.string.im_company_info));

        companies = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.company-demo.example:8000/demo/test/tag.html?key=YOUR_API_KEY";
                String res = HttpUtils.httpGet(url, "");
                // A null or empty response ends the thread, so the adapter is never attached and
                // the screen stays empty.
                if(res == null || res.isEmpty())
                    return;

                // If any element fails to parse, the catch skips runOnUiThread. Companies parsed
                // before the failure stay in the list but are never shown.
                try {
                    JSONArray jsonArray = new JSONArray(res);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject)jsonArray.get(i);
                        BACompany company = new BACompany();
                        // Every "?" is removed from the name, e.g. "A?B Co" becomes "AB Co".
                        company.setCompanyName(obj.getString("entname").replace("?",""));
                        // Codes arrive as strings and are parsed as ints, e.g. "0123" becomes 123.
                        // A non-numeric value throws NumberFormatException, which the catch
                        // handles.
                        company.setOrgCode(Integer.parseInt(obj.getString("orgCode")));
                        company.setTaxCode(obj.getString("taxCode"));
                        company.setLicenceCode(Integer.parseInt(obj.getString("licenceCode")));
                        companies.add(company);
                    }

                    // The RecyclerView may only be touched on the UI thread, so attaching and
                    // refreshing are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            memberList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }).start();


    }


    public class CompanyMemberAdapter extends RecyclerView.Adapter {



        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever makes ContactItemHolder
            // instances.
            ContactItemHolder itemHolder = (ContactItemHolder) holder;
            bindItemHolder(itemHolder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        /**
         * 创建联系人Item view的holder
         *
         * @param parent   父视图
         * @param viewType item的控件类型
         * @return item的holder
         */
        public ContactItemHolder createItemHolder(ViewGroup parent, int viewType) {

            View view = null;
            LayoutInflater inflater = LayoutInflater.from(BACompanyMembersActivity.this);
            view = inflater.inflate(R.layout.im_item_contact, parent, false);

            return new ContactItemHolder(view);
        }

        /**
         * 将联系人Item view的holder与数据绑定
         *
         * @param itemHolder item视图的holder
         * @param position   第几条item
         */
        public void bindItemHolder(final ContactItemHolder itemHolder, int position) {
            itemHolder.name.setVisibility(View.VISIBLE);
            // Reads the holder's adapter position instead of the position argument.
            itemHolder.name.setText(companies.get(itemHolder.getAdapterPosition()).getCompanyName());

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(BACompanyMembersActivity.this, BACompanyContentActivity.class);
                    // The position is looked up at click time, and the BACompany goes under the
                    // "company" key that BACompanyContentActivity reads.
                    intent.putExtra("company", companies.get(itemHolder.getAdapterPosition()));

                    // BACompanyContentActivity answers with RESULT_OK and a FILEPATH extra when
                    // its screenshot is saved.
                    startActivityForResult(intent, SEND_FUN_JING_SELECT);

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the shared list directly, so the count grows as the fetch thread adds
            // companies.
            return companies.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

    }



}
