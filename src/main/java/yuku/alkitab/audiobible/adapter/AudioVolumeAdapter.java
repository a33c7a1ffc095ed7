package yuku.alkitab.audiobible.adapter;

import android.content.Context;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.VolumeBean;

/**
 * Rows of the volume list, one volume name per row.
 */
public class AudioVolumeAdapter extends TextRowAdapter<VolumeBean> {
    public AudioVolumeAdapter(Context context, ArrayList<VolumeBean> volumes) {
        super(context, volumes);
    }

    @Override
    String text(VolumeBean volume) {
        return volume.volume_name;
    }
}
