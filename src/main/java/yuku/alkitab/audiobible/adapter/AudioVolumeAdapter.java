package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.VolumeBean;
import yuku.alkitab.debug.R;

/**
 * Rows of the volume list, one volume name per row.
 */
public class AudioVolumeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<VolumeBean> volumes;

    public AudioVolumeAdapter(Context context, ArrayList<VolumeBean> volumes) {
        this.inflater = LayoutInflater.from(context);
        this.volumes = volumes;
    }

    @Override
    public int getCount() {
        return volumes.size();
    }

    @Override
    public Object getItem(int position) {
        return volumes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text_row, parent, false);
        }
        TextView txtRowName = (TextView) convertView.findViewById(R.id.txtRowName);
        txtRowName.setText(volumes.get(position).volume_name);
        return convertView;
    }
}
