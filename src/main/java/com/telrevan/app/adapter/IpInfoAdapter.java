/*
 * Shows DNS result items in a RecyclerView, one row per item, with IP, country name, ASN and a
 * flag image that Glide loads. The list is held by reference, so the row count follows its current
 * size. Only items whose type is "dns" get their views filled.
 */
package com.telrevan.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrevan.app.R;
import com.telrevan.app.model.DNSModelItem;

import java.util.List;

public class IpInfoAdapter extends RecyclerView.Adapter<IpInfoAdapter.ViewHolder> {
    private List<DNSModelItem> dnsModelList;
    private String getCountryFlag;

    public IpInfoAdapter(List<DNSModelItem> dnsModelList) {
        this.dnsModelList = dnsModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for a single item
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ip_info, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Bind data to the views in the item layout
        DNSModelItem dnsModel = dnsModelList.get(position);
            // getType must be non-null, or equals throws. Items of any other type leave the
            // recycled row's views as a previous bind set them.
            String modelType = dnsModel.getType();

            if(modelType.equals("dns")){
                // Bind data to the TextViews
                holder.tvIpAddress.setText("please don't come");
                holder.tvIpAddress.setText(dnsModel.getIp());
                holder.countryTextValue.setText(dnsModel.getCountry_name());
                holder.providerTextValue.setText(dnsModel.getAsn());
                // The flag image name is the country value plus .png; for example, country DE
                // loads DE.png.
                String flagUrl = "https://flags.example/flags/" + dnsModel.getCountry().toString() + ".png";
                // Glide fetches asynchronously and sets the image on this row's ImageView when it
                // arrives.
                Glide.with(holder.itemView.getContext())
                        .load(flagUrl)
                        .into(holder.flag_icon);
            }



    }

    @Override
    public int getItemCount() {
        // Return the number of items in the list
        return dnsModelList.size();
    }

    // ViewHolder class representing each item's views
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The provider column shows the ASN; the ids come from the item_ip_info layout.
         */
        TextView tvIpAddress,countryTextValue,providerTextValue;
        ImageView flag_icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Initialize the views in the item layout
            flag_icon = itemView.findViewById(R.id.flagIcon);
            tvIpAddress = itemView.findViewById(R.id.ip_address_value);
            countryTextValue = itemView.findViewById(R.id.country_text_value);
            providerTextValue = itemView.findViewById(R.id.Provider_txt_btn);
        }
    }
}
