/*
 * Array adapter that draws each SetBean as a row with an icon and a menu name, inflating the
 * layout resource passed to the constructor.
 */
package net.taldano.googlemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.taldano.googlemap.R;
import net.taldano.googlemap.bean.SetBean;

public class SetAdapter extends ArrayAdapter {
    private final int resourceId;

    public SetAdapter(@NonNull Context context, int resource, @NonNull List<SetBean> objects) {
        super(context, resource, objects);
        // The resource is kept because getView inflates it itself. That layout must contain views
        // with the ids icon and name, or getView will fail on a null view.
        resourceId = resource;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SetBean bean = (SetBean) getItem(position); //获取当前项的实例
        // Reuses the recycled row when one is given. Both views are set on every call, so earlier
        // content never shows.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        ImageView iconImage = view.findViewById(R.id.icon);
        TextView menuName = view.findViewById(R.id.name);
        iconImage.setImageResource(bean.iconId);
        menuName.setText(bean.menuName);
        return view;
    }

}
