/*
 * Adapts a list of notifications for a ListView, one row per notification with its text and a
 * formatted timestamp. Every getView call inflates a new row, through an inflater shared by all
 * instances and taken from the application context. The stored date is read as seconds, converted
 * to milliseconds and formatted as day/month/year with hours and minutes.
 */
package gal.xunta.transportepublico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;
import gal.xunta.transportepublico.model.Notification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
    private List<Notification> notifications;
    /**
     * Static and shared; each new adapter reassigns it.
     */
    private static LayoutInflater inflater = null;


    public NotificationListAdapter(List<Notification> notifications) {
        this.notifications = notifications;

        inflater = (LayoutInflater) TransporteMetropolitanoApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each row is inflated anew.
        View vi = inflater.inflate(R.layout.row_notification, null);

        ViewHolder holder = new ViewHolder();
        holder.txtText = (TextView)vi.findViewById(R.id.row_notification_tv_text);
        holder.txtDate = (TextView)vi.findViewById(R.id.row_notification_tv_date);

        vi.setTag(holder);

        Notification notification = notifications.get(position);
        Calendar calendar = Calendar.getInstance();
        // The date is read as seconds, narrowed to an int and multiplied by 1000L so the product
        // is a long. For example, 1000 seconds becomes 1,000,000 milliseconds.
        calendar.setTimeInMillis(notification.getDate().intValue() * 1000L);
        holder.txtText.setText(notification.getText());
        // "HH" is the 24-hour clock (00–23), so afternoon times differ from morning ones. Output
        // uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        holder.txtDate.setText(formatter.format(calendar.getTime()));

        return vi;
    }


    static class ViewHolder{
        TextView txtText;
        TextView txtDate;
    }
}
