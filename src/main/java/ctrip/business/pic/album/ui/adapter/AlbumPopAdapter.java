package ctrip.business.pic.album.ui.adapter;

import android.content.Context;

import ctrip.business.pic.album.model.AlbumInfo;
import ctrip.business.pic.support.AlbumAdapter;

import java.util.LinkedList;

/** The album chooser's list: the picker's album list, cover, name and count of each album. */
public class AlbumPopAdapter extends AlbumAdapter {

    public AlbumPopAdapter(Context context, LinkedList<AlbumInfo> albums) {
        super(context, albums);
    }
}
