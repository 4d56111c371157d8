/*
 * Shows StyTime slots as tappable text cells in a RecyclerView on a ConfirmAppointmentActivity,
 * colouring each cell by its availability string. Tapping a free cell marks it selected in both
 * the view and the list, sets every other slot that is not booked back to "yes", and reports the
 * tap to the activity through appDelete. Binding also calls the activity's resetBackground.
 * mContext must be a ConfirmAppointmentActivity, or the casts throw ClassCastException.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class StyTimeAdapter extends RecyclerView.Adapter<StyTimeAdapter.ViewHolder> {
    private List<StyTime> mStyTime;
    private Context mContext;
    public StyTimeAdapter(Context context, List<StyTime>list) {
        mStyTime = list;
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public StyTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View StyTimesView = inflater.inflate(R.layout.stylist_time_each_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(StyTimesView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StyTimeAdapter.ViewHolder holder, final int position) {
        StyTime styTime = mStyTime.get(position);

        // A new listener replaces the old one on every bind and captures the position and StyTime
        // from that bind.
        holder.time.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The cast assumes the background is a ColorDrawable, which the colour resources
                // set below give.
                ColorDrawable color = (ColorDrawable) view.getBackground();
                int colorId = color.getColor();
                // -1447447 is the light gray of a free slot
                if(colorId == -1447447) {
                    holder.time.setBackgroundResource(R.color.yellow);
                    styTime.isAvailable="yellow";
                    // Only the list is updated for the other slots; their cells keep their current
                    // colours until they are bound again.
                    for(int i=0;i<mStyTime.size();i++)
                        if(i!=position){
                            StyTime styT = mStyTime.get(i);
                            if(!styT.getIsAvailable().equals("no"))
                                styT.isAvailable="yes";
                        }

                }

                ((ConfirmAppointmentActivity)mContext).appDelete(Integer.toString(color.getColor()),holder.time.getText().toString());
            }
        });
        ((ConfirmAppointmentActivity) mContext).resetBackground();
        TextView time = holder.time;

        time.setText(styTime.getTime());
        // "no" gives a blue, disabled cell; "yellow" a yellow cell; anything else a gray cell.
        // setEnabled(true) is needed because a recycled holder may have been disabled by a booked
        // slot.
        if(styTime.getIsAvailable().equals("no")){
            holder.time.setBackgroundResource(R.color.vivid_blue);
            holder.time.setEnabled(false);
        }
        else {
            if (styTime.getIsAvailable().equals("yellow"))
                holder.time.setBackgroundResource(R.color.yellow);
            else
                holder.time.setBackgroundResource(R.color.light_gray);
            holder.time.setEnabled(true);
        }

    }
    /**
     * Decodes Base64 text into bytes and then into a Bitmap; decodeByteArray returns null when the
     * bytes are not an image.
     */
    public Bitmap putImage(String base64String) {

        byte[] imageAsBytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

    }
    @Override
    public int getItemCount() {
        return mStyTime.size();
    }


   public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public ViewHolder(View itemView) {
            super(itemView);

            time = (TextView)itemView.findViewById(R.id.stTime);

        }
    }
}
