/*
 * Feeds a list of Appointment objects to a RecyclerView, one row per entry. onCreateViewHolder
 * inflates a row and wraps it in a ViewHolder that caches its three TextViews. onBindViewHolder
 * then fills those views for a position, turning the stored date and time strings into display
 * forms. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> {
        private List<Appointment> mAppointment;
        private Context mContext;

        private Context getContext() {
            return mContext;
        }
        // Pass in the appointment list into the constructor
        public AppointmentAdapter(Context context, List<Appointment> mApp) {
            mAppointment = mApp;
            mContext = context;
        }

        @Override
        public AppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent's context is used rather than mContext so the row inflates with the
            // RecyclerView's own theme; passing parent with attachToRoot false gives the row the
            // parent's layout params and leaves attaching it to RecyclerView.
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.appointment_item, parent, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Get the data model based on position
            Appointment apt = mAppointment.get(position);

            // Set item views based on your views and data model
            TextView textAppDate = holder.appDate;
            TextView textAppTime = holder.appTime;
            TextView textAppClinic = holder.appClinic;

            // dtStart starts empty, so a parse failure leaves the date view blank instead of
            // showing the raw text.
            String dtStart = "";
            // Input must match yyyy-MM-dd'T'HH:mm:ss. Output is the day, the abbreviated month
            // name in the default locale and the four-digit year, joined by hyphens.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy");
            try {
                Date date = format.parse(apt.getDate());
                dtStart = format1.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            textAppDate.setText(dtStart);
            // Reset so that a failed time parse shows blank rather than the formatted date from
            // above.
            dtStart = "";
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
            // Converts 24-hour time to 12-hour time with an AM/PM marker; for example "14:30:00"
            // parses and prints as "02:30 PM".
            SimpleDateFormat format3 = new SimpleDateFormat("hh:mm aa");
            try {
                Date date = format2.parse(apt.getTime());
                dtStart = format3.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            textAppTime.setText(dtStart);
            textAppClinic.setText(apt.getClinic());
        }


        @Override
        public int getItemCount() {
            return mAppointment.size();
        }

    /**
     * Looks up the three row TextViews once per inflated row, so later binds reuse them without
     * searching the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView appDate;
        public TextView appTime;
        public TextView appClinic;

        public ViewHolder(View itemView) {
            super(itemView);
            appDate = (TextView) itemView.findViewById(R.id.app_date);
            appTime = (TextView) itemView.findViewById(R.id.app_time);
            appClinic = (TextView) itemView.findViewById(R.id.app_clinic);
        }
    }
}
