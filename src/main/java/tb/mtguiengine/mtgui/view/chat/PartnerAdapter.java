/*
 * Lists partners in a RecyclerView with one name row each, taken from the list given to setData.
 * Tapping a name reports that row's Partner to the registered listener, if one is set.
 */
package tb.mtguiengine.mtgui.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tb.mtguiengine.mtgui.R;

public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.PartnerHolder> {

    private Context mContext;
    /**
     * getItemCount dereferences this list, so setData must run before the RecyclerView first asks
     * for the count.
     */
    private List<Partner> mlistPartner;
    private PartnerSelectListener mListener;

    public PartnerAdapter(Context context) {
        mContext = context;
    }

    public void setPartnerSelectListener(PartnerSelectListener listener) {
        mListener = listener;
    }

    public void setData(List<Partner> datas) {
        // Stores the reference only and sends no change notification to the RecyclerView.
        mlistPartner = datas;
    }

    @Override
    public PartnerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mtgui_adapter_chat_partner, viewGroup, false);
        return new PartnerHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerHolder viewHolder, final int position) {
        viewHolder.tvName.setText(mlistPartner.get(position).getUserName());
        // The listener captures the position at bind time and reads the list when tapped.
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onPartnerSelect(mlistPartner.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlistPartner.size();
    }

    class PartnerHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public PartnerHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.partner_tv_name);
        }
    }

    public interface PartnerSelectListener {
        void onPartnerSelect(Partner partner);
    }
}
